/*
 * A teacher grading screen that fetches one student's answer sheet for a task, shows one question
 * at a time, and submits a score when a score button is tapped. loadQuestionList fills the shared
 * questions list, and showQuestion renders the question at currentIndex and rebuilds scoreOptions,
 * which is the list given to AnswerAdapter. Tapping a score sends a PUT request through
 * submitScore. On success for the question still on screen, handleScoreResult stores the score and
 * moves on with showNextQuestion. The next-student button advances studentPosition, swaps examNo
 * and reloads the sheet, so each student is fetched afresh.
 */
package com.es.es_edu.ui.homework.tch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.es.es_edu.ui.R;

import databinding.ActivityTchCorrectQtMainBinding;

import adapter.AnswerAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import o3.Logger;

import model.QuestionEntity;
import k4.StudentEntity;

import network.ApiClient;
import n5.ApiRequest;
import net.ImageRequest;

import parser.JsonParser;

import response.ResponseChecker;

import uk.co.senab.photoview.PhotoViewAttacher;

import y3.ScoreFormatter;

public class TchCorrectQtMainActivity extends AppCompatActivity {
    private ActivityTchCorrectQtMainBinding binding;

    /**
     * students comes from the intent; questions holds the current student's questions;
     * scoreOptions holds the score strings for the current question and is cleared and refilled in
     * place, never reassigned, because AnswerAdapter is built with this list object.
     */
    private List students, questions, scoreOptions;

    private String serverUrl, examNo, taskId, token, studentName;

    /**
     * currentIndex indexes questions and is kept within 0..size-1 by the previous and next
     * handlers; studentPosition indexes students and defaults to 0.
     */
    private int currentIndex, studentPosition;

    private PhotoViewAttacher photoAttacher;

    /**
     * Most recently decoded question image, recycled in onDestroy.
     */
    private Bitmap bitmap;

