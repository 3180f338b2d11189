/*
 * Fetches one page of ads from the game API and turns the reply into AdInfo objects. getAdList
 * builds a single parameter table tagged with id 11 and records that id in requestIds. It then
 * sends the table through the inherited sendRequest, using an AdListUrl that points at
 * GameUrlProvider.getApiUrl(), and has the AdListParser handler fill an AdListResponse. The parser
 * walks the reply JSON array in step with requestIds, so the order of recorded ids must match the
 * order of entries the server returns.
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
 * 广告列表接口类
 *
 */
public class AdListRequest2 extends NetworkRequester {
	
	/**
	 * Ids of the requests sent by this instance, in send order; the parser takes the i-th id here
	 * to decide how to treat the i-th reply entry, and nothing in this class removes entries.
	 */
	private ArrayList<Integer> requestIds;
	
	public AdListRequest2() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestIds = new ArrayList<Integer>();
	}

	/**
	 * 分页获取一批广告
	 */
	public AdListResponse getAdList(int offset, int count) throws Exception {
		// Parameters are a list of tables, one per batched call; only one is sent here, with
		// offset and count passed through unchanged as page and pagesize.
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> adParam = new Hashtable<String, Object>();
		adParam.put("i", 11);
		adParam.put("page", offset);
		adParam.put("pagesize", count);
		params.add(adParam);
		// Recorded before sendRequest because AdListParser reads requestIds when it handles the
		// reply; without it the parser's loop bound would be zero.
		requestIds.add(11);
		AdListUrl url = new AdListUrl();
		ResponsePackage handler = new AdListParser();
		AdListResponse response = new AdListResponse();
		url.setParams(params);
		sendRequest(url, handler);
		handler.getResponseData(response);
		return response;
	}
	
	/**
	 * Result holder whose adList stays null unless the parser finds a successful id-11 entry, and
	 * is an empty list when that entry's data array is empty.
	 */
	public static class AdListResponse extends ListItemInfo {
		private ArrayList<AdInfo> adList;

		public AdListResponse() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public ArrayList<AdInfo> getAdList() {
			return adList;
		}

		public void setAdList(ArrayList<AdInfo> _adList) {
			adList = _adList;
		}
	}
	
	private class AdListParser extends BaseResponseHandler<AdListResponse> {
		private AdListParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(AdListResponse response, String responseString) {
			try {
				JSONArray rootArray = new JSONArray(responseString);
				int count = rootArray.length();
				// Stops at the shorter of the reply array and requestIds; e.g. a reply of 3
				// entries after one recorded id reads only entry 0.
				for (int i = 0; i < count && i < requestIds.size(); i ++) {
					int requestId = requestIds.get(i);
					JSONObject itemObj = rootArray.getJSONObject(i);
					// getJSONObject and getInt throw JSONException when "res" or "code" is
					// missing, which ends the whole parse before setEnabled(true) is reached.
					JSONObject resObj = itemObj.getJSONObject("res");
					// code 为 1 表示成功
					int code = resObj.getInt("code");
					if(code == 1) {
						if(requestId == 11) {
							JSONArray adArray = resObj.getJSONArray("data");
							// getJSONArray throws JSONException when data is absent or not an
							// array, so that case also goes to the catch below.
							if(adArray != null) {
								int adCount = adArray.length();
								ArrayList<AdInfo> temp = new ArrayList<AdInfo>();
								for(int j = 0; j < adCount; j ++) {
									JSONObject ad = adArray.getJSONObject(j);
									// Each ad is created with the constant 34 and then filled from
									// its JSON object by AdInfo.populateFromJson.
									AdInfo adInfo = new AdInfo(34);
									AdInfo.populateFromJson(adInfo, ad);
									temp.add(adInfo);
								}
								response.setAdList(temp);
							}
						}
					}
				}
				// Reached whenever no JSONException was thrown, even if no entry had code 1, so
				// enabled means the reply parsed, not that ads were found.
				response.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class AdListUrl extends BaseApiV2Request {
		private AdListUrl() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		/**
		 * Every request in this class goes to the same API address; which call is meant is carried
		 * by the id in the parameters.
		 */
		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}
}
