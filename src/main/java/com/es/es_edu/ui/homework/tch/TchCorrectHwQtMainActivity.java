/*
 * Steps a teacher through grading every ungraded question of every ungraded student in a task, one
 * question at a time. The flow is a chain of requests: fetchStudentList keeps students whose score
 * differs from the full score, fetchStudentPaper loads the current student's questions, and showQt
 * displays one question with its image, status icon and a horizontal list of score buttons.
 * Tapping a score sends it with a PUT request. On success the score is stored on the question, and
 * advanceQuestion moves to the next question or student, or alerts that grading is done. Leaving
 * returns RESULT_OK with an empty "result" extra.
 */
package com.es.es_edu.ui.homework.tch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.es.es_edu.ui.R;

import e4.TchCorrectHwQtMainBinding;

import adapter.AnswerAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import model.QuestionEntity;
import k4.StudentEntity;

import parser.JsonParser;

import response.ResponseChecker;

import o3.Logger;

import network.ApiClient;
import n5.ApiRequest;

import uk.co.senab.photoview.PhotoViewAttacher;

import y3.ScoreFormatter;

public class TchCorrectHwQtMainActivity extends AppCompatActivity {

    private String serverIp;
    private String taskId;
    private String hwToken;

    private TchCorrectHwQtMainBinding binding;

    private AnswerAdapter scoreAdapter;//得分选择列表adapter
    private List<String> scoreOptions;//可选分数列表
    private ApiClient httpManager;//网络请求
    private Bitmap bitmap;

    /**
     * Index into studentList, not allStudents; it must be 0 before the first list response
     * arrives, because populateStudentList reads it.
     */
    private int currentStudentIndex;//正在批阅的学生index
    /**
     * Index into qtList; reset to 0 for each newly loaded paper and for each new student.
     */
    private int currentQtIndex;//正在批阅的题目index
    /**
     * Raised when a score is tapped and lowered when the server answers, so at most one score
     * request is in flight.
     */
    private boolean scoreSubmitting;//分数提交中,等回复后才接受下一次点击

    private String currentStudentName;//当前显示的学生
    private String currentExamNo;//当前显示的考号


    private PhotoViewAttacher photoAttacher;//照片组件

    private List<QuestionEntity> qtList;//学生作业题目
    private List<StudentEntity> studentList;//待批阅的学生
    private List<StudentEntity> allStudents;        // 全班

    private AlertDialog.Builder builder = null;

