/*
 * Shows the analysis of one exam question picked from a list passed in the launching Intent. The
 * screen has a horizontal question strip, a score summary, three images (question, solving method,
 * answer) and per-class score and option tables that open student-list dialogs. Choosing a
 * question sets questionPosition and runs loadQuestionDetail, which fills the summary, builds the
 * image URLs, waits for layout to measure each image area and then starts the class-score request.
 * Network replies and image failures meet on the shared handler, which dispatches by message code.
 * Each table's JSON is read from AnswerCache first and saved back after a successful parse.
 */
package com.es.es_edu.ui.study.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b3.TokenUtil;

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
import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;
import com.es.es_edu.entity.study.teacher.TSPaperAswFxEntity;
import com.es.es_edu.entity.study.teacher.TSPaperQtOptEntity;
import com.es.es_edu.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import adapter.ClassOptionAdapter;
import adapter.ClassScoreAdapter;
import adapter.QuestionAdapter;
import adapter.StudentListAdapter;

import common.NetworkTask;
import common.SpaceItemDecoration;

import o3.Logger;

import org.json.JSONObject;

import parser.MarkMsgParser;
import text.SpanText;
import cache.AnswerCache;
import config.BaseUrlProvider;
import helper.DifficultyHelper;

/**
 * Every piece of state for the selected question lives in fields that loadQuestionDetail and the
 * fetch/show method pairs overwrite. Every dtlList access casts to TSPaperAswFxEntity, so the
 * Intent list must hold only that type.
 */
public class STErrQuestionDtl extends AppCompatActivity {
    private ImageView backImage;
    private RecyclerView questionRecycler;
    private ImageView paperImage;
    private TextView scoreInfoText;
    private TextView scoreRateText;
    private TextView knowledgeText;
    private RecyclerView classScoreRecycler;
    private RecyclerView optionRecycler;
    private LinearLayout optionLayout;
    private LinearLayout unfoldLayout;
    private ImageView answerStatusImage;
    private TextView answerStatusText;
    private ImageView answerImage;
    private ImageView methodImage;
    private RelativeLayout maskLayout;
    private LinearLayout paperImageLayout;
    private LinearLayout methodImageLayout;
    private LinearLayout answerImageLayout;
    private ImageView tipImage;
    /**
     * These six fields hold the pixel size of the last decoded question, method and answer
     * bitmaps. The showBitmap callbacks set them, and showImageGallery passes them on. They stay
     * zero until a bitmap arrives, and they are not reset when the question changes.
     */
    private int paperImageWidth = 0;
    private int paperImageHeight = 0;
    private int methodImageWidth = 0;
    private int methodImageHeight = 0;
    private int answerImageWidth = 0;
    private int answerImageHeight = 0;

    /**
     * Set by the class-row and option click handlers before a fetch starts, and read later when
     * the student dialog title is built. They must be assigned before the fetch they belong to.
     */
    private String className;
    private String optionName;
    /**
     * Shared by the explain dialog and the student-list dialog, so opening either one first
     * dismisses whichever is showing.
     */
    private AlertDialog tipDialog = null;//提示框
    private StudentListAdapter dialogAdapter = null;

    /**
     * Index into dtlList of the selected question. Every fetch and show method reads it, and the
     * score-rate callback compares it against the index captured at request time to drop late
     * replies.
     */
    private int questionPosition;
    /**
     * Raw list of TSPaperAswFxEntity items copied from the Intent. The show methods also write the
     * raw reply JSON back onto the selected entity.
     */
    private List dtlList;
    private QuestionAdapter questionAdapter = null;
    /**
     * Cache files for the current URLs. A field is null when its URL is empty or AnswerCache
     * returns none. The file loaders delete their file when it cannot be decoded, and the gallery
     * receives these files as they stand.
     */
    private File paperImageFile = null;
    private File methodImageFile = null;
    private File answerImageFile = null;
    /**
     * Widths of the three image areas, read in onGlobalLayout. Images wider than 200 px are
     * stretched to this width. A width is zero until the first layout pass reports it.
     */
    private int paperLayoutWidth = 0;
    private int answerLayoutWidth = 0;
    private int methodLayoutWidth = 0;

    /**
     * Absolute image URLs for the selected question, built in loadQuestionDetail. An empty string
     * means the entity has no image. The URL loaders compare the current value against the value
     * captured at request time to discard late results.
     */
    private String paperImageUrl = "";
    private String methodImageUrl = "";
    private String answerImageUrl = "";
    /**
     * Taken from the Intent in onCreate. serverUrl prefixes relative paths and request URLs,
     * updateDate is passed to every cache read and save, and userId scopes the cache.
     */
    private String serverUrl;
    private String updateDate;
    private String userId;
    private String examId;
    private String roleId;
    /**
     * Shared by all six Glide loads: the load_img_error drawable on failure and Glide's ALL disk
     * strategy, which caches both the fetched data and the decoded result.
     */
    private RequestOptions imageOptions = null;

    /**
     * Backs classScoreAdapter, which is created once with this same list object. Later questions
     * must clear and refill the list in place rather than replace it, or the table would keep
     * showing the old rows.
     */
    private List classScoreList = null;
    private ClassScoreAdapter classScoreAdapter = null;

    /**
     * Replaced on each option parse, and a new ClassOptionAdapter is built around the new list
     * each time.
     */
    private List classOptionList = null;
    private ClassOptionAdapter optionAdapter = null;

    /**
     * Raw reply or cached JSON for the four requests. onResult stores the reply here before
     * posting a message, and the matching show method reads the field when the handler runs it.
     */
    private String classAvgScoreJson;
    private String teacherAnswerJson;
    private String classAnswerJson;
    private String classErrorJson;
    /**
     * Remembered when a fetch starts so that the show step can rebuild the same cache key used for
     * the read when it saves the reply.
     */
    private String selectedClassId;
    private String selectedAnswer;
    private String errorClassId;


    //NetworkTask
    private NetworkTask loadTask = null;
    //AlertDialog
    private AlertDialog.Builder dialogBuilder = null;

