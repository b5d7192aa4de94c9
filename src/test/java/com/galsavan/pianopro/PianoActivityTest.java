/*
 * Starts the app once per test and checks the keyboard's build, the rate and share intents, back
 * handling and the hidden system bars. Dialog answers go through the latest shown AlertDialog, and
 * started intents are read from the activity's shadow.
 */
package com.galsavan.pianopro;

import static com.galsavan.pianopro.PianoApp.answer;
import static com.galsavan.pianopro.PianoApp.idle;
import static com.galsavan.pianopro.PianoApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsavan.pianopro.activity.PianoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1, 9, 10, 11 and 12: start, rate, share, back and full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PianoActivityTest {

    private final PianoActivity activity = PianoApp.start().get();

    @Test
    public void startPutsTheLabelledKeyboardIntoItsScrollView() {
        // The flag and the parent check show that the keyboard was made in onCreate and then moved
        // into key_scroll by the fragment.
        assertTrue(activity.isKeyBoardViewInitialize);
        assertSame(view(activity, R.id.key_scroll), activity.keyBoardView.getParent());
        ViewGroup whiteKeys = (ViewGroup) activity.keyBoardView.getChildAt(0);
        assertEquals(49, whiteKeys.getChildCount());
        for (int i = 0; i < 49; i++) {
            // 49 white keys make seven octaves; only each octave's first key is labelled, C1 at 0
            // up to C7 at 42, and all others are empty.
            String label = i % 7 == 0 ? "C" + (i / 7 + 1) : "";
            assertEquals(label, ((Button) whiteKeys.getChildAt(i)).getText().toString());
        }
        // The black row is drawn over the white one.
        assertEquals(48, ((ViewGroup) activity.keyBoardView.getChildAt(1)).getChildCount());
        assertEquals(View.GONE, view(activity, R.id.progress_bar).getVisibility());
    }

    @Test
    public void rateDialogYesOpensTheStorePage() {
        view(activity, R.id.rate_bt).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link ends with the app's own package, which getPackageName supplies.
        assertTrue(intent.getDataString().endsWith("?id=com.galsavan.pianopro"));
    }

    @Test
    public void shareDialogYesSharesTheLink() {
        view(activity, R.id.share_bt).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.galsavan.pianopro"));
    }

    @Test
    public void backClosesAPanelIsRefusedWhileRecordingAndElseLeaves() {
        // Opening the loop list shows the right panel; each idle(1000) lets the show and the later
        // hide finish before visibility is read.
        view(activity, R.id.loop_list_bt).performClick();
        idle(1000);
        activity.onBackPressed();
        idle(1000);
        assertEquals(View.INVISIBLE, view(activity, R.id.right_lay).getVisibility());

        // Starts recording; back is then refused with a toast and the activity stays.
        view(activity, R.id.record_stop_bt).performClick();
        activity.onBackPressed();
        assertEquals("Recording is in play", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The second click stops the recording with nothing played, after which back falls through
        // and finishes.
        view(activity, R.id.record_stop_bt).performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Built with setup() but not waited on, so the keyboard is not attached yet, and back
        // still leaves.
        PianoActivity loading = Robolectric.buildActivity(PianoActivity.class).setup().get();
        loading.onBackPressed();
        assertTrue(loading.isFinishing());
    }

    @Test
    public void systemBarsStayHiddenAfterStartAndDialogs() {
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        View decorView = activity.getWindow().getDecorView();
        // Only the three hiding flags are masked in; the layout flags are not checked.
        assertEquals(hidden, decorView.getSystemUiVisibility() & hidden);

        // Clearing all flags stands for bars brought back; answering No must restore them through
        // the dismiss listener.
        decorView.setSystemUiVisibility(0);
        view(activity, R.id.rate_bt).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(hidden, decorView.getSystemUiVisibility() & hidden);
    }
}
