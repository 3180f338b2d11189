/*
 * Builds and opens the SQLite database that holds both the download records and the like and star
 * marks, through one helper object per process. getInstance creates the helper on its first call
 * and returns that same object afterwards, so every caller works on the same open database.
 * onCreate creates both tables on a fresh install. onUpgrade adds the zan table to databases
 * created at version 2 or lower, using checkTableExist to skip it when it is already there.
 */
package com.zaltatro.game.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public class DownloadDbHelper extends SQLiteOpenHelper {

	/**
	 * Set once by getInstance and never cleared, so the Context passed on later calls is ignored.
	 */
	private static DownloadDbHelper mInstance;

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, while fresh
	 * installs only run onCreate, so both methods must describe the same final schema.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_NAME = "kugou_game.db";

	DownloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
    }

    /**
     * Synchronized so that two threads racing on the first call cannot each build a helper.
     */
    public static synchronized DownloadDbHelper getInstance(Context context) {
        if (mInstance == null) {
        	mInstance = new DownloadDbHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) throws SQLException {
    	// _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the value returned by insert is this
    	// column; the column names here must match those used by DownloadOperator.
    	db.execSQL("CREATE TABLE IF NOT EXISTS gamedownload (_id INTEGER PRIMARY KEY," +
		"key TEXT," +
		"resUrl TEXT," +
		"filePath TEXT," +
		"fileName TEXT," +
		"fileSize INTEGER," +
		"haveRead INTEGER," +
		"mimeType TEXT," +
		"state INTEGER," +
		"classid INTEGER," +
		"isDelete INTEGER," +  //标记位 0:正常 1:已经被删除
		"ext1 TEXT," +   //附加信息存储
		"ext2 TEXT," +
		"ext3 TEXT," +
		"ext4 TEXT," +
		"ext5 TEXT," +
		"ext6 TEXT," +
		"ext7 TEXT," +
		"ext8 TEXT," +
		"ext9 TEXT," +
		"ext10 TEXT," +
		"ext11 TEXT," +
		"ext12 TEXT," +
		"ext13 TEXT," +
		"ext14 TEXT," +
		"ext15 TEXT," +
		"ext16 TEXT," +
		"createAt INTEGER," +
        "modifiedAt INTEGER);");
    	
    	// The same zan definition is repeated in onUpgrade; change both together, or upgraded and
    	// freshly created databases will end up with different columns.
    	db.execSQL("CREATE TABLE IF NOT EXISTS zan (_id INTEGER PRIMARY KEY," +
		"module_id INTEGER," +  //点赞/标记为 - 时间戳
		"module INTEGER," +   //点赞/标记为 - 点赞模块或者是游戏类型
		"opt_type INTEGER," + //1:已经赞过
		"user_id INTEGER," +  //用户id
		"ext1 TEXT," +   //附加信息存储
		"ext2 TEXT," +
		"ext3 TEXT," +
		"createAt INTEGER," +
        "modifiedAt INTEGER);");
    }
    
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			throws SQLException {
		// Only databases created before version 3 can lack the zan table; an upgrade from 1 or 2
		// to 3 enters this branch.
		if (oldVersion <= 2) {
			if (!checkTableExist(db, "zan")) {
				db.execSQL("CREATE TABLE IF NOT EXISTS zan (_id INTEGER PRIMARY KEY," +
						"module_id INTEGER," +  //点赞/标记为 - 时间戳
						"module INTEGER," +   //点赞/标记为 - 点赞模块或者是游戏类型
						"opt_type INTEGER," + //1:已经赞过
						"user_id INTEGER," +  //用户id
						"ext1 TEXT," +   //附加信息存储
						"ext2 TEXT," +
						"ext3 TEXT," +
						"createAt INTEGER," +
				        "modifiedAt INTEGER);");
			}
		}
	}
	
	/**
	 * The empty body replaces SQLiteOpenHelper's default, which throws when the stored version is
	 * higher than DATABASE_VERSION; here the schema is simply left as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Counts the sqlite_master rows of type table with the given name. Any query error is
	 * swallowed and reported as false, and the finally block closes whatever cursor was opened.
	 */
	private boolean checkTableExist(SQLiteDatabase db,String tableName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // The table name is bound as a ? argument rather than concatenated into the SQL.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[] { tableName });
            if(cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if(count > 0)
                {
                    result = true;
                }
                
            }
        } catch (Exception e) {
        } finally {
        	if (null != cursor) {
        		cursor.close();
        	}
        }
        return result;
    }
	
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            //只查询表结构，不取数据
            cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null );
            if(cursor != null && cursor.getColumnIndex(columnName) != -1){
                result = true ;
            }
        }catch (Exception e){
            result = false ;
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result ;
    }
}
