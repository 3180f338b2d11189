/*
 * Reads or updates the current user's sign-in record. getSignInfo picks id 1104 to read or 1105 to
 * update and attaches a sign made by hashing the user id together with GameUtils.getSecretKey().
 * It logs the full request URL and sends it, after which SignParser copies the reply's data object
 * into a SignInfo. A send failure is caught inside getSignInfo, so the caller gets a SignResponse
 * rather than an exception; that response is enabled only when a 1104 or 1105 entry had code 1 and
 * non-null data.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.SignInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.HashUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 签到记录
 */
public class SignRequest extends NetworkRequester {
	/**
	 * Tag under which getSignInfo logs the request URL.
	 */
	private final String logTag;

	private ArrayList<Integer> requestIds;
	
	public SignRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		logTag = "SignTask";
		requestIds = new ArrayList<Integer>();
	}

	/**
	 * 获取签到信息
	 */
	public SignResponse getSignInfo(boolean isUpdateSign) {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> sign = new Hashtable<String, Object>();
		// The two branches differ only in the id; the sign value is computed the same way for
		// both.
		if(!isUpdateSign) {
			sign.put("i", 1104);
			// The sign is the lowercased hash of the user id's decimal text followed by the secret
			// key; e.g. user 42 hashes "42" joined to the key.
			sign.put("sign", HashUtil.hash(String.valueOf(Environment.getUserId()) + GameUtils.getSecretKey()).toLowerCase());
			params.add(sign);
			requestIds.add(1104);
		}else{
			sign.put("i", 1105);
			sign.put("sign", HashUtil.hash(String.valueOf(Environment.getUserId()) + GameUtils.getSecretKey()).toLowerCase());
			params.add(sign);
			requestIds.add(1105);
		}
		SignUrl url = new SignUrl();
		ResponsePackage handler = new SignParser();
		SignResponse response = new SignResponse();
		url.setParams(params);
		// The logged text is the URL followed by the query built from params, so it includes the
		// sign value.
		LogUtils.log(logTag, url.getUrl() + url.getGetRequestParams());
		try {
			sendRequest(url, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when sendRequest threw, since the catch above does not return.
		handler.getResponseData(response);
		return response;
	}
	
	public static class SignResponse extends ListItemInfo {
		private SignInfo signInfo;

		public SignResponse() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public SignInfo getSignInfo() {
			return signInfo;
		}
		
		public void setSignInfo(SignInfo signInfo) {
			this.signInfo = signInfo;
		}
	}
	
	private class SignParser extends BaseResponseHandler<SignResponse> {
		private SignParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(SignResponse response, String responseString) {
			try {
				JSONArray rootArray = new JSONArray(responseString);
				int count = rootArray.length();
				for (int i = 0; i < count && i < requestIds.size(); i ++) {
					JSONObject itemObj = rootArray.getJSONObject(i);
					JSONObject resObj = itemObj.getJSONObject("res");
					int requestId = itemObj.getInt("i");
					// code 为 1 表示成功
					int code = resObj.getInt("code");
					if(code == 1) {
						if(!resObj.isNull("data")) {
							// Read and update replies share one data layout and are parsed the
							// same way.
							if(requestId == 1104|| requestId == 1105) {
									// getJSONObject throws JSONException when data is not an
									// object; the catch below then leaves enabled unset.
									JSONObject dataObj = resObj.getJSONObject("data");
									if(dataObj != null) {
										response.setSignInfo(SignInfo.fromJson(dataObj));
									}
									// Enabled is set only inside this branch, so a reply with no
									// matching successful entry leaves the response disabled.
									response.setEnabled(true);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class SignUrl extends BaseApiV2Request {
		private SignUrl() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}
}
