/*
 * Plays one video full screen in landscape. start puts the URL and title into the intent extras,
 * and onCreate reads them before it configures the player. The player callback ends the activity
 * in two ways: on a close request it stops and hides the player first, and when playback finishes
 * it only calls finish.
 */
package com.zaltatro.game.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.game.R;

public class GameVideoActivity extends Activity {

	private String url;
	private String title;

	private GameVideoPlayer videoPlayer;

	private GameVideoPlayer.VideoPlayCallback playCallback = new GameVideoPlayer.VideoPlayCallback() {

		@Override
		public void onCloseRequested() {
			// Playback is stopped and the view hidden before finish, so the video is no longer
			// playing while the activity closes.
			videoPlayer.stopVideo();
			videoPlayer.setVisibility(View.GONE);
			finish();
		}

		@Override
		public void onFinish() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_activity_video);

		readExtras();
		setupPlayer();
	}

	private void readExtras() {
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
	}

	private void setupPlayer() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Fullscreen and landscape are requested before playback starts, alongside the same flags
		// set again in onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		videoPlayer = (GameVideoPlayer) findViewById(R.id.game_video_player);
		videoPlayer.setVideoPlayCallback(playCallback);
		videoPlayer.setAutoHideController(true);
		// A seek of 0 starts from the beginning, and the player shows its loading view with a
		// black background.
		videoPlayer.playVideo(Uri.parse(url), title, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resizing happens only when the new configuration is landscape; other orientations leave
		// the player as it is.
		if ((videoPlayer != null)
				&& (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().invalidate();
			// The player's layout size is set to the full display size in pixels.
			videoPlayer.getLayoutParams().height = getResources()
					.getDisplayMetrics().heightPixels;
			videoPlayer.getLayoutParams().width = getResources()
					.getDisplayMetrics().widthPixels;
		}
	}

	public static void start(Activity activity, String url, String title) {
		// A null activity starts nothing.
		if (activity != null) {
			Intent intent = new Intent(activity, GameVideoActivity.class);
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putString("title", title);
			intent.putExtras(b);
			activity.startActivity(intent);
		}
	}
}
