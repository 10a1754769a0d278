/*
 * Shows a web page in a WebView behind a progress mask, with the page address coming from a fixed
 * table or from the server. onCreate reads the "action_tag" extra: three tags map to fixed URLs,
 * and any other tag makes requestServerIp post JSON to the GetIP endpoint through ApiRequest. Its
 * reply becomes targetUrl. Each path sends message 300 to messageHandler, which closes the screen
 * on "NO_RIGHT" or configures the WebView and loads the address. ProgressChromeClient reports
 * loading progress as message 201, which updates the percentage text and hides the mask at 100. An
 * empty server reply sends 404, which shows a toast and closes the screen.
 */
package com.es.es_edu.ui.main.service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import com.es.es_edu.ui.R;

import java.io.UnsupportedEncodingException;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

/**
 * Suppresses lint warnings about enabling JavaScript and JavaScript interfaces, since
 * configureWebView turns JavaScript on.
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class ForgetPwWebActivity extends AppCompatActivity {

    private Button backButton;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private RelativeLayout maskLayout;
    private TextView percentText;
    private WebView webView;
    private ProgressChromeClient progressClient = null;

    // The address actually passed to loadUrl, copied from targetUrl when message 300 arrives.
    private String url = "";//webview加载的路径
    // Resolved from action_tag in onCreate and passed as the action of the GetIP request.
    private String getIpAction = "";
    private String pageTitle = "";
    // Set either from a fixed tag URL or from the GetIP reply; the exact text "NO_RIGHT" means the
    // user lacks permission.
    private String targetUrl = "";//后台设置的webview加载路径
    String actionTag = "";
    // Network callbacks and WebView progress events both post here, so mask and toast changes run
    // on the main thread.
    protected Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 201:
                    // 加载进度 0-100，到100后隐藏遮罩
                    int progress = Integer.parseInt(msg.obj.toString());
                    if(progress >= 100){//隐藏遮罩
                        maskLayout.setVisibility(View.GONE);
                    }else{
                        percentText.setText("正在加载... " + progress +"%");
                    }
                break;
            case 300:
                // The screen closes without loading anything when the reply is the permission
                // sentinel.
                if(targetUrl.equals("NO_RIGHT")){
                    Toast.makeText(ForgetPwWebActivity.this,"您没有权限！",Toast.LENGTH_LONG).show();
                    finish();
                    return false;
                }
                try {
                    url = targetUrl;
                    // The trimmed address is encoded to GBK bytes and decoded back before loading;
                    // an unsupported charset is only logged and nothing loads.
                    byte[] targetBytes = url.trim().getBytes("GBK");
                    url = new String(targetBytes, "GBK");
                    // Applies the settings and starts the load in one call.
                    configureWebView();
                } catch (UnsupportedEncodingException e) {
                    Logger.debug("",e.getLocalizedMessage());
                }
                break;
            case 301:
                if(TextUtils.isEmpty(targetUrl)){
                    targetUrl += "&Logout=1";
                }else{
                    requestServerIp("true");
                }
                break;
            case 404:
                // Sent when GetIP returns empty text: a toast is shown and the screen closes.
                Toast.makeText(ForgetPwWebActivity.this,"即将推出,敬请期待！",Toast.LENGTH_LONG).show();
                finish();
                break;
             }
             return false;
            }
        });
        // Posts tokenKey, userId and isLogout ("true" or "false") to the GetIP endpoint; the reply
        // reaches messageHandler as 404 when empty, or as 300 after being stored in targetUrl.
        private void requestServerIp(String logout){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenKey", "123456");
            String userId = "0";
            if(TextUtils.isEmpty(userId)){
                userId = "0";
            }
            jsonObject.put("userId",userId);
            jsonObject.put("isLogout",logout);
            String getIpUrl = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip)
                    + "/ESEduMobileURL/SysSetting/GetIP.ashx";
            ApiRequest handler = new ApiRequest(getIpUrl, getIpAction, jsonObject, "Children");
            handler.setResponseCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String responseText) {
                    try {
                        Log.i("DDDD",responseText);
                        if(TextUtils.isEmpty(responseText)){
                            messageHandler.sendEmptyMessage(404);
                            return;
                        }
                        // Any non-empty reply is taken as the address or the "NO_RIGHT" sentinel.
                        targetUrl = responseText;
                        messageHandler.sendEmptyMessage(300);

                    } catch (Exception ex) {
                        Logger.debug("", ex.getLocalizedMessage());
                    }
                }
            });
            handler.execute();
        }catch (Exception ex){
            Logger.debug("",ex.getLocalizedMessage());
        }
}
    private void onBackClicked(View view){
        finish();
    }
    /**
     * 初始化WebView
     */
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        //启用javascript
        settings.setJavaScriptEnabled(true);
        //会让内容最大化以适合屏幕宽度
        settings.setLoadWithOverviewMode(true);
        //支持缩放
        settings.setSupportZoom(true);
        //开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        //不使用缓存，只从网络加载
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //允许访问文件
        settings.setAllowFileAccess(true);
        //支持viewport
        settings.setUseWideViewPort(true);
        //启用创建多窗体
        settings.setSupportMultipleWindows(true);
        //加载网络图片
        settings.setBlockNetworkImage(false);
        //显示滚动条
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient(){

            // Returning true after loading keeps every followed link inside this WebView instead
            // of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page whose certificate fails validation is not loaded.
                handler.cancel(); // 拒绝无效证书
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view,url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        progressClient = new ProgressChromeClient();
        webView.setWebChromeClient(progressClient);
    }
    // Forwards each progress change as message 201 so the mask is updated through messageHandler.
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 发送加载进度
            Message msg = new Message();
            msg.obj = newProgress;
            msg.what = 201;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw_web);
        // Registered with ActivityCollector.
        ActivityCollector.getInstance().addActivity(this);
        this.actionTag = getIntent().getStringExtra("action_tag");
        Log.i("DDDD",String.valueOf(this.actionTag));
        getIpAction = ActionUrlResolver.getBaseUrl(actionTag);
        pageTitle = ActionUrlResolver.getPageTitle(actionTag);
        titleLayout = findViewById(R.id.rlLayoutTitle);
        titleText = findViewById(R.id.txt_title);
        maskLayout = findViewById(R.id.rlMash);
        percentText = findViewById(R.id.txtPercent);
        //返回按钮事件
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this::onBackClicked);
        webView = findViewById(R.id.webView1);
        titleText.setText(pageTitle);
        // The three fixed tags set their own URL and return early, skipping the server lookup.
        if(!TextUtils.isEmpty(actionTag) && actionTag.equals("function_info")){
            targetUrl = getString(R.string.portal_url) + "/mindex.htm";
            messageHandler.sendEmptyMessage(300);
            return;
        }
        if(!TextUtils.isEmpty(actionTag) && actionTag.equals("privacy_policy")){
            titleText.setText("隐私协议");
            targetUrl = getString(R.string.portal_url) + "/show/yszc.htm";
            messageHandler.sendEmptyMessage(300);
            return;
        }
        if(!TextUtils.isEmpty(actionTag) && actionTag.equals("ip_filings")){
            titleText.setText("备案查询");
            targetUrl = "https://beian.miit.gov.cn";
            messageHandler.sendEmptyMessage(300);
            return;
        }
        //加载网络地址
        requestServerIp("false");
    }
}
