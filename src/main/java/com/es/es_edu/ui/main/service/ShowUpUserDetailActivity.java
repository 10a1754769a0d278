/*
 * Shows a user's details, all passed in as intent extras, and lets the viewer reset that user's
 * password after confirming in a dialog. onCreate calls initViews, which fills the text views and
 * stores the target id in targetUserId. Tapping the reset text opens the dialog, and confirming it
 * calls reSetPassword, which sends the request through ApiRequest. The response callback reports
 * its outcome to the handler as message codes 11 to 14, and the handler shows a toast and usually
 * closes the screen. The callback writes resultData and errorMessage before it sends code 13, so
 * the handler reads them already set.
 */
package com.es.es_edu.ui.main.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import n5.ActivityCollector;

import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import b3.TokenUtil;

import util.JsonResultParser;

/**
 * 功能:显示用户详情,重置用户密码
 */

public class ShowUpUserDetailActivity extends AppCompatActivity {

    /**--------------------------------重置用户密码Start-------------------------**/

    private String errorMessage = "";
    private String resultData = "";
    private String targetUserId = "";
    private ApiRequest mTask = null;

    /**
     * The codes mean: 11 is an empty response, 12 is success, 13 is a non-success response already
     * parsed into the fields, and 14 is an exception inside the callback. Only code 14 leaves the
     * activity open. The handler is built on the main thread's looper, so the toasts run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    Toast.makeText(ShowUpUserDetailActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                    ShowUpUserDetailActivity.this.finish();
                    break;
                case 12:
                    Toast.makeText(ShowUpUserDetailActivity.this, "重置用户密码成功！",
                            Toast.LENGTH_SHORT).show();
                    ShowUpUserDetailActivity.this.finish();
                    break;
                case 13:
                    // If the parsed status is "success", code 12 is posted to show the success
                    // toast; the finish below still runs first.
                    if (!TextUtils.isEmpty(resultData) && resultData.equals("success")) {
                        handler.sendEmptyMessage(12);
                    } else if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(ShowUpUserDetailActivity.this, errorMessage,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ShowUpUserDetailActivity.this, "重置用户密码失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                    // This runs in every branch of code 13, so a failure also closes the screen.
                    ShowUpUserDetailActivity.this.finish();
                    break;
                case 14:
                    Toast.makeText(ShowUpUserDetailActivity.this, "修改密码失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    //重置用户密码
    private void reSetPassword() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The payload pairs the logged-in user (userId) with the user whose password is reset
            // (modifyUserId). If the modifyUserId extra was missing, targetUserId is null and
            // org.json's put drops that key.
            String tokenKey = TokenUtil.getTokenKey(ShowUpUserDetailActivity.this);
            jsonObject.put("tokenKey", tokenKey);
            jsonObject.put("userId", session.getUserId());
            jsonObject.put("modifyUserId", targetUserId);
            // The endpoint is the session's server URL plus a fixed handler path, and
            // "resetUserPw" names the action sent to it.
            String url = session.getServerUrl() + "/ESEduMobileURL/Login.ashx";
            mTask = new ApiRequest(url, "resetUserPw", jsonObject, "Children");
            mTask.setCallback(new ApiRequest.ResponseCallback() {

                @Override
                public void onResult(String result) {
                    Log.i("EEEE",result);
                    try {
                        if (TextUtils.isEmpty(result)) {
                            handler.sendEmptyMessage(11);
                        } else {
                            // A bare "success" string counts as success straight away. Any other
                            // text is parsed as JSON for its status and error message, and a parse
                            // failure lands in the catch as code 14.
                            if (result.equals("success")) {
                                handler.sendEmptyMessage(12);
                            } else {
                                //修改密码失败
                                resultData = JsonResultParser.getStatus(result);
                                errorMessage = JsonResultParser.getErrorMessage(result);
                                // Both fields are written before the message is sent, so the
                                // handler sees the values from this response.
                                handler.sendEmptyMessage(13);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.d("", ex.getLocalizedMessage());
                        handler.sendEmptyMessage(14);
                    }
                }
            });
            mTask.execute();
        } catch (Exception ex) {
            // A failure while building the JSON or starting the task is only logged. No toast is
            // shown and the activity stays open.
            Logger.d("", ex.getLocalizedMessage());
        }
    }
    /**--------------------------------重置用户密码End-------------------------**/


    //--------------------------------------------------------------------------
    private TextView userNameView;
    private Button backButton;
    private TextView restPasswordView;
    private TextView loginNameView;
    private TextView schoolView;
    private TextView gradeView;
    private TextView classView;
    private TextView passwordView;
    private TextView examIdView;

    private UserSession session = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_up_user_detail);
        ActivityCollector.getInstance().addActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that is still pending or running is cancelled, with interrupt allowed; a
        // finished task is left as it is.
        if (mTask != null) {
            if (!(mTask.getStatus() == AsyncTask.Status.FINISHED)) {
                mTask.cancel(true);
                mTask = null;
            }

        }
    }

    private void initViews() {
        session = new UserSession(this);
        String imgUrl = getIntent().getStringExtra("imgUrl");
        // This id is the only extra read again later; reSetPassword sends it as modifyUserId.
        targetUserId = getIntent().getStringExtra("modifyUserId");
        String loginName = getIntent().getStringExtra("loginName");
        String userName = getIntent().getStringExtra("userName");
        String schoolName = getIntent().getStringExtra("schoolName");
        String gradeName = getIntent().getStringExtra("gradeName");
        String className = getIntent().getStringExtra("className");
        String password = getIntent().getStringExtra("password");
        String examId = getIntent().getStringExtra("examId");

        // This replaces the session made at the top of the method; reSetPassword reads its user id
        // and server URL.
        session = new UserSession(ShowUpUserDetailActivity.this);

        backButton = (Button) findViewById(R.id.btnBack);

        userNameView = (TextView) findViewById(R.id.txt_userName);
        loginNameView = (TextView) findViewById(R.id.txt_loginName);
        schoolView = (TextView) findViewById(R.id.txt_school);
        gradeView = (TextView) findViewById(R.id.txt_grade);
        classView = (TextView) findViewById(R.id.txt_class);
        passwordView = (TextView) findViewById(R.id.txt_password);
        examIdView = (TextView) findViewById(R.id.txt_examId);

        restPasswordView = (TextView) findViewById(R.id.txtRestUserPw);
        // Each extra is shown as it is, including the password. A missing extra gives null, which
        // leaves the view empty.
        userNameView.setText(userName);
        loginNameView.setText(loginName);
        schoolView.setText(schoolName);
        gradeView.setText(gradeName);
        classView.setText(className);
        passwordView.setText(password);
        examIdView.setText(examId);
        restPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetConfirmDialog();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowUpUserDetailActivity.this.finish();
            }
        });
    }


    //重置用户密码
    private void showResetConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowUpUserDetailActivity.this);
        builder.setTitle("提示");
        builder.setMessage("确定重置该用户密码吗？");
        // The dialog is dismissed before the request starts, so a second tap needs a new dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                reSetPassword();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
