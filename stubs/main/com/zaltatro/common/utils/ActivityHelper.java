/*
 * Stand-in for the host app's activity helpers (the host is not part of this project).
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewParent;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.zaltatro.common.entity.ClientInfo;

public class ActivityHelper {

	/** the host themes its title bars here; the game center's bar needs nothing more */
	public static void bindTitleBar(View titleBar, Context c, ViewParent parent) {
	}

	/** an empty options menu for the title bar's overflow */
	public static Menu newMenu(Context c) {
		return new PopupMenu(c, new View(c)).getMenu();
	}

	public static void showNoNetworkTip(Context c) {
		Toast.makeText(c, "无法连接网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
	}

	public static ClientInfo getClientInfo(Context c) {
		String version = "";
		try {
			version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed under its own name: no version
		}
		String mid = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return new ClientInfo(version, mid == null ? "" : mid, Build.MODEL, NetworkUtils.getNetworkType(c),
				dm.widthPixels + "*" + dm.heightPixels, Build.VERSION.SDK_INT);
	}

	public static String getSimOperator(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		return operator == null ? "" : operator;
	}

	public static int getStatusBarHeight(Context c) {
		int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isNetworkConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void openExternalUrl(Context c, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}

	public static void openNetworkSettings(Context c) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}

	/** pads the view by the given amounts and, below its top, by the status bar it stands for */
	public static void setViewPadding(View v, Context c, int left, int top, int right, int bottom, int extra) {
		v.setPadding(left, top + getStatusBarHeight(c) + extra, right, bottom);
	}
}
