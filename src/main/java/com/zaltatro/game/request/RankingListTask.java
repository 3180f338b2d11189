/*
 * Fetches one page of a ranking list of apps and returns it as a CategoryAppApi.CategoryAppResult.
 * fetchRankingList sends request code 8 with platform 1, paging values and the ranking type. It
 * maps the ranking type to a list type number held in the listType field, logs the request
 * parameters and hands a RankingListParser to sendRequest. The parser builds an AppInfo for each
 * element of the reply's data array and tags each one with that list type. listType and
 * requestCodes are shared between the fetch and the parser, so both must be set before the request
 * is sent.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: RankingListTask
 * Function: 排行榜.
 */
public class RankingListTask extends NetworkRequester {

    /**
     * Set by fetchRankingList before sending and read by the parser for every AppInfo it builds.
     */
    private int listType;
    private String logTag = "RankingListTask";

    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    public RankingListTask() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public CategoryAppApi.CategoryAppResult fetchRankingList(int page, int pageSize, int rankingType)
            throws Exception {

        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> query8 = new Hashtable<String, Object>();
        query8.put("i", 8);
        query8.put("platform", 1);
        query8.put("page", page);
        query8.put("pagesize", pageSize);
        query8.put("type", rankingType);
        params.add(query8);
        requestCodes.add(8);

        // Ranking type 1 gives list type 47, 2 gives 48, and every other value, including 0 or
        // negatives, gives 49.
        if (1 == rankingType) {
            listType = 47;
        } else if (2 == rankingType) {
            listType = 48;
        } else {
            listType = 49;
        }

        RankingListRequest req = new RankingListRequest();
        RankingListParser parser = new RankingListParser();
        CategoryAppApi.CategoryAppResult result = new CategoryAppApi.CategoryAppResult();
        req.setParams(params);
        // Logged before sendRequest, so the parameters appear in the log even if the send throws.
        LogUtils.log(logTag, "KGLog:" + req.getGetRequestParams());
        // Exceptions from sending are not caught here and reach the caller.
        sendRequest(req, parser);
        parser.getResponseData(result);
        return result;
    }

    private class RankingListRequest extends BaseApiV2Request {

        private RankingListRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    private class RankingListParser extends
            BaseResponseHandler<CategoryAppApi.CategoryAppResult> {

        private RankingListParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(CategoryAppApi.CategoryAppResult result, String data) {

            try {
                JSONArray json = new JSONArray(data);
                int size = json.length();
                for (int i = 0; i < size && i < requestCodes.size(); i++) {

                    JSONObject obj = json.getJSONObject(i);
                    JSONObject response = obj.getJSONObject("res");
                    int reqCode = obj.getInt("i");
                    int code = response.getInt("code");
                    // Failed entries are skipped without changing the apps list.
                    if (code != 1) {
                        continue;
                    }

                    // A new list is made for each successful entry and passed to setApps below, so
                    // with several successful entries the last one decides the apps; an entry with
                    // null data or a code other than 8 sets an empty list.
                    ArrayList<AppInfo> list = new ArrayList<AppInfo>();
                    if (!response.isNull("data")) {
                        switch (reqCode) {
                        case 8:
                            JSONArray jsonArray = response.getJSONArray("data");

                            if (jsonArray != null) {
                                int dataSize = jsonArray.length();
                                for (int j = 0; j < dataSize; j++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(j);
                                    // Each AppInfo gets listType both through its constructor and
                                    // as its position id before fillFromJson copies in the
                                    // remaining fields.
                                    AppInfo appInfo = new AppInfo(listType);
                                    appInfo.setPositionId(listType);
                                    AppInfo.fillFromJson(appInfo, jsonObj);
                                    list.add(appInfo);
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                    result.setApps(list);
                }
                // Set after the loop whether or not any entry succeeded; a JSONException anywhere
                // leaves it unset, while apps already set from earlier entries stay in place.
                result.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
