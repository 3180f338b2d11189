/*
 * Fetches a gift by id for a user as a type-18 call and returns it in the result type defined by
 * GiftClaimTask. fetchGift records the type in expectedTypes, sends one parameter table and passes
 * a new GiftClaimResult to the handler. The handler builds a GiftInfo from each accepted type-18
 * entry's data. Exceptions from sending reach the caller.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.GiftInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftApi extends NetworkRequester
{
	/**
	 * Fills GiftClaimTask.GiftClaimResult, so callers get the same result type as the gift-claim API.
	 */
	private class GiftResponseHandler extends BaseResponseHandler<GiftClaimTask.GiftClaimResult>
	{
		private GiftResponseHandler()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(GiftClaimTask.GiftClaimResult result, String response) 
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
					// Entries with a code other than 1 or with null data are skipped, so a
					// rejected request leaves the gift unset while the result is still enabled
					// below.
					if (resultObject.getInt("code") != 1 || resultObject.isNull("data"))
					{
						continue;
					}
				
					if (type == 18)
					{
						JSONObject giftObject = resultObject.getJSONObject("data");
						GiftInfo gift = new GiftInfo();
						GiftInfo.fillFromJson(gift, giftObject);
						// If several type-18 entries pass, each replaces the previous gift, so the
						// last one wins.
						result.setGift(gift);
					}
				}
				
				// Reached after any reply that parses without a JSONException, so callers must
				// check the gift rather than enabled to know one was returned.
				result.setEnabled(true);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	private class GiftHttpRequest extends BaseApiV2Request
	{
		private GiftHttpRequest()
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
	
	public GiftApi()
	{
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		expectedTypes = new ArrayList<Integer>();
	}
	
	public GiftClaimTask.GiftClaimResult fetchGift(int userid, long giftId) throws Exception
	{
		ArrayList<Hashtable<String, Object>> paramsList = new ArrayList<Hashtable<String, Object>>();

		// 请求礼包
		Hashtable<String, Object> giftRequest = new Hashtable<String, Object>();
		giftRequest.put("i", 18);
		giftRequest.put("userid", userid);
		giftRequest.put("giftid", giftId);
		paramsList.add(giftRequest);
		// Bounds how many reply entries the handler reads; it is appended on each call on this
		// instance.
		expectedTypes.add(18);

		GiftHttpRequest httpRequest = new GiftHttpRequest();
		GiftResponseHandler handler = new GiftResponseHandler();
		GiftClaimTask.GiftClaimResult result = new GiftClaimTask.GiftClaimResult();

		httpRequest.setParams(paramsList);
		sendRequest(httpRequest, handler);
		handler.getResponseData(result);

		return result;
	}
}
