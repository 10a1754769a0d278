package com.es.es_edu.ui.study;

import android.os.Bundle;
import android.widget.TextView;

import com.es.es_edu.ui.R;

/**
 * 现代测量 (extra selectedType "modern_measure", shown to students and parents): the web page whose
 * address the server gives for that tag (GetIP.ashx), in WebLoadUrlActivity.
 */
public class XdclActivity extends WebLoadUrlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("action_tag", getIntent().getStringExtra("selectedType"));
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_title)).setText("现代测量");
    }
}
