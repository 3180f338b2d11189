/*
 * Requests a count for one game id through batched V2 action 1503 and returns it in a
 * GameCountResult. fetchGameCount builds a single-map batch, records 1503 in requestCodes, and
 * sends it with GameCountResponseHandler. Errors from sendRequest propagate to the caller. The
 * handler scans the reply array up to requestCodes.size() and takes the data field of a code-1,
 * action-1503 entry as the count.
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

public class GameCountTask extends NetworkRequester {
  

    private ArrayList<Integer> requestCodes;

    public GameCountTask() 
    {
        requestCodes = new ArrayList<Integer>();
    } 
  
    
    /**
     * Send errors are thrown to the caller rather than logged. The gameName argument is sent as
     * the gameid parameter.
     */
    public GameCountResult fetchGameCount(String gameName) throws Exception {
    	ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("i", 1503);
        map.put("gameid", gameName);
        
        params.add(map); 
        // Keeps the handler's reply loop bound matched to the one map added above.
        requestCodes.add(1503);
       
        GameCountRequest request = new GameCountRequest();
        ResponsePackage handler = new GameCountResponseHandler();
        GameCountResult result = new GameCountResult();
        
        request.setParams(params);
        sendRequest(request, handler); 
        handler.getResponseData(result);
        return result;
    }

    private class GameCountRequest extends BaseApiV2Request {


        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }

    }

    public static class GameCountResult extends ListItemInfo {
 
        /**
         * Package-private and left at 0 unless a matching 1503 reply is parsed.
         */
        int count;
        
        public GameCountResult() {
          
        }

        public int getCount()
        {
            return count;
        }

        public void setCount(int mCount)
        {
            this.count = mCount;
        }

    }

    private class GameCountResponseHandler extends BaseResponseHandler<GameCountResult>
    {

        @Override
        protected void parseResponse(GameCountResult info, String content) {
            try {
            	JSONArray jArgr= new JSONArray(content);
            	int length = jArgr.length();
            	// Reads at most requestCodes.size() entries; an entry without res makes
            	// getJSONObject throw, which is logged and leaves the count unset.
            	for (int i=0;i<length && i<requestCodes.size();i++) {                
                    JSONObject jObj = jArgr.getJSONObject(i);    
                    JSONObject res = jObj.getJSONObject("res");
                    
                    int requestType = jObj.getInt("i");

                    if( res.getInt("code")==1 && !res.isNull("data")  ){ 
	                if( requestType==1503 ) {
	                	
	                    // optInt falls back to 0 when data cannot be read as a number. For
	                    // example, data "12" gives 12, but data "abc" gives 0, and that 0 is still
	                    // stored and marked enabled.
	                    int count = res.optInt("data");


	                    info.setCount(count);  
	                    info.setEnabled(true);
               
                }
                    }
            	}  
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
