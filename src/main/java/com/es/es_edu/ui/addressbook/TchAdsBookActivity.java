/*
 * Loads a contact list from the server with action getStudentTchList and shows it through a
 * CallAndSMSAdapater that is given handler. Tapping a row opens TchinfoActivity for it. handler
 * acts on codes 700 and 600, which carry a phone number in obj, by calling or texting after
 * validation, and it also shows the error toasts.
 */
package com.es.es_edu.ui.addressbook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.CallAndSMSAdapater;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.AddressBookEntity;
import com.es.es_edu.service.AddressBookService;
import com.es.es_edu.tools.CallAndSMS;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.addressbook.tch.TchinfoActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TchAdsBookActivity extends Activity {
	private ListView listView;
	private Button btnBack;
	private CallAndSMSAdapater adapter = null;
	private List<AddressBookEntity> list = null;
	private GetUserInfo userInfo = null;
	private CallAndSMS callMsg = null;
	private String phoneNumber = "";

	/**
	 * Codes for the error toasts, kept apart from 600 and 700, which handler treats as call and
	 * text requests.
	 */
	private static final int SERVER_ERROR = 10;
	private static final int NONE_DATA = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tch_ads_book);
		initUI();
		initData();
	}// onCreate

	private void initUI() {
		ExitApplication.getInstance().addActivity(this);
		callMsg = new CallAndSMS(this);
		userInfo = new GetUserInfo(this);
		list = new ArrayList<AddressBookEntity>();
		btnBack = (Button) findViewById(R.id.btnBack);
		listView = (ListView) findViewById(R.id.listView);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 事件（监听）
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 当用户点击某行时，这里会被调用
				AddressBookEntity temp = (AddressBookEntity) parent
						.getItemAtPosition(position);
				// Opens TchinfoActivity for the clicked row, passing the row's id and the
				// logged-in user's id.
				Intent intent = new Intent(TchAdsBookActivity.this,
						TchinfoActivity.class);
				intent.putExtra("contactID", temp.getId());
				intent.putExtra("userID", userInfo.getId());
				startActivity(intent);
			}
		});
	}

	// 初始化数据
	private void initData() {
		// Request failures are caught and leave result empty, which onPostExecute reports as
		// SERVER_ERROR.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(TchAdsBookActivity.this));
					ClientKey.put("userId", userInfo.getId());
					String classifyName = "Children";
					String action = "getStudentTchList";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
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
					// The exact reply "NONE_DATA" means no rows. Any other non-empty reply is
					// parsed, and a parse failure also reports SERVER_ERROR.
					if (!TextUtils.isEmpty(result)) {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(NONE_DATA);
						} else {//获取数据成功
							// The adapter is created only here, so the ListView shows nothing
							// until data arrives.
							list = AddressBookService.getStuTch(result);
							adapter = new CallAndSMSAdapater(
									TchAdsBookActivity.this, list, handler);
							listView.setAdapter(adapter);
						}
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

	/**
	 * Assigned when the activity object is built, before onCreate, so it already exists when
	 * initData posts to it or hands it to the adapter.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 700:// 列表项发来的拨打电话请求
				// The phone number arrives as msg.obj; calls are checked with isMobileNum, while
				// texts below are checked with isNumeric.
				phoneNumber = msg.obj.toString().trim();
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (CheckTelNumber.isMobileNum(phoneNumber)) {
						// ACTION_CALL dials at once and needs the CALL_PHONE permission.
						Intent intentTel = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phoneNumber));
						startActivity(intentTel);
					} else {
						Toast.makeText(TchAdsBookActivity.this,
								"电话号码无效，无法拨打电话！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TchAdsBookActivity.this,
							"该用户尚未填写电话号码，无法拨打电话！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 600:// 列表项发来的发送短信请求
				phoneNumber = msg.obj.toString().trim();
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (CheckTelNumber.isNumeric(phoneNumber)) {
						// An empty string is passed as the message content.
						callMsg.doSendSMSTo(phoneNumber, "");
					} else {
						Toast.makeText(TchAdsBookActivity.this,
								"电话号码无效，无法发送短信！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TchAdsBookActivity.this,
							"该用户尚未填写电话号码，无法发送短息！", Toast.LENGTH_SHORT).show();
				}
				break;
			case SERVER_ERROR:
				Toast.makeText(TchAdsBookActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:
				Toast.makeText(TchAdsBookActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

}
