/*
 * A homework review screen that lists a task's questions and opens TchHwAnalysisDtlActivity for
 * the tapped one. onCreate must call initVariable and initIntentData before initQtList, since the
 * request needs apiClient, serverUrl, taskId and token. The GET reply is parsed into questionList
 * and bound to a ClassAdapter. Each tap forwards the credentials, the question number and the
 * class names taken from the incoming class_list.
 */
package com.es.es_edu.ui.homework.tch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.ui.R;

import adapter.ClassAdapter;

import databinding.ActivityTchHwAnalysisBinding;

import java.util.ArrayList;
import java.util.List;

import o3.Logger;

import model.QuestionEntity;

import network.ApiClient;
import n5.ApiRequest;

import parser.JsonParser;

import response.ResponseChecker;

public class TchHwAnalysisActivity extends AppCompatActivity {
    private ActivityTchHwAnalysisBinding binding;

    private ApiClient apiClient;

    private List classEntities, questionList;

    /**
     * Class names pulled from class_list, so they can be forwarded as a plain string ArrayList
     * extra.
     */
    private ArrayList classNames;

    private String token, serverUrl, taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tch_hw_analysis);

        initVariable();//变量

        initIntentData();//上一页面参数数据

        initUI();//初始化：标题，关闭按钮

        initQtList();//初始化：题目列表
    }

    private void initVariable() {
        //变量
        questionList = new ArrayList <>();

        apiClient = new ApiClient();
    }

    private void initIntentData() {
        token = getIntent().getStringExtra("hw_token");
        serverUrl = getIntent().getStringExtra("hw_server_ip");
        taskId = getIntent().getStringExtra("task_id");

        //班级：数据
        classEntities = (List) getIntent().getSerializableExtra("class_list");
        classNames = new ArrayList <>();
        if (classEntities != null && !classEntities.isEmpty()) {
            // Names keep the order of class_list, and the detail screen selects the first one by
            // default.
            for (int i = 0; i < classEntities.size(); i++) classNames.add(((Class_Entity) classEntities.get(i)).getClassName());
        }
    }

    private void initUI() {
        //初始化：标题，关闭按钮
        binding.titleBar.titleText.setText("作业讲评");

        binding.titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /*--------------------------------------------------4：作业讲评 初始化题目列表----------------------------------------------*/
    private void initQtList() {
        String urlPath = "api/web/basedata/qtlist";
        String apiUrl = serverUrl + urlPath;
        // Only the first page of up to 100 questions is requested.
        String params = "taskId=" + taskId + "&pageNum=1&pageSize=100";
        ApiRequest request = new ApiRequest(apiUrl, params, token,"GET", 0);

        apiClient.send(request, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                onResult((String) data);
            }

            public void onResult(String result) {
                Logger.log("AAAA","=============================initQtList result: " + result);
                showQuestionList(result);
            }
        });
    }

    /*--------------------------------------------------5：初始化题目列表 ----------------------------------------------*/
    private void showQuestionList(String result) {
        try {
            if (ResponseChecker.isSuccess(result)) {
                //解析题目列表数据
                questionList = JsonParser.parseQuestionList(result);

                LinearLayoutManager manager = new LinearLayoutManager(this);
                binding.questionRecyclerView.setLayoutManager(manager);
                ClassAdapter adapter = new ClassAdapter(questionList);
                adapter.setOnClassClickListener(new ClassAdapter.OnClassClickListener() {
                    @Override
                    public void onClassClick(int position) {
                        Intent it = new Intent(TchHwAnalysisActivity.this, TchHwAnalysisDtlActivity.class);
                        it.putExtra("task_id", taskId);
                        it.putExtra("hw_token", token);
                        it.putExtra("hw_server_ip", serverUrl);
                        // The question number is passed under "qt_index", and the detail screen
                        // reads it with getStringExtra.
                        it.putExtra("qt_index", ((QuestionEntity) questionList.get(position)).getQtNum());//题号位置
                        it.putExtra("class_list", classNames);

                        startActivity(it);
                    }
                });
                binding.questionRecyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            Logger.log("AAAA", "=============================showQuestionList error: " + e);
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //关闭ApiClient资源
        apiClient.shutdown();
    }
}
