/*
 * Lists the students of the class whose ID arrives in the "classID" intent extra, and opens
 * IoInfoActivity for the tapped student. onCreate registers the activity with ExitApplication,
 * wires the views in initUI, then calls initData. initData posts a request in the background,
 * parses the string reply into the list and binds it to the ListView. Failures and empty results
 * are reported through the handler as short toasts.
 */
package com.es.es_edu.ui.me.io;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.ChsStudentAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChsStudentActivity extends Activity {
	private Button btnBack = null;
	private ListView listView = null;
	private List<UserInfo_Entity> list = null;// 学生列表
	private ChsStudentAdapter adapter = null;
	/**
	 * Filled from the "classID" intent extra in initUI and sent as slctClassId, so initUI must run
	 * before initData.
	 */
	private String slctClassID = "";
	private GetUserInfo userInfo = null;
	private final static int SERVER_NO_DATA = 10;
	private final static int SERVER_ERROR = 11;

	/**
	 * Lets the request's outcome be shown as a toast on the main thread; any other message code is
	 * ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_NO_DATA:
				Toast.makeText(ChsStudentActivity.this, "无记录!",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(ChsStudentActivity.this, "服务器错误!",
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
		setContentView(R.layout.activity_chs_student);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		initData();
	}

	private void initUI() {
		slctClassID = getIntent().getStringExtra("classID");
		list = new ArrayList<UserInfo_Entity>();
		userInfo = new GetUserInfo(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's entity comes back from the adapter, and its id becomes the "studentId"
				// extra that IoInfoActivity reads.
				UserInfo_Entity temp = (UserInfo_Entity) parent
						.getItemAtPosition(position);
				String mId = temp.getId();
				Intent intent = new Intent(ChsStudentActivity.this,
						IoInfoActivity.class);
				intent.putExtra("studentId", mId);// 学生id
				startActivity(intent);
			}

		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Stays "" if building the request or posting it throws, and onPostExecute treats
				// that the same as a server failure.
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ChsStudentActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("slctClassId", slctClassID);
					String classifyName = "Children";
					String action = "getSutdentList";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyClass/GetClassInfo.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("DDDD", result);
				try {
					// An empty reply means SERVER_ERROR. Any other reply replaces the list and
					// binds a new adapter even when it has zero students, after which the "no
					// record" toast is raised.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						list = UserInfo_Service.getStudentList(result);
						adapter = new ChsStudentAdapter(ChsStudentActivity.this,
								list);
						listView.setAdapter(adapter);
						if (list.size() <= 0) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}
}
