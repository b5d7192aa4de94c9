/*
 * A Robolectric test that starts the app through PianoApp.start and prints the decor view tree; it
 * asserts nothing, so it passes whenever start-up does not throw.
 */
package com.galsavan.pianopro;

import com.galsavan.pianopro.activity.PianoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

/**
 * The start command of the README: starts the app and prints its screen as a view tree.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        PianoActivity activity = PianoApp.start().get();
        ShadowView.dump(activity.getWindow().getDecorView());
    }
}
