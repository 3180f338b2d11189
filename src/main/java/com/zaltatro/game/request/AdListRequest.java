/*
 * Fetches one page of ads through an apiV2 sub-request with id 26 that carries page and pagesize,
 * and returns them as AdInfo objects in an AdListResult. fetchAds records the id, sends the
 * request with an AdListHandler, and then has the handler parse the stored body into a new result.
 * The handler walks the response array up to the number of recorded ids and skips entries whose
 * code is not 1. For each remaining entry it builds one AdInfo per element of the data array.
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
import com.zaltatro.game.entity.AdInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表接口
 */
public class AdListRequest extends NetworkRequester {
	/**
	 * Holds the ids sent by this instance. It is never cleared, and its size limits how many
	 * response entries the handler reads.
	 */
	private ArrayList<Integer> requestIds;

	public AdListRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestIds = new ArrayList<Integer>();
	}
	
    public static class AdListResult extends ListItemInfo {
    	private ArrayList<AdInfo> ads;

    	public AdListResult() {
    		if (DebugConfig.enabled) {
    			System.out.println(Hack.class);
    		}
    	}

		public ArrayList<AdInfo> getAds() {
			return ads;
		}
		public void setAds(ArrayList<AdInfo> ads) {
			this.ads = ads;
		}
    }

	private class AdListHandler extends BaseResponseHandler<AdListResult> {

		private AdListHandler() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	
		@Override
		protected void parseResponse(AdListResult value, String json) {
			
			try {
                JSONArray jsonArray = new JSONArray(json);
                int size = jsonArray.length();
                for (int i=0; i < size; i++) {
                	if (i >= requestIds.size()) {
                		break;
                	}
                	JSONObject jsonObj = jsonArray.getJSONObject(i);
                    JSONObject resObj = jsonObj.getJSONObject("res");
                    int id = jsonObj.getInt("i");
                    // getInt throws when code is missing, which ends the whole parse in the catch
                    // below.
                    int code = resObj.getInt("code");
                    if (code != 1) {
                    	continue;
                    }
                    // A new list is set for every entry that passes the code check, so the last
                    // such entry wins. An entry with a different id or null data sets an empty
                    // list, not null.
                    ArrayList<AdInfo> ads = new ArrayList<AdInfo>(); 
                    if (!resObj.isNull("data") && id == 26) { //获取广告列表
            		    JSONArray data = resObj.getJSONArray("data");
            	        if (data != null) {
            	        	int count = data.length();
            		        for (int j=0; j < count; j++) {
            			        JSONObject entry = data.getJSONObject(j);
            			        // Each ad is built with the constant 43. Every field read below is
            			        // required, so a missing one throws and stops the parse.
            			        AdInfo adInfo = new AdInfo(43);
            			        adInfo.setType(entry.getInt("type"));
            			        adInfo.setAdId(entry.getInt("adid"));
            			        adInfo.setTitle(entry.getString("title"));
            			        adInfo.setImageUrl(entry.getString("imageurl"));
            			        adInfo.setLink(entry.getString("link"));
            			        adInfo.setIsFavor(entry.getInt("isFavor"));
            			        adInfo.setIsNewFavor(entry.getInt("isNewFavor"));
            			        ads.add(adInfo);
            		        }
            	        }
                    }
                    value.setAds(ads);
                }
                // Set only when the loop finishes without a JSONException.
                value.setEnabled(true);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
		}
		
	}
	
	private class AdListApiRequest extends BaseApiV2Request {

		private AdListApiRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}
	
	/**
	 * page and pageSize are passed to the server unchecked. getAds stays null if no body was
	 * parsed or no entry had code 1.
	 */
	public AdListResult fetchAds(int page, int pageSize) throws Exception {
		
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		
		Hashtable<String, Object> param1 = new Hashtable<String, Object>();
		param1.put("i", 26);
		param1.put("page", page); //页码
		param1.put("pagesize", pageSize); //每页条数
		params.add(param1); 
		requestIds.add(26);
	
		BaseApiV2Request request = new AdListApiRequest();
		ResponsePackage<AdListResult> handler = new AdListHandler();
		AdListResult value = new AdListResult();
		
		request.setParams(params);
		sendRequest(request, handler);
		
		handler.getResponseData(value);
		
		return value;
	}
}
