/*
 * Shows the signed-in user's diary list, fetched page by page from the server's MyDiary.ashx
 * handler, and lets the user pull down for newer entries, pull up for older pages, open an entry,
 * add one or delete one. Each network call runs in an AsyncTask whose onPostExecute turns the
 * reply into a message code, and the single Handler maps each code to a toast or a follow-up step.
 * dataList, adapter, loadCount and getListViewCount are shared between these tasks: getServerData
 * reads them to build each request, initData replaces the list and adapter, and the two refresh
 * listeners grow the existing list.
 */
package com.es.es_edu.ui.me.mydiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.MyZoneDiary_Adapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.MyDiary_Entity;
import com.es.es_edu.service.MyDiary_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyZoneDiaryActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView; // 刷新控件
	private Button addDiary; // 添加按钮
	private Button btnBack; // 返回按钮
	private ListView mListView;
	/**
	 * Public, and the handler is passed to every MyZoneDiary_Adapter; a DEL_DIARY message must
	 * carry the diary id in obj, which the handler reads with toString and trims.
	 */
	public static final int DEL_DIARY = 700;// 删除
	private List<MyDiary_Entity> dataList = new ArrayList<MyDiary_Entity>();
	private MyZoneDiary_Adapter adapter;
	private GetUserInfo userInfo;
	// 每次加载的数据条数
	private int pageSize = 10;
	// 是否拿到有效的数据
	private boolean flag = false;
	// 是否加载所有数据完毕
	private boolean loadAllDatafinish = false;
	/**
	 * These codes are Handler message what values; besides them the refresh tasks send 0 after a
	 * good page, which no case handles, so no toast appears.
	 */
	private static final int OVERDUE_KEY = 100; // 验证过期
	private static final int LOAD_DATA_FINISH = 200; // 加载完毕
	private static final int NO_MORE_DATA = 300;// 没有更多数据了
	private static final int NONE_DATA = 400; // 没有记录
	private static final int SERVER_ERROR = 500; // 服务器错误
	private static final int NO_NEWER_DATA = 600; // 没有更新的数据了
	private static final int DEL_SUCCESS = 800; // 删除成功
	private static final int DEL_FALSE = 900; // 删除失败
	// 已经加载的次数（滑动到底部时++）
	private int loadCount = 0;
	private int listViewCount = 0;
	// 从其他页面返回时已加载的数目
	private int getListViewCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zone_diary);
		ExitApplication.getInstance().addActivity(this);
		// userInfo must exist before initData, which reads the login name and server URL from it,
		// and initUI must run first because the load task sets the adapter on mListView.
		userInfo = new GetUserInfo(this);
		initUI();
		initData();
	}

	// 自定义Handler的使用
	private Handler handler = new Handler() {
		// The handler is created with the no-argument constructor while the activity is
		// constructed, so it runs on the main thread and each case may touch views and dataList.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OVERDUE_KEY:
				Toast.makeText(MyZoneDiaryActivity.this, "验证信息过期！",
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_DATA_FINISH:
				// initData sets flag to true before sending this code, so with the shown senders
				// the case stops here; the fall-through into NONE_DATA clears the list only while
				// flag is false.
				if (flag) {
					// 表示拿到了有效数据
					break;
				}
				// 未拿到有效数据时按无记录处理
			case NONE_DATA:
				// Clears rows left from an earlier load so an empty server answer does not leave
				// stale entries on screen.
				if (dataList != null && dataList.size() > 0) {
					dataList.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(MyZoneDiaryActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				loadAllDatafinish = true;
				Toast.makeText(MyZoneDiaryActivity.this, "没有更多数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(MyZoneDiaryActivity.this, "没有更新的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(MyZoneDiaryActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case DEL_DIARY:// 点击删除
				// A blank id after trimming stops here with a toast and no confirmation dialog.
				String diaryID = msg.obj.toString().trim();
				if (TextUtils.isEmpty(diaryID)) {
					Toast.makeText(MyZoneDiaryActivity.this, "无效的数据！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				configDel(diaryID);// 调用删除方法
				break;
			case DEL_SUCCESS:
				Toast.makeText(MyZoneDiaryActivity.this, "删除成功！",
						Toast.LENGTH_SHORT).show();
				// initData builds a new list and a new adapter of as many rows as were shown, so
				// the deleted item disappears with the reload.
				getListViewCount = adapter.getCount();
				initData();
				break;
			case DEL_FALSE:
				Toast.makeText(MyZoneDiaryActivity.this, "删除失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 确认是否删除
	 * 
	 * @param mId
	 */
	private void configDel(final String mId) {
		// delDiary runs only from the positive button; the negative button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);

		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delDiary(mId);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	// 异步删除日记
	private void delDiary(final String id) {
		// Posts tokenKey, userId and diaryId with action delMyDiary, then maps the reply: empty
		// (also what an exception leaves, since result starts as an empty string) to SERVER_ERROR,
		// "OVERDUE_KEY" to the expiry toast, "success" to DEL_SUCCESS and any other text to
		// DEL_FALSE.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// 调用服务器方法
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MyZoneDiaryActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("diaryId", id);

					String classifyName = "Children";
					String action = "delMyDiary";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyZone/MyDiary.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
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
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);

					} else if (result.equals("OVERDUE_KEY")) {
						handler.sendEmptyMessage(OVERDUE_KEY);
					} else if (result.equals("success")) {
						handler.sendEmptyMessage(DEL_SUCCESS);
					} else {
						handler.sendEmptyMessage(DEL_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();

	}

	// 获取服务器数据
	private String getServerData(String isLoadNewData) {
		// Called from doInBackground, so it runs off the main thread; every request carries the
		// current paging state, for example pageSize 10 and loadCount 2 after two pull-ups.
		String result = "";
		try {
			String firstRecordId = "";
			// firstRecordId is the id of the top row, or empty when the list is empty, and is sent
			// together with isLoadNewData, which is "true" only from onHeaderRefresh.
			if (dataList.size() > 0) {
				firstRecordId = dataList.get(0).getId();
			}
			// 调用服务器方法
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("loginName", userInfo.getLoginName());
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("userType", userInfo.getUserType());
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			// 判断是否加载新数据
			ClientKey.put("isLoadNewData", isLoadNewData);
			// 从其他页面返回后的数目
			ClientKey.put("getListViewCount", getListViewCount);

			String classifyName = "Children";
			String action = "getMyDiaryListInfo";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/MyZone/MyDiary.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);
			// 加载完毕后赋值为0
			getListViewCount = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 初始化数据
	private void initData() {

		// With an empty login name nothing is requested and the list stays as it was.
		if (!TextUtils.isEmpty(userInfo.getLoginName())) {

			// 获取服务器的数据
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					return getServerData("false");
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						if (TextUtils.isEmpty(result)) {
							flag = true;
							handler.sendEmptyMessage(SERVER_ERROR);
						} else if (result.equals("NONE_DATA")) {
							flag = true;
							handler.sendEmptyMessage(NONE_DATA);
						} else {

							// 拿到了数据
							dataList = MyDiary_Service.getMyDiaryList(result);

							adapter = new MyZoneDiary_Adapter(
									MyZoneDiaryActivity.this, dataList, handler);
							mListView.setAdapter(adapter);
							flag = true;
							// 通知加载数据完毕
							handler.sendEmptyMessage(LOAD_DATA_FINISH);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						// A parse or binding failure is reported the same way as an empty reply.
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}

			}.execute();
		}
	}

	private void initUI() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.activity_my_zone_diary_refresh_view);
		addDiary = (Button) findViewById(R.id.addBtn);
		btnBack = (Button) findViewById(R.id.btnBack);
		mListView = (ListView) findViewById(R.id.activity_my_zone_diary_listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens MyDiaryDetailActivity with request code 1, the same code the add button
				// uses, so onActivityResult handles both; the content passes through
				// TextTool.ReturnEncChar first.
				MyDiary_Entity temp = (MyDiary_Entity) parent
						.getItemAtPosition(position);
				String diaryId = temp.getId();
				if (diaryId != null && !"".equals(diaryId)) {
					Intent intent = new Intent(MyZoneDiaryActivity.this,
							MyDiaryDetailActivity.class);
					intent.putExtra("diaryId", diaryId);
					intent.putExtra("diaryTitle", temp.getTitle());
					intent.putExtra("diaryAddDate", temp.getAddDate());
					intent.putExtra("diaryContent",
							TextTool.ReturnEncChar(temp.getContent()));
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(MyZoneDiaryActivity.this, "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		btnBack.setOnClickListener(this);
		addDiary.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reloads only for request 1, result code 200 and an extras value "result" equal to
		// "seccess"; example: 10 rows shown gives getListViewCount 11 for the reload, and with no
		// adapter yet the field keeps its current value.
		if (requestCode == 1 && resultCode == 200
				&& data.getExtras().getString("result").equals("seccess")) {
			if (adapter != null) {
				getListViewCount = adapter.getCount() + 1;
			}
			initData();
		}
	}

	// 上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				// 只有当没有加载所有数据时才对加载次数进行累加
				if (!loadAllDatafinish) {
					// The increment happens in the background thread before getServerData reads
					// loadCount, so the request asks for the next page, e.g. loadCount goes from 2
					// to 3.
					loadCount++;
				}
				try {
					result = getServerData("false");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<MyDiary_Entity> virtualData = new ArrayList<MyDiary_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
					if (!loadAllDatafinish) {
						// An empty reply undoes the increment, so loadCount returns from 3 to 2
						// and a retry asks for the same page again.
						loadCount--;
					}
				} else {
					if (result.equals("NONE_DATA")) { // 无内容
						// Only this case leads to loadAllDatafinish being set, after which
						// pull-ups stop raising loadCount and keep sending the same value.
						resultState = NO_MORE_DATA;
					} else {
						try {
							virtualData = MyDiary_Service
									.getMyDiaryList(result);
							// The adapter is created around dataList only when none exists yet.
							// initData builds a new adapter whenever it replaces dataList, so the
							// existing one tracks this list.
							if (adapter == null) {
								adapter = new MyZoneDiary_Adapter(
										MyZoneDiaryActivity.this, dataList, handler);
								mListView.setAdapter(adapter);
							}
							// New page rows go to the end of the existing list, below the rows
							// already shown.
							dataList.addAll(virtualData);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The footer spinner is ended on every path, including parse failures, before the
				// result code is sent to the handler.
				mPullToRefreshView.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();

	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					result = getServerData("true");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<MyDiary_Entity> virtualData = new ArrayList<MyDiary_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else {
					if (result.equals("NONE_DATA")) { // 无内容
						resultState = NO_NEWER_DATA;
					} else {
						try {
							virtualData = MyDiary_Service
									.getMyDiaryList(result);
							// A new adapter is bound to the same dataList on each success, then
							// the newer rows are inserted at index 0 above the existing ones.
							adapter = new MyZoneDiary_Adapter(
									MyZoneDiaryActivity.this, dataList, handler);
							mListView.setAdapter(adapter);
							dataList.addAll(0, virtualData);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The header spinner is ended on every path before the result code is posted.
				mPullToRefreshView.onHeaderRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addBtn:
			Intent intent = new Intent(MyZoneDiaryActivity.this,
					AddMyDiaryActivity.class);
			// Request code 1 ties the add screen to the same reload in onActivityResult as the
			// detail screen.
			startActivityForResult(intent, 1);
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
}
