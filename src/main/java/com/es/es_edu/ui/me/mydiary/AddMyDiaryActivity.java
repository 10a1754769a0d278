/*
 * Form for writing a personal diary entry with a title and content. Both fields are trimmed and
 * must not be empty; the first empty one gets focus and a red error message. Valid input is posted
 * to the server from a background task, and only an exact "success" reply leads to a success toast
 * and finishing with RESULT_CODE; any other reply shows a failure toast and keeps the form open.
 */
package com.es.es_edu.ui.me.mydiary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.NetWorkTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import org.json.JSONObject;

/*
 * 添加个人日记
 */
@SuppressLint("SimpleDateFormat")
public class AddMyDiaryActivity extends Activity implements View.OnClickListener{
	private Button btnBack,btnAdd;
	private EditText editTitle,editContent;
	private String title = "";  //标题
	private String content = "";    //内容
	private GetUserInfo userInfo = null;
	/**
	 * Result code handed back to the caller by finishThisActivity; ADD_SUCCESS and ADD_FALSE are
	 * only message codes for the handler.
	 */
	public static final int RESULT_CODE = 200; // 返回标识
	private static final int ADD_FALSE = 400; //添加失败
	private static final int ADD_SUCCESS = 300; //添加成功
	
	/**
	 * Built on the main thread, so the toasts and finishThisActivity run on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SUCCESS:
				Toast.makeText(AddMyDiaryActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case ADD_FALSE:
				Toast.makeText(AddMyDiaryActivity.this, "添加失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_my_diary);
		ExitApplication.getInstance().addActivity(this);
		init();
	}
	
	private void init() {
		userInfo = new GetUserInfo(this);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnAdd = (Button)findViewById(R.id.BtnPublish);
		editTitle = (EditText)findViewById(R.id.editTxtTitle);
		editContent = (EditText)findViewById(R.id.editTxtContent);
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
	}
	
	/**
	 * The back key goes through finishThisActivity, so the caller gets RESULT_CODE here as well as
	 * after a successful save.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//返回
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishThisActivity(){
		Intent intent =new Intent();
		//把返回数据存入Intent
		intent.putExtra("result", "seccess");
		//设置返回数据
		setResult(RESULT_CODE, intent);
		//关闭Activity
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnPublish:
			publishDiary();
			break;
		case R.id.btnBack:
			// Unlike the back key, the on-screen back button finishes without setting a result.
			finish();
			break;
		}
	}
	//添加功能
	private void publishDiary(){
		int ecolor;
		// Trimming means input that is only whitespace counts as empty.
		title =editTitle.getText().toString().trim();
		content=editContent.getText().toString().trim();
		String estring;
		// The title is checked first, so only one field's error is shown at a time.
		if (TextUtils.isEmpty(title)) {
			ecolor = getResources().getColor(R.color.red);
			estring = "标题不能为空！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			// The span covers the whole message, so all of the error text is drawn in red.
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editTitle.requestFocus();
			editTitle.setError(ssbuilder);
		}else if (TextUtils.isEmpty(content)) {
			ecolor = getResources().getColor(R.color.red);
			estring = "内容不能为空！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editContent.requestFocus();
			editContent.setError(ssbuilder);
		}else{
			new AsyncTask<String, Integer, String>(){

				@Override
				protected String doInBackground(String... params) {
					// Stays empty if building or sending the request throws, which onPostExecute
					// reports as a failure because it is not "success".
					String result = "";
					try {
						JSONObject ClientKey=new JSONObject();  
						ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(AddMyDiaryActivity.this));
						ClientKey.put("userId", userInfo.getId()); //用户ID
						ClientKey.put("userName", userInfo.getName()); //用户姓名
						ClientKey.put("ip", NetWorkTool.getLocalIpAddress()); //IP
						ClientKey.put("title", title);	 //标题
						ClientKey.put("content", content);  //内容
						
						final String classifyName = "Children";
						final String ServerURL=userInfo.getServerBaseURL() +	"/ESEduMobileURL/MyZone/MyDiary.ashx";
						final String methodName = "addMyDiaryAction";
						
						result = NetUtils.PostDataToServer(ServerURL, methodName, ClientKey, classifyName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only this exact reply counts as a saved diary; any other text from the
					// server goes to ADD_FALSE.
					if(result.equals("success")){
						handler.sendEmptyMessage(ADD_SUCCESS);
					}else{
						handler.sendEmptyMessage(ADD_FALSE);
					}
				}
			}.execute();
		}
	}

}
