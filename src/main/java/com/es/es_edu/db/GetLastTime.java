/*
 * Reads the function_state table once, in the constructor, into one in-memory timestamp per
 * function. Each row's column 0 (_id) is compared with FuctionInfo.FUNCTIONS[0][0..7] and with the
 * literal "9". On a match, column 6 (lastReadDate in DBHelper's schema) goes into the matching
 * field. Any exception is swallowed, so rows not yet read leave their fields null. Setters change
 * only this copy and write nothing back.
 */
package com.es.es_edu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.es.es_edu.provider.FuctionInfo;

public class GetLastTime {

	private DBHelper helper;
	private SQLiteDatabase db = null;

	private Cursor cursor = null;

	private String schoolNoticeTime; // 校信通-学校公告
	private String schoolNewsTime; // 校信通-校园新闻
	private String bulletinTime; // 班级公告
	private String leaveMsgTime; // 家校互动-留言板
	private String suggestTime; // 家校互动-意见信箱
	private String homeworkTime; // 家庭作业
	private String questionTime; // 师生互动-在线提问
	private String classNoticeTime; // 师生互动-校信通
	private String accessTime; // 9:访问记录

	public GetLastTime(Context context) {
		try {
			helper = new DBHelper(context);
			db = helper.getWritableDatabase();

			// select * depends on the column order in DBHelper's create statement: index 0 is _id
			// and index 6 is lastReadDate.
			cursor = db.rawQuery("select * from function_state", null);
			while (cursor.moveToNext()) {
				// The checks are separate ifs, not else-if, so an id that appears in two FUNCTIONS
				// slots fills both fields; if several rows share one id, the last row read wins.
				String temp_id = cursor.getString(0);
				if (temp_id.equals(FuctionInfo.FUNCTIONS[0][0])) {
					// getString returns null for a NULL cell, and toString on that throws; the
					// catch below then stops the scan for all remaining rows.
					schoolNoticeTime = cursor.getString(6).toString();
				}
				if (temp_id.equals(FuctionInfo.FUNCTIONS[0][1])) {
					schoolNewsTime = cursor.getString(6).toString();
				}
				if (temp_id.equals(FuctionInfo.FUNCTIONS[0][2])) {
					bulletinTime = cursor.getString(6).toString();
				}
				if (temp_id.equals(FuctionInfo.FUNCTIONS[0][3])) {
					leaveMsgTime = cursor.getString(6).toString();
				}
				if (temp_id.equals(FuctionInfo.FUNCTIONS[0][4])) {
					suggestTime = cursor.getString(6).toString();
				}
				if (temp_id.equals(FuctionInfo.FUNCTIONS[0][5])) {
					homeworkTime = cursor.getString(6).toString();
				}
				if (temp_id.equals(FuctionInfo.FUNCTIONS[0][6])) {
					questionTime = cursor.getString(6).toString();
				}
				if (temp_id.equals(FuctionInfo.FUNCTIONS[0][7])) {
					classNoticeTime = cursor.getString(6).toString();
				}
				// The access-record row is matched by the literal id "9" rather than through
				// FUNCTIONS.
				if (temp_id.equals("9")) {
					accessTime = cursor.getString(6).toString();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Null when no row matched this function or when reading stopped before reaching it.
	 */
	public String getSchoolNoticeTime() {
		return schoolNoticeTime;
	}

	/**
	 * Changes only this object; the function_state row stays as it was.
	 */
	public void setSchoolNoticeTime(String schoolNoticeTime) {
		this.schoolNoticeTime = schoolNoticeTime;
	}

	public String getSchoolNewsTime() {
		return schoolNewsTime;
	}

	public void setSchoolNewsTime(String schoolNewsTime) {
		this.schoolNewsTime = schoolNewsTime;
	}

	public String getBulletinTime() {
		return bulletinTime;
	}

	public void setBulletinTime(String bulletinTime) {
		this.bulletinTime = bulletinTime;
	}

	public String getLeaveMsgTime() {
		return leaveMsgTime;
	}

	public void setLeaveMsgTime(String leaveMsgTime) {
		this.leaveMsgTime = leaveMsgTime;
	}

	public String getSuggestTime() {
		return suggestTime;
	}

	public void setSuggestTime(String suggestTime) {
		this.suggestTime = suggestTime;
	}

	public String getHomeworkTime() {
		return homeworkTime;
	}

	public void setHomeworkTime(String homeworkTime) {
		this.homeworkTime = homeworkTime;
	}

	public String getQuestionTime() {
		return questionTime;
	}

	public void setQuestionTime(String questionTime) {
		this.questionTime = questionTime;
	}

	public String getClassNoticeTime() {
		return classNoticeTime;
	}

	public void setClassNoticeTime(String classNoticeTime) {
		this.classNoticeTime = classNoticeTime;
	}

	public String getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(String accessTime) {
		this.accessTime = accessTime;
	}
}
