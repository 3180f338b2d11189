/*
 * Loads one page of apps in a category and, in the same batched call, can also fetch banners and
 * recommended apps. fetchCategoryApps always adds an entry with id 7, adds id 1074 only for page 1
 * and id 2110 only when LoginRedirect reports a logged-in user, recording each id in requestCodes
 * as it goes. After sendRequest, the result object is passed to the response handler. The inner
 * parser routes each successful reply entry by that entry's own i value into the matching list of
 * CategoryAppResult. A list whose request was not sent, or whose entry failed, stays null.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.util.LoginRedirect;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAppApi extends NetworkRequester {
    // Interface ids of the batched requests, in the order they were added
    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    /**
     * Three independent lists, one per interface id; any of them may be null when its entry was
     * not requested, failed, or carried null data.
     */
    public static class CategoryAppResult extends ListItemInfo {

        private ArrayList<BannerInfo> banners;
        private ArrayList<AppInfo> apps;
        public ArrayList<AppInfo> recommendedApps;

        public ArrayList<BannerInfo> getBanners() {
            return banners;
        }

        public void setBanners(ArrayList<BannerInfo> banners) {
            this.banners = banners;
        }

        public ArrayList<AppInfo> getApps() {
            return apps;
        }

        public void setApps(ArrayList<AppInfo> apps) {
            this.apps = apps;
        }

        public ArrayList<AppInfo> getRecommendedApps() {
            return recommendedApps;
        }

        public void setRecommendedApps(ArrayList<AppInfo> recommendedApps) {
            this.recommendedApps = recommendedApps;
        }

    }

    /**
     * classId and optType are forwarded under classid and optType. Example: page 2 with a
     * logged-in user sends ids [7, 2110]; page 1 while logged out sends [7, 1074].
     */
    public CategoryAppResult fetchCategoryApps(int page, int pageSize,
                                               long classId, int optType) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> temp = new Hashtable<String, Object>();
        temp.put("i", 7);
        temp.put("page", page);
        temp.put("pagesize", pageSize);
        temp.put("classid", classId);
        temp.put("optType", optType);
        params.add(temp);
        requestCodes.add(7);
        // Banners are requested only together with the first page, so later pages leave banners
        // null.
        if (page == 1) {
            temp = new Hashtable<String, Object>();
            temp.put("i", 1074);
            temp.put("bannertypeid", 3);
            params.add(temp);
            requestCodes.add(1074);
        }

        // The recommendation entry carries the current token from Environment and is added only
        // while a user is logged in.
        if (LoginRedirect.isUserLoggedIn()) {
            temp = new Hashtable<String, Object>();
            temp.put("i", 2110);
            temp.put("token", Environment.getToken());
            params.add(temp);
            requestCodes.add(2110);
        }
        CategoryAppRequest request = new CategoryAppRequest();
        ResponsePackage responseHandler = new CategoryAppParser();
        CategoryAppResult result = new CategoryAppResult();
        request.setParams(params);
        sendRequest(request, responseHandler);
        responseHandler.getResponseData(result);
        return result;
    }

    private class CategoryAppRequest extends BaseApiV2Request {
        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    private class CategoryAppParser extends
            BaseResponseHandler<CategoryAppResult> {
        @Override
        protected void parseResponse(CategoryAppResult result, String json) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int len = jsonArray.length();
                JSONObject resObj;

                // Parses no more entries than were recorded in requestCodes. Routing uses each
                // entry's i field rather than its position, so the reply's entry order does not
                // decide which list an entry fills.
                for (int i = 0; i < len
                        && i < CategoryAppApi.this.requestCodes.size(); i++) {
                    resObj = jsonArray.getJSONObject(i);
                    JSONObject response = resObj.getJSONObject("res");
                    int code = resObj.getInt("i");

                    // Failed entries are skipped; a successful entry with an id other than 7, 1074
                    // or 2110 fills no list but still marks the result enabled.
                    if (response.getInt("code") == 1) {
                        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
                        if (!response.isNull("data")) {
                            // Category apps use construction value 31 and position-from 31, the
                            // same pair the plain app list uses.
                            if (code == 7) {
                                JSONArray data = response.getJSONArray("data");
                                if (data != null) {
                                    int collectionSize = data.length();
                                    int j;
                                    JSONObject appJson;
                                    AppInfo app;
                                    for (j = 0; j < collectionSize; j++) {
                                        appJson = data.getJSONObject(j);
                                        app = new AppInfo(31);
                                        app.setPositionFrom(31);
                                        AppInfo.fillFromJson(app, appJson);
                                        apps.add(app);
                                    }
                                    result.setApps(apps);
                                }
                            } else if (code == 1074) {
                                JSONArray data = response.getJSONArray("data");
                                if (data != null) {
                                    ArrayList<BannerInfo> banners = new ArrayList<BannerInfo>();
                                    int bannerSize = data.length();
                                    for (int j = 0; j < bannerSize; j++) {
                                        banners.add(BannerInfo.fromJson(data
                                                .getJSONObject(j)));
                                    }
                                    result.setBanners(banners);
                                }
                            } else if (code == 2110) {
                                JSONArray data = response.getJSONArray("data");
                                if (data != null) {
                                    ArrayList<AppInfo> recommendedAppList = new ArrayList<AppInfo>();
                                    int size = data.length();
                                    int j;
                                    JSONObject appJson;
                                    AppInfo app;
                                    for (j = 0; j < size; j++) {
                                        appJson = data.getJSONObject(j);
                                        // Recommended apps are constructed with 77 and, unlike the
                                        // category apps, receive no setPositionFrom call.
                                        app = new AppInfo(77);
                                        AppInfo.fillFromJson(app, appJson);
                                        recommendedAppList.add(app);
                                    }
                                    result.setRecommendedApps(recommendedAppList);
                                }
                            }
                        }
                        // Enabled is set once per successful entry, so if every entry failed it is
                        // never set here.
                        result.setEnabled(true);
                    }
                }
            } catch (JSONException e) {
                // Parsing stops at the first JSONException and entries after it are ignored; lists
                // already set are kept and the error is only logged.
                e.printStackTrace();
            }
        }
    }
}
