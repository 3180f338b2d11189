/*
 * Looks up one activity by id, sending a single entry with interface code 2003 through the batched
 * API v2 request, and parses the reply into an ActivityInfoResult. queryActivityInfo builds the
 * signed entry, records 2003 in requestCodes, sends the request through the inherited sendRequest,
 * and lets ActivityInfoParser fill the result. The parser walks the reply array alongside
 * requestCodes. Exceptions from sending are not caught here and reach the caller.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.util.HashUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfoQuery extends NetworkRequester {

	/**
	 * Interface codes sent so far, in send order. The parser reads at most this many reply items.
	 * The shown code only appends to the list, so it grows by one entry per queryActivityInfo call
	 * on the same instance.
	 */
	private ArrayList<Integer> requestCodes;
	public ActivityInfoQuery() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestCodes=new ArrayList<Integer>();
	}
	
	public ActivityInfoResult queryActivityInfo(long actid) throws Exception{
		ArrayList<Hashtable<String,Object>> params=new ArrayList<Hashtable<String,Object>>();
        Hashtable<String,Object> query=new Hashtable<String, Object>();
        
        query.put("i", 2003);
        query.put("actid", actid);
        // The sign hashes the user id, then the activity id, then a fixed suffix, all as one
        // string. For example, user id 7 and actid 12 hash "712" followed by the suffix.
        query.put("sign", "" + HashUtil.hash(Environment.getUserId() + String.valueOf(actid)+"SIGN_SALT_PLACEHOLDER"));
      
        params.add(query);
        requestCodes.add(2003);

        BaseApiV2Request request=new ActivityInfoRequest();			
		ResponsePackage responseHandler = new ActivityInfoParser();
		
		ActivityInfoResult result=new ActivityInfoResult();
		request.setParams(params);
		sendRequest(request, responseHandler);
		// Must follow sendRequest, since the parser fills result from the reply that sendRequest
		// received.
		responseHandler.getResponseData(result);
		return result;
	}
	    
	public static class ActivityInfoResult extends ListItemInfo{
		private int itemId;		
		private int status;
		private String message;
		private int joinNum;
		private int creditNum;

		public ActivityInfoResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		
		public int getJoinNum() {
			return joinNum;
		}

		public void setJoinNum(int joinNum) {
			this.joinNum = joinNum;
		}

		public int getCreditNum() {
			return creditNum;
		}

		public void setCreditNum(int creditNum) {
			this.creditNum = creditNum;
		}

		public void setItemId(int itemId) {
			this.itemId = itemId;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}
	
	private class ActivityInfoParser extends BaseResponseHandler<ActivityInfoResult>{

		private ActivityInfoParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(ActivityInfoResult result, String responseString) {
			try {				
				JSONArray response=new JSONArray(responseString);
			
				int size=response.length();
				
				// The loop stops at the shorter of the reply array and requestCodes, so reply
				// items beyond the number of codes sent are ignored.
				for(int i=0;i<size && i<requestCodes.size();i++){
					JSONObject item=response.getJSONObject(i);
					JSONObject resJson=item.getJSONObject("res");
					int requestCode=item.getInt("i");
					
					// Only items with code 1 and non-null data are used. Inside data, optInt and
					// optString give 0 or an empty string for absent keys, so missing fields do
					// not throw.
					if(resJson.getInt("code")==1 && !resJson.isNull("data")){
						if (requestCode==2003) {
							JSONObject data = resJson.optJSONObject("data");
							if (data != null) {
								result.setItemId(data.optInt("itemid"));
								result.setStatus(data.optInt("status"));
								result.setJoinNum(data.optInt("joinnum"));
								result.setCreditNum(data.optInt("creditnum"));
								result.setMessage(data.optString("message"));
							}
						}
					}
				}
				// Reached whenever the reply parses, even if no item had code 1. Only a
				// JSONException skips it, for example a reply that is not an array or an item
				// without res.
				result.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
		
	private class ActivityInfoRequest extends BaseApiV2Request{
		private ActivityInfoRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			// Every request in this file's batch goes to the shared base URL from GameUrlProvider.
			return GameUrlProvider.getBaseUrl();
		}
	}
}
