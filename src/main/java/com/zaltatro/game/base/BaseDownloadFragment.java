/*
 * Abstract fragment base that receives download events for its whole life: onCreate wraps this
 * fragment, as the DownloadListener, in a HandlerDownloadListener and registers it, and onDestroy
 * unregisters it.
 */
package com.zaltatro.game.base;

import android.os.Bundle;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.download.DownloadListener;
import com.zaltatro.game.download.HandlerDownloadListener;

public abstract class BaseDownloadFragment extends BaseWorkerFragment implements DownloadListener{
	private HandlerDownloadListener downloadHelper;

	public BaseDownloadFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadHelper = new HandlerDownloadListener(this);
		downloadHelper.register();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate; downloadHelper is only assigned there, so
		// onCreate must have run first.
		downloadHelper.unregister();
	}
}
