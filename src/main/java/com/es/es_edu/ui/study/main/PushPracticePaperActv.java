/*
 * Shows a per-course paper PDF in either question mode or answer mode, and lets the user share the
 * file. onCreate calls initViews, which posts UPDATE_CONTENT. The handler then calls fetchPaper,
 * which takes the paper from an existing local file, from AnswerCache, or from a server request.
 * The HTTP_OK step parses that response, derives the file password and local path, and either
 * opens an existing file or starts a FileDownloadTask whose progress and finish messages come back
 * to the same handler. All these steps read and write the shared fields showingAnswer,
 * courseIndex, localFilePath, filePassword, serverResult, retryCount and the downloading/pdfLoaded
 * flags, so the order of handler messages decides what gets shown.
 */
package com.es.es_edu.ui.study.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b3.MimeTypes;
import util.Md5Utils;
import b3.TokenUtil;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.onlinepay.ShowPayProtocolActivity;

import adapter.CourseListAdapter;

import cache.AnswerCache;

import z3.FileNameUtils;

import config.BaseUrlProvider;

import fragment.ExamPasswordFragment;
import fragment.LoadingFragment;
import fragment.PdfViewFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import n5.ActivityCollector;
import n5.ErrorMessages;
import common.LoginHelper;
import common.NetworkTask;

import o3.Logger;

import storage.CacheStore;

import org.json.JSONObject;

import download.FileDownloadTask;

import helper.PaperStatusHelper;

import helper.DifficultyHelper;

import q2.UserSession;

public class PushPracticePaperActv extends AppCompatActivity implements ExamPasswordFragment.OnPracticeFinishedListener {

    /**
     * Path of the PDF currently opened or being downloaded; it is read by DOWNLOAD_FINISH, by the
     * viewer fragment and by shareFile.
     */
    private String localFilePath;
    /**
     * Plain password derived by computeCodeKey from the server code, or copied from a course entry
     * when a cached file is reused; it is passed to the PDF viewer and shown in the share popup.
     */
    private String filePassword;
    /**
     * Counts fetch attempts and is never reset in this class. The AnswerCache lookup in fetchPaper
     * and the single retry in UPDATE_ERROR_NUM both run only while it is 0.
     */
    private int retryCount;
    /**
     * showingAnswer picks answer mode over question mode; downloading blocks a second
     * FileDownloadTask; pdfLoaded gates the share button; hasAccess picks readable file names and
     * allows sharing rather than opening the pay protocol.
     */
    private boolean showingAnswer,downloading,pdfLoaded,hasAccess;
    private String studyServerUrl,testUserId,examId,examName,updateDate,className,courseName;
    private String answerPath = "";
    /**
     * Raw server or cached response text, set before each HTTP_OK message and parsed there.
     */
    private String serverResult = null;
    private ImageView backImage,changeImage;
    private LayoutInflater inflater;
    private Button shareButton,popShareButton,popCancelButton,showQuestionButton,showAnswerButton;
    private TextView passwordText,changeText;
    private PopupWindow sharePopup;
    private LinearLayout operateLayout,changeLayout;
    /**
     * Index into courseList of the selected course; it starts at the int default 0 and changes
     * only through the course dialog.
     */
    private  int courseIndex;
    /**
     * Replaced in initViews by the list carried in the launching intent; its entries also remember
     * local file paths and passwords per mode.
     */
    private List<CourseScoreEntity> courseList = null;
    private CourseListAdapter courseListAdapter = null;
    private AlertDialog dialog = null;
    /**
     * Only one download runs at a time; the downloading flag, not this reference, is what guards
     * against starting another.
     */
    private FileDownloadTask downloadTask = null;
    private UserSession studentInfo = null;

    private String extraFlag;

    /**
     * Request code for the share chooser; onActivityResult matches it to post UNIFY_LOGIN.
     */
    private static final int FILE_SHARE= 300;
    /**
     * Message codes for messageHandler. START_DOWNLOAD, DOWNLOAD_PROGRESS, DOWNLOAD_FINISH and
     * UPDATE_ERROR_NUM come from the download task, which receives this handler; the others are
     * posted by this activity.
     */
    private static final int UPDATE_CONTENT = 11;
    private static final int HTTP_OK = 12;
    private static final int START_DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 3;
    private static final int UPDATE_ERROR_NUM= 4;
    private static final int DOWNLOAD_PROGRESS= 2;
    private static final int UNIFY_LOGIN = 14;

