/*
 * Shows a student's wrong-answer counts for one exam and the per-course breakdown, and lets the
 * user download, open or share a PDF of the mistakes. onCreate calls initViews, which reads the
 * intent extras, registers the pay-change receiver and starts loadExamMistakes. Each load method
 * fills a shared result string from the local cache or a NetworkTask, then posts message 11 or 12
 * so messageHandler parses it on the main thread. Message 11 fills the counters and only then
 * calls loadSubjectMistakes; message 12 fills the course grid and the PDF link. The download
 * dialog binds view fields that messages 1 to 4 from FileDownloadTask update.
 */
package com.es.es_edu.ui.study.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b3.MimeTypes;
import b3.TokenUtil;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.entity.study.ExamsEntity;
import com.es.es_edu.ui.R;

import j2.CourseAdapter;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import cache.AnswerCache;
import n5.ActivityCollector;
import n5.ErrorMessages;
import common.NetworkTask;
import common.SpaceItemDecoration;

import o3.Logger;

import org.json.JSONObject;

import download.FileDownloadTask;
import p5.FileUtils;

import q2.UserSession;

import config.BaseUrlProvider;

import parser.MarkMsgParser;

import z3.FileNameUtils;

/**
 * Implementing OnRequestPermissionsResultCallback routes the answer to the code-999 requests made
 * by the two checkPermissionThen methods into onRequestPermissionsResult.
 */
