/*
 * A white piano key: a button that takes its width from KeyBoardView.KEY_WIDTH and the full given
 * height, and holds one raw clip loaded into a shared SoundPool. KeyBoardView hit-tests it through
 * getViewClicked and plays or stops it through the AudioClipView methods. initSoundPool has to run
 * before any sound call.
 */
package com.galsavan.pianopro.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.SoundPool;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galsavan.pianopro.R;

public class WhiteKeyButtonView extends AppCompatButton implements AudioClipView {

    private static final String TAG =  "WhiteKeyButtonView";
    private SoundPool soundPool;
    private int soundID;
    private int streamID;

    private int resClipId;
    private float volume;

    public WhiteKeyButtonView(Context context) {
        super(context);
        init(context);
    }

    public WhiteKeyButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WhiteKeyButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    private void init(Context context) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // One pixel between neighbouring keys and five below; onMeasure replaces the WRAP_CONTENT
        // width.
        layoutParams.setMargins(0, 0, 1, 5);
        setLayoutParams(layoutParams);

        setBackgroundResource(R.drawable.white_key_bg);
        setTextSize(10);
    }

    @Override
    public void initSoundPool(SoundPool soundPool, Integer resClipId, float volume){
        this.resClipId = resClipId;
        this.volume = volume;

        this.soundPool = soundPool;
        soundID = soundPool.load(getContext(), resClipId, 1);
        setTextAccordingToRes(resClipId);
    }

    /**
     * Only the C clips get a label, C1 to C7; other keys keep no text. The colour and bottom
     * gravity apply to every key.
     */
    private void setTextAccordingToRes(Integer resClipId){
        switch (resClipId){
            case R.raw.c1:
                setText("C1");
                break;

            case R.raw.c2:
                setText("C2");
                break;

            case R.raw.c3:
                setText("C3");
                break;

            case R.raw.c4:
                setText("C4");
                break;

            case R.raw.c5:
                setText("C5");
                break;

            case R.raw.c6:
                setText("C6");
                break;

            case R.raw.c7:
                setText("C7");
                break;
        }

        setTextColor(Color.BLACK);
        setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the width spec: every white key is KEY_WIDTH wide, so a zoom needs only a layout
        // request.
        setMeasuredDimension(KeyBoardView.KEY_WIDTH, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void playSound() {
        // Keeps only the newest stream id, so pauseSound stops just this key's latest play. Unlike
        // the other sound calls, it has no null check.
        streamID = soundPool.play(soundID, volume, volume, 0, 0, 1);
    }

    @Override
    public void pauseSound() {
        if (soundPool != null){
            soundPool.stop(streamID);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public int getViewId() {
        return getId();
    }

    @Override
    public int getClipId() {
        return resClipId;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void playContinueSound() {
        if (soundPool != null) {
            // A rate of 2, the top of SoundPool's 0.5 to 2 range, plays the clip at double speed.
            streamID = soundPool.play(soundID, volume, volume, 0, 0, 2);
        }
    }




    
    @Override
    public View getViewClicked(float x, float y, float offsetX) {
        // Tests the touch against this key's layout box in its row, with offsetX turning the touch
        // x into row coordinates: x 50 plus an offset of 300 hits a key spanning 342 to 418.
        Rect rect = new Rect();

        rect.top =  getTop();
        rect.bottom =  getBottom();
        rect.right = getRight();
        rect.left = getLeft();

        if (rect.contains((int)(x + offsetX), (int) y)) {
            return this;
        }else {
            return null;
        }
    }
    
    
}
