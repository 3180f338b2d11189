/*
 * Sends one signed request with id 50 that carries a numeric id, and reports through a
 * ListItemInfo whether a reply was parsed. sendRequestById records the request id, sends the
 * request and passes the result to UserActionResponseHandler. The handler walks the reply entries
 * but reads no values from them.
 */
package com.zaltatro.game.request;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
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

public class UserActionRequest extends NetworkRequester {

    private ArrayList<Integer> requestIds = new ArrayList<Integer>();

    /**
     * id is sent unchanged as a long. Any exception from sendRequest leaves through the throws
     * clause.
     */
    public ListItemInfo sendRequestById(long id) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        hashTable.put("i", 50);
        hashTable.put("id", id);
        // The signature is the lowercase hash of the current user id, id and
        // GameUtils.getSecretKey() joined in that order, so changing the order changes the hash.
        String sign = HashUtil.hash(String.valueOf(Environment.getUserId()) + String.valueOf(id) + GameUtils.getSecretKey()).toLowerCase();
        hashTable.put("sign", sign);
        params.add(hashTable);
        requestIds.add(50);

        UserActionUrl url = new UserActionUrl();
        ResponsePackage handler = new UserActionResponseHandler();

        ListItemInfo result = new ListItemInfo();
        url.setParams(params);
        this.sendRequest(url, handler);
        handler.getResponseData(result);
        return result;
    }

    private class UserActionUrl extends BaseApiV2Request {
        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    private class UserActionResponseHandler extends BaseResponseHandler<ListItemInfo> {

        @Override
        protected void parseResponse(ListItemInfo result, String response) {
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
                    if (code == 1 && ! resJsonObject.isNull("data") && requestId == 50) {
                        // Nothing is read from a successful response
                    }
                }
                // Enabled only shows that the reply parsed as an array of entries that each have
                // "res", "i" and "code". The code value itself never reaches the caller.
                result.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
