/*
 * Describes one position statistics event and turns it into the parameter table that
 * StatisticsRequest.send() submits to the URL from GameUrlProvider.getBaseUrl. The constructor
 * stores the event fields. fillParams adds them alongside fixed protocol values and the device,
 * network and user details read through GameUtils and Environment at send time.
 */
package com.zaltatro.game.statictics;

import android.content.Context;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.util.GameUtils;

import java.util.Hashtable;

public class PositionStatisticsRequest extends StatisticsRequest {
	private Context appContext;
	private int positionId;
	private int positionId2;
	private int itemId;
	private String appId;
	private String appId2;
	private String statType;
	private String statValue;
	private int targetId;
	private int errorCode;

	public PositionStatisticsRequest() {
		super(GameCenterController.getInstance().getContext());
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		appContext = GameCenterController.getInstance().getContext();
	}

	/**
	 * fillParams puts these values into a Hashtable, which throws NullPointerException on a null
	 * value, so appId, appId2, statType and statValue must be non-null.
	 */
	public PositionStatisticsRequest(int positionId, int positionId2,
			int itemId, String appId, String appId2, String statType,
			String statValue, int targetId, int errorCode) {
		super(GameCenterController.getInstance().getContext());
		appContext = GameCenterController.getInstance().getContext();
		this.positionId = positionId;
		this.positionId2 = positionId2;
		this.itemId = itemId;
		this.appId = appId;
		this.appId2 = appId2;
		this.statType = statType;
		this.statValue = statValue;
		this.targetId = targetId;
		this.errorCode = errorCode;
	}

	@Override
	public void fillParams(Hashtable<String, Object> params) {
		// The numeric constants are sent exactly as written; only the entries after them vary per
		// device, user or event.
		params.put("i", 31);
		params.put("platform", 1);
		params.put("businessid", GameCenterController.getInstance().getState() + "");
		params.put("gcversion", 8000);
		params.put("gcClientVersion", 430);
		params.put("spid", GameUtils.getOperatorType(appContext));
		params.put("clienttype", 2);
		params.put("clientversion", GameUtils.getVersionCode(appContext));
		params.put("sysversion", GameUtils.getOsVersion());
		params.put("resolution", GameUtils.getResolution(appContext));
		params.put("nettype", GameUtils.getNetworkTypeCode(appContext));
		params.put("model", GameUtils.getEncodedDeviceModel());
		params.put("imei", GameUtils.getDeviceIdOrMac(appContext));
		params.put("appid", appId);
		params.put("appid2", appId2);
		params.put("positionid", positionId);
		params.put("positionid2", positionId2);
		params.put("itemid", itemId);
		params.put("stattype", statType);
		params.put("statvalue", statValue);
		params.put("targetid", targetId);
		params.put("errorcode", errorCode);
		params.put("errorlog", "");
		params.put("mid", GameUtils.getHashedDeviceId(appContext));
		params.put("uuid", GameUtils.getInstallUuid(appContext));
		params.put("kugouid", Environment.getUserId()); // 用户ID
		// An empty or null token is sent as the literal string "null", which also keeps a null out
		// of the Hashtable.
		params.put("token", TextUtils.isEmpty(Environment.getToken()) ? "null" : Environment.getToken()); // 登录令牌
	}

	@Override
	public String getUrl() {
		// send() stops with onError("url illegal") when this returns an empty string.
		return GameUrlProvider.getBaseUrl();
	}

}
