/*
 * Fetches a game's display name and icon through batched V2 action 1501. fetchGameInfo sends one
 * map with the game id and records 1501 in requestCodes so the handler reads the matching reply
 * entry. Send errors propagate to the caller. GameInfoResponseHandler takes the data object of a
 * code-1, action-1501 entry, copies gamename and icon into GameInfoResult, and marks it enabled.
 * Any other reply leaves both fields null.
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

public class GameInfoTask extends NetworkRequester {
  

    private ArrayList<Integer> requestCodes;

    public GameInfoTask() 
    {
        requestCodes = new ArrayList<Integer>();
    } 
  
    
    /**
     * gameName is sent as gameid. The name in the result comes from the reply's gamename key, not
     * from this argument.
     */
    public GameInfoResult fetchGameInfo(String gameName) throws Exception {
    	ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("i", 1501);
        map.put("gameid", gameName);

        
        params.add(map); 
        // Records the action code so the handler's loop reads exactly one reply entry for this
        // call.
        requestCodes.add(1501);
       
        GameInfoRequest request = new GameInfoRequest();
        ResponsePackage handler = new GameInfoResponseHandler();
        GameInfoResult result = new GameInfoResult();
        
        request.setParams(params);
        sendRequest(request, handler); 
        handler.getResponseData(result);
        return result;
    }

    private class GameInfoRequest extends BaseApiV2Request {


        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }

    }

    /**
     * Both fields stay null unless a matching reply with an object data is parsed.
     */
    public static class GameInfoResult extends ListItemInfo {
 
        private String gameName;
        private String icon;


        public GameInfoResult() {
          
        }

        public String getGameName()
        {
            return gameName;
        }

        public void setGameName(String mName)
        {
            this.gameName = mName;
        }

		public void setIcon(String mIcon) {
			this.icon = mIcon;
		}
		
		public String getIcon(){
			return icon;
		}

    }

    private class GameInfoResponseHandler extends BaseResponseHandler<GameInfoResult>
    {

        @Override
        protected void parseResponse(GameInfoResult info, String content) {
            try {
            	JSONArray jArgr= new JSONArray(content);
            	int length = jArgr.length();
            	// Stops at the shorter of the reply array and requestCodes, so extra reply entries
            	// are ignored.
            	for (int i=0;i<length && i<requestCodes.size();i++) {                
                    JSONObject jObj = jArgr.getJSONObject(i);    
                    JSONObject res = jObj.getJSONObject("res");
                    
                    int requestType = jObj.getInt("i");

                    if( res.getInt("code")==1 && !res.isNull("data")  ){ 
	                if( requestType==1501 ) {
	                    // optJSONObject returns null when data is a string or an array, so such a
	                    // reply is skipped quietly instead of throwing.
	                    JSONObject data = res.optJSONObject("data");
	                
	                	if( data != null ){ 
	                		// optString turns missing keys into empty strings rather than null, so
	                		// a data object without icon still sets an empty icon and enables the
	                		// result.
	                		String gameName = data.optString("gamename") ;
	                		String icon =  data.optString("icon");
	                		info.setGameName(gameName);  
	                		info.setIcon(icon);
	                		info.setEnabled(true);
                    }
               
                }
                    }
            	}  
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
