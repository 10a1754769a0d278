/*
 * Looks up the current user's marking-server credentials, signs them in to that server, then opens
 * the next screen or closes with a message. onCreate starts the chain: requestIpAddress stores the
 * school server's reply in ipAddress and sends message 12. For message 12, the handler reads
 * credentials out of that reply, saves them through ScoreStore, and then either opens the online
 * reading screen or calls performLogin. performLogin stores its reply in loginResponse and sends
 * message 11, where the first parsed entry decides between the permission screen and a failure
 * toast. Each handler branch that ends the chain also calls finish().
 */
package com.es.es_edu.ui.study.papermark;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.OnlineReadPaperActivity;

import java.util.ArrayList;
import java.util.List;

import b3.TokenUtil;

import n5.ApiRequest;
import common.ScoreStore;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import data.PaperDataStore;

/**
 * 阅卷系统登陆页
 */
@SuppressLint("HandlerLeak")
public class PaperMarkLoginActivity extends AppCompatActivity {

    /**
     * Entries parsed from the login reply; only the first entry's code and message are read.
     */
    private List markMsgList = null;
    /**
     * Raw reply from performLogin, written in its callback just before message 11 is sent, then
     * read by the handler.
     */
    private String loginResponse;
    /**
     * Raw reply from the IP request, set before message 12 is sent; it may be empty, the literal
     * NO_RIGHT, or a string from which PaperDataStore reads user id, password, server address and
     * read flag.
     */
    private String ipAddress;
    /**
     * Kept so onDestroy can cancel a login still in progress; the IP request is not stored in a
     * field.
     */
    private ApiRequest loginTask = null;
    private UserSession userInfo = null;


