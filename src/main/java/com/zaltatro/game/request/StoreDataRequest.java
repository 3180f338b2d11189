/*
 * Loads the points-store page from the game API in one batched request and fills a StoreDataResult
 * with rush-buy goods, ScoreStoreItemInfo items, IndianaGoodsClassInfo goods, a total and banners.
 * fetchStoreData always asks for codes 70 and 1901; when secondUpdate is false it also asks for
 * 2001, 35, and banners of type 14. The parser routes each reply entry by its "i" value and uses
 * only entries whose res.code is 1. It reads no more entries than requestCodes holds, so
 * requestCodes must be filled before the send.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.entity.IndianaGoodsClassInfo;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.entity.ScoreStoreItemInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城请求
 *
 */
public class StoreDataRequest extends NetworkRequester {

    /**
     * Appended to on every fetch; the parser only uses its size, as a bound on reply entries.
     */
    private ArrayList<Integer> requestCodes;

    public static class StoreDataResult extends ListItemInfo {

        /**
         * Stays null unless 1901 succeeds with at least one item that fromJson can parse.
         */
        private ArrayList<ScoreStoreItemInfo> scoreStoreItems;
        /**
         * Stays null unless 2001 is requested and yields at least one parsed item.
         */
        private ArrayList<IndianaGoodsClassInfo> indianaGoods;
        /**
         * Set to a list, possibly empty, whenever 70 succeeds.
         */
        private ArrayList<RushBuyGoodsClassInfo> rushBuyGoods;
        private ArrayList<BannerInfo> banners;
        /**
         * Left at 0 unless 35 is requested and returns non-null data.
         */
        private int total;

        public ArrayList<BannerInfo> getBanners() {
            return banners;
        }

        public void setBanners(ArrayList<BannerInfo> banners) {
            this.banners = banners;
        }

        public ArrayList<IndianaGoodsClassInfo> getIndianaGoods() {
            return indianaGoods;
        }

        public void setIndianaGoods(ArrayList<IndianaGoodsClassInfo> indianaGoods) {
            this.indianaGoods = indianaGoods;
        }

        public ArrayList<RushBuyGoodsClassInfo> getRushBuyGoods() {
            return rushBuyGoods;
        }

        public void setRushBuyGoods(ArrayList<RushBuyGoodsClassInfo> rushBuyGoods) {
            this.rushBuyGoods = rushBuyGoods;
        }

        public ArrayList<ScoreStoreItemInfo> getScoreStoreItems() {
            return scoreStoreItems;
        }

        public void setScoreStoreItems(ArrayList<ScoreStoreItemInfo> scoreStoreItems) {
            this.scoreStoreItems = scoreStoreItems;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }

    public StoreDataRequest() {
        requestCodes = new ArrayList<Integer>();
    }

    public StoreDataResult fetchStoreData(boolean secondUpdate) throws Exception {
        ArrayList<Hashtable<String, Object>> tables = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> query70 = new Hashtable<String, Object>();
        query70.put("i", 70);
        // The page size is fixed at 10; callers cannot change the paging of this query.
        query70.put("pagesize", 10);
        query70.put("page", 0);// 可选，默认0：获取第一页抢购，
        query70.put("limit", 5);// 可选，默认5，第一页的商品个数。
        query70.put("type", 1);// 可选，默认1
        tables.add(query70);
        requestCodes.add(70);

        Hashtable<String, Object> query1901 = new Hashtable<String, Object>();
        query1901.put("i", 1901);
        tables.add(query1901);
        requestCodes.add(1901);

        // With secondUpdate true the batch is just [70, 1901], so banners, the
        // IndianaGoodsClassInfo list and the total stay null or 0 in the result.
        if (!secondUpdate) {
            Hashtable<String, Object> query2001 = new Hashtable<String, Object>();
            query2001.put("i", 2001);
            tables.add(query2001);
            requestCodes.add(2001);

            Hashtable<String, Object> query35 = new Hashtable<String, Object>();
            query35.put("i", 35);
            tables.add(query35);
            requestCodes.add(35);

            Hashtable<String, Object> query1074 = new Hashtable<String, Object>();
            query1074.put("i", 1074);
            // This query uses banner type 14; the circle list asks for type 7.
            query1074.put("bannertypeid", 14);
            tables.add(query1074);
            requestCodes.add(1074);
        }

        StoreDataUrl url = new StoreDataUrl();
        ResponsePackage mHandler = new StoreDataParser();
        StoreDataResult result = new StoreDataResult();

        url.setParams(tables);

        // The parser is handed to sendRequest before getResponseData fills result, so result must
        // not be read before this returns.
        sendRequest(url, mHandler);
        mHandler.getResponseData(result);

        return result;
    }


