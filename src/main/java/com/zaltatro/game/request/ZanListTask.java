/*
 * Fetches one page of zan entries through batched V2 action 1303 and parses them into ZanListInfo
 * objects. fetchZanList sends a single map with lastid, page and pagesize, and records 1303 in
 * requestCodes. It catches send errors, so a ZanListResult still reaches the handler and is
 * returned. ZanListResponseHandler reads at most requestCodes.size() reply entries. For a code-1
 * entry with data, it builds the list from the data array.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.ZanListInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZanListTask extends NetworkRequester {

	 private ArrayList<Integer> requestCodes;
	 private final String mTag = "GameZanListTask"; 

	public ZanListTask() {
		requestCodes = new ArrayList<Integer>();
	} 
	
	/**
	 * lastId, page and pageSize are sent as given, without checks. A send failure is logged and
	 * the result is still returned, so callers should check getZanList() for null.
	 */
	public ZanListResult fetchZanList(int lastId, int page, int pageSize) {
		 
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("i", 1303);
        map.put("lastid", lastId);
        map.put("page", page);
        map.put("pagesize", pageSize);
        
        params.add(map); 
        // requestCodes bounds the handler's loop, so each map added to params needs a matching
        // code here.
        requestCodes.add(1303);
       
        ZanListRequest request = new ZanListRequest();
        ResponsePackage handler = new ZanListResponseHandler();
        ZanListResult result = new ZanListResult();
        
        request.setParams(params); 
        // Logs the base URL followed by the GET parameter string at debug level before sending.
        LogUtils.debug(mTag, request.getUrl()+request.getGetRequestParams());
        try {
            sendRequest(request, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }     
        handler.getResponseData(result);
        return result;
	}
	
	 private class ZanListRequest extends BaseApiV2Request
	    {
	 
	        @Override
	        public String getUrl()
	        {
	            return GameUrlProvider.getBaseUrl();
	        }

	    }

	    public static class ZanListResult extends ListItemInfo
	    {


	        private ArrayList<ZanListInfo> zanList;

	     
   
	        public ArrayList<ZanListInfo> getZanList() 
	        {
	            return zanList;
	        }

	        public void setZanList(ArrayList<ZanListInfo> mZans)
	        {
	            this.zanList = mZans;
	        }

	    }

	    private class ZanListResponseHandler extends BaseResponseHandler<ZanListResult>
	    {

	        @Override
	        protected void parseResponse(ZanListResult info, String content)
	        {
	            try {	            	
	            	
	            	JSONArray jArgr= new JSONArray(content);
	            	int length = jArgr.length();
	            	// Stops at the shorter of the reply array and requestCodes. For example, a
	            	// two-entry reply with one recorded code reads only entry 0.
	            	for (int i=0;i<length && i<requestCodes.size();i++) {                
	                    JSONObject jObj = jArgr.getJSONObject(i);    
	                    JSONObject res = jObj.getJSONObject("res");
	                    
	                    int requestType = jObj.getInt("i");
	  
	                    // Entries with any code other than 1, or with a missing or null data, are
	                    // skipped without calling setEnabled.
	                    if( res.getInt("code")==1  && !res.isNull("data")){                    	
	                    	JSONArray jArr;
	                    	
	                    	if( requestType ==1303 )
	                        { 
	                        	// getJSONArray throws when data is not an array, ending parsing in
	                        	// the catch below with zanList left unset.
	                        	jArr = res.getJSONArray("data");
	                     
	    	                	if( jArr != null ){    	                		
	    	                    	ArrayList<ZanListInfo> dataList = new ArrayList<ZanListInfo>();
	    	                    	
	    	                    	int dataSize = jArr.length();
	    	                		for( int j=0; j<dataSize; j++ )
	    	                		{ 
	    	                			// Each element is converted by ZanListInfo.parseFromJson.
	    	                			// A non-object element throws and drops the whole page,
	    	                			// because setZanList is only called after the loop.
	    	                			ZanListInfo observer = ZanListInfo.parseFromJson( jArr.getJSONObject(j) );
	    	                			dataList.add( observer );
	    	                		} 
	    	                		info.setZanList(dataList);
	    	                	}
	                     
	                            
	                        }  
	                    	// Enabled is set for any code-1 entry with data, even one whose "i" is
	                    	// not 1303, so enabled alone does not show that zanList was filled.
	                    	info.setEnabled(true);
	                    }
	                     
	            	} 
	               
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }

	    }
}
