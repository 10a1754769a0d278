/*
 * Lists the current user's payment orders and opens a detail screen for the one tapped. onCreate
 * builds the views and listeners, then initData runs getData on a background thread to post paging
 * parameters to Validate.ashx. The reply is either an error marker, turned into a toast through
 * the handler, or data parsed into the order list and the user's name fields. Those names are kept
 * in fields and added to each detail intent. Pull-to-refresh gestures only end the refresh
 * animation, so the list loads once per activity creation.
 */
package com.es.es_edu.ui.onlinepay;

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

import com.es.es_edu.adapter.OrderListAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.OrderEntity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.OrderService;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付订单信息查看
 * 
 */
public class ViewOrderActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	private ListView listView;
	private OrderListAdapter adapter = null;
	private PullToRefreshView refreshView;
	private List<OrderEntity> list = null;
	/**
	 * User records from the same reply; only the first one supplies userName, loginName and
	 * userId.
	 */
	private List<UserInfo_Entity> mUser = null;
	private Intent intent = null;
	private Button btnBack;
	private GetUserInfo userInfo = null;
	/**
	 * Paging values sent with every request; nothing in this class reassigns firstRecordId or
	 * loadCount, so each request sends their initial values.
	 */
	private String firstRecordId = "";
	private String userName = "";
	private String loginName = "";
	private String userId = "";
	private int loadCount = 0;

	/**
	 * What codes for the handler's toasts; each is sent from onPostExecute.
	 */
	public static final int SERVER_ERROR = 10;
	public static final int USER_INFO_NOT_FULL = 11;
	public static final int IP_NOT_SET = 12;
	public static final int SERVER_NONE_DATA = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_order);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		initData();
	}

	private void initUI() {
		userInfo = new GetUserInfo(this);
		// Both lists start empty so they are not null before the reply arrives.
		list = new ArrayList<OrderEntity>();
		mUser = new ArrayList<UserInfo_Entity>();
		listView = (ListView) findViewById(R.id.listView);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies each field of the tapped order as a trimmed string into extras for
				// OrderDetailActivity; a null field throws on toString.
				OrderEntity temp = (OrderEntity) parent
						.getItemAtPosition(position);
				String orderId = temp.getOrderID().toString().trim();
				String productName = temp.getProductName().toString().trim();
				String price = temp.getOrderTotalPrice().toString().trim();
				String payTime = temp.getGmtCreateDate().toString().trim();
				String startTime = temp.getNewStartDate().toString().trim();
				String endTime = temp.getNewEndDate().toString().trim();
				String tradeStatus = temp.getTradeStatus().toString().trim();
				String payType = temp.getSiteCode().toString().trim();
				intent = new Intent(ViewOrderActivity.this,
						OrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("productName", productName);
				intent.putExtra("price", price);
				intent.putExtra("payTime", payTime);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("tradeStatus", tradeStatus);
				intent.putExtra("payType", payType);
				// The names come from the reply's first user record, not from the order entity.
				intent.putExtra("userName", userName);
				intent.putExtra("loginName", loginName);
				startActivity(intent);
			}
		});
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * 获得服务器的数据
	 * 
	 * @param isLoadNew
	 *            是否加载新数据
	 * @return 服务器返回的结果
	 */
	private String getData(String isLoadNew) {
		// Returns an empty string if building or sending the request throws, which initData
		// reports as a server error.
		String result = "";
		try {
			// 创建json的键值
			org.json.JSONObject ClientKey = new org.json.JSONObject();
			// 获得TokenKey
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			// 获得用户id
			ClientKey.put("userID", userInfo.getId());
			// 获得第一条记录的 ID号
			ClientKey.put("firstRecordId", firstRecordId);
			// 获得是否加载新数据
			ClientKey.put("isLoadNew", isLoadNew);
			// 获得加载数量大小
			ClientKey.put("pageSize", 10);
			// 请求次数
			ClientKey.put("loadCount", loadCount);
			// 动作类型
			String classifyName = "Children";
			String action = "getOrderList";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/SysSetting/Validate.ashx";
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
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				// "false" is sent as isLoadNew; this is the only request the activity makes.
				String temp = getData("false");
				return temp;
			};

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("FFFF", "viewresult:" + result);
				try {
					// The plain-text markers are checked before any parsing, so an error reply
					// never reaches OrderService.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("IP_NOT_SET")) {
						handler.sendEmptyMessage(IP_NOT_SET);
					} else if (result.equals("userInfoNotFull")) {
						handler.sendEmptyMessage(USER_INFO_NOT_FULL);
					} else {
						// An empty parsed list shows the no-records toast and leaves the list view
						// without an adapter.
						list = OrderService.getOrderList(result);
						mUser = UserInfo_Service.getOrderUserInfo(result);
						if (list.size() > 0) {
							adapter = new OrderListAdapter(
									ViewOrderActivity.this, list);
							listView.setAdapter(adapter);
						} else {
							handler.sendEmptyMessage(SERVER_NONE_DATA);
						}
						// User fields are read even when there are no orders.
						if (mUser.size() > 0) {
							userName = mUser.get(0).getName().toString().trim();
							loginName = mUser.get(0).getLoginName().toString()
									.trim();
							userId = mUser.get(0).getId().toString().trim();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Only shows toasts; list updates happen directly in onPostExecute.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(ViewOrderActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case USER_INFO_NOT_FULL:
				Toast.makeText(ViewOrderActivity.this, "您的信息不完善，请与管理员联系！",
						Toast.LENGTH_SHORT).show();
				break;
			case IP_NOT_SET:
				Toast.makeText(ViewOrderActivity.this, "IP未设置，请与管理员联系！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_NONE_DATA:
				Toast.makeText(ViewOrderActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Ends the footer refresh at once without requesting more orders.
		refreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Ends the header refresh at once; the list is not reloaded.
		refreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
}
