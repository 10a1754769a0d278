/*
 * Loads one question-bank exam item for a teacher and lets them publish it as homework to chosen
 * classes or students. onCreate reads the exam id and title from the launching intent, builds the
 * views and a bottom popup of publish actions, then posts INIT_EXAM_DATA to the handler. That
 * message starts InitExamAsyncTask, whose response fills tkImgList; LOAD_WEB_DATA then renders the
 * first item's content and answer image URLs in two WebViews. After each page loads, injected
 * JavaScript reports image widths back through JsInterface, which posts resize messages to the
 * handler. Answer options, the deadline and the class and student targets come back through
 * onActivityResult from three child screens; the two publish methods join the targets into
 * comma-separated IDs and post everything to the server, and a success closes the screen with
 * RESULT_CODE.
 */
package com.es.es_edu.ui.myhomework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ChooserClassAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.entity.tiku.TkImg;
import com.es.es_edu.service.ClassService;
import com.es.es_edu.service.tiku.TikuService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.corrent.ChooseTimeActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.hwtools.HW_Type;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 题库测试详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class HwTikuDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes matched by the handler's switch; every one of them is distinct, so a code maps
     * to exactly one case.
     */
    private final static int ID_IS_NONE = 10;
    /**
     * Result code that each child screen must return for its data to be read, and that
     * finishThisActivity hands back to the caller.
     */
    private final static int RESULT_CODE = 200;
    private final static int LOAD_WEB_DATA = 20;
    private final static int RESIZE_CONTENT = 22;
    private final static int RESIZE_ANSWER = 33;
    private final static int SERVER_ERROR = 30;
    private final static int NO_RIGHT = 40;
    private final static int ENVEN_NO_RIGHT = 50;
    private final static int UPDATE_OPTS = 44;
    private final static int INIT_EXAM_DATA = 60;
    private final static int PUBLISH_HW_SUCCESS = 70;
    private final static int PUBLISH_HW_FALSE = 80;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which child
     * screen is answering.
     */
    private final static int SET_OPTS_CODE = 11;
    private final static int SET_TIME_REQUEST = 101;
    private final static int UPDATE_END_TIME = 102;
    private final static int SET_STUDENT_REQUEST = 4;


    //Buttons
    private Button btnBack;
    /**
     * Opens popWin, which holds the publish and set-options buttons.
     */
    private Button btnOperate;
    private Button btnSetStudent;
    /**
     * These two buttons live in the popup layout, not in the activity layout, but they still route
     * to this activity's onClick.
     */
    private Button pop_btnCancel;
    private Button pop_btnSetOpts;

    /**
     * Loading cover: made visible in initUI and hidden by LOAD_WEB_DATA, whether or not exam data
     * was found.
     */
    private RelativeLayout rlMash;

    //TextViews
    private TextView txtTitle;
    private TextView txtExamType;
    private TextView txtRightAsw;

    //WebViews
    private WebView webContent;
    private WebView webAnswer;

    //数值变量
    private int optsCount = 0;
    private String homeworkType = "";
    private String typeName = "";
    private String rightAsw = ""; //正确答案
    /**
     * False for subjective publishing, true for objective; it is set to true only just before
     * beginPblshObjHw runs, and OLD_chooseClass reads it to pick which publish method to call.
     */
    private boolean isAutoCorrent = false;

    /**
     * Reused for every child screen that is launched; each click overwrites it.
     */
    private Intent intent = null;
    private GetUserInfo userInfo = null;
    private PopupWindow popWin;
    private LayoutInflater inflater;


    private String tkExamID = "";     //试卷ID
    private String tkExamTitle = "";  //试卷标题
    /**
     * Replaced wholesale by the parsed server response, and only element 0 is ever read.
     */
    private List<TkImg> tkImgList = null; //试卷数据
    /**
     * Set by LOAD_WEB_DATA from the first item, and sent as txtContent and txtAnswer by both
     * publish requests; they stay empty until the load succeeds.
     */
    private String content = "";      //内容图片url
    private String answer = "";       //答案图片url
    private String jdgType = "";      //判题类别
    /**
     * Set only from ChooseTimeActivity's result; both publish paths stop with a toast while it is
     * empty.
     */
    private String endAswTime = "";   //截止提交时间
    /**
     * Rebuilt from slctClsList at the start of each publish, so earlier values never accumulate.
     */
    private String classIDs = "";     //班级加ID，以","分隔
    /**
     * Created empty in onCreate and replaced by the list returned from ChsClsStdtActivity; a null
     * result is swapped for an empty list, so the size checks in onClick never see null.
     */
    private List<String> slctClsList = null;

    private List<String> slctStuList = null;
    private String studentIDs = "";

    /**
     * Filled by getTeachClassInfo and handed to the adapter in OLD_chooseClass.
     */
    private List<Class_Entity> classList = null;        //班级列表
    /**
     * Reset in OLD_chooseClass and replaced by each adapter callback; the confirm button needs it
     * to hold at least one id.
     */
    private List<String> classIdsList = null;           //批阅班级ID集合
    private Button btnPblshSbj;
    private Button btnPblshObj;
    private Button btnSetEndDate;
    private TextView txtEndTime;
    private AlertDialog chooseClassDialog = null;       //班级展示列表对话框

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private InitExamAsyncTask initTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_tiku_detail);
        ExitApplication.getInstance().addActivity(this);

        //获得试卷基本数据
        tkExamID = getIntent().getStringExtra("tk_exam_id");
        tkExamTitle = getIntent().getStringExtra("tk_exam_title");
        if (TextUtils.isEmpty(tkExamID)) {
            handler.sendEmptyMessage(ID_IS_NONE);
        }

        // Supplies the user id, login name and server base URL for every request on this screen.
        userInfo = new GetUserInfo(HwTikuDetailActivity.this);

        // Both lists start non-null because onClick calls size() on them and passes them to
        // ChsClsStdtActivity before any result has come back.
        slctClsList = new ArrayList<>();
        slctStuList = new ArrayList<>();

        // Views must exist before the queued INIT_EXAM_DATA leads to LOAD_WEB_DATA, which writes
        // into both WebViews and hides rlMash.
        initUI();
        //获取试卷
        handler.sendEmptyMessage(INIT_EXAM_DATA);
    }

    /**
     * 初始化控件
     */
    private void initUI() {

        // Starts empty, so LOAD_WEB_DATA's size check shows the not-found toast instead of
        // throwing if no data arrives.
        tkImgList = new ArrayList<>();

        //Button
        btnBack = (Button) findViewById(R.id.btnBack);
        btnOperate = (Button) findViewById(R.id.btnOperate);

        rlMash = (RelativeLayout) findViewById(R.id.rlMash);

        //webVIew
        webContent = (WebView) findViewById(R.id.webViewContent);
        webAnswer = (WebView) findViewById(R.id.webViewAnswer);

        //TextView
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtExamType = (TextView) findViewById(R.id.txtExamType);
        txtRightAsw = (TextView) findViewById(R.id.txtRightAsw);

        btnSetEndDate = (Button) findViewById(R.id.btnSetEndDate);
        btnSetStudent = (Button) findViewById(R.id.btnSetStudent);
        txtEndTime = (TextView) findViewById(R.id.txtEndTime);

        //修改UI
        txtTitle.setText(tkExamTitle);
        rlMash.setVisibility(View.VISIBLE);

        //设置点击监听
        btnBack.setOnClickListener(this);
        btnOperate.setOnClickListener(this);

        //响应WebView中JS
        webContent.getSettings().setJavaScriptEnabled(true);
        // The bridge is exposed as window.imagelistner; getImgWH's scripts call getCImageSize on
        // it through that name.
        webContent.addJavascriptInterface(new JsInterface(this), "imagelistner");
        // With the wide viewport off, the page is laid out at the WebView's own width, which the
        // 100% image width in the styling scripts is sized against.
        webContent.getSettings().setUseWideViewPort(false);
        webContent.getSettings().setLoadWithOverviewMode(true);
        webContent.getSettings().setLoadsImagesAutomatically(true);
        webContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // Its onPageFinished runs the image styling and size scripts once a page has loaded.
        webContent.setWebViewClient(new MyWebViewClient());

        //答案
        webAnswer.getSettings().setJavaScriptEnabled(true);
        webAnswer.getSettings().setUseWideViewPort(false);
        webAnswer.getSettings().setLoadWithOverviewMode(true);
        webAnswer.getSettings().setLoadsImagesAutomatically(true);
        webAnswer.getSettings().setDefaultTextEncodingName("UTF-8");
        //在js中调用本地java方法
        webAnswer.addJavascriptInterface(new JsInterface(this), "imagelistner");
        webAnswer.setWebViewClient(new MyWebViewClient());

        //设置选项
        btnSetEndDate.setOnClickListener(this);
        btnSetStudent.setOnClickListener(this);

        //加载发布作业弹出窗口
        inflater = LayoutInflater.from(this);
        // The popup layout is inflated once here and reused each time btnOperate shows it.
        View view = inflater.inflate(R.layout.popwin_pblsh_hw, null);
        btnPblshSbj = (Button) view.findViewById(R.id.btnPblshSbj);
        btnPblshObj = (Button) view.findViewById(R.id.btnPblshObj);
        pop_btnSetOpts = (Button) view.findViewById(R.id.pop_btnSetOpts);
        pop_btnCancel = (Button) view.findViewById(R.id.pop_btnCancel);

        //设置按钮监听
        btnPblshSbj.setOnClickListener(this);
        btnPblshObj.setOnClickListener(this);
        pop_btnSetOpts.setOnClickListener(this);
        pop_btnCancel.setOnClickListener(this);

        // Fills the screen; focus is turned on just below so the popup's buttons and the back key
        // act on the popup.
        popWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWin.setAnimationStyle(R.style.popup_animation);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup can dismiss it.
        popWin.setBackgroundDrawable(new BitmapDrawable(null, ""));
        popWin.setOutsideTouchable(true);
        popWin.setFocusable(true);
    }

    /**
     * 调整图片样式
     */
    private void SetImageStyle() {
        // Stretches every img to the full WebView width with an automatic height, so each image
        // keeps its aspect ratio. Only webContent is styled here.
        webContent.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");"
                + "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");
    }

    /**
     * 获取内容和答案图片的宽高
     */
    private void getImgWH() {
        // For each img, calls back into JsInterface with its rendered width and height; the
        // content page reports through getCImageSize and the answer page through getAImageSize.
        webContent.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {"
                + " window.imagelistner.getCImageSize(objs[i].width,objs[i].height);  }"
                + "})()");
        webAnswer.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {"
                + " window.imagelistner.getAImageSize(objs[i].width,objs[i].height);  }"
                + "})()");
    }

    /**
     * 调整答案图片大小
     *
     * @param width  图片宽
     * @param height 图片高
     */
    private void setImgNewSize(String width, String height) {
        // Integer.parseInt throws NumberFormatException on a non-integer width. The 16:9 height is
        // computed for the log line, for example width "320" gives 320*9/16 = 180, while the
        // script itself applies width 100% and height auto.
        int mheight = Integer.parseInt(width) * 9 / 16;
        Log.i("BBBB", "reSize:" + width + "," + mheight);
        webAnswer.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");"
                + "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");
    }

    /**
     * 获取老师班级任教信息
     */
    private void getTeachClassInfo() {
        // Runs the request off the UI thread; any exception leaves result as "", which
        // onPostExecute treats as a server error.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(HwTikuDetailActivity.this));
                    ClientKey.put("mUserID", userInfo.getId());
                    ClientKey.put("userLoginName", userInfo.getLoginName());
                    ClientKey.put("mUserType", userInfo.getUserType());

                    String classifyName = "Children";
                    String action = "getTeachClassesInfo";
                    // Teacher class data comes from Main_HomeWork.ashx, while the exam and publish
                    // calls use Tiku_1.ashx.
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";

                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // An empty response posts SERVER_ERROR, and the two literal permission strings
                    // post their own messages; all three close the screen.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else if (result.equals("NO_RIGHT")) {
                        handler.sendEmptyMessage(NO_RIGHT);
                    } else if (result.equals("ENVEN_NO_RIGHT")) {
                        handler.sendEmptyMessage(ENVEN_NO_RIGHT);
                    } else {

                        // Parses the class list and then posts INIT_EXAM_DATA, which starts
                        // another exam load.
                        classList = new ArrayList<>();
                        classList = ClassService.getClassListInfo(result);
                        handler.sendEmptyMessage(INIT_EXAM_DATA);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 选择班级
     */
    private void OLD_chooseClass() {
        // Reset on each call so a selection from an earlier dialog does not carry over.
        classIdsList = new ArrayList<>();
        View view = getLayoutInflater().inflate(R.layout.popwin_choose_class, null);
        ListView popListView = (ListView) view.findViewById(R.id.pop_listClass);
        Button popBtnConfig = (Button) view.findViewById(R.id.pop_btnConfig);
        Button popBtnCancel = (Button) view.findViewById(R.id.pop_btnCancel);
        popBtnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm refuses an empty selection; otherwise it closes the dialog and
                // publishes.
                if (classIdsList.size() < 1) {
                    Toast.makeText(HwTikuDetailActivity.this, "至少选择一个班级!", Toast.LENGTH_SHORT).show();
                } else {
                    if (chooseClassDialog.isShowing()) {
                        chooseClassDialog.dismiss();
                    }
                    //发布作业
                    if (isAutoCorrent) {
                        beginPblshObjHw();
                    } else {
                        beginPblshSjbHw();
                    }
                }
            }
        });

        popBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseClassDialog.isShowing()) {
                    chooseClassDialog.dismiss();
                }
            }
        });

        //设置ListView
        ChooserClassAdapter dialogAdapter = new ChooserClassAdapter(HwTikuDetailActivity.this, classList);
        //接口回调，把选中的班级传过来
        dialogAdapter.setSelectedCallBack(new ChooserClassAdapter.SelectedCallBack() {
            @Override
            public void onSelect(List<String> listIds) {
                classIdsList = listIds;
            }
        });
        popListView.setAdapter(dialogAdapter);
        //创建弹窗
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(HwTikuDetailActivity.this);
        builder.setView(view);
        builder.setTitle("选择班级");
        // Not cancelable, so only the confirm and cancel buttons close the dialog.
        builder.setCancelable(false);
        chooseClassDialog = builder.create();
        //弹出选择班级对话框
        chooseClassDialog.show();
    }

    /**
     * 发布主观题
     */
    private void beginPblshSjbHw() {

        // Joins the selected ids with commas and no trailing separator, for example
        // ["22","23","24"] gives "22,23,24"; an empty list gives "".
        classIDs = "";
        studentIDs = "";
        for (int i = 0; i < slctClsList.size(); i++) {
            if (i == slctClsList.size() - 1) {
                classIDs = classIDs + slctClsList.get(i);
            } else {
                classIDs = classIDs + slctClsList.get(i) + ",";
            }
        }
        for (int i = 0; i < slctStuList.size(); i++) {
            if (i == slctStuList.size() - 1) {
                studentIDs = studentIDs + slctStuList.get(i);
            } else {
                studentIDs = studentIDs + slctStuList.get(i) + ",";
            }
        }

        // Subjective homework posts title, image URLs, targets and deadline to the
        // addTikuSubjectHw action; it carries no answer options.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(HwTikuDetailActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("loginName", userInfo.getLoginName());
                    ClientKey.put("txtTitle", tkExamTitle);
                    ClientKey.put("txtContent", content);
                    ClientKey.put("txtAnswer", answer);
                    ClientKey.put("classIDs", classIDs);    //22,23,24
                    ClientKey.put("studentIDs", studentIDs);
                    ClientKey.put("endAswTime", endAswTime);

                    String classifyName = "Children";
                    String action = "addTikuSubjectHw";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";

                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // A blank response, or one containing "False" anywhere, counts as a failure
                    // and keeps the screen open; any other text counts as a success, which closes
                    // the screen.
                    if (TextUtils.isEmpty(result) || (result.contains("False"))) {
                        //发布失败
                        handler.sendEmptyMessage(PUBLISH_HW_FALSE);
                    } else {
                        //发布成功
                        handler.sendEmptyMessage(PUBLISH_HW_SUCCESS);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 发布客观题
     */
    private void beginPblshObjHw() {

        // Same comma joining as beginPblshSjbHw; for example a single selected student "7" gives
        // "7".
        classIDs = "";
        studentIDs = "";
        for (int i = 0; i < slctClsList.size(); i++) {
            if (i == slctClsList.size() - 1) {
                classIDs = classIDs + slctClsList.get(i);
            } else {
                classIDs = classIDs + slctClsList.get(i) + ",";
            }
        }
        for (int i = 0; i < slctStuList.size(); i++) {
            if (i == slctStuList.size() - 1) {
                studentIDs = studentIDs + slctStuList.get(i);
            } else {
                studentIDs = studentIDs + slctStuList.get(i) + ",";
            }
        }

        // Objective homework adds the type, option count, right answer and judge type from
        // SetRightAswActivity, and sends isAutoCorrent as the string "true".
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(HwTikuDetailActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("loginName", userInfo.getLoginName());
                    ClientKey.put("txtTitle", tkExamTitle);
                    ClientKey.put("txtContent", content);
                    ClientKey.put("txtAnswer", answer);
                    ClientKey.put("classIDs", classIDs);    //22,23,24
                    ClientKey.put("studentIDs", studentIDs);
                    ClientKey.put("homeworkType", homeworkType);
                    ClientKey.put("isAutoCorrent", "true");
                    ClientKey.put("choiseCount", optsCount);
                    ClientKey.put("txtRightAsw", rightAsw);
                    ClientKey.put("jdgType", jdgType);
                    ClientKey.put("endAswTime", endAswTime);

                    String classifyName = "Children";
                    String action = "addTikuObjectiveHw";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";

                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i("BBBB", "result:" + result);
                super.onPostExecute(result);
                try {
                    // Same rule as the subjective path: blank or "False"-containing responses
                    // fail, anything else succeeds and closes the screen.
                    if (TextUtils.isEmpty(result) || (result.contains("False"))) {
                        //发布失败
                        handler.sendEmptyMessage(PUBLISH_HW_FALSE);
                    } else {
                        //发布成功
                        handler.sendEmptyMessage(PUBLISH_HW_SUCCESS);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 关闭此界面
     */
    private void finishThisActivity() {
        // Used only after a publish succeeds; the back button calls finish() without this result,
        // so the caller can tell the two cases apart.
        Intent intent = new Intent();          //通过此方法返回调用此界面的地方
        intent.putExtra("result", "success");   //设置返回内容
        setResult(RESULT_CODE, intent);
        finish();         //结束该界面
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Dismisses the popup before finishing so it is not left attached to a window that
                // is going away.
                if (popWin.isShowing()) {
                    popWin.dismiss();
                }
                finish();
                break;

            case R.id.btnOperate:
                if (!popWin.isShowing()) {
                    // Shown only if not already visible, anchored to the bottom of the screen.
                    popWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;

            case R.id.btnSetEndDate: //设置截止时间
                intent = new Intent(HwTikuDetailActivity.this, ChooseTimeActivity.class);
                startActivityForResult(intent, SET_TIME_REQUEST);
                break;

            case R.id.btnSetStudent: //选择学生
                intent = new Intent(HwTikuDetailActivity.this, ChsClsStdtActivity.class);
                // The casts hold because every value ever assigned to these two lists is an
                // ArrayList.
                intent.putStringArrayListExtra("slct_cls", (ArrayList<String>) slctClsList);
                intent.putStringArrayListExtra("slct_stu", (ArrayList<String>) slctStuList);
                startActivityForResult(intent, SET_STUDENT_REQUEST);
                break;

            case R.id.btnPblshSbj: //发布主观题
                if (popWin.isShowing()) {
                    popWin.dismiss();
                }
                // The subjective path needs a deadline and at least one class or student; it never
                // touches the answer options.
                isAutoCorrent = false;
                if (TextUtils.isEmpty(endAswTime)) {
                    Toast.makeText(HwTikuDetailActivity.this, "请设置提交作业截止时间!", Toast.LENGTH_SHORT).show();
                } else {

                    if (slctClsList.size() == 0 && slctStuList.size() == 0) {
                        Toast.makeText(HwTikuDetailActivity.this, "至少选择一个学生或一个班级!", Toast.LENGTH_SHORT).show();
                    } else {
                        //发布作业
                        beginPblshSjbHw();
                    }

                }


                break;

            case R.id.btnPblshObj:  //发布客观题

                if (popWin.isShowing()) {
                    popWin.dismiss();
                }

                // Checks run in order of type, right answer, option count, deadline, then targets,
                // and only the first failing check shows its toast; for example, a type set with
                // no right answer shows the right-answer toast.
                if (TextUtils.isEmpty(homeworkType)) {
                    Toast.makeText(HwTikuDetailActivity.this, "请选设置答案和选择！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(rightAsw)) {
                    Toast.makeText(HwTikuDetailActivity.this, "请选设置正确答案！", Toast.LENGTH_SHORT).show();
                } else if (optsCount == 0) {
                    Toast.makeText(HwTikuDetailActivity.this, "请选设置答案和选择！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(endAswTime)) {
                    Toast.makeText(HwTikuDetailActivity.this, "请设置提交作业截止时间！", Toast.LENGTH_SHORT).show();
                } else {
                    //弹出提交作业
                    if (TextUtils.isEmpty(endAswTime)) {
                        Toast.makeText(HwTikuDetailActivity.this, "请设置提交作业截止时间！", Toast.LENGTH_SHORT).show();
                    } else {

                        if (slctClsList.size() == 0 && slctStuList.size() == 0) {
                            Toast.makeText(HwTikuDetailActivity.this, "至少选择一个学生或一个班级!", Toast.LENGTH_SHORT).show();
                        } else {
                            //发布作业
                            isAutoCorrent = true;
                            beginPblshObjHw();
                        }

                    }
                }
                break;

            case R.id.pop_btnSetOpts:  //设置附加信息

                if (popWin.isShowing()) {
                    popWin.dismiss();
                }
                // Returns type, type name, option count, right answer and judge type, which
                // onActivityResult reads under SET_OPTS_CODE.
                intent = new Intent(HwTikuDetailActivity.this, SetRightAswActivity.class);
                startActivityForResult(intent, SET_OPTS_CODE);
                break;

            case R.id.pop_btnCancel:  //取消
                if (popWin.isShowing()) {
                    popWin.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 如果线程未结束，销毁时结束它
     */
    @Override
    protected void onDestroy() {
        try {
            // cancel(true) may interrupt the background request, and a cancelled AsyncTask does
            // not run onPostExecute, so no load message is posted after destruction.
            if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED) {
                initTask.cancel(true);
                initTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 获取回传数据
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with any other result code, such as a back press in the child, leave the stored
        // fields unchanged.
        if (requestCode == SET_OPTS_CODE && resultCode == RESULT_CODE) {

            // A matching result code means the child has sent data whose "result" extra is not
            // null; equals is called on that extra directly.
            Bundle bundle = data.getExtras();
            if (bundle.getString("result").equals("success")) {

                // All five option fields are replaced together, then UPDATE_OPTS redraws the type
                // and answer labels.
                homeworkType = bundle.getString("type_tag");  //类型
                typeName = bundle.getString("type_name");     //类型名称
                optsCount = bundle.getInt("opts_count");      //选项个数
                rightAsw = bundle.getString("right_asw");     //正确答案
                jdgType = bundle.getString("jdgType");        //判题类型

                //修改界面
                handler.sendEmptyMessage(UPDATE_OPTS);
            }
        } else if (requestCode == SET_TIME_REQUEST && resultCode == RESULT_CODE) {

            Bundle bundle = data.getExtras();
            if (bundle.getString("result").equals("success")) {
                endAswTime = bundle.getString("choose_time");
                //更新文本
                handler.sendEmptyMessage(UPDATE_END_TIME);
            }
        } else if (requestCode == SET_STUDENT_REQUEST && resultCode == RESULT_CODE) {
            // The student screen's result is taken without a "result" check, and both lists are
            // replaced wholesale by what it returns.
            Bundle bundle = data.getExtras();
            slctClsList = bundle.getStringArrayList("slct_cls");
            slctStuList = bundle.getStringArrayList("slct_stu");
            if (slctClsList == null) {
                slctClsList = new ArrayList<>();
            }
            if (slctStuList == null) {
                slctStuList = new ArrayList<>();
            }
        }
        // super is called for every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * webView监听类
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the default behaviour, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again on every page start and finish, even though initUI
            // already enables it for both views.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);

            // Styling runs before the size report; because getImgWH scripts both views, a page
            // finishing in either WebView re-queries the images in both.
            SetImageStyle();    //调整图片样式
            getImgWH(); //获取图片宽度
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

    /**
     * 获取图片信息
     */
    public class JsInterface {
        /**
         * WebView calls these bridge methods on a background thread, not the UI thread, so they
         * only post messages and leave all WebView work to the handler.
         */
        private Context context;

        public JsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getCImageSize(String width, String height) {
            // Only images wider than 200 trigger a resize, so "640" posts RESIZE_CONTENT and "150"
            // posts nothing; a non-integer string throws NumberFormatException.
            if (Integer.parseInt(width) > 200) {
                handler.sendEmptyMessage(RESIZE_CONTENT);
            }
        }

        @JavascriptInterface
        public void getAImageSize(String width, String height) {

            // Same 200-width threshold, for images in the answer view.
            if (Integer.parseInt(width) > 200) {
                handler.sendEmptyMessage(RESIZE_ANSWER);
            }
        }
    }

    /**
     * 消息处理
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // The field is initialised while the activity is constructed on the main thread, so this
        // handler runs on the UI thread and every UI change from the async tasks and the JS bridge
        // goes through it.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case RESIZE_CONTENT:   //调整内容图片

                    // Same full-width, auto-height styling as SetImageStyle, applied again once
                    // the bridge has reported a wide image.
                    webContent.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");"
                            + "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");

                    break;
                case RESIZE_ANSWER:    //调整答案图片

                    webAnswer.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");"
                            + "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");

                    break;
                case LOAD_WEB_DATA: //加载内容和答案

                    // Only the first item is used; the URLs are trimmed before being stored and
                    // embedded.
                    if (tkImgList != null && tkImgList.size() > 0) {
                        content = tkImgList.get(0).getContent().trim();//获得URL
                        answer = tkImgList.get(0).getAnswer().trim();

                        // htmlEncode escapes quotes and angle brackets, so a URL containing '
                        // cannot close the src attribute early; for example a'b becomes a&#39;b.
                        String tempContent = "<IMG src='" + TextUtils.htmlEncode(content) + "' />";
                        String tempAnswer = "<IMG src='" + TextUtils.htmlEncode(answer) + "' />";

                        // A null base URL loads the markup as data; the img src holds the full
                        // image URL.
                        webContent.loadDataWithBaseURL(null, tempContent, "text/html", "UTF-8", null);
                        webAnswer.loadDataWithBaseURL(null, tempAnswer, "text/html", "UTF-8", null);
                    } else {
                        Toast.makeText(HwTikuDetailActivity.this, "无法获取该试题信息！", Toast.LENGTH_SHORT).show();
                    }
                    // The cover is hidden in both branches, so the screen is usable even when
                    // nothing was found.
                    rlMash.setVisibility(View.GONE);
                    break;

                case ID_IS_NONE: //信息不存在
                    Toast.makeText(HwTikuDetailActivity.this, "无法获取该试题信息！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case SERVER_ERROR: //服务器出现故障
                    Toast.makeText(HwTikuDetailActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case NO_RIGHT:     //对不起，没此权限
                    Toast.makeText(HwTikuDetailActivity.this, "对不起！你无该权限！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case UPDATE_OPTS: //更新操作数量

                    txtExamType.setText("作业类型:" + typeName + ",选项个数：" + optsCount);
                    // The answer label text comes from HW_Type.switchRghtAsw, given the judge type
                    // and the stored answer.
                    String tempRghtAsw = HW_Type.switchRghtAsw(jdgType, rightAsw);
                    txtRightAsw.setText(tempRghtAsw);
                    break;

                case ENVEN_NO_RIGHT:
                    Toast.makeText(HwTikuDetailActivity.this, "你尚未获取该权限，请写管理员联系！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                //初始化数据
                case INIT_EXAM_DATA:
                    // Each INIT_EXAM_DATA starts a new task on a newly created cached thread pool,
                    // and initTask then points to that newest task.
                    initTask = new InitExamAsyncTask("");
                    initTask.executeOnExecutor(Executors.newCachedThreadPool());
                    break;

                //发布成功
                case PUBLISH_HW_SUCCESS:
                    Toast.makeText(HwTikuDetailActivity.this, "发布成功！", Toast.LENGTH_SHORT).show();
                    //关闭此界面
                    finishThisActivity();
                    break;

                //发布失败
                case PUBLISH_HW_FALSE:
                    Toast.makeText(HwTikuDetailActivity.this, "发布失败！", Toast.LENGTH_SHORT).show();
                    break;

                //更新截止时间
                case UPDATE_END_TIME:
                    txtEndTime.setText("截止提交时间：" + endAswTime);
                    break;

                default:
                    break;
            }
            // Returning false passes the message on to the Handler's own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    //初始化考试数据
    class InitExamAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Set from the constructor argument; INIT_EXAM_DATA always passes "".
         */
        private String mIsSearch;

        public InitExamAsyncTask(String isSearch) {

            mIsSearch = isSearch;
        }

        @Override
        protected String doInBackground(String... params) {

            // Any exception while building or sending the request leaves result as "", which
            // onPostExecute reports as SERVER_ERROR.
            String result = "";
            try {
                JSONObject ClientKey = new JSONObject();
                ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(HwTikuDetailActivity.this));
                ClientKey.put("userId", userInfo.getId());
                // The exam id from the launching intent identifies which item the server should
                // return.
                ClientKey.put("QuestionID", tkExamID); //试卷ID

                String classifyName = "Children";
                String action = "getTkExamDetailInfo";
                String requestUrl = userInfo.getServerBaseURL()
                        + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";

                result = NetUtils.PostDataToServer(requestUrl, action,
                        ClientKey, classifyName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty response posts SERVER_ERROR, which shows an error and closes the screen.
                if (!TextUtils.isEmpty(result)) {
                    // A parse failure in TikuService throws into the catch below, which also posts
                    // SERVER_ERROR; a parsed but empty list reaches LOAD_WEB_DATA and shows the
                    // not-found toast.
                    tkImgList = TikuService.getTikuImg(result);
                    handler.sendEmptyMessage(LOAD_WEB_DATA);
                } else {
                    handler.sendEmptyMessage(SERVER_ERROR);
                }

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(SERVER_ERROR);
            }
        }
    }
}
