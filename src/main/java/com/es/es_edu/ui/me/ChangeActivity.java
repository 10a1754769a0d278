/*
 * Lets a parent pick which of their children is the active student, storing the choice under
 * "student_id" in the "sharedata" preferences. getStudentData fetches the list on a background
 * task, then posts SET_DATA or ERROR to the handler, which builds the list adapter. Tapping a row
 * rewrites the stored id. The back button and back key both go through gotoTarget, which refuses
 * to leave until an id is stored. onDestroy logs the user out if the activity closes with no id
 * stored.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.ChangeIdAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChangeActivity extends Activity {
	private static final int ERROR = 0x0b;
	private static final int SET_DATA = 0x0c;
	private List<UserInfo_Entity> list = null;
	private ChangeIdAdapter adapter = null;
	private ListView listView;
	private Button btnBack;
	private GetUserInfo userInfo = null;
	/**
	 * Launch source from the "from" extra; only the value "login" makes gotoTarget open the main
	 * screen before finishing.
	 */
	private String from = "";
	/**
	 * Read once in onCreate and passed to the parser and adapter so the student already in use can
	 * be marked; row taps do not update it.
	 */
	private String currentID = "";//当前在用的学生id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		from = getIntent().getStringExtra("from");
		userInfo = new GetUserInfo(this);
		list = new ArrayList<UserInfo_Entity>();
		listView = (ListView) findViewById(R.id.listView);
		btnBack = (Button) findViewById(R.id.btnBack);
		SharedPreferences sharedata = getSharedPreferences("sharedata", Context.MODE_PRIVATE);
		currentID = sharedata.getString("student_id", "");

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoTarget();
			}
		});

		getStudentData();
	}

	/**
	 * Posts the token and user id with action "getStudentList"; an empty reply (including one left
	 * by a caught exception) becomes ERROR.
	 */
	private void getStudentData() {

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {

				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ChangeActivity.this));
					ClientKey.put("userId", userInfo.getId());
					String classifyName = "Children";
					String action = "getStudentList";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/SysSetting/ChooseUser.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			// Runs on the UI thread; list is replaced before SET_DATA is sent, so the handler
			// always reads the parsed list.
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.d("KKKK", "result:" + result);
				try {
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(ERROR);
					} else {
						list = UserInfo_Service.getParentStudentList(result, currentID);
						handler.sendEmptyMessage(SET_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Only the first event of a held back key is handled here, and returning true consumes it,
		// so finishing depends entirely on gotoTarget.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			gotoTarget();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**直接到主页面---前提条件是选择了一个学生**/
	private void gotoTarget() {
		// Re-reads preferences instead of using currentID, because a row tap may have stored a
		// different id since onCreate.
		SharedPreferences sharedata = getSharedPreferences("sharedata", Context.MODE_PRIVATE);
		String stuID = sharedata.getString("student_id", "");
		if(TextUtils.isEmpty(stuID)){
			Toast.makeText(this, "至少选择一个学生！", Toast.LENGTH_SHORT).show();
		}else{
			if (!TextUtils.isEmpty(from) && from.equals("login")) {
				Intent intent = new Intent(ChangeActivity.this, MainFrameActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case ERROR:

				Toast.makeText(ChangeActivity.this, "服务器错误!", Toast.LENGTH_SHORT)
						.show();
				break;
			case SET_DATA:
				// An empty parsed list shows a "no records" toast and leaves the ListView without
				// an adapter.
				if (list.size() > 0) {
					adapter = new ChangeIdAdapter(ChangeActivity.this, list, currentID);
					adapter.setChooseCallBack(new ChangeIdAdapter.ChooseCallBack() {
						
						@Override
						public void onListen(String id, int pos) {
							// Leaves exactly one entry selected: with 4 rows and pos 2, rows 0, 1
							// and 3 become false and row 2 true.
							for(int i = 0; i < list.size(); i++){
								boolean isSeleted = false;
								if(i == pos){
									isSeleted = true;
								}
								list.get(i).setSelected(isSeleted);
							}
							SharedPreferences sharedata = getSharedPreferences("sharedata", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedata.edit();
							editor.putString("student_id", id);
							// commit writes synchronously, so a later gotoTarget or onDestroy sees
							// the new id.
							editor.commit();
						}
					});
					listView.setAdapter(adapter);
				} else {
					Toast.makeText(ChangeActivity.this, "无记录!", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//必须保存一个孩子id--否则退出登录
		SharedPreferences sharedata = getSharedPreferences("sharedata", Context.MODE_PRIVATE);
		// No stored student id at teardown means the session cannot continue, so loginout clears
		// data through SessionOverdue.
		String stuID = sharedata.getString("student_id", "");
		if(TextUtils.isEmpty(stuID)){
			loginout();
		}
	}
	
	/**退出登录**/
	private void loginout() {
		try {
			SessionOverdue.clearDataAndFinish(ChangeActivity.this, userInfo.getId(), userInfo.getServerBaseURL());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
