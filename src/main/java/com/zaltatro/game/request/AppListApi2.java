/*
 * Fetches one page of an app list from the game server and turns it into AppInfo entries.
 * fetchAppList sends a single parameter table tagged with type 72, records that type in
 * expectedTypes, then passes a new AppListResult to the response handler, which walks the JSON
 * array reply. Only entries whose "res" code is 1, whose "data" is non-null and whose type is 72
 * contribute a title and a list. Exceptions from sending propagate to the caller.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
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

public class AppListApi2 extends NetworkRequester
{
	public static class AppListResult extends ListItemInfo
	{
		/**
		 * Left null when no type-72 entry with a "list" array is parsed, so callers need a null
		 * check before iterating.
		 */
		private ArrayList<AppInfo> appList;
		private String title4;

		public AppListResult()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public String getTitle4() {
			return title4;
		}

		public void setTitle4(String title4) {
			this.title4 = title4;
		}

		public ArrayList<AppInfo> getAppList() {
			return appList;
		}

		public void setAppList(ArrayList<AppInfo> appList) {
			this.appList = appList;
		}

	}
	private class AppListResponseHandler extends BaseResponseHandler<AppListResult>
	{
		private AppListResponseHandler()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(AppListResult result, String response) 
		{
			try 
			{
				JSONArray jsonList = new JSONArray(response);
				int count = jsonList.length();
				// Bounding by expectedTypes.size() caps how many reply entries are read at the
				// number of types recorded on this instance; fetchAppList appends on every call
				// and never clears, so a second call on the same object allows two entries.
				for (int i = 0; i < count && i < expectedTypes.size(); i++) 
				{
					JSONObject rootObject = jsonList.getJSONObject(i);
					JSONObject resultObject = rootObject.getJSONObject("res");
					int type = rootObject.getInt("i");
					if (resultObject.getInt("code") != 1 || resultObject.isNull("data"))
					{
						continue;
					}

					// Each accepted type-72 entry builds its own list, so if several arrive, the
					// last one replaces the earlier ones in the result.
					ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
					if (type == 72)
					{
						// 解码应用列表
						JSONObject dataObject = resultObject.getJSONObject("data");
						if (dataObject != null )
						{
							String title =dataObject.getString("title");
							if(title!=null)
							{
								result.setTitle4(title);
							}
							JSONArray arrayList = dataObject.getJSONArray("list");
							if(arrayList!=null)
							{
								int size = arrayList.length();
								for (int j = 0; j < size; j++) 
								{
									JSONObject object =arrayList.getJSONObject(j);
									AppInfo info =new AppInfo(98);
									AppInfo.fillFromJson(info, object);
									appList.add(info);
								}
								result.setAppList(appList);
							}
							
						}
					}					
				}
				
				// Set after the loop whenever the reply parses without a JSONException, even if no
				// entry matched, so enabled alone does not mean the list is present.
				result.setEnabled(true);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	private class AppListHttpRequest extends BaseApiV2Request
	{
		private AppListHttpRequest()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() 
		{
			return GameUrlProvider.getBaseUrl();
		}
	}
	
	private ArrayList<Integer> expectedTypes; // 期望的请求
	
	public AppListApi2()
	{
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		expectedTypes = new ArrayList<Integer>();
	}

	public AppListResult fetchAppList(int page,int pageSize) throws Exception
	{
		ArrayList<Hashtable<String, Object>> paramsList = new ArrayList<Hashtable<String, Object>>();

		Hashtable<String, Object> appListRequest = new Hashtable<String, Object>();
		appListRequest.put("i", 72);
		appListRequest.put("platform", 1);
		appListRequest.put("page", page);
		appListRequest.put("pagesize", pageSize);
		paramsList.add(appListRequest);
		// Must be recorded before the reply is parsed, because the handler reads this list to
		// bound its loop; with it empty, no entry would be read.
		expectedTypes.add(72);
	
		AppListHttpRequest httpRequest = new AppListHttpRequest();
		AppListResponseHandler handler = new AppListResponseHandler();
		AppListResult result = new AppListResult();

		httpRequest.setParams(paramsList);
		sendRequest(httpRequest, handler);
		handler.getResponseData(result);

		return result;
	}
}
