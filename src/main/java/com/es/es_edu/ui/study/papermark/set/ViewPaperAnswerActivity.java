/*
 * Requests a paper's answer data from the server and reports the outcome in a toast. onCreate
 * takes the paper id from the intent extra _pid and the user id, token and server URL from
 * ScoreStore. loadAnswer then sends userId, pid and flag to the getPaperAnswer endpoint through
 * ApiRequest. The request callback stores the reply in response and posts message 11, so
 * messageHandler shows the toast; message 12 closes the screen. onDestroy cancels a request that
 * is still in progress.
 */
package com.es.es_edu.ui.study.papermark.set;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;


import n5.ApiRequest;

import common.ScoreStore;

import o3.Logger;

import org.json.JSONObject;

import data.PaperDataStore;

public class ViewPaperAnswerActivity extends AppCompatActivity {
    private ImageView backImage;
    private ApiRequest answerTask = null;
    private String userId = "";
    private String token = "";
    private String serverUrl = "";
    private String paperId = "";
    /**
     * Last raw server reply. The request callback writes it and the handling of message 11 reads
     * it.
     */
    private String response = "";

    /**
     * Built without an explicit looper, so it uses the looper of the thread that creates the
     * activity, and the toasts run there rather than inside the request callback. Exceptions are
     * only logged. Returning false lets Handler fall through to its own handleMessage.
     */
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 11:
                        // An empty reply is treated as a server error. Otherwise PaperDataStore
                        // decides whether the call succeeded and supplies the failure message.
                        if (!TextUtils.isEmpty(response)) {
                            if (PaperDataStore.isSuccess(response)) {
                                Toast.makeText(ViewPaperAnswerActivity.this, "成功!", Toast.LENGTH_SHORT).show();
                            } else {
                                String message = PaperDataStore.getMessage(response);
                                Toast.makeText(ViewPaperAnswerActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ViewPaperAnswerActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 12:
                        ViewPaperAnswerActivity.this.finish();
                        break;
                }
            } catch (Exception e) {
                Logger.debug("", e.getLocalizedMessage());
            }
            return false;
        }
    });

    /**
     * If building or starting the request throws, the exception is logged and no request runs, so
     * no toast appears.
     */
    private void loadAnswer(String flag) {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("pid", paperId);
            params.put("flag", flag);
            String api = serverUrl + "/phoneinterface/getPaperAnswer.edu";
            answerTask = new ApiRequest(api, "", params, "");
            answerTask.setResponseCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    response = result;
                    messageHandler.sendEmptyMessage(11);
                }
            });
            answerTask.execute();
        } catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_paper_answer);
        paperId = getIntent().getStringExtra("_pid");
        userId = ScoreStore.getUserId(this);
        token = ScoreStore.getToken(this);
        serverUrl = ScoreStore.getServerUrl(this);
        // An empty user id, token or server URL closes the screen through message 12, skipping the
        // view setup and the request.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || TextUtils.isEmpty(serverUrl)) {
            messageHandler.sendEmptyMessage(12);
            return;
        }
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPaperAnswerActivity.this.finish();
            }
        });
        // This screen sends flag "2"; the info screen sends "1" to the same endpoint.
        loadAnswer("2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request that has not finished is cancelled with interruption allowed, so it stops
        // running when the screen goes away.
        if (answerTask != null && answerTask.getStatus() != AsyncTask.Status.FINISHED) {
            answerTask.cancel(true);
            answerTask = null;
        }
    }

}
