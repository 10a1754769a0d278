/*
 * Shows the server's result page for one education evaluation, passing the exam_id extra,
 * URI-encoded, as examId after the token and user id that serverPage adds.
 */
package com.es.es_edu.ui.study.edu_evaluation;

import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.ui.webpage.WebPageActivity;

/** 教育评价结果: the statistics page of one evaluation (extra exam_id). */
public class EduEvaluationResultActivity extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "测评结果";
	}

	@Override
	protected String getPageUrl() {
		return serverPage(SysSetAndRequestUrl.EDU_EVALUATION_RESULT, "examId=" + android.net.Uri.encode(getIntent().getStringExtra("exam_id")));
	}
}
