/*
 * Fetches one page of flower entries through the batched V2 API, where each request is a map
 * tagged with an action code under "i". fetchFlowerList sends a single map with code 1805, lastid
 * and pagesize, and records 1805 in requestCodes. It then passes a FlowerListResult to
 * FlowerListResponseHandler. The handler expects a JSON array of replies, each with its own "i"
 * and a "res" object. It turns the data array of a code-1 reply into FlowerListInfo items.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.FlowerListInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowerListTask extends NetworkRequester {

	 private ArrayList<Integer> requestCodes;
	 private final String mTag = "GameZanListTask"; 

	public FlowerListTask() {
		requestCodes = new ArrayList<Integer>();
	} 
	
	/**
	 * Send failures are caught and logged rather than thrown, and the result is still passed to
	 * the handler and returned. Callers should check the enabled flag and whether getFlowers() is
	 * null.
	 */
	public FlowerListResult fetchFlowerList(int lastId, int pageSize) {
		 
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("i", 1805);
        map.put("lastid", lastId);
        map.put("pagesize", pageSize);
        
        params.add(map); 
        // requestCodes bounds how many reply entries the handler reads, so each map added to
        // params needs a matching code here.
        requestCodes.add(1805);
       
        FlowerListRequest request = new FlowerListRequest();
        ResponsePackage handler = new FlowerListResponseHandler();
        FlowerListResult result = new FlowerListResult();
        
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
	
	 /**
	  * Points the request at the base URL from GameUrlProvider; parameter handling comes from
	  * BaseApiV2Request.
	  */
	 private class FlowerListRequest extends BaseApiV2Request
	    {
	 
	        @Override
	        public String getUrl()
	        {
	            return GameUrlProvider.getBaseUrl();
	        }

	    }

	    public static class FlowerListResult extends ListItemInfo
	    {


	        private ArrayList<FlowerListInfo> flowers;

	     
   
	        public ArrayList<FlowerListInfo> getFlowers() 
	        {
	            return flowers;
	        }

	        public void setFlowers(ArrayList<FlowerListInfo> mFlowers)
	        {
	            this.flowers = mFlowers;
	        }

	    }

	    private class FlowerListResponseHandler extends BaseResponseHandler<FlowerListResult>
	    {

	        @Override
	        protected void parseResponse(FlowerListResult info, String content)
	        {
	            try {	            	
	            	
	            	JSONArray jArgr= new JSONArray(content);
	            	int length = jArgr.length();
	            	// The loop stops at whichever is shorter, the reply array or requestCodes. For
	            	// example, a three-entry reply read with one recorded code only examines entry
	            	// 0.
	            	for (int i=0;i<length && i<requestCodes.size();i++) {                
	                    JSONObject jObj = jArgr.getJSONObject(i);    
	                    JSONObject res = jObj.getJSONObject("res");
	                    
	                    int requestType = jObj.getInt("i");
	  
	                    // Only code 1 with a non-null data is used; any other entry is skipped
	                    // without calling setEnabled.
	                    if( res.getInt("code")==1  && !res.isNull("data")){                    	
	                    	JSONArray jArr;
	                    	
	                    	if( requestType ==1805 )
	                        { 
	                        	// getJSONArray throws when data is not an array, which ends all
	                        	// parsing in the catch below and leaves flowers unset.
	                        	jArr = res.getJSONArray("data");
	                     
	    	                	if( jArr != null ){    	                		
	    	                    	ArrayList<FlowerListInfo> dataList = new ArrayList<FlowerListInfo>();
	    	                    	
	    	                    	int dataSize = jArr.length();
	    	                		for( int j=0; j<dataSize; j++ )
	    	                		{ 
	    	                			// Each element is converted by FlowerListInfo.fromJson. A
	    	                			// non-object element throws and drops the whole page.
	    	                			FlowerListInfo observer = FlowerListInfo.fromJson( jArr.getJSONObject(j) );
	    	                			dataList.add( observer );
	    	                		} 
	    	                		info.setFlowers(dataList);
	    	                	}
	                     
	                            
	                        }  
	                    	// Enabled is set for any code-1 entry with data, even one whose "i" is
	                    	// not 1805, so enabled alone does not show that flowers was filled.
	                    	info.setEnabled(true);
	                    }
	                     
	            	} 
	               
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }

	    }
}