    private class StoreDataParser extends BaseResponseHandler<StoreDataResult> {

        @Override
        protected void parseResponse(StoreDataResult result, String response) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int length = jsonArray.length();
                // On a fresh instance with secondUpdate true, requestCodes holds two codes, so
                // only the first two reply entries are read even if the server returns more.
                for (int i = 0; (i < length) && (i < requestCodes.size()); i++) {
                    JSONObject tmpObj = jsonArray.getJSONObject(i);
                    JSONObject resObj = tmpObj.getJSONObject("res");
                    int resCode = tmpObj.getInt("i");
                    int isOk = resObj.getInt("code");
                    if (isOk == 1) {
                        if (resCode == 70) {
                            // 抢购
                            ArrayList<RushBuyGoodsClassInfo> tmpRushBuyGoods = new ArrayList<RushBuyGoodsClassInfo>();
                            if (!resObj.isNull("data")) {
                                JSONArray dataArray = resObj.getJSONArray("data");
                                if (dataArray != null) {
                                    // Null results from fromJson are dropped, so the list can be
                                    // shorter than data.
                                    for (int j = 0; j < dataArray.length(); j++) {
                                        RushBuyGoodsClassInfo info = RushBuyGoodsClassInfo
                                                .fromJson(dataArray.getJSONObject(j));
                                        if (info != null) {
                                            tmpRushBuyGoods.add(info);
                                        }
                                    }
                                }

                            }
                            result.setRushBuyGoods(tmpRushBuyGoods);
                        } else if (resCode == 1901) {
                            // 积分商品
                            JSONArray dataArray = resObj.optJSONArray("data");
                            // optJSONArray yields null instead of throwing when data is missing or
                            // not an array, so a bad field here skips this section without
                            // aborting the parse.
                            if (dataArray != null && dataArray.length() > 0) {
                                ArrayList<ScoreStoreItemInfo> tmpScoreStoreItems =
                                        new ArrayList<ScoreStoreItemInfo>();
                                int n = dataArray.length();
                                for (int h = 0; h < n; h++) {
                                    ScoreStoreItemInfo info = ScoreStoreItemInfo.fromJson(dataArray
                                            .optJSONObject(h));
                                    if (info != null) {
                                        tmpScoreStoreItems.add(info);
                                    }
                                }
                                // When every item fails to parse, scoreStoreItems stays null
                                // rather than empty, unlike the rush-buy list.
                                if (tmpScoreStoreItems.size() > 0) {
                                    result.setScoreStoreItems(tmpScoreStoreItems);
                                }
                            }
                        } else if (resCode == 2001) {
                            // 夺宝
                            JSONArray dataArray = resObj.optJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                ArrayList<IndianaGoodsClassInfo> tmpIndianaGoods =
                                        new ArrayList<IndianaGoodsClassInfo>();
                                int n = dataArray.length();
                                for (int h = 0; h < n; h++) {
                                    IndianaGoodsClassInfo info = IndianaGoodsClassInfo
                                            .parseFromJson(dataArray.optJSONObject(h));
                                    if (info != null) {
                                        tmpIndianaGoods.add(info);
                                    }
                                }
                                // Same rule as for 1901: nothing is set unless at least one item
                                // parsed.
                                if (tmpIndianaGoods.size() > 0) {
                                    result.setIndianaGoods(tmpIndianaGoods);
                                }
                            }
                        } else if (resCode == 35) {
                            // isNull guards against a JSON null, but getInt still throws if data
                            // is non-numeric, which ends the parse.
                            if (!resObj.isNull("data")) {
                                result.setTotal(resObj.getInt("data"));
                            }
                        } else if (resCode == 1074) {
                            // getJSONArray throws when data is missing or not an array; unlike the
                            // opt calls above, that aborts the whole parse and skips setEnabled.
                            JSONArray dataArray = resObj.getJSONArray("data");
                            if (dataArray != null) {
                                ArrayList<BannerInfo> bannerInfos = new ArrayList<BannerInfo>();
                                int k = dataArray.length();
                                for (int m = 0; m < k; m++) {
                                    bannerInfos.add(BannerInfo.fromJson(dataArray.getJSONObject(m)));
                                }
                                result.setBanners(bannerInfos);
                            }
                        }
                    }
                }
                // Reached only when no JSONException occurred, even if every sub-response failed.
                result.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private class StoreDataUrl extends BaseApiV2Request {

        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }

    }
}
