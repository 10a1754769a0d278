/*
 * Lists the error-exam entries of one course, named by the "subject_name" extra, in a
 * pull-to-refresh list paged ten rows at a time, and opens ExamDetailActivity for a tapped row.
 * initData loads the first page into list. Pulling up runs loadFooterData, which advances the
 * shared loadCount, fetches through getServerData and appends to the list the adapter holds, while
 * pulling down only ends the animation. Worker threads hand results to onPostExecute, which posts
 * what codes to handler for toasts and for the scroll after a page load.
 */
package com.es.es_edu.ui.myclass.errexam;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.ErrorExamAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ErrorExamEntity;
import com.es.es_edu.service.ExamErrorService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExamErroListActivity extends Activity {
	
	private ListView listView;
	private ErrorExamAdapter adapter;
	private Button btnBack;
	private GetUserInfo userInfo=null;
	//刷新
	private PullToRefreshListView pull_refresh;
	private List<ErrorExamEntity> list;
	private int tempSize=0;
	/**
	 * Page index sent as loadCount; it advances only while loadAllDatafinish is false and is
	 * rolled back after any failed footer request, so the next pull-up asks for the same page.
	 */
	private int loadCount = 0;
	private String subject_name = "";
	private String errorResult = "";
	private boolean loadAllDatafinish = false;
	

	private static final int SERVER_ERROR=11;
	private static final int SET_ERROR_MSG=12;
	private static final int IP_NOT_SET=13;
	private static final int UPDATE_LISTVIEW=14;
	/**
	 * Created on the main thread with the activity, so toasts and list scrolling in handleMessage
	 * run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {//更新数据
			case SERVER_ERROR:
				Toast.makeText(ExamErroListActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				break;
			case IP_NOT_SET:
				Toast.makeText(ExamErroListActivity.this, "成绩统计分析IP地址未配置,请与管理员联系!", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_LISTVIEW:
				listView.requestFocusFromTouch();//强制获取焦点
				// tempSize is the size of the last loaded page; this selects the first newly
				// appended row, counting the list's header views.
				listView.setSelection(listView.getHeaderViewsCount() + list.size() - tempSize);
				break;
			case SET_ERROR_MSG:
				// errorResult is read when the message is handled, so senders assign it before
				// posting SET_ERROR_MSG.
				Toast.makeText(ExamErroListActivity.this, errorResult, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_erro_list);
		ExitApplication.getInstance().addActivity(this);
		
		initUI();
		initData();		

	}
	private void initUI(){
		// Sent as courseName in every request getServerData builds.
		subject_name = this.getIntent().getStringExtra("subject_name");
		list=new ArrayList<ErrorExamEntity>();
		userInfo=new GetUserInfo(this);
		btnBack=(Button)findViewById(R.id.btnBack);
		
		pull_refresh = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		pull_refresh.setMode(Mode.BOTH);//设置上拉和下拉
		//提示信息
		pull_refresh.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
	   	pull_refresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.data_loading));
	   	pull_refresh.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
	   	
	   	pull_refresh.setOnRefreshListener(new OnRefreshListener<ListView>() {//刷新执行动作

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE //时间信息
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新标签  
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Which end is showing tells the two gestures apart: the header means pull-down,
				// the footer means pull-up for the next page.
				if(pull_refresh.isHeaderShown()){//下拉刷新
					new GetHeadDataTask().execute();
				}else if (pull_refresh.isFooterShown()) {//上拉加载更多
					loadFooterData();
				}
			}
	   		
	   	});
	   	
	   	pull_refresh.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				
			}
		});
	   	listView = pull_refresh.getRefreshableView();
	   	btnBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	   	
	   	listView.setOnItemClickListener(new OnItemClickListener() {//详情跳转

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition resolves position through the list view's adapter, so the
				// header views counted in position do not shift the row that is read.
				ErrorExamEntity temp = (ErrorExamEntity)parent.getItemAtPosition(position);
                String pager_id=temp.getTestPaperID().toString().trim();                
                Intent intent = new Intent(ExamErroListActivity.this,ExamDetailActivity.class);
                // ExamDetailActivity reads this extra as its pager_id and sends it to the server
                // as testPaperID.
                intent.putExtra("pager_id", pager_id);
                startActivity(intent);
			}
		});
	   	
	}
	
	/**
	 * Runs on the worker thread and posts tokenKey, userId, courseName, pageSize 10 and the
	 * current loadCount as the getErrorExamList action; an exception yields an empty string, which
	 * callers treat as a server error.
	 */
	private String getServerData() {//这里不能对UI进行任何操作
		String result="";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("courseName", subject_name);
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", loadCount);
			
			String classifyName = "Children";
			String action = "getErrorExamList";
			String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyExam/ErrorExam.ashx";
			result=NetUtils.PostDataToServer(requestUrl,action, ClientKey, classifyName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 加载数据
	 */
	private void initData(){		
		new AsyncTask<String, Integer, String>() {  

			@Override
			protected String doInBackground(String... params) {
				return getServerData();
			}
			
			protected void onPostExecute(String result) {
				Log.i("DDDD", result);				
				// Ends the refresh animation before parsing, so it stops even if the branches
				// below throw.
				pull_refresh.onRefreshComplete();
				try {
					int rStatus=0;
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("IP_NOT_SET")) {
						handler.sendEmptyMessage(IP_NOT_SET);
					}else{  
						if (ExamErrorService.getStatus(result).equals("true")) {
							// Replaces the list object, so a new adapter is built around it
							// instead of notifying the old one.
							list = ExamErrorService.getErrExamList(result);
							adapter = new ErrorExamAdapter(ExamErroListActivity.this, list);
							listView.setAdapter(adapter);
						}else{ 
							errorResult = ExamErrorService.getErrorMsg(result);
							handler.sendEmptyMessage(SET_ERROR_MSG);
						}
				   }
				   handler.sendEmptyMessage(rStatus);				
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure lands here and is shown as a server error.
					handler.sendEmptyMessage(SERVER_ERROR);
				}	
				super.onPostExecute(result);
			}	
		}.execute();		
	}
	
	
	
	/**
	 * 加载更多数据
	 */
	private void loadFooterData() {
			AsyncTask<Void, Void, String>footerTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// While loadAllDatafinish stays false, each pull-up moves to the next page; after
				// the first page loadCount goes from 0 to 1.
				if(!loadAllDatafinish){
					loadCount++;
				}
				String result = "";
				// A throw here also leaves an empty result, which onPostExecute reports as a
				// server error.
				try {
					result = getServerData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				Log.i("DDDD", result);
				try {
					List<ErrorExamEntity> virtualData= new ArrayList<ErrorExamEntity>();
					int rStatus=0;
					if (TextUtils.isEmpty(result)) {
						// Undo the increment so the next pull-up retries this page.
						loadCount--;
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("IP_NOT_SET")) {
						loadCount--;
						handler.sendEmptyMessage(IP_NOT_SET);
					} else {
						if (ExamErrorService.getStatus(result).equals("true")) {
							virtualData = ExamErrorService.getErrExamList(result);
							// Kept for the UPDATE_LISTVIEW scroll, which needs the size of only
							// this page.
							tempSize = virtualData.size();
							list.addAll(virtualData);//把新加载的数据追加到列表末尾
							// adapter is still null when the first load did not succeed, so the
							// first successful footer page creates it around list.
							if (adapter == null) {
								adapter = new ErrorExamAdapter(ExamErroListActivity.this, list);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							handler.sendEmptyMessage(UPDATE_LISTVIEW);
						} else { 
							loadCount--;
							errorResult = ExamErrorService.getErrorMsg(result);
							handler.sendEmptyMessage(SET_ERROR_MSG);
						}
					}
					// Inside the try; the catch also ends the refresh if parsing throws.
					pull_refresh.onRefreshComplete();//上下拉更新完成返回
					handler.sendEmptyMessage(rStatus);
				}catch (Exception e) {
					e.printStackTrace();
					// A parse failure counts as a failed page, so the index is rolled back and the
					// next pull-up retries it.
					loadCount--;
					pull_refresh.onRefreshComplete();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
				super.onPostExecute(result);

			}

		};
		footerTask.execute();
	}

	/**
	 * Loads nothing; its only effect is to end the pull-down refresh animation from onPostExecute
	 * on the main thread.
	 */
	private class GetHeadDataTask extends AsyncTask<Void, Void, String> {//下拉刷新异步任务

		@Override
		protected String doInBackground(Void... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			pull_refresh.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

}
