/*
 * Shows the user's school entry and exit records, fetched from the server into a pull-to-refresh
 * list and filtered by a spinner choice of today, week or month. initData loads the first page and
 * replaces both the list and its adapter. A footer pull raises loadCount and appends the next,
 * older page. A header pull sends the id of the current first record with isLoadNewData "true" and
 * puts the newer records in front. Each background task reports its outcome as a message code,
 * which the handler turns into a toast; onCreate also stamps the current time into a local SQLite
 * table.
 */
package com.es.es_edu.ui.me.io;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.IoAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.DBHelper;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.entity.IoEntity;
import com.es.es_edu.service.IoService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.DataProccess;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 出入校记录
 */
public class IoListActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Message codes for the handler; both refresh paths post 0 on success, which falls through to
	 * default and shows no toast.
	 */
	private static final int SERVER_ERROR = 10;
	private static final int NONE_DATA = 11;
	private static final int NO_NEWER_DATA = 12;
	private static final int NO_MORE_DATA = 13;
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	private Button btnBack = null;
	private Spinner spnType = null;
	private List<FctEntity> dateTList = null;
	private ListView listView = null;
	private PullToRefreshView refresh_view = null;
	private List<IoEntity> list = null;
	private IoAdapter adapter = null;
	private GetUserInfo userInfo = null;
	/**
	 * Sent with every request, but only filled in from the list's head just before a header
	 * refresh; the first load sends it empty.
	 */
	private String firstRecordId = "";
	/**
	 * Starts as "today" to match the spinner's first entry and is replaced by the tags of whatever
	 * entry is selected.
	 */
	private String dateType = "today";
	private ArrayAdapter<FctEntity> typeAdapter = null;
	/**
	 * 加载次数
	 */
	private int loadCount = 0;
	/**
	 * Counts spinner selection callbacks so that the initial callback, fired when the adapter is
	 * attached, does not start a second load after the one onCreate already runs.
	 */
	private int count = 0;
	
	/**
	 * Created on the main thread, so every toast and list change made here runs on the UI thread
	 * no matter which task posts the message.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(IoListActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:
				// Clears rows left from an earlier date range when a reload finds nothing, so old
				// records do not stay on screen next to the "no records" toast.
				if(list != null && list.size() > 0){
					list.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(IoListActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(IoListActivity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
				break;
			// Shows that no older records remain.
			case NO_MORE_DATA:
				Toast.makeText(IoListActivity.this, "没有更多的数据了！", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_io_list);
		
		ExitApplication.getInstance().addActivity(this); //退出全局变量
		initUI();
		initData();
		// initData only starts an async task, so the timestamp is written at once, without waiting
		// for the list to load.
		updateTime();
	}

	private void initUI() {
		helper = new DBHelper(this);
		// A writable database is needed because updateTime updates a row in it.
		db = helper.getWritableDatabase();
		userInfo = new GetUserInfo(IoListActivity.this);
		list = new ArrayList<IoEntity>();
		dateTList = new ArrayList<FctEntity>();
		dateTList.add(new FctEntity("1", "今天", "today"));
		dateTList.add(new FctEntity("2", "本周", "week"));
		dateTList.add(new FctEntity("3", "本月", "month"));
		btnBack = (Button)findViewById(R.id.btnBack);
		
		spnType = (Spinner)findViewById(R.id.spnType);
		listView = (ListView)findViewById(R.id.listView);
		refresh_view = (PullToRefreshView)findViewById(R.id.refresh_view);
		refresh_view.setOnHeaderRefreshListener(this);
		refresh_view.setOnFooterRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		typeAdapter = new ArrayAdapter<FctEntity>(this, android.R.layout.simple_spinner_item, dateTList);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnType.setAdapter(typeAdapter); //设置适配器
		//绑定监听器
		spnType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A new date range starts again from the first page.
				loadCount = 0;
				dateType = dateTList.get(position).getTags();
				if(count != 0){
					initData();
				}
				count++;
				parent.setVisibility(View.VISIBLE);
			}
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Builds the JSON request from the shared fields (token, user id, dateType, a page size of 10,
	 * loadCount, firstRecordId) plus the flag, and posts it; any exception leaves the result
	 * empty, which every caller treats as a server error. It is called from background threads.
	 */
	private String getServerData(String flag){
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("userId", userInfo.getId()); // 用户ID
			ClientKey.put("dateType", dateType); // 时间类型					today：今日；week：周；month：月
			ClientKey.put("chsType", ""); // IO类型
			ClientKey.put("pageSize", 10); // 返回数量
			ClientKey.put("loadCount", loadCount); // 加载更多次数		0表示刚开始加载 1 表示第一次加载更多
			ClientKey.put("firstRecordId", firstRecordId); // 第一条记录ID
			ClientKey.put("isLoadNewData", flag); // 是否加载更新数据
			ClientKey.put("getListViewCount", "0"); // 是否获取记录数量
			
			final String classifyName = "Children";
	        final String methodName = "getIoList";
	        final String ServerURL = userInfo.getServerBaseURL() + "/ESEduMobileURL/IO/IoInfo.ashx";
			result = NetUtils.PostDataToServer(ServerURL, methodName, ClientKey, classifyName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//初始化和刷新
	private void initData() {
		new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				// Always asks for regular, not newer, data, using the current loadCount: 0 on
				// start and after a range change.
				String result = getServerData("false");
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if(TextUtils.isEmpty(result)){
						handler.sendEmptyMessage(SERVER_ERROR);
					}else if(result.equals("NONE_DATA")){
						handler.sendEmptyMessage(NONE_DATA);
					}else{
						// Replaces the list reference and builds a new adapter over it, so later
						// appends and inserts go into the list that is on screen.
						list = IoService.getIoList(result);
						adapter = new IoAdapter(IoListActivity.this,list);
						listView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				// Raised before the request so that it asks for the next page; for example, after
				// the first page (0) the first pull sends 1. On an empty result it is lowered
				// again, so a retry asks for the same page.
				loadCount++; //加载次数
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
				int resultState = 0;
				List<IoEntity> virtualData = new ArrayList<IoEntity>();
				if(TextUtils.isEmpty(result)){
					resultState = SERVER_ERROR;
					loadCount--;
				}else if(result.equals("NONE_DATA")){
					resultState = NO_MORE_DATA;
				}else{
					try {
						virtualData = IoService.getIoList(result);
						// Older records go to the end of the list, after those already shown.
						list.addAll(virtualData);
						if(adapter == null){
							adapter = new IoAdapter(IoListActivity.this,list);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Ends the footer animation first, whatever the outcome, then posts the state
				// code.
				refresh_view.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
			
		}.execute();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					// Takes the newest record's id so the server can return only records newer
					// than it; when the list is empty the previous value is kept.
					if(list.size() > 0)
						firstRecordId = list.get(0).getId();
					result = getServerData("true");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				int resultState = 0;
				List<IoEntity> virtualData = new ArrayList<IoEntity>();
				if(TextUtils.isEmpty(result)){
					resultState = SERVER_ERROR;
				}else if(result.equals("NONE_DATA")){
					resultState = NO_NEWER_DATA;
				}else{
					try {
						virtualData = IoService.getIoList(result);
						// Inserting at index 0 keeps the newest records at the top.
						list.addAll(0,virtualData);
						if(adapter == null){
							adapter = new IoAdapter(IoListActivity.this,list);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				refresh_view.onHeaderRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	//更新时间
	private void updateTime(){
		ContentValues cv = new ContentValues();
		cv.put("lastReadDate", DataProccess.CreateTimeNow());
		String[] whereArgs = { "9" };
		// Sets lastReadDate on the function_state row whose _id is "9" to the current time from
		// DataProccess.
		db.update("function_state", cv, "_id=?", whereArgs);
	}
	@Override
	protected void onDestroy() {
		// Both the helper and the database handle opened in initUI are closed here.
		if(helper != null){
			helper.close();
		}
		if(db != null){
			db.close();
		}
		super.onDestroy();
	}
}
