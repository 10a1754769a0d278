/*
 * Shows one sign-up item passed in through Intent extras and lets the current user sign up for it
 * or cancel. onCreate fills the header from the extras and calls loadUserInfo, while the sign-up
 * and cancel buttons call sendSignUpRequest with true or false. Each network callback stores its
 * reply in a field and then posts to the shared handler: message 12 for the user-info load, and 11
 * for a sign-up or cancel reply, which updates the buttons. After a successful request, going back
 * returns result "success" to the list screen; otherwise the screen just finishes.
 */
package com.es.es_edu.ui.me.onlinesignup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import common.NetworkTask;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import y2.ResponseParser;

public class OnLineSignUpDoActivity extends AppCompatActivity {
    /**
     * Created in onCreate; it supplies the user id and server base URL for both kinds of request.
     */
    private UserSession session = null;
    /**
     * Holds only the latest request; each sign-up or cancel replaces the reference.
     */
    private NetworkTask request = null;
    // 返回给列表界面的结果
    private String result = "";
    // 异步消息结果处理
    private final Handler handler = new Handler(new Handler.Callback() {
        // Each case reads a field that a network callback wrote before posting the message, so the
        // field must be assigned before the message is sent. Returning false lets the Handler's
        // own handleMessage run too, and that method is empty for a plain Handler.
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 报名处理
                    case 11:
                        // resultChanged reflects only the latest reply, but result is never reset
                        // once it holds "success".
                        resultChanged = false;
                        String action = "报名";
                        // signUpRequested was set by sendSignUpRequest, so it tells which action
                        // this reply answers; false picks the cancel wording.
                        if (!signUpRequested) {
                            action = "取消报名";
                        }

                        // An empty or null reply gives no answer, and both buttons stay disabled
                        // as sendSignUpRequest left them.
                        if (TextUtils.isEmpty(resultText)) {
                            Toast.makeText(OnLineSignUpDoActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                        } else {
                            String message = action + "失败！";
                            // Only the exact text "true" counts as success; any other text shows
                            // "报名失败！" or "取消报名失败！" and leaves both buttons disabled.
                            if (resultText.equals("true")) {
                                resultChanged = true;
                                message = action + "成功！";
                                result = "success";

                                // After a sign-up, only cancel is enabled; after a cancel, only
                                // sign-up is enabled. This matches how onCreate sets the buttons
                                // from status.
                                if (signUpRequested) {
                                    signUpButton.setText("已报名");
                                    signUpButton.setEnabled(false);

                                    cancelButton.setEnabled(true);
                                } else {
                                    signUpButton.setText("报名");
                                    signUpButton.setEnabled(true);

                                    cancelButton.setEnabled(false);
                                }
                            }

                            Toast.makeText(OnLineSignUpDoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // 读取数据
                    case 12:
                        // The content is rendered whatever the user-info reply was, and
                        // imageGetter may render it again as images arrive.
                        contentView.setText(Html.fromHtml(content, imageGetter, null));

                        //填充用户数据
                        if (!TextUtils.isEmpty(userInfoText)) {
                            // Only the first parsed entry is shown. For example, grade G, class C
                            // and name N give "用户信息：年级：G,班级：C,姓名：N".
                            List dataList = ResponseParser.parseUserInfo(userInfoText);

                            if (dataList.size() > 0) {
                                UserInfo_Entity userEntity = (UserInfo_Entity) dataList.get(0);
                                String message = "用户信息：年级：" + userEntity.getGradeName() + ",班级：" + userEntity.getClassName() + ",姓名：" + userEntity.getName();

                                userInfoView.setText(message);
                            } else {
                                // Without user info, both actions are disabled and no request can
                                // be sent from this screen.
                                signUpButton.setEnabled(false);
                                cancelButton.setEnabled(false);
                                Toast.makeText(OnLineSignUpDoActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            signUpButton.setEnabled(false);
                            cancelButton.setEnabled(false);
                            Toast.makeText(OnLineSignUpDoActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (Exception ex) {
                // Any exception in either case is only logged, and the views keep whatever state
                // they had reached.
                String message = String.valueOf(ex.getLocalizedMessage());
                Objects.requireNonNull(message);
                Logger.error("", message);
            }

            return false;
        }
    });
    // 变量
    private String signUpId;
    /**
     * Extras from the list screen. signUpId, isLimit, startDate and endDate are sent back
     * unchanged with each sign-up or cancel request.
     */
    private String isLimit;
    private String startDate;
    private String endDate;
    private String userCount;
    private String title;
    private String content;
    private String accepter;
    private String status;
    /**
     * Raw reply to the latest sign-up or cancel request; read by message 11.
     */
    private String resultText;
    /**
     * Raw user-info reply; read by message 12 and left null when the reply is empty.
     */
    private String userInfoText;
    /**
     * True only when the latest sign-up or cancel reply was "true"; it decides whether back
     * returns a result.
     */
    private boolean resultChanged;
    /**
     * Set before the request is sent, so message 11 can tell which action its reply belongs to.
     */
    private boolean signUpRequested;
    // 控件
    private Button backButton;
    private TextView titleView;
    private TextView signTitleView;
    private TextView timeView;
    private TextView signUpCountView;
    private TextView userInfoView;
    private TextView contentView;
    private Button cancelButton;
    private Button signUpButton;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_line_sign_up_do);

        session = new UserSession(this);

        Intent intent = getIntent();
        // These keys must match the ones OnLineSignUpListActivity puts; any missing extra reads as
        // null.
        signUpId = getIntent().getStringExtra("signUpId");
        isLimit = getIntent().getStringExtra("isLimit");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        userCount = getIntent().getStringExtra("userCount");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        accepter = getIntent().getStringExtra("accepter");
        status = intent.getStringExtra("status");

        backButton = (Button) findViewById(R.id.btnBack);
        titleView = (TextView) findViewById(R.id.title);
        signTitleView = (TextView) findViewById(R.id.txtSignTitle);
        timeView = (TextView) findViewById(R.id.txtTime);
        signUpCountView = (TextView) findViewById(R.id.signUpCount);
        userInfoView = (TextView) findViewById(R.id.txtUserInfo);
        contentView = (TextView) findViewById(R.id.txtContent);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        signUpButton = (Button) findViewById(R.id.btnSignUp);

        signTitleView.setText(title);

        // 判断报名状态
        if (!TextUtils.isEmpty(status) && status.equals("1")) {
            // A status of exactly "1" means the user is already signed up, so only cancel stays
            // usable. Any other or missing status leaves sign-up enabled and cancel disabled.
            signUpButton.setText("已报名");
            signUpButton.setEnabled(false);
        } else {
            cancelButton.setEnabled(false);
        }

        String limitTime;
        // Only the exact string "true" shows the date range, as "报名时间：start - end"; anything else
        // shows the period as unlimited.
        if (!TextUtils.isEmpty(isLimit) && isLimit.equals("true")) {
            limitTime = "报名时间：" + startDate + " - " + endDate;
        } else {
            limitTime = "报名时间：" + "不限制";
        }
        timeView.setText(limitTime);

        // The count comes from the extra and is not refreshed by a sign-up here; for example, "5"
        // shows "已报名：5 人".
        String signUpUserCount = "已报名：" + userCount + " 人";
        signUpCountView.setText(signUpUserCount);

        titleView.setText("在线报名");

        // 返回按钮处理
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onKeyDown, so the on-screen back button and the back key return in the
                // same way.
                if (resultChanged) {
                    returnResult();
                } else {
                    finish();
                }
            }
        });

        // 取消报名按钮处理
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler re-enables buttons only when the server answers "true".
                sendSignUpRequest(false);
            }
        });

        // 报名按钮处理
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignUpRequest(true);
            }
        });

        // 加载用户数据
        loadUserInfo();
    }

    // 图片加载：所有界面共用一个请求队列
    private static ImageLoader imageLoader;

    // 设置 ImageGetter，用于加载HTML内容中的图片
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            Log.i("RG", "source---?>>>" + source);
            try {
                // Each image is loaded through the image loader. Until it is cached this returns
                // null, and the content is rendered again once the image arrives.
                if (imageLoader == null) {
                    // Created once and kept static, so every instance of this screen shares one
                    // Volley request queue and the LRU image cache.
                    imageLoader = new ImageLoader(Volley.newRequestQueue(getApplicationContext()), LruImageCache.instance());
                }
                // The callback rebuilds the whole content, so Html.fromHtml asks this getter again
                // for every image source in it.
                d = TextTool.loaderDrawable(OnLineSignUpDoActivity.this, imageLoader, source,
                        () -> contentView.setText(Html.fromHtml(content, imageGetter, null)));
                if (d == null) {
                    return null;
                }
            } catch (Exception ex) {
                Logger.error("", ex.getLocalizedMessage());
                return null;
            }

            // Html draws a drawable only inside its bounds, so the bounds are set to the image's
            // natural size; without this the image takes no space.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            return d;
        }
    };

    // 加载用户数据
    private void loadUserInfo() {
        // A fresh random tokenKey goes with each request. The callback keeps only non-empty text
        // but always posts 12, so the content is rendered even when nothing comes back.
        try {
            JSONObject params = new JSONObject();
            params.put("tokenKey", UUID.randomUUID().toString());
            params.put("userId", session.getUserId());

            String url = session.getServerUrl() + "/ESEduMobileURL/Sign/SignUp.ashx";
            request = new NetworkTask(url, "getUserInfo", params, "Children", 20);
            // 从网络获取数据
            request.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String txt) {
                    // 保存返回数据
                    if (!TextUtils.isEmpty(txt)) {
                        userInfoText = txt;
                    }
                    // 推送消息到handler
                    handler.sendEmptyMessage(12);
                }
            });
            request.execute();
        } catch (Exception ex) {
            // If the request cannot be built or started, message 12 is never posted and neither
            // content nor user info is shown.
            String message = String.valueOf(ex.getLocalizedMessage());
            Objects.requireNonNull(message);
            Logger.error("", message);
        }
    }

    // 发送报名请求
    private void sendSignUpRequest(boolean doSignUp) {
        // Both buttons are disabled before sending so a second tap cannot start another request;
        // message 11 re-enables one of them only on a "true" reply.
        try {
            signUpRequested = doSignUp;
            cancelButton.setEnabled(false);
            signUpButton.setEnabled(false);

            JSONObject params = new JSONObject();
            params.put("tokenKey", UUID.randomUUID().toString());
            params.put("userId", session.getUserId());
            params.put("signUpId", signUpId);
            params.put("isLimit", isLimit);
            params.put("startDate", startDate);
            params.put("endDate", endDate);
            // The flag is sent as the text "true" or "false"; the same endpoint and method handle
            // both sign-up and cancel.
            params.put("doSignUp", doSignUp ? "true" : "false");

            String url = session.getServerUrl() + "/ESEduMobileURL/Sign/SignUp.ashx";
            request = new NetworkTask(url, "doOrCancelSignUp", params, "Children", 20);
            // 从网络获取数据
            request.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String txt) {
                    // 保存返回数据
                    resultText = txt;
                    // 推送消息到handler
                    handler.sendEmptyMessage(11);
                }
            });
            request.execute();
        } catch (Exception ex) {
            // If building the request fails, message 11 never arrives and both buttons stay
            // disabled.
            String message = String.valueOf(ex.getLocalizedMessage());
            Objects.requireNonNull(message);
            Logger.error("", message);
        }
    }

    // 返回结果
    private void returnResult() {
        // result is "success" once any request on this screen has succeeded; the list screen
        // reloads only for that value.
        Intent intent = new Intent();
        intent.putExtra("result", result);

        setResult(RESULT_OK, intent);
        finish();
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled. Returning true consumes it, so the
        // default back handling, which would finish without setting a result, does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (resultChanged) {
                returnResult();
            } else {
                finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
