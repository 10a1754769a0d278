/*
 * Hosts the student self-study screen by placing a StuStudyFragment in fl_container and forwarding
 * launch parameters to it as arguments. Parameters are read from the intent only when the
 * "from_teacher" extra equals "true"; otherwise the fragment receives empty strings and false.
 * onCreate also registers the activity with ActivityCollector and initialises ActivityHelper
 * before the fragment is created.
 */
package com.es.es_edu.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import study.StuStudyFragment;

import n5.ActivityCollector;

import helper.ActivityHelper;

import o3.Logger;

/**
 * 学生自主学习
 * MainStuStudyActivity
 */
public class MainStuStudyActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stu_study);

        // activity管理
        ActivityCollector.getInstance().addActivity(this);
        ActivityHelper.init(this);
        Logger.d("ZZZZ", "【MainStuStudyActivity】【onCreate】");

        // 接收参数
        String examId = "";
        // These defaults reach the fragment unchanged when the activity is not opened from the
        // teacher side.
        boolean isTeacherClick = false;
        String isFromTeacher;
        String student_id = "";
        String server_site_name = "";
        String fast_name = "";
        String student_name = "";
        String student_cls_name = "";
        String student_grd_name = "";
        String server_baseurl = "";
        isFromTeacher = getIntent().getStringExtra("from_teacher");
        //老师手点
        if(!TextUtils.isEmpty(isFromTeacher) && isFromTeacher.equals("true")){
            // 从老师机点击进入的
            server_baseurl = getIntent().getStringExtra("server_url");
            // Reached only when "from_teacher" is exactly "true"; any other value, or a missing
            // extra, skips every read here.
            student_id = getIntent().getStringExtra("student_id");
            server_site_name = getIntent().getStringExtra("server_site_name");
            student_name = getIntent().getStringExtra("student_name");
            student_cls_name = getIntent().getStringExtra("student_cls_name");
            student_grd_name = getIntent().getStringExtra("student_grd_name");
            examId = getIntent().getStringExtra("teacher_examId");
            // A missing is_show_order extra yields false.
            isTeacherClick = getIntent().getBooleanExtra("is_show_order", false);
            fast_name = getIntent().getStringExtra("fast_name");
        }

        // 1.创建fragment
        StuStudyFragment stuStudyFragment = new StuStudyFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // The bundle is set on the fragment after it is passed to the transaction but before the
        // final commit() call; keep setArguments ahead of that call.
        Bundle bundle = new Bundle();

        // replace removes any fragment already in fl_container before adding this one under the
        // tag "activity_main_stu_study".
        beginTransaction.replace(R.id.fl_container, stuStudyFragment, "activity_main_stu_study");

        bundle.putString("from_teacher", isFromTeacher);
        bundle.putString("teacher_examId", examId);
        bundle.putString("fast_name", fast_name);
        bundle.putString("server_url", server_baseurl);
        bundle.putString("student_id", student_id);
        bundle.putString("server_site_name", server_site_name);
        bundle.putString("student_name", student_name);
        bundle.putString("student_cls_name", student_cls_name);
        bundle.putString("student_grd_name", student_grd_name);
        // The bundle keys are the same names as the intent extras above, so the fragment reads the
        // launch parameters under their original keys.
        bundle.putBoolean("is_show_order", isTeacherClick);
        stuStudyFragment.setArguments(bundle);
        // The transaction runs asynchronously after commit, and the arguments are already
        // attached, so the fragment has them when it is created.
        beginTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("ZZZZ", "【MainStuStudyActivity】【onPause】");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
    }
}
