/*
 * Shows one student's score on each question of a task, together with their total. onCreate reads
 * server, task, exam number, token and student name from the intent and calls requestScore.
 * showScore binds the returned list to the view and sums the scores into the summary line. The
 * shared client is cancelled on destroy.
 */
package com.es.es_edu.ui.homework.review;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.ui.R;

import viewbinding.HwRwStuScoreDtlBinding;

import adapter.ScoreAdapter;

import java.util.List;

import model.QuestionEntity;

import parser.JsonParser;

import response.ResponseChecker;

import o3.Logger;

import n5.ApiRequest;
import network.ApiClient;

import parser.MarkMsgParser;

/**
 * 作业批阅-某学生作答成绩
 */

public class HwRwStuScoreDtlActivity extends AppCompatActivity {
    private HwRwStuScoreDtlBinding binding;

    private ApiClient client;
    private String serverIp;
    private String homeWorkToken;
    private String taskId;
    private String examNo;
    private String studentName;

    private void requestScore() {
        String url = serverIp + "api/web/basedata/exam/HKSTJ_MD_4";
        // Identifies the student by examNo, for example "taskId=T&examNo=E".
        String params = "taskId=" + taskId + "&examNo=" + examNo;
        client.execute(new ApiRequest(url, params, homeWorkToken, "GET", 0), new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object msg) {
                handleResponse((String) msg);
            }

            public void handleResponse(String result) {
                Logger.info("AAAA", "=============================initStudentQtScore result: " + result);
                showScore(result);
            }
        });
    }

    private void showScore(String result) {
        try {
            if (ResponseChecker.isSuccess(result)) {
                // The list is bound before summing, so if a score fails to parse, the list is
                // still shown and only the summary is missing.
                List scoreList = JsonParser.parseQuestionScores(result);

                ScoreAdapter scoreAdapter = new ScoreAdapter(scoreList);
                LinearLayoutManager scoreLayoutManager = new LinearLayoutManager(HwRwStuScoreDtlActivity.this);
                binding.recyclerView.setLayoutManager(scoreLayoutManager);
                binding.recyclerView.setAdapter(scoreAdapter);

                //算总分
                float total = 0.0f;
                // Summing starts at index 1, so entry 0 is never counted. A null score counts as
                // 0. For example, scores "2", null and "3.5" at indices 1 to 3 give 5.5.
                for (int i = 1; i < scoreList.size(); i++) {
                    String score = ((QuestionEntity) scoreList.get(i)).getScore();
                    if (score == null) {
                        score = "0";
                    }
                    total += Float.parseFloat(score);
                }
                // The float total is turned into text, for example "5.5", before formatScore
                // shapes it for display.
                binding.tvSummary.setText(studentName + " 作业" + "     " + MarkMsgParser.formatScore(String.valueOf(total)) + " 分");
            }
        } catch (Exception e) {
            Logger.info("AAAA", "=============================initStudentQtScore parse error: " + e);
            Toast.makeText(HwRwStuScoreDtlActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_hw_rw_stu_score_dtl);

        binding.titleBar.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        binding.titleBar.tvTitle.setText("作业成绩");

        serverIp = getIntent().getStringExtra("hw_server_ip");
        taskId = getIntent().getStringExtra("task_id");
        examNo = getIntent().getStringExtra("exam_no");
        homeWorkToken = getIntent().getStringExtra("home_work_token");
        studentName = getIntent().getStringExtra("student_name");

        client = new ApiClient();
        // The client has to be created before this request starts.
        requestScore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        client.cancelAll();
    }
}