    /**
     * Builds a new dialog each call; its positive button ends the screen through finishWithResult.
     */
    private void showAlert(String msg) {

        // 实例化对象

        builder = new AlertDialog.Builder(TchCorrectHwQtMainActivity.this);

        builder.setTitle("");

        builder.setMessage(msg);

        builder.setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                finishWithResult();
            }

        });

        builder.show();
    }

    // 返回上一页
    private void finishWithResult() {
        // Intent对象，表示需要返回的数据
        Intent i = new Intent();

        // 放入用于回传的参数
        String result = "";
        i.putExtra("result", result);
        // 返回结果
        setResult(RESULT_OK, i);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(TchCorrectHwQtMainActivity.this, R.layout.activity_tch_correct_hw_qt_main);
        binding.titleText.setText("");

        //当前显示到第几个学生
        currentStudentIndex = 0;

        // 初始化数据
        studentList = new ArrayList<>();
        allStudents = new ArrayList<>();

        //获取参数
        this.getIntent().getExtras();
        serverIp = this.getIntent().getStringExtra("hw_server_ip");
        taskId = this.getIntent().getStringExtra("task_id");
        hwToken = this.getIntent().getStringExtra("hw_token");

        // 初始化照片视图
        photoAttacher = new PhotoViewAttacher(binding.paperImage);

        // 启用 PhotoView 的缩放功能
        photoAttacher.setZoomable(true);
        photoAttacher.update();//刷新视图

        //监听返回按钮
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        // 初始化数据列表
        qtList = new ArrayList<>();

        // 初始化分数期间
        scoreOptions = new ArrayList<>();

        httpManager = new ApiClient();

        // Starts the request chain: student list, then the first student's paper, then the first
        // question.
        fetchStudentList();
    }


    /**
     * 下一页处理
     */
    private  void advanceQuestion() {

        if(currentStudentIndex >= studentList.size()-1) {//已经是最后一个学生的批阅
            if(currentQtIndex >= qtList.size()-1) {//这个学生已经批阅到最后一页了
                showQt(true);//显示最后一页
                showAlert("已批阅完成所有学生作业");
            } else {
                nextQt();//批阅下一题
            }

        } else {//还有其它学生没有批阅完

            if(currentQtIndex >= qtList.size()-1) {//这个学生已经批阅到最后一页了
                nextStudent();//开始下一个学生批阅
            } else {
                nextQt();//批阅下一题
            }
        }
    }

    /**
     * 加载学生列表
     * 调用API加载选中班级的学生列表
     */
    private void fetchStudentList() {
        // 构造请求URL
        String url = serverIp + "api/web/basedata/exam/PYHKList";
        // 请求参数
        String params = "taskId=" + taskId
                + "&cName=";
        // 发送请求
        ApiRequest request = new ApiRequest(url, params, hwToken, "GET", 0);//GET请求
        // cName is sent empty here rather than a class name; the response goes to
        // populateStudentList.
        httpManager.execute(request, new ApiClient.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d("AAAA","=============================initStudentList result: "+result);
                // 处理结果
                populateStudentList(result);
            }
        });
    }


    /**
     * Needs currentExamNo to be set first, since that names the paper to load; populateQtList then
     * resets the question index and shows the first question.
     */
    private void fetchStudentPaper() {

        // 构造请求URL
        String url = serverIp + "api/web/basedata/exam/Dstudent";
        // 请求参数
        String params = "taskID=" + taskId
                + "&examNo=" + currentExamNo;
        // 发送请求
        ApiRequest request = new ApiRequest(url, params, hwToken, "GET", 0);//GET请求
        httpManager.execute(request, new ApiClient.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d("AAAA","=============================initStudentPaperQtList_1 result: "+result);
                // 处理结果
                populateQtList(result);

            }
        });
    }


    /**
     * 下一题
     */
    private void nextQt() {

        if(qtList.isEmpty()) return;

        boolean isLast = false;

        //判断是否已经是最后一题
        if (currentQtIndex >= qtList.size()-1) {
            // 已经是最后一题
            currentQtIndex = qtList.size()-1;
            isLast = true;
        } else {
            currentQtIndex++;
        }

        showQt(isLast);

    }

    /**
     * 下一个学生
     */
    private void nextStudent() {
        if (studentList == null || studentList.isEmpty()) {
            return;
        }


        //判断是否已经是最后一个学生
        if (currentStudentIndex == studentList.size() - 1) {
            Toast.makeText(this, "已至最后一位学生!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 移动到下一个学生
        currentStudentIndex++;
        currentExamNo = studentList.get(currentStudentIndex).getExamNo();
        currentStudentName = studentList.get(currentStudentIndex).getName();

        // 更新标题显示学生信息
        String studentInfo = currentStudentName + " (" + (currentStudentIndex + 1) + "/" + studentList.size() + ")";
        binding.studentTitle.setText(studentInfo);

        currentQtIndex = 0;

        //加载学生试卷
        fetchStudentPaper();

    }

    /**
     * Parses the maximum and student scores as floats, so a non-numeric value throws and ends the
     * call. The score buttons are built as follows: 单选题 gets 0 and the maximum, 多选题 gets 0, half
     * the maximum and the maximum, and any other label gets 0 up to the maximum in steps of 1.
     */
    private void showQt(boolean isLast) {

        // 显示当前题目

        if (qtList.isEmpty()) {

        }

        // 获取当前题目
        QuestionEntity question = qtList.get(currentQtIndex);

        question.normalize();

        String maxScore = question.getMaxScore();
        String student_score = question.getStudentScore();
        String score_step = "1";

        float step= Float.parseFloat(score_step);
        float maxT= Float.parseFloat(maxScore);
        float minT = Float.parseFloat(student_score);
        String label = question.getLabel();

        if(!isLast) {//最后一题时不重建分数列表
            scoreOptions.clear();

            if(question.getLabel().equals("单选题")) {
                scoreOptions.add(scoreOptions.size(),"0");
                scoreOptions.add(scoreOptions.size(),maxScore);
            } else if(question.getLabel().equals("多选题")) {
                String midScore = String.valueOf(maxT/2);
                midScore = ScoreFormatter.format(midScore);
                scoreOptions.add(scoreOptions.size(),"0");
                scoreOptions.add(scoreOptions.size(),midScore);
                scoreOptions.add(scoreOptions.size(),maxScore);
            } else {
                // BigDecimal keeps the running step exact; with a maximum of 5 the loop yields 0
                // to 5 (six options), and with 4.5 it stops at 4, since 5 exceeds the maximum.
                BigDecimal stepD = new BigDecimal(Float.toString(step));
                BigDecimal maxD = new BigDecimal(Float.toString(maxT));
                for (BigDecimal i = BigDecimal.ZERO; stepD.signum() > 0 && i.compareTo(maxD) <= 0; i = i.add(stepD)) {
                    String s_score = ScoreFormatter.format(String.valueOf(i.floatValue()));
                    scoreOptions.add(scoreOptions.size(),s_score);
                }
            }
        }

        Logger.d("AAAA",""+scoreOptions.size());

        Logger.d("AAAA","===================================" + label + " max_score: " + maxScore + " , student_score: " + student_score + " , score_step: " + score_step);
        //计算得分是否为满分
        String index_score = minT+"";
        // Checked in this order, so a question worth 0 with a score of 0 counts as full marks. A
        // negative score means ungraded: it gets no icon and an empty score text.
        if(minT==maxT) {//满分
            //显示绿勾勾
            binding.resultIcon.setImageResource(R.mipmap.s_right_tag);
            binding.scoreText.setTextColor(ContextCompat.getColor(this, R.color.color_l_green_1));

        } else if(minT<0){//没批阅
            binding.scoreText.setTextColor(ContextCompat.getColor(this, R.color.color_gray));
            binding.resultIcon.setImageResource(0);
            index_score="";
        } else if(minT==0) {//0分
            //显示零分
            binding.scoreText.setTextColor(ContextCompat.getColor(this, R.color.red));
            binding.resultIcon.setImageResource(R.mipmap.s_wrong_tag);
        } else {//得到部分分
            //显示部分分
            binding.scoreText.setTextColor(ContextCompat.getColor(this, R.color.red));
            binding.resultIcon.setImageResource(R.mipmap.s_half_right_tag);
        }

        //显示批语
        String comment = question.getComment();
        //显示答题点
        String standardAnswer = question.getStandardAnswer();

        // The comment and standard answer are shown only for the two choice-question labels and
        // cleared for every other question.
        if(!question.getLabel().equals("单选题") && !question.getLabel().equals("多选题")){
            comment="";
            standardAnswer="";
        }

        binding.comment.setText(""+comment);//显示批语
        binding.standardAnswer.setText(""+standardAnswer);//显示标准答案
        binding.questionName.setText(""+label);
        binding.progressText.setText(""+(currentQtIndex+1) +"/"+ qtList.size()+")");//显示第几题
        binding.scoreText.setText(index_score);

        String answer_url = question.getImageUrl();
        Logger.log(""+answer_url);
        loadImage(answer_url);

        // The adapter is bound to scoreOptions, which is only cleared and refilled in place, so
        // later questions just need a notify.
        if (scoreAdapter == null) {//只设一次
            // 设置RecyclerView布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // 设置为水平滚动
            binding.answerList.setLayoutManager(layoutManager);

            // 创建分数选择列表
            scoreAdapter = new AnswerAdapter(scoreOptions);

            // 设置点击事件监听器
            scoreAdapter.setOnAnswerClickListener(new AnswerAdapter.OnAnswerClickListener() {
                @Override
                public void onAnswerClick(int position,String score) {
                    // Drops taps while a previous score is awaiting its reply, so the same
                    // question is not sent twice.
                    if (scoreSubmitting) return;//上一次打分还没有回复
                    scoreSubmitting = true;
                    String question_id = qtList.get(currentQtIndex).getId();

                    // Answer, comment and remark are sent empty; only the tapped score and the
                    // question id vary.
                    submitQtScore(position,score,question_id,"","","");
                }
            });

            binding.answerList.setHorizontalScrollBarEnabled(true);
            binding.answerList.setAdapter(scoreAdapter);
        } else {
            scoreAdapter.notifyDataSetChanged();
        }

        // 滚动到列表中间偏后的位置
        int totalItems = scoreOptions.size(); // 列表总长度
        // Needs at least one option, because the position is taken modulo the count. For 6 options
        // it gives 6 % 6 = 0, the start; for 11 options it gives 5 + 3 = 8.
        int maxValuePosition = totalItems / 2 + 3;

        int center = maxValuePosition % totalItems;
        binding.answerList.scrollToPosition(center);

    }

    /**
     * Glide loads the image URL into the paper view, falls back to an error image if loading
     * fails, and caches all image data on disk.
     */
    private void loadImage(String url) {
        // 创建Glide请求选项
        RequestOptions requestOptions = new RequestOptions()
                .error(R.mipmap.load_img_error)  // 加载失败时显示的图片
                .diskCacheStrategy(DiskCacheStrategy.ALL);  // 缓存策略

        // 使用Glide加载图片
        Glide.with(this)
                .load(url)
                .apply(requestOptions)
                .into(binding.paperImage);
    }



    /**
     * Sends a PUT request built from the task id, the question id and the chosen score; the
     * position and score are passed through to handleScoreSubmitted with the reply.
     */
    private void submitQtScore(int position,String score,String question_id,String answer,String comment,String remark) {

        // 构造请求URL
        String url = serverIp + "api/web/basedata/exam/SDstudent";
        // 请求参数
        String params = "taskID=" + taskId + "&sId=" + question_id
                + "&sAnswer=" + answer + "&sScore=" + score
                + "&goodbad=" + comment + "&remark=" + remark;

        Logger.d("AAAA",""+params);

        // 发送请求
        ApiRequest request = new ApiRequest(url, params, hwToken, "PUT", 0);//PUT请求
        httpManager.execute(request, new ApiClient.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d("AAAA","=============================submitQtScore_3 result: "+result);
                // 处理结果
                handleScoreSubmitted(result,position,score);
            }
        });
    }

    /**
     * 填充学生列表
     * 解析API返回的学生数据并显示
     */
    private  void populateStudentList(String result) {
        try {
            // 清空现有数据
            studentList.clear();

            // 检查API响应是否成功
            if (ResponseChecker.isSuccess(result)) {
                // 解析学生数据
                allStudents = JsonParser.parseStudents(result);

                // Only students whose score differs from the full score are queued, in server
                // order; already-graded students are skipped.
                int size = allStudents.size();
                for(int i=0;i<size;i++) {
                    int score = allStudents.get(i).getScore();
                    int full_score = allStudents.get(i).getFullScore();
                    if(score != full_score) {
                        studentList.add(studentList.size(),allStudents.get(i));
                    }
                }

            }

            // With nobody left to grade, an alert is shown and the screen finishes with a result
            // at once.
            if(studentList.isEmpty()) {
                showAlert("没有可批阅的学生作业");
                finishWithResult();
                return;
            }

            // 更新当前学生显示
            currentStudentName = studentList.get(currentStudentIndex).getName();
            String studentInfo = currentStudentName + " (" + (currentStudentIndex + 1) + "/" + studentList.size() + ")";
            binding.studentTitle.setText(studentInfo);
            //第一个学生的exam_no
            currentExamNo = studentList.get(0).getExamNo();

            //加载第一个学生试卷
            fetchStudentPaper();
        }
        catch (Exception e) {}
    }


    /**填充题目列表
     * 解析API返回的试卷中题目及评分数据
     */
    private  void populateQtList(String result) {
        try {

            // The question index and score options are reset before parsing, so a failed response
            // leaves an empty score list.
            currentQtIndex=0;
            // 清空现有数据
            qtList.clear();

            scoreOptions.clear();

            // 检查API响应是否成功
            if (ResponseChecker.isSuccess(result)) {
                // 解析题目数据
                List<QuestionEntity> tmpList = JsonParser.parseQuestions(result,true);
                if(!tmpList.isEmpty()) {
                    qtList.addAll(0, tmpList);
                }
                // If the parsed list is empty, showQt throws when it reads the first question; the
                // catch below then redraws the cleared score list.
                showQt(false);
            } else {
                // API调用失败，显示空列表
                if (scoreAdapter != null) {
                    scoreAdapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception e) {
            if (scoreAdapter != null) {
                scoreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 分数提交后的处理
     * 显示操作结果，提交成功则保存分数并跳到下一题或下一个学生
     */
    private void handleScoreSubmitted(String result,int position,String score) {
        // Cleared before the result is checked, so a failed submission lets the teacher tap again.
        scoreSubmitting = false;
        try {
            // 检查提交结果
            if (ResponseChecker.isSuccess(result)) {

                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                Logger.d("AAAA","==============================" + " position: "+position+" , currentQtIndex: "+currentQtIndex+" , score: "+score);
                //保存分数
                QuestionEntity question = qtList.get(currentQtIndex);
                // The score is stored on the question currently showing, which is still the one
                // that was tapped, because taps are blocked until this reply arrives.
                question.setScore(score);

                //下一题,下一个学生
                advanceQuestion();
            } else {
                // 提交失败，显示错误消息
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any error while handling the reply is rethrown unchecked instead of being swallowed.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // 1. 释放Bitmap资源
            if (bitmap != null) {
                // The bitmap is recycled only if it has not been recycled already, and the field
                // is then cleared.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }

            // 2. 取消所有HTTP请求（防止内存泄漏）
            httpManager.cancel();
        }
        catch (Exception e) {}
    }
}
