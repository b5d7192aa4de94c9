/*
 * Drives the piano screen: it waits for the hosting PianoActivity to finish building its shared
 * keyboard view, then wires that keyboard into a horizontal scroller, a seek bar, zoom buttons,
 * recording controls and two sliding list panels. onResume starts KeyBoardAnsync, which polls an
 * activity flag off the main thread and, one second after it finishes, runs init on the main
 * thread; most other methods use the views and the sound pool that init sets up. The left panel
 * lists recordings kept through AppPrefrence, which can be replayed on the keyboard or deleted,
 * and the right panel lists ten bundled backing loops played through one SoundPool. Loop state
 * lives in fields shared by the start, stop and save paths, so a saved recording remembers whether
 * a loop was playing and which one.
 */
package com.galsavan.pianopro.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galsavan.pianopro.R;
import com.galsavan.pianopro.activity.PianoActivity;
import com.galsavan.pianopro.adapter.PlayListAdapter;
import com.galsavan.pianopro.customview.CustomSeekBar;
import com.galsavan.pianopro.customview.KeyBoardView;
import com.galsavan.pianopro.customview.NavDebugView;
import com.galsavan.pianopro.utils.AppPrefrence;
import com.galsavan.pianopro.utils.AudioInfo;
import com.galsavan.pianopro.utils.ClipInfo;
import com.galsavan.pianopro.utils.RecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainFragment extends Fragment {

    private static final String TAG = "PianoActivity";
    private View rootView;
    private HorizontalScrollView keyScrollView;
    private CustomSeekBar seekBar;
    private KeyBoardView keyBoardView;
    private Button recordBt, playListBt, shareBt, rateUsBt;
    private ImageView recordView;
    RecyclerView playListRecycleView;
    RecyclerView playLoopListRecycleView;
    PlayListAdapter playLoopListAdapter, playListAdapter;
    /**
     * Maps each loop's display name to its raw audio resource; the keys must match the "loop N"
     * names built by getLoopList, since startLooping looks the tapped name up here.
     */
    private HashMap<String, Integer> loopMap = new HashMap<String, Integer>() {{
        put("loop 1", R.raw.l1);
        put("loop 2", R.raw.l2);
        put("loop 3", R.raw.l3);
        put("loop 4", R.raw.l4);
        put("loop 5", R.raw.l5);
        put("loop 6", R.raw.l6);
        put("loop 7", R.raw.l7);
        put("loop 8", R.raw.l8);
        put("loop 9", R.raw.l9);
        put("loop 10", R.raw.l10);
    }};
    /**
     * Scrollable range of the keyboard in pixels, the keyboard's width minus the viewport's; it is
     * recomputed from the current layout before each use.
     */
    private int maxScroll = 1;
    private boolean isLoopPlaying = false;
    /**
     * Raw resource id of the last started loop, or -1 before any; stopping a loop clears
     * isLoopPlaying but leaves this id as it was.
     */
    private int currentLoopId = -1;
    /**
     * Sample id returned by SoundPool.load, kept so the sample can be played once loaded and
     * unloaded on stop.
     */
    private int soundLoopID;
    /**
     * Stream id returned by SoundPool.play, needed to pause and stop the repeating loop.
     */
    private int loopStreamID;
    private SoundPool soundPoolLoop;
    private float volume = 1.0f;
    /**
     * Name of the loop marked as playing in the right list, empty when none.
     */
    private String currentLoopPlay = "";
    /**
     * Static, so the name of the recording being replayed is kept across instances of this
     * fragment; it is empty when none and compared ignoring case when the list is rebuilt.
     */
    public static String currentRecordPlay = "";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the layout is inflated here; the controls are wired later by init, once the
        // activity's keyboard is ready, so the progress indicator stays up until then.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        showProgress();
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        soundPoolLoop = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        soundPoolLoop.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                hideProgress();
                loopStreamID = soundPoolLoop.play(soundLoopID, volume, volume, 0, -1, 1.0f);
            }
        });
        keyScrollView = rootView.findViewById(R.id.key_scroll);
        seekBar = rootView.findViewById(R.id.scroll_seek_bar);
        recordView = rootView.findViewById(R.id.record_view);


        // The banner is loaded with a default request.
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();


        mAdView.loadAd(adRequest);


        recordBt = rootView.findViewById(R.id.record_stop_bt);
        playListBt = rootView.findViewById(R.id.play_list_bt);
        shareBt = rootView.findViewById(R.id.share_bt);
        rateUsBt = rootView.findViewById(R.id.rate_bt);

        playListRecycleView = rootView.findViewById(R.id.left_recycle_view);
        playLoopListRecycleView = rootView.findViewById(R.id.right_recycle_view);
        // The keyboard is built and owned by the activity and only attached here;
        // ViewGroup.addView throws if the view already has a parent, so init must run once per
        // attachment.
        keyBoardView = ((PianoActivity) getContext()).keyBoardView;
        keyScrollView.addView(keyBoardView);

        // The navigation view is given the same keyboard instance that the scroller holds.
        NavDebugView navDebugView = rootView.findViewById(R.id.nav_view);
        navDebugView.setKeyBoardView(keyBoardView);


        rateUsBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PianoActivity) getActivity()).openRateAlertDialog();
            }
        });

        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PianoActivity) getActivity()).openShareAlertDialog();
            }
        });


        recordBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*Check recording state*/
                keyBoardView.stopSavedRecording();
                if (keyBoardView.isRecording()) {
                    // The finished take goes to saveRecord with the loop state as it is now,
                    // before saveRecord stops the loop and clears isLoopPlaying.
                    saveRecord(keyBoardView.getSaveRecording(), isLoopPlaying, currentLoopId);

                    v.setBackgroundResource(R.drawable.record_ic);
                    recordView.setVisibility(View.INVISIBLE);
                } else {
                    keyBoardView.startRecording();
                    v.setBackgroundResource(R.drawable.record_stop_ic);
                    recordView.setVisibility(View.VISIBLE);
                    recordView.setImageResource(R.drawable.rec_bg);

                }
            }
        });

        playListBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // showPlayList toggles the left panel, and the right panel is closed so the two
                // are not open together.
                showPlayList();
                if (isRightListViewOpen()) {
                    hideLoopList(null);
                }
            }
        });

        rootView.findViewById(R.id.loop_list_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the left panel is open, showPlayList acts as a close here, since it
                // toggles.
                showLoopList(view);
                if (isLeftListViewOpen()) {
                    showPlayList();
                }

            }
        });

        // This button closes the right panel.
        rootView.findViewById(R.id.left_view_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLoopList(view);
            }
        });

        rootView.findViewById(R.id.zoom_in_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seek bar is adjusted, by 10, only when the keyboard reports that its zoom
                // changed, keeping the two in step at the zoom limits.
                if (keyBoardView.setZoomIn()) {
                    seekBar.setZoomOut(10);
                }
            }
        });
        rootView.findViewById(R.id.zoom_out_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyBoardView.setZoomOut()) {
                    seekBar.setZoomIn(10);
                }
            }
        });

        setUpList();

        seekBar.setProgressChangeListener(new CustomSeekBar.ProgressChangeListener() {
            @Override
            public void onChange(int progress) {
                // Progress 0 to 100 maps linearly onto the scroll range, multiplied before
                // dividing to keep integer precision: a 3000 px keyboard in a 1000 px viewport
                // gives maxScroll 2000, and progress 25 scrolls to 500.
                maxScroll = keyScrollView.getChildAt(0).getWidth() - keyScrollView.getWidth();
                keyScrollView.setScrollX((maxScroll * progress) / 100);
            }
        });
        // This ends the progress indicator shown in onCreateView.
        hideProgress();
    }

    /**
     * Runs an animation and sets visibility at the matching edge of it: a view being shown becomes
     * VISIBLE at the start so the slide is seen, and one being hidden becomes INVISIBLE only at
     * the end. The open checks test for VISIBLE, so a panel counts as open until its hide
     * animation finishes.
     */
    public void startAnimVisible(final View view, final boolean isAnimGone, @AnimRes int animId) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), animId);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!isAnimGone) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAnimGone) {
                    view.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }

    private void setUpList() {
        // Both lists use one adapter class; the boolean given to each is the only difference in
        // how they are built.
        playLoopListAdapter = new PlayListAdapter(new ArrayList<RecordInfo>(), false);
        playListAdapter = new PlayListAdapter(new ArrayList<RecordInfo>(), true);

        LinearLayoutManager loopListLayoutManager = new LinearLayoutManager(getContext());
        loopListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playLoopListRecycleView.setLayoutManager(loopListLayoutManager);

        LinearLayoutManager recordListLayoutManager = new LinearLayoutManager(getContext());
        recordListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playListRecycleView.setLayoutManager(recordListLayoutManager);


        playLoopListRecycleView.setAdapter(playLoopListAdapter);
        playListRecycleView.setAdapter(playListAdapter);

        playLoopListAdapter.setCallback(new PlayListAdapter.Callback() {
            @Override
            public void onPlayClick(int pos, String name, boolean isPlay) {
                if (isPlay) {
                    startLooping(name);
                } else {
                    stopLooping();
                }
                // After starting or stopping, the loop rows are rebuilt from currentLoopPlay, so
                // at most one row shows as playing.
                updateLoopList();
            }

            @Override
            public void onDeleteClick(int pos, String name) {

            }
        });

        playListAdapter.setCallback(new PlayListAdapter.Callback() {
            @Override
            public void onPlayClick(int pos, String name, boolean isPlay) {
                if (isPlay) {
                    currentRecordPlay = name;
                    // The recording is read back by name from AppPrefrence and replayed on the
                    // keyboard; the listener clears the playing name and the overlay when replay
                    // ends by itself.
                    AudioInfo audioInfo = AppPrefrence.getInstance(getContext()).getSavedRecord(name);

                    keyBoardView.startSavedRecording(audioInfo, new KeyBoardView.AudioPlayListener() {
                        @Override
                        public void onAudioPlayEnd() {
                            currentRecordPlay = "";
                            keyBoardView.stopSavedRecording();
                            recordView.setVisibility(View.INVISIBLE);
                        }
                    });
                    recordView.setVisibility(View.VISIBLE);
                    recordView.setImageResource(R.drawable.rec_play_bg);
                } else {
                    currentRecordPlay = "";
                    keyBoardView.stopSavedRecording();
                    recordView.setVisibility(View.INVISIBLE);
                }
                // The panel is open when its row is tapped, so this toggle slides it closed; while
                // a take is being recorded showPlayList does nothing.
                showPlayList();
            }

            @Override
            public void onDeleteClick(int pos, String name) {
                // Deletion goes through a confirmation dialog, and nothing is removed until the
                // user agrees.
                showConfirmationDialog(pos, name);
            }
        });

        updateRecordList();
        updateLoopList();
    }

    private void updateLoopList() {
        // Hands the adapter a freshly built loop list that reflects currentLoopPlay.
        playLoopListAdapter.addItems(getLoopList());
    }

    private void updateRecordList() {
        // Rows are rebuilt from the saved names, marking the one equal to currentRecordPlay,
        // ignoring case, as playing. With no saved names the adapter is not refilled; the list is
        // hidden and the empty text shown instead.
        ArrayList<String> fileNames = AppPrefrence.getInstance(getContext()).getRecordFileNames();
        if (fileNames.size() > 0) {
            List<RecordInfo> itemList = new ArrayList<>();
            for (String name : fileNames) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.name = name;
                if (name.equalsIgnoreCase(currentRecordPlay)) {
                    recordInfo.isPlay = true;
                }
                itemList.add(recordInfo);
            }
            playListAdapter.addItems(itemList);
            playListRecycleView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.empty_tv).setVisibility(View.GONE);
        } else {
            playListRecycleView.setVisibility(View.GONE);
            rootView.findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to the host activity; the cast means this fragment works only inside
     * PianoActivity.
     */
    public void hideProgress() {
        ((PianoActivity) getActivity()).hideProgress();
    }


    public void showProgress() {
        ((PianoActivity) getActivity()).showProgress();
    }

    /**
     * Saves a finished take under a typed name. An empty clip list only shows a toast. Otherwise
     * the loop is stopped and a non-cancelable dialog asks for a name: a blank name shows a toast
     * and the dialog closes without saving, a stored name shows a toast and reopens the dialog for
     * the same take, and a new name stores an AudioInfo with the clips, the name and the loop flag
     * and id passed in. The loop values come as parameters because stopLooping clears the field
     * before the user confirms.
     */
    private void saveRecord(final ArrayList<ClipInfo> saveRecording, final boolean isLoopPlaying, final int currentLoopId) {
        if (saveRecording.size() > 0) {
            stopLooping();
        /*Show Save record dialog*/

            /*input save record name*/
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View saveView = View.inflate(getContext(), R.layout.save_file_layout, null);
            final EditText editText = saveView.findViewById(R.id.save_recording_et);
            editText.setHint("record name");
            editText.setSingleLine(true);

            builder.setCancelable(false);
            builder.setView(saveView);
            builder.setTitle("Save record");
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is trimmed before the blank check, the duplicate check and saving,
                    // so "a " and "a" count as the same name.
                    if (editText.getText().toString().trim().equals("")) {
                        Toast.makeText(getContext(), "Please enter name", Toast.LENGTH_LONG).show();
                    } else if (AppPrefrence.getInstance(getContext()).isPlayFileNameExits(editText.getText().toString().trim())) {
                        Toast.makeText(getContext(), "File Name already Exits", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        // A fresh dialog is built for the same clips and loop values, so the user
                        // can retry with another name.
                        saveRecord(saveRecording, isLoopPlaying, currentLoopId);
                    } else {


                        AudioInfo audioInfo = new AudioInfo();
                        audioInfo.setClipInfoList(saveRecording);
                        audioInfo.setFileName(editText.getText().toString().trim());
                        audioInfo.setLoopAdded(isLoopPlaying);
                        audioInfo.setLoopId(currentLoopId);
                        AppPrefrence.getInstance(getContext()).saveRecord(audioInfo);
                        dialog.dismiss();
                        ((PianoActivity) getContext()).onImmerseMode();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((PianoActivity) getContext()).onImmerseMode();
                }
            });

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((PianoActivity)getActivity()).onImmerseMode();
                }
            });
            builder.show();
        } else {
            Toast.makeText(getContext(), "No sound recorded", Toast.LENGTH_LONG).show();
        }
        ((PianoActivity)getActivity()).onImmerseMode();
    }

    /**
     * Toggles the left panel: an open panel slides out, a closed one is refilled from storage and
     * slides in. While recording, nothing happens.
     */
    private void showPlayList() {
        if (!keyBoardView.isRecording()) {
            View leftListView = rootView.findViewById(R.id.left_lay);
            if (leftListView.getVisibility() == View.VISIBLE) {
                startAnimVisible(leftListView, true, R.anim.slide_from_right);
            } else {
                updateRecordList();
                startAnimVisible(leftListView, false, R.anim.slide_from_left);
            }
        }
    }

    private void showConfirmationDialog(final int pos, final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The labels are set crosswise: the positive button reads "No" and only dismisses, while
        // the negative button reads "Yes" and deletes.
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The record is removed from storage and then row pos from the adapter, so pos
                // must still be that row's position when Yes is tapped.
                AppPrefrence.getInstance(getContext()).deleteRecord(name);
                playListAdapter.removeItem(pos);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((PianoActivity)getActivity()).onImmerseMode();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Piano Pro");
        alertDialog.setMessage("Do you want to delete " + name + " record?");
        alertDialog.setCancelable(true);

        alertDialog.show();

    }

    /**
     * name must be a key of loopMap; a missing key gives null, and unboxing it for
     * startLooping(int) throws NullPointerException.
     */
    private void startLooping(String name) {
        currentLoopPlay = name;
        startLooping(loopMap.get(name));
    }

    /**
     * The previous loop is stopped and unloaded before the new one is loaded; playback begins
     * later in onLoadComplete, and the progress shown here stays until then.
     */
    private void startLooping(int id) {
        stopAllLooping();
        currentLoopId = id;
        isLoopPlaying = true;
        showProgress();
        soundLoopID = soundPoolLoop.load(getContext(), id, 1);
    }

    private void stopAllLooping() {
        try {
            // The flag is cleared before the pool calls, so it is false even if one of them
            // throws; an exception is printed, not rethrown, and the calls after the failing one
            // are skipped.
            isLoopPlaying = false;
            soundPoolLoop.pause(loopStreamID);
            soundPoolLoop.stop(loopStreamID);
            soundPoolLoop.unload(soundLoopID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLooping() {
        // Unlike stopAllLooping, this also clears the playing name, so the next getLoopList marks
        // no row.
        currentLoopPlay = "";
        stopAllLooping();
    }

    private void showLoopList(View view) {
        updateLoopList();
        startAnimVisible(rootView.findViewById(R.id.right_lay), false, R.anim.slide_to_left);
    }

    private void hideLoopList(View view) {
        startAnimVisible(rootView.findViewById(R.id.right_lay), true, R.anim.slide_to_right);
    }

    private boolean isLeftListViewOpen() {
        return rootView.findViewById(R.id.left_lay).getVisibility() == View.VISIBLE;
    }

    private boolean isRightListViewOpen() {
        return rootView.findViewById(R.id.right_lay).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds rows "loop 1" to "loop N", where N is the size of loopMap, in numeric order rather
     * than map order; with currentLoopPlay "loop 3", only the third row has isPlay set.
     */
    private List<RecordInfo> getLoopList() {
        List<RecordInfo> itemList = new ArrayList<>();
        int len = loopMap.size();
        for (int i = 1; i <= len; i++) {
            RecordInfo recordInfo = new RecordInfo();
            recordInfo.name = "loop " + i;
            if (recordInfo.name.equalsIgnoreCase(currentLoopPlay)) {
                recordInfo.isPlay = true;
            }
            itemList.add(recordInfo);
        }


        return itemList;
    }

    @Override
    public void onResume() {
        super.onResume();
       // keyBoardView is set only by init, so each resume before init has run starts another
       // polling task; once init has run this is skipped.
       if (keyBoardView == null) {
            keyBoardAnsync = new KeyBoardAnsync();
            keyBoardAnsync.execute();
        }
        ((PianoActivity) getActivity()).onImmerseMode();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // If init never ran, soundPoolLoop is null: stopAllLooping catches the resulting
        // exception, and the check below skips release.
        stopAllLooping();
        if (soundPoolLoop != null) {
            soundPoolLoop.release();
        }
        super.onDestroy();
    }

    public boolean onBackpressed() {
        boolean isHandled = true;
        // Back is consumed while recording, and the list panels close first. It returns false only
        // when there is nothing for this fragment to close, as while the screen is still loading.
        if (keyBoardView != null && keyBoardView.isRecording()) {
            Toast.makeText(getContext(), "Recording is in play", Toast.LENGTH_LONG).show();
        }else if (isLeftListViewOpen()) {
            showPlayList();
        } else if (isRightListViewOpen()) {
            hideLoopList(null);
        } else {
            isHandled = false;
        }

        return isHandled;
    }
    /**
     * The polling task, kept so onDestroyView can cancel it.
     */
    KeyBoardAnsync keyBoardAnsync;

    public class KeyBoardAnsync extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            // This polls every 200 ms on the background thread until the activity's keyboard is
            // ready. An interruption is the cancel from onDestroyView, and ends polling.
            while (!((PianoActivity) getContext()).isKeyBoardViewInitialize) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // init runs on the main thread one second after polling ends, through the root view's
            // message queue. Exceptions from init and the width read are printed and swallowed, so
            // a failure leaves the screen partly wired instead of crashing.
            rootView.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                init();
                                    // The scroll range is read once the keyboard has been attached
                                    // inside init.
                                    maxScroll = keyScrollView.getChildAt(0).getWidth() - keyScrollView.getWidth();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 1000);

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) interrupts the background thread, which the polling loop treats as the
        // signal to stop.
        if (keyBoardAnsync!=null && !keyBoardAnsync.isCancelled()){
            keyBoardAnsync.cancel(true);
        }

    }
}
