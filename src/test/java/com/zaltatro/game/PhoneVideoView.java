package com.zaltatro.game;

import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's VideoView (robolectric.properties puts it in place of ShadowVideoView), reporting the
 * length a phone reads from the video it plays: the one ShadowMediaPlayer gives for its URI.
 */
@Implements(VideoView.class)
public class PhoneVideoView extends ShadowVideoView {
	@Implementation
	@Override
	protected int getDuration() {
		ShadowMediaPlayer.MediaInfo info = ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(getVideoURIString()));
		return info == null ? super.getDuration() : info.duration;
	}
}
