package com.es.es_edu.ui.study;

import com.es.es_edu.ui.MainTchStudyActivity;

/**
 * 考试分析 (extra selectedType "exam_analysis"): the teacher's exam score analysis of
 * MainTchStudyActivity.
 */
public class JmfxActivity extends MainTchStudyActivity {
}
