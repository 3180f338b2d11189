/*
 * Fetches one circle's details by id in a single batched API call and returns them as a
 * CircleInfoResponse. fetchCircleInfo builds a one-entry parameter list tagged with request type
 * 21 and records that type in requestTypes. It then sends the list to the address from
 * GameUrlProvider through the inherited sendRequest and has the inner parser fill a fresh
 * response. The parser is an inner class, so it reads the same requestTypes list to limit how many
 * items of the JSON array reply it examines.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.CircleInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleInfoRequest2 extends NetworkRequester {

    /**
     * Holds the request type codes this instance has sent. Nothing removes entries, so each
     * fetchCircleInfo call on the same instance appends another 21; the parser uses only the
     * list's size, as an upper bound on reply items.
     */
    private ArrayList<Integer> requestTypes;

    public CircleInfoRequest2() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestTypes = new ArrayList<Integer>();
    }

    public CircleInfoResponse fetchCircleInfo(long id) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param;

        param = new Hashtable<String, Object>();
        // The reply items echo this type back under "i", and the parser accepts circle data only
        // from an item whose "i" is 21.
        param.put("i", 21);
        param.put("id", id);
        params.add(param);
        requestTypes.add(21);

        CircleInfoUrl url = new CircleInfoUrl();
        CircleInfoParser parser = new CircleInfoParser();
        CircleInfoResponse resp = new CircleInfoResponse();

        url.setParams(params);
        sendRequest(url, parser);
        // Fills resp from the parsed reply. circleInfo stays null unless some item had code 1,
        // type 21 and non-null data.
        parser.getResponseData(resp);

        return resp;
    }

    private class CircleInfoUrl extends BaseApiV2Request {

        private CircleInfoUrl() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }

    }

    private class CircleInfoParser extends BaseResponseHandler<CircleInfoResponse> {

        private CircleInfoParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(CircleInfoResponse response, String responseString) {
            try {
                JSONArray content = new JSONArray(responseString);
                int length = content.length();
                // Reads at most the smaller of the array length and requestTypes.size(); for
                // example, a three-item reply after one call is read only up to its first item.
                for (int i = 0; i < length && i < requestTypes.size(); i++) {
                    JSONObject item = content.getJSONObject(i);
                    JSONObject res = item.getJSONObject("res");
                    int requestType = item.getInt("i");
                    // Only code 1 counts as success; items with any other code are skipped without
                    // error.
                    if (res.getInt("code") == 1) {
                        if (!res.isNull("data") && requestType == 21) {
                            JSONObject data = res.getJSONObject("data");
                            if (data != null) {
                                response.setCircleInfo(CircleInfo.parse(data));
                            }
                        }
                    }
                }
                // Reached only if every item read parsed cleanly. A JSONException, such as a body
                // that is not an array or an item without "res", goes to the catch, so
                // setEnabled(true) is not called.
                response.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static class CircleInfoResponse extends ListItemInfo {

        private CircleInfo circleInfo;

        public CircleInfoResponse() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public CircleInfo getCircleInfo() {
            return circleInfo;
        }

        public void setCircleInfo(CircleInfo circleInfo) {
            this.circleInfo = circleInfo;
        }

    }

}
