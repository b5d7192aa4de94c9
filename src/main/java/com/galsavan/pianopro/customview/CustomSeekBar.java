/*
 * A horizontal slider built from a background image and a 140-pixel-wide handle image stacked in a
 * RelativeLayout. Dragging the handle moves it by the finger's raw screen movement, kept inside
 * the bar. After every touch event the listener gets a 0–100 progress value. setZoomIn and
 * setZoomOut widen or narrow the handle.
 */
package com.galsavan.pianopro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsavan.pianopro.R;

public class CustomSeekBar extends RelativeLayout {

    ImageView seekView;
    ImageView handleView;
    /**
     * Last raw screen x of the finger, used to turn each touch event into a movement delta.
     */
    float currentX;
    ProgressChangeListener progressChangeListener;

    public CustomSeekBar(Context context) {
        super(context);
        init(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        seekView = new ImageView(context);
        setGravity(CENTER_VERTICAL);
        seekView.setLayoutParams(layoutParams);
        seekView.setBackgroundResource(R.drawable.slidder_bg);

        // Layout param widths are in pixels, so the handle starts 140 px wide whatever the screen
        // density.
        LayoutParams handleLayoutParams = new LayoutParams(140, LayoutParams.MATCH_PARENT);
        handleView = new ImageView(context);
        handleView.setLayoutParams(handleLayoutParams);
        handleView.setBackgroundResource(R.drawable.slidder_handle);


        addView(seekView);
        addView(handleView);
        handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)  {
                    currentX = motionEvent.getRawX();
                }

                // newX is the proposed new handle x: the current x plus the finger movement
                // on screen since the last event. ACTION_DOWN resets currentX, so the first move
                // is 0.
                float newX = handleView.getX() + motionEvent.getRawX() - currentX;
                currentX = motionEvent.getRawX();
                // A move is applied only while the left edge stays above 0 and the right edge
                // stays below the bar width; otherwise the handle keeps its place but the listener
                // is still called.
                if (newX > 0 && handleView.getWidth() + newX < getWidth()) {
                    handleView.setX(newX);

                }

                if (progressChangeListener != null) {
                    progressChangeListener.onChange(getProgress());
                }
                // Consuming the event keeps the following move events coming to this listener.
                return true;
            }
        });
    }

    public void setProgressChangeListener(ProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    private int getProgress() {
        // Adds to x a share of the handle width that grows with position; e.g. bar 1000, handle
        // 140, x 430: 0.43, then (430 + 60.2) / 1000 = 0.4902, giving 49.
        float percent = handleView.getX() / getWidth();
        percent = (handleView.getX() + handleView.getWidth() * percent) / getWidth();
        return (int) (percent * 100);
    }

    public void setZoomIn(int zoomIn) {
        LayoutParams layoutParams = (LayoutParams) handleView.getLayoutParams();
        // The handle grows by zoomIn pixels; if its right edge would reach the bar end, it is
        // moved left so the edge sits one pixel inside. E.g. bar 1000, x 800, width 240: new x is
        // 759.
        layoutParams.width = layoutParams.width + zoomIn;
        if (handleView.getX() + layoutParams.width >= getWidth()) {
            handleView.setX(getWidth() - layoutParams.width - 1);
        }
        handleView.setLayoutParams(layoutParams);
    }

    public void setZoomOut(int zoomOut) {
        LayoutParams layoutParams = (LayoutParams) handleView.getLayoutParams();
        // Shrinking moves the right edge left, so no position correction is made here.
        layoutParams.width = layoutParams.width - zoomOut;
        handleView.setLayoutParams(layoutParams);
    }



    public interface ProgressChangeListener {
        void onChange(int progress);
    }
}
