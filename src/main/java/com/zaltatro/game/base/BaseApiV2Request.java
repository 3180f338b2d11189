/*
 * Builds the query string for the GameCenter/apiV2 GET call. It joins a fixed set of client and
 * device fields, an optional JSON array of sub-requests given through setParams, and a csign hash
 * over platform, user id, timestamp, that JSON and a secret key. getTimestamp fixes one timestamp
 * per instance. That keeps ptime and the hashed value equal, and a caller that reads the timestamp
 * before sending to sign its own payload gets the same value. The request has no POST body and no
 * extra headers, because both of those hooks return null.
 */
package com.zaltatro.game.base;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.HashUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseApiV2Request implements RequestPackage {
	/**
	 * Each Hashtable becomes one JSON object in the jsonparam array, in list order. When this is
	 * null, no jsonparam field is written.
	 */
	private ArrayList<Hashtable<String, Object>> params;
	private String timestamp;
	
	public BaseApiV2Request() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	/**
	 * The timestamp is taken from the millisecond clock on the first call and reused after that.
	 * So ptime, csign and any caller that signed earlier all see the same string.
	 */
	public String getTimestamp() {
		if (TextUtils.isEmpty(timestamp)) {
			timestamp = String.valueOf(System.currentTimeMillis());
		}
		return timestamp;
	}

	@Override
	public String getRequestType() {
		return "GET";
	}
	
	@Override
	public String getRequestModuleName() {
		return "moduleGame";
	}
	
	/**
	 * 用于拼装uri，默认不用重写
	 * @return
	 */
	@Override
	public String getUrl() {
		return GameUrlProvider.getApiUrl();
	}

	@Override
	public String getGetRequestParams() {
		// The user id is read once so that the userid field and the csign input use the same
		// value.
		String userId = String.valueOf(Environment.getUserId());
		StringBuilder sb = new StringBuilder();
		sb.append("?r=GameCenter/apiV2");
		sb.append("&platform=" + "1"); // 平台类型
		sb.append("&clienttype=2"); //客户端类型
		sb.append("&userid=" + userId); //用戶id
		
		sb.append("&clientversion=" + GameUtils.getVersionCode(KGCommonApplication.getContext())); 
		sb.append("&gcClientVersion=" + 430); 
		sb.append("&token=" + Environment.getToken()); 
		sb.append("&clientAppid=" + ConfigManager.getInstance().getConfig(ConfigKeys.CLIENT_APP_ID));
		sb.append("&systemVersion=" + android.os.Build.VERSION.SDK_INT);
		sb.append("&ptime=" + getTimestamp()); //请求时间参数
		sb.append("&imei=" + GameUtils.getDeviceIdOrMac(KGCommonApplication.getContext()));
		sb.append("&mid=" + GameUtils.getHashedDeviceId(KGCommonApplication.getContext()));
		sb.append("&uuid=" + GameUtils.getInstallUuid(KGCommonApplication.getContext()));
		sb.append("&resolution=" + GameUtils.getResolution(KGCommonApplication.getContext()));
		sb.append("&nettype=" + GameUtils.getNetworkTypeCode(KGCommonApplication.getContext()));
		sb.append("&model=" + GameUtils.getEncodedDeviceModel());
		sb.append("&spid=" + GameUtils.getOperatorType(KGCommonApplication.getContext()));
		sb.append("&sysversion=" + GameUtils.getOsVersion());
		
		String jsonParam = null;
		if (params != null && params.size() >= 0) {
			int size = params.size();
			try {
				// This local JSONArray shadows the field of the same name, so the field is reached
				// through this.params inside the loop.
				JSONArray params = new JSONArray();
				for (int i=0; i < size; i++) {
					Hashtable<String, Object> param = this.params.get(i);
					JSONObject paramObj = new JSONObject();
					Iterator<String> iterator = param.keySet().iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						paramObj.put(key, param.get(key));
					}
					params.put(paramObj);
				}
				jsonParam = params.toString();
				// The JSON is URL-encoded with UTF-8 so its braces and quotes survive in the
				// query. Any exception in this block is only printed, and the request goes on
				// without jsonparam.
				sb.append("&jsonparam=" + URLEncoder.encode(jsonParam, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		//csign=hash(platform + userid + ptime + jsonparam + 秘钥)
		sb.append("&csign=" + HashUtil.hash(1 + userId + getTimestamp() + jsonParam + GameUtils.getSecretKey()).toLowerCase());
		
		String param = sb.toString();
		// 日志中不输出 token
		LogUtils.debug("request", getUrl() + param.replace("&token=" + Environment.getToken(), "&token=***"));
		return param;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}
	
	/**
	 * Must be set before getGetRequestParams runs. The list is kept by reference, so later changes
	 * to it show up in the query.
	 */
	public void setParams(ArrayList<Hashtable<String, Object>> params) {
		this.params = params;
	}

}
