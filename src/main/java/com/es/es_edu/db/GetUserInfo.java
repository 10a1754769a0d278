/*
 * Loads the stored user profile and server address from the local database into fields, once, at
 * construction, and exposes them through getters and a built base URL. The constructor reads
 * user_info and then ip_address, then closes the cursor, the database and the helper. On an
 * exception it prints the stack trace and keeps whatever had been read by then.
 */
package com.es.es_edu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GetUserInfo {

	private SQLiteDatabase db = null;
	private DBHelper helper;

	private Cursor cursor = null;

	/**
	 * Defaults are empty strings, so getters return "" when a table has no rows; a NULL column in
	 * a row that does exist makes the field null.
	 */
	private String id = "";
	private String loginName = "";
	private String name = "";
	private String userType = "";
	private String memoImg = "";
	private String provinceCode = "";
	private String cityCode = "";
	private String countyCode = "";
	private String areaCode = "";
	private String schoolID = "";
	private String gradeID = "";
	private String classID = "";

	private String IPId = "";
	private String IPAddress = "";
	private String IPPort = "";

	public GetUserInfo(Context context) {
		try {
			helper = new DBHelper(context);
			db = helper.getWritableDatabase();
			cursor = db.rawQuery("select * from user_info", null);
			// Each row overwrites every field, so if there are several rows the last one read
			// wins.
			while (cursor.moveToNext()) {
				id = cursor.getString(0);
				loginName = cursor.getString(1);
				name = cursor.getString(2);
				userType = cursor.getString(3);
				memoImg = cursor.getString(4);
				provinceCode = cursor.getString(5);
				cityCode = cursor.getString(6);
				countyCode = cursor.getString(7);
				areaCode = cursor.getString(8);
				schoolID = cursor.getString(9);
				gradeID = cursor.getString(10);
				classID = cursor.getString(11);
			}
			cursor.close();
			// Only _id, ip and port (columns 0 to 2) are read; the tag column is ignored.
			cursor = db.rawQuery("select * from ip_address", null);
			while (cursor.moveToNext()) {
				IPId = cursor.getString(0);
				IPAddress = cursor.getString(1);
				IPPort = cursor.getString(2);
			}
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getName() {
		return name;
	}

	public String getUserType() {
		return userType;
	}

	public String getMemoImg() {
		return memoImg;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCountyCode() {
		return countyCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getSchoolID() {
		return schoolID;
	}

	public String getGradeID() {
		return gradeID;
	}

	public String getClassID() {
		return classID;
	}

	public String getIpId() {
		return IPId;
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public String getIPPort() {
		return IPPort;
	}

	public String getServerBaseURL() {
		return "http://" + IPAddress + ":" + IPPort;
	}

}
