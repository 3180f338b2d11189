/*
 * Base for GET calls to the recharge URL. Subclasses choose the server route by overriding
 * getApiType, and getGetRequestParams joins that route, fixed client fields, device fields and any
 * extra key/value pairs into one query string. Unlike the apiV2 builder, it adds no timestamp,
 * token or signature. Extra pairs come from setExtraParams and are written as their toString text
 * in Hashtable iteration order, which is not defined.
 */
package com.zaltatro.game.base;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.util.EncodeUtil;
import com.zaltatro.game.util.GameUtils;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class BaseGetRequest implements RequestPackage {
	/**
	 * Optional pairs added after the fixed fields. Null means none are added.
	 */
	private Hashtable<String, Object> extraParams;

	public BaseGetRequest() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public String getRequestType() {
		return "GET";
	}
	
	@Override
	public String getRequestModuleName() {
		return "moduleGame";
	}
	
	/**
	 * 用于拼装uri，默认不用重写
	 * @return
	 */
	@Override
	public String getUrl() {
		return GameUrlProvider.getRechargeUrl();
	}
	
	/**
	 * 接口类型，决定请求的 r 参数
	 * @return 
	 * 0:充值 1:充值状态 2~8:其他接口
	 */
	public int getApiType() {
		return 0;
	}

	@Override
	public String getGetRequestParams() {
		// The string starts without a leading ?, unlike the apiV2 builder, which begins with ?r=.
		StringBuilder sb = new StringBuilder();
		// getApiType is called again in each branch. For a subclass that returns 3, the fourth
		// test matches and writes r=UserSecurity/SetPayPwd. A value outside 0 to 8 writes no
		// route, so the string begins with &sdktype=2.
		if (getApiType() == 0) {
			sb.append("r=Recharge/GcRecharge");
		} else if (getApiType() == 1) {
			sb.append("r=Recharge/RechargeStatus");
		} else if (getApiType() == 2) {
            sb.append("r=Game/GcExchange");
        } else if (getApiType() == 3) {
            sb.append("r=UserSecurity/SetPayPwd");
        } else if (getApiType() == 4) {
            sb.append("r=UserSecurity/UpdatePayPwd");
        } else if (getApiType() == 5) {
            sb.append("r=UserSecurity/GetSecretInfo");
        } else if (getApiType() == 6) {
            sb.append("r=Sms/SendPaypwdCode");
        } else if (getApiType() == 7) {
            sb.append("r=UserSecurity/ResetPaypwd");
        } else if (getApiType() == 8) {
            sb.append("r=UserSecurity/GetKubiFlowList");
        }
		sb.append("&sdktype=2");
		sb.append("&platform=1"); // 平台类型
		sb.append("&clienttype=2"); //客户端类型
		sb.append("&userid=" + Environment.getUserId()); //用戶id
		// username is sent only when one is known, and it is encoded with the gbk charset.
		if (Environment.getUserName() != null) {
			sb.append("&username=" + EncodeUtil.encode(Environment.getUserName(), "gbk"));
		}
		sb.append("&clientversion=" + GameUtils.getVersionCode(KGCommonApplication.getContext())); 
		sb.append("&gcClientVersion=" + 430); 
		sb.append("&clientAppid=" + ConfigManager.getInstance().getConfig(ConfigKeys.CLIENT_APP_ID)); 
		sb.append("&systemVersion=" + android.os.Build.VERSION.SDK_INT);
		sb.append("&imei=" + GameUtils.getDeviceIdOrMac(KGCommonApplication.getContext()));
		sb.append("&mid=" + GameUtils.getHashedDeviceId(KGCommonApplication.getContext()));
		sb.append("&uuid=" + GameUtils.getInstallUuid(KGCommonApplication.getContext()));
		sb.append("&resolution=" + GameUtils.getResolution(KGCommonApplication.getContext()));
		sb.append("&nettype=" + GameUtils.getNetworkTypeCode(KGCommonApplication.getContext()));
		sb.append("&model=" + GameUtils.getEncodedDeviceModel());
		sb.append("&spid=" + GameUtils.getOperatorType(KGCommonApplication.getContext()));
		sb.append("&sysversion=" + GameUtils.getOsVersion());
		
		if (extraParams != null && extraParams.size() >= 0) {
			// A separator goes before the first pair and after each pair, and the last one is then
			// removed. For example, pairs a=1 and b=2 give &a=1&b=2. An empty table adds the
			// leading & and deletes it again, leaving the string unchanged.
			sb.append("&");
			Iterator<String> iterator = extraParams.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				sb.append(key).append("=").append(extraParams.get(key)).append("&");
			}
			sb.deleteCharAt(sb.length() - 1);
		}	
		String param = sb.toString();
		// This log line is not masked, since this query has no token field.
		LogUtils.debug("request", getUrl() + param);
		return param;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}
	
	/**
	 * Stored by reference, so edits made to the table before getGetRequestParams runs appear in
	 * the query.
	 */
	public void setExtraParams(Hashtable<String, Object> params) {
		this.extraParams = params;
	}

}
