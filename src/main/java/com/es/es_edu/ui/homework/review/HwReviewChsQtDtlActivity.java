/*
 * Lists the answers to one choice question that match a given result, with a one-line summary.
 * onCreate reads the question index, full score, type label and option from the intent and turns
 * the option into a score filter. It then calls requestDetail, whose response goes to showDetail
 * to fill the list and the summary. All requests go through one client, which is cancelled on
 * destroy.
 */
package com.es.es_edu.ui.homework.review;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.ui.R;

import viewbinding.HwReviewChsQtDtlBinding;

import adapter.QtDetailAdapter;

import java.text.DecimalFormat;
import java.util.List;

import parser.JsonParser;

import response.ResponseChecker;

import o3.Logger;

import n5.ApiRequest;
import network.ApiClient;

/**
 * 作业批阅-选择题作答情况
 */

public class HwReviewChsQtDtlActivity extends AppCompatActivity {
    private HwReviewChsQtDtlBinding binding;

    private ApiClient client;
    private String serverIp;
    private String homeWorkToken;
    private String taskId;
    private String qtIndex;
    private String qtScore;
    private String qtType;
    private String qtOption;
    /**
     * The score sent as the request filter and shown in the summary; onCreate derives it from
     * qtOption and qtScore.
     */
    private String score;

    /**
     * The query carries task, question number and score, for example
     * "taskId=T&qtNum=5&score=1.50".
     */
    private void requestDetail() {
        String url = serverIp + "api/web/basedata/exam/HKSTJ_MD_3";
        String params = "taskId=" + taskId + "&qtNum=" + qtIndex + "&score=" + score;
        client.execute(new ApiRequest(url, params, homeWorkToken, "GET", 0), new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object msg) {
                handleResponse((String) msg);
            }

            public void handleResponse(String result) {
                Logger.info("AAAA", "=============================initQtDetail result: " + result);
                showDetail(result);
            }
        });
    }

    private void showDetail(String result) {
        try {
            if (ResponseChecker.isSuccess(result)) {
                List detailList = JsonParser.parseAnswerDetails(result);

                QtDetailAdapter detailAdapter = new QtDetailAdapter(detailList);
                LinearLayoutManager detailLayoutManager = new LinearLayoutManager(HwReviewChsQtDtlActivity.this);
                binding.recyclerView.setLayoutManager(detailLayoutManager);
                binding.recyclerView.setAdapter(detailAdapter);

                // The count shown is the list size minus one, never below zero. Six entries show
                // 5人 and an empty list shows 0人.
                int total = detailList.size();
                if(total > 0){
                    total--;
                }
                binding.tvSummary.setText("第"+ qtIndex + "题" + "  " + qtType + "  " +  score + "分" + "  " + total + "人");
            }
        } catch (Exception e) {
            Logger.info("AAAA", "=============================initQtDetail parse error: " + e);
            Toast.makeText(HwReviewChsQtDtlActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_hw_review_chs_qt_dtl);

        binding.titleBar.tvTitle.setText("作答情况");

        binding.titleBar.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        serverIp = getIntent().getStringExtra("hw_server_ip");
        homeWorkToken = getIntent().getStringExtra("home_work_token");
        taskId = getIntent().getStringExtra("task_id");
        qtIndex = getIntent().getStringExtra("qt_index");
        qtScore = getIntent().getStringExtra("qt_score");
        qtType = getIntent().getStringExtra("qt_type");
        qtOption = getIntent().getStringExtra("qt_option");

        // The summary stays blank until a successful response fills it.
        binding.tvSummary.setText("");

        // A null or empty option keeps this "0".
        score = "0"; //wrong
        if (!TextUtils.isEmpty(qtOption)) {
            if (qtOption.equals("right")) {
                score = qtScore;
            } else if (qtOption.equals("wrong")) {
                score = "0";
            } else {
                // Any option other than "right" or "wrong" uses half the full score, formatted
                // with two decimals. For example, "3" gives "1.50", and "1" gives ".50" because
                // "#.00" has no required integer digit. Float.parseFloat throws if qtScore is null
                // or not numeric, and onCreate does not catch it.
                score = new DecimalFormat("#.00").format(Float.parseFloat(qtScore) / 2);
            }
        }

        client = new ApiClient();
        requestDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        client.cancelAll();
    }
}