    private NetworkTask requestTask = null;


    /**
     * 用来管理下载进程的Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {

                // Every paper state change passes through here. Any exception thrown while
                // handling a message is caught below and only logged, so a failed step leaves the
                // screen in whatever state it last reached.
                switch (msg.what) {
                    case UPDATE_CONTENT:

                        // Access and the answer path are refreshed on every content update, before
                        // deciding whether to fetch.
                        hasAccess = PaperStatusHelper.checkAccess(PushPracticePaperActv.this,testUserId,examId);
                        answerPath =  PaperStatusHelper.getAnswerPath(PushPracticePaperActv.this,testUserId);


                        // The paper is only fetched when the launch extra stored in extraFlag
                        // equals "1"; any other value, or none, shows the message fragment
                        // instead.
                        if (!TextUtils.isEmpty(extraFlag)&& extraFlag.equals("1")){
                            fetchPaper();
                        } else {
                            switchContent(1,"错题还未生成，请稍后再查看!");
                        }

                        break;
                    case START_DOWNLOAD:
                        // A new download has begun, so sharing is blocked until it completes.
                        pdfLoaded = false;
                        Logger.debug("AAAA", "");
                        break;
                    case DOWNLOAD_PROGRESS: {

                        Bundle data = msg.getData();

                        if (data != null) {

                            int downloadSize = data.getInt("downLoadFileSize");
                            float downloadSpeed = data.getFloat("downloadSpeed");
                            float downloadPercent = data.getFloat("downloadPercent");

                            // 下載速度
                            String downloadSpeedStr = String.format(Locale.getDefault(), "", downloadSpeed);
                            Logger.debug("AAAA", downloadSize + ", " + String.format(Locale.getDefault(), "", downloadPercent) + "%");
                            Logger.debug("AAAA", "" + downloadSpeedStr + "");

                            // Reaching 100 percent ends the download and records its time under
                            // buildStoreKey. isStoredTimeExpired measures the 24-hour cache window
                            // from this time.
                            if (downloadPercent >= 100) {
                                // 下載完成
                                downloading = false;
                                pdfLoaded = true;
                                saveDownloadTime();

                            }
                        }
                    }
                    break;
                    case DOWNLOAD_FINISH:
                        downloading = false;
                        Logger.debug("AAAA", "" + localFilePath);
                        // When the file is not at localFilePath, the stored serverResult is run
                        // through HTTP_OK again so the path is rebuilt for the current mode and
                        // course.
                        if (!new File(localFilePath).exists()) {
                            // 下载中切换了试卷或科目，现在下载要看的文件
                            messageHandler.sendEmptyMessage(HTTP_OK);
                            break;
                        }
                        pdfLoaded = true;
                        showLocalPaper();
                        break;
                    case UPDATE_ERROR_NUM:

                        pdfLoaded = false;
                        downloading = false;

                        // One automatic retry only. If the failed response came from AnswerCache,
                        // retryCount is still 0, so fetchPaper runs again and goes to the server,
                        // because its cache lookup now fails the retryCount check. After a server
                        // fetch, retryCount is already at least 1 and the error message is shown
                        // at once.
                        if (retryCount == 0) {
                            retryCount++;
                            fetchPaper();
                        } else {
                            Toast.makeText(PushPracticePaperActv.this, "地址无效，无法查看，请与管理员联系！", Toast.LENGTH_SHORT).show();
                             switchContent(1,"无法查看，请与管理员联系！");
                        }

                        break;

                    case HTTP_OK:

                        // The buttons were disabled by fetchPaper and are re-enabled before
                        // parsing, so a failure below still leaves them usable.
                        showQuestionButton.setEnabled(true);
                        showAnswerButton.setEnabled(true);




                        if(TextUtils.isEmpty(serverResult)){
                            switchContent(1,"错题还未生成，请稍后再查看!");

                        }else {

                            Test_Entity testEntity = DifficultyHelper.parseEntity(serverResult);



                            // Only a response with a non-empty image URL is treated as a paper; it
                            // is saved to AnswerCache under updateDate, user and buildExamTypeId,
                            // so fetchPaper can reuse it for 24 hours after a download.
                            if (!testEntity.getImgURL().isEmpty()) {

                                // save
                                AnswerCache.saveRecord(PushPracticePaperActv.this,updateDate, testUserId, buildExamTypeId(), "", serverResult);

                                operateLayout.setVisibility(View.VISIBLE);

                                String netFileUrl = testEntity.getImgURL();

                                String filePasswordEn = "";

                                filePasswordEn = testEntity.getCode();

                                // For example, a code of "123" gives the password "314" (see
                                // computeCodeKey).
                                filePassword = computeCodeKey(filePasswordEn);

                                String pdfFileDir = loadExamRecord();

                                File saveFileDir = new File(pdfFileDir);
                                // The cache directory is created up front so the download task and
                                // the exists check below have a folder to work with.
                                saveFileDir.mkdirs();

                                // The encoded URL is what gets downloaded, while the file name is
                                // built from the unencoded URL.
                                String netUrl = FileNameUtils.encodeName(netFileUrl, "UTF-8");
                                String pdfFileName = buildLocalFileName(netFileUrl, filePassword);
                                localFilePath = pdfFileDir + pdfFileName;

                                File tempFile = new File(localFilePath);

                                Log.i("AAAA","tempFile:"+tempFile.getAbsolutePath());


                                // An earlier download is reused. The path and password are stored
                                // on the current course entry for the active mode, so the next
                                // fetchPaper opens the file without any request.
                                if (tempFile.exists()) {

                                    if (showingAnswer){
                                        courseList.get(courseIndex).setAnswerPassword(filePassword);
                                        courseList.get(courseIndex).setLocalPdfAnswerFile(localFilePath);
                                    }else {
                                        courseList.get(courseIndex).setPassword(filePassword);
                                        courseList.get(courseIndex).setLocalPdfFile(localFilePath);
                                    }



                                    showLocalPaper();
                                } else {
                                    // When a download is already running, this response does not
                                    // start another one. DOWNLOAD_FINISH later checks whether the
                                    // finished file matches localFilePath.
                                    if (!downloading) {
                                        downloading = true;
                                        downloadTask = new FileDownloadTask(netUrl, pdfFileDir, pdfFileName, messageHandler);
                                        downloadTask.start();
                                    }
                                }

                            } else {
                                switchContent(1,"错题还未生成，请稍后再查看!");
                            }




                        }

                        break;

                    case UNIFY_LOGIN:
                        // Unify login runs after sharing unless the share flag stored for this
                        // user and exam equals "1".
                        String shareFlag = CacheStore.get(PushPracticePaperActv.this,buildShareKey());
                        if (TextUtils.isEmpty(shareFlag)||!shareFlag.equals("1")){
                            unifyLogin();
                        }

                        break;

                }
            } catch (Exception e) {
                Logger.debug("", e.getLocalizedMessage());
            }

            // Returning false lets the handler's own handleMessage run as well; it does nothing
            // extra here.
            return false;
        }
    });

    /**
     * Builds the screen and wiring, reads launch data, then posts the first content update.
     * Content needs the intent extras and the views, so requestContentUpdate is called last.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    private void initViews(){


        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // If any of the four stored student values is empty, LoginHelper.login is called; the
        // empty per-field branches below do nothing.
        SharedPreferences sp = getSharedPreferences("sharedata", MODE_PRIVATE);

        String stuClass = sp.getString("stu_class_name", "");
        String stuSchool = sp.getString("stu_school_name", "");
        String examNo = sp.getString("", "");
        String stuNo = sp.getString("stuno", "");

        if (TextUtils.isEmpty(stuClass)
                ||TextUtils.isEmpty(stuSchool)
                ||TextUtils.isEmpty(examNo)
                ||TextUtils.isEmpty(stuNo)
        ){

            if (TextUtils.isEmpty(stuClass)){

            }
            if (TextUtils.isEmpty(stuSchool)){

            }
            if (TextUtils.isEmpty(examNo)){

            }
            if (TextUtils.isEmpty(stuNo)){

            }

            LoginHelper.login(PushPracticePaperActv.this);
        }

        courseList = new ArrayList<>();

        studyServerUrl = getIntent().getStringExtra("studyServerUrl");
        examId = getIntent().getStringExtra("examId");
        examName = getIntent().getStringExtra("examName");
        testUserId = getIntent().getStringExtra("testUserId");
        className = getIntent().getStringExtra("className");
        extraFlag = getIntent().getStringExtra("");
        updateDate = getIntent().getStringExtra("updateDate");

        studentInfo  = new UserSession(PushPracticePaperActv.this);


        // The intent must carry a non-empty courseList; courseIndex is still 0 here, so the first
        // course supplies the title.
        courseList = (List<CourseScoreEntity>) getIntent().getSerializableExtra("courseList");




        courseName = courseList.get(courseIndex).getCourseName();


        backImage = findViewById(R.id.imgBack);
        operateLayout = findViewById(R.id.llOperate);
        showQuestionButton = findViewById(R.id.btnShowQt);
        showAnswerButton = findViewById(R.id.btnShowAsw);
        changeLayout = findViewById(R.id.llChange);
        changeText = findViewById(R.id.txtChange);



        changeImage = findViewById(R.id.imgChange);

        // Both layouts stay hidden until a paper arrives: HTTP_OK shows operateLayout, and answer
        // mode shows the course chooser.
        operateLayout.setVisibility(View.INVISIBLE);
        changeLayout.setVisibility(View.INVISIBLE);

        // 设置标题
        changeText.setText(courseName);

        // =============================== 单击事件监听 ===============================
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushPracticePaperActv.this.finish();
            }
        });
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCourseDialog();

            }
        });

        showQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when leaving answer mode. It hides the course chooser, restores the
                // share button and refetches the question paper for the current course.
                if (showingAnswer){
                    showingAnswer = false;
                    changeLayout.setVisibility(View.INVISIBLE);
                    showQuestionButton.setBackgroundResource(R.drawable.blue_rec_bg);
                    showAnswerButton.setBackgroundResource(R.drawable.gray_rec_bg);
                    shareButton.setEnabled(true);
                    shareButton.setVisibility(View.VISIBLE);
                    fetchPaper();
                }
            }
        });

        showAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering answer mode shows the course chooser, because answer papers are fetched
                // per course name (cName) with cFlag "2".
                if (!showingAnswer){
                    showingAnswer = true;
                    changeLayout.setVisibility(View.VISIBLE);
                    showQuestionButton.setBackgroundResource(R.drawable.gray_rec_bg);
                    showAnswerButton.setBackgroundResource(R.drawable.blue_rec_bg);
                    fetchPaper();
                }
            }
        });

        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Sharing needs a finished file. Without access the pay protocol opens, and this
                // activity finishes. In answer mode the file is shared directly; in question mode
                // a popup shows the password before sharing.
                if (pdfLoaded){
                    if (hasAccess){
                        if (showingAnswer){
                            shareFile();
                        }else {
                            if (sharePopup.isShowing()) {
                                sharePopup.dismiss();
                            } else {
                                sharePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                            }
                        }

                    }else {
                        openPayProtocol();
                    }

                }else {
                    Toast.makeText(PushPracticePaperActv.this, "文件下载中，请稍等", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The share button stays hidden until switchContent shows a PDF (index 2).
        shareButton.setEnabled(false);
        shareButton.setVisibility(View.GONE);

        // 获得LayoutInflater实例
        inflater = LayoutInflater.from(this);

        View shareView = inflater.inflate(R.layout.popwin_share_std_pp, null);
        passwordText = shareView.findViewById(R.id.pop_win_txt_ps);
        popShareButton = shareView.findViewById(R.id.pop_win_share);
        popCancelButton = shareView.findViewById(R.id.pop_win_btnCancel);


        popShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFile();
            }
        });
        popCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                } else {
                    sharePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

                }
            }
        });

        // Full-screen focusable popup that holds the password text and the share and cancel
        // buttons; touches outside it are allowed to dismiss it.
        sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        sharePopup.setBackgroundDrawable(new BitmapDrawable(null, ""));
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        requestContentUpdate();
    }
    /**
     * Runs after a new course is picked in the dialog. The paper is reloaded only in answer mode,
     * the only mode whose chooser is visible.
     */
    private void refreshCourseTitle(){
        dialog.dismiss();

        courseName = courseList.get(courseIndex).getCourseName();

        changeText.setText(courseName);

        changeImage.setImageResource(R.mipmap.ic_pack_up_gray);

        if (showingAnswer){
            requestContentUpdate();
        }

    }

