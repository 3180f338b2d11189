/*
 * Sends a status check for one game id through batched V2 action 1701 and returns a bare
 * ListItemInfo. checkGameStatus records 1701 in requestCodes and lets send errors propagate.
 * GameStatusResponseHandler only requires the reply to be a JSON array whose entries in range each
 * hold a res object. Whether the result is enabled depends on that parsing alone, not on the code
 * value.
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

public class GameStatusTask extends NetworkRequester {
  

    private ArrayList<Integer> requestCodes;

    public GameStatusTask() 
    {
        requestCodes = new ArrayList<Integer>();
    } 
  
    
    /**
     * Returns the base ListItemInfo, whose enabled flag is the only outcome it carries.
     */
    public ListItemInfo checkGameStatus(String gameName) throws Exception {
    	ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("i", 1701);
        map.put("gameid", gameName);

        
        params.add(map); 
        requestCodes.add(1701);
       
        GameStatusRequest request = new GameStatusRequest();
        ResponsePackage handler = new GameStatusResponseHandler();
        ListItemInfo result = new ListItemInfo();
          
        request.setParams(params);
        sendRequest(request, handler); 
        handler.getResponseData(result);
        return result;
    }

    private class GameStatusRequest extends BaseApiV2Request {


        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }

    } 

    private class GameStatusResponseHandler extends BaseResponseHandler<ListItemInfo>
    {

        @Override
        protected void parseResponse(ListItemInfo info, String content) {
            try {
            	JSONArray jArgr= new JSONArray(content);
            	int length = jArgr.length();
            	// Reads at most requestCodes.size() entries. An entry without res throws
            	// JSONException, which is logged and skips setEnabled.
            	for (int i=0;i<length && i<requestCodes.size();i++) {                
                    JSONObject jObj = jArgr.getJSONObject(i);    
                    JSONObject res = jObj.getJSONObject("res");

                    if( res.optInt("code")==1  ){ 
                    }
            	} 
                // Reached for any array reply, including an empty one: "[]" enables the result
                // without any code being read.
                info.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
