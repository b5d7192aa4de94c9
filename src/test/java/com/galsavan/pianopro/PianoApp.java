package com.galsavan.pianopro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.galsavan.pianopro.activity.PianoActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the launcher activity as the app does and waits until MainFragment's init() has put
 * the keyboard into its scroll view.
 */
public class PianoApp {

    public static ActivityController<PianoActivity> start() {
        ActivityController<PianoActivity> controller = Robolectric.buildActivity(PianoActivity.class).setup();
        // KeyBoardAnsync polls on a real thread, then posts init() one second later.
        for (int i = 0; i < 100 && controller.get().keyBoardView.getParent() == null; i++) {
            idle(0);
            sleep(20);
            idle(1100);
        }
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends View> T view(PianoActivity activity, int id) {
        return activity.findViewById(id);
    }
}
