/*
 * Fetches one page of the exchange catalogue with request code 45. The reply's dataflag decides
 * whether the page holds goods items (1) or categories (2). requestGoodsPage sends the page number
 * and size, catches send errors and returns a GoodsPageResult filled by GoodsPageResponseParser.
 * While parsing goods, the parser uses isRecorded and recordItem to keep a comma-separated list of
 * item ids in GameConfig. An item flagged new by the server is therefore tagged new only the first
 * time it is seen.
 */
package com.zaltatro.game.request;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AddressInfo;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.prefs.GameConfig;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换物品列表接口
 */
public class GoodsListApi extends NetworkRequester {
    /**
     * Request codes sent through this instance; the parser reads at most this many reply entries.
     */
    private ArrayList<Integer> requestCodes;

    /**
     * dataFlag says which list is filled: 1 fills goodsList, 2 fills classList. For any other
     * value both lists stay null.
     */
    public static class GoodsPageResult extends ListItemInfo {
        private ArrayList<GoodsInfo> goodsList;
        private int dataFlag;
        private ArrayList<ExchangeGoodsClassInfo> classList;

        public GoodsPageResult() {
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

        public int getDataFlag() {
            return dataFlag;
        }

        public void setDataFlag(int dataFlag) {
            this.dataFlag = dataFlag;
        }

        public ArrayList<ExchangeGoodsClassInfo> getClassList() {
            return classList;
        }

        public void setClassList(ArrayList<ExchangeGoodsClassInfo> classList) {
            this.classList = classList;
        }
    }

    public GoodsListApi() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestCodes = new ArrayList<Integer>();
    }

