/*
 * Drives the started app's keyboard through its touch layer and controls. It checks pressed
 * states, which raw sounds the shadowed SoundPool played and stopped, the scroll position, and the
 * key and handle sizes. Every field is set per test instance, so each test gets a freshly started
 * app. Touches go to the nav view, and fingers builds multi-pointer events by hand.
 */
package com.galsavan.pianopro;

import static com.galsavan.pianopro.PianoApp.idle;
import static com.galsavan.pianopro.PianoApp.send;
import static com.galsavan.pianopro.PianoApp.sounds;
import static com.galsavan.pianopro.PianoApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galsavan.pianopro.activity.PianoActivity;
import com.galsavan.pianopro.customview.KeyBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Jobs 2, 3 and 4: play by touch, scroll and zoom, on the started app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PianoApp.Streams.class)
public class KeyBoardTest {

    private final PianoActivity activity = PianoApp.start().get();
    private final KeyBoardView keyBoard = activity.keyBoardView;
    private final PianoApp.Streams keySounds = sounds(keyBoard, "soundPool");
    private final View whiteKey0 = ((ViewGroup) keyBoard.getChildAt(0)).getChildAt(0);
    private final View whiteKey1 = ((ViewGroup) keyBoard.getChildAt(0)).getChildAt(1);
    /** Below the black keys, where only white keys are. */
    private final int lowY = keyBoard.getHeight() - 10;

    @Test
    public void touchesOnTheNavViewPlayAndReleaseKeys() {
        touch(MotionEvent.ACTION_DOWN, whiteKey0.getLeft() + 5, lowY);
        assertTrue(whiteKey0.isPressed());
        assertTrue(keySounds.wasResourcePlayed(R.raw.c1));

        touch(MotionEvent.ACTION_MOVE, whiteKey1.getLeft() + 5, lowY);
        assertTrue(whiteKey1.isPressed());
        assertFalse(whiteKey0.isPressed());
        assertTrue(keySounds.wasResourcePlayed(R.raw.d1));

        touch(MotionEvent.ACTION_UP, whiteKey1.getLeft() + 5, lowY);
        assertFalse(whiteKey1.isPressed());
        // On UP only the D1 stream is stopped; sliding off C1 did not add its stream to the list.
        assertEquals(Arrays.asList(keySounds.lastStream), keySounds.stopped);
    }

