/*
 * Fetches flower data in one synchronous call. fetchFlower builds a single parameter entry with
 * code 1803, records that code, sends it through NetworkRequester with a URL provider and a
 * parser, then copies the parsed data into a new FlowerResult. The parser walks a JSON array of
 * responses, each tagged with its code, and reads cost and icon from an entry whose code is 1803
 * and whose res code is 1.
 */
package com.zaltatro.game.request;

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

public class FlowerRequest extends NetworkRequester {
    /**
     * Grows by one entry per fetchFlower call and caps how many response entries the parser reads.
     */
    private ArrayList<Integer> requestCodes;

    public FlowerRequest() {
        requestCodes = new ArrayList();
    }

    public FlowerResult fetchFlower() throws Exception {
        ArrayList params = new ArrayList();
        Hashtable param = new Hashtable();
        param.put("i", Integer.valueOf(1803));
        params.add(param);
        requestCodes.add(Integer.valueOf(1803));
        FlowerUrlProvider provider = new FlowerUrlProvider();
        FlowerResponseParser parser = new FlowerResponseParser();
        FlowerResult result = new FlowerResult();
        provider.setParams(params);
        sendRequest(provider, parser);
        parser.getResponseData(result);
        return result;
    }

    private class FlowerUrlProvider extends BaseApiV2Request {

        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    public static class FlowerResult extends ListItemInfo {
        private String icon;
        private int cost;

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }

    }

    private class FlowerResponseParser extends BaseResponseHandler<FlowerResult> {

        @Override
        protected void parseResponse(FlowerResult result, String content) {

            try {
                JSONArray jsonArray = new JSONArray(content);
                int arrayLen = jsonArray.length();
                // Reads no more entries than codes requested, e.g. a three-entry array after one
                // fetch reads only the first.
                for (int i = 0; i < arrayLen && i < requestCodes.size(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    JSONObject res = json.getJSONObject("res");
                    int code = json.getInt("i");
                    if (res.optInt("code") == 1 && code == 1803) {
                        JSONObject data = res.optJSONObject("data");
                        // A missing data or flower object returns early, before setEnabled(true)
                        // is reached.
                        if (data == null) {
                            return;
                        }
                        JSONObject flower = data.optJSONObject("flower");
                        if (flower == null) {
                            return;
                        }
                        result.setCost(flower.optInt("cost"));
                        result.setIcon(flower.optString("icon"));
                    }
                }
                // Reached when the loop finishes, whether or not a matching entry was found.
                result.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
