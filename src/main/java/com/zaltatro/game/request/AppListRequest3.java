/*
 * Requests one page of apps of a given type and converts each reply item into an AppInfo, with an
 * optional list of ServerInfo entries attached. getAppList sends one parameter table tagged 2102
 * carrying page, pagesize and type, records 2102, and hands the reply to AppListParser. The parser
 * reads each entry's id from the reply's own "i" field and uses requestIds only to cap how many
 * entries it reads. The response is marked enabled only when an entry reports code 1 with non-null
 * data.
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
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ServerInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用列表接口
 *
 */
public class AppListRequest3 extends NetworkRequester {
	
	/**
	 * Ids recorded per call; the parser uses only its size, which limits how many reply entries it
	 * reads.
	 */
	private ArrayList<Integer> requestIds;
	
	public AppListRequest3() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestIds = new ArrayList<Integer>();
	}

	/**
	 * 获取应用列表
	 */
	public AppListResponse getAppList(int page, int pageSize,int type) throws Exception {
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String,Object>>();
		Hashtable<String, Object> appListParam = new Hashtable<String, Object>();
		appListParam.put("i", 2102);
		appListParam.put("page", page);
		appListParam.put("pagesize", pageSize);
		appListParam.put("type", type);
		params.add(appListParam);
		// Without this entry the parser's loop bound would be zero and no reply entry would be
		// read.
		requestIds.add(2102);
		AppListUrl url = new AppListUrl();
		ResponsePackage handler = new AppListParser();
		AppListResponse response = new AppListResponse();
		url.setParams(params);
		sendRequest(url, handler);
		handler.getResponseData(response);
		return response;
	}
	
	public static class AppListResponse extends ListItemInfo {
		private ArrayList<AppInfo> appList;

		public AppListResponse() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public ArrayList<AppInfo> getAppList() {
			return appList;
		}
		public void setAppList(ArrayList<AppInfo> appList) {
			this.appList = appList;
		}
	}
	
	private class AppListParser extends BaseResponseHandler<AppListResponse> {
		private AppListParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(AppListResponse response, String responseString) {
			try {
				JSONArray rootArray = new JSONArray(responseString);
				int count = rootArray.length();
				// Starts null and is replaced with a fresh list for every entry with code 1, even
				// one whose data is later skipped.
				ArrayList<AppInfo> list = null;
				for (int i = 0; i < count && i < requestIds.size(); i ++) {
					JSONObject itemObj = rootArray.getJSONObject(i);
					JSONObject resObj = itemObj.getJSONObject("res");
					// The id comes from the reply's echoed "i" field, so entries are matched by
					// that value rather than by their position.
					int requestId = itemObj.getInt("i");
					// code 为 1 表示成功
					int code = resObj.getInt("code");
					if(code == 1) {
						list = new ArrayList<AppInfo>();
						// isNull is true for a missing key and for an explicit JSON null, so
						// either case skips the data and leaves enabled unset.
						if(!resObj.isNull("data")) {
							if (requestId == 2102) {
								JSONArray dataArray = resObj.getJSONArray("data");
								if(dataArray != null) {
									int dataCount = dataArray.length();
									JSONObject app;
									for(int j = 0; j < dataCount; j ++) {
										// optJSONObject returns null for a non-object element
										// instead of throwing; such an element still adds an
										// unfilled AppInfo, so list positions follow the reply's
										// positions.
										app = dataArray.optJSONObject(j);
										// Every app is created with the constant 139 before it is
										// filled.
										AppInfo appInfo = new AppInfo(139);
										if(app != null) {
											//填充信息
											if(!app.isNull("game")){
												JSONObject jsonObject = app.optJSONObject("game");
												AppInfo.fillFromJson(appInfo, jsonObject);
											}
											// The server list is built only when serverlist is
											// present and not null; each element is filled into a
											// new ServerInfo and kept in reply order.
											if(!app.isNull("serverlist")){
												ArrayList<ServerInfo> serverinfos = new ArrayList<ServerInfo>();
												JSONArray jsonArray = app.optJSONArray("serverlist");
												ServerInfo serverInfo = null;
												for(int k = 0 ;k<jsonArray.length();k++){
													serverInfo = new ServerInfo();
													ServerInfo.fillFromJson(serverInfo, jsonArray.optJSONObject(k));
													serverinfos.add(serverInfo);
												}
												appInfo.setServerInfos(serverinfos);
											}
										}
										list.add(appInfo);
									}
									// The whole page is set at once after all items are built.
									response.setAppList(list);
								}
							}
							// Set for every successful entry with data, even one whose id is not
							// 2102.
							response.setEnabled(true);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class AppListUrl extends BaseApiV2Request {
		private AppListUrl() {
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
