/*
 * Builds a list of user-installed apps from PackageManager, skipping system packages and the host
 * app itself. getInstalledApps walks every installed package and filters it through
 * isSelfOrSystem. Each kept package becomes an AppInfo holding its label (cleaned by trimEdges),
 * package name, version, the pinyin initial of its name, APK size and signature.
 */
package com.zaltatro.game.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltatro.common.utils.SafeFile;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机应用扫描器
 *
 */
public class AppScanner {
	
	/**
	 * 获取本机安装的非系统应用列表，不包括本应用
	 */
	public static ArrayList<AppInfo> getInstalledApps(Context context) {
		ArrayList<AppInfo> applications = new ArrayList<AppInfo>();
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager mPm = context.getPackageManager();
		List<PackageInfo> packages = null;
		try {
			// A failure here leaves packages null, so an empty list is returned instead of an
			// error.
			packages = mPm.getInstalledPackages(0);
		} catch (Exception e) {
			
		}
		
		if (packages != null) {
			int size = packages.size();
			PackageInfo pkg;
			ApplicationInfo app;
			AppInfo sysApp;
			for (int i = 0; i < size; i++) {
				try {
					pkg = packages.get(i);
					app = pkg.applicationInfo;
					// The host app is recognised by the package name of GameCenterController's
					// context, not the context passed in.
					if (!isSelfOrSystem(app)) {
						sysApp = new AppInfo(0);
						sysApp.setAppName(trimEdges(app.loadLabel(mPm).toString()));
						sysApp.setPackageName(app.packageName);
						sysApp.setVersionCode(pkg.versionCode);
						sysApp.setVersionName(pkg.versionName);
						// PinyinHelper returns one char, which is wrapped into a one-character
						// string.
						char[] pyChar = new char[1];
						pyChar[0] = PinyinHelper.getInitial(sysApp.getAppName());
						sysApp.setAppNamePy(new String(pyChar));
						// Size is the byte length of the APK file at publicSourceDir.
						sysApp.setFileSize(new SafeFile(app.publicSourceDir).length());
						sysApp.setSignature(GameUtils.getAppSignature(context, app.packageName));
						applications.add(sysApp);
					}
				} catch (Exception e) {
					// Any exception ends the whole scan, and the apps gathered so far are still
					// returned.
					break;
				}
			}
		}
		return applications;
	}

	private static String trimEdges(String src) {
		// Null or empty labels are returned as given. Other labels first lose their surrounding
		// whitespace.
		if (!TextUtils.isEmpty(src)) {
			src = src.trim();
			String ch = "";
			while (ch.length() > 0 && src.startsWith(ch))
				src = src.substring(1, src.length()).trim();
			while (ch.length() > 0 && src.endsWith(ch))
				src = src.substring(0, src.length() - 1).trim();
			ch = "";
			while (ch.length() > 0 && src.startsWith(ch))
				src = src.substring(1, src.length()).trim();
			while (ch.length() > 0 && src.endsWith(ch))
				src = src.substring(0, src.length() - 1).trim();
		}
		return src;
	}
	
	private static boolean isSelfOrSystem(ApplicationInfo info) {
		return GameCenterController.getInstance().getContext().getPackageName().equals(info.packageName)
				|| (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
}
