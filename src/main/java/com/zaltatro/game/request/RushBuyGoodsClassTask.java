/*
 * Fetches the rush-buy details of one goods class, identified by its item type id, and returns
 * them in a RushBuyGoodsClassResult. fetchRushBuyGoodsClass sends request code 46 with the item
 * type id and a fixed type of "1", and records the code in requestCodes. It reads the result from
 * a RushBuyGoodsClassParser after sendRequest returns. The parser converts the reply's data object
 * with RushBuyGoodsClassInfo.fromJson.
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

public class RushBuyGoodsClassTask extends NetworkRequester {

    public static class RushBuyGoodsClassResult extends ListItemInfo {

        /**
         * Stays null unless a successful code-46 entry yields a non-null object from fromJson.
         */
        private RushBuyGoodsClassInfo mRushBuyGoodsClass;

        public RushBuyGoodsClassResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        /**
         * @return rushBuyGoodsClass
         */
        public RushBuyGoodsClassInfo getRushBuyGoodsClass() {
            return mRushBuyGoodsClass;
        }

        /**
         * @param rushBuyGoodsClass
         *            要设置的 rushBuyGoodsClass
         */
        public void setRushBuyGoodsClass(RushBuyGoodsClassInfo rushBuyGoodsClass) {
            this.mRushBuyGoodsClass = rushBuyGoodsClass;
        }

    }

    /**
     * One code is added per fetch call; the parser reads no more reply entries than this list
     * holds.
     */
    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    public RushBuyGoodsClassTask() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public RushBuyGoodsClassResult fetchRushBuyGoodsClass(int itemTypeId) throws Exception {

        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param1 = new Hashtable<String, Object>();
        param1.put("i", 46);
        param1.put("itemtypeid", itemTypeId);
        // type is sent as the string "1", not as an integer like the other parameters.
        param1.put("type", "1");
        params.add(param1);
        requestCodes.add(46);

        RushBuyGoodsClassRequest req = new RushBuyGoodsClassRequest();
        RushBuyGoodsClassParser parser = new RushBuyGoodsClassParser();
        RushBuyGoodsClassResult result = new RushBuyGoodsClassResult();
        req.setParams(params);
        // Exceptions from sending are not caught here and reach the caller.
        sendRequest(req, parser);
        parser.getResponseData(result);
        return result;
    }

    private class RushBuyGoodsClassRequest extends BaseApiV2Request {

        private RushBuyGoodsClassRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    private class RushBuyGoodsClassParser extends
            BaseResponseHandler<RushBuyGoodsClassResult> {

        private RushBuyGoodsClassParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(RushBuyGoodsClassResult result, String data) {

            try {
                JSONArray json = new JSONArray(data);
                int size = json.length();
                for (int i = 0; i < size && i < requestCodes.size(); i++) {

                    JSONObject obj = json.getJSONObject(i);
                    JSONObject response = obj.getJSONObject("res");
                    int reqCode = obj.getInt("i");
                    int code = response.getInt("code");
                    if (code != 1) {
                        continue;
                    }
                    // A successful entry without data is skipped, so the result keeps a null goods
                    // class.
                    if (response.isNull("data")) {
                        continue;
                    }
                    switch (reqCode) {
                    case 46:
                        // getJSONObject throws if data is present but is not an object, for
                        // example an array; the catch below then ends parsing without setting
                        // enabled.
                        JSONObject jsonObj = response.getJSONObject("data");
                        RushBuyGoodsClassInfo goodsClass = RushBuyGoodsClassInfo
                                .fromJson(jsonObj);
                        // A null from fromJson leaves any earlier value in place instead of
                        // clearing it.
                        if (goodsClass != null) {
                            result.setRushBuyGoodsClass(goodsClass);
                        }
                        break;
                    default:
                        break;
                    }
                }
                // Set once after the loop whether or not a goods class was found; only a
                // JSONException prevents it.
                result.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
