/*
 * Fetches the details of one goods category by item type id with request code 1903.
 * requestClassInfo puts the code and id into one parameter table, records 1903, sends a
 * ClassRequest and lets ClassResponseParser fill a ClassInfoResult. The parser hands the data
 * object of each accepted 1903 entry to ExchangeGoodsClassInfo.fromJson.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物品分类接口
 */
public class GoodsClassApi extends NetworkRequester {
    /**
     * Request codes sent through this instance; the parser reads at most this many reply entries.
     */
    private ArrayList<Integer> requestCodes;

    /**
     * classInfo stays null unless a 1903 entry with code 1 yields a non-null category from
     * fromJson.
     */
    public static class ClassInfoResult extends ListItemInfo {
        private ExchangeGoodsClassInfo classInfo;

        public ClassInfoResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public ExchangeGoodsClassInfo getClassInfo() {
            return classInfo;
        }

        public void setClassInfo(ExchangeGoodsClassInfo classInfo) {
            this.classInfo = classInfo;
        }
    }

    public GoodsClassApi() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        requestCodes = new ArrayList<Integer>();
    }

    /**
     * 标识：1903，获取分类详情
     */
    public ClassInfoResult requestClassInfo(int itemTypeId) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        param.put("i", 1903);

        param.put("itemtypeid", itemTypeId);
        params.add(param);
        // Recorded before sending so the parser will read the reply entry.
        requestCodes.add(1903);
        ClassRequest request = new ClassRequest();
        ResponsePackage handler = new ClassResponseParser();
        ClassInfoResult result = new ClassInfoResult();
        request.setParams(params);
        // Send errors propagate to the caller, because requestClassInfo declares throws Exception.
        sendRequest(request, handler);
        handler.getResponseData(result);
        return result;
    }

    private class ClassResponseParser extends BaseResponseHandler<ClassInfoResult> {

        private ClassResponseParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void parseResponse(ClassInfoResult responseResult, String responseContent) {
            try {
                JSONArray responseArray = new JSONArray(responseContent);
                int length = responseArray.length();
                // Bounded by both the reply length and the number of recorded request codes.
                for (int i = 0; i < length && i < requestCodes.size(); ++i) {
                    JSONObject itemJson = responseArray.getJSONObject(i);
                    JSONObject res = itemJson.getJSONObject("res");
                    int requestCode = itemJson.getInt("i");
                    int code = res.getInt("code");
                    // Entries with a code other than 1, or with null data, are ignored.
                    if (code != 1 || res.isNull("data"))
                        continue;
                    if (requestCode == 1903) {
                        // getJSONObject throws if data is not an object, and that ends parsing
                        // before enabled is set.
                        ExchangeGoodsClassInfo classInfo = ExchangeGoodsClassInfo.fromJson(res
                                .getJSONObject("data"));
                        // A null from fromJson keeps any category set by an earlier entry.
                        if (classInfo != null) {
                            responseResult.setClassInfo(classInfo);
                        }
                    }
                }

                // Reached after the loop whenever no JSONException occurred, whether or not a
                // category was found.
                responseResult.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class ClassRequest extends BaseApiV2Request {

        private ClassRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }
}
