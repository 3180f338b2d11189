/*
 * Submits user feedback together with device details and reports whether the server accepted it.
 * submitFeedback adds the OS version and an encoded device model from GameUtils to the caller's
 * fields, tags the table as type 28, records the type in expectedTypes and sends it; errors from
 * sending propagate. The handler keeps two separate signals: success for an accepted type-28
 * entry, and enabled for a reply that parsed.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackApi extends NetworkRequester
{
	public static class FeedbackResult extends ListItemInfo
	{
		/**
		 * Starts false and is only ever raised, so any one matching entry in the reply is enough.
		 */
		private boolean success;

		public FeedbackResult()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			success = false;
		}
		
		public void setSuccess(boolean b) 
		{
			success = b;
		}
		
		public boolean isSuccess()
		{
			return success;
		}
	}
	
	private class FeedbackResponseHandler extends BaseResponseHandler<FeedbackResult>
	{
		private FeedbackResponseHandler()
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(FeedbackResult result, String response) 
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
					// Example: [{"i":28,"res":{"code":1}}] sets success, while code 0 or a type
					// other than 28 leaves it false. No "data" key is needed here, unlike the
					// other handlers.
					if (resultObject.getInt("code") != 1 || !(type == 28))
					{
						continue;
					}
					
					result.setSuccess(true);
				}
				
				// Set whenever the reply parses without a JSONException, so rejected feedback
				// still yields enabled true with success false.
				result.setEnabled(true);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private class FeedbackHttpRequest extends BaseApiV2Request
	{
		private FeedbackHttpRequest()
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
	
	public FeedbackApi()
	{
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		expectedTypes = new ArrayList<Integer>();
	}
	
	public FeedbackResult submitFeedback(int userid, String contact, String content,int nettype) throws Exception
	{
		ArrayList<Hashtable<String, Object>> paramsList = new ArrayList<Hashtable<String, Object>>();

		// 提交反馈
		Hashtable<String, Object> request = new Hashtable<String, Object>();
		request.put("i", 28);
		request.put("userid", userid);
		request.put("contact", contact);
		request.put("content", content);
		request.put("sysversion", GameUtils.getOsVersion());
		request.put("nettype", nettype);
		request.put("model", GameUtils.getEncodedDeviceModel());
		paramsList.add(request);
		// The handler reads at most as many entries as this list holds, and the list grows on
		// every call on this instance.
		expectedTypes.add(28);

		FeedbackHttpRequest httpRequest = new FeedbackHttpRequest();
		FeedbackResponseHandler handler = new FeedbackResponseHandler();
		FeedbackResult result = new FeedbackResult();

		httpRequest.setParams(paramsList);
		sendRequest(httpRequest, handler);
		
		handler.getResponseData(result);

		return result;
	}
}
