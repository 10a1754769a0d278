/*
 * Shows a web page in a WebView whose address comes either straight from the launching intent or
 * from a server request. onCreate reads the intent's action tag, resolves a request action and
 * title from it, then either loads the supplied URL (tag "push_error_qt") or calls requestUrl.
 * Neither path loads the page directly: each posts a code to messageHandler, which sets targetUrl
 * and calls setupWebView. Codes are 300 for a server answer, 301 for a resume re-request, 302 for
 * a direct load and 404 for unavailable. The two client classes hide the loading mask, reshape
 * tables and divs after each page, and route load errors back to the handler.
 */
package com.es.es_edu.ui.study;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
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
import common.NetworkUtils;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

/**
 * Suppresses lint warnings raised because setupWebView turns JavaScript on.
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WebLoadUrlActivity extends AppCompatActivity {

    private WebView webView;
    // The address passed to loadUrl; it comes from the "target_url" extra or is replaced by the
    // server response in case 300.
    private String targetUrl = "";
    // Request action resolved from actionTag, passed as the second ApiRequest argument.
    private String getIpAction = "";
    private RelativeLayout titleLayout;
    private Button backButton;
    private String pageTitle = "";
    // Overlay that covers the page until ProgressChromeClient sees progress reach 100.
    private RelativeLayout maskLayout;
    private TextView percentView;
    private ProgressChromeClient chromeClient;
    private TextView titleView;
    private UserSession userSession = null;
    // Raw server response text; case 300 uses it as the page URL itself unless it equals
    // "NO_RIGHT".
    private String resultJson = "";
    // Value of the "action_tag" extra; it is null when the intent has no such extra.
    String actionTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_load_url);
        ActivityCollector.getInstance().addActivity(this);
        userSession = new UserSession(this);
        actionTag = this.getIntent().getStringExtra("action_tag");
        Log.i("DDDD", String.valueOf(actionTag));
        getIpAction = ActionUrlResolver.getBaseUrl(actionTag);
        pageTitle = ActionUrlResolver.getTitle(actionTag);
        targetUrl = this.getIntent().getStringExtra("target_url");
        titleLayout = (RelativeLayout) findViewById(R.id.rlLayoutTitle);
        titleView = (TextView) findViewById(R.id.txt_title);
        maskLayout = (RelativeLayout) findViewById(R.id.rlMash);
        percentView = (TextView) findViewById(R.id.txtPercent);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webView1);

        // The direct path needs both a non-empty target_url and the "push_error_qt" tag; otherwise
        // the URL is asked from the server with isLogout "false".
        if (!TextUtils.isEmpty(targetUrl) && actionTag.equals("push_error_qt")) {
            pageTitle = "错题推送练习";
            messageHandler.sendEmptyMessage(302);
        } else {
            requestUrl("false");
        }

        // Set after the branch so the overridden title is used; the queued handler messages only
        // run after onCreate returns.
        titleView.setText(pageTitle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fresh back press steps back through WebView history; a repeat count of 0 keeps a held
        // key from stepping several pages.
        if (webView != null && webView.canGoBack()
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            webView.goBack();
            return true;
        }
        // With no history left, back closes the activity, and the event still reaches the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            WebLoadUrlActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the WebView's own pause and resume in step with the activity lifecycle.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }

        // On every resume of a "read_paper_sys" page, code 301 is posted, which re-requests the
        // URL with isLogout "true" once a response is stored.
        if (!TextUtils.isEmpty(actionTag) && actionTag.equals("read_paper_sys")) {
            messageHandler.sendEmptyMessage(301);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    // Builds a JSON body of token, user id and isLogout flag and sends it to GetIP.ashx on the
    // session's server. A non-empty reply is stored in resultJson and posted as 300; an empty one
    // as 404. An exception is only logged, so no message is posted and the mask stays up.
    private void requestUrl(String isLogout) {
        try {
            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getToken(this));
            String userId = userSession.getUserId();
            // A null or empty user id is sent as "0".
            userId = TextUtils.isEmpty(userId) ? "0" : userId;
            params.put("userId", !TextUtils.isEmpty(userId) ? userId : "0");
            params.put("isLogout", isLogout);
            String url = userSession.getServerUrl() + "/ESEduMobileURL/SysSetting/GetIP.ashx";
            ApiRequest request = new ApiRequest(url, getIpAction,
                    params, "Children");
            request.setCallback(new ApiRequest.ResponseCallback() {

                @Override
                public void onResult(String result) {
                    try {
                        Log.i("DDDD", result);
                        if (!TextUtils.isEmpty(result)) {
                            // Stored before posting 300 so the handler reads the new value.
                            resultJson = result;
                            messageHandler.sendEmptyMessage(300);
                        } else {
                            messageHandler.sendEmptyMessage(404);
                        }
                    } catch (Exception ex) {
                        Logger.d("", ex.getLocalizedMessage());
                    }
                }
            });
            request.execute();
        } catch (Exception ex) {
            Logger.d("", ex.getLocalizedMessage());
        }
    }

    // Configures the WebView and loads targetUrl, so targetUrl must be set first; handler cases
    // 300 and 302 call it.
    private void setupWebView() {
        try {
            webView.requestFocus();
            // Downloads are not saved in-app; the URL goes out as an ACTION_VIEW intent for
            // another app to handle.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Online, normal cache rules apply; offline, cached copies are used even if stale,
            // falling back to the network.
            if (NetworkUtils.isNetworkAvailable(this)) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            chromeClient = new ProgressChromeClient();
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new PageViewClient(this));
            webView.loadUrl(targetUrl);
        } catch (Exception ex) {
            Logger.d("", ex.getLocalizedMessage());
        }
    }

    // Runs two javascript: URLs in the current page that set every table, then every div, to width
    // 100% and height auto. onPageFinished calls it, so it reruns after each loaded page.
    private void injectLayoutScript() {
        String js = "javascript:(function(){ " + "var tbs = document.getElementsByTagName(\"table\");"
                + "for(var i = 0; i<tbs.length; i++){"
                + "tbs[i].style.width = '100%';"
                + "tbs[i].style.height = 'auto';"
                + "}" + "})()";
        webView.loadUrl(js);
        js = "javascript:(function(){ " + "var tbs = document.getElementsByTagName(\"div\");"
                + "for(var i = 0; i<tbs.length; i++){" + "tbs[i].style.width = '100%';"
                + "tbs[i].style.height = 'auto';" + "}" + "})()";
        webView.loadUrl(js);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Reached on an empty server reply or a WebView load error; shows a toast and
                // closes the activity.
                case 404:

                    Toast.makeText(WebLoadUrlActivity.this, "即将推出,敬请期待！",
                            Toast.LENGTH_LONG).show();
                    WebLoadUrlActivity.this.finish();

                    break;
                case 301:
                    // If no response is stored yet, "&Logout=1" is appended, so an empty
                    // resultJson becomes "&Logout=1". The next resume then takes the else branch
                    // and requests again with isLogout "true".
                    if (TextUtils.isEmpty(resultJson)) {
                        resultJson += "&Logout=1";
                    } else {
                        requestUrl("true");
                    }
                    break;
                case 302:
                    try {
                        // This encodes to GBK and decodes with GBK again. An
                        // ASCII-only URL comes back unchanged. If the encoding fails, targetUrl
                        // keeps its previous value.
                        targetUrl = new String(targetUrl.trim().getBytes(
                                "GBK"), "GBK");
                    } catch (UnsupportedEncodingException e) {
                        Logger.d("", e.getLocalizedMessage());
                    }
                    setupWebView();
                    break;
                case 300:
                    // The server replies with the literal "NO_RIGHT" to refuse access; the
                    // activity shows a toast and closes.
                    if (resultJson.equals("NO_RIGHT")) {
                        Toast.makeText(WebLoadUrlActivity.this,
                                        "您没有阅卷权限！",
                                        Toast.LENGTH_LONG).show();
                        WebLoadUrlActivity.this.finish();
                    } else {
                        try {
                            targetUrl = resultJson;
                            // Same GBK encode-and-decode step as case 302; the trimmed reply
                            // becomes the URL.
                            targetUrl = new String(targetUrl.trim().getBytes("GBK"), "GBK");
                        } catch (UnsupportedEncodingException e) {
                            Logger.d("", e.getLocalizedMessage());
                        }
                        setupWebView();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing by
            // default.
            return false;
        }
    });

    private class PageViewClient extends WebViewClient {

        private Context context;

        public PageViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d("DDDD", "shouldOverrideUrlLoading:" + url);
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Log.d("DDDD", "PageStarted:" + url);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.i("DDDD", "onPageFinished");
            // Reshapes layout after each finished page, including later navigations.
            injectLayoutScript();
            WebLoadUrlActivity.this.webView.getContentHeight();
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {

            // Stops the failed load, blanks the view and posts 404, which closes the activity.
            view.stopLoading();
            view.clearView();
            messageHandler.sendEmptyMessage(404);
        }

    }

    // While progress is under 100 the percent text updates; at 100 the mask is hidden. Nothing
    // here shows it again, so later navigations show no mask.
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress >= 100) {
                maskLayout.setVisibility(View.GONE);
            } else {
                percentView.setText("正在加载... " + newProgress + "%");
            }
        }
    }

}
