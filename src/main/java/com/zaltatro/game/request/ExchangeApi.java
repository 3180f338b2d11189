/*
 * Sends an item exchange request carrying an item id and a phone field, and reads back the item id
 * and phone the server confirms. exchangeItem records type 1904 in expectedTypes, sends one
 * parameter table and passes a new ExchangeResult to the handler. Send failures are printed and
 * swallowed, so a result is always returned. A failed code is copied into the index and title,
 * while a successful type-1904 entry fills the item fields and enables the result.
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

public class ExchangeApi extends NetworkRequester
{
	/**
	 * Request types sent by this instance; the handler reads at most this many reply entries. It
	 * is appended on every exchangeItem call and never cleared.
	 */
	private ArrayList<Integer> expectedTypes; 
	public ExchangeApi()
	{
		super();
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		expectedTypes = new ArrayList<Integer>();
	}

	
	public static class ExchangeResult extends ListItemInfo
	{
		private int itemId;
		private String tel;
		public ExchangeResult()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		public int getItemId() {
			return itemId;
		}
		public void setItemId(int itemId) {
			this.itemId = itemId;
		}
		public String getTel() {
			return tel;
		}
		public void setTel(String tel) {
			this.tel = tel;
		}
	
	}
	private class ExchangeResponseHandler extends BaseResponseHandler<ExchangeResult>
	{
		private ExchangeResponseHandler()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(ExchangeResult result, String response) 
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
					// On a code other than 1, the code goes into index and the optional "detail"
					// into title, and enabled stays unset; for example, code 3 with detail "x"
					// gives index 3 and title "x".
					if (resultObject.getInt("code") != 1) 
					{
						result.setIndex(resultObject.getInt("code"));
						if(!resultObject.isNull("detail"))
						{
							result.setTitle(resultObject.optString("detail"));
						}
						continue;
					}
					
					if (resultObject.isNull("data")) 
					{
						continue;
					}
				
					if (type == 1904)
					{
						JSONObject giftObject = resultObject.getJSONObject("data");
						if(giftObject!=null)
						{							
							// optInt and optString fall back to 0 and an empty string when the
							// keys are missing, so a data object without them still enables the
							// result.
							result.setItemId(giftObject.optInt("itemid"));
							result.setTel(giftObject.optString("tel"));							
						}
						// Enabled is raised only on this path, so it marks a successful type-1904
						// entry with data.
						result.setEnabled(true);
					}

				}
				
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	private class ExchangeHttpRequest extends BaseApiV2Request
	{
		private ExchangeHttpRequest()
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
	
	public ExchangeResult exchangeItem(int itemid,String tel)
	{
		ExchangeHttpRequest httpRequest = new ExchangeHttpRequest();
		ExchangeResponseHandler handler = new ExchangeResponseHandler();
		ExchangeResult result = new ExchangeResult();
		ArrayList<Hashtable<String, Object>> paramsList = new ArrayList<Hashtable<String, Object>>();

		Hashtable<String, Object> request = new Hashtable<String, Object>();
		request.put("i", 1904);
		request.put("itemid", itemid);	
		request.put("tel", tel);
		paramsList.add(request);
		expectedTypes.add(1904);
		
		httpRequest.setParams(paramsList); 
		try {
			sendRequest(httpRequest, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.getResponseData(result);
		return result;
		
	}
	
}
