/*
 * Shows one student's scored exam question by question for a chosen course: the question image,
 * the student's answer-card scans, the solution method and the reference answer, plus score and
 * difficulty text. initViews reads the intent extras and calls loadAnswerAnalysis, which takes
 * score JSON from AnswerCache or a subjectScore request. Handler message 11 parses that JSON into
 * diacrisisList, caches it and calls loadStudentPaper, whose paper JSON reaches parsePaperJson
 * through message 18. refreshQuestionDetail fills the text for the selected card, builds the image
 * URLs and registers one-shot layout listeners. Those listeners post messages 12 to 16, which
 * start Glide loads that try a cached file before the URL. All these steps share the activity's
 * fields, so URLs, files and sizes describe only the current course and question.
 */
package com.es.es_edu.ui.study.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.study.CourseDiacrisisEntity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.teacher.DisplayStudyImgActivity;

import cache.AnswerCache;
import b3.TokenUtil;
import adapter.QuestionCardAdapter;
import n5.ActivityCollector;
import n5.DeviceUtils;
import common.SpaceItemDecoration;
import o3.Logger;
import q2.UserSession;
import q5.ApiRequestTask;
import config.BaseUrlProvider;
import parser.MarkMsgParser;
import helper.DifficultyHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 学生成绩试卷明细界面
 */
public class AnswerAnalysisDtl extends AppCompatActivity {

    /**
     * View references found once in initViews; the five image views each sit in a matching
     * container layout whose measured width drives image sizing.
     */
    private ImageView backImage;
    private Spinner courseSpinner;
    private RecyclerView recyclerView;
    private ImageView paperImage, myAnswer0Image, myAnswer1Image, answerImage;
    private ImageView methodImage, answerStatusImage;
    private TextView scoreText, upScoreText, difficultyText;
    private TextView knowledgeText, showMyPaperText;
    private TextView answerStatusText;
    private RelativeLayout loadingLayout;
    private LinearLayout paperLayout, methodLayout, answerLayout, myAnswerLayout0, myAnswerLayout1, unfoldAnswerLayout;
    private RelativeLayout refreshLayout;
    private CardView cardView;

    /**
     * One entry per course, taken from the intent. After message 11 parses a course, the entry at
     * position keeps a copy of its question list, so reselecting that course in the spinner skips
     * the score request.
     */
    private List<CourseScoreEntity> courseScoreList = null;

    /** 题卡适配器 */
    private QuestionCardAdapter adapter = null;

    /**
     * When true, the first refreshQuestionDetail selects the card whose label equals qtIndex and
     * scrolls the strip to it. It is cleared in the same branch that does that scroll.
     */
    private boolean firstFromSd;
    /**
     * Passed to AnswerCache with every read and write of cached score and paper JSON.
     */
    private String updateDate;

    /**
     * Whether the show-my-paper prompt has already been revealed for the current course. While
     * false, a non-refresh loadStudentPaper with nothing cached only reveals the prompt and sends
     * no request. A course change resets it.
     */
    private boolean paperShown;

    /**
     * Raw ArrayAdapter over courseScoreList, driving the course spinner.
     */
    private ArrayAdapter courseSpinnerAdapter = null;

    /**
     * The list object given to the card adapter in initViews. After that it is cleared and
     * refilled in place, never reassigned.
     */
    private List<CourseDiacrisisEntity> diacrisisList = null;

    /**
     * Set by a course change so the next refresh scrolls the card strip back to the first card. A
     * card tap clears it.
     */
    private boolean scrollToStart;
    /**
     * Set by parsePaperJson when a non-empty paper response had no front image. While it is set,
     * showMyPaper shows an alert instead of loading. A course change resets it.
     */
    private boolean noAnswerCard;
    /**
     * Index into courseScoreList of the course shown in the spinner. The spinner listener's
     * parameter of the same name shadows it.
     */
    private int position = 0;

    /**
     * 当前选中的题目位置
     */
    private int questionIndex = 0;
    /**
     * Question label passed by the caller. It is read only while firstFromSd is true, to pick the
     * initial card.
     */
    private String qtIndex = "";

    /**
     * Natural pixel size of the last paper bitmap, handed to the preview screen. It stays 0 until
     * a load succeeds.
     */
    private int paperWidth = 0, paperHeight = 0;
    /**
     * Natural sizes of the answer-card front and back bitmaps. A course change resets them to 0.
     */
    private int myAnswer0Width = 0, myAnswer1Width = 0, myAnswer0Height = 0, myAnswer1Height = 0;
    /**
     * Natural sizes of the method and reference-answer bitmaps, handed to the preview screen.
     */
    private int methodWidth = 0, methodHeight = 0, rightAnswerWidth = 0, rightAnswerHeight = 0;

    /**
     * Holds only the most recent request, because each score or paper request overwrites it.
     * onDestroy cancels whatever it holds.
     */
    private ApiRequestTask requestTask = null;
    /**
     * Server root from the intent. It is the request endpoint prefix and is prepended to relative
     * image paths.
     */
    private String studyServerUrl = "";
    private String testUserId = "";
    private String examId = "", courseId = "";
    private String courseName = "";
    private String cachedScoreJson = "";

    /**
     * Shared by all five image loads: an error placeholder plus full disk caching.
     */
    private RequestOptions glideOptions = null;

    /**
     * URLs for the current question. paper, method and answer are rebuilt by
     * refreshQuestionDetail, and the two answer-card URLs come from parsePaperJson. An empty
     * string means no image.
     */
    private String paperImageUrl = "", myAnswer0Url = "", myAnswer1Url = "";
    private String methodUrl = "", answerUrl = "";

    /**
     * Local cached copies looked up by the handler once a container is measured. They are null
     * before that and are reset whenever the question or course changes.
     */
    private File paperFile = null, myAnswer0File = null, myAnswer1File = null;
    private File methodFile = null, answerFile = null;

    /**
     * Container widths recorded by the layout listeners. Bitmaps wider than 200 px are scaled to
     * fill these widths.
     */
    private int paperContainerWidth = 0;
    private int myAnswer0ContainerWidth = 0, myAnswer1ContainerWidth = 0;
    private int methodContainerWidth = 0, answerContainerWidth = 0;

    /**
     * Closes the screen when a pay-changed broadcast carries isNeedToPay true. Registered at the
     * end of initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver payReceiver = null;

    /**
     * Rebuilt on every showAlert call.
     */
    private AlertDialog.Builder alertBuilder = null;

    /**
     * Supplies the CityCode sent with the getStudentPaper request.
     */
    private UserSession cityHelper = null;

    /**
     * Raw paper JSON, from cache or a getStudentPaper response, consumed by parsePaperJson through
     * message 18.
     */
    private String paperJson = "";

