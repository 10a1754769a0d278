/*
 * Shows service articles in a pull-to-refresh list and, above them, the service centers whose
 * managed area codes include the user's province code. onCreate calls initViews, which binds the
 * views and then starts two requests: one for the first page of articles and one for the service
 * center list. Article pages are parsed into the shared bulletins list. Pulling the header calls
 * loadNewerPage and pulling the footer calls loadOlderPage; both read and update loadCount and
 * firstRecordId. Outcomes are sent to the handler as message codes, which show toasts or build the
 * service center RecyclerView.
 */
package com.es.es_edu.ui.main.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b3.TokenUtil;

import com.es.es_edu.entity.Bulletin_Entity;
import com.es.es_edu.entity.ServiceCenterEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.main.OnLineServiceActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import j2.BulletinAdapter;
import j2.ServiceCenterAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import n5.ActivityCollector;
import n5.ApiRequest;
import n5.ChatRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import y2.BulletinParser;
import parser.MarkMsgParser;

// 客服中心列表页面

public class ServiceCenterListActivity extends AppCompatActivity {
	// 核心控件
	private Button btnBack, btnContactServicer;
	private RecyclerView recyclerServicer;
	private PullToRefreshListView pull_refresh_list;
	private ListView actualListView;
	/**
	 * Created by the first article response and then reused: the paging methods change bulletins
	 * in place and call notifyDataSetChanged on this adapter.
	 */
	private BulletinAdapter listAdapter = null;
	private ServiceCenterAdapter adapter;

	// 数据集合
	private List<Bulletin_Entity> bulletins = null;
	/**
	 * Holds only the centers that match the user's province code; parseServiceCenters fills it and
	 * message 17 shows it.
	 */
	private List<ServiceCenterEntity> serviceCenters = null;
	// 请求与会话
	private ApiRequest requestTask = null;
	private UserSession userSession = null;

	// 分页参数
	private String firstRecordId = "";
	/**
	 * Page offset for older-page requests; it rises by one before each request and falls back when
	 * that request brings nothing.
	 */
	private int loadCount = 0;
	private boolean isLoading = false;
	private AlertDialog.Builder dialogBuilder = null;

