/*
 * Builds a one-entry batch request for one page of a user's app list, sends it to the base API
 * URL, and parses the JSON array reply into an AppListResult whose AppInfo items each carry their
 * gift list. fetchAppList records each request code it sends in requestIds. The inner parser is a
 * non-static inner class, so it reads that same list to cap how many reply entries it walks. The
 * request, parser and result are new on every call, while requestIds belongs to the task.
 */
package com.zaltatro.game.request;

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

public class AppListTask extends NetworkRequester {
    /**
     * Request codes sent by this task. One is appended per fetchAppList call and none are removed,
     * so on a reused task the size keeps growing and only serves as the parser's loop bound.
     */
    private ArrayList<Integer> requestIds;

    public AppListTask() {
        requestIds = new ArrayList<Integer>();
    }

    public AppListResult fetchAppList(int userId, int page, int pageSize) throws Exception {
        ArrayList<Hashtable<String, Object>> reqParams = new ArrayList<Hashtable<String, Object>>();

        {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            // The code goes both into the params under "i" and into requestIds. The parser reads
            // each reply entry's own "i" and only builds apps when it equals 16.
            int requestCode = 16;

            params.put("i", requestCode);
            params.put("platform", 1);
            params.put("userid",userId);
            params.put("page", page);
            params.put("pagesize", pageSize);

            reqParams.add(params);
            requestIds.add(requestCode);
        }

        AppListRequest req = new AppListRequest();
        AppListParser parser = new AppListParser();
        AppListResult result = new AppListResult();

        req.setParams(reqParams);
        // fetchAppList declares Exception, so any failure in sending propagates to the caller and
        // no result is returned.
        sendRequest(req, parser);

        parser.getResponseData(result);

        return result;
    }

    private class AppListRequest extends BaseApiV2Request {
        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    private class AppListParser extends BaseResponseHandler<AppListResult> {
        @Override
        protected void parseResponse(AppListResult result, String respStr) {
            try {
            	JSONArray array = new JSONArray(respStr);
            	// The loop stops at the shorter of the reply array and requestIds. On a fresh task
            	// with one code sent, only the first reply entry is read.
            	for (int i = 0, length = array.length(); i < length && i < requestIds.size(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    JSONObject json = item.getJSONObject("res");
                    int requestCode = item.getInt("i");

                    // An entry whose code is not 1 is skipped without touching result, so apps
                    // stays null if no entry succeeds.
                    if (json.getInt("code") != 1) {
                        continue;
                    }

                    ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

                    JSONArray jsonArray = null;
                    // If data is null or the code is not 16, setApps still runs, with an empty
                    // list.
                    if (!json.isNull("data") && requestCode == 16) {
                        jsonArray = json.getJSONArray("data");
                        if (jsonArray != null) {
                        	int appCount = jsonArray.length();
                            for (int j = 0; j < appCount; j++) {
                            	JSONObject dataObj = jsonArray.getJSONObject(j);
                            	// getJSONObject and getJSONArray throw JSONException when "game"
                            	// or "giftList" is missing. That ends the whole parse in the catch
                            	// below, before setEnabled.
                            	JSONObject gameObj = dataObj.getJSONObject("game");
                                AppInfo info = new AppInfo(40);
                                if (gameObj != null) {
                                    AppInfo.fillFromJson(info, gameObj);
                                }
                                ArrayList<GiftInfo> gifts = new ArrayList<GiftInfo>();
                                JSONArray giftArray = dataObj.getJSONArray("giftList");
                                if (giftArray != null) {
                                	int giftCount = giftArray.length();
                                	for (int k = 0; k < giftCount; k++) {
                                		JSONObject giftObj = giftArray.getJSONObject(k);
                                		GiftInfo gift = new GiftInfo();
                                		GiftInfo.fillFromJson(gift, giftObj);
                                		gifts.add(gift);
                                	}
                                }
                                info.setGiftInfos(gifts);
                                apps.add(info);
                            }
                        }
                    }
                    result.setApps(apps);
            	}
            	// Enabled is set after the loop even when every entry was skipped. Only a
            	// JSONException leaves it unset.
            	result.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so it is created without a task instance. It holds whatever list the last parsed
     * entry produced.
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
}
