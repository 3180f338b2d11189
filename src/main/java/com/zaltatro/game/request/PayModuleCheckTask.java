/*
 * Asks the game API whether the pay module is switched on and reports the answer as a boolean in a
 * PayModuleCheckResult. fetchPayModuleFlag sends a parameter table that holds only request code 53
 * and records the code in requestCodes. It then reads the outcome from a PayModuleCheckParser
 * after sendRequest returns. Send failures are caught and printed, so they do not reach the
 * caller.
 */
package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseApiV2Request;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.GameUrlProvider;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayModuleCheckTask extends NetworkRequester {

    public static class PayModuleCheckResult extends ListItemInfo {

        /**
         * Defaults to false, so the module counts as disabled unless the reply says otherwise.
         */
        private boolean isPayModuleEnabled;

        public PayModuleCheckResult() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        public boolean isPayModuleEnabled() {
            return isPayModuleEnabled;
        }

        public void setPayModuleEnabled(boolean isPayModuleEnabled) {
            this.isPayModuleEnabled = isPayModuleEnabled;
        }

    }

    private ArrayList<Integer> requestCodes = new ArrayList<Integer>();

    public PayModuleCheckTask() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public PayModuleCheckResult fetchPayModuleFlag() {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> param1 = new Hashtable<String, Object>();
        param1.put("i", 53);
        params.add(param1);
        // Appended on every call; the parser reads at most requestCodes.size() reply entries.
        requestCodes.add(53);

        PayModuleCheckRequest req = new PayModuleCheckRequest();
        PayModuleCheckParser parser = new PayModuleCheckParser();
        PayModuleCheckResult result = new PayModuleCheckResult();
        req.setParams(params);
        try {
            sendRequest(req, parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parser.getResponseData(result);
        return result;
    }

    private class PayModuleCheckRequest extends BaseApiV2Request {

        private PayModuleCheckRequest() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getUrl() {
            return GameUrlProvider.getApiUrl();
        }
    }

    private class PayModuleCheckParser extends BaseResponseHandler<PayModuleCheckResult> {

        private PayModuleCheckParser() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        /**
         * Only entries with code 1, non-null data and request code 53 affect the result; all
         * others are skipped, and the switch has no default branch.
         */
        @Override
        protected void parseResponse(PayModuleCheckResult result, String data) {
            try {
                JSONArray json = new JSONArray(data);
                int size = json.length();
                for (int i = 0; i < size && i < requestCodes.size(); i++) {

                    JSONObject obj = json.getJSONObject(i);
                    JSONObject response = obj.getJSONObject("res");
                    int reqCode = obj.getInt("i");
                    int code = response.getInt("code");
                    if (code != 1) {
                        continue;
                    }
                    if (response.isNull("data")) {
                        continue;
                    }
                    switch (reqCode) {
                        case 53:
                            JSONObject jsonObj = response.getJSONObject("data");
                            // A flag of 1 means enabled and any other integer means disabled, so 0
                            // or 2 both give false; a missing or null flag leaves the field at
                            // false.
                            if (jsonObj != null && !jsonObj.isNull("pay_module_flag")) {
                                result.setPayModuleEnabled(jsonObj.getInt("pay_module_flag") == 1);
                            }
                            // Set even when the flag was absent, so it marks a successful code-53
                            // reply rather than a known flag value; it stays unset if no such
                            // entry is seen or if JSON parsing throws.
                            result.setEnabled(true);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
