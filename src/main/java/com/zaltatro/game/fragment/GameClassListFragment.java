/*
 * Hosts a category list page as a titled container whose content fragment depends on its
 * arguments. handleArguments reads pageType (default 1) and the ClassInfo. initTitle uses the
 * class name as the title, and initContentViews picks the native class list for type 1 or the
 * more-apps list for type 2.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.entity.ClassInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;

public class GameClassListFragment extends BaseTitleFragment {
	private int pageType;// 1:分类列表 2:更多应用
	private ClassInfo classInfo;

	public GameClassListFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected void handleArguments(Bundle arguments) {
		if (arguments != null) {
			// With null arguments, pageType stays 0 and classInfo stays null, so neither a title
			// nor content is set.
			pageType = arguments.getInt("pageType", 1);
			classInfo = (ClassInfo) arguments.getParcelable("classInfo");
		}
	}

	@Override
	protected void initTitle() {
		if (classInfo != null && !TextUtils.isEmpty(classInfo.getName())) {
			setTitle((CharSequence) classInfo.getName());
		}
	}

	@Override
	protected void initContentViews() {
		// Content needs a ClassInfo even for type 2, which does not pass it on; any pageType other
		// than 1 or 2 leaves the content empty.
		if (classInfo != null) {
			if (1 == pageType) {
				NativeGameClassListFragment f = new NativeGameClassListFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("classInfo", classInfo);
				f.setArguments(bundle);
				setContentFragment(f);

			} else if (2 == pageType) {
				setContentFragment(new GameClassMoreAppFragment());
			}
		}
	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
		GcStatisManager.sendPVstatics(31);
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {
	}

}