    /**
     * Runs the view work posted by request callbacks, layout listeners and the receiver as message
     * codes. 11 means score JSON is ready, 12 to 16 mean a container was measured and its image
     * can load, 17 closes the screen, and 18 means paper JSON is ready. An exception inside any
     * case is logged and otherwise ignored.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 11:
                        loadingLayout.setVisibility(View.GONE);

                        // An empty result means neither the cache nor the request gave data. Only
                        // the refresh card is shown, and tapping it calls loadAnswerAnalysis
                        // again.
                        if (TextUtils.isEmpty(cachedScoreJson)) {
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);

                            List markMsgEntityListS = new ArrayList();
                            markMsgEntityListS = MarkMsgParser.parseMarkMsgList(cachedScoreJson);

                            // The first parsed entry's msg carries the request status. Only the
                            // text "true" goes on to parse questions; anything else shows a toast
                            // and leaves the current list unchanged.
                            if (markMsgEntityListS != null && ((MarkMsgEntity) markMsgEntityListS.get(0)).getMsg().equals("true")) {
                                List diacrisisList = new ArrayList();

                                Log.e("AAAA", "==================================【作答】mResult:" + cachedScoreJson);
                                Log.e("AAAA", "==================================【作答】studyServerUrl: " + studyServerUrl);

                                diacrisisList = MarkMsgParser.parseCourseDiacrisisList(cachedScoreJson,
                                        true, false, studyServerUrl, true);

                                // The local list declared above shadows the field, so the field is
                                // reached through AnswerAnalysisDtl.this. Refilling it in place
                                // lets the adapter, which holds this list, show the new questions.
                                AnswerAnalysisDtl.this.diacrisisList.clear();
                                AnswerAnalysisDtl.this.diacrisisList.addAll(0, diacrisisList);

                                // 将试题诊断结果存入缓存
                                String identifier = examId + "/" + courseName + "/1";

                                // Uses the key examId/courseName/1, the same one
                                // loadAnswerAnalysis reads, so a later load of this course takes
                                // the cached path. Both result branches are empty, so the outcome
                                // does not change what follows.
                                String cacheResult = AnswerCache.cacheJson(AnswerAnalysisDtl.this, updateDate,
                                        testUserId, identifier, "subjectScore", cachedScoreJson);

                                if (!TextUtils.isEmpty(cacheResult) && cacheResult.equals("CACHE_SUCCESS")) {
                                    //  缓存成功
                                } else if (cacheResult.equals("ALREADY_CACHED")) {
                                    //  已经缓存
                                }

                                // A copy, not the live list, is stored on the course entry, so
                                // later clear-and-refill of diacrisisList does not empty it.
                                courseScoreList.get(position).setQuestionEntityList(new ArrayList<>(AnswerAnalysisDtl.this.diacrisisList));
                                adapter.notifyDataSetChanged();

                                // With refresh false, a cached paper is parsed. Otherwise the
                                // first call for a course only reveals the show-my-paper prompt
                                // and draws the question detail.
                                loadStudentPaper(false);
                            } else {
                                Toast.makeText(AnswerAnalysisDtl.this, "无数据!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 12:
                        // Reached once the paper container has a width. With a URL, AnswerCache
                        // maps it to a local file, and an existing file is loaded before the
                        // network. With no URL, loadPaperImage(false) still runs with the empty
                        // URL.
                        if (!TextUtils.isEmpty(paperImageUrl)) {
                            paperFile = AnswerCache.getImageFile(AnswerAnalysisDtl.this, testUserId,
                                    paperImageUrl, false);

                            if (paperFile.exists()) {
                                loadPaperImage(true);
                            } else {
                                loadPaperImage(false);
                            }
                        } else {
                            loadPaperImage(false);
                        }
                        break;
                    // Same cache-then-URL choice for the answer-card front. loadMyAnswer0Image
                    // does nothing when both the URL and the file are absent.
                    case 13:
                        if (!TextUtils.isEmpty(myAnswer0Url)) {
                            myAnswer0File = AnswerCache.getImageFile(AnswerAnalysisDtl.this, testUserId,
                                    myAnswer0Url, false);

                            if (myAnswer0File.exists()) {
                                loadMyAnswer0Image(true);
                            } else {
                                loadMyAnswer0Image(false);
                            }
                        } else {
                            loadMyAnswer0Image(false);
                        }
                        break;
                    // Same choice for the answer-card back, which has a URL only when the paper
                    // JSON had a non-empty aImg1.
                    case 14:
                        if (!TextUtils.isEmpty(myAnswer1Url)) {
                            myAnswer1File = AnswerCache.getImageFile(AnswerAnalysisDtl.this, testUserId,
                                    myAnswer1Url, false);

                            if (myAnswer1File.exists()) {
                                loadMyAnswer1Image(true);
                            } else {
                                loadMyAnswer1Image(false);
                            }
                        } else {
                            loadMyAnswer1Image(false);
                        }
                        break;
                    // Same choice for the reference-answer image.
                    case 15:
                        if (!TextUtils.isEmpty(answerUrl)) {
                            answerFile = AnswerCache.getImageFile(AnswerAnalysisDtl.this, testUserId,
                                    answerUrl, false);

                            if (answerFile.exists()) {
                                loadAnswerImage(true);
                            } else {
                                loadAnswerImage(false);
                            }
                        } else {
                            loadAnswerImage(false);
                        }
                        break;
                    // Same choice for the solution-method image.
                    case 16:
                        if (!TextUtils.isEmpty(methodUrl)) {
                            methodFile = AnswerCache.getImageFile(AnswerAnalysisDtl.this, testUserId,
                                    methodUrl, false);

                            if (methodFile.exists()) {
                                loadMethodImage(true);
                            } else {
                                loadMethodImage(false);
                            }
                        } else {
                            loadMethodImage(false);
                        }
                        break;
                    // Posted by payReceiver when payment is required.
                    case 17:
                        finish();
                        break;
                    // Posted by loadStudentPaper once paper JSON is available, from cache or
                    // network.
                    case 18:
                        parsePaperJson();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.d("", e.getLocalizedMessage());
            }
            return false;
        }
    });

    /**
     * 加载主屏
     */
    private void initViews() {
        // 开启硬件加速
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Created before loadStudentPaper can run, since that method reads the city code from it.
        cityHelper = new UserSession(this);

        glideOptions = new RequestOptions()
                .error(R.mipmap.load_img_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Replaced below by the caller's list. The empty list only covers the time before the
        // intent is read.
        courseScoreList = new ArrayList<>();
        diacrisisList = new ArrayList<>();

        // 读取页面参数
        studyServerUrl = getIntent().getStringExtra("studyServerUrl");
        testUserId = getIntent().getStringExtra("testUserId");
        examId = getIntent().getStringExtra("examId");
        position = getIntent().getIntExtra("position", 0);
        firstFromSd = getIntent().getBooleanExtra("firstFromSd", false);
        qtIndex = getIntent().getStringExtra("qtIndex");
        updateDate = getIntent().getStringExtra("updateDate");
        // The caller must pass a non-empty list and a valid position, because the two lookups
        // below index into it right away.
        courseScoreList = (List) getIntent().getSerializableExtra("courseScoreList");
        courseId = courseScoreList.get(position).getCourseId();
        courseName = courseScoreList.get(position).getCourseName();

        backImage = findViewById(R.id.imgBack);
        courseSpinner = findViewById(R.id.spinnerCourse);
        recyclerView = findViewById(R.id.recyclerView);
        paperImage = findViewById(R.id.imgPaper);
        scoreText = findViewById(R.id.txtScore);
        upScoreText = findViewById(R.id.txtUpScore);
        difficultyText = findViewById(R.id.txtDifficulty);
        knowledgeText = findViewById(R.id.txtKnowledge);
        myAnswer0Image = findViewById(R.id.imgMyAnswer0);
        myAnswer1Image = findViewById(R.id.imgMyAnswer1);
        answerImage = findViewById(R.id.imgAnswer);
        unfoldAnswerLayout = findViewById(R.id.llUnfoldAnswer);
        answerStatusImage = findViewById(R.id.imgAswStatus);
        answerStatusText = findViewById(R.id.txtAswStatus);
        methodImage = findViewById(R.id.imgMethod);
        loadingLayout = findViewById(R.id.layoutMash);
        showMyPaperText = findViewById(R.id.txtShowMyPaper);
        paperLayout = findViewById(R.id.llImgPaperP);
        methodLayout = findViewById(R.id.llImgMethodP);
        answerLayout = findViewById(R.id.llImgAnswerP);
        myAnswerLayout0 = findViewById(R.id.llImgMyAnswerP0);
        myAnswerLayout1 = findViewById(R.id.llImgMyAnswerP1);

        // The back side and the show-paper prompt stay hidden until parsePaperJson or
        // loadStudentPaper decides they apply.
        myAnswerLayout1.setVisibility(View.GONE);
        showMyPaperText.setVisibility(View.GONE);

        // The adapter is given diacrisisList itself, which is why the list is only ever modified
        // in place.
        adapter = new QuestionCardAdapter(AnswerAnalysisDtl.this, diacrisisList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AnswerAnalysisDtl.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Adds 10 units of spacing between cards in the horizontal strip.
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(adapter);

        // 题卡切换监听
        adapter.setOnCardClickListener(new QuestionCardAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(View view, int position) {
                // A card tap makes that card current. Clearing scrollToStart keeps the strip where
                // the user left it, and the refresh redraws the details and reloads the images for
                // that question.
                questionIndex = position;
                scrollToStart = false;
                refreshQuestionDetail();
            }
        });

        // 试题图监听
        paperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePreview("questionPaper");
            }
        });

        // 我的答案1监听
        myAnswer0Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePreview("myAnswer0");
            }
        });

        // 我的答案2监听
        myAnswer1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePreview("myAnswer1");
            }
        });

        // 参考方法监听
        methodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePreview("method");
            }
        });

        // 正确答案监听
        answerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePreview("rightAsw");
            }
        });

        // 返回按钮
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 显示隐藏答案解析
        unfoldAnswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the reference answer between hidden and shown, with matching arrow icon
                // and label. loadAnswerImage resets the toggle to hidden for each question.
                if (answerImage.isShown()) {
                    answerImage.setVisibility(View.GONE);
                    answerStatusImage.setImageResource(R.mipmap.s_unfold_n);
                    answerStatusText.setText("展开");
                } else {
                    answerImage.setVisibility(View.VISIBLE);
                    answerStatusImage.setImageResource(R.mipmap.s_unfold_f);
                    answerStatusText.setText("隐藏");
                }
            }
        });

        // The spinner lists the same CourseScoreEntity objects, so each row's text comes from that
        // class's toString.
        courseSpinnerAdapter = new ArrayAdapter<CourseScoreEntity>(AnswerAnalysisDtl.this,
                R.layout.spinner_white_item, courseScoreList);

        courseSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_white_stytle);

        courseSpinner.setAdapter(courseSpinnerAdapter);
        // The incoming position is selected without animation before the listener below is
        // attached.
        courseSpinner.setSelection(position, false);

        // 科目状态监听(添加控件后加载该事件)
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (recyclerView != null) {
                    recyclerView.stopScroll();
                }

                // The callback parameter shadows the field, so the field is written through the
                // qualified name.
                AnswerAnalysisDtl.this.position = position;

                courseId = courseScoreList.get(AnswerAnalysisDtl.this.position).getCourseId();
                courseName = courseScoreList.get(AnswerAnalysisDtl.this.position).getCourseName();

                // Takes the course's stored questions. An empty list means this course has not
                // been loaded yet, which decides the branch at the end.
                diacrisisList.clear();
                diacrisisList.addAll(0,
                        courseScoreList.get(AnswerAnalysisDtl.this.position).getQuestionEntityList());

                questionIndex = 0;
                scrollToStart = true;

                // Clears every URL, file and flag tied to the previous course, so the handler and
                // the preview cannot show its pictures. The answer-card views are blanked and
                // hidden until parsePaperJson finds images for the new course.
                paperImageUrl = "";
                myAnswer0Url = "";
                myAnswer1Url = "";
                methodUrl = "";
                answerUrl = "";

                paperFile = null;
                myAnswer0File = null;
                myAnswer1File = null;
                methodFile = null;
                answerFile = null;
                paperShown = false;
                noAnswerCard = false;

                myAnswer0Image.setImageResource(0);
                myAnswer1Image.setImageResource(0);

                myAnswerLayout0.setVisibility(View.GONE);
                myAnswerLayout1.setVisibility(View.GONE);

                myAnswer0ContainerWidth = 0;
                myAnswer1ContainerWidth = 0;

                // Re-enables the prompt, which parsePaperJson disables once a front image is
                // found.
                showMyPaperText.setEnabled(true);

                myAnswer0Width = 0;
                myAnswer1Width = 0;
                myAnswer0Height = 0;
                myAnswer1Height = 0;

                // A course without stored questions fetches its score analysis. A course already
                // loaded goes straight to the student-paper step, which in turn redraws the first
                // card.
                if (AnswerAnalysisDtl.this.diacrisisList == null ||
                        AnswerAnalysisDtl.this.diacrisisList.size() == 0) {
                    loadAnswerAnalysis();
                } else {
                    loadStudentPaper(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        // Reacts only to the pay-changed action. When isNeedToPay is true it posts message 17, so
        // finish runs through the handler.
        payReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.es.bbc.pay.changed")) {
                    Bundle bundle = intent.getExtras();
                    boolean isNeedToPay = bundle.getBoolean("isNeedToPay", false);
                    String orderId = UUID.randomUUID().toString();

                    if (isNeedToPay) {
                        handler.sendEmptyMessage(17);
                    }
                }
            }
        };
        // The loading mask stays up until message 11 hides it, or until a request setup error
        // does.
        loadingLayout.setVisibility(View.VISIBLE);

        refreshLayout=findViewById(R.id.llRefresh);
        cardView=findViewById(R.id.cardView1);

        // Retry card: shows the mask again and repeats the score load.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadAnswerAnalysis();
            }
        });

        // The receiver is registered before the first load, and onDestroy unregisters it.
        registerPayReceiver();

        loadAnswerAnalysis();
    }

    /**
     * 刷新题目详情
     */
    private void refreshQuestionDetail() {
        // Marks exactly one card as selected. On the first pass with firstFromSd and a qtIndex,
        // the card with that label is selected and questionIndex moves to it. If no label matches,
        // every card is left unselected while questionIndex keeps its value.
        for (int i = 0; i < diacrisisList.size(); i++) {
            if (firstFromSd && !TextUtils.isEmpty(qtIndex)) {
                // 第一次进入时按传入的题号设置每道题的选中状态
                if (diacrisisList.get(i).getQtIndex().equals(qtIndex)) {
                    questionIndex = i;
                    diacrisisList.get(i).setSelected(true);
                } else {
                    diacrisisList.get(i).setSelected(false);
                }
            } else {
                if (i == questionIndex) {
                    diacrisisList.get(i).setSelected(true);
                } else {
                    diacrisisList.get(i).setSelected(false);
                }
            }
        }

        // A course change scrolls to the first card. The first entry from the caller scrolls once
        // to the matched card and then clears firstFromSd.
        if (scrollToStart) {
            recyclerView.scrollToPosition(0);
        } else if (firstFromSd) {
            recyclerView.scrollToPosition(questionIndex);
            firstFromSd = false;
        }

        adapter.notifyDataSetChanged();

        // These values come from the selected question. The local qtIndex shadows the field, so
        // the field is untouched here.
        String qtIndex = diacrisisList.get(questionIndex).getQtIndex();
        float scoreNum = diacrisisList.get(questionIndex).getScore();
        String score = scoreNum + "";
        String fullScoreNum = diacrisisList.get(questionIndex).getMaxScore() + "";
        String preScoreNum = diacrisisList.get(questionIndex).getForecast() + "";
        String upScoreNum = diacrisisList.get(questionIndex).getUpScore() + "";
        String difficulty = diacrisisList.get(questionIndex).getDifficulty();
        String cognition = diacrisisList.get(questionIndex).getCognitionRange();
        String kLPoint = diacrisisList.get(questionIndex).getKnowledge();
        String studentAbility = diacrisisList.get(questionIndex).getAbility();

        // Any value whose text ends with ".0" keeps only the digits before the first dot. For
        // example, 5.0 becomes "5", and 4.5 stays "4.5".
        if(score.endsWith(".0")){
            String[] lineSplit = score.split("\\.");
            score=lineSplit[0];
        }

        if(fullScoreNum.endsWith(".0")){
            String[] lineSplit =fullScoreNum .split("\\.");
            fullScoreNum =lineSplit[0];
        }

        if(preScoreNum.endsWith(".0")){
            String[] lineSplit =preScoreNum .split("\\.");
            preScoreNum =lineSplit[0];
        }

        if(upScoreNum.endsWith(".0")){
            String[] lineSplit = upScoreNum.split("\\.");
            upScoreNum =lineSplit[0];
        }

        // Example: score 4.5 with a maximum of 10.0 shows 得4.5分;满分10分;.
        scoreText.setText("得" + score + "分;满分" + fullScoreNum + "分;");

        diacrisisList.get(questionIndex).getStatus();

        boolean isShowUp = false;

        // The forecast line appears only when the up-score is nonzero and the question label does
        // not start with w or W. Example: up-score 3.0, forecast 7.5 and label 12 give
        // 预测得7.5分;可提3分. In every other case the line is blank, and the ability prefix below is
        // dropped too.
        if (!(TextUtils.isEmpty(upScoreNum)
            || Float.parseFloat(upScoreNum) == 0
            || qtIndex.toLowerCase().startsWith("w"))) {
            isShowUp = true; //可提分

            upScoreText.setText("预测得" + preScoreNum + "分;" + "可提" + upScoreNum + "分");
        } else {
            isShowUp = false; //不可提分

            upScoreText.setText("");
        }

        String studentAbilityUse = "";

        if (isShowUp) {
            studentAbilityUse = "学生能力:" + studentAbility + ";";
        }

        // The prefix length shifts the coloured span. It is 0 when the forecast line is hidden.
        int ablityLength = studentAbilityUse.length();

        // Span bounds must match how data is built below: the optional ability prefix, then
        // "题目难度:" (5 chars), then difficultyLabel. Example: an ability prefix of 7 chars gives start
        // 12. A 2-char difficulty name with difficulty "0.8" makes difficultyLabel 7 chars, so the end
        // is 19.
        int startColorIndex = ablityLength + "题目难度:".length();
        int endColorIndex;

        // 难度字体颜色设置
        int chineseColor = DifficultyHelper.getDifficultyColor(difficulty);

        String difficultyLabel = "";
        // DifficultyHelper supplies both the display name here and the colour above, each from the
        // same difficulty string.
        difficultyLabel = DifficultyHelper.getDifficultyName(difficulty) + "(" + difficulty + ")";
        // Only difficultyLabel is coloured. The trailing ";" and the cognition text keep the default
        // colour.
        endColorIndex = startColorIndex + difficultyLabel.length();

String data =studentAbilityUse + "题目难度:" + difficultyLabel + ";" + "认知维度:" + cognition;

// SpannableStringBuilder 实际上就是 字符串的加强版
// 可以通过 setSpan() 方法 为 字符串的 指定起止位置 实现 颜色 效果的 更改
SpannableStringBuilder spannableString = new SpannableStringBuilder(data);

// 设置选中字体的颜色
spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
        AnswerAnalysisDtl.this, chineseColor)), startColorIndex, endColorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

