/*
 * Fetches one page of an app list by sending a single batched request entry with interface id 55
 * and turning the reply into AppInfo objects. fetchAppList builds the parameter table and records
 * the id in requestCodes. It then calls the inherited sendRequest and passes a fresh AppListResult
 * to the response handler through getResponseData. The inner parser reads requestCodes through the
 * enclosing instance, so it belongs with the AppListApi object that built the request.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListApi extends NetworkRequester {
    // Interface ids of the batched requests, in the order they were added
    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    /**
     * Holds the parsed list; apps stays null until a reply entry with res code 1 has been parsed.
     */
    public static class AppListResult extends ListItemInfo {

        private ArrayList<AppInfo> apps;

        public ArrayList<AppInfo> getApps() {
            return apps;
        }

        public void setApps(ArrayList<AppInfo> apps) {
            this.apps = apps;
        }

    }

    /**
     * Returns the same result instance that was passed to getResponseData after sendRequest; page
     * and pageSize go to the server unchanged under the keys page and pagesize.
     */
    public AppListResult fetchAppList(int page, int pageSize) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> temp = new Hashtable<String, Object>();
        temp.put("i", 55);
        temp.put("page", page);
        temp.put("pagesize", pageSize);
        params.add(temp);
        // The number of recorded ids caps how many reply entries the parser will read.
        requestCodes.add(55);

        AppListRequest request = new AppListRequest();
        ResponsePackage responseHandler = new AppListParser();
        AppListResult result = new AppListResult();
        request.setParams(params);
        sendRequest(request, responseHandler);
        responseHandler.getResponseData(result);
        return result;
    }

    private class AppListRequest extends BaseApiV2Request {

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }

    }

    private class AppListParser extends BaseResponseHandler<AppListResult> {

        @Override
        protected void parseResponse(AppListResult result, String json) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int len = jsonArray.length();
                JSONObject resObj;

                // Reads at most as many entries as both the reply and requestCodes hold; with one
                // recorded id and a three-entry reply, only index 0 is parsed.
                for (int i = 0; i < len
                        && i < AppListApi.this.requestCodes.size(); i++) {
                    resObj = jsonArray.getJSONObject(i);
                    JSONObject response = resObj.getJSONObject("res");
                    int code = resObj.getInt("i");

                    // Entries whose res code is not 1 are skipped and leave the result untouched;
                    // a successful entry always replaces apps, with an empty list when data is
                    // null or the entry's own i is not 55.
                    if (response.getInt("code") == 1) {
                        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
                        if (!response.isNull("data")) {
                            if (code == 55) {
                                JSONArray data = response.getJSONArray("data");
                                if (data != null) {
                                    int collectionSize = data.length();
                                    int j;
                                    JSONObject appJson;
                                    AppInfo app;
                                    // Each element becomes an AppInfo constructed with 31 and
                                    // given position-from 31 before fillFromJson copies its
                                    // fields.
                                    for (j = 0; j < collectionSize; j++) {
                                        appJson = data.getJSONObject(j);
                                        app = new AppInfo(31);
                                        app.setPositionFrom(31);
                                        AppInfo.fillFromJson(app, appJson);
                                        apps.add(app);
                                    }
                                }
                            }
                        }
                        result.setApps(apps);
                        // Enabled is set only here, per successful entry, so a reply where every
                        // entry failed never sets it in this class.
                        result.setEnabled(true);

                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the caller still gets result with whatever was
                // set before the exception.
                e.printStackTrace();
            }
        }
    }
}
