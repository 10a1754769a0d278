/*
 * Shows per-school user counts, with a spinner for picking a school and an "all" entry with an
 * empty id at the top. onCreate starts two independent loads: the school list for the spinner and
 * a GetSysUser request for all schools. Each later spinner selection starts a new GetSysUser with
 * the chosen school id. Each task stores its raw response in mResult and signals handler. handler
 * parses that response into a fresh list adapter, or shows an error toast when the response is
 * empty.
 */
package com.es.es_edu.ui.me.statistics;

import android.app.Activity;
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

import com.es.es_edu.adapter.SysUserAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.SchoolEntity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.StatisticsSerivce;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 系统人统计
 *
 */
public class PersonStatistcsActivity extends Activity {
	private Spinner spnSchool;
	private ListView listView;
	private SysUserAdapter adapter;
	private Button btnBack;
	private GetUserInfo userInfo = null;
	private  List<UserInfo_Entity> list = null;
	private ArrayAdapter<SchoolEntity> spnSchoolAdapter;
	private List<SchoolEntity> listSchool = null;
	private String selectSchoolId = "" ;
	/**
	 * Counts spinner selections so that the one fired when the adapter is first set is ignored.
	 */
	private int count = 0;
	/**
	 * An AsyncTask can run only once, so a new GetSysUser is created for each load; this field
	 * just holds the latest one.
	 */
	private GetSysUser sysUserTask = null;
	private final static int SERVER_ERROR = 11;
	private final static int UPDATE_USER_DATA = 12;
	/**
	 * Raw response handed from GetSysUser to handler. When tasks overlap, the one that finishes
	 * last decides what is shown.
	 */
	private String mResult = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_statistcs);
		ExitApplication.getInstance().addActivity(this);
		InitUI();
		getSchoolList();
		sysUserTask = new GetSysUser("");
		sysUserTask.execute();
	}

	private void InitUI() {
		count = 0;
		list = new ArrayList<UserInfo_Entity>();
		listSchool = new ArrayList<SchoolEntity>();
		userInfo = new GetUserInfo(this);
		btnBack = (Button)findViewById(R.id.btnBack);
		spnSchool = (Spinner)findViewById(R.id.spnSchool);
		listView = (ListView)findViewById(R.id.listView);
		// Fixed first entry whose empty id is sent as schoolId for all schools; the server's
		// schools are appended after it.
		listSchool.add(new SchoolEntity("", "全部"));
		spnSchool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("KKKK", "count:" + count);
				if (listSchool.size() > 0) {
					// position indexes listSchool directly, which matches because the spinner
					// adapter is built on this same list.
					selectSchoolId = listSchool.get(position).getId();
				}else {
					selectSchoolId = "";
				}
				// the first selection comes from setting the adapter; onCreate already loaded that data
				if (count == 0) {
					count++;
				}else{
					sysUserTask = new GetSysUser(selectSchoolId);
					sysUserTask.execute();
				}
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
				finish();
			}
		});
		
	}
	//getSchoolList
	private void getSchoolList()
	{
		// Fetches the schools. The spinner gets its adapter only on a non-empty response, so after
		// a failure it stays without items.
		new AsyncTask<String, Integer, String>(){

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					 JSONObject ClientKey = new JSONObject();
					 ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(PersonStatistcsActivity.this));
					 ClientKey.put("userId", userInfo.getId());
					 
					 String classifyName = "Children";
					 String action = "getSchoolList";
					 String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";
					 result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						if (!TextUtils.isEmpty(result))
						{
							// Appended rather than replaced, so the "all" entry stays at position
							// 0.
							listSchool.addAll(UserInfo_Service.getSchoolList(result));
							spnSchoolAdapter = new ArrayAdapter<SchoolEntity>(PersonStatistcsActivity.this, android.R.layout.simple_spinner_item,listSchool);
							spnSchoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnSchool.setAdapter(spnSchoolAdapter);
						}else {
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}
			}	
		}.execute();
	}
	
	class GetSysUser extends AsyncTask<String, Integer, String>
	{
		private String tempSchoolId;
		/**
		 * The school id is fixed at construction; the execute parameters are not used.
		 */
		public GetSysUser(String schoolId) {
			this.tempSchoolId = schoolId;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(PersonStatistcsActivity.this));
				ClientKey.put("userId", userInfo.getId());
				ClientKey.put("schoolId", tempSchoolId);
				String classifyName = "Children";
				String action = "getPerson";
				String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/UserInfo/OnLineStatistics_1.ashx";
				result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The result travels through a field rather than the message, so handler reads
			// whatever mResult holds when the message is handled.
			mResult = result;
			handler.sendEmptyMessage(UPDATE_USER_DATA);
			super.onPostExecute(result);
		}
	}
	
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(PersonStatistcsActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_USER_DATA:
				if (!TextUtils.isEmpty(mResult)) {
					try {
						// A parse failure is only logged, which leaves the previous adapter on
						// screen.
						list = StatisticsSerivce.getSymUserCount(mResult);
						adapter = new SysUserAdapter(PersonStatistcsActivity.this, list);
						listView.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PersonStatistcsActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback; here
			// that method is not overridden, so it does nothing.
			return false;
		}
	});
	
}
