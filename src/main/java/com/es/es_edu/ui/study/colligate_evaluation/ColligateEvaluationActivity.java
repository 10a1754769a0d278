/*
 * Shows the school server's comprehensive evaluation page through WebPageActivity, adding the
 * user's type, URI-encoded, as userType after the token and user id.
 */
package com.es.es_edu.ui.study.colligate_evaluation;

import com.es.es_edu.ui.webpage.WebPageActivity;

/** 综合评价: the comprehensive-quality evaluation page of the school server. */
public class ColligateEvaluationActivity extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "综合评价";
	}

	@Override
	protected String getPageUrl() {
		return serverPage("/ESEduMobileURL/MobileWeb/ColligateEvaluation.aspx", "userType=" + android.net.Uri.encode(userInfo.getUserType()));
	}
}