difficultyText.setText(spannableString);

knowledgeText.setText("知识点:" + kLPoint);



// 试题、解题思路、答案图片地址
paperImageUrl = diacrisisList.get(questionIndex).getImgPaper();
methodUrl = diacrisisList.get(questionIndex).getImgMethod();
answerUrl = diacrisisList.get(questionIndex).getImgAnswer();

// A path containing ".." keeps only what follows the last "..", rebased on studyServerUrl.
// Example: "../../img/q1.png" splits into "", "/" and "/img/q1.png", so it becomes studyServerUrl
// plus "/img/q1.png".
if (!TextUtils.isEmpty(paperImageUrl) && paperImageUrl.contains("..")) {
        String[] lineSplit = paperImageUrl.split("\\.\\.");
        paperImageUrl = studyServerUrl + lineSplit[lineSplit.length - 1];
        }

        if (!TextUtils.isEmpty(methodUrl) && methodUrl.contains("..")) {
        String[] lineSplit = methodUrl.split("\\.\\.");
        methodUrl = studyServerUrl + lineSplit[lineSplit.length - 1];
        }

        if (!TextUtils.isEmpty(answerUrl) && answerUrl.contains("..")) {
        String[] lineSplit = answerUrl.split("\\.\\.");
        answerUrl = studyServerUrl + lineSplit[lineSplit.length - 1];
        }

        // Paths that do not start with BaseUrlProvider's base URL are treated as relative and get
        // studyServerUrl prepended.
        if (!TextUtils.isEmpty(paperImageUrl) &&
        !paperImageUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
        paperImageUrl = studyServerUrl + paperImageUrl;
        }

        if (!TextUtils.isEmpty(methodUrl) && !methodUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
        methodUrl = studyServerUrl + methodUrl;
        }

        if (!TextUtils.isEmpty(answerUrl) && !answerUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
        answerUrl = studyServerUrl + answerUrl;
        }

