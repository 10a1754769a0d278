/*
 * Shows who has signed for one item as a paged list, filtered by a spinner (all, signed, unsigned)
 * and refreshed by pulling. The id and type come from the launching intent. Every request goes
 * through getServerData, which packs them with the paging state into one JSON post. The first load
 * and any filter change rebuild the list, a pull-up appends a page and a pull-down inserts rows at
 * the top. Empty or marker replies become message codes for the handler, which shows toasts and
 * may close the screen; leaving by the back key or button returns result code 200 with a success
 * extra.
 */
package com.es.es_edu.ui.sign;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.Sign_Adapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Sign_Entity;
import com.es.es_edu.service.SignService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:签收详情页面
 */
public class SignDetailActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Message codes the handler switches on; they only need to differ from each other and from 0,
	 * which the pull-up path sends after a normal append so that no case matches.
	 */
	private static final int SERVER_ERROR = 11;
	private static final int NONE_DATA = 22;
	private static final int NO_SCHOOL = 33;
	private static final int NO_MORE_DATA = 44;
	private static final int NO_NEWER_DATA = 55;
	private String id = "";
	private String type = "";
	private Button btnBack;
	private Spinner spinner;
	private PullToRefreshView refresh_view;
	private ListView listView;
	private Sign_Adapter adapter;
	private GetUserInfo userInfo = null;
	private List<Sign_Entity> list = new ArrayList<Sign_Entity>();
	/**
	 * Spinner choices; the picked entry's tag ("", "true" or "false") becomes signState.
	 */
	private List<Sign_Entity> listState = null;
	private String signState = "";
	/**
	 * Page index sent to the server: reset to 0 when the filter changes, raised by one per pull-up
	 * until loadAllDatafinish is set.
	 */
	private int loadCount = 0;
	private int pageSize = 10;
	/**
	 * Id of the current top entry, recomputed in getServerData before every request; empty while
	 * the list is empty.
	 */
	private String firstRecordId = "";
	/**
	 * Sent with every request; nothing in this class changes it from 0.
	 */
	private int getListViewCount = 0;
	/**
	 * Set by NO_MORE_DATA; once true, pull-ups stop advancing loadCount, and only a filter change
	 * clears it again.
	 */
	private boolean loadAllDatafinish = false;
	private ArrayAdapter<Sign_Entity> spAdapter;
	/**
	 * Counts spinner selection callbacks so the first one can be told apart.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_detail);
		// 向Activity栈中添加Activity
		ExitApplication.getInstance().addActivity(this);
		// intUI must run first because the request built for intData reads id, type and userInfo,
		// which intUI sets.
		intUI();
		intData();
	}

	private void intUI() {

		// Both extras are sent unchanged as replyId and tags in every request.
		id = this.getIntent().getStringExtra("s_id");
		type = this.getIntent().getStringExtra("s_type");
		listState = new ArrayList<Sign_Entity>();
		list = new ArrayList<Sign_Entity>();
		listState.add(new Sign_Entity("0", "查看所有", "", false));
		listState.add(new Sign_Entity("1", "已签收", "true", false));
		listState.add(new Sign_Entity("2", "未签收", "false", false));
		userInfo = new GetUserInfo(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		refresh_view = (PullToRefreshView) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		spinner = (Spinner) findViewById(R.id.spinnerType);
		spAdapter = new ArrayAdapter<Sign_Entity>(this,
				android.R.layout.simple_spinner_item, listState);
		spAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Sign_Entity temp = (Sign_Entity) parent
						.getItemAtPosition(position);
				signState = temp.getTags().toString().trim();
				loadCount = 0;
				// The spinner reports its initial selection once its adapter is set. That first
				// call is skipped because onCreate already starts a load, so only later choices
				// reload from page 0.
				if (count != 0) {
					loadAllDatafinish = false;
					intData();
				}
				count++;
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

				finishThisActivity();
			}
		});
		refresh_view.setOnHeaderRefreshListener(this);
		refresh_view.setOnFooterRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Sign_Entity temp = (Sign_Entity) parent
						.getItemAtPosition(position);
				// Tapping an entry only logs its image URL.
				Log.i("AAAA", "HeadImgUrl:" + temp.getImgUrl());

			}
		});

	}

	@SuppressWarnings("unchecked")
	private String getServerData(String isLoadNewData) {
		String result = "";
		try {
			String action = "";
			String requestUrl = "";
			String classifyName = "";
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this)); // 设备唯一标示
			ClientKey.put("userId", userInfo.getId()); // 用户key
			ClientKey.put("replyId", id);// 用户measureId\classId
			ClientKey.put("tags", type);// 信息回复类型(tags)
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			// 第一条记录ID：当前列表最上面一条，列表为空时为空
			firstRecordId = list.size() > 0 ? list.get(0).getId().trim() : "";
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", getListViewCount);
			ClientKey.put("signState", signState);
			classifyName = "Children";
			action = "getSignDetail";
			requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/Sign/SignYnSdjjy.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(SignDetailActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				// Finishing here also happens when a pull-up or pull-down gets an empty reply, not
				// just on the first load.
				finish();
				break;
			case NONE_DATA:
				// The list only holds rows after an adapter was built for it, so adapter is set
				// whenever this clears. Clearing makes a filter with no matches show an empty list
				// instead of the previous filter's rows.
				if (list.size() > 0) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(SignDetailActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_SCHOOL:
				Toast.makeText(SignDetailActivity.this, "您未制定学校，请写管理员联系！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(SignDetailActivity.this, "没有更新的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				// loadCount keeps its last value, so further pull-ups resend that same page index.
				loadAllDatafinish = true;
				Toast.makeText(SignDetailActivity.this, "没有更多数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Returning false passes the message on to the Handler's own handleMessage, which is
			// not overridden here and so does nothing.
			return false;
		}
	});

	/**
	 * Loads the page for the current loadCount and signState and replaces both list and adapter
	 * with the result, dropping earlier rows. It is used for the first load and after a filter
	 * change; marker replies leave list untouched and go to the handler.
	 */
	private void intData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {

				return getServerData("false");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result))
						handler.sendEmptyMessage(SERVER_ERROR);
					else if (result.equals("NO_CORRESPONDING_SCHOOL"))
						handler.sendEmptyMessage(NO_SCHOOL);
					else if (result.equals("NONE_DATA"))
						handler.sendEmptyMessage(NONE_DATA);
					else {
						// A parse failure in SignService falls to the catch below and is reported
						// as a server error.
						list = SignService.getSignDetail(result);
						adapter = new Sign_Adapter(SignDetailActivity.this,
								list);
						listView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	// 上拉加载
	@SuppressWarnings("unchecked")
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up: fetches the next page and appends it to the existing list.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				// Example: after the first load (loadCount 0) a pull-up sends 1 and the next sends
				// 2; after NO_MORE_DATA the count stays where it was.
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
				Log.i("AAAA", "result:" + result);
				// 0 matches no handler case, so a normal append shows no toast; a parse failure
				// also leaves it at 0.
				int resultState = 0;
				if (TextUtils.isEmpty(result))
					resultState = SERVER_ERROR;
				else if (result.equals("NONE_DATA"))
					resultState = NO_MORE_DATA;
				else {
					try {
						List<Sign_Entity> virtualData = SignService
								.getSignDetail(result);
						list.addAll(virtualData);
						// adapter is still null if the first load failed or got a marker reply, so
						// the first appended page builds it.
						if (adapter == null) {
							adapter = new Sign_Adapter(SignDetailActivity.this,
									list);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Called on every path so the footer indicator always stops, and before the
				// handler can finish the activity.
				refresh_view.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	// 下拉刷新
	@SuppressWarnings("unchecked")
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down: sends isLoadNewData "true" with the current top id and inserts the returned
		// rows at index 0, keeping existing rows below them.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				return getServerData("true");
			}

			@Override
			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result))
					handler.sendEmptyMessage(SERVER_ERROR);
				else if (result.equals("NONE_DATA"))
					handler.sendEmptyMessage(NO_NEWER_DATA);
				else {
					try {
						List<Sign_Entity> virtualData = SignService
								.getSignDetail(result);
						// Inserting at 0 keeps the reply's own order for the new rows and places
						// them above the previous top entry.
						list.addAll(0, virtualData);
						if (adapter == null) {
							adapter = new Sign_Adapter(SignDetailActivity.this,
									list);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Unlike pull-up, a successful reply here sends no handler message.
				refresh_view.onHeaderRefreshComplete();
				super.onPostExecute(result);
			}
		}.execute();
	}

	// 重写按键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) sets the result; the event still goes to super
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 结束当前Activity
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回键、返回按钮执行操作
	private void finishThisActivity() {
		// Result code 200 with result=success is what SignStateActivity.onActivityResult checks
		// before fetching its counts again.
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		finish();
	}
}
