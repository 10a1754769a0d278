/*
 * Shows one student's homework as a list of question entries, totals their scores in a header, and
 * lets a teacher open any entry for editing. onCreate reads the server address, task, exam number,
 * student name and token from the launching intent. loadStudentList then fetches JSON through the
 * ApiClient and hands it to showStudentList, which parses it, sums the scores and rebinds the
 * RecyclerView. Tapping an entry launches TchModifyHwQtMainActivity through resultLauncher; an
 * "ok" reply sets this screen's own result to RESULT_OK and reloads the list so changed scores
 * appear.
 */
package com.es.es_edu.ui.homework.tch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.ui.R;

import databinding.ActivityTchShowHwPaperImgBinding;

import adapter.QuestionAdapter;

import model.QuestionEntity;

import hwparser.HwJsonParser;

import o3.Logger;

import network.ApiClient;
import hwnet.HwRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TchShowHwPaperImgActivity extends AppCompatActivity {

    private ActivityTchShowHwPaperImgBinding binding;

    // 服务器地址相关参数
    private String hwServerIp;  // 作业服务器地址
    private String taskId;
    private String examNo;

    private String studentName;

    private String hwToken;

    private ApiClient requestHelper;

    /**
     * Holds the parsed QuestionEntity items shown by the adapter; it is created once in onCreate
     * and refilled in place on every reload, so the click handler always indexes the current data.
     */
    private List studentList;

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {

                            // 通过上面的方法去动态注册，第一个参数是一个启动新的页面的一种协议，直接使用默认的ActivityResultContracts的StartActivityForResult的静态内部类
                            //这里通过result得到新的页面结束时返回的数据

                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent intent = result.getData();
                                String flag = intent.getStringExtra("result");

                                if (flag.equals("ok")) {
                                    // Passes a success result on to whoever opened this screen, so
                                    // the opener also receives RESULT_OK after any successful
                                    // edit, and then reloads the list.
                                    setResult(RESULT_OK, new Intent().putExtra("result", ""));
                                    loadStudentList ();
                                }
                            }

                        }

                    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this activity
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tch_show_hw_paper_img);

        studentList = new ArrayList();

        // hwServerIp is used as a URL prefix and the API path is appended without a leading slash,
        // so the value must end with "/".
        hwServerIp = getIntent ().getStringExtra("hw_server_ip");
        taskId = getIntent ().getStringExtra("task_id");
        examNo = getIntent ().getStringExtra("exam_no");

        studentName = getIntent ().getStringExtra("student_name");
        hwToken = getIntent ().getStringExtra("hw_token");

        requestHelper = new ApiClient();

        binding.layoutTitle.txtTitle.setText("学生作业");
        binding.layoutTitle.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadStudentList ();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the client to cancel its pending requests when the screen is destroyed.
        requestHelper.cancelAll();
    }

    /**
     * 加载学生列表
     */
    private void loadStudentList () {
        String url = hwServerIp + "api/web/basedata/exam/Dstudent";
        // Values are concatenated without URL encoding; for task "T1" and exam "E2" this gives
        // "taskID=T1&examNo=E2".
        String params = "taskID=" + taskId + "&examNo=" + examNo;

        requestHelper.sendRequest(new HwRequest(url, params, hwToken, "GET", 0),
                new ApiClient.ApiCallback<String>() {
                    @Override
                    public void handleResult(String result) {

                        Logger.log("AAAA", "=============================initStudentList result: " + result);

                        // All handling of the response, including parse failures, is left to
                        // showStudentList.
                        showStudentList(result);
                    }
                });

    }



    /**
     * 显示学生列表
     * @param studentsListJson
     */
    private void showStudentList (String studentsListJson) {

        try {

            // Any parse or number-format exception jumps to the catch below, which leaves the
            // previous list and header unchanged.
            List questionList = HwJsonParser.parseQuestionList(studentsListJson, false);

            float score = 0;
            // Blank or "-1" scores count as zero. For scores "2.5", "", "-1" and "3" the total is
            // 5.5, shown as "<name> 作业  5.5分". An all-zero paper shows "0.0分" because score is a
            // float.
            for (int i = 0; i < questionList.size(); i++) {
                String s = ((QuestionEntity)questionList.get(i)).getScore();
                if (TextUtils.isEmpty(s) || s.equals("-1")) {
                    s = "0";
                }
                score = score + Float.parseFloat(s);
            }

            // The list is cleared only after parsing and scoring succeed, so a reload replaces
            // the previous questions instead of appending to them.
            studentList.clear();

            if (questionList.size() > 0) {
                studentList.addAll(0, questionList);
            }
            binding.txtScore.setText(studentName + " 作业  " + score + "分");

            // A new adapter and layout manager are installed on each reload rather than notifying
            // the old adapter.
            final QuestionAdapter adapterItem = new QuestionAdapter(studentList);
            adapterItem.setOnItemClickListener(new QuestionAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {

                    Intent intent = new Intent(TchShowHwPaperImgActivity.this, TchModifyHwQtMainActivity.class);
                    intent.putExtra("hw_server_ip", hwServerIp);
                    intent.putExtra("task_id", taskId);
                    intent.putExtra("hw_token", hwToken);
                    // The item is passed as a Serializable extra, so each list element must
                    // implement Serializable or this cast throws ClassCastException.
                    intent.putExtra("qt_model", (Serializable) studentList.get(position));

                    intent.putExtra("student_name", studentName);

                    resultLauncher.launch(intent);
                }

            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(TchShowHwPaperImgActivity.this);
            binding.recyclerView.setLayoutManager(layoutManager);
            binding.recyclerView.setAdapter(adapterItem);

        }
        catch (Exception ex) {
            Logger.log("AAAA", "=============================showStudentList error: " + ex);
        }

    }

}
