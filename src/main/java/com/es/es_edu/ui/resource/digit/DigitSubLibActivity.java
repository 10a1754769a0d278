/*
 * Lets the user browse and keyword-search a server-side question bank by study stage, grade and
 * subject, then open a chosen item in a detail screen. Start-up fetches the stage and grade
 * conditions in one request. Picking a stage filters the grades locally, picking a grade fetches
 * its subjects, and picking a subject loads page 1 of matching items, so each spinner's selection
 * drives the next one. The search button replaces the list with keyword results, and pulling the
 * footer appends the next page in whichever mode isSearch records. Background tasks reach the UI
 * through onPostExecute and through messages to a main-thread Handler, which disables or
 * re-enables the filter controls around each load.
 */
package com.es.es_edu.ui.resource.digit;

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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.HwTkList_Adapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.customview.PullToRefreshView.OnFooterRefreshListener;
import com.es.es_edu.customview.PullToRefreshView.OnHeaderRefreshListener;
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
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The activity is its own click and pull-to-refresh listener. The selected IDs, keyword, page
 * index and search flag held in its fields are the shared state that every request builder reads.
 */
public class DigitSubLibActivity extends Activity implements OnClickListener,
        OnHeaderRefreshListener, OnFooterRefreshListener {
    private Spinner spinnerStuAge;
    private Spinner spinnerGradeInfo;
    private Spinner spinnerSubject;
    private Button btnBack;
    private Button btnSearch;
    private EditText editKeyWds;
    private PullToRefreshView mPullToRefreshView;
    private ListView listViewTk;

    /**
     * These adapters are rebuilt whenever their data arrives. The grade adapter holds only the
     * grades of the current stage, not the whole of listGradeInfo.
     */
    private ArrayAdapter<TikuGradeClass> spinnerStuAgeAdapter;
    private ArrayAdapter<TikuGradeClass> spinnerGradeInfoAdapter;
    private ArrayAdapter<TikuGradeClass> spinnerSubjectAdapter;

    /**
     * listGradeInfo keeps every grade from start-up so the stage listener can filter it again on
     * each change. listSubject is replaced on each grade's subject request.
     */
    private List<TikuGradeClass> listStuAge = null;
    private List<TikuGradeClass> listGradeInfo = null;
    private List<TikuGradeClass> listSubject = null;
    // 存储题库数据
    private List<TikuInfo> tkList = null;
    /**
     * Created on each page-1 or search load. Footer paging appends rows to tkList and calls
     * notifyDataSetChanged on this adapter rather than building a new one.
     */
    private HwTkList_Adapter adapter = null;

    // 条件信息
    private String studyAgeID = "";
    /**
     * Both IDs stay empty until a grade and a subject are selected, and the subject listener
     * refuses to load while either is empty.
     */
    private String gradeClassID = "";
    private String subjectID = "";
    // 关键字
    private String keyWords = "";
    // 页索引
    private int pageIndex = 1;
    // 是否搜索，不是搜索
    private boolean isSearch = false;

    // 获取登录信息类
    private GetUserInfo userInfo = null;

    private Intent intent = null;

    /**
     * Kept in fields so onDestroy can cancel them if they are still running.
     */
    private InitDataTask initTask = null;
    private LoadExamTask loadExamTask = null;

    /**
     * Message codes for handler, each sent with sendEmptyMessage from tasks and listeners.
     */
    private static final int SERVER_ERROR = 10;
    private static final int NO_MORE_DATA = 20;
    private static final int LOAD_DATA_FINISH = 30;
    private static final int BEGIN_LOAD_DATA = 40;
    private static final int LOAD_EXAM_ERROR = 60;
    private static final int SET_ENABLE_TRUE = 70;
    private static final int NO_CONDITION = 80;

    /**
     * The Handler is created on the main thread while the activity is constructed, so this
     * callback runs on that thread. That is why worker code in doInBackground may send these
     * messages while only this callback touches the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what selects the reaction, and codes not listed here are ignored.
            switch (msg.what) {
                case SERVER_ERROR:
                    Toast.makeText(DigitSubLibActivity.this,
                            "服务器错误！",
                            Toast.LENGTH_SHORT).show();
                    // A server error closes the screen, and controls disabled by an earlier
                    // BEGIN_LOAD_DATA are not re-enabled on this path.
                    finish();
                    break;
                case NO_MORE_DATA:
                    Toast.makeText(DigitSubLibActivity.this,
                            "没有更多数据了！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_DATA_FINISH:
                    // This re-enables the same controls as SET_ENABLE_TRUE and also shows a toast
                    // when the loaded list is empty.
                    editKeyWds.setEnabled(true);
                    spinnerStuAge.setEnabled(true);
                    spinnerGradeInfo.setEnabled(true);
                    spinnerSubject.setEnabled(true);
                    btnSearch.setEnabled(true);
                    if (tkList.size() == 0) {
                        Toast.makeText(DigitSubLibActivity.this,
                                "无记录！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BEGIN_LOAD_DATA:
                    // Every filter and the search button are locked while a request is in flight,
                    // so the user cannot change conditions mid-load.
                    editKeyWds.setEnabled(false);
                    spinnerStuAge.setEnabled(false);
                    spinnerGradeInfo.setEnabled(false);
                    spinnerSubject.setEnabled(false);
                    btnSearch.setEnabled(false);
                    break;
                case SET_ENABLE_TRUE:
                    editKeyWds.setEnabled(true);
                    spinnerStuAge.setEnabled(true);
                    spinnerGradeInfo.setEnabled(true);
                    spinnerSubject.setEnabled(true);
                    btnSearch.setEnabled(true);
                    break;
                case NO_CONDITION:
                    Toast.makeText(DigitSubLibActivity.this,
                            "题库服务器请求失败！",
                            Toast.LENGTH_SHORT).show();
                    break;

            }
            // Returning false lets Handler fall through to its own handleMessage, which this
            // Handler does not override.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initUI must create the lists and find the views, and userInfo must
        // exist, before initData's task reads the user ID and server URL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digit_sub_lib);
        ExitApplication.getInstance().addActivity(this);
        // 获取个人信息
        userInfo = new GetUserInfo(DigitSubLibActivity.this);
        // 初始化界面，即控件的初始化
        initUI();
        // 初始化数据
        initData();

    }

    /**
     * Resets the task references and lists, binds the views, and installs the listeners that chain
     * stage, grade and subject selection into loads.
     */
    @SuppressWarnings("unchecked")
    private void initUI() {
        // 将任务置空
        initTask = null;
        loadExamTask = null;
        // 实体对象初始化
        listStuAge = new ArrayList<TikuGradeClass>();
        listGradeInfo = new ArrayList<TikuGradeClass>();
        listSubject = new ArrayList<TikuGradeClass>();
        // list集合初始化
        tkList = new ArrayList<TikuInfo>();
        // 根据资源ID申明资源对象
        spinnerStuAge = (Spinner) this.findViewById(R.id.spinnerStuAge);
        spinnerGradeInfo = (Spinner) this.findViewById(R.id.spinnerGrade);
        spinnerSubject = (Spinner) this.findViewById(R.id.spinnerSubject);
        btnBack = (Button) this.findViewById(R.id.btnBack);
        btnSearch = (Button) this.findViewById(R.id.btnSearch);
        editKeyWds = (EditText) this.findViewById(R.id.editKeyWds);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listViewTk = (ListView) findViewById(R.id.listViewTk);

        // 设置事件和下拉刷新接听
        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        spinnerStuAge
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Any condition change leaves keyword mode, so later footer pulls page
                        // through the condition listing with an empty keyword.
                        isSearch = false;
                        editKeyWds.setText("");
                        keyWords = "";
                        // 获取学段ID后，再触发获取年级信息
                        if (listStuAge.size() > 0) {
                            TikuGradeClass temp = (TikuGradeClass) parent
                                    .getItemAtPosition(position);
                            // The trimmed stage ID is later sent in exam requests under the key
                            // "GradeClassID".
                            studyAgeID = temp.getId().trim();
                            // Grades are filtered locally by comparing each grade's trimmed
                            // getSupserID() with the stage ID. For example, stage "2" keeps only
                            // the grades whose value trims to "2".
                            if (listGradeInfo.size() > 0
                                    && !TextUtils.isEmpty(studyAgeID)) {
                                spinnerGradeInfo.setEnabled(true);
                                spinnerSubject.setEnabled(true);
                                List<TikuGradeClass> tempGradelist = new ArrayList<TikuGradeClass>();
                                for (int i = 0; i < listGradeInfo.size(); i++) {
                                    String tempID = listGradeInfo.get(i)
                                            .getSupserID().trim();
                                    if (studyAgeID.equals(tempID)) {
                                        tempGradelist.add(listGradeInfo
                                                .get(i));
                                    }
                                }
                                // When the filtered list is not empty, installing a new adapter
                                // makes the spinner report its first item as selected. That fires
                                // the grade listener and continues the chain to subjects.
                                spinnerGradeInfoAdapter = new ArrayAdapter<TikuGradeClass>(
                                        DigitSubLibActivity.this,
                                        android.R.layout.simple_spinner_item,
                                        tempGradelist);
                                spinnerGradeInfoAdapter
                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerGradeInfo
                                        .setAdapter(spinnerGradeInfoAdapter);
                            } else {
                                // Without a grade list or a stage ID, the dependent spinners are
                                // disabled but keep their previous adapters.
                                spinnerGradeInfo.setEnabled(false);
                                spinnerSubject.setEnabled(false);
                            }
                        }
                        // 某些时候spinner默认的选择会不显示控件，这里强制显示
                        parent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        parent.setVisibility(View.VISIBLE);
                    }
                });
        spinnerGradeInfo
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        isSearch = false;
                        editKeyWds.setText("");
                        keyWords = "";
                        // 获取年级ID后，触发学科获取
                        if (listGradeInfo.size() > 0) {
                            TikuGradeClass temp = (TikuGradeClass) parent
                                    .getItemAtPosition(position);
                            // This value is sent later as the "GradeID" field of exam requests.
                            gradeClassID = temp.getId().trim();
                            Log.i("KKKK", gradeClassID);
                            // Each grade change starts a new subject request. Its result replaces
                            // the subject spinner's adapter, which in turn triggers an exam load.
                            getSubjectInfo(gradeClassID);
                        }
                        // 某些时候spinner默认的选择会不显示控件，这里强制显示
                        parent.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        parent.setVisibility(View.VISIBLE);
                    }
                });
        spinnerSubject.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // 获取科目ID后，触发查询题库数据
                if (listSubject.size() > 0) {
                    TikuGradeClass temp = (TikuGradeClass) parent
                            .getItemAtPosition(position);
                    // 查询前，设置搜索标记为false
                    isSearch = false;
                    // 并清空关键词
                    editKeyWds.setText("");
                    keyWords = "";
                    // 禁用控件
                    handler.sendEmptyMessage(BEGIN_LOAD_DATA);
                    // Controls are locked before subjectID is set, and pageIndex is reset so the
                    // new listing starts at page 1.
                    subjectID = temp.getId().trim();
                    // 重置PageIndex
                    pageIndex = 1;
                    Log.i("KKKK", "gradeClassID:" + gradeClassID);
                    Log.i("KKKK", "subjectID:" + subjectID);
                    // 查询
                    if (TextUtils.isEmpty(gradeClassID)
                            || TextUtils.isEmpty(subjectID)) {
                        Log.i("KKKK", "------error:-----");
                        // Nothing is requested without both IDs, so the controls locked above are
                        // released here.
                        handler.sendEmptyMessage(SET_ENABLE_TRUE);
                    } else {
                        Log.i("KKKK", "------llll:-----");
                        // Replaces the list with page 1 for the current stage, grade and subject.
                        LoadExamList();
                    }
                }
                // 某些时候spinner默认的选择会不显示控件，这里强制显示
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        // 列表项点击，进入详细页面
        listViewTk.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The detail screen receives the trimmed question ID and name under the extra keys
                // "tk_exam_id" and "tk_exam_title".
                TikuInfo temp = (TikuInfo) parent
                        .getItemAtPosition(position);
                intent = new Intent(DigitSubLibActivity.this,
                        DigitSubLibDetailActivity.class);
                intent.putExtra("tk_exam_id", temp.getQuestionsID().trim());
                intent.putExtra("tk_exam_title", temp.getQuestionsName().trim());
                startActivity(intent);
            }
        });
    }

    /**
     * The task runs on a new cached thread pool instead of AsyncTask's default serial executor, so
     * it does not queue behind tasks started with execute().
     */
    private void initData() {
        initTask = new InitDataTask();
        initTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    // 初始化数据的异步任务，该任务主要获取资源条件筛选的内容
    private class InitDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // 开始初始化，禁用所有控件，不允许多次点击
            handler.sendEmptyMessage(BEGIN_LOAD_DATA);
            // An empty string is the failure signal: onPostExecute treats it as a server error and
            // closes the screen.
            String result = "";
            try {
                // The request body carries only the token and the user ID, unlike the later
                // requests that add grade, subject and paging fields.
                JSONObject ClientKey = new JSONObject();
                ClientKey.put("tokenKey",
                        CreateLoginInfo.GetTokenKey(DigitSubLibActivity.this));
                ClientKey.put("userId", userInfo.getId());

                String classifyName = "Children";
                String action = "getTkConditionInfo";
                String requestUrl = userInfo.getServerBaseURL()
                        + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
                // post请求，获取返回消息
                result = NetUtils.PostDataToServer(requestUrl, action,
                        ClientKey, classifyName);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i("BBBB", "request error !");
                // Any exception, whether from building the JSON or from the post, is folded into
                // the empty-string failure result.
                result = "";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.i("BBBB", result);
                // Stages and grades are both parsed from this one response. Grades are never
                // requested again, only filtered per stage.
                if (TextUtils.isEmpty(result)) {
                    // 服务器错误
                    handler.sendEmptyMessage(SERVER_ERROR);
                } else {
                    // 解析学段
                    listStuAge = TikuGradeClassService
                            .getTikuStuAgeList(result);
                    // 解析年级
                    listGradeInfo = TikuGradeClassService
                            .getTikuGradeInfoList(result);
                    // 解析获取的数据，填充适配器
                    if (listStuAge.size() > 0) {
                        spinnerStuAgeAdapter = new ArrayAdapter<TikuGradeClass>(
                                DigitSubLibActivity.this,
                                android.R.layout.simple_spinner_item,
                                listStuAge);
                        spinnerStuAgeAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Setting this adapter selects the first stage, which fires the stage
                        // listener and starts the selection chain.
                        spinnerStuAge.setAdapter(spinnerStuAgeAdapter);
                        // 可用所有控件
                        handler.sendEmptyMessage(SET_ENABLE_TRUE);
                    } else {
                        // 获取不到查询题库的条件
                        handler.sendEmptyMessage(NO_CONDITION);
                    }
                }
            } catch (Exception e) {
                // Parse errors are only logged, and the controls locked at the start of
                // doInBackground then stay disabled.
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Fetches the subjects of one grade. It uses execute(), so it runs on AsyncTask's serial
     * executor, unlike the init and exam tasks.
     */
    private void getSubjectInfo(final String gradeID) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey
                            .put("tokenKey", CreateLoginInfo
                                    .GetTokenKey(DigitSubLibActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    // The captured gradeID parameter is sent, not the field, so a later grade
                    // change does not alter a request that is already running.
                    ClientKey.put("gradeID", gradeID);
                    String classifyName = "Children";
                    String action = "getTkConditionSubject";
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
                    Log.i("KKKK", result);
                    if (TextUtils.isEmpty(result)) {
                        // 服务器错误
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else {
                        // 解析学科
                        listSubject = TikuGradeClassService
                                .getTikuSubjectList(result);
                        // 解析获取的数据，填充适配器
                        if (listSubject.size() > 0) {
                            spinnerSubjectAdapter = new ArrayAdapter<TikuGradeClass>(
                                    DigitSubLibActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    listSubject);
                            spinnerSubjectAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // When the list is not empty, replacing the adapter selects the first
                            // subject, which runs the subject listener and loads page 1.
                            spinnerSubject.setAdapter(spinnerSubjectAdapter);
                        } else {
                            // 获取不到查询题库的条件
                            handler.sendEmptyMessage(NO_CONDITION);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Like initData, this uses its own cached pool. The task is stored so onDestroy can cancel it.
     */
    private void LoadExamList() {
        loadExamTask = new LoadExamTask();
        loadExamTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private class LoadExamTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // The request reads pageIndex and the ID fields when it runs on the worker thread, so
            // the subject listener sets them before starting the task.
            return getLoadExamDataList();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("KKKK", "LoadExamList result:" + result);
            try {
                if (TextUtils.isEmpty(result)) {
                    // 服务器错误
                    handler.sendEmptyMessage(SERVER_ERROR);
                } else {
                    // A literal "[]" response means there are no items. The list is then replaced
                    // with a new empty one, so the previous subject's rows disappear and
                    // LOAD_DATA_FINISH shows the empty-result toast.
                    if (!result.equals("[]")) {
                        // 成功获取的数据
                        tkList = TikuService
                                .getTikuExamSearchList(result);
                    } else {
                        // 无数据时清空上次的结果
                        tkList = new ArrayList<TikuInfo>();
                    }
                    // A new adapter replaces the old one on every page-1 load. The keyWords passed
                    // in is empty on this path, because the subject listener cleared it.
                    adapter = new HwTkList_Adapter(
                            DigitSubLibActivity.this, tkList, keyWords);
                    listViewTk.setAdapter(adapter);
                    handler.sendEmptyMessage(LOAD_DATA_FINISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Controls are re-enabled even when parsing fails, so the screen does not stay
                // locked.
                handler.sendEmptyMessage(LOAD_DATA_FINISH);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Builds the condition-only request. The keyword is always sent empty, whatever keyWords
     * holds, and the page size field "top" is fixed at 10.
     */
    private String getLoadExamDataList() {
        String result = "";
        try {
            JSONObject ClientKey = new JSONObject();
            ClientKey.put("tokenKey",
                    CreateLoginInfo.GetTokenKey(DigitSubLibActivity.this));
            ClientKey.put("userId", userInfo.getId());
            // Field mapping: gradeClassID goes out as "GradeID" and studyAgeID as "GradeClassID".
            // pageIndex and the page size are both sent as strings, so page 2 becomes "2".
            ClientKey.put("GradeID", gradeClassID);
            ClientKey.put("SubjectID", subjectID);
            ClientKey.put("GradeClassID", studyAgeID);
            ClientKey.put("page", "" + pageIndex);
            ClientKey.put("top", "10");
            ClientKey.put("keyword", "");

            String classifyName = "Children";
            String action = "getSearchTkExamList";
            String requestUrl = userInfo.getServerBaseURL()
                    + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
            // post请求，获取返回消息
            result = NetUtils.PostDataToServer(
                    requestUrl, action, ClientKey, classifyName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Matches getLoadExamDataList except that the current keyWords is sent, so footer paging in
     * search mode keeps the keyword filter.
     */
    private String getSearchExamDataList() {
        String result = "";
        try {
            JSONObject ClientKey = new JSONObject();
            ClientKey.put("tokenKey",
                    CreateLoginInfo.GetTokenKey(DigitSubLibActivity.this));
            ClientKey.put("userId", userInfo.getId());
            ClientKey.put("GradeID", gradeClassID);
            ClientKey.put("SubjectID", subjectID);
            ClientKey.put("GradeClassID", studyAgeID);
            ClientKey.put("page", "" + pageIndex);
            ClientKey.put("top", "10");
            ClientKey.put("keyword", keyWords);

            String classifyName = "Children";
            String action = "getSearchTkExamList";
            String requestUrl = userInfo.getServerBaseURL()
                    + "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
            // post请求，获取返回消息
            result = NetUtils.PostDataToServer(requestUrl, action,
                    ClientKey, classifyName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    // 搜索匹配的键值
    private void SearchExamList() {
        // 获取关键字，并判断是否为空
        keyWords = editKeyWds.getText().toString().trim();
        // An empty or whitespace-only keyword sends no request. LOAD_DATA_FINISH releases the
        // controls that onClick locked.
        if (TextUtils.isEmpty(keyWords)) {
            // 当没有关键字时，则提示错误
            String eNameString = "请输入关键字！";
            // A span colours the whole error text red from index 0 to its length, and the styled
            // text is passed to setError.
            int ecolor = ContextCompat.getColor(this, R.color.red);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
                    eNameString);
            ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
            editKeyWds.requestFocus();
            editKeyWds.setError(ssbuilder);
            handler.sendEmptyMessage(LOAD_DATA_FINISH);
        } else {
            // Search always restarts at page 1. Later footer pulls continue from here because
            // onClick set isSearch.
            pageIndex = 1;
            // Uses execute(), so it runs on the default serial executor, and the task is not
            // stored in a field.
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
                            // 服务器错误
                            handler.sendEmptyMessage(SERVER_ERROR);
                        } else {
                            // 成功获取的数据
                            tkList = TikuService
                                    .getTikuExamSearchList(result);
                            // Unlike LoadExamTask, there is no "[]" check: the result goes
                            // straight to getTikuExamSearchList, and the typed keyword is handed
                            // to the adapter.
                            adapter = new HwTkList_Adapter(
                                    DigitSubLibActivity.this, tkList, keyWords);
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

    // 按钮点击事件
    @Override
    public void onClick(View v) {
        // Only the two buttons are registered with this listener, so any other ID falls through
        // the switch.
        int id = v.getId();
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSearch:
                // isSearch is set before the search starts so footer paging switches to keyword
                // requests. Controls stay locked until the search path sends LOAD_DATA_FINISH or
                // the screen closes.
                isSearch = true;
                handler.sendEmptyMessage(BEGIN_LOAD_DATA);
                SearchExamList();
                break;
        }
    }

    // 上拉刷新事件
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Loads the next page and appends it to the current list. isSearch decides whether the
        // keyword is sent.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // This runs on the worker thread, and the message is delivered on the main thread
                // through handler. pageIndex advances before the request, for example from 1 to 2
                // on the first pull.
                handler.sendEmptyMessage(BEGIN_LOAD_DATA);
                pageIndex++;
                return isSearch ? getSearchExamDataList() : getLoadExamDataList();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    if (TextUtils.isEmpty(result)) {
                        // 服务器错误
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else {
                        try {
                            List<TikuInfo> virtualData = new ArrayList<TikuInfo>();
                            if (isSearch) {
                                // 成功获取的数据
                                virtualData = TikuService
                                        .getTikuExamSearchList(result);
                            } else {
                                // 成功获取的数据
                                virtualData = TikuService
                                        .getTikuExamSearchList(result);
                            }
                            // An empty page means the end of the listing. Only non-empty pages
                            // touch tkList or the adapter.
                            if (virtualData.size() > 0) {
                                // New rows are appended to the existing list, and the adapter is
                                // told to refresh; it is only built here if no first-page load
                                // has built one yet.
                                tkList.addAll(virtualData);
                                if (adapter == null) {
                                    adapter = new HwTkList_Adapter(
                                            DigitSubLibActivity.this, tkList, keyWords);
                                    listViewTk.setAdapter(adapter);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // 没有更多数据了，发送消息提示
                                handler.sendEmptyMessage(NO_MORE_DATA);
                            }
                            // 结束请求，可用所有控件
                            handler.sendEmptyMessage(LOAD_DATA_FINISH);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure rolls the page back, for example from 2 to 1, so the
                            // next pull asks for the same page again.
                            pageIndex -= 1;
                            handler.sendEmptyMessage(LOAD_DATA_FINISH);
                        }

                    }
                } catch (Exception e) {
                    // The outer catch only logs, and execution continues to the footer completion
                    // below.
                    e.printStackTrace();
                }

                // Called on every path through onPostExecute, including failures, so the footer
                // indicator stops after each pull.
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }.execute();
    }

    // 下拉刷新事件
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling the header only dismisses its indicator; nothing is reloaded.
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        // Only tasks still running are cancelled, with thread interruption, and their references
        // are cleared only in that case. A cancelled task gets onCancelled instead of
        // onPostExecute, so its result no longer touches the views of the destroyed screen.
        if (initTask != null && !initTask.isCancelled()
                && initTask.getStatus() == AsyncTask.Status.RUNNING) {
            initTask.cancel(true);
            initTask = null;
        }
        if (loadExamTask != null && !loadExamTask.isCancelled()
                && loadExamTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadExamTask.cancel(true);
            loadExamTask = null;
        }
        Log.i("BBBB", "------TK-onDestroy-------");
        super.onDestroy();
    }
}
