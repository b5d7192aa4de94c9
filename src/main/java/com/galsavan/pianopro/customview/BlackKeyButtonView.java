/*
 * A black piano key button that loads one sound clip into the SoundPool it is given and plays or
 * stops it. Its size is derived from KeyBoardView.KEY_WIDTH: 0.8 of it as width and 0.2 of it plus
 * one pixel as left margin, so with KEY_WIDTH 100 it is 80 wide with a margin of 21. If
 * initSoundPool receives no clip, the key is hidden and soundPool stays null. Play and stop calls
 * then do nothing.
 */
package com.galsavan.pianopro.customview;

import android.content.Context;
import android.graphics.Rect;
import android.media.SoundPool;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galsavan.pianopro.R;

public class BlackKeyButtonView extends AppCompatButton implements AudioClipView {
    private static final String TAG = "BlackKeyButtonView";

    private int resClipId;
    private SoundPool soundPool;
    private int soundID;
    /**
     * Holds only the most recent stream from play; a second play overwrites it, so pauseSound then
     * stops only the newer stream.
     */
    private int streamID;
    private float volume;

    public BlackKeyButtonView(Context context) {
        super(context);
        init(context);
    }

    public BlackKeyButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BlackKeyButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        layoutParams.setMargins((int)(KeyBoardView.KEY_WIDTH * 0.2f) + 1, 0, 0 , 0);
        setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.black_key_bg);
    }


    @Override
    public void initSoundPool(SoundPool soundPool, Integer resClipId, float volume) {
        if(resClipId != null){
            this.resClipId = resClipId;
            this.volume = volume;
            this.soundPool = soundPool;
            // Priority 1 is passed to load; the returned soundID is what playSound uses.
            soundID = soundPool.load(this.getContext(), resClipId, 1);
        }else{
            // INVISIBLE keeps the key's space in the row, unlike GONE, so neighbouring keys do not
            // move.
            this.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is ignored; width always comes from KEY_WIDTH, while height takes the
        // size the parent offers.
        int width = (int) (KeyBoardView.KEY_WIDTH * 0.8f);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, heightSize);
        // Layout params with the same margin as init are set again on every measure pass.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins((int)(KeyBoardView.KEY_WIDTH * 0.2f) + 1, 0, 0 , 0);
        setLayoutParams(layoutParams);
    }

    @Override
    public void playSound() {
        if (soundPool != null) {
            // Arguments are left and right volume, priority 0, loop 0 (play once) and rate 2, the
            // top SoundPool rate, so the clip plays at double speed.
            streamID = soundPool.play(soundID, volume, volume, 0, 0, 2);
        }
    }

    @Override
    public void pauseSound() {
        if (soundPool != null) {
            soundPool.stop(streamID);
        }
    }

    @Override
    public int getViewId() {
        return getId();
    }

    @Override
    public int getClipId(){
        return this.resClipId;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void playContinueSound() {
        if (soundPool != null) {
            // Same call as playSound, with no looping.
            streamID = soundPool.play(soundID, volume, volume, 0, 0, 2);
        }
    }

    @Override
    public View getViewClicked(float touchX, float touchY, float offsetX) {
        Rect rect = new Rect();
        rect.top = getTop();
        rect.bottom = getBottom();
        rect.right = getRight();
        rect.left = getLeft();
        // Bounds come from getLeft/getTop and so on, so the touch must be in parent coordinates;
        // offsetX is added to the x coordinate.
        if (rect.contains((int)(touchX + offsetX), (int)touchY)) {
            return this;
        } else {
            return null;
        }
    }
}
