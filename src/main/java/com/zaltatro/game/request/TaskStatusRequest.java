/*
 * Queries the status of one task type and returns it in a TaskStatusResult. fetchTaskStatus queues
 * request id 39 with the task type and a signature, records the id, and sends the request.
 * TaskStatusResponseHandler then sets ok and the two credit values from a successful reply. A
 * reply code of 300509 sets blocked instead.
 */
package com.zaltatro.game.request;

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

public class TaskStatusRequest extends NetworkRequester {

    private ArrayList<Integer> requestIds = new ArrayList<Integer>();

    /**
     * userId is used only inside the signature. Only tasktype and sign are sent as fields.
     */
    public TaskStatusResult fetchTaskStatus(int userId, int taskType) throws Exception {
        ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();

        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        hashTable.put("i", 39);
        hashTable.put("tasktype", taskType);
        // The signature is the lowercase hash of userId, taskType and GameUtils.getSecretKey()
        // joined in that order. For example, userId 5 and taskType 2 give the string "52" followed
        // by the key.
        hashTable.put("sign", HashUtil.hash(String.valueOf(userId) + String.valueOf(taskType) + GameUtils.getSecretKey()).toLowerCase());
        params.add(hashTable);
        requestIds.add(39);

        TaskStatusUrl url = new TaskStatusUrl();
        ResponsePackage handler = new TaskStatusResponseHandler();

        TaskStatusResult result = new TaskStatusResult();
        // taskType is stored before sending, so the result carries it even when the reply does not
        // parse.
        result.setTaskType(taskType);
        url.setParams(params);

        this.sendRequest(url, handler);
        // Any exception from sendRequest leaves through the throws clause before this call runs.
        handler.getResponseData(result);
        return result;
    }

    private class TaskStatusUrl extends BaseApiV2Request {
        @Override
        public String getUrl() {
            return GameUrlProvider.getBaseUrl();
        }
    }

    private class TaskStatusResponseHandler extends BaseResponseHandler<TaskStatusResult> {

        @Override
        protected void parseResponse(TaskStatusResult result, String response) {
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
                    if (code == 1) {
                        if (! resJsonObject.isNull("data")) {
                            if (requestId == 39) {
                                JSONObject resData = resJsonObject.getJSONObject("data");
                                if (resData != null) {
                                    // ok becomes true when a data object is present, even if it
                                    // has no credit fields.
                                    result.setOk(true);
                                    // Each credit value is read only when its key is present and
                                    // not JSON null. Otherwise the field stays 0.
                                    if (! resData.isNull("credit")) {
                                        result.setCredit(resData.getInt("credit"));
                                    }
                                    if (! resData.isNull("getcredit")) {
                                        result.setRewardCredit(resData.getInt("getcredit"));
                                    }
                                }
                            }
                        }
                    } else if (code == 300509) {
                        // Code 300509 sets blocked. Any other code besides 1 leaves ok and blocked
                        // both false.
                        result.setBlocked(true);
                    }
                }
                // This runs after the loop whenever the array parsed, whatever the codes were. A
                // JSONException skips it.
                result.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * ok, blocked and both credit values start false or 0, and only the handler changes them.
     */
    public static class TaskStatusResult extends ListItemInfo {
        int taskType;
        boolean ok;
        int credit;
        int rewardCredit;
        boolean blocked;

        public boolean isOk() {
            return ok;
        }

        public void setOk(boolean ok) {
            this.ok = ok;
        }

        public int getTaskType() {
            return taskType;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }

        public int getCredit() {
            return credit;
        }

        public void setCredit(int credit) {
            this.credit = credit;
        }

        public int getRewardCredit() {
            return rewardCredit;
        }

        public void setRewardCredit(int rewardCredit) {
            this.rewardCredit = rewardCredit;
        }

        public boolean isBlocked() {
            return blocked;
        }

        public void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }
    }

}
