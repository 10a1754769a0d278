/*
 * Lets a teacher see one student's answer image for a question and change its score. onCreate
 * reads the question from the intent and fills in the score views. loadQuestionImage fetches the
 * image bytes and decodes them. submitScore checks the typed score against zero and the full mark
 * before sending it. The shared ApiClient is cancelled on destroy.
 */
package com.es.es_edu.ui.homework.tch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import model.QuestionEntity;

import n5.ApiRequest;
import net.ImageRequest;
import network.ApiClient;

import response.ResponseChecker;

/**
 * 修改分数: change the score of one question of one student (extra qt_model, the question
 * row of TchShowHwPaperImgActivity; extras task_id, hw_token, student_name, hw_server_ip). Shows
 * the answer image and the current score (未批阅, field empty, while unmarked); "提交" sends the
 * new score (SDstudent) and returns RESULT_OK with result "ok", so the paper reloads.
 */
public class TchModifyHwQtMainActivity extends AppCompatActivity {

    /**
     * The server base, task id and token from the intent, reused by both requests.
     */
    private String serverUrl, taskId, token;
    private QuestionEntity question;
    private ApiClient apiClient;
    private ImageView questionImage;
    private EditText scoreEdit;
    private TextView scoreText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tch_modify_hw_qt_score);

        serverUrl = getIntent().getStringExtra("hw_server_ip");
        taskId = getIntent().getStringExtra("task_id");
        token = getIntent().getStringExtra("hw_token");
        question = (QuestionEntity) getIntent().getSerializableExtra("qt_model");
        String studentName = getIntent().getStringExtra("student_name");

        ((TextView) findViewById(R.id.txtTitle)).setText("修改分数");
        TextView infoText = (TextView) findViewById(R.id.txtInfo);
        scoreText = (TextView) findViewById(R.id.txtScore);
        questionImage = (ImageView) findViewById(R.id.imgQuestion);
        scoreEdit = (EditText) findViewById(R.id.editScore);
        Button submitButton = (Button) findViewById(R.id.btnSubmit);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitScore();
            }
        });

        // This check comes before anything reads question. Finishing here also skips creating
        // apiClient, which is why onDestroy checks it for null.
        if (question == null) {
            Toast.makeText(this, "无批改数据!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        infoText.setText("学生姓名：" + studentName + "  题号：" + question.getQtNum()
                + "  满分：" + question.getMaxScore());
        // A score of "" or "-1" counts as unmarked. "-1" shows 未批阅 with an empty field, while "7"
        // shows 得分：7 with 7 ready to edit.
        boolean unmarked = question.getScore().isEmpty() || question.getScore().equals("-1");
        scoreText.setText(unmarked ? "未批阅" : "得分：" + question.getScore());
        scoreEdit.setText(unmarked ? "" : question.getScore());

        apiClient = new ApiClient();
        loadQuestionImage(question.getImageUrl());
    }

    private void loadQuestionImage(String imgUrl) {
        // serverUrl is joined directly, so it must end in "/". The image path is encoded as the
        // imgurl value.
        String apiUrl = serverUrl + "api/web/basedata/exam/dImage";
        String params = "imgurl=" + Uri.encode(imgUrl);
        ImageRequest request = new ImageRequest(apiUrl, params, token, "GET", 0);
        apiClient.send(request, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    byte[] imageData = (byte[]) data;
                    // decodeByteArray returns null for bytes that aren't an image, and a reply
                    // that isn't a byte array throws in the cast. Both cases show load_img_error.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (bitmap != null) {
                        questionImage.setImageBitmap(bitmap);
                    } else {
                        questionImage.setImageResource(R.mipmap.load_img_error);
                    }
                } catch (Exception e) {
                    questionImage.setImageResource(R.mipmap.load_img_error);
                }
            }
        });
    }

    private void submitScore() {
        // With a max of "10", "8.5" passes, "12" and "-1" are out of range, and "" or "abc" throw
        // NumberFormatException and ask for a score. An empty max checks only the lower bound, and
        // a max that isn't a number also lands in the catch.
        final String score = scoreEdit.getText().toString().trim();
        try {
            float value = Float.parseFloat(score);
            String max = question.getMaxScore();
            if (value < 0 || (!TextUtils.isEmpty(max) && value > Float.parseFloat(max))) {
                Toast.makeText(this, "分数超出范围!", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入分数!", Toast.LENGTH_SHORT).show();
            return;
        }
        String apiUrl = serverUrl + "api/web/basedata/exam/SDstudent";
        // The trimmed text is sent as typed, not as the parsed float, so "08" goes as "08".
        // sAnswer, goodbad and remark are sent empty.
        String params = "taskID=" + taskId + "&sId=" + question.getId() + "&sAnswer=&sScore=" + score
                + "&goodbad=&remark=";
        ApiRequest request = new ApiRequest(apiUrl, params, token, "PUT", 0);
        apiClient.send(request, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // Only a successful reply returns RESULT_OK with "ok". On failure the screen stays
                // open for another try.
                if (ResponseChecker.isSuccess((String) data)) {
                    Toast.makeText(TchModifyHwQtMainActivity.this, "打分成功!", Toast.LENGTH_SHORT).show();
                    Intent it = new Intent();
                    it.putExtra("result", "ok");
                    setResult(RESULT_OK, it);
                    finish();
                } else {
                    Toast.makeText(TchModifyHwQtMainActivity.this, "打分失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiClient != null) {
            apiClient.cancelAll();
        }
    }
}
