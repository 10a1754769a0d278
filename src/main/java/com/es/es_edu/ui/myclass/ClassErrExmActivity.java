/*
 * Shows one class's list of wrong-answer homework records, loaded from the server in pages of ten
 * and extended by pulling up the list footer. The first page is fetched in initData and later
 * pages in onFooterRefresh. Both call getServerData on a background thread and share loadCount,
 * which picks the page, and dataList/adapter, which hold the shown rows. Empty replies, failures
 * and "NONE_DATA" answers become message codes that the handler shows as toasts. Tapping a row
 * opens the detail screen for that record's id.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.ClsErrExmAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.MyErExmDetailActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述：班级错题本
 * 
 */
public class ClassErrExmActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView refresh_view = null; // 下拉刷新控件
	private ClsErrExmAdapter adapter = null;
	private List<HomeWork_Entity> dataList = null;
	private GetUserInfo userInfo = null;
	private ListView listView = null;
	private Button btnBack = null;

	/**
	 * Page index sent with every request: 0 for the first load, raised before each footer fetch
	 * and lowered again when that fetch comes back empty.
	 */
	private int loadCount = 0; // 已经加载到第几次
	/**
	 * While false, each footer pull advances loadCount; once true, footer pulls repeat the request
	 * for the current loadCount.
	 */
	private boolean loadAllDatafinish = false; // 服务器中数据是否全部下载完毕

	private String classID = ""; // 班级ID
	private String mStudentId = "";

	/**
	 * Codes posted to handler; each one maps to one toast text.
	 */
	private static final int SERVER_ERROR = 10; // 服务器数据错误
	private static final int SERVER_NONE_DATA = 11; // 没有数据
	private static final int NO_MORE_DATA = 12; // 没有更多数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_err_exm);
		initUI();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		ExitApplication.getInstance().addActivity(this);
		classID = getIntent().getStringExtra("classID");
		mStudentId = getSharedPreferences("sharedata", Context.MODE_PRIVATE)
				.getString("student_id", "");
		userInfo = new GetUserInfo(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		refresh_view = (PullToRefreshView) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		refresh_view.setOnHeaderRefreshListener(this);
		refresh_view.setOnFooterRefreshListener(this);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's id reaches the detail screen under the extra key "s_id".
				HomeWork_Entity temp = (HomeWork_Entity) parent
						.getItemAtPosition(position);
				String tempId = temp.getId();
				Intent intent = new Intent(ClassErrExmActivity.this,
						MyErExmDetailActivity.class);
				intent.putExtra("s_id", tempId);
				startActivity(intent);
			}
		});
	}

	/**
	 * 错题数据
	 */
	private String getServerData(String isLoadNewData) {
		// Stays empty when building or posting the request throws; both callers treat an empty
		// reply as SERVER_ERROR.
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("classId", classID);
			// Fixed at ten rows per request; loadCount carries the page number the activity keeps.
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", "");
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", 0);
			// Sent only when a student id was saved in the "sharedata" preferences, so an empty id
			// leaves the key out instead of sending a blank value.
			if (!TextUtils.isEmpty(mStudentId)) {
				ClientKey.put("mStudentId", mStudentId);
			}
			String classifyName = "Children";
			String action = "getClassErrHwList";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/MyZone/MyErrorExam.ashx";

			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Runs the first fetch off the UI thread with loadCount still 0; onPostExecute runs back
		// on the UI thread, where the list and handler can be touched.
		new AsyncTask<String, Integer, String>()
				{
					@Override
					protected String doInBackground(String... params) {
						return getServerData("false");
					}

					@Override
					protected void onPostExecute(String result) {
						Log.i("BBBB", "result:" + result);
						super.onPostExecute(result);

						try {
							// The literal "NONE_DATA" marks a class with no records; any other
							// non-empty text is parsed as the JSON list, and a parse exception
							// also ends as SERVER_ERROR. In all three error cases dataList stays
							// null.
							if (TextUtils.isEmpty(result))
								handler.sendEmptyMessage(SERVER_ERROR);
							else if (result.equals("NONE_DATA")) {
								handler.sendEmptyMessage(SERVER_NONE_DATA);
							} else {
								// Replaces any earlier list and adapter with the parsed first
								// page.
								dataList = Main_HomeWorkService
										.getJsonClassErrList(result);
								adapter = new ClsErrExmAdapter(
										ClassErrExmActivity.this, dataList);
								listView.setAdapter(adapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					}
				}.execute();
	}

	/****
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Example: after the first load loadCount is 0, so the first pull requests page 1;
				// if that reply is empty, onPostExecute sets it back to 0, and the next pull asks
				// for page 1 again.
				if (!loadAllDatafinish)
					loadCount++;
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
				// resultState stays 0 on success; a nonzero value is posted to handler only after
				// the footer indicator is stopped.
				List<HomeWork_Entity> virtualData = new ArrayList<HomeWork_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					if (!loadAllDatafinish) loadCount--;
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;
				} else {
					try {
						// 转换json数据
						virtualData = Main_HomeWorkService
								.getJSONHomeWorkList(result);
						// 更新数据适配器
						if (dataList == null) {
							dataList = new ArrayList<HomeWork_Entity>();
							adapter = new ClsErrExmAdapter(
									ClassErrExmActivity.this, dataList);
							listView.setAdapter(adapter);
						}
						dataList.addAll(virtualData);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						resultState = SERVER_ERROR;
					}
				}
				// Reached on every path, so the footer indicator stops after errors too.
				refresh_view.onFooterRefreshComplete();
				if (resultState != 0) {
					handler.sendEmptyMessage(resultState);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/***
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down ends at once without requesting data, so the header never reloads the list.
		refresh_view.onHeaderRefreshComplete();
	}

	/**
	 * Built in a field initializer on the main thread, so toasts are shown on the UI thread;
	 * returning false leaves the message marked as not handled by this callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(ClassErrExmActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				break;

			case SERVER_NONE_DATA:
				Toast.makeText(ClassErrExmActivity.this, "无记录!",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				Toast.makeText(ClassErrExmActivity.this, "没有更多数据了!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			return false;
		}
	});
}
