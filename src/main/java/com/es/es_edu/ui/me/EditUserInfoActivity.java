/*
 * Shows a form for editing the user's profile, pre-filled from intent extras, and sends the edited
 * values to the server. A save click goes to saveData, which checks the fields in a fixed order
 * and stops at the first failure by showing a red error on that field. When every check passes,
 * modifyData posts the values in an AsyncTask and turns the reply string into a message code for
 * the handler. The handler locks both buttons while the request runs and unlocks them when a reply
 * code arrives. On success it updates the local user_info row and the stored login name, then
 * closes the screen.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.es.es_edu.db.DBHelper;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import org.json.JSONObject;

public class EditUserInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Both buttons use this activity as their click listener, and onClick tells them apart by view
	 * id.
	 */
	private Button btnBack, btnSave;
	private EditText editName, editLoginName, editTel, editQQ, editChart,
			editMail, editSigned;
	/**
	 * Each of these is overwritten in init by getStringExtra, which returns null for a missing
	 * extra, so the empty defaults do not survive init.
	 */
	private String name = "", loginName = "", tel = "", qq = "", chart = "",
			mail = "", signed = "";
	/**
	 * Red colour read once in init and used to tint every field error message.
	 */
	private int ecolor;
	private DBHelper helper;
	/**
	 * Opened writable in init, closed after a successful save, and closed again in onDestroy only
	 * if it is still open.
	 */
	private SQLiteDatabase db = null;

	private GetUserInfo userInfo;

	/**
	 * Set by saveData before the request starts and read by the handler on SUCCESS, so the local
	 * row and preferences get the value that was actually sent.
	 */
	private String modifyLoginName = "";

	/**
	 * Message codes for the handler; their values only need to be distinct.
	 */
	private static final int IS_SAVING = 100;
	private static final int SUCCESS = 300;
	private static final int TEL_EXIST = 400;
	private static final int SERVER_ERROR = 500;
	private static final int FALED = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		init();
	}

	private void init() {
		ecolor = getResources().getColor(R.color.red);
		helper = new DBHelper(this);
		db = helper.getWritableDatabase();

		name = getIntent().getStringExtra("name");
		loginName = getIntent().getStringExtra("loginName");
		tel = getIntent().getStringExtra("tel");
		qq = getIntent().getStringExtra("qq");
		chart = getIntent().getStringExtra("chart");
		mail = getIntent().getStringExtra("mail");
		signed = getIntent().getStringExtra("signed");

		btnBack = (Button) findViewById(R.id.btnBack);
		btnSave = (Button) findViewById(R.id.btnSave);

		editName = (EditText) findViewById(R.id.editName);
		editLoginName = (EditText) findViewById(R.id.editLoginName);
		editTel = (EditText) findViewById(R.id.editTel);
		editQQ = (EditText) findViewById(R.id.editQQ);
		editChart = (EditText) findViewById(R.id.editChart);
		editMail = (EditText) findViewById(R.id.editMail);
		editSigned = (EditText) findViewById(R.id.editSigned);

		editName.setText(name);
		editLoginName.setText(loginName);
		editTel.setText(tel);
		editQQ.setText(qq);
		editChart.setText(chart);
		editMail.setText(mail);
		editSigned.setText(signed);

		// The name field is read-only, but saveData still reads it, checks its length and sends
		// it.
		editName.setEnabled(false);

		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	/**
	 * Called on a TelExist reply: the phone field gets focus and shows the red error span.
	 */
	private void userTelExist() {
		String estring = "该电话已被占用,如是自己的电话,请写管理员联系!";
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
		ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
		editTel.requestFocus();
		editTel.setError(ssbuilder);
	}

	private void saveData() {
		String mName = editName.getText().toString().trim();
		modifyLoginName = editLoginName.getText().toString().trim();
		String mTel = editTel.getText().toString().trim();
		String mQQ = editQQ.getText().toString().trim();
		String mChart = editChart.getText().toString().trim();
		String mMail = editMail.getText().toString().trim();
		String mSigned = editSigned.getText().toString().trim();

		// Only the first failing check shows an error. For example, a 4-character login name
		// together with a 25-character phone shows only the login-name error.
		if (mName.length() > 20) {
			String estring = "名字长度必须小于20个字符！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editName.requestFocus();
			editName.setError(ssbuilder);
		} else if (TextUtils.isEmpty(modifyLoginName)) {
			String estring = "帐号不能为空！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editLoginName.requestFocus();
			editLoginName.setError(ssbuilder);
		} else if (modifyLoginName.length() < 5) {
			String estring = "帐号长度必须大于5个字符！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editLoginName.requestFocus();
			editLoginName.setError(ssbuilder);
		} else if (modifyLoginName.length() > 20) {
			String estring = "帐号长度必须小于20个字符！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editLoginName.requestFocus();
			editLoginName.setError(ssbuilder);
		} else if (mTel.length() > 20) {
			String estring = "电话长度必须小于20个字符！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editTel.requestFocus();
			editTel.setError(ssbuilder);
		} else if (mSigned.length() > 60) {
			String estring = "个性签名必须小于60个字符！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editSigned.requestFocus();
			editSigned.setError(ssbuilder);
		} else if (!TextUtils.isEmpty(mQQ) && !CheckTelNumber.isNumeric(mQQ)
				&& !CheckTelNumber.isEmail(mQQ)) {
			String estring = "QQ号码必须为纯数字或邮箱!";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editQQ.requestFocus();
			editQQ.setError(ssbuilder);
		} else if (!TextUtils.isEmpty(mMail)
				&& !CheckTelNumber.isEmail(mMail)) {
			String estring = "请输入正确的邮箱地址!";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editMail.requestFocus();
			editMail.setError(ssbuilder);
		} else if (!TextUtils.isEmpty(mChart)
				&& !CheckTelNumber.isRightChar(mChart)) {
			String estring = "微信号必须为字母数字下划线!";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					estring);
			ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			editChart.requestFocus();
			editChart.setError(ssbuilder);
		} else {
			// Only this branch reaches the network; every other branch leaves the buttons enabled
			// and sends nothing.
			modifyData(mName, modifyLoginName, mTel, mQQ, mChart, mMail,
					mSigned);
		}
	}

	// 是否正在保存
	private void isModifying(String flag) {
		// Any flag other than "true" re-enables the buttons. Disabling them blocks a second save
		// or leaving the screen while a request is in flight.
		if (flag.equals("true")) {
			btnBack.setEnabled(false);
			btnSave.setEnabled(false);
		} else {
			btnBack.setEnabled(true);
			btnSave.setEnabled(true);
		}
	}

	private void modifyData(final String mName, final String mLoginName,
			final String mTel, final String qq, final String chart,
			final String email, final String mSigned) {
		// Started with no arguments, so params in doInBackground is empty and all values come from
		// the captured finals.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {
				// Routed through the handler, which disables both buttons before the background
				// work starts.
				handler.sendEmptyMessage(IS_SAVING);
			}

			@Override
			protected String doInBackground(String... params) {
				// Stays empty if building the JSON or posting throws, and onPostExecute treats an
				// empty result as a server error.
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(EditUserInfoActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", mName);
					// The login name stored locally is sent next to the edited one, so the request
					// carries both the old and the new value.
					ClientKey.put("originalLoginName", userInfo.getLoginName());
					ClientKey.put("modifiedLoginName", mLoginName);
					ClientKey.put("tel", mTel);
					ClientKey.put("qq", qq);
					ClientKey.put("chart", chart);
					ClientKey.put("email", email);
					ClientKey.put("signed", mSigned);

					String classifyName = "Children";
					String action = "editUserInfoAction";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyZone/UserInfo.ashx";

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
				Log.i("CCCC", result);
				try {
					// The reply is mapped by exact, case-sensitive match: empty or "NONE_ACTION"
					// gives SERVER_ERROR, "success" gives SUCCESS, "TelExist" gives TEL_EXIST, and
					// any other text gives FALED.
					if (TextUtils.isEmpty(result)
							|| result.equals("NONE_ACTION")) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("success")) {
							handler.sendEmptyMessage(SUCCESS);
						} else {
							if (result.equals("TelExist")) {
								handler.sendEmptyMessage((TEL_EXIST));
							} else {
								handler.sendEmptyMessage((FALED));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	/**
	 * Built when the activity is constructed, so messages are handled on the main thread, where
	 * touching views is allowed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case IS_SAVING:
				isModifying("true");
				break;
			case SUCCESS:
				isModifying("false");
				// The local row is updated only after the server confirms the save.
				ContentValues values = new ContentValues();
				// Only the login name and the name are written locally; the other edited fields go
				// only to the server.
				values.put("loginName", modifyLoginName);
				values.put("name", editName.getText().toString().trim());
				// The row to update is the one whose _id equals the current user's id.
				String[] whereArgs = { userInfo.getId() };
				// the database is closed after each save; reopen it for a retry
				if (!db.isOpen()) {
					db = helper.getWritableDatabase();
				}
				int res = db.update("user_info", values, "_id=?", whereArgs);
				Log.i("CCCC", "res:" + res);
				db.close();
				Toast.makeText(EditUserInfoActivity.this, "修改成功！",
						Toast.LENGTH_SHORT).show();
				SharedPreferences sharedPreferences = getSharedPreferences(
						"sharedata", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The "un" preference is replaced with the new login name, so later reads of that
				// key see the edited value.
				editor.putString("un", modifyLoginName);
				editor.apply();
				finish();
				break;
			// Like SERVER_ERROR and unlike FALED, this keeps the screen open with the entered values.
			case TEL_EXIST:
				userTelExist();
				isModifying("false");
				break;
			case SERVER_ERROR:
				isModifying("false");
				Toast.makeText(EditUserInfoActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case FALED:
				isModifying("false");
				Toast.makeText(EditUserInfoActivity.this, "保存失败！",
						Toast.LENGTH_SHORT).show();
				finish();
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback; for a
			// plain Handler it does nothing.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// The database may already be closed by a successful save, so the open check prevents a
		// second close.
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSave:
			saveData();
			break;
		default:
			break;
		}
	}
}
