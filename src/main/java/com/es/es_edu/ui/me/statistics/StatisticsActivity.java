/*
 * Shows login statistics for users, filtered by a school picked in a spinner, together with a live
 * online-user count and a logged-in user count. Creation starts a thread that polls the online
 * count, then loads the school list, the first page of records and the logged-in count, each
 * posted to OnLineStatistics_1.ashx with a token key, the user id and an action name. Pulling the
 * list down inserts newer records at the top, pulling it up appends the next page counted by
 * loadCount, and picking another school resets paging and reloads. On destroy the polling loop
 * stops and a cancelViewOnLineUser request is sent with the same search key the polling used.
 */
package com.es.es_edu.ui.me.statistics;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.StatisticsAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.SchoolEntity;
import com.es.es_edu.entity.StatisticsEntity;
import com.es.es_edu.service.StatisticsSerivce;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 统计界面
 */
public class StatisticsActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private Button btnBack;
	private TextView tvOnLineNum,tvLoginedNum;
	private Spinner spnSchool;
	private ListView listView;
	private PullToRefreshView pull_refresh_view;
	private ArrayAdapter<SchoolEntity> spnSchoolAdapter;
	/**
	 * Loop condition of OnLineThread; onDestroy sets it false so the polling loop ends after its
	 * current pass.
	 */
	private boolean isGetOnLine = true;
	private OnLineThread mThread = null;
	private LinearLayout llViewOnline,llViewSysUser;

	/**
	 * Set true by NO_MORE_DATA; while true, footer refreshes stop advancing loadCount. Reset when
	 * the school changes.
	 */
	private boolean loadAllDatafinish = false;
	private final static int SERVER_ERROR = 10;
	/**
	 * Empty means the "全部" entry, whose id is the empty string.
	 */
	private String selectSchoolId = "";
	/**
	 * firstRecordDate sent to the server; stays empty until a header refresh runs on a non-empty
	 * list.
	 */
	private String firstRecTime = "";
	/**
	 * Page index sent with a page size of 10; raised by footer refreshes and reset to 0 when the
	 * school changes.
	 */
	private int loadCount = 0;
	/**
	 * Number of spinner selections seen so far, used to tell the first selection apart.
	 */
	private int count = 0;
	/**
	 * Message codes for the handler; a resultState of 0 matches none of them and shows nothing.
	 */
	private final static int NONE_DATA = 11, NO_MORE_DATA = 12,
			NO_NEW_DATA = 13,UPDATE_ONLINE_USER=14,UPDATE_LOGINED_USER=15;
	private Intent intent = null;
	/**
	 * Generated once per activity; the same value is sent by the online poll, passed to
	 * OnLinePersonActivity and sent by the cancel request in onDestroy.
	 */
	private String sKey="";
	/**
	 * Written by getLoginedUser before it posts UPDATE_LOGINED_USER, and read by the handler when
	 * that message arrives.
	 */
	private String  loginedCount="";

	private List<SchoolEntity> listSchool = null;
	private List<StatisticsEntity> list = null;
	private StatisticsAdapter adapter = null;
	private GetUserInfo userInfo=null;
	/**
	 * Replaced by a new instance for each request, since an AsyncTask instance can be executed
	 * only once.
	 */
	private getLoginedUser getLoginedTask=null;

	/**
	 * Built during construction on the main thread, so its messages are handled there; this lets
	 * OnLineThread update text views through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(StatisticsActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:
				Toast.makeText(StatisticsActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				loadAllDatafinish = true;
				Toast.makeText(StatisticsActivity.this, "没有更多的数据了!", Toast.LENGTH_SHORT).show();
				break;
			case NO_NEW_DATA:
				Toast.makeText(StatisticsActivity.this, "没有更新的数据了!", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_LOGINED_USER:
				tvLoginedNum.setText(loginedCount+" 人");
				break;
			case UPDATE_ONLINE_USER:
				// The polling result string; when the request failed it is empty and the view
				// shows only " 人".
				String num = msg.obj.toString();
				tvOnLineNum.setText(num+" 人");
				break;
			default:
				break;
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing here.
			return false;
		}
	});
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		ExitApplication.getInstance().addActivity(this);
		// initUI must run first: it creates userInfo, the lists and sKey that the following
		// network calls read.
		initUI();
		getOnLineUser();
		getSchoolList();
		initData();
		// Empty school id matches the initial "全部" selection.
		getLoginedTask = new getLoginedUser("");
		getLoginedTask.execute();
	}

	private void initUI() {
		isGetOnLine = true;
		sKey = CreateLoginInfo.createGuidNo();
		userInfo=new GetUserInfo(StatisticsActivity.this);
		listSchool = new ArrayList<SchoolEntity>();
		list = new ArrayList<StatisticsEntity>();
		// Placeholder at index 0 with an empty id, so spinner position 0 means all schools; server
		// schools are appended after it.
		listSchool.add(new SchoolEntity("", "全部"));
		btnBack = (Button) findViewById(R.id.btnBack);
		tvOnLineNum = (TextView) findViewById(R.id.tvOnLineNum);
		tvLoginedNum = (TextView) findViewById(R.id.tvLoginedNum);
		spnSchool = (Spinner) findViewById(R.id.spnSchool);
		listView = (ListView) findViewById(R.id.listView);
		pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		llViewOnline = (LinearLayout) findViewById(R.id.llViewOnline);
		llViewSysUser = (LinearLayout) findViewById(R.id.llViewSysUser);
		spnSchool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.i("KKKK","count:"+count);
				if (listSchool.size()>0) {
					selectSchoolId = listSchool.get(position).getId();
				}else
				{
					selectSchoolId="";
				}
				
				// the first selection comes from setting the adapter and is skipped
				if (count == 0) {
					++count;
				} else {
					// A new school starts again from the first page and allows paging again.
					loadCount = 0;
					loadAllDatafinish = false;
					initData();
					getLoginedTask=new getLoginedUser(selectSchoolId);
					getLoginedTask.execute();
				}
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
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
				// The user id of the tapped row is passed on as "user_id".
				StatisticsEntity temp = (StatisticsEntity) parent.getItemAtPosition(position);
				String tempId = temp.getUserId();
				Intent intent = new Intent(StatisticsActivity.this,StatistcsDtlActivity.class);
				intent.putExtra("user_id", tempId);
				startActivity(intent);
			}
		});
		pull_refresh_view.setOnHeaderRefreshListener(this);
		pull_refresh_view.setOnFooterRefreshListener(this);
		llViewOnline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(StatisticsActivity.this,OnLinePersonActivity.class);
				// The online-user list gets the same search key and the currently selected school.
				intent.putExtra("s_key", sKey);
				intent.putExtra("school_id", selectSchoolId);
				startActivity(intent);
			}
		});
		llViewSysUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(StatisticsActivity.this,PersonStatistcsActivity.class);
				startActivity(intent);
			}
		});

	}

	private void getSchoolList() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(StatisticsActivity.this));
					ClientKey.put("userId",userInfo.getId());
					String classifyName = "Children";
					String action = "getSchoolList";
					String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (!TextUtils.isEmpty(result)) {
						// Appends to the list that already holds the placeholder; setting the
						// adapter triggers the first onItemSelected, which is ignored because
						// initData already loaded the "全部" records.
						listSchool.addAll(UserInfo_Service.getSchoolList(result));
						spnSchoolAdapter = new ArrayAdapter<SchoolEntity>(StatisticsActivity.this,
							android.R.layout.simple_spinner_item, listSchool);
						spnSchoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spnSchool.setAdapter(spnSchoolAdapter);
					} else {
						// An empty result means the request returned nothing or threw, since
						// result starts as "".
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	

	/**
	 * 从服务器获取数据
	 */
	private String getServerData(String isLoadnewData) {
		// Runs on a background thread; isLoadnewData is "true" for header refreshes and "false"
		// for first loads and footer refreshes, and the current school, firstRecTime and loadCount
		// are sent each time.
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(StatisticsActivity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("schoolId", selectSchoolId);
			ClientKey.put("isLoadNewData", isLoadnewData);
			ClientKey.put("firstRecordDate", firstRecTime);
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", loadCount);
			String classifyName = "Children";
			String action = "OnLineTimeList";
			String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Loads the first page and replaces the list; the literal reply "NONE_DATA" empties the shown
	 * list instead.
	 */
	private void initData() {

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
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						handler.sendEmptyMessage(NONE_DATA);
					} else {
						// The list object is replaced, so a new adapter is built; the old one
						// still holds the previous list.
						list = StatisticsSerivce.getUserList(result);
						adapter = new StatisticsAdapter(StatisticsActivity.this, list);
						listView.setAdapter(adapter);
						if (list.size() <= 0) {
							handler.sendEmptyMessage(NONE_DATA);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}

			}

		}.execute();

	}

	// 加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				// Advances the page only while more data may exist and an adapter exists; e.g.
				// loadCount 0 becomes 1 before requesting.
				if (!loadAllDatafinish && adapter != null) {
					++loadCount;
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
				List<StatisticsEntity> virtualData = new ArrayList<StatisticsEntity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
					// Undoes the increment on an empty reply so a retry asks for the same page;
					// e.g. 1 goes back to 0.
					if (!loadAllDatafinish && adapter != null) {
						--loadCount;
					}
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;
				} else {
					try {
						virtualData = StatisticsSerivce.getUserList(result);
						// Older pages are appended at the end of the list.
						list.addAll(virtualData);
						if (virtualData.size() <= 0) {
							resultState = NO_MORE_DATA;
						}
						if (adapter == null) {
							adapter = new StatisticsAdapter(StatisticsActivity.this, list);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Ends the footer animation on every path, including server errors.
				pull_refresh_view.onFooterRefreshComplete();
				// Posted through the handler so NO_MORE_DATA also sets loadAllDatafinish.
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}

		}.execute();

	}

	// 刷新，获取最新的数据
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					// Index 0 holds the records that header refreshes insert, so its date is sent
					// as the point after which records are asked for.
					if (list.size() > 0) {
						firstRecTime = list.get(0).getFirstLoginDate();
					}
					result = getServerData("true");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<StatisticsEntity> virtualData = new ArrayList<StatisticsEntity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_NEW_DATA;
				} else {
					try {
						virtualData = StatisticsSerivce.getUserList(result);
						// New records are inserted before the existing ones.
						list.addAll(0, virtualData);
						if (virtualData.size() <= 0) {
							resultState = NO_NEW_DATA;
						}
						// The adapter already wraps list, so notifying it is enough.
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

	
	/**
	 * One-shot task that fetches the logged-in user count for the school id captured at
	 * construction, so a later spinner change does not alter its request.
	 */
	class getLoginedUser  extends AsyncTask<String, Integer, String>{
		private String tempSchoolId;
		public getLoginedUser(String tempSchoolId) {
			this.tempSchoolId=tempSchoolId;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(StatisticsActivity.this));
				ClientKey.put("userId", userInfo.getId());
				ClientKey.put("schoolId", tempSchoolId);
				String classifyName = "Children";
				String action = "getLoginedUser";
				String requestUrl = userInfo.getServerBaseURL()
						+ "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";
				result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,classifyName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				// The raw response text is shown as the count; an empty reply leaves the previous
				// number on screen.
				loginedCount = result;
				handler.sendEmptyMessage(UPDATE_LOGINED_USER);
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	
	
	
	
	/**
	 * Called from the polling thread; it reads selectSchoolId on every call, so a school change
	 * takes effect on the next poll.
	 */
	private String getOnLineData() {
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(StatisticsActivity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("schoolId", selectSchoolId);
			ClientKey.put("searchKey", sKey);
			String classifyName = "Children";
			String action = "getOnLineUserInfo";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,classifyName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void getOnLineUser() {
		mThread = new OnLineThread();
		mThread.start();
	}

	// polls the online user count every 4 seconds until the activity is destroyed
	class OnLineThread extends Thread {
		public OnLineThread(){}

		@Override
		public void run() {
			String result = "";
			try {
				// Each pass fetches, posts the result to the main thread, then waits; a failed
				// request still posts an empty string.
				while (isGetOnLine) {
					result = getOnLineData();
					Message msg = handler.obtainMessage(UPDATE_ONLINE_USER, result);
					handler.sendMessage(msg);
					// An interrupt during the sleep throws InterruptedException, which the outer
					// catch swallows, ending run.
					Thread.sleep(4000);
				}
			} catch (Exception e) {
			}
			super.run();
		}

	}
	
	
	
	/**
	 * Sends cancelViewOnLineUser with the activity's search key; the reply is ignored.
	 */
	private void cancelView()
	{
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(StatisticsActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("searchKey", sKey);
					String classifyName = "Children";
					String action = "cancelViewOnLineUser";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// The flag is cleared before interrupting, so the loop also stops if the interrupt lands
		// while a request is in progress rather than during the sleep.
		isGetOnLine = false;
		if (mThread != null && !mThread.isInterrupted()) {
			mThread.interrupt();
			mThread = null;
		}
		// Sent on every destroy, after polling has been told to stop.
		cancelView();
		super.onDestroy();
	}

}
