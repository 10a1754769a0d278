package com.es.es_edu.ui.onlinepay;

import android.net.Uri;

import com.es.es_edu.ui.webpage.WebPageActivity;

/**
 * 付费协议: the pay agreement page for one exam's practice paper (extras examId, examName), shown
 * when the paper is not paid for.
 */
public class ShowPayProtocolActivity extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "付费协议";
	}

	@Override
	protected String getPageUrl() {
		return serverPage("/ESEduMobileURL/MobileWeb/PayProtocol.aspx",
				"examId=" + Uri.encode(getIntent().getStringExtra("examId"))
						+ "&examName=" + Uri.encode(getIntent().getStringExtra("examName")));
	}
}
