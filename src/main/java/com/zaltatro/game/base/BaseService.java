package com.zaltatro.game.base;

import android.app.Service;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

/**
 * Base service. Its constructor only touches Hack.class, and only when DebugConfig.enabled is
 * set.
 */
public abstract class BaseService extends Service {
	public BaseService() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
}
