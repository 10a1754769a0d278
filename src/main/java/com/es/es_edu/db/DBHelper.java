/*
 * Owns the app's SQLite schema: it opens a fixed-name database at version 4 and creates four
 * tables (user profile, server address, per-function read state, friend messages), and it can
 * report whether a named table exists. Every create statement uses "if not exists", so onUpgrade
 * can rerun onCreate to add missing tables while existing tables and their rows stay as they are.
 * Existing tables never gain or lose columns this way.
 */
package com.es.es_edu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "esedudb.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which only adds tables that are
	 * still missing.
	 */
	private final static int DB_VERSION = 4;
	

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Deletes the whole database file through the Context, which removes all four tables at once;
	 * it returns false when nothing was deleted.
	 */
	public boolean deleteDBByName(Context context){
		return context.deleteDatabase(DB_NAME);
	}
	
	
	/**
	 * Every column, keys and counts included, is declared varchar, so all values are stored and
	 * read back as text.
	 */
	String sql_createTable_userInfo = "create table if not exists user_info("
			+ "_id varchar(200) primary key," + "loginName varchar(200),"
			+ "name varchar(200)," + "userType varchar(200),"
			+ "memo varchar(200)," + "provinceCode varchar(200),"
			+ "cityCode varchar(200)," + "countyCode varchar(200),"
			+ "areaCode varchar(200)," + "schoolID varchar(200),"
			+ "gradeID varchar(200)," + "classID varchar(200));";

	String sql_createTable_IpAddress = "create table if not exists ip_address("
			+ "_id varchar(200) primary key," + "ip varchar(200),"
			+ "port varchar(200)," + "tag varchar(200));";

	String sql_createTable_FunctionState = "create table if not exists function_state("
			+ "_id varchar(200) primary key,"
			+ "userID varchar(200),"
			+ "fname varchar(200),"
			+ "title varchar(200),"
			+ "tags varchar(200),"
			+ "pageIndex varchar(200),"
			+ "lastReadDate varchar(200),"
			+ "newestDate varchar(200),"
			+ "unReadCount varchar(200));";
	
	/**
	 * Keyed by friendId rather than _id, unlike the other three tables, so one row is kept per
	 * friend.
	 */
	String sql_createTable_HomeFriendMsg = "create table if not exists home_friend_msg ("
			+ "friendId varchar(500) primary key,"
			+ "friendName varchar(200),"
			+ "friendPic varchar(200),"
			+ "content varchar(500),"
			+ "tags varchar(200),"
			+ "unReadCount varchar(200),"
			+ "addDate varchar(200),"
			+ "functionType varchar(200));";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_createTable_userInfo);
		db.execSQL(sql_createTable_IpAddress);
		db.execSQL(sql_createTable_FunctionState);
		db.execSQL(sql_createTable_HomeFriendMsg);
	}

	/**
	 * Returns false for a null or empty name, and also when the query throws, because the catch
	 * block swallows the exception; the name is trimmed before it is matched.
	 */
	public boolean isTableExist(String tableName) {
		boolean result = false;
		if (tableName == null||tableName.equals("")) {
			return result;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select count(*) as c from Sqlite_master where type='table' and name=?";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			// A count(*) query always yields one row, so the result is true only when that count
			// is above zero.
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("AAAA", "--------db onUpgrade-------------");
		Log.i("AAAA", "oldVersion:" + oldVersion);
		Log.i("AAAA", "newVersion:" + newVersion);
		// Rerunning onCreate is harmless for tables that already exist, because of "if not
		// exists"; it only fills in tables added since the old version.
		if (newVersion > oldVersion) {
			onCreate(db);
		}
	}
}
