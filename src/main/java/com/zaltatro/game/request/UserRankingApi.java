/*
 * Fetches one page of friend comments for a user and, optionally, that user's ranking entry, rank
 * tip and a short app list, all in one batched request. fetchUserRanking appends entries with ids
 * 1101, 1103 and 25 only when getOtherInfo is true, then always appends id 1301, recording each id
 * in requestCodes in that order. The inner parser walks the reply, dispatches each successful
 * entry by its own i value and writes the matching field of UserRankingResult. The result is
 * marked enabled only after the whole reply has been walked without a JSONException.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.FriendCommentInfo;
import com.zaltatro.game.entity.UserRankingInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRankingApi extends NetworkRequester {
    // Interface ids of the batched requests, in the order they were added
    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    /**
     * Every field stays null unless its entry was requested and parsed successfully with usable
     * data.
     */
    public static class UserRankingResult extends ListItemInfo {
        private ArrayList<AppInfo> apps;
        private UserRankingInfo userRanking;
        private String rankTip;
        private ArrayList<FriendCommentInfo> friendComments;


        public UserRankingInfo getUserRanking() {
            return userRanking;
        }

        public void setUserRanking(UserRankingInfo userRanking) {
            this.userRanking = userRanking;
        }

        public ArrayList<FriendCommentInfo> getFriendComments() {
            return friendComments;
        }

        public void setFriendComments(
                ArrayList<FriendCommentInfo> friendComments) {
            this.friendComments = friendComments;
        }

        public ArrayList<AppInfo> getApps() {
            return apps;
        }

        public void setApps(ArrayList<AppInfo> apps) {
            this.apps = apps;
        }

        public String getRankTip() {
            return rankTip;
        }

        public void setRankTip(String rankTip) {
            this.rankTip = rankTip;
        }

    }

    /**
     * Example: getOtherInfo false sends only [1301]; true sends [1101, 1103, 25, 1301]. page and
     * pageSize apply only to the 1301 entry.
     */
    public UserRankingResult fetchUserRanking(int page, int pageSize,
                                              boolean getOtherInfo, int userId) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        // Starts as null because its first assignment is conditional, and the final entry always
        // builds a fresh table.
        Hashtable<String, Object> temp = null;

        if (getOtherInfo) {
            temp = new Hashtable<String, Object>();
            temp.put("i", 1101);
            // The same userId goes out under userlist here, but under userid for the 1103 and 1301
            // entries.
            temp.put("userlist", userId);
            params.add(temp);
            requestCodes.add(1101);

            temp = new Hashtable<String, Object>();
            temp.put("i", 1103);
            temp.put("userid", userId);
            params.add(temp);
            requestCodes.add(1103);

            temp = new Hashtable<String, Object>();
            // The app-list entry uses fixed paging (page 1, type 1, pagesize 8) that does not
            // depend on the method's arguments.
            temp.put("i", 25);
            temp.put("page", 1);
            temp.put("type", 1);
            temp.put("pagesize", 8);
            params.add(temp);
            requestCodes.add(25);
        }

        temp = new Hashtable<String, Object>();
        temp.put("i", 1301);
        temp.put("userid", userId);
        temp.put("page", page);
        temp.put("pagesize", pageSize);
        params.add(temp);
        requestCodes.add(1301);

        UserRankingRequest request = new UserRankingRequest();
        ResponsePackage responseHandler = new UserRankingParser();
        UserRankingResult result = new UserRankingResult();
        request.setParams(params);
        sendRequest(request, responseHandler);
        responseHandler.getResponseData(result);
        return result;
    }

    private class UserRankingRequest extends BaseApiV2Request {
        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    private class UserRankingParser extends BaseResponseHandler<UserRankingResult> {
        @Override
        protected void parseResponse(UserRankingResult result, String json) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int len = jsonArray.length();
                JSONObject resObj;

                // Reads no more entries than were recorded; routing uses each entry's i field, not
                // its position in the reply.
                for (int i = 0; i < len
                        && i < UserRankingApi.this.requestCodes.size(); i++) {
                    resObj = jsonArray.getJSONObject(i);
                    JSONObject response = resObj.getJSONObject("res");
                    int code = resObj.getInt("i");

                    if (response.getInt("code") == 1) {
                        if (code == 1101) {
                            if (!response.isNull("data")) {
                                JSONObject dataObj = response
                                        .getJSONObject("data");
                                if (dataObj != null) {
                                    // getJSONArray throws if list is absent, and because the catch
                                    // sits outside the loop, that ends parsing of every later
                                    // entry.
                                    JSONArray sortedList = dataObj
                                            .getJSONArray("list");
                                    if (sortedList != null) {
                                        int sortedListSize = sortedList
                                                .length();
                                        ArrayList<UserRankingInfo> rankings = new ArrayList<UserRankingInfo>();
                                        JSONObject info;
                                        int j;
                                        UserRankingInfo ranking;
                                        for (j = 0; j < sortedListSize; j++) {
                                            info = sortedList.getJSONObject(j);
                                            ranking = UserRankingInfo
                                                    .fromJson(info);
                                            // Rankings that UserRankingInfo.fromJson returns as
                                            // null are dropped rather than kept as gaps.
                                            if (ranking != null) {
                                                rankings.add(ranking);
                                            }
                                        }

                                        // Only the first non-null ranking is kept; if the list
                                        // parses to three rankings, result gets the one at index 0
                                        // and the others are discarded.
                                        if (rankings.size() > 0) {
                                            ranking = rankings.get(0);
                                            result.setUserRanking(ranking);
                                        }
                                    }
                                }
                            }
                        } else if (code == 25) {
                            if (!response.isNull("data")) {
                                JSONArray data = response.getJSONArray("data");
                                // An empty array leaves apps null, since the list is set only when
                                // it has at least one element.
                                if (data != null && data.length() > 0) {
                                    ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
                                    for (int j = 0; j < data.length(); j++) {
                                        JSONObject appJson = data
                                                .getJSONObject(j);
                                        // Apps in this list are constructed with 42 and receive no
                                        // position-from value.
                                        AppInfo app = new AppInfo(42);
                                        AppInfo.fillFromJson(app, appJson);
                                        apps.add(app);
                                    }
                                    if (apps.size() > 0) {
                                        result.setApps(apps);
                                    }
                                }
                            }
                        } else if (code == 1103) {
                            if (!response.isNull("data")) {
                                JSONObject data = response.getJSONObject("data");
                                // The tip is copied only when ranktip exists and is not JSON null;
                                // otherwise rankTip stays null.
                                if (data != null && !data.isNull("ranktip")) {
                                    result.setRankTip(data.optString("ranktip"));
                                }
                            }
                        } else if (code == 1301) {
                            if (!response.isNull("data")) {
                                JSONArray data = response.getJSONArray("data");
                                // Unlike apps, the comment list is stored even when empty, so a
                                // successful 1301 entry with an empty array gives an empty list
                                // rather than null.
                                ArrayList<FriendCommentInfo> comments = new ArrayList<FriendCommentInfo>();
                                if (data != null && data.length() > 0) {
                                    for (int j = 0; j < data.length(); j++) {
                                        JSONObject commentJson = data
                                                .getJSONObject(j);
                                        FriendCommentInfo comment = new FriendCommentInfo();
                                        FriendCommentInfo commentInfo = FriendCommentInfo
                                                .fillFromJson(comment,
                                                        commentJson);
                                        // Elements for which fillFromJson returns null are left
                                        // out, so the list can be shorter than the reply array.
                                        if (commentInfo != null) {
                                            comments.add(commentInfo);
                                        }
                                    }
                                }

                                result.setFriendComments(comments);
                            }
                        }
                    }
                }
                // Reached only when no JSONException was thrown, even if some or all entries had a
                // res code other than 1.
                result.setEnabled(true);
            } catch (JSONException e) {
                // Fields set before the failing entry remain on the returned result; the exception
                // is only logged.
                e.printStackTrace();
            }
        }
    }

}
