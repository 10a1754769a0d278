/*
 * Shows a paged list of users reported online, fetched from the statistics endpoint for an
 * optional school id and search key passed in the launching intent. onCreate builds the views,
 * then initData loads the first page. Pulling the footer asks for the next page and appends it;
 * pulling the header asks for records newer than the first one shown and prepends them. All three
 * loads go through getServerData, which reads the shared paging state loadCount and firstRecID.
 * Each outcome is reported through handler, whose message codes pick a toast.
 */
package com.es.es_edu.ui.me.statistics;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.OnLineUserAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.StatisticsSerivce;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as both refresh listeners of the pull view, so the two callbacks below receive its
 * header and footer gestures.
 */
public class OnLinePersonActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView listView;
	private OnLineUserAdapter adapter;
	private List<UserInfo_Entity> list;
	private Button btnBack;
	private PullToRefreshView pull_refresh_view;
	private String sKey = "";
	private String selectSchoolId = "";
	private GetUserInfo userInfo = null;
	/**
	 * Id of the topmost user when a header refresh started. It stays empty until the first header
	 * refresh on a non-empty list, and is then sent with every later request too.
	 */
	private String firstRecID = "";
	/**
	 * Message codes for handler. A successful load sends code 0, which matches no case and shows
	 * nothing.
	 */
	private final static int SERVER_ERROR = 11;
	private final static int NO_NEW_DATA = 12;
	private final static int NO_MORE_DATA = 13;
	private final static int SERVER_NONE_DATA = 14;
	private boolean loadAllDatafinish = false;
	/**
	 * Zero-based page index, sent with a page size of 10. Footer refresh raises it before the
	 * request and lowers it again when that page fails or comes back empty.
	 */
	private int loadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_line_person);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		initData();
	}

	private void initUI() {
		// A missing school id is set to an empty string below, so that JSON field is always a
		// string; sKey is sent as-is.
		sKey = getIntent().getStringExtra("s_key");
		selectSchoolId = getIntent().getStringExtra("school_id");
		if (TextUtils.isEmpty(selectSchoolId)) {
			selectSchoolId = "";
		}
		list = new ArrayList<UserInfo_Entity>();
		userInfo = new GetUserInfo(OnLinePersonActivity.this);
		pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		// The adapter holds this list object, so later addAll calls on list show up after
		// notifyDataSetChanged without rebuilding the adapter.
		adapter = new OnLineUserAdapter(OnLinePersonActivity.this, list);
		listView.setAdapter(adapter);
		btnBack = (Button) findViewById(R.id.btnBack);
		pull_refresh_view.setOnHeaderRefreshListener(this);
		pull_refresh_view.setOnFooterRefreshListener(this);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Builds the request body from the token, current user, school, search key and paging fields,
	 * then posts it; isGetNew is the text "true" or "false". Any exception leaves the result
	 * empty, which callers treat as a server error.
	 */
	private String getServerData(String isGetNew) {
		String result = "";
		try {

			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey",
					CreateLoginInfo.GetTokenKey(OnLinePersonActivity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("schoolId", selectSchoolId);
			ClientKey.put("searchKey", sKey);
			ClientKey.put("isLoadNew", isGetNew);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("pageSize", 10);
			ClientKey.put("firstRecordUserId", firstRecID);

			String classifyName = "Children";
			String action = "getOnLineUserDetail";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	private void initData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {

				// First page: loadCount is still 0 and no first-record id has been set.
				return getServerData("false");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(SERVER_NONE_DATA);
					} else {
						// Replaces both the list and the adapter. The footer and header refreshes
						// then add to this new list through the new adapter fields.
						list = StatisticsSerivce.getOnLineUserList(result);
						adapter = new OnLineUserAdapter(
								OnLinePersonActivity.this, list);
						listView.setAdapter(adapter);
						if (list.size() <= 0) {
							handler.sendEmptyMessage(SERVER_NONE_DATA);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}

		}.execute();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(OnLinePersonActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NEW_DATA:
				Toast.makeText(OnLinePersonActivity.this, "没有更新的数据了!",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				Toast.makeText(OnLinePersonActivity.this, "没有更多数据了!",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_NONE_DATA:
				Toast.makeText(OnLinePersonActivity.this, "无记录!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// next page
				if (!loadAllDatafinish) {
					// Example: after the first page loadCount is 0, so a footer pull raises it to
					// 1 and asks for the second page of 10.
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

			@Override
			protected void onPostExecute(String result) {
				List<UserInfo_Entity> virtualData = new ArrayList<UserInfo_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
					// Rolling back keeps the index on the last page that loaded, so the next pull
					// retries the same page instead of skipping one.
					loadCount--;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;
					loadCount--;
				} else {
					try {
						virtualData = StatisticsSerivce.getOnLineUserList(result);
						list.addAll(virtualData);
						if (virtualData.size() <= 0) {
							resultState = NO_MORE_DATA;
							loadCount--;
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The footer indicator is closed on every path, including parse errors, before the
				// toast code is sent.
				pull_refresh_view.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					// newer records are requested relative to the first one shown
					if (list.size() > 0) {
						firstRecID = list.get(0).getId();
					}
					// Unlike the footer path, this leaves loadCount unchanged, so paging continues
					// from where it was.
					result = getServerData("true");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<UserInfo_Entity> virtualData = new ArrayList<UserInfo_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_NEW_DATA;
				} else {
					try {
						virtualData = StatisticsSerivce.getOnLineUserList(result);
						// Inserting at index 0 keeps the newest records at the top, above the rows
						// already shown.
						list.addAll(0, virtualData);
						if (virtualData.size() <= 0) {
							resultState = NO_NEW_DATA;
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				pull_refresh_view.onHeaderRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();

	}

}
