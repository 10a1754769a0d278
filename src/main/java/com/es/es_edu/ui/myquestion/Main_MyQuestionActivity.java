package com.es.es_edu.ui.myquestion;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

/**
 * 我的提问 (questions).
 * Tab "send" shows MainSendMyQuestion_Activity (what I sent), tab "receive" shows MyReceiveQuestionActivity (what I received); each list has its
 * own back and "+" (add) buttons. A list that finishes closes this host too.
 */
public class Main_MyQuestionActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_tab_host);
		ExitApplication.getInstance().addActivity(this);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("send").setIndicator("我的提问")
				.setContent(new Intent(this, MainSendMyQuestion_Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("receive").setIndicator("收到的提问")
				.setContent(new Intent(this, MyReceiveQuestionActivity.class)));
		tabHost.setCurrentTab(0);
	}
}