    /**
     * qt_list must be non-empty and qt_pos a valid index into it, because loadQuestionDetail reads
     * dtlList.get(questionPosition) at once at the end of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_t_err_question_dtl);
        dtlList = new ArrayList();
        classScoreList = new ArrayList();

        // Defaults to the first question when the Intent has no position.
        questionPosition = getIntent().getIntExtra("qt_pos", 0);
        List dtlListTemp = new ArrayList();
        dtlListTemp = (List) getIntent().getSerializableExtra("qt_list");
        // Copies into the activity's own list so the adapter and the setSelected calls below work
        // on one list owned here. A null or empty extra leaves dtlList empty.
        if (dtlListTemp != null && dtlListTemp.size() > 0) {
            dtlList.addAll(0, dtlListTemp);
        }
        userId = getIntent().getStringExtra("user_id");
        examId = getIntent().getStringExtra("exam_id");
        serverUrl = getIntent().getStringExtra("serverUrl");
        roleId = getIntent().getStringExtra("role_id");
        updateDate = getIntent().getStringExtra("update_date");
        // Built once and reused by every image load, so all six loaders share the same error
        // drawable and caching behaviour.
        imageOptions = new RequestOptions()
                .error(R.mipmap.load_img_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        backImage = (ImageView) findViewById(R.id.imgBack);
        questionRecycler = (RecyclerView) findViewById(R.id.recyclerViewQt);
        paperImage = (ImageView) findViewById(R.id.imgPaper);
        scoreInfoText = (TextView) findViewById(R.id.txtScoreInfo);
        scoreRateText = (TextView) findViewById(R.id.txtScoreRate);
        knowledgeText = (TextView) findViewById(R.id.txtKnowledge);
        classScoreRecycler = (RecyclerView) findViewById(R.id.recyclerQtClsScore);
        optionRecycler = (RecyclerView) findViewById(R.id.recyclerQtOpt);
        optionLayout = (LinearLayout) findViewById(R.id.llQtOpt);
        unfoldLayout = (LinearLayout) findViewById(R.id.llUnfoldAnswer);
        answerStatusImage = (ImageView) findViewById(R.id.imgAswStatus);
        answerStatusText = (TextView) findViewById(R.id.txtAswStatus);
        answerImage = (ImageView) findViewById(R.id.imgAnswer);
        methodImage = (ImageView) findViewById(R.id.imgMethod);
        maskLayout = (RelativeLayout) findViewById(R.id.layoutMash);
        paperImageLayout = (LinearLayout) findViewById(R.id.llImgPaperP);
        methodImageLayout = (LinearLayout) findViewById(R.id.llImgMethodP);
        answerImageLayout = (LinearLayout) findViewById(R.id.llImgAnswerP);


        // Horizontal strip of question chips with 10 units of spacing. The adapter is bound to
        // dtlList, so the selection flags set below show up after notifyDataSetChanged.
        questionAdapter = new QuestionAdapter(this, dtlList);
        LinearLayoutManager qtManager = new LinearLayoutManager(this);
        qtManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        questionRecycler.setLayoutManager(qtManager);
        questionRecycler.setHasFixedSize(true);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(10);
        questionRecycler.addItemDecoration(itemDecoration);
        questionRecycler.setAdapter(questionAdapter);
        questionAdapter.setOnItemClickListener(new QuestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks only the tapped item as selected, for example with five questions and a
                // tap on 2 only item 2 is true. The strip is then redrawn and all details reload
                // for the new position.
                questionPosition = position;
                for (int i = 0; i < dtlList.size(); i++) {
                    if (i == position) {
                        ((TSPaperAswFxEntity) dtlList.get(i)).setSelected(true);
                    } else {
                        ((TSPaperAswFxEntity) dtlList.get(i)).setSelected(false);
                    }
                }
                questionAdapter.notifyDataSetChanged();
                loadQuestionDetail();
            }
        });
        // Scrolls the strip so the question from qt_pos is on screen at start.
        questionRecycler.scrollToPosition(questionPosition);
        unfoldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is true only if the view and all its ancestors are visible. Each branch
                // keeps the image visibility, icon and label (展开 expand, 隐藏 hide) in step. The
                // answer loaders reset to the folded state on every question change.
                boolean isShow = answerImage.isShown();
                if (isShow) {
                    answerImage.setVisibility(View.GONE);
                    answerStatusImage.setImageResource(R.mipmap.s_unfold_n);
                    answerStatusText.setText("展开");
                } else {
                    answerImage.setVisibility(View.VISIBLE);
                    answerStatusText.setText("隐藏");
                    answerStatusImage.setImageResource(R.mipmap.s_unfold_f);
                }

            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                STErrQuestionDtl.this.finish();
            }
        });
        tipImage = (ImageView) findViewById(R.id.imgTipQtInfo);
        tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key "e" is passed to DifficultyHelper.getExplainImageRes to pick the
                // explanation image.
                showExplainDialog("e");
            }
        });
        // Turns off nested scrolling so both tables scroll with the outer page instead of on their
        // own.
        classScoreRecycler.setNestedScrollingEnabled(false);
        optionRecycler.setNestedScrollingEnabled(false);
        paperImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery codes 0, 1 and 2 stand for question, method and answer. They match
                // the order in which showImageGallery fills its list.
                showImageGallery(0);
            }
        });
        answerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageGallery(2);
            }
        });
        methodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageGallery(1);
            }
        });
        // The mask stays visible through the first data chain. showClassAvgScores hides it for
        // non-choice questions, showTeacherClassOptions hides it for choice questions, and the
        // error paths hide it too.
        maskLayout.setVisibility(View.VISIBLE);
        loadQuestionDetail();
    }

    /**
     * Built during activity construction, so it uses the main looper. Network callbacks and Glide
     * failures post here to touch views. Cases 12 to 14 choose between cache file and URL for one
     * image, 15 to 18 render a stored reply, and 19 to 21 show the placeholder after a failed URL
     * load. Returning false passes the message on to the Handler's own handleMessage, which does
     * nothing.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    // Clears the previous question's file first, so a question without a
                    // question-image URL does not keep pointing at the old file. An existing
                    // cached file wins. Otherwise, including when the URL is empty, the URL loader
                    // runs.
                    paperImageFile = null;
                    if (!TextUtils.isEmpty(paperImageUrl)) {
                        paperImageFile = AnswerCache.getImageFile(STErrQuestionDtl.this, userId, paperImageUrl, false);
                        if (paperImageFile != null && paperImageFile.exists()) {
                            loadPaperImageFromFile();
                            break;
                        }
                    }
                    loadPaperImageFromUrl();
                    break;
                case 13:
                    // Case 13 is the answer image. The choice is the same, and both answer loaders
                    // also fold the answer area.
                    answerImageFile = null;
                    if (!TextUtils.isEmpty(answerImageUrl)) {
                        answerImageFile = AnswerCache.getImageFile(STErrQuestionDtl.this, userId, answerImageUrl, false);
                        if (answerImageFile != null && answerImageFile.exists()) {
                            resetAnswerImageFromFile();
                            break;
                        }
                    }
                    resetAnswerImage();
                    break;
                case 14:
                    // Case 14 is the method image, with the same cache-then-URL choice.
                    methodImageFile = null;
                    if (!TextUtils.isEmpty(methodImageUrl)) {
                        methodImageFile = AnswerCache.getImageFile(STErrQuestionDtl.this, userId, methodImageUrl, false);
                        if (methodImageFile != null && methodImageFile.exists()) {
                            loadMethodImageFromFile();
                            break;
                        }
                    }
                    loadMethodImageFromUrl();
                    break;
                case 15:
                    showClassAvgScores();
                    break;
                case 16:
                    showTeacherClassOptions();
                    break;
                case 17:
                    showClassError();
                    break;
                case 18:
                    showClassAnswer();
                    break;
                case 19:
                    try {
                        // WRAP_CONTENT replaces any size an earlier showBitmap set, so the
                        // placeholder appears at its natural size. The failed URL is then handed
                        // to AnswerCache.downloadImage. If any of this throws, the catch still
                        // sets the placeholder and only logs the error.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        paperImage.setLayoutParams(param);
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        AnswerCache.downloadImage(STErrQuestionDtl.this, userId, paperImageUrl);

                    } catch (Exception e) {
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        String errMsg = e.getLocalizedMessage();
                        Logger.d("", errMsg);
                    }
                    break;
                case 20:
                    try {
                        // Same placeholder handling as case 19, for the answer image.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        answerImage.setLayoutParams(param);
                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        answerImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        AnswerCache.downloadImage(STErrQuestionDtl.this, userId, answerImageUrl);
                    } catch (Exception e) {
                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        answerImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        String errMsg = e.getLocalizedMessage();
                        Logger.d("", errMsg);
                    }
                    break;
                case 21:
                    try {
                        // Same placeholder handling as case 19, for the method image.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        methodImage.setLayoutParams(param);
                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        methodImage.setImageResource(R.mipmap.icon_no_asw_rep);

                        AnswerCache.downloadImage(STErrQuestionDtl.this, userId, methodImageUrl);
                    } catch (Exception e) {
                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        methodImage.setImageResource(R.mipmap.icon_no_asw_rep);

                        String errMsg = e.getLocalizedMessage();
                        Logger.d("", errMsg);
                    }
            }
            return false;
        }
    });

    /**
     * Opens DisplayStudyImgActivity with all three images and starts at the tapped one. It stops
     * with the 暂无图片 (no image) message only when the tapped image has neither a URL nor an
     * existing cache file. The other two entries are sent even when empty, with zero sizes if
     * their bitmap never loaded.
     */
    private void showImageGallery(int position) {
        Test_Entity paperInfo = new Test_Entity();
        Test_Entity methodInfo = new Test_Entity();
        Test_Entity answerInfo = new Test_Entity();

        if (position == 0) {
            if (TextUtils.isEmpty(paperImageUrl)) {
                if (paperImageFile == null || !paperImageFile.exists()) {
                    showMessageDialog("暂无图片!");
                    return;
                }
            }
        } else if (position == 1) {
            if (TextUtils.isEmpty(methodImageUrl)) {
                if (methodImageFile == null || !methodImageFile.exists()) {
                    showMessageDialog("暂无图片!");
                    return;
                }
            }
        } else {
            if (TextUtils.isEmpty(answerImageUrl)) {
                if (answerImageFile == null || !answerImageFile.exists()) {
                    showMessageDialog("暂无图片!");
                    return;
                }
            }
        }

        // Each entry's index is the list size just before it is added, so the question image is 0,
        // the method image 1 and the answer image 2.
        ArrayList<Test_Entity> imgList = new ArrayList<>();
        paperInfo.setIndex(imgList.size());
        paperInfo.setImgURL(paperImageUrl);
        paperInfo.setImageFile(paperImageFile);
        paperInfo.setName("试题");
        paperInfo.setImageWidth(paperImageWidth);
        paperInfo.setImageHeight(paperImageHeight);
        imgList.add(paperInfo);

        methodInfo.setIndex(imgList.size());
        methodInfo.setImgURL(methodImageUrl);
        methodInfo.setImageFile(methodImageFile);
        methodInfo.setName("解题思路");
        methodInfo.setImageWidth(methodImageWidth);
        methodInfo.setImageHeight(methodImageHeight);
        imgList.add(methodInfo);


        answerInfo.setIndex(imgList.size());
        answerInfo.setImgURL(answerImageUrl);
        answerInfo.setImageFile(answerImageFile);
        answerInfo.setName("答案");
        answerInfo.setImageWidth(answerImageWidth);
        answerInfo.setImageHeight(answerImageHeight);
        imgList.add(answerInfo);


        if (imgList.size() > 0) {
            int positionImg = 0;
            // Finds the entry whose index equals the tapped code. For example, code 1 matches the
            // method entry at i = 1, so the gallery opens at position 1. If nothing matches, it
            // opens at 0.
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i).getIndex() == position) {
                    positionImg = i;
                    break;
                }

            }
            Intent mIntent = new Intent(this, DisplayStudyImgActivity.class);
            mIntent.putExtra("clicked_img_position", positionImg);
            // The ArrayList goes in as a Serializable extra, so Test_Entity and the File it holds
            // must be serializable for the Intent to carry them.
            mIntent.putExtra("img_list", imgList);
            startActivity(mIntent);
        } else {
            showMessageDialog("暂无图片!");
        }
    }

    //试题得分信息及知识点
    private void bindScoreInfo() {
        // Fills the two summary lines and the knowledge text from the selected entity, colouring
        // each segment through SpanText. For example, range Q3, total 10, average 6.5, difficulty
        // 0.65 and rate 65 give [Q3]-[10/6.5]-[name:0.65]-[得分率65%], where name is what
        // DifficultyHelper returns for 0.65.
        TSPaperAswFxEntity infoEntity = new TSPaperAswFxEntity();
        infoEntity = (TSPaperAswFxEntity) dtlList.get(questionPosition);

        SpanText builder;
        builder = SpanText.obtain(this);

        String testRange = infoEntity.getQtTestRange();
        String totalScore = infoEntity.getQtTotalScore();
        String avgScore = infoEntity.getQtGradeAgvScore();
        String difficult = infoEntity.getQtDifficult();
        String difficultName = DifficultyHelper.getDifficultyName(difficult);
        String scoreRate = infoEntity.getQtGradeScoreRate();

        String scoreName = "";
        String studentName = "";
        // Objective questions (客观题) get the abnormal-error rate and count labels. All other types
        // get the improvable-score labels. Each label opens with "[" and the later appends close
        // it, for example [异常错误率12%]-[异常错误人数3].
        if (infoEntity.getQtClassTypeName().equals("客观题")) {
            scoreName = "[" + "异常错误率";
            studentName = "[" + "异常错误人数";
        } else {
            scoreName = "[" + "可提分率";
            studentName = "[" + "可提分人数";
        }

        String aswErrRate = infoEntity.getAbnormalUpScoreRage();
        // Concatenating with an empty string turns the numeric count into text for the span.
        String aswErrCount = "" + infoEntity.getStudentCount();


        builder.append("[", R.dimen.txt_size_fourteen, R.color.black);
        builder.append(testRange, R.dimen.txt_size_fourteen, R.color.color_l_green);
        builder.append("]" + "-" + "[" + totalScore + "/", R.dimen.txt_size_fourteen, R.color.black);
        builder.append(avgScore, R.dimen.txt_size_fourteen, R.color.head_title_bg);
        builder.append("]-[", R.dimen.txt_size_fourteen, R.color.black);
        builder.append(difficultName + ":" + difficult, R.dimen.txt_size_fourteen, R.color.red);
        builder.append("]-[" + "得分率", R.dimen.txt_size_fourteen, R.color.black);
        builder.append(scoreRate + "%", R.dimen.txt_size_fourteen, R.color.color_orange);
        builder.append("]", R.dimen.txt_size_fourteen, R.color.black);
        scoreInfoText.setText(builder.build());

        SpanText rateBuilder;
        rateBuilder = SpanText.obtain(this);
        rateBuilder.append("" + scoreName, R.dimen.txt_size_fourteen, R.color.black);
        rateBuilder.append(aswErrRate + "%", R.dimen.txt_size_fourteen, R.color.red);
        rateBuilder.append("]-" + studentName, R.dimen.txt_size_fourteen, R.color.black);
        rateBuilder.append(aswErrCount, R.dimen.txt_size_fourteen, R.color.red);
        rateBuilder.append("]", R.dimen.txt_size_fourteen, R.color.black);
        scoreRateText.setText(rateBuilder.build());

        String knowledgeInfo = "知识点:" + infoEntity.getQtKnowledge();
        knowledgeText.setText(knowledgeInfo);
    }

    //从网络获取试题图片
    private void loadPaperImageFromUrl() {
        // Fetches the question image from paperImageUrl with Glide, sizes the view to it, and
        // saves the bitmap through AnswerCache when no cached file exists yet. loadUrl captures
        // the URL at request time. On failure the listener posts 19, so the placeholder is set
        // through the handler.
        final String loadUrl = paperImageUrl;
        // Clears the previous question's bitmap so it does not stay on screen while the new one
        // loads.
        paperImage.setImageResource(0);
        Glide.with(this)

                .asBitmap()

                .listener(new RequestListener<Bitmap>() {

                    @Override

                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        String errMsg = e.getMessage();
                        // Returning false tells Glide the failure was not consumed, so its normal
                        // failure handling for the target still runs after the placeholder message
                        // is posted.
                        handler.sendEmptyMessage(19);
                        return false;
                    }

                    @Override

                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(paperImageUrl)
                .apply(imageOptions)

                .into(new SimpleTarget<Bitmap>() {

                    // Sets the bitmap and records its size, then picks the view size by width
                    // band. Bitmaps wider than 200 px fill the measured area and keep their aspect
                    // ratio. Narrower bitmaps are widened to 50, 100 or 200 px.
                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        if (bitmap != null) {
                            paperImage.setImageBitmap(bitmap);
                            int imgWidth = bitmap.getWidth();
                            int imgHeight = bitmap.getHeight();

                            paperImageWidth = imgWidth;
                            paperImageHeight = imgHeight;


                            // Wide case: for a 400x300 bitmap in a 600 px area, the height is 600
                            // * 300 / 400 = 450 and the width 600. FIT_XY does not distort because
                            // the ratio is kept. If the area has not been measured yet, its width
                            // is 0 and so is the height.
                            if (imgWidth > 200) {
                                ViewGroup.LayoutParams layoutParams = paperImage.getLayoutParams();
                                layoutParams.height = paperLayoutWidth * imgHeight / imgWidth;
                                layoutParams.width = paperLayoutWidth;
                                paperImage.setLayoutParams(layoutParams);

                                paperImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (imgWidth < 20) {
                                ViewGroup.LayoutParams layoutParams = paperImage.getLayoutParams();
                                layoutParams.height = imgHeight * 50 / imgWidth;
                                layoutParams.width = 50;

                                paperImage.setLayoutParams(layoutParams);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            } else if (imgWidth < 50) {
                                ViewGroup.LayoutParams layoutParams = paperImage.getLayoutParams();
                                layoutParams.height = imgHeight * 100 / imgWidth;
                                layoutParams.width = 100;

                                paperImage.setLayoutParams(layoutParams);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (imgWidth < 200) {
                                ViewGroup.LayoutParams layoutParams = paperImage.getLayoutParams();
                                layoutParams.height = imgHeight * 200 / imgWidth;
                                layoutParams.width = 200;

                                paperImage.setLayoutParams(layoutParams);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }


                            //保存图片
                            if (paperImageFile == null || !paperImageFile.exists()) {
                                AnswerCache.saveImage(STErrQuestionDtl.this, userId, bitmap, paperImageUrl, false);
                            }
                        } else {
                            // A null bitmap shows the placeholder and passes the URL to
                            // AnswerCache.downloadImage, as message 19 does.
                            paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            AnswerCache.downloadImage(STErrQuestionDtl.this, userId, paperImageUrl);
                        }
                    }

                    @Override

                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        // Drops the result if another question has since changed paperImageUrl.
                        // For example, a slow image from question 2 arriving after a tap on
                        // question 4 is ignored.
                        if (!TextUtils.equals(loadUrl, paperImageUrl)) {
                            return;
                        }
                        showBitmap(bitmap, transition);

                    }

                });
    }


    //从本地文件获取试题图片
    private void loadPaperImageFromFile() {
        // Decodes the cached question file with the same size bands as the URL loader. Both an
        // error callback and a null bitmap delete the file and fall back to loadPaperImageFromUrl,
        // so a bad cache entry gets replaced by a network copy.
        paperImage.setImageResource(0);
        Glide.with(this)

                .asBitmap()

                .listener(new RequestListener<Bitmap>() {

                    @Override

                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        String errMsg = e.getMessage();
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        // Deleting first matters: the URL loader's save step only writes when the
                        // file does not exist.
                        if (paperImageFile != null && paperImageFile.exists()) {
                            paperImageFile.delete();
                        }
                        loadPaperImageFromUrl();
                        return false;
                    }

                    @Override

                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(paperImageFile)
                .apply(imageOptions)

                .into(new SimpleTarget<Bitmap>() {

                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        if (bitmap != null) {
                            paperImage.setImageBitmap(bitmap);
                            int imgWidth = bitmap.getWidth();
                            int imgHeight = bitmap.getHeight();

                            paperImageWidth = imgWidth;
                            paperImageHeight = imgHeight;

                            if (imgWidth > 200) {
                                ViewGroup.LayoutParams layoutParams = paperImage.getLayoutParams();
                                layoutParams.height = paperLayoutWidth * imgHeight / imgWidth;
                                layoutParams.width = paperLayoutWidth;
                                paperImage.setLayoutParams(layoutParams);

                                paperImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (imgWidth < 20) {
                                ViewGroup.LayoutParams layoutParams = paperImage.getLayoutParams();
                                layoutParams.height = imgHeight * 50 / imgWidth;
                                layoutParams.width = 50;

                                paperImage.setLayoutParams(layoutParams);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            } else if (imgWidth < 50) {
                                ViewGroup.LayoutParams layoutParams = paperImage.getLayoutParams();
                                layoutParams.height = imgHeight * 100 / imgWidth;
                                layoutParams.width = 100;

                                paperImage.setLayoutParams(layoutParams);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (imgWidth < 200) {
                                ViewGroup.LayoutParams layoutParams = paperImage.getLayoutParams();
                                layoutParams.height = imgHeight * 200 / imgWidth;
                                layoutParams.width = 200;

                                paperImage.setLayoutParams(layoutParams);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        } else {
                            paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            if (paperImageFile != null && paperImageFile.exists()) {
                                paperImageFile.delete();
                            }
                            loadPaperImageFromUrl();
                        }
                    }

                    @Override

                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        showBitmap(bitmap, transition);

                    }

                });
    }

    //解题思路
    private void loadMethodImageFromUrl() {
        // Same flow as the question image, for methodImageUrl and methodImage. Message 21 is the
        // failure path, and methodLayoutWidth is the target width for wide bitmaps.
        final String loadUrl = methodImageUrl;
        methodImage.setImageResource(0);
        Glide.with(this)

                .asBitmap()

                .listener(new RequestListener<Bitmap>() {

                    @Override

                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        handler.sendEmptyMessage(21);
                        return false;
                    }

                    @Override

                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(methodImageUrl)
                .apply(imageOptions)

                .into(new SimpleTarget<Bitmap>() {

                    // Same size bands as the question image, measured against methodLayoutWidth. A
                    // 300x150 bitmap in a 500 px area becomes 500x250.
                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        if (bitmap != null) {
                            methodImage.setImageBitmap(bitmap);
                            int imgWidth = bitmap.getWidth();
                            int imgHeight = bitmap.getHeight();

                            methodImageWidth = imgWidth;
                            methodImageHeight = imgHeight;

                            if (imgWidth > 200) {
                                ViewGroup.LayoutParams layoutParams = methodImage.getLayoutParams();
                                layoutParams.height = methodLayoutWidth * imgHeight / imgWidth;
                                layoutParams.width = methodLayoutWidth;
                                methodImage.setLayoutParams(layoutParams);

                                methodImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (imgWidth < 20) {
                                ViewGroup.LayoutParams layoutParams = methodImage.getLayoutParams();
                                layoutParams.height = imgHeight * 50 / imgWidth;
                                layoutParams.width = 50;

                                methodImage.setLayoutParams(layoutParams);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            } else if (imgWidth < 50) {
                                ViewGroup.LayoutParams layoutParams = methodImage.getLayoutParams();
                                layoutParams.height = imgHeight * 100 / imgWidth;
                                layoutParams.width = 100;

                                methodImage.setLayoutParams(layoutParams);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (imgWidth < 200) {
                                ViewGroup.LayoutParams layoutParams = methodImage.getLayoutParams();
                                layoutParams.height = imgHeight * 200 / imgWidth;
                                layoutParams.width = 200;

                                methodImage.setLayoutParams(layoutParams);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }

                            //保存图片
                            if (methodImageFile == null || !methodImageFile.exists()) {
                                AnswerCache.saveImage(STErrQuestionDtl.this, userId, bitmap, methodImageUrl, false);
                            }
                        } else {
                            methodImage.setImageResource(R.mipmap.icon_no_asw_rep);

                            AnswerCache.downloadImage(STErrQuestionDtl.this, userId, methodImageUrl);
                        }
                    }

                    @Override

                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        // Discards a result that arrives after methodImageUrl has moved on to
                        // another question.
                        if (!TextUtils.equals(loadUrl, methodImageUrl)) {
                            return;
                        }
                        showBitmap(bitmap, transition);

                    }

                });
    }

    /**
     * File counterpart of loadMethodImageFromUrl. A decode failure or a null bitmap removes the
     * cached method file and reloads from the URL.
     */
    private void loadMethodImageFromFile() {
        methodImage.setImageResource(0);
        Glide.with(this)

                .asBitmap()

                .listener(new RequestListener<Bitmap>() {

                    @Override

                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        methodImage.setImageResource(R.mipmap.icon_no_asw_rep);

                        // Removing the file lets the URL loader's exists() check pass, so it saves
                        // the new copy.
                        if (methodImageFile != null && methodImageFile.exists()) {
                            methodImageFile.delete();
                        }
                        loadMethodImageFromUrl();
                        return false;
                    }

                    @Override

                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(methodImageFile)
                .apply(imageOptions)

                .into(new SimpleTarget<Bitmap>() {

                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        if (bitmap != null) {
                            methodImage.setImageBitmap(bitmap);
                            int imgWidth = bitmap.getWidth();
                            int imgHeight = bitmap.getHeight();
                            methodImageWidth = imgWidth;
                            methodImageHeight = imgHeight;
                            if (imgWidth > 200) {
                                ViewGroup.LayoutParams layoutParams = methodImage.getLayoutParams();
                                layoutParams.height = methodLayoutWidth * imgHeight / imgWidth;
                                layoutParams.width = methodLayoutWidth;
                                methodImage.setLayoutParams(layoutParams);

                                methodImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if (imgWidth < 20) {
                                ViewGroup.LayoutParams layoutParams = methodImage.getLayoutParams();
                                layoutParams.height = imgHeight * 50 / imgWidth;
                                layoutParams.width = 50;

                                methodImage.setLayoutParams(layoutParams);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            } else if (imgWidth < 50) {
                                ViewGroup.LayoutParams layoutParams = methodImage.getLayoutParams();
                                layoutParams.height = imgHeight * 100 / imgWidth;
                                layoutParams.width = 100;

                                methodImage.setLayoutParams(layoutParams);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (imgWidth < 200) {
                                ViewGroup.LayoutParams layoutParams = methodImage.getLayoutParams();
                                layoutParams.height = imgHeight * 200 / imgWidth;
                                layoutParams.width = 200;

                                methodImage.setLayoutParams(layoutParams);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        } else {
                            methodImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            if (methodImageFile != null && methodImageFile.exists()) {
                                methodImageFile.delete();
                            }
                            loadMethodImageFromUrl();
                        }
                    }

                    @Override

                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        showBitmap(bitmap, transition);

                    }

                });
    }


    //获取试题答案
    private void resetAnswerImage() {
        // Loads the answer image from answerImageUrl the same way as the question image, with
        // message 20 for failures, then folds the answer area. The fold runs at once, before Glide
        // delivers anything, so each newly selected question starts with its answer hidden.
        final String loadUrl = answerImageUrl;
        answerImage.setImageResource(0);


        Glide.with(this)

                .asBitmap()

                .listener(new RequestListener<Bitmap>() {

                    @Override

                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        handler.sendEmptyMessage(20);

                        return false;
                    }

                    @Override

                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(answerImageUrl)
                .apply(imageOptions)
                .into(new SimpleTarget<Bitmap>() {

                    // Same size bands, against answerLayoutWidth. The view may be GONE at this
                    // point; the layout params still apply when the user expands it.
                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        if (bitmap != null) {
                            answerImage.setImageBitmap(bitmap);
                            int imgWidth = bitmap.getWidth();
                            int imgHeight = bitmap.getHeight();

                            answerImageWidth = imgWidth;
                            answerImageHeight = imgHeight;

                            if (imgWidth > 200) {
                                ViewGroup.LayoutParams layoutParams = answerImage.getLayoutParams();
                                layoutParams.height = answerLayoutWidth * imgHeight / imgWidth;
                                layoutParams.width = answerLayoutWidth;
                                answerImage.setLayoutParams(layoutParams);

                                answerImage.setScaleType(ImageView.ScaleType.FIT_XY);

                            } else if (imgWidth < 20) {
                                ViewGroup.LayoutParams layoutParams = answerImage.getLayoutParams();
                                layoutParams.height = imgHeight * 50 / imgWidth;
                                layoutParams.width = 50;

                                answerImage.setLayoutParams(layoutParams);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            } else if (imgWidth < 50) {
                                ViewGroup.LayoutParams layoutParams = answerImage.getLayoutParams();
                                layoutParams.height = imgHeight * 100 / imgWidth;
                                layoutParams.width = 100;

                                answerImage.setLayoutParams(layoutParams);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (imgWidth < 200) {
                                ViewGroup.LayoutParams layoutParams = answerImage.getLayoutParams();
                                layoutParams.height = imgHeight * 200 / imgWidth;
                                layoutParams.width = 200;

                                answerImage.setLayoutParams(layoutParams);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }

                            //保存图片
                            if (answerImageFile == null || !answerImageFile.exists()) {
                                AnswerCache.saveImage(STErrQuestionDtl.this, userId, bitmap, answerImageUrl, false);
                            }
                        } else {
                            answerImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            AnswerCache.downloadImage(STErrQuestionDtl.this, userId, answerImageUrl);
                        }
                    }

                    @Override

                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        // Discards an answer bitmap whose request URL no longer matches the
                        // selected question.
                        if (!TextUtils.equals(loadUrl, answerImageUrl)) {
                            return;
                        }
                        showBitmap(bitmap, transition);

                    }

                });

        // These three steps repeat the hide branch of the unfold click listener, keeping
        // visibility, icon and the 展开 label consistent.
        answerImage.setVisibility(View.GONE);
        answerStatusImage.setImageResource(R.mipmap.s_unfold_n);
        answerStatusText.setText("展开");
    }

    /**
     * File counterpart of resetAnswerImage. On failure it deletes the file and calls
     * resetAnswerImage, which folds the area again.
     */
    private void resetAnswerImageFromFile() {
        answerImage.setImageResource(0);

        Glide.with(this)

                .asBitmap()

                .listener(new RequestListener<Bitmap>() {

                    @Override

                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        answerImage.setImageResource(R.mipmap.icon_no_asw_rep);

                        // The file must be gone before the URL path runs, or the URL loader would
                        // skip saving the fresh bitmap.
                        if (answerImageFile != null && answerImageFile.exists()) {
                            answerImageFile.delete();
                        }
                        resetAnswerImage();
                        return false;
                    }

                    @Override

                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(answerImageFile)
                .apply(imageOptions)
                .into(new SimpleTarget<Bitmap>() {

                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        if (bitmap != null) {
                            answerImage.setImageBitmap(bitmap);
                            int imgWidth = bitmap.getWidth();
                            int imgHeight = bitmap.getHeight();

                            answerImageWidth = imgWidth;
                            answerImageHeight = imgHeight;

                            if (imgWidth > 200) {
                                ViewGroup.LayoutParams layoutParams = answerImage.getLayoutParams();
                                layoutParams.height = answerLayoutWidth * imgHeight / imgWidth;
                                layoutParams.width = answerLayoutWidth;
                                answerImage.setLayoutParams(layoutParams);

                                answerImage.setScaleType(ImageView.ScaleType.FIT_XY);

                            } else if (imgWidth < 20) {
                                ViewGroup.LayoutParams layoutParams = answerImage.getLayoutParams();
                                layoutParams.height = imgHeight * 50 / imgWidth;
                                layoutParams.width = 50;

                                answerImage.setLayoutParams(layoutParams);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            } else if (imgWidth < 50) {
                                ViewGroup.LayoutParams layoutParams = answerImage.getLayoutParams();
                                layoutParams.height = imgHeight * 100 / imgWidth;
                                layoutParams.width = 100;

                                answerImage.setLayoutParams(layoutParams);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else if (imgWidth < 200) {
                                ViewGroup.LayoutParams layoutParams = answerImage.getLayoutParams();
                                layoutParams.height = imgHeight * 200 / imgWidth;
                                layoutParams.width = 200;

                                answerImage.setLayoutParams(layoutParams);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        } else {
                            answerImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            if (answerImageFile != null && answerImageFile.exists()) {
                                answerImageFile.delete();
                            }
                            resetAnswerImage();
                        }
                    }

                    @Override

                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        showBitmap(bitmap, transition);

                    }

                });

        answerImage.setVisibility(View.GONE);
        answerStatusImage.setImageResource(R.mipmap.s_unfold_n);
        answerStatusText.setText("展开");
    }

    /**
     * Rebinds everything for questionPosition in a fixed order: the summary text, the three image
     * URLs, the image loads once layout has measured their areas, and finally the class-score
     * request that starts the table chain.
     */
    private void loadQuestionDetail() {
        bindScoreInfo();

        paperImageUrl = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getImgPaper();
        methodImageUrl = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getImgMethod();
        answerImageUrl = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getImgAnswer();
        // Paths containing ".." keep only the text after the last "..". For example,
        // "../../Upload/q.png" splits into "", "/" and "/Upload/q.png", so the URL becomes
        // serverUrl + "/Upload/q.png".
        if (!TextUtils.isEmpty(paperImageUrl) && paperImageUrl.contains("..")) {
            String[] picTemp = paperImageUrl.split("\\.\\.");
            paperImageUrl = serverUrl + picTemp[picTemp.length - 1];
        }
        if (!TextUtils.isEmpty(methodImageUrl) && methodImageUrl.contains("..")) {
            String[] picTemp = methodImageUrl.split("\\.\\.");
            methodImageUrl = serverUrl + picTemp[picTemp.length - 1];
        }
        if (!TextUtils.isEmpty(answerImageUrl) && answerImageUrl.contains("..")) {
            String[] picTemp = answerImageUrl.split("\\.\\.");
            answerImageUrl = serverUrl + picTemp[picTemp.length - 1];
        }
        // Any non-empty URL that does not start with BaseUrlProvider.getBaseUrl() is then given
        // the serverUrl prefix. Empty URLs stay empty so the handler and gallery treat them as
        // having no image.
        if (!TextUtils.isEmpty(paperImageUrl) && !paperImageUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
            paperImageUrl = serverUrl + paperImageUrl;
        }
        if (!TextUtils.isEmpty(methodImageUrl) && !methodImageUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
            methodImageUrl = serverUrl + methodImageUrl;
        }
        if (!TextUtils.isEmpty(answerImageUrl) && !answerImageUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
            answerImageUrl = serverUrl + answerImageUrl;
        }
        //布局完成后取得图片区域宽度再加载图片
        paperImageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs after the next layout pass, when getWidth returns the real size. Removing the
            // listener makes it fire once for each loadQuestionDetail call, and a new one is added
            // on every question change. It then posts 12 to the handler.
            public void onGlobalLayout() {
                paperLayoutWidth = paperImageLayout.getWidth();
                int paperLayoutHeight = paperImageLayout.getHeight();
                paperImageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessage(12);
            }
        });
        methodImageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Records the method area width and removes itself the same way, then posts 13 to
                // the handler.
                methodLayoutWidth = methodImageLayout.getWidth();

                methodImageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessage(13);
            }
        });
        answerImageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Records the answer area width, removes itself, then posts 14 to the handler.
                answerLayoutWidth = answerImageLayout.getWidth();

                answerImageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessage(14);
            }
        });

        // Starts at once and does not wait for the image loads, which only begin after layout.
        fetchTeacherClassAvgScore();
    }

    //班级得分率
    private void fetchTeacherClassAvgScore() {
        // Gets the per-class score rates for the selected question. An AnswerCache entry for this
        // key and updateDate is used when present; otherwise the TeacherClassAvgScore request
        // runs. Both paths end in showClassAvgScores, directly or through message 15.
        try {
            String qtClassType = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtClassTypeName();
            String qtId = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtId();

            // For example, role R1, exam E1, type 客观题 and question Q9 give
            // "TchExam/T_R1/E1/客观题/Q9". showClassAvgScores builds the same key to save.
            String cacheKey = "TchExam/T_" + roleId + "/" + examId
                    + "/" + qtClassType + "/" + qtId;

            String cacheData = AnswerCache.readCache(
                    STErrQuestionDtl.this, userId,
                    cacheKey, updateDate, "TeacherClassAvgScore"
            );

            if (DifficultyHelper.isNotEmpty(cacheData)) {
                classAvgScoreJson = cacheData;
                showClassAvgScores();
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tokenKey", TokenUtil.getToken(this));
                jsonObject.put("qtID", qtId);
                jsonObject.put("qtClassType", qtClassType);
                jsonObject.put("teacherID", userId);
                jsonObject.put("examID", examId);
                jsonObject.put("roleCode", roleId);

                String url = serverUrl + "/Interface/funcForMobile_T.ashx";
                // Captures the index the request was made for. A reply that arrives after the user
                // moved from question 2 to question 4 is ignored, so it cannot fill question 4's
                // table.
                final int requestPosition = questionPosition;
                loadTask = new NetworkTask(url, "TeacherClassAvgScore", jsonObject, "", 20);
                loadTask.setResultCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String jsonString) {
                        if (requestPosition != questionPosition) {
                            return;
                        }
                        classAvgScoreJson = jsonString;
                        // Posting through the handler keeps the table work on the main looper,
                        // whatever thread onResult runs on.
                        handler.sendEmptyMessage(15);
                    }
                });
                loadTask.execute();
            }
        } catch (Exception e) {
            // Failures while building the request, or in the cache read, are only logged.
            String errMsg = e.getLocalizedMessage();
            Logger.d("", errMsg);
        }
    }

    /**
     * Renders the class score table. An empty reply means no usable answer, so the mask is hidden
     * and a busy message (code=-1) is shown. The first MarkMsgEntity's msg "true" marks success;
     * any other msg is shown to the user as it is.
     */
    private void showClassAvgScores() {
        try {
            if (TextUtils.isEmpty(classAvgScoreJson)) {
                maskLayout.setVisibility(View.GONE);
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
                return;
            }
            List<MarkMsgEntity> markMsgList = new ArrayList<>();
            markMsgList = MarkMsgParser.parse(classAvgScoreJson);
            if (markMsgList != null && markMsgList.get(0).getMsg().equals("true")) {
                ((TSPaperAswFxEntity) dtlList.get(questionPosition)).setQtClassScoreJson(classAvgScoreJson);
                // Parsed rows replace the contents of classScoreList in place, and an empty parse
                // still clears the old rows.
                List<TSClassScoreRateEntity> clsScoreList = new ArrayList<>();
                clsScoreList = DifficultyHelper.parseScoreList(classAvgScoreJson, ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtClassTypeName());
                classScoreList.clear();
                if (clsScoreList.size() > 0) {
                    classScoreList.addAll(0, clsScoreList);

                    // The reply is cached only when it produced at least one row, so empty results
                    // are fetched again next time.
                    String qtClassType = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtClassTypeName();
                    String qtId = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtId();

                    String cacheKey = "TchExam/T_" + roleId + "/" + examId
                            + "/" + qtClassType + "/" + qtId;
                    String result = AnswerCache.saveCache(STErrQuestionDtl.this, updateDate,
                            userId, cacheKey, "TeacherClassAvgScore", classAvgScoreJson);
                    if (TextUtils.isEmpty(result)) {

                    } else if (result.equals("CACHE_SUCCESS")) {

                    } else if (result.equals("ALREADY_CACHED")) {

                    }
                }
                // The adapter, layout manager and divider are set up on the first successful reply
                // only. Later questions just notify, because the adapter shares classScoreList. A
                // missing divider drawable makes requireNonNull throw, and the catch below logs
                // it.
                if (classScoreAdapter == null) {
                    classScoreAdapter = new ClassScoreAdapter(STErrQuestionDtl.this, classScoreList);
                    LinearLayoutManager clsManager = new LinearLayoutManager(STErrQuestionDtl.this);
                    classScoreRecycler.setLayoutManager(clsManager);
                    classScoreRecycler.setHasFixedSize(true);
                    DividerItemDecoration divider = new DividerItemDecoration(STErrQuestionDtl.this, DividerItemDecoration.VERTICAL);
                    Drawable drawable = ContextCompat.getDrawable(STErrQuestionDtl.this, R.drawable.r_gay_divider);
                    Objects.requireNonNull(drawable);
                    divider.setDrawable(drawable);
                    classScoreRecycler.addItemDecoration(divider);
                    classScoreRecycler.setAdapter(classScoreAdapter);
                    classScoreAdapter.setOnItemClickListener(new ClassScoreAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The class name is cut at its first "[", so "Class 2[48]" becomes
                            // "Class 2" for the dialog title. The abnormal-error students are
                            // fetched only when the row's label contains 异常错误 and its count is
                            // neither empty nor "0".
                            className = ((TSClassScoreRateEntity) classScoreList.get(position)).getClassName();
                            if (!TextUtils.isEmpty(className) && className.contains("[")) {
                                String[] clsNameTemp = className.split("\\[");
                                className = clsNameTemp[0];
                            }
                            String abnormalCntUpScoreName = ((TSClassScoreRateEntity) classScoreList.get(position)).getAbnormalCntUpScoreName();
                            String abnormalCntUpScore = ((TSClassScoreRateEntity) classScoreList.get(position)).getAbnormalCntUpScore();
                            if (!TextUtils.isEmpty(abnormalCntUpScoreName) && abnormalCntUpScoreName.contains("异常错误") && !TextUtils.isEmpty(abnormalCntUpScore) && !abnormalCntUpScore.equals("0")) {
                                fetchClassError(((TSClassScoreRateEntity) classScoreList.get(position)).getClassId());
                            }
                        }
                    });
                    classScoreAdapter.setOnItemLongClickListener(new ClassScoreAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(View view, int position) {
                            // A long press does exactly what a tap does, so both gestures open the
                            // same student list.
                            className = ((TSClassScoreRateEntity) classScoreList.get(position)).getClassName();
                            if (!TextUtils.isEmpty(className) && className.contains("[")) {
                                String[] clsNameTemp = className.split("\\[");
                                className = clsNameTemp[0];
                            }
                            String abnormalCntUpScoreName = ((TSClassScoreRateEntity) classScoreList.get(position)).getAbnormalCntUpScoreName();
                            String abnormalCntUpScore = ((TSClassScoreRateEntity) classScoreList.get(position)).getAbnormalCntUpScore();
                            if (!TextUtils.isEmpty(abnormalCntUpScoreName) && abnormalCntUpScoreName.contains("异常错误") && !TextUtils.isEmpty(abnormalCntUpScore) && !abnormalCntUpScore.equals("0")) {
                                fetchClassError(((TSClassScoreRateEntity) classScoreList.get(position)).getClassId());
                            }
                        }
                    });
                } else {
                    classScoreAdapter.notifyDataSetChanged();
                }
                // Only single-choice (单选题) and multiple-choice (多选题) questions have the option
                // table, and for them the mask stays up until showTeacherClassOptions runs. Other
                // types end the initial chain here.
                String qtType = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtType();
                if (qtType.equals("单选题") || qtType.equals("多选题")) {
                    optionLayout.setVisibility(View.VISIBLE);
                    fetchTeacherClassAnswer();
                } else {
                    maskLayout.setVisibility(View.GONE);
                    optionLayout.setVisibility(View.GONE);
                }

            } else {
                // Failed replies hide the mask and show the server's own msg text.
                maskLayout.setVisibility(View.GONE);
                showMessageDialog(markMsgList.get(0).getMsg());
            }
        } catch (Exception e) {
            String errMsg = e.getLocalizedMessage();
            Logger.d("", errMsg);
        }
    }

    //教师各班级选项作答
    private void fetchTeacherClassAnswer() {
        // Gets each class's option distribution for a choice question, from the cache or from the
        // TeacherClassAnswer request, ending in showTeacherClassOptions directly or through
        // message 16. This key has no type part, for example "TchExam/T_R1/E1/Q9".
        try {
            String qtId = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtId();

            String cacheKey = "TchExam/T_" + roleId + "/" + examId + "/" + qtId;

            String cacheData = AnswerCache.readCache(
                    STErrQuestionDtl.this, userId,
                    cacheKey, updateDate, "TeacherClassAnswer"
            );
            if (DifficultyHelper.isNotEmpty(cacheData)) {
                teacherAnswerJson = cacheData;
                showTeacherClassOptions();
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tokenKey", TokenUtil.getToken(this));
                jsonObject.put("qtID", qtId);
                jsonObject.put("teacherID", userId);
                jsonObject.put("examID", examId);
                jsonObject.put("roleCode", roleId);

                String url = serverUrl + "/Interface/funcForMobile_T.ashx";
                loadTask = new NetworkTask(url, "TeacherClassAnswer", jsonObject, "", 20);
                loadTask.setResultCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String jsonString) {
                        teacherAnswerJson = jsonString;
                        // Stores the reply before posting, because the handler case reads
                        // teacherAnswerJson and takes no payload from the message.
                        handler.sendEmptyMessage(16);
                    }
                });
                loadTask.execute();
            }
        } catch (Exception e) {
            String errMsg = e.getLocalizedMessage();
            Logger.d("", errMsg);
        }
    }

    private void showTeacherClassOptions() {
        try {
            // The mask is hidden first, on every path, since this step ends the initial load chain
            // for choice questions.
            maskLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(teacherAnswerJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
                return;
            }
            List<MarkMsgEntity> markMsgList = new ArrayList<>();
            markMsgList = MarkMsgParser.parse(teacherAnswerJson);
            if (markMsgList != null && markMsgList.get(0).getMsg().equals("true")) {
                //classOptionList
                classOptionList = DifficultyHelper.parseOptionList(teacherAnswerJson);
                if (classOptionList != null && classOptionList.size() > 0) {
                    ((TSPaperAswFxEntity) dtlList.get(questionPosition)).setQtClassOptJson(teacherAnswerJson);
                    String qtId = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtId();

                    String cacheKey = "TchExam/T_" + roleId + "/" + examId + "/" + qtId;

                    String result = AnswerCache.saveCache(STErrQuestionDtl.this, updateDate,
                            userId, cacheKey, "TeacherClassAnswer", teacherAnswerJson);
                    if (TextUtils.isEmpty(result)) {

                    } else if (result.equals("CACHE_SUCCESS")) {

                    } else if (result.equals("ALREADY_CACHED")) {

                    }
                }

                // A new adapter and layout manager are installed on every call, replacing the
                // previous question's adapter and its listener.
                optionAdapter = new ClassOptionAdapter(STErrQuestionDtl.this, classOptionList);
                LinearLayoutManager groupManager = new LinearLayoutManager(STErrQuestionDtl.this);
                optionRecycler.setLayoutManager(groupManager);
                optionRecycler.setHasFixedSize(true);
                optionRecycler.setAdapter(optionAdapter);

                optionAdapter.setOnItemClickListener(new ClassOptionAdapter.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(View view, int groupPosition, int optionPosition) {
                        // The class name is trimmed at "[" as in the score table, and optionName
                        // is kept for the dialog title. Only options picked by at least one
                        // student start a fetch, so a zero count does nothing.
                        className = ((TSClassScoreRateEntity) classOptionList.get(groupPosition)).getClassName();
                        if (!TextUtils.isEmpty(className) && className.contains("[")) {
                            String[] clsNameTemp = className.split("\\[");
                            className = clsNameTemp[0];
                        }
                        optionName = ((TSPaperQtOptEntity) ((TSClassScoreRateEntity) classOptionList.get(groupPosition)).getQtOptList().get(optionPosition)).getOptName();

                        int cnt = ((TSPaperQtOptEntity) ((TSClassScoreRateEntity) classOptionList.get(groupPosition)).getQtOptList().get(optionPosition)).getOptStudentCount();
                        if (cnt > 0) {
                            String classId = ((TSClassScoreRateEntity) classOptionList.get(groupPosition)).getClassId();
                            fetchClassAnswer(classId, optionName);
                        }
                    }
                });
            } else {
                showMessageDialog(markMsgList.get(0).getMsg());
            }
        } catch (Exception e) {
            String errMsg = e.getLocalizedMessage();
            Logger.d("", errMsg);
        }
    }

    //班级选项作答学生
    private void fetchClassAnswer(String classId, String aswOption) {
        // Gets the students in one class who chose one option. selectedClassId and selectedAnswer
        // are stored first so showClassAnswer can rebuild the same key. For example, exam E1,
        // class C3, question Q9 and option B give "TchExam//E1/C3/Q9/B".
        try {
            selectedClassId = classId;
            selectedAnswer = aswOption;
            String qtId = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtId();

            //缓存key
            String cacheKey = "TchExam//" + examId + "/" + selectedClassId
                    + "/" + qtId + "/" + selectedAnswer;

            String cacheData = AnswerCache.readCache(
                    STErrQuestionDtl.this, userId,
                    cacheKey, updateDate, "ClassAnswerInfo"
            );

            if (DifficultyHelper.isNotEmpty(cacheData)) {
                classAnswerJson = cacheData;
                showClassAnswer();
            } else {
                // The mask is shown only for the network path; showClassAnswer hides it again.
                maskLayout.setVisibility(View.VISIBLE);
                JSONObject paramObject = new JSONObject();
                paramObject.put("tokenKey", TokenUtil.getToken(this));
                paramObject.put("qtID", qtId);
                paramObject.put("classID", classId);
                paramObject.put("examID", examId);
                // The option X is sent as an empty answer, while the cache key and the dialog
                // title keep X.
                paramObject.put("qtAnswer", aswOption.equals("X") ? "" : aswOption);
                String url = serverUrl + "/Interface/funcForMobile_T.ashx";
                loadTask = new NetworkTask(url, "ClassAnswerInfo", paramObject, "", 20);
                loadTask.setResultCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String jsonString) {
                        classAnswerJson = jsonString;
                        // Message 18 runs showClassAnswer, which reads classAnswerJson stored just
                        // before.
                        handler.sendEmptyMessage(18);
                    }
                });
                loadTask.execute();
            }
        } catch (Exception e) {
            String errMsg = e.getLocalizedMessage();
            Logger.d("", errMsg);
        }
    }

    /**
     * Opens the student dialog for the chosen class and option, and caches any non-empty list
     * under the key built from the stored selection. Both a failed reply and an empty list show
     * 无学生列表信息 (no student list).
     */
    private void showClassAnswer() {
        try {
            maskLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(classAnswerJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
                return;
            }
            List<MarkMsgEntity> markMsgList = new ArrayList<MarkMsgEntity>();
            markMsgList = MarkMsgParser.parse(classAnswerJson);
            if (markMsgList != null && markMsgList.get(0).getMsg().equals("true")) {
                List studentAswInfoList = new ArrayList();
                studentAswInfoList = DifficultyHelper.parseStudentList(classAnswerJson);
                if (studentAswInfoList.size() > 0) {
                    String qtId = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtId();

                    //缓存key
                    String cacheKey = "TchExam//" + examId + "/" + selectedClassId
                            + "/" + qtId + "/" + selectedAnswer;

                    String result = AnswerCache.saveCache(STErrQuestionDtl.this, updateDate,
                            userId, cacheKey, "ClassAnswerInfo", classAnswerJson);
                    if (TextUtils.isEmpty(result)) {

                    } else if (result.equals("CACHE_SUCCESS")) {

                    } else if (result.equals("ALREADY_CACHED")) {

                    }
                    // For example "Class 2 选项:B 学生". An empty option or X switches to "Class 2
                    // 未作答学生", the students who gave no answer.
                    String title = className + " 选项:" + optionName + " 学生";

                    if (TextUtils.isEmpty(optionName) || optionName.equals("X")) {
                        title = className + " 未作答学生";
                    }
                    showStudentListDialog(studentAswInfoList, title);
                } else {
                    showMessageDialog("无学生列表信息!");
                }
            } else {
                showMessageDialog("无学生列表信息!");
            }

        } catch (Exception e) {
            String errMsg = e.getLocalizedMessage();
            Logger.d("", errMsg);
        }
    }

    //班级异常错误学生
    private void fetchClassError(String classId) {
        // Gets the abnormal-error students of one class for the selected question, from the cache
        // or from the ClassErrorInfo request, ending in showClassError directly or through message
        // 17. For example, exam E1, class C3 and question Q9 give "TchExam/E1/C3/Q9".
        try {
            errorClassId = classId;
            String qtId = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtId();

            String cacheKey = "TchExam/" + examId + "/" + errorClassId + "/" + qtId;

            String cacheData = AnswerCache.readCache(
                    STErrQuestionDtl.this, userId,
                    cacheKey, updateDate, "ClassErrorInfo"
            );

            if (DifficultyHelper.isNotEmpty(cacheData)) {
                classErrorJson = cacheData;
                showClassError();
            } else {
                // The mask covers the screen only while the network request runs.
                maskLayout.setVisibility(View.VISIBLE);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tokenKey", TokenUtil.getToken(this));
                jsonObject.put("qtID", qtId);
                jsonObject.put("classID", classId);
                jsonObject.put("examID", examId);

                String url = serverUrl + "/Interface/funcForMobile_T.ashx";
                loadTask = new NetworkTask(url, "ClassErrorInfo", jsonObject, "", 20);
                loadTask.setResultCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String jsonString) {
                        classErrorJson = jsonString;
                        handler.sendEmptyMessage(17);
                    }
                });
                loadTask.execute();
            }
        } catch (Exception e) {
            String errMsg = e.getLocalizedMessage();
            Logger.d("", errMsg);
        }
    }

    /**
     * Shows the abnormal-error students in the same dialog as the option lists, and caches a
     * non-empty list under the key rebuilt from errorClassId.
     */
    private void showClassError() {
        try {
            maskLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(classErrorJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
                return;
            }

            List<MarkMsgEntity> markMsgList = new ArrayList<>();
            markMsgList = MarkMsgParser.parse(classErrorJson);
            if (markMsgList != null && markMsgList.get(0).getMsg().equals("true")) {
                List studentAswInfoList = new ArrayList();
                studentAswInfoList = DifficultyHelper.parseStudentList(classErrorJson);
                if (studentAswInfoList.size() > 0) {
                    String qtId = ((TSPaperAswFxEntity) dtlList.get(questionPosition)).getQtId();

                    String cacheKey = "TchExam/" + examId + "/" + errorClassId + "/" + qtId;

                    String result = AnswerCache.saveCache(STErrQuestionDtl.this, updateDate,
                            userId, cacheKey, "ClassErrorInfo", classErrorJson);
                    if (TextUtils.isEmpty(result)) {

                    } else if (result.equals("CACHE_SUCCESS")) {

                    } else if (result.equals("ALREADY_CACHED")) {

                    }
                    // className still holds the trimmed name set by the row click that started
                    // this fetch.
                    String title = className + "异常错误学生";
                    showStudentListDialog(studentAswInfoList, title);
                } else {
                    showMessageDialog("无学生列表信息!");
                }
            } else {
                showMessageDialog("无学生列表信息!");
            }
        } catch (Exception e) {
            String errMsg = e.getLocalizedMessage();
            Logger.d("", errMsg);
        }
    }

    //提示框
    private void showExplainDialog(String type) {
        // Close any open dialog
        if (tipDialog != null && tipDialog.isShowing()) {
            // Closes a dialog already showing so that only one tipDialog is on screen at a time.
            tipDialog.dismiss();
        }

        // Inflate custom view for dialog
        View customView = LayoutInflater.from(this).inflate(R.layout.rst_tip_img_dialog, null);
        // Get ImageView reference from custom view
        final ImageView imageView = (ImageView) customView.findViewById(R.id.imgContent);
        // Builds a dialog with the fixed title 解释说明 (explanation) and the image DifficultyHelper
        // chooses for type, sized to the dialog's width.
        TextView title = (TextView) customView.findViewById(R.id.title);
        String tipTitle = "解释说明";
        title.setText(tipTitle);
        // Load and display the image resource
        final int imageRes = DifficultyHelper.getExplainImageRes(type);

        imageView.setImageResource(imageRes);

        // Register a global layout listener to calculate image size and aspect ratio
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The width is 0 until the view is measured, so the listener keeps waiting and
                // removes itself only after a real width. The bounds-only decode reads the
                // resource size without loading pixels. For example, a 900 px wide view and a
                // 600x400 resource give a height of 900 * 400 / 600 = 600.
                int imageWidth = imageView.getWidth();

                if (imageWidth > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), imageRes, options);
                    options.inSampleSize = 1; // Do not sample the image
                    options.inJustDecodeBounds = false;
                    int imageHeight = imageWidth * options.outHeight / options.outWidth;
                    imageView.getLayoutParams().height = imageHeight; // Set height based on image size
                    imageView.invalidate(); // Force redraw to apply new layout parameters

                    // Remove listener to avoid repeated calculations
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            }
        });

        // Set positive button click listener
        final Button positiveButton = (Button) customView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tipDialog is assigned before show, so by the time the button is pressed it
                // refers to this dialog.
                tipDialog.dismiss();
            }
        });

        // Build and show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customView);
        builder.setCancelable(true); // Allow dialog to be cancelled by back button
        tipDialog = builder.create();
        Window window = tipDialog.getWindow();
        // The transparent window background lets the custom layout's own shape show.
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(window).setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.show();
    }

    //null:无学生信息  列表--显示信息
    private void showStudentListDialog(List msgList, String title) {
        //关闭当前打开的对话框，确保在打开新对话框前关闭任何已经打开的对话框
        if (tipDialog != null && tipDialog.isShowing()) {
            // Any open explain or student dialog is closed before this one replaces it in
            // tipDialog.
            tipDialog.dismiss();
        }

        // Shows the student list in a four-column grid. A null or empty list keeps the grid empty
        // and changes the title to 无学生信息 (no student information).
        View mDialogView = LayoutInflater.from(this).inflate(R.layout.rst_tip_msg_dialog, null);
        RecyclerView recyclerView = (RecyclerView) mDialogView.findViewById(R.id.recyclerViewDialog);
        recyclerView.setNestedScrollingEnabled(false);
        TextView tipTitle = (TextView) mDialogView.findViewById(R.id.title);

        if (msgList == null || msgList.size() == 0) {
            tipTitle.setText("无学生信息!");
        } else {
            tipTitle.setText(title);
        }

        // 获取对话框中的按钮元素对象并设置点击事件
        Button positiveButton = (Button) mDialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });

        // 设置列表适配器创建适配器实例
        GridLayoutManager groupManager = new GridLayoutManager(this, 4);
        groupManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(groupManager);
        // The adapter field is replaced on every call, so it always belongs to the dialog shown
        // last.
        dialogAdapter = new StudentListAdapter(STErrQuestionDtl.this, msgList);
        recyclerView.setAdapter(dialogAdapter);

        // Runs after the RecyclerView has been laid out, when getWidth is known.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Splits the width left after four 80 dp cells over three gaps. If dpToPx(80)
                // returns 240 on a 1080 px wide list, the gap is (1080 - 960) / 3 = 40 px. A
                // negative result falls back to 4 px, and the pixel value is converted with pxToDp
                // before the decoration is built.
                int dp80 = SpaceItemDecoration.dpToPx(80.0F);
                int spacing = (recyclerView.getWidth() - 4 * dp80) / 3;
                // 使用px转dp方法
                int spaceDp = SpaceItemDecoration.pxToDp(spacing >= 0 ? spacing : 4);
                SpaceItemDecoration decoration = new SpaceItemDecoration(spaceDp);
                recyclerView.addItemDecoration(decoration);
            }
        });

        // 创建AlertDialog.Builder对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mDialogView);
        builder.setCancelable(true);
        tipDialog = builder.create();
        //设置对话框边缘为透明
        Window window = tipDialog.getWindow();
        Objects.requireNonNull(window).setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.show();
    }

    /**
     * A new dialog is built on each call. The button listener is empty, since the dialog closes
     * itself when the button is pressed.
     */
    private void showMessageDialog(String message) {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        dialogBuilder.show();
    }

    /**
     * Only loadTask is cancelled, and only while it is RUNNING. Each fetch overwrites the field,
     * so the request started last is the one this reaches, and cancel(true) may interrupt its
     * worker thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在组件销毁时取消异步任务
        if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

}
