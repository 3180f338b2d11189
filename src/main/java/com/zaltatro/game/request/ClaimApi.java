/*
 * Requests a reward claim for a user and an id as a type-22 call to the game server. requestReward
 * records type 22 in expectedTypes, sends the parameter table and passes a plain ListItemInfo to
 * the handler. The handler reads entries up to the number of recorded types but copies no data
 * from them; the only outcome it writes is the enabled flag. Exceptions from sending reach the
 * caller.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimApi extends NetworkRequester
{
	private class ClaimResponseHandler extends BaseResponseHandler<ListItemInfo>
	{
		private ClaimResponseHandler()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(ListItemInfo result, String response) 
		{
			try 
			{
				JSONArray jsonList = new JSONArray(response);
				int count = jsonList.length();
				for (int i = 0; i < count && i < expectedTypes.size(); i++) 
				{
					JSONObject rootObject = jsonList.getJSONObject(i);
					JSONObject resultObject = rootObject.getJSONObject("res");
					int type = rootObject.getInt("i");
					// A reply entry missing "res", "code" or "i" throws JSONException here, which
					// skips the enabled flag below.
					if (resultObject.getInt("code") != 1 || resultObject.isNull("data") || !(type == 22))
					{
						continue;
					}
				}
				
				// Reached whenever the array and its bounded entries parse, whatever their codes,
				// so enabled reports a readable reply, not that the claim succeeded.
				result.setEnabled(true);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	private class ClaimHttpRequest extends BaseApiV2Request
	{
		private ClaimHttpRequest()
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
	
	public ClaimApi()
	{
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		expectedTypes = new ArrayList<Integer>();
	}
	
	public ListItemInfo requestReward(int userid, long id) throws Exception
	{
		ArrayList<Hashtable<String, Object>> paramsList = new ArrayList<Hashtable<String, Object>>();

		Hashtable<String, Object> rewardRequest = new Hashtable<String, Object>();
		rewardRequest.put("i", 22);
		rewardRequest.put("userid", userid);
		rewardRequest.put("id", id);
		paramsList.add(rewardRequest);
		// Appended on every call and never cleared, so repeated calls on one instance let the
		// handler read one more entry each time.
		expectedTypes.add(22);

		ClaimHttpRequest httpRequest = new ClaimHttpRequest();
		ClaimResponseHandler handler = new ClaimResponseHandler();
		ListItemInfo result = new ListItemInfo();

		httpRequest.setParams(paramsList);
		sendRequest(httpRequest, handler);
		handler.getResponseData(result);

		return result;
	}
}
