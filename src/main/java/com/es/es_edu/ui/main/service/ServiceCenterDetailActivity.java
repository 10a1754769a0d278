/*
 * Shows one service-center article, looked up by the id passed in the intent, and lets the user
 * collect, report or up-vote it. onCreate builds the views in initView before loadArticleDetail
 * starts the request, because request outcomes are mostly passed to messageHandler as numbered
 * messages whose cases write into those views on the main thread. Each action first sends message
 * 700 to lock the three action buttons, and the matching result message unlocks them; permission
 * and guest checks can lock them again afterwards. After the HTML body loads into the WebView,
 * page script reports each image's size through ImageSizeBridge, and resizeImages restyles the
 * images from those sizes.
 */
package com.es.es_edu.ui.main.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.ArticleStatus_Entity;
import com.es.es_edu.entity.BulletinInfo_Entity;
import com.es.es_edu.entity.Bulletin_Entity;
import com.es.es_edu.entity.OperationResultEntity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;

import n5.ActivityCollector;

import o3.Logger;

import org.json.JSONObject;

import parser.BulletinInfoParser;
import parser.OperationResultParser;

import n5.ApiRequest;

import b3.TokenUtil;

import d3.NumberUtil;

import q2.UserSession;

import helper.PaperStatusHelper;

public class ServiceCenterDetailActivity
    extends AppCompatActivity
    implements View.OnClickListener {
    /**
     * Both animations are loaded in onCreate: scaleAnim plays on the vote count and upVoteAnim on
     * the floating "+1" text after a successful vote.
     */
    private Animation scaleAnim = null;
    private Animation upVoteAnim = null;

    private Button backButton;
    private Button cancelButton;
    private Button sendButton;
    private EditText replyEditText;
    private ImageView collectionImage;
    private ImageView faceButton;
    private ImageView imageButton;
    private ImageView reportImage;
    private ImageView upVoteImage;
    private LayoutInflater layoutInflater;
    private LinearLayout collectionLayout;
    private LinearLayout reportLayout;
    private LinearLayout upVoteLayout;
    private PopupWindow replyPopup;
    private ProgressChromeClient chromeClient;
    private RelativeLayout mashLayout;
    private RelativeLayout operateLayout;
    private TextView addTimeText;
    private TextView publisherText;
    private TextView sendToText;
    private TextView titleText;
    private TextView upVoteAnimText;
    private TextView voteNumText;
    private WebView webView;

    /**
     * Article fields are filled from the first bulletin entity when message 600 arrives;
     * publisherId and userName are later sent with a report, so they stay empty until the detail
     * has loaded.
     */
    private String addDate = "";
    private String articleContent = "";
    private String articleTitle = "";
    /**
     * Comes from the "bulletin_id" intent extra and is used as the article id in every request and
     * in the article URL built for collect, report and detail.
     */
    private String bulletinId = "";
    private String publisherId = "";
    /**
     * Set only when the send button is clicked with non-empty text, and then read by
     * reportArticle.
     */
    private String reportReason = "";
    /**
     * Raw count string from the status entity; the display after a successful vote is derived from
     * this value plus one, while the field itself is not changed.
     */
    private String upVoteNum = "";
    private String userName = "";

    private UserSession userInfo = null;

    /**
     * These flags start from the server status in message 600 and flip with each result. Collect
     * and report send the current flag so the server can decide whether to add or cancel.
     */
    private boolean isCollected = false;
    private boolean isReported = false;
    private boolean isUpVoted = false;
    /**
     * True when PaperStatusHelper.hasPermission refuses the current user; message 600 checks it to
     * lock the buttons again right after unlocking them.
     */
    private boolean operationDisabled = false;

    /**
     * Both lists are replaced by parser output before message 600 is sent, and that case reads
     * element 0 of each, so the parsed lists must not be empty.
     */
    private List bulletinList = new ArrayList();
    private List statusList = new ArrayList();

    /**
     * Filled by OperationResultParser just before message 800 or 900; the result handlers read
     * only element 0.
     */
    private List operationResults = null;

    /**
     * Read from the "isGuest" intent extra; a guest gets message 33, which disables and hides the
     * action bar.
     */
    private boolean isGuest = false;

    /**
     * Holds only the most recent request: every action overwrites it, so onDestroy can cancel only
     * the last one started.
     */
    private ApiRequest requestTask = null;

    /**
     * Created during construction on the main thread, so it runs its cases on the main looper;
     * this is what lets request callbacks and the JavaScript bridge touch views by sending
     * messages here.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Unlocks the buttons and marks the article as voted, so later taps on the up-vote
                // layout are ignored in onClick.
                case 11: // 点赞成功
                    ServiceCenterDetailActivity.this.updateOperateState("false");
                    upVoteImage.setImageResource(R.drawable.icon_dz_yes);
                    isUpVoted = true;
                    upVoteAnimText.setVisibility(View.VISIBLE);
                    // Shows the loaded count plus one. Empty or "0" becomes "1 赞"; otherwise, for
                    // example, "12344" becomes 12345, which is above 10000, so it prints 1.2345
                    // with one decimal as "1.2万"; "9" becomes "10 赞".
                    if (TextUtils.isEmpty(upVoteNum) || upVoteNum.equals("0")) {
                        voteNumText.setText("1 赞");
                    } else {
                        int num = Integer.parseInt(upVoteNum) + 1;
                        String newVoteNum = "";
                        if (num > 10000) {
                            newVoteNum = String.format("%.1f", num / 10000.0) + "万";
                        } else {
                            newVoteNum = num + "";
                        }
                        voteNumText.setText(newVoteNum + " 赞");
                    }
                    voteNumText.startAnimation(scaleAnim);
                    upVoteAnimText.startAnimation(upVoteAnim);
                    // Hides the "+1" text after 1000 ms so it does not stay on screen after its
                    // animation.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            upVoteAnimText.setVisibility(View.GONE);
                        }
                    }, 1000);
                    break;
                case 22: // 点赞失败
                    ServiceCenterDetailActivity.this.updateOperateState("false");
                    Toast.makeText(ServiceCenterDetailActivity.this, "点赞失败！", Toast.LENGTH_SHORT).show();
                    break;
                // Disables all three actions and hides the whole operate bar; it may arrive before
                // and after message 600, and the later one undoes the unlock done there.
                case 33: // 处理权限以及游客浏览文章时的提示
                    collectionLayout.setEnabled(false);
                    reportLayout.setEnabled(false);
                    upVoteLayout.setEnabled(false);
                    operateLayout.setVisibility(View.GONE);
                    break;
                // Unlocks first and then locks again when operationDisabled is set, so a user
                // without permission never ends up with enabled buttons.
                case 600:
                    ServiceCenterDetailActivity.this.updateOperateState("false");
                    if (operationDisabled) {
                        collectionLayout.setEnabled(false);
                        reportLayout.setEnabled(false);
                        upVoteLayout.setEnabled(false);
                    }
                    // Hides the covering layout once the content is available.
                    mashLayout.setVisibility(View.GONE);
                    articleTitle = ((Bulletin_Entity) bulletinList.get(0)).getTitle().trim();
                    articleContent = ((Bulletin_Entity) bulletinList.get(0)).getContent().trim();
                    addDate = ((Bulletin_Entity) bulletinList.get(0)).getAddDate().trim();
                    publisherId = ((Bulletin_Entity) bulletinList.get(0)).getUserId().trim();
                    userName = ((Bulletin_Entity) bulletinList.get(0)).getUserName().trim();
                    titleText.setText(articleTitle);
                    publisherText.setText(userName);
                    // Keeps only the text before the first space, then caps the result at 10
                    // characters, so any time part is dropped from the displayed date.
                    if (addDate.contains(" ")) {
                        addDate = addDate.substring(0, addDate.indexOf(" ")).trim();
                    }
                    if (addDate.length() > 10) {
                        addDate = addDate.substring(0, 10).trim();
                    }
                    addTimeText.setText(addDate);
                    // The body is loaded as HTML with no base URL; when it finishes loading,
                    // PageViewClient runs the image-size script.
                    webView.loadDataWithBaseURL(null, articleContent, "text/html", "UTF-8", null);
                    String isCollectStr = ((ArticleStatus_Entity) statusList.get(0)).getIsCollected().trim();
                    String isReportStr = ((ArticleStatus_Entity) statusList.get(0)).getIsReported().trim();
                    String isUpVoteStr = ((ArticleStatus_Entity) statusList.get(0)).getIsUpVote().trim();
                    upVoteNum = ((ArticleStatus_Entity) statusList.get(0)).getUpVoteNum().trim();
                    // Same formatting as after a vote but without the added one: 10000 exactly
                    // stays "10000", while 10001 and above switch to the "万" form.
                    if (TextUtils.isEmpty(upVoteNum) || upVoteNum.equals("0")) {
                        voteNumText.setText("0 赞");
                    } else {
                        int num = Integer.parseInt(upVoteNum);
                        String newVoteNum = "";
                        if (num > 10000) {
                            newVoteNum = String.format("%.1f", (num * 1.0d) / 10000.0d) + "万";
                        } else {
                            newVoteNum = num + "";
                        }
                        voteNumText.setText(newVoteNum + " 赞");
                    }
                    // Only the exact string "true" sets a flag; any other value leaves it at its
                    // default of false.
                    if (isCollectStr.equals("true")) {
                        collectionImage.setImageResource(R.drawable.icon_sc_yes);
                        isCollected = true;
                    }
                    if (isReportStr.equals("true")) {
                        reportImage.setImageResource(R.drawable.icon_jb_yes);
                        isReported = true;
                    }
                    if (isUpVoteStr.equals("true")) {
                        upVoteImage.setImageResource(R.drawable.icon_dz_yes);
                        isUpVoted = true;
                    }
                    break;
                // Sent by every action before its request starts, so the buttons stay locked until
                // a result message unlocks them.
                case 700: // 提交请求
                    ServiceCenterDetailActivity.this.updateOperateState("true");
                    break;
                case 800: // 操作收藏
                    ServiceCenterDetailActivity.this.handleCollectionResult();
                    break;
                case 900: // 操作举报
                    ServiceCenterDetailActivity.this.handleReportResult();
                    break;
                // One 333 message arrives per image, because the page script calls the bridge once
                // for each img element.
                case 333: // 处理图片显示
                    String widthStr = msg.getData().getString("temp_width");
                    String heightStr = msg.getData().getString("temp_height");

                    ServiceCenterDetailActivity.this.resizeImages(widthStr, heightStr);
                    break;
                // Covers an empty reply, a "NONE_DATA" reply and a parse failure of the detail;
                // the activity closes because there is nothing to show.
                case 500:// 服务器繁忙
                    Toast.makeText(ServiceCenterDetailActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }

    });

    /**
     * Requires operationResults to hold at least one entity. The buttons are unlocked in every
     * case; "success" with "add" marks the article collected, "success" with any other value marks
     * it uncollected, and any other state only shows a failure toast and leaves isCollected
     * unchanged.
     */
    protected void handleCollectionResult() {
        String operationState = ((OperationResultEntity) operationResults.get(0)).getOperationStates().trim();
        String witchOperation = ((OperationResultEntity) operationResults.get(0)).getWitchOperation().trim();

        updateOperateState("false");
        if (operationState.equals("success")) {
            if (witchOperation.equals("add")) {
                collectionImage.setImageResource(R.drawable.icon_sc_yes);
                Toast.makeText(ServiceCenterDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
                isCollected = true;
            } else {
                collectionImage.setImageResource(R.drawable.icon_sc_not);
                Toast.makeText(ServiceCenterDetailActivity.this, "取消收藏！", Toast.LENGTH_SHORT).show();
                isCollected = false;
            }
            return;
        }
        Toast.makeText(ServiceCenterDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Works like handleCollectionResult but for the report flag and icon: "success" with "add"
     * marks it reported, "success" with anything else clears it, and other states only show a
     * failure toast.
     */
    protected void handleReportResult() {
        String operationState = ((OperationResultEntity) operationResults.get(0)).getOperationStates().toString().trim();
        String witchOperation = ((OperationResultEntity) operationResults.get(0)).getWitchOperation().toString().trim();

        updateOperateState("false");
        if (operationState.equals("success")) {
            if (witchOperation.equals("add")) {
                reportImage.setImageResource(R.drawable.icon_jb_yes);
                Toast.makeText(ServiceCenterDetailActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
                isReported = true;
            } else {
                reportImage.setImageResource(R.drawable.icon_jb_not);
                Toast.makeText(ServiceCenterDetailActivity.this, "取消举报！", Toast.LENGTH_SHORT).show();
                isReported = false;
            }
            return;
        }
        Toast.makeText(ServiceCenterDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                return;
            case R.id.btn_send:
                // The reason is copied into the field before the popup closes and the box is
                // cleared, because reportArticle reads the field, not the text box.
                this.reportReason = replyEditText.getText().toString().trim();
                if (TextUtils.isEmpty(this.reportReason)) {
                    Toast.makeText(this, "请输入举报原因！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (replyPopup.isShowing()) {
                    replyPopup.dismiss();
                }
                replyEditText.setText("");
                reportArticle();
                return;
            case R.id.llCollection:
                collectArticle();
                return;
            case R.id.llReport:
                showReportDialog();
                return;
            case R.id.llUpVote:
                // Once voted, taps are ignored; there is no request to remove a vote.
                if (!isUpVoted) {
                    upVoteArticle();
                    return;
                }
                return;
            // Cancelling closes the popup and discards the typed reason without sending anything.
            case R.id.pop_btn_cancel:
                if (replyPopup.isShowing()) {
                    replyPopup.dismiss();
                }
                replyEditText.setText("");
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center_detail);
        ActivityCollector.getInstance().addActivity(this);
        this.bulletinId = getIntent().getStringExtra("bulletin_id");
        this.isGuest = getIntent().getBooleanExtra("isGuest", false);
        Log.i("AAAA", "D isGuest:" + this.isGuest);
        this.userInfo = new UserSession(this);
        this.upVoteAnim = AnimationUtils.loadAnimation(this, R.anim.up_vote);
        this.scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
        initView();
        loadArticleDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            requestTask.cancel(true);
            requestTask = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only forwards progress changes to the default WebChromeClient.
     */
    private class ProgressChromeClient extends WebChromeClient {
        private ProgressChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Sends the current isCollected flag so the server can add or remove the collection entry. The
     * article URL is built from the protocol and host resources plus the bulletin id, and the
     * parsed result is passed on as message 800.
     */
    private void collectArticle() {
        String urlTemp = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip) + "/Admin/Service/AddServiceInfo.aspx?ID=" + this.bulletinId;

        try {
            // Locks the buttons before the request so a second tap cannot start another request
            // while this one is pending.
            this.messageHandler.sendEmptyMessage(700);
            JSONObject params = new JSONObject();

            params.put("tokenKey", TokenUtil.getTokenKey(this));
            if (this.isCollected) {
                params.put("isCollected", "true");
            } else {
                params.put("isCollected", "false");
            }
            params.put("title", this.articleTitle);
            params.put("articleId", "0");
            params.put("articleUrl", urlTemp);
            params.put("userId", this.userInfo.getUserId());
            params.put("userName", this.userInfo.getUserName());
            params.put("statusType", "service");
            params.put("description", "");
            params.put("type", "");

            String url = userInfo.getServerAddress() + "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx";
            requestTask = new ApiRequest(url, "addMyCollection", params, "Children");
            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        // If parsing fails, message 800 is never sent, so the unlock is posted to
                        // the handler instead to keep the buttons usable.
                        operationResults = new ArrayList();
                        operationResults = OperationResultParser.parse(result);
                        messageHandler.sendEmptyMessage(800);
                    } catch (Exception e) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateOperateState("false");
                            }
                        });
                        Logger.d("", e.getLocalizedMessage());
                    }
                }
            });
            requestTask.execute(new String[0]);
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    /**
     * The current isReported flag is sent under the "isCollected" key, together with the reason
     * typed into the popup and the publisher fields from the loaded article. The parsed result
     * goes to handleReportResult through message 900.
     */
    private void reportArticle() {
        String urlTemp = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip) + "/Admin/Service/AddServiceInfo.aspx?ID=" + bulletinId;

        try {
            this.messageHandler.sendEmptyMessage(700);
            JSONObject params = new JSONObject();

            params.put("tokenKey", TokenUtil.getTokenKey(this));
            if (this.isReported) {
                params.put("isCollected", "true");
            } else {
                params.put("isCollected", "false");
            }
            params.put("newsId", bulletinId);
            params.put("title", this.articleTitle);
            params.put("articleUrl", urlTemp);
            params.put("userId", this.userInfo.getUserId());
            params.put("userName", this.userInfo.getUserName());
            params.put("statusType", "service");
            params.put("addUserCode", publisherId);
            params.put("addUserName", userName);
            params.put("reportReason", reportReason);

            String url = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip) + "/ESEduMobileURL/Report/ReportInfo.ashx";
            requestTask = new ApiRequest(url, "addCancelResport", params, "Children");
            requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        operationResults = new ArrayList();
                        operationResults = OperationResultParser.parse(result);
                        messageHandler.sendEmptyMessage(900);
                    } catch (Exception e) {
                        // On a parse failure the buttons are unlocked directly from the callback
                        // rather than through the handler.
                        updateOperateState("false");
                        Logger.d("", e.getLocalizedMessage());
                    }
                }
            });
            this.requestTask.execute(new String[0]);
        } catch (Exception e) {

            Logger.d("", e.getLocalizedMessage());
        }
    }

    /**
     * Only a reply exactly equal to "success" counts; an empty reply or any other text sends
     * message 22, which unlocks the buttons and shows a failure toast.
     */
    private void upVoteArticle() {
        try {
            this.messageHandler.sendEmptyMessage(700);
            JSONObject params = new JSONObject();

            params.put("tokenKey", TokenUtil.getTokenKey(this));
            params.put("userId", this.userInfo.getUserId());
            params.put("articleId", this.bulletinId);
            params.put("articleTitle", this.articleTitle);
            params.put("articleType", "service");

            String url = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip) + "/ESEduMobileURL/Bulletin/Bulletin.ashx";
            this.requestTask = new ApiRequest(url, "upVoteArticle", params, "Children");
            this.requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        if (TextUtils.isEmpty(result) || !result.equals("success")) {
                            messageHandler.sendEmptyMessage(22);
                        } else {
                            messageHandler.sendEmptyMessage(11);
                        }
                    } catch (Exception e) {

                        Logger.d("", e.getLocalizedMessage());
                    }
                }
            });
            this.requestTask.execute(new String[0]);
        } catch (Exception e) {

            Logger.d("", e.getLocalizedMessage());
        }
    }

    // Reports the size of every image in the page back through the "imagelistner" bridge
    private void getImageSizes() {
        this.webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  { window.imagelistner.getImageSize(objs[i].width,objs[i].height);  }})()");
    }

    /**
     * Runs with the buttons still locked by initView. An empty reply, "NONE_DATA" or a parse error
     * leads to message 500, and parsed lists lead to 600; a guest additionally gets 33 after
     * either outcome.
     */
    private void loadArticleDetail() {
        String urlTemp = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip) + "/Admin/Service/AddServiceInfo.aspx?ID=" + this.bulletinId;

        try {
            JSONObject params = new JSONObject();

            params.put("tokenKey", TokenUtil.getTokenKey(this));
            params.put("userId", this.userInfo.getUserId());
            params.put("articleId", this.bulletinId);
            params.put("articleUrl", urlTemp);

            String url = getString(R.string.current_protocol) + getString(R.string.unify_jxhd_ip) + "/ESEduMobileURL/Service/Service.ashx";

            this.requestTask = new ApiRequest(url, "getServiceArticleDetail", params, "Children");
            this.requestTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    if (TextUtils.isEmpty(result)) {
                        messageHandler.sendEmptyMessage(500);
                    } else if (result.equals("NONE_DATA")) {
                        messageHandler.sendEmptyMessage(500);
                    } else {
                        try {
                            // Both lists come from the first entity the parser returns, so a reply
                            // that parses into an empty list ends up in the catch and message 500.
                            bulletinList = ((BulletinInfo_Entity) BulletinInfoParser.parse(result).get(0)).getBulletinList();
                            statusList = ((BulletinInfo_Entity) BulletinInfoParser.parse(result).get(0)).getStatusList();
                            messageHandler.sendEmptyMessage(600);
                        } catch (Exception e) {
                            messageHandler.sendEmptyMessage(500);
                            Logger.d("", String.valueOf(e.getLocalizedMessage()));
                        }
                    }
                    // Sent after 600 on the same handler, so it is handled after the buttons are
                    // unlocked and hides the bar again for guests.
                    if (isGuest) {
                        messageHandler.sendEmptyMessage(33);
                    }
                }
            });
            this.requestTask.execute(new String[0]);
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    /**
     * Binds the views, configures the WebView, builds the report popup once for reuse, and then
     * locks the actions until the detail arrives or for good when permission is missing.
     */
    private void initView() {
        this.operateLayout = (RelativeLayout) findViewById(R.id.rlOperate);
        this.backButton = (Button) findViewById(R.id.btnBack);
        this.mashLayout = (RelativeLayout) findViewById(R.id.RLMash);
        this.collectionLayout = (LinearLayout) findViewById(R.id.llCollection);
        this.reportLayout = (LinearLayout) findViewById(R.id.llReport);
        this.upVoteLayout = (LinearLayout) findViewById(R.id.llUpVote);
        this.collectionImage = (ImageView) findViewById(R.id.imgCollection);
        this.reportImage = (ImageView) findViewById(R.id.imgReport);
        this.upVoteImage = (ImageView) findViewById(R.id.imgUpVote);
        this.titleText = (TextView) findViewById(R.id.txtTitle);
        this.publisherText = (TextView) findViewById(R.id.txtPublisher);
        this.addTimeText = (TextView) findViewById(R.id.txtAddTime);
        this.webView = (WebView) findViewById(R.id.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The name given here must match the object the page scripts call in getImageSizes.
        this.webView.addJavascriptInterface(new ImageSizeBridge(this), "imagelistner");
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.getSettings().setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(true);
        this.webView.setWebViewClient(new PageViewClient());

        this.chromeClient = new ProgressChromeClient();
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setWebViewClient(new PageViewClient());

        this.backButton.setOnClickListener(this);
        this.collectionLayout.setOnClickListener(this);
        this.reportLayout.setOnClickListener(this);
        this.upVoteLayout.setOnClickListener(this);

        this.voteNumText = (TextView) findViewById(R.id.txtViewVoteNum);
        this.upVoteAnimText = (TextView) findViewById(R.id.txtUpVoteAnim);
        this.upVoteAnimText.setVisibility(View.GONE);

        // The popup content is inflated once here; showReportDialog and onClick show and hide the
        // same window and share its text box.
        this.layoutInflater = LayoutInflater.from(this);
        View contentView = this.layoutInflater.inflate(R.layout.popwin_reply_dialog, null);

        contentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
        ((LinearLayout) contentView.findViewById(R.id.del_reply_popwin_ll_popup)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2));
        this.sendToText = (TextView) contentView.findViewById(R.id.txtSendTo);
        this.sendButton = (Button) contentView.findViewById(R.id.btn_send);
        this.cancelButton = (Button) contentView.findViewById(R.id.pop_btn_cancel);
        this.faceButton = (ImageView) contentView.findViewById(R.id.img_insert_face);
        this.imageButton = (ImageView) contentView.findViewById(R.id.img_insert_img);
        this.replyEditText = (EditText) contentView.findViewById(R.id.editTxt);
        this.replyPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        this.replyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.replyPopup.setBackgroundDrawable(new BitmapDrawable(null, ""));
        this.replyPopup.setOutsideTouchable(true);
        this.replyPopup.setFocusable(true);
        this.replyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any reason typed before the popup closes is cleared, however it was dismissed.
                if (!replyPopup.isShowing()) {
                    replyEditText.setText("");
                }
            }
        });
        this.sendButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // Locks the actions until message 600 unlocks them, so nothing can be sent before the
        // article's status is known.
        updateOperateState("true");

        // A refused permission check sets operationDisabled and disables all three layouts;
        // message 600 relies on the flag to keep them disabled.
        if (PaperStatusHelper.hasPermission(this, this.userInfo.getUserId(), "")) {
            this.operationDisabled = false;
        } else {
            this.operationDisabled = true;
            this.collectionLayout.setEnabled(false);
            this.reportLayout.setEnabled(false);
            this.upVoteLayout.setEnabled(false);
        }
        if (this.isGuest) {
            messageHandler.sendEmptyMessage(33);
        }
    }

    // "true" locks the collect/report/up-vote buttons, anything else unlocks them
    private void updateOperateState(String operateState) {
        if (operateState.equals("true")) {
            this.collectionLayout.setEnabled(false);
            this.reportLayout.setEnabled(false);
            this.upVoteLayout.setEnabled(false);
        } else {
            this.collectionLayout.setEnabled(true);
            this.reportLayout.setEnabled(true);
            this.upVoteLayout.setEnabled(true);
        }
    }

    // Images wider than 200 are stretched to the page width, smaller ones keep the reported width
    private void resizeImages(String widthTemp, String heightTemp) {
        int widthInt = 0;
        if (!TextUtils.isEmpty(widthTemp)) {
            if (NumberUtil.isNumeric(widthTemp)) {
                widthInt = Integer.parseInt(widthTemp);
            } else {
                widthInt = 0;
            }
        }
        // Example: a reported width of "640" runs the first script, which sets every image wider
        // than 200 to full width; "150" runs the second, which fixes images between 1 and 200 at
        // their own pixel width; an empty or non-numeric width runs neither.
        if (widthInt > 200) {
            this.webView.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){if(imgs[i].width > 200){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}}})()");
        } else if (!TextUtils.isEmpty(widthTemp) && NumberUtil.isNumeric(widthTemp)) {
            this.webView.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){if(imgs[i].width > 0 && imgs[i].width <= 200){imgs[i].style.width = imgs[i].width + 'px';imgs[i].style.height = 'auto';}}})()");
        }
    }

    /**
     * An article already reported is cancelled straight away without asking for a reason;
     * otherwise each tap toggles the reason popup.
     */
    private void showReportDialog() {
        if (this.isReported) {
            reportArticle();
        } else if (this.replyPopup.isShowing()) {
            this.sendToText.setVisibility(View.GONE);
            this.replyPopup.dismiss();
        } else {
            this.replyEditText.setFocusable(true);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            this.replyPopup.showAtLocation(this.webView, Gravity.BOTTOM, 0, 0);
            this.sendToText.setVisibility(View.VISIBLE);
            this.sendToText.setText("请输入举报原因");
        }
    }

    /**
     * Its method is called from page script rather than the main thread, so it only packs the
     * width and height strings into a 333 message for messageHandler to handle.
     */
    public class ImageSizeBridge {
        private Context context;

        public ImageSizeBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getImageSize(String width, String height) {
            Log.i("BBBB", "width:" + width);
            Log.i("BBBB", "height:" + height);
            // obtainMessage binds the message to messageHandler, and the sizes travel as strings
            // in its data bundle.
            Message message = messageHandler.obtainMessage();
            message.what = 333;
            message.getData().putString("temp_width", width);
            message.getData().putString("temp_height", height);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Passes navigation, start and error events to the default client and hooks page completion to
     * start image sizing.
     */
    private class PageViewClient extends WebViewClient {
        private PageViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            getImageSizes();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
