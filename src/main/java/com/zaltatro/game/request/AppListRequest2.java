/*
 * Fetches one page of app entries through a batched API endpoint, where each sub-request is a
 * table tagged with an id under "i". fetchAppList builds a single sub-request with id 73, records
 * that id in requestCodes, and sends the batch. AppListHandler walks the returned JSON array and
 * reads only entries whose id is 73 and whose result code is 1. The requestCodes list is shared by
 * the fetch method and the handler, and it caps how many reply entries are examined. Exceptions
 * from sending reach the caller.
 */
package com.zaltatro.game.request;

import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取APP列表
 */
public class AppListRequest2 extends NetworkRequester {

	private class AppListParams extends BaseApiV2Request {

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}

	private class AppListHandler extends BaseResponseHandler<AppListResponse> {

		@Override
		protected void parseResponse(AppListResponse instance, String result) {
			try {
				JSONArray results = new JSONArray(result);
				int len = results.length();

				// The loop stops at whichever is shorter, the reply array or the recorded request
				// ids. For example, with two reply entries and one recorded id, only the first
				// entry is read.
				for (int i = 0; i < len && i < requestCodes.size(); i++) {
					JSONObject jsonObj = results.getJSONObject(i);
					JSONObject jsonResult = jsonObj.getJSONObject("res");
					int requestId = jsonObj.getInt("i");

					// Entries with a code other than 1, or with a null "data", are skipped without
					// touching the response.
					if (jsonResult.getInt("code") == 1 && !jsonResult.isNull("data")) {
						ArrayList<AppInfo> infos = new ArrayList<AppInfo>();
						
						if (requestId == 73) {
							JSONObject object = jsonResult.getJSONObject("data");
							if (object != null) {
								String title = object.getString("title");
								
								if (title != null) {
									instance.setTitle3(title);
								}
								
								JSONArray objs = object.getJSONArray("list");
								if (objs != null) {
									int arrsize = objs.length();
									JSONObject obj = null;
									
									for (int j = 0; j < arrsize; j++) {
										obj = objs.getJSONObject(j);
										// Each list element becomes an AppInfo built with the
										// fixed value 99 and then filled from its JSON object. An
										// empty "list" still sets an empty app list.
										AppInfo app = new AppInfo(99);
										AppInfo.fillFromJson(app, obj);
										infos.add(app);
									}

									instance.setAppList(infos);
								}
							}
						}
					}
				}

				// Reached only if no JSONException was thrown, so enabled means the whole reply
				// array was walked, even when no entry matched.
				instance.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class AppListResponse extends ListItemInfo {
		private String title3;
		private ArrayList<AppInfo> appList;
		
		public String getTitle3() {
			return title3;
		}

		public void setTitle3(String title3) {
			this.title3 = title3;
		}

		public ArrayList<AppInfo> getAppList() {
			return appList;
		}

		public void setAppList(ArrayList<AppInfo> appList) {
			this.appList = appList;
		}
	}
	
	private ArrayList<Integer> requestCodes;

	public AppListRequest2() {
		super();
		requestCodes = new ArrayList<Integer>();
	}

	 /**
	 * 获取APP列表
	 * 
	 * @param curPage: 当前页数
	 * @param pageSize: 页面大小
	 * 
	 */
	public AppListResponse fetchAppList(int curPage, int pageSize) throws Exception {
		ArrayList<Hashtable<String, Object>> requests = new ArrayList<Hashtable<String, Object>>();

		// 获取APP列表
		Hashtable<String, Object> request_73 = new Hashtable<String, Object>();
		request_73.put("i", 73);
		request_73.put("platform", 1);
		// curPage and pageSize are sent as they are under "page" and "pagesize"; no range check
		// happens here.
		request_73.put("page", curPage);
		request_73.put("pagesize", pageSize);
		
		requests.add(request_73);
		requestCodes.add(73);

		AppListParams infoParams = new AppListParams();
		AppListHandler handler = new AppListHandler();
		AppListResponse response = new AppListResponse();

		infoParams.setParams(requests);

		// 发送请求
		sendRequest(infoParams, handler);
		handler.getResponseData(response);

		return response;
	}
}
