/*
 * Loads the signed-in user's question-survey list from the server and opens a result screen for
 * the tapped survey. onCreate reads stored user info, sets the back button and list listeners, and
 * calls initData. initData sends the token, id, login name and type on a background thread and
 * fills the list on the UI thread. Empty replies, failures and "NONE_DATA" go to the Handler as
 * toast messages. A result of RESULT_CODE with "seccess" from QuestionSurveyPercentActivity makes
 * initData fetch the list again.
 */
package com.es.es_edu.ui.study.question_survey;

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
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionSurveyActivity extends Activity{
	private Button btnBack;
	private ListView examList;
	private EduEvalListAdapter adapter;
	/**
	 * Swapped for a freshly parsed list on every successful reply, so old rows never accumulate.
	 */
	List<UserTypeEntity> list = new ArrayList<UserTypeEntity>();
	private GetUserInfo userInfo;// 用户登录信息实体类
	private Intent intent = null;
	private String userType = "";

	// 数据标示
	private static final int RESULT_CODE = 200;
	/**
	 * Request code used when starting the result screen; checked again in onActivityResult.
	 */
	private static final int REFRESH_DATA = 1;
	private static final int SERVER_NO_DATA = 10;
	private static final int SERVER_ERROR = 20;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_survey);

		userInfo = new GetUserInfo(this);
		userType = userInfo.getUserType();

		btnBack = (Button) findViewById(R.id.btnBack);
		examList = (ListView) findViewById(R.id.listExam);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuestionSurveyActivity.this.finish();
			}
		});
		initData();
		examList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserTypeEntity temp = (UserTypeEntity) parent
						.getItemAtPosition(position);
				// toString and trim run on each field, so all four must be non-null when a row is
				// tapped.
				String tempID = temp.getId().toString().trim();
				String state = temp.getState().toString().trim();
				String tempTitle = temp.getName().toString().trim();
				String tempIsJump = temp.getIsJump().toString().trim();
				intent = new Intent(QuestionSurveyActivity.this,
						QuestionSurveyPercentActivity.class);
				// The four trimmed values travel as extras under the exam_* keys.
				intent.putExtra("exam_id", tempID);
				intent.putExtra("exam_title", tempTitle);
				intent.putExtra("exam_state", state);
				intent.putExtra("exam_jump", tempIsJump);
				// Waits for a result so a change on the next screen can refresh this list.
				startActivityForResult(intent, REFRESH_DATA);
			}
		});
	}
	
	private void initData() {
		AsyncTask<String, Integer, String> excute = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// An exception in the request leaves this empty, which later shows the
				// server-error toast.
				String result = "";
				try {
					// 构造传递JSON参数
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(QuestionSurveyActivity.this));
					ClientKey.put("userID", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());					
					String classifyName = "Children";
					// Same request shape as the evaluation list but with a survey action name and
					// survey endpoint.
					String action = "getQuestionSurveyListInfo";
					String requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/QuestionSurvey/QuestionSurvey.ashx";				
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
							// The survey reply is parsed with the evaluation parser and shown with
							// the evaluation adapter.
							list = EduEval_Service.getQTNameList(result);
							adapter = new EduEvalListAdapter(
									QuestionSurveyActivity.this, list);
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
	 * Built on the main thread with the activity, so toast calls run there. Message codes other
	 * than SERVER_NO_DATA and SERVER_ERROR fall through and do nothing.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_NO_DATA:
				Toast.makeText(QuestionSurveyActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(QuestionSurveyActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == REFRESH_DATA) && (resultCode == RESULT_CODE)) {
			// Relies on the returned intent holding a "result" extra whenever resultCode is
			// RESULT_CODE.
			String resultText = data.getExtras().getString("result");
			// Reloads only on the exact text "seccess"; any other result leaves the list
			// untouched.
			if (resultText.equals("seccess")) {
				initData();
			}
		}
	}
}
