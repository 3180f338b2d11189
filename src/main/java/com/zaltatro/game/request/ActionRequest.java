/*
 * Submits one action as a single apiV2 sub-request with id 19 and returns whether the server
 * accepted it, plus an integer result. submitAction builds the parameter table, records the id in
 * requestIds, and sends the request through the inherited sendRequest with an ActionHandler. It
 * then has the handler parse the stored body into a new ActionResult. The handler reads only as
 * many array entries as there are recorded ids.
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

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRequest extends NetworkRequester {
	/**
	 * Holds the ids sent by this instance. It grows by one on every submitAction call and is never
	 * cleared, and its size limits how many response entries are read.
	 */
	private ArrayList<Integer> requestIds;

	public ActionRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestIds = new ArrayList<Integer>();
	}
	
    /**
     * success stays false and result stays 0 unless an entry with id 19 and code 1 arrives.
     */
    public static class ActionResult extends ListItemInfo {
    	private boolean success;
    	private int result;

    	public ActionResult() {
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

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}
    }

	private class ActionHandler extends BaseResponseHandler<ActionResult> {

		private ActionHandler() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	
		@Override
		protected void parseResponse(ActionResult value, String json) {
			
			try {
                JSONArray jsonArray = new JSONArray(json);
                int size = jsonArray.length();
                for (int i=0; i < size; i++) {
                	// Response entries beyond the number of recorded ids are ignored.
                	if (i >= requestIds.size()) {
                		break;
                	}
                	JSONObject jsonObj = jsonArray.getJSONObject(i);
                    JSONObject resObj = jsonObj.getJSONObject("res");
                    int id = jsonObj.getInt("i");
                    // optInt gives 0 when code is missing, and 0 is treated as failure.
                    int code = resObj.optInt("code");
                    if (code != 1) {
                    	continue;
                    }
                    if (id == 19) {
                    	value.setSuccess(true);
                        value.setResult(resObj.getInt("data"));
            	    }
                }
                // Enabled is set after the loop whenever the body is a valid array, even if no
                // entry succeeded. A JSONException thrown inside the loop skips this line.
                value.setEnabled(true);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
		}
		
	}
	
	private class ActionApiRequest extends BaseApiV2Request {

		private ActionApiRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}
	
	public ActionResult submitAction(int userId, int type, long id, int optType) throws Exception {
		
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		
		Hashtable<String, Object> param1 = new Hashtable<String, Object>();
		param1.put("i", 19);
		param1.put("userid", userId);
		param1.put("type", type);
		param1.put("id", id);
		param1.put("optType", optType);
		params.add(param1); 
		requestIds.add(19);
	
		BaseApiV2Request request = new ActionApiRequest();
		ResponsePackage<ActionResult> handler = new ActionHandler();
		ActionResult value = new ActionResult();
		
		request.setParams(params);
		sendRequest(request, handler);
		
		// Parses whatever body setContext left in the handler. If there is none, value keeps its
		// defaults.
		handler.getResponseData(value);
		
		return value;
	}
}
