/*
 * Keeps per-game lists of zone ids in one JSON object, stored as a preference string and stamped
 * with the date it was created. Callers load it, test membership with containsZoneId and append
 * with addZoneId, which saves at once.
 */
package com.zaltatro.game.util;

import android.content.Context;

import com.zaltatro.common.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelativeGameZones {


	public static String getCurrentDate(){
		// Formats with the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return sdf.format(date);
	}

	/**
	 * json: {"date":"yyyy-MM-dd", "<gameID>":[zoneID, ...]}
	 */
	public static boolean containsZoneId(long gameID, long zoneID, JSONObject json) throws JSONException{
		boolean ret = false;
		// Non-positive ids or a missing game key give false without scanning; a key whose value is
		// not an array makes getJSONArray throw.
		if(json != null && gameID > 0 && zoneID > 0 && json.opt(gameID+"") != null)
		{
			JSONArray array = json.getJSONArray(gameID+"");
			for(int i=0;i<array.length();i++)
			{
				if(array.getLong(i) == zoneID)
				{
					return true;
				}
			}
		}
		return ret;
	}

	/**
	 * json: {"date":"yyyy-MM-dd", "<gameID>":[zoneID, ...]}
	 */
	public static JSONObject loadZoneIds(Context c) {
		JSONObject result = null;
		String zoneIDNotShowRelativeGame = PreferenceUtil.getString(c, "zoneIDNotShowRelativeGame" , "");
		// An empty stored string and unparsable JSON both give null.
		if(zoneIDNotShowRelativeGame.length() > 0)
			try {
				result = new JSONObject(zoneIDNotShowRelativeGame);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return result;
	}

	public static void saveZoneIds(Context c, JSONObject json)
	{
		if(c != null && json != null)
		{
			PreferenceUtil.putString(c, "zoneIDNotShowRelativeGame", json.toString());
		}
	}

	public static void addZoneId(Context c, long gameID, long zoneID, JSONObject json) throws JSONException
	{
		// A new object is built only when none was passed, and it is not returned, so a caller
		// holding null must reload to see it.
		if(json == null)
		{
			json = new JSONObject();
			json.put("date", getCurrentDate());
			JSONArray array = new JSONArray();
			array.put(zoneID);
			json.put(gameID+"", array);
		}
		else
		{
			JSONArray array = json.optJSONArray(gameID+"");
			if(array != null)
			{
				// Nothing checks for duplicates, so an existing zone id is appended again, and the
				// date key keeps its first value.
				array.put(zoneID);
			}
			else {
				array = new JSONArray();
				array.put(zoneID);
				json.put(gameID+"", array);
			}

		}
		saveZoneIds(c, json);
	}



}
