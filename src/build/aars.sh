#!/bin/bash
# Opens the AARs that Maven copied to target/aars: their classes go on the class path as an APK
# would bundle them (androidx.test's, Robolectric's, into test-classes), and one aapt call makes
# the R classes of the app and of every support AAR, and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/../.."
T=$PWD/target
res=()
pkgs=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
    d=$T/aar/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)
    mkdir -p "$d" "$T/classes" "$T/test-classes"
    (cd "$d" && jar xf "$aar")
    case "$aar" in */androidx/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar" && rm -rf META-INF); fi
    done
    if [ "$out" = "$T/classes" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
    fi
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
