/*
 * Claims a gift for a user through batched V2 action 17 and returns the gift details. claimGift
 * signs the request with a hash of the user id, gift id and GameUtils.getSecretKey(), records 17
 * in requestCodes, and lets send errors propagate. GiftClaimResponseHandler fills a GiftInfo from
 * the data object of a code-1, action-17 entry. The result is enabled once every entry in range
 * parses, even when none of them carried a gift.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.GiftInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.HashUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftClaimTask extends NetworkRequester {
  

    private ArrayList<Integer> requestCodes;

    public GiftClaimTask() 
    {
        requestCodes = new ArrayList<Integer>();
    } 
  
    
    public GiftClaimResult claimGift(int userId, long giftId) throws Exception {
    	ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("i", 17);
        map.put("userid", userId);
        map.put("giftid", giftId);
        // The hash input is the decimal user id followed directly by the decimal gift id and the
        // secret key, and the hash string is lowercased. For example, user 12 with gift 345 hashes
        // "12345" followed by the key.
        map.put( "sign", HashUtil.hash( String.valueOf(userId) + String.valueOf(giftId) + GameUtils.getSecretKey()).toLowerCase());
        
        params.add(map); 
        // Records the action code so the handler reads the one reply entry that matches this map.
        requestCodes.add(17);
       
        GiftClaimRequest request = new GiftClaimRequest();
        ResponsePackage handler = new GiftClaimResponseHandler();
        GiftClaimResult result = new GiftClaimResult();
        
        request.setParams(params);
        sendRequest(request, handler); 
        handler.getResponseData(result);
        return result;
    }

    private class GiftClaimRequest extends BaseApiV2Request {


        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }

    }

    public static class GiftClaimResult extends ListItemInfo {
 
        /**
         * Null unless a successful action-17 entry is parsed.
         */
        private GiftInfo gift;

        public GiftClaimResult() {
          
        }

        public GiftInfo getGift()
        {
            return gift;
        }

        public void setGift(GiftInfo mGift)
        {
            this.gift = mGift;
        }

    }

    private class GiftClaimResponseHandler extends BaseResponseHandler<GiftClaimResult>
    {

        @Override
        protected void parseResponse(GiftClaimResult info, String content) {
            try {
            	JSONArray jArgr= new JSONArray(content);
            	int length = jArgr.length();
            	for (int i=0;i<length && i<requestCodes.size();i++) {                
                    JSONObject jObj = jArgr.getJSONObject(i);    
                    JSONObject res = jObj.getJSONObject("res");
                    
                    int requestType = jObj.getInt("i");

                    // isNull rejects a missing or JSON-null data, but a data that is present and
                    // not an object still makes getJSONObject throw, which is logged and skips
                    // setEnabled.
                    if( res.getInt("code")==1 && !res.isNull("data")  ){ 
	                if( requestType==17 ) {
	                    JSONObject data = res.getJSONObject("data");
	                    GiftInfo gift = new GiftInfo();
	                    // The new GiftInfo is passed in to be filled from data; the call's return
	                    // value is not used.
	                    GiftInfo.fillFromJson(gift, data);
	                    info.setGift(gift); 
               
                }
                    }
            	} 
                // Enabled means the reply parsed, not that a gift was granted, so callers should
                // check getGift() for null.
                info.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
