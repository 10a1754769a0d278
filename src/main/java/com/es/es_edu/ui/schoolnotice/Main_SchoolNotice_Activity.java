/*
 * Shows a paged list of school notices fetched from the server. Pull-down loads newer notices,
 * pull-up loads further pages, tapping a row opens a detail screen, and an add button appears only
 * for manage roles. initData, onHeaderRefresh and onFooterRefresh each run getServerData on a
 * background thread, merge the parsed reply into the shared dataList and post a status code to
 * handler. handler then shows toasts and updates the mask and add button on the UI thread.
 * loadCount, loadAllDatafinish and getListViewCount are request state shared by all three loaders,
 * and onActivityResult either marks a notice signed or reloads after an add.
 */
package com.es.es_edu.ui.schoolnotice;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.es.es_edu.adapter.Main_SchoolNotice_Adapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.SchoolNotice_Entity;
import com.es.es_edu.service.ClassNoticeList_Service;
import com.es.es_edu.service.Main_SchoolNoticeService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Main_SchoolNotice_Activity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Status codes posted to handler as Message.what; handleMessage maps each one to a toast or a
	 * UI change.
	 */
	private static final int LOAD_DATA_FINISH = 200;
	private static final int NO_MORE_DATA = 300;
	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	private static final int NO_NEWER_DATA = 600;
	/** 未指定学校 **/
	private static final int NO_CORRESPONDING_SCHOOL = 700;
	/** 非法登录 **/
	private static final int ILLEGAL_LOGIN = 33;
	/**
	 * Request code for the add screen, matched in onActivityResult; it differs from 1, the request
	 * code used for the detail screen.
	 */
	private static final int ADD_CODE = 44;
	/**
	 * Overlay that handler hides on LOAD_DATA_FINISH once flag has been set by the initial load.
	 */
	private RelativeLayout MLMash;
	/**
	 * 通知实体类；
	 */
	private List<SchoolNotice_Entity> dataList = new ArrayList<SchoolNotice_Entity>();
	private ListView mListView;
	private Button btnBack;
	private Button btnAdd;
	/**
	 * Sent as pageSize with every request.
	 */
	private int pageSize = 10;
	/**
	 * Index into dataList of the last tapped row; onActivityResult marks the entry at this index
	 * as signed.
	 */
	private int witchPosition = 0;
	/**
	 * Set by initData's onPostExecute; handler hides the mask on LOAD_DATA_FINISH only while this
	 * is true.
	 */
	boolean flag = false;
	/**
	 * Set by handler on NO_MORE_DATA; while true, onFooterRefresh stops incrementing loadCount. It
	 * is reset to false after a notice is added.
	 */
	boolean loadAllDatafinish = false;
	/**
	 * Sent as loadCount; it is 0 for the initial load and goes up by one per pull-up until the end
	 * of the data is reached.
	 */
	private int loadCount = 0;
	/**
	 * 返回值200 为确定去签收
	 */
	public static final int RESULT_CODE = 200;
	private Main_SchoolNotice_Adapter adapter;
	/**
	 * Sent with the next request and then zeroed by getServerData; onActivityResult sets it to the
	 * adapter's row count after a notice is signed.
	 */
	private int getListViewCount = 0;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Starts from the stored user info and is replaced by the type parsed from each initial-load
	 * reply; handler checks it with UserRight.isManageRole.
	 */
	private String userType = "";
	private GetUserInfo userInfo = null;
	/**
	 * Read from the launch intent and forwarded to the detail screen.
	 */
	private boolean isGuest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_school_notice);
		ExitApplication.getInstance().addActivity(this);
		isGuest = getIntent().getBooleanExtra("isGuest", false);
		userInfo = new GetUserInfo(Main_SchoolNotice_Activity.this);
		userType = userInfo.getUserType().trim();
		initUI();
		// initUI must run first, because initData's onPostExecute sets the adapter on mListView.
		initData();
	}

	/**
	 * Called on ILLEGAL_LOGIN; it hands the user id and server URL to SessionOverdue, and any
	 * exception is only printed.
	 */
	private void loginout() {
		try {
			SessionOverdue.clearDataAndFinish(this, userInfo.getId(),
					userInfo.getServerBaseURL());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initUI() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.activity_main_school_notice_pull_refresh_view);
		btnBack = (Button) findViewById(R.id.activity_main_school_notice_btnBack);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		mListView = (ListView) findViewById(R.id.activity_main_school_notice_listView);
		MLMash = (RelativeLayout) findViewById(R.id.activity_main_school_notice_RLMash);

		/********* item 点击事件 ***********/
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Kept so onActivityResult can mark this row signed when the detail screen
				// returns.
				witchPosition = position;
				SchoolNotice_Entity temp = (SchoolNotice_Entity) parent
						.getItemAtPosition(position);
				String noticeId = temp.getNewsId();
				// A row without an id opens no detail screen; a toast is shown instead.
				if (!TextUtils.isEmpty(noticeId)) {
					Intent intent = new Intent(Main_SchoolNotice_Activity.this,
							SchoolNoticeDetailActivity.class);
					intent.putExtra("noticeId", noticeId);
					intent.putExtra("isGuest", isGuest);
					// Request code 1 is matched by the first case in onActivityResult.
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(Main_SchoolNotice_Activity.this, "获取数据失败！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		btnBack.setOnClickListener(this);
		// 设置"添加"按钮默认不可用；
		btnAdd.setEnabled(false);
		btnAdd.setVisibility(View.GONE);
		btnAdd.setOnClickListener(this);

		// 进入后取消通知栏
		Intent intent = new Intent("com.es.broadcast.cancel.signlenotify");
		intent.putExtra("notify_id", 11);
		sendBroadcast(intent);

	}

	// 处理从详情界面传递回来的数据：
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case RESULT_CODE:
				// Only the exact string "seccess" from the detail screen marks the tapped row
				// signed.
				if (data.getExtras().getString("result").equals("seccess")) {
					if(adapter != null) {
						// The count captured here is sent with the next request.
						getListViewCount = adapter.getCount();
					}
					// 去签收；
					dataList.get(witchPosition).setIsSigned("true");
					// Redraws the list after the entry in dataList has been changed.
					adapter.notifyDataSetChanged();
				}
				break;
			}
			break;
		case ADD_CODE:
			if (resultCode == RESULT_CODE) {
				String result = data.getExtras().getString("result");
				// After a successful add, the paging state is reset so initData loads from page 0
				// again, replacing dataList with the reply.
				if (result.equals("success")) {
					// 重新刷新状态；
					loadCount = 0;
					getListViewCount = 0;
					loadAllDatafinish = false;
					initData();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key sets the "seccess" result through finishThisActivity before the default key
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the hardware back key sets this result; the on-screen back button in onClick calls
	 * finish directly.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		this.setResult(RESULT_CODE, intent);
		this.finish();
	}

	/************************* 加载界面数据 ****************************************************************************************************/
	private void initData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Both the initial load and the reload after an add send isLoadNewData "false".
				String result = getServerData("false");
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("KKKK", result);
				try {
					flag = true;
					// An empty result comes from getServerData's exception path or an empty reply;
					// handler then shows a toast and closes the screen.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(NONE_DATA);
					} else if (result.equals("ILLEGAL_LOGIN")) {
						handler.sendEmptyMessage(ILLEGAL_LOGIN);
					} else if (result.equals("NO_CORRESPONDING_SCHOOL")) {
						handler.sendEmptyMessage(NO_CORRESPONDING_SCHOOL);
					} else {
						// dataList is replaced by a new list, so a new adapter is built below
						// rather than notified.
						dataList = Main_SchoolNoticeService
								.getJSONListSchoolNotice(result);
						userType = ClassNoticeList_Service.getUserType(result);
						// LOAD_DATA_FINISH is posted before the size check, so the mask is hidden
						// and the add button is updated even when the reply has no rows, followed
						// by the NONE_DATA toast.
						handler.sendEmptyMessage(LOAD_DATA_FINISH);
						if (dataList.size() > 0) {
							adapter = new Main_SchoolNotice_Adapter(
									Main_SchoolNotice_Activity.this, dataList);
							mListView.setAdapter(adapter);
						} else {
							handler.sendEmptyMessage(NONE_DATA);
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A parsing failure ends the same way as an empty reply: a toast, then the
					// screen closes.
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();

	}

	/**
	 * 获取服务器数据
	 * 
	 * @param isLoadNewData
	 * @return 服务器返回结果，失败时为空字符串
	 */
	private String getServerData(String isLoadNewData) {
		// Stays empty when anything below throws, which every caller treats as SERVER_ERROR.
		String result = "";
		try {
			String firstRecordId = "";
			// The id of the top row is sent as firstRecordId; it stays empty while no rows are
			// loaded.
			if (dataList.size() > 0) {
				firstRecordId = dataList.get(0).getNewsId();
			}
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey",
					CreateLoginInfo.GetTokenKey(Main_SchoolNotice_Activity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", getListViewCount);

			String classifyName = "Children";
			String action = "getSchoolNoticeList";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
			// Blocking network call; it is only reached from doInBackground, never from the UI
			// thread.
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);

			// Zeroed only after a post that does not throw, so a nonzero count goes out with one
			// successful request.
			getListViewCount = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * 加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Example: the initial load sends 0; a pull-up sends 1 and gets rows; the next
				// sends 2 and gets NONE_DATA, which sets loadAllDatafinish; every later pull-up
				// sends 2 again.
				if (!loadAllDatafinish) {
					loadCount++;
				}
				String result = "";
				try {
					result = getServerData("false");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				// 刷新完成
				List<SchoolNotice_Entity> virtualData = new ArrayList<SchoolNotice_Entity>();
				int resultState = 0;
				// resultState stays 0 on success, and 0 matches no case in handleMessage, so a
				// successful page shows nothing.
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;
				} else {
					try {
						virtualData = Main_SchoolNoticeService
								.getJSONListSchoolNotice(result);
						// Appends to the list the adapter was built on; after an initial load
						// without rows the adapter is built here.
						dataList.addAll(virtualData);
						if (adapter == null) {
							adapter = new Main_SchoolNotice_Adapter(
									Main_SchoolNotice_Activity.this, dataList);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Called on every path, including errors, so the footer view is always reset.
				mPullToRefreshView.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 加载最新
	 */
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

			protected void onPostExecute(String result) {
				// 刷新完成
				List<SchoolNotice_Entity> virtualData = new ArrayList<SchoolNotice_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_NEWER_DATA;
				} else {
					try {
						virtualData = Main_SchoolNoticeService
								.getJSONListSchoolNotice(result);
						// Newer notices go at the front, keeping the reply's order above the
						// existing rows.
						dataList.addAll(0, virtualData);
						if (adapter == null) {
							adapter = new Main_SchoolNotice_Adapter(
									Main_SchoolNotice_Activity.this, dataList);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Called on every path, including errors, so the header view is always reset.
				mPullToRefreshView.onHeaderRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Created when the activity is constructed on the main thread, so every status message is
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NO_MORE_DATA:
				loadAllDatafinish = true;
				Toast.makeText(Main_SchoolNotice_Activity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:
				Toast.makeText(Main_SchoolNotice_Activity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(Main_SchoolNotice_Activity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				// Any of the three loaders closes the screen this way after a failed request.
				finish();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(Main_SchoolNotice_Activity.this, "没有更新的数据了！", Toast.LENGTH_SHORT)
						.show();
				break;
			case LOAD_DATA_FINISH:
				if (flag) {
					MLMash.setVisibility(View.GONE);
				}
				// Re-evaluated after each initial load, using the userType parsed from that reply.
				if (UserRight.isManageRole(userType)) {
					btnAdd.setEnabled(true);
					btnAdd.setVisibility(View.VISIBLE);
				} else {
					btnAdd.setEnabled(false);
					btnAdd.setVisibility(View.GONE);
				}
				break;
			case ILLEGAL_LOGIN:
				Toast.makeText(Main_SchoolNotice_Activity.this, "验证信息失效请重新登录！",
						Toast.LENGTH_SHORT).show();
				loginout();
				break;
			case NO_CORRESPONDING_SCHOOL:
				Toast.makeText(Main_SchoolNotice_Activity.this, "您未指定学校，请与管理员联系！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_main_school_notice_btnBack:
			finish();
			break;
		case R.id.btnAdd:
			Intent intent = new Intent(Main_SchoolNotice_Activity.this,
					AddSchoolNotice.class);
			// A "success" reply for this request code makes onActivityResult reload the list from
			// the first page.
			startActivityForResult(intent, ADD_CODE);
			break;
		default:
			break;
		}
	}

}
