package com.es.es_edu.ui.study;

import com.es.es_edu.ui.MainTeacherFrameActivity;

/**
 * 现代测量 (extra selectedType "modern_measure"): the exam-analysis frame of
 * MainTeacherFrameActivity.
 */
public class XdclActivity extends MainTeacherFrameActivity {
}
