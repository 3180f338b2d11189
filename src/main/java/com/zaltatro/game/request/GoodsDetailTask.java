/*
 * Fetches the detail of one goods item for a given item type and rule token, signs the request,
 * and maps the reply's data object onto a GoodsInfo inside a GoodsDetailResult. fetchGoodsInfo
 * builds one parameter table with request code 59 and appends 59 to requestCodes. It sends the
 * table through a GoodsDetailRequest pointed at GameUrlProvider.getApiUrl(), then reads the result
 * from a GoodsDetailParser. A send failure is caught and printed, so the caller still receives a
 * result, which carries no goods info unless the parser filled it. The parser copies each present
 * field into GoodsInfo and puts a server failure detail into the result's title.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AddressInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.HashUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailTask extends NetworkRequester {

    /**
     * mGoodsInfo stays null unless a successful entry with code 59 and a non-null data object is
     * parsed.
     */
    public static class GoodsDetailResult extends ListItemInfo {

        private GoodsInfo mGoodsInfo;

        public GoodsDetailResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        /**
         * @return goodsInfo
         */
        public GoodsInfo getGoodsInfo() {
            return mGoodsInfo;
        }

        /**
         * @param goodsInfo
         *            要设置的 goodsInfo
         */
        public void setGoodsInfo(GoodsInfo goodsInfo) {
            this.mGoodsInfo = goodsInfo;
        }
    }

    /**
     * Grows by one on every fetchGoodsInfo call on this task; the parser reads at most this many
     * reply entries.
     */
    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    public GoodsDetailTask() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public GoodsDetailResult fetchGoodsInfo(int itemTypeId, String ruleToken) {

        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param1 = new Hashtable<String, Object>();
        param1.put("i", 59);
        param1.put("itemtypeid", itemTypeId);
        param1.put("ruletoken", ruleToken);
        // The string to hash joins the user id, the item type id and the key from GameUtils with
        // no separators, in that order; changing the order or adding separators changes the
        // resulting sign.
        String md5Sign = Environment.getUserId()
                + String.valueOf(itemTypeId) + GameUtils.getSecretKey();
        param1.put("sign", HashUtil.hash(md5Sign).toLowerCase());
        params.add(param1);
        requestCodes.add(59);

        GoodsDetailRequest req = new GoodsDetailRequest();
        GoodsDetailParser parser = new GoodsDetailParser();
        GoodsDetailResult result = new GoodsDetailResult();
        req.setParams(params);
        // Exceptions from sending are printed and swallowed, so getResponseData below still runs
        // and the method returns a result instead of throwing.
        try {
            sendRequest(req, parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parser.getResponseData(result);
        return result;
    }

    private class GoodsDetailRequest extends BaseApiV2Request {

        private GoodsDetailRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    private class GoodsDetailParser extends
            BaseResponseHandler<GoodsDetailResult> {

        private GoodsDetailParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        /**
         * Reads the same entry layout as the request sent: an array of {"i", "res"} objects,
         * stopping at the smaller of the reply length and requestCodes.size().
         */
        @Override
        protected void parseResponse(GoodsDetailResult result, String data) {

            try {
                JSONArray json = new JSONArray(data);
                int size = json.length();
                for (int i = 0; i < size && i < requestCodes.size(); i++) {

                    JSONObject obj = json.getJSONObject(i);
                    JSONObject response = obj.getJSONObject("res");
                    int reqCode = obj.getInt("i");
                    int code = response.getInt("code");
                    // On a failed entry the server's detail text, when present, becomes the result
                    // title so callers can show why the lookup failed; enabled is not set for that
                    // entry.
                    if (code != 1) {
                        if (!response.isNull("detail")) {
                            result.setTitle(response.getString("detail"));
                        }
                        continue;
                    }
                    // A successful entry without data is skipped as well, which leaves the goods
                    // info null.
                    if (response.isNull("data")) {
                        continue;
                    }
                    switch (reqCode) {
                    case 59:
                        JSONObject jsonObj = response.getJSONObject("data");
                        if (jsonObj != null) {
                            GoodsInfo goodsInfo = new GoodsInfo();
                            // parse goods info
                            if (!jsonObj.isNull("itemid")) {
                                goodsInfo.setGoodsId(jsonObj.getInt("itemid"));
                            }

                            if (!jsonObj.isNull("itemtypeid")) {
                                goodsInfo.setGoodsClassId(jsonObj.getInt("itemtypeid"));
                            }
                            if (!jsonObj.isNull("classid")) {
                                goodsInfo.setTag(jsonObj.getInt("classid"));
                            }
                            if (!jsonObj.isNull("image")) {
                                goodsInfo.setIconUrl(jsonObj.getString("image"));
                            }
                            if (!jsonObj.isNull("title")) {
                                goodsInfo.setName(jsonObj.getString("title"));
                            }
                            if (!jsonObj.isNull("cost")) {
                                // The JSON keys differ from the setters here: cost becomes the
                                // need score, num becomes the balance, status becomes the state
                                // and classid above becomes the tag.
                                goodsInfo.setNeedScore(jsonObj.getInt("cost"));
                            }
                            if (!jsonObj.isNull("totalnum")) {
                                goodsInfo.setTotalNum(jsonObj.getInt("totalnum"));
                            }
                            if (!jsonObj.isNull("num")) {
                                goodsInfo.setBalance(jsonObj.getInt("num"));
                            }
                            if (!jsonObj.isNull("status")) {
                                goodsInfo.setState(jsonObj.getInt("status"));
                            }
                            if (!jsonObj.isNull("ext1")) {
                                goodsInfo.setExt1(jsonObj.getString("ext1"));
                            }
                            if (!jsonObj.isNull("ext2")) {
                                // ext2 is read as an address object whose name, tel, province and
                                // street keys must all exist; a missing one throws JSONException
                                // before setGoodsInfo runs, so no goods info is stored for this
                                // reply.
                                JSONObject extJson = jsonObj
                                        .getJSONObject("ext2");
                                AddressInfo addressInfo = new AddressInfo();
                                addressInfo.setName(extJson.getString("name"));
                                addressInfo.setTel(extJson.getString("tel"));
                                addressInfo.setAddressPrev(extJson.getString("province"));
                                addressInfo.setAddressInfo(extJson.getString("street"));
                                goodsInfo.setExt2(addressInfo);
                            }
                            if (!jsonObj.isNull("add_time")) {
                                // add_time is read as a long, so values beyond int range are kept
                                // whole.
                                goodsInfo.setExchangeTime(jsonObj.getLong("add_time"));
                            }
                            result.setGoodsInfo(goodsInfo);
                        }
                        break;
                    default:
                        break;
                    }

                    // Set inside the loop after the switch, so it is true only when at least one
                    // entry had code 1 and non-null data; a reply with only failed entries leaves
                    // it unset but may still set the title.
                    result.setEnabled(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
