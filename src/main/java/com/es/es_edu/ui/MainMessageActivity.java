/*
 * Shows a grid of function tiles fetched from the server and sends taps to school notice, news and
 * bulletin screens, message and suggestion screens, and class notice, album and share screens.
 * onCreate opens a writable SQLite database and reads the user's details. It starts a background
 * request asking whether the user has more than one student, sets up the grid's click handling,
 * then starts a second background request whose result fills the grid. On each resume after the
 * first load, a main-thread Handler rechecks payment limits and a cached function count and time,
 * reloading when they report a change or the last load failed. Fields such as isGuest, isLimitUse,
 * isNormal, FncCount and newTime carry state between the async callbacks, the handler and the
 * click listener.
 */
package com.es.es_edu.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.es.es_edu.R;
import com.es.es_edu.adapter.FctAdapter;
import com.es.es_edu.db.DBHelper;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.provider.ConfigFile;
import com.es.es_edu.provider.FuctionInfo;
import com.es.es_edu.service.Fct_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.DataProccess;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.bulletin.BulletinListActivity;
import com.es.es_edu.ui.myclass.ChooseClassActivity;
import com.es.es_edu.ui.myclass.ClassAlbumList_Activity;
import com.es.es_edu.ui.myclass.ClassShare_Activity;
import com.es.es_edu.ui.myclass.notice.ClassNotice_Activity;
import com.es.es_edu.ui.myleavemsg.Main_MyLeaveMsgActivity;
import com.es.es_edu.ui.mysuggest.MainMySuggest_Activity;
import com.es.es_edu.ui.schoolnews.Main_SchoolNews_Activity;
import com.es.es_edu.ui.schoolnotice.Main_SchoolNotice_Activity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.alipaytools.AliPayTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainMessageActivity extends Activity {

	private Intent intent = null;
	private SQLiteDatabase db = null;
	private DBHelper helper;
	/**
	 * One ContentValues is shared by openNotice, openNews and openBulletin; each puts lastReadDate
	 * before updating, so the key is overwritten each time rather than accumulated.
	 */
	final ContentValues cv = new ContentValues();
	private Cursor cursor = null;
	private GetUserInfo userInfo = null;
	private FctAdapter adapter = null;
	private List<FctEntity> list = null;
	private String userType = "";

	/* 收费限制 */
	private boolean isLimitUse = false;
	/**
	 * Set from the function-list response; passed on to the notice, news and bulletin screens and
	 * used to block tiles whose isGuestShow is "false".
	 */
	private boolean isGuest = false;
	private GridView gridView;
	/**
	 * Message codes for the handler below; they only need to be distinct values of msg.what.
	 */
	private static final int SERVER_ERROR = 10;
	private static final int RELOAD_DATA = 11;
	private static final int NO_SCHOOL_INFO = 111;
	private static final int RELOAD_STATUS = 123;
	private boolean hasMoreStudent = false; // 是否有多个学生
	/**
	 * True only after a function-list response that was neither empty, NO_CORRESPONDING_SCHOOL nor
	 * failed to parse; while false, onResume asks for a reload.
	 */
	private boolean isNormal = false;

	/**
	 * Stays true until the first function-list response arrives, which keeps onResume from sending
	 * status checks during the initial load.
	 */
	private boolean isFirstRunPage = true;
	private boolean isNeedUpdate = false; // 是否需要更新
	/**
	 * FncCount and newTime are handed to ConfigFile.isNeedUpdate and replaced from its returned
	 * map, so each check uses the values from the previous one.
	 */
	private int FncCount = 0;
	private String newTime = ""; // 最后一次更新时间
	private String classID = "";
	private Map<String, String> fncMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_message);

		/* 退出 */
		ExitApplication.getInstance().addActivity(this);

		helper = new DBHelper(this);
		// The database stays open for the activity's life and is closed in onDestroy.
		db = helper.getWritableDatabase();

		userInfo = new GetUserInfo(this);

		userType = userInfo.getUserType();
		classID = userInfo.getClassID();

		initDataParent();

		// AsyncTask delivers onPostExecute on the main thread after onCreate returns, so gridView
		// is already bound when initData's result sets the adapter.
		initUI();
		initData();

	}

	private void initUI() {
		list = new ArrayList<FctEntity>();

		// isLimitUse becomes true only when the app-level limit is on and this user type must pay;
		// if the limit is on but the user need not pay, the field keeps its current value.
		if (AliPayTools.isLimitUse(this)) {
			if (UserRight.isUserNeedToPay(userType, true)) {
				isLimitUse = true;
			}
		} else {
			isLimitUse = false;
		}

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				FctEntity temp = (FctEntity) parent.getItemAtPosition(position);

				String tags = temp.getTags().trim(); // 用于存储跳转事件
				String isGuestShow = temp.getIsGuestShow().trim(); // 游客是否显示

				// Notice, news and bulletin are tested before the guest check, so guests can open
				// these three whatever their isGuestShow value; a tag matching no branch does
				// nothing.
				if (tags.equals("notice")) {
					openNotice();
				} else if (tags.equals("news")) {
					openNews();
				} else if (tags.equals("bulletin")) {
					openBulletin();
				} else if (isGuest && isGuestShow.equals("false")) {
					/* 注意，游客被屏蔽的功能 */
					Toast.makeText(MainMessageActivity.this, "游客无法使用该功能！",
							Toast.LENGTH_SHORT).show();
				} else if (tags.equals("myleavemsg")) {
					openMyLvMsg();
				} else if (tags.equals("mysuggest")) {
					openMysgst();
				} else if (tags.equals("classnotice")) {
					openClassNotice();
				} else if (tags.equals("classalbum")) {
					openClassAlbum();
				} else if (tags.equals("classshare")) {
					openClassShare();
				}

			}
		});
	}

	private void initData() {
		/* 采用AsyncTask异步加载数据 */

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// An exception leaves the result empty, which onPostExecute reports as
				// SERVER_ERROR.
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();

					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MainMessageActivity.this));
					ClientKey.put("userId", userInfo.getId());// 用户Id

					// Page index 2 is the same page id later passed as "2" to FctAdapter and
					// ConfigFile.isNeedUpdate.
					ClientKey.put("pageIndex", 2);// 首页面模块

					String classifyName = "Children";
					String action = "getAppFunction";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/SysSetting/AppInfo.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				Log.i("BBBB", "result:" + result);

				super.onPostExecute(result);
				try {
					// Cleared whatever the outcome, so every later resume runs the status check.
					isFirstRunPage = false; // 判断是否第一次进入应用，不用更新缓存了

					if (TextUtils.isEmpty(result)) {
						isNormal = false;
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NO_CORRESPONDING_SCHOOL")) {
						isNormal = false;
						handler.sendEmptyMessage(NO_SCHOOL_INFO);
					} else {
						isNormal = true;
						// If getHomeList returns null, the null check below leaves FncCount at its
						// previous value.
						list = Fct_Service.getHomeList(result);

						// 游客限制
						isGuest = Fct_Service.isGuest(result);

						adapter = new FctAdapter(MainMessageActivity.this, list,
								"2");
						gridView.setAdapter(adapter);
					}

					// 记录功能个数
					if (list != null) {
						FncCount = list.size();
					}
				} catch (Exception e) {
					e.printStackTrace();
					isNormal = false;
					// Parse failures also count as a server error and leave isNormal false, so the
					// next resume retries the load.
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();

	}

	/**
	 * 校园通知
	 */
	private void openNotice() {
		// Rows in function_state are keyed by FuctionInfo ids; openNotice, openNews and
		// openBulletin use entries 0, 1 and 2 of the first row.
		String notice_id = FuctionInfo.FUNCTIONS[0][0];
		cv.put("lastReadDate", DataProccess.CreateTimeNow());
		String[] notice_whereArgs = { notice_id };
		// The read time is stored before navigating, whether or not the update matched a row.
		db.update("function_state", cv, "_id=?", notice_whereArgs);
		intent = new Intent(MainMessageActivity.this,
				Main_SchoolNotice_Activity.class);
		intent.putExtra("isGuest", isGuest);
		startActivity(intent);
	}

	/**
	 * 校园新闻
	 */
	private void openNews() {
		String news_id = FuctionInfo.FUNCTIONS[0][1];
		cv.put("lastReadDate", DataProccess.CreateTimeNow());
		String[] news_whereArgs = { news_id };
		db.update("function_state", cv, "_id=?", news_whereArgs);
		intent = new Intent(MainMessageActivity.this,
				Main_SchoolNews_Activity.class);
		intent.putExtra("isGuest", isGuest);
		startActivity(intent);
	}

	/**
	 * 家校公告
	 */
	private void openBulletin() {
		String info_push_id = FuctionInfo.FUNCTIONS[0][2];
		cv.put("lastReadDate", DataProccess.CreateTimeNow());
		String[] info_push_whereArgs = { info_push_id };
		db.update("function_state", cv, "_id=?", info_push_whereArgs);
		intent = new Intent(MainMessageActivity.this,
				BulletinListActivity.class);
		intent.putExtra("isGuest", isGuest);
		startActivity(intent);
	}

	private void openMyLvMsg() {
		// Paid-use limit applies to this screen and the suggestion and class screens, but not to
		// notice, news or bulletin.
		if (isLimitUse) {
			Toast.makeText(MainMessageActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else {
			this.intent = new Intent(this, Main_MyLeaveMsgActivity.class);
			startActivity(intent);
		}
	}

	private void openMysgst() {
		if (isLimitUse) {
			Toast.makeText(MainMessageActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else {
			this.intent = new Intent(this, MainMySuggest_Activity.class);
			startActivity(intent);
		}
	}

	private void initDataParent() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();

					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MainMessageActivity.this));
					ClientKey.put("userID", userInfo.getId());
					ClientKey.put("userType", userInfo.getUserType());

					String classifyName = "Children";
					String action = "hasMoreStudent";
					String classInfoUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyClass/GetClassInfo.ashx";
					result = NetUtils.PostDataToServer(classInfoUrl, action,
							ClientKey, classifyName);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					// Only the exact string "true" sets hasMoreStudent; any other response leaves
					// it false.
					if (result.equals("true")) {
						hasMoreStudent = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void openClassNotice() {
		// 收费限制
		if (isLimitUse) {
			Toast.makeText(MainMessageActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
				|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {
			// 如果是老师，直接就进班级通知
			intent = new Intent(MainMessageActivity.this,
					ClassNotice_Activity.class);
			intent.putExtra("classID", classID);
			startActivity(intent);
		} else {
			intent = new Intent(MainMessageActivity.this,
					ChooseClassActivity.class);
			intent.putExtra("selectedType", "class_notice");
			startActivity(intent);
		}
	}

	private void openClassAlbum() {
		// 收费限制
		if (isLimitUse) {
			Toast.makeText(MainMessageActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
				|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {
			// 如果是老师，直接就进班级相册
			intent = new Intent(MainMessageActivity.this,
					ClassAlbumList_Activity.class);
			intent.putExtra("classID", classID);
			startActivity(intent);
		} else {
			intent = new Intent(MainMessageActivity.this,
					ChooseClassActivity.class);
			// The selectedType value is passed exactly as spelled here.
			intent.putExtra("selectedType", "class_alubm");
			startActivity(intent);
		}
	}

	private void openClassShare() {
		// 收费限制
		if (isLimitUse) {
			Toast.makeText(MainMessageActivity.this, "请续费才能使用！",
					Toast.LENGTH_SHORT).show();
		} else if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
				|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {
			// 如果是老师，直接就进班级分享
			intent = new Intent(MainMessageActivity.this,
					ClassShare_Activity.class);
			intent.putExtra("classID", classID);
			startActivity(intent);
		} else {
			intent = new Intent(MainMessageActivity.this,
					ChooseClassActivity.class);
			intent.putExtra("selectedType", "class_share");
			startActivity(intent);
		}
	}

	/**
	 * 
	 * 功能:界面返回前判断，界面是否显示，家长端有可能已改变有孩子关系，需要刷新
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 非第一次进入应用，界面显示后再判断添加孩子或删除孩子后是否孩子个数有变化
		if (!isFirstRunPage) {
			// Both messages may be queued on one resume; if the status check also reports a
			// change, initData runs twice.
			handler.sendEmptyMessage(RELOAD_STATUS);
			if (!isNormal) {
				handler.sendEmptyMessage(RELOAD_DATA);
			}
		}

	}

	@Override
	protected void onRestart() {
		Log.i("BBBB", "onRestart !");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(MainMessageActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_SCHOOL_INFO:
				Toast.makeText(MainMessageActivity.this, "学校信息错误或不完善！请与管理员联系！ ", Toast.LENGTH_SHORT).show();
				break;
			case RELOAD_STATUS:

				// Same rule as in initUI, but the user type is read fresh and trimmed.
				if (AliPayTools.isLimitUse(MainMessageActivity.this)) {
					if (UserRight.isUserNeedToPay(
							userInfo.getUserType().trim(), true)) {
						isLimitUse = true;
					}
				} else {
					isLimitUse = false;
				}

				isNeedUpdate = false;

				// 缓存方式更新功能及状态
				// 更新数据，同时缓存不存在时（数据有修改）更新界面
				fncMap = ConfigFile.isNeedUpdate(MainMessageActivity.this,
						"2", FncCount + "", newTime);

				// The map is used only when it has all three keys; otherwise FncCount and newTime
				// stay unchanged and no reload is queued.
				if (fncMap != null && fncMap.containsKey("count")
						&& fncMap.containsKey("time")
						&& fncMap.containsKey("flag")) {
					newTime = fncMap.get("time");
					String tmpCount = fncMap.get("count");
					// An empty count becomes 0; for example, "7" sets FncCount to 7, which is sent
					// on the next check.
					FncCount = !TextUtils.isEmpty(tmpCount) ? Integer
							.parseInt(tmpCount) : 0;

					// A change flag is ignored while still on the first run, since the initial
					// load is already in flight.
					if (fncMap.get("flag").equals("true") && !isFirstRunPage)
						isNeedUpdate = true;
					else
						isNeedUpdate = false;
				}

				if (isNeedUpdate) {
					handler.sendEmptyMessage(RELOAD_DATA);
				}

				isFirstRunPage = false;
				break;
			case RELOAD_DATA:
				// After reloading, control falls into default, which only breaks.
				initData();
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage.
			return false;
		}
	});

}
