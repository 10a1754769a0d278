/*
 * Shows a teacher the student answers for one homework, filtered by a status spinner and fetched
 * from the server ten rows per page. intData fetches the page at the current loadCount on a
 * background thread and replaces the list and adapter; onFooterRefresh moves to the next page and
 * appends it. Responses that give no rows become message codes for the handler, which shows
 * toasts. The spinner, the footer pull and a reload after the detail screen all share loadCount,
 * correntState, list and adapter, and each resets or advances loadCount before it fetches.
 */
package com.es.es_edu.ui.myhomework.corrent;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.HwCorrentAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Sign_Entity;
import com.es.es_edu.entity.TchCorrentHwEntity;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.StuAnsDetailActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StuHwAnswerActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private final static int DETAIL_CODE = 1;
	
	/**
	 * Message codes posted to handler and matched on msg.what there.
	 */
	private final static int NONE_DATA = 10;
	private final static int NO_MORE_DATA = 20;
	private final static int NO_NEWER_DATA = 30;
	private final static int SERVER_ERROR = 50;
	
	private String homewordId = "";
	private String firstRecordDate = "";	
	
	private Button btnBack;
	private ListView listView;
	private PullToRefreshView refresh_view;
	
	private GetUserInfo userInfo = null;
	private Intent intent = null;
	private List<TchCorrentHwEntity> list = null;
	private HwCorrentAdapter adapter;
	
	private List<Sign_Entity> listState = null;
	private ArrayAdapter<Sign_Entity> spAdapter;
	private Spinner spinner;
	
	private String correntState = "0"; //批改状态 0已提交 1未提交 2已批改 3未批改
	/**
	 * Counts spinner selections so that the one made during setup can be told apart from the
	 * user's choices.
	 */
	private int count = 0;
	/**
	 * Zero-based page index sent with each request; with pageSize 10, a value of 2 asks for rows
	 * 20 to 29.
	 */
	private int loadCount = 0;
	
	/**
	 * While this is false, a footer load moves loadCount forward and steps it back if the request
	 * brings no rows.
	 */
	private boolean loadAllDatafinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_hw_answer);
		initUI();
		intData();
	}
	private void initUI() {
		ExitApplication.getInstance().addActivity(this);
		
		// Sent with every request and passed on to the detail screen.
		homewordId = getIntent().getStringExtra("homeworkId");
		
		userInfo = new GetUserInfo(this);
		list = new ArrayList<TchCorrentHwEntity>();
		
		listState = new ArrayList<Sign_Entity>();
		// The spinner shows these in this order, so the chosen position selects the entry whose
		// tags become the status filter.
		listState.add(new Sign_Entity("0", "已交作业", "0", false));
		listState.add(new Sign_Entity("1", "未交作业", "1", false));
		listState.add(new Sign_Entity("2", "已批改", "2", false));
		listState.add(new Sign_Entity("3", "未批改", "3", false));
		
		btnBack = (Button) findViewById(R.id.btnBack);
		listView = (ListView) findViewById(R.id.listView);
		refresh_view = (PullToRefreshView) findViewById(R.id.refresh_view);
		
		spinner = (Spinner) findViewById(R.id.spinnerStatus);
		spAdapter = new ArrayAdapter<Sign_Entity>(this, android.R.layout.simple_spinner_item, listState);
		{
			spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spAdapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Sign_Entity temp = (Sign_Entity) parent.getItemAtPosition(position);
					correntState = temp.getTags().trim();
					// A new filter starts again from the first page.
					loadCount = 0;
					// the first selection fires on setup; onCreate already loads the data
					if (count != 0) {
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
		}
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TchCorrentHwEntity temp = (TchCorrentHwEntity)parent.getItemAtPosition(position);
		
				String temp_sbmt = temp.getIsSubmitHw().trim();
			
				// Only a student whose submit flag is exactly "true" (after trimming) opens the
				// detail screen; anyone else gets a toast.
				if(!TextUtils.isEmpty(temp_sbmt) && temp_sbmt.equals("true"))
				{
					intent = new Intent(StuHwAnswerActivity.this, StuAnsDetailActivity.class);
					intent.putExtra("is_teacher", true);
					intent.putExtra("studentId",temp.getId());
					intent.putExtra("studentName", temp.getStuName());
					intent.putExtra("studentImg", temp.getStuImgUrl());
					intent.putExtra("homeworkId", homewordId);
					
					String tempStatus = temp.getIsCorrented().trim();
					if (!TextUtils.isEmpty(tempStatus) && tempStatus.equals("true")) 
					{
						intent.putExtra("isCorrented",true);
					}
					else
					{
						intent.putExtra("isCorrented",false);
					}
					intent.putExtra("addDate", temp.getDate());
					// The result comes back to onActivityResult under DETAIL_CODE.
					startActivityForResult(intent, DETAIL_CODE);
				}
				else
				{
					Toast.makeText(StuHwAnswerActivity.this,"该学生未提交作业！",Toast.LENGTH_SHORT).show();
				}
			}
		});
		// This activity handles both pull directions; see onHeaderRefresh and onFooterRefresh.
		refresh_view.setOnHeaderRefreshListener(this);
		refresh_view.setOnFooterRefreshListener(this);
	}
	/**
	 * Fetches the page at the current loadCount, which callers reset to 0 first. On success it
	 * builds a new list and a new adapter, so rows added by earlier footer loads are replaced. A
	 * parse exception is only printed, and the old rows stay.
	 */
	private void intData() {
		new AsyncTask<String, Integer, String>(){

			@Override
			protected String doInBackground(String... params) {
				// The string "false" is sent as isLoadNewData.
				return getServerData("false");
			}

			@Override
			protected void onPostExecute(String result) {
		 		super.onPostExecute(result);
		 		Log.i("BBBB", "result:" + result);
		 		try {
		 			if (TextUtils.isEmpty(result)) 
					{
		 				handler.sendEmptyMessage(SERVER_ERROR);
					}
		 			else
		 			{
				 		if (result.equals("NONE_DATA")) 
						{
							handler.sendEmptyMessage(NONE_DATA);
							
						}
						else
						{
							list = Main_HomeWorkService.getStuAnswerList(result);
			 				adapter = new HwCorrentAdapter(StuHwAnswerActivity.this, list);
			 				listView.setAdapter(adapter);
						}
		 			}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.execute();
	}
	
	/**
	 * Runs on a background thread. It builds the JSON request from the user, homework, page and
	 * status filter, posts it with action getStuAnswerList, and returns the raw reply. If anything
	 * throws, it returns "", which callers treat as a server error.
	 */
	private String getServerData(String isLoadNewData)
	{
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(StuHwAnswerActivity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("homeworkId", homewordId);
			ClientKey.put("pageSize", 10);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordDate", firstRecordDate);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", 0);
			// The status filter chosen in the spinner goes out under the key witchStatus.
			ClientKey.put("witchStatus", correntState);
			String classifyName = "Children";
			String action = "getStuAnswerList";
			
			String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/CorrentHomework.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// Advances to the next page before the request. For example, after the first page,
				// loadCount goes from 0 to 1.
				if(!loadAllDatafinish)
				{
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
				Log.i("BBBB", "result:" + result);
				// On success this stays 0. No handler case matches 0, so no toast is shown.
				int resultState = 0;
				if (TextUtils.isEmpty(result)) 
				{
					// Undoes the step taken in doInBackground so the next pull asks for the same
					// page again; for example, loadCount goes 1 to 2, the reply is empty, and it
					// goes back to 1.
					if (!loadAllDatafinish) loadCount--;
					resultState = SERVER_ERROR;
				}
				else
				{
					if (result.equals("NONE_DATA")) 
					{
						// Reaching the end of the data is reported as NO_MORE_DATA, not NONE_DATA,
						// so the rows already shown stay.
						resultState = NO_MORE_DATA;
						if (!loadAllDatafinish) loadCount--;
					}
					else 
					{
						try {
							List<TchCorrentHwEntity> virtualData = Main_HomeWorkService.getStuAnswerList(result);
							// Appends to the list the adapter was built on, creating the adapter
							// if no earlier load did, so notifying it shows the new rows.
							list.addAll(virtualData);
							if (adapter == null) {
								adapter = new HwCorrentAdapter(StuHwAnswerActivity.this, list);
								listView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Closes the footer indicator whatever the outcome, before the toast is posted.
				refresh_view.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull only closes its indicator and fetches nothing.
		refresh_view.onHeaderRefreshComplete();
	}
	
	/**
	 * Created with the activity on the main thread, so the toasts it shows run on the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) 
			{
				case NONE_DATA:
					// The list is only non-empty after intData or a footer load has set the adapter,
					// so this guard keeps notifyDataSetChanged off an adapter that is still null.
					if(list.size() > 0)
					{
						// When a filter has no answers, the previous filter's rows are removed
						// instead of staying on screen.
						list.clear();
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(StuHwAnswerActivity.this, "没有学生提交作业，请稍后查看！", Toast.LENGTH_SHORT).show();
				break;
			
				case NO_MORE_DATA:
					Toast.makeText(StuHwAnswerActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				break;
				
				case NO_NEWER_DATA:
					Toast.makeText(StuHwAnswerActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				break;
					
				case SERVER_ERROR:
					Toast.makeText(StuHwAnswerActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
				
				default:
				break;	
				}
			// Returning false lets Handler.handleMessage run as well, and by default it does
			// nothing.
			return false;
			}
		});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the first page only when the detail request ends with result code 200.
		if (requestCode == DETAIL_CODE && resultCode == 200) {
			loadCount = 0;
			intData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void finishThisActivity()
	{
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		// Always reports 200 with "result" set to "success" to the screen that opened this one.
		setResult(200, intent);
		finish();
	}
}