// DeviceUtils.formatUrl gives the final form that AnswerCache later uses to find each cached file.
paperImageUrl = DeviceUtils.formatUrl(paperImageUrl);
methodUrl = DeviceUtils.formatUrl(methodUrl);
answerUrl = DeviceUtils.formatUrl(answerUrl);
// The files belong to the previous question. The handler looks them up again for the new URLs once
// the layout listeners below report container widths.
paperFile = null;
methodFile = null;
answerFile = null;

// 父容器宽度监听初始化
registerLayoutListeners();
        }

/**
 * 展示提示窗口
 *
 * @param message 提示文字
 */
private void showAlert(String message) {
        // Each call builds a new dialog. Its only button closes it with no other action.
        alertBuilder = new AlertDialog.Builder(AnswerAnalysisDtl.this);

        alertBuilder.setTitle("提示");
        alertBuilder.setMessage(message);

        alertBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface dialogInterface, int which) {
        // Empty
        }
        });

        alertBuilder.show();
        }

/**
 * 注册父容器宽度监听
 */
private void registerLayoutListeners() {
        // Each listener reads its container's width at the next global layout, removes itself so
        // it fires only once, and posts the message that loads that image. Because
        // refreshQuestionDetail calls this for every question change, each change measures again
        // and reloads all five images.
        ViewTreeObserver paperObserver = paperLayout.getViewTreeObserver();

// 试卷图父容器宽度监听
        paperObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
@Override
public void onGlobalLayout() {
        paperContainerWidth = paperLayout.getWidth();
        int paperContainerHeight = paperLayout.getHeight();

        paperLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        handler.sendEmptyMessage(12);
        }
        });

        // Same one-shot measurement for the answer-card front container, ending in message 13.
        final ViewTreeObserver myAnswer0Observer = myAnswerLayout0.getViewTreeObserver();

// 我的答案1父容器宽度监听
        myAnswer0Observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
@Override
public void onGlobalLayout() {
        myAnswer0ContainerWidth = myAnswerLayout0.getWidth();

        myAnswerLayout0.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        handler.sendEmptyMessage(13);
        }
        });

        // Same for the answer-card back container, ending in message 14. That message only loads
        // when the paper JSON gave a back URL.
        final ViewTreeObserver myAnswer1Observer = myAnswerLayout1.getViewTreeObserver();

