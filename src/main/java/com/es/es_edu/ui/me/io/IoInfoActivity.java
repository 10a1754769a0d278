/*
 * Shows one student's monitoring records in a pull-to-refresh list that can grow at both ends.
 * initUI reads the student IDs from the intent and from shared preferences, opens the local
 * database, and routes header pulls to loadHeadData and footer pulls to loadFooterData. initData
 * fetches the first page. All three loads post through getServerData and share the loadCount and
 * firstRecordDate fields as paging state. After the first load, the date of the last row is
 * written to the local database, which is closed in onDestroy.
 */
package com.es.es_edu.ui.me.io;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.IoInfoAdapter;
import com.es.es_edu.db.DBHelper;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.IoEntity;
import com.es.es_edu.service.IoService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IoInfoActivity extends Activity {
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	private PullToRefreshListView pull_refresh;
	private ListView listView;
	private Button btnBack;

	private static final int SERVER_ERROR = 10;
	private static final int NO_NEWER_DATA = 11;
	private static final int NO_MORE_DATA = 12;
	private static final int SERVER_NO_DATA = 13;
	private static final int UPDATE_LISTVIEW = 14;

	private String studentId = "";
	private String mStudentId = "";
	private GetUserInfo userInfo = null;
	/**
	 * Count of earlier pages requested so far. It is raised before each header load and lowered
	 * again when that load returns nothing, so a failed pull does not skip a page.
	 */
	private int loadCount = 0;
	/**
	 * Empty until a footer pull copies the last row's date here. The value then stays and is sent
	 * with every later request, header pulls included.
	 */
	private String firstRecordDate = "";
	private boolean loadAllDatafinish = false;
	private List<IoEntity> list = null;
	private IoInfoAdapter adapter = null;
	/**
	 * Number of rows last prepended by loadHeadData. UPDATE_LISTVIEW selects row tempSize - 1, the
	 * last new row, sitting just above the old first row. For example, 10 prepended rows give
	 * selection 9.
	 */
	private int tempSize = 1;// 加载数据的条数

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(IoInfoActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(IoInfoActivity.this, "没有更新的数据了!",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				Toast.makeText(IoInfoActivity.this, "没有更多数据了!",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_NO_DATA:
				Toast.makeText(IoInfoActivity.this, "无记录!", Toast.LENGTH_SHORT)
						.show();
				break;

			case UPDATE_LISTVIEW:
				listView.requestFocusFromTouch();
				// This message is sent only after notifyDataSetChanged, so the prepended rows
				// already exist when the selection moves.
				listView.setSelection(tempSize - 1);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_io_info);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		initData();// 初始化监控记录数据
	}

	private void initUI() {
		studentId = getIntent().getStringExtra("studentId");// 根据学生ID加载监控记录信息
		SharedPreferences shared = getSharedPreferences("sharedata",
				Context.MODE_PRIVATE);
		// Kept separate from the intent's studentId. A missing key yields "", and getServerData
		// then leaves mStudentId out of the request.
		mStudentId = shared.getString("student_id", "");
		helper = new DBHelper(this);
		// Kept open for updateTime and closed in onDestroy.
		db = helper.getWritableDatabase();
		list = new ArrayList<IoEntity>();
		userInfo = new GetUserInfo(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		pull_refresh = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables header and footer pulls; the labels set below use
		// getLoadingLayoutProxy(false, true), so only the footer's text changes.
		pull_refresh.setMode(PullToRefreshBase.Mode.BOTH);
		// 上拉加载提示语
		pull_refresh.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		// 加载中提示语
		pull_refresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.data_loading));
		// 释放刷新提示语
		pull_refresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		// 下拉和上拉加载事件监听
		pull_refresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// The end that was pulled decides the direction: the header prepends older
						// records, the footer appends newer ones.
						if (pull_refresh.isHeaderShown()) {
							// 加载更早的数据
							loadHeadData();
						} else if (pull_refresh.isFooterShown()) {
							// 加载更新的数据
							loadFooterData();
						}
					}
				});
		pull_refresh
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		listView = pull_refresh.getRefreshableView();

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 取消监控通知栏
		Intent intent = new Intent("com.es.broadcast.cancel.signlenotify");
		// Broadcast on every open so that whatever listens for this action can cancel the
		// notification carrying id 99.
		intent.putExtra("notify_id", 99);
		sendBroadcast(intent);
	}

	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The first page uses isLoadNewData "false" with the starting paging state:
				// loadCount 0 and an empty firstRecordDate.
				return getServerData("false");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("DDDD", result);
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						list = IoService.getIoInfoList(result);
						adapter = new IoInfoAdapter(IoInfoActivity.this, list);
						listView.setAdapter(adapter);
						// Selecting the last row scrolls to the end of the list; updateTime then
						// stores that same row's date.
						if (list.size() > 0) {
							// 定位到ListView的最后一个Item上
							listView.setSelection(list.size() - 1);
						} else {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						}
						updateTime();// 更新阅读时间
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Builds the JSON body from the token, user id, both student ids and the paging fields, then
	 * posts it. isLoadNew is the string "true" or "false". Any exception returns "", which every
	 * caller reports as SERVER_ERROR. It is called only from doInBackground, so the post stays off
	 * the main thread.
	 */
	private String getServerData(String isLoadNew) {
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey",
					CreateLoginInfo.GetTokenKey(IoInfoActivity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("studentId", studentId);
			ClientKey.put("isLoadNewData", isLoadNew);// 是否加载更新的数据
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", loadCount);// 初始值为0，加载一次自加1
			ClientKey.put("firstRecordDate", firstRecordDate);// 列表中最后一条记录的时间
			if (!TextUtils.isEmpty(mStudentId)) {
				ClientKey.put("mStudentId", mStudentId);// 学生id
			}
			String classifyName = "Children";
			String action = "getStudentIoInfo";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/IO/IoInfo.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 取更早的监控记录，加在列表前面
	private void loadHeadData() {
		new AsyncTask<java.lang.Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				if (!loadAllDatafinish) {
					// Raised on the background thread before the request, so this call asks for
					// the next earlier page.
					loadCount++;// 每次加载数据，加载次数都加1
				}
				String result = "";
				try {
					result = getServerData("false");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("DDDD", result);
				try {
					List<IoEntity> virtualData = new ArrayList<IoEntity>();
					if (TextUtils.isEmpty(result)) {
						if (!loadAllDatafinish) {
							// Undone on failure so the next pull repeats the same page.
							loadCount--;
						}
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						// The literal reply "NONE_DATA" and a reply that parses to no rows both
						// end with the "no more data" toast.
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(NO_MORE_DATA);
						} else {
							virtualData = IoService.getIoInfoList(result);
							if (virtualData.size() > 0) {
								tempSize = virtualData.size();
								// 在旧数据前面添加新数据
								list.addAll(0, virtualData);
								adapter.notifyDataSetChanged();
								handler.sendEmptyMessage(UPDATE_LISTVIEW);
							} else {
								handler.sendEmptyMessage(NO_MORE_DATA);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on every outcome, including caught exceptions, so the pull indicator is
				// dismissed after each header load.
				pull_refresh.onRefreshComplete();
				super.onPostExecute(result);
			}
		}.execute();
	}

	// 取更新的监控记录，加在列表后面
	private void loadFooterData() {
		new AsyncTask<java.lang.Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					// 获取列表最后一条数据的日期
					if (list.size() > 0) {
						// The last row's date becomes firstRecordDate, so the request asks for
						// records after it. With an empty list the previous value, initially "",
						// is sent.
						firstRecordDate = list.get(list.size() - 1).getDate();
					}
					result = getServerData("true");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<IoEntity> virtualData = new ArrayList<IoEntity>();
				// Unlike the header path, loadCount is not touched here, so a failed reply has
				// nothing to undo.
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else {
					if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(NO_NEWER_DATA);
					} else {
						try {
							virtualData = IoService.getIoInfoList(result);
							if (virtualData.size() > 0) {
								// Rows are appended at the end and no scroll is forced, so the
								// visible position is kept.
								list.addAll(virtualData);// 在旧数据后面添加新数据
								adapter.notifyDataSetChanged();
							} else {
								handler.sendEmptyMessage(NO_NEWER_DATA);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				pull_refresh.onRefreshComplete();
				super.onPostExecute(result);
			}
		}.execute();
	}

	// 更新阅读时间
	private void updateTime() {
		// With no rows there is no date to record, so nothing is written.
		if (list.size() > 0) {
			String newTime = list.get(list.size() - 1).getDate();
			ContentValues cv = new ContentValues();
			cv.put("lastReadDate", newTime);
			String[] whereArgs = { "9" };// function_state 表中 _id 为 9 的记录
			// db.update returns the number of matched rows, which is logged. If that row does not
			// exist, the result is 0 and nothing is stored.
			int result = db.update("function_state", cv, "_id=?", whereArgs);
			Log.i("BBBB", "result:" + result);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the helper and the database handle taken in initUI before the activity is
		// destroyed.
		if (helper != null) {
			helper.close();
		}
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

}
