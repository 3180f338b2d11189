/*
 * A compound view that plays a video through a VideoView under a GameMediaController, a play
 * button, a loading view and a top bar with title and close button. playVideo sets the source and
 * starts playback. A Timer posts progressMsg once a second, and the handler refreshes time and
 * progress. A delayed hideControllerMsg toggles the controller 4 seconds after playback or touch.
 * setVideoPlayCallback must be called before the close button is tapped or a video completes,
 * since both invoke the callback directly.
 */
package com.zaltatro.game.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zaltatro.game.R;
import com.zaltatro.game.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class GameVideoPlayer extends RelativeLayout implements View.OnClickListener {
	/* basic views */
	private VideoView videoView;
	private GameMediaController controller;
	private ImageView playButton;
	private Context context;
	/**
	 * Null when no timer is running; startProgressTimer replaces it and stopProgressTimer clears
	 * it.
	 */
	private Timer progressTimer;

	/* video fiels */
	private Uri videoUri;
	/* action & time */
	private final int hideControllerMsg = 1;
	/**
	 * The two codes tell the handler callback which refresh to run.
	 */
	private final int progressMsg = 2;
	/**
	 * When false, scheduleHideController does nothing, so the controller stays until the user
	 * touches the video.
	 */
	private boolean autoHideController = true;

	public interface VideoPlayCallback {
		void onCloseRequested();

		void onFinish();
	}

	/**
	 * The Timer thread only posts messages, so time and progress views are updated on the thread
	 * whose Looper this handler uses.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == progressMsg) {
				refreshTime();
				refreshProgress();
				return false;
			}

			if (msg.what == hideControllerMsg) {
				// toggleController flips the state: if the controller was already hidden by a
				// touch, this message shows it again.
				toggleController();
				return false;
			}
			return false;
		}
	});

	/* ctrl (loading, play, pause) elements */
	private View loadingView;
	private LinearLayout topLayout;
	private View closeLayout;
	private TextView titleView;
	/* ctrl callback */
	private VideoPlayCallback videoPlayCallback;

	public GameVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public GameVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		// The layout must be attached before the findViewById calls below.
		inflate(context, R.layout.game_view_player_layout, this);

		/* init video view */
		videoView = (VideoView) findViewById(R.id.game_video_view);

		/* init controller view */
		controller = (GameMediaController) findViewById(R.id.game_controller);

		/* init loadin & pause views */
		playButton = (ImageView) findViewById(R.id.game_iv_play);
		loadingView = findViewById(R.id.game_progressbar);
		topLayout=(LinearLayout)findViewById(R.id.game_layout_top);
		closeLayout = findViewById(R.id.game_layout_close);
		titleView = (TextView) findViewById(R.id.game_tv_title);

		controller.setMediaControl(controllerListener);
		/* video view touching, show/hide controller */
		videoView.setOnTouchListener(touchListener);
		playButton.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
		loadingView.setOnClickListener(this);

		// Initial state: the close button is invisible but keeps its space, the loading view shows
		// on black, and the button shows the play icon.
		setCloseButton(false);
		showLoading(false);
		setPlayState(GameMediaController.PlayState.PAUSE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.game_iv_play) {
			controllerListener.onToggle();
		} else if (v.getId() == R.id.game_layout_close) {
			videoPlayCallback.onCloseRequested();
		}
	}

	public void setVideoPlayCallback(VideoPlayCallback callback) {
		videoPlayCallback = callback;
	}

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				toggleController();
			}
			// Every touch is consumed, and only ACTION_DOWN toggles the controller.
			return true;
		}
	};

	/* controller clicked */
	private GameMediaController.MediaControlListener controllerListener = new GameMediaController.MediaControlListener() {

		@Override
		public void onToggle() {
			if (videoView.isPlaying()) {
				pause(true);
			} else {
				play();
			}
		}

		@Override
		public void onSeek(GameMediaController.SeekAction action, int position) {
			// START cancels any pending hide so the controller stays while dragging, and STOP
			// restarts the 4 second countdown.
			if (action.equals(GameMediaController.SeekAction.START)) {
				/* stop auto hide when seeking */
				handler.removeMessages(hideControllerMsg);
			} else if (action.equals(GameMediaController.SeekAction.STOP)) {
				scheduleHideController();
			} else { /* DOING */
				// Example: duration 120000 ms and position 25 give 120000 * 25 / 100 = 30000 ms.
				int seekposition = videoView.getDuration() * position / 100;
				videoView.seekTo(seekposition);
				refreshTime();
				/* if video has been prepared, just start playing */
				play();
			}
		}
	};

	public void pause(boolean showPlay) {
		videoView.pause();
		setPlayState(GameMediaController.PlayState.PAUSE);
		// Passing true shows the controller and cancels any pending hide.
		setControllerVisible(showPlay);
	}

	public void play() {
		videoView.start();
		setPlayState(GameMediaController.PlayState.PLAY);
		/* schedule hide */
		scheduleHideController();
		startProgressTimer();
	}

	public void stopVideo() {
		setPlayState(GameMediaController.PlayState.PAUSE);
		// The controller is left visible with the play icon, and the video view is hidden.
		setControllerVisible(true);
		stopProgressTimer();
		videoView.pause();
		videoView.stopPlayback();
		videoView.setVisibility(View.GONE);
	}

	public boolean isAutoHideController() {
		return autoHideController;
	}

	public void setAutoHideController(boolean autoHideController) {
		this.autoHideController = autoHideController;
	}

	private void setCloseButton(boolean enable) {
		closeLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void playVideo(Uri uri, String title, int seek) {
		this.videoUri = uri;
		
		/* 初始化状态 */
		showLoading(seek > 0);
        setCloseButton(true);
		titleView.setText(title);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						boolean handled = false;
						// Only the first rendered frame hides the loading view; other info codes
						// report false.
						if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
							loadingView.setVisibility(View.GONE);
							setCloseButton(true);
							handled = true;
						}
						return handled;
					}
				});
			}
		});
		videoView.setVideoURI(uri);
		videoView.setVisibility(View.VISIBLE);
		
		startPlayback(seek);
	}
	
	private void startPlayback(int seek) {
		// An existing timer is kept running, not restarted.
		if (progressTimer == null) {
			startProgressTimer();
		}
		/* schedule hide & playing */
		scheduleHideController();
		videoView.setOnCompletionListener(completionListener);
		videoView.start();
		
		if (seek > 0) {
			// The seek is applied after start, so playback resumes at that position.
			videoView.seekTo(seek);
		}
		
		setPlayState(GameMediaController.PlayState.PLAY);
	}

	/**
	 * It stops the timer, shows the controller and resets its progress. Then it notifies the host
	 * and sets the play icon.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			stopProgressTimer();
			setControllerVisible(true);
			controller.resetProgress(videoView.getDuration());
			videoPlayCallback.onFinish();
			setPlayState(GameMediaController.PlayState.PAUSE);
			ToastUtil.postToast("视频播放完毕");
		}
	};

	private void refreshTime() {
		int total = videoView.getDuration();
		int current = videoView.getCurrentPosition();

		controller.updateTimeText(current, total);
	}

	private void refreshProgress() {
		int totalDuration = videoView.getDuration();
		int currentPosition = videoView.getCurrentPosition();
		int bufferPercentage = videoView.getBufferPercentage();

		// Example: position 30000 of 120000 gives 25; integer division truncates.
		int progress = currentPosition * 100 / totalDuration;
		controller.updateProgress(progress, bufferPercentage);
	}

	private void showLoading(Boolean show) {
		// The view is always made visible; show only picks its background.
		loadingView.setVisibility(View.VISIBLE);
		if (show == false) {
			loadingView.setBackgroundResource(android.R.color.black);
		} else {
			loadingView.setBackgroundResource(android.R.color.transparent);
		}
	}

	public void setPlayState(GameMediaController.PlayState state) {
		// PLAY shows the pause icon and any other state the play icon.
		playButton.setImageResource(state.equals(GameMediaController.PlayState.PLAY) ? R.drawable.game_ic_video_pause
				: R.drawable.game_ic_video_play);
	}

	/**
	 * 触摸屏幕控制面板的显示与隐藏
	 */
	private void toggleController() {
		// Hiding animates out and sets GONE when the animation ends. Showing sets VISIBLE at once,
		// animates in and schedules the next hide.
		if (controller.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.game_anim_exit_from_bottom);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					controller.setVisibility(View.GONE);
					playButton.setVisibility(View.GONE);
					topLayout.setVisibility(View.GONE);
				}
			});
			controller.startAnimation(anim);
		} else {
			controller.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			// Clears any running exit animation before the enter animation starts.
			controller.clearAnimation();

			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.game_anim_enter_from_bottom);
			controller.startAnimation(anim);
			scheduleHideController();
		}
	}

	private void scheduleHideController() {
		if (isAutoHideController()) {
			// Removing first keeps at most one hide queued and restarts the 4 second window.
			handler.removeMessages(hideControllerMsg);
			handler.sendEmptyMessageDelayed(hideControllerMsg, 4 * 1000);
		}
	}

	private void setControllerVisible(boolean visible) {
		handler.removeMessages(hideControllerMsg);
		controller.clearAnimation();
		controller.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopProgressTimer();
		// Passing null removes every pending message, so no refresh or hide runs after detachment.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	private void startProgressTimer() {
		/* never leave a previous timer running */
		stopProgressTimer();
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(progressMsg);
			}
		}, 0, 1 * 1000);
	}

	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			// Nulling the field lets startPlayback's null check create a new timer next time.
			progressTimer = null;
		}
	}

}
