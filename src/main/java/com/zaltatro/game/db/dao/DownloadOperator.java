/*
 * Reads and writes download records in the gamedownload table, one GameDownloadingInfo per row,
 * matched mostly on the key column. Every access goes through the shared DownloadDbHelper, opened
 * with the Context held by the single DownloadOperator that getInstance builds from
 * GameCenterController. insert2 and updateByKey turn an entity into ContentValues, and query2 with
 * toList turns rows back into entities. The key, id, state and ext2 helpers only build where
 * clauses and bind arguments on top of update2, delete2 and findOne. deleteByKey also removes the
 * same key from DownloadCache once a row is gone.
 */
package com.zaltatro.game.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.db.BaseDao;
import com.zaltatro.game.db.DownloadDbHelper;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadOperator extends BaseDao<GameDownloadingInfo>{
	
	/**
	 * Built lazily by getInstance from the Context GameCenterController holds at that first call,
	 * and never replaced afterwards.
	 */
	private static DownloadOperator instance;

	private DownloadOperator(Context context) {
		super(context);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	public static DownloadOperator getInstance() {
		if (instance == null)
			instance = new DownloadOperator(GameCenterController.getInstance().getContext());
		
		return instance;
	}
	
    /**
     * Both accessors go through DownloadDbHelper.getInstance, so this class and ZanOperator read
     * and write the same database file.
     */
    protected SQLiteDatabase getReadableDatabase2() {
		return DownloadDbHelper.getInstance(getContext()).getReadableDatabase();
	}
	
    protected SQLiteDatabase getWritableDatabase2() {
		return DownloadDbHelper.getInstance(getContext()).getWritableDatabase();
	}
    
    /**
     * Builds a complete row from the entity and inserts it, returning the new rowid, or -1 on
     * failure as SQLiteDatabase.insert does. The entity's getFileName value goes into the key
     * column, which updateByKey, deleteByKey and findByKey match on.
     */
    public long insert2(GameDownloadingInfo downloadingInfo) {
    	ContentValues values = new ContentValues();
    	values.put("resUrl", downloadingInfo.getResUrl());
    	values.put("filePath", downloadingInfo.getPath());
    	values.put("fileName", downloadingInfo.getName());
    	// The size is written from getTotalBytes, and toList reads it back through setFileSize.
    	values.put("fileSize", downloadingInfo.getTotalBytes());
    	values.put("mimeType", downloadingInfo.getMimeType());
    	values.put("haveRead", downloadingInfo.getHaveRead());
    	values.put("state", downloadingInfo.getState());
    	values.put("key", downloadingInfo.getFileName());
    	values.put("classid", downloadingInfo.getClassId());
    	values.put("isDelete", downloadingInfo.getIsDelete());
    	
    	values.put("ext1",  downloadingInfo.getExt1());
        values.put("ext2",  downloadingInfo.getExt2());
        values.put("ext3",  downloadingInfo.getExt3());
        values.put("ext4",  downloadingInfo.getExt4());
        values.put("ext5",  downloadingInfo.getExt5());
        values.put("ext6",  downloadingInfo.getExt6());
        values.put("ext7",  downloadingInfo.getExt7());
        values.put("ext8",  downloadingInfo.getExt8());
        values.put("ext9",  downloadingInfo.getExt9());
        values.put("ext10", downloadingInfo.getExt10());
        values.put("ext11", downloadingInfo.getExt11());
        values.put("ext12", downloadingInfo.getExt12());
        values.put("ext13", downloadingInfo.getExt13());
        values.put("ext14", downloadingInfo.getExt14());
        values.put("ext15",  downloadingInfo.getExt15());
        values.put("ext16",  downloadingInfo.getExt16());

        // A single timestamp fills createAt, modifiedAt and the entity's begin and end times, so a
        // fresh row and the caller's object start with equal values; toList maps createAt back to
        // beginTime and modifiedAt to endTime.
        long currentTimeMillis = System.currentTimeMillis();
        values.put("createAt",  currentTimeMillis);
        values.put("modifiedAt",  currentTimeMillis);
        downloadingInfo.setBeginTime(currentTimeMillis);
        downloadingInfo.setEndTime(currentTimeMillis);
        
        SQLiteDatabase db = getWritableDatabase2();
        long row = db.insert("gamedownload", null, values);
        return row;
    }
    
    /**
     * Returns the number of rows changed; a null whereClause applies the values to every row in
     * gamedownload.
     */
    public long update2(ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase2();
        long row = db.update("gamedownload", values, whereClause, whereArgs);
        return row;
	}
    
	/**
	 * Returns the count from SQLiteDatabase.delete; a null whereClause removes every row in the
	 * table.
	 */
	public long delete2(String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase2();
		long row =db.delete("gamedownload", whereClause, whereArgs);
		return row;
	}
    
    /**
     * Selects all columns of the matching rows in orderBy order and hands the cursor to toList,
     * which also closes it. If opening the database or running the query throws, the exception is
     * swallowed, the cursor stays null and the method returns null rather than an empty list, so
     * callers must check for null.
     */
    public List<GameDownloadingInfo> query2(String selection, String[] selectionArgs, String orderBy) {
    	Cursor cursor = null;
    	try {
    		SQLiteDatabase db = getReadableDatabase2();
    		String table = "gamedownload";
     		cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy);
    	} catch (Exception e) {
    		if(null!=cursor){
    			 cursor.close();  
    			 cursor=null;
    		}
		}
    	return toList(cursor);
    }
    
    /**
     * Returns the first row of an unordered query, or null when the query failed or matched
     * nothing; when several rows match, SQLite decides which one comes first.
     */
    public GameDownloadingInfo findOne(String selection, String[] selectionArgs) {
		List<GameDownloadingInfo> list = query2(selection, selectionArgs, null);
    	if(list != null && list.size() > 0){
			return list.get(0);
		}
		return null;
	}
    
    /**
     * Walks the cursor from its first row until it is past the last, building one entity per row,
     * then closes it. A null cursor gives null, and an empty cursor gives an empty list.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the cursor
     * must contain every column read here, as the all-columns query in query2 does.
     */
    public static List<GameDownloadingInfo> toList(Cursor cursor) {
    	List<GameDownloadingInfo> list = null;
    	if(cursor != null ){
    		list = new ArrayList<GameDownloadingInfo>(cursor.getCount());
    		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
    		// body never runs.
    		cursor.moveToFirst();
    		while(!cursor.isAfterLast()){
    			GameDownloadingInfo downloadingInfo = new GameDownloadingInfo();
    			
    			downloadingInfo.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    			downloadingInfo.setResUrl(cursor.getString(cursor.getColumnIndexOrThrow("resUrl")));
    			downloadingInfo.setPath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
    			downloadingInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
    			downloadingInfo.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
    			downloadingInfo.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
    			downloadingInfo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
    			downloadingInfo.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
    			// The key column fills fileName, the reverse of the mapping in insert2.
    			downloadingInfo.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("key")));
    			downloadingInfo.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
    			downloadingInfo.setIsDelete(cursor.getInt(cursor.getColumnIndexOrThrow("isDelete")));
    			
    			downloadingInfo.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
    			downloadingInfo.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
    			downloadingInfo.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
    			downloadingInfo.setExt4(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
    			downloadingInfo.setExt5(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
    			downloadingInfo.setExt6(cursor.getString(cursor.getColumnIndexOrThrow("ext6")));
    			downloadingInfo.setExt7(cursor.getString(cursor.getColumnIndexOrThrow("ext7")));
    			downloadingInfo.setExt8(cursor.getString(cursor.getColumnIndexOrThrow("ext8")));
    			downloadingInfo.setExt9(cursor.getString(cursor.getColumnIndexOrThrow("ext9")));
    			downloadingInfo.setExt10(cursor.getString(cursor.getColumnIndexOrThrow("ext10")));
    			downloadingInfo.setExt11(cursor.getString(cursor.getColumnIndexOrThrow("ext11")));
    			downloadingInfo.setExt12(cursor.getString(cursor.getColumnIndexOrThrow("ext12")));
    			downloadingInfo.setExt13(cursor.getString(cursor.getColumnIndexOrThrow("ext13")));
    			downloadingInfo.setExt14(cursor.getString(cursor.getColumnIndexOrThrow("ext14")));
    			downloadingInfo.setExt15(cursor.getString(cursor.getColumnIndexOrThrow("ext15")));
    			downloadingInfo.setExt16(cursor.getString(cursor.getColumnIndexOrThrow("ext16")));
    			
    			downloadingInfo.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("modifiedAt")));
    			downloadingInfo.setBeginTime(cursor.getLong(cursor.getColumnIndexOrThrow("createAt")));
    			
    			list.add(downloadingInfo);
    			
    			cursor.moveToNext();
    		}
    		
    		cursor.close();
    	}
    	return list;
    }
    
    /**
     * Overwrites every stored field except key, _id and createAt on rows whose key matches, stamps
     * modifiedAt with the current time, and returns the number of rows changed, which is 0 when no
     * row has that key.
     */
    public long updateByKey(String key, GameDownloadingInfo downloadingInfo) {
    	String whereClause = "key = ? ";
		String[] whereArgs = { key };
		ContentValues values = new ContentValues();
		values.put("resUrl", downloadingInfo.getResUrl());
		values.put("filePath", downloadingInfo.getPath());
		values.put("fileName", downloadingInfo.getName());
		values.put("fileSize", downloadingInfo.getTotalBytes());
		values.put("mimeType", downloadingInfo.getMimeType());
		values.put("haveRead", downloadingInfo.getHaveRead());
		values.put("state", downloadingInfo.getState());
		values.put("classid", downloadingInfo.getClassId());
		values.put("isDelete", downloadingInfo.getIsDelete());
		
		values.put("ext1",  downloadingInfo.getExt1());
	    values.put("ext2",  downloadingInfo.getExt2());
	    values.put("ext3",  downloadingInfo.getExt3());
	    values.put("ext4",  downloadingInfo.getExt4());
	    values.put("ext5",  downloadingInfo.getExt5());
	    values.put("ext6",  downloadingInfo.getExt6());
	    values.put("ext7",  downloadingInfo.getExt7());
	    values.put("ext8",  downloadingInfo.getExt8());
	    values.put("ext9",  downloadingInfo.getExt9());
	    values.put("ext10", downloadingInfo.getExt10());
	    values.put("ext11", downloadingInfo.getExt11());
	    values.put("ext12", downloadingInfo.getExt12());
	    values.put("ext13", downloadingInfo.getExt13());
	    values.put("ext14", downloadingInfo.getExt14());
	    values.put("ext15", downloadingInfo.getExt15());
	    values.put("ext16", downloadingInfo.getExt16());
	
	    values.put("modifiedAt",  System.currentTimeMillis());
	       
		return update2(values, whereClause, whereArgs);
	}
    
    /**
     * Removes the rows with the given key. DownloadCache.remove runs only when at least one row
     * was deleted, so an unknown key leaves the cache untouched; the call is logged either way.
     */
    public long deleteByKey(String key) {
    	String whereClause = "key = ? ";
		String[] whereArgs = { key };
		
		long r = delete2(whereClause, whereArgs);
		if (r > 0) {
			DownloadCache.remove(key);
		}
		LogUtils.log("rowan", "DownloadOperator.delete(String key)" + key);
		return r;
	}
    
    /**
     * Deletes by primary key and, unlike deleteByKey, leaves DownloadCache as it is.
     */
    public long deleteById(long id) {
    	String whereClause = "_id = ? ";
		String[] whereArgs = { String.valueOf(id) };
		LogUtils.log("rowan", "DownloadOperator.delete(long id)" + id);
		return delete2(whereClause, whereArgs);
    }
    
    
    public GameDownloadingInfo findByKey(String key) {
    	String whereClause = "key = ? ";
		String[] whereArgs = { key };
		
		return findOne(whereClause, whereArgs);
    }

	/**
	 * Sets isDelete to 1 on finished rows with classid 1 and returns how many were flagged. The
	 * rows stay in the table, so findByKey and query2 still return them.
	 */
	public long markAllDeleted() {
		String whereClause = "state = ? AND classid = 1";
		String[] whereArgs = { String.valueOf(DownloadState.FINISHED) };
		
		ContentValues values = new ContentValues();
		values.put("isDelete", 1);
		return update2(values, whereClause, whereArgs);
	}
	
	/**
	 * Flags the rows with this key as deleted whatever their state, keeping the row and leaving
	 * DownloadCache unchanged.
	 */
	public long markDeletedByKey(String key) {
		String whereClause = "key = ? ";
		String[] whereArgs = { key};
		
		ContentValues values = new ContentValues();
		values.put("isDelete", 1);
		return update2(values, whereClause, whereArgs);
	}
	
	/**
	 * Removes finished rows of the given class; for example, classId 1 deletes exactly the rows
	 * that markAllDeleted would only flag.
	 */
	public long deleteByStateAndClass(int classId) {
		String whereClause = "state = ? AND classid = ? ";
		String[] whereArgs = { String.valueOf(DownloadState.FINISHED), String.valueOf(classId)};
		
		return delete2(whereClause, whereArgs);
	}
	
	/**
	 * Looks up a row by its ext2 value and returns the first match, or null.
	 */
	public GameDownloadingInfo findByExt2(String pkn) {
    	String whereClause = "ext2 = ? ";
		String[] whereArgs = { pkn };
		
		return findOne(whereClause, whereArgs);
    }
    
}
