/*
 * Records and checks like and star marks in the zan table of the shared database, with one row per
 * mark. zan and star insert a row through insert3, and isZanned and isStarred count matching rows
 * through count2. Module 1 marks a like and module 2 a star, and both use opt_type 1. No method
 * here removes or de-duplicates rows.
 */
package com.zaltatro.game.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.db.BaseDao;
import com.zaltatro.game.db.DownloadDbHelper;
import com.zaltatro.game.entity.ZanInfo;

public class ZanOperator extends BaseDao<ZanInfo>{
	
	private static ZanOperator instance;

	private ZanOperator(Context context) {
		super(context);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	public static ZanOperator getInstance() {
		if (instance == null)
			instance = new ZanOperator(GameCenterController.getInstance().getContext());
		
		return instance;
	}
	
    protected SQLiteDatabase getReadableDatabase3() {
		return DownloadDbHelper.getInstance(getContext()).getReadableDatabase();
	}
	
    protected SQLiteDatabase getWritableDatabase3() {
		return DownloadDbHelper.getInstance(getContext()).getWritableDatabase();
	}
    
    /**
     * Maps entity fields onto differently named columns: timestamp goes to module_id, type to
     * module, count to opt_type and targetId to user_id. Returns the new rowid, or -1 on failure.
     */
    public long insert3(ZanInfo zanInfo) {
    	ContentValues values = new ContentValues();
    	values.put("module_id", zanInfo.getTimestamp());
    	values.put("module", zanInfo.getType());
    	values.put("opt_type", zanInfo.getCount());
    	values.put("user_id", zanInfo.getTargetId());
        
        values.put("createAt",  System.currentTimeMillis());
        values.put("modifiedAt",  System.currentTimeMillis());
        
        SQLiteDatabase db = getWritableDatabase3();
        long row = db.insert("zan", null, values);
        return row;
    }
    
    /**
     * Runs count(*) over the matching zan rows and returns that single value. Any failure in the
     * query or in reading the cursor yields 0, so an error looks the same as no match.
     */
    public int count2(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        int count = 0;
    	try {
    		SQLiteDatabase db = getReadableDatabase3();
    		String table = "zan";
    		String[] columns = {" count(*) "};
     		cursor = db.query(table, columns, selection, selectionArgs, null, null, "_id");
    	} catch (Exception e) {
    		if(null!=cursor){
    			 cursor.close();  
    			 cursor=null;
    		}
		}
    	if (cursor != null) {
	    	try {
		        if (cursor.moveToFirst()) {
		            count = cursor.getInt(0);
		        }
		        cursor.close();
	    	} catch (Exception e) {
	    	}
    	}

        return count;
    }
    
    /**
     * Returns 1 if at least one like row exists, otherwise 0. For example, after zan(7, 1000) the
     * filter module 1, module_id 1000, user_id 7 and opt_type 1 counts one row, giving 1.
     */
    public int isZanned(long userId, long timeStamp) {
    	int count = count2("module = ? AND module_id = ? AND user_id = ? AND opt_type = ? ", new String[] {String.valueOf(1), String.valueOf(timeStamp), String.valueOf(userId), String.valueOf(1)});
    	return (count <= 0 ? 0 : 1);
    }
    
    /**
     * Inserts without checking isZanned, so repeated calls store duplicate rows; isZanned still
     * turns any positive count into 1.
     */
    public void zan(long userId, long timeStamp) {
    	ZanInfo zanInfo = new ZanInfo();
    	zanInfo.setType(1);
    	zanInfo.setTimestamp(timeStamp);
    	zanInfo.setCount(1);
    	zanInfo.setTargetId(userId);
    	insert3(zanInfo); 
    }
    
    /**
     * Same check as isZanned, but for module 2 rows written by star.
     */
    public int isStarred(long userId, long timeStamp) {
    	int count = count2("module = ? AND module_id = ? AND user_id = ? AND opt_type = ? ", new String[] {String.valueOf(2), String.valueOf(timeStamp), String.valueOf(userId), String.valueOf(1)});
    	return (count <= 0 ? 0 : 1);
    }
    
    public void star(long userId, long timeStamp) {
    	ZanInfo zanInfo = new ZanInfo();
    	zanInfo.setType(2);
    	zanInfo.setTimestamp(timeStamp);
    	zanInfo.setCount(1);
    	zanInfo.setTargetId(userId);
    	insert3(zanInfo); 
    }
}