    @Test
    public void twoFingersHeldOnTwoKeysSoundEachOnce() {
        float x0 = whiteKey0.getLeft() + 5;
        float x1 = whiteKey1.getLeft() + 5;
        touch(MotionEvent.ACTION_DOWN, x0, lowY);
        // POINTER_DOWN for pointer index 1: the second finger lands while the first stays on C1.
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x0, x1);
        // Shifts of one and two pixels keep both fingers on their keys, and those keys must not
        // sound again.
        fingers(MotionEvent.ACTION_MOVE, x0 + 1, x1 + 1);
        fingers(MotionEvent.ACTION_MOVE, x0 + 2, x1 + 2);
        assertEquals(1, keySounds.getResourcePlaybacks(R.raw.c1).size());
        assertEquals(1, keySounds.getResourcePlaybacks(R.raw.d1).size());
    }

    @Test
    public void blackKeysWinOverWhiteOnesAndTheScrollOffsetCounts() {
        // Black keys carry their sound's raw id as their view id, so the key is looked up by
        // R.raw.cx1.
        View blackKey = activity.findViewById(R.raw.cx1);
        int[] at = new int[2];
        blackKey.getLocationInWindow(at);
        int[] navAt = new int[2];
        view(activity, R.id.nav_view).getLocationInWindow(navAt);
        // The black key's visible centre lies over the border of the first two white keys.
        float x = at[0] - navAt[0] + blackKey.getWidth() / 2;
        // Half the black key's height lies within the black row, above the white-only strip at
        // lowY.
        touch(MotionEvent.ACTION_DOWN, x, blackKey.getHeight() / 2);
        assertTrue(keySounds.wasResourcePlayed(R.raw.cx1));
        assertFalse(keySounds.wasResourcePlayed(R.raw.c1));
        assertFalse(keySounds.wasResourcePlayed(R.raw.d1));
        touch(MotionEvent.ACTION_UP, x, blackKey.getHeight() / 2);
        assertEquals(Arrays.asList(keySounds.lastStream), keySounds.stopped);

        // One octave scrolled: the same point on screen is C2 now.
        view(activity, R.id.key_scroll).setScrollX(whiteKey0.getWidth() * 7 + 7);
        touch(MotionEvent.ACTION_DOWN, whiteKey0.getLeft() + 5, lowY);
        assertTrue(keySounds.wasResourcePlayed(R.raw.c2));
        assertFalse(keySounds.wasResourcePlayed(R.raw.c1));
    }

    @Test
    public void draggingTheSeekBarHandleScrollsTheKeyboard() {
        ViewGroup seekBar = view(activity, R.id.scroll_seek_bar);
        View handle = seekBar.getChildAt(1);
        View keyScroll = view(activity, R.id.key_scroll);
        send(seekBar, MotionEvent.ACTION_DOWN, 10, 5);
        send(seekBar, MotionEvent.ACTION_MOVE, 60, 5);
        // The handle moves by the finger's travel: DOWN at 10 and MOVE to 60 put it at 50, and
        // MOVE to 110 puts it at 100.
        assertEquals(50f, handle.getX(), 0f);
        send(seekBar, MotionEvent.ACTION_MOVE, 110, 5);
        assertEquals(100f, handle.getX(), 0f);

        // Rebuilds the expected position. With a 400 px seek bar and an 80 px handle, percent =
        // (100 + 20) / 400 = 0.3, so the keyboard should sit at maxScroll * 30 / 100 in integer
        // maths.
        float percent = (100 + handle.getWidth() * 100f / seekBar.getWidth()) / seekBar.getWidth();
        int maxScroll = keyBoard.getWidth() - keyScroll.getWidth();
        assertEquals(maxScroll * (int) (percent * 100) / 100, keyScroll.getScrollX());
    }

    @Test
    public void zoomButtonsResizeKeysAndTheSeekBarHandle() {
        View handle = ((ViewGroup) view(activity, R.id.scroll_seek_bar)).getChildAt(1);
        int keyWidth = whiteKey0.getWidth();
        int handleWidth = handle.getLayoutParams().width;

        view(activity, R.id.zoom_in_bt).performClick();
        // idle(0) lets the pending layout run, so getWidth shows the new key size.
        idle(0);
        // One zoom-in step adds 20 px to each white key and takes 10 px off the handle; zoom-out
        // undoes both.
        assertEquals(keyWidth + 20, whiteKey0.getWidth());
        assertEquals(handleWidth - 10, handle.getLayoutParams().width);

        view(activity, R.id.zoom_out_bt).performClick();
        idle(0);
        assertEquals(keyWidth, whiteKey0.getWidth());
        assertEquals(handleWidth, handle.getLayoutParams().width);
    }

    /**
     * 800 px wide: keys start at 60, the least width, and may grow to 40 + 120.
     */
    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void zoomStopsAtItsBounds() {
        View handle = ((ViewGroup) view(activity, R.id.scroll_seek_bar)).getChildAt(1);
        int handleWidth = handle.getLayoutParams().width;
        // At 800 px the keys start at the least width, so zoom-out is refused and the handle keeps
        // its width.
        assertEquals(60, KeyBoardView.KEY_WIDTH);
        view(activity, R.id.zoom_out_bt).performClick();
        assertEquals(60, KeyBoardView.KEY_WIDTH);
        assertEquals(handleWidth, handle.getLayoutParams().width);

        // Seven steps of 20 would pass the cap. The width goes 60, 80, 100, 120, 140, 160, and the
        // last two clicks change nothing, so the handle shrinks only 5 × 10 = 50 px.
        for (int i = 0; i < 7; i++) {
            view(activity, R.id.zoom_in_bt).performClick();
        }
        assertEquals(160, KeyBoardView.KEY_WIDTH);
        assertEquals(handleWidth - 50, handle.getLayoutParams().width);
    }

    private void touch(int action, float x, float y) {
        send(view(activity, R.id.nav_view), action, x, y);
    }

    /** One touch event with a finger at each x, low on the keys. */
    private void fingers(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the array order, so pointer i keeps its id across events.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = lowY;
        }
        view(activity, R.id.nav_view).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
