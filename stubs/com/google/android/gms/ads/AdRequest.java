/*
 * Stand-in for Google Mobile Ads' AdRequest: the ad service is not rebuilt here. It carries
 * nothing; Builder().build() makes one for AdView.loadAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * The library's Builder also offers targeting setters.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
