package com.es.es_edu.ui.myexam;

import android.os.Bundle;

/**
 * 我的考试 from the study grid: the exam list with scores of ViewMyExamActivity, opened as a page
 * of its own ("fromAll"), so its back button shows.
 */
public class MyExamActivity extends ViewMyExamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("mFromType", "fromAll");
		super.onCreate(savedInstanceState);
	}
}
