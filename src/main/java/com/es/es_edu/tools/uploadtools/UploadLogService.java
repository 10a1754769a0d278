/*
 * Keeps a SQLite table that maps a file's absolute path to the id the server gave its upload, so
 * an interrupted upload can look that id up again. save, getBindId and delete each open the
 * database through the single DBOpenHelper.
 */
package com.es.es_edu.tools.uploadtools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 断点续传的上传记录：保存服务器给每个文件的上传记录ID，上传完成后删除
 */
public class UploadLogService {

	private DBOpenHelper dbOpenHelper;

	public UploadLogService(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * 保存文件与上传记录ID的绑定
	 */
	public void save(String sourceid, File uploadFile) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// The table isn't checked for an existing row with this path, so saving twice adds a
		// second row, and delete later removes both.
		db.execSQL("insert into uploadlog(uploadfilepath, sourceid) values(?,?)",
				new Object[] { uploadFile.getAbsolutePath(), sourceid });
	}

	/**
	 * 删除文件的上传记录
	 */
	public void delete(File uploadFile) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from uploadlog where uploadfilepath=?",
				new Object[] { uploadFile.getAbsolutePath() });
	}

	/**
	 * 文件绑定的上传记录ID，没有记录时为 null
	 */
	public String getBindId(File uploadFile) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Rows are keyed by absolute path, so a moved or renamed file finds no row and gets null.
		Cursor cursor = db.rawQuery(
				"select sourceid from uploadlog where uploadfilepath=?",
				new String[] { uploadFile.getAbsolutePath() });
		String sourceid = null;
		if (cursor.moveToFirst()) {
			sourceid = cursor.getString(0);
		}
		cursor.close();
		return sourceid;
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			super(context, "uploadlog.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// This runs only when uploadlog.db is first created. onUpgrade does nothing, and the
			// version stays 1.
			db.execSQL("create table if not exists uploadlog("
					+ "_id integer primary key autoincrement,"
					+ "uploadfilepath varchar(500)," + "sourceid varchar(100))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
