/*
 * Sends an SMS text from the device to each selected class member and records the send on the
 * server. initUI reads the recipients and preset text from the intent, builds the name line and
 * phone list, and registers receivers for the sent and delivered broadcasts. On send, the SIM
 * state and the GBK byte length are checked first. Then sendSms hands every text part to
 * SmsManager, and saveRecord posts the record in an AsyncTask whose outcome goes to the Handler.
 * Sent broadcasts that report success raise successCount and show a running total.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MtpSendSmsActivity extends Activity {
	private static final int SAVE_SUCCESS = 10;
	private static final int SAVE_FALSE = 11;
	private static final int SOME_FALSE = 12;
	private static final int SHOW_SUCCESS_COUNT = 13;

	private TextView txtUsers;
	private EditText editSmsContent;
	private Button btnSend, btnBack;

	private String classId = "", msg_content = "", functionID = "";
	// 是否重发
	private String isReissue = "false";
	private List<UserInfo_Entity> slcList = null;
	private List<String> telList = null;

	private GetUserInfo userInfo = null;
	private SmsStatusReceiver mSmsStatusReceiver;
	private SmsDeliveryStatusReceiver mSmsDeliveryStatusReceiver;
	/**
	 * Filled by saveRecord with comma-joined user IDs and sent to the server as receiveUserIds.
	 */
	private StringBuilder receierIds = new StringBuilder();

	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	/**
	 * Raised by SmsStatusReceiver once for each sent-part broadcast that reports RESULT_OK. One
	 * recipient whose text splits into two parts can therefore add 2.
	 */
	private int successCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mtp_send_sms);
		initUI();
	}

	private void initUI() {
		ExitApplication.getInstance().addActivity(this);
		// The slctList extra must be present, because the loop below calls size() on it.
		slcList = (List<UserInfo_Entity>) getIntent()
				.getSerializableExtra("slctList");
		classId = getIntent().getStringExtra("class_id");
		isReissue = getIntent().getStringExtra("isReissue");
		msg_content = getIntent().getStringExtra("msg_content");
		functionID = getIntent().getStringExtra("functionID");
		userInfo = new GetUserInfo(MtpSendSmsActivity.this);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnSend = (Button) findViewById(R.id.btnSend);
		txtUsers = (TextView) findViewById(R.id.txtUsers);
		editSmsContent = (EditText) findViewById(R.id.editSmsContent);
		editSmsContent.setText(msg_content);

		StringBuilder sv = new StringBuilder();
		telList = new ArrayList<String>();
		// Names are joined with ';' and no trailing separator, so three names give A;B;C. Trimmed
		// phone numbers are kept in the same order as the names.
		for (int i = 0; i < slcList.size(); i++) {
			sv.append(slcList.get(i).getName().trim());

			if (i < slcList.size() - 1)
				sv.append(";");
			telList.add(new String(slcList.get(i).getTel().trim()));
		}
		txtUsers.setText(sv.toString());

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String smsContent = editSmsContent.getText().toString().trim();
				// Any result other than goodSim is itself the message shown, for example 无Sim卡
				// when no card is present.
				String simStatus = readSIMCard();
				if (simStatus.equals(goodSim)) {
					if (!TextUtils.isEmpty(smsContent)) {
						byte[] byteContent = smsContent.getBytes(Charset.forName("GBK"));
						// The limit counts GBK bytes, not characters: a Chinese character takes
						// two, so 70 Chinese characters or 140 ASCII letters pass.
						if (byteContent.length > 140)
							Toast.makeText(MtpSendSmsActivity.this,
									"短信内容不得超过70个汉字!", Toast.LENGTH_SHORT).show();
						else {
							// sendSms runs first, and the record is posted at once rather than
							// after the sent broadcasts arrive. A save can therefore succeed while
							// some texts still fail.
							sendSms();
							saveRecord(smsContent);
						}
					} else
						Toast.makeText(MtpSendSmsActivity.this, "短信内容不能为空!",
								Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(MtpSendSmsActivity.this, simStatus,
							Toast.LENGTH_SHORT).show();
			}
		});

		mSmsStatusReceiver = new SmsStatusReceiver();
		mSmsDeliveryStatusReceiver = new SmsDeliveryStatusReceiver();
		// Both filters match the actions of the intents that sendSms wraps in PendingIntents.
		// RECEIVER_NOT_EXPORTED keeps the receivers from being reached by other apps.
		ContextCompat.registerReceiver(this, mSmsDeliveryStatusReceiver, new IntentFilter(
				DELIVERED_SMS_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, mSmsStatusReceiver, new IntentFilter(SENT_SMS_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	/**
	 * divideMessage splits the text into single-SMS parts, and every part goes to every number.
	 * Three recipients and a two-part text make six sendTextMessage calls, each with its own sent
	 * and delivery PendingIntent.
	 */
	private void sendSms() {

		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		String smsContent = editSmsContent.getText().toString().trim();
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> texts = smsManager.divideMessage(smsContent);

		for (int i = 0; i < telList.size(); i++) {
			for (String text : texts) {
				sentIntent.putExtra("intent_action", "sent_intent");
				// The phone number is added as both the extra's key and its value.
				sentIntent.putExtra(telList.get(i).trim(), telList.get(i)
						.trim());
				PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
						sentIntent, PendingIntent.FLAG_IMMUTABLE);
				deliverIntent.putExtra("intent_action", "deliverIntent");
				deliverIntent.putExtra(telList.get(i).trim(), telList.get(i)
						.trim());
				PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,
						deliverIntent, PendingIntent.FLAG_IMMUTABLE);
				smsManager.sendTextMessage(telList.get(i).trim(), null, text,
						sentPI, deliverPI);
			}
		}
	}

	/** 保存发送记录 */
	private void saveRecord(final String smsCtt) {

		// IDs are joined with commas in slcList order, so 5, 8 and 13 give 5,8,13.
		for (int i = 0; i < slcList.size(); i++) {
			receierIds.append(slcList.get(i).getId().toString().trim());
			if (i < slcList.size() - 1)
				receierIds.append(",");
		}

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// Any exception while building or posting leaves result empty, which
					// onPostExecute treats as SAVE_FALSE.
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MtpSendSmsActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("receiveUserIds", receierIds);
					ClientKey.put("smsContent", smsCtt);
					ClientKey.put("functionID", functionID);
					ClientKey.put("type", "classnotice");
					ClientKey.put("classId", classId);
					ClientKey.put("isReissue", isReissue);

					String classifyName = "Children", action = "saveSendSms";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/UserInfo/UserStatusYnSdjjy.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("BBBB", "result:" + result);
				try {
					// The reply is read as plain text. No "false" anywhere means full success.
					// "false" together with "success" means partial success. An empty reply, or
					// "false" without "success", means failure.
					if (!TextUtils.isEmpty(result)
							&& result.indexOf("false") == -1)
						handler.sendEmptyMessage(SAVE_SUCCESS);
					else if (!TextUtils.isEmpty(result)
							&& result.indexOf("success") > -1)
						handler.sendEmptyMessage(SOME_FALSE);
					else
						handler.sendEmptyMessage(SAVE_FALSE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}
	
	/**
	 * Only SAVE_SUCCESS sets result 200 before closing. The two failure cases close without
	 * setting a result, and SHOW_SUCCESS_COUNT leaves the screen open.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_SUCCESS:
				Toast.makeText(MtpSendSmsActivity.this, "保存成功！",
						Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;

			case SAVE_FALSE:
				Toast.makeText(MtpSendSmsActivity.this, "保存失败！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SOME_FALSE:
				Toast.makeText(MtpSendSmsActivity.this, "部分保存失败！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SHOW_SUCCESS_COUNT:
				Toast.makeText(MtpSendSmsActivity.this, "已发送成功" + successCount + "条",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			// Returning false lets the Handler go on to its own handleMessage, which this Handler
			// does not override.
			return false;
		}
	});

	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		finish();

	}

	private static final String goodSim = "good";

	/**
	 * 判断SIM卡是否可用
	 * 
	 * @return 可用返回值为good 其他值为不可用
	 */
	public String readSIMCard() {
		// Turns the SIM state into a user-facing message. Only SIM_STATE_READY yields goodSim; any
		// state not listed keeps the empty string, which also fails the check in the send
		// listener.
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String status = "";
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			status = "无Sim卡";
			Log.i("BBBB", "Sim：无卡");
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			status = "未知状态";
			Log.i("BBBB", "未知状态");
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			status = "需要NetworkPIN解锁";
			Log.i("BBBB", "需要NetworkPIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			status = "需要PIN解锁";
			Log.i("BBBB", "需要PIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			status = "需要PUK解锁";
			Log.i("BBBB", "需要PUK解锁");
			break;
		case TelephonyManager.SIM_STATE_READY:
			status = goodSim;
			Log.i("BBBB", "良好");
			break;
		}
		return status;
	}

	/** 发送消息广播 */
	public class SmsStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().trim();
			String intent_action = intent.getStringExtra("intent_action");
			// Logs every extra key with its value, including the phone-number extras that sendSms
			// adds.
			Set<String> keys = intent.getExtras().keySet();
			for (String key : keys) {
				Log.i("BBBB", "key:" + key + ",value:"
						+ intent.getStringExtra(key));
			}
			// getResultCode reads the outcome attached to this sent broadcast. Only RESULT_OK
			// changes state; each error code is just logged.
			int resultCode = getResultCode();
			Log.i("BBBB", "intent_action:" + intent_action);
			Log.i("BBBB", "resultCode:" + resultCode);
			switch (resultCode) {
			case Activity.RESULT_OK:
				Log.i("BBBB", "?????? Activity.RESULT_OK");
				successCount = successCount + 1;
				handler.sendEmptyMessage(SHOW_SUCCESS_COUNT);
				break;
			case android.telephony.gsm.SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				Log.i("BBBB", "RESULT_ERROR_GENERIC_FAILURE");

				break;
			case android.telephony.gsm.SmsManager.RESULT_ERROR_RADIO_OFF:
				Log.i("BBBB", "RESULT_ERROR_RADIO_OFF");
				break;
			case android.telephony.gsm.SmsManager.RESULT_ERROR_NULL_PDU:
				Log.i("BBBB", "RESULT_ERROR_NULL_PDU");
				break;
			case android.telephony.gsm.SmsManager.RESULT_ERROR_NO_SERVICE:
				Log.i("BBBB", "RESULT_ERROR_NO_SERVICE");
				break;
			case SmsManager.STATUS_ON_ICC_FREE:
				Log.i("BBBB", "STATUS_ON_ICC_FREE");
				break;
			}
		}
	}

	/** 传送广播 */
	public class SmsDeliveryStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("BBBB", "SmsDeliveryStatusReceiver onReceive.");
			// Delivery reports are only logged and never touch successCount or the Handler.
			int resultCode = getResultCode();
			Log.i("BBBB", "resultCode:" + resultCode);
			switch (resultCode) {
			case Activity.RESULT_OK:
				Log.i("BBBB", "RESULT_OK");
				break;
			case Activity.RESULT_CANCELED:
				Log.i("BBBB", "RESULT_CANCELED");
				break;
			}
		}
	}
}
