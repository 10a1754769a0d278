/*
 * Lets a signed-in user change their password. onClick checks the three fields in order and either
 * marks the first empty one with an inline error, posts a validation code to the handler, or calls
 * ModifyMyPW. ModifyMyPW locks the form behind an overlay via isLoading, posts the user id, old
 * and new password to the login service in the background, and maps the reply text to a handler
 * code. The handler shows the outcome; on success it also saves the new password to the
 * "sharedata" preferences and closes, and on an expired session it clears the session through
 * SessionOverdue.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import org.json.JSONObject;

public class ModifyPWActivity extends Activity implements View.OnClickListener {
	private Button btnBack, btnModifyPW;
	private EditText editOldPW, editNewPW, editConfigPW;
	private RelativeLayout layout_Mash;
	/**
	 * Copied from the fields on each button press; ModifyMyPW's background task and the success
	 * handler read newPW from here, so it must be set before the request starts.
	 */
	private String oldPW = "", newPW = "", configPW = "";
	private GetUserInfo userInfo = null;
	/**
	 * Codes come from two sources: validation failures posted by onClick and server outcomes
	 * posted from onPostExecute.
	 */
	private static final int MODIFY_SUCCESS = 100;
	private static final int MODIFY_FALSE = 300;
	private static final int OLD_PW_FALSE = 400;
	private static final int SERVER_ERROR = 500;
	private static final int MIN_PW_SIZE_FALSE = 600;
	private static final int MAX_PW_SIZE_FALSE = 700;
	private static final int NEW_NOTMATCH_CONFIG = 800;
	private static final int OVERDUE_KEY = 900;
	/**
	 * Created on the main thread while the activity is constructed, so messages are handled on the
	 * UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_SUCCESS://修改成功
				Toast.makeText(ModifyPWActivity.this, "修改密码成功！",
						Toast.LENGTH_SHORT).show();
				// Stores the new password under "pw" so the saved login data matches the server;
				// this happens before finish closes the screen.
				SharedPreferences spf = getSharedPreferences("sharedata",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = spf.edit();
				editor.putString("pw", newPW);
				editor.commit();
				finish();
				break;
			case OLD_PW_FALSE://原始密码不正确
				Toast.makeText(ModifyPWActivity.this, "原始密码错误，请重新输入！",
						Toast.LENGTH_SHORT).show();
				editOldPW.requestFocus();
				break;
			case MODIFY_FALSE://修改失败
				Toast.makeText(ModifyPWActivity.this, "修改密码失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR://服务器错误
				Toast.makeText(ModifyPWActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case MIN_PW_SIZE_FALSE:
				Toast.makeText(ModifyPWActivity.this, "密码必须大于5位！",
						Toast.LENGTH_SHORT).show();
				editNewPW.requestFocus();
				break;
			case MAX_PW_SIZE_FALSE:
				Toast.makeText(ModifyPWActivity.this, "密码必须小于128位！",
						Toast.LENGTH_SHORT).show();
				editNewPW.requestFocus();
				break;
			case NEW_NOTMATCH_CONFIG:
				Toast.makeText(ModifyPWActivity.this, "新密码和确认密码不一致！",
						Toast.LENGTH_SHORT).show();
				break;
			case OVERDUE_KEY:
				Toast.makeText(ModifyPWActivity.this, "Session过期,请重新登录！",
						Toast.LENGTH_SHORT).show();
				// Uses the user's id and server address from GetUserInfo to clear stored data and
				// end the session.
				SessionOverdue.clearDataAndFinish(ModifyPWActivity.this,
						userInfo.getId(), userInfo.getServerBaseURL());
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pw);
		ExitApplication.getInstance().addActivity(ModifyPWActivity.this);
		initUI();
	}

	private void initUI() {
		userInfo = new GetUserInfo(this);
		layout_Mash = (RelativeLayout) findViewById(R.id.layout_Mash);
		editOldPW = (EditText) findViewById(R.id.editTxt_OldPW);
		editNewPW = (EditText) findViewById(R.id.editTxtNewPW);
		editConfigPW = (EditText) findViewById(R.id.editTxtConfigPW);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnModifyPW = (Button) findViewById(R.id.btnModifyPW);
		btnBack.setOnClickListener(this);
		btnModifyPW.setOnClickListener(this);
	}

	private void isLoading(boolean flag) {
		if (flag) {
			// Hides the keyboard and shows the layout_Mash overlay, disabling every input and
			// button so a second request cannot start while one is running.
			closeInputMethod(true);
			layout_Mash.setVisibility(View.VISIBLE);
			btnModifyPW.setEnabled(false);
			btnBack.setEnabled(false);
			editOldPW.setEnabled(false);
			editNewPW.setEnabled(false);
			editConfigPW.setEnabled(false);
		} else {
			layout_Mash.setVisibility(View.GONE);
			btnModifyPW.setEnabled(true);
			btnBack.setEnabled(true);
			editOldPW.setEnabled(true);
			editNewPW.setEnabled(true);
			editConfigPW.setEnabled(true);
		}
	}

	/**
	 * method describe：关闭输入法方法 <br>
	 * param <Param name="isShow">为true时关闭已打开的软键盘 </Param>
	 */
	private void closeInputMethod(boolean isShow) {
		// Acts only when asked to and when the input method manager reports it is active;
		// toggleSoftInput with HIDE_NOT_ALWAYS toggles the keyboard rather than forcing it closed.
		if (isShow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen)
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void ModifyMyPW() {
		isLoading(true);
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Left empty when the request throws, which onPostExecute reports as a server
				// error.
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ModifyPWActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("oldPW", oldPW);
					ClientKey.put("newPW", newPW);
					String classifyName = "Children";
					String action = "ModifyPWAction";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Login.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("EEEE", result);
				try {
					// The form is unlocked before dispatching, so the user can retry after any
					// failure.
					isLoading(false);
					// Exact reply strings decide the code: "success", "OLD_PW_FALSE" and
					// "OVERDUE_KEY" have their own messages, and any other non-empty reply counts
					// as a generic failure.
					if (TextUtils.isEmpty(result))
						handler.sendEmptyMessage(SERVER_ERROR);
					else if (result.equals("success"))
						handler.sendEmptyMessage(MODIFY_SUCCESS);
					else if (result.equals("OLD_PW_FALSE"))
						handler.sendEmptyMessage(OLD_PW_FALSE);
					else if (result.equals("OVERDUE_KEY"))
						handler.sendEmptyMessage(OVERDUE_KEY);
					else
						handler.sendEmptyMessage(MODIFY_FALSE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnModifyPW:
			oldPW = editOldPW.getText().toString();
			newPW = editNewPW.getText().toString();
			configPW = editConfigPW.getText().toString();
			Message msg = new Message();
			String eNameString = "";
			ForegroundColorSpan fgcspan = null;
			SpannableStringBuilder ssbuilder = null;
			int ecolor = getResources().getColor(R.color.black);
			// Empty fields are checked in on-screen order and only the first empty one gets the
			// black inline error and focus, so the user fixes them one at a time.
			if (TextUtils.isEmpty(oldPW)) {
				eNameString = "原始密码不能为空！";
				fgcspan = new ForegroundColorSpan(ecolor);
				ssbuilder = new SpannableStringBuilder(eNameString);
				ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
				editOldPW.requestFocus();
				editOldPW.setError(ssbuilder);
			} else if (TextUtils.isEmpty(newPW)) {
				eNameString = "新的密码不能为空！";
				fgcspan = new ForegroundColorSpan(ecolor);
				ssbuilder = new SpannableStringBuilder(eNameString);
				ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
				editNewPW.requestFocus();
				editNewPW.setError(ssbuilder);
			} else if (TextUtils.isEmpty(configPW)) {
				eNameString = "确认密码不能为空！";
				fgcspan = new ForegroundColorSpan(ecolor);
				ssbuilder = new SpannableStringBuilder(eNameString);
				ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
				editConfigPW.requestFocus();
				editConfigPW.setError(ssbuilder);
			} else if (!TextUtils.isEmpty(oldPW) && !TextUtils.isEmpty(newPW)
					&& !TextUtils.isEmpty(configPW)) {
				// Length limits apply to the new password only after the match check: 5 characters
				// passes the minimum, 4 fails it, and 129 fails the maximum.
				if (!newPW.equals(configPW)) {
					msg.what = NEW_NOTMATCH_CONFIG;
					handler.sendMessage(msg);
				} else if (newPW.length() < 5) {
					msg.what = MIN_PW_SIZE_FALSE;
					handler.sendMessage(msg);
				} else if (newPW.length() > 128) {
					msg.what = MAX_PW_SIZE_FALSE;
					handler.sendMessage(msg);
				} else
					ModifyMyPW();
			}
			break;
		}
	}
}
