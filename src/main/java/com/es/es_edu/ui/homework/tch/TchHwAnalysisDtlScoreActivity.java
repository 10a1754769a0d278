/*
 * Shows which students earned one score on one question in one class. onCreate reads the extras
 * into fields, prints a summary line, and sends a single GET request. showStudents parses the
 * reply into rows for a QtDetailAdapter. The request client is cancelled when the screen is
 * destroyed.
 */
package com.es.es_edu.ui.homework.tch;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.ui.R;

import viewbinding.HwReviewChsQtDtlBinding;

import adapter.QtDetailAdapter;

import java.util.List;

import parser.JsonParser;

import response.ResponseChecker;

import n5.ApiRequest;
import network.ApiClient;

/**
 * 作业讲评-得分详情: the students of one class who got one score on one question (extras
 * hw_server_ip, hw_token, task_id, qt_index, qt_score, class_name, qt_answer, student_count), as
 * HwReviewChsQtDtlActivity lists them (HKSTJ_MD_3), asked for that class.
 */
public class TchHwAnalysisDtlScoreActivity extends AppCompatActivity {
    private HwReviewChsQtDtlBinding binding;

    private ApiClient client;
    /**
     * All of these come from the intent as strings and are null when an extra is missing.
     */
    private String serverIp, token, taskId, qtIndex, qtScore, className, studentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_hw_review_chs_qt_dtl);

        binding.titleBar.tvTitle.setText("得分详情");
        binding.titleBar.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        serverIp = getIntent().getStringExtra("hw_server_ip");
        token = getIntent().getStringExtra("hw_token");
        taskId = getIntent().getStringExtra("task_id");
        qtIndex = getIntent().getStringExtra("qt_index");
        qtScore = getIntent().getStringExtra("qt_score");
        className = getIntent().getStringExtra("class_name");
        studentCount = getIntent().getStringExtra("student_count");

        // For example, qtIndex "3", className "一班", qtScore "5" and studentCount "12" give "第3题
        // 一班  5分  12人".
        binding.tvSummary.setText("第" + qtIndex + "题  " + className + "  " + qtScore + "分  " + studentCount + "人");

        client = new ApiClient();
        // serverIp is joined with no separator, so it must end in "/".
        String url = serverIp + "api/web/basedata/exam/HKSTJ_MD_3";
        // Only the class name is encoded; the other values go into the query exactly as received.
        String params = "taskId=" + taskId + "&qtNum=" + qtIndex + "&score=" + qtScore + "&cName=" + Uri.encode(className);
        client.execute(new ApiRequest(url, params, token, "GET", 0), new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                showStudents((String) result);
            }
        });
    }

    private void showStudents(String result) {
        // An unsuccessful reply leaves the list without an adapter, so nothing is shown and no
        // message appears.
        if (!ResponseChecker.isSuccess(result)) {
            return;
        }
        // The first row is the header row of the table.
        List students = JsonParser.parseAnswerDetails(result);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(new QtDetailAdapter(students));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // client is created in onCreate before any exit, so it is never null here.
        client.cancelAll();
    }
}
