/*
 * Class comparison screen that only sets its layout when created; it reads no intent data, loads
 * nothing and handles no input.
 */
package com.es.es_edu.ui.study.teacher;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

/**
 * 班级对比
 */
public class STClassCompareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_t_class_compare);
    }
}
