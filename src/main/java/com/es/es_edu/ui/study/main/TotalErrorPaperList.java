/*
 * Shows, for one exam and a selected course, the knowledge points a student got wrong, with a
 * "current" tab and a "total" tab. The exam, user, server address, course list and starting course
 * all come from the launching intent. fetchData first asks AnswerCache for a stored reply and
 * otherwise runs a NetworkTask; both paths put the JSON in the shared resultJson field and send
 * message 11. The handler then parses that JSON, caches it, stores the parsed list on the selected
 * CourseScoreEntity so later tab or course switches can reuse it without a fetch, and refreshes
 * the RecyclerView. A pay-changed broadcast can close the screen through message 12.
 */
package com.es.es_edu.ui.study.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.entity.study.KnowledgeEntity;
import com.es.es_edu.ui.R;

import adapter.KnowledgeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import n5.ActivityCollector;
import common.NetworkTask;

import o3.Logger;

import org.json.JSONObject;

import cache.AnswerCache;
import b3.TokenUtil;
import parser.MarkMsgParser;

public class TotalErrorPaperList extends AppCompatActivity {

    private ImageView imgBack;
    private Spinner spinnerCourse;
    private TextView txtCurrent;
    private TextView txtTotal;
    private RecyclerView recyclerView;
    private RelativeLayout layoutMask;
    private CardView refreshCard;
    private RelativeLayout layoutRefresh;
    private KnowledgeAdapter knowledgeAdapter = null;

    /**
     * True means the current tab is active and false means the total tab; it picks both the
     * request and cache type and which list on the CourseScoreEntity gets read or filled.
     */
    private boolean isSelectCurrent;
    /**
     * Items are CourseScoreEntity objects from the intent; each one also keeps both parsed
     * knowledge lists for its course once loaded.
     */
    private List courseScoreList = null;	//课程成绩详细集合
    /**
     * The list the adapter displays; after initViews it is only cleared and refilled, then
     * followed by notifyDataSetChanged.
     */
    private List knowledgeList = null;	//知识点集合
    /**
     * Index of the selected course, used both in courseScoreList and in the spinner.
     */
    private int position = 0;
    private ArrayAdapter courseAdapter = null;
    private String testUserId = "";	//考生证号
    private String examId = "";	//考试编号
    private String updateDate = "";	//更新日期
    private String courseName = "";	//课程名字
    private String studyServerUrl = "";	//api的服务器连接地址
    private NetworkTask networkTask = null;
    /**
     * Handoff from fetchData or the network callback to message 11; an empty value is treated as a
     * failed load and shows the refresh panel.
     */
    private String resultJson = "";

