/*
 * Displays the activity_extend_range layout and adds no handlers or logic of its own.
 */
package com.es.es_edu.ui.study.papermark.set;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

public class ExtendRangeActivity extends AppCompatActivity {

    /**
     * 外延范围
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extend_range);
    }
}
