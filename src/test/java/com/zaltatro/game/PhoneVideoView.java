/*
 * Shadows VideoView so getDuration gives 60000 ms once a video URI is set; with no URI it falls
 * back to the parent shadow's value.
 */
package com.zaltatro.game;

import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Robolectric's VideoView (robolectric.properties puts it in place of ShadowVideoView), reporting a
 * length for the video it plays as a phone reads one from the file (Robolectric's reports 0): a minute.
 */
@Implements(VideoView.class)
public class PhoneVideoView extends ShadowVideoView {
	@Implementation
	@Override
	protected int getDuration() {
		return getVideoURIString() == null ? super.getDuration() : 60000;
	}
}
