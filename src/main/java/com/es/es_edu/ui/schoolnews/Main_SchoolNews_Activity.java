/*
 * Shows the school's news as a paged list inside a pull-to-refresh view, with a slideshow header
 * built from the first items. onCreate reads the login name and stored password, then initData
 * fetches the first page on an AsyncTask through getServerData and replaces dataList. A footer
 * pull appends the next page and a header pull puts newer items on top. Background tasks and the
 * slideshow timer thread reach the UI only through the handler's message codes, which hide the
 * loading mask, show toasts, close the screen, log out or move the slideshow. dataList, loadCount,
 * getListViewCount and adapter are shared by all three fetch paths.
 */
package com.es.es_edu.ui.schoolnews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.HeadViewPagerAdapter;
import com.es.es_edu.adapter.Main_SchoolNewsListAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Main_SchoolNews_Entity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.service.Main_SchoolNewsService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class Main_SchoolNews_Activity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		ViewPager.OnPageChangeListener {
	private PullToRefreshView mPullToRefreshView;
	private Button btnBack;
	private ViewPager mViewPager;
	private ListView mListView;

	private TextView tvDescription;
	private LinearLayout llPoints;
	// Slideshow entries copied from at most the first three dataList items; only prepareData fills
	// it and nothing clears it, so the modulo indexing below needs it non-empty.
	private List<Test_Entity> testlist = new ArrayList<Test_Entity>();
	// Index in llPoints of the dot that is currently enabled; onPageSelected disables it before
	// enabling the new one.
	private int previousPosition = 0;
	// Keeps the timer thread started by setView running; onDestroy clears it.
	private boolean isLoop = true;

	private int pageSize = 10;// 每页加载数据的条数

	private Main_SchoolNewsListAdapter adapter = null;
	private List<Main_SchoolNews_Entity> dataList = new ArrayList<Main_SchoolNews_Entity>();

	// Set before the first result is dispatched; the handler hides MLMash on LOAD_DATA_FINISH only
	// once this is true.
	boolean flag = false;
	// Set by NO_MORE_DATA; after that, footer pulls stop raising loadCount and ask for the same
	// page again.
	boolean loadAllDatafinish = false;

	// Written on the AsyncTask worker thread inside getServerData.
	private String requestUrl, requestServerString;
	// Codes 1000 and 2000 are also handled as raw numbers, and 0 is sent when a refresh branch has
	// already posted its own message; the handler's default case ignores both 0 and unknown codes.
	private static final int LOAD_DATA_FINISH = 200; // 系统获取服务器数据完毕处理
	private static final int NO_MORE_DATA = 300;// 没有更多数据
	private static final int NONE_DATA = 400;// 无记录
	private static final int ILLEGAL_LOGIN = 33;// 异常登录
	private static final int SERVER_ERROR = 500;// 服务器错误
	private static final int NO_NEWER_DATA = 600;// 没有更新的数据
	private static final int NO_CORRESPONDING_SCHOOL = 700;// 学生未指定学校
	// Page index sent to the server; only onFooterRefresh raises it and nothing resets it, so a
	// later reload sends the current value.
	private int loadCount = 0;// 默认加载为零，即第一页

	int listViewCount = 0;
	// Set to the adapter's row count when returning from a successful detail visit, sent once with
	// the next request, then reset to 0.
	int getListViewCount = 0;

	/*
	 * 登录信息
	 */
	private RelativeLayout MLMash;// 主页面阻隔层

	private String loginName = "";
	private String passWord = "";
	private boolean isGuest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_school_news);
		ExitApplication.getInstance().addActivity(this);
		isGuest = getIntent().getBooleanExtra("isGuest", false);
		Log.i("AAAA", "isGuest:" + isGuest);
		userInfo = new GetUserInfo(this);
		loginName = userInfo.getLoginName();
		// Password saved under "pw"; stays null if it was never stored.
		passWord = this.getSharedPreferences("sharedata", Context.MODE_PRIVATE).getString("pw",
				null);
		initUI();
		// true makes the first successful load also build the slideshow header and start its
		// timer.
		initData(true);
	}

	/**
	 * 重新登录
	 */
	private void loginout() {
		try {
			SessionOverdue.clearDataAndFinish(this, userInfo.getId(),
					userInfo.getServerBaseURL());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 初始化UI
	 */
	private void initUI() {
		mPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.activity_main_school_news_pull_refresh_view);
		btnBack = (Button) this
				.findViewById(R.id.activity_main_school_news_btnBack);
		mListView = (ListView) this
				.findViewById(R.id.activity_main_school_news_listView);
		MLMash = (RelativeLayout) findViewById(R.id.activity_main_school_news_RLMash);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Main_SchoolNews_Entity schoolNews = (Main_SchoolNews_Entity) parent
						.getItemAtPosition(position);
				String newsId = schoolNews.getNewsId();
				// Only opens the detail screen when the row has an id; request code 1 is what
				// onActivityResult checks.
				if (newsId != null && !newsId.isEmpty()) {
					Intent intent = new Intent(
							Main_SchoolNews_Activity.this,
							DetailContentActivity.class);
					intent.putExtra("newsId", newsId);
					intent.putExtra("isGuest", isGuest);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(Main_SchoolNews_Activity.this, "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		 mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		btnBack.setOnClickListener(this);

		// 发送取消通知广播
		Intent intent = new Intent("com.es.broadcast.cancel.signlenotify");
		intent.putExtra("notify_id", 22);
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for request code 1 with the detail screen's RESULT_CODE and a "result"
		// extra equal to the literal "seccess".
		if (requestCode == 1 && resultCode == DetailContentActivity.RESULT_CODE) {

			if (data.getExtras().getString("result").equals("seccess")) {
				if (adapter != null) {
					getListViewCount = adapter.getCount();
				}
				// false reloads the list without adding a second slideshow header; testlist keeps
				// its old entries.
				initData(false);
			}
		}
	}

	/**
	 * 从服务端拉取信息,根据isLoadNewData的值判断是拉取新的信息还是从指定的id大的更新信息
	 * 
	 * @param isLoadNewData
	 */
	private String getServerData(String isLoadNewData) {
		try {
			// Id of the top row, which is the newest after header pulls; empty while the list is
			// empty.
			String firstRecordId = "";
			if (dataList.size() > 0) {
				firstRecordId = dataList.get(0).getNewsId();
			}
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("loginName", loginName);
			ClientKey.put("passWord", passWord);
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", getListViewCount);
			String classifyName = "Children";
			String action = "getSchoolNewsListInfo";
			requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/SchoolNews/Main_SchoolNews.ashx";
			requestServerString = NetUtils.PostDataToServer(requestUrl, action,
					ClientKey, classifyName);
			// Reset only after the post returns; if the post throws, the value is kept for the
			// next request.
			getListViewCount = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			// A null result reaches the callers' TextUtils.isEmpty check and becomes SERVER_ERROR.
			requestServerString = null;
		}
		return requestServerString;
	}

	/**
	 * 拉取信息
	 */
	private void initData(final boolean isFirstLoad) {
		// 登录名为空时不拉取信息
		if (!TextUtils.isEmpty(loginName)) {
			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... params) {

					String newsInfoString = getServerData("false");
					return newsInfoString;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Log.i("ZZZZ", String.valueOf(result));
					try {
						flag = true;
						if (TextUtils.isEmpty(result))
							handler.sendEmptyMessage(SERVER_ERROR);
						else if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(NONE_DATA);
						} else if (result.equals("ILLEGAL_LOGIN")) {
							handler.sendEmptyMessage(ILLEGAL_LOGIN);
						} else if (result.equals("NO_CORRESPONDING_SCHOOL")) {
							handler.sendEmptyMessage(NO_CORRESPONDING_SCHOOL);
						} else {
							// Posted before parsing, but the handler runs on this same main thread
							// after onPostExecute returns, so the new adapter is already set when
							// the mask is hidden.
							handler.sendEmptyMessage(LOAD_DATA_FINISH);

							// Replaces the list object; the new adapter wraps it, so later addAll
							// calls plus notifyDataSetChanged update the same list.
							dataList = Main_SchoolNewsService
									.getJSONListSchoolNews(result);
							adapter = new Main_SchoolNewsListAdapter(
									Main_SchoolNews_Activity.this, dataList);
							mListView.setAdapter(adapter);
							if (isFirstLoad) {
								// prepareData reads dataList, so the header needs at least one
								// parsed item; otherwise testlist.get(0) throws and ends in the
								// catch below.
								initHeadView();
								setView();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}.execute();
		}
	}

	/**
	 * 上拉加载更多数据
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				// Runs on the worker thread before the request, so the first footer pull sends
				// loadCount 1, with pageSize 10.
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

			@Override
			protected void onPostExecute(String result) {
				// Stays 0 for the login, school and data branches; the handler ignores 0.
				int resultState = 0;
				List<Main_SchoolNews_Entity> virtualData = new ArrayList<Main_SchoolNews_Entity>();

				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					// 当没有更多数据时，发送消息进行提示
					resultState = NO_MORE_DATA;
				} else if (result.equals("ILLEGAL_LOGIN")) {
					handler.sendEmptyMessage(ILLEGAL_LOGIN);
				} else if (result.equals("NO_CORRESPONDING_SCHOOL")) {
					handler.sendEmptyMessage(NO_CORRESPONDING_SCHOOL);
				} else {
					try {
						virtualData = Main_SchoolNewsService
								.getJSONListSchoolNews(result);
						// Appends to the list the adapter already holds, so notifying the adapter
						// is enough.
						dataList.addAll(virtualData);
						if (adapter == null) {
							adapter = new Main_SchoolNewsListAdapter(
									Main_SchoolNews_Activity.this, dataList);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 加载完成时调用
				mPullToRefreshView.onFooterRefreshComplete();

				Message msg = new Message();
				msg.what = resultState;
				handler.sendMessage(msg);

				super.onPostExecute(result);
			}

		}.execute();

	}

	/**
	 * 下拉加载更新数据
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

			@Override
			protected void onPostExecute(String result) {
				int resultState = 0;
				List<Main_SchoolNews_Entity> virtualData = new ArrayList<Main_SchoolNews_Entity>();

				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					// 当没有更新的数据时，发送消息进行提示
					resultState = NO_NEWER_DATA;
				} else if (result.equals("ILLEGAL_LOGIN")) {
					handler.sendEmptyMessage(ILLEGAL_LOGIN);
				} else {
					try {
						virtualData = Main_SchoolNewsService
								.getJSONListSchoolNews(result);
						// Inserted at index 0 so newer items show on top and the next header pull
						// sends the newest id as firstRecordId.
						dataList.addAll(0, virtualData);
						if (adapter == null) {
							adapter = new Main_SchoolNewsListAdapter(
									Main_SchoolNews_Activity.this, dataList);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 加载完成时调用
				mPullToRefreshView.onHeaderRefreshComplete();

				handler.sendEmptyMessage(resultState);

				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		switch (v.getId()) {
		case R.id.activity_main_school_news_btnBack:
			finish();
			break;
		}
	}

	/*
	 * 初始化list头部幻灯片轮换
	 */
	private void initHeadView() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.auto_head_view_pager, null);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		tvDescription = (TextView) view
				.findViewById(R.id.tv_image_description);
		llPoints = (LinearLayout) view.findViewById(R.id.ll_points);

		// 准备头部幻灯片数据源
		prepareData();

		// The adapter also receives the handler; code 2000 opens the detail screen with msg.obj as
		// the news id.
		HeadViewPagerAdapter adapter = new HeadViewPagerAdapter(this, testlist,
				handler, mViewPager);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);

		tvDescription.setText(testlist.get(0).getTitle());

		// Marks the first dot active, matching previousPosition 0.
		llPoints.getChildAt(previousPosition).setEnabled(true);

		// 2147483647是int最大值,1073741823是中间值,然后通过%运算获得真实的position
		int n = 1073741823 % testlist.size();
		int itemPosition = 1073741823 - n;
		mViewPager.setCurrentItem(itemPosition);
		// 将幻灯片加入顶部
		mListView.addHeaderView(view);

	}

	/*
	 * 轮换更换幻灯片
	 */
	public void setView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends code 1000 every 4 seconds; isLoop is checked only after each sleep, so one
				// more message can follow onDestroy.
				while (isLoop) {
					SystemClock.sleep(4000);

					handler.sendEmptyMessage(1000);
				}
			}
		}).start();
	}

	/*
	 * 准备ViewPager头部数据
	 */
	private void prepareData() {

		int count = 0;
		Log.i("SchoolNews", " dataList.size:" + dataList.size());
		if (dataList.size() > 0) {
			// count becomes min(size, 3): a list of 7 gives 3 slides, a list of 2 gives 2.
			if (dataList.size() > 3) {
				count = 3;
			} else if (dataList.size() <= 3) {
				count = dataList.size();
			}

			for (int i = 0; i < count; i++) {

				ImageView iv = new ImageView(this);
				String tempTitle = dataList.get(i).getNewsMainTitle();
				// Titles longer than 18 characters are cut to their first 18.
				if (tempTitle.length() > 18) {
					tempTitle = tempTitle.substring(0, 18);
				}
				testlist.add(new Test_Entity(dataList.get(i).getNewsId(),
						tempTitle, dataList.get(i).getNewsImgUrl(), iv));

				View view = new View(this);
				view.setBackgroundResource(R.drawable.point_background);
				// Dots are 5 by 5 pixels with a 10-pixel left margin; LayoutParams take raw
				// pixels, not dp.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5, 5);
				lp.leftMargin = 10;
				view.setLayoutParams(lp);
				// Disabled is the inactive look; onPageSelected enables only the current dot.
				view.setEnabled(false);

				llPoints.addView(view);

			}
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Maps the virtual page to a real entry: moving from 1073741823 to 1073741824 with 3 items
		// gives index 1.
		tvDescription.setText(testlist.get(position % testlist.size())
				.getTitle());
		llPoints.getChildAt(previousPosition).setEnabled(false);
		llPoints.getChildAt(position % testlist.size()).setEnabled(true);

		previousPosition = position % testlist.size();

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the slideshow loop at its next wake-up.
		isLoop = false;
	}

	// Set in onCreate before any fetch or logout uses it.
	private GetUserInfo userInfo = null;
	// Created while the activity is constructed on the main thread, so messages from the worker
	// and timer threads are handled on the UI thread.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// handler发送的消息会在该方法中接收
			switch (msg.what) {// 看msg中what的值(是哪个传来的消息数值)
			case LOAD_DATA_FINISH: // 处理数据
				if (flag) {

					MLMash.setVisibility(View.GONE);
				}
				break;
			case NO_MORE_DATA: // 没有更多数据了
				loadAllDatafinish = true;
				Toast.makeText(Main_SchoolNews_Activity.this, "没有更多数据了！", Toast.LENGTH_SHORT)
						.show();
				break;
			case NONE_DATA: // 无记录
				Toast.makeText(Main_SchoolNews_Activity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR: // 服务器错误，关闭页面
				Toast.makeText(Main_SchoolNews_Activity.this, "服务器错误！", Toast.LENGTH_SHORT)
						.show();
				// Any empty result, whether from the first load or a refresh, closes the screen.
				finish();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(Main_SchoolNews_Activity.this, "没有更新的数据了！", Toast.LENGTH_SHORT)
						.show();
				break;
			case ILLEGAL_LOGIN: // 非法登录
				Toast.makeText(Main_SchoolNews_Activity.this, "验证信息失效请重新登录！", Toast.LENGTH_SHORT)
						.show();

				// Clears the saved session and finishes through SessionOverdue; exceptions are
				// only printed.
				loginout();

				break;
			case NO_CORRESPONDING_SCHOOL: // 没有指定学校
				Toast.makeText(Main_SchoolNews_Activity.this,
						"您未指定学校，请与管理员联系！", Toast.LENGTH_SHORT).show();
				break;
			case 1000:
				// page+1
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				break;

			case 2000:
				// Needs a non-null msg.obj, whose string form is used as the news id.
				String temp_id = msg.obj.toString();
				Intent intent = new Intent(Main_SchoolNews_Activity.this,
						DetailContentActivity.class);
				intent.putExtra("newsId", temp_id);
				intent.putExtra("isGuest", isGuest);
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}
	};
}