    /**
     * 标识：45，分页获取兑换物品列表
     */
    public GoodsPageResult requestGoodsPage(int page, int pageSize) {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("i", 45);

        // page and pagesize are sent as given, with no range check and no signature.
        param.put("page", page);
        param.put("pagesize", pageSize);

        params.add(param);
        requestCodes.add(45);
        GoodsPageRequest request = new GoodsPageRequest();
        ResponsePackage handler = new GoodsPageResponseParser();
        GoodsPageResult result = new GoodsPageResult();
        request.setParams(params);
        // A send failure is only printed, and the method still returns the result from
        // getResponseData.
        try {
            sendRequest(request, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.getResponseData(result);
        return result;
    }

    /**
     * Splits the stored id list on commas and compares each part by exact string equality, so "12"
     * does not match a stored "123". A null or empty stored list gives false.
     */
    private boolean isRecorded(String itemId) {
        String ids = GameConfig.getInstance().getNewRecordIds();
        if (!TextUtils.isEmpty(ids)) {
            String[] items = ids.split(",");
            if (items != null && items.length > 0) {
                for (String recordedId : items) {
                    if (recordedId != null) {
                        if (recordedId.equals(itemId))
                            return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Appends itemId only when it is not yet stored and writes the list back in every case; an
     * empty itemId does nothing. For example, stored "3,7" plus "9" becomes "3,7,9", and an empty
     * store plus "9" becomes "9".
     */
    private void recordItem(String itemId) {
        if (!TextUtils.isEmpty(itemId)) {
            String ids = GameConfig.getInstance().getNewRecordIds();
            StringBuffer buffer = new StringBuffer(ids);
            if (!isRecorded(itemId)) {
                if (buffer.length() == 0)
                    buffer.append(String.valueOf(itemId));
                else
                    buffer.append(",").append(itemId);
            }
            GameConfig.getInstance().setNewRecordIds(buffer.toString());
        }
    }

    private class GoodsPageResponseParser extends BaseResponseHandler<GoodsPageResult> {

        private GoodsPageResponseParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(GoodsPageResult responseResult, String responseContent) {
            try {
                JSONArray responseArray = new JSONArray(responseContent);
                int length = responseArray.length();
                // Bounded by both the reply length and the number of recorded request codes.
                for (int i = 0; i < length && i < requestCodes.size(); ++i) {
                    JSONObject itemJson = responseArray.getJSONObject(i);
                    JSONObject res = itemJson.getJSONObject("res");
                    int requestCode = itemJson.getInt("i");
                    int code = res.getInt("code");
                    // Entries with a code other than 1, or with null data, are ignored.
                    if (code != 1 || res.isNull("data"))
                        continue;
                    if (requestCode == 45) {
                        JSONObject dataJson = res.getJSONObject("data");
                        if (dataJson != null) {
                            // getInt throws if dataflag is missing, and that ends parsing for the
                            // whole reply.
                            int dataFlag = dataJson.getInt("dataflag");
                            responseResult.setDataFlag(dataFlag);
                            JSONArray datalist = dataJson.getJSONArray("datalist");
                            int dataCount = datalist.length();
                            // Only flags 1 and 2 build a list.
                            if (dataFlag == 1) {
                                ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
                                for (int j = 0; j < dataCount; ++j) {
                                    JSONObject goodsJson = datalist.getJSONObject(j);
                                    GoodsInfo item = new GoodsInfo();
                                    if (!goodsJson.isNull("itemid")) {
                                        int itemId = goodsJson.getInt("itemid");
                                        item.setGoodsId(itemId);
                                        // When isnew is absent, newTag is left at its GoodsInfo
                                        // default.
                                        if (!goodsJson.isNull("isnew")) {
                                            // isnew 为 1 表示显示新标签，每个物品只标记一次
                                            boolean isNew = goodsJson.getInt("isnew") == 1;
                                            // The first time item 12 arrives with isnew 1 it is
                                            // tagged 1 and "12" is stored. Any later reply for
                                            // item 12 tags it 0, even if the server still sends
                                            // isnew 1.
                                            if (isNew && !isRecorded(String.valueOf(itemId))) {
                                                item.setNewTag(1);
                                                // The id is written to GameConfig during parsing, so
                                                // it counts as seen even if the caller never shows
                                                // this page.
                                                recordItem(String.valueOf(itemId));// 记录此物品已标记为新物品
                                            } else {
                                                item.setNewTag(0);
                                            }
                                        }
                                    }
                                    if (!goodsJson.isNull("image"))
                                        item.setIconUrl(goodsJson.getString("image"));
                                    if (!goodsJson.isNull("title"))
                                        item.setName(goodsJson.getString("title"));
                                    if (!goodsJson.isNull("cost"))
                                        item.setNeedScore(goodsJson.getInt("cost"));
                                    if (!goodsJson.isNull("classid"))
                                        item.setTag(goodsJson.getInt("classid"));
                                    if (!goodsJson.isNull("itemtypeid"))
                                        item.setGoodsClassId(goodsJson.getInt("itemtypeid"));
                                    if (!goodsJson.isNull("desc"))
                                        item.setDetail(goodsJson.getString("desc"));
                                    if (!goodsJson.isNull("ext1"))
                                        item.setExt1(goodsJson.getString("ext1"));
                                    if (!goodsJson.isNull("fromchannel"))
                                        item.setFromChannel(goodsJson.getString("fromchannel"));
                                    // Here ext2 must be an object holding name, tel, province and
                                    // street; otherwise getJSONObject or getString throws and
                                    // parsing ends.
                                    if (!goodsJson.isNull("ext2")) {
                                        JSONObject ext2 = goodsJson.getJSONObject("ext2");
                                        AddressInfo address = new AddressInfo();
                                        address.setName(ext2.getString("name"));
                                        address.setTel(ext2.getString("tel"));
                                        address.setAddressPrev(ext2.getString("province"));
                                        address.setAddressInfo(ext2.getString("street"));
                                        item.setExt2(address);
                                    }
                                    if (!goodsJson.isNull("add_time")) {
                                        long time = goodsJson.getLong("add_time");
                                        item.setExchangeTime(time);
                                    }
                                    goodsList.add(item);
                                }
                                responseResult.setGoodsList(goodsList);
                            } else if (dataFlag == 2) {
                                ArrayList<ExchangeGoodsClassInfo> classList = new ArrayList<ExchangeGoodsClassInfo>();
                                for (int j = 0; j < dataCount; ++j) {
                                    JSONObject classJson = datalist.getJSONObject(j);
                                    ExchangeGoodsClassInfo classInfo = ExchangeGoodsClassInfo.fromJson(classJson);
                                    if (classInfo != null)
                                        classList.add(classInfo);
                                }
                                responseResult.setClassList(classList);
                            }
                        }
                    }
                    // Set inside the loop for every entry with code 1 and data, including entries
                    // whose code is not 45.
                    responseResult.setEnabled(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class GoodsPageRequest extends BaseApiV2Request {

        private GoodsPageRequest() {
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