    private BroadcastReceiver payReceiver = null;
    /**
     * Built while the activity is constructed, so it uses the main thread's looper and
     * handleMessage can touch views directly.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Message 11 renders resultJson; message 12 closes the screen.
                switch(msg.what) {
                    case 11:
                        // Clearing first means the list stays empty when the reply is empty or its
                        // status is not "true".
                        knowledgeList.clear();
                        layoutMask.setVisibility(View.GONE);
                        // An empty reply shows the refresh card, whose click handler sets the mask
                        // and calls fetchData again.
                        if(TextUtils.isEmpty(resultJson)) {
                            layoutRefresh.setVisibility(View.VISIBLE);
                            knowledgeList.clear();
                            if(null != knowledgeAdapter) {
                                knowledgeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            layoutRefresh.setVisibility(View.GONE);
                            List<MarkMsgEntity> tServerStateList = new ArrayList<>();
                            tServerStateList = MarkMsgParser.parseMarkMsgList(resultJson);
                            // The first parsed MarkMsgEntity serves as a status flag; only a
                            // message of "true" leads to caching, storing and display.
                            if(null != tServerStateList && tServerStateList.get(0).getMsg().equals("true")) {
                                // The exam id, course name, user id, update date and tab type used
                                // here are the same values fetchData reads the cache with.
                                String tExamIdAndCourseName = examId + "/" + courseName;
                                String tCalType = isSelectCurrent ? "MisKnowledge_1" : "MisKnowledge_1_total";
                                String tRslt = AnswerCache.saveCache(TotalErrorPaperList.this, updateDate, testUserId, tExamIdAndCourseName, tCalType, resultJson);
                                if(TextUtils.isEmpty(tRslt) && !tRslt.equals("CACHE_SUCCESS")) {
                                    tRslt.equals("ALREADY_CACHED");		//数据库中已经存在（被动缓存）
                                }

                                List<KnowledgeEntity> tKnowledgeList = new ArrayList<>();
                                tKnowledgeList.addAll(MarkMsgParser.parseKnowledgeList(resultJson));
                                knowledgeList.addAll(0, tKnowledgeList);
                                // Stores the parsed list on the selected course under the active
                                // tab, so the spinner and tab handlers can show it later without
                                // calling fetchData.
                                if(isSelectCurrent) {
                                    ((CourseScoreEntity) courseScoreList.get(position)).setCurrentKnowledgeList(tKnowledgeList);
                                } else {
                                    ((CourseScoreEntity) courseScoreList.get(position)).setTotalKnowledgeList(tKnowledgeList);
                                }
                                // The layout manager, divider and adapter are set up only on the
                                // first successful load; later loads just notify, so dividers are
                                // not added twice.
                                if(null == knowledgeAdapter) {
                                    knowledgeAdapter = new KnowledgeAdapter(TotalErrorPaperList.this, knowledgeList);
                                    knowledgeAdapter.setOnItemClickListener(new KnowledgeAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int itemPosition) {
                                            Intent intent = new Intent(TotalErrorPaperList.this, TotalErrorPaperKlDtl.class);
                                            intent.putExtra("testUserId", testUserId);
                                            intent.putExtra("examId",examId);
                                            intent.putExtra("studyServerUrl",studyServerUrl);
                                            intent.putExtra("position",position);
                                            intent.putExtra("courseScoreList",(Serializable)courseScoreList);
                                            String tValidQtIDs = ((KnowledgeEntity) knowledgeList.get(itemPosition)).getValidQtIDs();
                                            String tKnowledgeId = ((KnowledgeEntity) knowledgeList.get(itemPosition)).getId();
                                            String tKnowledgeName = ((KnowledgeEntity) knowledgeList.get(itemPosition)).getKnowledgeName();
                                            intent.putExtra("qtidList", tValidQtIDs);
                                            intent.putExtra("knowledgeId", tKnowledgeId);
                                            intent.putExtra("knowledgeName", tKnowledgeName);
                                            intent.putExtra("knowledge", (Serializable)knowledgeList.get(itemPosition));
                                            intent.putExtra("isSlctCurrent",isSelectCurrent);
                                            intent.putExtra("updateDate",updateDate);
                                            startActivity(intent);
                                        }
                                    });
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(TotalErrorPaperList.this);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.addItemDecoration(new DividerItemDecoration(TotalErrorPaperList.this, DividerItemDecoration.VERTICAL));
                                    recyclerView.setAdapter(knowledgeAdapter);
                                } else {
                                    knowledgeAdapter.notifyDataSetChanged();
                                }
                            } else {	//false
                                if(null != knowledgeAdapter){
                                    knowledgeAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 12:
                        finish();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any failure while rendering is only logged; the mask was already hidden at the
                // start of case 11.
                Logger.d("", e.getLocalizedMessage());
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_error_paper_list);
        ActivityCollector.getInstance().addActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a fetch that is still running when the screen is destroyed.
        if(null != networkTask && !networkTask.isCancelled() && networkTask.getStatus() == AsyncTask.Status.RUNNING) {
            networkTask.cancel(true);
            networkTask = null;
        }
        // The receiver was registered in initViews, so it is released here with the activity.
        if(null != payReceiver){
            unregisterReceiver(payReceiver);
        }
    }

    private void initViews() {
        // A missing extra or an out-of-range position throws here and is only logged, which skips
        // the rest of this block.
        try {
            courseScoreList = new ArrayList<>();
            knowledgeList = new ArrayList<>();
            testUserId = getIntent().getStringExtra("testUserId");
            examId = getIntent().getStringExtra("examId");
            studyServerUrl = getIntent().getStringExtra("studyServerUrl");
            position = getIntent().getIntExtra("position", 0);
            courseScoreList = (List) getIntent().getSerializableExtra("courseScoreList");
            updateDate = getIntent().getStringExtra("updateDate");
            courseName = ((CourseScoreEntity) courseScoreList.get(position)).getCourseName();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
        // The screen always opens on the current tab.
        isSelectCurrent = true;
        imgBack = (ImageView)findViewById(R.id.imgBack);
        spinnerCourse = (Spinner)findViewById(R.id.spinnerCourse);
        txtCurrent = (TextView)findViewById(R.id.txtCurrent);
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerViewQt);
        layoutMask = (RelativeLayout)findViewById(R.id.layoutMash);
        refreshCard = (CardView)findViewById(R.id.cardView1);
        layoutRefresh = (RelativeLayout)findViewById(R.id.llRefresh);
        // The mask stays visible until message 11 hides it.
        layoutMask.setVisibility(View.VISIBLE);

        // Retries with whatever course and tab are selected at the time of the click.
        refreshCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutMask.setVisibility(View.VISIBLE);
                fetchData();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        courseAdapter = new ArrayAdapter(TotalErrorPaperList.this, R.layout.spinner_white_item, courseScoreList);
        courseAdapter.setDropDownViewResource(R.layout.dropdown_white_stytle);
        spinnerCourse.setAdapter(courseAdapter);
        // Preselects the course passed in, before the listener is attached.
        spinnerCourse.setSelection(position, false);
        spinnerCourse.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                // Changing course always goes back to the current tab. A stored list that is empty
                // counts as not loaded, so a course with no stored entries calls fetchData each
                // time, and the cache may answer it.
                position = selectedPosition;
                isSelectCurrent = true;
                courseName = ((CourseScoreEntity) courseScoreList.get(position)).getCourseName();
                if(null != ((CourseScoreEntity) courseScoreList.get(position)).getCurrentKnowledgeList()
                        && !((CourseScoreEntity) courseScoreList.get(position)).getCurrentKnowledgeList().isEmpty()) {
                    knowledgeList.clear();
                    knowledgeList.addAll(((CourseScoreEntity) courseScoreList.get(position)).getCurrentKnowledgeList());
                    knowledgeAdapter.notifyDataSetChanged();
                    layoutMask.setVisibility(View.GONE);
                } else {
                    fetchData();
                }
                // Red marks the active tab and black the inactive one.
                txtCurrent.setTextColor(getResources().getColor(R.color.red));
                txtTotal.setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }

        });

        txtCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only a switch from the total tab does anything; tapping the tab that is
                    // already active is ignored.
                    if(!isSelectCurrent) {
                        layoutMask.setVisibility(View.VISIBLE);
                        isSelectCurrent = true;
                        txtCurrent.setTextColor(getResources().getColor(R.color.red));
                        txtTotal.setTextColor(getResources().getColor(R.color.black));
                        // Copies the stored list first, then clears and refills knowledgeList, so
                        // the stored list on the entity is never cleared.
                        List<KnowledgeEntity> tKnowledgeList = new ArrayList<>();
                        if(null != ((CourseScoreEntity) courseScoreList.get(position)).getCurrentKnowledgeList()
                                && !((CourseScoreEntity) courseScoreList.get(position)).getCurrentKnowledgeList().isEmpty()) {
                            tKnowledgeList.addAll(((CourseScoreEntity) courseScoreList.get(position)).getCurrentKnowledgeList());
                            knowledgeList.clear();
                            knowledgeList.addAll(tKnowledgeList);
                            knowledgeAdapter.notifyDataSetChanged();
                            layoutMask.setVisibility(View.GONE);
                        } else {
                            fetchData();
                        }
                    }
                } catch(Exception e) {
                    Logger.d("", e.getLocalizedMessage());
                }
            }
        });

        txtTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the current-tab handler; it only acts when leaving the current tab, and
                // it reads and fills the total list.
                if(isSelectCurrent) {
                    layoutMask.setVisibility(View.VISIBLE);
                    isSelectCurrent = false;
                    txtCurrent.setTextColor(getResources().getColor(R.color.black));
                    txtTotal.setTextColor(getResources().getColor(R.color.red));
                    List<KnowledgeEntity> tKnowledgeList = new ArrayList<>();
                    if(null != ((CourseScoreEntity) courseScoreList.get(position)).getTotalKnowledgeList()
                            && !((CourseScoreEntity) courseScoreList.get(position)).getTotalKnowledgeList().isEmpty()) {
                        tKnowledgeList.addAll(((CourseScoreEntity) courseScoreList.get(position)).getTotalKnowledgeList());
                        knowledgeList.clear();
                        knowledgeList.addAll(tKnowledgeList);
                        knowledgeAdapter.notifyDataSetChanged();
                        layoutMask.setVisibility(View.GONE);
                    } else {
                        fetchData();
                    }
                }
            }
        });
        // When the broadcast says payment is needed, the handler receives message 12 and finishes
        // the screen.
        payReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("com.es.bbc.pay.changed")){
                    Bundle bb  = intent.getExtras();
                    // A missing flag defaults to false, which leaves the screen open.
                    boolean isNeedToPay = bb.getBoolean("isNeedToPay",false);
                    UUID.randomUUID().toString();
                    if(isNeedToPay){
                        handler.sendEmptyMessage(12);
                    }
                }
            }
        };
        // The receiver is registered before the first fetch, so a broadcast that arrives while
        // loading is still handled.
        registerPayReceiver();
        fetchData();
    }

    /**
     * Serves the active tab and course from the cache when possible; otherwise it starts one
     * network request. Either way, rendering happens later in handler message 11.
     */
    private void fetchData() {
        try {
            // The same string is the cache type here and the request type for NetworkTask, and the
            // handler uses it again when saving.
            String tType = isSelectCurrent ? "MisKnowledge_1" : "MisKnowledge_1_total";
            String tExamIdAndCourseName = examId + "/" + courseName;
            String tCachedResult = AnswerCache.getCache(TotalErrorPaperList.this,
                    testUserId, tExamIdAndCourseName, updateDate, tType);
            // On a cache hit, message 11 is sent at once and no request is made.
            if(!TextUtils.isEmpty(tCachedResult)) {
                resultJson = tCachedResult;
                handler.sendEmptyMessage(11);
                return;
            }
            JSONObject tPara = new JSONObject();
            tPara.put("tokenKey", TokenUtil.getToken(this));
            tPara.put("knowledgeID", "");
            tPara.put("studentID", testUserId);
            tPara.put("examID", examId);
            tPara.put("courseName", courseName);
            // The endpoint path is appended to the server address taken from the intent.
            String tServerUrl = studyServerUrl + "/Interface/funcForMobil.ashx";
            // Example: a request starts for course 0 on the current tab, then the user picks
            // course 1 before the reply arrives; tPosition 0 no longer equals position 1, so the
            // late reply is dropped while course 1's own fetch fills the list.
            final int tPosition = position;
            final boolean tSelectCurrent = isSelectCurrent;
            networkTask = new NetworkTask(tServerUrl, tType, tPara, "", 60);
            networkTask.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    // The raw reply is logged before the staleness check, so dropped replies also
                    // show in the log.
                    Logger.d("BBBB", "result:" + result);
                    // resultJson is one shared field, so a reply whose course or tab is no longer
                    // selected is dropped before case 11 renders it.
                    if(tPosition != position || tSelectCurrent != isSelectCurrent) {
                        return;
                    }
                    resultJson = result;
                    handler.sendEmptyMessage(11);
                }
            });
            // The reply arrives later through onResult; any exception while building the request
            // is only logged, which leaves the mask showing.
            networkTask.execute();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }
    /**
     * Listens for the same action string that onReceive checks.
     */
    private void registerPayReceiver(){
        IntentFilter filter = new IntentFilter("com.es.bbc.pay.changed");
        registerReceiver(payReceiver, filter);
    }
}
