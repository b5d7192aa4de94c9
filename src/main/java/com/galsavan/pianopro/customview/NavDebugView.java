/*
 * Hands each touch it receives straight to the KeyBoardView set on it and always reports the touch
 * as handled.
 */
package com.galsavan.pianopro.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Laid exactly over the keyboard's scroll view. It hands every touch to the keyboard, which
 * hit-tests the keys itself and adds the scroll offset.
 */
public class NavDebugView extends View {

    private KeyBoardView keyBoardView;

    public NavDebugView(Context context) {
        super(context);
    }

    public NavDebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBoardView(KeyBoardView keyBoardView) {
        this.keyBoardView = keyBoardView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until MainFragment's init() hands the keyboard on, there is nothing to play.
        if (keyBoardView != null) {
            keyBoardView.setTouchEvents(event);
        }
        // Claiming the DOWN even with no keyboard set keeps this view the target of the gesture,
        // so its MOVE and UP events arrive here too.
        return true;
    }
}
