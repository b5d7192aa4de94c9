/*
 * Records, saves, lists, replays and deletes songs and plays backing loops on the started app. It
 * checks panel visibility, toasts, dialogs, what AppPrefrence stores, and what the keyboard's and
 * fragment's SoundPools played. Most steps click a control and advance the looper a second, while
 * replay timing is checked with real sleeps followed by idle(0). Loop sounds play only once a test
 * calls notifyResourceLoaded on the right shadow, which lets the tests hold a loop in its loading
 * state.
 */
package com.galsavan.pianopro;

import static com.galsavan.pianopro.PianoApp.answer;
import static com.galsavan.pianopro.PianoApp.idle;
import static com.galsavan.pianopro.PianoApp.latestDialog;
import static com.galsavan.pianopro.PianoApp.send;
import static com.galsavan.pianopro.PianoApp.sleep;
import static com.galsavan.pianopro.PianoApp.sounds;
import static com.galsavan.pianopro.PianoApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavan.pianopro.activity.PianoActivity;
import com.galsavan.pianopro.utils.AppPrefrence;
import com.galsavan.pianopro.utils.AudioInfo;
import com.galsavan.pianopro.utils.ClipInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Jobs 5, 6, 7 and 8: record and save, list and replay, delete, backing loops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PianoApp.Streams.class)
public class RecordsTest {

    /**
     * The controller is kept so that a test can destroy this activity and start another; activity
     * is reassigned then.
     */
    private final ActivityController<PianoActivity> controller = PianoApp.start();
    private PianoActivity activity = controller.get();

    @Test
    public void aRecordIsSavedAndListedByALaterStart() {
        // The first click starts recording and shows record_view; the second ends it and asks for
        // a name.
        click(R.id.record_stop_bt);
        assertEquals(View.VISIBLE, view(activity, R.id.record_view).getVisibility());
        playKey(0);
        playKey(1);
        click(R.id.record_stop_bt);
        assertEquals("Save record", shadowOf(latestDialog()).getTitle().toString());
        save("song");
        assertEquals(View.INVISIBLE, view(activity, R.id.record_view).getVisibility());

        // The first activity is torn down, so the new start must read the saved record back from
        // storage.
        controller.pause().stop().destroy();
        activity = PianoApp.start().get();
        click(R.id.play_list_bt);
        assertEquals(View.VISIBLE, view(activity, R.id.left_lay).getVisibility());
        assertEquals(1, recordList().getAdapter().getItemCount());
        assertEquals("song", ((TextView) row(recordList(), 0, R.id.name_tv)).getText().toString());
    }

    @Test
    public void theSaveDialogRefusesNothingPlayedABlankNameAndASavedName() {
        click(R.id.record_stop_bt);
        click(R.id.record_stop_bt);
        // With nothing played, the second click shows a toast instead of opening the save dialog.
        assertEquals("No sound recorded", ShadowToast.getTextOfLatestToast());

        recordOneKey();
        save("song");
        recordOneKey();
        // A name made only of spaces counts as blank.
        save("  ");
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());

