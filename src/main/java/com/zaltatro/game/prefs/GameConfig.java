/*
 * Holds app-wide settings in one preference file, game_global_info, through a lazily built
 * singleton whose getters and setters each map to a BasePreferences key with a fixed default. A
 * few values are scoped to a user: flower and zan IDs are stored as "userId;id" and read back only
 * for the current Environment user, the spot version key ends with the user ID, and checkUser
 * resets the gift-record count when the exchange-record user changes. Shown-once flags are kept as
 * "#id#," lists inside one string, and home_downloaded_x keeps game IDs as JSON array text.
 */
package com.zaltatro.game.prefs;

import android.content.Context;
import android.os.Build;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.base.BasePreferences;
import com.zaltatro.game.core.GameCenterController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GameConfig extends BasePreferences {
	/**
	 * Built on the first getInstance call; getInstance is synchronized so concurrent first calls
	 * create a single instance.
	 */
	private static GameConfig instance;

	private GameConfig(Context context, String spName) {
		super(context, spName);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public synchronized static GameConfig getInstance() {
		if (instance == null) {
			// The context comes from GameCenterController at the first call; later calls reuse
			// that instance.
			Context context = GameCenterController.getInstance().getContext();
			instance = new GameConfig(context, "game_global_info");
		}
		return instance;
	}
	
	/**
	 * Stores 1 once marked; getUserGuideCircleComment returns 0 until then.
	 */
	public void markUserGuideCircleComment(){
		putInt("user_guide_circle_comment", 1);
	}
	public int getUserGuideCircleComment(){
		return getInt("user_guide_circle_comment", 0);
	}

	/**
	 * 用户登陆后收到的处理的花消息ID
	 * @param flowerId
	 */
	public void setLastFlowerId(int flowerId) {
		// Prefixing the current user ID lets getLastFlowerId ignore an ID saved under another
		// user; e.g. user 1001 saving 42 stores "1001;42".
		String saveFlowerIdString = "" + Environment.getUserId() + ";" + flowerId;
		putString("last_flower_id", saveFlowerIdString);
	}
	
	public int getLastFlowerId() {
		String getFlowerIdString = getString("last_flower_id", null);
		int flowerId = 0;
		if (getFlowerIdString != null) {
			// Splits at the last ';': "1001;42" gives user "1001" and ID "42"; the ID is returned
			// only if 1001 is the current user, otherwise 0, and 0 also when nothing is stored.
			String userId = getFlowerIdString.substring(0, getFlowerIdString.lastIndexOf(";"));
			String tempFlowerId = getFlowerIdString.substring(getFlowerIdString.lastIndexOf(";") + 1);
			if (userId != null && Integer.parseInt(userId) == Environment.getUserId()) {
				flowerId = Integer.parseInt(tempFlowerId);
			}
		}
		return flowerId;
	}
	
	/**
	 * 用户登陆后收到的处理的赞消息ID
	 * @param zanId
	 */
	public void setLastZanId(int zanId) {
		// Same "userId;id" layout as setLastFlowerId, read back by getLastZanId.
		String saveZanIdString = "" + Environment.getUserId() + ";" + zanId;
		putString("last_zan_id", saveZanIdString);
	}
	
	public int getLastZanId() {
		String getZanIdString = getString("last_zan_id", null);
		int zanId = 0;
		if (getZanIdString != null) {
			String userId = getZanIdString.substring(0, getZanIdString.lastIndexOf(";"));
			String tempZanId = getZanIdString.substring(getZanIdString.lastIndexOf(";") + 1);
			// Returns the stored ID only for the user who saved it, otherwise 0.
			if (userId != null && Integer.parseInt(userId) == Environment.getUserId()) {
				zanId = Integer.parseInt(tempZanId);
			}
		}
		return zanId;
	}

	public void setGameCenterVersion(int version) {
		putInt("game_center_version", version);
	}

	public void setMyFocusAdNewRecord(String record) {
		putString("my_focus_ad_new_record", record);
	}

	public String getMyFocusAdNewRecord() {
		return getString("my_focus_ad_new_record", "");
	}

	public void setMyFocusGoodNewRecord(String record) {
		putString("my_focus_good_new_record", record);
	}

	public String getMyFocusGoodNewRecord() {
		return getString("my_focus_good_new_record", "");
	}
	
	public void setAutoDeletePackage(boolean autoDel) {
		putBoolean("auto_delete_package", autoDel);
	}
	
	public boolean isAutoDeletePackage() {
		// Reads true until setAutoDeletePackage stores otherwise.
		return getBoolean("auto_delete_package", true);
	}

	public String getPlatformUuid(Context context) {
		return getString("kugou_platform_uuid", "");
	}
	
	public void setPlatformUuid(Context context, String platformUuid) {
		putString("kugou_platform_uuid", platformUuid);
	}

	public long getImportantPageId() {
		// -1 means no page ID has been stored.
		return getLong("important_page_id", -1);
	}
	
	public void setImportantPageId(long id) {
		putLong("important_page_id", id);
	}

	public long getImportantPageTimes() {
		return getLong("important_page_times", -1);
	}
	
	public void setImportantPageTimes(long time) {
		putLong("important_page_times", time);
	}
	
	public int getSpotVersion(int userId)
	{
		// The user ID is appended to the key, so each user has a separate version; e.g. user 7
		// reads spot_version7, -1 when unset.
		return getInt("spot_version" + userId, -1);
	}
	
	public void setSpotVersion(int userId, int version)
	{
		putInt("spot_version" + userId, version);
	}
	
	public int getMaxFavorId()
	{
		return getInt("max_favor_id", 0);
	}
	
	public void setMaxFavorId(int maxFavorId)
	{
		putInt("max_favor_id", maxFavorId);
	}
	
	public int getTabMyRedPointVersion()
	{
		return getInt("tab_my_red_point_version", 0);
	}
	
	public void setTabMyRedPointVersion(int currentVersion)
	{
		putInt("tab_my_red_point_version", currentVersion);
	}
	
	public int getMyMsgNum()
	{
		return getInt("my_msg_num", 0);
	}
	
	public void setMyMsgNum(int num)
	{
		putInt("my_msg_num", num);
	}
	
	public boolean isNotice()
	{
		// Both notice switches default to on.
		return getBoolean("is_notice", true);
	}

	public void setNotice(boolean support) 
	{
		putBoolean("is_notice", support);
	}
	
	public boolean isNoticeRushbuy() 
	{
		return getBoolean("is_notice_rushbuy", true);
	}

	public void setNoticeRushbuy(boolean support) 
	{
		putBoolean("is_notice_rushbuy", support);
	}
	
	public int getZoneDataVersion()
	{
		return getInt("zone_data_version", 0);
	}

	public void setZoneDataVersion(int dataVersion) {
		putInt("zone_data_version", dataVersion);
	}
	
	/** 设置系统消息最新一条的生成时间 */
	public void setSystemMessageTime(long time) {
		putLong("system_message_time", time);
	}
	
	/** 获得系统消息最新一条的生成时间 */
	public Long getSystemMessageTime() {
		// 0 when no message time is stored.
		return getLong("system_message_time", 0l);
	}

	/** 设置私信最新一条的生成时间 */
	public void setPrivateMessageTime(long time) {
		putLong("private_message_time", time);
	}
	
	/** 获得私信最新一条的生成时间 */
	public Long getPrivateMessageTime() {
		return getLong("private_message_time", 0l);
	}

	/** 设置是否已经恢复下载数据表开关 */
	public void setHaveRestoreDownloadTable(boolean isHaveRestoreDownloadTable) {
		putBoolean("have_restore_download_table", isHaveRestoreDownloadTable);
	}
	
	/** 获取是否已经恢复下载数据表开关 */
	public boolean isHaveRestoreDownloadTable() {
		return getBoolean("have_restore_download_table", false);
	}
	
	public void setTimesOfEnterMyTab(int timesOfEnterMyTab) {
		putInt("times_of_enter_my_tab", timesOfEnterMyTab);
	}
	
	public int getTimesOfEnterMyTab() {
		return getInt("times_of_enter_my_tab", 0);
	}
	
	public void setHaveRestoreLocalGame(boolean isHaveRestoreLocalGame) {
		putBoolean("have_restore_local_game", isHaveRestoreLocalGame);
	}
	
	/** 获取是否已经恢复本地已安装游戏开关 **/
	public boolean isHaveRestoreLocalGame() {
		return getBoolean("have_restore_local_game", false);
	}

	/**
	 * 领取礼包记录的条数
	 * 
	 * @param num
	 */
	public void setEarnGiftRecordNum(int num) {
		putInt("earn_gift_record_num", num);
	}

	/**
	 * 领取礼包记录的条数
	 * 
	 */
	public int getEarnGiftRecordNum() {
		return getInt("earn_gift_record_num", 0);
	}

	/** 换了用户时记下新用户ID并清零记录条数 */
	public void checkUser(int userId) {
		// getAddExchangeRecordUserId defaults to 0; e.g. a first call with user 1001 stores 1001
		// and zeroes the gift-record count, while calling again with 1001 changes nothing.
		if (getAddExchangeRecordUserId() != userId) {
			setAddExchangeRecordUserId(userId);
			setEarnGiftRecordNum(0);
		}
	}

	/**
	 * 兑换收货信息 名字
	 * 
	 */
	public void setReceiptName(String name) {
		putString("receipt_name", name);
	}

	public String getReceiptName() {
		return getString("receipt_name", "");
	}

	public void setReceiptPhone(String phone) {
		putString("receipt_phone", phone);
	}

	public String getReceiptPhone() {
		return getString("receipt_phone", "");
	}

	public void setReceiptProvince(String province) {
		putString("receipt_province", province);
	}

	public String getReceiptProvince() {
		return getString("receipt_province", "");
	}

	public void setReceiptAddress(String address) {
		putString("receipt_address", address);
	}

	public String getReceiptAddress() {
		return getString("receipt_address", "");
	}


	/**
	 * 最后一次充值模式
	 * 
	 * @param rechargeMode
	 */
	public void setLastRechargeMode(int rechargeMode) {
		putInt("last_recharge_mode", rechargeMode);
	}
	
	/**
	 * 新记录ID列表
	 * 
	 * @param ids
	 */
	public void setNewRecordIds(String ids) {
		putString("new_record_ids", ids);
	}
	
	public String getNewRecordIds(){
		return getString("new_record_ids", "");
	}

	/**
	 * 最后一次充值模式获取
	 * 
	 */
	public int getLastRechargeMode() {
		return getInt("last_recharge_mode", 0);
	}

	/**
	 * 设置兑换记录用户ID
	 */
	public void setAddExchangeRecordUserId(int userId){
     putInt("add_exchange_record_user_id",userId);
		
	}
	
	/**
	 * 获取兑换记录用户ID
	 * 
	 */
	public int getAddExchangeRecordUserId(){
		return getInt("add_exchange_record_user_id",0);
		
	}

	/**
	 * 最近一次玩过的游戏
	 */
	public void setLastPlayGame(String play_gameid) {
		putString("last_play_game", play_gameid);
	}

	public String getLastPlayGame() {

		return getString("last_play_game", "");
	}
	
	public void setLastInstallGame(String lastInstallGame) {
		putString("last_install_game", lastInstallGame);
	}

	public String getLastInstallGame() {

		return getString("last_install_game", "");
	}

	/**
	 * 任务类型redcord
	 * 
	 */

	public void setTaskRecord(int taskType, String time) {
		// Task types 1 to 4 each map to their own key; any other type stores nothing.
		switch (taskType) {
		case 1:
			putString("task_redcord_login", time);
			break;
		case 2:
			putString("task_redcord_open_gamecenter", time);
			break;
		case 3:
			putString("task_redcord_install_game", time);
			break;
		case 4:
			putString("task_redcord_zan_circle", time);
			break;
		default:
			break;
		}
	}

	public String getTaskRecord(int taskType) {
		// Unknown types and unset records both return an empty string.
		String time = "";
		switch (taskType) {
		case 1:
			time = getString("task_redcord_login", "");
			break;
		case 2:
			time = getString("task_redcord_open_gamecenter", "");
			break;
		case 3:
			time = getString("task_redcord_install_game", "");
			break;
		case 4:
			time = getString("task_redcord_zan_circle", "");
			break;
		default:
			break;
		}
		return time;
	}

	public void setShowRechargeModule(boolean bValue) {
		putBoolean("show_recharge_module", bValue);
	}
	
	public boolean isShowRechargeModule() {
		return getBoolean("show_recharge_module", false);
	}
	
	public boolean shouldShowRushBuyNew(int prodId) {
		// Wrapping the ID in '#' keeps it from matching inside a longer ID: "#1#" is not found in
		// "#12#,".
		String key = "#" + prodId + "#";
		return !(getString("show_rush_buy_new","").contains(key));
	}
	
	public void markRushBuyNewShown(int prodId) {
		String key = "#" + prodId + "#";
		String s = getString("show_rush_buy_new","");
		if(!s.contains(key)) {
			// Appended only when absent, so each ID appears once; the list only grows.
			s = s + key +",";
			putString("show_rush_buy_new", s);
		}
	}
	
	
	public boolean shouldShowShakeAvator(int uid) {
		// uid 0 never shows; markShakeAvator below uses the same "#uid#," list layout.
		if(uid != 0 ) {
			String key = "#" + uid + "#" ;
			return !(getString("shake_avator","").contains(key));
		}
		return false;
	}
	
	public void markShakeAvator(int uid) {
		String key = "#" + uid + "#";
		String s = getString("shake_avator","");
		if(!s.contains(key)) {
			s = s + key +",";
			putString("shake_avator",s);
		}
	}
	
	/**
	 * Adds gameId once to the JSON array under home_downloaded_x; a duplicate returns without
	 * writing.
	 */
	public void addHomeDownloaded(long gameId) {
		String s = getString("home_downloaded_x", "[]");
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(s);
			if(jsonArray != null && jsonArray.length() > 0)
			{
				for (int i = 0; i < jsonArray.length(); i++) {
					// optLong reads non-numeric entries as 0, so they never match a positive ID.
					if (jsonArray.optLong(i) == gameId) {
						return;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the stored text fails to parse, jsonArray stays null and the write below replaces it
		// with a new array holding only gameId.
		if (jsonArray == null) {
			jsonArray = new JSONArray();
		}
		jsonArray.put(gameId);
		putString("home_downloaded_x", jsonArray.toString());
	}
	
	/**
	 * Returns null, not an empty list, when the array is empty or fails to parse, so callers must
	 * check for null.
	 */
	public ArrayList<Long> getHomeDownloaded(){
		try {
			String s = getString("home_downloaded_x", "[]");
			ArrayList<Long> ids = new ArrayList<Long>();
			JSONArray jsonArray = new JSONArray(s);
			if(jsonArray != null && jsonArray.length() > 0){
				for (int i = 0; i < jsonArray.length(); i++) {
					long id = jsonArray.optLong(i);
					// Skips entries that are 0 or negative, including non-numeric ones read as 0
					// by optLong.
					if(id > 0){
						ids.add(id);
					}
				}
				return ids;
			}else{
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setKeyboardHeight(int height){
		putInt("keyboard_height",height);
	}
	public int getKeyboardHeight(){
		// 700 is returned until a height is stored.
		return getInt("keyboard_height",700);
	}

	public void setHomeStrongEchoBanner(long gameId) {
		putLong("home_strong_echo_banner", gameId);
	}
	public long getHomeStrongEchoBanner() {
		// -1 means no banner game is stored.
		return getLong("home_strong_echo_banner",-1l);
	}

	/**
	 * Removes only the first entry equal to gameId, then writes the array back; an empty array is
	 * left untouched and any exception is printed and swallowed.
	 */
	public void removeHomeDownloaded(long gameId) {
		try {
			String s = getString("home_downloaded_x", "[]");
			JSONArray jsonArray = new JSONArray(s);
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					if (jsonArray.optLong(i) == gameId) {
						// Above SDK 19 JSONArray.remove is used; otherwise removeJsonArrayItem
						// edits the array's internal list by reflection.
						if (android.os.Build.VERSION.SDK_INT > 19) {
							jsonArray.remove(i);
						} else {
							removeJsonArrayItem(i, jsonArray);
						}
						break;
					}
				}
				putString("home_downloaded_x", jsonArray.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Removes an item through JSONArray's backing "values" list, for platforms without JSONArray.remove(int). */
	public void removeJsonArrayItem(int position, JSONArray jsonArray) throws Exception {
		// Negative or out-of-range positions are ignored; if no values field exists,
		// getDeclaredField throws and removeHomeDownloaded catches it.
		if (position >= 0) {
			Field valuesField = JSONArray.class.getDeclaredField("values");
			valuesField.setAccessible(true);
			List<Object> values = (List<Object>) valuesField.get(jsonArray);
			if (position < values.size()) values.remove(position);
		}
	}
}
