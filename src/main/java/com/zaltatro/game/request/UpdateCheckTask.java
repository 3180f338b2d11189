/*
 * Asks for update information for a named game through batched V2 action 69 and returns version,
 * url and name in an UpdateInfo. checkUpdate sends one map, records 69 in requestCodes, and lets
 * send errors propagate. UpdateCheckResponseHandler copies the fields from the data object of a
 * code-1, action-69 entry. It enables the result once the reply array has been read, whether or
 * not such an entry was found.
 */
package com.zaltatro.game.request;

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

public class UpdateCheckTask extends NetworkRequester {
  

    private ArrayList<Integer> requestCodes;

    public UpdateCheckTask() 
    {
        requestCodes = new ArrayList<Integer>();
    } 
  
    
    public UpdateInfo checkUpdate(String gameName) throws Exception {
    	ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("i", 69);
        // This action takes the game under the "name" key, unlike the gameid key used by actions
        // 1501, 1503 and 1701.
        map.put("name", gameName);
        
        params.add(map); 
        requestCodes.add(69);
       
        UpdateCheckRequest request = new UpdateCheckRequest();
        ResponsePackage handler = new UpdateCheckResponseHandler();
        UpdateInfo result = new UpdateInfo();
        
        request.setParams(params);
        sendRequest(request, handler); 
        handler.getResponseData(result);
        return result;
    }

    private class UpdateCheckRequest extends BaseApiV2Request {


        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }

    }

    /**
     * All three fields are package-private and stay null when no matching data object arrives.
     */
    public static class UpdateInfo extends ListItemInfo {
 

        String version;
        String url;
        String name;
        
        public UpdateInfo() {
          
        }

        /**
         * Returns the value parsed from the reply's url key.
         */
        public String getUrl2()
        {
            return url;
        }

        public void setUrl(String mUrl)
        {
            this.url = mUrl;
        }

        public  void setName(String gameName) {
            this.name = gameName;
        }

		public String getVersion() {
			return version;
		}

		public void setVersion(String mVersion) {
			this.version = mVersion;
		}
    }

    private class UpdateCheckResponseHandler extends BaseResponseHandler<UpdateInfo>
    {

        @Override
        protected void parseResponse(UpdateInfo info, String content) {
            try {
            	JSONArray jArgr= new JSONArray(content);
            	int length = jArgr.length();
            	for (int i=0;i<length && i<requestCodes.size();i++) {                
                    JSONObject jObj = jArgr.getJSONObject(i);    
                    JSONObject res = jObj.getJSONObject("res");
                    
                    int requestType = jObj.getInt("i");

                    // optInt treats a missing or non-numeric code as 0, so such an entry is
                    // skipped instead of throwing. Data is not checked with isNull here; the
                    // optJSONObject null check below covers that case.
                    if( res.optInt("code")==1 ){ 
	                if( requestType==69 ) {
	                    JSONObject data = res.optJSONObject("data");
	                
	                	if( data != null ){ 
	                		info.setName(data.optString("name")) ;
	                		info.setVersion(data.optString("version")); 
	                    	// Missing keys come through as empty strings, not null, so the fields
	                    	// are set as soon as a data object exists.
	                    	info.setUrl(data.optString("url")) ;
                    }
                    } 
               
                }
            	}   
	            // Set after the loop for any array reply, so callers should check getVersion() for
	            // null to tell whether update data came back.
	            info.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
