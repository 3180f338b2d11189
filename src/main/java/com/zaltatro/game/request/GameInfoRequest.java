/*
 * Builds a batched game-list query for the home page and flattens every successful sub-response
 * into one AppInfo list. On page 1 it asks for three featured lists (codes 14, 15 and 1804) ahead
 * of the paged full list (13); later pages ask for 13 alone. The parser appends the items of each
 * successful entry to the same list in reply order. It records the sizes of the three featured
 * lists in counts, which callers need to tell the sections apart. requestCodes, filled by
 * fetchGameInfo, caps how many reply entries the parser reads.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.GiftInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页游戏相关数据请求 (推荐应用，精选游戏，新游首发)
 *
 */
public class GameInfoRequest extends NetworkRequester {
    /**
     * Appended to on every fetch; its size is the parser's upper bound on reply entries.
     */
    private ArrayList<Integer> requestCodes;


    public static class GameInfoResult extends ListItemInfo {
        private ArrayList<AppInfo> appList;

        public int[] getCounts() {
            return counts;
        }

        /**
         * An entry stays 0 when its section was not requested, its sub-response failed, or its
         * data was null.
         */
        private int[] counts = new int[3];// 0:推荐应用游戏数量 1:精品游戏数量 2:最新发布游戏数量

        public ArrayList<AppInfo> getAppList() {
            return appList;
        }

        public void setAppList(ArrayList<AppInfo> appList) {
            this.appList = appList;
        }

    }

    public GameInfoRequest() {
        requestCodes = new ArrayList<Integer>();
    }

    public GameInfoResult fetchGameInfo(int userId, String corePackages, int page, int pagesize)
            throws Exception {
        ArrayList<Hashtable<String, Object>> tables = new ArrayList<Hashtable<String, Object>>();
        // Featured sections are requested only on page 1, so later pages return just the full-list
        // slice, with counts left at 0.
        if (page == 1) {
            Hashtable<String, Object> query14 = new Hashtable<String, Object>();
            query14.put("i", 14);// 推荐应用
            query14.put("platform", 1);
            query14.put("userid", userId);
            // Only sub-request 14 carries the caller's package list.
            query14.put("packagelist", corePackages);
            tables.add(query14);
            requestCodes.add(14);

            Hashtable<String, Object> query15 = new Hashtable<String, Object>();
            query15.put("i", 15);// 精品游戏
            query15.put("platform", 1);
            query15.put("userid", userId);
            tables.add(query15);
            requestCodes.add(15);

            Hashtable<String, Object> query1804 = new Hashtable<String, Object>();
            query1804.put("i", 1804);// 最新发布
            query1804.put("platform", 1);
            query1804.put("userid", userId);
            tables.add(query1804);
            requestCodes.add(1804);
        }

        // The paged full list goes last, so on page 1 its items follow the featured ones if the
        // reply keeps request order.
        Hashtable<String, Object> query13 = new Hashtable<String, Object>();
        query13.put("i", 13);// 全部应用
        query13.put("platform", 1);
        query13.put("userid", userId);
        query13.put("page", page);
        query13.put("pagesize", pagesize);
        tables.add(query13);
        requestCodes.add(13);

        GameInfoUrl url = new GameInfoUrl();
        ResponsePackage mHandler = new GameInfoParser();
        GameInfoResult result = new GameInfoResult();

        url.setParams(tables);

        sendRequest(url, mHandler);
        mHandler.getResponseData(result);

        return result;
    }

    private class GameInfoUrl extends BaseApiV2Request {

        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }

    }


    private class GameInfoParser extends BaseResponseHandler<GameInfoResult> {

        @Override
        protected void parseResponse(GameInfoResult result, String response) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int length = jsonArray.length();
                // Created on the first entry with res.code 1, even one whose data is null; if no
                // entry succeeds it stays null and appList is set to null.
                ArrayList<AppInfo> tmpAppList = null;
                for (int i = 0; (i < length) && (i < requestCodes.size()); i++) {
                    JSONObject tmpObj = jsonArray.getJSONObject(i);
                    JSONObject resObj = tmpObj.getJSONObject("res");
                    int resCode = tmpObj.getInt("i");
                    int isOk = resObj.getInt("code");
                    if (isOk == 1) {
                        if (tmpAppList == null) {
                            tmpAppList = new ArrayList<AppInfo>();
                        }

                        if (!resObj.isNull("data")) {
                            JSONArray dataArray = resObj.getJSONArray("data");
                            if (dataArray != null) {
                                int dataLength = dataArray.length();
                                // Worked split: if the reply keeps request order and counts end as
                                // {3, 5, 2}, list items 0-2 come from 14, items 3-7 from 15, items
                                // 8-9 from 1804, and the rest from 13.
                                if (resCode == 14) {
                                    result.getCounts()[0] = dataLength;
                                }
                                if (resCode == 15) {
                                    result.getCounts()[1] = dataLength;
                                }
                                if (resCode == 1804) {
                                    result.getCounts()[2] = dataLength;
                                }
                                for (int j = 0; j < dataLength; j++) {
                                    JSONObject obj = dataArray.getJSONObject(j);
                                    // getJSONObject throws when "game" is missing, which ends the
                                    // whole parse in the catch; a missing "giftList" below does
                                    // the same.
                                    JSONObject gameObj = obj.getJSONObject("game");
                                    AppInfo appInfo = new AppInfo(3);
                                    if (gameObj != null) {
                                        AppInfo.fillFromJson(appInfo, gameObj);
                                    }

                                    // Every AppInfo gets a gift list, which is empty when giftList
                                    // has no elements.
                                    ArrayList<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
                                    JSONArray giftArray = obj.getJSONArray("giftList");
                                    if (giftArray != null) {
                                        int giftLength = giftArray.length();
                                        for (int k = 0; k < giftLength; k++) {
                                            JSONObject giftObj = giftArray.getJSONObject(k);
                                            GiftInfo giftInfo = new GiftInfo();
                                            GiftInfo.fillFromJson(giftInfo, giftObj);
                                            giftInfos.add(giftInfo);
                                        }
                                    }
                                    appInfo.setGiftInfos(giftInfos);
                                    tmpAppList.add(appInfo);
                                }
                            }
                        }

                    }
                }

                // Set only after the loop, so a JSONException anywhere discards every entry parsed
                // so far and leaves appList unset.
                result.setAppList(tmpAppList);
                result.setEnabled(true);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
