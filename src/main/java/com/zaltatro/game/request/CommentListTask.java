/*
 * Requests one page of comments older than a caller-given point and turns the reply's data object
 * into three values on a CommentListResult: comments, reply paths and circle info. fetchComments
 * sends a single entry with code 1304 and records the code in requestIds, which the inner parser
 * reads as its loop bound. Unlike sibling tasks, the parser stops completely at the first entry
 * whose code is not 1.
 */
package com.zaltatro.game.request;

import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.CommentInfo;
import com.zaltatro.game.entity.ReplyPathInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListTask extends NetworkRequester {
    /**
     * Request codes sent so far. This list is only appended to, and the parser caps its loop at
     * its size.
     */
    private ArrayList<Integer> requestIds;

    public CommentListTask() {
        requestIds = new ArrayList<Integer>();
    }

    public CommentListResult fetchComments(long beforeTime, int pageSize) throws Exception {
        ArrayList<Hashtable<String, Object>> reqParams = new ArrayList<Hashtable<String, Object>>();

        {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            int requestCode = 1304;

            params.put("i", requestCode);
            // The "lastid" key carries the long beforeTime cursor passed in by the caller.
            params.put("lastid", beforeTime);
            params.put("pagesize", pageSize);
            reqParams.add(params);
            requestIds.add(requestCode);
        }

        CommentListRequest req = new CommentListRequest();
        CommentListParser parser = new CommentListParser();
        CommentListResult result = new CommentListResult();

        req.setParams(reqParams);
        // Send failures are not caught here; they propagate through the declared Exception.
        sendRequest(req, parser);

        parser.getResponseData(result);

        return result;
    }

    private class CommentListRequest extends BaseApiV2Request {
        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    private class CommentListParser extends BaseResponseHandler<CommentListResult> {
        @Override
        protected void parseResponse(CommentListResult result, String respStr) {
            try {
            	JSONArray array = new JSONArray(respStr);
            	for (int i = 0, length = array.length(); i < length && i < requestIds.size(); i++) {
            		JSONObject item = array.getJSONObject(i);
            		JSONObject json = item.getJSONObject("res");
            		
            		// A code other than 1 returns at once rather than skipping. The result keeps
            		// null lists and an unset enabled flag, and no later entry is read.
            		if (json.getInt("code") != 1) {
            			return;
            		}

            		// When data is null, the entry is skipped. If it was the only entry, enabled
            		// stays unset.
            		if (json.isNull("data")) 
            			continue;

            		JSONObject dataObj = json.getJSONObject("data");
                    if (dataObj == null) {
                        continue;
                    }
                    
                    // optJSONArray returns null when a key is missing or not an array. In that
                    // case the matching loop below is skipped, and the list is stored empty rather
                    // than null.
                    JSONArray replyinfoArray = dataObj.optJSONArray("replyinfo");
                    JSONArray replylistArray = dataObj.optJSONArray("replylist");
                    
                    ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
                    if (replyinfoArray != null) {
                    	for (int j = 0, commentCount = replyinfoArray.length(); j < commentCount; j++) {
                    		JSONObject obj = replyinfoArray.getJSONObject(j);
                    		CommentInfo comment = CommentInfo.parse(obj);
                    		comments.add(comment);
                    	}
                    }

                    ArrayList<ReplyPathInfo> pathInfos = new ArrayList<ReplyPathInfo>();
                    
                    if (replylistArray != null) {
                    	for (int j = 0, pathCount = replylistArray.length(); j < pathCount; j++) {
                    		JSONObject obj = replylistArray.getJSONObject(j);
                    		ReplyPathInfo pathInfo = ReplyPathInfo.parseFromJson(obj);
                    		pathInfos.add(pathInfo);
                    	}
                    }
                    
                    // optJSONObject gives null when "coterieinfo" is absent, and that null is
                    // passed straight to CircleInfo.parse.
                    JSONObject info = dataObj.optJSONObject("coterieinfo");
                    
                    result.setComments(comments);
                    result.setReplies(pathInfos);
                    result.setCircleInfo(CircleInfo.parse(info));
                    
                    // Enabled is set per entry inside the loop. Each later entry with data
                    // overwrites all three values.
                    result.setEnabled(true);
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * circleInfo has a setter but no getter in this class.
     */
    public static class CommentListResult extends ListItemInfo {
        private ArrayList<CommentInfo> comments;
        private ArrayList<ReplyPathInfo> replies;
        private CircleInfo circleInfo;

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

        public void setCircleInfo(CircleInfo circleInfo) {
            this.circleInfo = circleInfo;
        }
    }
}
