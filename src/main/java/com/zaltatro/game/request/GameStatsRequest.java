/*
 * Fetches aggregate game statistics with one request of type 1404 and no other parameters.
 * fetchGameStats queues that request, sends it through the inherited sendRequest to the
 * GameUrlProvider address, and has the inner parser fill a fresh GameStatsResponse. The parser
 * reads four counters from the "data" object of a code-1, type-1404 item. It uses lenient lookups,
 * so missing fields fall back to 0 instead of failing the parse.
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

public class GameStatsRequest extends NetworkRequester {

    /**
     * Public, unlike the same field in most of the sibling request classes. Each fetchGameStats
     * call appends 1404, and the parser reads only the list's size as its item limit.
     */
    public ArrayList<Integer> requestTypes;

    public GameStatsRequest() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestTypes = new ArrayList<Integer>();
    }

    public GameStatsResponse fetchGameStats() throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param;

        param = new Hashtable<String, Object>();
        param.put("i", 1404);
        params.add(param);
        requestTypes.add(1404);

        GameStatsUrl url = new GameStatsUrl();
        GameStatsParser parser = new GameStatsParser();
        GameStatsResponse resp = new GameStatsResponse();

        url.setParams(params);
        sendRequest(url, parser);
        parser.getResponseData(resp);

        return resp;
    }

    private class GameStatsUrl extends BaseApiV2Request {

        private GameStatsUrl() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }

    }

    private class GameStatsParser extends BaseResponseHandler<GameStatsResponse> {

        private GameStatsParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(GameStatsResponse response, String responseString) {
            try {
                JSONArray content = new JSONArray(responseString);
                int length = content.length();
                // Reads no more items than requestTypes has entries.
                for (int i = 0; i < length && i < requestTypes.size(); i++) {
                    JSONObject item = content.getJSONObject(i);
                    JSONObject res = item.getJSONObject("res");
                    int requestType = item.getInt("i");
                    if (res.getInt("code") == 1) {
                        // Unlike its siblings, this parser reads "data" with optJSONObject. A
                        // missing or non-object value gives null and leaves the totals unset
                        // instead of aborting the parse.
                        if (requestType == 1404) {
                            JSONObject data = res.optJSONObject("data");
                            if (data != null) {
                                // optInt returns 0 for an absent or non-numeric key, so each total
                                // falls back to 0 on its own.
                                response.setCommentTotal(data.optInt("comment_total"));
                                response.setPraiseTotal(data.optInt("praise_total"));
                                response.setFlowerTotal(data.optInt("flower_total"));
                                response.setTotal(data.optInt("total"));
                            }
                        }
                    }
                }
                // Skipped only if the reply body or an item's "res", "code" or "i" fails to parse.
                response.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static class GameStatsResponse extends ListItemInfo {

        private int total;
        private int commentTotal;
        private int flowerTotal;
        private int praiseTotal;

        /**
         * All four totals start at 0 and keep that value unless a code-1, type-1404 item with a
         * data object was parsed.
         */
        public GameStatsResponse() {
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

        public void setCommentTotal(int total) {
            this.commentTotal = total;
        }

        public void setFlowerTotal(int total) {
            this.flowerTotal = total;
        }

        public void setPraiseTotal(int total) {
            this.praiseTotal = total;
        }

    }

}
