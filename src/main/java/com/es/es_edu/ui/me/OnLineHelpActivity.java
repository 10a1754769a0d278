package com.es.es_edu.ui.me;

import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.ui.webpage.WebPageActivity;

/** 在线帮助: the help pages of the school server. */
public class OnLineHelpActivity extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "在线帮助";
	}

	@Override
	protected String getPageUrl() {
		return userInfo.getServerBaseURL() + SysSetAndRequestUrl.ONLINE_HELP_URL;
	}
}
