/*
 * Logs a student out when the session has expired. It cancels notifications by broadcast and
 * deletes the student's user_info row. Only when that row existed does it go on to wipe the cached
 * head image, the home screen preferences, the per-function read state, the stored student_id and
 * the friend messages. It then sends the logout to the server on a background thread, clears
 * isRun, closes all activities and opens LoginActivity. Exceptions are printed, and the finally
 * block closes the database if it is still open.
 */
package com.es.es_edu.tools.sys_set;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.es.es_edu.db.DBHelper;
import com.es.es_edu.provider.AppFilePath;
import com.es.es_edu.provider.FuctionInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 会话信息过期 
 * 
 */
public class SessionOverdue {

	public static boolean isGetCurrent = true;
	// 保存当前处理学校消息的好友ID
	public static String currentFriendID = "";
	/**
	 * Cleared by clearDataAndFinish just before the app returns to the login screen.
	 */
	public static boolean isRun = true;
	/**
	 * 清除用户相关数据并退出到登录界面
	 * @param context
	 * @param student_id
	 * @param BASEURL
	 */
	public static void clearDataAndFinish(final Activity context,final String student_id,final String BASEURL) {
		SQLiteDatabase db = null;
		try {

			// 取消所有的通知
			Intent intent = new Intent("com.es.broadcast.cancel.allnotify");
			intent.putExtra("homeMsgTag","0");
			context.sendBroadcast(intent);

			// 删除手机里的登录用户的所有数据
			DBHelper dbhelper = new DBHelper(context);
			db = dbhelper.getWritableDatabase();
			int result = db.delete("user_info", "_id=?",
					new String[] { String.valueOf(student_id) });
			// result is the number of deleted rows. When it is 0, no stored user matched
			// student_id, and every later step is skipped, including the move to the login screen.
			if(result!=0){
				// 删除保存的头像
				String headImgPath = AppFilePath.HeadImgDir(context);
				File file = new File(headImgPath, "head.jpg");
				if (file.exists())
					file.delete();

				// 修改首次进入提示框的状态
				SharedPreferences setting = context.getSharedPreferences("home_data", Context.MODE_PRIVATE);
				// FIRST is committed through its own editor, before the batch of cleared fields
				// below.
				setting.edit().putBoolean("FIRST", true).commit();
				// 清除home_data存储的数据
				SharedPreferences.Editor editor = setting.edit();
				editor.putString("school_notice_time", "");
				editor.putString("school_notice_title", "");
				editor.putString("school_news_time", "");
				editor.putString("school_news_title", "");
				editor.putString("bulletin_time", "");
				editor.putString("bulletin_title", "");
				editor.putString("leave_msg_time", "");
				editor.putString("leave_msg_title", "");
				editor.putString("suggest_time", "");
				editor.putString("suggest_title", "");
				editor.putString("home_work_time", "");
				editor.putString("home_work_title", "");
				editor.putString("question_time", "");
				editor.putString("question_title", "");
				editor.putString("class_notice_time", "");
				editor.putString("class_notice_title", "");
				// 好友消息数据
				editor.putString("Current_Friend_Msg_Time", "");
				// 提交修改
				editor.commit();
				
				//修改功能状态表数据和SharedPreferences存储的学生ID
				for (int i = 0; i < FuctionInfo.FUNCTIONS[0].length; i++) {
					ContentValues cv = new ContentValues();
					// Each function id in FUNCTIONS[0] gets the same fixed lastReadDate; the count
					// of updated rows is only logged.
					cv.put("lastReadDate","2014-01-01 12:00:00");
					String[] w = { String.valueOf(FuctionInfo.FUNCTIONS[0][i]) };
					int res = db.update("function_state", cv, "_id=?", w);
					Log.i("ZZZZ", "update code:"+res);
				}
				
				SharedPreferences sharedPreferences = context.getSharedPreferences(
						"sharedata", Context.MODE_PRIVATE);
				editor = sharedPreferences.edit();
				editor.putString("student_id", "");
				editor.commit();
				
				//清除好友消息数据库
				db.delete("home_friend_msg", null, null);
				
				// 关闭数据库链接
				db.close();

				// 通知服务器账户登出
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						// Failures here are only printed. The thread is started and never awaited,
						// so the local logout below goes ahead regardless.
						try {
							JSONObject ClientKey = new JSONObject();
							ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(context));
							ClientKey.put("userId", student_id);
							String classifyName = "Children";
							String action = "LogoutAction";
							String requestUrl = BASEURL
									+ "/ESEduMobileURL/Login.ashx";
							NetUtils.PostDataToServer(requestUrl, action,
									ClientKey, classifyName);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				t.start();
				
				isRun = false;

				// 关闭所有界面
				ExitApplication.getInstance().closeActivity();
				// 跳转到登录界面
				Intent i = new Intent();
				i.setClass(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
			
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// On the success path db is already closed; this covers exits through an exception or
			// a zero-row delete.
			if (db != null && db.isOpen())
				db.close();
		}

	}
}
