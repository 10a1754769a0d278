/*
 * Shows the class shares for the class ID passed in the launching intent, with pull-down to fetch
 * newer entries and pull-up to fetch further pages. initData replaces the whole list,
 * onHeaderRefresh prepends to it and onFooterRefresh appends to it. All three call getServerData
 * on a background thread, which builds its JSON request from the shared fields dataList, loadCount
 * and getListViewCount plus the user and class identity. Each outcome becomes a message code that
 * handler turns into toasts, hiding the mask, showing the add button, or closing the screen.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.es.es_edu.adapter.Class_Share_Adapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassShare_Entity;
import com.es.es_edu.service.ClassNoticeList_Service;
import com.es.es_edu.service.ClassShareList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassShare_Activity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private Button btnBack,btnAdd;
	/**
	 * Bound to the adapter. Header and footer refresh change it in place, while initData swaps in
	 * a new list and a new adapter. Its first element's id is sent as firstRecordId.
	 */
	private List<ClassShare_Entity> dataList = null;
	private Class_Share_Adapter adapter;
	/**
	 * Message codes posted to handler. Header and footer refresh post 0 on success, which falls
	 * into the default branch and does nothing.
	 */
	private static final int LOAD_DATA_FINISH = 200;
	private static final int NO_MORE_DATA = 300;
	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	private static final int NO_NEWER_DATA = 600;
	/**
	 * Request codes used to tell the detail screen's result apart from the add screen's.
	 */
	private static final int DETAIL_CODE = 11;
	private static final int ADD_CODE = 22;
	
	private int pageSize = 10;
	private String loginName;
	private Intent intent = null;
	
	private String userType = "";
	/**
	 * Every initData result branch sets this to true before posting, so the mask is hidden once
	 * the first load has answered.
	 */
	boolean flag = false;
	/**
	 * Set by NO_MORE_DATA and cleared by initData. While it is true, footer refresh stops
	 * advancing loadCount.
	 */
	boolean loadAllDatafinish = false;
	/**
	 * Page counter sent to the server. It is 0 for the first load and is raised by each footer
	 * refresh until all data has loaded.
	 */
	private int loadCount = 0;
	
	private RelativeLayout MLMash;//遮罩
	
	int listViewCount = 0;
	/**
	 * Set to the shown item count plus one before a reload, for example 13 when 12 rows are shown.
	 * It is sent once and then reset to 0 by getServerData.
	 */
	int getListViewCount = 0;
	
	private GetUserInfo userInfo = null;
	private String classID = "";
	private String mStudentId = "";//孩子的Id，没有不传
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_share);
		
		initUI();
		
		initData();

	}
	
	/**
	 * The handler is created on the UI thread, so the background tasks' results are applied there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if(flag){
					MLMash.setVisibility(View.GONE);
				}
				
				// The add button is revealed only after the server's response reports a
				// teacher-type userType.
				if(UserRight.isTchRole(userType)){//如果没有返回userType，获取不了录入权限。
					btnAdd.setVisibility(View.VISIBLE);
					btnAdd.setEnabled(true);
				}
				
				if (dataList.size() <= 0) {
					Toast.makeText(ClassShare_Activity.this, "无记录！",
							Toast.LENGTH_SHORT).show();

				}
				
				break;
				
			case NO_MORE_DATA://没有更多显示
				loadAllDatafinish = true;
				Toast.makeText(ClassShare_Activity.this, "没有更多数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA://无记录显示
				Toast.makeText(ClassShare_Activity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR://服务器错误
				Toast.makeText(ClassShare_Activity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				// Empty responses from header or footer refresh also land here, so any failed
				// request closes the screen.
				ClassShare_Activity.this.finish();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(ClassShare_Activity.this, "没有更新的数据了！",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	

	private void initUI() {
		ExitApplication.getInstance().addActivity(this);//退出应用
		
		classID = getIntent().getStringExtra("classID");//获取班级ID。
		dataList = new ArrayList<ClassShare_Entity>();
		
		// The default empty string means no mStudentId key is added to the request.
		mStudentId = getSharedPreferences("sharedata", MODE_PRIVATE)
                .getString("student_id", "");//获取孩子ID，没有，返回空。
		
		userInfo = new GetUserInfo(this);
		loginName = userInfo.getLoginName();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView1);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button)findViewById(R.id.btnAdd);
		mListView = (ListView) findViewById(R.id.classShare_listView);
		MLMash = (RelativeLayout)findViewById(R.id.layout_Mash);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClassShare_Entity temp = (ClassShare_Entity) parent
						.getItemAtPosition(position);

				String shareId = temp.getId();
				// A row without an id shows an error toast instead of opening the detail screen.
				if (!TextUtils.isEmpty(shareId)) {
					intent = new Intent(ClassShare_Activity.this,
							ClassShareDetailActivity.class);
					intent.putExtra("shareId", shareId);
					
					/*
					 * 记住获取的是分享的userName,不是获取登录用户的名称
					 */
					
					intent.putExtra("share_title", temp.getTitle());
					intent.putExtra("share_userName", temp.getUserName());
					intent.putExtra("share_type", temp.getFileType());
					intent.putExtra("share_addDate", temp.getAddDate());
					intent.putExtra("share_linkUrl", temp.getLinkUrl());
					// The detail screen is opened for a result so that a successful change there
					// can trigger a full reload.
					startActivityForResult(intent, DETAIL_CODE);
				} else {
					Toast.makeText(ClassShare_Activity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		// Add stays hidden and disabled until LOAD_DATA_FINISH confirms a teacher role.
		btnAdd.setEnabled(false);
		btnAdd.setVisibility(View.GONE);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen must reply with code 200 and the exact string "seccess". The add
		// screen is checked against its own RESULT_CODE and "success".
		if (requestCode == DETAIL_CODE && resultCode == 200) {
			if(data.getExtras().getString("result").equals("seccess")){//返回reslut_code为200,并且返回数据是“seccess”,重新刷新该页面
				
				if(adapter !=null){
					getListViewCount = adapter.getCount() + 1;
				}
				
				// loadCount is reset so the reload asks for the first page again.
				loadCount = 0;
				initData();
			}
		}else if(requestCode == ADD_CODE && resultCode == AddClassShare_Activity.RESULT_CODE){
			if(data.getExtras().getString("result").equals("success")){
				
				if(adapter !=null){
					getListViewCount = adapter.getCount() + 1;
				}
				
				loadCount = 0;
				initData();
			}
		}
	}
	
	/**
	 * Does nothing when loginName is empty. Otherwise it fetches the first page and rebuilds the
	 * adapter from the parsed response.
	 */
	private void initData() {
		/*
		 * 初始化页面数据，从服务器获取班级共享列表
		 */
		
		loadAllDatafinish = false;
		if (!TextUtils.isEmpty(loginName)) {
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					/*
					 * 获取服务器数据
					 */
					
				    String  result = getServerData("false");
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						
						// An empty result covers both a network failure and any exception inside
						// getServerData, because result stays "".
						if(TextUtils.isEmpty(result)){//服务器错误
							flag = true;
							handler.sendEmptyMessage(SERVER_ERROR);
						}else if(result.equals("NONE_DATA")){//无数据
							flag = true;
							handler.sendEmptyMessage(NONE_DATA);
						}else{
							dataList = ClassShareList_Service.getClassShareList(result);
							
							// The same response supplies both the rows and the user type.
							userType = ClassNoticeList_Service.getUserType(result);//获取用户身份类型
							
							adapter = new Class_Share_Adapter(
									ClassShare_Activity.this, dataList);
							mListView.setAdapter(adapter);
							flag = true;
							handler.sendEmptyMessage(LOAD_DATA_FINISH);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						// A parse failure is reported as a server error and therefore closes the
						// screen.
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}

			}.execute();
		}
	}
	
	
	
	
	/**
	 * Runs on a background thread and returns "" on any exception. isLoadNewData is "true" only
	 * for pull-down refresh.
	 */
	private String getServerData(String isLoadNewData){
		/*
		 * 获取服务器数据
		 * 
		 * 参数：isLoadNewData-是否加载更新的数据
		 */
		String result  = "";
		try{
			//告诉服务器。firstRecordId
			String firstRecordId = "";
			// firstRecordId is the id of the topmost row, or empty when nothing is loaded yet.
			if(dataList.size() > 0){
				firstRecordId = dataList.get(0).getId().trim();
			}
		    JSONObject ClientKey = new JSONObject();
		    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ClassShare_Activity.this));
		    ClientKey.put("userId", userInfo.getId());//告诉服务器
		    ClientKey.put("loginName",userInfo.getLoginName());//告诉服务器登录用户名
		    ClientKey.put("classId",classID);//加入classID作为参数，告诉服务器。
		    ClientKey.put("pageSize", pageSize);
		    ClientKey.put("loadCount", loadCount);//加载次数
		    ClientKey.put("firstRecordId", firstRecordId);//第一条记录ID
		    
		    ClientKey.put("isLoadNewData", isLoadNewData);//是否加载最新数据
		    
		   //作为刷新的参数
		    ClientKey.put("getListViewCount", getListViewCount);
		    
		    //如果孩子ID不为空，则传给服务器，让服务器判断是家长登录
		    if(!TextUtils.isEmpty(mStudentId)){
		    	ClientKey.put("mStudentId", mStudentId);
		    }
		    
		    String classifyName = "Children";
			String action = "getClassShareListAction";
			String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MyClass/GetClassShareList.ashx";
			result = NetUtils.PostDataToServer(requestUrl,action,ClientKey,classifyName);
		    
		    // The reset is skipped if the post throws, so the count is sent again on the next
		    // request.
		    getListViewCount=0;//当成功获取服务器数据后，getListViewCount为0			
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		return result;
	}

	/**
	 * Appends the next page. loadCount rises before the request, so after a first load at 0 the
	 * first pull-up sends 1 and the second sends 2. After NO_MORE_DATA, later pulls resend the
	 * same count.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		/*
		 * 上拉加载更多
		 */
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				if(!loadAllDatafinish){
					loadCount ++;
				}
				
				try{
					result = getServerData("false");
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				List<ClassShare_Entity> virtualData = new ArrayList<ClassShare_Entity>();
				int code = 0;
				if(TextUtils.isEmpty(result)){
					code = SERVER_ERROR;
				}else if(result.equals("NONE_DATA")){
					// "NONE_DATA" here means the pages are exhausted, not that the class has no
					// shares.
					code = NO_MORE_DATA;
				}else{
					try{
						virtualData = ClassShareList_Service.getClassShareList(result);
						dataList.addAll(virtualData);
						// The adapter can still be null when the first load returned NONE_DATA. In
						// that case it is created over the now-filled list.
						if(adapter == null){
							adapter = new Class_Share_Adapter(
									ClassShare_Activity.this, dataList);
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// The footer spinner is stopped in every branch, including parse failures, before
				// the code is posted.
				mPullToRefreshView.onFooterRefreshComplete();
				 handler.sendEmptyMessage(code);
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Fetches entries newer than firstRecordId and inserts them at index 0, so the newest entries
	 * stay on top. loadCount is left unchanged.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		/*
		 * 下拉刷新，加载最新数据
		 */
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try{
					result = getServerData("true");
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				List<ClassShare_Entity> virtualData = new ArrayList<ClassShare_Entity>();
				int code = 0;
				if(TextUtils.isEmpty(result)){
					code = SERVER_ERROR;
				}else if(result.equals("NONE_DATA")){
					// An empty answer to a pull-down is only a notice, not an error.
					code = NO_NEWER_DATA;
				}else{
					try{
						virtualData = ClassShareList_Service.getClassShareList(result);
						dataList.addAll(0, virtualData);
						if(adapter == null){
							adapter = new Class_Share_Adapter(
									ClassShare_Activity.this, dataList);
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				mPullToRefreshView.onHeaderRefreshComplete();
				 handler.sendEmptyMessage(code);
				super.onPostExecute(result);
			}
		}.execute();
		
		
	}

	@Override
	public void onClick(View v) {
		/*
		 * 添加班级共享
		 */
		switch (v.getId()) {
					
		case R.id.btnBack:
			ClassShare_Activity.this.finish();
			break;
		case R.id.btnAdd:
			// The add screen is opened for a result so that a successful add reloads the list.
			intent = new Intent(ClassShare_Activity.this, AddClassShare_Activity.class);
			startActivityForResult(intent, ADD_CODE);
			break;
		default:
			break;
		}
	}

}
