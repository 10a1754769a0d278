/*
 * Loads the subjects that have wrongly answered exam questions and opens the per-subject error
 * list when one is tapped. onCreate builds the views, then starts an AsyncTask that posts the
 * token, user id and an optional student id to the server. Its onPostExecute either fills the
 * ListView through the adapter or sends a code to the Handler. The Handler writes the matching
 * message into the error TextView and, for every code except SET_ERROR_MSG, also shows a toast.
 * onDestroy cancels the task.
 */
package com.es.es_edu.ui.myclass.errexam;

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
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ErrorSubjectAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.service.ExamErrorService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类功能说明：考试错题——科目选择
 */
public class ExamSubjectActivity extends Activity {

	private Button btnBack;
	
	private ListView listView;
	
	private TextView txtViewErroMsg;
	
	/**
	 * Stays empty until a successful load replaces it with the parsed subjects, so item clicks
	 * always index the same list the adapter was built from.
	 */
	private List<String> list;
	private ErrorSubjectAdapter adapter;
	
	private GetUserInfo userInfo = null;
	/**
	 * Filled in onPostExecute just before SET_ERROR_MSG is sent, so the Handler reads the server's
	 * message when it runs later on the main thread.
	 */
	private String errorResult = "";
	
	//保存的学生ID，非空时随请求一起提交
	private String mStudentId = "";
	
	/**
	 * Message codes sent to the Handler by onPostExecute, one per failure kind.
	 */
	private final static int SET_ERROR_MSG = 10;
	private final static int SERVER_ERROR = 11;
	private final static int IP_NOT_SET = 12;
	private final static int INTERFACE_CLOSE = 13;
	
	private InitDataAsyncTask initTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_subject);
		
		ExitApplication.getInstance().addActivity(this);
		
		initUI();
		
		initTask = new InitDataAsyncTask();
		initTask.execute();
		
	}

	private void initUI(){
		// An empty default means no student id is stored, and the request then omits the field.
		mStudentId = getSharedPreferences("sharedata", Activity.MODE_PRIVATE).getString("student_id", "");
		
		list = new ArrayList<String>();
		userInfo = new GetUserInfo(this);
		
		btnBack = (Button) findViewById(R.id.btnBack);
		listView = (ListView) findViewById(R.id.listView);
		txtViewErroMsg = (TextView) findViewById(R.id.txtViewErroMsg);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps directly into list because the adapter was created from this
				// same list object.
				String temp = list.get(position).toString().trim();
				Intent intent = new Intent(ExamSubjectActivity.this, ExamErroListActivity.class);
				intent.putExtra("subject_name", temp);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Cancelling with interruption stops the request, and AsyncTask then skips
			// onPostExecute, so no views are touched after the activity is gone.
			if (initTask!=null && !initTask.isCancelled()) {
				initTask.cancel(true);
				initTask = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private class InitDataAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String servlet = "/ESEduMobileURL/MyExam/ErrorExam.ashx";
			String action = "getSubject";
			String classfiy = "Children";
			
			String result = "";
			try {
				JSONObject ClientKey = new JSONObject();  
				ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(ExamSubjectActivity.this)); 
				ClientKey.put("userId", userInfo.getId());	
				
				// The key is sent only when a student id was stored; otherwise the server sees
				// only the token and user id.
				if(!TextUtils.isEmpty(mStudentId)){
					ClientKey.put("mStudentId", mStudentId);
				}
				
				String path = userInfo.getServerBaseURL()+servlet; 
				result = NetUtils.PostDataToServer(path, action, ClientKey, classfiy);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Returns an empty string if building the request or posting it threw, which
			// onPostExecute reports as a server error.
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				Log.i("CCCC", "result:"+result);
				// Checks run in order: empty reply, the literal IP_NOT_SET reply, an HTML page
				// (matched case-insensitively on its doctype), and only then JSON parsing of the
				// status field.
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else if(result.equals("IP_NOT_SET")){
					handler.sendEmptyMessage(IP_NOT_SET);
				}
				else if (result.toLowerCase().startsWith("<!doctype html")) {
					handler.sendEmptyMessage(INTERFACE_CLOSE);
				} else {
					String status = ExamErrorService.getStatus(result);
					// Any status other than the string "true" is treated as a server-side error
					// whose message is shown as returned.
					if (status.equals("true")) {
						list = ExamErrorService.getErrExamSubject(result);
						adapter = new ErrorSubjectAdapter(ExamSubjectActivity.this, list);
						listView.setAdapter(adapter);
					} else {
						errorResult = ExamErrorService.getErrorMsg(result);
						handler.sendEmptyMessage(SET_ERROR_MSG);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				// Any parsing failure of a non-empty reply is shown the same way as an empty
				// reply.
				handler.sendEmptyMessage(SERVER_ERROR);
			}
		}
	}
	
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SET_ERROR_MSG:
				txtViewErroMsg.setText(errorResult);
				break;
			case SERVER_ERROR:
				txtViewErroMsg.setText("服务器错误!");
				Toast.makeText(ExamSubjectActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				break;
			case IP_NOT_SET:
				txtViewErroMsg.setText("成绩统计分析系统IP未配置!");
				Toast.makeText(ExamSubjectActivity.this, "成绩统计分析系统IP未配置!", Toast.LENGTH_SHORT).show();
				break;
			case INTERFACE_CLOSE:
				txtViewErroMsg.setText("接口已被关闭!");
				Toast.makeText(ExamSubjectActivity.this, "接口已被关闭!", Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});
}
