/*
 * Fetches one page of comments for an id and returns the comment list together with its reply
 * structure. fetchComments sends a single request of type 61 to the GameUrlProvider address and
 * records 61 in requestTypes. The inner parser shares that list with the outer instance and uses
 * its size to cap the reply items it reads. Only a code-1 item of type 61 with non-null data fills
 * the response. The page number never reaches the server; it is stored on the response before the
 * request so that the caller gets it back.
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

public class CommentListRequest extends NetworkRequester {

    /**
     * Request type codes sent by this instance. Each fetchComments call appends 61 and nothing
     * clears the list, so its size only grows; the parser reads no more reply items than this
     * size.
     */
    private ArrayList<Integer> requestTypes;

    public CommentListRequest() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestTypes = new ArrayList<Integer>();
    }

    public CommentListResponse fetchComments(int page, long id, long ownerId, long replyId) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param;

        param = new Hashtable<String, Object>();
        param.put("i", 61);
        param.put("id", id);
        // ownerId is sent under "replyid" and replyId under "lastid". Callers must pass them in
        // that order.
        param.put("replyid", ownerId);
        param.put("lastid", replyId);
        params.add(param);
        requestTypes.add(61);

        CommentListUrl url = new CommentListUrl();
        CommentListParser parser = new CommentListParser();
        CommentListResponse resp = new CommentListResponse();

        // Set before sending, so the response carries the caller's page even when parsing fails.
        resp.setPage(page);
        url.setParams(params);
        sendRequest(url, parser);
        parser.getResponseData(resp);

        return resp;
    }

    private class CommentListUrl extends BaseApiV2Request {

        private CommentListUrl() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }

    }

    private class CommentListParser extends BaseResponseHandler<CommentListResponse> {

        private CommentListParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(CommentListResponse response, String responseString) {
            try {
                JSONArray content = new JSONArray(responseString);
                int length = content.length();
                // Stops at whichever is shorter, the reply array or requestTypes.
                for (int i = 0; i < length && i < requestTypes.size(); i++) {
                    JSONObject item = content.getJSONObject(i);
                    JSONObject res = item.getJSONObject("res");
                    int requestType = item.getInt("i");
                    if (res.getInt("code") == 1) {
                        if (!res.isNull("data") && requestType == 61) {
                            JSONObject data = res.getJSONObject("data");
                            if (data != null) {
                                // getJSONArray and getJSONObject throw JSONException when the key
                                // is missing or of the wrong type. That abandons the whole parse,
                                // so a usable reply needs "replyinfo" as an array and "replylist"
                                // as an object.
                                JSONArray comments = data.getJSONArray("replyinfo");
                                JSONObject replies = data.getJSONObject("replylist");

                                ArrayList<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
                                if (comments != null) {
                                    // Comments are added in the order of the "replyinfo" array.
                                    for (int j = 0, commentCount = comments.length(); j < commentCount; j++) {
                                        commentInfos.add(CommentInfo.parse(comments.getJSONObject(j)));
                                    }
                                }
                                response.setComments(commentInfos);

                                // Here "replylist" is a single object parsed into one
                                // ReplyPathInfo. In CommentReplyRequest the same key is an array.
                                response.setReplyList(ReplyPathInfo.parseFromJson(replies));
                            }
                        }
                    }
                }
                // Reached only if no JSONException occurred. Otherwise setEnabled(true) is
                // skipped, and any fields already set stay as they were.
                response.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * comments and replyList stay null unless a code-1, type-61 item with data was parsed. page
     * always holds the value passed to fetchComments.
     */
    public static class CommentListResponse extends ListItemInfo {

        private ArrayList<CommentInfo> comments;
        private ReplyPathInfo replyList;
        private int page;

        public CommentListResponse() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public ReplyPathInfo getReplyList() {
            return replyList;
        }

        public void setReplyList(ReplyPathInfo replyList) {
            this.replyList = replyList;
        }

        public ArrayList<CommentInfo> getComments() {
            return comments;
        }

        public void setComments(ArrayList<CommentInfo> comments) {
            this.comments = comments;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

    }

}
