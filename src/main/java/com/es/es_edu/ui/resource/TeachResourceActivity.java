/*
 * Shows a paged list of teaching resources from the server, with keyword and three dropdown
 * filters. onCreate builds the UI and starts InitDataAsyncTask, which posts a JSON request through
 * getServerData. On its first successful reply it fills the filter spinners and the list.
 * Pull-down prepends records newer than the top row, and pull-up appends the next page; both go
 * through getServerData and report the outcome by sending a code to the handler. The search button
 * turns on isSearchData and reruns the initial task with filters. dataList, loadCount,
 * loadAllDatafinish and the selected IDs are shared by all these paths.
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

import com.es.es_edu.adapter.TeachRes_Adapter;
import com.es.es_edu.customanimation.PBAnimation;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Res_Edu_Entity;
import com.es.es_edu.entity.Res_Grade_Entity;
import com.es.es_edu.entity.Res_Learner_Entity;
import com.es.es_edu.entity.TeachRes_Entity;
import com.es.es_edu.service.TeachRes_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Registers itself as the click listener and as both the header and footer refresh listener, so
 * every user action is handled by a method of this class.
 */
public class TeachResourceActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private PullToRefreshView mPullToRefreshView;
	private Button btnBack,btnSearch;
	private ListView mListView;
	private EditText editKey;
	public static final int RESULT_CODE=200;
	public static final int HIDE_SEARCH_PB=700;
	
	//加载动画relayout
	private RelativeLayout layoutMash;
	private ImageView img_SearchingPb;
	/**
	 * Set true by the search button and not set back to false anywhere in this class, so
	 * afterwards both refresh directions also send the keyword and filter IDs.
	 */
	private boolean isSearchData=false;
	private String mKeyWords="";
	
	//下拉列表
	private Spinner spinnerEdu,spinnerGrade,spinnerLearner;
	private ArrayAdapter<Res_Edu_Entity> spinnerEduAdapter;
	private ArrayAdapter<Res_Grade_Entity> spinnerGradeAdapter;
	private ArrayAdapter<Res_Learner_Entity> spinnerLearnerAdapter;
	private List<Res_Edu_Entity> list_Edu=null;
	private List<Res_Grade_Entity> list_Grade=null;
	private List<Res_Learner_Entity> list_Learner=null;
	/**
	 * Start empty and are then set by the spinner listeners to the id of the chosen entity. The
	 * search button compares them with "0", and an empty string is not equal to "0".
	 */
	private String selectedEduID="";
	private String selectedGradeID="";
	private String selectedLearnerID="";

	//适配器启用
	private TeachRes_Adapter adapter;
	/**
	 * The adapter holds this list. Footer refresh appends to it, header refresh inserts at index
	 * 0, and the initial task replaces the reference with a freshly parsed list.
	 */
	private List<TeachRes_Entity> dataList=null;
	private String requestUrl,requestServerString;
	private int pageSize = 10; 
	boolean flag=false;
	/**
	 * Set when a footer refresh gets NONE_DATA. From then on, footer refreshes stop advancing
	 * loadCount and ask for the same page again. A new search resets it.
	 */
	boolean loadAllDatafinish = false;
	// 分页加载用到参数
	private int loadCount = 0; // 服务器用到参数
	private int getListViewCount = 0;

	// 登录
	private String loginName = "";
	private GetUserInfo userInfo=null ;

	/**
	 * Makes the spinners fill only on the first successful initial load, so a later search keeps
	 * the filter lists and the user's choices.
	 */
	private boolean isFirst=true;

	//请求码
	private static final int LOAD_DATA_FINISH=100;
	private static final int NO_MORE_DATA = 300; // 没有更多数据
	private static final int NONE_DATA = 400; // server端返回没有数据行
	private static final int SERVER_ERROR = 500; // server端错误
	private static final int NO_NEWER_DATA = 600; // 服务器没有更多数据了
	private static final int START_PB_ANIM = 11;
	private static final int STOP_PB_ANIM = 22;
	
	/**
	 * The handler is created while the activity is built on the main thread, so these cases run on
	 * the UI thread even when a background task sends the code. Successful refreshes send 0, and 0
	 * matches no case.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case STOP_PB_ANIM:
				layoutMash.setVisibility(View.GONE);
				break;
				
			// Any empty reply from the initial load or from either refresh ends up here and closes
			// the screen.
			case SERVER_ERROR:
				Toast.makeText(TeachResourceActivity.this,"服务器错误！",Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			case NONE_DATA:
				Toast.makeText(TeachResourceActivity.this,"无记录！",Toast.LENGTH_SHORT).show();
				// Clears only when rows exist. After a first empty load the list is empty, so an
				// adapter that was never created is not touched.
				if(dataList.size()>0){
					dataList.clear();
					adapter.notifyDataSetChanged();
				}
				break;
				
			case NO_MORE_DATA:
				loadAllDatafinish = true;
				Toast.makeText(TeachResourceActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				break;
				
			case NO_NEWER_DATA:
				Toast.makeText(TeachResourceActivity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
				break;
				
			// Undoes what onClick set up for a search: it stops the rotation and re-enables the
			// search button.
			case HIDE_SEARCH_PB:
				PBAnimation.stopRotateAnmiation(img_SearchingPb);
				img_SearchingPb.clearAnimation();
				img_SearchingPb.setVisibility(View.GONE);
				btnSearch.setEnabled(true);
				break;
			}
			return false;
		}});
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_teach_resource);
			ExitApplication.getInstance().addActivity(this);
			//登录

			userInfo=new GetUserInfo(this);
			// initData loads nothing while this name is empty.
			loginName = userInfo.getLoginName();
			
			// Created before initUI and before any task, so the listeners and getServerData always
			// find a list, even an empty one.
			dataList = new ArrayList<TeachRes_Entity>();
			list_Edu = new ArrayList<Res_Edu_Entity>();
			list_Grade = new ArrayList<Res_Grade_Entity>();
			list_Learner = new ArrayList<Res_Learner_Entity>();
			
			initUI();
			initData(false);
		}

		private void initUI(){
			
			layoutMash=(RelativeLayout)findViewById(R.id.load_Mash);
			img_SearchingPb=(ImageView)findViewById(R.id.img_SearchingPb);

			spinnerEdu=(Spinner)findViewById(R.id.spinnerEdu);
			spinnerGrade=(Spinner)findViewById(R.id.spinnerGrade);
			spinnerLearner=(Spinner)findViewById(R.id.spinnerPerson);
			//选择事件
			spinnerEdu.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes list_Edu, the same list given to this spinner's adapter, so
					// the index and the entity stay aligned.
					selectedEduID=list_Edu.get(position).getId();
					/* 将mySpinner 显示*/ 
					parent.setVisibility(View.VISIBLE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					parent.setVisibility(View.VISIBLE);
				}
				
			});
			spinnerGrade.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					selectedGradeID=list_Grade.get(position).getId();
					/* 将mySpinner 显示*/ 
					parent.setVisibility(View.VISIBLE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					parent.setVisibility(View.VISIBLE);
				}
				
			});
			spinnerLearner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					selectedLearnerID=list_Learner.get(position).getId();
					/* 将mySpinner 显示*/ 
					parent.setVisibility(View.VISIBLE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					parent.setVisibility(View.VISIBLE);
				}
				
			});
			editKey=(EditText)findViewById(R.id.etSearch);
			btnSearch=(Button)findViewById(R.id.btnSearch);
			mPullToRefreshView=(PullToRefreshView)findViewById(R.id.teach_pull_refresh_view);
			btnBack=(Button)findViewById(R.id.btnBack);
			mListView=(ListView)findViewById(R.id.teachRes_listView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Takes the row's entity from the adapter and opens the detail screen only
					// when it has a non-empty id.
					TeachRes_Entity temp=(TeachRes_Entity)parent.getItemAtPosition(position);
					
					String res_Id=temp.getId();
					String res_title=temp.getTitle();
					String res_descrip=temp.getDescripe();
					String res_type=temp.getResType();
					String res_date=temp.getPublishDate();
					String res_url=temp.getResUrl();
					if(!TextUtils.isEmpty(res_Id)){
						Intent intent=new Intent(TeachResourceActivity.this, TeachResInfoActivity.class);
						intent.putExtra("res_Id", res_Id);
						intent.putExtra("res_title", res_title);
						intent.putExtra("res_descrip", res_descrip);
						intent.putExtra("res_type", res_type);
						intent.putExtra("res_date", res_date);
						intent.putExtra("res_url",res_url);
						Log.i("KKKK","res_url:"+res_url);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(TeachResourceActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					}
				}
			});

			editKey.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}});
			
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			btnSearch.setOnClickListener(this);
			btnBack.setOnClickListener(this);
		}
		
		/**
		 * Each call starts a new task on a new cached thread pool. initTask keeps only the latest
		 * task, for onDestroy.
		 */
		private void initData(boolean mIsSearch){
			if (!TextUtils.isEmpty(loginName)){
				initTask=new InitDataAsyncTask(mIsSearch);
				initTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
		
		//获取服务器数据
		private String getServerData(String isLoadNewData,String isSearch) {
			JSONObject ClientKey;
			try {
				String firstRecordId = "";
				// firstRecordId is the id of the top row. Header refresh uses it to ask for newer
				// rows, and it is "" while the list is empty.
				if (dataList.size() > 0) {
					firstRecordId = dataList.get(0).getId();
				}
				ClientKey = new JSONObject();
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
				ClientKey.put("userId", userInfo.getId());
				ClientKey.put("pageSize", pageSize);
				ClientKey.put("loadCount", loadCount);
				ClientKey.put("firstRecordId",firstRecordId);
				// isLoadNewData:true 表示加载比第一条新的数据
				ClientKey.put("isLoadNewData", isLoadNewData);
				// Set to "false" first and overwritten below only when isSearch is "true". Filter
				// IDs are trimmed before sending.
				ClientKey.put("isSearch", "false");

				if(isSearch.equals("true")){
					ClientKey.put("isSearch", "true");
					ClientKey.put("mKeyWords", mKeyWords);
					ClientKey.put("selectedEduID", selectedEduID.trim());
					ClientKey.put("selectedGradeID", selectedGradeID.trim());
					ClientKey.put("selectedLearnerID", selectedLearnerID.trim());
				}
				else{
					ClientKey.put("isSearch", "false");
				}	
				String classifyName = "Children";
				String action = "getTeachResNewList";
				// The endpoint is built from the server base URL stored with the user info.
				requestUrl = userInfo.getServerBaseURL()
						+ "/ESEduMobileURL/Resources/TeachRes.ashx";

				requestServerString = NetUtils.PostDataToServer(requestUrl,
						action, ClientKey, classifyName);
				// Reset after every request.
				getListViewCount = 0;
			} catch (Exception ex) {
				ex.printStackTrace();
				requestServerString = "";
			}
			return requestServerString;
		}
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
		
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					// Example: loadCount 2 becomes 3 and page 3 is requested. If the reply cannot
					// be parsed, onPostExecute lowers it back to 2, so the next pull retries page
					// 3.
					if (!loadAllDatafinish) {
						loadCount += 1;
					}
					String result = "";
					try {
						if(isSearchData)
							result=getServerData("false", "true");
						else
							result = getServerData("false", "false");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					List<TeachRes_Entity> returnEntitys = new ArrayList<TeachRes_Entity>();
					int resultState = 0;// 返回状态
					if (TextUtils.isEmpty(result)) {// 没有获取到数据
						resultState = SERVER_ERROR;// 服务器错误
					} else if (result.equals("NONE_DATA")) {
						// At the footer, NONE_DATA means the pages are exhausted, so the handler
						// sets loadAllDatafinish rather than clearing the list.
						resultState = NO_MORE_DATA;
					} else{
						// 获取数据
						try {
							List<TeachRes_Entity> virtualData = TeachRes_Service
									.getTeachResList(result);
							dataList.addAll(virtualData);
							// The adapter can still be null if the initial load failed or returned
							// nothing. It is created here around the current dataList.
							if (adapter == null) {
								adapter=new TeachRes_Adapter(TeachResourceActivity.this, dataList,mKeyWords);
								mListView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception ex) {
							ex.printStackTrace();
							if (!loadAllDatafinish)
								loadCount -= 1;
						}
					}
					// Completes the footer before handling the outcome, so the indicator closes
					// even on error.
					mPullToRefreshView.onFooterRefreshComplete();
					// 加载完成，结束下拉刷新
					handler.sendEmptyMessage(resultState);
					super.onPostExecute(result);
				}

			}.execute();
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = "";
					try {
						if(isSearchData)
							result = getServerData("true", "true");
						else
						{
							result = getServerData("true", "false");
						}	
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					List<TeachRes_Entity> returnEntitys = new ArrayList<TeachRes_Entity>();
					int resultState = 0;
					if (TextUtils.isEmpty(result)) {
						resultState = SERVER_ERROR;
					} else if (result.equals("NONE_DATA")) {
						resultState = NO_NEWER_DATA;
					} else if (result.equals("NONE_ACTION")) {
						resultState = SERVER_ERROR;
					} else {
						// 获取数据
						try {
							List<TeachRes_Entity> virtualData = TeachRes_Service.getTeachResList(result);
							// Inserting at index 0 keeps the returned rows in their received
							// order, ahead of the existing ones.
							dataList.addAll(0, virtualData);
							if (adapter == null) {
								adapter=new TeachRes_Adapter(TeachResourceActivity.this, dataList,mKeyWords);
								mListView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// 加载完成，结束下拉刷新
					mPullToRefreshView.onHeaderRefreshComplete();
					handler.sendEmptyMessage(resultState);
					super.onPostExecute(result);
				}
			}.execute();
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
				
			case R.id.btnSearch:
				String keyWords=editKey.getText().toString();
				// Search runs if there is a keyword or any filter ID differs from "0". Otherwise
				// the user is asked to pick a condition.
				if(!TextUtils.isEmpty(keyWords)||(!selectedEduID.equals("0"))||(!selectedGradeID.equals("0"))||(!selectedLearnerID.equals("0"))){
					isSearchData=true;
					mKeyWords=keyWords;
					// Paging restarts so that the search results begin at page 0 and a later
					// pull-up can advance again.
					loadCount = 0;
					loadAllDatafinish = false;
					//隐藏软键盘
					
					View view = getWindow().peekDecorView();
						if (view != null) {
							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
					img_SearchingPb.setVisibility(View.VISIBLE);
					PBAnimation.startRotateAnimation(img_SearchingPb);
					// The button stays disabled until the search task sends HIDE_SEARCH_PB.
					btnSearch.setEnabled(false);
					initData(true);
				}
				else
				{
					Toast.makeText(this, "至少选择一个查询条件！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
		private void closeAndFinish()
		{
			finish();
		}

		private InitDataAsyncTask initTask=null;
		/**
		 * Runs the first load and every search. mIsSearch chooses the request flags and which
		 * progress indicator to hide.
		 */
		class InitDataAsyncTask extends AsyncTask<String, Integer, String>{
			boolean mIsSearch=false;
			
			public InitDataAsyncTask(boolean mIsSearch) {
				this.mIsSearch=mIsSearch;
			}
			@Override
			protected String doInBackground(String... params) {
				String  result="";
				if(mIsSearch){
					result=getServerData("false", "true");
				}
				else
				{
					// Sent from the worker thread. The handler has no case for this code.
					handler.sendEmptyMessage(START_PB_ANIM);
					result=getServerData("false", "false");
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String   result) {
				Log.i("KKKK","result:"+result);
			try{	
				// The indicator is hidden before the reply is checked, so it goes away on every
				// outcome, including a parse failure.
				if(mIsSearch)
					//加载完成
					handler.sendEmptyMessage(HIDE_SEARCH_PB);
				else
					handler.sendEmptyMessage(STOP_PB_ANIM);
	
				if (TextUtils.isEmpty(result)) {
					flag = true;
					handler.sendEmptyMessage(SERVER_ERROR);
				} else if (result.equals("NONE_DATA")) {
					flag = true;
					handler.sendEmptyMessage(NONE_DATA);
				} else {
						// Replaces the reference, so the adapter made at 511 and later refreshes
						// work on this new list. The reply is parsed again by each
						// getTeachResConditionList call.
						dataList = TeachRes_Service.getTeachResConditionList(result).get(0).getList_TeachTes();
					
					if(isFirst){
						list_Edu=TeachRes_Service.getTeachResConditionList(result).get(0).getList_Edu();
						list_Grade=TeachRes_Service.getTeachResConditionList(result).get(0).getList_Grade();
						list_Learner=TeachRes_Service.getTeachResConditionList(result).get(0).getList_Learner();

						spinnerEduAdapter=new ArrayAdapter<Res_Edu_Entity>(TeachResourceActivity.this, android.R.layout.simple_spinner_item, list_Edu);
						spinnerEduAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerEdu.setAdapter(spinnerEduAdapter); 
						
						spinnerGradeAdapter=new ArrayAdapter<Res_Grade_Entity>(TeachResourceActivity.this, android.R.layout.simple_spinner_item, list_Grade);
						spinnerGradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerGrade.setAdapter(spinnerGradeAdapter); 
						
						spinnerLearnerAdapter=new ArrayAdapter<Res_Learner_Entity>(TeachResourceActivity.this, android.R.layout.simple_spinner_item, list_Learner);
						spinnerLearnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerLearner.setAdapter(spinnerLearnerAdapter); 
					}
					adapter=new TeachRes_Adapter(TeachResourceActivity.this, dataList,mKeyWords);
					mListView.setAdapter(adapter);
					flag = true;
					handler.sendEmptyMessage(LOAD_DATA_FINISH);
					isFirst=false;
					
				}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				super.onPostExecute(result);
			}
		};
		
		@Override
		protected void onDestroy() {
			// Only the latest initial or search task is cancelled. Refresh tasks are not kept in a
			// field.
			if (initTask != null
					&& initTask.getStatus() != AsyncTask.Status.FINISHED) {
				initTask.cancel(true);
			}
			super.onDestroy();
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			boolean isFinish=false;
			switch (keyCode) 
			{
				case KeyEvent.KEYCODE_BACK:
					// The first back press closes the screen. Repeats of a held key go to the
					// default handling.
					if (event.getRepeatCount() == 0)
					{
						closeAndFinish();
						isFinish=true;
					}
					else
					{
						isFinish= super.onKeyDown(keyCode, event);
					}
					break;
				default:
					isFinish= super.onKeyDown(keyCode, event);
			}
			
			return isFinish;
		}
}
