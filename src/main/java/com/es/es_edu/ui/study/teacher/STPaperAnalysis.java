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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b3.TokenUtil;
import androidx.recyclerview.widget.DividerItemDecoration;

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
import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.study.teacher.CourseTotalAvgEntity;
import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;
import com.es.es_edu.entity.study.teacher.TSPaperAswFxEntity;
import com.es.es_edu.entity.study.teacher.TSPaperQtOptEntity;
import com.es.es_edu.ui.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import adapter.ClassScoreAdapter;
import l2.QtOptAdapter;
import adapter.QuestionAdapter;
import l2.StudentAdapter;

import common.NetworkTask;
import common.SpaceItemDecoration;

import o3.Logger;

import org.json.JSONObject;

import parser.MarkMsgParser;

import cache.AnswerCache;

import config.BaseUrlProvider;

import spannable.SpannableBuilder;

import helper.DifficultyHelper;

/**
 * All inputs come from the launching intent in onCreate; courseList must hold at least one
 * CourseTotalAvgEntity because the entry at courseIndex 0 is read with no size check.
 */
public class STPaperAnalysis extends AppCompatActivity {

    /**
     * Exam, class and user ids from the intent; they go into the cache keys and also into the POST
     * fields sent to funcForMobile_T.ashx.
     */
    private String examId;
    private String classId;
    private String userId;
    private String updateDate;//缓存更新时间
    /**
     * Base address of the API server; every request URL is this plus the interface path, and
     * bindQtDetails prefixes relative image paths with it.
     */
    private String serverUrl;
    /**
     * Role code from the role_id extra; it is sent with the teacher requests and appears after
     * "T_" in most cache keys.
     */
    private String roleCode;
    /**
     * Course entries (CourseTotalAvgEntity) from a serializable extra; each entry keeps its
     * question-list JSON once parsed, so switching back to that course skips both the cache and
     * the network.
     */
    private List courseList;

    private Spinner courseSpinner;
    private ArrayAdapter courseAdapter;
    private RecyclerView qtRecycler;
    private QuestionAdapter qtAdapter;
    /**
     * Questions (TSPaperAswFxEntity) of the current course; parseQtList clears and refills it in
     * place because qtAdapter keeps a reference to this same list.
     */
    private List qtList;

    private ImageView paperImage;
    private TextView scoreInfoText;
    private TextView scoreRateText;
    private TextView knowledgeText;

    /**
     * Per-class average rows (TSClassScoreRateEntity) for the current question; refilled in place
     * in parseClassAvgScore because classScoreAdapter holds this list.
     */
    private List classScoreList;
    private RecyclerView classScoreRecycler;
    private ClassScoreAdapter classScoreAdapter;

    /**
     * Per-class option rows for the current choice question; each parseClassAnswers call replaces
     * it with a newly parsed list, which is why a new QtOptAdapter is built each time.
     */
    private List classScoreRateList;
    private RecyclerView qtOptRecycler;
    private QtOptAdapter qtOptAdapter;

    /**
     * Clickable bar that shows or hides answerImage; setControlsEnabled disables it together with
     * the course spinner while a load is running.
     */
    private LinearLayout unfoldAnswerLayout;
    private ImageView aswStatusImage;
    private TextView aswStatusText;
    private ImageView answerImage;
    private ImageView methodImage;

    /**
     * Overlay that blocks the screen during loads; visible from onCreate until the first class
     * averages are handled, and again while a student list is fetched from the server.
     */
    private RelativeLayout maskLayout;
    private CustomScrollView scrollView;
    private ImageView backImage;

    private LinearLayout qtOptLayout;

    /**
     * courseIndex selects the entry in courseList and qtIndex the entry in qtList; both go back to
     * 0 when the course changes, and every request for the current question reads
     * qtList.get(qtIndex).
     */
    private int courseIndex;
    private int qtIndex;
    /**
     * Set false when loadClassAvgScore starts and true when parseClassAvgScore runs; the question
     * strip ignores taps while it is false, so one question's averages must be handled before
     * another question can be chosen.
     */
    private boolean isAvgMode;//班级平均分是否已加载完成

    private String courseName;
    /**
     * Raw JSON replies, one per request type; a cache hit or a network callback writes each one,
     * and the matching parse method then reads it.
     */
    private String classAvgJson;
    private String qtListJson;
    private String classAnswerJson;

    private AlertDialog.Builder msgDialogBuilder = null;
    private ImageView tipQtScoreImage;
    private ImageView tipQtImage;
    private AlertDialog tipDialog = null;
    /**
     * Static, so every instance of this activity shares it; it holds the time of the last touch
     * that isRapidTap let through.
     */
    private static long lastTapTime = 0;//上次点击时间
    /**
     * answerInfoJson holds the student-list reply for an option tap and errorInfoJson the reply
     * for an abnormal-error tap.
     */
    private String answerInfoJson;
    private String errorInfoJson;
    /**
     * selectedAnswer and selectedClassId are stored when the option request is made, so the reply
     * is saved under the same key the request was looked up with.
     */
    private String selectedAnswer;
    private String selectedClassId;
    /**
     * Class whose abnormal-error students were requested; showClassErrorStudents reuses it in the
     * cache key when it saves the reply.
     */
    private String errorClassId;
    /**
     * Class name cut at any bracket, and the tapped option name; both go into the student dialog
     * title.
     */
    private String selectedClassName;
    private String selectedOptName;

    /**
     * Only the most recently started request is kept here, so onDestroy can cancel that one alone.
     */
    private NetworkTask networkTask = null;

    /**
     * Cached image files for the current question, or null when no cached copy was found; the
     * handler resets each one to null before looking it up again.
     */
    private File qtImageFile =null;
    private File  methodImageFile =null;
    private File  answerImageFile =null;
    /**
     * Measured widths of the three image containers. Layout listeners in bindQtDetails fill them
     * before messages 14 to 16 start the image loads, and images wider than 200 px are stretched
     * to these widths.
     */
    private int paperLayoutWidth=0;
    private int methodLayoutWidth=0;
    private int answerLayoutWidth=0;

    /**
     * Full image URLs for the current question after bindQtDetails resolves them; the network
     * loaders compare against these to drop results that arrive for a question no longer shown.
     */
    private String qtImageUrl="";
    private String methodImageUrl="";
    private String answerImageUrl="";

    /**
     * Pixel sizes of the last bitmaps shown, passed to the image viewer; each stays 0 until its
     * image has loaded.
     */
    private int qtImageWidth=0;
    private int qtImageHeight=0;
    private int methodImageWidth=0;
    private int methodImageHeight=0;
    private int answerImageWidth=0;
    private int answerImageHeight=0;


    private LinearLayout imgPaperLayout;
    private LinearLayout imgAnswerLayout;
    private LinearLayout imgMethodLayout;
    /**
     * Adapter for the student grid in the most recent dialog; replaced every time
     * showStudentListDialog runs.
     */
    private StudentAdapter studentAdapter = null;

    /**
     * Glide options built in onCreate: an error drawable plus DiskCacheStrategy.ALL, which keeps
     * both the source data and the decoded result on disk.
     */
    private RequestOptions requestOptions = null;

