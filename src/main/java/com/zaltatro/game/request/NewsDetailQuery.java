/*
 * Fetches one news article by id as interface 30 through a batched API v2 request, and parses it
 * into a NewsInfo held by a NewsDetailResult. queryNewsDetail records 30 in requestCodes, sends
 * the request to the base URL through the inherited sendRequest, and lets NewsDetailParser fill
 * the result. Exceptions from sending reach the caller.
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
import com.zaltatro.game.entity.NewsInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailQuery extends NetworkRequester {

	/**
	 * Interface codes sent so far, in send order. The parser uses this list to decide what each
	 * reply item is, and the shown code only appends to it.
	 */
	private ArrayList<Integer> requestCodes;
	public NewsDetailQuery() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestCodes=new ArrayList<Integer>();
	}
	
	public NewsDetailResult queryNewsDetail(long newsId) throws Exception{
		ArrayList<Hashtable<String,Object>> params=new ArrayList<Hashtable<String,Object>>();
        Hashtable<String,Object> query=new Hashtable<String, Object>();
        
        query.put("i", 30);
        query.put("newsid", newsId);
        params.add(query);
        requestCodes.add(30);

        BaseApiV2Request request=new NewsDetailRequest();			
		ResponsePackage responseHandler = new NewsDetailParser();
		
		NewsDetailResult result=new NewsDetailResult();
		request.setParams(params);
		sendRequest(request, responseHandler);
		responseHandler.getResponseData(result);
		return result;
	}
	    
	public static class NewsDetailResult extends ListItemInfo{
		private NewsInfo newsInfo;

		public NewsDetailResult() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public NewsInfo getNewsInfo() {
			return newsInfo;
		}

		public void setNewsInfo(NewsInfo newsInfo) {
			this.newsInfo = newsInfo;
		}
	}
	
	private class NewsDetailParser extends BaseResponseHandler<NewsDetailResult>{

		private NewsDetailParser() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void parseResponse(NewsDetailResult result, String responseString) {
			try {				
				JSONArray response=new JSONArray(responseString);
			
				int size=response.length();
				
				for(int i=0;i<size && i<requestCodes.size();i++){
					// The code is taken from requestCodes by position rather than from the item's
					// own i field. Reply item i is therefore taken as the answer to the i-th code
					// recorded.
					int requestCode=requestCodes.get(i);
					
					JSONObject item=response.getJSONObject(i);
					JSONObject resJson=item.getJSONObject("res");
					if(resJson.getInt("code")==1 && requestCode==30){
						// Every news field uses a strict getter. For example, a reply without
						// isNew throws; the exception is caught below and leaves newsInfo and
						// enabled unset.
						JSONObject data=resJson.getJSONObject("data");
						if(data!=null){
							NewsInfo newsInfo=new NewsInfo();
							newsInfo.setContent(data.getString("content"));
							newsInfo.setNewsId(data.getLong("newsid"));
							newsInfo.setTitle(data.getString("title"));
							newsInfo.setInsertTime(data.getLong("inserttime"));
							newsInfo.setIsNew(data.getInt("isNew"));
							result.setNewsInfo(newsInfo);
						}
					}
				}
				// Reached whenever the reply parses without a JSONException, even if no item had
				// code 1.
				result.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
		
	private class NewsDetailRequest extends BaseApiV2Request{
		private NewsDetailRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			// This file's request goes to the shared base URL from GameUrlProvider.
			return GameUrlProvider.getBaseUrl();
		}
	}
}
