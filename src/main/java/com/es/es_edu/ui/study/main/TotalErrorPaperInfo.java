package com.es.es_edu.ui.study.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.es.es_edu.customview.CustomScrollView;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.study.CourseDiacrisisEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.teacher.DisplayStudyImgActivity;

import adapter.QuestionCardAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import n5.ActivityCollector;
import n5.DeviceUtils;
import common.SpaceItemDecoration;

import o3.Logger;

import cache.AnswerCache;
import config.BaseUrlProvider;

//--总错误诊断详情部分的UI逻辑实现--//
public class TotalErrorPaperInfo extends AppCompatActivity {

    /**
     * showMessageDialog replaces this with a new builder on every call, and nothing else reads it.
     */
    private AlertDialog.Builder alertDialogBuilder = null;

    /**
     * View references are filled once by initViews. The LinearLayout fields ending in P give the
     * measured widths used to size the four images and take the clicks that open the preview.
     */
    private ImageView imgBack;
    private CustomScrollView scrollView;
    private RecyclerView recyclerViewQt;
    private ImageView imgPaper;
    private TextView txtScore;
    private TextView txtUpScore;
    private TextView txtDifficulty;
    private TextView txtKnowledge;
    private ImageView imgMyAnswer;
    private LinearLayout llUnfoldAnswer;
    private ImageView imgAnswer;
    private ImageView imgMethod;
    private ImageView imgPushExamA;
    private LinearLayout llUnfoldPushAswA;
    private ImageView imgPushMethodA;
    private ImageView imgPushExamB;
    private LinearLayout llUnfoldPushAswB;
    private ImageView imgPushMethodB;
    private ImageView imgAswStatus;
    private TextView txtAswStatus;
    private ImageView imgPushUnfoldA;
    private TextView txtPushUnfoldA;
    private ImageView imgPushUnfoldB;
    private TextView txtPushUnfoldB;
    /**
     * initViews hides this layout once during setup, and nothing else here changes it.
     */
    private RelativeLayout layoutMash;
    private LinearLayout llImgPaperP;
    private LinearLayout llImgMethodP;
    private LinearLayout llImgAnswerP;
    private LinearLayout llImgMyAnswerP;

    /**
     * Adapter for the horizontal question card strip, built over questionList; the card click
     * handler re-renders it after changing the selection flags on the entries.
     */
    private QuestionCardAdapter adapter = null;
    /**
     * Comes from the "questionList" intent extra. bindQuestionData reads the entry at qtPosition,
     * so the list must be non-null and must contain that index.
     */
    private List<CourseDiacrisisEntity> questionList = null;
    private String updateDate;
    /**
     * Passed to AnswerCache with each URL, both to find and to save the cached image files.
     */
    private String testUserId;
    /**
     * Prefix that bindQuestionData puts in front of image paths that are relative or already
     * contain "..".
     */
    private String studyServerUrl;
    /**
     * Index of the question on screen. It starts from the "qtPosition" extra (0 when absent) and
     * changes only when a different card is tapped.
     */
    private int qtPosition = 0;

    /**
     * Rebuilt by each bindQuestionData and applied by all eight image loaders.
     */
    private RequestOptions requestOptions = null;
    /**
     * The four image URLs for the current question after bindQuestionData resolves them. Each
     * network loader keeps a copy of its URL at start and compares it with the field when the
     * bitmap arrives.
     */
    private String paperUrl = "";
    private String myAnswerUrl = "";
    private String methodUrl = "";
    private String answerUrl = "";
    /**
     * Cache files. bindQuestionData sets all four to null, and the handler assigns one only when
     * its URL is non-empty. A null value therefore means no cache lookup was made for the current
     * question.
     */
    private File paperFile = null;
    private File myAnswerFile = null;
    private File methodFile = null;
    private File answerFile = null;
    /**
     * Widths of the four container layouts. They are recorded in the one-shot layout callbacks
     * just before messages 12 to 15 start the loads, so a width is in place before its bitmap can
     * arrive.
     */
    private int paperContainerWidth = 0;
    private int myAnswerContainerWidth = 0;
    private int methodContainerWidth = 0;
    private int answerContainerWidth = 0;
    /**
     * Pixel size of the last bitmap decoded for each image. The loaders store it and
     * showImagePreview passes it on. Each pair stays 0 until a bitmap has arrived.
     */
    private int paperBitmapWidth = 0;
    private int paperBitmapHeight = 0;
    private int myAnswerBitmapWidth = 0;
    private int myAnswerBitmapHeight = 0;
    private int methodBitmapWidth = 0;
    private int methodBitmapHeight = 0;
    private int answerBitmapWidth = 0;
    private int answerBitmapHeight = 0;

