/*
 * Shows the users of one class notice along with their login or sign-in status, fetched from the
 * server one page at a time. onCreate reads the intent extras, optionally sets up a status
 * spinner, then starts initData. initData fetches the first page in the background, parses it with
 * UserInfo_Service, and posts LOAD_DATA to the handler, which binds a new UserStatusAdapter.
 * Pulling the footer advances loadCount and appends the next page to the same list. The list,
 * loadCount, correntState and the static selected list are shared by all of these paths, and
 * selected is cleared when the screen starts, ends or returns a successful result.
 */
package com.es.es_edu.ui.myclass.notice;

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
import android.widget.Toast;

import com.es.es_edu.adapter.UserStatusAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Sign_Entity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserStatusActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView refresh_view;
	private Button btnBack, btnSend;
	private ListView listView;
	private LinearLayout llStatus;
	private Spinner spinnerType;

	/**
	 * Request code that onActivityResult checks together with result code 200.
	 */
	private static final int SEND_SMS_CODE = 1;
	/**
	 * Codes from here to ILLEGAL_LOGIN are message types posted to the handler, which maps most of
	 * them to a toast.
	 */
	private static final int LOAD_DATA = 12;
	private static final int SERVER_ERROR = 10;
	private static final int SERVER_NOT_DATA = 11;
	public static final int SELECT_FULL = 13;
	public static final int TEL_EMPTY = 14;
	public static final int SEND_TEL_TRUE = 15;
	public static final int NO_MORE_DATA = 16;
	public static final int ILLEGAL_LOGIN = 17;
	/**
	 * Page size, sent to the server as pageSize.
	 */
	public static final int MAX_COUNT = 10;

	private UserStatusAdapter adapter;
	private List<UserInfo_Entity> list;
	private GetUserInfo userInfo = null;
	private ArrayAdapter<Sign_Entity> spAdapter;
	/**
	 * Tag of the chosen spinner entry, "0" or "1"; getServerData uses it to pick the loginStatus
	 * value.
	 */
	private String correntState = "0";
	/**
	 * Counts spinner selections, so only the automatic first one skips a reload.
	 */
	private int count = 0;
	private String classId = "", msg_content = "", functionID = "";
	/**
	 * Page index sent to the server: 0 on first load and after each status change, and raised by
	 * each footer refresh.
	 */
	private int loadCount = 0;
	private String firstRecordId = "";
	private String personType = "4";
	private String loginStatus = "false";
	private String isReissue = "";

	private List<UserInfo_Entity> slctList = null;
	/**
	 * Static, so it outlives this instance; that is why it is cleared in initUI, onDestroy and
	 * onActivityResult.
	 */
	public static List<String> selected = new ArrayList<String>();
	public List<Sign_Entity> listState = null;

	private boolean loadAllDatafinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_status);
		initUI();
		initData();
	}

	private void initUI() {
		ExitApplication.getInstance().addActivity(this);
		classId = getIntent().getStringExtra("classID");
		isReissue = getIntent().getStringExtra("isReissue");
		msg_content = getIntent().getStringExtra("msg_content");
		functionID = getIntent().getStringExtra("functionID");

		listState = new ArrayList<Sign_Entity>();
		listState.add(new Sign_Entity("0", "未登录用户", "0", false));
		listState.add(new Sign_Entity("1", "已登录未签收用户", "1", false));

		selected.clear();
		userInfo = new GetUserInfo(this);

		list = new ArrayList<UserInfo_Entity>();
		// 初始化控件
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSend = (Button) findViewById(R.id.btnSend);
		refresh_view = (PullToRefreshView) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		llStatus = (LinearLayout) findViewById(R.id.llStatus);
		spinnerType = (Spinner) findViewById(R.id.spinnerType);
		// Only when isReissue is "true" can the user switch status; otherwise the row is hidden
		// and correntState stays "0".
		if (isReissue.equals("true")) {
			spAdapter = new ArrayAdapter<Sign_Entity>(this,
					android.R.layout.simple_spinner_item, listState);
			spAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerType.setAdapter(spAdapter);

			spinnerType
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							Sign_Entity temp = (Sign_Entity) (parent
									.getItemAtPosition(position));
							// For example, choosing the second entry gives "1", so the next
							// request sends loginStatus "unsigned".
							correntState = temp.getTags().toString().trim();
							loadCount = 0;
							// the first selection happens on setup; data is already loaded by onCreate
							if (count != 0) {
								initData();
							}

							count++;
							parent.setVisibility(View.VISIBLE);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							parent.setVisibility(View.VISIBLE);
						}
					});
		} else {
			spinnerType.setEnabled(false);
			spinnerType.setVisibility(View.GONE);
			llStatus.setEnabled(false);
			llStatus.setVisibility(View.GONE);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The send button stays hidden and disabled; the adapter's select callback only updates
		// its label.
		btnSend.setEnabled(false);
		btnSend.setVisibility(View.GONE);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		refresh_view.setOnHeaderRefreshListener(this);
		refresh_view.setOnFooterRefreshListener(this);
	}

	private void initData() {
		// Fetches page loadCount and replaces the list. An empty reply maps to SERVER_ERROR,
		// "NONE_DATA" to SERVER_NOT_DATA, and anything else is parsed.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				return getServerData("false");
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("BBBB", "result:" + result);
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NOT_DATA);
						} else {
							// Assigns a new list object; LOAD_DATA then gives this same object to
							// the adapter, so later footer appends show up in it.
							list = UserInfo_Service.getUserStatus(result);
							handler.sendEmptyMessage(LOAD_DATA);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	/**
	 * Builds the JSON request from the current paging and filter fields. It returns "" if anything
	 * throws, which callers treat as a server error.
	 */
	private String getServerData(String isLoadNewData) {
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();

			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("classId", classId);
			ClientKey.put("pageSize", MAX_COUNT);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", 0);
			ClientKey.put("personType", personType);
			// State "0" sends the loginStatus field (initially "false"), state "1" sends
			// "unsigned", and any other tag leaves the key out.
			if (correntState.equals("0")) {
				ClientKey.put("loginStatus", loginStatus);
			} else if (correntState.equals("1")) {
				ClientKey.put("loginStatus", "unsigned");
			}
			ClientKey.put("functionType", "classnotice");
			ClientKey.put("functionID", functionID);
			ClientKey.put("isReissue", isReissue);
			String classifyName = "Children";
			String action = "getUserStatusList";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/UserInfo/UserStatusYnSdjjy.ashx";

			// Posts to the path under the user's server base URL, with action and classifyName
			// passed next to the JSON body.
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Created on the main thread with the no-argument constructor, so messages run on that
	 * thread's looper. The adapter also gets this handler and can post the selection codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA:
				// A fresh adapter is bound on each load. Its callback shows the selection count in
				// the button label, e.g. three picks give "确定(3)".
				adapter = new UserStatusAdapter(UserStatusActivity.this, list,
						handler, correntState);
				listView.setAdapter(adapter);
				adapter.setSelectedCallBack(new UserStatusAdapter.SelectedCallBack() {
					@Override
					public void onSelect(int count) {
						btnSend.setText("确定" + "(" + count + ")");
					}
				});
				break;
			case SERVER_ERROR:
				Toast.makeText(UserStatusActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_NOT_DATA:
				// Removes rows left over from an earlier load, such as after switching status to
				// one that has no users.
				if (list.size() > 0) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(UserStatusActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case SELECT_FULL:
				Toast.makeText(UserStatusActivity.this, "一次最多选择 10 人",
						Toast.LENGTH_SHORT).show();
				break;
			case TEL_EMPTY:
				Toast.makeText(UserStatusActivity.this,
						"该用户电话号码为空，请写管理员联系！", Toast.LENGTH_SHORT).show();
				break;
			case SEND_TEL_TRUE:
				Toast.makeText(UserStatusActivity.this, "该用户已短信通知过了！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				Toast.makeText(UserStatusActivity.this, "没无更多数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				if (!loadAllDatafinish) {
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
				// Stays empty unless parsing succeeds.
				List<UserInfo_Entity> virtualData = new ArrayList<UserInfo_Entity>();

				// 0 is not handled by the handler, so a successful load shows no message
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					if (!loadAllDatafinish) loadCount--;
					resultState = SERVER_ERROR;
				} else {
					if (result.equals("NONE_DATA")) {
						resultState = NO_MORE_DATA;
					} else {
						if (result.equals("ILLEGAL_LOGIN")) {
							handler.sendEmptyMessage(ILLEGAL_LOGIN);
						} else {
							try {
								virtualData = UserInfo_Service
										.getUserStatus(result);
								// Appends to the list the adapter already holds, so a notify is
								// enough when an adapter exists.
								list.addAll(virtualData);
								// If no first page was ever bound, LOAD_DATA builds the adapter
								// over the appended list.
								if (adapter == null) {
									handler.sendEmptyMessage(LOAD_DATA);
								} else {
									adapter.notifyDataSetChanged();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								resultState = SERVER_ERROR;
							}
						}
					}
				}
				// Ends the footer animation in every branch before any message is sent.
				refresh_view.onFooterRefreshComplete();
				// A resultState left at 0 matches no case, so a successful page shows no toast.
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling the header only ends the animation; no data is reloaded.
		refresh_view.onHeaderRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 200 result from the SMS screen clears the selection and closes this screen with a
		// success result.
		if (requestCode == SEND_SMS_CODE && resultCode == 200) {
			selected.clear();
			finishThisActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		selected.clear();
		super.onDestroy();
	}

	private void finishThisActivity() {
		// Gives the caller result code 200 and the extra "result" set to "success".
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		finish();
	}
}
