/*
 * Loads the home screen data as one batched request and returns it in a HomeDataResult.
 * fetchHomeData queues three sub-requests, with ids 2109, 2103 and 2105, plus a banner request, id
 * 1074, on the first page only, and records each id in requestIds. The entries are sent together
 * in one call. HomeDataResponseHandler then walks the reply array and routes each entry by its own
 * "i" field to one of four result lists. A list stays null when its entry is missing, failed or
 * lacks data.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.entity.ServerInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataRequest extends NetworkRequester {

    /**
     * Records one id per queued table. Its size caps how many reply entries the parser reads.
     */
    private ArrayList<Integer> requestIds = new ArrayList<Integer>();

    /**
     * pageIndex and pageSize apply only to the 2109 table. The 2105 table always asks for page 1
     * with 4 items.
     */
    public HomeDataResult fetchHomeData(int pageIndex, int pageSize) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        hashTable.put("i", 2109);
        hashTable.put("page", pageIndex);
        hashTable.put("pagesize", pageSize);
        params.add(hashTable);
        requestIds.add(2109);

        hashTable = new Hashtable<String, Object>();
        hashTable.put("i", 2103);
        params.add(hashTable);
        requestIds.add(2103);

        hashTable = new Hashtable<String, Object>();
        hashTable.put("i", 2105);
        hashTable.put("page", 1);
        hashTable.put("pagesize", 4);
        params.add(hashTable);
        requestIds.add(2105);

        // Banners are requested only when pageIndex is 1. For example, pageIndex 2 sends three
        // tables, and requestIds grows by three rather than four.
        if (pageIndex == 1) {
            hashTable = new Hashtable<String, Object>();
            hashTable.put("i", 1074);
            hashTable.put("bannertypeid", 16);
            params.add(hashTable);
            requestIds.add(1074);
        }

        HomeDataUrl url = new HomeDataUrl();
        ResponsePackage handler = new HomeDataResponseHandler();

        HomeDataResult result = new HomeDataResult();
        url.setParams(params);

        // Any exception from sendRequest leaves through the throws clause before getResponseData
        // runs.
        this.sendRequest(url, handler);
        handler.getResponseData(result);
        return result;
    }

    private class HomeDataUrl extends BaseApiV2Request {

        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    private class HomeDataResponseHandler extends BaseResponseHandler<HomeDataResult> {

        @Override
        protected void parseResponse(HomeDataResult result, String response) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int len = jsonArray.length();
                int code;
                // Entries are dispatched by their "i" value, not by position, so the reply may
                // list them in any order. The loop still stops after as many entries as requestIds
                // holds.
                for (int i = 0; i < len && i < requestIds.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject resJsonObject = jsonObject.getJSONObject("res");
                    int requestId = jsonObject.getInt("i");

                    code = resJsonObject.getInt("code");
                    if (code == 1) {
                        // A fresh list is made for every entry, but only the 2109 branch stores
                        // it.
                        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
                        ArrayList<BannerInfo> banners = null;
                        // An entry whose data is JSON null is skipped completely, including the
                        // enabled flag below.
                        if (! resJsonObject.isNull("data")) {
                            if (requestId == 2109) {
                                JSONArray data = resJsonObject.getJSONArray("data");
                                if (data != null) {
                                    JSONObject obj = null;
                                    int dataLen = data.length();
                                    for (int j = 0; j < dataLen; j++) {
                                        obj = data.getJSONObject(j);
                                        // The AppInfo constructor argument differs for each
                                        // section: 142 here, 141 for 2105 and 140 for 2103.
                                        AppInfo info = new AppInfo(142);
                                        AppInfo.fillFromJson(info, obj);
                                        // This section reads the server list key "serverList" in
                                        // camel case, while the 2105 section reads "serverlist".
                                        // Each key must match its own section.
                                        if (! obj.isNull("serverList")) {
                                            ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();
                                            JSONArray tempSlArray = obj.optJSONArray("serverList");
                                            ServerInfo server;
                                            for (int j2 = 0; j2 < tempSlArray.length(); j2++) {
                                                server = new ServerInfo();
                                                ServerInfo.fillFromJson(server, tempSlArray.optJSONObject(j2));
                                                servers.add(server);
                                            }
                                            info.setServerInfos(servers);
                                        }
                                        list.add(info);
                                    }
                                    // Holds every data element in server order, each with its
                                    // servers attached when the key was present.
                                    result.setRecommendedApps(list);
                                }
                            } else {
                                if (requestId == 1074) {
                                    // getJSONArray throws when banner data is not an array. The
                                    // outer catch then ends parsing of all later entries.
                                    JSONArray data = resJsonObject.getJSONArray("data");
                                    if (data != null) {
                                        banners = new ArrayList<BannerInfo>();
                                        int len2 = data.length();
                                        for (int k = 0; k < len2; k++) {
                                            // BannerInfo.fromJson builds one banner per array
                                            // element, in array order.
                                            banners.add(BannerInfo.fromJson(data.getJSONObject(k)));
                                        }
                                        result.setBanners(banners);
                                    }
                                } else if (requestId == 2105) {
                                    // For 2105, data is an object whose "list" array wraps each
                                    // game in "game" and "serverlist" keys. The opt getters return
                                    // null for a missing key instead of throwing, so such parts
                                    // are skipped.
                                    JSONObject data = resJsonObject.optJSONObject("data");
                                    if (data != null) {
                                        JSONArray arrList = data.optJSONArray("list");
                                        if (arrList != null) {
                                            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
                                            int len3 = arrList.length();
                                            for (int k = 0; k < len3; k++) {
                                                JSONObject obj = arrList.getJSONObject(k);
                                                AppInfo item = new AppInfo(141);
                                                JSONObject gameObj = obj.optJSONObject("game");
                                                // An item without a game object is still added,
                                                // carrying only its server list if one exists.
                                                if (gameObj != null) {
                                                    AppInfo.fillFromJson(item, gameObj);
                                                }
                                                JSONArray serverArray = obj.optJSONArray("serverlist");
                                                if (serverArray != null) {
                                                    ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();
                                                    ServerInfo server;
                                                    for (int l = 0; l < serverArray.length(); l++) {
                                                        server = new ServerInfo();
                                                        ServerInfo.fillFromJson(server, serverArray.optJSONObject(l));
                                                        servers.add(server);
                                                    }
                                                    item.setServerInfos(servers);
                                                }
                                                apps.add(item);
                                            }
                                            result.setRankedApps(apps);
                                        }
                                    }
                                } else if (requestId == 2103) {
                                    // For 2103, data is a plain array of game objects with no
                                    // server lists attached.
                                    JSONArray data = resJsonObject.getJSONArray("data");
                                    if (data != null) {
                                        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
                                        int dataLen2 = data.length();
                                        for (int j3 = 0; j3 < dataLen2; j3++) {
                                            JSONObject obj = data.getJSONObject(j3);
                                            AppInfo item = new AppInfo(140);
                                            AppInfo.fillFromJson(item, obj);
                                            apps.add(item);
                                        }
                                        result.setFeaturedApps(apps);
                                    }
                                }
                            }
                            // Enabled is set once any entry has code 1 and non-null data, whatever
                            // its request id.
                            result.setEnabled(true);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops parsing, but lists already set by earlier entries stay in
                // the result.
                e.printStackTrace();
            }

        }
    }

    /**
     * Carries the four home sections. Each list is null until its entry is parsed, and banners
     * remain null for every page but the first.
     */
    public static class HomeDataResult extends ListItemInfo {
        private ArrayList<AppInfo> recommendedApps;
        private ArrayList<BannerInfo> banners;
        private ArrayList<AppInfo> featuredApps;
        private ArrayList<AppInfo> rankedApps;

        public ArrayList<AppInfo> getRecommendedApps() {
            return recommendedApps;
        }

        public void setRecommendedApps(ArrayList<AppInfo> recommendedApps) {
            this.recommendedApps = recommendedApps;
        }

        public ArrayList<BannerInfo> getBanners() {
            return banners;
        }

        public void setBanners(ArrayList<BannerInfo> banners) {
            this.banners = banners;
        }

        public ArrayList<AppInfo> getFeaturedApps() {
            return featuredApps;
        }

        public void setFeaturedApps(ArrayList<AppInfo> featuredApps) {
            this.featuredApps = featuredApps;
        }

        public ArrayList<AppInfo> getRankedApps() {
            return rankedApps;
        }

        public void setRankedApps(ArrayList<AppInfo> rankedApps) {
            this.rankedApps = rankedApps;
        }

    }

}
