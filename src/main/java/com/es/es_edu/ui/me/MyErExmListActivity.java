/*
 * Shows the signed-in student's error-exam records in a pull-to-refresh list, ten per request.
 * onCreate builds the views and loads the first batch with loadCount 0. Each footer pull raises
 * loadCount, fetches again and appends to the same list and adapter. Both loads go through
 * getServerData, and outcomes needing a message are posted to handler, which only shows toasts.
 * Tapping a row opens MyErExmDetailActivity with that record's id, while a header pull just ends
 * its refresh state without reloading.
 */
package com.es.es_edu.ui.me;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.Main_HomeWorkListAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyErExmListActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private Button btnBack;// 返回按钮
	private PullToRefreshView refresh_view;// 下拉刷新视图控件
	private ListView listView; // 列表
	private Main_HomeWorkListAdapter adapter = null; // 自定义适配对象
	private List<HomeWork_Entity> dataList = null; // 列表数据源
	private GetUserInfo userInfo = null;
	/**
	 * Sent with every request; it stays 0 for the first load and is changed only by
	 * onFooterRefresh.
	 */
	private int loadCount = 0;
	private boolean loadAllDatafinish = false; // 标识无更多数据
	private static final int SERVER_ERROR = 10;
	private static final int SERVER_NONE_DATA = 11;
	private static final int NO_MORE_DATA = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_er_exm_list);
		this.initUI();// 初始化页面对象
		this.initData();
	}

	// 初始化页面
	private void initUI() {
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		refresh_view = (PullToRefreshView) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		refresh_view.setOnHeaderRefreshListener(this);// 下拉刷新
		refresh_view.setOnFooterRefreshListener(this);
		// 返回按钮
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyErExmListActivity.this.finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeWork_Entity temp = (HomeWork_Entity) parent
						.getItemAtPosition(position);
				String tempId = temp.getId();

				Intent intent = new Intent(MyErExmListActivity.this,
						MyErExmDetailActivity.class);
				// The tapped row's HomeWork_Entity id is the only thing passed to the detail
				// screen.
				intent.putExtra("s_id", tempId);
				MyErExmListActivity.this.startActivity(intent);
			}
		});
	}

	// 获取服务器上的数据
	private String getServerData(String isLoadNewData) {
		String action = "";// 方法名
		String result = "";
		String keyName = "";
		String url = "";
		try {
			// 创建请求数据包
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("studentId", userInfo.getId());
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", this.loadCount);
			ClientKey.put("firstRecordId", "");
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", "0");
			// 请求包
			action = "getMyErrorExamList";// 方法名
			keyName = "Children"; // 自定义JSON包名
			url = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/MyZone/MyErrorExam.ashx";
			result = NetUtils.PostDataToServer(url, action, ClientKey, keyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 初始化方法
	private void initData() {
		// The first load leaves loadCount untouched, so it is sent as 0; a parse failure here is
		// reported as SERVER_ERROR, whereas onFooterRefresh only prints it.
		new AsyncTask<String, Integer, String>() {
			// 后台处理后返回的结果
			protected String doInBackground(String... params) {
				return getServerData("false");
			};

			// 这里是返回结果的最后处理
			protected void onPostExecute(String result) {
				Log.i("BBBB", "result:" + result);
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result)) {
						// 无数据或异常
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(SERVER_NONE_DATA);
					} else { // 读取成功
						// onFooterRefresh appends to this list and notifies this adapter, and
						// creates both if this load did not.
						dataList = Main_HomeWorkService.getJSONHomeWorkList(result);
						adapter = new Main_HomeWorkListAdapter(
								MyErExmListActivity.this, dataList);
						listView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			};

		}.execute();
	}

	// 以下是显示提示的代码
	private Handler handler = new Handler(new Handler.Callback() {

		// Only shows a toast; returning false lets the Handler's own handleMessage run as well.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 服务器连接出错
			case SERVER_ERROR:
				Toast.makeText(MyErExmListActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			// 服务器无数据
			case SERVER_NONE_DATA:
				Toast.makeText(MyErExmListActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			// 无更多数据
			case NO_MORE_DATA:
				Toast.makeText(MyErExmListActivity.this, "没有更多数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	// 上拉加载数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// While loadAllDatafinish is false, loadCount is raised in the background and lowered
		// again on an empty result, so a failed pull retries the same batch: from 1 a pull sends
		// 2, and a "" result puts it back to 1; a "NONE_DATA" reply keeps the raised value.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				if (!loadAllDatafinish) {
					loadCount++;
				}
				String result = "";
				try {
					result = MyErExmListActivity.this.getServerData("false");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<HomeWork_Entity> virtualData = new ArrayList<HomeWork_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
					if (!loadAllDatafinish) {
						loadCount--;
					}
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;
				} else {
					try {
						virtualData = Main_HomeWorkService
								.getJSONHomeWorkList(result);
						if (dataList == null) {
							dataList = new ArrayList<HomeWork_Entity>();
							adapter = new Main_HomeWorkListAdapter(
									MyErExmListActivity.this, dataList);
							listView.setAdapter(adapter);
						}
						dataList.addAll(virtualData);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The footer refresh state is ended on every outcome, parse failures included,
				// before any toast; resultState 0 means the append succeeded and nothing is
				// posted.
				refresh_view.onFooterRefreshComplete();
				if (resultState != 0) {
					handler.sendEmptyMessage(resultState);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	// 下拉刷新：直接结束刷新状态
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Ends the header refresh at once; no data is fetched and loadCount is not reset.
		refresh_view.onHeaderRefreshComplete();
	}
}
