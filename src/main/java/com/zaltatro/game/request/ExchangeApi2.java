/*
 * Exchanges one goods item with request code 1902 and reports the exchanged item together with the
 * user's remaining score and youbi. requestExchange builds the ExchangeRequest first, because that
 * request's timestamp goes into the signature. It then fills one parameter table with the code,
 * the item type and the password, signs it, records 1902 and sends it. ExchangeResponseParser
 * stores the server code and detail for failed entries, or builds a GoodsInfo and the user
 * balances for a successful 1902 entry. Send errors are caught, so the method always returns an
 * ExchangeResult.
 */
package com.zaltatro.game.request;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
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

/**
 * 兑换物品接口
 */
public class ExchangeApi2 extends NetworkRequester {
    /**
     * Request codes sent through this instance; the parser reads at most this many reply entries.
     */
    private ArrayList<Integer> requestCodes;

    /**
     * Outcome of one exchange: the goods received, a success flag and the user's score and youbi
     * as returned with the item. On failure the inherited index and title hold the server code and
     * detail.
     */
    public static class ExchangeResult extends ListItemInfo {
        private GoodsInfo goods;
        private boolean success;
        private int userScore;
        private int userYoubi;

        public ExchangeResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public int getUserScore() {
            return userScore;
        }

        public void setUserScore(int userScore) {
            this.userScore = userScore;
        }

        public int getUserYoubi() {
            return userYoubi;
        }

        public void setUserYoubi(int userYoubi) {
            this.userYoubi = userYoubi;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public GoodsInfo getGoods() {
            return goods;
        }

        public void setGoods(GoodsInfo goods) {
            this.goods = goods;
        }
    }

    public ExchangeApi2() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestCodes = new ArrayList<Integer>();
    }

    /**
     * 标识：1902，兑换物品
     * <p/>
     * sign 由 itemtypeid、用户 id、paypwd、时间戳与密钥拼接后哈希并转为小写
     */
    public ExchangeResult requestExchange(int classId, String payPwd) {
        // Created before the signature is built, because the signature uses this request's
        // timestamp.
        ExchangeRequest request = new ExchangeRequest();
        ResponsePackage handler = new ExchangeResponseParser();
        ExchangeResult result = new ExchangeResult();
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("i", 1902);

        param.put("itemtypeid", classId);
        // A null or empty password is sent as an empty string, and the signature applies the same
        // rule, so the two always agree.
        param.put("paypwd", TextUtils.isEmpty(payPwd) ? "" : payPwd);
        // The signature text is classId, user id, password, timestamp and secret key joined with
        // no separators. For example, classId 5, user 1001 and an empty password give text
        // starting with "51001", followed directly by the timestamp.
        StringBuffer buffer = new StringBuffer();
        buffer.append(classId);
        buffer.append(String.valueOf(Environment.getUserId()));
        buffer.append(TextUtils.isEmpty(payPwd) ? "" : payPwd);
        // The timestamp is read from the same request object that is sent.
        buffer.append(request.getTimestamp());
        buffer.append(GameUtils.getSecretKey());
        String sign = HashUtil.hash(buffer.toString()).toLowerCase();
        param.put("sign", sign);
        params.add(param);
        requestCodes.add(1902);
        request.setParams(params);
        // A send failure is only printed. The method still calls getResponseData and returns a
        // result, so callers check isSuccess or isEnabled rather than catch.
        try {
            sendRequest(request, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.getResponseData(result);
        return result;
    }

    private class ExchangeResponseParser extends BaseResponseHandler<ExchangeResult> {

        private ExchangeResponseParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(ExchangeResult responseResult, String responseContent) {
            try {
                JSONArray responseArray = new JSONArray(responseContent);
                int length = responseArray.length();
                for (int i = 0; i < length && i < requestCodes.size(); ++i) {
                    JSONObject itemJson = responseArray.getJSONObject(i);
                    JSONObject res = itemJson.getJSONObject("res");
                    int requestCode = itemJson.getInt("i");
                    int code = res.getInt("code");
                    // For a failed entry the server code goes into index and the detail text into
                    // title, so the caller can show why the exchange was refused.
                    if (code != 1) {
                        responseResult.setIndex(res.getInt("code"));
                        if (!res.isNull("detail")) {
                            responseResult.setTitle(res.optString("detail"));
                        }
                        continue;
                    }
                    // A successful entry with null data leaves the result unchanged and not
                    // enabled.
                    if (res.isNull("data"))
                        continue;
                    if (requestCode == 1902) {
                        JSONObject dataJson = res.getJSONObject("data");
                        if (dataJson != null) {
                            GoodsInfo goods = new GoodsInfo();
                            // code is 1 at this point, so success becomes true.
                            responseResult.setSuccess(res.getInt("code") == 1);
                            // The opt getters give 0 or an empty string for missing fields instead
                            // of throwing.
                            goods.setGoodsId(dataJson.optInt("itemid"));
                            goods.setGoodsClassId(dataJson.optInt("itemtypeid"));
                            goods.setTag(dataJson.optInt("classid"));
                            goods.setIconUrl(dataJson.optString("image"));
                            goods.setName(dataJson.optString("title"));
                            goods.setNeedScore(dataJson.optInt("cost"));
                            goods.setYoubi(dataJson.optInt("youbi"));
                            goods.setBalance(dataJson.optInt("num"));
                            goods.setState(dataJson.optInt("status"));
                            goods.setExt1(dataJson.optString("ext1"));

                            // ext2 is optional here. When it is an object, each of name, tel,
                            // province and street must be present, or getString throws and parsing
                            // stops.
                            JSONObject ext2 = dataJson.optJSONObject("ext2");
                            if (ext2 != null) {
                                AddressInfo address = new AddressInfo();
                                address.setName(ext2.getString("name"));
                                address.setTel(ext2.getString("tel"));
                                address.setAddressPrev(ext2.getString("province"));
                                address.setAddressInfo(ext2.getString("street"));
                                goods.setExt2(address);
                            }
                            // add_time is read as a long and becomes 0 when absent.
                            goods.setExchangeTime(dataJson.optLong("add_time"));
                            responseResult.setGoods(goods);
                            responseResult.setUserScore(dataJson.optInt("user_score"));
                            responseResult.setUserYoubi(dataJson.optInt("user_youbi"));
                        }
                        // Only a 1902 entry with code 1 and data sets enabled; failed entries
                        // never do.
                        responseResult.setEnabled(true);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class ExchangeRequest extends BaseApiV2Request {

        private ExchangeRequest() {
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
