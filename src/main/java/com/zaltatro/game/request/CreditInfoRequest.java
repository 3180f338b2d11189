/*
 * Reads the current user's credit summary through a single apiV2 sub-request with id 1106 and
 * copies fields from the response's data object into a CreditInfo. fetchCreditInfo records the id,
 * sends the request with a CreditInfoHandler, and then parses the handler's body into a new
 * result. Unlike the other requests here, it catches and prints a send failure and still returns a
 * result. When nothing was parsed, that result's fields are 0 and false.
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

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分信息接口
 */
public class CreditInfoRequest extends NetworkRequester {
	/**
	 * Holds the ids sent by this instance. Its size limits how many response entries are read.
	 */
	private ArrayList<Integer> requestIds;

	public CreditInfoRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		requestIds = new ArrayList<Integer>();
	}
	
    /**
     * Every numeric field is filled with optInt, so a field missing from data reads as 0.
     */
    public static class CreditInfo extends ListItemInfo {
    	private int flowerNum;
    	private int drawNum; //参与抽奖次数
    	private int credit; //游戏攒币
    	private int gameMoney; //酷币余额
    	private boolean signed;
    	private int sex;

    	public CreditInfo() {
    		if (DebugConfig.enabled) {
    			System.out.println(Hack.class);
    		}
    	}
    	
		public int getFlowerNum() {
			return flowerNum;
		}
		public void setFlowerNum(int flowerNum) {
			this.flowerNum = flowerNum;
		}
		public int getDrawNum() {
			return drawNum;
		}
		public void setDrawNum(int drawNum) {
			this.drawNum = drawNum;
		}
		
		public int getCredit() {
			return credit;
		}
		public void setCredit(int credit) {
			this.credit = credit;
		}
		public int getGameMoney() {
			return gameMoney;
		}
		public void setGameMoney(int gameMoney) {
			this.gameMoney = gameMoney;
		}
		public boolean isSigned() {
			return signed;
		}
		public void setSigned(boolean signed) {
			this.signed = signed;
		}
        public int getSex() {
            return sex;
        }
        public void setSex(int sex) {
            this.sex = sex;
        }
    }

	private class CreditInfoHandler extends BaseResponseHandler<CreditInfo> {

		private CreditInfoHandler() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	
		@Override
		protected void parseResponse(CreditInfo value, String json) {
			
			try {
                JSONArray jsonArray = new JSONArray(json);
                int size = jsonArray.length();
                for (int i=0; i < size; i++) {
                	if (i >= requestIds.size()) {
                		break;
                	}
                	JSONObject jsonObj = jsonArray.getJSONObject(i);
                    JSONObject resObj = jsonObj.getJSONObject("res");
                    int id = jsonObj.getInt("i");
                    int code = resObj.getInt("code");
                    if (code != 1) {
                    	continue;
                    }
                    // Entries with a code other than 1, or with null data, are skipped and do not
                    // set enabled.
                    if (resObj.isNull("data")) {
                    	continue;
                    }
                    if (id == 1106) { //获取积分信息
                    	JSONObject data = resObj.getJSONObject("data");
            	        if (data != null) {

            		       value.setCredit(data.optInt("credit")); //游戏攒币
            		       value.setGameMoney(data.optInt("gamemoney")); //酷币余额
            		       int signState = data.optInt("signed"); //今日签到状态
            		       // Sign-in counts as done for state 1 or 2. A state of 0, a missing
            		       // value, or any other number gives false.
            		       value.setSigned(signState == 1 || signState == 2);
            		       value.setDrawNum(data.optInt("drawnum")); //参与抽奖次数
            		       value.setFlowerNum(data.optInt("flower_num"));
            		       value.setSex(data.optInt("sex")); //性别
            	        }
                    }
                    // Enabled is set inside the loop for each entry that passed the code and data
                    // checks, including entries whose id is not 1106.
                    value.setEnabled(true);
                }
            } catch (JSONException e) {
            	e.printStackTrace();
            }
		}
		
	}
	
	private class CreditInfoApiRequest extends BaseApiV2Request {

		private CreditInfoApiRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public String getUrl() {
			return GameUrlProvider.getApiUrl();
		}
	}
	
	public CreditInfo fetchCreditInfo() {
		
		ArrayList<Hashtable<String, Object>> params = new ArrayList<Hashtable<String, Object>>();
		
		Hashtable<String, Object> param1 = new Hashtable<String, Object>();
		param1.put("i", 1106); 
		params.add(param1); 
		requestIds.add(1106);
	
		BaseApiV2Request request = new CreditInfoApiRequest();
		ResponsePackage<CreditInfo> handler = new CreditInfoHandler();
		CreditInfo value = new CreditInfo();
		
		request.setParams(params);
		// A failed send is printed, and parsing goes on with whatever body the handler already
		// holds.
		try {
			sendRequest(request, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		handler.getResponseData(value);
		
		return value;
	}
}
