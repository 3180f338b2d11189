/*
 * Sends a reply action to the game API and returns the server's message fields in a plain
 * ListItemInfo. sendReply posts request code 62 with the reply id and type through a bare
 * BaseApiV2Request, so the URL comes from that base class rather than from a per-task override. It
 * then reads the result from a ReplyParser, and requestCodes bounds how many reply entries that
 * parser reads.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyTask extends NetworkRequester {

    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    public ReplyTask() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public ListItemInfo sendReply(int replyId, int type) throws Exception {

        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param1 = new Hashtable<String, Object>();
        param1.put("i", 62);
        param1.put("replyid", replyId);
        param1.put("type", type);
        params.add(param1);
        requestCodes.add(62);

        BaseApiV2Request reqPrivate = new BaseApiV2Request();
        ReplyParser parser = new ReplyParser();
        ListItemInfo result = new ListItemInfo();
        reqPrivate.setParams(params);
        // Exceptions from sending are not caught here and reach the caller.
        sendRequest(reqPrivate, parser);
        parser.getResponseData(result);
        return result;
    }

    private class ReplyParser extends BaseResponseHandler<ListItemInfo> {

        private ReplyParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(ListItemInfo listInfo, String data) {

            try {
                JSONArray json = new JSONArray(data);
                int size = json.length();
                for (int i = 0; i < size && i < requestCodes.size(); i++) {

                    JSONObject obj = json.getJSONObject(i);
                    JSONObject response = obj.getJSONObject("res");
                    int reqCode = obj.getInt("i");
                    // optInt yields 0 when code is missing or not a number, so such entries are
                    // skipped instead of throwing.
                    int code = response.optInt("code");
                    if (code != 1) {
                        continue;
                    }
                    switch (reqCode) {
                    case 62:
                        listInfo.setTitle(response.getString("detail"));
                        // Only entries with code 1 reach here, so the index is always 1; the
                        // detail, message and message_en strings must all be present, or parsing
                        // stops with a caught JSONException before enabled is set.
                        listInfo.setIndex(response.getInt("code"));
                        listInfo.setSubtitle(response.getString("message"));
                        listInfo.setDescription(response.getString("message_en"));
                        break;
                    }
                }
                // Set even when no entry had code 1, so it reflects only that the reply parsed.
                listInfo.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