public class TotalErrorCourse extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private ImageView backView;
    private TextView countView;
    private TextView totalCountView;
    private TextView lastAddView;
    private RecyclerView recyclerView;
    private TextView noErrorView;
    private RelativeLayout downloadPdfLayout;
    private Button downloadPdfButton;

    /**
     * Full path of the downloaded PDF, built as download dir + separator + examId + "_" +
     * extension. It is set by showDownloadDialog and by message 3, and read by openOrShareFile.
     */
    private String filePath = "";
    /**
     * Drives applyDownloadState: true shows the share/open buttons, false shows the download
     * button.
     */
    private boolean downloaded;//是否已下载
    /**
     * Guard read by startDownload so repeated taps don't start a second FileDownloadTask.
     */
    private boolean downloading;

    /**
     * A new dialog is built on every showDownloadDialog call, so this always refers to the most
     * recent one.
     */
    private AlertDialog dialog = null;

    private CourseAdapter courseAdapter = null;
    /**
     * The same list instance is handed to CourseAdapter, so message 12 clears and refills it in
     * place; assigning a new list would leave the adapter showing stale data.
     */
    private List<CourseScoreEntity> courseList = null;//课程错题列表
    private List<ExamsEntity> examList = null;//考试列表
    /**
     * Replaced in initViews by the "courseScoreList" extra; message 12 keeps zero-error courses
     * only when their name appears here.
     */
    private List<CourseScoreEntity> originCourseList = null;//带错题的课程

    /**
     * Holds whichever request started last, so onDestroy can cancel only that one.
     */
    private NetworkTask networkTask = null;

    private String studyServerUrl = "";
    private String testUserId = "";
    private String currentExamId = "";
    /**
     * Raw responses, written either from the cache or by a NetworkTask callback just before
     * message 11 or 12 is posted; the handler parses and caches them.
     */
    private String subjectMistakesResult = "";
    private String examMistakesResult = "";
    /**
     * Set by message 12; a relative path is prefixed with studyServerUrl so the download task gets
     * a full URL.
     */
    private String downloadUrl = "";
    /**
     * Passed with user and exam ids to every cache read and write, so cached results are tied to
     * this value.
     */
    private String updateDate;
    private FileDownloadTask downloadThread = null;

    /**
     * The dialog view fields are null until showDownloadDialog inflates its layout, and each call
     * rebinds them to the new dialog's views.
     */
    private LinearLayout shareOpenLayout;
    private Button shareButton;
    private Button openButton;
    private Button downloadButton;

    private RelativeLayout loadingLayout;
    private CardView examCardView;
    private RelativeLayout refreshLayout;
    private UserSession userSession;


    /**
     * Created in initViews and unregistered in onDestroy; a pay-change broadcast asking for
     * payment posts message 14.
     */
    private BroadcastReceiver payReceiver = null;

    private TextView savePathView = null;
    private ProgressBar progressBar = null;
    private TextView speedView = null;
    private TextView percentView = null;

    /**
     * Built with the Callback constructor during activity construction, so it runs on the main
     * thread's looper. Codes 1 to 4 come from the download task, 11 and 12 from the two load
     * methods, and 14 from the pay receiver.
     */
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Start of a download. The bar's max is set to 100 so the float percent from
                    // message 2 maps straight onto progress.
                    case 1:
                        // 开始下载
                        downloaded = false;
                        downloadButton.setEnabled(false);
                        progressBar.setMax(100);
                        savePathView.setVisibility(View.VISIBLE);
                        savePathView.setText("正在下载，请等待...");
                        downloadButton.setText("正在下载，请等待...");
                        break;
                    case 2:
                        // Progress update from the download task, read from the Bundle keys
                        // "downLoadFileSize", "downloadSpeed" and "downloadPercent".
                        Bundle data = msg.getData();
                        if (data != null) {
                            int downLoadFileSize = data.getInt("downLoadFileSize");//已下载大小
                            float downloadSpeed = data.getFloat("downloadSpeed");//下载速度
                            float downloadPercent = data.getFloat("downloadPercent");//完成百分比
                            //把下载的速度和百分比转成字符串
                            String downloadSpeedText = String.format(Locale.getDefault(), "%.2f", downloadSpeed);//速度保留2位小数
                            String downloadPercentText = String.format(Locale.getDefault(), "%.2f", downloadPercent);//完成百分比保留2位小数

                            Log.e("AAAA", "已下载：" + downLoadFileSize);
                            // The cast truncates, so 99.7 percent shows as 99 on the bar while the
                            // text reads 99.70%.
                            progressBar.setProgress((int) downloadPercent);
                            speedView.setText(downloadSpeedText + " m/s");
                            percentView.setText(downloadPercentText + "%");
                            // Reaching 100 percent counts as finished here, even before message 3
                            // arrives.
                            if (downloadPercent >= 100) {
                                downloading = false;
                                downloaded = true;
                                percentView.setText("下载完成");
                                applyDownloadState(downloaded);
                            }
                        }
                        break;
                    case 3:
                        // 完成下载
                        downloading = false;
                        // Rebuilt with the same formula as showDownloadDialog and startDownload,
                        // so open and share look for the file exactly where the task wrote it.
                        filePath = FileUtils.getDownloadDir(TotalErrorCourse.this) + File.separator + currentExamId + "_" + FileUtils.getFileExtension(downloadUrl);
                        savePathView.setVisibility(View.VISIBLE);
                        savePathView.setText("已保存到: " + filePath);
                        downloaded = true;
                        applyDownloadState(downloaded);
                        break;
                    // Failure path: both flags are cleared and the download button is shown but
                    // disabled, so the user has to reopen the dialog to try again.
                    case 4:
                        downloading = false;
                        downloaded = false;
                        Toast.makeText(TotalErrorCourse.this, "该下载地址无效，无法下载！", Toast.LENGTH_SHORT).show();
                        savePathView.setVisibility(View.VISIBLE);
                        savePathView.setText("文件不存在，无法下载code=1！");
                        applyDownloadState(downloaded);
                        downloadButton.setEnabled(false);
                        downloadButton.setText("文件不存在，无法下载code=1！");
                        break;
                    case 11:
                        loadingLayout.setVisibility(View.GONE);
                        // An empty result shows the refresh layout; tapping the exam card calls
                        // loadExamMistakes again.
                        if (TextUtils.isEmpty(examMistakesResult)) {
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            List<MarkMsgEntity> markMsgEntities = new ArrayList<>();
                            markMsgEntities = MarkMsgParser.parseMarkMsg(examMistakesResult);//解析返回结果
                            // The response only counts as valid when the first parsed message
                            // entry reads "true".
                            if (markMsgEntities != null && markMsgEntities.get(0).getMsg().equals("true")) {
                                //缓存数据
                                String saveResult = AnswerCache.cacheData(TotalErrorCourse.this, updateDate, testUserId, currentExamId, "examMistakesCount", examMistakesResult);
                                if (TextUtils.isEmpty(saveResult) && !saveResult.equals("CACHE_SUCCESS")) {
                                    saveResult.equals("ALREADY_CACHED");
                                }

                                examList = MarkMsgParser.parseExamList(examMistakesResult);
                                //加载错题数目
                                int count = 0;
                                int lastAddCount = 0;
                                int totalCount = 0;//累计错题数，考试id == 9999 的记录为所有课程错题数总和，即累计错题数
                                int index = 0;
                                // Walks the exams in list order. The row with examId 9999 gives
                                // the total, but only if it comes before the break. Once the
                                // current exam is found, index holds its rowNum, and the next row
                                // with a larger rowNum gives lastAddCount. If the current exam's
                                // rowNum is 0, index stays 0 and lastAddCount stays 0.
                                for (int i = 0; i < examList.size(); i++) {
                                    String examId = examList.get(i).getExamId();//考试ID
                                    int rowNum = examList.get(i).getRowNum();
                                    int errorCount = examList.get(i).getErrorCount();//考试的错题数
                                    if (examId.equals("9999"))
                                        totalCount = errorCount;
                                    //找到当前错题的位置
                                    if (examId.equals(currentExamId)) {
                                        count = errorCount;
                                        index = rowNum;
                                    }
                                    //当前考试之后的第一场考试，其错题数作为上次的错题数
                                    if (rowNum != 0 && index != 0 && rowNum > index) {
                                        lastAddCount = errorCount;
                                        break;
                                    }
                                }

                                //刷新错题统计数量
                                countView.setText("" + count);
                                totalCountView.setText("累计:" + totalCount);
                                //加载上次新增错题数目
                                int changeNum = count - lastAddCount;
                                // With count 5 and lastAddCount 8, changeNum is -3, which reads
                                // "较上次减少 3 题"; with 0 the text uses 新增 and 0.
                                String changeType;
                                if (changeNum < 0)
                                    changeType = "减少";
                                else
                                    changeType = "新增";
                                int changeCount = Math.abs(changeNum);
                                lastAddView.setText("较上次" + changeType + " " + changeCount + " 题");

                                // Course counts are only requested after the exam counts parse
                                // successfully, so a failed message 11 never reaches message 12.
                                loadSubjectMistakes();//加载课程错题数目
                            } else {
                                // A response whose first entry is not "true" hides the loading
                                // layout and shows a busy toast; the refresh layout stays as it
                                // was.
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(TotalErrorCourse.this, "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 12:
                        loadingLayout.setVisibility(View.GONE);
                        // Same empty-result handling as message 11.
                        if (TextUtils.isEmpty(subjectMistakesResult)) {
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            List<MarkMsgEntity> markMsgEntities = new ArrayList<>();
                            markMsgEntities = MarkMsgParser.parseMarkMsg(subjectMistakesResult);//解析返回结果
                            if (markMsgEntities != null && markMsgEntities.get(0).getMsg().equals("true")) {
                                //缓存数据
                                String saveResult = AnswerCache.cacheData(TotalErrorCourse.this, updateDate, testUserId, currentExamId, "subjectMistakesCount", subjectMistakesResult);
                                if (TextUtils.isEmpty(saveResult) && !saveResult.equals("CACHE_SUCCESS")) {
                                    saveResult.equals("ALREADY_CACHED");
                                }

                                //加载课程错题列表
                                List<CourseScoreEntity> courseScoreList = new ArrayList<>();
                                courseScoreList = MarkMsgParser.parseCourseScores(subjectMistakesResult);

                                // Walks backwards so remove(i) never shifts an index still to be
                                // visited. Courses with errors are always kept. Zero-error courses
                                // stay only if their name is in originCourseList.
                                if (!courseScoreList.isEmpty()) {
                                    //把没有错题且不在原课程列表中的课程从列表中删除
                                    for (int i = courseScoreList.size() - 1; i >= 0; i--) {
                                        String courseName = courseScoreList.get(i).getCourseName();
                                        int errorCount = courseScoreList.get(i).getErrorCount();
                                        if (errorCount == 0) {
                                            boolean found = false;
                                            for (int m = 0; m < originCourseList.size(); m++) {
                                                if (courseName.equals(originCourseList.get(m).getCourseName())) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            // Example: "Math" with 0 errors is dropped unless
                                            // originCourseList also has a course named "Math".
                                            if (!found) {
                                                //说明没有找到，移除该项
                                                courseScoreList.remove(i);
                                            }
                                        }
                                    }
                                }

                                // Refilled in place because the adapter holds this exact list.
                                courseList.clear();
                                courseList.addAll(courseScoreList);

                                //加载下载pdf地址
                                downloadUrl = MarkMsgParser.parseDownloadUrl(subjectMistakesResult);
                                // A path that doesn't start with the base URL, such as
                                // "/files/a.pdf", becomes studyServerUrl + "/files/a.pdf".
                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    if (!downloadUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                                        downloadUrl = studyServerUrl + downloadUrl;
                                    }
                                }
                                // The PDF area is shown only when a URL was parsed, so the
                                // download dialog can't open without one.
                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    downloadPdfLayout.setVisibility(View.VISIBLE);
                                    downloadPdfButton.setEnabled(true);
                                } else {
                                    downloadPdfLayout.setVisibility(View.GONE);
                                    downloadPdfButton.setEnabled(false);
                                }
                                if (courseList.size() > 0) {
                                    noErrorView.setVisibility(View.GONE);
                                } else {
                                    noErrorView.setVisibility(View.VISIBLE);
                                }
                                // The grid, adapter, spacing and click listener are set up on the
                                // first successful result only; later results just notify the
                                // existing adapter.
                                if (courseAdapter == null) {
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(TotalErrorCourse.this, 3);
                                    gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                                    recyclerView.setLayoutManager(gridLayoutManager);

                                    courseAdapter = new CourseAdapter(TotalErrorCourse.this, courseList);
                                    recyclerView.setAdapter(courseAdapter);

                                    //动态设置ItemDecoration间距
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs through post so the RecyclerView has been laid
                                            // out and getWidth returns its measured width.
                                            int itemWidth = 100;//每个Item的宽度，单位dp
                                            int spanCount = 3;//列数
                                            int itemWidthPx = SpaceItemDecoration.dpToPx(itemWidth);
                                            // Example: width 1080 px and 100 dp at 300 px gives
                                            // (1080 - 900) / 2 = 90 px between columns. Narrower
                                            // screens go negative and fall back to 4.
                                            int space = (recyclerView.getWidth() - itemWidthPx * spanCount) / (spanCount - 1);
                                            if (space < 0) {
                                                space = 4;
                                            }
                                            // 给 RecyclerView 设置 ItemDecoration
                                            recyclerView.addItemDecoration(new SpaceItemDecoration(SpaceItemDecoration.pxToDp(space)));
                                        }
                                    });
                                    // A tap marks only the tapped course as selected, redraws, and
                                    // opens TotalErrorPaperList with the whole list and the tapped
                                    // position.
                                    courseAdapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            for (int i = 0; i < courseList.size(); i++) {
                                                if (i == position) {
                                                    courseList.get(i).setSelected(true);
                                                } else {
                                                    courseList.get(i).setSelected(false);
                                                }
                                            }
                                            courseAdapter.notifyDataSetChanged();

                                            Intent intent = new Intent(TotalErrorCourse.this, TotalErrorPaperList.class);
                                            intent.putExtra("testUserId", testUserId);
                                            intent.putExtra("examId", currentExamId);
                                            intent.putExtra("studyServerUrl", studyServerUrl);
                                            intent.putExtra("position", position);
                                            // The cast works because courseList is an ArrayList,
                                            // which is Serializable.
                                            intent.putExtra("courseScoreList", (Serializable) courseList);
                                            intent.putExtra("updateDate", updateDate);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    courseAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An invalid course response shows the no-errors text and leaves
                                // the grid unchanged.
                                noErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    //需要付费时提示并退出
                    case 14:
                        // Finishes the activity right after the toast, so the user is returned to
                        // the previous screen.
                        Toast.makeText(TotalErrorCourse.this, R.string.need_to_pay_tip, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }

            } catch (Exception e) {
                // Any exception inside a case is logged and swallowed, so that case's remaining UI
                // updates are skipped.
                Logger.d("", e.getLocalizedMessage());
            }

            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * The storage check only applies below API 33 (TIRAMISU). If permission is missing, it only
     * sends the request. Since onRequestPermissionsResult doesn't resume the action, the user has
     * to tap again after granting.
     */
    private void checkPermissionThenOpen(boolean open) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            boolean permission = ErrorMessages.hasPermissions(this);
            if (!permission) {
                ErrorMessages.requestPermissions(this, userSession.getPermissions(), 999);
            } else {
                openOrShareFile(open);
            }
        } else {
            openOrShareFile(open);
        }
    }

    /**
     * Same permission gate as checkPermissionThenOpen, but on success it builds and shows the
     * download dialog.
     */
    private void checkPermissionThenShowDownloadDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            boolean permission = ErrorMessages.hasPermissions(this);
            if (!permission) {
                ErrorMessages.requestPermissions(this, userSession.getPermissions(), 999);
            } else {
                showDownloadDialog();
            }
        } else {
            showDownloadDialog();
        }
    }

    /**
     * Only reachable from buttons in the download dialog, so dialog is set by then. open true opens
     * the file with ACTION_VIEW, and false shares it with ACTION_SEND.
     */
    private void openOrShareFile(boolean open) {
        // The dialog is dismissed first so the chooser or the error toast isn't hidden behind it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Logger.d("CCCC", filePath);
        // Two separate checks give different toast codes: 2 when no path is set, 3 when the file
        // is missing on disk.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, "文件不存在code=2！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new File(filePath).exists()) {
            Toast.makeText(this, "文件不存在code=3！", Toast.LENGTH_SHORT).show();
            return;
        }
        File fileOpen = new File(filePath);
        Intent mIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK starts the receiving app in its own task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (open) {
            mIntent.setAction(Intent.ACTION_VIEW);
        } else {
            mIntent.setAction(Intent.ACTION_SEND);
        }
        // The MIME type is worked out from the file path, so the chooser lists only apps that
        // accept that type.
        mIntent.setType(MimeTypes.getMimeType(filePath));
        // The authority must match a FileProvider declared in the manifest; otherwise
        // getUriForFile throws IllegalArgumentException, which this method doesn't catch.
        mIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this
                , this.getPackageName() + ".fileProvider", fileOpen));
        // Without this read grant, the receiving app can't open the content URI.
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The check that follows runs resolveActivity on the inner intent, not the chooser. If no
        // app matches, a failure toast is shown instead of an empty chooser.
        Intent chooser = Intent.createChooser(mIntent, getString(R.string.choose_open_method));
        //resolveActivity():检测是否有一个应用程序能匹配到指定的Intent
        if (mIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        } else {
            Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The downloading flag keeps a second tap from starting another thread. It is cleared by
     * message 2 at 100 percent, by message 3 or by the failure message 4. The local filePath is
     * built only for the task; the field filePath is set when the download finishes.
     */
    private void startDownload() {
        try {
            if (!downloading) {
                downloading = true;
                // The URL is encoded as UTF-8 before it reaches the task, so path characters
                // outside ASCII are escaped.
                String encoderUrl = FileNameUtils.encodeUrl(downloadUrl, "UTF-8");
                String filePath = FileUtils.getDownloadDir(this) + File.separator;
                String fileName = currentExamId + "_" + FileUtils.getFileExtension(downloadUrl);
                // The task gets messageHandler, and codes 1 to 4 update the dialog views. These
                // are always bound by then, because startDownload is only called from the dialog's
                // download button.
                downloadThread = new FileDownloadTask(encoderUrl, filePath, fileName, messageHandler);
                downloadThread.start();
            }
        } catch (UnsupportedEncodingException e) {
            // Only an encoding failure is caught here. In that case downloading stays true, so
            // later taps on the download button start nothing.
            Logger.d("", e.getLocalizedMessage());
        }
    }


    //加载考试错题量
    private void loadExamMistakes() {
        // A cached result skips the network and goes straight to message 11. Otherwise a
        // NetworkTask is posted and its callback does the same.
        try {
            //读取本地缓存
            String mistakesCountResult = AnswerCache.getCachedData(this, testUserId, currentExamId, updateDate, "examMistakesCount");
            if (!TextUtils.isEmpty(mistakesCountResult)) {
                examMistakesResult = mistakesCountResult;
                messageHandler.sendEmptyMessage(11);
            }else {
                JSONObject data = new JSONObject();
                data.put("tokenKey", TokenUtil.getToken(this));
                data.put("studentID", testUserId);
                data.put("examID", currentExamId);
                // The param string names the server function and matches the cache key used when
                // message 11 stores the result.
                final String param = "examMistakesCount";
                String url = studyServerUrl + "/Interface/funcForMobil.ashx";
                // The last two arguments are passed as given; the NetworkTask is stored in the
                // field so onDestroy can cancel it.
                networkTask = new NetworkTask(url, param, data, "", 60);
                networkTask.setResultCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Logger.d("BBBB", "result:" + result);
                        // The callback only stores the raw text and posts message 11; all parsing
                        // happens in the handler on the main thread.
                        examMistakesResult = result;
                        messageHandler.sendEmptyMessage(11);
                    }
                });
                networkTask.execute();
            }
        } catch (Exception e) {
            // On failure the loading layout is hidden, so the screen doesn't stay blocked.
            loadingLayout.setVisibility(View.GONE);
            Logger.d("", e.getLocalizedMessage());
        }
    }

    //加载课程错题量
    private void loadSubjectMistakes() {
        // Mirrors loadExamMistakes with the "subjectMistakesCount" key and message 12. Its catch
        // only logs and leaves the loading layout alone.
        try {
            //读取本地缓存
            String subjectResult =  AnswerCache.getCachedData(this, testUserId, currentExamId, updateDate,"subjectMistakesCount");
            if (!TextUtils.isEmpty(subjectResult)){
                subjectMistakesResult = subjectResult;
                messageHandler.sendEmptyMessage(12);
            }else {
                JSONObject data = new JSONObject();
                data.put("tokenKey", TokenUtil.getToken(this));
                data.put("studentID", testUserId);
                data.put("examID", currentExamId);
                final String param = "subjectMistakesCount";
                String url = studyServerUrl + "/Interface/funcForMobil.ashx";
                networkTask = new NetworkTask(url, param, data, "", 60);
                networkTask.setResultCallback(new NetworkTask.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Log.i("BBBB", "result:" + result);
                        // Stored before message 12 is posted, so the handler reads the new value.
                        subjectMistakesResult = result;

                        messageHandler.sendEmptyMessage(12);
                    }
                });
                networkTask.execute();
            }
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    /**
     * Must run after setContentView, because it looks up views in the activity layout and then
     * starts the first load.
     */
    private void initViews() {
        userSession = new UserSession(this);
        downloaded = false;
        courseList = new ArrayList<>();
        originCourseList = new ArrayList<>();
        studyServerUrl = getIntent().getStringExtra("studyServerUrl");
        testUserId = getIntent().getStringExtra("testUserId");
        currentExamId = getIntent().getStringExtra("examId");
        updateDate = getIntent().getStringExtra("updateDate");//更新时间
        // Replaces the empty list created above. Message 12 reads this list whenever a course has
        // zero errors.
        originCourseList = (List<CourseScoreEntity>) getIntent().getSerializableExtra("courseScoreList");//带错题的课程
        examList = new ArrayList<>();

        backView = findViewById(R.id.imgBack);
        countView = findViewById(R.id.txtCount);
        totalCountView = findViewById(R.id.txtTotalCount);
        lastAddView = findViewById(R.id.txtLastAdd);
        recyclerView = findViewById(R.id.recyclerView);
        noErrorView = findViewById(R.id.txtNoErrQuestion);
        noErrorView.setVisibility(View.GONE);
        downloadPdfLayout = findViewById(R.id.rlDownPdf);
        downloadPdfLayout.setVisibility(View.GONE);
        downloadPdfButton = findViewById(R.id.downPdf);
        loadingLayout = findViewById(R.id.layoutMash);
        examCardView = findViewById(R.id.cardView1);
        refreshLayout = findViewById(R.id.llRefresh);


        // The loading layout covers the screen until message 11 or 12 hides it, or
        // loadExamMistakes fails.
        loadingLayout.setVisibility(View.VISIBLE);
        downloadPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionThenShowDownloadDialog();
            }
        });
        //考试错题数
        examCardView.setOnClickListener(new View.OnClickListener() {
            // Tapping the exam card reloads the exam counts, which also refreshes the course
            // counts on success. This is the retry path after an empty response.
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadExamMistakes();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //付费状态变化的广播
        payReceiver = new BroadcastReceiver() {
            // Only broadcasts with the pay-change action and an isNeedToPay extra set to true
            // reach message 14; a missing extra counts as false.
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.es.bbc.pay.changed")) {
                    Bundle bundle = intent.getExtras();
                    boolean isNeedToPay = bundle.getBoolean("isNeedToPay", false);
                    String jobId = UUID.randomUUID().toString();

                    if (isNeedToPay) {
                        messageHandler.sendEmptyMessage(14);
                    }
                }
            }
        };
        // The receiver is registered before the first load, so a pay change during loading still
        // ends the activity.
        registerPayReceiver();
        loadExamMistakes();
    }

    private void registerPayReceiver() {
        // Registered with the activity context; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.es.bbc.pay.changed");
        registerReceiver(payReceiver, filter);
    }

    /**
     * Switches the dialog between the share/open buttons and the download button. It may only run
     * after showDownloadDialog has bound these views.
     */
    private void applyDownloadState(boolean downloaded) {
        if (downloaded) {
            shareOpenLayout.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else {
            shareOpenLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    private void showDownloadDialog() {
        // Each call inflates a new layout and rebinds every dialog view field, so a running
        // download reports its progress into the newest dialog.
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_down_load_f, null);
        shareOpenLayout = inflate.findViewById(R.id.llShareOpen);
        shareButton = inflate.findViewById(R.id.btnShareFile);
        openButton = inflate.findViewById(R.id.btnOpenFile);
        downloadButton = inflate.findViewById(R.id.btnDownload);
        savePathView = inflate.findViewById(R.id.txtSavePath);
        progressBar = inflate.findViewById(R.id.pb);
        speedView = inflate.findViewById(R.id.txt_speed);
        percentView = inflate.findViewById(R.id.txt_percent);

        // An existing file at the expected path counts as already downloaded, so reopening the
        // dialog offers open and share without downloading again.
        filePath = FileUtils.getDownloadDir(this) + File.separator + currentExamId + "_" + FileUtils.getFileExtension(downloadUrl);
        File flPath = new File(filePath);
        if (flPath.exists()) {
            downloaded = true;
            progressBar.setProgress(100);
            percentView.setText("已下载完成(100%)");
            savePathView.setText(filePath);
            applyDownloadState(downloaded);
        } else {
            progressBar.setProgress(0);
            percentView.setText("");
            savePathView.setText("");
            downloaded = false;
            applyDownloadState(downloaded);
        }

        // Download, share and open all run on the main thread; the download itself runs inside
        // FileDownloadTask.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionThenOpen(false);
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionThenOpen(true);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        builder.setCancelable(true);
        dialog = builder.create();
        // Tapping outside or pressing back closes the dialog but leaves a running download going.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.isShowing();
    }

    /**
     * Registers with ActivityCollector before initViews, so the activity is tracked even if
     * loading fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_error_course);
        ActivityCollector.getInstance().addActivity(this);
        initViews();

    }

    /**
     * Cancels the last request only while it is still running. The pay receiver is unregistered so
     * the destroyed activity doesn't receive broadcasts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent NetworkTask is tracked; an earlier one replaced in the field is not
        // cancelled here.
        if (networkTask != null && !networkTask.isCancelled() && networkTask.getStatus() == AsyncTask.Status.RUNNING) {
            networkTask.cancel(true);
            networkTask = null;
        }

        if (payReceiver != null) {
            this.unregisterReceiver(payReceiver);
        }
    }

    /**
     * Handles the code-999 requests. It only warns when a permission is refused and doesn't retry
     * the action that asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            boolean all = true;
            // A single denied entry is enough to show the storage-permission toast.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    all = false;
                }
            }
            if (!all) {
                Toast.makeText(this, "请在设置里打开存储权限否则不能正常使用!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts message 13 to the handler on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        messageHandler.sendEmptyMessage(13);
    }
}