// 我的答案2父容器宽度监听
        myAnswer1Observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
@Override
public void onGlobalLayout() {
        myAnswer1ContainerWidth = myAnswerLayout1.getWidth();

        myAnswerLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        handler.sendEmptyMessage(14);
        }
        });

        // Same for the reference-answer container, ending in message 15.
        final ViewTreeObserver answerObserver = answerLayout.getViewTreeObserver();

// 正确答案父容器宽度监听
        answerObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
@Override
public void onGlobalLayout() {
        answerContainerWidth = answerLayout.getWidth();

        answerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        handler.sendEmptyMessage(15);
        }
        });

        // Same for the solution-method container, ending in message 16.
        final ViewTreeObserver methodObserver = methodLayout.getViewTreeObserver();

// 参考方法父容器宽度监听
        methodObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
@Override
public void onGlobalLayout() {
        methodContainerWidth = methodLayout.getWidth();

        methodLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        handler.sendEmptyMessage(16);
        }
        });
        }

/**
 * 加载成绩查询结果
 */
private void loadAnswerAnalysis() {
        try {
        // Key examId/courseName/1 matches the one written in message 11. A course whose score JSON
        // is cached therefore shows without a request, and its data goes through the same
        // message-11 path as a network result.
        String identifier = examId + "/" + courseName + "/1";

        String cachedData = AnswerCache.getCachedJson(AnswerAnalysisDtl.this, testUserId, identifier,
        updateDate, "subjectScore");

        if (!TextUtils.isEmpty(cachedData)) {
        cachedScoreJson = cachedData;

        handler.sendEmptyMessage(11);
        } else {
        JSONObject subjectScoreMsg = new JSONObject();

        subjectScoreMsg.put("tokenKey", TokenUtil.getTokenKey(AnswerAnalysisDtl.this));
        subjectScoreMsg.put("studentID", testUserId);
        subjectScoreMsg.put("examID", examId);
        subjectScoreMsg.put("courseID", courseId);
        subjectScoreMsg.put("courseName", courseName);
        // mainScoreID always comes from the first course entry, whichever course is selected.
        subjectScoreMsg.put("mainScoreID", courseScoreList.get(0).getMainScoreId());
        subjectScoreMsg.put("containImg", "1");

        // Both the score and paper requests go to this one endpoint. The method name passed to
        // ApiRequestTask tells them apart.
        String url = studyServerUrl + "/Interface/funcForMobil.ashx";
        requestTask = new ApiRequestTask(AnswerAnalysisDtl.this, url, "subjectScore", subjectScoreMsg, "",
        180);

        requestTask.setOnResultListener(new ApiRequestTask.ApiResponseCallback() {
@Override
public void onResult(String result) {
Log.e("BBBB", "==========================================result:" + result);

        // The result is stored whether or not it is empty. Message 11 decides between the refresh
        // card and parsing.
        cachedScoreJson = result;

        handler.sendEmptyMessage(11);
        }
        });
        requestTask.execute();
        }
        } catch (Exception e) {
        // An exception while building the request hides the mask and is only logged. The refresh
        // card stays hidden on this path.
        loadingLayout.setVisibility(View.GONE);

        String msg = e.getLocalizedMessage();
        Logger.d("", msg);
        }
        }

/**
 * 加载学生试卷
 *
 * @param refresh 是否刷新
 */
private void loadStudentPaper(boolean refresh) {
        try {
        // Cached paper JSON is used first, whatever refresh is. Without a cache, the first
        // non-refresh call per course only reveals the prompt. A refresh, or any call after the
        // prompt is shown, sends getStudentPaper.
        String cachedData = getCachedStudentPaper();

        if (!TextUtils.isEmpty(cachedData)) {
        paperJson = cachedData;

        handler.sendEmptyMessage(18);
        } else {
        if (!refresh && !paperShown) {
        showMyPaperText.setVisibility(View.VISIBLE);

        paperShown = true;

        // Called directly because no paper parse follows on this path to redraw the question.
        refreshQuestionDetail(); //刷新题目详情
        } else {
        SharedPreferences ex = AnswerAnalysisDtl.this.getSharedPreferences(
        "sharedata", Context.MODE_PRIVATE);
        // The exam number comes from the sharedata preferences and is an empty string when none
        // was stored.
        String examNo = ex.getString("stu_exam_no", ""); //获取准考证号

        JSONObject requestParams = new JSONObject();

        requestParams.put("tokenKey", TokenUtil.getTokenKey(AnswerAnalysisDtl.this));
        requestParams.put("CityCode", cityHelper.getCityCode());
        requestParams.put("ExamID", examId);
        requestParams.put("CourseName", courseName);
        requestParams.put("ExamNo", examNo);

        String url = studyServerUrl + "/Interface/funcForMobil.ashx";
        requestTask = new ApiRequestTask(AnswerAnalysisDtl.this, url,
        "getStudentPaper", requestParams,
        "", 180);

        requestTask.setOnResultListener(new ApiRequestTask.ApiResponseCallback() {
@Override
public void onResult(String result) {
Log.i("BBBB", "result:" + result);

        // Any result, including an empty one, goes to parsePaperJson, which alerts when no front
        // image is found.
        paperJson = result;

        handler.sendEmptyMessage(18);
        }
        });
        requestTask.execute();
        }
        }
        } catch (Exception e) {
        loadingLayout.setVisibility(View.GONE);

        String msg = e.getLocalizedMessage();
        Logger.d("", msg);
        }
        }

/**
 * 加载试卷图
 *
 * @param isCacheOrUrl true: 本地缓存 false: 网络加载
 */
private void loadPaperImage(boolean isCacheOrUrl) {
        // loadUrl captures the URL at request time. The target below drops a bitmap that arrives
        // after paperImageUrl has moved to another question.
        final String loadUrl = paperImageUrl;
        paperImage.setImageResource(0);

        // Loads from the cached file when isCacheOrUrl is true and from the URL otherwise. A
        // failed cached load deletes the file and retries once from the URL. A failed URL load
        // stops at the no-image icon.
        Glide.with(AnswerAnalysisDtl.this)
        .asBitmap().listener(new RequestListener() {
@Override
public boolean onResourceReady(@Nullable Object resource, @Nullable Object model,
@Nullable Target target,
@Nullable DataSource dataSource,
boolean isFirstResource) {
        return false;
        }

@Override
public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
@Nullable Target target, boolean isFirstResource) {
        String loadError = e.getMessage();

        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        paperImage.setImageResource(R.mipmap.icon_no_asw_rep);

        if (paperFile != null && paperFile.exists()) {
                paperFile.delete();
        }

        if (isCacheOrUrl) {
                loadPaperImage(false);
        }
        return false;
        }
        })
        .load(isCacheOrUrl ? paperFile : paperImageUrl)
        .apply(glideOptions)
        .into(new SimpleTarget() {
@Override
public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        if (!TextUtils.equals(loadUrl, paperImageUrl)) {
                return;
        }
        showBitmap((Bitmap) resource, transition);
        }

        public void showBitmap(final Bitmap bitmap, Transition transition) {
        if (bitmap != null) {
                paperImage.setImageBitmap(bitmap);

                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();

                paperWidth = imgWidth;
                paperHeight = imgHeight;

                // Images wider than 200 px fill the container width and keep their aspect: a 600
                // px container and a 1200x900 bitmap give 600x450, drawn FIT_XY. Narrower images
                // grow to fixed widths: under 20 to 50, under 50 to 100, under 200 to 200, so
                // 40x60 becomes 100x150. A width of exactly 200 matches no resize branch and keeps
                // its current layout size.
                if (imgWidth > 200) {
                        ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                        params.height = paperContainerWidth * imgHeight / imgWidth;
                        params.width = paperContainerWidth;
                        paperImage.setLayoutParams(params);
                        paperImage.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (imgWidth < 20) {
                        ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                        params.height = 50 * imgHeight / imgWidth;
                        params.width = 50;
                        paperImage.setLayoutParams(params);
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 50) {
                        ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                        params.height = 100 * imgHeight / imgWidth;
                        params.width = 100;
                        paperImage.setLayoutParams(params);
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 200) {
                        ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                        params.height = 200 * imgHeight / imgWidth;
                        params.width = 200;
                        paperImage.setLayoutParams(params);
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                // Saves the bitmap to AnswerCache when it did not come from an existing cached
                // file, so a network load fills the cache for the next visit.
                if (paperFile == null || !paperFile.exists()) {
                        AnswerCache.saveImage(AnswerAnalysisDtl.this, testUserId, bitmap, paperImageUrl, false);
                }
        } else {
                // A null bitmap shows the no-image icon. If it came from the cache, the load is
                // retried from the URL.
                paperImage.setImageResource(R.mipmap.icon_no_asw_rep);

                if (isCacheOrUrl) {
                        loadPaperImage(false);
                }
        }
        }
        });
        }

