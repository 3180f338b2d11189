/*
 * Stand-in for the host music app's shortcut entry (the host is not part of this project).
 * The game center's home-screen shortcuts name it with their jump JSON in the extra "jumpData":
 * it opens the host's fragment-host activity with that JSON, which hands it to the game module
 * (GameModule.handleNavigationAds), and closes itself.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.MediaActivity;

public class GCShortcutEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MediaActivity.class);
		intent.putExtra(MediaActivity.KEY_JUMP_DATA, getIntent().getStringExtra(MediaActivity.KEY_JUMP_DATA));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
