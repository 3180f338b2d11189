/*
 * Sends the package names of local apps to the game API as sub-request 33 and parses the returned
 * entries into AppInfo objects. checkLocalGames builds the JSON payload, records the code in
 * requestCodes and sends only when a payload exists. The inner parser reads requestCodes to cap
 * the number of reply entries it walks.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地游戏应用游戏状态校验请求
 */
public class LocalGameCheckRequest extends NetworkRequester {
	/**
	 * Tag under which the encoded request parameters are logged before sending.
	 */
	private final String taskName = "CheckLocalAppIsGameTask";

	private ArrayList<Integer> requestCodes;

	public LocalGameCheckRequest() {
		requestCodes = new ArrayList<Integer>();
	}

	public static class LocalGameCheckResult extends ListItemInfo {

		private ArrayList<AppInfo> appList;

		public ArrayList<AppInfo> getAppList() {
			return appList;
		}

		public void setAppList(ArrayList<AppInfo> appList) {
			this.appList = appList;
		}

	}

	public LocalGameCheckResult checkLocalGames(ArrayList<AppInfo> gameList)
			throws Exception {
		ArrayList<Hashtable<String, Object>> tables = new ArrayList<Hashtable<String, Object>>();
		JSONArray postData = null;
		// A null or empty gameList leaves postData null, so no request is sent and the method
		// returns null instead of a result.
		if ((gameList != null) && (gameList.size() > 0)) {
			try {
				postData = new JSONArray();
				AppInfo info;
				JSONObject objData;
				// The update clause adds each object to postData after the body has filled it,
				// giving one entry per app.
				for (Iterator<AppInfo> it = gameList.iterator(); it.hasNext(); postData
						.put(objData)) {
					info = it.next();
					objData = new JSONObject();
					// A null package name is sent as an empty string, so every input app still
					// yields an entry.
					objData.put("packageName",
							(info.getPackageName() == null) ? "" : info
									.getPackageName());
				}
			} catch (Exception e) {
				// An exception mid-loop is printed and swallowed; postData is already non-null, so
				// the request still goes out with the entries built before the failure.
				e.printStackTrace();
			}
		}

		// Callers must handle null, which is returned whenever there was nothing to send.
		LocalGameCheckResult result = null;
		if (postData != null) {
			Hashtable<String, Object> query33 = new Hashtable<String, Object>();
			query33.put("i", 33);
			query33.put("gameList", postData);
			tables.add(query33);
			requestCodes.add(33);

			LocalGameCheckUrl url = new LocalGameCheckUrl();
			ResponsePackage mHandler = new LocalGameCheckParser();
			result = new LocalGameCheckResult();

			url.setParams(tables);
			// Logs the encoded parameters under taskName before the network call.
			LogUtils.debug(taskName, url.getGetRequestParams());
			sendRequest(url, mHandler);
			mHandler.getResponseData(result);
		}
		return result;
	}

	private class LocalGameCheckUrl extends BaseApiV2Request {
		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}

	}

	private class LocalGameCheckParser extends
			BaseResponseHandler<LocalGameCheckResult> {

		@Override
		protected void parseResponse(LocalGameCheckResult result, String response) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				int length = jsonArray.length();
				for (int i = 0; (i < length) && (i < requestCodes.size()); i++) {
					JSONObject tmpObj = jsonArray.getJSONObject(i);
					int resCode = tmpObj.getInt("i");
					JSONObject resObj = tmpObj.getJSONObject("res");
					int isOk = resObj.getInt("code");
					if (isOk == 1) {
						if (resCode == 33) {
							if (!resObj.isNull("data")) {
								JSONArray dataArray = resObj
										.getJSONArray("data");
								if (dataArray != null) {
									int dataLength = dataArray.length();
									ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
									for (int j = 0; j < dataLength; j++) {
										JSONObject obj = dataArray
												.getJSONObject(j);
										AppInfo appInfo = new AppInfo(0);
										AppInfo.fillFromJson(appInfo, obj);
										appList.add(appInfo);
									}
									result.setAppList(appList);
									// Unlike the other parsers, this one sets enabled only here,
									// when entry 33 succeeded with a data array; in any other case
									// it does not set it.
									result.setEnabled(true);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
