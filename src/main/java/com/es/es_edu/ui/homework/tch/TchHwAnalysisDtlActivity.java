/*
 * The detail screen for one question in the homework review: it shows the question's title,
 * summary and score breakdown for one class at a time. The class is chosen from a spinner of names
 * passed in, and the first name is the default. onCreate loads the data once. skipReload swallows
 * the spinner's first selection callback, so that initial selection does not trigger a second
 * identical request. Later selections reload with the new class name. Tapping a score item opens
 * TchHwAnalysisDtlScoreActivity with that score and its student count. Without class names,
 * onCreate stops before creating apiClient or sending any request.
 */
package com.es.es_edu.ui.homework.tch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.ui.R;

import adapter.QuestionInfoAdapter;

import databinding.ActivityTchHwAnalysisDtlBinding;

import java.util.ArrayList;
import java.util.List;

import o3.Logger;

import model.QuestionEntity;
import model.ScoreItemEntity;

import network.ApiClient;
import n5.ApiRequest;

import parser.JsonParser;

import response.ResponseChecker;

public class TchHwAnalysisDtlActivity extends AppCompatActivity {
    private ActivityTchHwAnalysisDtlBinding binding;

    private ApiClient apiClient;

    private List scoreItems;

    private ArrayList classNames;

    private String className, serverUrl, token, taskId;

    private String questionIndex;//题目索引

    /**
     * True until the spinner's first onItemSelected call, which only records the class name; each
     * later selection triggers a reload.
     */
    private boolean skipReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tch_hw_analysis_dtl);

        initVariable();//变量

        initIntentData();//上一页面参数数据

        //没有班级数据时不再初始化
        if (classNames == null || classNames.isEmpty()) return;

        initSpinnerData();//班级列表下拉数据

        initEvent();//监听事件

        apiClient = new ApiClient();

        loadQuestionInfo();//加载：题目详情
    }

    private void initVariable() {
        //变量
        skipReload = true;
        scoreItems = new ArrayList <>();
    }

    private void initIntentData() {
        //上一页面参数数据
        taskId = getIntent().getStringExtra("task_id");
        token = getIntent().getStringExtra("hw_token");
        serverUrl = getIntent().getStringExtra("hw_server_ip");
        questionIndex = getIntent().getStringExtra("qt_index");

        //班级列表数据，默认选择第一个
        classNames = getIntent().getStringArrayListExtra("class_list");
        if (classNames == null || classNames.isEmpty()) return;
        // The default matches the spinner's initial position 0, so the first request and the
        // swallowed first selection use the same class.
        className = (String) classNames.get(0);
    }

    private void initSpinnerData() {
        //班级列表下拉数据
        ArrayAdapter adapter = new ArrayAdapter <>(this, android.R.layout.simple_spinner_item, classNames);
        binding.classSpinner.setAdapter(adapter);
        binding.classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
                // className is updated even on the skipped first call, so it always matches the
                // visible selection.
                className = (String) classNames.get(position);

                if (skipReload) {
                    skipReload = false;
                    return;
                }

                loadQuestionInfo();//加载：题目详情
            }

            @Override
            public void onNothingSelected(AdapterView < ?> adapterView) {

            }
        });
    }

    private void initEvent() {

        //监听事件
        binding.titleBar.titleText.setText("作业讲评");
        binding.titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*--------------------------------------------------4：获取题目详情----------------------------------------------*/
    private void loadQuestionInfo() {
        //获取题目详情
        String urlPath = "api/web/basedata/exam/Aqtinfo";
        String apiUrl = serverUrl + urlPath;
        // Only the class name goes through Uri.encode; the task id and question number are
        // appended as they are.
        String params = "taskId=" + taskId + "&qtNum=" + questionIndex + "&cName=" + Uri.encode(className);
        ApiRequest request = new ApiRequest(apiUrl, params, token,"GET", 0);

        apiClient.send(request, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                onResult((String) data);
            }

            public void onResult(String result) {
                Logger.log("AAAA","=============================【TchHwAnalysisDtlActivity】 initData result: " + result);
                showQuestionInfo(result);
            }
        });
    }

    /*--------------------------------------------------5：显示题目详情----------------------------------------------*/
    private void showQuestionInfo(String result) {
        try {
            if (ResponseChecker.isSuccess(result)) {
                QuestionEntity entity = JsonParser.parseQuestionInfo(result);

                binding.questionTitleText.setText(entity.getTitle());//标题
                binding.questionSummaryText.setText(entity.getSummary());//内容

                scoreItems = entity.getScoreItems();
                // With no score items, title and summary are updated and the list below is cleared.
                if (scoreItems == null || scoreItems.isEmpty()) {
                    binding.scoreRecyclerView.setAdapter(null);
                    return;
                }

                // A new layout manager and adapter are created on each load, so switching classes
                // replaces the whole list.
                LinearLayoutManager manager = new LinearLayoutManager(this);
                binding.scoreRecyclerView.setLayoutManager(manager);
                QuestionInfoAdapter adapter = new QuestionInfoAdapter(scoreItems);
                adapter.setOnQuestionInfoClickListener(new QuestionInfoAdapter.OnQuestionInfoClickListener() {
                    @Override
                    public void onQuestionInfoClick(int position) {
                        // Score and student count come from the tapped item and are passed on with
                        // the current class and question.
                        String qt_score = ((ScoreItemEntity) scoreItems.get(position)).getScore();

                        String count = ((ScoreItemEntity) scoreItems.get(position)).getStudentCount();
                        Intent it = new Intent(TchHwAnalysisDtlActivity.this, TchHwAnalysisDtlScoreActivity.class);
                        it.putExtra("hw_token", token);
                        it.putExtra("hw_server_ip", serverUrl);
                        it.putExtra("task_id", taskId);
                        it.putExtra("qt_index", questionIndex);
                        it.putExtra("class_name", className);
                        // The answer extra is always sent as an empty string.
                        it.putExtra("qt_answer", "");//题目答案
                        it.putExtra("qt_score", qt_score);//题目分数
                        it.putExtra("student_count", count);
                        startActivity(it);
                    }
                });
                binding.scoreRecyclerView.setAdapter(adapter);
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //关闭ApiClient资源
        if (apiClient != null) apiClient.shutdown();
    }
}