/**
 * 加载参考方法图
 *
 * @param isCacheOrUrl true: 本地缓存 false: 网络加载
 */
private void loadMethodImage(boolean isCacheOrUrl) {
        // Same flow as loadPaperImage, using the method fields. The difference is that a failed
        // cached file is retried from the URL but not deleted.
        final String loadUrl = methodUrl;
        methodImage.setImageResource(0);

        Glide.with(AnswerAnalysisDtl.this)
        .asBitmap().listener(new RequestListener() {
@Override
public boolean onResourceReady(@Nullable Object resource, @Nullable Object model,
@Nullable Target target,
@Nullable DataSource dataSource,
boolean isFirstResource) {
        return false;
        }

@Override
public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
@Nullable Target target, boolean isFirstResource) {
        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        methodImage.setImageResource(R.mipmap.icon_no_asw_rep);

        if (isCacheOrUrl) {
                loadMethodImage(false);
        }
        return false;
        }
        })
        .load(isCacheOrUrl ? methodFile : methodUrl)
        .apply(glideOptions)
        .into(new SimpleTarget() {
@Override
public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        // Drops a bitmap whose request URL no longer matches the current method URL.
        if (!TextUtils.equals(loadUrl, methodUrl)) {
                return;
        }
        showBitmap((Bitmap) resource, transition);
        }

        public void showBitmap(final Bitmap bitmap, Transition transition) {
        if (bitmap != null) {
                methodImage.setImageBitmap(bitmap);

                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();

                methodWidth = imgWidth;
                methodHeight = imgHeight;

                // Same width buckets as the paper image, scaled to methodContainerWidth.
                if (imgWidth > 200) {
                        ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                        params.height = methodContainerWidth * imgHeight / imgWidth;
                        params.width = methodContainerWidth;
                        methodImage.setLayoutParams(params);
                        methodImage.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (imgWidth < 20) {
                        ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                        params.height = 50 * imgHeight / imgWidth;
                        params.width = 50;
                        methodImage.setLayoutParams(params);
                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 50) {
                        ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                        params.height = 100 * imgHeight / imgWidth;
                        params.width = 100;
                        methodImage.setLayoutParams(params);
                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 200) {
                        ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                        params.height = 200 * imgHeight / imgWidth;
                        params.width = 200;
                        methodImage.setLayoutParams(params);
                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                // Saves to the cache only when no cached file was the source.
                if (methodFile == null || !methodFile.exists()) {
                        AnswerCache.saveImage(AnswerAnalysisDtl.this, testUserId, bitmap, methodUrl, false);
                }
        } else {
                methodImage.setImageResource(R.mipmap.icon_no_asw_rep);

                if (isCacheOrUrl) {
                        loadMethodImage(false);
                }
        }
        }
        });
        }

/**
 * 加载正确答案图
 *
 * @param isCacheOrUrl true: 本地缓存 false: 网络加载
 */
private void loadAnswerImage(boolean isCacheOrUrl) {
        // Same flow as loadMethodImage, for the reference answer.
        final String loadUrl = answerUrl;
        answerImage.setImageResource(0);

        Glide.with(AnswerAnalysisDtl.this)
        .asBitmap().listener(new RequestListener() {
@Override
public boolean onResourceReady(@Nullable Object resource, @Nullable Object model,
@Nullable Target target,
@Nullable DataSource dataSource,
boolean isFirstResource) {
        return false;
        }

@Override
public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
@Nullable Target target, boolean isFirstResource) {
        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        answerImage.setImageResource(R.mipmap.icon_no_asw_rep);

        if (isCacheOrUrl) {
                loadAnswerImage(false);
        }
        return false;
        }
        })
        .load(isCacheOrUrl ? answerFile : answerUrl)
        .apply(glideOptions)
        .into(new SimpleTarget() {
@Override
public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        // Drops a bitmap whose request URL no longer matches the current answer URL.
        if (!TextUtils.equals(loadUrl, answerUrl)) {
                return;
        }
        showBitmap((Bitmap) resource, transition);
        }

public void showBitmap(final Bitmap bitmap, Transition transition) {
        if (bitmap != null) {
                answerImage.setImageBitmap(bitmap);

                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();

                rightAnswerWidth = imgWidth;
                rightAnswerHeight = imgHeight;

                // Same width buckets, scaled to answerContainerWidth.
                if (imgWidth > 200) {
                        ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                        params.height = answerContainerWidth * imgHeight / imgWidth;
                        params.width = answerContainerWidth;
                        answerImage.setLayoutParams(params);
                        answerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (imgWidth < 20) {
                        ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                        params.height = 50 * imgHeight / imgWidth;
                        params.width = 50;
                        answerImage.setLayoutParams(params);
                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 50) {
                        ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                        params.height = 100 * imgHeight / imgWidth;
                        params.width = 100;
                        answerImage.setLayoutParams(params);
                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 200) {
                        ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                        params.height = 200 * imgHeight / imgWidth;
                        params.width = 200;
                        answerImage.setLayoutParams(params);
                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                if (answerFile == null || !answerFile.exists()) {
                        AnswerCache.saveImage(AnswerAnalysisDtl.this, testUserId, bitmap, answerUrl, false);
                }
        } else {
                answerImage.setImageResource(R.mipmap.icon_no_asw_rep);

                if (isCacheOrUrl) {
                        loadAnswerImage(false);
                }
        }
        }
        });

        // Runs as soon as the load is queued, so every question starts with the answer collapsed
        // and the toggle reading 展开, even before the bitmap arrives.
        answerImage.setVisibility(View.GONE);
        answerStatusImage.setImageResource(R.mipmap.s_unfold_n);
        answerStatusText.setText("展开");
        }

/**
 * 加载我的答案1图
 *
 * @param isCacheOrUrl true: 本地缓存 false: 网络加载
 */
