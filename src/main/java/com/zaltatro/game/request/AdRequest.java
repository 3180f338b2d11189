/*
 * Fetches a single ad by its id and returns it wrapped in an AdResponse. getAd sends one parameter
 * table tagged 12 with the adid and records 12 in requestIds. It then lets AdParser fill the
 * response from the JSON array the server replies with. The parser pairs reply entries with
 * recorded ids by position and leaves ad null unless the entry for id 12 reports code 1 with a
 * data object.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AdInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告接口类
 *
 */
public class AdRequest extends NetworkRequester {
	
	/**
	 * Ids recorded per call in send order; the parser looks up the id for each reply entry by its
	 * index here, not from the reply itself.
	 */
	private ArrayList<Integer> requestIds;
	
	public AdRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestIds = new ArrayList<Integer>();
	}

	/**
	 * 获取广告
	 */
	public AdResponse getAd(long adid) throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> adParam = new Hashtable<String, Object>();
		adParam.put("i", 12);
		// adid is a long, so it goes into the table as a boxed Long.
		adParam.put("adid", adid);
		params.add(adParam);
		// Recorded before sending because AdParser reads requestIds when the reply is handled.
		requestIds.add(12);
		AdUrl url = new AdUrl();
		ResponsePackage handler = new AdParser();
		AdResponse response = new AdResponse();
		url.setParams(params);
		sendRequest(url, handler);
		handler.getResponseData(response);
		return response;
	}
	
	public static class AdResponse extends ListItemInfo {
		private AdInfo ad;

		public AdResponse() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public AdInfo getAd() {
			return ad;
		}

		public void setAd(AdInfo _ad) {
			ad = _ad;
		}
	}
	
	private class AdParser extends BaseResponseHandler<AdResponse> {
		private AdParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(AdResponse response, String responseString) {
			try {
				JSONArray rootArray = new JSONArray(responseString);
				int count = rootArray.length();
				// Reads at most the smaller of the reply length and the number of recorded ids;
				// e.g. a 2-entry reply after one call reads only the first entry.
				for (int i = 0; i < count && i < requestIds.size(); i ++) {
					int requestId = requestIds.get(i);
					JSONObject itemObj = rootArray.getJSONObject(i);
					JSONObject resObj = itemObj.getJSONObject("res");
					// code 为 1 表示成功
					int code = resObj.getInt("code");
					if(code == 1) {
						if(requestId == 12) {
							// getJSONObject throws JSONException when data is missing or not an
							// object, which ends parsing before setEnabled(true).
							JSONObject dataObj = resObj.getJSONObject("data");
							if(dataObj != null) {
								// The ad is created with the constant 35 and then filled from the
								// data object by AdInfo.populateFromJson.
								AdInfo adInfo = new AdInfo(35);
								AdInfo.populateFromJson(adInfo, dataObj);
								response.setAd(adInfo);
							}
						}
					}
				}
				// Set whenever the reply parsed without a JSONException, whether or not an ad was
				// found.
				response.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class AdUrl extends BaseApiV2Request {
		private AdUrl() {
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
