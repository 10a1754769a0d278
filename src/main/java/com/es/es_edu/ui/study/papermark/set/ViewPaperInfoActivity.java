/*
 * Requests a paper's information from the server with flag "1" and reports in a toast whether it
 * succeeded. onCreate reads the paper id from the _pid extra and the user id, token and server URL
 * from ScoreStore. loadInfo then posts userId, pid and flag to getPaperAnswer through ApiRequest.
 * The request callback stores the reply in response, and messageHandler handles it through message
 * 11. Message 12 finishes the activity, and onDestroy cancels an unfinished request.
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

public class ViewPaperInfoActivity extends AppCompatActivity {

    private ImageView backImage;
    private ApiRequest infoTask = null;
    private String userId = "";
    private String token = "";
    private String paperId = "";
    private String serverUrl = "";
    /**
     * Raw reply from the last request. An empty value is reported as a server error.
     */
    private String response = "";

    /**
     * Runs on the looper of the thread that created the activity, so the request callback hands
     * work over by message instead of touching the UI itself. Any exception inside is logged and
     * swallowed.
     */
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 11:
                        if (!TextUtils.isEmpty(response)) {
                            // PaperDataStore judges the reply. On failure, its message text is
                            // shown as it is.
                            if (PaperDataStore.isSuccess(response)) {
                                Toast.makeText(ViewPaperInfoActivity.this, "成功!", Toast.LENGTH_SHORT).show();
                            } else {
                                String message = PaperDataStore.getMessage(response);
                                Toast.makeText(ViewPaperInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ViewPaperInfoActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 12:
                        ViewPaperInfoActivity.this.finish();
                        break;
                }
            } catch (Exception e) {
                Logger.debug("", e.getLocalizedMessage());
            }
            return false;
        }
    });

    /**
     * Builds the JSON body and starts the request. A failure here is only logged.
     */
    private void loadInfo(String flag) {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("pid", paperId);
            params.put("flag", flag);
            String api = serverUrl + "/phoneinterface/getPaperAnswer.edu";
            infoTask = new ApiRequest(api, "", params, "");
            infoTask.setResponseCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    response = result;
                    messageHandler.sendEmptyMessage(11);
                }
            });
            infoTask.execute();
        } catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_paper_info);
        paperId = getIntent().getStringExtra("_pid");
        userId = ScoreStore.getUserId(this);
        token = ScoreStore.getToken(this);
        serverUrl = ScoreStore.getServerUrl(this);
        // An empty user id or token finishes the screen through message 12 after onCreate returns,
        // without setting up the views or sending a request.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            messageHandler.sendEmptyMessage(12);
            return;
        }
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPaperInfoActivity.this.finish();
            }
        });
        loadInfo("1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running when the screen is destroyed is cancelled with interruption
        // allowed, and the reference is dropped.
        if (infoTask != null && infoTask.getStatus() != AsyncTask.Status.FINISHED) {
            infoTask.cancel(true);
            infoTask = null;
        }
    }

}
