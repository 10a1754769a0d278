/*
 * Screen that only sets its layout on creation; it reads no intent data, loads nothing and handles
 * no input.
 */
package com.es.es_edu.ui.study.teacher;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

public class STClassOrderScoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_t_class_order_score);
    }
}