    /**
     * 执行handler
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        // Handles message 11 (login reply) and message 12 (IP reply). Both rely on the matching
        // field being written before the message was sent.
        @Override
        public boolean handleMessage(Message msg) {

            // Any exception in either case lands in the catch below, which closes the screen with
            // the code=-1 message; for example, an empty parsed list makes get(0) throw.
            try {
                switch (msg.what) {
                    //登录请求回调
                    case 11:

                        // An empty login reply is treated as the server being unreachable.
                        if (!TextUtils.isEmpty(loginResponse)) {
                            markMsgList = PaperDataStore.parseMsgList(loginResponse);
                            String loginCode = ((MarkMsgEntity) markMsgList.get(0)).getCode();
                            String loginMsg = ((MarkMsgEntity) markMsgList.get(0)).getMsg();

                            // Only the exact string true counts as success; any other code closes
                            // the screen and shows the server's own message.
                            if (loginCode.equals("true")) {
                                Intent intent = new Intent(PaperMarkLoginActivity.this, MarkPermissonActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                finish();
                                Toast.makeText(PaperMarkLoginActivity.this, loginMsg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //无法连接服务器
                            finish();
                            Toast.makeText(PaperMarkLoginActivity.this, "服务器无响应请与管理员联系!", Toast.LENGTH_SHORT).show();
                        }
                        break;


                    // The empty reply and NO_RIGHT are rejected here, before PaperDataStore parses
                    // the string.
                    case 12:

                        if (TextUtils.isEmpty(ipAddress)) {
                            Toast.makeText(PaperMarkLoginActivity.this, "阅卷ip未配置，或您没有权限！", Toast.LENGTH_LONG).show();
                            finish();
                        } else if (ipAddress.equals("NO_RIGHT")) {
                            Toast.makeText(PaperMarkLoginActivity.this, "您没有阅卷权限！", Toast.LENGTH_LONG).show();
                            finish();
                        } else {

                            String userName = PaperDataStore.getUserId(ipAddress);
                            String password = PaperDataStore.getPassword(ipAddress);
                            String serverUri = PaperDataStore.getServerIp(ipAddress);

                            String isReadPaper = PaperDataStore.getReadFlag(ipAddress);

                            // A missing user id or password is reported as having no marking
                            // rights, the same as NO_RIGHT.
                            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                                Toast.makeText(PaperMarkLoginActivity.this, "您没有阅卷权限！", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                if (TextUtils.isEmpty(serverUri)) {
                                    Toast.makeText(PaperMarkLoginActivity.this, "阅卷ip未配置！", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
//                                  保存登陆信息+阅卷IP
                                    ScoreStore.saveLoginInfo(PaperMarkLoginActivity.this, userName, password, serverUri);
                                    // Credentials are saved just above, before this branch, so
                                    // they are stored whichever path follows. A read flag of
                                    // exactly true skips the marking login and opens
                                    // OnlineReadPaperActivity tagged read_paper_sys.
                                    if (!TextUtils.isEmpty(isReadPaper) && isReadPaper.equals("true")) {
                                        Intent intent = new Intent(PaperMarkLoginActivity.this, OnlineReadPaperActivity.class);
                                        intent.putExtra("action_tag", "read_paper_sys");
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // This path does not finish; the screen stays open until
                                        // message 11 arrives.
                                        performLogin(userName, password, serverUri);
                                    }
                                }
                            }
                        }
                        break;
                }

            } catch (Exception e) {
                Logger.logError("", e.getLocalizedMessage());
                finish();
                Toast.makeText(PaperMarkLoginActivity.this, "服务器无响应请与管理员联系!code=-1", Toast.LENGTH_SHORT).show();
            }
            // Returning false makes the Handler also call its own handleMessage, which this class
            // does not override.
            return false;
        }
    });

    /**
     * 获取阅卷IP
     */
    private void requestIpAddress() {
        // Posts the token, user id and fixed native/isLogout flags to GetIP.ashx on the session's
        // server, and hands the reply to the handler as message 12. Failures while building the
        // request are only logged, so the screen stays open.
        try {
            JSONObject json = new JSONObject();
            String token = TokenUtil.getToken(PaperMarkLoginActivity.this);
            json.put("tokenKey", token);
            String userId = userInfo.getUserId();
            // A missing user id is sent as 0.
            if (TextUtils.isEmpty(userId)) {
                userId = "0";
            }
            json.put("native", "true");
            json.put("userId", !TextUtils.isEmpty(userId) ? userId : "0");
            json.put("isLogout", "false");
            String getMarkIpUrl = userInfo.getServerUrl() + "/ESEduMobileURL/SysSetting/GetIP.ashx";
            ApiRequest getMarkIpTask = new ApiRequest(getMarkIpUrl, "getYjxtIP", json, "Children");
            getMarkIpTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        ipAddress = response;
                        handler.sendEmptyMessage(12);
                    } catch (Exception e) {
                        Logger.logError("", e.getLocalizedMessage());
                    }
                }
            });
            getMarkIpTask.execute();
        } catch (Exception e) {
            Logger.logError("", e.getLocalizedMessage());
        }
    }


    /**
     * 请求服务端
     * 执行登录
     */
    private void performLogin(String userName, String password, String uri) {
        // Posts the user id and password taken from the IP reply to doPhoneLogin.edu under the
        // marking server address, and the reply becomes message 11. A failure while building the
        // request is only logged.
        try {
            JSONObject json = new JSONObject();
            json.put("userId", userName);
            json.put("password", password);
            String url = uri + "/phoneinterface/doPhoneLogin.edu";
            loginTask = new ApiRequest(url, "", json, "");
            loginTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    loginResponse = response;
                    handler.sendEmptyMessage(11);
                }
            });
            loginTask.execute();
        } catch (Exception e) {
            Logger.logError("", e.getLocalizedMessage());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_mark_login);
        markMsgList = new ArrayList();
        userInfo = new UserSession(this);
        requestIpAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a login task that has not finished is cancelled, with interruption allowed; the IP
        // request is not cancelled here.
        if (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            loginTask.cancel(true);
            loginTask = null;
        }

    }
}
