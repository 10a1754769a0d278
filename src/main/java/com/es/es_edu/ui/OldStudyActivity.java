/*
 * Hosts an OldStudyFragment in the container, built from the title, URL and source-type extras of
 * the launching intent. onCreate also registers the activity with ActivityCollector.
 */
package com.es.es_edu.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import study.OldStudyFragment;

import n5.ActivityCollector;

/**
 * 访问老环境
 */
public class OldStudyActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_old_study);
        // activity管理
        ActivityCollector.getInstance().addActivity(this);


        // 初始化参数
        String mTitle = getIntent().getStringExtra("mTitle");
        // getStringExtra returns null for any extra that is absent.
        String mUrl = getIntent().getStringExtra("mUrl");
        String mFromType = getIntent().getStringExtra("mFromType");

        OldStudyFragment oldStudyFragment = new OldStudyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("", mTitle);
        bundle.putString("", mUrl);
        bundle.putString("", mFromType);
        oldStudyFragment.setArguments(bundle);
        // 开始事务
        getSupportFragmentManager().beginTransaction().replace(R.id.container, oldStudyFragment, "tag_teachCode").commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
