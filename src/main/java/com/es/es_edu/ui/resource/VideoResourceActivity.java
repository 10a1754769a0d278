/*
 * Shows a pageable list of video resources fetched from the server and plays a tapped item in
 * MoviePlayerActivity. Every request goes through getServerData, which posts a JSON body built
 * from shared fields (loadCount, pageSize, the first item's id and the search filters) and returns
 * the raw reply or an empty string. InitDataAsyncTask does the first load and searches, replacing
 * dataList and filling the two filter spinners once; footer and header pulls append older items to
 * that same list or put newer ones at its top. Background tasks report their status as message
 * codes to the handler, which runs on the UI thread and shows toasts, hides progress views or
 * closes the screen.
 */
package com.es.es_edu.ui.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.PlayVideoListAdapter;
import com.es.es_edu.customanimation.PBAnimation;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.VideoRes_Entity;
import com.es.es_edu.entity.videoentity.VideoResCondition;
import com.es.es_edu.movieplayer.MoviePlayerActivity;
import com.es.es_edu.service.VideoRes_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/*
 * 视频资源库
 * 
 */
public class VideoResourceActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	public static final int RESULT_CODE = 200;
	/**
	 * Message codes handled by the handler; a successful pull sends 0, which matches none of them
	 * and so does nothing.
	 */
	private final static int LOAD_DATA_FINISH = 100; // 视频加载完成;
	private final static int START_PB_ANIM = 11;// 开启风火轮动画;
	private final static int STOP_PB_ANIM = 22;// 停止风火轮动画;
	private final static int NO_MORE_DATA = 300;// 没有更多数据了;
	public static final int HIDE_SEARCH_PB = 700;// 视频搜索完毕;
	private final static int SERVER_ERROR = 500;// 服务器错误;
	private final static int NONE_DATA = 400;// 无任何记录;
	private final static int NO_NEWER_DATA = 600;// 没有更新的数据了;

	/**
	 * Backing list for the list view; the first load and searches replace it, pulls add to it in
	 * place, and getServerData reads its first element on a worker thread.
	 */
	private List<VideoRes_Entity> dataList = new ArrayList<VideoRes_Entity>();
	private PlayVideoListAdapter adapter;

	private int pageSize = 10;// 每次获取10条数据;
	boolean flag = false;// 已加载完成;

	// 是否已加载所有数据标记;
	boolean loadAllDatafinish = false;
	/**
	 * Page index sent to the server: 0 for the first load and after each search, raised by one per
	 * footer pull until loadAllDatafinish is set, and lowered again if a pull's reply fails to
	 * parse.
	 */
	private int loadCount = 0;// 累加加载的次数;
	int listViewCount = 0;// listview 已加载的item数量;
	/**
	 * Sent with each request and reset to 0 after every request that completes without an
	 * exception.
	 */
	int getListViewCount = 0;// 刚刚查询数据库进来的item数量;

	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private String userID = "";
	private GetUserInfo userInfo = null;

	private Button btnBack;
	private RelativeLayout layoutMash;// loaderAnimationMash;
	private ImageView img_SearchingPb;// 搜索时的风火轮 ;

	private EditText etSearch;
	private Button btnSearch;
	/**
	 * Trimmed search text taken when the search button is pressed; sent only with search requests.
	 */
	private String keyWords;// 关键字 ;

	private Spinner spinnerEduVersion;// 课本类型;
	private Spinner spinnerStudyAge;// 学段;
	/**
	 * Set by the first accepted search and not cleared anywhere in this class, so from then on
	 * every pull also sends the search filters.
	 */
	private boolean isSearchData = false;// 是否搜索数据;
	private List<VideoResCondition> list_EduVersion = new ArrayList<VideoResCondition>();
	private List<VideoResCondition> list_StudyAge = new ArrayList<VideoResCondition>();
	/**
	 * Ids of the current spinner selections; both stay "" until the spinners are filled, and "0"
	 * in both with empty keywords counts as no search condition.
	 */
	private String EduVersionID = "";// 课本类型;
	private String StudyAgeID = ""; // 学段;

	private ArrayAdapter<VideoResCondition> spinnerEduVersionAdapter;
	private ArrayAdapter<VideoResCondition> spinnerAgeAdapter;
	/**
	 * Cleared after the first successful parse, so the spinners are built once and keep the user's
	 * choice across later searches.
	 */
	boolean isFirst = true;// 第一次从服务器加载数据,获取课本类型,学段;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_resource);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		// initData does nothing when this id is empty, so the list then stays blank.
		userID = userInfo.getId();

		// initUI must run before initData, because the load's callbacks use the views it looks up.
		initUI();

		initData(false);
	}

	private void initUI() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		btnBack = (Button) findViewById(R.id.btnBack);
		layoutMash = (RelativeLayout) findViewById(R.id.load_Mash);// loadAnimationMash
		img_SearchingPb = (ImageView) findViewById(R.id.img_SearchingPb);

		etSearch = (EditText) findViewById(R.id.etSearch);// 关键字;
		btnSearch = (Button) findViewById(R.id.btnSearch);// 搜索按钮;

		spinnerEduVersion = (Spinner) findViewById(R.id.spinnerType);// 课本类型;
		spinnerStudyAge = (Spinner) findViewById(R.id.spinnerAge);// 学段;

		// Each spinner listener only records the chosen item's id; nothing is fetched until the
		// search button is pressed.
		spinnerEduVersion
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						VideoResCondition temp = (VideoResCondition) parent
								.getItemAtPosition(position);
						EduVersionID = temp.getId();
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);

					}
				});

		spinnerStudyAge
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						VideoResCondition temp = (VideoResCondition) parent
								.getItemAtPosition(position);
						StudyAgeID = temp.getId();
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);

					}
				});

		mListView = (ListView) findViewById(R.id.video_listView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's items are the VideoRes_Entity objects in dataList; the player
				// receives the link, the title and a tag naming this screen as the source.
				VideoRes_Entity temp = (VideoRes_Entity) parent
						.getItemAtPosition(position);
				String video_url = temp.getLinkUrl();
				Intent intent = new Intent(VideoResourceActivity.this,
						MoviePlayerActivity.class);
				Log.i("KKKK", "video_url:" + video_url);
				intent.putExtra("video_url", video_url);
				intent.putExtra("video_title", temp.getVideoName());
				intent.putExtra("from_tag", "from_video_res");
				startActivity(intent);
			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
	}

	/**
	 * Starts the first load (false) or a search (true) on a new cached thread pool, so it runs
	 * alongside pull tasks, which use AsyncTask's default serial executor; the task is kept in
	 * initTask so onDestroy can cancel it.
	 */
	private void initData(boolean mIsSearch) {

		if (!TextUtils.isEmpty(userID)) {// 登录成功后，查看用户ID是否为空;
			// 利用 AsyncTask 异步加载数据;
			initTask = new InitDataAsyncTask(mIsSearch);
			initTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	private InitDataAsyncTask initTask = null;// 加载数据;

	/**
	 * This task does the first load when mIsSearch is false and a search when it is true. Both
	 * request with loadCount as it currently stands; a search resets it to the first page first.
	 */
	class InitDataAsyncTask extends AsyncTask<String, Integer, String> {

		boolean mIsSearch = false;

		public InitDataAsyncTask(boolean mIsSearch) {
			this.mIsSearch = mIsSearch;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (mIsSearch) {// 查询数据;
				// Search requests reuse the current loadCount, which onClick has just reset to 0.
				result = getServerData("false", "true");
			} else {// 初始化加载数据;
				handler.sendEmptyMessage(START_PB_ANIM);
				result = getServerData("false", "false");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("BBBB", "result:" + result);
			super.onPostExecute(result);
			try {

				// The indicator is hidden before the result is checked, so it goes away on every
				// outcome, including a server error.
				if (mIsSearch) {// 如果在搜索状态关闭进度条;
					handler.sendEmptyMessage(VideoResourceActivity.HIDE_SEARCH_PB);
				} else {
					handler.sendEmptyMessage(VideoResourceActivity.STOP_PB_ANIM);
				}

				// An empty reply means getServerData failed or the server sent nothing; the
				// handler then shows an error and closes the screen.
				if (TextUtils.isEmpty(result)) {
					flag = true;
					handler.sendEmptyMessage(SERVER_ERROR);
				} else if (result.equals("NONE_DATA")) {
					flag = true;
					handler.sendEmptyMessage(NONE_DATA);
				} else {
					// The reply parses into a list whose first element carries the videos and, for
					// the first load, the age and textbook options; dataList is replaced rather
					// than appended, so a search discards earlier results.
					dataList = VideoRes_Service
							.getVideoResConditionList(result).get(0)
							.getListVideos();
					if (isFirst) {
						list_StudyAge = VideoRes_Service
								.getVideoResConditionList(result).get(0)
								.getListAge();
						list_EduVersion = VideoRes_Service
								.getVideoResConditionList(result).get(0)
								.getListClass();
						// 课本类型;
						spinnerEduVersionAdapter = new ArrayAdapter<VideoResCondition>(
								VideoResourceActivity.this,
								android.R.layout.simple_spinner_item,
								list_EduVersion);
						spinnerEduVersionAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerEduVersion.setAdapter(spinnerEduVersionAdapter);

						// 学段;
						spinnerAgeAdapter = new ArrayAdapter<VideoResCondition>(
								VideoResourceActivity.this,
								android.R.layout.simple_spinner_item,
								list_StudyAge);
						spinnerAgeAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerStudyAge.setAdapter(spinnerAgeAdapter);
					}

					// A new adapter is set on every successful load so the view shows the replaced
					// list; pull tasks reuse it and only notify it.
					adapter = new PlayVideoListAdapter(
							VideoResourceActivity.this, dataList, mListView);
					mListView.setAdapter(adapter);
					isFirst = false;
					flag = true;
					handler.sendEmptyMessage(LOAD_DATA_FINISH);
				}

			} catch (Exception ex) {
				// Parsing errors are only logged; the indicator was already hidden, so the screen
				// stays as it was.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Created on the main thread, so every case runs on the UI thread even when a message is sent
	 * from doInBackground.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_PB_ANIM:
				layoutMash.setVisibility(View.GONE);
				break;
			case NO_MORE_DATA:
				// Marks the list as complete so later footer pulls stop raising loadCount.
				loadAllDatafinish = true;
				Toast.makeText(VideoResourceActivity.this, "没有更多数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(VideoResourceActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				// Closes this screen on any empty reply, whether from the first load, a search or
				// a pull.
				finish();
				break;
			case NONE_DATA:
				// A search with no matches clears what the previous load showed; a non-empty list
				// implies adapter is set, since items enter dataList only alongside an adapter.
				if (dataList != null && dataList.size() > 0) {
					dataList.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(VideoResourceActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(VideoResourceActivity.this, "没有更新的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case HIDE_SEARCH_PB:
				// Undoes what onClick did at the start of a search: stops the rotating image and
				// enables the button again.
				PBAnimation.stopRotateAnmiation(img_SearchingPb);
				img_SearchingPb.clearAnimation();
				img_SearchingPb.setVisibility(View.GONE);
				btnSearch.setEnabled(true);
				break;
			}
			return false;
		}
	});

	/**
	 * 上拉加载更多数据;
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Loads the next page: loadCount is raised in the background before the request, e.g.
		// after the first page (0) the first pull asks for 1 and the next for 2; once NO_MORE_DATA
		// has set loadAllDatafinish, pulls resend the same loadCount.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				if (!loadAllDatafinish) {
					loadCount++;
				}
				String result = "";
				try {
					if (isSearchData) {
						result = getServerData("false", "true");
					} else {
						result = getServerData("false", "false");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("KKKK", "result:" + result);
				List<VideoRes_Entity> virtualData = new ArrayList<VideoRes_Entity>();
				int resultState = 0;
				// An empty reply is a server error and a NONE_DATA reply marks the end of the
				// list; on success resultState stays 0, which the handler ignores.
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;// 服务器返回空;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;// 没有数据了;
				} else {
					try {
						virtualData = VideoRes_Service
								.getVideoResConditionList(result).get(0)
								.getListVideos();
						// New items are appended and the adapter notified; an adapter is created
						// here only if no load has set one yet.
						dataList.addAll(virtualData);
						if (adapter == null) {
							adapter = new PlayVideoListAdapter(VideoResourceActivity.this, dataList, mListView);
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						// Undo the increment so the next pull asks for the same page again.
						if (!loadAllDatafinish)
							loadCount--;
					}
				}
				// The footer indicator is released on every path before the status is reported.
				mPullToRefreshView.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * 下拉刷新获取最新数据;
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Asks for items newer than the current first item: getServerData sends that item's id as
		// firstRecordId with isLoadNewData "true", and loadCount is left unchanged.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					if (isSearchData) {
						result = getServerData("true", "true");
					} else {
						result = getServerData("true", "false");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				List<VideoRes_Entity> virtualData = new ArrayList<VideoRes_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;// 服务器返回空;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_NEWER_DATA;// 没有更新的数据了;
				} else {
					try {
						virtualData = VideoRes_Service
								.getVideoResConditionList(result).get(0)
								.getListVideos();
						// Newer items go to the top of the list in the order the server returns
						// them.
						dataList.addAll(0, virtualData);
						if (adapter == null) {
							adapter = new PlayVideoListAdapter(VideoResourceActivity.this, dataList, mListView);
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mPullToRefreshView.onHeaderRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}

		}.execute();

	}

	/**
	 * 从服务器获取数据;
	 * 
	 * @param isLoadNewData
	 *            是否加载最新的数据;
	 * @param isSearch
	 *            是否搜索;
	 * @return 服务器返回的数据,出错时为空字符串;
	 */
	private String getServerData(String isLoadNewData, String isSearch) {

		// Runs on worker threads and reads dataList and the filter fields without locking; any
		// exception, including one from the network call, is logged and leaves the result empty,
		// which every caller treats as a server error.
		String result = "";
		try {
			String firstRecordId = "";
			// With an empty list firstRecordId is sent as an empty string, as on the first load.
			if (dataList.size() > 0) {
				firstRecordId = dataList.get(0).getId();
			}
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("userId", userID);
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", getListViewCount);

			// Filter fields are added only for searches; otherwise isSearch stays "false".
			ClientKey.put("isSearch", "false"); // 不是搜索数据;
			if (isSearch.equals("true")) {// 搜索数据;
				ClientKey.put("isSearch", "true");
				ClientKey.put("mKeyWords", keyWords);
				ClientKey.put("EduVersionID", EduVersionID.toString().trim());
				ClientKey.put("StudyAgeID", StudyAgeID.toString().trim());

			}
			String classifyName = "Children";
			String action = "getVideoResNewList";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/Resources/VideoRes.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);
			// Skipped when an exception is thrown, since it comes after the post.
			getListViewCount = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			closeAndFinish();
			break;
		case R.id.btnSearch:// 搜索按钮;
			keyWords = "";
			keyWords = etSearch.getText().toString().trim();
			// Searching needs a keyword or a spinner choice other than id "0"; e.g. empty text
			// with both spinners on "0" only shows a toast.
			if (TextUtils.isEmpty(keyWords) && EduVersionID.equals("0")
					&& StudyAgeID.equals("0")) {
				Toast.makeText(VideoResourceActivity.this, "至少选择一个查询条件！",
						Toast.LENGTH_SHORT).show();
			} else {
				// From here on, pulls also send the filters.
				isSearchData = true;
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}

				img_SearchingPb.setVisibility(View.VISIBLE);// 显示风火轮;
				PBAnimation.startRotateAnimation(img_SearchingPb);
				// The button stays disabled until HIDE_SEARCH_PB enables it when the search task
				// finishes, so only one search runs at a time.
				btnSearch.setEnabled(false);// 关闭查询按钮;
				// A search restarts paging from the first page and clears the end-of-list mark so
				// pulls can advance again.
				loadCount = 0;
				loadAllDatafinish = false;
				initData(true);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Only the first-load or search task is cancelled; a cancelled AsyncTask skips
		// onPostExecute, so it does not touch the views of a destroyed screen.
		if (initTask != null
				&& initTask.getStatus() != AsyncTask.Status.FINISHED) {
			initTask.cancel(true);
		}
		super.onDestroy();
	}

	private void closeAndFinish() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled here; held-key repeats go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			closeAndFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
