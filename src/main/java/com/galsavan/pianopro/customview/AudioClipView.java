/*
 * Contract for a piano key view that loads one SoundPool clip, plays and stops it, sets its volume
 * and hit-tests touches.
 */
package com.galsavan.pianopro.customview;

import android.media.SoundPool;
import android.view.View;

public interface AudioClipView {
    void playSound();

    void playContinueSound();

    void pauseSound();

    void initSoundPool(SoundPool soundPool, Integer clipId, float volume);

    int getViewId();

    int getClipId();

    void setVolume(float volume);

    View getViewClicked(float touchX, float touchY, float offsetX);
}
