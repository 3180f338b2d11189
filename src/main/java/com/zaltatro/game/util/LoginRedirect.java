package com.zaltatro.game.util;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.statictics.GcStatisManager;

/**
 * 处理非登录用户跳转到登录界面的逻辑
 * 
 */
public final class LoginRedirect {
	public static long defaultRequestCode = -10112L;
	/**
	 * Single global slot: a later login launch overwrites the code of an earlier one.
	 */
	private static long pendingRequestCode = defaultRequestCode;

	/**
	 * 用户是否已登录
	 */
	public static boolean isUserLoggedIn() {
		return Environment.isLogin();
	}

	/**
	 * 检查请求码是否与设置的请求码匹配，匹配时重置
	 * 
	 * @param requestCode
	 */
	public static boolean consumeRequestCode(long requestCode) {
		// A match resets the slot, so a code matches at most once per launch. Passing
		// defaultRequestCode matches whenever no custom code is pending.
		boolean match = requestCode == pendingRequestCode;
		if (match) {
			resetRequestCode();
		}
		return match;
	}

	/**
	 * 重置登录请求码
	 */
	public static void resetRequestCode() {
		pendingRequestCode = defaultRequestCode;
	}

	/**
	 * 跳转到登录界面，请求码默认
	 * 
	 * @param ctx
	 */
	public static void startLogin(Context ctx) {
		startLoginForCode(ctx, defaultRequestCode);
	}

	/**
	 * 跳转到登录界面，请求码自定义
	 * 
	 * @param ctx
	 * @param requestCode
	 */
	public static void startLoginForCode(Context ctx, long requestCode) {
		startLoginFromPageForCode(ctx, 0, requestCode);
	}

	/**
	 * 从指定页面跳转到登录界面，请求码默认
	 * 
	 * @param ctx
	 * @param page
	 */
	public static void startLoginFromPage(Context ctx, int page) {
		startLoginFromPageForCode(ctx, page, defaultRequestCode);
	}

	/**
	 * 从指定页面跳转到登录界面，请求码自定义
	 * 
	 * @param ctx
	 * @param page
	 * @param requestCode
	 */
	public static void startLoginFromPageForCode(Context ctx, int page, long requestCode) {
		startLoginInternal(ctx, page, 0, "0", requestCode);
	}

	/**
	 * 从指定页面跳转到登录界面，默认请求码，自定义点击路径
	 * 
	 * @param ctx
	 * @param page
	 * @param abpath
	 */
	public static void startLoginWithStatDefault(Context ctx, int page,
			String abpath) {
		startLoginInternal(ctx, page, 0, abpath, defaultRequestCode);
	}

	/**
	 * 从指定页面跳转到登录界面，自定义请求码和点击路径
	 * 
	 * @param ctx
	 * @param page
	 * @param abpath
	 * @param requestCode
	 */
	public static void startLoginWithStat(Context ctx, int page, String abpath,
			long requestCode) {
		startLoginInternal(ctx, page, 0, abpath, requestCode);
	}

	/**
	 * 跳转到登录界面的具体逻辑
	 * 
	 * @param ctx
	 * @param page
	 * @param subpage
	 * @param abpath
	 * @param code
	 */
	public static void startLoginInternal(Context ctx, int page, int subpage,
			String abpath, long code) {
		if (ctx == null) {
			return;
		}

		// Stored before the activity starts. A null ctx returns early and leaves the pending code
		// unchanged.
		pendingRequestCode = code;
		Intent intent = new Intent(ctx, KgUserLoginAndRegActivity.class);
		// NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP reuses a
		// running login screen instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
		// 点击登录的统计
		if (page >= 0) {
			GcStatisManager.sendStatistics(page, subpage,
					37, "0", abpath, "0", "0", 0);
		}
	}
}
