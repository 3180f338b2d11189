/*
 * Fetches one page of the user's play records and returns them in a PlayRecordResult.
 * fetchPlayRecords queues request id 2105, records the id in requestIds, sends the request and
 * hands the result to PlayRecordResponseHandler. The handler reads the reply's data object for a
 * "todaytime" value and a "list" of entries, and builds one AppInfo from each entry's "game" and
 * "serverlist" parts.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ServerInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayRecordRequest extends NetworkRequester {

    private ArrayList<Integer> requestIds = new ArrayList<Integer>();

    public PlayRecordResult fetchPlayRecords(int page, int pagesize, int ignore) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        hashTable.put("i", 2105);
        hashTable.put("page", page);
        // Page 1 always asks for 3 items, and later pages use pagesize. For example, page 1 with
        // pagesize 20 sends 3, and page 2 sends 20.
        hashTable.put("pagesize", page == 1 ? 3 : pagesize);
        params.add(hashTable);
        requestIds.add(2105);

        PlayRecordUrl url = new PlayRecordUrl();
        ResponsePackage handler = new PlayRecordResponseHandler();

        PlayRecordResult result = new PlayRecordResult();
        url.setParams(params);

        this.sendRequest(url, handler);
        handler.getResponseData(result);
        return result;
    }

    private class PlayRecordUrl extends BaseApiV2Request {
        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    private class PlayRecordResponseHandler extends BaseResponseHandler<PlayRecordResult> {

        @Override
        protected void parseResponse(PlayRecordResult result, String response) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int len = jsonArray.length();
                int code;
                // Reads no more entries than requestIds holds, and never more than the reply array
                // contains.
                for (int i = 0; i < len && i < requestIds.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject resJsonObject = jsonObject.getJSONObject("res");
                    int requestId = jsonObject.getInt("i");

                    code = resJsonObject.getInt("code");
                    if (code == 1) {
                        // Data that is JSON null skips the entry, including the enabled flag.
                        if (! resJsonObject.isNull("data")) {
                            if (requestId == 2105) {
                                // getJSONObject throws if data is not an object. The outer catch
                                // then ends parsing, leaving playedApps unset.
                                JSONObject resData = resJsonObject.getJSONObject("data");
                                if (resData != null) {
                                    ArrayList<AppInfo> list = new ArrayList<AppInfo>();
                                    JSONArray data = resData.optJSONArray("list");
                                    // optLong returns 0 when "todaytime" is missing or not a
                                    // number.
                                    result.setTodayTime(resData.optLong("todaytime"));
                                    JSONObject obj = null;
                                    // A missing "list" counts as zero items, so playedApps becomes
                                    // an empty list rather than staying null.
                                    int dataLen = data == null ? 0 : data.length();
                                    for (int j = 0; j < dataLen; j++) {
                                        obj = data.getJSONObject(j);
                                        AppInfo info = new AppInfo(143);
                                        // Servers are attached before the game fields are filled,
                                        // so an entry without "game" still carries its servers.
                                        if (! obj.isNull("serverlist")) {
                                            ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();
                                            JSONArray tempSlArray = obj.optJSONArray("serverlist");
                                            ServerInfo server;
                                            for (int j2 = 0; j2 < tempSlArray.length(); j2++) {
                                                server = new ServerInfo();
                                                ServerInfo.fillFromJson(server, tempSlArray.optJSONObject(j2));
                                                servers.add(server);
                                            }
                                            info.setServerInfos(servers);
                                        }
                                        // fillFromJson runs only when "game" is present and not
                                        // JSON null.
                                        if (! obj.isNull("game")) {
                                            AppInfo.fillFromJson(info, obj.optJSONObject("game"));
                                        }
                                        list.add(info);
                                    }
                                    result.setPlayedApps(list);
                                }
                            }
                            // Enabled is set for any successful entry with data, even one whose id
                            // is not 2105.
                            result.setEnabled(true);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * playedApps is null unless a successful 2105 entry carried a data object. todayTime stays 0
     * until then.
     */
    public static class PlayRecordResult extends ListItemInfo {
        private ArrayList<AppInfo> playedApps;
        private long todayTime;

        public ArrayList<AppInfo> getPlayedApps() {
            return playedApps;
        }

        public void setPlayedApps(ArrayList<AppInfo> playedApps) {
            this.playedApps = playedApps;
        }

        public long getTodayTime() {
            return todayTime;
        }

        public void setTodayTime(long todayTime) {
            this.todayTime = todayTime;
        }
    }
}
