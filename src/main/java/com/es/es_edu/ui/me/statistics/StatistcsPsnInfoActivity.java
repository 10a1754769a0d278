/*
 * Shows the details of one login record, read from the intent extras that the statistics list puts
 * on the tapped row, with a back button that closes the screen.
 */
package com.es.es_edu.ui.me.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

/**
 * @description 在线统计个人详情
 *
 */
public class StatistcsPsnInfoActivity extends Activity {

	private Button btnBack;// 返回
	private TextView tvName, tvLoginTime, tvLastTime, tvOnLineTime, tvDevice, tvIP;
	/**
	 * Copies of the extras; any that are missing stay null.
	 */
	private String name, loginTime, lastTime, onLineTime, device, ip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistcs_psn_info);
		ExitApplication.getInstance().addActivity(this);
		
		initUI();
	}

	private void initUI() {
		name = getIntent().getStringExtra("name");
		loginTime = getIntent().getStringExtra("login_time");
		lastTime = getIntent().getStringExtra("last_time");
		onLineTime = getIntent().getStringExtra("online_time");
		device = getIntent().getStringExtra("device");
		ip = getIntent().getStringExtra("ip");
		// The IP is trimmed before the empty check below, so an IP made only of spaces is also
		// replaced by "未知".
		if (ip != null) {
			ip = ip.trim();
		}

		btnBack = (Button) findViewById(R.id.btnBack);
		tvName = (TextView) findViewById(R.id.tvName);
		tvLoginTime = (TextView) findViewById(R.id.tvLoginTime);
		tvLastTime = (TextView) findViewById(R.id.tvLastTime);
		tvOnLineTime = (TextView) findViewById(R.id.tvOnLineTime);
		tvDevice = (TextView) findViewById(R.id.tvDevice);
		tvIP = (TextView) findViewById(R.id.tvIP);

		// Only the IP gets a placeholder; other missing values are passed to setText as they are.
		if(TextUtils.isEmpty(ip)){
			ip="未知";
		} 
		
		tvName.setText(name);
		tvLoginTime.setText(loginTime);
		tvLastTime.setText(lastTime);
		tvOnLineTime.setText(onLineTime);
		tvDevice.setText(device);
		tvIP.setText(ip);

		// 返回
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
