/*
 * Shows the questions of one test paper, named by the "pager_id" extra, in a pull-to-refresh list
 * that asks the server for ten rows per request. initData runs once from onCreate and replaces
 * list with the first page. Pulling up runs loadFooterData, which advances the shared loadCount,
 * requests the next page through getServerData and appends it to the same list the adapter holds.
 * Task callbacks post what codes to handler, which shows toasts, scrolls after a page load, or
 * opens the image viewer; pulling down only ends the refresh animation.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.ErrExamDtlAdapter;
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

public class ExamDetailActivity extends Activity {
	
	private String pager_id = "";

	private ListView listView;
	private ErrExamDtlAdapter adapter;
	private String errorResult = "";
	private Button btnBack;
	/**
	 * Page index sent as loadCount; it grows by one before each footer request and is rolled back
	 * when that request fails, so a retry asks for the same page again.
	 */
	private int loadCount = 0;
	private GetUserInfo userInfo=null;
	//刷新
	private PullToRefreshListView pull_refresh;
	/**
	 * Replaced by the parsed first page in initData, then grown in place by loadFooterData; the
	 * adapter must hold this same object for notifyDataSetChanged to show appended rows.
	 */
	private List<ErrorExamEntity> list =null;
	private int tempSize=0;
	private List<String> showImgs =null;
	private Intent intent =null;
	
	/**
	 * Public, and handler is passed to ErrExamDtlAdapter, so a message with this what and an image
	 * URL as obj opens DisplayExamImgActivity.
	 */
	public static final int CLICK_IMG_ACTION=99;
	private static final int SERVER_ERROR=11;
	private static final int IP_NOT_SET=12;
	private static final int UPDATE_LISTVIEW=13;
	private static final int SET_ERROR_MSG=14;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {//更新数据
			case SERVER_ERROR:
				Toast.makeText(ExamDetailActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				break;
			case CLICK_IMG_ACTION:
				showImgs= new ArrayList<String>();
				showImgs.clear();
				// obj must be non-null, since toString() is called on it; the single trimmed URL
				// becomes a one-element img_urls list.
				String url=msg.obj.toString().trim();//传过来的图片下载链接
				showImgs.add(new String(url));
				intent = new Intent(ExamDetailActivity.this,DisplayExamImgActivity.class);
				intent.putStringArrayListExtra("img_urls", (ArrayList<String>) showImgs);//把对象实例传给下一个activity
				startActivity(intent);
				break;
			case IP_NOT_SET:
				Toast.makeText(ExamDetailActivity.this, "成绩统计分析IP未配置!", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_LISTVIEW:
				listView.requestFocusFromTouch();//强制获取焦点
				// tempSize is the size of the last loaded page; this selects the position just
				// before the new rows.
				listView.setSelection(list.size()-tempSize-1);
				break;
			case SET_ERROR_MSG:
				// errorResult is read when the message is handled, so senders assign it before
				// posting SET_ERROR_MSG.
				Toast.makeText(ExamDetailActivity.this, errorResult, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_detail);
		ExitApplication.getInstance().addActivity(this);
		
		initUI();
		initData();
	}
	
	private void initUI(){
		// ExamErroListActivity sets this from the tapped row's test paper ID; getServerData sends
		// it as testPaperID.
		pager_id = this.getIntent().getStringExtra("pager_id");
		list=new ArrayList<ErrorExamEntity>();
		userInfo=new GetUserInfo(this);
		btnBack=(Button)findViewById(R.id.btnBack);
		
		pull_refresh = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		pull_refresh.setMode(Mode.BOTH);//设置上拉和下拉
		
		// The arguments false, true select only the footer loading layout, so these labels apply
		// to the pull-up gesture and leave the header labels unchanged.
		pull_refresh.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));//提示信息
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
	}
	
	/**
	 * Runs on the AsyncTask worker thread and posts tokenKey, userId, testPaperID, pageSize 10 and
	 * the current loadCount as the getExamDetail action; any exception yields an empty string,
	 * which callers report as a server error.
	 */
	private String getServerData() {//这里不能对UI进行任何操作
		String result="";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("testPaperID", pager_id);
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", loadCount);
			
			String classifyName = "Children";
			String action = "getExamDetail";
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
		new AsyncTask<String, Integer, String>() {  //异步加载数据

			@Override
			protected String doInBackground(String... params) {
				return getServerData();
			}
			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				int rStatus=0;
				Log.i("DDDD", result);
				try {
					// Branch order matters: an empty result means the request failed, the literal
					// IP_NOT_SET reply is checked next, and only other replies are parsed through
					// ExamErrorService.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("IP_NOT_SET")) {
						handler.sendEmptyMessage(IP_NOT_SET);
					}else{  
						if (ExamErrorService.getStatus(result).equals("true")) {
							// Replaces the list object, so a new adapter is built around it rather
							// than notifying the old one.
							list = ExamErrorService.getErrExamDetail(result);
							adapter = new ErrExamDtlAdapter(ExamDetailActivity.this, list,handler);
							listView.setAdapter(adapter);
						}else{ 
							errorResult = ExamErrorService.getErrorMsg(result);
							handler.sendEmptyMessage(SET_ERROR_MSG);
						}
				   }
				   pull_refresh.onRefreshComplete();
				   handler.sendEmptyMessage(rStatus);
					
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure lands here and is shown as a server error.
					handler.sendEmptyMessage(SERVER_ERROR);
				}	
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
				// Incremented before the request so getServerData sends the next page index; after
				// the first page loadCount goes from 0 to 1.
				loadCount++;
				String result = getServerData();
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("DDDD", result);
				// Ends the footer animation before parsing, so it stops even if the parsing below
				// throws.
				pull_refresh.onRefreshComplete();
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
					}else{
						if (ExamErrorService.getStatus(result).equals("true")) {
							virtualData = ExamErrorService.getErrExamDetail(result);
							// Kept for the UPDATE_LISTVIEW scroll, which needs the size of only
							// this page.
							tempSize = virtualData.size();
							list.addAll(virtualData);//把新加载的数据追加到列表末尾
							// adapter is still null when initData did not succeed, so the first
							// successful footer page creates it around list.
							if (adapter == null) {
								adapter = new ErrExamDtlAdapter(ExamDetailActivity.this, list, handler);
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
					handler.sendEmptyMessage(rStatus);
				} catch (Exception e) {
					e.printStackTrace();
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
