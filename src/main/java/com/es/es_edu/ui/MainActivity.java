/*
 * Splash screen that, unless the activity was merely brought to the front, seeds first-run
 * preferences, opens the local database and after five seconds runs SplashHandler on the main
 * thread. SplashHandler opens the main frame if any user_info row exists and the login screen
 * otherwise. It then inserts a default ip_address row and any missing function_state rows, and
 * closes the cursor, helper and database before finishing. The db field set in onCreate is
 * therefore needed by the delayed task, which is also its only closer.
 */
package com.es.es_edu.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.es.es_edu.R;
import com.es.es_edu.db.DBHelper;
import com.es.es_edu.provider.FuctionInfo;
import com.es.es_edu.utils.ExitApplication;

public class MainActivity extends Activity {
	
	private Intent intent = null;
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	private Cursor cursor = null;
	private final ContentValues cv = new ContentValues();
	/**
	 * Written as lastReadDate for every function_state row created here.
	 */
	private String testTime="2014-01-01 12:00:00";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//应用程序加入统一的管理类和容器当中
		ExitApplication.getInstance().addActivity(this);
		
		int flags=getIntent().getFlags();
		
		// An existing task being reordered to the front only closes this screen, so no
		// preferences, database or delayed navigation are set up again.
		if((flags&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
			finish();
		}else{

			//初始化本地数据（存放用户名和密码等）
			initLocalData();
			
			//初始化数据库
			helper = new DBHelper(this);
			db = helper.getWritableDatabase();
			
			Handler handler = new Handler();
	
			//5秒钟后执行SplashHandler()
			handler.postDelayed(new SplashHandler(), 5000);
		}
	}
	
	/**
	 * 初始化本地数据
	 */
	private void initLocalData(){
		SharedPreferences sharedPreferences = getSharedPreferences("sharedata", Context.MODE_PRIVATE); 
		// A missing key reads as true, so only the very first launch writes the empty credential
		// and server entries; later launches skip them.
		boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true); 
	    Editor editor = sharedPreferences.edit();//获取编辑器
		if(isFirstRun){ 		     
		    Log.d("debug", "第一次运行");
			editor.putBoolean("isFirstRun", false);	
			editor.putString("un", "");//初始化用户名为空
			editor.putString("pw", "");//初始化密码为空
			editor.putString("ip", "");//初始化IP地址为空
			editor.putString("port","");//初始化端口为空 
		    editor.commit();//提交修改 
		}else{ 
		    Log.d("debug", "不是第一次运行");
		} 
	}

	class SplashHandler implements Runnable {
		
		public void run() {
			
			//查询账户信息表查看是否有账号信息存在
			String sql="select * from user_info";
			// Only the presence of some row matters; navigation starts here, but seeding below
			// still runs because finish is called last.
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToNext()){
				intent = new Intent(MainActivity.this, MainFrameActivity.class);
				MainActivity.this.startActivity(intent);
			}else{
				intent = new Intent(MainActivity.this, LoginActivity.class);
				MainActivity.this.startActivity(intent);
			}
			
			//查询IP地址表查看是否有IP地址存在  默认添加一个IP地址
			String sql_isIPExist="select * from ip_address";
			cursor.close();
			cursor = db.rawQuery(sql_isIPExist, null);
			if(!cursor.moveToNext()){
				cv.put("_id", getResources().getString(R.string.default_ip_id));
				cv.put("ip", getResources().getString(R.string.default_ip));
				cv.put("port", getResources().getString(R.string.default_port));
				long res = db.insert("ip_address", null, cv);
				if(res!=-1){
					Log.i("KKKK", "IP写入数据库成功！"+res);
				}
			}
			
			//查询消息状态表查看是否已经创建各功能模块消息记录  没有时创建
			String sql_queryFunctionState = "select * from function_state where _id=?";
			
			// FUNCTIONS[0] holds ids and FUNCTIONS[1] names at the same index; each id is looked
			// up first, so repeated launches never insert duplicates.
			for (int i=0; i < FuctionInfo.FUNCTIONS[0].length; i++) {
				Log.i("KKKK",FuctionInfo.FUNCTIONS[0].length+"");
				cursor.close();
				cursor =db.rawQuery(sql_queryFunctionState,
						new String[]{FuctionInfo.FUNCTIONS[0][i].trim()});
				if(!cursor.moveToNext()){
					cv.clear();
					cv.put("_id", FuctionInfo.FUNCTIONS[0][i].trim());
					cv.put("fname", FuctionInfo.FUNCTIONS[1][i].trim());
					cv.put("lastReadDate", testTime);
					long res=db.insert("function_state", null, cv);
					if(res!=-1){
						Log.i("KKKK",  FuctionInfo.FUNCTIONS[1][i] +" 写入数据库成功！"+res);
					}
				}
			}
			cursor.close();
			// Id "9" is checked and seeded the same way, with the fixed name "access".
			cursor =db.rawQuery(sql_queryFunctionState,new String[]{"9"});
			if(!cursor.moveToNext()){
				cv.clear();
				cv.put("_id", "9");
				cv.put("fname", "access");
				cv.put("lastReadDate", testTime);
				long res = db.insert("function_state", null, cv);
				if(res!=-1){
					Log.i("KKKK",  "access" +" 写入数据库成功！"+res);
				}
			}
			if(cursor != null){
				cursor.close();
			}
			if(helper != null){
				helper.close();
			}
			if(db != null){
				db.close();
			}
			
			MainActivity.this.finish();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The branch is empty, so every key, back included, falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
