/*
 * Base activity that keeps its activity and application contexts, makes the volume keys control
 * the media stream, and reads the default toast placement when it is created. It also toggles a
 * floating lyric overlay through broadcasts. On resume it hides the overlay if the playback config
 * marks it as shown. On stop it asks for the overlay to be shown again, but only when the task now
 * in front belongs to another app. Any non-UI thread can use showToast and hideInputMethod.
 */
package com.zaltatro.game.delegate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.config.PlaybackConfig;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.util.ToastUtil;

import java.util.List;

public abstract class AbsBaseActivity extends AbsFrameworkActivity {
    private static final String TAG = AbsBaseActivity.class.getName();

    /** this is always the same as this */
    protected Context mActivityContext;
    protected Context mAppContext;

    private int toastGravity, toastXOffset, toastYOffset;

    /**
     * Uses the window token of whichever view has focus; with no focused view, or no input
     * manager, nothing happens.
     */
    public void hideInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && inputManager != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A blank short toast is built only to read the platform's default gravity and offsets into
     * fields.
     */
    private void saveToastDefaults() {
        Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toastGravity = toast.getGravity();
        toastXOffset = toast.getXOffset();
        toastYOffset = toast.getYOffset();
    }

    /**
     * Posting to the UI thread lets callers on any thread use this; the toast is given the
     * application context, not the activity.
     */
    public void showToast(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	 ToastUtil.showToast(AbsBaseActivity.this.getApplicationContext(),text);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityContext = this;
        mAppContext = getApplicationContext();

        // While this activity is in front, the hardware volume keys change the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        saveToastDefaults();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();


        if ( PlaybackConfig.getInstance().isMiniLyricShown())
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.hideminilyric"));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

           // getRunningTasks(1) returns just the front task. The overlay is shown only if that
           // task's top activity is from another package and is not the system share chooser.
           // Moving between this app's screens, or opening a share sheet, therefore leaves it
           // hidden. The sticky broadcast also reaches receivers that register later.
           try {
               ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
              List<ActivityManager.RunningTaskInfo> taskList =am.getRunningTasks(1);

              if (!getPackageName().equals(taskList.get(0).topActivity.getPackageName())
                      && !("com.android.internal.app.ChooserActivity".equals(taskList.get(0).topActivity.getClassName()))) {
                  if (PlaybackConfig.getInstance().isMiniLyricShown()) {
                      LogUtils.debug("zlx_lyric", "AbsBaseActivity#onStop");
                      BroadcastHelper.sendStickyBroadcast(new Intent("com.zaltatro.android.music.showminilyric"));
                  }
              }
           } catch ( Exception e){

           }
    }

    @Override
    protected void onDestroy() {
        // The inherited progress dialog is dismissed before the base class's teardown runs.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
    
    public Activity getActivity() {
    	return this;
    }
}
