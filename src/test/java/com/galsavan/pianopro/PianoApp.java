/*
 * Helpers shared by the Robolectric tests: start the activity and wait for the keyboard, advance
 * the paused main looper, send touches, reach private SoundPools and answer dialogs. Streams
 * replaces SoundPool's shadow so that each play returns a fresh stream id and each stop is
 * recorded.
 */
package com.galsavan.pianopro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galsavan.pianopro.activity.PianoActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the launcher activity as the app does and waits until MainFragment's init() has put
 * the keyboard into its scroll view.
 */
public class PianoApp {

    public static ActivityController<PianoActivity> start() {
        ActivityController<PianoActivity> controller = Robolectric.buildActivity(PianoActivity.class).setup();
        // KeyBoardAnsync polls on a real thread, then posts init() one second later.
        for (int i = 0; i < 100 && controller.get().keyBoardView.getParent() == null; i++) {
            // Each round runs the tasks that are due and sleeps 20 ms of real time so the
            // background thread can run. It then moves looper time 1100 ms, past the one-second
            // delay. 100 rounds cap the wait near two seconds, after which the controller is
            // returned as it is.
            idle(0);
            sleep(20);
            idle(1100);
        }
        return controller;
    }

    public static void idle(long millis) {
        // Posted work runs only when looper time is advanced here; idle(0) runs just what is
        // already due.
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

    /** Sends one touch to the view, as a finger would, and lets the main looper run. */
    public static void send(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so each call looks like a fresh gesture step;
        // metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(0);
    }

    /** The shadow of a SoundPool that the app keeps in a private field. */
    public static Streams sounds(Object owner, String field) {
        // The cast to Streams holds only in test classes that list Streams in their @Config
        // shadows.
        return (Streams) shadowOf((SoundPool) ReflectionHelpers.getField(owner, field));
    }

    /** SoundPool as a device runs it: each play starts a stream of its own, and stop takes that stream. */
    @Implements(SoundPool.class)
    public static class Streams extends ShadowSoundPool {
        public final List<Integer> stopped = new ArrayList<>();
        public int lastStream = 1000;

        @Implementation
        @Override
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
            // super keeps the play log that wasResourcePlayed and getResourcePlaybacks read; the
            // first play returns 1001, the next 1002.
            super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
            return ++lastStream;
        }

        @Implementation
        protected void stop(int streamID) {
            // Every stopped id is appended, duplicates included, and the list is never cleared.
            stopped.add(streamID);
        }
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static void answer(int button) {
        // Answers the most recently shown dialog, so the dialog meant must be the last one opened.
        latestDialog().getButton(button).performClick();
        idle(0);
    }
}
