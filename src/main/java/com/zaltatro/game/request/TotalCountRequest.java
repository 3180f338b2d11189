/*
 * Fetches a single total count with one request of type 5 that takes no parameters.
 * fetchTotalCount queues the type, sends it through the inherited sendRequest to the
 * GameUrlProvider address, and has the inner parser fill a TotalCountResponse. In this reply the
 * "data" of a code-1 item is the number itself, not an object.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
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

public class TotalCountRequest extends NetworkRequester {

    /**
     * Public here. Each fetchTotalCount call appends 5, and the parser uses the list's size to cap
     * the reply items it reads.
     */
    public ArrayList<Integer> requestTypes;

    public TotalCountRequest() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestTypes = new ArrayList<Integer>();
    }

    public TotalCountResponse fetchTotalCount() throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param;

        param = new Hashtable<String, Object>();
        param.put("i", 5);
        params.add(param);
        requestTypes.add(5);

        TotalCountUrl url = new TotalCountUrl();
        TotalCountParser parser = new TotalCountParser();
        TotalCountResponse resp = new TotalCountResponse();

        url.setParams(params);
        sendRequest(url, parser);
        parser.getResponseData(resp);

        return resp;
    }

    private class TotalCountUrl extends BaseApiV2Request {

        private TotalCountUrl() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }

    }

    private class TotalCountParser extends BaseResponseHandler<TotalCountResponse> {

        private TotalCountParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(TotalCountResponse response, String responseString) {
            try {
                JSONArray content = new JSONArray(responseString);
                int length = content.length();
                // Reads no more items than requestTypes has entries, and no more than the reply
                // array holds.
                for (int i = 0; i < length && i < requestTypes.size(); i++) {
                    JSONObject item = content.getJSONObject(i);
                    JSONObject res = item.getJSONObject("res");
                    int requestType = item.getInt("i");
                    if (res.getInt("code") == 1) {
                        if (requestType == 5) {
                            // getInt also accepts a numeric string. Any other value, or a missing
                            // "data", throws JSONException, which skips setEnabled(true).
                            response.setTotal(res.getInt("data"));
                        }
                    }
                }
                response.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * total stays 0 when no code-1, type-5 item was parsed.
     */
    public static class TotalCountResponse extends ListItemInfo {

        private int total;

        public TotalCountResponse() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }

}
