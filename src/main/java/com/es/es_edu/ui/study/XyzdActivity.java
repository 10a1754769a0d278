package com.es.es_edu.ui.study;

import com.es.es_edu.ui.MainStuStudyActivity;

/**
 * 学业诊断 (extra selectedType "study_diagnosis"): the student's own study diagnosis, which is
 * MainStuStudyActivity started without from_teacher.
 */
public class XyzdActivity extends MainStuStudyActivity {
}
