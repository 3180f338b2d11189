/*
 * Fragment base that logs a debug line under the tag static-fragment each time the fragment
 * resumes or pauses, naming the concrete subclass. A top-level fragment also logs a pause when
 * finish is called.
 */
package com.zaltatro.game.base;

import android.os.Bundle;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.LogUtils;

public class BaseStaticticsFragment extends AbsFrameworkFragment {
	protected boolean isRootFragment;

	public BaseStaticticsFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Decided once at creation: true only when there is no parent fragment. This flag is what
		// lets finish log a pause for top-level fragments.
		this.isRootFragment = (getParentFragment() == null);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		logFragmentResume();
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		logFragmentPause();
	}

	@Override
	public void finish() {
		super.finish();
		if (this.isRootFragment)
			logFragmentPause();
	}

	/**
	 * The message reads e.g. MyFragment:onWindowFragmentResume; subclasses may override either
	 * method to change what is recorded.
	 */
	protected void logFragmentResume() {
		LogUtils.debug("static-fragment", getClass().getSimpleName() + ":"
				+ "onWindowFragmentResume");
	}

	protected void logFragmentPause() {
		LogUtils.debug("static-fragment", getClass().getSimpleName() + ":"
				+ "onWindowFragmentPause");
	}
}