    /**
     * Replaces the content area. Index 0 shows the loading fragment, 1 shows the message fragment
     * with mess and hides sharing, and any other value shows the PDF viewer with filePassword and
     * localFilePath and enables sharing. Each fragment is tagged with its index.
     */
    private void switchContent(int index, String mess) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        if (index == 0) {
            LoadingFragment loadingFragment = new LoadingFragment();
            transaction.replace(R.id.llContentView, loadingFragment, "" + index);
            args.putString("mess", "" + index);
            loadingFragment.setArguments(args);
        }else if (index == 1){
            shareButton.setEnabled(false);
            shareButton.setVisibility(View.GONE);
            ExamPasswordFragment examPasswordFragment = new ExamPasswordFragment();
            transaction.replace(R.id.llContentView, examPasswordFragment, "" + index);
            args.putString("mess", mess);
            args.putString("userId", testUserId);
            examPasswordFragment.setArguments(args);
            // The message fragment reports back through onPracticeFinished, which closes this
            // activity with a refresh result.
            examPasswordFragment.setOnPracticeFinishedListener(PushPracticePaperActv.this);
        } else {
            shareButton.setEnabled(true);
            shareButton.setVisibility(View.VISIBLE);
            passwordText.setText("文档打开密码：" + filePassword);
            PdfViewFragment pdfViewFragment = new PdfViewFragment();
            transaction.replace(R.id.llContentView, pdfViewFragment, "" + index );

            args.putString("mess", ""+ index);
            args.putString("pass_word", filePassword);
            args.putString("saveFilePath", localFilePath);
            pdfViewFragment.setArguments(args);
        }

