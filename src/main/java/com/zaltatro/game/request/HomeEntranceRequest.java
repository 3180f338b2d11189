/*
 * Loads the home screen layout with one type-6 request that also sends platform 1. The reply is
 * parsed into four lists: level-1 entrance ClassInfos, section titles, AppInfos and level-2
 * category ClassInfos. fetchHomeEntrance records the type in requestTypes and sends the parameters
 * to the GameUrlProvider address. The inner parser then builds the lists from the "data" object.
 * Within "data", entranceList is read before extEntranceList, because the extended entrance
 * replaces the last regular one. Titles are kept only for the "appList" and "classList" keys, in
 * the order the reply gives.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ClassInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeEntranceRequest extends NetworkRequester {

    /**
     * Type codes this instance has sent, shared with the inner parser, which uses the list's size
     * as its limit on reply items. Each call appends 6.
     */
    private ArrayList<Integer> requestTypes;

    public HomeEntranceRequest() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestTypes = new ArrayList<Integer>();
    }

    public HomeEntranceResponse fetchHomeEntrance() throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param;

        param = new Hashtable<String, Object>();
        param.put("i", 6);
        param.put("platform", 1);
        params.add(param);
        requestTypes.add(6);

        HomeEntranceUrl url = new HomeEntranceUrl();
        HomeEntranceParser parser = new HomeEntranceParser();
        HomeEntranceResponse resp = new HomeEntranceResponse();

        url.setParams(params);
        sendRequest(url, parser);
        parser.getResponseData(resp);

        return resp;
    }

    private class HomeEntranceUrl extends BaseApiV2Request {

        private HomeEntranceUrl() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }

    }

    private class HomeEntranceParser extends BaseResponseHandler<HomeEntranceResponse> {

        private HomeEntranceParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(HomeEntranceResponse response, String responseString) {
            try {
                JSONArray content = new JSONArray(responseString);
                int length = content.length();
                for (int i = 0; i < length && i < requestTypes.size(); i++) {
                    JSONObject item = content.getJSONObject(i);
                    JSONObject res = item.getJSONObject("res");
                    int requestType = item.getInt("i");
                    if (res.getInt("code") == 1) {
                        // New lists are made for every code-1 item and set on the response even
                        // when data is null or the type is not 6. A code-1 item therefore always
                        // leaves four non-null, possibly empty lists, and with several code-1
                        // items the last one wins.
                        ArrayList<ClassInfo> entrances = new ArrayList<ClassInfo>();
                        ArrayList<HomeTitle> titles = new ArrayList<HomeTitle>();
                        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
                        ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();

                        if (!res.isNull("data") && requestType == 6) {
                            JSONObject data = res.getJSONObject("data");
                            if (data != null) {
                                // Each entranceList element becomes one ClassInfo. A null or
                                // missing id, imageurl or name leaves that field at whatever
                                // ClassInfo's constructor gave it.
                                if (!data.isNull("entranceList")) {
                                    JSONArray entranceListArray = data.getJSONArray("entranceList");
                                    int entranceListLength = entranceListArray.length();
                                    for (int j = 0; j < entranceListLength; j++) {
                                        JSONObject itemJson = entranceListArray.getJSONObject(j);

                                        ClassInfo entrance = new ClassInfo();

                                        if (!itemJson.isNull("id")) {
                                            entrance.setClassId(itemJson.getInt("id"));
                                        }

                                        if (!itemJson.isNull("id")) {
                                            entrance.setClassId(itemJson.getInt("id"));
                                        }

                                        if (!itemJson.isNull("imageurl")) {
                                            entrance.setIconUrl(itemJson.getString("imageurl"));
                                        }

                                        if (!itemJson.isNull("name")) {
                                            entrance.setName(itemJson.getString("name"));
                                        }

                                        // Level 1 marks entrances, apart from the level 2 that
                                        // classList entries get.
                                        entrance.setLevel(1);

                                        entrances.add(entrance);
                                    }
                                }
                                // Must run after entranceList is read, because it edits that list.
                                // Example: 4 entries plus an extEntranceList give the first 3
                                // followed by the extended one. When entranceList is empty or
                                // absent, the extended entrance is dropped.
                                if (!data.isNull("extEntranceList")) {
                                    JSONObject extEntrance = data.getJSONObject("extEntranceList");

                                    // The extended entrance gets no setLevel call, unlike the
                                    // regular entrances it replaces.
                                    ClassInfo moreEntrance = new ClassInfo();

                                    if (!extEntrance.isNull("id")) {
                                        moreEntrance.setClassId(extEntrance.getInt("id"));
                                    }

                                    if (!extEntrance.isNull("imageurl")) {
                                        moreEntrance.setIconUrl(extEntrance.getString("imageurl"));
                                    }

                                    if (!extEntrance.isNull("name")) {
                                        moreEntrance.setName(extEntrance.getString("name"));
                                    }

                                    // The extended entrance takes the place of the last regular one
                                    if (entrances.size() > 0) {
                                        entrances.remove(entrances.size() - 1);
                                        entrances.add(moreEntrance);
                                    }
                                }
                                if (!data.isNull("titleList")) {
                                    JSONObject titleList = data.getJSONObject("titleList");
                                    // A titleList missing "order" or "title" yields no titles;
                                    // the other lists are still read and set.
                                    if (!titleList.isNull("order") && !titleList.isNull("title")) {
                                        JSONArray titleOrders = titleList.getJSONArray("order");
                                        JSONObject titleJsons = titleList.getJSONObject("title");
                                        // Titles follow the sequence of the "order" array. Keys
                                        // other than "appList" and "classList", and keys whose
                                        // title is null or missing, are skipped. Example: order
                                        // ["banner","classList","appList"] with both titles
                                        // present gives two HomeTitles, classList first.
                                        for (int j = 0; j < titleOrders.length(); j++) {
                                            String order = titleOrders.getString(j);
                                            if (("appList".equals(order) || "classList"
                                                    .equals(order)) && !titleJsons.isNull(order)) {
                                                HomeTitle homeTitle = new HomeTitle();
                                                homeTitle.setKey(order);
                                                homeTitle.setTitle(titleJsons.getString(order));
                                                titles.add(homeTitle);
                                            }
                                        }
                                    }
                                }
                                if (!data.isNull("appList")) {
                                    JSONArray appListArray = data.getJSONArray("appList");
                                    int appListLength = appListArray.length();
                                    // Each appList element becomes one AppInfo, in array order,
                                    // built with 0 and then filled by AppInfo.fillFromJson.
                                    for (int j = 0; j < appListLength; j++) {
                                        JSONObject itemJson = appListArray.getJSONObject(j);
                                        AppInfo appInfo = new AppInfo(0);
                                        AppInfo.fillFromJson(appInfo, itemJson);

                                        apps.add(appInfo);
                                    }
                                }
                                if (!data.isNull("classList")) {
                                    JSONArray classListArray = data.getJSONArray("classList");
                                    int classListLength = classListArray.length();
                                    for (int j = 0; j < classListLength; j++) {
                                        JSONObject itemJson = classListArray.getJSONObject(j);
                                        ClassInfo classInfo = new ClassInfo();

                                        // classList uses different keys from entranceList:
                                        // "classid", "classname", "classicon", and
                                        // "recommendText", which becomes the description.
                                        if (!itemJson.isNull("classid")) {
                                            classInfo.setClassId(itemJson.getInt("classid"));
                                        }

                                        if (!itemJson.isNull("classname")) {
                                            classInfo.setName(itemJson.getString("classname"));
                                        }

                                        if (!itemJson.isNull("recommendText")) {
                                            classInfo.setDescription(itemJson.getString("recommendText"));
                                        }

                                        if (!itemJson.isNull("classicon")) {
                                            classInfo.setIconUrl(itemJson.getString("classicon"));
                                        }

                                        // Level 2 distinguishes these categories from the level-1
                                        // entrances in a shared ClassInfo list type.
                                        classInfo.setLevel(2);

                                        classes.add(classInfo);
                                    }
                                }
                            }
                        }

                        response.setEntrances(entrances);
                        response.setTitles(titles);
                        response.setApps(apps);
                        response.setClasses(classes);
                    }
                }
                // Not reached after a JSONException; any lists already set by an earlier item
                // remain.
                response.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each list is null until a code-1 item has been parsed, and then non-null, though possibly
     * empty.
     */
    public static class HomeEntranceResponse extends ListItemInfo {

        private ArrayList<ClassInfo> entrances;
        private ArrayList<HomeTitle> titles;
        private ArrayList<ClassInfo> classes;
        private ArrayList<AppInfo> apps;

        public HomeEntranceResponse() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public ArrayList<ClassInfo> getEntrances() {
            return entrances;
        }

        public void setEntrances(ArrayList<ClassInfo> entrances) {
            this.entrances = entrances;
        }

        public ArrayList<HomeTitle> getTitles() {
            return titles;
        }

        public void setTitles(ArrayList<HomeTitle> titles) {
            this.titles = titles;
        }

        public ArrayList<ClassInfo> getClasses() {
            return classes;
        }

        public void setClasses(ArrayList<ClassInfo> classes) {
            this.classes = classes;
        }

        public ArrayList<AppInfo> getApps() {
            return apps;
        }

        public void setApps(ArrayList<AppInfo> apps) {
            this.apps = apps;
        }

    }

    /**
     * key holds "appList" or "classList", as the parser sets it, and title holds the string stored
     * under that key in the reply's titleList "title" object.
     */
    public static class HomeTitle {

        private String key;
        private String title;

        public HomeTitle() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

    }

}
