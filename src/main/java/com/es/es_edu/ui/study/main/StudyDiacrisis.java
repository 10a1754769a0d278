/*
 * Shows one student's per-course exam results: the score header, a per-question score list, and
 * either a ranking-trend chart or a score chart. initView reads the course list and exam history
 * from the launching Intent, wires the views and calls loadScores for the first course. loadScores
 * fills scoreJson from the answer cache or from a NetworkTask and posts message 11. messageHandler
 * then parses the JSON, caches it, stores the parsed questions on the selected CourseScoreEntity
 * and refreshes the adapters. selectedIndex, questionList and the shared dialog field connect the
 * course tabs, the course picker dialog and the network callback, and a pay-change broadcast can
 * close the screen through message 12.
 */
package com.es.es_edu.ui.study.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.customview.CustomScrollView;
import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.study.CourseDiacrisisEntity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.entity.study.OrderTrendEntity;
import com.es.es_edu.ui.R;

import cache.AnswerCache;
import b3.TokenUtil;
import display.DisplayUtil;
import adapter.CourseDialogAdapter;
import adapter.CourseScoreAdapter;
import adapter.QuestionAdapter;
import n5.ActivityCollector;
import common.NetworkTask;
import trendview.OrderTrendChartView;
import o3.Logger;
import chartview.ScoreChartView;
import parser.MarkMsgParser;
import helper.DifficultyHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class StudyDiacrisis extends AppCompatActivity {

    private ImageView showCourseImage, statusImage, explainImage, backImage, orderTipImage;
    private Button classOrderButton, gradeOrderButton, uniteOrderButton;
    private CourseScoreAdapter courseAdapter;
    private QuestionAdapter questionAdapter;
    private CourseDialogAdapter courseDialogAdapter;
    private RecyclerView courseRecycler, upScoreRecycler;
    private TextView scoreText, maxScoreText, orderInfoText, titleText, evaluateText;
    private LinearLayout orderTrendLayout;
    private ScoreChartView testScoreChart;
    private OrderTrendChartView orderTrendChart;
    /**
     * updateDate defaults to null here; initView replaces a missing extra with an empty string
     * because the value is part of the cache key in loadScores and in the handler.
     */
    private String testUserId = "", examId = "", courseName = "", courseId = "", updateDate;
    private RelativeLayout loadingLayout;
    private List<CourseScoreEntity> courseScoreList = null;
    private List<CourseDiacrisisEntity> questionList = null;
    private List examList = null;
    /**
     * Holds per-course trend data keyed by course name; updateTabStyle finds the entry whose key
     * equals courseName. It stays an empty map when no exam history is passed, and the charts are
     * then drawn without data.
     */
    private Map<String, CourseScoreEntity> examScoreMap = null;
    private String serverUrl = "", scoreJson = "";
    private AlertDialog dialog = null;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private NetworkTask scoreTask = null;
    /**
     * selectedIndex is the course whose questions are shown and whose response the handler stores.
     * pendingCourseIndex remembers the course that was selected when the picker opened, so
     * cancelling the picker can restore it.
     */
    private int pendingCourseIndex = 0, selectedIndex = 0;
    private CustomScrollView contentScroll;
    /**
     * showOrder picks the ranking-trend chart over the score chart and enables the rank text.
     * firstLoad makes the first parsed response fill the score header. analysisMode changes the
     * title and how questions are parsed and shown.
     */
    private boolean showOrder, firstLoad, analysisMode;
    private BroadcastReceiver payChangedReceiver = null;

    /**
     * Every UI update after a load goes through this handler, so the network callback and the pay
     * receiver both end in message handling. Returning false lets the Handler's own handleMessage
     * run as well. Exceptions are logged and swallowed, so a parse failure leaves the loading
     * overlay visible when it happens before the overlay is hidden.
     */
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressLint("NotifyDataSetChanged")
        public boolean handleMessage(@NonNull Message message) {
            try {
                switch (message.what) {
                    // Message 11 means scoreJson now holds a response for selectedIndex, from
                    // either the cache or the network. An empty string clears the question list,
                    // but only once an adapter exists.
                    case 11:
                        if (TextUtils.isEmpty(scoreJson)) {
                            if (null != questionAdapter) {
                                questionList.clear();
                                questionAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Stays empty unless the response passes the msg check, so a failed
                            // response never reaches the course entry.
                            List<CourseDiacrisisEntity> parsedList = new ArrayList<>();
                            List<MarkMsgEntity> msgList = MarkMsgParser.parseMarkMsgList(scoreJson);
                            // Only the first parsed entry's msg is checked, and "true" marks a
                            // usable response. An empty list or a missing msg counts as unusable.
                            if (null != msgList && !msgList.isEmpty() && "true".equals(msgList.get(0).getMsg())) {
                                // The parsed list is built with serverUrl, presumably to resolve
                                // question resources, and with analysisMode, so the same JSON can
                                // give different lists in the two modes.
                                parsedList = MarkMsgParser.parseQuestionList(scoreJson, false, true, serverUrl, analysisMode);
                                // The cache key is built from exam id, course name and a fixed
                                // "0", with the token "subjectScore". loadScores reads with the
                                // same parts, so a stored response is found on the next visit to
                                // the course.
                                String fileId = examId + "/" + courseName + "/" + "0";
                                String subTitle = "subjectScore";
                                String saveResult = AnswerCache.saveCache(
                                        StudyDiacrisis.this,
                                        updateDate, testUserId,
                                        fileId,
                                        subTitle,
                                        scoreJson);
                                if (TextUtils.isEmpty(saveResult) && !saveResult.equals("CACHE_SUCCESS") || saveResult.equals("ALREADY_CACHED")) {
                                    //已经保存OK,不需要再处理
                                }

                                // questionList is mutated in place and never reassigned, because
                                // QuestionAdapter was created around this exact list object.
                                questionList.clear();
                                questionList.addAll(parsedList);
                                Logger.info("BBBB", "QT qtList.size():==============================  " + questionList.size());

                                // Storing the parsed list on the course entry lets the tab click
                                // and the picker handlers show this course again from memory
                                // without calling loadScores. The list is stored under
                                // selectedIndex, which the network callback has already checked
                                // against the index the request was made for.
                                courseScoreList.get(selectedIndex).setQuestionEntityList(parsedList);
                                courseAdapter.notifyDataSetChanged();
                                // The adapter, its layout manager and the divider are set up only
                                // on the first successful load. This keeps a second divider
                                // decoration from being added on later loads.
                                if (questionAdapter == null) {
                                    questionAdapter = new QuestionAdapter(StudyDiacrisis.this, questionList, analysisMode);
                                    questionAdapter.setOnItemClickListener(new QuestionAdapter.ItemClickListener() {
                                        public void onItemClick(View view, int position) {
                                            Intent intent = new Intent(StudyDiacrisis.this, AnswerAnalysisDtl.class);
                                            intent.putExtra("studyServerUrl", serverUrl);
                                            intent.putExtra("testUserId", testUserId);
                                            intent.putExtra("examId", examId);
                                            intent.putExtra("position", selectedIndex);
                                            // The detail screen gets the whole course list and the
                                            // selected course index. qtIndex is the tapped
                                            // question's own index, not its row position.
                                            intent.putExtra("firstFromSd", true);
                                            intent.putExtra("qtIndex", questionList.get(position).getQtIndex());
                                            intent.putExtra("courseScoreList", (Serializable) courseScoreList);
                                            intent.putExtra("updateDate", updateDate);
                                            startActivity(intent);
                                        }
                                    });
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(StudyDiacrisis.this);
                                    upScoreRecycler.setLayoutManager(linearLayoutManager);
                                    upScoreRecycler.addItemDecoration(new DividerItemDecoration(StudyDiacrisis.this, DividerItemDecoration.VERTICAL));
                                    upScoreRecycler.setAdapter(questionAdapter);
                                } else {
                                    questionAdapter.notifyDataSetChanged();
                                }
                                // Only the first successful response refreshes the header here.
                                // Later course switches call showCourseScore themselves before or
                                // instead of loading.
                                if (firstLoad) {
                                    firstLoad = false;
                                    showCourseScore(selectedIndex);
                                }
                            } else {
                                questionList.clear();
                                if (null != questionAdapter) {
                                    questionAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // The overlay is hidden after every message 11, whether the response was
                        // usable, unusable or empty.
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    // Sent by the pay-change receiver when payment is needed: a toast is shown and
                    // the activity closes.
                    case 12:
                        Toast.makeText(StudyDiacrisis.this, R.string.need_to_pay_tip, Toast.LENGTH_SHORT)
                                .show();
                        finish();
                        break;
                }
            } catch (Exception ex) {
                Logger.debug("", ex.getLocalizedMessage());
            }
            return false;
        }
    });

    /**
     * Marks course index as the only selected entry, scrolls the tab strip to it and fills the
     * header from that entry. The status tag depends on score divided by total: 72/100 = 0.72 lies
     * between 0.6 and 0.8, so the resource id stays 0 and no tag is shown; 85/100 gives the vote
     * tag and 50/100 the warning tag. A score of 72.0 is shown as "72" because a trailing ".0" is
     * cut off, while 72.5 is kept as it is. When showOrder is set with class rank 3, grade rank 0
     * and joint rank 12, the rank text becomes "班排:3 联排:12", followed by a space and the
     * potential-gain part.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showCourseScore(int index) {
        for (int i = 0; i < courseScoreList.size(); i++) {
            if (i == index) {
                courseScoreList.get(i).setSelected(true);
            } else {
                courseScoreList.get(i).setSelected(false);
            }
        }
        courseRecycler.scrollToPosition(index);
        courseAdapter.notifyDataSetChanged();
        if (null != questionAdapter) {
            questionAdapter.notifyDataSetChanged();
        }
        float scoreF = Float.parseFloat(courseScoreList.get(index).getScore());
        int maxScore = courseScoreList.get(index).getTotalScore();
        int classOrder = courseScoreList.get(index).getClassOrder();
        int unitOrder = courseScoreList.get(index).getUniteOrder();
        int gradeOrder = courseScoreList.get(index).getGradeOrder();
        float potentialScore = courseScoreList.get(index).getPromoteScore();

        // Both operands are converted to float, so this is not integer division; 72/100 gives
        // 0.72, not 0.
        double scoreToTotal = scoreF / maxScore;
        int statusResId = 0;
        if (scoreToTotal > 0.8) {
            statusResId = R.mipmap.s_vote_tag;
        } else if (scoreToTotal < 0.6) {
            statusResId = R.mipmap.s_warning_tag;
        }
        statusImage.setImageResource(statusResId);
        String scoreStr = scoreF + "";
        if (scoreStr.endsWith(".0")) {
            scoreStr = scoreStr.split("\\.")[0];
        }
        scoreText.setText(scoreStr);
        maxScoreText.setText("满分:" + maxScore);

        String potentialStr = potentialScore + "";
        if (potentialStr.endsWith(".0")) {
            potentialStr = potentialStr.split("\\.")[0];
        }
        String orderStr = "";
        if (showOrder) {
            if (classOrder > 0) {
                orderStr = "班排:" + classOrder;
            }
            if (gradeOrder > 0) {
                orderStr += " 年排:" + gradeOrder;
            }
            if (unitOrder > 0) {
                orderStr += " 联排:" + unitOrder;
            }
        }

        String orderInfoStr = "";
        if (!orderStr.isEmpty()) {
            orderInfoStr = orderStr + " ";
        }
        orderInfoStr = orderInfoStr + "可提:" + potentialStr + "分";
        orderInfoText.setText(orderInfoStr);
    }

    /**
     * Opens a dialog with a WebView showing a bundled HTML page that explains the chart. Any
     * dialog still open in the shared dialog field is dismissed first, because the field is then
     * replaced by the new dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showExplainDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = LayoutInflater.from(StudyDiacrisis.this).inflate(R.layout.rs_tip_orderline_chart, null);
        TextView closeText = view.findViewById(R.id.txtClose);
        WebView contentW = view.findViewById(R.id.webContent);
        closeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This reads the field when the user clicks, so it dismisses the dialog created
                // below, which is already assigned by then.
                dialog.dismiss();
            }
        });

        contentW.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors cancel the load and do not proceed.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of an external browser; returning true
                // marks the navigation as handled.
                view.loadUrl(url);
                return true;
            }
        });
        contentW.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        WebSettings webSettings = contentW.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        contentW.loadUrl("file:///android_asset/html/ddtexplain.html");

        AlertDialog.Builder builder = new AlertDialog.Builder(StudyDiacrisis.this);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Runs when the picker is cancelled by its negative button or by a back press or outside
     * touch. It restores the course that was selected when the picker opened, because tapping
     * items in the picker already changed selectedIndex and the header as a preview. Questions
     * held in memory are shown directly; otherwise they are loaded. It relies on dialog having
     * been set by showCoursePicker.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void applyPendingCourse() {
        selectedIndex = pendingCourseIndex;
        courseId = courseScoreList.get(pendingCourseIndex).getCourseId();
        courseName = courseScoreList.get(selectedIndex).getCourseName();
        if (null != courseScoreList.get(pendingCourseIndex).getQuestionEntityList() &&
                !courseScoreList.get(pendingCourseIndex).getQuestionEntityList().isEmpty()) {
            questionList.clear();
            questionList.addAll(courseScoreList.get(pendingCourseIndex).getQuestionEntityList());
            showCourseScore(pendingCourseIndex);
        } else {
            loadScores();
        }
        updateTabStyle("班级");
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Confirms the course tapped in the picker. The overlay is shown and the scroll view returns
     * to the top before either path, and the overlay is hidden again at once when the questions
     * are already in memory. Either way the ranking tab returns to the class view and the picker
     * is closed.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void applySelectedCourse() {
        loadingLayout.setVisibility(View.VISIBLE);
        contentScroll.scrollTo(0, 0);
        if (null != courseScoreList.get(selectedIndex).getQuestionEntityList() &&
                !courseScoreList.get(selectedIndex).getQuestionEntityList().isEmpty()) {
            questionList.clear();
            questionList.addAll(courseScoreList.get(selectedIndex).getQuestionEntityList());
            showCourseScore(selectedIndex);
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadScores();
        }
        updateTabStyle("班级");
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * courseId and courseName are taken again from selectedIndex, so the cache key and the request
     * always match the selected course. A cache hit posts message 11 at once. A miss sends the
     * course, exam and student ids; mainScoreID always comes from the first course entry.
     */
    private void loadScores() {
        try {
            courseId = courseScoreList.get(selectedIndex).getCourseId();
            courseName = courseScoreList.get(selectedIndex).getCourseName();

            String scoreToken = "subjectScore";
            String cacheFileId = examId + "/" + courseName + "/0";
            String cacheResult = AnswerCache.readCache(this, testUserId, cacheFileId, updateDate, scoreToken);
            if (!TextUtils.isEmpty(cacheResult)) {
                scoreJson = cacheResult;
                messageHandler.sendEmptyMessage(11);
            } else {
                JSONObject params = new JSONObject();
                params.put("tokenKey", TokenUtil.getTokenKey(StudyDiacrisis.this));
                params.put("studentID", testUserId);
                params.put("examID", examId);
                params.put("courseID", courseId);
                params.put("courseName", courseName);
                params.put("mainScoreID", courseScoreList.get(0).getMainScoreId());
                params.put("containImg", "0");

                // requestIndex captures the course this request was made for. When the user
                // switches course before the reply arrives, the stale reply is dropped, so it
                // cannot overwrite scoreJson or be stored on the wrong course.
                final int requestIndex = selectedIndex;
                String submitDataUrl = serverUrl + "/Interface/funcForMobil.ashx";
                scoreTask = new NetworkTask(submitDataUrl, "subjectScore", params, "", 300);
                scoreTask.setResultCallback(new NetworkTask.ResultCallback() {
                    public void onResult(String result) {
                        Logger.debug("BBBB", "result:" + result);
                        if (requestIndex != selectedIndex) {
                            return;
                        }
                        scoreJson = result;
                        messageHandler.sendEmptyMessage(11);
                    }
                });
                scoreTask.execute();
            }
        } catch (Exception ex) {
            // Failures while building the request hide the overlay here. A network reply that
            // never arrives leaves the overlay as the caller set it.
            loadingLayout.setVisibility(View.GONE);
            Logger.debug("", ex.getLocalizedMessage());
        }
    }

    /**
     * Builds the course picker as a five-column grid over the same courseScoreList the tab strip
     * uses, so selection flags are shared. Tapping an item only previews it by updating
     * selectedIndex and the header. The positive button commits it through applySelectedCourse,
     * while the negative button, back press or outside touch revert through applyPendingCourse.
     * The dialog is stored in the shared dialog field, which both apply methods dismiss.
     */
    private void showCoursePicker() {
        View view = LayoutInflater.from(StudyDiacrisis.this).inflate(R.layout.rcustom_dialog_layout, null);
        Button dismissButton = view.findViewById(R.id.positiveButton);
        Button cancelButton = view.findViewById(R.id.negativeButton);
        RecyclerView dialogRecycler = view.findViewById(R.id.recyclerViewDialog);

        courseDialogAdapter = new CourseDialogAdapter(this, courseScoreList);
        courseDialogAdapter.setOnItemClickListener(new CourseDialogAdapter.ItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            public void onItemClick(View view, int position) {
                selectedIndex = position;
                courseId = courseScoreList.get(position).getCourseId();
                courseName = courseScoreList.get(position).getCourseName();
                showCourseScore(position);
                courseDialogAdapter.notifyDataSetChanged();
            }
        });
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 5);
        ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);

        dialogRecycler.setLayoutManager(layoutManager);
        dialogRecycler.setAdapter(courseDialogAdapter);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                applySelectedCourse();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                applyPendingCourse();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(StudyDiacrisis.this);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                applyPendingCourse();
            }
        });
        dialog.show();
    }

    /**
     * Setup order matters. The Intent extras must give a non-empty courseScoreList, because index
     * 0 is read here and again later outside the try block. Views are looked up next, then the
     * listeners, the course strip, the initial class tab and the pay receiver are set up, and the
     * first load runs last. The earlier empty lists are replaced by the Intent's list. Only
     * questionList keeps its own object, which the question adapter later wraps.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void initView() {
        try {
            firstLoad = true;
            examScoreMap = new HashMap();
            courseScoreList = new ArrayList();
            questionList = new ArrayList();
            examList = new ArrayList();
            courseScoreList = (List<CourseScoreEntity>) getIntent().getSerializableExtra("courseScoreList");
            examList = (List) getIntent().getSerializableExtra("examList");
            serverUrl = getIntent().getStringExtra("studyServerUrl");
            testUserId = getIntent().getStringExtra("testUserId");
            examId = getIntent().getStringExtra("examId");
            showOrder = getIntent().getBooleanExtra("isShowOrder", false);
            updateDate = getIntent().getStringExtra("updateDate");
            analysisMode = getIntent().getBooleanExtra("isAnalysis", false);
            // An empty string keeps the cache key free of the literal "null".
            if (updateDate == null) {
                updateDate = "";
            }
            courseId = courseScoreList.get(0).getCourseId();
            courseName = courseScoreList.get(0).getCourseName();
            if (null != examList && !examList.isEmpty()) {
                // Without exam history, examScoreMap stays the empty map set above, and
                // updateTabStyle then draws charts with no data.
                examScoreMap = MarkMsgParser.buildCourseScoreMap(examList, examId);
            }
        } catch (Exception ex) {
            Logger.debug("", ex.getLocalizedMessage());
        }

        loadingLayout = findViewById(R.id.layoutMash);
        courseRecycler = findViewById(R.id.recyclerViewCourse);
        upScoreRecycler = findViewById(R.id.recyclerViewUpScore);
        backImage = findViewById(R.id.imgBack);
        contentScroll = findViewById(R.id.scrollView);
        showCourseImage = findViewById(R.id.imgShowCourse);
        scoreText = findViewById(R.id.txtScore);
        maxScoreText = findViewById(R.id.txtMaxScore);
        statusImage = findViewById(R.id.imgStatus);
        orderInfoText = findViewById(R.id.txtOrderInfo);
        orderTrendLayout = findViewById(R.id.llOrderTrend);
        orderTipImage = findViewById(R.id.imgTipOrderLine);
        classOrderButton = findViewById(R.id.btnClassOrder);
        gradeOrderButton = findViewById(R.id.btnGradeOrder);
        uniteOrderButton = findViewById(R.id.btnUniteOrder);

        titleText = findViewById(R.id.txtQtTile);
        explainImage = findViewById(R.id.imgQtExplain);
        evaluateText = findViewById(R.id.txtEvaluate);

        if (analysisMode) {
            titleText.setText("学科诊断");
            evaluateText.setVisibility(View.VISIBLE);
            explainImage.setVisibility(View.GONE);
        } else {
            titleText.setText("得分详情");
            evaluateText.setVisibility(View.GONE);
            explainImage.setVisibility(View.VISIBLE);
        }

        upScoreRecycler.setNestedScrollingEnabled(false);
        // The joint-exam tab button is only offered when rankings are shown.
        if (showOrder) {
            uniteOrderButton.setVisibility(View.VISIBLE);
        } else {
            uniteOrderButton.setVisibility(View.GONE);
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Before opening the picker, the currently selected course is recorded as
        // pendingCourseIndex so that cancelling can return to it. The first selected entry found
        // wins; if none is selected, the previous value is kept.
        showCourseImage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            public void onClick(View v) {
                for (int i = 0; i < courseScoreList.size(); i++) {
                    if (courseScoreList.get(i).isSelected()) {
                        pendingCourseIndex = i;
                        break;
                    }
                }
                showCoursePicker();
            }
        });
        classOrderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateTabStyle("班级");
            }
        });
        gradeOrderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateTabStyle("年级");
            }
        });
        uniteOrderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateTabStyle("联考");
            }
        });
        orderTipImage.setVisibility(View.GONE);
        orderTipImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExplainDialog();
            }
        });

        // Course 0 starts selected to match courseId and courseName set above and the first
        // loadScores call.
        courseScoreList.get(0).setSelected(true);
        courseAdapter = new CourseScoreAdapter(this, courseScoreList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        courseRecycler.setLayoutManager(linearLayoutManager);
        courseRecycler.setHasFixedSize(true);
        courseRecycler.setAdapter(courseAdapter);
        // Switching course through the tab strip updates the header at once and then uses the
        // stored questions or loads them. With stored questions the overlay is hidden directly;
        // this click does not show the overlay itself.
        courseAdapter.setOnItemClickListener(new CourseScoreAdapter.ItemClickListener() {
            public void onItemClick(View view, int position) {
                List<CourseDiacrisisEntity> qtList = new ArrayList<>();
                qtList = courseScoreList.get(position).getQuestionEntityList();
                contentScroll.scrollTo(0, 0);
                selectedIndex = position;
                showCourseScore(selectedIndex);
                courseId = courseScoreList.get(position).getCourseId();
                courseName = courseScoreList.get(position).getCourseName();
                if (null == qtList || qtList.isEmpty()) {
                    loadScores();
                } else {
                    questionList.clear();
                    questionList.addAll(qtList);
                    courseAdapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                }
                updateTabStyle("班级");
            }
        });

        // Draws the initial chart for course 0 on the class view before any scores have loaded,
        // since chart data comes from examScoreMap and not from the score response.
        updateTabStyle("班级");

        // Listens for the pay-change action and posts message 12 only when the isNeedToPay extra
        // is true. A broadcast without extras throws inside requireNonNull.
        payChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.es.bbc.pay.changed")) {
                    Bundle extras = intent.getExtras();
                    boolean isNeedToPay = Objects.requireNonNull(extras).getBoolean("isNeedToPay", false);
                    String payTag = UUID.randomUUID().toString();
                    if (isNeedToPay) {
                        messageHandler.sendEmptyMessage(12);
                    }
                }
            }
        };
        registerPayReceiver();

        loadScores();
    }

    /**
     * Registered once from initView and unregistered in onDestroy.
     */
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.es.bbc.pay.changed");
        registerReceiver(payChangedReceiver, filter);
    }

    /**
     * Highlights one of the three ranking buttons and rebuilds the chart area from scratch. "班级"
     * selects the class button and "年级" the grade button, and any other value selects the joint
     * button. When showOrder is set, a 220dp ranking-trend chart is drawn from the matching
     * OrderTrendEntity's order list and max Y value. Otherwise a 400dp score chart is drawn from
     * the level lines given by DifficultyHelper and the entity's line-chart points.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void updateTabStyle(String viewType) {
        if (viewType.equals("班级")) {
            classOrderButton.setBackgroundResource(R.color.head_title_bg);
            classOrderButton.setTextColor(getResources().getColor(R.color.white));
            gradeOrderButton.setBackgroundResource(R.drawable.bg_blue_edge);
            gradeOrderButton.setTextColor(getResources().getColor(R.color.black));
            uniteOrderButton.setBackgroundResource(R.drawable.bg_blue_edge);
            uniteOrderButton.setTextColor(getResources().getColor(R.color.black));
        } else if (viewType.equals("年级")) {
            gradeOrderButton.setBackgroundResource(R.color.head_title_bg);
            gradeOrderButton.setTextColor(getResources().getColor(R.color.white));
            classOrderButton.setBackgroundResource(R.drawable.bg_blue_edge);
            classOrderButton.setTextColor(getResources().getColor(R.color.black));
            uniteOrderButton.setBackgroundResource(R.drawable.bg_blue_edge);
            uniteOrderButton.setTextColor(getResources().getColor(R.color.black));
        } else {
            uniteOrderButton.setBackgroundResource(R.color.head_title_bg);
            uniteOrderButton.setTextColor(getResources().getColor(R.color.white));
            gradeOrderButton.setBackgroundResource(R.drawable.bg_blue_edge);
            gradeOrderButton.setTextColor(getResources().getColor(R.color.black));
            classOrderButton.setBackgroundResource(R.drawable.bg_blue_edge);
            classOrderButton.setTextColor(getResources().getColor(R.color.black));
        }

        // Old chart views are removed because every call creates a new chart view instead of
        // updating the existing one.
        orderTrendLayout.removeAllViews();
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics give the full display width in pixels, which is passed to the trend chart
        // for its drawing.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int screenWidth = dm.widthPixels;
        if (showOrder) {
            orderTipImage.setVisibility(View.GONE);
            int screenPx = DisplayUtil.dp2px(this, 220.0f);
            orderTrendChart = new OrderTrendChartView(this);
            orderTrendChart.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    screenPx));
            Set<Map.Entry<String, CourseScoreEntity>> entrySet = examScoreMap.entrySet();
            // Only the entry whose key equals the current courseName is used, and the loop stops
            // after it. When nothing matches, the chart is added without setTrendData being
            // called.
            for (Map.Entry<String, CourseScoreEntity> entry : entrySet) {
                String entryKey = entry.getKey();
                if (!courseName.equals(entryKey)) {
                    continue;
                }
                CourseScoreEntity courseScoreEntity = entry.getValue();
                List orderList = new ArrayList();
                int rangeMax = 0;
                if (viewType.equals("班级")) {
                    OrderTrendEntity classOrderEntity = courseScoreEntity.getClassOrderTrend();
                    rangeMax = classOrderEntity.getMaxY();
                    orderList.addAll(0, classOrderEntity.getOrderList());
                } else if (viewType.equals("年级")) {
                    OrderTrendEntity gradeOrderEntity = courseScoreEntity.getGradeOrderTrend();
                    rangeMax = gradeOrderEntity.getMaxY();
                    orderList.addAll(0, gradeOrderEntity.getOrderList());
                } else {
                    OrderTrendEntity unitOrderEntity = courseScoreEntity.getUnitOrderTrend();
                    rangeMax = unitOrderEntity.getMaxY();
                    orderList.addAll(0, unitOrderEntity.getOrderList());
                }
                orderTrendChart.setTrendData(screenWidth, screenPx, orderList, rangeMax);
                break;
            }
            orderTrendLayout.addView(orderTrendChart);
        } else {
            orderTipImage.setVisibility(View.VISIBLE);
            int screenPx = DisplayUtil.dp2px(this, 400.0f);
            testScoreChart = new ScoreChartView(this);
            testScoreChart.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    screenPx));
            List lineList = new ArrayList();
            lineList = DifficultyHelper.getLineList();
            List<Test_Entity> scoreList = new ArrayList<>();
            Set<Map.Entry<String, CourseScoreEntity>> entrySet = examScoreMap.entrySet();
            for (Map.Entry<String, CourseScoreEntity> entry : entrySet) {
                String entryKey = entry.getKey();
                OrderTrendEntity viewTrend;
                if (!courseName.equals(entryKey)) {
                    continue;
                }
                CourseScoreEntity viewScoreEntity = entry.getValue();
                if (viewType.equals("班级")) {
                    viewTrend = viewScoreEntity.getClassOrderTrend();
                    if (null != viewTrend && !viewTrend.getLvLineChartList().isEmpty()) {
                        scoreList.addAll(0, viewTrend.getLvLineChartList());
                    }
                } else if (viewType.equals("年级")) {
                    viewTrend = viewScoreEntity.getGradeOrderTrend();
                    if (null != viewTrend && !viewTrend.getLvLineChartList().isEmpty()) {
                        scoreList.addAll(0, viewTrend.getLvLineChartList());
                    }
                } else {
                    viewTrend = viewScoreEntity.getUnitOrderTrend();
                    if (null != viewTrend && !viewTrend.getLvLineChartList().isEmpty()) {
                        scoreList.addAll(0, viewTrend.getLvLineChartList());
                    }
                }
                break;
            }
            // Only the last point gets a wave status. With one point it is compared against null,
            // and with several points it is compared with the point before it. For example, with
            // three points, index 1 and index 2 are compared and the result is set on index 2.
            if (scoreList.size() == 1) {
                Test_Entity currTestElement = scoreList.get(0);
                String waveStatus = DifficultyHelper.getWaveStatus(null, currTestElement);
                scoreList.get(0).setStatus(waveStatus);
            } else if (scoreList.size() > 1) {
                String waveStatus = DifficultyHelper.getWaveStatus(scoreList.get(scoreList.size() - 2), scoreList.get(scoreList.size() - 1));
                scoreList.get(scoreList.size() - 1).setStatus(waveStatus);
            }
            testScoreChart.setScoreData(lineList, scoreList);
            orderTrendLayout.addView(testScoreChart);
        }
    }

    /**
     * The activity is registered with ActivityCollector before initView, which then reads the
     * Intent and starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_diacrisis);
        ActivityCollector.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that is still running is cancelled. The receiver is unregistered whenever it
        // was created, which requires that initView got as far as registering it.
        if (scoreTask != null && !scoreTask.isCancelled() && scoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            scoreTask.cancel(true);
            scoreTask = null;
        }
        if (null != payChangedReceiver) {
            unregisterReceiver(payChangedReceiver);
        }
    }
}