        transaction.commit();
    }



    /**
     * 更新错题内容
     */
    private void requestContentUpdate() {


        // Posting instead of calling directly defers the work until the current main-thread
        // message, such as onCreate, has finished.
        messageHandler.sendEmptyMessage(UPDATE_CONTENT);


    }

    /**
     * Per user and exam. For example, user "u1" and exam "e9" give "share_err_examu1_e9".
     */
    private String buildShareKey(){
        String shareKey = "share_err_exam";

        shareKey =  shareKey + testUserId + "_" + examId;

        return shareKey;
    }
    /**
     * Holds the last full download time per user and exam; it is the same key for both modes.
     */
    private String buildStoreKey(){
        String storeKey = "store_err_exam_time";

        storeKey =  storeKey + testUserId + "_" + examId;

        return storeKey;
    }

    /**
     * @return 保存的文件名
     */
    private String buildFileName(String netFileUrl, String filePassword) throws UnsupportedEncodingException {
        // Name used when the user has no access: the hash of encoded URL, user, exam and password,
        // plus the extension taken from the encoded URL. The readable URL therefore does not
        // appear in the file name.
        String encoded = FileNameUtils.encodeName(netFileUrl, "UTF-8");
        String fileName = encoded + "_" + testUserId + "_" + examId;
        if (!TextUtils.isEmpty(filePassword)) {

            fileName += filePassword;
        }

        return Md5Utils.md5(fileName) + getFileExtension(encoded);
    }

    /**
     * Reverses the decimal digits of the code and XORs the two numbers. For "123": 123 ^ 321 =
     * 314, returned as "314". Trailing zeros drop out, so "120" gives 120 ^ 21 = 109. Empty input
     * returns null. A negative or non-numeric code throws NumberFormatException, which the HTTP_OK
     * catch then logs.
     */
    private String computeCodeKey(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        long longKey = Long.parseLong(code);
        String codeStr = longKey + "";
        StringBuilder sb = new StringBuilder();
        for (int i = codeStr.length() - 1; i >= 0; i--) {
            sb.append(codeStr.charAt(i));
        }
        String result = "" + (longKey ^ Long.parseLong(sb.toString()));
        return result;
    }

    /**
     * With access, the name is student name + a middle part + exam name + extension. In answer
     * mode the middle part is "_" plus the course title shown; in question mode it is the password
     * followed by ")_", or "_" when there is no password. For example, "Stu" with password "314"
     * and exam "Mid" gives "Stu314)_Mid.pdf". Without access the hashed buildFileName result is
     * used.
     */
    private String buildLocalFileName(String netFileUrl, String filePassword) throws UnsupportedEncodingException {

        String courseNameStrong = "_";

        if (showingAnswer){
            courseNameStrong = "_"+changeText.getText()+"";
        }else {
            if (!TextUtils.isEmpty(filePassword)){
                courseNameStrong = "" + filePassword + ")_";
            }

        }

        if (hasAccess){
            String extension = getFileExtension(netFileUrl);
            return  studentInfo.getStudentName()  +courseNameStrong+ examName +  extension;
        }else {
            return buildFileName(netFileUrl,filePassword);
        }



    }

    /**
     * The directory that HTTP_OK creates and downloads into comes from AnswerCache for this user.
     */
    private String loadExamRecord() {
        return AnswerCache.load(this, testUserId);
    }



    /**
     * Dismisses the popup first, then sends localFilePath through a FileProvider URI with read
     * permission granted, under the authority packageName + ".fileProvider". The chooser is
     * started for a result so onActivityResult can follow up with UNIFY_LOGIN.
     */
    private void shareFile(){

        try {
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            File file = new File(localFilePath);

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType(MimeTypes.getMimeType(localFilePath));

            intent.putExtra(Intent.EXTRA_STREAM,  FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent choose = Intent.createChooser(intent, getString(R.string.share_file_to));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(choose, FILE_SHARE);
            } else {
                Toast.makeText(PushPracticePaperActv.this, "", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {

            Toast.makeText(PushPracticePaperActv.this, "", Toast.LENGTH_SHORT).show();
            Logger.debug("", e.getLocalizedMessage());
        }
    }



    /**
     * Sends the token, user ID and exam name to the UnifyLogin endpoint. The server URL comes from
     * a string resource and gets the base URL prepended unless it already starts with it. A
     * response is only acted on when its status is "true"; any parse failure is ignored.
     */
    private void unifyLogin(){
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenKey", TokenUtil.getToken(PushPracticePaperActv.this));
            jsonObject.put("userID",testUserId);
            jsonObject.put("dwval",examName);
            String serverUrl = getResources().getString(R.string.tyrz_yrjyt);
            String baseServerUrl = BaseUrlProvider.getBaseUrl();


            if (!serverUrl.startsWith(baseServerUrl)) {
                serverUrl = baseServerUrl + serverUrl;
            }



            serverUrl += "/MobileURL/UnifyLogin.ashx";

            requestTask = new NetworkTask(serverUrl,"",jsonObject, "", 15);
            requestTask.setCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {
                    try {

                        Logger.debug("BBBB","result:"+result);

                        if (!TextUtils.isEmpty(result)){
                            JSONObject jsonObject = new JSONObject(result);

                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            if (!TextUtils.isEmpty(status)&&status.equals("true")){
                                if (!TextUtils.isEmpty(message)&&message.equals("")){
                                    CacheStore.put(PushPracticePaperActv.this,buildShareKey(),"");
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
            requestTask.execute();


        }catch (Exception e){
            Logger.debug("",e.getLocalizedMessage());
        }
    }

    /**
     * Returns the text after the last dot with a leading dot, for example "a.b.pdf" gives ".pdf";
     * null, empty or dot-free input gives ".pdf".
     */
    private String getFileExtension(String file){
        if (!TextUtils.isEmpty(file)){
            if (file.contains(".")){

                String[] sourceStrArray = file.split("\\.");
                int arrlength = sourceStrArray.length;
                return "." + sourceStrArray[arrlength - 1];

            }
        }

        return ".pdf";
    }

    /**
     * 获取错题试卷
     */
    private void fetchPaper(){
        // Three sources, in order: an existing local file recorded on the current course entry for
        // the active mode, then the AnswerCache record, then the server. Both non-local paths end
        // in an HTTP_OK message.
        try {

            // The buttons stay disabled until a result is handled, so mode switches cannot stack
            // fetches.
            showQuestionButton.setEnabled(false);
            showAnswerButton.setEnabled(false);


            switchContent(0,"");


             String target = courseList.get(courseIndex).getLocalPdfFile();
             String password = courseList.get(courseIndex).getPassword();

             if (showingAnswer){
                 target = courseList.get(courseIndex).getLocalPdfAnswerFile();
                 password = courseList.get(courseIndex).getAnswerPassword();
             }

             // Reuse of a file path saved by HTTP_OK; the file must still exist on disk, otherwise
             // the request path below runs.
             if (!TextUtils.isEmpty(target)){

                 File file = new File(target);
                 if (file.exists()){

                     pdfLoaded = true;

                     showQuestionButton.setEnabled(true);
                     showAnswerButton.setEnabled(true);

                     filePassword = password;
                     localFilePath = target;
                     switchContent(2,"");

                     return;
                 }
             }

             SharedPreferences sp = PushPracticePaperActv.this.getSharedPreferences("sharedata",MODE_PRIVATE);

            String stuClass = sp.getString("stu_class_name", "");
            String stuSchool = sp.getString("stu_school_name", "");
            String examNo = sp.getString("", "");
            String stuNo = sp.getString("stuno", "");



           if (TextUtils.isEmpty(stuClass)){
               stuClass = "";
           }
           if (TextUtils.isEmpty(stuSchool)){
              stuSchool = "";
           }
           if (TextUtils.isEmpty(examNo)){
               examNo = "";
           }
           if (TextUtils.isEmpty(stuNo)){
               stuNo = "";
           }



           // The cache is used only while the last download is under 24 hours old and no fetch has
           // yet incremented retryCount.
           if (!isStoredTimeExpired()){
               if(retryCount==0){
                   String result = AnswerCache.fetchRecord(this, testUserId, buildExamTypeId(), updateDate,"");
                   if(!TextUtils.isEmpty(result)){
                       Logger.debug("BBBB","result:"+result);
                       serverResult = result;
                       messageHandler.sendEmptyMessage(HTTP_OK);
                       return;
                   }
               }

           }

           // Incremented before the request, so a later download error (UPDATE_ERROR_NUM) shows
           // its message rather than retrying again.
           retryCount++;


           // A class name passed in the intent overrides the stored one.
           if (!TextUtils.isEmpty(className)){
               stuClass = className;
           }



            JSONObject jsonObject = new JSONObject();

            jsonObject.put("tokenKey", TokenUtil.getToken(this));

             jsonObject.put("studentID",testUserId);
             jsonObject.put("examID",examId);

             jsonObject.put("cName" ,courseName);
             // "2" requests the answer paper and "1" the question paper, matching the type suffix
             // in buildExamTypeId.
             jsonObject.put("cFlag" ,showingAnswer?"2":"1");

            jsonObject.put("studentName", this.studentInfo.getStudentName());
            jsonObject.put("SchoolName", stuSchool);
            jsonObject.put("ClassName", stuClass);
            jsonObject.put("StudentNo", stuNo);
            jsonObject.put("ExamNo", examNo);
            jsonObject.put("pCode", this.studentInfo.getPCode());


            String serverUrl = studyServerUrl + "/Interface/funcForMobil.ashx";

            // The callback only stores the text and posts HTTP_OK, so parsing and UI work happen
            // in messageHandler.
            requestTask = new NetworkTask(serverUrl,"",jsonObject, "", 120);
            requestTask.setCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {

                    Logger.debug("BBBB","result:"+result);

                    serverResult = result;
                    messageHandler.sendEmptyMessage(HTTP_OK);
                }
            });

            requestTask.execute();

        }catch (Exception e){
            Logger.debug("",e.getLocalizedMessage());
        }
    }

    /**
     * Called when the file at localFilePath is ready; it marks it loaded and shows the PDF viewer.
     */
    private void showLocalPaper() {
        pdfLoaded = true;
        switchContent(2, "");
    }

    /**
     * Expired means the stored download time is earlier than now minus 24 hours. A download 25
     * hours ago is expired, while one 23 hours ago is not. No stored time, or one that fails to
     * parse, counts as not expired.
     */
    public boolean isStoredTimeExpired() {
        try {

            String storeTime = CacheStore.get(PushPracticePaperActv.this,buildStoreKey());

            if (!TextUtils.isEmpty(storeTime)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date storeTimeDate, tempDate;
                storeTimeDate = formatter.parse(storeTime);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.HOUR, -24);
                tempDate = c.getTime();
                return storeTimeDate.compareTo(tempDate) < 0;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     *
     * @return 考试类型
     */
    public String buildExamTypeId() {
        // For example, exam "E7" in answer mode gives "E7/2"; this key stores and fetches the
        // AnswerCache record.
        String typeStr = "1";

        if (showingAnswer){
            typeStr = "2";
        }
        return ""+examId+"/"+typeStr+"";
    }

    /**
     * 保存本次下载时间
     */
    public void saveDownloadTime() {
        // Format must match the parser in isStoredTimeExpired, which reads this value back from
        // the same key.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String now = formatter.format(new Date());

        CacheStore.put(PushPracticePaperActv.this,buildStoreKey(),now);
    }

    /**
     * Whatever status arrives, this returns RESULT_OK with action "refresh_exam" and status
     * "true", then finishes.
     */
    @Override
    public void onPracticeFinished(String status, String msg) {
        Logger.info("BBBB", "================status:" + status + " , msg: " + msg);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("action","refresh_exam");

        bundle.putString("status","true");
        intent.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, intent);

        this.finish();
    }

    /**
     * Any open dialog is dismissed first, so only one is shown at a time. Picking the already
     * selected course does nothing and leaves the dialog open; picking another updates
     * courseIndex, and refreshCourseTitle dismisses the dialog.
     */
    private void showCourseDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        changeImage.setImageResource(R.mipmap.ic_pack_down_gray);

        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.rs_exam_dialog_layout_b, null);

        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerViewDialog);
        TextView closeTextView = dialogView.findViewById(R.id.txtClose);
        LinearLayout refreshLayout = dialogView.findViewById(R.id.llRefresh);
        View bottomLineView = dialogView.findViewById(R.id.bottomLineView);
        LinearLayout llMask = dialogView.findViewById(R.id.llMask);
        LinearLayout llButton = dialogView.findViewById(R.id.llButton);

        llMask.setVisibility(View.VISIBLE);
        bottomLineView.setVisibility(View.GONE);
        llButton.setVisibility(View.GONE);

        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        refreshLayout.setVisibility(View.GONE);
        courseListAdapter = new CourseListAdapter(PushPracticePaperActv.this, courseList, courseIndex);

        courseListAdapter.setOnItemClickListener(new CourseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (courseIndex != position) {
                    courseIndex = position;

                    refreshCourseTitle();

                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(courseListAdapter);

        // 初始化 AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);

        dialog = builder.create();
        // 设置透明背景
        Window window = dialog.getWindow();
        // getWindow is non-null once the dialog has been created; the transparent background lets
        // the layout draw its own frame.
        Objects.requireNonNull(window).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * This activity finishes after launching, so returning from the protocol screen does not come
     * back here.
     */
    private void openPayProtocol(){

        Intent intent = new Intent(this, ShowPayProtocolActivity.class);
        intent.putExtra("examId",examId);
        intent.putExtra("examName",examName);

        startActivity(intent);

        PushPracticePaperActv.this.finish();
    }

    /**
     * Message text comes from ErrorMessages by key. When showLogin is true, the positive button
     * runs the same unify-login check as UNIFY_LOGIN.
     */
    private void showErrorDialog(String messageKey, boolean showLogin) {
        String title = "";
        if (showLogin) {
            title = "";
        }
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(title).setMessage(ErrorMessages.getMessage(this, messageKey)).setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (showLogin) {
                    String shareFlag = CacheStore.get(PushPracticePaperActv.this,buildShareKey());
                    if (TextUtils.isEmpty(shareFlag)||!shareFlag.equals("1")){
                        unifyLogin();
                    }
                }
            }
        }).show();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


       // Runs after the share chooser closes, whatever its result code, so unify login is
       // attempted after every share.
       if (requestCode==FILE_SHARE){
           messageHandler.sendEmptyMessage(UNIFY_LOGIN);
       }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up views; the activity is also registered
        // with ActivityCollector.
        this.setContentView(R.layout.activity_push_practice_paper_actv);

        ActivityCollector.getInstance().add(this);
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Request code 2: when granted, content is reloaded through UPDATE_CONTENT; when denied,
        // an error dialog without the login action is shown.
        if (requestCode==2){
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                messageHandler.sendEmptyMessage(UPDATE_CONTENT);
            } else {
                showErrorDialog("", false);

            }
        }
    }




}
