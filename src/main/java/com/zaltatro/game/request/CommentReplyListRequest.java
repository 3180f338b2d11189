/*
 * Fetches one page of comment replies for the current user and returns them in a ReplyListResult.
 * fetchReplies queues request id 63 with the page, the page size and Environment.getUserId(), and
 * records the id in requestIds. It sends the request and hands the result to
 * ReplyListResponseHandler, which turns each element of the reply's data array into a
 * CommentReplyInfo. Unlike the other requests shown, this one catches send failures itself.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.CommentReplyInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyListRequest extends NetworkRequester {

    private ArrayList<Integer> requestIds = new ArrayList<Integer>();

    /**
     * page and pagesize are sent unchanged. No signature is added to this request.
     */
    public ReplyListResult fetchReplies(int page, int pagesize) {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        hashTable.put("i", 63);
        hashTable.put("userid", Environment.getUserId());
        hashTable.put("page", page);
        hashTable.put("pagesize", pagesize);

        params.add(hashTable);

        requestIds.add(63);

        ReplyListUrl url = new ReplyListUrl();
        ResponsePackage handler = new ReplyListResponseHandler();

        ReplyListResult result = new ReplyListResult();
        url.setParams(params);

        // Exceptions from sendRequest are printed and swallowed, so getResponseData still runs and
        // a result is always returned. After a failed send the result lacks the list and flag that
        // parseResponse would set.
        try {
            this.sendRequest(url, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.getResponseData(result);
        return result;
    }

    private class ReplyListUrl extends BaseApiV2Request {

        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    private class ReplyListResponseHandler extends BaseResponseHandler<ReplyListResult> {

        @Override
        protected void parseResponse(ReplyListResult result, String response) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int len = jsonArray.length();
                int code;
                // Reads at most as many entries as requestIds holds, and never more than the reply
                // array contains.
                for (int i = 0; i < len && i < requestIds.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject resJsonObject = jsonObject.getJSONObject("res");
                    int requestId = jsonObject.getInt("i");

                    code = resJsonObject.getInt("code");
                    // An entry counts only when its code is 1 and its data is not JSON null.
                    // Entries that fail either test leave the result untouched, including the
                    // enabled flag.
                    if (code == 1 && !resJsonObject.isNull("data")) {
                        if (requestId == 63) {
                            // getJSONArray throws if data is not an array. The outer catch then
                            // ends parsing, and replyList stays unset.
                            JSONArray data = resJsonObject.getJSONArray("data");
                            if (data != null) {
                                ArrayList<CommentReplyInfo> replyList = new ArrayList<CommentReplyInfo>();
                                CommentReplyInfo item = null;
                                int dataLen = data.length();
                                for (int j = 0; j < dataLen; j++) {
                                    JSONObject dataItem = data.getJSONObject(j);
                                    item = new CommentReplyInfo();
                                    // parseInto fills each new item from its JSON object, so the
                                    // list keeps the server's order. For example, data of length 3
                                    // yields three items at indexes 0 to 2.
                                    CommentReplyInfo.parseInto(item, dataItem);
                                    replyList.add(item);
                                }
                                result.setReplyList(replyList);
                            }
                        }
                        // Enabled is set for any successful entry that has data, even when its
                        // request id is not 63.
                        result.setEnabled(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * replyList stays null unless a successful id 63 entry carried a data array. An empty array
     * gives an empty list instead.
     */
    public static class ReplyListResult extends ListItemInfo {
        private ArrayList<CommentReplyInfo> replyList;

        public ArrayList<CommentReplyInfo> getReplyList() {
            return replyList;
        }

        public void setReplyList(ArrayList<CommentReplyInfo> replyList) {
            this.replyList = replyList;
        }
    }

}
