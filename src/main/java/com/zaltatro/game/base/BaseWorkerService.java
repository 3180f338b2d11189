/*
 * Abstract extension of BaseService whose constructor, like its parent's, prints the Hack class
 * only when DebugConfig.enabled is set.
 */
package com.zaltatro.game.base;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public abstract class BaseWorkerService extends BaseService {
	public BaseWorkerService() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
}
