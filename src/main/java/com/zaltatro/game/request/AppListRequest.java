/*
 * Fetches one page of games through an apiV2 sub-request with id 25 and returns them in a
 * CategoryAppResult, a type shared with CategoryAppApi. fetchApps records the id, sends the
 * request with an AppListHandler, and then has the handler parse the stored body. For each
 * response entry with code 1, every element of its data array becomes an AppInfo built with the
 * constant 42 and filled by AppInfo.fillFromJson.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.request.CategoryAppApi.CategoryAppResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 游戏列表
 */
public class AppListRequest extends NetworkRequester {
	/**
	 * Holds the ids sent by this instance. Its size limits how many response entries are read.
	 */
	private ArrayList<Integer> requestIds;

	public AppListRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestIds = new ArrayList<Integer>();
	}

	private class AppListHandler extends BaseResponseHandler<CategoryAppResult> {

		private AppListHandler() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(CategoryAppResult value, String json) {

			try {
				JSONArray jsonArray = new JSONArray(json);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					if (i >= requestIds.size()) {
						break;
					}
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					JSONObject resObj = jsonObj.getJSONObject("res");
					int id = jsonObj.getInt("i");
					int code = resObj.getInt("code");
					if (code != 1) {
						continue;
					}
					// The list is replaced for each entry that passes the code check, so the last
					// one wins. An id other than 25, or null data, gives an empty list.
					ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
					if (!resObj.isNull("data") && id == 25) {
						JSONArray data = resObj.getJSONArray("data");
						if (data != null) {
							int count = data.length();
							for (int j = 0; j < count; j++) {
								JSONObject item = data.getJSONObject(j);
								AppInfo appInfo = new AppInfo(42);
								AppInfo.fillFromJson(appInfo, item);
								apps.add(appInfo);
							}
						}
					}
					value.setApps(apps);
				}
				// Reached only when no JSONException was thrown, including one from getInt on a
				// missing code.
				value.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private class AppListApiRequest extends BaseApiV2Request {

		private AppListApiRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}

	public CategoryAppResult fetchApps(int page, int pageSize) throws Exception {

		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

		Hashtable<String, Object> param1 = new Hashtable<String, Object>();
		param1.put("i", 25);
		param1.put("page", page); // 页码
		param1.put("pagesize", pageSize); // 每页条数
		params.add(param1);
		requestIds.add(25);

		BaseApiV2Request request = new AppListApiRequest();
		ResponsePackage<CategoryAppResult> handler = new AppListHandler();
		CategoryAppResult value = new CategoryAppResult();

		request.setParams(params);
		sendRequest(request, handler);

		handler.getResponseData(value);

		return value;
	}
}
