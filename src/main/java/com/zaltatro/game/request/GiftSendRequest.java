/*
 * Sends a gift to another user through an apiV2 sub-request with id 1801 and returns the
 * FlowerInfo the server reports. sendGift creates the request first so it can take that request's
 * timestamp. It signs the gift fields together with the current user id, the timestamp and the
 * secret key, adds the sign to the parameters, then sends and parses. The request's own csign uses
 * the same timestamp, because getTimestamp fixes the value on its first read.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.FlowerInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.HashUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送花接口
 */
public class GiftSendRequest extends NetworkRequester {
    /**
     * Holds the ids sent by this instance. Its size limits how many response entries are read.
     */
    private ArrayList<Integer> requestIds;

    public GiftSendRequest() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestIds = new ArrayList<Integer>();
    }

    public static class GiftSendResult extends ListItemInfo {
        FlowerInfo flowerInfo;

        public GiftSendResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public FlowerInfo getFlowerInfo() {
            return flowerInfo;
        }

        public void setFlowerInfo(FlowerInfo flowerInfo) {
            this.flowerInfo = flowerInfo;
        }
    }

    private class GiftSendHandler extends BaseResponseHandler<GiftSendResult> {

        private GiftSendHandler() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(GiftSendResult value, String json) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    if (i >= requestIds.size()) {
                        break;
                    }
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    JSONObject resObj = jsonObj.getJSONObject("res");
                    int id = jsonObj.getInt("i");
                    int code = resObj.optInt("code");
                    if (code != 1) {
                        continue;
                    }
                    if (id == 1801) { // 送花
                        // optJSONObject gives null when data is missing or is not an object. In
                        // that case parsing returns at once, leaving flowerInfo null and enabled
                        // unset.
                        JSONObject data = resObj.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        value.setFlowerInfo(FlowerInfo.fromJson(data));
                    }
                }
                // Reached after the loop only when no entry returned early and no JSONException
                // was thrown.
                value.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private class GiftSendApiRequest extends BaseApiV2Request {

        private GiftSendApiRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    public GiftSendResult sendGift(String targetUserId, int gameId, int num) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        BaseApiV2Request request = new GiftSendApiRequest();

        Hashtable<String, Object> param1 = new Hashtable<String, Object>();
        param1.put("i", 1801);
        param1.put("id", targetUserId); // 送花対象用戶id
        param1.put("type", gameId);
        // gift_type is fixed at 1, and buildSign hashes the same literal, so the two must change
        // together.
        param1.put("gift_type", 1);
        param1.put("gift_num", num);

        // The timestamp is read before sending so that the sign, ptime and csign all use one
        // value. A new request object would produce a different timestamp.
        String timestamp = request.getTimestamp();
        String sign = buildSign(targetUserId, timestamp, gameId, num);
        param1.put("sign", sign);

        params.add(param1);
        requestIds.add(1801);

        ResponsePackage<GiftSendResult> handler = new GiftSendHandler();
        GiftSendResult value = new GiftSendResult();

        request.setParams(params);
        sendRequest(request, handler);

        handler.getResponseData(value);

        return value;
    }

    // sign=hash(id + type + gift_type +gift_num +userid + timestamp + 秘钥)
    private String buildSign(String targetId, String timestamp, int gameId, int num) {
        // The parts are joined with no separator. For example, target 12, game 3, num 4 and user
        // 56 give 1231456, followed by the timestamp and the key. The hash is then lowercased.
        return HashUtil.hash(targetId + String.valueOf(gameId) + String.valueOf(1) + String.valueOf(num)
                + String.valueOf(Environment.getUserId()) + timestamp + GameUtils.getSecretKey()).toLowerCase();
    }
}
