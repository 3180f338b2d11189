/*
 * Fetches one page of the user ranking list with request code 1802. requestRanking sends an id, a
 * page number and a page size through a RankingRequest, and RankingResponseParser turns the data
 * array of the reply into UserRankingInfo objects. Send errors propagate to the caller, and the
 * parsed list is returned in a RankingResult.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.UserRankingInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户排行Api
 */
public class RankingApi extends NetworkRequester {
    /**
     * Request codes sent through this instance; the parser reads at most this many reply entries.
     */
    private ArrayList<Integer> requestCodes;

    /**
     * rankingList stays null unless a 1802 entry with code 1 carries a data array.
     */
    public static class RankingResult extends ListItemInfo {
        private ArrayList<UserRankingInfo> rankingList;

        public RankingResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public ArrayList<UserRankingInfo> getRankingList() {
            return rankingList;
        }

        public void setRankingList(ArrayList<UserRankingInfo> rankingList) {
            this.rankingList = rankingList;
        }
    }

    public RankingApi() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestCodes = new ArrayList<Integer>();
    }

    /**
     * 标识：1802，分页获取用户排行榜
     */
    public RankingResult requestRanking(String id, int page, int pageSize) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("i", 1802);
        // The id string is sent as given; the request carries no signature.
        param.put("id", id);
        param.put("page", page);

        param.put("pagesize", pageSize);
        params.add(param);
        requestCodes.add(1802);
        RankingRequest request = new RankingRequest();
        ResponsePackage handler = new RankingResponseParser();
        RankingResult result = new RankingResult();
        request.setParams(params);
        // Send errors propagate, because requestRanking declares throws Exception.
        sendRequest(request, handler);
        handler.getResponseData(result);
        return result;
    }

    private class RankingResponseParser extends BaseResponseHandler<RankingResult> {

        private RankingResponseParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(RankingResult responseResult, String responseContent) {
            try {
                JSONArray responseArray = new JSONArray(responseContent);
                int length = responseArray.length();
                // Bounded by both the reply length and the number of recorded request codes.
                for (int i = 0; i < length && i < requestCodes.size(); ++i) {
                    JSONObject itemJson = responseArray.getJSONObject(i);
                    JSONObject res = itemJson.getJSONObject("res");
                    int requestCode = itemJson.getInt("i");
                    // optInt gives 0 for a missing or non-numeric code, so such an entry is
                    // skipped instead of throwing.
                    int code = res.optInt("code");
                    if (code != 1)
                        continue;
                    if (requestCode == 1802) {
                        // A missing or non-array data field returns from parsing at once, leaving
                        // the result not enabled and later entries unread.
                        JSONArray datalist = res.optJSONArray("data");
                        if (datalist == null)
                            return;
                        ArrayList<UserRankingInfo> rankingList = new ArrayList<UserRankingInfo>();
                        for (int j = 0; j < datalist.length(); ++j) {
                            // Each element is passed to UserRankingInfo.fromJson and added with no
                            // null check; a non-object element throws and ends parsing.
                            rankingList.add(UserRankingInfo.fromJson(datalist.getJSONObject(j)));
                        }
                        responseResult.setRankingList(rankingList);
                    }
                }

                // Reached only when the loop finishes without an early return or JSON error.
                responseResult.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class RankingRequest extends BaseApiV2Request {

        private RankingRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

}