    //----更新UI的Handler----//
    private final Handler handler = new Handler(new Handler.Callback() {
        // The handler is created while the activity is constructed on the main thread, so every
        // case runs on the UI thread. 11 scrolls to the end, 12 to 15 start the question,
        // my-answer, answer and method image loads, and 16 closes the screen. Returning false lets
        // Handler go on to its own empty handleMessage.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // Posting delays the scroll until after the pending layout pass. The newly
                    // shown method image B is then part of the scroll range when fullScroll moves
                    // to the end.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    break;
                case 12:
                    // A non-empty URL is mapped through AnswerCache to this user's cache file. If
                    // that file exists it is decoded locally; otherwise the network loader runs
                    // and can later fill the cache. An empty URL skips the lookup and leaves
                    // paperFile null.
                    if (!TextUtils.isEmpty(paperUrl)) {
                        paperFile = AnswerCache.getCacheFile(TotalErrorPaperInfo.this, testUserId, paperUrl, false);
                        if (paperFile.exists()) {
                            loadPaperImageFromFile();
                        } else {
                            loadPaperImage();
                        }
                    } else {
                        loadPaperImage();
                    }
                    break;
                case 13:
                    // Same cache-or-network choice as message 12, for the student's own answer
                    // image.
                    if (!TextUtils.isEmpty(myAnswerUrl)) {
                        myAnswerFile = AnswerCache.getCacheFile(TotalErrorPaperInfo.this, testUserId, myAnswerUrl, false);
                        if (myAnswerFile.exists()) {
                            loadMyAnswerImageFromFile();
                        } else {
                            loadMyAnswerImage();
                        }
                    } else {
                        loadMyAnswerImage();
                    }
                    break;
                case 14:
                    // Same choice for the correct-answer image. Both answer loaders also fold the
                    // answer back to hidden.
                    if (!TextUtils.isEmpty(answerUrl)) {
                        answerFile = AnswerCache.getCacheFile(TotalErrorPaperInfo.this, testUserId, answerUrl, false);
                        if (answerFile.exists()) {
                            loadAnswerImageFromFile();
                        } else {
                            loadAnswerImage();
                        }
                    } else {
                        loadAnswerImage();
                    }
                    break;
                case 15:
                    // Same choice for the solving-method image.
                    if (!TextUtils.isEmpty(methodUrl)) {
                        methodFile = AnswerCache.getCacheFile(TotalErrorPaperInfo.this, testUserId, methodUrl, false);
                        if (methodFile.exists()) {
                            loadMethodImageFromFile();
                        } else {
                            loadMethodImage();
                        }
                    } else {
                        loadMethodImage();
                    }
                    break;
                case 16:
                    // Sent only by the pay receiver when a broadcast says payment is needed.
                    finish();
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because its findViewById calls return null
        // without it.
        setContentView(R.layout.activity_total_error_paper_info);

        //----通过集合管理活动----//
        ActivityCollector.getInstance().addActivity(this);

        //----基本的UI控件----//
        initViews();
    }

    //--B描述：UI控件的初始化--//
    private void initViews() {
        // Order matters in this setup. The extras must be read before the adapter and
        // bindQuestionData use questionList and qtPosition, and payReceiver must be assigned
        // before registerPayReceiver passes it to registerReceiver.
        imgBack = findViewById(R.id.imgBack);
        scrollView = findViewById(R.id.scrollView);
        recyclerViewQt = findViewById(R.id.recyclerViewQt);
        imgPaper = findViewById(R.id.imgPaper);
        txtScore = findViewById(R.id.txtScore);
        txtUpScore = findViewById(R.id.txtUpScore);
        txtDifficulty = findViewById(R.id.txtDifficulty);
        txtKnowledge = findViewById(R.id.txtKnowledge);
        imgMyAnswer = findViewById(R.id.imgMyAnswer);
        llUnfoldAnswer = findViewById(R.id.llUnfoldAnswer);
        imgAnswer = findViewById(R.id.imgAnswer);
        imgMethod = findViewById(R.id.imgMethod);
        imgPushExamA = findViewById(R.id.imgPushExamA);
        llUnfoldPushAswA = findViewById(R.id.llUnfoldPushAswA);
        imgPushMethodA = findViewById(R.id.imgPushMethodA);
        imgPushExamB = findViewById(R.id.imgPushExamB);
        llUnfoldPushAswB = findViewById(R.id.llUnfoldPushAswB);
        imgPushMethodB = findViewById(R.id.imgPushMethodB);
        imgAswStatus = findViewById(R.id.imgAswStatus);
        txtAswStatus = findViewById(R.id.txtAswStatus);
        imgPushUnfoldA= findViewById(R.id.imgPushUnfoldA);
        txtPushUnfoldA = findViewById(R.id.txtPushUnfoldA);
        imgPushUnfoldB = findViewById(R.id.imgPushUnfoldB);
        txtPushUnfoldB = findViewById(R.id.txtPushUnfoldB);
        layoutMash = findViewById(R.id.layoutMash);
        llImgPaperP = findViewById(R.id.llImgPaperP);
        llImgMethodP = findViewById(R.id.llImgMethodP);
        llImgAnswerP = findViewById(R.id.llImgAnswerP);
        llImgMyAnswerP = findViewById(R.id.llImgMyAnswerP);
        // Each container opens the preview at its own slot: 0 question, 1 my answer, 2 method, 3
        // answer. These codes match the order in which showImagePreview builds its list.
        llImgPaperP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePreview(0);
            }
        });
        llImgMyAnswerP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePreview(1);
            }
        });
        llImgMethodP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePreview(2);
            }
        });
        llImgAnswerP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePreview(3);
            }
        });

        //----获取上个页面传递过来的参数----//
        questionList = new ArrayList<CourseDiacrisisEntity>();
        // Any exception while reading the extras is only logged. questionList keeps the empty list
        // above only if the failure came before its assignment, and a missing "questionList" extra
        // makes it null. In either case bindQuestionData's get(qtPosition) throws, so the caller
        // must send a list that holds qtPosition.
        try {
            qtPosition = getIntent().getIntExtra("qtPosition", 0);
            // The cast is unchecked; later code calls CourseDiacrisisEntity getters on every
            // entry.
            questionList = (List) getIntent().getSerializableExtra("questionList");
            updateDate = getIntent().getStringExtra("updateDate");
            testUserId = getIntent().getStringExtra("testUserId");
            studyServerUrl = getIntent().getStringExtra("studyServerUrl");
        } catch (Exception e) {
            String errorMsg = e.getLocalizedMessage();
            Logger.d("", errorMsg);
        }

        //----返回事件----//
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //----RecyclerView的加载----//
        adapter = new QuestionCardAdapter(this, questionList);
        // Horizontal orientation makes the question cards scroll sideways in one row.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewQt.setLayoutManager(llm);
        recyclerViewQt.setHasFixedSize(true);
        recyclerViewQt.addItemDecoration(new SpaceItemDecoration(10));
        recyclerViewQt.setAdapter(adapter);
        adapter.setOnCardClickListener(new QuestionCardAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(View view, int pos) {
                // Tapping the card already on screen does nothing. Otherwise every entry's
                // selected flag is rewritten, the strip redraws and bindQuestionData reloads all
                // text and images. Example: with 5 cards, tapping card 3 while card 1 is shown
                // sets entries 0, 1, 2 and 4 to false and entry 3 to true.
                if (qtPosition != pos) {
                    qtPosition = pos;
                    for (int i = 0; i < questionList.size(); i++) {
                        if (i == pos) {
                            questionList.get(i).setSelected(true);
                        } else {
                            questionList.get(i).setSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    bindQuestionData();
                }
            }
        });

        //----answer的展开与隐藏----//
        llUnfoldAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is false when the view or any of its ancestors is not visible, and that
                // state picks the branch. Both answer loaders reset the image to hidden with the
                // "展开" label each time a load starts.
                if (imgAnswer.isShown()) {
                    imgAnswer.setVisibility(View.GONE);
                    imgAswStatus.setImageResource(R.mipmap.s_unfold_n);
                    txtAswStatus.setText("展开");
                } else {
                    imgAnswer.setVisibility(View.VISIBLE);
                    txtAswStatus.setText("隐藏");
                    imgAswStatus.setImageResource(R.mipmap.s_unfold_f);
                }
            }
        });

        //----解题思路A----//
        llUnfoldPushAswA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show-or-hide toggle for method image A, with the arrow icon and label kept in
                // step; it does not scroll.
                if (imgPushMethodA.isShown()) {
                    imgPushMethodA.setVisibility(View.GONE);
                    imgPushUnfoldA.setImageResource(R.mipmap.s_unfold_n);
                    txtPushUnfoldA.setText("展开");
                } else {
                    imgPushMethodA.setVisibility(View.VISIBLE);
                    imgPushUnfoldA.setImageResource(R.mipmap.s_unfold_f);
                    txtPushUnfoldA.setText("隐藏");
                }
            }
        });

        //----解题思路B----//
        llUnfoldPushAswB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for method image B. When expanding, it also sends message 11 so the
                // page scrolls to its end and brings the newly shown image into view.
                if (imgPushMethodB.isShown()) {
                    imgPushMethodB.setVisibility(View.GONE);
                    imgPushUnfoldB.setImageResource(R.mipmap.s_unfold_n);
                    txtPushUnfoldB.setText("展开");
                } else {
                    imgPushMethodB.setVisibility(View.VISIBLE);
                    imgPushUnfoldB.setImageResource(R.mipmap.s_unfold_f);
                    txtPushUnfoldB.setText("隐藏");
                    handler.sendEmptyMessage(11);
                }
            }
        });

        //----需要付费时关闭页面----//
        payReceiver = new BroadcastReceiver() {
            // Reacts only to the "com.es.bbc.pay.changed" action and reads isNeedToPay, which
            // defaults to false. Only true closes the screen, through message 16.
            // intent.getExtras() must be non-null for the boolean to be read.
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.es.bbc.pay.changed")) {
                    boolean isNeedToPay = intent.getExtras().getBoolean("isNeedToPay", false);
                    UUID.randomUUID().toString();
                    if (isNeedToPay) {
                        handler.sendEmptyMessage(16);
                    }
                }
            }
        };

        //----隐藏遮罩层并注册支付广播----//
        layoutMash.setVisibility(View.GONE);
        // registerPayReceiver registers the receiver assigned just above, and onDestroy
        // unregisters it.
        registerPayReceiver();

        //----UI一些数据的初始化（例如如何加载图像等）----//
        bindQuestionData();
    }

    //--B描述：显示选择的照片--//
    private void showImagePreview(int imgType) {
        // All four entries are built fresh on every tap from the current URLs, files and decoded
        // sizes.
        Test_Entity paperEntry = new Test_Entity();
        Test_Entity myAnswerEntry = new Test_Entity();
        Test_Entity methodEntry = new Test_Entity();
        Test_Entity answerEntry = new Test_Entity();
        // Only the tapped image is checked. It counts as available when it has a resolved URL or
        // an existing cache file; with neither, a dialog appears and no preview opens. The other
        // three entries are sent even when they are empty.
        if (imgType == 0) {
            if (TextUtils.isEmpty(paperUrl)) {
                if (paperFile == null || !paperFile.exists()) {
                    showMessageDialog("暂无图片!");
                    return;
                }
            }
        } else if (imgType == 1) {
            if (TextUtils.isEmpty(myAnswerUrl)) {
                if (myAnswerFile == null || !myAnswerFile.exists()) {
                    showMessageDialog("暂无图片!");
                    return;
                }
            }
        } else if (imgType == 2) {
            if (TextUtils.isEmpty(methodUrl)) {
                if (methodFile == null || !methodFile.exists()) {
                    showMessageDialog("暂无图片!");
                    return;
                }
            }
        } else {
            if (TextUtils.isEmpty(answerUrl)) {
                if (answerFile == null || !answerFile.exists()) {
                    showMessageDialog("暂无图片!");
                    return;
                }
            }
        }

        // Each entry's index is the list size at the moment it is added, so the question, my
        // answer, method and answer entries get indices 0 to 3, matching the codes the container
        // clicks pass in.
        ArrayList<Test_Entity> imgList = new ArrayList<>();
        paperEntry.setIndex(imgList.size());
        paperEntry.setImgURL(paperUrl);
        paperEntry.setImageFile(paperFile);
        paperEntry.setName("试题");
        paperEntry.setImageWidth(paperBitmapWidth);
        paperEntry.setImageHeight(paperBitmapHeight);
        imgList.add(paperEntry);

        myAnswerEntry.setIndex(imgList.size());
        myAnswerEntry.setImgURL(myAnswerUrl);
        myAnswerEntry.setImageFile(myAnswerFile);
        myAnswerEntry.setName("我的做答");
        myAnswerEntry.setImageWidth(myAnswerBitmapWidth);
        myAnswerEntry.setImageHeight(myAnswerBitmapHeight);
        imgList.add(myAnswerEntry);

        methodEntry.setIndex(imgList.size());
        methodEntry.setImgURL(methodUrl);
        methodEntry.setImageFile(methodFile);
        methodEntry.setName("解题思路");
        methodEntry.setImageWidth(methodBitmapWidth);
        methodEntry.setImageHeight(methodBitmapHeight);
        imgList.add(methodEntry);

        answerEntry.setIndex(imgList.size());
        answerEntry.setImgURL(answerUrl);
        answerEntry.setImageFile(answerFile);
        answerEntry.setName("答案");
        answerEntry.setImageWidth(answerBitmapWidth);
        answerEntry.setImageHeight(answerBitmapHeight);
        imgList.add(answerEntry);

        // The list holds four entries here. The loop stops at the entry whose index equals
        // imgType, so currentPosition equals imgType; for example, tapping the method container
        // (2) opens the preview on the third entry.
        if (imgList.size() > 0) {
            int currentPosition = 0;
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i).getIndex() == imgType) {
                    currentPosition = i;
                    break;
                }
            }
            // The ArrayList goes as a Serializable extra under "img_list", so Test_Entity and its
            // fields, File included, must serialize. The starting slot goes under
            // "clicked_img_position".
            Intent displayImgClickIntent = new Intent(this, DisplayStudyImgActivity.class);
            displayImgClickIntent.putExtra("clicked_img_position", currentPosition);
            displayImgClickIntent.putExtra("img_list", imgList);
            startActivity(displayImgClickIntent);
        } else {
            showMessageDialog("暂无图片!");
            return;
        }
    }

    //--B描述：内容不存在时用于显示dialog的方法--//
    private void showMessageDialog(String message) {
        // A new builder on each call; the empty positive-button listener leaves the button to
        // simply close the dialog, which AlertDialog buttons do by default.
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("提示");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.show();
    }

    //--B描述：数据的初始化--//
    private void bindQuestionData() {
        // Glide uses the load_img_error drawable as its error image and DiskCacheStrategy.ALL for
        // its own disk cache, which is separate from the AnswerCache files this activity manages.
        requestOptions = new RequestOptions().error(R.mipmap.load_img_error).diskCacheStrategy(DiskCacheStrategy.ALL);
        // Raw paths for the four images, taken from the question at qtPosition.
        paperUrl = questionList.get(qtPosition).getImgPaper();
        myAnswerUrl = questionList.get(qtPosition).getMyAnswer();
        methodUrl = questionList.get(qtPosition).getImgMethod();
        answerUrl = questionList.get(qtPosition).getImgAnswer();
        // A path containing ".." keeps only the text after its last "..", prefixed with
        // studyServerUrl. Example: "../../upload/q1.png" splits into "", "/" and "/upload/q1.png",
        // so the URL becomes studyServerUrl followed by "/upload/q1.png".
        if (!TextUtils.isEmpty(paperUrl) && paperUrl.contains("..")) {
            String[] courseArrays = paperUrl.split("\\.\\.");
            paperUrl = studyServerUrl + courseArrays[courseArrays.length - 1];
        }
        if (!TextUtils.isEmpty(myAnswerUrl) && myAnswerUrl.contains("..")) {
            String[] courseArrays = myAnswerUrl.split("\\.\\.");
            myAnswerUrl = studyServerUrl + courseArrays[courseArrays.length - 1];
        }
        if (!TextUtils.isEmpty(methodUrl) && methodUrl.contains("..")) {
            String[] courseArrays = methodUrl.split("\\.\\.");
            methodUrl = studyServerUrl + courseArrays[courseArrays.length - 1];
        }
        if (!TextUtils.isEmpty(answerUrl) && answerUrl.contains("..")) {
            String[] courseArrays = answerUrl.split("\\.\\.");
            answerUrl = studyServerUrl + courseArrays[courseArrays.length - 1];
        }
        //----在图片的url的起始地址加入了图片服务器的URL----//
        if (!TextUtils.isEmpty(paperUrl)) {
            if (!paperUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                paperUrl = studyServerUrl + paperUrl;
            }
        }
        if (!TextUtils.isEmpty(myAnswerUrl)) {
            if (!myAnswerUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                myAnswerUrl = studyServerUrl + myAnswerUrl;
            }
        }
        if (!TextUtils.isEmpty(methodUrl)) {
            if (!methodUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                methodUrl = studyServerUrl + methodUrl;
            }
        }
        if (!TextUtils.isEmpty(answerUrl)) {
            if (!answerUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                answerUrl = studyServerUrl + answerUrl;
            }
        }
        // All four URLs pass through DeviceUtils.formatUrl, including empty ones, before any
        // loader or cache call uses them.
        paperUrl = DeviceUtils.formatUrl(paperUrl);
        myAnswerUrl = DeviceUtils.formatUrl(myAnswerUrl);
        methodUrl = DeviceUtils.formatUrl(methodUrl);
        answerUrl = DeviceUtils.formatUrl(answerUrl);
        // The previous question's cache files are dropped here. The handler looks them up again
        // after layout, and until then showImagePreview sees null files.
        paperFile = null;
        myAnswerFile = null;
        methodFile = null;
        answerFile = null;
        // The numbers become text by string concatenation, and a trailing ".0" is cut off.
        // Example: a score that prints as "8.0" is split at the dot and shows "8", while "7.5" has
        // no ".0" ending and keeps its decimals.
        String temScore = questionList.get(qtPosition).getScore() + "";
        String temForcast = questionList.get(qtPosition).getForecast() + "";
        String temMaxScore = questionList.get(qtPosition).getMaxScore() + "";
        String temUpScore = questionList.get(qtPosition).getUpScore() + "";
        if (temScore.endsWith(".0")) {
            temScore = temScore.split("\\.")[0];
        }
        if (temForcast.endsWith(".0")) {
            temForcast = temForcast.split("\\.")[0];
        }
        if (temMaxScore.endsWith(".0")) {
            temMaxScore = temMaxScore.split("\\.")[0];
        }
        if (temUpScore.endsWith(".0")) {
            temUpScore = temUpScore.split("\\.")[0];
        }
        // The source line shows the paper name and exam date of the current question.
        txtDifficulty.setText("来源:" + questionList.get(qtPosition).getPaperName() + ";时间:" + questionList.get(qtPosition).getExamDate());   //难度，作为试卷名称
        txtScore.setText("得" + temScore + "分;");
        // status.equals throws if the entry's status is null. The forecast line appears only when
        // the score differs from the maximum and the status is not "正常错误"; for example, forecast 4
        // and up-score 1 read "预测得4分;可提1分". In any other case the line is cleared.
        String status = questionList.get(qtPosition).getStatus();
        if (questionList.get(qtPosition).getScore() != questionList.get(qtPosition).getMaxScore() && !status.equals("正常错误")) {
            txtUpScore.setText("预测得" + temForcast + "分;可提" + temUpScore + "分");
        } else {
            txtUpScore.setText("");
        }
        txtKnowledge.setText("难度:" + questionList.get(qtPosition).getDifficulty() + ";认知维度:" + questionList.get(qtPosition).getCognitionRange() + ";知识点:" + questionList.get(qtPosition).getKnowledge());
        // Each image waits for its container's next global layout pass. The callback records the
        // width, removes itself so it fires only once, and then posts the message that starts the
        // load, so sizing never runs before a width exists. Every bindQuestionData call adds a
        // fresh set of four callbacks.
        llImgPaperP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                paperContainerWidth = llImgPaperP.getWidth();
                llImgPaperP.getHeight();
                llImgPaperP.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessage(12);
            }
        });
        llImgMyAnswerP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                myAnswerContainerWidth = llImgMyAnswerP.getWidth();
                llImgMyAnswerP.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessage(13);
            }
        });
        llImgAnswerP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                answerContainerWidth = llImgAnswerP.getWidth();
                llImgAnswerP.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessage(14);
            }
        });
        llImgMethodP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                methodContainerWidth = llImgMethodP.getWidth();
                llImgMethodP.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessage(15);
            }
        });
    }

    //--B描述：加载正常的照片（试卷图片）--//
    private void loadPaperImage() {
        // The URL is captured at start. If the user has switched questions by the time the bitmap
        // arrives, paperUrl differs and the result is dropped, so an old image neither replaces
        // the new one nor gets cached under the new URL.
        final String loadUrl = paperUrl;
        // Clears the previous question's image while the new one loads.
        imgPaper.setImageResource(0);
        Glide.with(TotalErrorPaperInfo.this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    // On failure the view shows the no-answer placeholder, centred, and no cache
                    // file is written. Returning false leaves Glide to go on with its normal
                    // failure handling.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        String message = e.getMessage();
                        imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgPaper.setImageResource(R.mipmap.icon_no_asw_rep);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(paperUrl)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Stale-result guard for the URL captured when this load started.
                        if (!TextUtils.equals(loadUrl, paperUrl)) {
                            return;
                        }
                        if (bitmap != null) {
                            imgPaper.setImageBitmap(bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            paperBitmapWidth = width;
                            paperBitmapHeight = height;
                            // Sizing rule. Wider than 200 px: the image takes the container width
                            // and keeps its aspect, e.g. container 900 and bitmap 600×400 give
                            // 900×600 with FIT_XY. Narrower images get a fixed width, with the
                            // height scaled by the same ratio using integer division: under 20
                            // gives 50, 20–49 gives 100, 50–199 gives 200; e.g. 30×45 becomes
                            // 100×150. Exactly 200 wide keeps the current layout size and only
                            // uses FIT_CENTER.
                            if (width > 200) {
                                ViewGroup.LayoutParams imgParams = imgPaper.getLayoutParams();
                                imgParams.height = paperContainerWidth * height / width;
                                imgParams.width = paperContainerWidth;
                                imgPaper.setLayoutParams(imgParams);
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (width < 20) {
                                ViewGroup.LayoutParams imgParams = imgPaper.getLayoutParams();
                                imgParams.height = 50 * height / width;
                                imgParams.width = 50;
                                imgPaper.setLayoutParams(imgParams);
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 50) {
                                ViewGroup.LayoutParams imgParams = imgPaper.getLayoutParams();
                                imgParams.height = 100 * height / width;
                                imgParams.width = 100;
                                imgPaper.setLayoutParams(imgParams);
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 200) {
                                ViewGroup.LayoutParams imgParams = imgPaper.getLayoutParams();
                                imgParams.height = 200 * height / width;
                                imgParams.width = 200;
                                imgPaper.setLayoutParams(imgParams);
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            // The bitmap is cached only when no cache file exists for it: when
                            // paperFile is null (empty URL) or the handler's lookup found no file.
                            // After a failed cache load has deleted the file, this write stores a
                            // fresh copy.
                            if (paperFile == null || !paperFile.exists()) {
                                AnswerCache.saveBitmap(TotalErrorPaperInfo.this, testUserId, bitmap, paperUrl, false);
                            }
                        } else {
                            imgPaper.setImageResource(R.mipmap.icon_no_asw_rep);
                        }
                    }
                });
    }

    //--B描述：加载本地的照片--//
    private void loadPaperImageFromFile() {
        // Decodes the cached paperFile that the handler found to exist; the result is not compared
        // with the current URL.
        imgPaper.setImageResource(0);
        Glide.with(TotalErrorPaperInfo.this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    // A cache file that fails to decode is deleted and the network loader runs
                    // instead. Because the file is gone, that loader then writes a fresh cache
                    // copy.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        String message = e.getMessage();
                        imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgPaper.setImageResource(R.mipmap.icon_no_asw_rep);
                        if (paperFile != null && paperFile.exists()) {
                            paperFile.delete();
                        }
                        loadPaperImage();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(paperFile)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Same sizing rule as loadPaperImage. There is no cache write, because the
                        // bitmap came from the cache.
                        if (bitmap != null) {
                            imgPaper.setImageBitmap(bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            paperBitmapWidth = width;
                            paperBitmapHeight = height;
                            if (width > 200) {
                                ViewGroup.LayoutParams imgParams = imgPaper.getLayoutParams();
                                imgParams.height = paperContainerWidth * height / width;
                                imgParams.width = paperContainerWidth;
                                imgPaper.setLayoutParams(imgParams);
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (width < 20) {
                                ViewGroup.LayoutParams imgParams = imgPaper.getLayoutParams();
                                imgParams.height = 50 * height / width;
                                imgParams.width = 50;
                                imgPaper.setLayoutParams(imgParams);
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 50) {
                                ViewGroup.LayoutParams imgParams = imgPaper.getLayoutParams();
                                imgParams.height = 100 * height / width;
                                imgParams.width = 100;
                                imgPaper.setLayoutParams(imgParams);
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 200) {
                                ViewGroup.LayoutParams imgParams = imgPaper.getLayoutParams();
                                imgParams.height = 200 * height / width;
                                imgParams.width = 200;
                                imgPaper.setLayoutParams(imgParams);
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                imgPaper.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        } else {
                            // A null bitmap is handled like a failed decode: the cache file is
                            // deleted and the image is fetched from the network again.
                            imgPaper.setImageResource(R.mipmap.icon_no_asw_rep);
                            if (paperFile != null && paperFile.exists()) {
                                paperFile.delete();
                            }
                            loadPaperImage();
                        }
                    }
                });
    }

    //--B描述：加载正常的照片（解题思路图片）--//
    private void loadMethodImage() {
        // Captured for the same stale-result guard used by the question-image loader.
        final String loadUrl = methodUrl;
        imgMethod.setImageResource(0);
        Glide.with(TotalErrorPaperInfo.this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure, the placeholder is shown centred and nothing is cached.
                        imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgMethod.setImageResource(R.mipmap.icon_no_asw_rep);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(methodUrl)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The bitmap is dropped if methodUrl has changed since this load began.
                        if (!TextUtils.equals(loadUrl, methodUrl)) {
                            return;
                        }
                        if (bitmap != null) {
                            imgMethod.setImageBitmap(bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            methodBitmapWidth = width;
                            methodBitmapHeight = height;
                            // Same width bands as the question image, measured against
                            // methodContainerWidth; e.g. a 150×300 bitmap becomes 200×400.
                            if (width > 200) {
                                ViewGroup.LayoutParams imgParams = imgMethod.getLayoutParams();
                                imgParams.height = methodContainerWidth * height / width;
                                imgParams.width = methodContainerWidth;
                                imgMethod.setLayoutParams(imgParams);
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (width < 20) {
                                ViewGroup.LayoutParams imgParams = imgMethod.getLayoutParams();
                                imgParams.height = 50 * height / width;
                                imgParams.width = 50;
                                imgMethod.setLayoutParams(imgParams);
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 50) {
                                ViewGroup.LayoutParams imgParams = imgMethod.getLayoutParams();
                                imgParams.height = 100 * height / width;
                                imgParams.width = 100;
                                imgMethod.setLayoutParams(imgParams);
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 200) {
                                ViewGroup.LayoutParams imgParams = imgMethod.getLayoutParams();
                                imgParams.height = 200 * height / width;
                                imgParams.width = 200;
                                imgMethod.setLayoutParams(imgParams);
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            // The method bitmap is cached only when no cache file was found for
                            // it.
                            if (methodFile == null || !methodFile.exists()) {
                                AnswerCache.saveBitmap(TotalErrorPaperInfo.this, testUserId, bitmap, methodUrl, false);
                            }
                        } else {
                            imgMethod.setImageResource(R.mipmap.icon_no_asw_rep);
                        }
                    }
                });
    }

    //--B描述：加载本地的照片--//
    private void loadMethodImageFromFile() {
        // Cache path for the method image, reached from message 15 only when the file exists.
        imgMethod.setImageResource(0);
        Glide.with(TotalErrorPaperInfo.this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgMethod.setImageResource(R.mipmap.icon_no_asw_rep);
                        // The unreadable cache file is deleted before the network fallback, so the
                        // fallback caches a new copy.
                        if (methodFile != null && methodFile.exists()) {
                            methodFile.delete();
                        }
                        loadMethodImage();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(methodFile)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Sizing only; a cache hit does not write the file again.
                        if (bitmap != null) {
                            imgMethod.setImageBitmap(bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            methodBitmapWidth = width;
                            methodBitmapHeight = height;
                            if (width > 200) {
                                ViewGroup.LayoutParams imgParams = imgMethod.getLayoutParams();
                                imgParams.height = methodContainerWidth * height / width;
                                imgParams.width = methodContainerWidth;
                                imgMethod.setLayoutParams(imgParams);
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (width < 20) {
                                ViewGroup.LayoutParams imgParams = imgMethod.getLayoutParams();
                                imgParams.height = 50 * height / width;
                                imgParams.width = 50;
                                imgMethod.setLayoutParams(imgParams);
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 50) {
                                ViewGroup.LayoutParams imgParams = imgMethod.getLayoutParams();
                                imgParams.height = 100 * height / width;
                                imgParams.width = 100;
                                imgMethod.setLayoutParams(imgParams);
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 200) {
                                ViewGroup.LayoutParams imgParams = imgMethod.getLayoutParams();
                                imgParams.height = 200 * height / width;
                                imgParams.width = 200;
                                imgMethod.setLayoutParams(imgParams);
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                imgMethod.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        } else {
                            // A null bitmap also deletes the cache file and falls back to the
                            // network.
                            imgMethod.setImageResource(R.mipmap.icon_no_asw_rep);
                            if (methodFile != null && methodFile.exists()) {
                                methodFile.delete();
                            }
                            loadMethodImage();
                        }
                    }
                });
    }

    //--B描述：加载正常的照片（答案图片）--//
    private void loadAnswerImage() {
        // Captured so a late bitmap for an earlier question is ignored.
        final String loadUrl = answerUrl;
        imgAnswer.setImageResource(0);
        Glide.with(TotalErrorPaperInfo.this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure, the placeholder is shown centred and nothing is cached.
                        imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgAnswer.setImageResource(R.mipmap.icon_no_asw_rep);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(answerUrl)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Stale-result guard against answerUrl.
                        if (!TextUtils.equals(loadUrl, answerUrl)) {
                            return;
                        }
                        if (bitmap != null) {
                            imgAnswer.setImageBitmap(bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            answerBitmapWidth = width;
                            answerBitmapHeight = height;
                            // Same width bands, measured against answerContainerWidth; e.g. a
                            // 10×40 bitmap becomes 50×200.
                            if (width > 200) {
                                ViewGroup.LayoutParams imgParams = imgAnswer.getLayoutParams();
                                imgParams.height = answerContainerWidth * height / width;
                                imgParams.width = answerContainerWidth;
                                imgAnswer.setLayoutParams(imgParams);
                                imgAnswer.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (width < 20) {
                                ViewGroup.LayoutParams imgParams = imgAnswer.getLayoutParams();
                                imgParams.height = 50 * height / width;
                                imgParams.width = 50;
                                imgAnswer.setLayoutParams(imgParams);
                                imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 50) {
                                ViewGroup.LayoutParams imgParams = imgAnswer.getLayoutParams();
                                imgParams.height = 100 * height / width;
                                imgParams.width = 100;
                                imgAnswer.setLayoutParams(imgParams);
                                imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 200) {
                                ViewGroup.LayoutParams imgParams = imgAnswer.getLayoutParams();
                                imgParams.height = 200 * height / width;
                                imgParams.width = 200;
                                imgAnswer.setLayoutParams(imgParams);
                                imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            // The answer bitmap is cached only when no cache file was found for
                            // it.
                            if (answerFile == null || !answerFile.exists()) {
                                AnswerCache.saveBitmap(TotalErrorPaperInfo.this, testUserId, bitmap, answerUrl, false);
                            }
                        } else {
                            imgAnswer.setImageResource(R.mipmap.icon_no_asw_rep);
                        }
                    }
                });
        // This runs right after the load is started, not when the bitmap arrives, so the answer
        // starts folded for every question, with the arrow and "展开" label reset to match the
        // hidden state.
        imgAnswer.setVisibility(View.GONE);
        imgAswStatus.setImageResource(R.mipmap.s_unfold_n);
        txtAswStatus.setText("展开");
    }

    //--B描述：加载本地的照片--//
    private void loadAnswerImageFromFile() {
        // Cache path for the answer image, reached from message 14 only when the file exists.
        imgAnswer.setImageResource(0);
        Glide.with(TotalErrorPaperInfo.this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgAnswer.setImageResource(R.mipmap.icon_no_asw_rep);
                        // The unreadable cache file is deleted, then the network loader runs; that
                        // loader also folds the answer again.
                        if (answerFile != null && answerFile.exists()) {
                            answerFile.delete();
                        }
                        loadAnswerImage();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(answerFile).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Sizing only; a cache hit does not write the file again.
                if (bitmap != null) {
                    imgAnswer.setImageBitmap(bitmap);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    answerBitmapWidth = width;
                    answerBitmapHeight = height;
                    if (width > 200) {
                        ViewGroup.LayoutParams imgParams = imgAnswer.getLayoutParams();
                        imgParams.height = answerContainerWidth * height / width;
                        imgParams.width = answerContainerWidth;
                        imgAnswer.setLayoutParams(imgParams);
                        imgAnswer.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else if (width < 20) {
                        ViewGroup.LayoutParams imgParams = imgAnswer.getLayoutParams();
                        imgParams.height = 50 * height / width;
                        imgParams.width = 50;
                        imgAnswer.setLayoutParams(imgParams);
                        imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (width < 50) {
                        ViewGroup.LayoutParams imgParams = imgAnswer.getLayoutParams();
                        imgParams.height = 100 * height / width;
                        imgParams.width = 100;
                        imgAnswer.setLayoutParams(imgParams);
                        imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (width < 200) {
                        ViewGroup.LayoutParams imgParams = imgAnswer.getLayoutParams();
                        imgParams.height = 200 * height / width;
                        imgParams.width = 200;
                        imgAnswer.setLayoutParams(imgParams);
                        imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        imgAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                } else {
                    // A null bitmap also deletes the cache file and falls back to the network.
                    imgAnswer.setImageResource(R.mipmap.icon_no_asw_rep);
                    if (answerFile != null && answerFile.exists()) {
                        answerFile.delete();
                    }
                    loadAnswerImage();
                }
            }
        });
        // Folds the answer just as the network loader does, so both paths leave the same collapsed
        // state.
        imgAnswer.setVisibility(View.GONE);
        imgAswStatus.setImageResource(R.mipmap.s_unfold_n);
        txtAswStatus.setText("展开");
    }

    //--B描述：加载我的做答的照片--//
    private void loadMyAnswerImage() {
        // Captured for the stale-result guard on the student's own answer image.
        final String loadUrl = myAnswerUrl;
        imgMyAnswer.setImageResource(0);
        Glide.with(TotalErrorPaperInfo.this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure, the placeholder is shown centred and nothing is cached.
                        imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgMyAnswer.setImageResource(R.mipmap.icon_no_asw_rep);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(myAnswerUrl)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The bitmap is dropped if myAnswerUrl has changed since this load began.
                        if (!TextUtils.equals(loadUrl, myAnswerUrl)) {
                            return;
                        }
                        if (bitmap != null) {
                            imgMyAnswer.setImageBitmap(bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            myAnswerBitmapWidth = width;
                            myAnswerBitmapHeight = height;
                            // Same width bands, measured against myAnswerContainerWidth; e.g. a
                            // 45×90 bitmap becomes 100×200.
                            if (width > 200) {
                                ViewGroup.LayoutParams imgParams = imgMyAnswer.getLayoutParams();
                                imgParams.height = myAnswerContainerWidth * height / width;
                                imgParams.width = myAnswerContainerWidth;
                                imgMyAnswer.setLayoutParams(imgParams);
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (width < 20) {
                                ViewGroup.LayoutParams imgParams = imgMyAnswer.getLayoutParams();
                                imgParams.height = 50 * height / width;
                                imgParams.width = 50;
                                imgMyAnswer.setLayoutParams(imgParams);
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 50) {
                                ViewGroup.LayoutParams imgParams = imgMyAnswer.getLayoutParams();
                                imgParams.height = 100 * height / width;
                                imgParams.width = 100;
                                imgMyAnswer.setLayoutParams(imgParams);
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 200) {
                                ViewGroup.LayoutParams imgParams = imgMyAnswer.getLayoutParams();
                                imgParams.height = 200 * height / width;
                                imgParams.width = 200;
                                imgMyAnswer.setLayoutParams(imgParams);
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            // The my-answer bitmap is cached only when no cache file was found for
                            // it.
                            if (myAnswerFile == null || !myAnswerFile.exists()) {
                                AnswerCache.saveBitmap(TotalErrorPaperInfo.this, testUserId, bitmap, myAnswerUrl, false);
                            }
                        } else {
                            imgMyAnswer.setImageResource(R.mipmap.icon_no_asw_rep);
                        }
                    }
                });
    }

    //--B描述：加载本地的照片--//
    private void loadMyAnswerImageFromFile() {
        // Cache path for the my-answer image, reached from message 13 only when the file exists.
        imgMyAnswer.setImageResource(0);
        Glide.with(TotalErrorPaperInfo.this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgMyAnswer.setImageResource(R.mipmap.icon_no_asw_rep);
                        // The unreadable cache file is deleted before the network fallback, so the
                        // fallback caches a new copy.
                        if (myAnswerFile != null && myAnswerFile.exists()) {
                            myAnswerFile.delete();
                        }
                        loadMyAnswerImage();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(myAnswerFile)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Sizing only; a cache hit does not write the file again.
                        if (bitmap != null) {
                            imgMyAnswer.setImageBitmap(bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            myAnswerBitmapWidth = width;
                            myAnswerBitmapHeight = height;
                            if (width > 200) {
                                ViewGroup.LayoutParams imgParams = imgMyAnswer.getLayoutParams();
                                imgParams.height = myAnswerContainerWidth * height / width;
                                imgParams.width = myAnswerContainerWidth;
                                imgMyAnswer.setLayoutParams(imgParams);
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (width < 20) {
                                ViewGroup.LayoutParams imgParams = imgMyAnswer.getLayoutParams();
                                imgParams.height = 50 * height / width;
                                imgParams.width = 50;
                                imgMyAnswer.setLayoutParams(imgParams);
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 50) {
                                ViewGroup.LayoutParams imgParams = imgMyAnswer.getLayoutParams();
                                imgParams.height = 100 * height / width;
                                imgParams.width = 100;
                                imgMyAnswer.setLayoutParams(imgParams);
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (width < 200) {
                                ViewGroup.LayoutParams imgParams = imgMyAnswer.getLayoutParams();
                                imgParams.height = 200 * height / width;
                                imgParams.width = 200;
                                imgMyAnswer.setLayoutParams(imgParams);
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                imgMyAnswer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        } else {
                            // A null bitmap also deletes the cache file and falls back to the
                            // network.
                            imgMyAnswer.setImageResource(R.mipmap.icon_no_asw_rep);
                            if (myAnswerFile != null && myAnswerFile.exists()) {
                                myAnswerFile.delete();
                            }
                            loadMyAnswerImage();
                        }
                    }
                });
    }

    //--B描述：注册支付状态变化的广播--//
    private BroadcastReceiver payReceiver = null;
    /**
     * Must run after initViews has assigned payReceiver, because a null receiver cannot be
     * registered.
     */
    private void registerPayReceiver() {
        IntentFilter payChangedFilter = new IntentFilter("com.es.bbc.pay.changed");
        // On API 33 and above the receiver is registered as not exported, so broadcasts sent by
        // other apps do not reach it. Older versions use the plain two-argument registration.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(payReceiver, payChangedFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, payChangedFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // payReceiver is assigned just before registration in initViews, so a non-null value here
        // normally means this activity registered it and must unregister it.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
    }

}
