/*
 * Shows the wrong-answer questions of one test paper, one question at a time, in three WebViews
 * that hold the question, method and answer images. initViews wires the views and calls
 * loadErrorExams, whose ApiRequest callback parses the reply into errorExams and posts message 17,
 * so renderQuestion builds image-only HTML for the item at currentIndex. When a page finishes,
 * ExamWebViewClient injects a script that reports each image's size through ImageSizeBridge, and a
 * width over 200 posts 11, 12 or 13 so the handler stretches that view's images to full width.
 * Buttons step currentIndex or toggle the method and answer views, and a tap on a view opens
 * DisplayExamImgActivity with that view's image URLs.
 */
package com.es.es_edu.ui.myclass.errexam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.ErrorExamEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.resource.RecommendTikuActivity;

import java.util.ArrayList;
import java.util.List;

import b3.TokenUtil;

import n5.ActivityCollector;
import n5.ApiRequest;
import n5.ChatRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import y2.ResponseParser;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "SimpleDateFormat", "SdCardPath"})
public class ExamDtlSingleActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView contentWebView;
    private WebView methodWebView;
    private WebView answerWebView;
    private Button backButton;
    private Button showMethodButton;
    private Button showAnswerButton;
    private Button lastButton;
    private Button resRecommendButton;
    private Button nextButton;

    // Supplies the user id and server URL used to build the exam request.
    private UserSession appConfig = null;
    // Holds ErrorExamEntity items; empty until a successful reply replaces the whole list, and
    // read by the touch listeners, renderQuestion and the next button.
    private List errorExams = null;
    private String pagerId = "";
    // Trimmed knowledge point of the question on screen, passed as the key_words extra when the
    // recommend button is pressed.
    private String knowledgePointName = "";
    // Set to the server's message when the reply status is not "true".
    private String errorMessage = "";

    // Image URL list last handed to DisplayExamImgActivity; reassigned on every tap.
    private List imageUrls = null;
    private Intent pendingIntent = null;
    // Index into errorExams of the question on screen; the previous and next buttons keep it
    // between 0 and size - 1.
    private int currentIndex = 0;
    // Kept so onDestroy can cancel the request if it has not finished.
    private ApiRequest loadTask = null;

    // Runs from onCreate after setContentView, since every findViewById below needs the inflated
    // layout.
    private void initViews() {

        ActivityCollector.getInstance().addActivity(this);
        // Sent as testPaperID in the request; null if the extra is missing.
        pagerId = getIntent().getStringExtra("pager_id");
        errorExams = new ArrayList();
        appConfig = new UserSession(this);


        contentWebView = (WebView) findViewById(R.id.webContent);
        methodWebView = (WebView) findViewById(R.id.webMethod);
        answerWebView = (WebView) findViewById(R.id.webAnswer);
        backButton = (Button) findViewById(R.id.btnBack);
        showMethodButton = (Button) findViewById(R.id.btnShowMethod);
        showAnswerButton = (Button) findViewById(R.id.btnShowAnswer);
        lastButton = (Button) findViewById(R.id.btnLast);
        resRecommendButton = (Button) findViewById(R.id.btnResRecommend);
        nextButton = (Button) findViewById(R.id.btnNext);

        backButton.setOnClickListener(this);

        showMethodButton.setOnClickListener(this);
        showAnswerButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        resRecommendButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // All three views get the same settings; JavaScript must be on for the injected sizing and
        // resizing scripts to run.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setUseWideViewPort(false);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        contentWebView.getSettings().setLoadsImagesAutomatically(true);
        contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        methodWebView.getSettings().setJavaScriptEnabled(true);
        methodWebView.getSettings().setUseWideViewPort(false);
        methodWebView.getSettings().setLoadWithOverviewMode(true);
        methodWebView.getSettings().setLoadsImagesAutomatically(true);
        methodWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        answerWebView.getSettings().setJavaScriptEnabled(true);
        answerWebView.getSettings().setUseWideViewPort(false);
        answerWebView.getSettings().setLoadWithOverviewMode(true);
        answerWebView.getSettings().setLoadsImagesAutomatically(true);
        answerWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Each view gets its own bridge under the same name, because the injected scripts call
        // window.imagelistner; the client flags pick which bridge method that view's script calls.
        contentWebView.addJavascriptInterface(
                new ExamDtlSingleActivity.ImageSizeBridge(this), "imagelistner");
        contentWebView.setWebViewClient(
                new ExamDtlSingleActivity.ExamWebViewClient(true, false, false));
        methodWebView.addJavascriptInterface(
                new ExamDtlSingleActivity.ImageSizeBridge(this), "imagelistner");
        methodWebView.setWebViewClient(
                new ExamDtlSingleActivity.ExamWebViewClient(false, true,
                        false));
        answerWebView.addJavascriptInterface(
                new ExamDtlSingleActivity.ImageSizeBridge(this), "imagelistner");
        answerWebView.setWebViewClient(
                new ExamDtlSingleActivity.ExamWebViewClient(false, false,
                        true));

        // On finger lift, opens the image viewer with the current question's images; returning
        // false leaves the event to the WebView, so scrolling still works. This listener alone
        // skips the tap when errorExams is empty.
        contentWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && errorExams.size() > 0) {
                    imageUrls = new ArrayList();
                    imageUrls.clear();
                    imageUrls = ((ErrorExamEntity) errorExams.get(currentIndex)).getImgCutName();
                    pendingIntent = new Intent(ExamDtlSingleActivity.this,
                            DisplayExamImgActivity.class);
                    pendingIntent.putStringArrayListExtra("img_urls",
                            (ArrayList) imageUrls);
                    startActivity(pendingIntent);
                }

                return false;
            }
        });

        // Same as the question view, but sends the method images.
        methodWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    imageUrls = new ArrayList();
                    imageUrls.clear();
                    imageUrls = ((ErrorExamEntity) errorExams.get(currentIndex)).getImgCutIdea();
                    pendingIntent = new Intent(ExamDtlSingleActivity.this,
                            DisplayExamImgActivity.class);
                    pendingIntent.putStringArrayListExtra("img_urls",
                            (ArrayList) imageUrls);
                    startActivity(pendingIntent);
                }

                return false;
            }
        });

        // Same as the question view, but sends the answer images.
        answerWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    imageUrls = new ArrayList();
                    imageUrls.clear();
                    imageUrls = ((ErrorExamEntity) errorExams.get(currentIndex)).getImgCutAnswer();
                    pendingIntent = new Intent(ExamDtlSingleActivity.this,
                            DisplayExamImgActivity.class);
                    pendingIntent.putStringArrayListExtra("img_urls",
                            (ArrayList) imageUrls);
                    startActivity(pendingIntent);
                }

                return false;
            }
        });
        loadErrorExams();
    }

    // Built on the thread that creates the activity, so messages from the bridge and from the
    // network callback are handled on the UI thread, where WebView and Toast calls must run.
    // Codes: 11–13 resize images, 14 and 16 show a busy toast, 15 an IP-not-configured toast, 17
    // renders the current question.
    private final Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // Sets every img to width 100% and auto height. Each wide image sends its own
                    // message, so this may run several times; repeat runs give the same result.
                    contentWebView.loadUrl(
                            "javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");

                    break;
                case 12:
                    methodWebView.loadUrl(
                            "javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");

                    break;
                case 13:
                    answerWebView.loadUrl(
                            "javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");

                    break;
                case 14:
                    Toast.makeText(ExamDtlSingleActivity.this,
                            "服务器繁忙,请稍后再试!", Toast.LENGTH_LONG).show();

                    break;
                case 16:
                    Toast.makeText(ExamDtlSingleActivity.this,
                            "服务器繁忙,请稍后再试!", Toast.LENGTH_LONG).show();

                    break;
                case 15:
                    Toast.makeText(ExamDtlSingleActivity.this,
                            "IP未配置，请与管理员联系!", Toast.LENGTH_LONG).show();

                    break;
                // Last case, so no break is needed.
                case 17:
                    renderQuestion();
            }

            // Returning false lets the Handler's own handleMessage run as well; here it does
            // nothing.
            return false;
        }
    });

    // Back-button path: stops and destroys all three views, then finish() ends the activity, which
    // leads to onDestroy.
    private void releaseWebViews() {
        if (answerWebView != null) {
            answerWebView.clearView();
            answerWebView.stopLoading();
            answerWebView.destroy();
        }
        if (contentWebView != null) {
            contentWebView.clearView();
            contentWebView.stopLoading();
            contentWebView.destroy();
        }
        if (methodWebView != null) {
            methodWebView.clearView();
            methodWebView.stopLoading();
            methodWebView.destroy();
        }

        finish();
    }

    // Runs only the first script whose flag is true; every client here is built with exactly one
    // flag set. The script loops over all img elements and passes each element's width and height
    // to the matching bridge method.
    private void injectImageSizeScript(WebView webView,
                                       boolean isContentView, boolean isMethodView, boolean isAnswerView) {
        if (isContentView)
            webView.loadUrl(
                    "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  { window.imagelistner.getCImageSize(objs[i].width,objs[i].height);  }})()");
        else if (isMethodView)
            webView.loadUrl(
                    "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  { window.imagelistner.getMImageSize(objs[i].width,objs[i].height);  }})()");
        else if (isAnswerView)
            webView.loadUrl(
                    "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  { window.imagelistner.getAmageSize(objs[i].width,objs[i].height);  }})()");
    }

    // Request parameters: token, user id, paper id, a fixed pageSize of 100 and a loadCount of 0.
    // Any exception is logged and the request is returned partly filled.
    private ChatRequest buildExamRequest() {
        ChatRequest request = new ChatRequest();
        try {
            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getTokenKey(this));
            params.put("userId", appConfig.getUserId());
            params.put("testPaperID", pagerId);
            params.put("pageSize", 100);
            params.put("loadCount", 0);
            String url = appConfig.getServerUrl()
                    + "/ESEduMobileURL/MyExam/ErrorExam.ashx";
            request.setParams(params);
            request.setMethod("getExamDetail");
            request.setRootName("Children");
            request.setUrl(url);

        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
        return request;
    }

    // Copies the ChatRequest fields into an ApiRequest (an AsyncTask, judging by the status check
    // in onDestroy), attaches the callback and executes it with no arguments. Setup exceptions are
    // only logged, so the screen stays empty.
    private void loadErrorExams() {
        try {
            ChatRequest examRequest = buildExamRequest();
            this.loadTask = new ApiRequest(
                    examRequest.getUrl(), examRequest.getMethod(), examRequest.getParams(), examRequest.getRootName());
            this.loadTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    Log.i("DDDD", response);
                    try {
                        // Maps the reply to a handler code: empty gives 14, "IP_NOT_SET" gives 15,
                        // status "true" sends 17, and any other status gives 16.
                        int what = 0;
                        if (TextUtils.isEmpty(response)) {
                            what = 14;
                        } else if (response.equals("IP_NOT_SET")) {
                            what = 15;
                        } else if (ResponseParser.getStatus(response).equals("true")) {
                            // The parsed list replaces errorExams. The first item's knowledge
                            // point is taken now so the recommend button has keywords before any
                            // navigation.
                            errorExams = ResponseParser.parseErrorExams(response);
                            if (errorExams.size() > 0)
                                knowledgePointName = ((ErrorExamEntity) errorExams
                                        .get(0)).getKnowledgePointName().trim();

                            handler.sendEmptyMessage(17);

                        } else {
                            errorMessage = ResponseParser.getMessage(response);
                            what = 16;
                        }

                        // On success what is still 0, which matches no handler case, so only the
                        // earlier 17 has an effect.
                        handler.sendEmptyMessage(what);
                    } catch (Exception ex) {
                        Logger.d("", ex.getLocalizedMessage());
                        handler.sendEmptyMessage(14);
                    }

                }
            });
            this.loadTask.execute(new String[0]);
        } catch (Exception ex) {
            Logger.d("", ex.getLocalizedMessage());
        }
    }

    // Resets both toggle labels, then builds three HTML bodies of IMG tags joined by <br />. For
    // example, question URLs "a " and "b" give "<IMG src='a' /><br /><IMG src='b' />". With an
    // empty list it only shows a toast.
    private void renderQuestion() {
        if (errorExams.size() > 0) {
            showMethodButton.setText("显示");
            showAnswerButton.setText("显示");
            knowledgePointName = ((ErrorExamEntity) errorExams.get(currentIndex)).getKnowledgePointName().trim();

            List nameImages = new ArrayList();
            List ideaImages = new ArrayList();
            List answerImages = new ArrayList();

            StringBuilder nameHtml = new StringBuilder();
            StringBuilder ideaHtml = new StringBuilder();
            StringBuilder answerHtml = new StringBuilder();

            nameImages = ((ErrorExamEntity) errorExams.get(currentIndex)).getImgCutName();
            ideaImages = ((ErrorExamEntity) errorExams.get(currentIndex)).getImgCutIdea();
            answerImages = ((ErrorExamEntity) errorExams.get(currentIndex)).getImgCutAnswer();
            int i = 0;

            for (int j = 0; j < nameImages.size(); j++) {
                if (nameHtml.length() > 0)
                    nameHtml.append("<br />");

                nameHtml.append("<IMG src='" + ((String) nameImages.get(j)).trim() + "' />");
            }

            for (int j = 0; j < ideaImages.size(); j++) {
                if (ideaHtml.length() > 0)
                    ideaHtml.append("<br />");

                ideaHtml.append("<IMG src='" + ((String) ideaImages.get(j)).trim() + "' />");
            }
            while (i < answerImages.size()) {
                if (answerHtml.length() > 0)
                    answerHtml.append("<br />");

                answerHtml.append("<IMG src='" + ((String) answerImages.get(i)).trim() + "' />");
                i++;
            }

            // The base URL is null, so each image src needs to be an absolute URL.
            contentWebView.loadDataWithBaseURL(null, "<html><head><title></title></head><body>" + nameHtml.toString() + "</body></html>",
                    "text/html", "utf-8", null);
            // Method and answer start hidden for every question, matching the labels reset above.
            methodWebView.setVisibility(View.GONE);
            answerWebView.setVisibility(View.GONE);
            methodWebView.loadDataWithBaseURL(null, "<html><head><title></title></head><body>" + ideaHtml.toString() + "</body></html>",
                    "text/html", "utf-8", null);
            answerWebView.loadDataWithBaseURL(null, "<html><head><title></title></head><body>" + answerHtml.toString() + "</body></html>",
                    "text/html", "utf-8", null);
            return;
        }
        Toast.makeText(this, "无错题集!", Toast.LENGTH_LONG).show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                releaseWebViews();

                break;
            case R.id.btnShowMethod:
                // isShown decides the toggle; the button label follows the new state.
                if (methodWebView.isShown()) {
                    methodWebView.setVisibility(View.GONE);
                    showMethodButton.setText("显示");
                } else {
                    methodWebView.setVisibility(View.VISIBLE);
                    showMethodButton.setText("隐藏");
                }

                break;

            case R.id.btnShowAnswer:
                if (answerWebView.isShown()) {
                    answerWebView.setVisibility(View.GONE);
                    showAnswerButton.setText("显示");
                } else {
                    answerWebView.setVisibility(View.VISIBLE);
                    showAnswerButton.setText("隐藏");
                }

                break;

            case R.id.btnLast:
                // From index 0 this gives -1, which resets to 0 with a toast and no re-render; any
                // other index renders the previous question.
                currentIndex -= 1;
                if (currentIndex < 0) {
                    currentIndex = 0;
                    Toast.makeText(this, "已至第一题", Toast.LENGTH_SHORT).show();
                } else {
                    renderQuestion();

                }

                break;
            case R.id.btnResRecommend:
                // Opens the recommendation screen with the current question's knowledge point as
                // its keywords.
                pendingIntent = new Intent(ExamDtlSingleActivity.this, RecommendTikuActivity.class);
                pendingIntent.putExtra("key_words", knowledgePointName);
                ExamDtlSingleActivity.this.startActivity(pendingIntent);

                break;

            case R.id.btnNext:
                // With 3 items at index 2, this gives 3, which fails the bound and resets to 2.
                // With an empty list, 1 >= 0 resets to max(0, -1) = 0, so currentIndex never goes
                // negative.
                currentIndex += 1;
                if (currentIndex >= errorExams.size()) {
                    currentIndex = Math.max(0, errorExams.size() - 1);
                    Toast.makeText(this, "已至最后一题", Toast.LENGTH_SHORT).show();
                } else {
                    renderQuestion();

                }
                break;

            default:
                break;
        }
    }

    // The layout must be set before initViews looks up its views.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_dtl_single);
        initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
        // A running request is cancelled with interruption so its reply is not handled after the
        // activity is gone.
        if ((this.loadTask != null)
                && (this.loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (contentWebView != null) {
            contentWebView.destroy();
        }
        if (methodWebView != null) {
            methodWebView.destroy();
        }
        if (answerWebView != null) {
            answerWebView.destroy();
        }
    }


    // Each instance serves one view; the three flags say which bridge method that view's injected
    // script should call.
    private class ExamWebViewClient extends WebViewClient {
        private boolean isContentView;

        private boolean isAnswerView;
        private boolean isMethodView;

        public ExamWebViewClient(boolean isContentView, boolean isMethodView, boolean isAnswerView) {
            this.isContentView = isContentView;
            this.isMethodView = isMethodView;
            this.isAnswerView = isAnswerView;
        }

        /**
         * Image sizes are only known once the page has loaded, so the sizing script runs here,
         * after JavaScript is enabled again.
         */
        public void onPageFinished(WebView webView, String url) {
            webView.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(webView, url);
            injectImageSizeScript(webView, this.isContentView, this.isMethodView, this.isAnswerView);
        }

        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            webView.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(webView, url, favicon);
        }

        /**
         * Replaces the failed page with a red "cannot load" notice. That page also finishes
         * loading and gets the script, but it has no img elements, so no sizes are reported.
         */
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            webView.stopLoading();
            webView.clearView();
            webView.loadDataWithBaseURL(null, "<html><head><title></title></head><body><font color='red'>" + "无法加载..." + "</font></body></html>",
                    "text/html", "UTF-8", null);
        }

        /**
         * Leaves URL handling to the default WebViewClient behaviour.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    // Receives image sizes from the injected scripts. WebView calls these methods off the UI
    // thread, so they only post messages to the handler.
    public class ImageSizeBridge {
        private Context context;

        public ImageSizeBridge(Context context) {
            this.context = context;
        }

        /**
         * A width over 200 (for example 640) posts 13, which makes the answer view's images full
         * width.
         */
        @JavascriptInterface
        public void getAmageSize(String width, String height) {
            if (Integer.parseInt(width) > 200)
                handler.sendEmptyMessage(13);

        }

        /**
         * A width over 200 posts 11, which makes the question view's images full width.
         */
        @JavascriptInterface
        public void getCImageSize(String width, String height) {
            if (Integer.parseInt(width) > 200)
                handler.sendEmptyMessage(11);
        }

        /**
         * A width over 200 posts 12, which makes the method view's images full width.
         */
        @JavascriptInterface
        public void getMImageSize(String width, String height) {
            if (Integer.parseInt(width) > 200)
                handler.sendEmptyMessage(12);
        }
    }
}
