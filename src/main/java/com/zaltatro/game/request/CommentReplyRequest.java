/*
 * Fetches comments and reply paths for an id, batching one or two sub-requests into a single call.
 * When replyId is 0, a type-64 entry with type 1 goes ahead of the type-60 entry with type 0.
 * Otherwise only the type-60 entry is sent. The inner parser merges the comments and replies from
 * every reply item into shared lists, and it records the "replylist" length of the 64 item as
 * count and that of the 60 item as replyCount. Any item whose code is not 1 stops parsing and
 * leaves the response unfilled.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.CommentInfo;
import com.zaltatro.game.entity.ReplyPathInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyRequest extends NetworkRequester {

    /**
     * Types queued by this instance, in send order. It is appended to on every call and never
     * cleared; the parser reads only its size, to cap how many reply items it reads.
     */
    private ArrayList<Integer> requestTypes;

    public CommentReplyRequest() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestTypes = new ArrayList<Integer>();
    }

    public CommentReplyResponse fetchReplies(long id, long replyId, int pageSize) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param;

        // replyId 0 adds an extra type-64 entry, so the batch holds two entries and requestTypes
        // grows by two. Any other replyId sends only the type-60 entry below.
        if (replyId == 0) {
            param = new Hashtable<String, Object>();
            param.put("i", 64);
            param.put("id", id);
            // Inside this branch replyId is always 0, so this sends 0.
            param.put("replyid", replyId);
            param.put("pageSize", pageSize);
            param.put("type", 1);
            params.add(param);
            requestTypes.add(64);
        }

        // The type-60 entry is always sent, and always last.
        param = new Hashtable<String, Object>();
        param.put("i", 60);
        param.put("id", id);
        param.put("replyid", replyId);
        param.put("pageSize", pageSize);
        param.put("type", 0);
        params.add(param);
        requestTypes.add(60);

        CommentReplyUrl url = new CommentReplyUrl();
        CommentReplyParser parser = new CommentReplyParser();
        CommentReplyResponse resp = new CommentReplyResponse();

        url.setParams(params);
        sendRequest(url, parser);
        parser.getResponseData(resp);

        return resp;
    }

    private class CommentReplyUrl extends BaseApiV2Request {

        private CommentReplyUrl() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }

    }

    private class CommentReplyParser extends BaseResponseHandler<CommentReplyResponse> {

        private CommentReplyParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(CommentReplyResponse response, String responseString) {
            try {
                JSONArray content = new JSONArray(responseString);
                int length = content.length();
                // Both reply items feed these same lists, so comments and replies hold the items'
                // entries joined in reply order.
                ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
                ArrayList<ReplyPathInfo> replies = new ArrayList<ReplyPathInfo>();
                int count = 0;
                int replyCount = 0;
                for (int i = 0; i < length && i < requestTypes.size(); i++) {
                    JSONObject item = content.getJSONObject(i);
                    JSONObject res = item.getJSONObject("res");
                    int requestType = item.getInt("i");
                    // A non-1 code on any item returns at once. Nothing is set on the response,
                    // including entries gathered from earlier items, and setEnabled(true) is not
                    // called.
                    if (res.getInt("code") != 1) {
                        return;
                    }
                    if (!res.isNull("data")) {
                        JSONObject data = res.getJSONObject("data");
                        if (data != null) {
                            // getJSONArray throws JSONException if either key is missing or not an
                            // array, which abandons the parse with no fields set.
                            JSONArray commentArray = data.getJSONArray("replyinfo");
                            JSONArray replyArray = data.getJSONArray("replylist");

                            if (commentArray != null) {
                                for (int j = 0, commentLength = commentArray.length(); j < commentLength; j++) {
                                    comments.add(CommentInfo.parse(commentArray.getJSONObject(j)));
                                }
                            }
                            if (replyArray != null) {
                                // Example: with replyId 0, a type-64 item with 3 entries and then
                                // a type-60 item with 5 give count 3, replyCount 5 and 8 entries
                                // in replies.
                                int replyLength = replyArray.length();
                                for (int j = 0; j < replyLength; j++) {
                                    replies.add(ReplyPathInfo.parseFromJson(replyArray.getJSONObject(j)));
                                }
                                // The count comes from request 64, the reply count from request 60
                                switch (requestType) {
                                    case 60:
                                        replyCount = replyLength;
                                        break;
                                    case 64:
                                        count = replyLength;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                // Everything is set only after all items are read, so a JSONException partway
                // through leaves every field unset.
                response.setComments(comments);
                response.setReplies(replies);
                response.setCount(count);
                response.setReplyCount(replyCount);
                response.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * count and replyCount stay 0 when their type's item is absent, for example count when replyId
     * was not 0.
     */
    public static class CommentReplyResponse extends ListItemInfo {

        private ArrayList<CommentInfo> comments;
        private ArrayList<ReplyPathInfo> replies;
        private int count;
        private int replyCount;

        public CommentReplyResponse() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public ArrayList<ReplyPathInfo> getReplies() {
            return replies;
        }

        public void setReplies(ArrayList<ReplyPathInfo> replies) {
            this.replies = replies;
        }

        public ArrayList<CommentInfo> getComments() {
            return comments;
        }

        public void setComments(ArrayList<CommentInfo> comments) {
            this.comments = comments;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }

    }

}