        recordOneKey();
        AlertDialog first = latestDialog();
        save("song");
        assertEquals("File Name already Exits", ShadowToast.getTextOfLatestToast());
        // After a taken name is refused, a new save dialog is shown and stays open, and only one
        // "song" is stored.
        assertNotSame(first, latestDialog());
        assertTrue(latestDialog().isShowing());
        assertEquals(Arrays.asList("song"), AppPrefrence.getInstance(activity).getRecordFileNames());
    }

    @Test
    public void theListReplaysARecordWithItsGapsAndPlayAgainStops() {
        click(R.id.play_list_bt);
        assertEquals(View.VISIBLE, view(activity, R.id.empty_tv).getVisibility());
        click(R.id.play_list_bt);

        recordTwoKeysASecondApart();
        save("song");
        PianoApp.Streams keySounds = sounds(activity.keyBoardView, "soundPool");
        // Forgets the plays made while recording, so later checks see only the replay.
        keySounds.clearPlayed();

        click(R.id.play_list_bt);
        assertEquals(View.GONE, view(activity, R.id.empty_tv).getVisibility());
        // Playing a record shows record_view for as long as the replay runs.
        clickRow(recordList(), 0, R.id.play_iv);
        // The 300 ms sleep is real time; idle(0) then runs what the replay has posted.
        sleep(300);
        idle(0);
        assertEquals(View.VISIBLE, view(activity, R.id.record_view).getVisibility());
        assertTrue(keySounds.wasResourcePlayed(R.raw.c1));
        // The second key waits for the recorded second.
        assertFalse(keySounds.wasResourcePlayed(R.raw.d1));
        waitForReplayEnd();
        assertTrue(keySounds.wasResourcePlayed(R.raw.d1));

        keySounds.clearPlayed();
        // The second call stops the running replay before D1 is due; after a further 1.3 s D1
        // still has not sounded, so the pending step was dropped.
        playFirstRecord();
        playFirstRecord();
        assertEquals(View.INVISIBLE, view(activity, R.id.record_view).getVisibility());
        sleep(1300);
        idle(0);
        assertFalse(keySounds.wasResourcePlayed(R.raw.d1));

        // Played again while the stopped replay still waits: the new one starts at once and
        // plays whole.
        keySounds.clearPlayed();
        playFirstRecord();
        playFirstRecord();
        playFirstRecord();
        sleep(300);
        idle(0);
        assertTrue(keySounds.wasResourcePlayed(R.raw.c1));
        assertFalse(keySounds.wasResourcePlayed(R.raw.d1));
        waitForReplayEnd();
        assertTrue(keySounds.wasResourcePlayed(R.raw.d1));
    }

    @Test
    public void aRecordMadeOverALoopReplaysWithItOnceItHasLoaded() {
        click(R.id.loop_list_bt);
        clickRow(loopList(), 0, R.id.play_iv);
        // The loop list plays through the fragment's own SoundPool, so the load is reported there.
        sounds(fragment(), "soundPoolLoop").notifyResourceLoaded(R.raw.l1, true);
        recordTwoKeysASecondApart();
        save("song");
        AudioInfo saved = AppPrefrence.getInstance(activity).getSavedRecord("song");
        // Recording while a loop plays stores the loop with the record.
        assertTrue(saved.isLoopAdded());
        assertEquals(R.raw.l1, saved.getLoopId());

        PianoApp.Streams keySounds = sounds(activity.keyBoardView, "soundPool");
        // Replay uses the keyboard's separate loop pool, which has not loaded l1 yet.
        PianoApp.Streams loopSounds = sounds(activity.keyBoardView, "soundPoolLoop");
        keySounds.clearPlayed();
        playFirstRecord();
        sleep(100);
        idle(0);
        // While the loop loads, the progress bar shows and no key is played.
        assertEquals(View.VISIBLE, view(activity, R.id.progress_bar).getVisibility());
        assertFalse(keySounds.wasResourcePlayed(R.raw.c1));

        loopSounds.notifyResourceLoaded(R.raw.l1, true);
        assertEquals(View.GONE, view(activity, R.id.progress_bar).getVisibility());
        // loop -1 makes SoundPool repeat the loop without end; the keys start only after this.
        assertEquals(-1, loopSounds.getResourcePlaybacks(R.raw.l1).get(0).loop);
        sleep(100);
        idle(0);
        assertTrue(keySounds.wasResourcePlayed(R.raw.c1));

        // Stopped and played again within the gap: the new replay starts at once.
        keySounds.clearPlayed();
        playFirstRecord();
        playFirstRecord();
        loopSounds.notifyResourceLoaded(R.raw.l1, true);
        sleep(300);
        idle(0);
        assertTrue(keySounds.wasResourcePlayed(R.raw.c1));
        waitForReplayEnd();
        assertTrue(keySounds.wasResourcePlayed(R.raw.d1));
        // When the replay ends, its loop stream is stopped too.
        assertTrue(loopSounds.stopped.contains(loopSounds.lastStream));
    }

    @Test
    public void deleteAsksAndOnlyYesRemovesTheRecord() {
        recordOneKey();
        save("song");
        click(R.id.play_list_bt);

        clickRow(recordList(), 0, R.id.delete_iv);
        // Positive keeps the record: this dialog puts Yes on the negative button, as the next
        // lines check.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, recordList().getAdapter().getItemCount());
        assertTrue(AppPrefrence.getInstance(activity).isPlayFileNameExits("song"));

        clickRow(recordList(), 0, R.id.delete_iv);
        assertEquals("Yes", latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Negative removes the row, the name and the stored record.
        assertEquals(0, recordList().getAdapter().getItemCount());
        assertFalse(AppPrefrence.getInstance(activity).isPlayFileNameExits("song"));
        assertEquals(null, AppPrefrence.getInstance(activity).getSavedRecord("song"));
    }

    @Test
    public void loopsPlayRepeatingSwitchAndPause() {
        click(R.id.loop_list_bt);
        assertEquals(View.VISIBLE, view(activity, R.id.right_lay).getVisibility());
        assertEquals(10, loopList().getAdapter().getItemCount());
        assertEquals("loop 1", ((TextView) row(loopList(), 0, R.id.name_tv)).getText().toString());
        PianoApp.Streams loopSounds = sounds(fragment(), "soundPoolLoop");

        clickRow(loopList(), 0, R.id.play_iv);
        // Progress shows until the pool reports l1 loaded, and l1 then plays repeating.
        assertEquals(View.VISIBLE, view(activity, R.id.progress_bar).getVisibility());
        loopSounds.notifyResourceLoaded(R.raw.l1, true);
        assertEquals(-1, loopSounds.getResourcePlaybacks(R.raw.l1).get(0).loop);

        clickRow(loopList(), 1, R.id.play_iv);
        // Clicking another row stops the current loop; lastStream is still l1's, since l2 has not
        // played yet.
        assertTrue(loopSounds.stopped.contains(loopSounds.lastStream));
        loopSounds.notifyResourceLoaded(R.raw.l2, true);
        assertEquals(-1, loopSounds.getResourcePlaybacks(R.raw.l2).get(0).loop);

        clickRow(loopList(), 1, R.id.play_iv);
        // Clicking the playing row again pauses it and stops l2's stream, so a record made now
        // carries no loop.
        assertTrue(loopSounds.stopped.contains(loopSounds.lastStream));
        recordOneKey();
        save("song");
        assertFalse(AppPrefrence.getInstance(activity).getSavedRecord("song").isLoopAdded());

        click(R.id.left_view_bt);
        // left_view_bt closes the loop panel.
        assertEquals(View.INVISIBLE, view(activity, R.id.right_lay).getVisibility());
    }

    @Test
    public void aRecordMakesTheRoundTripThroughAppPrefrence() {
        AppPrefrence prefrence = AppPrefrence.getInstance(RuntimeEnvironment.getApplication());
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.setFileName("song");
        audioInfo.setLoopAdded(true);
        audioInfo.setLoopId(R.raw.l3);
        // ClipInfo's first argument is the delay that getTimeToPlay reads back.
        audioInfo.setClipInfoList(new ArrayList<>(Arrays.asList(new ClipInfo(250, R.raw.c1, R.raw.c1),
                new ClipInfo(0, R.raw.cx1, R.raw.cx1))));
        prefrence.saveRecord(audioInfo);

        // A second getInstance call on the same context must see the stored record.
        AudioInfo read = AppPrefrence.getInstance(RuntimeEnvironment.getApplication()).getSavedRecord("song");
        assertEquals("song", read.getFileName());
        assertTrue(read.isLoopAdded());
        assertEquals(R.raw.l3, read.getLoopId());
        assertEquals(2, read.getClipInfoList().size());
        assertEquals(250, read.getClipInfoList().get(0).getTimeToPlay());
        assertEquals(R.raw.cx1, read.getClipInfoList().get(1).getViewId());
        // Saving also adds the name to the list of record names.
        assertEquals(Arrays.asList("song"), prefrence.getRecordFileNames());
    }

    private void recordTwoKeysASecondApart() {
        click(R.id.record_stop_bt);
        playKey(0);
        // A real one-second sleep between the keys gives the record a gap that the replay must
        // wait out.
        sleep(1000);
        playKey(1);
        click(R.id.record_stop_bt);
    }

    /** Opens the record list and presses the first row's play icon, which also closes the list. */
    private void playFirstRecord() {
        click(R.id.play_list_bt);
        clickRow(recordList(), 0, R.id.play_iv);
    }

    private void recordOneKey() {
        click(R.id.record_stop_bt);
        playKey(0);
        click(R.id.record_stop_bt);
    }

    private void playKey(int whiteKey) {
        View key = ((ViewGroup) activity.keyBoardView.getChildAt(0)).getChildAt(whiteKey);
        float x = key.getLeft() + 5;
        // Five pixels above the white key's bottom lies below the black keys, so the white key
        // plays.
        float y = key.getBottom() - 5;
        send(view(activity, R.id.nav_view), MotionEvent.ACTION_DOWN, x, y);
        send(view(activity, R.id.nav_view), MotionEvent.ACTION_UP, x, y);
    }

    private void save(String name) {
        ((EditText) latestDialog().findViewById(R.id.save_recording_et)).setText(name);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private void waitForReplayEnd() {
        // Polls up to 100 times at 50 ms, about five seconds, for the replay to hide record_view.
        for (int i = 0; i < 100 && view(activity, R.id.record_view).getVisibility() == View.VISIBLE; i++) {
            sleep(50);
            idle(0);
        }
        assertEquals(View.INVISIBLE, view(activity, R.id.record_view).getVisibility());
    }

    private void click(int id) {
        view(activity, id).performClick();
        // A second of looper time lets work that the click posts or delays, such as panel changes,
        // run before the next step.
        idle(1000);
    }

    private RecyclerView recordList() {
        return view(activity, R.id.left_recycle_view);
    }

    private RecyclerView loopList() {
        return view(activity, R.id.right_recycle_view);
    }

    private static void clickRow(RecyclerView list, int position, int id) {
        row(list, position, id).performClick();
        idle(100);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Only rows already laid out have a view holder, so the position must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private Fragment fragment() {
        // The MainFragment in the container, whose soundPoolLoop plays the loop list.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
