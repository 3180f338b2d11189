/*
 * Sends one signed request that deletes a comment reply, and reports the outcome in a
 * ListItemInfo. deleteReply builds a single parameter table with request id 1302 and records that
 * id in requestIds. It sends the table through the inherited sendRequest, with ReplyDeleteUrl
 * supplying the endpoint, and then passes the result object to the handler.
 * DeleteReplyResponseHandler reads the reply as a JSON array, reads no more entries than
 * requestIds holds, and stores the outcome in the result's index.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.HashUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyDeleteRequest extends NetworkRequester {

    /**
     * Holds the ids of the requests this instance has queued. The parser reads at most this many
     * reply entries. The list gains one element on each deleteReply call.
     */
    private ArrayList<Integer> requestIds = new ArrayList<Integer>();
    private final String tag = "CommentReplayDeleteTask";

    public ListItemInfo deleteReply(int replyId) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        hashTable.put("i", 1302);
        hashTable.put("replyid", replyId);
        // The signature hashes the reply id, the current user id and GameUtils.getSecretKey(),
        // joined into one string in that order. Reordering the parts produces a different hash.
        String sign = HashUtil.hash("" + replyId + Environment.getUserId() + GameUtils.getSecretKey());
        hashTable.put("sign", sign);
        params.add(hashTable);

        // The parser needs this entry; with an empty requestIds its loop bound is zero and no
        // reply entry is read.
        requestIds.add(1302);

        ReplyDeleteUrl url = new ReplyDeleteUrl();
        ResponsePackage handler = new DeleteReplyResponseHandler();

        ListItemInfo result = new ListItemInfo();
        url.setParams(params);
        // Logs the endpoint followed by its query parameters under the class tag.
        LogUtils.log(tag, url.getUrl() + url.getGetRequestParams());

        // Any exception from sendRequest leaves this method through its throws clause, so result
        // is returned only when the send did not throw.
        this.sendRequest(url, handler);
        handler.getResponseData(result);
        return result;
    }

    private class ReplyDeleteUrl extends BaseApiV2Request {

        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    private class DeleteReplyResponseHandler extends BaseResponseHandler<ListItemInfo> {

        @Override
        protected void parseResponse(ListItemInfo result, String response) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int len = jsonArray.length();
                int code;
                // The loop stops at the shorter of the reply array and requestIds, so extra reply
                // entries are ignored.
                for (int i = 0; i < len && i < requestIds.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject resJsonObject = jsonObject.getJSONObject("res");
                    int requestId = jsonObject.getInt("i");

                    code = resJsonObject.getInt("code");
                    if (code == 1) {
                        if (requestId == 1302) {
                            String res = resJsonObject.optString("data");
                            if (res != null) {
                                // The index becomes 1 when data parses to 1 and 0 for any other
                                // number. For example "1" gives 1 and "0" gives 0. A non-numeric
                                // string throws NumberFormatException, which this catch block does
                                // not handle.
                                int data = Integer.parseInt(res);
                                if (data == 1) {
                                    result.setIndex(1);
                                } else {
                                    result.setIndex(0);
                                }
                            }
                        }
                    }
                }
                // This runs after the loop whenever the array parsed, even when no entry had code
                // 1. A JSONException skips it.
                result.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
