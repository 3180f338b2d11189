/*
 * Wraps one named SharedPreferences file, opened in private mode, behind typed getters and setters
 * for subclasses. Every call fetches the preferences object again by name. Each put opens its own
 * editor and commits synchronously, returning whether the write reached storage.
 */
package com.zaltatro.game.base;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public abstract class BasePreferences {
	private String prefsName;
	private Context context;
	private int mode;

	public BasePreferences(Context context, String prefsName) {
		super();
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.context = context;
		this.prefsName = prefsName;
		this.mode = Context.MODE_PRIVATE;
	}

	/**
	 * Looked up on each call instead of cached; Android returns the same instance for the same
	 * name within a process.
	 */
	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(this.prefsName, this.mode);
	}

	protected String getString(String key, String defaultValue) {
		return getPrefs().getString(key, defaultValue);
	}

	/**
	 * Reading a key that was stored under another type throws ClassCastException from
	 * SharedPreferences.
	 */
	protected int getInt(String key, int defaultValue) {
		return getPrefs().getInt(key, defaultValue);
	}

	protected long getLong(String key, long defaultValue) {
		return getPrefs().getLong(key, defaultValue);
	}

	protected boolean getBoolean(String key, boolean defaultValue) {
		return getPrefs().getBoolean(key, defaultValue);
	}

	/**
	 * commit blocks the calling thread until the write finishes, so several puts in a row mean one
	 * disk write per key.
	 */
	protected boolean putString(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		return editor.commit();
	}

	protected boolean putInt(String key, int value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	protected boolean putLong(String key, long value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	protected boolean putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

}
