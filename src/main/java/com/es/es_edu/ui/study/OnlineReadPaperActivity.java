/*
 * Opens a marking page in a full-screen WebView after asking the server for its address. onCreate
 * resolves two action URLs from the "action_tag" extra and calls sendLogoutStatusRequest("false").
 * That request's callback stores the reply in serverResponse and posts a code to the handler. The
 * handler ends the activity on an empty reply or "NO_RIGHT"; otherwise it copies the reply into
 * pageUrl and calls initWebView, which configures the WebView and loads the page. Load progress
 * comes back through ProgressWebChromeClient as code 201 and drives the loading mask.
 */
package com.es.es_edu.ui.study;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import b3.ActionUrlResolver;

import b3.TokenUtil;

import com.es.es_edu.ui.R;

import java.io.UnsupportedEncodingException;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class OnlineReadPaperActivity extends AppCompatActivity {
    // Read from the intent in onCreate; it only selects the two action URLs.
    String actionTag = "";
    private RelativeLayout titleLayout, maskLayout;
    private Button backButton;

    private WebView webView;
    private TextView progressText;
    // Created only in initWebView, so it stays null until a page address has arrived.
    private ProgressWebChromeClient chromeClient = null;

    // 远程服务的接口地址
    private String pageUrl = "", getIpAction = "", secondaryUrl = "", serverResponse = "";
    private UserSession userSession = null;

    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The request callback and the chrome client post codes here instead of touching views
            // themselves.
            switch (msg.what) {
            case 201:
                // msg.obj is the boxed progress int from the chrome client, so toString and
                // parseInt recover it. For example, 45 shows "正在加载... 45%", while 100 or more
                // hides the mask.
                int percent = Integer.parseInt(msg.obj.toString());
                if (percent >= 100) {
                    maskLayout.setVisibility(RelativeLayout.GONE);
                } else {
                    progressText.setText("正在加载... " + percent + "%");
                }
                break;
            case 404:
                Toast.makeText(OnlineReadPaperActivity.this, "即将推出,敬请期待！", Toast.LENGTH_LONG).show();
                OnlineReadPaperActivity.this.finish();
                break;
            case 300:
                // Any reply other than "NO_RIGHT" is treated as the page URL.
                if (serverResponse.equals("NO_RIGHT")) {
                    Toast.makeText(OnlineReadPaperActivity.this, "您没有阅卷权限！", Toast.LENGTH_LONG).show();
                    OnlineReadPaperActivity.this.finish();
                } else {
                    try {
                        pageUrl = serverResponse;
                        // Re-encodes the trimmed text as GBK bytes and decodes them as GBK
                        // again.
                        pageUrl = new String(pageUrl.trim().getBytes("GBK"), "GBK");
                        // initWebView runs only on this branch, so after a refusal or an encoding
                        // error the WebView stays unconfigured and empty.
                        initWebView();
                    } catch (UnsupportedEncodingException e) {
                        // 记录错误日志，方便于后期排错
                        Logger.d("", e.getLocalizedMessage());
                    }
                }
                break;
            case 301:
                // An empty serverResponse gets a logout suffix appended; otherwise a new request
                // is sent with isLogout set to "true".
                if (TextUtils.isEmpty(serverResponse)) {
                    serverResponse += "&Logout=1";
                } else {
                    sendLogoutStatusRequest("true");
                }
                break;
            default:
                break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the window setup
        // precedes the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_online_read_paper);
        ActivityCollector.getInstance().addActivity(this);

        userSession = new UserSession(this);
        // 获取传递过来的参数，基本对象定位地址参数
        actionTag = getIntent().getStringExtra("action_tag");
        Log.i("DDDD", String.valueOf(actionTag));
        // Both URLs are resolved from the tag before the request below uses getIpAction.
        getIpAction = ActionUrlResolver.getBaseUrl(actionTag);
        secondaryUrl = ActionUrlResolver.getSecondaryUrl(actionTag);
        // 查找XML中定义的视图ID
        titleLayout = (RelativeLayout) findViewById(R.id.rlLayoutTitle);
        maskLayout = (RelativeLayout) findViewById(R.id.rlMash);
        progressText = (TextView) findViewById(R.id.txtPercent);
        backButton = (Button) findViewById(R.id.btnBack);
        // 初始化事件监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The WebView is only looked up here; its settings and first load wait for the server
        // reply.
        webView = (WebView) findViewById(R.id.webView1);
        // 向服务器请求阅卷页面地址，isLogout为false
        sendLogoutStatusRequest("false");
    }

    // status is sent as the isLogout field: onCreate passes "false", and handler code 301 passes
    // "true".
    private void sendLogoutStatusRequest(String status) {
        try {
            JSONObject parameterObject = new JSONObject();
            parameterObject.put("tokenKey", TokenUtil.getTokenKey(this));
            String userId = userSession.getUserId();
            // A missing user id is sent as "0", so the field is always present.
            parameterObject.put("userId", TextUtils.isEmpty(userId) ? "0" : userId);
            parameterObject.put("isLogout", status);

            // The endpoint is a fixed path under the session's server URL; getIpAction and
            // "Children" are passed on to ApiRequest as given.
            String getIpUrl = userSession.getServerUrl() + "/ESEduMobileURL/SysSetting/GetIP.ashx";
            ApiRequest apiRequest = new ApiRequest(getIpUrl, getIpAction, parameterObject, "Children");
            apiRequest.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String data) {
                    try {
                        Log.i("DDDD", data);
                        // 服务器返回的响应数据为空时显示404
                        if (TextUtils.isEmpty(data)) {
                            handler.sendEmptyMessage(404);
                        } else {
                            // The reply is stored before the message is sent, so the handler reads
                            // the new value.
                            serverResponse = data;
                            handler.sendEmptyMessage(300);
                        }
                    } catch (Exception e) {
                        // 记录错误日志，方便于后期排错
                        Logger.d("", e.getLocalizedMessage());
                    }
                }
            });
            // Any failure while building the request is only logged and no code is posted, so the
            // loading mask stays visible.
            apiRequest.execute();
        } catch (Exception e) {
            // 记录错误日志，方便于后期排错
            Logger.d("", e.getLocalizedMessage());
        }
    }

    /*
     * webview的进度条处理
     */
    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Each progress change becomes a code-201 message that carries the percentage to the
            // handler.
            Message msg = new Message();
            msg.obj = newProgress;
            msg.what = 201;
            handler.sendMessage(msg);
        }
    }

    private void initWebView() {
        // Called from the code-300 branch, after pageUrl has been set.
        WebSettings webSettings = webView.getSettings();
        // 设置WebView属性，能够执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true);
        // 其他细节操作
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBlockNetworkImage(false); // 设置可以加载网络图片，支持网页中网络图片的加载
        webView.setVerticalScrollBarEnabled(true); // 设置是否显示垂直滚动条
        webView.setHorizontalScrollBarEnabled(true); // 设置是否显示水平滚动条
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webView的大小
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        // 隐藏缩放控件，便于针对手机
        webSettings.setDisplayZoomControls(false); // 隐藏缩放控件
        webView.setWebViewClient(new WebViewClient() {
            /*
             * 网页的各个生命周期回调事件
             *
             * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
             * java.lang.String, android.graphics.Bitmap)
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Each link is loaded inside this WebView and true is returned, so navigation stays in
            // the activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // The handler parameter here is the SslErrorHandler and hides the activity's field;
            // cancelling it stops the load on any certificate error.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时停止加载
                handler.cancel();
            }
        });
        // 设置WebChromeClient类
        chromeClient = new ProgressWebChromeClient();
        // Attached before loadUrl, so the first progress events already reach the mask.
        webView.setWebChromeClient(chromeClient);
        // 显示数据
        webView.loadUrl(pageUrl);
    }
}
