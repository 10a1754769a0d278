/*
 * Loads the signed-in user's evaluation list from the server and opens a detail screen for the
 * tapped item. onCreate reads the stored user info, wires the back button and list, then calls
 * initData. initData posts the user's token, id, login name and type on a background thread and
 * builds the adapter from the reply on the UI thread. Empty or failed replies and "NONE_DATA" are
 * sent to the Handler, which shows a toast. When the detail screen returns RESULT_CODE with result
 * "seccess", initData runs again and the list is reloaded.
 */
package com.es.es_edu.ui.study.edu_evaluation;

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

import com.es.es_edu.adapter.EduEvalListAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserTypeEntity;
import com.es.es_edu.service.EduEval_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EduEvaluationActivity extends Activity{
	private Button btnBack;
	private ListView examList;
	private EduEvalListAdapter adapter;
	/**
	 * Replaced, not appended to, on each successful load, so a reload shows only the latest server
	 * rows.
	 */
	List<UserTypeEntity> list = new ArrayList<UserTypeEntity>();
	private GetUserInfo userInfo;// 用户登录信息实体类
	private Intent intent = null;
	private String userType = "";

	// 数据标示
	private static final int RESULT_CODE = 200;
	/**
	 * Request code for the detail screen; onActivityResult reloads only for this code paired with
	 * RESULT_CODE.
	 */
	private static final int REFRESH_DATA = 1;
	private static final int SERVER_NO_DATA = 10;
	private static final int SERVER_ERROR = 20;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_evaluation);
		ExitApplication.getInstance().addActivity(this);

		userInfo = new GetUserInfo(this);
		userType = userInfo.getUserType();

		btnBack = (Button) findViewById(R.id.btnBack);
		examList = (ListView) findViewById(R.id.listExam);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EduEvaluationActivity.this.finish();
			}
		});
		initData();
		examList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserTypeEntity temp = (UserTypeEntity) parent
						.getItemAtPosition(position);
				// trim is called on all four fields, so each must be non-null for the tap to open
				// the detail screen.
				String tempID = temp.getId().trim();
				String state = temp.getState().trim();
				String tempTitle = temp.getName().trim();
				String tempIsJump = temp.getIsJump().trim();
				intent = new Intent(EduEvaluationActivity.this,
						EduEvalPercentActivity.class);
				intent.putExtra("exam_id", tempID);
				intent.putExtra("exam_title", tempTitle);
				intent.putExtra("exam_state", state);
				intent.putExtra("exam_jump", tempIsJump);
				// Launched for a result so that a change made on the detail screen can trigger a
				// reload here.
				startActivityForResult(intent, REFRESH_DATA);
			}
		});
	}

	private void initData() {
		AsyncTask<String, Integer, String> excute = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Starts empty so that any exception below returns "", which onPostExecute reports
				// as SERVER_ERROR.
				String result = "";
				try {
					// 构造传递JSON参数
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(EduEvaluationActivity.this));
					ClientKey.put("userID", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());					
					String classifyName = "Children";
					String action = "getEduEvaluationListInfo";
					// The endpoint is the stored per-user server base URL plus a fixed handler
					// path.
					String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/EduEvaluation/EduEvaluation.ashx";				
					result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);		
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
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						} else {
							// Runs on the UI thread; a new adapter is set each time rather than
							// refreshing the old one.
							list = EduEval_Service.getQTNameList(result);
							adapter = new EduEvalListAdapter(
									EduEvaluationActivity.this, list);
							examList.setAdapter(adapter);
						}
					}
				} catch (Exception e) {
					// A parse failure shows the server-error toast and leaves the list unchanged.
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		};
		excute.execute();
	}

	/**
	 * Created with the activity on the main thread, so the toasts show on the UI thread. Returning
	 * false lets the Handler's own handleMessage run too; codes other than the two cases are
	 * ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_NO_DATA:
				Toast.makeText(EduEvaluationActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(EduEvaluationActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == REFRESH_DATA) && (resultCode == RESULT_CODE)) {
			// Expects the returned intent to carry a "result" string whenever resultCode equals
			// RESULT_CODE.
			String resultText = data.getExtras().getString("result");
			// Only the exact text "seccess" triggers a reload; any other value keeps the current
			// list.
			if (resultText.equals("seccess")) {
				initData();
			}
		}
	}
}