    /**
     * 在线加载试题方法解析图片-展示并缓存
     */
    private void loadMethodImageUrl() {
        // The URL is captured before the asynchronous load so onResourceReady can tell whether the
        // user has moved to another question and the result must be dropped.
        final String loadUrl = methodImageUrl;
        // Clears the previous question's bitmap so it does not stay on screen while the new one
        // loads.
        methodImage.setImageResource(0);
        Glide.with(this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Message 21 makes the handler reset methodImage to wrap-content, show the
                        // placeholder icon and pass the URL to AnswerCache.markImageMissing;
                        // returning false lets Glide go on to notify the target as usual.
                        handler.sendEmptyMessage(21);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(methodImageUrl)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A late result for an earlier question's URL is ignored, so it cannot
                        // overwrite the image of the question now shown.
                        if (!TextUtils.equals(loadUrl, methodImageUrl)) {
                            return;
                        }
                        showBitmap(resource,transition);
                    }
                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if(bitmap!=null) {
                            methodImage.setImageBitmap(bitmap);
                            int originalWidth = bitmap.getWidth();
                            int originalHeight = bitmap.getHeight();
                            methodImageWidth= originalWidth;
                            methodImageHeight= originalHeight;
                            // Sizing rule shared by all six image loaders. An image wider than 200
                            // px fills the container width, with the height scaled by integer
                            // division and FIT_XY: 800x400 in a 1000 px container becomes
                            // 1000x500, and 300x100 becomes 1000x333.
                            if(originalWidth>200){
                                ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                                params.height = methodLayoutWidth * originalHeight / originalWidth;
                                params.width = methodLayoutWidth;
                                methodImage.setLayoutParams(params);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            else if(originalWidth<20){
                                ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                                params.height = 50*originalHeight / originalWidth;
                                params.width = 50;
                                methodImage.setLayoutParams(params);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else if(originalWidth<50){
                                ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                                params.height = 100*originalHeight / originalWidth;
                                params.width = 100;
                                methodImage.setLayoutParams(params);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else  if(originalWidth<200){
                                ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                                params.height = 200*originalHeight / originalWidth;
                                params.width = 200;
                                methodImage.setLayoutParams(params);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else{
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            // The downloaded bitmap goes to AnswerCache.saveImageFile only when no
                            // cached file exists for this question.
                            if(methodImageFile==null||!methodImageFile.exists()){
                                AnswerCache.saveImageFile(STPaperAnalysis.this,userId,bitmap,methodImageUrl,false);
                            }
                        }
                        else {
                            // A null bitmap shows the placeholder and passes the URL to
                            // AnswerCache.markImageMissing.
                            methodImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            AnswerCache.markImageMissing(STPaperAnalysis.this,userId,methodImageUrl);
                        }
                    }
                });
    }
    /**
     * 缓存图片加载到试题解题思路界面上
     */
    private void loadMethodImageFile() {
        // Loads the cached method file; on failure it deletes the file and falls back to
        // loadMethodImageUrl, which saves a new copy because the file no longer exists.
        methodImage.setImageResource(0);
        Glide.with(this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A cached file that Glide cannot decode is shown as the placeholder,
                        // deleted, and fetched again from methodImageUrl.
                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        methodImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        if (methodImageFile != null && methodImageFile.exists()) {
                            methodImageFile.delete();
                        }
                        loadMethodImageUrl();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(methodImageFile)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        showBitmap(resource,transition);
                    }
                    // Same sizing as the network loader, but it makes no URL check and saves
                    // nothing, because the image already comes from the cache.
                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if(bitmap!=null) {
                            methodImage.setImageBitmap(bitmap);
                            int originalWidth = bitmap.getWidth();
                            int originalHeight = bitmap.getHeight();
                            methodImageWidth= originalWidth;
                            methodImageHeight= originalHeight;
                            if(originalWidth>200){
                                ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                                params.height = methodLayoutWidth * originalHeight / originalWidth;
                                params.width = methodLayoutWidth;
                                methodImage.setLayoutParams(params);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            else if(originalWidth<20){
                                ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                                params.height = 50*originalHeight / originalWidth;
                                params.width = 50;
                                methodImage.setLayoutParams(params);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else if(originalWidth<50){
                                ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                                params.height = 100*originalHeight / originalWidth;
                                params.width = 100;
                                methodImage.setLayoutParams(params);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else  if(originalWidth<200){
                                ViewGroup.LayoutParams params = methodImage.getLayoutParams();
                                params.height = 200*originalHeight / originalWidth;
                                params.width = 200;
                                methodImage.setLayoutParams(params);
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else{
                                methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            return;
                        }
                        else{
                            // A null bitmap is handled like a failed decode: the placeholder is
                            // shown, the file removed and the network loader takes over.
                            methodImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            if (methodImageFile != null && methodImageFile.exists()) {
                                methodImageFile.delete();
                            }
                            loadMethodImageUrl();
                        }
                    }
                });
    }
    /**
     * Handles per-class option data for a choice question. The reply is accepted only when the
     * first MarkMsgEntity message is "true"; it is then parsed into classScoreRateList, stored on
     * the question entity, saved through AnswerCache and bound to a new QtOptAdapter.
     */
    private void parseClassAnswers(){
        try{
            // An empty reply shows the busy message with code -1 and leaves the option list as it
            // was.
            if(TextUtils.isEmpty(classAnswerJson)){
                showMessage("服务器繁忙,请稍后再试!code=-1");
                return;
            }
            else{
                List markMsgList =new ArrayList();
                markMsgList= MarkMsgParser.parseMarks(classAnswerJson);
                if(markMsgList != null &&((MarkMsgEntity)markMsgList.get(0)).getMsg().equals("true")) {
                    classScoreRateList=DifficultyHelper.parseClassScores(classAnswerJson);
                    if(classScoreRateList.size()>0){
                        ((TSPaperAswFxEntity) qtList.get(qtIndex)).setQtClassOptJson(classAnswerJson);
                        // The reply is stored only when rows were parsed, so an empty reply is
                        // requested again next time.
                        String qtId = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtId();
                        // Key shape TchExam/T_<role>/<exam>/<qtId>; it must match the key
                        // loadTeacherClassAnswer looks up.
                        String cacheKey = "TchExam/T_" + roleCode + "/" + examId +  "/" + qtId;
                        String result = AnswerCache.cacheJson(STPaperAnalysis.this,updateDate,userId, cacheKey, "TeacherClassAnswer", classAnswerJson);
                        if(TextUtils.isEmpty(result) && !result.equals("CACHE_SUCCESS")) {
                            result.equals("ALREADY_CACHED");
                        }
                    }
                    // A new adapter is made on every call because classScoreRateList is a
                    // different list object each time.
                    qtOptAdapter=new QtOptAdapter(STPaperAnalysis.this,classScoreRateList);
                    LinearLayoutManager layoutManager  = new LinearLayoutManager(STPaperAnalysis.this);
                    qtOptRecycler.setLayoutManager(layoutManager);
                    qtOptRecycler.setHasFixedSize(true);
                    qtOptRecycler.setAdapter(qtOptAdapter);
                    qtOptAdapter.setOnItemClickListener(new QtOptAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int classPos, int optPos) {
                            // A class name such as "Class 3[45]" is cut at the first bracket to
                            // "Class 3" for the dialog title.
                            selectedClassName=((TSClassScoreRateEntity)classScoreRateList.get(classPos)).getClassName();
                            if(!TextUtils.isEmpty(selectedClassName)) {
                                if(selectedClassName.contains("[")){
                                    selectedClassName =selectedClassName.split("\\[")[0];
                                }
                            }
                            selectedOptName=(((TSPaperQtOptEntity)((TSClassScoreRateEntity)classScoreRateList.get(classPos)).getQtOptList().get(optPos)).getOptName());
                            // Students are requested only when the tapped option has at least one
                            // student, so tapping an empty option does nothing.
                            if(((TSPaperQtOptEntity)((TSClassScoreRateEntity)classScoreRateList.get(classPos)).getQtOptList().get(optPos)).getOptStudentCount()>0){
                                loadClassAnswerInfo(((TSClassScoreRateEntity)classScoreRateList.get(classPos)).getClassId(),selectedOptName);
                            }
                        }
                    });
                }
                else{
                    // Any other first message is shown to the user; showMessage turns "false" or
                    // an empty message into the busy text.
                    showMessage(((MarkMsgEntity)markMsgList.get(0)).getMsg());
                }
            }
        }catch (Exception e) {
            // Any exception ends the method and its message goes to Logger.d.
            Logger.d("",e.getLocalizedMessage());
        }
    }

    /**
     * Handles class averages for the current question. On a "true" reply it fills classScoreList,
     * saves the JSON, binds or refreshes classScoreAdapter, and for choice questions goes on to
     * the option data.
     */
    private void parseClassAvgScore(){
        try{
            // Set before any check, so the question strip accepts taps again even when this reply
            // is empty or rejected.
            isAvgMode=true;
            if(TextUtils.isEmpty(classAvgJson)){
                showMessage("服务器繁忙,请稍后再试!code=-1");
            }
            else{
                List markMsgList =new ArrayList();
                markMsgList= MarkMsgParser.parseMarks(classAvgJson);
                if(markMsgList != null &&((MarkMsgEntity)markMsgList.get(0)).getMsg().equals("true")) {
                    ((TSPaperAswFxEntity) qtList.get(qtIndex)).setQtClassScoreJson(classAvgJson);
                    List classScores=new ArrayList();
                    // The question's class-type name is passed to the parser along with the JSON.
                    classScores= DifficultyHelper.parseClassAvg(classAvgJson,((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtClassTypeName());
                    // Cleared and refilled in place, because classScoreAdapter holds this same
                    // list.
                    classScoreList.clear();
                    if(classScores.size()>0) {
                        classScoreList.addAll(0,classScores);
                    }
                    String qtClassTypeName = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtClassTypeName();
                    String qtId = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtId();
                    // Key shape TchExam/T_<role>/<exam>/<classType>/<qtId>, the key that
                    // loadClassAvgScore reads.
                    String cacheKey = "TchExam/T_" + roleCode + "/" + examId + "/" + qtClassTypeName + "/" + qtId;
                    String result = AnswerCache.cacheJson(STPaperAnalysis.this,updateDate,userId, cacheKey, "TeacherClassAvgScore", classAvgJson);
                    if(TextUtils.isEmpty(result) && !result.equals("CACHE_SUCCESS")) {
                        result.equals("ALREADY_CACHED");
                    }
                    // The adapter, divider and listeners are set up once; for later questions only
                    // notifyDataSetChanged runs.
                    if (classScoreAdapter == null) {
                        classScoreAdapter = new ClassScoreAdapter(STPaperAnalysis.this,classScoreList);
                        LinearLayoutManager layoutManager  = new LinearLayoutManager(STPaperAnalysis.this);
                        classScoreRecycler.setLayoutManager(layoutManager);
                        classScoreRecycler.setHasFixedSize(true);
                        DividerItemDecoration divider = new DividerItemDecoration(STPaperAnalysis.this, DividerItemDecoration.VERTICAL);
                        // requireNonNull makes a missing divider drawable throw here; the catch
                        // below logs the exception.
                        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.r_gay_divider);
                        Objects.requireNonNull(dividerDrawable);
                        divider.setDrawable(dividerDrawable);
                        classScoreRecycler.addItemDecoration(divider);
                        classScoreRecycler.setAdapter(classScoreAdapter);
                        classScoreAdapter.setOnItemClickListener(new ClassScoreAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // A tap opens the abnormal-error students only when the row's tip
                                // name contains "异常错误" and its count text is non-empty and not
                                // "0"; a count of "0" does nothing.
                                selectedClassName=((TSClassScoreRateEntity)classScoreList.get(position)).getClassName();
                                if(!TextUtils.isEmpty(selectedClassName)) {
                                    if(selectedClassName.contains("[")){
                                        selectedClassName =selectedClassName.split("\\[")[0];
                                    }
                                }
                                String classId=((TSClassScoreRateEntity)classScoreList.get(position)).getClassId();
                                String tipName=((TSClassScoreRateEntity)classScoreList.get(position)).getAbnormalCntUpScoreName();
                                String tipValue=((TSClassScoreRateEntity)classScoreList.get(position)).getAbnormalCntUpScore();
                                if(!TextUtils.isEmpty(tipName)&&tipName.contains("异常错误")&&!TextUtils.isEmpty(tipValue))
                                {
                                   if(!tipValue.equals("0")){
                                          loadClassErrorInfo(classId);
                                      }
                                   }
                            }
                        });
                        // A long press does the same as a tap.
                        classScoreAdapter.setOnItemLongClickListener(new ClassScoreAdapter.OnItemLongClickListener() {
                            @Override
                            public void onItemLongClick(View view, int position) {
                                selectedClassName=((TSClassScoreRateEntity)classScoreList.get(position)).getClassName();
                                if(!TextUtils.isEmpty(selectedClassName)) {
                                    if(selectedClassName.contains("[")){
                                        selectedClassName =selectedClassName.split("\\[")[0];
                                    }
                                }
                                String classId=((TSClassScoreRateEntity)classScoreList.get(position)).getClassId();
                                String tipName=((TSClassScoreRateEntity)classScoreList.get(position)).getAbnormalCntUpScoreName();
                                String tipValue=((TSClassScoreRateEntity)classScoreList.get(position)).getAbnormalCntUpScore();
                                if(!TextUtils.isEmpty(tipName)&&tipName.contains("异常错误")&&!TextUtils.isEmpty(tipValue))
                                {
                                    if(!tipValue.equals("0")){
                                        loadClassErrorInfo(classId);
                                    }
                                }
                            }
                        });
                    }
                    else {
                        classScoreAdapter.notifyDataSetChanged();
                    }
                    String questionType=((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtType();
                    // Only 单选题 and 多选题 questions have option data; other types hide the option
                    // block and the mask.
                    if(questionType.equals("单选题")||questionType.equals("多选题")) {
                        qtOptLayout.setVisibility(View.VISIBLE);
                        // On a cache hit this runs parseClassAnswers synchronously, before the
                        // controls are re-enabled below.
                        loadTeacherClassAnswer();
                    }
                    else{
                        maskLayout.setVisibility(View.GONE);
                        qtOptLayout.setVisibility(View.GONE);
                    }
                }
                else{
                    showMessage(((MarkMsgEntity)markMsgList.get(0)).getMsg());
                }
            }
            // Re-enables the spinner and the answer bar and hides the mask once the averages are
            // handled, whether the reply was accepted or not.
            setControlsEnabled(true);
        }catch (Exception e) {
            Logger.d("",e.getLocalizedMessage());
        }
    }

    /**
     * Returns true for a tap less than 1000 ms after the last accepted one and leaves lastTapTime
     * unchanged, so the window counts from the last accepted tap. With a tap accepted at 1000, a
     * tap at 1500 is rejected and one at 2100 is accepted and becomes the new reference. A gap of
     * zero or less counts as a new tap.
     */
    public static boolean isRapidTap(){
        long cTime = System.currentTimeMillis();//当前点击时间
        long diff = cTime - lastTapTime;//两次点击间隔时间
        if (0 < diff && diff < 1000) {//间隔小于1000毫秒,视为重复点击
            return true;
        } else {
            lastTapTime = cTime;
            return false;
        }
    }

    /**
     * Turns the question-list reply into qtList, saves it under the course key, keeps it on the
     * course entry, builds the question strip on first use, and shows the question at qtIndex via
     * bindQtDetails.
     */
    private void parseQtList(){
        try{
            // This exit re-enables the controls itself, because bindQtDetails, which leads to the
            // normal re-enable, is not reached.
            if(TextUtils.isEmpty(qtListJson)){
                showMessage("服务器繁忙,请稍后再试!code=-1");
                setControlsEnabled(true);
                return;
            }
            else{
                List markMsgList =new ArrayList();
                markMsgList= MarkMsgParser.parseMarks(qtListJson);
                if(markMsgList != null &&((MarkMsgEntity)markMsgList.get(0)).getMsg().equals("true")) {
                    List questionList = new ArrayList();
                    questionList = DifficultyHelper.parseQtList(qtListJson);
                    // With no questions parsed the controls are re-enabled and qtList keeps its
                    // old contents.
                    if (questionList.size() > 0) {
                        ((CourseTotalAvgEntity) courseList.get(courseIndex)).setQtListJson(qtListJson);
                        // Key shape TchExam/T_<role>/<exam>/<class>/<course>, the same key
                        // loadQtInfo reads.
                        String cacheKey = "TchExam/T_" + roleCode + "/" + examId +  "/" + classId + "/" + courseName;
                        String result = AnswerCache.cacheJson(STPaperAnalysis.this,updateDate,userId, cacheKey, "TeacherQTInfo", qtListJson);
                        if(TextUtils.isEmpty(result) && !result.equals("CACHE_SUCCESS")) {
                            result.equals("ALREADY_CACHED");
                        }
                        // Cleared and refilled in place because qtAdapter holds this list.
                        qtList.clear();
                        qtList.addAll(0,questionList);
                        if (qtAdapter == null) {
                            qtAdapter = new QuestionAdapter(STPaperAnalysis.this,qtList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                            // The horizontal layout, spacing decoration and click listener are
                            // added once, so a course change only refreshes the adapter.
                            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            qtRecycler.setLayoutManager(layoutManager);
                            qtRecycler.setHasFixedSize(true);
                            qtRecycler.addItemDecoration(new SpaceItemDecoration(10));
                            qtRecycler.setAdapter(qtAdapter);
                            qtAdapter.setOnItemClickListener(new QuestionAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Tapping the current question again does nothing, and taps
                                    // are dropped while isAvgMode is false, that is while the
                                    // previous question's averages are still loading.
                                    if(qtIndex==position){return;}
                                    if(isAvgMode) {
                                        // Scrolls to the top, locks the controls and marks only
                                        // the tapped question as selected before loading its
                                        // details.
                                        scrollView.scrollTo(0, 0);
                                        setControlsEnabled(false);
                                        qtIndex = position;
                                        for (int i = 0; i < qtList.size(); i++) {
                                            if (i == qtIndex) {
                                                ((TSPaperAswFxEntity) qtList.get(i)).setSelected(true);
                                            } else {
                                                ((TSPaperAswFxEntity) qtList.get(i)).setSelected(false);
                                            }
                                        }
                                        qtAdapter.notifyDataSetChanged();
                                        bindQtDetails();
                                    }
                                }
                            });
                        }
                        else {
                            qtAdapter.notifyDataSetChanged();
                        }
                        // Runs for every accepted non-empty list, including after a course change,
                        // and shows the question at qtIndex, which the spinner resets to 0.
                        bindQtDetails();
                    }
                    else {
                        setControlsEnabled(true);
                    }
                }
                else{
                    setControlsEnabled(true);
                    showMessage(((MarkMsgEntity)markMsgList.get(0)).getMsg());
                }
            }
        }catch (Exception e) {
            Logger.d("",e.getLocalizedMessage());
        }
    }

    /**
     * Fills the three text views for qtList.get(qtIndex): a coloured summary line, a rate line
     * whose labels depend on the class type, and the knowledge-point line.
     */
    private void bindQtScoreInfo(){
        TSPaperAswFxEntity qtInfo = new TSPaperAswFxEntity();
        qtInfo=(TSPaperAswFxEntity)qtList.get(qtIndex);
        SpannableBuilder builder = SpannableBuilder.from(this);

        String qtTestRange = qtInfo.getQtTestRange();//试题班级范围
        String qtTotalScore = qtInfo.getQtTotalScore();//试题总分
        String qtGradeAgvScore = qtInfo.getQtGradeAgvScore();//年级平均分
        String qtDifficult = qtInfo.getQtDifficult();//试题难易值
        // DifficultyHelper.difficultyLabel supplies the label text shown before the difficulty
        // value.
        String qtDifficultTips=DifficultyHelper.difficultyLabel(qtDifficult);
        String qtGradeScoreRate = qtInfo.getQtGradeScoreRate();//得分率

        String tipNameText="";
        String studentCntText="";
        String questionType=qtInfo.getQtClassTypeName();
        // 客观题 gets the abnormal-error rate and count labels; every other class type gets the
        // score-gain labels.
        if(questionType.equals("客观题"))
        {
            tipNameText="["+"异常错误率";//异常错误率
            studentCntText="[异常错误人数";//异常错误人数
        }
        else{
            tipNameText="["+ "可提分率";//可提分率
            studentCntText="["+"可提分人数";
        }
        String qtClsUpRate = qtInfo.getAbnormalUpScoreRage();
        // Appending "" turns the student count into text.
        String qtClsUpCount = qtInfo.getStudentCount()+"";

        // Builds text such as "[range]-[10/7.5]-[label:0.75]-[得分率75%]" for total score 10, grade
        // average 7.5, difficulty 0.75 and rate 75, with each value in its own colour.
        builder.append("[", R.dimen.txt_size_fourteen, R.color.black);
        builder.append(qtTestRange, R.dimen.txt_size_fourteen, R.color.color_l_green);
        builder.append("]-["+qtTotalScore+"/", R.dimen.txt_size_fourteen, R.color.black);
        builder.append(qtGradeAgvScore, R.dimen.txt_size_fourteen, R.color.head_title_bg);
        builder.append("]-[", R.dimen.txt_size_fourteen, R.color.black);
        builder.append(qtDifficultTips+":"+qtDifficult, R.dimen.txt_size_fourteen, R.color.red);
        builder.append("]-[得分率", R.dimen.txt_size_fourteen, R.color.black);
        builder.append(qtGradeScoreRate+"%", R.dimen.txt_size_fourteen, R.color.color_orange);
        builder.append("]", R.dimen.txt_size_fourteen, R.color.black);

        scoreInfoText.setText(builder.build());

        SpannableBuilder rateBuilder = SpannableBuilder.from(this);
        // Second line reads, for an objective question, like "[异常错误率12%]-[异常错误人数3]", with rate and
        // count in red.
        rateBuilder.append(tipNameText, R.dimen.txt_size_fourteen, R.color.black);
        rateBuilder.append(qtClsUpRate+"%", R.dimen.txt_size_fourteen, R.color.red);
        rateBuilder.append("]-"+studentCntText, R.dimen.txt_size_fourteen, R.color.black);
        rateBuilder.append(qtClsUpCount, R.dimen.txt_size_fourteen, R.color.red);
        rateBuilder.append("]", R.dimen.txt_size_fourteen, R.color.black);

        scoreRateText.setText(rateBuilder.build());

        String knowledgeStr="知识点:" + qtInfo.getQtKnowledge();
        knowledgeText.setText(knowledgeStr);
    }
    /**
     * 在线加载试题答案图片-展示并缓存
     */
    private void loadAnswerImageUrl() {
        // Same flow as loadMethodImageUrl, for the answer image, with failure message 20.
        final String loadUrl = answerImageUrl;
        answerImage.setImageResource(0);
        Glide.with(this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Message 20 resets answerImage to wrap-content, shows the placeholder and
                        // passes the URL to AnswerCache.markImageMissing.
                        handler.sendEmptyMessage(20);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(answerImageUrl)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                       if (!TextUtils.equals(loadUrl, answerImageUrl)) {
                           return;
                       }
                       showBitmap(resource,transition);
                    }
                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if(bitmap!=null) {
                            answerImage.setImageBitmap(bitmap);
                            int originalWidth = bitmap.getWidth();
                            int originalHeight = bitmap.getHeight();
                            answerImageWidth= originalWidth;
                            answerImageHeight= originalHeight;
                            if(originalWidth>200){
                                ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                                params.height = answerLayoutWidth * originalHeight / originalWidth;
                                params.width = answerLayoutWidth;
                                answerImage.setLayoutParams(params);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            else if(originalWidth<20){
                                ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                                params.height = 50*originalHeight / originalWidth;
                                params.width = 50;
                                answerImage.setLayoutParams(params);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else if(originalWidth<50){
                                ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                                params.height = 100*originalHeight / originalWidth;
                                params.width = 100;
                                answerImage.setLayoutParams(params);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else  if(originalWidth<200){
                                ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                                params.height = 200*originalHeight / originalWidth;
                                params.width = 200;
                                answerImage.setLayoutParams(params);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else{
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            // The downloaded bitmap goes to AnswerCache.saveImageFile only when no
                            // cached answer file exists.
                            if(answerImageFile==null||!answerImageFile.exists()){
                                AnswerCache.saveImageFile(STPaperAnalysis.this,userId,bitmap,answerImageUrl,false);
                            }
                        }
                        else {
                            answerImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            AnswerCache.markImageMissing(STPaperAnalysis.this,userId,answerImageUrl);
                        }
                    }
                });
        // Runs right after the request is queued, so every newly loaded answer starts hidden with
        // the toggle showing 展开, whatever the load result.
        answerImage.setVisibility(View.GONE);
        aswStatusImage.setImageResource(R.mipmap.s_unfold_n);
        aswStatusText.setText("展开");
    }


    /**
     * 缓存试题答案图片加载到试题解答界面上并且缺省为收起状态
     */
    private void loadAnswerImageFile() {
        // Loads the cached answer file; on failure or a null bitmap it deletes the file and tries
        // loadAnswerImageUrl.
        answerImage.setImageResource(0);
        Glide.with(this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        answerImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        if (answerImageFile != null && answerImageFile.exists()) {
                            answerImageFile.delete();
                        }
                        loadAnswerImageUrl();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(answerImageFile)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                      showBitmap(resource,transition);
                    }
                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if(bitmap!=null) {
                            answerImage.setImageBitmap(bitmap);
                            int originalWidth = bitmap.getWidth();
                            int originalHeight = bitmap.getHeight();
                            answerImageWidth= originalWidth;
                            answerImageHeight= originalHeight;

                            if(originalWidth>200){
                                ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                                params.height = answerLayoutWidth * originalHeight / originalWidth;
                                params.width = answerLayoutWidth;
                                answerImage.setLayoutParams(params);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            else if(originalWidth<20){
                                ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                                params.height = 50*originalHeight / originalWidth;
                                params.width = 50;
                                answerImage.setLayoutParams(params);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else if(originalWidth<50){
                                ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                                params.height = 100*originalHeight / originalWidth;
                                params.width = 100;
                                answerImage.setLayoutParams(params);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else  if(originalWidth<200){
                                ViewGroup.LayoutParams params = answerImage.getLayoutParams();
                                params.height = 200*originalHeight / originalWidth;
                                params.width = 200;
                                answerImage.setLayoutParams(params);
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else{
                                answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            return;
                        }
                        else{
                            answerImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            if (answerImageFile != null && answerImageFile.exists()) {
                                answerImageFile.delete();
                            }
                            loadAnswerImageUrl();
                        }
                    }
                });
        // Collapses the answer as the network loader does; a fallback to the network collapses it
        // again.
        answerImage.setVisibility(View.GONE);
        aswStatusImage.setImageResource(R.mipmap.s_unfold_n);
        aswStatusText.setText("展开");
    }
    /**
     * 设置`试题`和`试题总评`控件启用成一致
     */
    private void setControlsEnabled(boolean enabled) {
        // Locks or unlocks the course spinner and the answer toggle together with the mask
        // overlay. Every path that locks them must later unlock them: in the load chain that
        // happens in parseClassAvgScore or in the early exits of parseQtList.
        if (enabled) {
            courseSpinner.setEnabled(true);
            maskLayout.setVisibility(View.GONE);
            unfoldAnswerLayout.setEnabled(true);
        } else {
            unfoldAnswerLayout.setEnabled(false);
            courseSpinner.setEnabled(false);
            maskLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows an explanation image chosen by tag through DifficultyHelper.tipImageRes; the "e" and
     * "d" tags come from the two help icons set up in onCreate.
     */
    private void showImageTipDialog(String tag){
        // tipDialog holds only one dialog, so any open one is closed first.
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.rst_tip_img_dialog, null);
        final ImageView imageView = dialogView.findViewById(R.id.imgContent);
        TextView dialogTitle = dialogView.findViewById(R.id.title);
        dialogTitle.setText("解释说明");
        int imgResId= DifficultyHelper.tipImageRes(tag);
        imageView.setImageResource(imgResId);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = imageView.getWidth(); // 获取ImageView控件的宽度

                // The listener stays registered until the view has a real width, then sets the
                // height from the image's aspect ratio and removes itself.
                if (width > 0) { // 在这里确保已经得到了有效的宽度值
                    // 获取图片的原始尺寸
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Decodes bounds only, which reads the resource's size without building a
                    // bitmap; a 600x400 image in a 900 px wide view gets height 900*400/600 = 600.
                    BitmapFactory.decodeResource(getResources(), imgResId, options);
                    // 计算新的高度来保持图片的长宽比
                    int originalWidth = options.outWidth;
                    int originalHeight = options.outHeight;
                    int newHeight = width * originalHeight / originalWidth;
                    // 设置ImageView的新高度
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    params.height = newHeight;
                    imageView.setLayoutParams(params);
                    imageView.invalidate();
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        Button positiveButton = dialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // tipDialog is assigned before the dialog is shown, so it is set by the time this
                // button can be pressed.
                tipDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        tipDialog = builder.create();
        Window window = tipDialog.getWindow();
        Objects.requireNonNull(window);
        // A transparent window lets only the inflated layout's own background show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.show();
    }
    /**
     * 显示学生列表对话框
     * @param stuList //学生列表
     */
    private void showStudentListDialog(List stuList,String titleText) {
        // Shares tipDialog with the image tip dialog, so opening one closes the other.
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.rst_tip_msg_dialog, null);
        final RecyclerView recycView = dialogView.findViewById(R.id.recyclerViewDialog);
        recycView.setNestedScrollingEnabled(false);
        TextView dialogTitle = dialogView.findViewById(R.id.title);
        // An empty list still opens the dialog, titled 无学生信息!.
        if(stuList.size()==0){
            dialogTitle.setText("无学生信息!");
        }
        else {
            dialogTitle.setText(titleText);
        }
        Button positiveButton = dialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        // Four-column vertical grid of students.
        LinearLayoutManager numberLayoutManager = new GridLayoutManager(STPaperAnalysis.this, 4);
        numberLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycView.setLayoutManager(numberLayoutManager);
        studentAdapter = new StudentAdapter(STPaperAnalysis.this, stuList);
        recycView.setAdapter(studentAdapter);
        // Posted so it runs after layout, when getWidth returns the grid's real width.
        recycView.post(new Runnable() {
            @Override
            public void run() {
                int desiredItemWidthInPixels = SpaceItemDecoration.dpToPx(80.0F);
                int spanCount = 4;
                int recyclerViewWidth = recycView.getWidth();
                // Spreads the spare width over the three gaps between four columns: if dpToPx(80)
                // gives 240 and the grid is 1080 px wide, spacing is (1080 - 960) / 3 = 40. A
                // negative result, when four items do not fit, becomes 4.
                int  spacingInPixels = (recyclerViewWidth - (spanCount  * desiredItemWidthInPixels)) / (spanCount - 1);
                if(spacingInPixels<0){
                    spacingInPixels=4;
                }
                // The pixel gap is converted with SpaceItemDecoration.pxToDp before it is given to
                // the decoration.
                int space = SpaceItemDecoration.pxToDp(spacingInPixels);
                recycView.addItemDecoration(new SpaceItemDecoration(space));
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        tipDialog = builder.create();
        Window window = tipDialog.getWindow();
        Objects.requireNonNull(window);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.show();
    }

    /**
     * 启动图片展示页面
     */
    private void openImageViewer(int position) {
        // Position 0 is the question image, 1 the method image and 2 the answer image, matching
        // the click handlers in onCreate.
        List<Test_Entity> images = new ArrayList();
        Test_Entity paperItem=new Test_Entity();
        Test_Entity methodItem=new Test_Entity();
        Test_Entity answerItem=new Test_Entity();

        // The viewer opens when the tapped image has a URL or an existing cached file; otherwise
        // 暂无图片! is shown.
        if(position==0){
            if(TextUtils.isEmpty(qtImageUrl)){
                if(qtImageFile==null){
                    showMessage("暂无图片!");
                    return;
                }
                else if(!qtImageFile.exists()){
                    showMessage("暂无图片!");
                    return;
                }
            }
        }
        else if(position==1){
            if(TextUtils.isEmpty(methodImageUrl)){
                if(methodImageFile==null){
                    showMessage("暂无图片!");
                    return;
                }
                else if(!methodImageFile.exists()){
                    showMessage("暂无图片!");
                    return;
                }
            }
        }
        else{
            if(TextUtils.isEmpty(answerImageUrl)){
                if(answerImageFile==null){
                    showMessage("暂无图片!");
                    return;
                }
                else if(!answerImageFile.exists()){
                    showMessage("暂无图片!");
                    return;
                }
            }
        }

        // All three images are added even when only the tapped one exists, each with an index
        // equal to its list position, so the viewer can page between question, method and answer.
        paperItem.setIndex(images.size());
        paperItem.setImgURL(qtImageUrl);
        paperItem.setImageFile(qtImageFile);
        paperItem.setName("试题");
        paperItem.setImageWidth(qtImageWidth);
        paperItem.setImageHeight(qtImageHeight);
        images.add(paperItem);

        methodItem.setIndex(images.size());
        methodItem.setImgURL(methodImageUrl);
        methodItem.setImageFile(methodImageFile);
        methodItem.setName("解题思路");
        methodItem.setImageWidth(methodImageWidth);
        methodItem.setImageHeight(methodImageHeight);
        images.add(methodItem);

        answerItem.setIndex(images.size());
        answerItem.setImgURL(answerImageUrl);
        answerItem.setImageFile(answerImageFile);
        answerItem.setName("答案");
        answerItem.setImageWidth(answerImageWidth);
        answerItem.setImageHeight(answerImageHeight);
        images.add(answerItem);

        if(images.size()>0){
            int index=0;
            // Finds the entry whose index equals the tapped position; with indices 0, 1 and 2 this
            // gives the position itself, so tapping the method image opens at 1.
            for(int i=0;i<images.size();++i){
                if(images.get(i).getIndex()==position){
                    index=i;
                    break;
                }
            }
            Intent intent = new Intent(STPaperAnalysis.this, DisplayStudyImgActivity.class);
            intent.putExtra("clicked_img_position", index);
            // The list goes as a Serializable extra, together with the start position, to
            // DisplayStudyImgActivity.
            intent.putExtra("img_list", (Serializable) images);
            startActivity(intent);
        }
        else{
           showMessage("暂无图片!");
        }
    }

    /**
     * Shows a one-button alert; an empty or "false" detail is replaced by the general busy
     * message, which is how replies whose first message is "false" reach the user.
     */
    private void showMessage( String strDetail)
    {
        if(TextUtils.isEmpty(strDetail)||strDetail.equals("false"))
        {
            strDetail ="服务器繁忙,请稍后再试!";
        }
        msgDialogBuilder = new AlertDialog.Builder(this);
        msgDialogBuilder.setTitle("提示");
        msgDialogBuilder.setMessage(strDetail);
        msgDialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        msgDialogBuilder.show();
    }

    /**
     * Gets the students in classId who chose optName for the current question, from the cache or
     * the server, and ends in showClassAnswerStudents.
     */
    private void loadClassAnswerInfo(String classId,String optName){
        try {
            // Stored before the request so the reply is saved under the same key and the dialog
            // title matches the tapped option.
            selectedClassId  =classId;
            selectedAnswer =optName;
            String qtId = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtId();
            // Key shape TchExam/<exam>/<class>/<qtId>/<option>, with no role code;
            // showClassAnswerStudents builds the same key.
            String cacheKey = "TchExam/" + examId + "/" + selectedClassId + "/" + qtId + "/" + selectedAnswer;
            String cacheData = AnswerCache.loadCachedJson(STPaperAnalysis.this, userId, cacheKey, updateDate, "ClassAnswerInfo");
            // A valid cached copy is shown at once and the mask is not raised.
            if(DifficultyHelper.isCacheValid(cacheData)) {
                answerInfoJson = cacheData;
                showClassAnswerStudents();
            }
            else {
                // The mask stays up until showClassAnswerStudents hides it when message 18
                // arrives.
                maskLayout.setVisibility(View.VISIBLE);
                //调用网络请求获取数据
                JSONObject postData = new JSONObject();
                String tokenKey= TokenUtil.getToken(STPaperAnalysis.this);
                postData.put("tokenKey", tokenKey);
                postData.put("qtID", qtId);//试题ID
                postData.put("classID", classId);//用户所属班级ID
                postData.put("examID",examId);//考试ID
                // Option "X" is sent as an empty answer; the dialog title calls these students
                // 未作答.
                postData.put("qtAnswer", optName.equals("X")?"":optName);//学生所选选项

                String requestUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
                // The label "ClassAnswerInfo" names both the request and the cache category used
                // above.
                networkTask = new NetworkTask(requestUrl, "ClassAnswerInfo", postData, "",300);
                //设置回调接口监听异步任务结束事件
                networkTask.setCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        answerInfoJson = result;
                        // Message 18 hands the reply to the handler, which shows the students.
                        handler.sendEmptyMessage(18);
                    }
                });
                networkTask.execute();
            }
        } catch (Exception e)
        {
            Logger.d("",e.getLocalizedMessage());
        }
    }
    /**
     * Same pattern for the abnormal-error students of classId: cache key
     * TchExam/<exam>/<class>/<qtId>, a POST with no answer field, and the reply delivered through
     * message 17 to showClassErrorStudents.
     */
    private void loadClassErrorInfo(String classId){
        try {
            errorClassId=classId;
            String qtId = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtId();
            String cacheKey = "TchExam/" + examId + "/" + errorClassId + "/" + qtId ;
            String cacheData = AnswerCache.loadCachedJson(STPaperAnalysis.this, userId, cacheKey, updateDate, "ClassErrorInfo");
            if(DifficultyHelper.isCacheValid(cacheData)) {
                errorInfoJson = cacheData;
                showClassErrorStudents();
            }
            else {
                maskLayout.setVisibility(View.VISIBLE);
                //调用网络请求获取数据
                JSONObject postData = new JSONObject();
                String tokenKey= TokenUtil.getToken(STPaperAnalysis.this);
                postData.put("tokenKey", tokenKey);
                postData.put("qtID", qtId);//试题ID
                postData.put("classID", classId);//用户所属班级ID
                postData.put("examID",examId);//考试ID
                String requestUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
                networkTask = new NetworkTask(requestUrl, "ClassErrorInfo", postData, "",300);
                //设置回调接口监听异步任务结束事件
                networkTask.setCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        errorInfoJson = result;
                        handler.sendEmptyMessage(17);
                    }
                });
                networkTask.execute();
            }

        } catch (Exception e)
        {
            Logger.d("",e.getLocalizedMessage());
        }
    }

    /**
     * Gets the per-class option data for the current question; a cache hit is parsed
     * synchronously, otherwise the reply arrives as message 13. Unlike the student-list requests,
     * it leaves the mask as it is.
     */
    private void loadTeacherClassAnswer(){
        try {
            String qtId = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtId();
            String cacheKey = "TchExam/T_" + roleCode + "/" + examId + "/"  +  qtId;
            String cacheData = AnswerCache.loadCachedJson(STPaperAnalysis.this, userId, cacheKey, updateDate, "TeacherClassAnswer");
            if(DifficultyHelper.isCacheValid(cacheData)) {
                classAnswerJson = cacheData;
                parseClassAnswers();
            }
            else {
                //调用网络请求获取数据
                JSONObject postData = new JSONObject();
                String tokenKey= TokenUtil.getToken(STPaperAnalysis.this);
                postData.put("tokenKey", tokenKey);
                postData.put("qtID", qtId);//试题ID
                postData.put("teacherID", userId);//教师ID
                postData.put("examID", examId);//考试ID
                postData.put("roleCode", roleCode);//角色类型代码
                String requestUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
                networkTask = new NetworkTask(requestUrl,"TeacherClassAnswer", postData, "",300);
                //设置回调接口监听异步任务结束事件
                networkTask.setCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        classAnswerJson = result;
                        handler.sendEmptyMessage(13);
                    }
                });
                networkTask.execute();
            }

        } catch (Exception e)
        {
            Logger.d("",e.getLocalizedMessage());
        }
    }
    /**
     * 加载班级平均分数据
     */
    private void loadClassAvgScore(){
        // Clears isAvgMode first so the question strip ignores taps until parseClassAvgScore runs.
        try{
            isAvgMode=false;
            String qtClassTypeName = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtClassTypeName();
            String qtId = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtId();
            // Key shape TchExam/T_<role>/<exam>/<classType>/<qtId>, the key parseClassAvgScore
            // saves under.
            String cacheKey = "TchExam/T_" + roleCode + "/" + examId + "/" + qtClassTypeName + "/" + qtId;
            String cacheData = AnswerCache.loadCachedJson(STPaperAnalysis.this, userId, cacheKey, updateDate, "TeacherClassAvgScore");
            if(DifficultyHelper.isCacheValid(cacheData)) {
                classAvgJson = cacheData;
                parseClassAvgScore();
            }
            else {
                //调用网络请求获取数据
                JSONObject postData = new JSONObject();
                String tokenKey= TokenUtil.getToken(STPaperAnalysis.this);
                postData.put("tokenKey", tokenKey);
                postData.put("qtID", qtId);
                // Unlike the option request, this one also sends the class-type name.
                postData.put("qtClassType", qtClassTypeName);
                postData.put("teacherID", userId);//教师ID
                postData.put("examID", examId);//考试ID
                postData.put("roleCode", roleCode);//角色类型代码
                String requestUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
                networkTask = new NetworkTask(requestUrl, "TeacherClassAvgScore", postData, "",300);
                //设置回调接口监听异步任务结束事件
                networkTask.setCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        classAvgJson = result;
                        // Message 12 leads to parseClassAvgScore.
                        handler.sendEmptyMessage(12);
                    }
                });
                networkTask.execute();
            }
        } catch (Exception e) {
            Logger.d("",e.getLocalizedMessage());
        }
    }
    /**
     * Start of the load chain for the current course: cached question-list JSON is parsed at once;
     * otherwise the server is asked for this teacher, exam, class and course, and the reply comes
     * back as message 11.
     */
    private void loadQtInfo(){
        try{
            String cacheKey = "TchExam/T_" + roleCode + "/" + examId  +  "/" + classId + "/" + courseName;
            String cacheData = AnswerCache.loadCachedJson(STPaperAnalysis.this, userId, cacheKey, updateDate, "TeacherQTInfo");
            if(DifficultyHelper.isCacheValid(cacheData)){
                qtListJson = cacheData;
                parseQtList();
            }
            else{
                //调用网络请求获取数据
                JSONObject postData = new JSONObject();
                String tokenKey= TokenUtil.getToken(STPaperAnalysis.this);
                postData.put("tokenKey", tokenKey);
                postData.put("teacherID", userId);//教师ID
                postData.put("examID", examId);//考试ID
                postData.put("classID", classId);//用户所属班级ID
                postData.put("courseName", courseName);
                postData.put("roleCode", roleCode);
                String requestUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
                networkTask = new NetworkTask(requestUrl,"TeacherQTInfo", postData, "",300);
                //设置回调接口监听异步任务结束事件
                networkTask.setCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        qtListJson = result;
                        handler.sendEmptyMessage(11);
                    }
                });
                networkTask.execute();
            }

        } catch (Exception e) {
            Logger.d("",e.getLocalizedMessage());
        }
    }
    /**加载`试题`和`试题评分`详细信息
     * 获取试题图片下载地址
     * 获取试题评分信息
     */
    private void bindQtDetails(){
        // The text is filled first because it needs only the entity; the images wait for the
        // container widths.
        bindQtScoreInfo();
        qtImageUrl=((TSPaperAswFxEntity) qtList.get(qtIndex)).getImgPaper();
        methodImageUrl=((TSPaperAswFxEntity) qtList.get(qtIndex)).getImgMethod();
        answerImageUrl=((TSPaperAswFxEntity) qtList.get(qtIndex)).getImgAnswer();
        // A path containing ".." keeps only the part after the last "..", prefixed with serverUrl;
        // "../../upload/a.png" splits into "", "/" and "/upload/a.png", giving serverUrl +
        // "/upload/a.png".
        if(!TextUtils.isEmpty(qtImageUrl)) {
            if(qtImageUrl.contains("..")){
               String[] parts = qtImageUrl.split("\\.\\."); // 正则表达式需要对"."进行转义
                qtImageUrl=serverUrl+parts[parts.length-1];
            }
        }
        if(!TextUtils.isEmpty(methodImageUrl)) {
            if(methodImageUrl.contains("..")){
                String[] parts = methodImageUrl.split("\\.\\."); // 正则表达式需要对"."进行转义
                methodImageUrl=serverUrl+parts[parts.length-1];
            }
        }
        if(!TextUtils.isEmpty(answerImageUrl)) {
            if(answerImageUrl.contains("..")){
                String[] parts = answerImageUrl.split("\\.\\."); // 正则表达式需要对"."进行转义
                answerImageUrl=serverUrl+parts[parts.length-1];
            }
        }
        // Any URL that does not then start with BaseUrlProvider.getBaseUrl() gets serverUrl
        // prepended, so a relative "/upload/b.png" becomes serverUrl + "/upload/b.png".
        if(!TextUtils.isEmpty(qtImageUrl)) {
             if(!qtImageUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                qtImageUrl = serverUrl + qtImageUrl;
            }
        }
        if(!TextUtils.isEmpty(methodImageUrl)) {
            if(!methodImageUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                methodImageUrl = serverUrl + methodImageUrl;
            }
        }
        if(!TextUtils.isEmpty(answerImageUrl)) {
            if(!answerImageUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                answerImageUrl = serverUrl + answerImageUrl;
            }
        }
        // Each listener reads its container's width once after the next layout pass, unregisters
        // itself and posts 14, 15 or 16, so an image load starts only after its container has been
        // measured.
        imgPaperLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                paperLayoutWidth = imgPaperLayout.getWidth();
                int paperLayoutHeight = imgPaperLayout.getHeight();
                imgPaperLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessage(14);
            }
        });
        imgAnswerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                answerLayoutWidth = imgAnswerLayout.getWidth();
                imgAnswerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessage(15);
            }
        });
        imgMethodLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imgMethodLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                methodLayoutWidth = imgMethodLayout.getWidth();
                handler.sendEmptyMessage(16);
            }
        });
        // Starts at once, alongside the image loads; this step leads to the controls being
        // re-enabled.
        loadClassAvgScore();
    }
    /**
     * 缓存图片加载到试题界面上
     */
    private void loadPaperImageFile() {
        // Cached-file loader for the question image, with the same fallback to loadPaperImageUrl
        // on failure or a null bitmap.
        paperImage.setImageResource(0);
        Glide.with(this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        e.getMessage();
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        if (qtImageFile != null && qtImageFile.exists()) {
                            qtImageFile.delete();
                        }
                        loadPaperImageUrl();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(qtImageFile)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        showBitmap(resource,transition);
                    }
                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if(bitmap!=null) {
                            paperImage.setImageBitmap(bitmap);
                            int originalWidth = bitmap.getWidth();
                            int originalHeight = bitmap.getHeight();
                            qtImageWidth= originalWidth;
                            qtImageHeight= originalHeight;
                            // 计算ImageView的新尺寸以保持图片的长宽比
                            if(originalWidth>200){
                                ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                                params.height = paperLayoutWidth * originalHeight / originalWidth;
                                params.width = paperLayoutWidth;
                                paperImage.setLayoutParams(params);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            else if(originalWidth<20){
                                ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                                params.height = 50*originalHeight / originalWidth;
                                params.width = 50;
                                paperImage.setLayoutParams(params);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else if(originalWidth<50){
                                ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                                params.height = 100*originalHeight / originalWidth;
                                params.width = 100;
                                paperImage.setLayoutParams(params);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else  if(originalWidth<200){
                                ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                                params.height = 200*originalHeight / originalWidth;
                                params.width = 200;
                                paperImage.setLayoutParams(params);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else{
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            return;
                        }
                        else{
                            paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            if (qtImageFile != null && qtImageFile.exists()) {
                                qtImageFile.delete();
                            }
                            loadPaperImageUrl();
                        }
                    }
                });
    }

    /**
     * 在线加载试题图片-展示并缓存
     */
    private void loadPaperImageUrl() {
        // Network loader for the question image: a result for an outdated qtImageUrl is dropped, a
        // failure posts message 19, and a download is saved through AnswerCache when no cached
        // file exists.
        final String loadUrl = qtImageUrl;
        paperImage.setImageResource(0);
        Glide.with(this)
                .asBitmap()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        e.getMessage();
                        handler.sendEmptyMessage(19);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .load(qtImageUrl)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (!TextUtils.equals(loadUrl, qtImageUrl)) {
                            return;
                        }
                        showBitmap(resource,transition);
                    }
                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if(bitmap!=null) {
                            paperImage.setImageBitmap(bitmap);
                            int originalWidth = bitmap.getWidth();
                            int originalHeight = bitmap.getHeight();
                            qtImageWidth= originalWidth;
                            qtImageHeight= originalHeight;
                            // 计算ImageView的新尺寸以保持图片的长宽比
                            if(originalWidth>200){
                                ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                                params.height = paperLayoutWidth * originalHeight / originalWidth;
                                params.width = paperLayoutWidth;
                                paperImage.setLayoutParams(params);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            else if(originalWidth<20){
                                ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                                params.height = 50*originalHeight / originalWidth;
                                params.width = 50;
                                paperImage.setLayoutParams(params);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else if(originalWidth<50){
                                ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                                params.height = 100*originalHeight / originalWidth;
                                params.width = 100;
                                paperImage.setLayoutParams(params);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else  if(originalWidth<200){
                                ViewGroup.LayoutParams params = paperImage.getLayoutParams();
                                params.height = 200*originalHeight / originalWidth;
                                params.width = 200;
                                paperImage.setLayoutParams(params);
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else{
                                paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            if(qtImageFile==null||!qtImageFile.exists()){
                                AnswerCache.saveImageFile(STPaperAnalysis.this,userId,bitmap,qtImageUrl,false);
                            }
                        }
                        else {
                            paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                            AnswerCache.markImageMissing(STPaperAnalysis.this,userId,qtImageUrl);
                        }
                    }
                });
    }

    /**
     * Runs network replies and layout events on the looper of the thread that created the
     * activity. Messages 11 to 13 parse the question list, class averages and option data; 14 to
     * 16 start the question, answer and method image loads; 17 and 18 show the student lists; 19
     * to 21 handle a failed question, answer or method download.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what)
            {
                case 11:
                    parseQtList();
                    break;
                case 12:
                    parseClassAvgScore();
                    break;
                case 13:
                    parseClassAnswers();
                    break;
                case 14:
                    // The file is reset first so an earlier question's file is never reused; a URL
                    // with no cached file, or an empty URL, goes to the network loader.
                    qtImageFile = null;
                    if (!TextUtils.isEmpty(qtImageUrl)) {
                        qtImageFile = AnswerCache.getImageFile(STPaperAnalysis.this, userId, qtImageUrl, false);
                        if (qtImageFile == null || !qtImageFile.exists()) {
                            loadPaperImageUrl();
                        } else {
                            loadPaperImageFile();
                        }
                    } else {
                        loadPaperImageUrl();
                    }
                    break;
                case 15:
                    answerImageFile = null;
                    if (!TextUtils.isEmpty(answerImageUrl)) {
                        answerImageFile =AnswerCache.getImageFile(STPaperAnalysis.this, userId, answerImageUrl, false);
                        if (answerImageFile == null || !answerImageFile.exists()) {
                            loadAnswerImageUrl();
                        } else {
                            loadAnswerImageFile();
                        }
                    }
                    else {
                        loadAnswerImageUrl();
                    }
                    break;
                case 16:
                    methodImageFile = null;
                    if (!TextUtils.isEmpty(methodImageUrl)) {
                        methodImageFile=AnswerCache.getImageFile(STPaperAnalysis.this,  userId, methodImageUrl, false);
                        if (methodImageFile == null || !methodImageFile.exists()) {
                            loadMethodImageUrl();
                        } else {
                            loadMethodImageFile();
                        }
                    }
                    else {
                        loadMethodImageUrl();
                    }
                    break;
                case 17:
                    showClassErrorStudents();
                    break;
                case 18:
                    showClassAnswerStudents();
                    break;
                case 19:
                    try {
                        // Wrap-content params drop the scaled size left by an earlier image, so
                        // the placeholder shows at its own size.
                        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, // 指定ImageView的宽度为WRAP_CONTENT
                                ViewGroup.LayoutParams.WRAP_CONTENT // 指定ImageView的高度为WRAP_CONTENT
                        );
                        paperImage.setLayoutParams(params);
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        AnswerCache.markImageMissing(STPaperAnalysis.this,userId,qtImageUrl);
                    }catch (Exception e){
                        // If resetting the layout throws, the placeholder is still shown and the
                        // error message goes to Logger.d.
                        paperImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        paperImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        String errormsg=e.getLocalizedMessage();
                        Logger.d("",errormsg);
                    }
                    break;
                case 20:
                    try {
                        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, // 指定ImageView的宽度为WRAP_CONTENT
                                ViewGroup.LayoutParams.WRAP_CONTENT // 指定ImageView的高度为WRAP_CONTENT
                        );
                        answerImage.setLayoutParams(params);
                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        answerImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        AnswerCache.markImageMissing(STPaperAnalysis.this,userId,answerImageUrl);
                    }catch (Exception e){
                        answerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        answerImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        String errormsg=e.getLocalizedMessage();
                        Logger.d("",errormsg);
                    }
                    break;
                case 21:
                    try {
                        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, // 指定ImageView的宽度为WRAP_CONTENT
                                ViewGroup.LayoutParams.WRAP_CONTENT // 指定ImageView的高度为WRAP_CONTENT
                        );
                        methodImage.setLayoutParams(params);
                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        methodImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        AnswerCache.markImageMissing(STPaperAnalysis.this,userId,methodImageUrl);
                    }catch (Exception e){
                        methodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        methodImage.setImageResource(R.mipmap.icon_no_asw_rep);
                        String errormsg=e.getLocalizedMessage();
                        Logger.d("",errormsg);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {//防误点击事件
        // Only ACTION_DOWN is checked: a rapid second press is consumed before any view sees it,
        // so its whole gesture is lost, while other events pass through.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isRapidTap()) {
                    return true;
                }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_t_paper_analysis);
        // The lists are created before anything reads them; courseList is then replaced by the
        // list from the intent.
        courseList = new ArrayList();
        qtList = new ArrayList();
        classScoreList = new ArrayList();
        classScoreRateList = new ArrayList();
        examId = getIntent().getStringExtra("exam_id");//考试ID
        classId = getIntent().getStringExtra("class_id");//班级ID
        userId = getIntent().getStringExtra("user_id");//用户ID
        serverUrl=getIntent().getStringExtra("serverUrl"); //API服务器地址
        roleCode = getIntent().getStringExtra("role_id");    //T_角色代码
        updateDate = getIntent().getStringExtra("update_date");//缓存更新时间
        // Must hold at least one entry, because courseList.get(courseIndex) is read below with no
        // size check.
        courseList = (List) getIntent().getSerializableExtra("course_list");
        requestOptions = new RequestOptions()
                .error(R.mipmap.load_img_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        backImage=findViewById(R.id.imgBack);
        courseSpinner = findViewById(R.id.spinnerCourse);
        qtRecycler = findViewById(R.id.recyclerViewQt);
        paperImage=findViewById(R.id.imgPaper);
        scoreInfoText= findViewById(R.id.txtScoreInfo);
        scoreRateText= findViewById(R.id.txtScoreRate);
        knowledgeText=findViewById(R.id.txtKnowledge);
        classScoreRecycler = findViewById(R.id.recyclerQtClsScore);
        qtOptRecycler=findViewById(R.id.recyclerQtOpt);
        unfoldAnswerLayout=findViewById(R.id.llUnfoldAnswer);
        aswStatusImage=findViewById(R.id.imgAswStatus);
        aswStatusText=findViewById(R.id.txtAswStatus);
        scrollView=findViewById(R.id.scrollView);
        answerImage=findViewById(R.id.imgAnswer);
        methodImage=findViewById(R.id.imgMethod);
        qtOptLayout=findViewById(R.id.llQtOpt);
        maskLayout=findViewById(R.id.layoutMash);
        imgPaperLayout=findViewById(R.id.llImgPaperP);
        imgAnswerLayout=findViewById(R.id.llImgAnswerP);
        imgMethodLayout=findViewById(R.id.llImgMethodP);

        //试题默认显示第一个
        qtIndex=0;
        //课程默认显示第一个
        courseIndex=0;

        // Preselects the course whose name equals the t_teach_course extra, marking it selected
        // and clearing the others; if several match, the last one wins, and with no extra the
        // first course is used and the flags are untouched.
        String courseWhere = getIntent().getStringExtra("t_teach_course");
        if(!TextUtils.isEmpty(courseWhere))
        {
            for(int j=0;j<courseList.size();++j)
            {
                if(courseWhere.equals(((CourseTotalAvgEntity) courseList.get(j)).getCourseName()))
                {
                    courseIndex=j;
                    ((CourseTotalAvgEntity) courseList.get(j)).setSelected(true);
                }
                else{
                    ((CourseTotalAvgEntity) courseList.get(j)).setSelected(false);
                }
            }

        }
        courseName=((CourseTotalAvgEntity) courseList.get(courseIndex)).getCourseName();

        courseAdapter = new ArrayAdapter(this, R.layout.spinner_white_item, courseList);
        courseAdapter.setDropDownViewResource(R.layout.dropdown_white_stytle);
        courseSpinner.setAdapter(courseAdapter);
        // The selection is set, without animation, before the listener is attached.
        courseSpinner.setSelection(courseIndex,false);
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//设置监听事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A course change resets to the first question and locks the controls; a course
                // already parsed reuses its stored JSON, otherwise the load chain starts again
                // with loadQtInfo.
                courseIndex = position;
                qtIndex = 0;
                qtRecycler.scrollToPosition(0);
                courseName=((CourseTotalAvgEntity) courseList.get(courseIndex)).getCourseName();
                setControlsEnabled(false);
                qtListJson=((CourseTotalAvgEntity) courseList.get(courseIndex)).getQtListJson();
                if (!TextUtils.isEmpty(qtListJson)) {
                    parseQtList();
                } else {
                    loadQtInfo();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Keeps the spinner visible when the selection is cleared.
                parent.setVisibility(View.VISIBLE);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
          @Override
            public void onClick(View v) {
                finish();
            }
        });
        unfoldAnswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the answer image and swaps the 展开/隐藏 text and icon; isShown is false
                // while the image is GONE.
                if(answerImage.isShown()){
                    answerImage.setVisibility(View.GONE);
                    aswStatusImage.setImageResource(R.mipmap.s_unfold_n);
                    aswStatusText.setText("展开");
                }
                else{
                    answerImage.setVisibility(View.VISIBLE);
                    aswStatusText.setText("隐藏");
                    aswStatusImage.setImageResource(R.mipmap.s_unfold_f);
                }
            }
        });
        // The two help icons open explanation images with tags "e" and "d".
        tipQtScoreImage=findViewById(R.id.imgTipQtScore);
        tipQtScoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageTipDialog("e");
            }
        });

        tipQtImage=findViewById(R.id.imgTipQt);
        tipQtImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageTipDialog("d");
            }
        });

        // Nested scrolling is turned off so these lists move with the outer scroll view instead of
        // scrolling on their own.
        classScoreRecycler.setNestedScrollingEnabled(false);
        qtOptRecycler.setNestedScrollingEnabled(false);
        paperImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(0);
            }
        });
        answerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(2);
            }
        });
        methodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(1);
            }
        });
        // The mask goes up before the first load; it comes down when parseClassAvgScore re-enables
        // the controls.
        maskLayout.setVisibility(View.VISIBLE);
        loadQtInfo();
    }
    /**
     * 显示异常错误班级学生信息
     */
    private void showClassErrorStudents(){
        try{
            // Hides the mask first; loadClassErrorInfo raised it for a network request.
            maskLayout.setVisibility(View.GONE);
            if(TextUtils.isEmpty(errorInfoJson)){
                showMessage("服务器繁忙,请稍后再试!code=-1");
                return;
            }
            else{
                List markMsgList =new ArrayList();
                markMsgList= MarkMsgParser.parseMarks(errorInfoJson);
                // A rejected reply and an empty student list both show 无学生列表信息!.
                if(markMsgList != null &&((MarkMsgEntity)markMsgList.get(0)).getMsg().equals("true")) {
                    List studentList=new ArrayList();
                    studentList=DifficultyHelper.parseStudentList(errorInfoJson);
                    if(studentList!=null&&studentList.size()>0){
                        String qtId  = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtId();
                        // The reply is saved only when students were found, under the key built
                        // from errorClassId at request time.
                        String cacheKey = "TchExam/" + examId + "/" + errorClassId + "/" + qtId ;
                        String result = AnswerCache.cacheJson(STPaperAnalysis.this,updateDate,userId, cacheKey, "ClassErrorInfo", errorInfoJson);
                        if(TextUtils.isEmpty(result) && !result.equals("CACHE_SUCCESS")) {
                            result.equals("ALREADY_CACHED");
                        }
                        // The title is the trimmed class name followed by 异常错误学生.
                        showStudentListDialog(studentList,selectedClassName+"异常错误学生");
                    }
                    else{
                        showMessage("无学生列表信息!");
                    }
                }
                else{
                    showMessage("无学生列表信息!");
                }
            }
        }
        catch (Exception e) {
            Logger.d("",e.getLocalizedMessage());
        }
    }

    /**
     * 显示班级学生答案信息
     */
    private void showClassAnswerStudents(){
        try{
            // Hides the mask raised by loadClassAnswerInfo for a network request.
            maskLayout.setVisibility(View.GONE);
            if(TextUtils.isEmpty(answerInfoJson)){
                showMessage("服务器繁忙,请稍后再试!code=-1");
                return;
            }
            else{
                List markMsgList =new ArrayList();
                markMsgList= MarkMsgParser.parseMarks(answerInfoJson);
                if(markMsgList != null &&((MarkMsgEntity)markMsgList.get(0)).getMsg().equals("true")) {
                    List studentList=new ArrayList();
                    studentList=DifficultyHelper.parseStudentList(answerInfoJson);
                    if(studentList!=null&&studentList.size()>0){
                        String qtId  = ((TSPaperAswFxEntity) qtList.get(qtIndex)).getQtId();
                        // Saved under the key loadClassAnswerInfo looked up, built from the class
                        // and option stored with the request.
                        String cacheKey = "TchExam/" + examId + "/" + selectedClassId + "/" + qtId + "/" + selectedAnswer;
                        String result = AnswerCache.cacheJson(STPaperAnalysis.this,updateDate,userId, cacheKey, "ClassAnswerInfo", answerInfoJson);
                        if(TextUtils.isEmpty(result) && !result.equals("CACHE_SUCCESS")) {
                            result.equals("ALREADY_CACHED");
                        }
                        // The title shows class and option, such as "Class 3 选项:B 学生"; an empty
                        // option or "X" gives "Class 3 未作答学生" instead.
                        String titleText=selectedClassName+" 选项:"+selectedOptName+" 学生";
                        if(TextUtils.isEmpty(selectedOptName)||selectedOptName.equals("X")){
                            titleText =selectedClassName+" 未作答学生";
                        }
                        showStudentListDialog(studentList,titleText);
                    }
                    else{
                        showMessage("无学生列表信息!");
                    }
                }
                else{
                    showMessage("无学生列表信息!");
                }
            }
        }catch (Exception e) {
            Logger.d("",e.getLocalizedMessage());
        }
    }
    @Override
    protected void onDestroy() {
        // Cancels the most recent request only if it is still running; cancel(true) may interrupt
        // its worker thread. Earlier requests whose references were overwritten are not tracked.
        super.onDestroy();
        if (networkTask != null) {
            if (!networkTask.isCancelled() && networkTask.getStatus() == AsyncTask.Status.RUNNING) {
                networkTask.cancel(true);
                networkTask = null;
            }
        }
    }
}
