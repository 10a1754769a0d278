package com.es.es_edu.ui.mysuggest;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

/**
 * 我的建议 (suggestions).
 * Tab "send" shows MainSendMySuggest_Activity (what I sent), tab "receive" shows MyReceiveSuggestActivity (what I received); each list has its
 * own back and "+" (add) buttons. A list that finishes closes this host too.
 */
public class MainMySuggest_Activity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_tab_host);
		ExitApplication.getInstance().addActivity(this);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("send").setIndicator("我的建议")
				.setContent(new Intent(this, MainSendMySuggest_Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("receive").setIndicator("收到的建议")
				.setContent(new Intent(this, MyReceiveSuggestActivity.class)));
		tabHost.setCurrentTab(0);
	}
}
