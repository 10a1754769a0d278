/*
 * Shows the server's statistics page for one questionnaire, passing the exam_id extra,
 * URI-encoded, as examId after the token and user id that serverPage adds first.
 */
package com.es.es_edu.ui.study.question_survey;

import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.ui.webpage.WebPageActivity;

/** 问卷调查结果: the statistics page of one questionnaire (extra exam_id). */
public class QuestionSurveyResultActivity extends WebPageActivity {

	@Override
	protected String getPageTitle() {
		return "调查结果";
	}

	@Override
	protected String getPageUrl() {
		return serverPage(SysSetAndRequestUrl.QUESTION_SURVEY_RESULT, "examId=" + android.net.Uri.encode(getIntent().getStringExtra("exam_id")));
	}
}
