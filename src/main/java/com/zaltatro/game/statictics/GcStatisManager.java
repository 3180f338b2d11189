/*
 * Queues analytics events so they are sent off the caller's thread. Every public overload fills in
 * default values, mostly "0" with errorcode 0, and funnels into the nine-argument sendStatistics.
 * That method logs the arguments on the calling thread, then builds and sends a
 * PositionStatisticsRequest on a pooled worker thread. The H5 and banner variants first derive
 * their ids from a string map or a JSON string. Nothing is reported back to the caller except the
 * H5 variant's flag saying whether a position id key was present.
 */
package com.zaltatro.game.statictics;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.fragment.GameWebFragment;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GcStatisManager {

	/**
	 * A cached pool creates threads on demand, reuses idle ones and has no upper bound, so a burst
	 * of events can run many requests at once.
	 */
	private static ExecutorService mExecutorService = Executors
			.newCachedThreadPool();

	public GcStatisManager() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * 发送任意的统计
	 */
	public static void sendStatistics(final int positionId,
			final int positionId2, final int itemId, final String appId,
			final String appId2, final String statType, final String statValue,
			final int errorCode) {
		// This shorter form always sends targetid 0.
		sendStatistics(positionId, positionId2, itemId, appId, appId2, statType, statValue, 0, errorCode);
	}
	
	public static void sendStatistics(final int positionId,
			final int positionId2, final int itemId, final String appId,
			final String appId2, final String statType, final String statValue,
			final int targetid, final int errorCode) {

		LogUtils.log(GcStatisManager.class.getSimpleName()
				+ "sendStatistics positionid=" + positionId
				+ "  positionid2=" + positionId2 + "  itemid=" + itemId
				+ "  appid=" + appId + "  appid2=" + appId2 + "  stattype="
				+ statType + "  statvalue=" + statValue + "  targetid=" + targetid + "  errorcode=" + errorCode);

		// Only the request's construction and send() happen on the worker thread; the nine
		// parameters are captured as finals for it.
		mExecutorService.execute(new Runnable() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void run() {
				PositionStatisticsRequest request = new PositionStatisticsRequest(
						positionId, positionId2, itemId, appId, appId2,
						statType, statValue, targetid, errorCode);
				request.send();
			}
		});

	}

	/**
	 * The single id given here goes into the appId2 slot, with appId fixed to "0"; the other PV
	 * overloads fill appId first.
	 */
	public static void sendPVStatistics(final int positionId,
			final int positionId2, final String appId) {
		sendStatistics(positionId, positionId2, 1, "0", appId,
				"0", "0", 0);
	}

	public static void sendPVStatistics(final int positionId,
			final int positionId2, final String appId, final String appId2) {
		sendStatistics(positionId, positionId2, 1, appId, appId2, "0", "0", 0);
	}

	public static void sendPVStatistics(final int positionId,
			final int positionId2, final String appId, final String appId2,
			final String statValue) {
		sendStatistics(positionId, positionId2, 1, appId, appId2, "0",
				statValue, 0);
	}

	public static void sendPVstatics(int positionId) {
		sendStatistics(positionId, 0, 1, "0", "0", "0", "0", 0);
	}

	public static void sendPVstatics(int positionId, int positionId2) {
		sendStatistics(positionId, positionId2, 1, "0",
				"0", "0", "0", 0);
	}

	public static void sendPVstaticsWithId(int positionId, int positionId2,
			String statValue) {
		sendStatistics(positionId, positionId2, 1, "0",
				"0", "0", statValue, 0);
	}

	public static void sendPVstatics(int positionId, int positionId2, String appId) {
		sendStatistics(positionId, positionId2, 1, appId,
				"0", "0", "0", 0);
	}

	public static boolean sendPVH5statics(HashMap<String, String> reportMap) {
		return sendPVH5statics(reportMap, 0, "0");
	}

	/**
	 * Sends nothing and returns false when the map is null, empty or lacks the position id key.
	 * Otherwise it always sends and returns true. A position id that fails to parse is sent as 0.
	 * The app id is kept only when it parses to a positive number, so position "12" with app "-3"
	 * sends position 12 with appId "0".
	 */
	public static boolean sendPVH5statics(HashMap<String, String> reportMap,
			int positionId2, String statValue) {
		boolean isStat = false;

		if (reportMap != null && reportMap.size() > 0
				&& reportMap.containsKey(GameWebFragment.statPositionIdKey)) {
			int positionId = 0;
			String appId = "0";
			int parsedAppId = 0;

			try {
				positionId = Integer.parseInt(reportMap
						.get(GameWebFragment.statPositionIdKey));
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			if (reportMap.containsKey(GameWebFragment.statAppIdKey)) {
				try {
					parsedAppId = Integer.parseInt(reportMap
							.get(GameWebFragment.statAppIdKey));
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}

				if (parsedAppId > 0) {
					appId = "" + parsedAppId;
				}
			}

			sendPVStatistics(positionId, positionId2, appId, "0", statValue);

			isStat = true;
		}

		return isStat;
	}

	public static void sendDAUStatics() {
		sendStatistics(0, 0, 30, "0", "0", "0", "0", 0);
	}

	public static void sendStatistics(int positionId, int itemId) {
		sendStatistics(positionId, 0, itemId, "0", "0", "0", "0", 0);
	}
	
	public static void sendStatisticsWithId(int positionId, int itemId, String statvalue) {
		sendStatistics(positionId, 0, itemId, "0", "0", "0", statvalue, 0);
	}
	
	public static void sendStatisticsWithId(int positionId, int positionId2, int itemId, String statvalue) {
		sendStatistics(positionId, positionId2, itemId, "0", "0", "0", statvalue, 0);
	}

	public static void sendStatistics(int positionId, int itemId, String appId) {
		sendStatistics(positionId, 0, itemId, appId, "0", "0", "0", 0);
	}

	public static void sendStatistics(int positionId, int positionId2, int itemId, String appId) {
		sendStatistics(positionId, positionId2, itemId, appId, "0", "0", "0", 0);
	}

	public static void sendStatistics(int positionId, int positionId2, int itemId) {
		sendStatistics(positionId, positionId2, itemId, "0", "0", "0", "0", 0);
	}

	public static void sendGameEntranceClickStatistics() {
		sendStatistics(0, 0,
				75, "0", "0", "0", "0", 0);
	}

	public static void sendBannerDisplayStatistics(int positionId) {
		sendStatistics(positionId, 0,
				76, "0", "0", "0", "0", 0, 0);
	}

	/**
	 * Builds targetid and statValue from the optional JSON in extra, so
	 * {"game_type":0,"game_page_id":7} gives targetid 2 and statValue "7". An empty extra, JSON
	 * that fails to parse, or missing keys fall back to targetid 0 and statValue "0". The event is
	 * still sent, with the banner's app id in the appId2 slot.
	 */
	public static void sendBannerClickStatistics(int positionId, long appId, String extra) {
		String appIdStr = "" + appId;
		String statValue = "0";
		int targetid = 0;
		try {
			if (!TextUtils.isEmpty(extra)) {
				JSONObject json = new JSONObject(extra);
				int type = -1;
				if (!json.isNull("game_type")) {
					type = json.optInt("game_type");
				}
				targetid = getTargetIdByType(type);
				
				if (!json.isNull("game_page_id")) {
					statValue = "" + json.optInt("game_page_id");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendStatistics(positionId, 0, 2, "0",
				appIdStr, "0", statValue, targetid, 0);
	}
	
	// 将游戏类型映射为统计目标ID
	private static int getTargetIdByType(int type) {
		int target = 68;
		switch (type) {
		case 0:
			target = 2;
			break;
		case 1:
			target = 35;
			break;
		case 2:
			target = 1;
			break;
		case 3:
			target = 28;
			break;
		case 4:
			target = 29;
			break;
		case 5:
			target = 38;
			break;
		case 6:
			target = 95;
			break;
		case 7:
		case 8:
			break;
		case 9:
			target = 20;
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		default:
			target = 0;
			break;
		}
		return target;
	}
}