private void loadMyAnswer0Image(boolean isCacheOrUrl) {
        // 缓存以及URL都为空时, 不加载任何图片
        if (((myAnswer0File != null && myAnswer0File.exists()) || !TextUtils.isEmpty(myAnswer0Url))) {
        // Same loading pattern as the other images, except this one runs only when a file or URL
        // exists.
        myAnswer0Image.setImageResource(0);

        Glide.with(AnswerAnalysisDtl.this)
        .asBitmap().listener(new RequestListener() {
@Override
public boolean onResourceReady(@Nullable Object resource, @Nullable Object model,
@Nullable Target target,
@Nullable DataSource dataSource,
boolean isFirstResource) {
        return false;
        }

@Override
public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
@Nullable Target target,
boolean isFirstResource) {
        myAnswer0Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        myAnswer0Image.setImageResource(R.mipmap.icon_no_asw_rep);

        // A failed cached load retries from myAnswer0Url. That retry passes the guard above only
        // when the URL is non-empty.
        if (isCacheOrUrl) {
                loadMyAnswer0Image(false);
        }
        return false;
        }
        })
        .load(isCacheOrUrl ? myAnswer0File : myAnswer0Url)
        .apply(glideOptions)
        .into(new SimpleTarget() {
@Override
public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        // The bitmap is shown without comparing the current URL to the one requested.
        showBitmap((Bitmap) resource, transition);
        }

public void showBitmap(final Bitmap bitmap, Transition transition) {
        if (bitmap != null) {
                myAnswer0Image.setImageBitmap(bitmap);

                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();

                myAnswer0Width = imgWidth;
                myAnswer0Height = imgHeight;

                // Same width buckets, scaled to myAnswer0ContainerWidth. A course change sets that
                // width to 0 until the container is measured again.
                if (imgWidth > 200) {
                        ViewGroup.LayoutParams params = myAnswer0Image.getLayoutParams();
                        params.height = myAnswer0ContainerWidth * imgHeight / imgWidth;
                        params.width = myAnswer0ContainerWidth;
                        myAnswer0Image.setLayoutParams(params);
                        myAnswer0Image.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (imgWidth < 20) {
                        ViewGroup.LayoutParams params = myAnswer0Image.getLayoutParams();
                        params.height = 50 * imgHeight / imgWidth;
                        params.width = 50;
                        myAnswer0Image.setLayoutParams(params);
                        myAnswer0Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 50) {
                        ViewGroup.LayoutParams params = myAnswer0Image.getLayoutParams();
                        params.height = 100 * imgHeight / imgWidth;
                        params.width = 100;
                        myAnswer0Image.setLayoutParams(params);
                        myAnswer0Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 200) {
                        ViewGroup.LayoutParams params = myAnswer0Image.getLayoutParams();
                        params.height = 200 * imgHeight / imgWidth;
                        params.width = 200;
                        myAnswer0Image.setLayoutParams(params);
                        myAnswer0Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                        myAnswer0Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                // Saves the network copy when no cached file existed.
                if (myAnswer0File == null || !myAnswer0File.exists()) {
                        AnswerCache.saveImage(AnswerAnalysisDtl.this, testUserId, bitmap, myAnswer0Url, false);
                }
        } else {
                // A null bitmap shows the no-image icon here, and no retry from the URL is made.
                myAnswer0Image.setImageResource(R.mipmap.icon_no_asw_rep);
        }
        }
        });
        }
        }

/**
 * 加载我的答案2图
 *
 * @param isCacheOrUrl true: 本地缓存 false: 网络加载
 */
private void loadMyAnswer1Image(boolean isCacheOrUrl) {
        // 缓存以及URL都为空时, 不加载任何图片
        if (((myAnswer1File != null && myAnswer1File.exists()) || !TextUtils.isEmpty(myAnswer1Url))) {
        // Mirror of loadMyAnswer0Image for the answer-card back.
        myAnswer1Image.setImageResource(0);

        Glide.with(AnswerAnalysisDtl.this)
        .asBitmap().listener(new RequestListener() {
@Override
public boolean onResourceReady(@Nullable Object resource, @Nullable Object model,
@Nullable Target target,
@Nullable DataSource dataSource,
boolean isFirstResource) {
        return false;
        }

@Override
public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
@Nullable Target target,
boolean isFirstResource) {
        myAnswer1Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        myAnswer1Image.setImageResource(R.mipmap.icon_no_asw_rep);

        if (isCacheOrUrl) {
                loadMyAnswer1Image(false);
        }
        return false;
        }
        })
        .load(isCacheOrUrl ? myAnswer1File : myAnswer1Url)
        .apply(glideOptions)
        .into(new SimpleTarget() {
@Override
public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        // As with the front side, the bitmap is shown without checking it against the current URL.
        showBitmap((Bitmap) resource, transition);
        }

public void showBitmap(final Bitmap bitmap, Transition transition) {
        if (bitmap != null) {
                myAnswer1Image.setImageBitmap(bitmap);

                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();

                myAnswer1Width = imgWidth;
                myAnswer1Height = imgHeight;

                // Same width buckets, scaled to myAnswer1ContainerWidth.
                if (imgWidth > 200) {
                        ViewGroup.LayoutParams params = myAnswer1Image.getLayoutParams();
                        params.height = myAnswer1ContainerWidth * imgHeight / imgWidth;
                        params.width = myAnswer1ContainerWidth;
                        myAnswer1Image.setLayoutParams(params);
                        myAnswer1Image.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (imgWidth < 20) {
                        ViewGroup.LayoutParams params = myAnswer1Image.getLayoutParams();
                        params.height = 50 * imgHeight / imgWidth;
                        params.width = 50;
                        myAnswer1Image.setLayoutParams(params);
                        myAnswer1Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 50) {
                        ViewGroup.LayoutParams params = myAnswer1Image.getLayoutParams();
                        params.height = 100 * imgHeight / imgWidth;
                        params.width = 100;
                        myAnswer1Image.setLayoutParams(params);
                        myAnswer1Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (imgWidth < 200) {
                        ViewGroup.LayoutParams params = myAnswer1Image.getLayoutParams();
                        params.height = 200 * imgHeight / imgWidth;
                        params.width = 200;
                        myAnswer1Image.setLayoutParams(params);
                        myAnswer1Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                        myAnswer1Image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                if (myAnswer1File == null || !myAnswer1File.exists()) {
                        AnswerCache.saveImage(AnswerAnalysisDtl.this, testUserId, bitmap, myAnswer1Url, false);
                }
        } else {
                // A null bitmap shows the no-image icon without a retry.
                myAnswer1Image.setImageResource(R.mipmap.icon_no_asw_rep);
        }
        }
        });
        }
        }

/**
 * 解析试卷JSON数据, 获取答题卡图片Url
 */
private void parsePaperJson() {
        try {
        if (!TextUtils.isEmpty(paperJson)) {
        // Malformed JSON throws here. The empty catch below skips the rest of the try, but
        // refreshQuestionDetail still runs afterwards.
        JSONObject jObject = new JSONObject(paperJson);

        // Front image of the answer card. It is trimmed so that a value of only spaces counts as
        // empty below.
        if (jObject.has("aImg0")) {
        myAnswer0Url = jObject.getString("aImg0").trim();
        }

        // Back image. Its layout is made visible only when the trimmed value is non-empty.
        if (jObject.has("aImg1")) {
        myAnswer1Url = jObject.getString("aImg1").trim();

        if (!TextUtils.isEmpty(myAnswer1Url)) {
        myAnswerLayout1.setVisibility(View.VISIBLE);
        }
        }
        }

        // The paper JSON is cached only when a front image exists. With no front image in a
        // non-empty response, noAnswerCard is set so later "show my paper" taps alert without
        // sending a request.
        if (!TextUtils.isEmpty(myAnswer0Url)) {
        // A front image means the card is shown. The prompt is hidden and disabled so it cannot
        // ask again.
        myAnswerLayout0.setVisibility(View.VISIBLE);
        showMyPaperText.setVisibility(View.GONE);
        showMyPaperText.setEnabled(false);

        // Cached under suffix 2, kept apart from the score JSON cached under suffix 1 for the same
        // exam and course.
        String identifier = buildStudentPaperKey();

        String cacheResult = AnswerCache.cacheJson(AnswerAnalysisDtl.this, updateDate,
        testUserId, identifier, "getStudentPaper",
        paperJson);

        if (!TextUtils.isEmpty(cacheResult) && cacheResult.equals("CACHE_SUCCESS")) {
        //  缓存成功
        } else if (cacheResult.equals("ALREADY_CACHED")) {
        //  已经缓存
        }
        } else {
        // An empty paperJson leaves noAnswerCard false, so a later tap can still try again. Both
        // cases show the alert.
        noAnswerCard = !TextUtils.isEmpty(paperJson);

        showAlert("暂无答题卡");
        }
        } catch (Exception e) {
        }

        // Redrawing re-registers the layout listeners. That is what posts messages 13 and 14,
        // which load the answer-card images from the URLs just read.
        refreshQuestionDetail();
        }

/**
 * 读取学生试卷的缓存数据
 *
 * @return 缓存数据
 */
private String getCachedStudentPaper() {
        // Reads the entry that parsePaperJson writes, with the same key and updateDate.
        return AnswerCache.getCachedJson(AnswerAnalysisDtl.this, testUserId, buildStudentPaperKey(),
        updateDate, "getStudentPaper");
        }

/**
 * 构建获取学生试卷使用的缓存标识
 *
 * @return 缓存标识
 */
private String buildStudentPaperKey() {
        // Example: exam E1 and course 数学 give E1/数学/2.
        return examId + "/" + courseName + "/2";
        }

/**
 * 查看试卷按钮点击监听
 *
 * @param view View
 */
public void showMyPaper(View view) {
        // Public with a single View parameter, the form an XML onClick handler takes. A known
        // missing card alerts at once without touching the cache or network.
        if (noAnswerCard) {
        showAlert("暂无答题卡");

        return;
        }

        // refresh true skips the prompt-only branch, so a request is sent when nothing is cached.
        loadStudentPaper(true);
        }

/**
 * 注册广播接收器
 */
private void registerPayReceiver() {
        // Filters only the pay-changed action that payReceiver checks.
        IntentFilter doubleFilter = new IntentFilter("com.es.bbc.pay.changed");

        registerReceiver(payReceiver, doubleFilter);
        }

@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_answer_analysis_dtl);

        ActivityCollector.getInstance().addActivity(this);

        initViews();
        }

