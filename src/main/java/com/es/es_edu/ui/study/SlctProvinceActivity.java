/*
 * Shows the province layout and nothing else, with no state, listeners or data flow.
 */
package com.es.es_edu.ui.study;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

public class SlctProvinceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slct_province);
    }
}
