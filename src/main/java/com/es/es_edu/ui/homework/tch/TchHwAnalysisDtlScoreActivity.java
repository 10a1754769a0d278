package com.es.es_edu.ui.homework.tch;

import android.os.Bundle;

import com.es.es_edu.ui.homework.review.HwReviewChsQtDtlActivity;

/**
 * The students of one question who got one score (extras hw_server_ip, hw_token, task_id,
 * qt_index, qt_score, class_name, qt_answer, student_count): the answer list of
 * HwReviewChsQtDtlActivity, asked for exactly that score.
 */
public class TchHwAnalysisDtlScoreActivity extends HwReviewChsQtDtlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("home_work_token", getIntent().getStringExtra("hw_token"));
        getIntent().putExtra("qt_option", "right");
        getIntent().putExtra("qt_type", getIntent().getStringExtra("class_name"));
        super.onCreate(savedInstanceState);
    }
}