@Override
protected void onDestroy() {
        super.onDestroy();

        // Cancels only the last request stored in requestTask.
        if (requestTask != null) {
        requestTask.cancel();
        }

        // Unregisters the receiver registered at the end of initViews.
        if (payReceiver != null) {
        unregisterReceiver(payReceiver);
        }
        }

/**
 * 打开图片预览窗口
 *
 * @param loadImageIsShow 要显示的图片类型
 */
private void openImagePreview(String loadImageIsShow) {
        // One entity is built per possible image. The back-side entity is used only when that
        // image exists.
        Test_Entity paperEntity = new Test_Entity();
        Test_Entity myAnswer0Entity = new Test_Entity();
        Test_Entity myAnswer1Entity = new Test_Entity();
        Test_Entity methodEntity = new Test_Entity();
        Test_Entity answerEntity = new Test_Entity();

        // 所点图片既无地址也无缓存时提示
        if (loadImageIsShow.equals("questionPaper")) {
        if (TextUtils.isEmpty(paperImageUrl) && (paperFile == null || !paperFile.exists())) {
        showAlert("暂无图片!");
        return;
        }
        } else if (loadImageIsShow.equals("myAnswer0")) {
        if (TextUtils.isEmpty(myAnswer0Url) && (myAnswer0File == null || !myAnswer0File.exists())) {
        showAlert("暂无图片!");
        return;
        }
        } else if (loadImageIsShow.equals("myAnswer1")) {
        if (TextUtils.isEmpty(myAnswer1Url) && (myAnswer1File == null || !myAnswer1File.exists())) {
        showAlert("暂无图片!");
        return;
        }
        } else if (loadImageIsShow.equals("method")) {
        if (TextUtils.isEmpty(methodUrl) && (methodFile == null || !methodFile.exists())) {
        showAlert("暂无图片!");
        return;
        }
        } else if (TextUtils.isEmpty(answerUrl) && (answerFile == null || !answerFile.exists())) {
        showAlert("暂无图片!");
        return;
        }

        // Paper, front, method and answer entries are always added, and the back only when it
        // exists. Each index is the list size at insertion, so it equals the entry's position.
        // Example: with no back image, questionPaper is 0, myAnswer0 1, method 2 and rightAsw 3.
        ArrayList<Test_Entity> imgList = new ArrayList<>();

        paperEntity.setIndex(imgList.size());
        paperEntity.setImgURL(paperImageUrl);
        paperEntity.setImageFile(paperFile);
        paperEntity.setName("试题");
        paperEntity.setImageWidth(paperWidth);
        paperEntity.setImageHeight(paperHeight);
        paperEntity.setTypeId("questionPaper");
        imgList.add(paperEntity);

        myAnswer0Entity.setIndex(imgList.size());
        myAnswer0Entity.setImgURL(myAnswer0Url);
        myAnswer0Entity.setImageFile(myAnswer0File);
        myAnswer0Entity.setName("答题卡正面");
        myAnswer0Entity.setImageWidth(myAnswer0Width);
        myAnswer0Entity.setImageHeight(myAnswer0Height);
        myAnswer0Entity.setTypeId("myAnswer0");
        imgList.add(myAnswer0Entity);

        // 答题卡背面只在有地址或缓存时加入
        if (!TextUtils.isEmpty(myAnswer1Url) || (myAnswer1File != null && myAnswer1File.exists())) {
        myAnswer1Entity.setIndex(imgList.size());
        myAnswer1Entity.setImgURL(myAnswer1Url);
        myAnswer1Entity.setImageFile(myAnswer1File);
        myAnswer1Entity.setName("答题卡背面");
        myAnswer1Entity.setImageWidth(myAnswer1Width);
        myAnswer1Entity.setImageHeight(myAnswer1Height);
        myAnswer1Entity.setTypeId("myAnswer1");
        imgList.add(myAnswer1Entity);
        }

        methodEntity.setIndex(imgList.size());
        methodEntity.setImgURL(methodUrl);
        methodEntity.setImageFile(methodFile);
        methodEntity.setName("解题思路");
        methodEntity.setImageWidth(methodWidth);
        methodEntity.setImageHeight(methodHeight);
        methodEntity.setTypeId("method");
        imgList.add(methodEntity);

        answerEntity.setIndex(imgList.size());
        answerEntity.setImgURL(answerUrl);
        answerEntity.setImageFile(answerFile);
        answerEntity.setName("答案");
        answerEntity.setImageWidth(rightAnswerWidth);
        answerEntity.setImageHeight(rightAnswerHeight);
        answerEntity.setTypeId("rightAsw");
        imgList.add(answerEntity);

        if (imgList.size() > 0) {
        int clickedPosition = 0;

        // Finds the tapped type so the preview opens on it, falling back to 0.
        for (int i = 0; i < imgList.size(); i++) {
        if (imgList.get(i).getTypeId().equals(loadImageIsShow)) {
        clickedPosition = i;
        break;
        }
        }

        Intent intent = new Intent(AnswerAnalysisDtl.this, DisplayStudyImgActivity.class);

        // The preview screen receives the start index and the whole list, with URLs, cached files
        // and natural sizes for each image.
        intent.putExtra("clicked_img_position", clickedPosition);
        intent.putExtra("img_list", imgList);

        startActivity(intent);

        return;
        }

        showAlert("暂无图片!");
        }
}
