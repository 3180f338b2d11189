/*
 * Fetches a page of rush-buy goods classes and returns them as a list in a RushBuyGoodsListResult.
 * fetchRushBuyGoodsList sends request code 70 with the page size, the index as the page, the
 * module type as the limit and the load flag as the type. It records the code in requestCodes and
 * reads the result from a RushBuyGoodsListParser. Send failures are caught and printed, so the
 * caller gets a result whose list stays null unless the parser filled it. The parser turns each
 * element of the data array into a RushBuyGoodsClassInfo.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RushBuyGoodsListTask extends NetworkRequester {

    public static class RushBuyGoodsListResult extends ListItemInfo {

        /**
         * Null until a successful code-70 entry with data is parsed; after that it holds a list,
         * possibly empty.
         */
        private ArrayList<RushBuyGoodsClassInfo> mRushBuyGoodsClasses;

        public RushBuyGoodsListResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        /**
         * @return rushBuyGoodsClasses
         */
        public ArrayList<RushBuyGoodsClassInfo> getRushBuyGoodsClasses() {
            return mRushBuyGoodsClasses;
        }

        /**
         * @param rushBuyGoodsClasses
         *            要设置的 rushBuyGoodsClasses
         */
        public void setRushBuyGoodsClasses(
                ArrayList<RushBuyGoodsClassInfo> rushBuyGoodsClasses) {
            this.mRushBuyGoodsClasses = rushBuyGoodsClasses;
        }

    }

    /**
     * Appended on each fetch call; the parser uses its size to cap how many reply entries it
     * reads.
     */
    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    public RushBuyGoodsListTask() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public RushBuyGoodsListResult fetchRushBuyGoodsList(int pageSize, int index,
            int moduleType, int loadFlag) {

        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param1 = new Hashtable<String, Object>();
        param1.put("i", 70);
        param1.put("pagesize", pageSize);
        // The parameter names differ from the argument names: index is sent as page, moduleType as
        // limit and loadFlag as type, so the server reads them under those keys.
        param1.put("page", index);
        param1.put("limit", moduleType);
        param1.put("type", loadFlag);
        params.add(param1);
        requestCodes.add(70);

        RushBuyGoodsListRequest req = new RushBuyGoodsListRequest();
        RushBuyGoodsListParser parser = new RushBuyGoodsListParser();
        RushBuyGoodsListResult result = new RushBuyGoodsListResult();
        req.setParams(params);
        // A failure while sending is printed and swallowed, so getResponseData still runs and no
        // exception reaches the caller.
        try {
            sendRequest(req, parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parser.getResponseData(result);
        return result;
    }

    private class RushBuyGoodsListRequest extends BaseApiV2Request {

        private RushBuyGoodsListRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    private class RushBuyGoodsListParser extends
            BaseResponseHandler<RushBuyGoodsListResult> {

        private RushBuyGoodsListParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(RushBuyGoodsListResult result, String data) {

            try {
                JSONArray json = new JSONArray(data);
                int size = json.length();
                for (int i = 0; i < size && i < requestCodes.size(); i++) {

                    JSONObject obj = json.getJSONObject(i);
                    JSONObject response = obj.getJSONObject("res");
                    int reqCode = obj.getInt("i");
                    int code = response.getInt("code");
                    // Entries with a code other than 1, or with null or missing data, are skipped
                    // and leave the result untouched.
                    if (code != 1) {
                        continue;
                    }
                    if (response.isNull("data")) {
                        continue;
                    }
                    switch (reqCode) {
                    case 70:
                        ArrayList<RushBuyGoodsClassInfo> goodsClasses = new ArrayList<RushBuyGoodsClassInfo>();
                        if (!response.isNull("data")) {
                            // getJSONArray throws if data is an object rather than an array; the
                            // catch then stops parsing and enabled stays unset.
                            JSONArray jsonArray = response
                                    .getJSONArray("data");

                            if (jsonArray != null) {

                                // Elements for which fromJson returns null are dropped, so a
                                // five-element array with one null conversion yields four classes.
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObj = jsonArray
                                            .getJSONObject(j);
                                    RushBuyGoodsClassInfo goodsClassInfo = RushBuyGoodsClassInfo
                                            .fromJson(jsonObj);
                                    if (goodsClassInfo != null) {
                                        goodsClasses.add(goodsClassInfo);
                                    }
                                }
                            }
                        }
                        // Replaces any earlier list, so when several code-70 entries arrive the
                        // last one wins.
                        result.setRushBuyGoodsClasses(goodsClasses);
                        // Set only here, so it means a successful code-70 entry with data was
                        // parsed; a reply where every entry failed leaves it unset.
                        result.setEnabled(true);
                        break;
                    default:
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
