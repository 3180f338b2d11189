/*
 * Abstract base for the data-access classes; it keeps the Context given at construction and
 * returns it from getContext.
 */
package com.zaltatro.game.db;

import android.content.Context;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public abstract class BaseDao<TableEntity> {
	private Context context;
	
	public BaseDao(Context context) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
}
