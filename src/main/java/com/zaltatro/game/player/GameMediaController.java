package com.zaltatro.game.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.game.R;

/**
 * Seek bar plus current and total time labels. User seeks go to the MediaControlListener, which
 * must be set before the bar is touched.
 */
public class GameMediaController extends FrameLayout implements
		SeekBar.OnSeekBarChangeListener {
	/* ctrl progress & time */
	private SeekBar progressBar;
	private TextView currentTimeView;
	private TextView totalTimeView;

	private MediaControlListener mediaControl;

	public enum PlayState {
		/**
		 * just play the video
		 */
		PLAY,
		/**
		 * just pause the video
		 */
		PAUSE
	}

	public enum SeekAction {
		/**
		 * start seek the video
		 */
		START,
		/**
		 * doing of seek the video
		 */
		DOING,
		/**
		 * stop seek the video
		 */
		STOP
	}

	public interface MediaControlListener {
		/**
		 * toggle play and pause
		 */
		void onToggle();

		/**
		 * seek the video<br>
		 * 
		 * @param action
		 *            {@link SeekAction}<br>
		 * @param position
		 *            the seek bar progress in [0, 100]; the seek position is
		 *            totalDuration * position / 100
		 */
		void onSeek(SeekAction action, int position);
	}

	public GameMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public GameMediaController(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		View.inflate(context, R.layout.game_view_video_controller, this);

		progressBar = (SeekBar) findViewById(R.id.game_media_controller_progress);
		currentTimeView = (TextView) findViewById(R.id.game_tv_current_time);
		totalTimeView = (TextView) findViewById(R.id.game_tv_total_time);

		setupListeners();
	}

	private void setupListeners() {
		progressBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Formats milliseconds as hours:minutes:seconds. For example, 3,725,000 ms gives 01:02:05.
	 * Hours are not wrapped.
	 */
	private String formatTime(long milli) {
		return String.format("%02d:%02d:%02d", milli / (1000 * 60 * 60), milli
				/ (1000 * 60) % 60, milli / 1000 % 60);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek. setProgress from updateProgress also fires this callback and must
		// not turn into a seek.
		if (fromUser) {
			mediaControl.onSeek(SeekAction.DOING, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// GameVideoPlayer ignores the position for START and STOP.
		mediaControl.onSeek(SeekAction.START, 0);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mediaControl.onSeek(SeekAction.STOP, 0);
	}

	/**
	 * upate progress of mediaController with value of Progress and
	 * secondaryProgress<br>
	 * the value will bounded in [0, 100]
	 * 
	 * @param progress
	 *            update the mediaController progress
	 * @param secondaryProgress
	 *            update the mediaController secondaryProgress
	 */
	public void updateProgress(int progress, int secondaryProgress) {
		// Each value is clamped to [0, 100] on its own. For example, 130 becomes 100 and -5
		// becomes 0.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}

		if (secondaryProgress < 0) {
			secondaryProgress = 0;
		}
		if (secondaryProgress > 100) {
			secondaryProgress = 100;
		}

		progressBar.setProgress(progress);
		progressBar.setSecondaryProgress(secondaryProgress);
	}

	/**
	 * update time views with currentPosition and totalDuration<br>
	 * 
	 * @param currentPosition
	 *            update currentPositionx
	 * @param totalDuration
	 *            update totalDuration
	 */
	public void updateTimeText(int currentPosition, int totalDuration) {
		String currentTime = "00:00:00";
		String totalTime = "00:00:00";

		// Zero or negative values, such as an unknown duration, show 00:00:00.
		if (currentPosition > 0) {
			currentTime = formatTime(currentPosition);
		}

		if (totalDuration > 0) {
			totalTime = formatTime(totalDuration);
		}

		currentTimeView.setText(currentTime);
		totalTimeView.setText(totalTime);
	}

	/**
	 * @param totalDuration
	 *            the media total duration
	 */
	public void resetProgress(int totalDuration) {
		// Only the primary progress is reset. The secondary buffer progress keeps its value.
		progressBar.setProgress(0);
		updateTimeText(0, totalDuration);
	}

	/**
	 * set {@link MediaControlListener}<p>
	 * 
	 * @param mediaControl
	 */
	public void setMediaControl(MediaControlListener mediaControl) {
		this.mediaControl = mediaControl;
	}
}
