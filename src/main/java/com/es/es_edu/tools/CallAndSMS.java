package com.es.es_edu.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 打电话、发短信
 */
public class CallAndSMS {

	private Activity activity;

	public CallAndSMS(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 打开短信编辑界面，填好号码和内容
	 */
	public void doSendSMSTo(String phoneNumber, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", message);
		activity.startActivity(intent);
	}
}
