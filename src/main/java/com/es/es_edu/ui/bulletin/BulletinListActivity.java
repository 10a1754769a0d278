/*
 * Shows school bulletins as a paged list with pull-down refresh and pull-up loading. Each
 * successful server reply is parsed into a list of Bulletin_Entity and wrapped as one
 * List_BulletinEntity group, so each adapter row holds one page. getServerData sends the paging
 * state (pageSize, loadCount, the first group's id and a newer-data flag). The footer pull raises
 * loadCount and appends a group, while the header pull asks for newer data and inserts a group at
 * the front. Outcomes travel to handler as message codes that show toasts, log out or open a
 * detail screen; the adapter receives handler so it can post GOTO_DETAIL itself.
 */
package com.es.es_edu.ui.bulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.Main_BulletinListAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Bulletin_Entity;
import com.es.es_edu.entity.List_BulletinEntity;
import com.es.es_edu.service.Bulletin_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 校园公告列表界面
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class BulletinListActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	// Public because the adapter posts it with the bulletin id in msg.obj.
	public static final int GOTO_DETAIL = 1000;
	private static final int LOAD_DATA_FINISH = 200;
	private static final int NO_MORE_DATA = 300;
	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	private static final int NO_NEWER_DATA = 600;
	private static final int NO_CORRESPONDING_SCHOOL = 700;// 没有指定学校
	// Sent when the server replies "ILLEGAL_LOGIN"; the handler then calls loginout.
	private static final int ILLEGAL_LOGIN = 33;// 非法进入传递的值
	
	private Button btnBack;
	private Button btnAdd;
	private ListView mListView;
	private Main_BulletinListAdapter adapter;
	private List<List_BulletinEntity> dataList = null;
	
	
	private GetUserInfo userInfo; // 获得当前用户信息
	private String passWord = "";
	PullToRefreshView  mPullToRefreshView ; // 下拉，上拉进行数据操作
	// Created on the main thread, so its cases may show toasts and start activities.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (!flag) {// 尚未加载数据时提示无记录
					Toast.makeText(BulletinListActivity.this, "无记录！",Toast.LENGTH_SHORT).show();
				}
				break;
			case NO_MORE_DATA:
				// Once set, onFooterRefresh stops raising loadCount.
				loadAllDatafinish = true;
				Toast.makeText(BulletinListActivity.this, "没有更多数据了！",Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:
				Toast.makeText(BulletinListActivity.this, "无记录！",Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(BulletinListActivity.this, "没有更新的数据了！",Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(BulletinListActivity.this, "服务器错误！",Toast.LENGTH_SHORT).show();
				// Also reached when a header or footer request returns an empty reply, so any
				// failed request closes the list.
				finish();
				break;
			case ILLEGAL_LOGIN:
				Toast.makeText(BulletinListActivity.this, "验证信息失效请重新登录！",Toast.LENGTH_SHORT).show();
				loginout();
				break;
			case NO_CORRESPONDING_SCHOOL:
				Toast.makeText(BulletinListActivity.this, "您未指定学校，请与管理员联系！", Toast.LENGTH_SHORT).show();
				break;
			case GOTO_DETAIL:
				// msg.obj must be non-null here, since toString is called on it before the
				// emptiness check.
				String bulletin_id = msg.obj.toString();
				if (!TextUtils.isEmpty(bulletin_id)) {
					Intent intent = new Intent(
							BulletinListActivity.this,DetailBulletinActivity.class);
					intent.putExtra("bulletin_id", bulletin_id);
					intent.putExtra("isGuest", isGuest);
					startActivity(intent);
					Log.i("CCCC", bulletin_id);
				}
				break;
			}
		}
	};

	boolean flag = false;// 是否已完成首次加载
	boolean loadAllDatafinish = false;// 判断所有数据是否全部加载完毕
	// Page index sent to the server; it starts at 0 for the first load and rises by one per footer
	// pull.
	private int loadCount = 0;
	int listViewCount = 0;
	// Sent as is and reset to 0 after each request that completes.
	int getListViewCount = 0;// 用于下拉刷新重新获取数据
	// Number of bulletins the server is asked for per request.
	int pageSize = 5;
	private boolean isGuest=false; //是否为guest角色
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletin_list);

		ExitApplication.getInstance().addActivity(this);// 将当前activity加入activitylist

		isGuest=getIntent().getBooleanExtra("isGuest", false);
		Log.i("AAAA", "isGuest:"+isGuest);
		dataList = new ArrayList<List_BulletinEntity>();
		userInfo = new GetUserInfo(BulletinListActivity.this);
		SharedPreferences sp = BulletinListActivity.this.getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
		passWord = sp.getString("pw", null);

		initUI();
		initData();
	}

	private void loginout() {
		try {
			// Any exception during logout is only printed, and the screen stays open.
			SessionOverdue.clearDataAndFinish(BulletinListActivity.this,userInfo.getId(), userInfo.getServerBaseURL());
		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	/*
	 * 初始化UI界面控件
	 */
	private void initUI() {

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view); // 监听上拉下拉刷新
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.addBtn);
		mListView = (ListView) findViewById(R.id.listView_bulletin);
		mListView.setDivider(null);// 去分割线
		// 设置上下拉监听事件
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnAdd.setVisibility(View.GONE);//隐藏添加按钮

		// Broadcasts notify_id 33 under this action for whichever receiver handles it.
		Intent cancelIntent = new Intent();
		cancelIntent.setAction("com.es.broadcast.cancel.signlenotify");
		cancelIntent.putExtra("notify_id", 33);
		sendBroadcast(cancelIntent);// 清掉该通知
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		String loginName = userInfo.getLoginName();
		// With no stored login name, no request is made and the list stays empty with no message.
		if (!TextUtils.isEmpty(loginName)) {
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					return getServerData("false");
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						// Set before the branches, so it is true whatever the reply was.
						flag = true;
						if (TextUtils.isEmpty(result)) {
							handler.sendEmptyMessage(SERVER_ERROR);
						} else if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(NONE_DATA);
						} else if (result.equals("ILLEGAL_LOGIN")) {
							handler.sendEmptyMessage(ILLEGAL_LOGIN);
						} else if (result.equals("NO_CORRESPONDING_SCHOOL")) {
							handler.sendEmptyMessage(NO_CORRESPONDING_SCHOOL);
						} else {
							// The message is only handled after onPostExecute returns, so the
							// parsing below completes first.
							handler.sendEmptyMessage(LOAD_DATA_FINISH);
							
							List<Bulletin_Entity> tempListReulst = Bulletin_Service.getBulletinList(result);// 解析返回的数据
							// 然后将得到的数据封装为List_BulletinEntity对象，用于adpater的对象
							dataList.add(new List_BulletinEntity(tempListReulst.get(0).getId(), tempListReulst,tempListReulst.get(0).getAddDate()));
							// 将数据放到Main_BulletinListAdapter中
							adapter = new Main_BulletinListAdapter( BulletinListActivity.this, dataList, handler);
							mListView.setAdapter(adapter);
						}
					} catch (Exception E) {
						E.printStackTrace();
					}
				}
			}.execute();
		}
	}

	/**
	 * 获得服务器端数据
	 * 
	 * @param isLoadNewData
	 *            是否是加载新数据
	 * @return 服务器返回的字符串
	 */
	private String getServerData(String isLoadNewData) {
		String result = "";
		try {
			String firstRecordId = "";
			// The head group's id is the anchor. For example, with dataList [A, B], firstRecordId
			// is A's id, and after a header refresh inserts C at index 0 the next request sends
			// C's id.
			if (dataList.size() > 0) {
				firstRecordId = dataList.get(0).getId();
			}
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(BulletinListActivity.this));
			ClientKey.put("userID", userInfo.getId());
			ClientKey.put("userLoginName", userInfo.getLoginName());
			ClientKey.put("passWord", passWord);
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", getListViewCount);
			String classifyName = "Children";
			// 要调用的方法名
			String action = "getBulletinListInfo";
			// 请求地址
			String url = userInfo.getServerBaseURL()+"/ESEduMobileURL/Bulletin/Bulletin.ashx";
			result = NetUtils.PostDataToServer(url, action, ClientKey,classifyName);
			// Runs on whichever background thread made the request; it is skipped if the post
			// throws.
			getListViewCount = 0;// 清0

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 上拉加载数据
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Raised on the background thread before the request. Trace: the first load sends
				// 0, then footer pulls send 1 and 2; if 2 returns NONE_DATA, later pulls send 2
				// again.
				if (!loadAllDatafinish) {
					++loadCount;
				}
				String result = "";
				try {
					result = getServerData("false");// 获得下一页的数据

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<List_BulletinEntity> listvirtualData = new ArrayList<List_BulletinEntity>();// 将新数据先进行缓存，然后在添加进dataList列表中。
				// On success it stays 0, which matches no handler case, so no toast appears.
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;
				} else {
					try {
						List<Bulletin_Entity> virtualData = Bulletin_Service
								.getBulletinList(result);
						listvirtualData.add(new List_BulletinEntity(
								virtualData.get(0).getId(), virtualData,
								virtualData.get(0).getAddDate()));
						// Older pages go to the end of the list.
						dataList.addAll(listvirtualData);
						if (adapter == null) {
							adapter = new Main_BulletinListAdapter(BulletinListActivity.this, dataList, handler);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Called before the message is sent so the spinner hides on every outcome.
				mPullToRefreshView.onFooterRefreshComplete();// 上拉加载执行完毕，去掉等待圈
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}

		}.execute();
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					// "true" asks for bulletins newer than firstRecordId.
					result = getServerData("true");// 获得最新的数据

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<List_BulletinEntity> listvirtualData = new ArrayList<List_BulletinEntity>();// 将新数据先进行缓存，然后在添加进dataList列表中。
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_NEWER_DATA;
				} else {
					try {
						List<Bulletin_Entity> virtualData = Bulletin_Service
								.getBulletinList(result);
						listvirtualData.add(new List_BulletinEntity(
								virtualData.get(0).getId(), virtualData,
								virtualData.get(0).getAddDate()));
						// Inserting at 0 puts the new group on top and makes it the next anchor.
						dataList.addAll(0, listvirtualData);
						if (adapter == null) {
							adapter = new Main_BulletinListAdapter(BulletinListActivity.this, dataList, handler);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mPullToRefreshView.onHeaderRefreshComplete();// 下拉刷新执行完毕，去掉等待圈
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {
		// Only the back button reaches here, because btnAdd is hidden in initUI.
		switch (v.getId()) {
		case R.id.btnBack:// 点击返回
			finish();
			break;
		}
	}

}