    private AnswerAdapter answerAdapter;

    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tch_correct_qt_main);

        // Must run before initIntentData, because the title built there reads students.size().
        initStudentList();//学生列表

        initIntentData();//上一页面参数数据

        initEvent();//监听事件

        initVariable();//变量

        // Runs last because it needs apiClient from initVariable and serverUrl, taskId and examNo
        // from the intent.
        initStudentPaperQtList_1(); //获取学生答卷(学生+题号)
    }

    private void initStudentList() {
        //学生列表
        students = new ArrayList <>();
        // When the extra is missing or empty, students stays empty, the title shows "/0" and the
        // next-student button does nothing.
        List tempList = (List) getIntent().getSerializableExtra("student_list");
        if (tempList != null && tempList.size() > 0) {
            students.clear();
            students.addAll(0, tempList);
        }
    }

    private void initIntentData() {
        //上一页面参数数据
        serverUrl = getIntent().getStringExtra("hw_server_ip");
        taskId = getIntent().getStringExtra("task_id");
        token = getIntent().getStringExtra("hw_token");
        examNo = getIntent().getStringExtra("exam_no");
        studentName = getIntent().getStringExtra("student_name");
        // Shown 1-based in the title: position 2 of 5 students displays "(3/5)".
        studentPosition = getIntent().getIntExtra("student_position", 0);

        //显示标题数据
        String name = "学生姓名：" + studentName + " (" + (studentPosition + 1) + "/" + students.size() + ")";
        binding.studentNameText.setText(name);
        binding.titleText.setText("作业批阅");
    }

    private void initEvent() {
        //图片缩放功能
        photoAttacher = new PhotoViewAttacher(binding.questionImage);
        photoAttacher.setZoomable(true);
        photoAttacher.update();

        //监听事件
        binding.backButton.setOnClickListener(v -> finishWithResult());

        //按钮事件：
        binding.nextStudentButton.setOnClickListener(v -> showNextStudent());

        binding.previousQuestionButton.setOnClickListener(v -> showPreviousQuestion());

        binding.nextQuestionButton.setOnClickListener(v -> showNextQuestion());
    }

    private void initVariable() {
        //变量
        questions = new ArrayList <>();
        scoreOptions = new ArrayList <>();

        apiClient = new ApiClient();
    }

    /*--------------------------------------------------4：初始化 题目列表----------------------------------------------*/
    //获取学生答卷:学生+题号
    private void initStudentPaperQtList_1() {
        String urlPath = "api/web/basedata/exam/Dstudent";
        // The path is appended to serverUrl with no separator added, so serverUrl must already end
        // with one.
        String apiUrl = serverUrl + urlPath;
        String params = "taskID=" + taskId + "&examNo=" + examNo;
        // GET with the query string; the String reply goes to loadQuestionList, which resets
        // currentIndex to 0 and redraws.
        ApiRequest request = new ApiRequest(apiUrl, params, token,"GET", 0);

        apiClient.send(request, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                onResult((String) data);
            }

            public void onResult(String result) {
                Logger.log("AAAA","=============================initStudentPaperQtList_1 result: " + result);
                loadQuestionList(result);
            }
        });
    }

    //显示上一题
    private void showPreviousQuestion() {
        if (questions.isEmpty()) return;
        boolean isSameQuestion = false;
        // On the first question the index stays 0, and passing true tells showQuestion to keep the
        // existing score options instead of rebuilding them.
        if (currentIndex <= 0) {
            currentIndex = 0; // 确保不小于0
            isSameQuestion = true;
        } else {
            currentIndex--;
            isSameQuestion = false;
        }
        showQuestion(isSameQuestion);
    }

    //显示下一题
    private void showNextQuestion() {
        if (questions.isEmpty()) return;
        boolean isSameData = false;
        // On the last question the index stays put and the options are kept. This also applies
        // after a successful score, so scoring the last question only redisplays it with the new
        // score.
        if (currentIndex >= questions.size() - 1) {
            currentIndex = questions.size() - 1; // 确保不超过最大索引
            isSameData = true;
        } else {
            currentIndex++;
            isSameData = false;
        }
        showQuestion(isSameData);
    }

    //选择下一位学生
    private void showNextStudent() {
        //点击：下一位学生按钮
        if (students == null || students.isEmpty()) return;
        // The list does not wrap: at the last student only a toast is shown.
        if (studentPosition == (students.size() - 1)) {
            Toast.makeText(this, "已至最后一位学生!", Toast.LENGTH_SHORT).show();
            return;
        }

        studentPosition += 1;
        // Changing examNo is what makes the following fetch return the next student's sheet.
        examNo = ((StudentEntity) students.get(studentPosition)).getExamNo();//下一位学生的考号
        studentName = ((StudentEntity) students.get(studentPosition)).getName();
        String name = "学生姓名：" + studentName + " (" + (studentPosition + 1) + "/" + students.size() + ")";
        binding.studentNameText.setText(name);

        // Reset before the fetch so the index cannot point past a shorter question list;
        // loadQuestionList resets it again.
        currentIndex = 0;
        initStudentPaperQtList_1();
    }

    //显示题目：试题+评分
    private void showQuestion(boolean isSameData) {
        if (questions.isEmpty()) return;

        QuestionEntity item = (QuestionEntity) questions.get(currentIndex);

        //分数
        String score_step = item.getScoreStep();
        String max_score = item.getMaxScore();
        String stu_score = item.getStudentScore();
        // Scores arrive as strings and go through Float.parseFloat. A non-numeric value throws,
        // and when called from loadQuestionList the exception ends in its catch.
        float score_step_f = Float.parseFloat(score_step);
        float max_score_f = Float.parseFloat(max_score);
        float stu_score_f = Float.parseFloat(stu_score);

        //答案参数
        String type = item.getType();

        // Options are rebuilt only when the question changed; with isSameData true the previous
        // list stays as it was.
        if (!isSameData) {
            scoreOptions.clear();

            //分值：选项
            if (type.equals("单选题")) {
                //单选题：只显示 0 分和满分
                scoreOptions.add(scoreOptions.size(), "0");
                scoreOptions.add(scoreOptions.size(), max_score);
            } else if (type.equals("多选题")) {
                //多选题：显示 0, 半对, 满分
                String halfScore = ScoreFormatter.format(String.valueOf(max_score_f / 2));
                scoreOptions.add(scoreOptions.size(), "0");
                scoreOptions.add(scoreOptions.size(), halfScore);
                scoreOptions.add(scoreOptions.size(), max_score);
            } else {
                //其他题型：从 0 到满分按步长递增
                BigDecimal step = new BigDecimal(Float.toString(score_step_f));
                BigDecimal max = new BigDecimal(Float.toString(max_score_f));
                for (BigDecimal i = BigDecimal.ZERO; step.signum() > 0 && i.compareTo(max) <= 0; i = i.add(step)) {
                    String score = ScoreFormatter.format(String.valueOf(i.floatValue()));
                    scoreOptions.add(scoreOptions.size(), score);
                }
            }
        }
        Logger.log("AAAA","===================================分数： " + scoreOptions.size());

        Logger.log("AAAA","===================================" + type + " max_score: " + max_score + " , student_score: " + stu_score + " , score_step: " + score_step);

        //显示答卷：（1）打分数值 （2）对错标记
        String stuScore = stu_score_f + "分";//打分数值
        // The full-score test comes first, so a question with max 0 and score 0 shows the right
        // tag. Negative scores mean not yet graded. Any value strictly between 0 and max gets the
        // half-right tag. The text is built from the float, so a score of "3" shows "3.0分".
        if (stu_score_f == max_score_f) {//满分(肯定正确)
            binding.scoreTagImage.setImageResource(R.mipmap.s_right_tag);
            binding.scoreText.setTextColor(ContextCompat.getColor(this, R.color.color_l_green_1));

        } else if (stu_score_f < 0) {//未批阅
            binding.scoreText.setTextColor(ContextCompat.getColor(this, R.color.color_gray));
            binding.scoreTagImage.setImageResource(0);
            stuScore = "未批阅";

        } else if (stu_score_f == 0) {//错: 0分(肯定错了)
            binding.scoreText.setTextColor(ContextCompat.getColor(this, R.color.red));
            binding.scoreTagImage.setImageResource(R.mipmap.s_wrong_tag);

        } else {//部分得分：0-max
            binding.scoreText.setTextColor(ContextCompat.getColor(this, R.color.red));
            binding.scoreTagImage.setImageResource(R.mipmap.s_half_right_tag);
        }

        //显示答卷：（1）答案数据 （2）正确答案
        String studentAnswer = "", correctAnswer = "";
        studentAnswer = item.getStudentAnswer();
        correctAnswer = item.getCorrectAnswer();
        // Answer texts are shown only for single- and multiple-choice questions; for other types
        // both labels show only their prefix.
        if (!type.equals("单选题") && !type.equals("多选题")) {
            studentAnswer = "";
            correctAnswer = "";
        }
        binding.studentAnswerText.setText("学生答案：" + studentAnswer);
        binding.correctAnswerText.setText("正解答案：" + correctAnswer);

        //题号：题型
        String qt_type = "题型：" + type;
        binding.questionTypeText.setText(qt_type);

        // Displayed 1-based, e.g. index 0 of 10 questions shows "(1/10)".
        String qt_index = "题号：(" + (currentIndex + 1) + "/" + questions.size() + ")";
        binding.questionIndexText.setText(qt_index);

        binding.scoreText.setText(stuScore);//分数值

        //加载图片
        loadQuestionImage(item.getImageUrl());

        // The adapter and layout manager are created on the first display only; later calls just
        // notify, which works because scoreOptions is refilled in place.
        if (answerAdapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(RecyclerView.HORIZONTAL);
            binding.scoreRecyclerView.setLayoutManager(manager);

            answerAdapter = new AnswerAdapter(scoreOptions);
            answerAdapter.setOnAnswerClickListener(new AnswerAdapter.OnAnswerClickListener() {
                @Override
                public void onAnswerClick(int position, String score) {
                    // The question id is read at tap time from currentIndex. The answer, good/bad
                    // and remark fields are sent empty from the score buttons.
                    String sId = ((QuestionEntity) questions.get(currentIndex)).getId();
                    submitScore(position, score, sId, "", "", "");
                }
            });

            binding.scoreRecyclerView.setHorizontalScrollBarEnabled(true);
            binding.scoreRecyclerView.setAdapter(answerAdapter);
        } else {
            answerAdapter.notifyDataSetChanged();
        }
    }

    /*--------------------------------------------------5：显示图片----------------------------------------------*/
    private void loadQuestionImage(String imgUrl) {
        //加载图片
        String urlPath = "api/web/basedata/exam/dImage";
        String apiUrl = serverUrl + urlPath;
        // The image path goes through Uri.encode as a query value; the reply bytes are handed to
        // showImage.
        String params = "imgurl=" + Uri.encode(imgUrl);
        ImageRequest request = new ImageRequest(apiUrl, params, token, "GET", 0);

        apiClient.send(request, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                onResult((byte[]) data);
            }

            public void onResult(byte[] imageData) {
                showImage(imageData);
            }
        });
    }

    /*--------------------------------------------------6：上传分数----------------------------------------------*/
    //提交：批阅分数
    private void submitScore(int position, String score, String sId, String sAnswer, String goodBad, String remark) {
        String urlPath = "api/web/basedata/exam/SDstudent";
        String apiUrl = serverUrl + urlPath;
        // A PUT request carrying the task, the question id and the chosen score; the reply String
        // is handled in the callback below.
        String params = "taskID=" + taskId + "&sId=" + sId + "&sAnswer=" + sAnswer + "&sScore=" + score + "&goodbad=" + goodBad + "&remark=" + remark;
        Logger.log("AAAA","======================================打分：参数：  " + params);
        ApiRequest request = new ApiRequest(apiUrl, params, token,"PUT", 0);

        apiClient.send(request, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                onResult((String) data);
            }

            public void onResult(String result) {
                Logger.log("AAAA","=============================submitQtScore_3 result: " + result);
                // The reply may arrive after the user has moved to another question. If the scored
                // question is still current, handleScoreResult toasts, stores the score and
                // advances. Otherwise, on success the score is written to each question with that
                // id without changing the screen. Any other reply shows a failure toast.
                QuestionEntity current = questions.isEmpty() ? null : (QuestionEntity) questions.get(currentIndex);
                if (current != null && Objects.equals(sId, current.getId())) {
                    handleScoreResult(result, position, score);
                } else if (ResponseChecker.isSuccess(result)) {
                    for (Object q : questions) {
                        if (Objects.equals(sId, ((QuestionEntity) q).getId())) {
                            ((QuestionEntity) q).setStudentScore(score);
                        }
                    }
                } else {
                    Toast.makeText(TchCorrectQtMainActivity.this, "打分失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*--------------------------------------------------7：处理：数据----------------------------------------------*/
    //显示图片
    private void showImage(byte[] imageData) {
        try {
            // decodeByteArray returns null for bytes it cannot decode. A null imageData throws and
            // ends in the catch.
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (bitmap == null) {
                binding.questionImage.setImageResource(R.mipmap.load_img_error);
                return;
            }

            // Glide receives the already decoded bitmap, caches with DiskCacheStrategy.ALL and
            // sets the result on the image view in onResourceReady; on error the load_img_error
            // image is used, and onLoadCleared does nothing.
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.load_img_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(this).asBitmap().load(bitmap).apply(options).into(new CustomTarget <Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition <? super Bitmap> transition) {
                    binding.questionImage.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });

        } catch (Exception e) {
            binding.questionImage.setImageResource(R.mipmap.load_img_error);
        }
    }

    //获取：题目列表数据
    private void loadQuestionList(String result) {
        try {
            // The index and both lists are reset before parsing, so a failed or empty reply leaves
            // nothing from the previous student in them.
            currentIndex = 0;

            questions.clear();
            scoreOptions.clear();

            if (ResponseChecker.isSuccess(result)) {
                List tempQuestions = JsonParser.parseQuestions(result,false);

                if (!tempQuestions.isEmpty()) {
                    questions.addAll(0,tempQuestions);
                }

                // With an empty question list showQuestion returns at once, so the adapter is
                // notified separately to show the cleared score options.
                showQuestion(false);
                if (questions.isEmpty() && answerAdapter != null) {
                    answerAdapter.notifyDataSetChanged();
                }
            } else {
                if (answerAdapter != null) {
                    answerAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            // Any parsing or display exception is absorbed here, and the adapter is refreshed so
            // the cleared options are shown.
            if (answerAdapter != null) {
                answerAdapter.notifyDataSetChanged();
            }
        }
    }

    //处理：打分数据
    private void handleScoreResult(String result, int position, String score) {
        try {
            if (ResponseChecker.isSuccess(result)) {
                Toast.makeText(this, "打分成功!", Toast.LENGTH_SHORT).show();
                Logger.log("AAAA","============================== position: " + position + " , currentQtIndex: " + currentIndex + " , score: " + score);

                ((QuestionEntity) questions.get(currentIndex)).setStudentScore(score);
                showNextQuestion();

            } else {
                Toast.makeText(this, "打分失败!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Exceptions here are rethrown wrapped in a RuntimeException instead of being
            // swallowed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Back button handler: returns RESULT_OK with the extra "result" set to "ok" to the calling
     * screen.
     */
    private void finishWithResult() {
        Intent it = new Intent();
        it.putExtra("result", "ok");
        setResult(RESULT_OK, it);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception during cleanup is ignored so that destruction completes.
        try {
            //1. 释放Bitmap资源
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }

            //2. 释放ApiClient资源
            apiClient.shutdown();

        } catch (Exception e) {

        }
    }
}
