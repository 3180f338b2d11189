/*
 * Submits a delivery address for an item as one API call and reports whether the server accepted
 * it. submitAddress packs the arguments into a single parameter table tagged with request type 47.
 * It sends the table through the inherited sendRequest, using a request object that targets the
 * shared base URL, then hands a fresh SubmitAddressResult to the response handler. The handler
 * reads only the first element of the JSON array reply and copies its code and messages into the
 * result. It marks success only when both the echoed type and the code match.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressApi extends NetworkRequester
{
	public static class SubmitAddressResult extends ListItemInfo
	{
		/**
		 * Stays false unless the reply's first entry has "i" equal to 47 and a "res" code of 1;
		 * enabled is raised at the same moment.
		 */
		private boolean success;

		public SubmitAddressResult()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}
	}
	private class SubmitAddressResponseHandler extends BaseResponseHandler<SubmitAddressResult>
	{		
		private SubmitAddressResponseHandler()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(SubmitAddressResult result, String response) 
		{

			LogUtils.log("respone str = " + response);
			try {
				JSONArray jsonList = new JSONArray(response);
				if (jsonList.length() > 0) {
					JSONObject rootObject = jsonList.getJSONObject(0);
					// Every field is read with a throwing getter and the whole block catches
					// Exception, so a missing key stops parsing at that point: fields already
					// copied stay set and success stays false. For example, a reply whose "res"
					// lacks "message_en" keeps code, detail and message but never reaches the
					// success check.
					JSONObject resultObject = rootObject.getJSONObject("res");
					int type = rootObject.getInt("i");
					result.setIndex(resultObject.getInt("code"));
					result.setTitle(resultObject.getString("detail"));
					result.setSubtitle(resultObject.getString("message"));
					result.setDescription(resultObject.getString("message_en"));
					// Example: [{"i":47,"res":{"code":1,...}}] sets success; the same reply with
					// code 0 still fills the index and messages but leaves success false.
					if (type == 47 && result.getIndex() == 1) {
						result.setSuccess(true);
						result.setEnabled(true);
					}
				}				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}
	}
	
	private class SubmitAddressHttpRequest extends BaseApiV2Request
	{
		private SubmitAddressHttpRequest()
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
	public AddressApi() {
		super();
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	
	public SubmitAddressResult submitAddress(int itemid,String name,String tel,String addressprev,String addressinfo)
	{
		ArrayList<Hashtable<String, Object>> paramsList = new ArrayList<Hashtable<String, Object>>();

		Hashtable<String, Object> request = new Hashtable<String, Object>();
		request.put("i", 47);
		request.put("itemid", itemid);
		request.put("name", name);
		request.put("tel", tel);
		request.put("addressprev", addressprev);
		request.put("addressinfo", addressinfo);
		paramsList.add(request);
		SubmitAddressHttpRequest httpRequest = new SubmitAddressHttpRequest();
		SubmitAddressResponseHandler handler = new SubmitAddressResponseHandler();
		SubmitAddressResult result = new SubmitAddressResult();

		httpRequest.setParams(paramsList);
		// Network failures are printed and swallowed, so the method still returns a result object
		// rather than throwing; callers must check isSuccess instead of catching.
		try
		{
			sendRequest(httpRequest, handler);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		handler.getResponseData(result);

		return result;
		
	}
}
