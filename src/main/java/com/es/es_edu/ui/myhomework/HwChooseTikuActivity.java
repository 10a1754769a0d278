/*
 * Lets the user pick a question-bank exam by narrowing three chained spinners (study stage, grade,
 * subject) and an optional keyword, then opens the chosen exam and passes a success result back to
 * its own caller. initData fetches stages and grades once. Picking a stage filters grades locally,
 * picking a grade fetches that grade's subjects, and picking a subject loads page 1 of the exam
 * list, so each adapter set on a spinner leads to the next step once the spinner selects its first
 * item. Every request is an AsyncTask that posts to the same Tiku_1.ashx path, differing only in
 * action and payload, and all of them share the filter IDs, keyWords, pageIndex and isSearch
 * fields. Handler message codes disable the inputs while a request runs and re-enable them when it
 * ends.
 */
package com.es.es_edu.ui.myhomework;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.HwTkList_Adapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.tiku.TikuGradeClass;
import com.es.es_edu.entity.tiku.TikuInfo;
import com.es.es_edu.service.tiku.TikuGradeClassService;
import com.es.es_edu.service.tiku.TikuService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 题库考试选择界面
 */

public class HwChooseTikuActivity extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Message codes for handler: BEGIN_LOAD_DATA disables every input, LOAD_DATA_FINISH re-enables
     * them and checks for an empty list, and the other two only show a toast.
     */
    private static final int SERVER_ERROR = 10;
    private static final int NO_MORE_DATA = 20;
    private static final int LOAD_DATA_FINISH = 30;
    private static final int BEGIN_LOAD_DATA = 40;
    //Spinner
    private Spinner spinnerStuAge;
    /**
     * Each spinner adapter is replaced by a new instance whenever its data change rather than
     * updated in place, and ArrayAdapter shows each item through its toString().
     */
    private ArrayAdapter<TikuGradeClass> spinnerStuAgeAdapter;
    private Spinner spinnerGradeInfo;
    private ArrayAdapter<TikuGradeClass> spinnerGradeInfoAdapter;
    private Spinner spinnerSubject;
    private ArrayAdapter<TikuGradeClass> spinnerSubjectAdapter;

    /**
     * listGradeInfo holds the grades of every stage; the grade spinner only ever shows a filtered
     * copy of it.
     */
    private List<TikuGradeClass> listStuAge = null;// 学段集合
    private List<TikuGradeClass> listGradeInfo = null;// 年级集合
    private List<TikuGradeClass> listSubject = null;// 科目集合
    /**
     * tkList backs the exam list: footer loads append to it, while a subject change or a keyword
     * search replaces it with a new list.
     */
    private List<TikuInfo> tkList = null;// 考试列表
    private HwTkList_Adapter adapter = null;// 自定义适配器
    /**
     * These IDs are trimmed copies of the selected spinner items, and an empty string means
     * nothing is chosen yet. The request builders read them when their task runs, so they always
     * send the latest selection.
     */
    private String studyAgeID = ""; //学段ID
    private String gradeClassID = ""; //年级ID
    private String subjectID = ""; //科目ID
    private String keyWords = ""; //关键字
    /**
     * Page numbers start at 1; footer loads increment it and roll it back when the load fails.
     */
    private int pageIndex = 1;//当前页号
    /**
     * Decides whether a footer load repeats the keyword search or the plain filter query; any
     * spinner selection sets it back to false.
     */
    private boolean isSearch = false; //是否搜索
    private Button btnBack; //返回按钮
    private Button btnSearch; //查询按钮
    private EditText editKeyWds; //搜索区域
    private PullToRefreshView mPullToRefreshView; //上拉刷新控件
    private ListView listViewTk; //考试列表控件
    private GetUserInfo userInfo = null;

    /**
     * Reused by every list click for the detail screen.
     */
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_choose_tiku);
        //将此activity添加到application中
        ExitApplication.getInstance().addActivity(this);
        //用户登录信息
        userInfo = new GetUserInfo(HwChooseTikuActivity.this);
        // initUI must run before initData, because the initData result handler fills spinners and
        // lists that initUI creates.
        initUI();
        initData();
    }

    /**
     * 初始化
     */
    private void initUI() {

        // Starting with empty lists keeps the grade loop and the handler's tkList.size() check
        // from meeting null before any data arrive.
        listStuAge = new ArrayList<TikuGradeClass>();
        listGradeInfo = new ArrayList<TikuGradeClass>();
        listSubject = new ArrayList<TikuGradeClass>();
        tkList = new ArrayList<TikuInfo>();

        spinnerStuAge = (Spinner) findViewById(R.id.spinnerStuAge); //学段
        spinnerGradeInfo = (Spinner) findViewById(R.id.spinnerGrade); //年级
        spinnerSubject = (Spinner) findViewById(R.id.spinnerSubject); //科目
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        editKeyWds = (EditText) findViewById(R.id.editKeyWds); //关键字
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);//上拉刷新控件
        listViewTk = (ListView) findViewById(R.id.listViewTk);//考试列表

        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this); //刷新监听
        mPullToRefreshView.setOnFooterRefreshListener(this);//加载更多监听

        spinnerStuAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //用户选中学段,那么将对应学段上的所有年级添加到年级下拉框中,并将其可点选
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any change of filter leaves search mode and clears the keyword, so later loads
                // and footer pages use the filters alone.
                isSearch = false;
                editKeyWds.setText("");
                keyWords = "";
                TikuGradeClass temp = (TikuGradeClass) parent.getItemAtPosition(position);
                studyAgeID = temp.getId().trim();
                // Grades whose getSupserID equals the selected stage ID are kept; for example,
                // stage "1" keeps only grades with super ID "1". If no grades were loaded or the
                // stage ID is empty, the grade and subject spinners are disabled and the grade
                // adapter is left as it was.
                if (listGradeInfo.size() > 0 && !TextUtils.isEmpty(studyAgeID)) {
                    spinnerGradeInfo.setEnabled(true);
                    spinnerSubject.setEnabled(true);
                    List<TikuGradeClass> tempGradelist = new ArrayList<TikuGradeClass>();
                    for (int i = 0; i < listGradeInfo.size(); i++) {
                        String tempID = listGradeInfo.get(i).getSupserID().trim();
                        if (studyAgeID.equals(tempID)) {
                            tempGradelist.add(listGradeInfo.get(i));
                        }
                    }
                    // Giving the spinner a new adapter makes it select its first grade, which
                    // fires the grade listener below and so requests that grade's subjects.
                    spinnerGradeInfoAdapter = new ArrayAdapter<TikuGradeClass>(
                            HwChooseTikuActivity.this,
                            android.R.layout.simple_spinner_item,
                            tempGradelist);
                    spinnerGradeInfoAdapter
                            .setDropDownViewResource(
                                    android.R.layout.simple_spinner_dropdown_item);
                    spinnerGradeInfo.setAdapter(spinnerGradeInfoAdapter);
                } else {
                    spinnerGradeInfo.setEnabled(false);
                    spinnerSubject.setEnabled(false);
                }
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        spinnerGradeInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //用户选中年级,那么将对应年级上的所有科目添加到科目下拉框中,同时将其可点选
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isSearch = false;
                editKeyWds.setText("");
                keyWords = "";
                // Grade selection does not load exams itself; getSubjectInfo replaces the subject
                // adapter, and the subject listener then starts the exam load.
                TikuGradeClass temp = (TikuGradeClass) parent.getItemAtPosition(position);
                gradeClassID = temp.getId().trim();
                getSubjectInfo(gradeClassID);
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //用户选中科目
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isSearch = false;
                editKeyWds.setText("");
                keyWords = "";
                // Inputs are disabled before loading. If the ID check below fails, no load starts
                // and this listener sends no LOAD_DATA_FINISH.
                handler.sendEmptyMessage(BEGIN_LOAD_DATA);
                TikuGradeClass temp = (TikuGradeClass) parent.getItemAtPosition(position);
                subjectID = temp.getId().trim();
                // A new subject always restarts paging at the first page.
                pageIndex = 1;
                // Only grade and subject are checked here; studyAgeID is sent as it stands.
                if (!TextUtils.isEmpty(gradeClassID)
                        && !TextUtils.isEmpty(subjectID)) {
                    LoadExamList(); //考试列表
                }
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        listViewTk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The exam ID and title are passed on, and request code 2 is the one
                // onActivityResult matches to spot a finished exam.
                TikuInfo temp = (TikuInfo) parent.getItemAtPosition(position);
                intent = new Intent(HwChooseTikuActivity.this, HwTikuDetailActivity.class);
                intent.putExtra("tk_exam_id", temp.getQuestionsID().trim()); //题库考试ID
                intent.putExtra("tk_exam_title", temp.getQuestionsName().trim());
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * 加载学段年级信息
     */
    private void initData() {
        new AsyncTask<String, Integer, String>() {
            //加载学段年级信息
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                // Sent from the worker thread; the handler runs it on the main thread because it
                // was created with the Activity on the UI thread.
                handler.sendEmptyMessage(BEGIN_LOAD_DATA);
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(HwChooseTikuActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    // Every request in this screen uses the same classifyName and path; only the
                    // action and the ClientKey fields differ.
                    String classifyName = "Children";
                    String action = "getTkConditionInfo";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, action,
                            ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // An empty string, whether from an exception or an empty response, is what
                // onPostExecute treats as a failure.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // On success this task sends no LOAD_DATA_FINISH, so the inputs stay disabled
                    // until a later finish message, such as the one the exam list load sends.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                        handler.sendEmptyMessage(LOAD_DATA_FINISH);
                    } else {
                        // Stages and grades are parsed from the same response. listGradeInfo is
                        // filled here so the stage listener, which fires once the new stage
                        // adapter selects its first item, has grades to filter.
                        listStuAge = TikuGradeClassService
                                .getTikuStuAgeList(result);
                        // 年级数据
                        listGradeInfo = TikuGradeClassService
                                .getTikuGradeInfoList(result);
                        spinnerStuAgeAdapter = new ArrayAdapter<TikuGradeClass>(
                                HwChooseTikuActivity.this,
                                android.R.layout.simple_spinner_item,
                                listStuAge);
                        spinnerStuAgeAdapter
                                .setDropDownViewResource(
                                        android.R.layout.simple_spinner_dropdown_item); // 设置下拉列表风格
                        spinnerStuAge.setAdapter(spinnerStuAgeAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SERVER_ERROR);
                    handler.sendEmptyMessage(LOAD_DATA_FINISH);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * 科目筛选
     *
     * @param gradeID 年级ID
     */
    private void getSubjectInfo(final String gradeID) {
        // gradeID is final because the anonymous task reads it on the worker thread.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(HwChooseTikuActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("gradeID", gradeID);
                    String classifyName = "Children";
                    String action = "getTkConditionSubject";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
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
                    // A failure here only shows a toast: the subject spinner keeps its old adapter
                    // and no exam load follows.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else {
                        // Replacing the adapter selects the first subject, which fires the subject
                        // listener and loads page 1 of the exams.
                        listSubject = TikuGradeClassService.getTikuSubjectList(result);
                        spinnerSubjectAdapter = new ArrayAdapter<TikuGradeClass>(HwChooseTikuActivity.this,
                                android.R.layout.simple_spinner_item, listSubject);
                        spinnerSubjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //设置下拉列表风格
                        spinnerSubject.setAdapter(spinnerSubjectAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 加载考试列表
     */
    private void LoadExamList() {
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                return getLoadExamDataList();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                        handler.sendEmptyMessage(LOAD_DATA_FINISH);
                    } else {
                        // The result replaces the whole list; keyWords is empty here unless a
                        // search was made, and it is handed to the adapter along with the list.
                        tkList = TikuService.getTikuExamSearchList(result);
                        adapter = new HwTkList_Adapter(
                                HwChooseTikuActivity.this, tkList, keyWords);
                        listViewTk.setAdapter(adapter);
                        // Re-enables the inputs; the handler also shows a "no records" toast if
                        // the parsed list is empty.
                        handler.sendEmptyMessage(LOAD_DATA_FINISH);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOAD_DATA_FINISH);
                }
            }
        }.execute();
    }

    /**
     * 根据年级、科目、学段加载考试列表
     */
    private String getLoadExamDataList() {
        // Runs on a worker thread and reads the filter fields and pageIndex as they are at call
        // time. It asks for pages of 10 ("top") and always sends an empty keyword, which is the
        // only difference from getSearchExamDataList.
        String result = "";
        try {
            JSONObject ClientKey = new JSONObject();
            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
            ClientKey.put("userId", userInfo.getId());
            ClientKey.put("GradeID", gradeClassID);
            ClientKey.put("SubjectID", subjectID);
            // The stage ID goes under GradeClassID and the grade ID under GradeID; both request
            // builders use this key mapping.
            ClientKey.put("GradeClassID", studyAgeID);
            ClientKey.put("page", "" + pageIndex); //当前页号
            ClientKey.put("top", "10");
            ClientKey.put("keyword", ""); //搜索关键字
            String classifyName = "Children";
            String action = "getSearchTkExamList";
            String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
            result = NetUtils.PostDataToServer(requestUrl, action,
                    ClientKey, classifyName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 根据关键字筛选数据
     */
    private String getSearchExamDataList() {
        // Same payload as getLoadExamDataList except that keyword carries keyWords, so a search
        // stays inside the current stage, grade and subject.
        String result = "";
        try {
            JSONObject ClientKey = new JSONObject();
            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
            ClientKey.put("userId", userInfo.getId());
            ClientKey.put("GradeID", gradeClassID);
            ClientKey.put("SubjectID", subjectID);
            ClientKey.put("GradeClassID", studyAgeID);
            ClientKey.put("page", "" + pageIndex); //当前页号
            ClientKey.put("top", "10");
            ClientKey.put("keyword", keyWords); //搜索关键字
            String classifyName = "Children";
            String action = "getSearchTkExamList";
            String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
            result = NetUtils.PostDataToServer(requestUrl, action,
                    ClientKey, classifyName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 按关键字搜索考试列表
     */
    private void SearchExamList() {
        // Trimming means a whitespace-only entry counts as empty.
        keyWords = editKeyWds.getText().toString().trim();
        if (TextUtils.isEmpty(keyWords)) {
            String eNameString = "请输入关键字！";
            // The whole error message is colored red with a span, and the field takes focus so its
            // error popup shows.
            int ecolor = ContextCompat.getColor(this, R.color.red); // 红色
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(eNameString);
            ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
            editKeyWds.requestFocus();
            editKeyWds.setError(ssbuilder);
            // Undoes the BEGIN_LOAD_DATA that onClick sent before calling here, because no request
            // is made.
            handler.sendEmptyMessage(LOAD_DATA_FINISH);
        } else {
            // 新的搜索从第一页开始
            pageIndex = 1;
            new AsyncTask<String, Integer, String>() {

                @Override
                protected String doInBackground(String... params) {
                    return getSearchExamDataList();
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        if (TextUtils.isEmpty(result)) {
                            handler.sendEmptyMessage(SERVER_ERROR);
                            handler.sendEmptyMessage(LOAD_DATA_FINISH);
                        } else {
                            // Search results replace the current list instead of adding to it.
                            tkList = TikuService.getTikuExamSearchList(result);
                            adapter = new HwTkList_Adapter(
                                    HwChooseTikuActivity.this, tkList, keyWords);
                            listViewTk.setAdapter(adapter);
                            handler.sendEmptyMessage(LOAD_DATA_FINISH);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(LOAD_DATA_FINISH);
                    }
                }
            }.execute();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSearch:
                //后台异步搜索数据
                isSearch = true;
                handler.sendEmptyMessage(BEGIN_LOAD_DATA);
                SearchExamList();
                break;
            default:
                break;
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Loads the next page of whichever query ran last and appends it to tkList.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                handler.sendEmptyMessage(BEGIN_LOAD_DATA);
                // Example: after the first page (pageIndex 1) a pull asks for page 2; if the
                // response is empty or parsing throws, pageIndex goes back to 1, so the next pull
                // asks for page 2 again.
                pageIndex += 1;
                if (isSearch) {
                    return getSearchExamDataList();
                } else {
                    return getLoadExamDataList();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                        pageIndex -= 1;
                        handler.sendEmptyMessage(LOAD_DATA_FINISH);
                    } else {
                        try {
                            List<TikuInfo> virtualData = new ArrayList<TikuInfo>();
                            // Both branches parse with the same method, since plain and keyword
                            // queries return the same response shape.
                            if (isSearch) {
                                virtualData = TikuService
                                        .getTikuExamSearchList(result);
                            } else {
                                virtualData = TikuService
                                        .getTikuExamSearchList(result); // 获取继续载入的数据
                            }
                            // An empty page shows "no more data", and pageIndex keeps its
                            // increment in that case.
                            if (virtualData.size() > 0) {
                                tkList.addAll(virtualData);
                                // adapter is still null if no full list load has succeeded yet, so
                                // one is created here over tkList.
                                if (adapter == null) {
                                    adapter = new HwTkList_Adapter(
                                            HwChooseTikuActivity.this, tkList, keyWords);
                                    listViewTk.setAdapter(adapter);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                handler.sendEmptyMessage(NO_MORE_DATA);// 没有更多数据了！
                            }
                            handler.sendEmptyMessage(LOAD_DATA_FINISH);
                        } catch (Exception e) {
                            e.printStackTrace();
                            pageIndex -= 1;
                            handler.sendEmptyMessage(LOAD_DATA_FINISH);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on success, failure and exception alike, so the footer's loading state
                // always ends.
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }.execute();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling the header only ends the refresh animation; the list is not reloaded.
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    /**
     * Runs on the main thread, so worker threads can send these codes to touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SERVER_ERROR:
                    Toast.makeText(HwChooseTikuActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                    break;
                case NO_MORE_DATA:
                    Toast.makeText(HwChooseTikuActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_DATA_FINISH:
                    editKeyWds.setEnabled(true);
                    spinnerStuAge.setEnabled(true);
                    spinnerGradeInfo.setEnabled(true);
                    spinnerSubject.setEnabled(true);
                    btnSearch.setEnabled(true);
                    // The "no records" toast appears on any LOAD_DATA_FINISH while tkList is
                    // empty, including after a failed first load or an empty keyword check.
                    if (tkList.size() == 0) {
                        Toast.makeText(HwChooseTikuActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BEGIN_LOAD_DATA:
                    editKeyWds.setEnabled(false);
                    spinnerStuAge.setEnabled(false);
                    spinnerGradeInfo.setEnabled(false);
                    spinnerSubject.setEnabled(false);
                    btnSearch.setEnabled(false);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // 200 with "result" set to "success" is the reply this code counts as a finished
                // exam; this screen then closes with the same reply.
                if (resultCode == 200) {
                    String resultString = data.getExtras().getString("result");
                    if (resultString.equals("success")) {
                        finishThisActivity();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回成功结果并关闭界面
     */
    private void finishThisActivity() {
        // Gives the caller the same 200/"success" pair this screen received from the detail
        // screen, so the success passes back up the chain.
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        setResult(200, intent);
        finish();
    }
}
