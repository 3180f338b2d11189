/*
 * Sends a draw request with code 42 and turns the reply into a list of drawn goods. requestDraw
 * builds one parameter table holding the code, the draw count and a lowercase hash signature, and
 * records 42 in requestCodes. It then sends the table through the inherited sendRequest with a
 * DrawRequest aimed at the game API URL and asks the handler to fill a GoodsListResult.
 * DrawResponseParser walks the JSON array of replies, keeps entries whose code is 1 and whose data
 * is present, and maps each data item to a GoodsInfo. requestCodes is shared by the outer instance
 * and its inner parser.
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
 * 抽奖Api接口
 */
public class DrawGoodsApi extends NetworkRequester {
    public static int PAGE_SIZE = 10;
    /**
     * Codes of the requests sent through this instance. The parser reads no more reply entries
     * than this list holds, so a code has to be added before sendRequest; with an empty list the
     * parse loop runs zero times.
     */
    private ArrayList<Integer> requestCodes;

    /**
     * Result of a draw; goodsList stays null until the parser accepts an entry with code 1 and
     * non-null data.
     */
    public static class GoodsListResult extends ListItemInfo {
        ArrayList<GoodsInfo> goodsList;

        public GoodsListResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public ArrayList<GoodsInfo> getGoodsList() {
            return goodsList;
        }

        public void setGoodsList(ArrayList<GoodsInfo> goodsList) {
            this.goodsList = goodsList;
        }
    }

    public static int DEFAULT_VERSION = 1;

    /** drawnum：单抽、十连抽 */
    public static final int DRAW_ONCE = 1;
    public static final int DRAW_TEN_TIMES = 10;

    /**
     * 标识：42，请求抽奖
     * <p/>
     * sign 由 offset、drawnum 与密钥拼接后哈希并转为小写
     */
    public GoodsListResult requestDraw(int offset, int drawnum) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("i", 42);

        param.put("drawnum", drawnum);
        // The signature input is offset and drawnum as decimal text followed by the secret key, so
        // offset 0 with drawnum 10 gives text starting with "010". offset goes only into this
        // signature and is not put into the parameter table.
        String sign = HashUtil.hash(String.valueOf(offset) + String.valueOf(drawnum) + GameUtils.getSecretKey())
                .toLowerCase();
        param.put("sign", sign);
        params.add(param);
        // Adding 42 here lets the parser read one more reply entry.
        requestCodes.add(42);
        DrawRequest request = new DrawRequest();
        ResponsePackage handler = new DrawResponseParser();
        GoodsListResult result = new GoodsListResult();
        request.setParams(params);
        // A failure inside sendRequest propagates out of requestDraw, which declares throws
        // Exception, so getResponseData is not reached.
        sendRequest(request, handler);
        // Copies what the parser produced into result, the object returned to the caller.
        handler.getResponseData(result);
        return result;
    }

    public DrawGoodsApi() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestCodes = new ArrayList<Integer>();
    }

    private class DrawResponseParser extends BaseResponseHandler<GoodsListResult> {

        private DrawResponseParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(GoodsListResult responseResult, String responseContent) {
            try {
                JSONArray responseArray = new JSONArray(responseContent);
                int length = responseArray.length();
                // The loop stops at whichever is shorter: the reply array or the list of recorded
                // request codes.
                for (int i = 0; i < length && i < requestCodes.size(); ++i) {
                    JSONObject itemJson = responseArray.getJSONObject(i);
                    JSONObject res = itemJson.getJSONObject("res");
                    int requestCode = itemJson.getInt("i");
                    int code = res.getInt("code");
                    // An entry with a code other than 1, or with null data, is skipped and leaves
                    // goodsList as it was.
                    if (code != 1 || res.isNull("data"))
                        continue;
                    ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
                    // A new list is created for every accepted entry, so an accepted entry whose
                    // code is not 42 still sets an empty list.
                    if (requestCode == 42) {
                        JSONArray items = res.getJSONArray("data");
                        if (items != null) {
                            int dataCount = items.length();
                            for (int j = 0; j < dataCount; ++j) {
                                JSONObject dataJson = items.getJSONObject(j);
                                GoodsInfo item = new GoodsInfo();
                                // Each field is copied only when present and non-null; absent
                                // fields keep the GoodsInfo defaults.
                                if (!dataJson.isNull("itemid"))
                                    item.setGoodsId(dataJson.getInt("itemid"));
                                if (!dataJson.isNull("title"))
                                    item.setName(dataJson.getString("title"));
                                if (!dataJson.isNull("classid"))
                                    item.setTag(dataJson.getInt("classid"));
                                if (!dataJson.isNull("itemtypeid"))
                                    item.setGoodsClassId(dataJson.getInt("itemtypeid"));
                                if (!dataJson.isNull("desc"))
                                    item.setDetail(dataJson.getString("desc"));
                                if (!dataJson.isNull("ext1"))
                                    item.setExt1(dataJson.getString("ext1"));
                                if (!dataJson.isNull("ext2")) {
                                    // optJSONObject gives null when ext2 is not an object, which
                                    // leaves the address unset. A missing name, tel, province or
                                    // street makes getString throw, and that ends the whole parse.
                                    JSONObject ext2 = dataJson.optJSONObject("ext2");
                                    if (ext2 != null) {
                                        AddressInfo address = new AddressInfo();
                                        address.setName(ext2.getString("name"));
                                        address.setTel(ext2.getString("tel"));
                                        address.setAddressPrev(ext2.getString("province"));
                                        address.setAddressInfo(ext2.getString("street"));
                                        item.setExt2(address);
                                    }
                                }
                                goodsList.add(item);
                            }
                        }
                    }
                    // A later accepted entry replaces the list set by an earlier one.
                    responseResult.setGoodsList(goodsList);
                }

                // Set once the loop finishes without a JSON error, even if no entry was accepted.
                // A JSONException skips it.
                responseResult.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private class DrawRequest extends BaseApiV2Request {

        private DrawRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            // Every request class in these APIs posts to the same game API URL; the operation is
            // chosen by the "i" parameter.
            return GameUrlProvider.getApiUrl();
        }
    }
}
