/*
 * Opens the feedback web page for one homework, passing s_id as the homeworkId query value.
 */
package com.es.es_edu.ui.myhomework;

import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.ui.webpage.WebPageActivity;

/** 作业反馈: the feedback page of one homework (extra s_id). */
public class FeedBackHwActivity extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "作业反馈";
	}

	@Override
	protected String getPageUrl() {
		// The id is URI-encoded so any reserved characters survive in the query.
		return serverPage(SysSetAndRequestUrl.MYHOMEWORK_FEED_BACK, "homeworkId=" + android.net.Uri.encode(getIntent().getStringExtra("s_id")));
	}
}