	// 全局Handler
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 请求结果提示
			case 11:
				Toast.makeText(ServiceCenterListActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(ServiceCenterListActivity.this, "没有更新的数据了", Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(ServiceCenterListActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
				break;
			case 15:
			case 16:
				Toast.makeText(ServiceCenterListActivity.this, "无数据!", Toast.LENGTH_SHORT).show();
				break;

			// 列表初始化
			case 17:
				// The list stays empty when no center matches the province, so this shows the same
				// toast as a server reply of no data.
				if (serviceCenters == null || serviceCenters.size() == 0) {
					Toast.makeText(ServiceCenterListActivity.this, "无数据!", Toast.LENGTH_SHORT).show();
				} else {
					adapter = new ServiceCenterAdapter(ServiceCenterListActivity.this, serviceCenters);

					LinearLayoutManager lm = new LinearLayoutManager(ServiceCenterListActivity.this);
					recyclerServicer.setLayoutManager(lm);
					DividerItemDecoration itemDecoration = new DividerItemDecoration(
							ServiceCenterListActivity.this,
							DividerItemDecoration.VERTICAL);
					// requireNonNull throws if the divider drawable cannot be loaded, so the
					// adapter is then never attached.
					itemDecoration
							.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(ServiceCenterListActivity.this,
									R.drawable.r_gay_divider)));

					recyclerServicer.addItemDecoration(itemDecoration);
					recyclerServicer.setAdapter(adapter);
					adapter.setOnItemClickListener(new ServiceCenterAdapter.ItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
						}
					});
				}
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	// 请求报文构建
	/**
	 * 构建通用文章列表请求参数
	 * @param isLoadNewData 是否加载新数据
	 */
	private ChatRequest buildArticleListRequest(String isLoadNewData) {
		// If any step below throws, the exception is logged and the request is returned partly
		// filled, without whatever steps came after the failure.
		ChatRequest msgRequest = new ChatRequest();
		try {
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("tokenKey", TokenUtil.getTokenKey(this));
			jsonBody.put("userId", userSession.getUserId());
			jsonBody.put("isLoadNewData", isLoadNewData);
			// Page size is fixed at 10. loadCount and firstRecordId are read when this method is
			// called, so the paging methods must update them first.
			jsonBody.put("pageSize", 10);
			jsonBody.put("loadCount", loadCount);
			jsonBody.put("firstRecordId", firstRecordId);
			jsonBody.put("schoolId", userSession.getSchoolId());
			jsonBody.put("provinceCode", userSession.getProvinceCode());
			jsonBody.put("cityCode", userSession.getCityCode());
			jsonBody.put("areaCode", userSession.getAreaCode());

			// The address is built from the protocol and host string resources plus the fixed
			// service path.
			String requestUrl = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip)
					+ "/ESEduMobileURL/Service/Service.ashx";
			msgRequest.setUrl(requestUrl);
			msgRequest.setMethod("getServiceArticleList");
			msgRequest.setModule("Children");
			msgRequest.setParams(jsonBody);
		} catch (Exception e) {
			Logger.debug("", e.getLocalizedMessage());
		}
		return msgRequest;
	}

	/**
	 * 构建客服QQ列表请求参数
	 */
	private ChatRequest buildServiceQqRequest() {
		ChatRequest msgRequest = new ChatRequest();
		try {
			JSONObject jsonBody = new JSONObject();
			// A new random UUID is sent as the token on every call, not the stored token key used
			// for article requests.
			jsonBody.put("tokenKey", UUID.randomUUID().toString());

			String httpUrl = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip);
			if (!httpUrl.startsWith(getString(R.string.current_protocol))) {
				httpUrl = getString(R.string.current_protocol) + httpUrl;
			}
			httpUrl += "/ESEduMobileURL/Service/Service.ashx";

			msgRequest.setUrl(httpUrl);
			msgRequest.setMethod("ServiceQQList");
			msgRequest.setModule("Children");
			msgRequest.setParams(jsonBody);
		} catch (Exception e) {
			Logger.debug("", e.getLocalizedMessage());
		}
		return msgRequest;
	}

	// 数据请求方法
	/**
	 * 加载通告列表数据
	 */
	private void loadServiceCenterList() {
		try {
			// The first load sends "false" with loadCount 0 and an empty firstRecordId.
			ChatRequest msgRequest = buildArticleListRequest("false");
			requestTask = new ApiRequest(msgRequest.getUrl(), msgRequest.getMethod(),
					msgRequest.getModule(), msgRequest.getParams());
			requestTask.setCallback(new ApiRequest.ResponseCallback() {

				@Override
				public void onResponse(String json) {
					Log.i("DDDD", json);
					try {
						if (TextUtils.isEmpty(json)) {
							handler.sendEmptyMessage(11);
						} else {
							// Replaces the list with the parsed page and attaches a new adapter
							// over that same list object, which later paging changes.
							bulletins = BulletinParser.parseBulletinList(json);
							listAdapter = new BulletinAdapter(ServiceCenterListActivity.this, bulletins);
							actualListView.setAdapter(listAdapter);

							// An empty parsed page gives message 15, which shows the "no data"
							// toast.
							if (bulletins.size() <= 0) {
								handler.sendEmptyMessage(15);
							}
						}
					} catch (Exception e) {
						Logger.debug("", e.getLocalizedMessage());
					}
				}
			});
			requestTask.execute();
		} catch (Exception e) {
			Logger.debug("", e.getLocalizedMessage());
		}
	}

	/**
	 * 加载客服QQ列表数据
	 */
	private void loadServiceQqList() {
		try {
			ChatRequest msgRequest = buildServiceQqRequest();
			requestTask = new ApiRequest(msgRequest.getUrl(), msgRequest.getMethod(),
					msgRequest.getModule(), msgRequest.getParams());
			requestTask.setCallback(json -> parseServiceCenters(json));
			requestTask.execute();
		} catch (Exception e) {
			Logger.debug("", e.getLocalizedMessage());
		}
	}

	// 初始化控件
	private void initViews() {
		// Both lists are created before the requests start, so parseServiceCenters can add to
		// serviceCenters as soon as a response arrives.
		bulletins = new ArrayList<>();
		serviceCenters = new ArrayList<>();
		userSession = new UserSession(this);

		// 绑定控件

		btnBack = (Button) findViewById(R.id.btnBack);
		recyclerServicer = (RecyclerView) findViewById(R.id.recyclerServicer);
		btnContactServicer = (Button) findViewById(R.id.btnContactServicer);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// 刷新配置
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		// The arguments (false, true) apply these labels to the footer loading layout only; the
		// header keeps the library's default labels.
		pull_refresh_list.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		pull_refresh_list.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.data_loading));
		pull_refresh_list.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

		// 刷新监听
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> v) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				v.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A header pull calls loadNewerPage, which appends bulletins at the end. A footer
				// pull calls loadOlderPage, which inserts them at the front.
				if (pull_refresh_list.isHeaderShown()) {
					loadNewerPage();
				} else if (pull_refresh_list.isFooterShown()) {
					loadOlderPage();
				}
			}
		});

		pull_refresh_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		actualListView = pull_refresh_list.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row is taken as a Bulletin_Entity, and its id is passed to the detail
				// screen with isGuest set to false.
				Bulletin_Entity bulletin = (Bulletin_Entity) parent.getItemAtPosition(position);
				Intent intent = new Intent(ServiceCenterListActivity.this,
						ServiceCenterDetailActivity.class);
				intent.putExtra("bulletin_id", bulletin.getId());
				intent.putExtra("isGuest", false);
				startActivity(intent);
			}
		});

		// 返回按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 联系客服
		btnContactServicer.setVisibility(View.GONE);
		btnContactServicer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceCenterListActivity.this, OnLineServiceActivity.class);
				startActivity(intent);
			}
		});

		// 启动数据请求
		loadServiceCenterList();
		loadServiceQqList();
	}

	// 解析客服数据
	/**
	 * 解析客服中心数据
	 */
	private void parseServiceCenters(String json) {
		try {
			Log.i("BBBB", json);
			if (TextUtils.isEmpty(json)) {
				handler.sendEmptyMessage(11);
				return;
			}

			// The server replies with the literal NONE_DATA when there are no records. That reply
			// gives message 16 and leaves serviceCenters unchanged.
			if (json.equals("NONE_DATA")) {
				handler.sendEmptyMessage(16);
				return;
			}

			// The variable named areaCode holds the province code. If that code is null, equals
			// throws, the exception is logged, and no message is sent.
			String areaCode = userSession.getProvinceCode();
			List<ServiceCenterEntity> allCenters = MarkMsgParser
					.parseServiceCenters(json);

			// A center is kept when any of its managed codes equals the province code. The break
			// makes sure each center is added at most once. For example, with province "P1", a
			// center with codes ["X", "P1", "P1"] is added once.
			for (int i = 0; i < allCenters.size(); i++) {
				List<String> mngCodes = allCenters.get(i).getMngAreaCode();
				for (int j = 0; j < mngCodes.size(); j++) {
					if (areaCode.equals(mngCodes.get(j))) {
						serviceCenters.add(allCenters.get(i));
						break;
					}
				}
			}

			// 发送初始化列表消息
			handler.sendEmptyMessage(17);
		} catch (Exception e) {
			Logger.debug("", e.getLocalizedMessage());
		}
	}

	// 分页加载
	/**
	 * 加载更早一页
	 */
	private void loadOlderPage() {
		try {
			// loadCount goes up only when isLoading is false, so this request asks for the page
			// after the last one that succeeded.
			if (!isLoading) {
				loadCount++;
			}
			ChatRequest msgRequest = buildArticleListRequest("false");
			requestTask = new ApiRequest(msgRequest.getUrl(), msgRequest.getMethod(),
					msgRequest.getModule(), msgRequest.getParams());
			requestTask.setCallback(new ApiRequest.ResponseCallback() {
				@Override
				public void onResponse(String json) {
					Log.i("DDDD", json);
					try {
						List<Bulletin_Entity> loadedList = new ArrayList<>();
						int msgCode;

						if (TextUtils.isEmpty(json)) {
							msgCode = 11;
						} else if (json.equals("NONE_DATA")) {
							msgCode = 13;
						} else {
							loadedList = BulletinParser.parseBulletinList(json);
							if (loadedList.size() > 0) {
								// Older bulletins are inserted at index 0, so they show above the
								// existing rows.
								bulletins.addAll(0, loadedList);
								listAdapter.notifyDataSetChanged();
								msgCode = 14;
							} else {
								msgCode = 13;
							}
						}

						// Any result other than a loaded page undoes the increment. For example,
						// if loadCount 0 becomes 1 and the reply is NONE_DATA, it goes back to 0
						// and the "no more data" toast shows.
						if (msgCode != 14)
							loadCount--;
						// The refresh indicator is closed in every outcome, including the catch
						// below, so the list does not stay stuck in the refreshing state.
						pull_refresh_list.onRefreshComplete();
						handler.sendEmptyMessage(msgCode);
					} catch (Exception e) {
						pull_refresh_list.onRefreshComplete();
						handler.sendEmptyMessage(11);
						Logger.debug("", e.getLocalizedMessage());
					}
				}
			});
			requestTask.execute();
		} catch (Exception e) {
			Logger.debug("", e.getLocalizedMessage());
		}
	}

	/**
	 * 加载更新一页
	 */
	private void loadNewerPage() {
		try {
			// With an empty list, firstRecordId keeps its earlier value, which is an empty string
			// until some bulletin has loaded.
			if (bulletins.size() > 0) {
				firstRecordId = bulletins.get(bulletins.size() - 1).getId().trim();
			}
			ChatRequest msgRequest = buildArticleListRequest("true");
			requestTask = new ApiRequest(msgRequest.getUrl(), msgRequest.getMethod(),
					msgRequest.getModule(), msgRequest.getParams());
			requestTask.setCallback(new ApiRequest.ResponseCallback() {
				@Override
				public void onResponse(String json) {
					List<Bulletin_Entity> loadedList = new ArrayList<>();
					int msgCode;

					if (TextUtils.isEmpty(json)) {
						msgCode = 11;
					} else if (json.equals("NONE_DATA")) {
						msgCode = 12;
					} else {
						try {
							loadedList = BulletinParser.parseBulletinList(json);
							if (loadedList.size() > 0) {
								// Newer bulletins are appended after the existing rows.
								bulletins.addAll(loadedList);
								listAdapter.notifyDataSetChanged();
								msgCode = 0;
							} else {
								msgCode = 12;
							}
						} catch (Exception e) {
							Logger.debug("", e.getLocalizedMessage());
							// A parse failure is logged and gives code 0, which matches no handler
							// case, so no toast is shown.
							msgCode = 0;
						}
					}

					pull_refresh_list.onRefreshComplete();
					handler.sendEmptyMessage(msgCode);
				}
			});
			requestTask.execute();
		} catch (Exception e) {
			Logger.debug("", e.getLocalizedMessage());
		}
	}

	// 生命周期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up its views with
		// findViewById.
		setContentView(R.layout.activity_service_center_list);
		// Registers this activity with the shared ActivityCollector instance.
		ActivityCollector.getInstance().addActivity(this);
		initViews();
	}
}
