/*
 * Loads one group's name, description and common flag from the server by the "group_id" extra,
 * fills the edit form with them, and posts the edited values back. onCreate binds the views and
 * calls getGroup, whose background request ends in a LOAD_DATA or SERVER_ERROR message to the
 * handler, which writes into the views on the main thread. The add button runs updateGroup, which
 * reads the form into fields, posts them from a background task, and on a "success" reply closes
 * the screen with result code 200. Both requests go to the same Group.ashx endpoint with the token
 * key, user id and group id.
 */
package com.es.es_edu.ui.schoolnotice.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 编辑群组
 */
public class UpdateGroupActivity extends AppCompatActivity {

	/**
	 * Message codes passed from the async tasks to the handler; only their distinctness matters.
	 */
	private static final int SERVER_ERROR = 10;
	private static final int LOAD_DATA = 11;
	private static final int ADD_SUCCESS = 12;
	private static final int ADD_FALSE = 13;
	private Button btnBack = null;
	private Button btnAdd = null;
	private CheckBox checkBox = null;
	private EditText editTxtTitle = null;
	private EditText editTxtContent = null;
	private GetUserInfo userInfo = null;
	/**
	 * title, descript and isCommon are set on the main thread in updateGroup before the background
	 * task reads them for the request body.
	 */
	private String title = "";
	private String descript = "";
	private String isCommon = "false";
	private List<UserInfo_Entity> list = null;
	private String group_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_group);
		ExitApplication.getInstance().addActivity(this);

		group_id = this.getIntent().getStringExtra("group_id");

		// A missing or empty id ends the screen at once, since both requests need it.
		if (TextUtils.isEmpty(group_id)) {
			finish();
			Toast.makeText(UpdateGroupActivity.this, "参数错误!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Supplies the user id and server base URL used by both requests.
		userInfo = new GetUserInfo(this);

		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnAdd = (Button) this.findViewById(R.id.btnAdd);
		checkBox = (CheckBox) this.findViewById(R.id.checkBox);
		editTxtTitle = (EditText) this.findViewById(R.id.editTxtTitle);
		editTxtContent = (EditText) this.findViewById(R.id.editTxtContent);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateGroup();
			}
		});

		// Runs after the views are bound, because the LOAD_DATA handler writes into them.
		getGroup();
	}

	/**
	 * 获取群组数据
	 */
	private void getGroup() {
		// doInBackground runs off the main thread and returns "" on any exception, which
		// onPostExecute reports as SERVER_ERROR.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(UpdateGroupActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("groupId", group_id);
					String classifyName = "Children";
					String action = "getGroupInfo";

					// Post the request to the server to get the data.
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Group/Group.ashx";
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
				try {
					if (!TextUtils.isEmpty(result)) {
						// If parsing throws, the catch below reports it as a server error.
						list = UserInfo_Service.getGroupInfo(result);
						handler.sendEmptyMessage(LOAD_DATA);
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(UpdateGroupActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_DATA:
				// Only the first entry is used; an empty parse result is treated as a server error
				// and closes the screen.
				if (list.size() > 0) {
					String descript = list.get(0).getDescript().trim();
					String name = list.get(0).getName().trim();
					String schoolId = list.get(0).getSchoolID().trim();

					// Worked cases: schoolId "12" checks the box, while "0" or "" leaves it
					// unchecked.
					if (!TextUtils.isEmpty(schoolId) && !schoolId.equals("0")) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}

					editTxtTitle.setText(name);
					editTxtContent.setText(descript);
				} else {
					Toast.makeText(UpdateGroupActivity.this, "服务器错误!",
							Toast.LENGTH_SHORT).show();
					finish();
				}

				break;
			case ADD_SUCCESS:
				Toast.makeText(UpdateGroupActivity.this, "修改成功!",
						Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case ADD_FALSE:
				Toast.makeText(UpdateGroupActivity.this, "修改失败!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well after this
			// callback.
			return false;
		}
	});

	private void updateGroup() {
		// Trimming means a title of only spaces counts as empty and is rejected with focus moved
		// back to the field.
		title = editTxtTitle.getText().toString().trim();

		if (TextUtils.isEmpty(title)) {
			Toast.makeText(UpdateGroupActivity.this, "分组名称不能为空!",
					Toast.LENGTH_SHORT).show();
			editTxtTitle.requestFocus();
			return;
		}

		descript = editTxtContent.getText().toString().trim();

		if (TextUtils.isEmpty(descript)) {
			descript = "";
		}

		// The checkbox is sent as the text "true" or "false", not as a JSON boolean.
		if (checkBox.isChecked()) {
			isCommon = "true";
		} else {
			isCommon = "false";
		}

		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(UpdateGroupActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("groupId", group_id);
					ClientKey.put("groupName", title);
					ClientKey.put("descript", descript);
					ClientKey.put("isCommon", isCommon);
					String classifyName = "Children";
					String action = "updateGroup";

					// Post the request to the server to get the data.
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Group/Group.ashx";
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
				try {
					if (!TextUtils.isEmpty(result)) {
						// The reply is compared to "success" ignoring case; any other non-empty
						// reply becomes ADD_FALSE.
						if (result.equalsIgnoreCase("success")) {
							handler.sendEmptyMessage(ADD_SUCCESS);
						} else {
							handler.sendEmptyMessage(ADD_FALSE);
						}
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}

				} catch (Exception e) {
					// An exception here is only logged, so no message is shown.
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 结束当前Activity
	 */
	private void finishThisActivity() {
		// Result code 200 with a "result" extra of "success" is the same pair that
		// ViewGroupUserActivity.onActivityResult tests for.
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		UpdateGroupActivity.this.finish();
	}
}
