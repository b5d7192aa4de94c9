/*
 * Hosts the piano screen: onCreate builds the KeyBoardView, raises the flag that MainFragment's
 * background task waits for, and then adds the fragment to the container. The fragment calls back
 * into the public methods to show or hide the progress bar, keep the system bars hidden, and offer
 * rate and share dialogs whose Yes starts another activity. Back presses go to the fragment first.
 */
package com.galsavan.pianopro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galsavan.pianopro.R;
import com.galsavan.pianopro.customview.KeyBoardView;
import com.galsavan.pianopro.fragment.MainFragment;

/**
 * Builds the one keyboard that MainFragment puts into its scroll view once
 * isKeyBoardViewInitialize is set, and serves the fragment's progress, full screen and dialogs.
 */
public class PianoActivity extends AppCompatActivity {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";
    public KeyBoardView keyBoardView;
    /**
     * Read by MainFragment's KeyBoardAnsync on its background thread.
     */
    public volatile boolean isKeyBoardViewInitialize = false;
    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano);
        // The view is assigned before the volatile flag is set, so a thread that reads the flag as
        // true also sees the keyboard in place.
        keyBoardView = new KeyBoardView(this);
        isKeyBoardViewInitialize = true;
        mainFragment = new MainFragment();
        // commit() runs the transaction later on the main thread, so the fragment is not yet
        // attached when onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mainFragment).commit();
    }

    public void showProgress() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    public void onImmerseMode() {
        // STICKY lets a swipe show the bars only for a moment, and the LAYOUT flags keep the
        // content sized as if the bars were hidden, so it does not jump when they appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void openRateAlertDialog() {
        showAlertDialog(getString(R.string.rate_message),
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK + getPackageName())));
    }

    public void openShareAlertDialog() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + getPackageName());
        showAlertDialog(getString(R.string.share_message), intent);
    }

    private void showAlertDialog(String message, final Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        // Runs after Yes, No or a cancel alike, and puts back the full-screen flags that the
        // dialog may have dropped.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onImmerseMode();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // onBackpressed returns true when the fragment used the press itself; only false lets the
        // activity finish.
        if (!mainFragment.onBackpressed()) {
            super.onBackPressed();
        }
    }
}
