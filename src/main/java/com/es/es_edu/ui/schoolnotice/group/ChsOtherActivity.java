/*
 * Lets the user pick notice recipients from a server-side user list, filtered by user type, grade,
 * class and a name keyword, and records the picks in the static AddSchoolNotice.listOther list.
 * Loading cascades: onCreate fetches grades, a grade selection fetches that grade's classes, and a
 * class selection, user-type change or search resets paging and reloads users through initData.
 * Pulling up the list fetches the next page of 10 through onFootRefresh and appends it. Each
 * successful user load posts RELOAD_DATA to handler, which on the main thread refreshes the
 * adapter and re-marks rows whose id is already in listOther.
 */
package com.es.es_edu.ui.schoolnotice.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.ChsOtherAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.entity.MyClassEntity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.schoolnotice.AddSchoolNotice;
import com.es.es_edu.ui.schoolnotice.ViewOtherActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for btnConfig, btnView and btnSearch, which onClick tells apart by
 * view id.
 */
public class ChsOtherActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Message codes handled by handler; background results reach the UI only by posting one of
	 * these, so the values just need to be distinct.
	 */
	private static final int REFRESH_DATA = 11;
	//没有更多数据属性
	private static final int NO_MORE_DATA = 12;

	private static final int RELOAD_DATA = 13;

	private static final int NO_NEW_DATA = 14;

	private static final int SERVER_ERROR = 15;

	private Button btnConfig;

	private Button btnView;

	private Button btnSearch;

	private ChsOtherAdapter adapter = null;

	private Spinner spinnerGrade;

	private Spinner spinnerClass;

	private Spinner spinnerUser;

	private EditText editName;

	//最外层容器
	private PullToRefreshListView pull_refresh;

	//实际的ListView
	private ListView listView;

	private ArrayAdapter<FctEntity> userAdapter = null;

	private ArrayAdapter<MyClassEntity> gradeAdapter = null;

	private ArrayAdapter<MyClassEntity> classAdapter = null;

	private List<MyClassEntity> listGrade = null;

	private List<MyClassEntity> listClass = null;

	private List<FctEntity> listUser = null;

	/**
	 * Rows backing ChsOtherAdapter; null until the first user load, replaced by each initData and
	 * appended to by each successful pull-up.
	 */
	private List<UserInfo_Entity> list = null;

	private GetUserInfo userInfo = null;
	
	/**
	 * Tag of the chosen listUser entry, sent as slctUserType; initUI sets it from the first entry
	 * before any spinner callback fires.
	 */
	private String slctUserType="";
	
	/**
	 * 选中的年级ID
	 */
	private String slctGradeID="";
	
	/**
	 * 选中的班级ID
	 */
	private String slctClassID="";

	/**
	 * Paging counter sent with every user request alongside pageSize 10; it is 0 for a fresh load
	 * and goes up by one per pull-up.
	 */
	private int loadCount = 0;

	private String classInfoResult = "";
	
	/**
	 * 搜索关键字
	 */
	private String keyWord="";
	
	/**
	 * False until the user-type spinner has reported once, so that first report only sets the flag
	 * and does not start a load.
	 */
	private boolean slctUser=false;
	
	private boolean slctGrade=false;
	
	private boolean slctClass=false;

	/**
	 * Runs on the main thread, so every view and adapter change from the async tasks is funnelled
	 * through here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				//刷新完毕
				pull_refresh.onRefreshComplete();
				//刷新数据列表
				adapter.notifyDataSetChanged();
				break;
			case NO_MORE_DATA:
				//刷新完毕
				pull_refresh.onRefreshComplete();
				Toast.makeText(ChsOtherActivity.this, "没有更多数据了!",
						Toast.LENGTH_SHORT).show();
				break;				
			case RELOAD_DATA:
				// An empty result only shows a toast; the adapter is still notified below so the
				// list clears.
				if(list.size()==0)
				{
					Toast.makeText(ChsOtherActivity.this, "无记录!",
							Toast.LENGTH_SHORT).show();	
					
				}
				else
				{
					btnView.setText("查看所选("+AddSchoolNotice.listOther.size()+")");
					
					// Re-syncs each row's selected flag with listOther by id: with rows A, B, C
					// and listOther holding B, only B ends up selected. Flags are cleared first so
					// rows removed from listOther elsewhere show as unselected.
					for(int i=0;i<list.size();i++)
					{
						String mId=list.get(i).getId();
						list.get(i).setSelected(false);
						for(int j=0;j<AddSchoolNotice.listOther.size();j++)
						{
							String otherId=AddSchoolNotice.listOther.get(j).getId();
							if(mId.equals(otherId))
							{
								list.get(i).setSelected(true);
								break;
							}
						}						
					}
				}
				//刷新数据列表
				adapter.notifyDataSetChanged();
				break;
			case NO_NEW_DATA:
				//刷新完毕
				pull_refresh.onRefreshComplete();
				// A pull-down can happen before any user load has created the adapter, hence the
				// null check.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(ChsOtherActivity.this, "没有更新的数据了!",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(ChsOtherActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chs_other);
		initUI();
		// Must follow initUI, because the grade result feeds spinnerGrade, whose listener starts
		// the class and user loads.
		getGradeData();
	}
	
	
	private void initUI()
	{
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		listGrade = new ArrayList<MyClassEntity>();
		listClass = new ArrayList<MyClassEntity>();
		listUser = new ArrayList<FctEntity>();
		// The three fixed user types offered; user rows are only requested after one of them is
		// chosen.
		listUser.add(new FctEntity("2", "教师", "2"));
		listUser.add(new FctEntity("3", "学生", "3"));
		listUser.add(new FctEntity("4", "家长", "4"));
		
		btnConfig = (Button) findViewById(R.id.btnConfig);
		btnView = (Button) findViewById(R.id.btnView);
		btnSearch=(Button)findViewById(R.id.btnSearch);
		spinnerGrade=(Spinner)findViewById(R.id.spinnerGrade);
		spinnerClass=(Spinner)this.findViewById(R.id.spinnerClass);
		spinnerUser=(Spinner)this.findViewById(R.id.spinnerUser);
		editName=(EditText)this.findViewById(R.id.editName);
		pull_refresh = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		// BOTH enables the header (pull-down) and the footer (pull-up); onRefresh tells them apart
		// below.
		pull_refresh.setMode(PullToRefreshBase.Mode.BOTH);

		// Only the end (footer) loading layout gets these labels, since only pull-up actually
		// loads more data.
		pull_refresh.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		pull_refresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.data_loading));
		pull_refresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		pull_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 下拉刷新
				if (pull_refresh.isHeaderShown())
				{
					onHeadRefresh();
				}

				// 下面刷新
				else if (pull_refresh.isFooterShown())
				{
					onFootRefresh();
				}
			}
		});

		pull_refresh
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		listView = pull_refresh.getRefreshableView();

		userAdapter=new ArrayAdapter<FctEntity>(this, android.R.layout.simple_spinner_item,listUser);
		userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerUser.setAdapter(userAdapter);
		// Seeds the type before the listener exists, so the first class-triggered load already has
		// a user type.
		slctUserType=listUser.get(0).getTags();
		spinnerUser.setSelection(0,true);
		spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("CCCC", "spinnerUser changed !");
				slctUserType=listUser.get(position).getTags();
				loadCount=0;
				// Skips the callback for the initial selection; from then on each user-type change
				// restarts at page 0.
				if(slctUser) {
					initData();
				}
				else
				{
					slctUser=true;
				}
				parent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("CCCC", "spinnerGrade changed !");
					// A grade change does not load users directly; users are reloaded once a class
					// from the new list is selected.
					slctGradeID=listGrade.get(position).getId();
					getClassData();
				parent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("CCCC", "spinnerClass changed !");
				// Guards against a selection arriving while the class list is empty.
				if(listClass!=null&&listClass.size()>0)
				{
					loadCount=0;
					slctClassID=listClass.get(position).getId();
					initData();					
				}
				parent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				int pos = position - 1;
				// Toggles the row: a selected row is removed from listOther and unselected, an
				// unselected one is marked and added, then the button count is refreshed.
				UserInfo_Entity temp = list.get(pos);
				if (temp != null) {
					String mId = temp.getId();
					boolean isSelected = temp.isSelected();
					if (isSelected) {
						// Removes only the first listOther entry with a matching id.
						for (int i = 0; i < AddSchoolNotice.listOther.size(); i++) {
							if (mId.equals(AddSchoolNotice.listOther.get(i)
									.getId())) {
								AddSchoolNotice.listOther.remove(i);
								break;
							}
						}
						list.get(pos).setSelected(false);
					} else {
						list.get(pos).setSelected(true);
						AddSchoolNotice.listOther.add(list.get(pos));
					}
					btnView.setText("查看所选("
							+ AddSchoolNotice.listOther.size() + ")");
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		btnConfig.setOnClickListener(this);
		btnView.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
	}
	
	/**
	 * Fresh user load: fetches with the current filters and loadCount, then builds a new adapter,
	 * so any earlier appended pages are discarded.
	 */
	private void initData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				return getServerData();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					Log.i("DDDD", "result:" + result);
					if (!TextUtils.isEmpty(result)) {
						list = UserInfo_Service.getMyUserList(result);
						adapter = new ChsOtherAdapter(ChsOtherActivity.this,
								list);
						listView.setAdapter(adapter);
						// Goes through RELOAD_DATA so new rows get their selected flags from
						// listOther before display.
						handler.sendEmptyMessage(RELOAD_DATA);
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}
	
	/**
	 * Fetches the user's grades; setting the new adapter lets spinnerGrade report a selection,
	 * which starts the class fetch.
	 */
	private void getGradeData()
	{
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ChsOtherActivity.this));
					ClientKey.put("userId", userInfo.getId());
					String barName = "Children";
					String methodName = "getMyGrade";
					String szTargetUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
					result = NetUtils.PostDataToServer(szTargetUrl, methodName,
							ClientKey, barName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Stays empty when the request throws, which onPostExecute treats as a server
				// error.
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (!TextUtils.isEmpty(result)) {	
						listGrade = UserInfo_Service.getMyClassList(result);
						gradeAdapter=new ArrayAdapter<MyClassEntity>(ChsOtherActivity.this, android.R.layout.simple_spinner_item,listGrade);
						gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerGrade.setAdapter(gradeAdapter);
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	private void getClassData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ChsOtherActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("slctGradeId", slctGradeID);
					
					String barName = "Children";
					String methodName = "getMyClass";
					String szTargetUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
					result = NetUtils.PostDataToServer(szTargetUrl, methodName,
							ClientKey, barName);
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
						// Replaces listClass before the new adapter is set, because the class
						// listener indexes into this list by position.
						listClass = UserInfo_Service.getMyClassList(result);
						classAdapter=new ArrayAdapter<MyClassEntity>(ChsOtherActivity.this, android.R.layout.simple_spinner_item,listClass);
						classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerClass.setAdapter(classAdapter);
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	/**
	 * Runs on a background thread and reads the filter fields as they are at call time; returns an
	 * empty string on any exception.
	 */
	private String getServerData() {
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("slctUserType", slctUserType);
			ClientKey.put("slctClassId", slctClassID);
			ClientKey.put("keyWords", keyWord);
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", loadCount);
			
			String barName = "Children";
			String methodName = "getOtherUser";
			String szTargetUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
			result = NetUtils.PostDataToServer(szTargetUrl, methodName,
					ClientKey, barName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A pull-down does not fetch anything; it only ends the refresh and reports that nothing newer
	 * exists.
	 */
	private void onHeadRefresh() {
		handler.sendEmptyMessage(NO_NEW_DATA);
	}

	private void onFootRefresh() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Moves to the next page before fetching, so getServerData sends the incremented
				// value.
				loadCount++;
				return getServerData();

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Ends the footer animation before branching, so it stops on every outcome
					// handled below.
					pull_refresh.onRefreshComplete();
					if (!TextUtils.isEmpty(result)) {	
						List<UserInfo_Entity> tempUser = new ArrayList<UserInfo_Entity>();
						tempUser=UserInfo_Service.getMyUserList(result);
						if (tempUser.size() > 0) {
							// Appends the new page to the existing rows; RELOAD_DATA then marks
							// any already-picked ones.
							list.addAll(tempUser);
							handler.sendEmptyMessage(RELOAD_DATA);
						}
						else
						{
							// An empty page keeps the increment, so the next pull-up asks with a
							// count one higher again.
							handler.sendEmptyMessage(NO_MORE_DATA);
						}

					} else {
						// Undoes the increment so a retry asks for the same page: 0 becomes 1 for
						// the request, then back to 0 on failure.
						loadCount--;
						handler.sendEmptyMessage(SERVER_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Returns result code 200 with result=success; the picks themselves stay in
	 * AddSchoolNotice.listOther.
	 */
	private void finishAcitivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnConfig:
			finishAcitivity();
			break;
		case R.id.btnSearch:
			// Uses the trimmed text as the keyword, an empty box meaning no keyword, and restarts
			// paging at 0.
			keyWord=editName.getText().toString().trim();
			loadCount=0;
			initData();
			break;
		case R.id.btnView:
			// The viewer opens only when something is picked; request code 1 is matched in
			// onActivityResult.
			if (AddSchoolNotice.listOther.size() > 0) {
				intent = new Intent(ChsOtherActivity.this,
						ViewOtherActivity.class);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(ChsOtherActivity.this, "未选中任何人!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the viewer returns 200, listOther may have changed, so row flags and the count are
		// re-synced without refetching.
		if (requestCode == 1 && resultCode == 200 && list != null) {
			handler.sendEmptyMessage(RELOAD_DATA);			
		}
	}

}
