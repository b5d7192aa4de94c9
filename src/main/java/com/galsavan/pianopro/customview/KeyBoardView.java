/*
 * Builds a horizontally scrollable piano keyboard from two overlaid rows of key buttons, a white
 * row and a black row drawn above it. Each key holds one raw clip in a shared SoundPool. Touches
 * come in through setTouchEvents and are hit-tested per pointer, black row first, then white. The
 * result goes to onTouchKey, which presses, sounds and, while recording, logs the key. Replay runs
 * PlayRecordingAsync, which feeds the same onTouchKey on the UI thread, optionally over a looping
 * backing clip. Key width is a static shared with the key views, which read it in onMeasure.
 */
package com.galsavan.pianopro.customview;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsavan.pianopro.R;
import com.galsavan.pianopro.activity.PianoActivity;
import com.galsavan.pianopro.utils.AudioInfo;
import com.galsavan.pianopro.utils.ClipInfo;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardView extends RelativeLayout{

    private static final String TAG = "KeyBoardView";
    /**
     * Set by startSavedRecording and told when a replay finishes through onPostExecute; a
     * cancelled replay does not notify it.
     */
    private AudioPlayListener audioPlayListener;

    /**
     * Static so the key views can read it in onMeasure; every KeyBoardView instance writes this
     * same value, so the last one built or zoomed sets the width of all keys.
     */
    public static int KEY_WIDTH;
    /**
     * Zoom bounds: the maximum is 120 px over the starting width, and the minimum is a fixed 60
     * px.
     */
    public static int KEY_WIDTH_MAX;
    public static int KEY_WIDTH_MIN;

    /**
     * Space left under the black row so it covers only the upper part of the white keys; set once
     * in init and not changed by zoom.
     */
    private int BOTTOM_MARGIN;
    private int SCREEN_WIDTH;

    List<BlackKeyButtonView> blackKeyButtonViewList;
    List<WhiteKeyButtonView> whiteKeyButtonViewList;

    LinearLayout blackKeyLayout;
    LinearLayout whiteKeyLayout;

    /**
     * Clips for the black row from left to right: seven slots per octave and six in the last, 48
     * in all. A null is a slot with no clip; init still creates a key view there, which keeps
     * later keys in their places, but gives it no id.
     */
    List<Integer> blackKeyClipKeyList = new ArrayList<Integer>() {{
        add(R.raw.cx1);
        add(R.raw.dx1);
        add(null);
        add(R.raw.fx1);
        add(R.raw.gx1);
        add(R.raw.ax1);
        add(null);

        add(R.raw.cx2);
        add(R.raw.dx2);
        add(null);
        add(R.raw.fx2);
        add(R.raw.gx2);
        add(R.raw.ax2);
        add(null);

        add(R.raw.cx3);
        add(R.raw.dx3);
        add(null);
        add(R.raw.fx3);
        add(R.raw.gx3);
        add(R.raw.ax3);
        add(null);

        add(R.raw.cx4);
        add(R.raw.dx4);
        add(null);
        add(R.raw.fx4);
        add(R.raw.gx4);
        add(R.raw.ax4);
        add(null);

        add(R.raw.cx5);
        add(R.raw.dx5);
        add(null);
        add(R.raw.fx5);
        add(R.raw.gx5);
        add(R.raw.ax5);
        add(null);

        add(R.raw.cx6);
        add(R.raw.dx6);
        add(null);
        add(R.raw.fx6);
        add(R.raw.gx6);
        add(R.raw.ax6);
        add(null);

        add(R.raw.cx7);
        add(R.raw.dx7);
        add(null);
        add(R.raw.fx7);
        add(R.raw.gx7);
        add(R.raw.ax7);


    }};

    /**
     * Clips for the white row, seven per octave over seven octaves, 49 keys. Each entry also
     * becomes that key's view id, which is how replay finds a key again with findViewById.
     */
    List<Integer> whiteKeyClipKeyList = new ArrayList<Integer>() {{
        add(R.raw.c1);
        add(R.raw.d1);
        add(R.raw.e1);
        add(R.raw.f1);
        add(R.raw.g1);
        add(R.raw.a1);
        add(R.raw.b1);

        add(R.raw.c2);
        add(R.raw.d2);
        add(R.raw.e2);
        add(R.raw.f2);
        add(R.raw.g2);
        add(R.raw.a2);
        add(R.raw.b2);

        add(R.raw.c3);
        add(R.raw.d3);
        add(R.raw.e3);
        add(R.raw.f3);
        add(R.raw.g3);
        add(R.raw.a3);
        add(R.raw.b3);

        add(R.raw.c4);
        add(R.raw.d4);
        add(R.raw.e4);
        add(R.raw.f4);
        add(R.raw.g4);
        add(R.raw.a4);
        add(R.raw.b4);

        add(R.raw.c5);
        add(R.raw.d5);
        add(R.raw.e5);
        add(R.raw.f5);
        add(R.raw.g5);
        add(R.raw.a5);
        add(R.raw.b5);

        add(R.raw.c6);
        add(R.raw.d6);
        add(R.raw.e6);
        add(R.raw.f6);
        add(R.raw.g6);
        add(R.raw.a6);
        add(R.raw.b6);

        add(R.raw.c7);
        add(R.raw.d7);
        add(R.raw.e7);
        add(R.raw.f7);
        add(R.raw.g7);
        add(R.raw.a7);
        add(R.raw.b7);
    }};

    /**
     * The note log: record fills it while recording, and getSaveRecording returns this object
     * itself. startSavedRecording clears and refills it as the replay list.
     */
    private ArrayList<ClipInfo> clipInfoArrayList;
    /**
     * Shared by all keys, with room for three streams, so at most three key sounds play at once.
     */
    private SoundPool soundPool;
    /**
     * Plays only the backing loop of a replay, in a single stream.
     */
    private  SoundPool soundPoolLoop;
    /**
     * The sample id and stream of the backing loop, kept so onPostExecute and onCancelled can stop
     * it.
     */
    private int soundLoopID;
    private int loopStreamID;
    private float volume = 1;

    /**
     * During replay it returns before onTouchKey, so live touches cannot play over the recording.
     * Replay itself calls onTouchKey directly and is not blocked.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isPlayBackOn){
                return true;
            }else {
                onTouchKey(v, event);
                return false;
            }
        }
    };

    /**
     * The keys sounded under the pointers. A sliding pointer retriggers only when it reaches a
     * key that is not among them; keys that no pointer is on any longer leave it.
     */
    private List<View> lastViews = new ArrayList<>();
    /**
     * True from the start of a replay until it ends. The background loop checks it before each
     * note, so clearing it stops replay after the current wait.
     */
    private boolean isPlayBackOn = false;
    /**
     * When the last logged note was pressed; used to set that note's gap when the next press
     * comes.
     */
    private long clipTime;
    private boolean isRecord;
    PlayRecordingAsync playRecordingAsync;

    public KeyBoardView(Context context) {
        this(context, null);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //screen width
        SCREEN_WIDTH = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
        // The display width needs an Activity context. With a 1920 px screen, KEY_WIDTH starts at
        // 96 and the maximum is 216; init's call to setZoomOut then takes the width to 76.
        KEY_WIDTH = SCREEN_WIDTH / 20;
        KEY_WIDTH_MAX = KEY_WIDTH + 120;
        KEY_WIDTH_MIN = 60;

        init();
    }

    /**
     * Down presses the key, starts its clip, marks it as sounding and logs it. Up releases it,
     * stops it and forgets it. Move presses the key but starts the clip only if the key is not
     * already sounding, so sliding across keys plays each one once. Views that are not keys, such
     * as the blank view from a miss, are ignored, and so is any other action code. Only down is
     * recorded, so slides are not part of a recording.
     */
    private void onTouchKey(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v instanceof AudioClipView) {
                v.setPressed(false);
                lastViews.remove(v);
                ((AudioClipView)v).pauseSound();
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v instanceof AudioClipView) {
                v.setPressed(true);
                lastViews.add(v);
                ((AudioClipView)v).playContinueSound();
                record(((AudioClipView)v).getClipId(), v);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (v instanceof AudioClipView) {
                v.setPressed(true);
                if (!lastViews.contains(v)) {
                    lastViews.add(v);
                    ((AudioClipView)v).playContinueSound();
                }
            }
        }
    }

    private synchronized void pauseAllClipSound() {
        for (AudioClipView audioClipView : blackKeyButtonViewList) {
            audioClipView.pauseSound();
        }

        for (AudioClipView audioClipView : whiteKeyButtonViewList) {
            audioClipView.pauseSound();
        }
    }

    /**
     * Builds both pools and one key view per list entry. The loop pool's load listener is what
     * starts a loop-backed replay, so that replay begins only once its clip is ready.
     */
    private void init() {

        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundPoolLoop = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        soundPoolLoop.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                isPlayBackOn = true;
                hideProgress();
                // Runs after the flag is set, because the background loop exits at once when the
                // flag is false.
                playRecordingAsync = new PlayRecordingAsync();
                playRecordingAsync.execute();
                // A loop count of -1 repeats the backing clip until onPostExecute or onCancelled
                // stops it.
                loopStreamID = soundPoolLoop.play(soundLoopID, volume, volume, 0, -1, 1.0f);
            }
        });

        blackKeyButtonViewList = new ArrayList<>();
        whiteKeyButtonViewList = new ArrayList<>();


        // layout of white keys
        LinearLayout.LayoutParams whiteLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        whiteKeyLayout = new LinearLayout(getContext());
        blackKeyLayout = new LinearLayout(getContext());

        whiteKeyLayout.setLayoutParams(whiteLayoutParams);

        // Uses the starting width, e.g. 96 * 2 = 192 px, before setZoomOut changes KEY_WIDTH.
        BOTTOM_MARGIN = KEY_WIDTH*2;

        // layout of black keys
        LinearLayout.LayoutParams blackLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Shifts the black row 0.4 of a key to the right; each zoom step sets this margin again
        // from the new width.
        blackLayoutParams.setMargins((int)(KEY_WIDTH*.4f), 0, 0, BOTTOM_MARGIN);
        blackKeyLayout.setLayoutParams(blackLayoutParams);


        for (Integer clipKey : blackKeyClipKeyList) {
            BlackKeyButtonView btnKey = new BlackKeyButtonView(getContext());
            // Null slots get no id, so findViewById can never return them.
            if (clipKey != null) {
                btnKey.setId(clipKey);
            }
            btnKey.initSoundPool(soundPool, clipKey, volume);
            blackKeyButtonViewList.add(btnKey);
            blackKeyLayout.addView(btnKey);
        }

        // Unboxes each entry, so every white entry has to be a clip id.
        for (int clipKey : whiteKeyClipKeyList) {
            WhiteKeyButtonView whiteKeyButton = new WhiteKeyButtonView(getContext());
            whiteKeyButton.initSoundPool(soundPool, clipKey, volume);
            whiteKeyButton.setId(clipKey);
            whiteKeyButtonViewList.add(whiteKeyButton);
            whiteKeyLayout.addView(whiteKeyButton);
        }

        // Later children are drawn on top, so adding the black row second lays it over the white
        // keys.
        addView(whiteKeyLayout);
        addView(blackKeyLayout);

        // Applies the first margin and a first 20 px step, so keys start narrower than the
        // computed width.
        setZoomOut();
    }




    /**
     * Each pointer's x is shifted by the parent's scroll before hit testing.
     */
    public void setTouchEvents(MotionEvent event) {
        getKeysView(event);
    }






    //----------------------------- touch related method ------------------------------//

    public void getKeysView(MotionEvent event) {
        int pCount = event.getPointerCount();
        List<View> views = new ArrayList<>();

        // Every pointer gets its own hit test but the same event, so one action code applies to
        // all pointers in it.
        for (int i = 0; i < pCount; i++) {
            View targetView = getKeyView(event, i);
            views.add(targetView);
            onTouchListener.onTouch(targetView, event);
        }
        lastViews.retainAll(views);
    }


    /**
     * Black keys are tried first because they lie over the whites. Before it returns a hit, it
     * unpresses the searched rows (both rows for a black key, the white row for a white key), and
     * onTouchKey then presses the found key again. A miss returns a new, unattached View, which
     * onTouchKey ignores.
     */
    private View getKeyView(MotionEvent event, int pointerIndex) {
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        for (int i = 0; i < blackKeyButtonViewList.size(); i++) {
            AudioClipView clipView = blackKeyButtonViewList.get(i);
            // Black key bounds are in the black row's coordinates, which starts at its left margin.
            View viewClicked = clipView.getViewClicked(x, y, getOffSet() - blackKeyLayout.getLeft());
            if (viewClicked != null) {
                removePressed(-1, blackKeyButtonViewList);
                removePressed(-1, whiteKeyButtonViewList);
                return viewClicked;
            }
        }

        for (int i = 0; i < whiteKeyButtonViewList.size(); i++) {
            AudioClipView clipView = whiteKeyButtonViewList.get(i);
            View viewClicked = clipView.getViewClicked(x, y, getOffSet());
            if (viewClicked != null) {
                removePressed(-1, whiteKeyButtonViewList);
                return viewClicked;
            }
        }

        return new View(getContext());
    }

    /**
     * With -1 it unpresses every view in the list. Otherwise it unpresses only the neighbours of
     * index: 3 clears 2 and 4, and 0 clears only 1.
     */
    private <T extends View> void removePressed(int index, List<T> list) {
        if (index == -1) {
            for (T view : list) {
                view.setPressed(false);
            }
            return;
        }

        if (index < list.size() -1){
            list.get(index+1).setPressed(false);
        }

        if (index > 0){
            list.get(index-1).setPressed(false);
        }

    }

    /**
     * The parent has to be a HorizontalScrollView. Its scroll turns a touch x on screen into an x
     * within the keyboard: a touch at 50 with a scroll of 300 becomes 350.
     */
    private float getOffSet() {
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) getParent();
        return horizontalScrollView.getScrollX();
    }




    //---------------------- zoom in/out related method ---------------------------//

    public void hideProgress() {
        ((PianoActivity) getContext()).hideProgress();
    }

    public void showProgress() {
        ((PianoActivity) getContext()).showProgress();
    }

    /**
     * Narrows keys by 20 px while the width is above KEY_WIDTH_MIN, and a step can go under it:
     * from 76 it gives 56, and the next call sets 60 and returns false. Returns whether this call
     * changed the width.
     */
    public boolean setZoomOut() {
        boolean change = true;
        if (KEY_WIDTH > KEY_WIDTH_MIN) {
            KEY_WIDTH = KEY_WIDTH - 20;
        } else {
            change = false;
            KEY_WIDTH = KEY_WIDTH_MIN;
        }

        // black key layout margin
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blackKeyLayout.getLayoutParams();
        // The cast holds because adding the row to this RelativeLayout turned its LinearLayout
        // params into RelativeLayout ones, keeping the margins.
        layoutParams.setMargins((int)(KEY_WIDTH*.4f), 0, 0, BOTTOM_MARGIN);
        //----------------------------------------------

        blackKeyLayout.requestLayout();

        // Each key reads the new static width in onMeasure, so a layout request is all a key
        // needs.
        for (BlackKeyButtonView blackKeyButtonView : blackKeyButtonViewList) {
            blackKeyButtonView.requestLayout();
        }

        for (WhiteKeyButtonView whiteKeyButtonView : whiteKeyButtonViewList) {
            whiteKeyButtonView.requestLayout();
        }

        return change;
    }

    /**
     * Mirrors setZoomOut, and a step can pass the maximum: after clamping at 60, widths run 80 …
     * 200, 220, and the next call sets 216 and returns false.
     */
    public boolean setZoomIn() {
        boolean change = true;

        if (KEY_WIDTH < KEY_WIDTH_MAX) {
            KEY_WIDTH = KEY_WIDTH + 20;
        } else {
            change = false;
            KEY_WIDTH = KEY_WIDTH_MAX;
        }

        // black key layout margin
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blackKeyLayout.getLayoutParams();
        layoutParams.setMargins((int)(KEY_WIDTH*.4f), 0, 0, BOTTOM_MARGIN);
        //----------------------------------------------

        blackKeyLayout.requestLayout();

        for (BlackKeyButtonView blackKeyButtonView : blackKeyButtonViewList) {
            blackKeyButtonView.requestLayout();
        }

        for (WhiteKeyButtonView whiteKeyButtonView : whiteKeyButtonViewList) {
            whiteKeyButtonView.requestLayout();
        }

        return change;
    }


    //---------------------- recording related methods --------------------------//
    private void record(int rawID, View view) {
        // Each new press gives the previous entry its gap: presses at 1000 and 1250 ms give the
        // first entry a timeToPlay of 250. The last entry gets no gap from here.
        if (isRecord) {
            if (clipInfoArrayList.size() > 0) {
                ClipInfo clipInfo = clipInfoArrayList.get(clipInfoArrayList.size() - 1);
                clipInfo.setTimeToPlay(System.currentTimeMillis() - clipTime);
            }

            clipTime = System.currentTimeMillis();
            clipInfoArrayList.add(new ClipInfo(clipTime, rawID, view.getId()));
        }
    }

    public boolean isRecording() {
        return isRecord;
    }

    /**
     * Stops recording and returns the log list itself, not a copy, so a later startSavedRecording
     * clears and refills the same object.
     */
    public ArrayList<ClipInfo> getSaveRecording() {
        isRecord = false;
        return clipInfoArrayList;
    }

    /**
     * Must come before any recorded press, since record writes to the list created here.
     */
    public void startRecording() {
        isRecord = true;
        clipInfoArrayList = new ArrayList<>();
    }

    /**
     * Cancels any running replay, whose thread is interrupted out of its sleep, then copies the
     * recording's clips into the note log. With a backing loop, playback waits for the loop clip
     * to load; otherwise it starts now.
     */
    public void startSavedRecording(AudioInfo audioInfo, AudioPlayListener audioPlayListener) {
        this.audioPlayListener = audioPlayListener;

        if (playRecordingAsync != null){
            playRecordingAsync.cancel(true);
        }
        if (clipInfoArrayList != null) {
            clipInfoArrayList.clear();
        } else {
            clipInfoArrayList = new ArrayList<>();
        }

        clipInfoArrayList.addAll(audioInfo.getClipInfoList());

        if (audioInfo.isLoopAdded()){
            showProgress();
            soundLoopID = soundPoolLoop.load(getContext(), audioInfo.getLoopId(), 1);
        }else {
            isPlayBackOn = true;
            playRecordingAsync = new PlayRecordingAsync();
            playRecordingAsync.execute();
        }
    }

    /**
     * Only clears the flag. The loop sees it after its current wait, and onPostExecute then
     * releases keys, stops the loop and notifies the listener.
     */
    public void stopSavedRecording() {
        isPlayBackOn = false;
    }

    /**
     * The background thread steps through the log and waits each entry's gap. onProgressUpdate, on
     * the UI thread, releases the previous key and presses the current one through onTouchKey.
     */
    class PlayRecordingAsync extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < clipInfoArrayList.size() && isPlayBackOn; i++) {
                ClipInfo clipInfo = clipInfoArrayList.get(i);
                // Publishes before waiting, so a note sounds at the start of its gap; no wait
                // follows the last note.
                publishProgress(i);

                try {
                    if (i < clipInfoArrayList.size() - 1) {
                        Thread.sleep(clipInfo.timeToPlay);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Cancelled by a newer replay.
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reached both when the log runs out and when stopSavedRecording has cleared the flag.
            isPlayBackOn = false;

            soundPoolLoop.stop(loopStreamID);

            // Releases every logged key, not only the last, so none stays pressed. The synthetic
            // event carries only an action, which is all onTouchKey reads.
            for (int i = 0; i < clipInfoArrayList.size(); i++) {
                ClipInfo clipInfo = clipInfoArrayList.get(i);
                Button keyView = findViewById(clipInfo.viewId);
                keyView.setPressed(false);
                onTouchKey(keyView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            }
            if (audioPlayListener != null){
                audioPlayListener.onAudioPlayEnd();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Unlike onPostExecute, this does not release keys or notify the listener. Once a
            // newer replay has started, the flag and the loop are that replay's.
            if (playRecordingAsync == this) {
                isPlayBackOn = false;
                soundPoolLoop.stop(loopStreamID);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int i = values[0];

            if (i < clipInfoArrayList.size()) {

                if (i > 0) {
                    ClipInfo clipInfoPrev = clipInfoArrayList.get(i - 1);
                    Button prevView = findViewById(clipInfoPrev.viewId);
                    prevView.setPressed(false);
                    onTouchKey(prevView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                }

                ClipInfo clipInfo = clipInfoArrayList.get(i);
                // Keeps replay's own presses out of the log: onTouchKey records on down, and
                // recording now would add to the list being replayed.
                isRecord = false;

                Button keyView = findViewById(clipInfo.viewId);

                // The last key too; onPostExecute releases it.
                keyView.setPressed(true);
                onTouchKey(keyView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
        }
    }



    /**
     * Called when a replay ends by running out of notes or through stopSavedRecording, but not
     * when it is cancelled.
     */
    public interface AudioPlayListener{
        void onAudioPlayEnd();
    }
}
