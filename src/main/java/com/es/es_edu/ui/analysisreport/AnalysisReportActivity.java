package com.es.es_edu.ui.analysisreport;

import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.ui.webpage.WebPageActivity;

/** 学情统计: the exam analysis report page of the school server for the logged-in user. */
public class AnalysisReportActivity extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "学情统计";
	}

	@Override
	protected String getPageUrl() {
		return serverPage(SysSetAndRequestUrl.MYEXAM_ANALYSISREPORT_URL, "userType=" + android.net.Uri.encode(userInfo.getUserType()));
	}
}
