/*
 * Fetches the goods list of one activity as interface 2004 through a batched API v2 request, and
 * parses the reply into a GoodsListResult holding a status, a message and GoodsInfo entries.
 * queryGoodsList builds the signed entry, records 2004 in requestCodes, sends the request through
 * the inherited sendRequest and lets GoodsListParser fill the result. Exceptions from sending are
 * not caught here and reach the caller.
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
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.util.HashUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListQuery extends NetworkRequester {

	/**
	 * Interface codes sent so far, in send order. This caps how many reply items the parser reads,
	 * and the shown code only appends to it.
	 */
	private ArrayList<Integer> requestCodes;
	public GoodsListQuery() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestCodes=new ArrayList<Integer>();
	}
	
	public GoodsListResult queryGoodsList(long actid) throws Exception{
		ArrayList<Hashtable<String,Object>> params=new ArrayList<Hashtable<String,Object>>();
        Hashtable<String,Object> query=new Hashtable<String, Object>();
        
        query.put("i", 2004);
        query.put("actid", actid);
        // Same signing scheme as the activity lookup: the user id, the actid and a fixed suffix,
        // concatenated and hashed. For example, user id 7 and actid 12 hash "712" followed by the
        // suffix.
        query.put("sign", "" + HashUtil.hash(Environment.getUserId() + String.valueOf(actid)+"SIGN_SALT_PLACEHOLDER"));
      
        params.add(query);
        requestCodes.add(2004);

        BaseApiV2Request request=new GoodsListRequest();			
		ResponsePackage responseHandler = new GoodsListParser();
		
		GoodsListResult result=new GoodsListResult();
		request.setParams(params);
		sendRequest(request, responseHandler);
		responseHandler.getResponseData(result);
		return result;
	}
	    
	public static class GoodsListResult extends ListItemInfo{
		private int status;
		private ArrayList<GoodsInfo> goodsList;

		public GoodsListResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public ArrayList<GoodsInfo> getGoodsList() {
			return goodsList;
		}

		public void setGoodsList(ArrayList<GoodsInfo> goodsList) {
			this.goodsList = goodsList;
		}
	}
	
	private class GoodsListParser extends BaseResponseHandler<GoodsListResult>{

		private GoodsListParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(GoodsListResult result, String responseString) {
			try {				
				JSONArray response=new JSONArray(responseString);
			
				int size=response.length();
				
				// Stops at the shorter of the reply array and requestCodes.
				for(int i=0;i<size && i<requestCodes.size();i++){
					JSONObject item=response.getJSONObject(i);
					JSONObject resJson=item.getJSONObject("res");
					int requestCode=item.getInt("i");
					
					// Items with a code other than 1, or with null data, are skipped. The optional
					// getters below give 0 or an empty string for absent keys instead of throwing.
					if(resJson.getInt("code")==1 && !resJson.isNull("data")){
						if (requestCode==2004) {
							JSONObject data = resJson.optJSONObject("data");
							if(data!=null){
								result.setStatus(data.optInt("status"));
								// The server's message is stored in ListItemInfo's subtitle field;
								// this class has no message field of its own.
								result.setSubtitle(data.optString("message"));
								JSONArray jsonArray = data.optJSONArray("itemlist");
								// A missing or empty itemlist leaves goodsList null rather than an
								// empty list. The same happens when every element is skipped,
								// because of the size check further down.
								if (jsonArray != null && jsonArray.length() > 0) {
									ArrayList<GoodsInfo> appList=new ArrayList<GoodsInfo>();
									for (int j = 0; j < jsonArray.length(); j++) {
										// optJSONObject returns null for an element that is not an
										// object, and such elements are skipped.
										JSONObject jsonObject = jsonArray.optJSONObject(j);
										if (jsonObject != null) {
											GoodsInfo goodsInfo=new GoodsInfo();
											goodsInfo.setGoodsId(jsonObject.optInt("itemid"));
											goodsInfo.setExt1(jsonObject.optString("ext1"));
											goodsInfo.setName(jsonObject.optString("title"));
											goodsInfo.setTag(jsonObject.optInt("classid"));
											appList.add(goodsInfo);
										}
									}
									if (appList.size() > 0) {
										result.setGoodsList(appList);
									}
								}
							}
						}
					}
				}
				// Reached whenever the reply array parses, whether or not a 2004 item was found.
				result.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
		
	private class GoodsListRequest extends BaseApiV2Request{
		private GoodsListRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getBaseUrl();
		}		
	}
}
