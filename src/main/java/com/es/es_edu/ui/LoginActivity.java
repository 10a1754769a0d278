/*
 * Signs a user in against a remote server and records the session on the device before opening the
 * app's main screen. A button click starts one of four login paths: typed credentials, guest, or
 * one of two fixed demo accounts. Each path builds a JSON request on a background task, posts it,
 * and sorts the reply into a message code. The main-thread handler turns that code into feedback.
 * On success it looks up the returned user in the local user_info table and inserts the user if
 * absent, saves the server address to the ip_address row and shared preferences, and starts the
 * next activity. One SQLite database, opened in init, is shared by the handler and the
 * address-saving methods.
 */
package com.es.es_edu.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.es.es_edu.R;
import com.es.es_edu.db.DBHelper;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.NetWorkTool;
import com.es.es_edu.tools.checknet.CheckNetSatus;
import com.es.es_edu.ui.me.ChangeActivity;
import com.es.es_edu.ui.syssetting.IndexPageSetActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText editUserName, editPassWord;
	private Button btnLogin, btnIndexSet,btnTestTchLogin,btnTestPrtLogin,btnGuestLogin;

	private String userName = "", passWord = "";
	private RelativeLayout login_loading_mash;

	/**
	 * Codes sent to the handler from the login paths; SET_IP is not a handler message but the
	 * request code used with startActivityForResult for the index settings screen.
	 */
	private static final int LOGIN_SECCESS = 11, LOGIN_FALSE = 12,
			IS_LOADING = 13, SERVER_ERROR = 14,IP_NOT_SET=15,ID_REPEAT=16,NO_NETWORK = 333,SET_IP = 444;

	/**
	 * Rebuilt from scratch on every request inside the background task, so no value carries over
	 * between attempts.
	 */
	private String requestUrl = "";
	
	/**
	 * Address currently stored on the device, read through GetUserInfo; setStatus compares it with
	 * the test server resource strings to decide whether the demo buttons appear.
	 */
	private String testServerIP = "";
	private String testServerPort = "";

	/**
	 * Address the success path persists through saveTargetIP. userLogin fills it from the server
	 * reply, and setTestIP fills it from the test server resources. The guest and demo paths do
	 * not parse it from the reply, so they keep what setTestIP wrote.
	 */
	private String targetIP = "";
	private String targetPort = "";

	/**
	 * Regenerated for every login attempt and sent as sessionKey. It is written on the background
	 * thread and later read on the main thread when the handler saves it to preferences.
	 */
	private String seskey = "";

	private GetUserInfo userInfo = null;
	/**
	 * Replaced by the parsed reply on each attempt; the handler only ever reads the first entry.
	 */
	private List<UserInfo_Entity> dataList = null;

	// 数据库
	private SQLiteDatabase db = null;
	/**
	 * Scratch values shared by the handler and the address-saving methods; each user rebuilds cv
	 * or closes the old cursor before reuse.
	 */
	private ContentValues cv = null;
	private DBHelper helper = null;
	private Cursor cursor = null;

	/**
	 * Created on the thread that builds the activity, so every message, including those posted
	 * from doInBackground, is handled on the main thread where views may be touched.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SECCESS:
				// Once the back key or onDestroy has closed the database, a reply that arrives
				// late is ignored here instead of querying a closed connection.
				if (db == null || !db.isOpen()) {
					break;
				}
				isLoading(false);
				// An empty parse result is treated as a failed login even though the server reply
				// passed the earlier checks.
				if (dataList != null && dataList.size() > 0) {
					String tmpUserID = dataList.get(0).getId();
					String tmpLoginName = dataList.get(0).getLoginName();
					String tmpTel = dataList.get(0).getTel().trim();
					String tmpIDNo = dataList.get(0).getIdNo().trim();
					String tmpStuNo = dataList.get(0).getStuNo().trim();
					String userType = dataList.get(0).getUserType().trim();
					dataList.get(0).getMStudentLogin().trim();
					
					// 验证数据库中是否存在用户数据
					String sql = "select * from user_info where _id=?";
					// The previous cursor is closed before the field is overwritten, so repeated
					// logins do not leave queries open.
					if (cursor != null) {
						cursor.close();
					}
					cursor = db.rawQuery(sql, new String[] { tmpUserID });
					// The user already has a row, so only the address and session key are
					// refreshed. The saved name and password preferences are left as they were,
					// and the main screen opens directly.
					if (cursor.moveToNext()) {
						saveTargetIP(targetIP, targetPort);
						getSharedPreferences("sharedata", Context.MODE_PRIVATE)
								.edit().putString("seskey", seskey).apply();
						Intent intent = new Intent(LoginActivity.this,
								MainFrameActivity.class);
						startActivity(intent);
						finish();
					} else {
						// First login on this device: a new user_info row is built from the first
						// parsed entry.
						cv = new ContentValues();
						cv.put("_id", tmpUserID);
						cv.put("loginName", tmpLoginName);
						cv.put("name", dataList.get(0).getName());
						cv.put("userType", userType);
						cv.put("memo", dataList.get(0).getMemoImg());
						cv.put("provinceCode", dataList.get(0)
								.getProvinceCode());
						cv.put("cityCode", dataList.get(0).getCityCode());
						cv.put("countyCode", dataList.get(0).getCountyCode());
						cv.put("areaCode", dataList.get(0).getAreaCode());
						cv.put("schoolID", dataList.get(0).getSchoolID());
						cv.put("gradeID", dataList.get(0).getGradeID());
						cv.put("classID", dataList.get(0).getClassID());
						
						String isMoreStudent = dataList.get(0).getIsMoreStudent().trim();
						
						// SQLiteDatabase.insert returns -1 on failure, which is treated the same
						// as a rejected login.
						long resultRow = db.insert("user_info", null, cv);
						if (resultRow != -1) {
							// Navigation only proceeds when exactly one ip_address row was
							// updated; otherwise the row just inserted stays and a data error
							// toast is shown.
							boolean result = saveTargetIP(targetIP, targetPort);
							if(result){
								Toast.makeText(LoginActivity.this, "登录成功！",
										Toast.LENGTH_SHORT).show();
	
								// 保存用户信息
								SharedPreferences sharedPreferences = getSharedPreferences(
										"sharedata", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								// passWord is the trimmed field set by the login path that ran,
								// not a value from the server reply.
								editor.putString("un", tmpLoginName);
								editor.putString("pw", passWord);
								editor.putString("tel", tmpTel);
								editor.putString("idno", tmpIDNo);
								editor.putString("stuno", tmpStuNo);
								editor.putString("seskey", seskey);
								editor.apply();
	
								// contains matches the digit anywhere in the type string, so "4"
								// and "14" both qualify. Such a user whose isMoreStudent is
								// exactly "true" goes to ChangeActivity with from=login; everyone
								// else goes to the main frame.
								if (userType.contains("4") && !TextUtils.isEmpty(isMoreStudent) && isMoreStudent.equals("true")) {
									Intent intent = new Intent(LoginActivity.this,
											ChangeActivity.class);
									intent.putExtra("from", "login");  
									startActivity(intent);
								} else{
									Intent intent = new Intent(
											LoginActivity.this,
											MainFrameActivity.class);
									startActivity(intent);
								}
								
								// The cursor, database and helper are released before finish.
								// onDestroy repeats the same null-checked closes afterwards.
								if (cursor != null) {
									cursor.close();
								}				
								if (db != null) {
									db.close();
								}				
								if (helper != null) {
									helper.close();
								}				
								finish();
							} else {
								Toast.makeText(LoginActivity.this, "数据失败！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(LoginActivity.this, "登录失败！",
									Toast.LENGTH_SHORT).show();
							editPassWord.setText("");
							editUserName.requestFocus();
						}
					}
				} else {
					Toast.makeText(LoginActivity.this, "登录失败！",
							Toast.LENGTH_SHORT).show();
					editPassWord.setText("");
					editUserName.requestFocus();
				}
				break;

			// Clearing only the password and focusing the name lets the user correct either field
			// without retyping the name.
			case LOGIN_FALSE:
				isLoading(false);
				Toast.makeText(LoginActivity.this,
						"帐号或密码错误，请重新输入！", Toast.LENGTH_SHORT)
						.show();
				editPassWord.setText("");
				editUserName.requestFocus();
				break;

			// Posted from doInBackground, so the overlay and disabled inputs are applied on the
			// main thread before the network call returns.
			case IS_LOADING:
				isLoading(true);
				break;

			case SERVER_ERROR:
				isLoading(false);
				Toast.makeText(LoginActivity.this, "服务器错误！请与管理员联系！",
						Toast.LENGTH_SHORT).show();
				break;
				
			case IP_NOT_SET:
				isLoading(false);
				Toast.makeText(LoginActivity.this, "服务器IP未设置,请与管理员联系!",
						Toast.LENGTH_SHORT).show();
				break;
				
			case ID_REPEAT:
				isLoading(false);
				Toast.makeText(LoginActivity.this, "帐号重复,请与管理员联系！",
						Toast.LENGTH_SHORT).show();
				break;

			case NO_NETWORK:
				isLoading(false);
				Toast.makeText(LoginActivity.this, "无网络连接请检查网络！",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			// Returning false lets the base Handler.handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registered with ExitApplication's activity list, so it can be finished together with the
		// app's other screens.
		ExitApplication.getInstance().addActivity(this);		
		init();
	}

	/** 初始化方法 */
	private void init() {
		dataList = new ArrayList<UserInfo_Entity>();

		userInfo = new GetUserInfo(this);
		
		// The stored address is read once here; only onActivityResult refreshes it later.
		testServerIP = userInfo.getIPAddress();
		testServerPort = userInfo.getIPPort();
		
		
		// Pan mode shifts the window when the keyboard opens, so the focused field stays visible
		// without resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		helper = new DBHelper(this);
		// The writable database stays open for the activity's lifetime and is used by both the
		// handler and the address-saving methods.
		db = helper.getWritableDatabase();
		
		login_loading_mash = (RelativeLayout) findViewById(R.id.login_loading_mash);
		editUserName = (EditText) findViewById(R.id.activity_login_editTxtName);
		editPassWord = (EditText) findViewById(R.id.activity_login_editTxtPassword);
		btnLogin = (Button) findViewById(R.id.activity_login_btnLogin);
		btnIndexSet = (Button) findViewById(R.id.btnIndexSet);
		btnGuestLogin = (Button) findViewById(R.id.btnGuestLogin);
		btnTestTchLogin = (Button) findViewById(R.id.btnTestTchLogin);
		btnTestPrtLogin = (Button) findViewById(R.id.btnTestPrtLogin);

		// 加载事件
		btnLogin.setOnClickListener(this);
		btnIndexSet.setOnClickListener(this);
		btnGuestLogin.setOnClickListener(this);
		btnTestTchLogin.setOnClickListener(this);
		btnTestPrtLogin.setOnClickListener(this);
		
		// setStatus runs before the settings button is hidden; it changes only that button's top
		// margin, not its visibility.
		setStatus(); // 设置界面状态

		// The settings button stays gone even after isLoading(false) re-enables it, because
		// enabling does not change visibility.
		btnIndexSet.setEnabled(false);
		btnIndexSet.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_btnLogin:			
			userLogin();
			break;

		case R.id.btnGuestLogin:
			boolean guestLoginResult = false;
			// Each demo button first points the stored address at the test server, and it logs in
			// only if exactly one ip_address row was updated.
			guestLoginResult = setTestIP();
			if(guestLoginResult){
				guestLogin();
			}else{
				Toast.makeText(LoginActivity.this, "设置失败，无法登录！",
						Toast.LENGTH_SHORT).show();
			}			
			break;
			
		case R.id.btnTestTchLogin:
			boolean TchLoginResult = false;
			TchLoginResult = setTestIP();
			if(TchLoginResult){
				TestTchLogin();
			}else{
				Toast.makeText(LoginActivity.this, "设置失败，无法登录！",
						Toast.LENGTH_SHORT).show();
			}			
			break;
			
		case R.id.btnTestPrtLogin:
			boolean PrtLoginResult = false;
			PrtLoginResult = setTestIP();
			if(PrtLoginResult){
				TestPrtLogin();
			}else{
				Toast.makeText(LoginActivity.this, "设置失败，无法登录！",
						Toast.LENGTH_SHORT).show();
			}			
			break;
			
		case R.id.btnIndexSet:
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, IndexPageSetActivity.class);
			// onActivityResult re-reads the stored address when this request returns result code
			// 200.
			startActivityForResult(intent, SET_IP);
			break;

		default:
			break;
		}
	}

	/** 保存IP */
	private boolean saveTargetIP(String ip, String port) {
		boolean result = false;
		if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
			try {
				result = false;
				cv = new ContentValues();
				cv.clear();
				cv.put("ip", ip);
				cv.put("port", port);
				String ID = getResources().getString(R.string.default_ip_id);
				String[] whereArgs = { String.valueOf(ID) };
				int resultIP = db.update("ip_address", cv, "_id=?", whereArgs);
				Log.i("KKKK", "resultIP:" + resultIP);
			
				// Preferences are written only after the database update succeeds, so the two
				// stores stay consistent for this method's own writes.
				if(resultIP==1){
					SharedPreferences sharedPreferences = getSharedPreferences(
							"sharedata", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("ip", ip);
					editor.putString("port", port);
					editor.apply();
					result = true;
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				String err_msg = ex.getMessage();
				Log.i("DDDD", "ERROR:"+err_msg);
			}
		}
		return result;
	}
	
	/***
	 * 用户登录方法_OLD
	 */
	private void commonLogin_OLD() {
		if (CheckNetSatus.goodNet(this)) {
			userName = editUserName.getText().toString().trim();
			passWord = editPassWord.getText().toString().trim();

			int ecolor = ContextCompat.getColor(LoginActivity.this, R.color.red); // 获取颜色
			String eNameString = "帐号不能为空！";
			String ePassString = "密码不能为空！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);

			// The name is checked first, then the password, so only one field error is shown at a
			// time; the input is trimmed before checking, so whitespace alone counts as empty.
			if (TextUtils.isEmpty(userName)) {
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						eNameString);
				ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
				editUserName.requestFocus();
				editUserName.setError(ssbuilder);
			} else if (TextUtils.isEmpty(passWord)) {
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						ePassString);
				ssbuilder.setSpan(fgcspan, 0, ePassString.length(), 0);
				editPassWord.requestFocus();
				editPassWord.setError(ssbuilder);
			} else if (TextUtils.isEmpty(userName)
					&& TextUtils.isEmpty(passWord)) {
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						eNameString);
				ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);

				SpannableStringBuilder ssbuilder_1 = new SpannableStringBuilder(
						ePassString);
				ssbuilder_1.setSpan(fgcspan, 0, ePassString.length(), 0);

				editUserName.requestFocus();
				editUserName.setError(ssbuilder);
				editPassWord.setError(ssbuilder_1);
			} else {
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {
						String result = "";
						try {
							// Sent before the request is built, so the overlay appears while the
							// device name, key and post are prepared.
							handler.sendEmptyMessage(IS_LOADING);
							JSONObject ClientKey = new JSONObject();
							ClientKey.put("userName", userName);
							ClientKey.put("passWord", passWord);
							ClientKey.put("ipAddress",
									NetWorkTool.getLocalIpAddress());
							ClientKey.put("fromDevice", "Android客户端");
							String mModel = android.os.Build.MODEL;
							String mBrand = android.os.Build.BRAND;
							String mobileName = "";
							// The device name falls back from model to brand, and to an empty
							// string when both are empty.
							if (!TextUtils.isEmpty(mModel)) {
								mobileName = mModel;
							} else {
								if (!TextUtils.isEmpty(mBrand)) {
									mobileName = mBrand;
								}
							}
							ClientKey.put("deviceName", mobileName);

							seskey = CreateLoginInfo.CreateKey();

							ClientKey.put("sessionKey", seskey);

							String topic = "Children";
							String methodName = "LoginAction";

							requestUrl = userInfo.getServerBaseURL();
							requestUrl += "/ESEduMobileURL/Login.ashx";
							result = NetUtils.PostDataToServer(requestUrl,
									methodName, ClientKey, topic);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						Log.i("CCCC", "result：" + result);
						try {
							// Reply classification: empty or NONE_ACTION means server error,
							// NONE_DATA means wrong credentials, NOT_SET_IP and ID_REPEAT map to
							// their own codes, and anything else is parsed as user data.
							if (TextUtils.isEmpty(result)
									|| result.equals("NONE_ACTION")) // 读取数据请求异常
							{
								handler.sendEmptyMessage(SERVER_ERROR);
							} else if (result.equals("NONE_DATA")) // 未读取到数据，账号或者密码错误
							{
								handler.sendEmptyMessage(LOGIN_FALSE);
							} else if (result.equals("NOT_SET_IP")) // 服务器IP未设置
							{
								handler.sendEmptyMessage(IP_NOT_SET);
							} else if (result.equals("ID_REPEAT")) // 帐号重复
							{
								handler.sendEmptyMessage(ID_REPEAT);
							} else {
								dataList = UserInfo_Service.getUserInfo(result);

								targetIP = UserInfo_Service.getTargetIP(result);
								targetPort = UserInfo_Service
										.getTargetPort(result);

								// Even when user data came back, a missing target ip or port
								// reports IP_NOT_SET, so the success path never runs without an
								// address to save.
								if (TextUtils.isEmpty(targetIP)
										|| TextUtils.isEmpty(targetPort)) {
									handler.sendEmptyMessage(IP_NOT_SET);
								} else {
									handler.sendEmptyMessage(LOGIN_SECCESS);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					}
				}.execute();
			}
		} else {
			// With no usable network, nothing is validated or sent; the handler just shows the
			// no-network toast.
			handler.sendEmptyMessage(NO_NETWORK);
		}
	}

	/***
	 * 用户登录方法
	 */
	private void userLogin() {
		if (CheckNetSatus.goodNet(this)) {
			userName = editUserName.getText().toString().trim();
			passWord = editPassWord.getText().toString().trim();

			int ecolor = ContextCompat.getColor(LoginActivity.this, R.color.red); // 获取颜色
			String eNameString = "帐号不能为空！";
			String ePassString = "密码不能为空！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);

			if (TextUtils.isEmpty(userName)) {
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						eNameString);
				ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
				editUserName.requestFocus();
				editUserName.setError(ssbuilder);
			} else if (TextUtils.isEmpty(passWord)) {
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						ePassString);
				ssbuilder.setSpan(fgcspan, 0, ePassString.length(), 0);
				editPassWord.requestFocus();
				editPassWord.setError(ssbuilder);
			} else if (TextUtils.isEmpty(userName)
					&& TextUtils.isEmpty(passWord)) {
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						eNameString);
				ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);

				SpannableStringBuilder ssbuilder_1 = new SpannableStringBuilder(
						ePassString);
				ssbuilder_1.setSpan(fgcspan, 0, ePassString.length(), 0);

				editUserName.requestFocus();
				editUserName.setError(ssbuilder);
				editPassWord.setError(ssbuilder_1);
			} else {
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {
						String result = "";
						try {
							handler.sendEmptyMessage(IS_LOADING);
							JSONObject ClientKey = new JSONObject();
							ClientKey.put("userName", userName);
							ClientKey.put("passWord", passWord);
							ClientKey.put("ipAddress",
									NetWorkTool.getLocalIpAddress());
							ClientKey.put("fromDevice", "Android客户端");
							String mModel = android.os.Build.MODEL;
							String mBrand = android.os.Build.BRAND;
							String mobileName = "";
							if (!TextUtils.isEmpty(mModel)) {
								mobileName = mModel;
							} else {
								if (!TextUtils.isEmpty(mBrand)) {
									mobileName = mBrand;
								}
							}
							ClientKey.put("deviceName", mobileName);

							seskey = CreateLoginInfo.CreateKey();

							ClientKey.put("sessionKey", seskey);

							String topic = "Children";
							String methodName = "LoginAction";
							
							String domalinURL = "http://"+getString(R.string.default_ip)
									+":"+getString(R.string.default_port);
							
							requestUrl = domalinURL;
							requestUrl += "/MobileURL/UnifyLogin.ashx";
							result = NetUtils.PostDataToServer(requestUrl,
									methodName, ClientKey, topic);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						Log.i("CCCC", "result：" + result);
						try {
							if (TextUtils.isEmpty(result)
									|| result.equals("NONE_ACTION")) // 读取数据请求异常
							{
								handler.sendEmptyMessage(SERVER_ERROR);
							} else if (result.equals("NONE_DATA")) // 未读取到数据，账号或者密码错误
							{
								handler.sendEmptyMessage(LOGIN_FALSE);
							} else if (result.equals("NOT_SET_IP")) // 服务器IP未设置
							{
								handler.sendEmptyMessage(IP_NOT_SET);
							} else if (result.equals("ID_REPEAT")) // 帐号重复
							{
								handler.sendEmptyMessage(ID_REPEAT);
							} else {
								dataList = UserInfo_Service.getUserInfo(result);

								targetIP = UserInfo_Service.getTargetIP(result);
								targetPort = UserInfo_Service
										.getTargetPort(result);

								if (TextUtils.isEmpty(targetIP)
										|| TextUtils.isEmpty(targetPort)) {
									handler.sendEmptyMessage(IP_NOT_SET);
								} else {
									handler.sendEmptyMessage(LOGIN_SECCESS);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							handler.sendEmptyMessage(SERVER_ERROR);
						}
					}
				}.execute();
			}
		} else {
			handler.sendEmptyMessage(NO_NETWORK);
		}
	}
	
	/**
	 * Overwrites the stored address with the test server resources in the ip_address row and
	 * preferences, and copies it into targetIP and targetPort. The handler's later saveTargetIP
	 * then rewrites the same values. It returns true only when exactly one row is updated; any
	 * exception yields false.
	 */
	private boolean setTestIP(){
		boolean setResult = false;
		try{			
			String testIP = getString(R.string.test_server_ip);
			String testPort = getString(R.string.test_server_port);
			cv = new ContentValues();
			cv.put("ip", testIP);
			cv.put("port", testPort);
			String ID = getResources().getString(R.string.default_ip_id);
			String[] whereArgs = { String.valueOf(ID) };
			int result = db.update("ip_address", cv, "_id=?", whereArgs);
			
			if(result==1){
				SharedPreferences sharedPreferences = getSharedPreferences(
						"sharedata", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("ip", testIP);
				editor.putString("port", testPort);
				editor.apply();
				targetIP = testIP;
				targetPort = testPort;
				setResult = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		
		return setResult;
	}
	
	/***
	 * 游客登录方法
	 */
	private void guestLogin() {
		if (CheckNetSatus.goodNet(this)) {
			// These fields are what the success handler reads; passWord becomes the saved "pw"
			// preference for a first-time user.
			userName = "guest";
			passWord = "DEMO_PASSWORD";
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = "";
					try {
						handler.sendEmptyMessage(IS_LOADING);
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("userName", "guest");
						ClientKey.put("passWord", "DEMO_PASSWORD");
						ClientKey.put("ipAddress",
								NetWorkTool.getLocalIpAddress());
						ClientKey.put("fromDevice", "Android客户端");
						String mModel = android.os.Build.MODEL;
						String mBrand = android.os.Build.BRAND;
						String mobileName = "";
						if (!TextUtils.isEmpty(mModel)) {
							mobileName = mModel;
						} else {
							if (!TextUtils.isEmpty(mBrand)) {
								mobileName = mBrand;
							}
						}
						ClientKey.put("deviceName", mobileName);

						seskey = CreateLoginInfo.CreateKey();

						ClientKey.put("sessionKey", seskey);

						String topic = "Children";
						String methodName = "LoginAction";

						// Built from the test server resources rather than the stored address, so
						// the request matches what setTestIP just saved.
						requestUrl = "http://" + getString(R.string.test_server_ip) + ":" + getString(R.string.test_server_port) + "/ESEduMobileURL/Login.ashx";
						
						result = NetUtils.PostDataToServer(requestUrl,methodName, ClientKey, topic);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						if (TextUtils.isEmpty(result)
								|| result.equals("NONE_ACTION")) // 读取数据请求异常
						{
							handler.sendEmptyMessage(SERVER_ERROR);
						} else if (result.equals("NONE_DATA")) // 未读取到数据，账号或者密码错误
						{
							handler.sendEmptyMessage(LOGIN_FALSE);
						}  else {
							dataList = UserInfo_Service.getUserInfo(result);
							handler.sendEmptyMessage(LOGIN_SECCESS);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			}.execute();
		} else {
			handler.sendEmptyMessage(NO_NETWORK);
		}
	}
	
	/***
	 * 教师演示方法
	 */
	private void TestTchLogin() {
		if (CheckNetSatus.goodNet(this)) {
			// Only passWord is read later by the handler; the saved login name comes from the
			// server reply.
			userName = "student1";
			passWord = "DEMO_PASSWORD";
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = "";
					try {
						handler.sendEmptyMessage(IS_LOADING);
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("userName", "teacher1");
						ClientKey.put("passWord", "DEMO_PASSWORD");
						ClientKey.put("ipAddress",
								NetWorkTool.getLocalIpAddress());
						ClientKey.put("fromDevice", "Android客户端");
						String mModel = android.os.Build.MODEL;
						String mBrand = android.os.Build.BRAND;
						String mobileName = "";
						if (!TextUtils.isEmpty(mModel)) {
							mobileName = mModel;
						} else {
							if (!TextUtils.isEmpty(mBrand)) {
								mobileName = mBrand;
							}
						}
						ClientKey.put("deviceName", mobileName);

						seskey = CreateLoginInfo.CreateKey();

						ClientKey.put("sessionKey", seskey);

						String topic = "Children";
						String methodName = "LoginAction";

						requestUrl = "http://" + getString(R.string.test_server_ip) + ":" + getString(R.string.test_server_port) + "/ESEduMobileURL/Login.ashx";
						
						result = NetUtils.PostDataToServer(requestUrl,methodName, ClientKey, topic);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						if (TextUtils.isEmpty(result)
								|| result.equals("NONE_ACTION")) // 读取数据请求异常
						{
							handler.sendEmptyMessage(SERVER_ERROR);
						} else if (result.equals("NONE_DATA")) // 未读取到数据，账号或者密码错误
						{
							handler.sendEmptyMessage(LOGIN_FALSE);
						}  else {
							dataList = UserInfo_Service.getUserInfo(result);
							handler.sendEmptyMessage(LOGIN_SECCESS);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			}.execute();
		} else {
			handler.sendEmptyMessage(NO_NETWORK);
		}
	}
	
	/***
	 * 家长演示方法
	 */
	private void TestPrtLogin() {
		if (CheckNetSatus.goodNet(this)) {
			userName = "student1";
			passWord = "DEMO_PASSWORD";
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = "";
					try {
						handler.sendEmptyMessage(IS_LOADING);
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("userName", "student1f");
						ClientKey.put("passWord", "DEMO_PASSWORD");
						ClientKey.put("ipAddress",
								NetWorkTool.getLocalIpAddress());
						ClientKey.put("fromDevice", "Android客户端");
						String mModel = android.os.Build.MODEL;
						String mBrand = android.os.Build.BRAND;
						String mobileName = "";
						if (!TextUtils.isEmpty(mModel)) {
							mobileName = mModel;
						} else {
							if (!TextUtils.isEmpty(mBrand)) {
								mobileName = mBrand;
							}
						}
						ClientKey.put("deviceName", mobileName);

						seskey = CreateLoginInfo.CreateKey();

						ClientKey.put("sessionKey", seskey);

						String topic = "Children";
						String methodName = "LoginAction";

						requestUrl = "http://" + getString(R.string.test_server_ip) + ":" + getString(R.string.test_server_port) + "/ESEduMobileURL/Login.ashx";
						
						result = NetUtils.PostDataToServer(requestUrl,methodName, ClientKey, topic);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						if (TextUtils.isEmpty(result)
								|| result.equals("NONE_ACTION")) // 读取数据请求异常
						{
							handler.sendEmptyMessage(SERVER_ERROR);
						} else if (result.equals("NONE_DATA")) // 未读取到数据，账号或者密码错误
						{
							handler.sendEmptyMessage(LOGIN_FALSE);
						}  else {
							dataList = UserInfo_Service.getUserInfo(result);
							handler.sendEmptyMessage(LOGIN_SECCESS);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			}.execute();
		} else {
			handler.sendEmptyMessage(NO_NETWORK);
		}
	}
	
	/**
	 * Shows and enables the three demo buttons only when the stored ip and port both equal the
	 * test server resources, and hides them otherwise. The settings button's top margin, set in
	 * pixels, is 10 when the demo buttons are shown and 40 when they are hidden.
	 */
	private void setStatus() {
       
		// Both values must be non-empty and match exactly; an address of the test ip with any
		// other port counts as a normal server.
		boolean isTestServer = !TextUtils.isEmpty(testServerIP) && !TextUtils.isEmpty(testServerPort) && testServerIP.equals(getString(R.string.test_server_ip)) && testServerPort.equals(getString(R.string.test_server_port)) ? true
				: false;
		if (isTestServer) {

			btnGuestLogin.setEnabled(true);
			btnTestTchLogin.setEnabled(true);
			btnTestPrtLogin.setEnabled(true);
			btnGuestLogin.setVisibility(View.VISIBLE);
			btnTestTchLogin.setVisibility(View.VISIBLE);
			btnTestPrtLogin.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnIndexSet.getLayoutParams();
			lp.setMargins(0, 10, 0, 0);
			btnIndexSet.setLayoutParams(lp);
		} else {

			btnGuestLogin.setEnabled(false);
			btnTestTchLogin.setEnabled(false);
			btnTestPrtLogin.setEnabled(false);
			btnGuestLogin.setVisibility(View.GONE);
			btnTestTchLogin.setVisibility(View.GONE);
			btnTestPrtLogin.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnIndexSet.getLayoutParams();
			lp.setMargins(0, 40, 0, 0);
			btnIndexSet.setLayoutParams(lp);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 200 from the settings screen means the address may have changed. A new
		// GetUserInfo re-reads it, and setStatus recomputes the demo button state.
		if (requestCode == SET_IP && resultCode == 200) {
			userInfo = new GetUserInfo(this);
			       
			testServerIP = userInfo.getIPAddress();
			testServerPort = userInfo.getIPPort();
			setStatus();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 是否加载 */
	private void isLoading(boolean flag) {
		// peekDecorView returns null before the window's decor exists, in which case there is no
		// window token to hide the keyboard from.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		if (flag) {
			login_loading_mash.setVisibility(View.VISIBLE);
			editUserName.setEnabled(false);
			editPassWord.setEnabled(false);
			btnLogin.setEnabled(false);
			btnIndexSet.setEnabled(false);
			btnGuestLogin.setEnabled(false);
		} else {
			login_loading_mash.setVisibility(View.GONE);
			editUserName.setEnabled(true);
			editPassWord.setEnabled(true);
			btnLogin.setEnabled(true);
			btnIndexSet.setEnabled(true);
			btnGuestLogin.setEnabled(true);
		}
	}

	// 返回键：关闭游标和数据库后结束页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (cursor != null) {
				cursor.close();
			}
			// After this close, a reply still in flight reaches the handler's isOpen check and is
			// dropped.
			db.close();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		if (helper != null) {
			helper.close();
		}
	}

}
