/*
 * Stand-in for the host app's cache of users' basic info (the host is not part of this project); kept
 * in memory for the run.
 */
package com.zaltatro.common.userinfo.cache;

import com.zaltatro.common.userCenter.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserInfoCache {
	private static final Map<String, UserInfo> cache = new HashMap<String, UserInfo>();

	/** {photo url, signature, nickname} of the user, or null if not cached */
	public static synchronized String[] getBasicInfo(String userId, int type) {
		UserInfo info = cache.get(userId);
		return info == null ? null : new String[] { info.getPhotoUrl(), info.getSignature(), info.getNickName() };
	}

	/** the cached info version, 0 if not cached */
	public static synchronized int getInfoVersion(String userId) {
		UserInfo info = cache.get(userId);
		return info == null ? 0 : info.getInfoVersion();
	}

	public static synchronized void save(UserInfo info) {
		cache.put(String.valueOf(info.getUserId()), info);
	}
}
