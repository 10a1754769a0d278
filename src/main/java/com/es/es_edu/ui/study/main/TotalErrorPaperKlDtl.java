/*
 * Shows a student's wrong-answer questions for one exam subject: knowledge points above a
 * four-column grid of question cards. init reads exam, subject and starting knowledge point from
 * the launching Intent; loadQuestions and selectKnowledge then try AnswerCache under
 * examId/courseName/knowledgeId, else send a JSON request through NetworkTask. Either path only
 * stores the raw response in a field and posts message 12 or 11, and the Handler parses it, writes
 * the cache and refreshes the adapters. knowledgeId, qtidList and courseName pick both cache key
 * and request, and a pay-change broadcast posts 13 to close the screen.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.CourseDiacrisisEntity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.entity.study.KnowledgeEntity;
import com.es.es_edu.ui.R;

import cache.AnswerCache;

import b3.TokenUtil;

import adapter.QuestionCardAdapter;
import adapter.KnowledgeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import common.SpaceItemDecoration;
import n5.ActivityCollector;
import common.NetworkTask;

import o3.Logger;

import org.json.JSONObject;

import parser.MarkMsgParser;

/**
 * 描述：错题详情
 */
public class TotalErrorPaperKlDtl extends AppCompatActivity {
    private ImageView        imgBack=null;
    private RecyclerView     recyclerViewKl             =null;
    private RecyclerView     recyclerViewQt                 =null;
    /**
     * The adapter keeps a reference to knowledgeList, so that list is changed in place with
     * clear/addAll followed by notifyDataSetChanged rather than replaced.
     */
    private KnowledgeAdapter knowledgeAdapter=null; // 顶层知识点
    private QuestionCardAdapter questionAdapter=null; // 本知识点基础题目
    /**
     * Starts with the single knowledge point passed in, is replaced by the children returned for a
     * tapped item, and is restored from rootKnowledgeList by btnBackToOne.
     */
    private List<KnowledgeEntity> knowledgeList             =null;
    /**
     * Shared with questionAdapter and sent whole to TotalErrorPaperInfo on a card tap, so it too
     * is mutated in place.
     */
    private List<CourseDiacrisisEntity> questionList          =null;
    /**
     * Replaced in init by the Intent's list; used only there to read courseName at coursePosition.
     */
    private List<CourseScoreEntity> courseScoreList =null;
    private RelativeLayout       layoutMash;          // 屏蔽层
    private RelativeLayout       llRefresh;         // 刷新
    private CardView             cardView1;           // 点击后重新加载题目
    private Button               btnBackToOne;             // 返回一级知识点
    private String               testUserId                 ="";     // 测试用户编号
    private String               examId               ="";     // 考试编号
    private String               studyServerUrl                 ="";     // 服务器地址
    private int                  coursePosition                =0;     // 科目在list中的位置
    /**
     * Sent as qtidList in both requests; set from the Intent, then from the tapped knowledge item
     * or from the first child returned.
     */
    private String               qtidList                ="";      // 题目列表
    /**
     * Last part of the cache key; a child list arriving in message 11 does not change it, so the
     * follow-up question load still uses the tapped item's ID.
     */
    private String               knowledgeId                ="";      // 知识点ID
    private String               knowledgeName                ="";     // 知识点的名称
    /**
     * Passed to every AnswerCache get and save, and forwarded to TotalErrorPaperInfo.
     */
    private String updateDate;        // 更新时间
    private String courseName                      =""; // 科目名称
    /**
     * Raw response text, written by the cache read or the NetworkTask callback just before message
     * 12 is sent and read by the Handler; empty shows the refresh panel.
     */
    private String questionResult ="";  // 题目请求结果
    /**
     * Same pattern as questionResult, for message 11.
     */
    private String               knowledgeResult                  ="";// 知识点请求结果
    /**
     * Picks "subMisQts" or "subMisQtsTotal" as both the cache type and the request operation for
     * questions; defaults to true when the extra is absent.
     */
    private boolean              isSlctCurrent           =false; // 是否选中当前科目（决定缓存类型）
    private Handler              handler                =null; // 处理数据
    /**
     * Holds only the most recent request; onDestroy cancels it if it is still running.
     */
    private NetworkTask networkTask                 =null;
    /**
     * Keeps the starting knowledge point so btnBackToOne can restore the top level after children
     * have replaced it.
     */
    private List<KnowledgeEntity> rootKnowledgeList;                   // 保存根节点
    /**
     * Registered in init through registerPayReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver    payReceiver         =null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_error_paper_kl_dtl);

        ActivityCollector.getInstance().addActivity(this);
        init();
    }

    private void init() {
        // The Handler is built on the thread running onCreate, so the UI work for messages 11, 12
        // and 13 happens there whichever thread posts the message.
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    switch (msg.what){
                        case 11:// 获取知识点
                            // Hidden first so the mask clears on every outcome of this message,
                            // including an empty result.
                            layoutMash.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(knowledgeResult)){
                                llRefresh.setVisibility(View.VISIBLE);
                            }else {
                                llRefresh.setVisibility(View.GONE);

                                List<MarkMsgEntity> mList =new ArrayList<MarkMsgEntity>();
                                mList      =MarkMsgParser.parseMarkMsg(knowledgeResult);
                                // Success when the first parsed message is "true" or "成功"; an
                                // empty parsed list makes get(0) throw, which the catch below
                                // turns into the refresh panel.
                                if (mList ==null || (!mList.get(0).getMsg().equals("true") && !mList.get(0).getMsg().equals("成功"))){
                                    Toast.makeText(TotalErrorPaperKlDtl.this,"服务器繁忙请稍后再试!",Toast.LENGTH_SHORT).show();
                                }else {
                                    // Knowledge results use the fixed cache type "MisKnowledge_oth",
                                    // the same type selectKnowledge reads.
                                    String mOperType ="MisKnowledge_oth";// 缓存类型
                                    final String uniqueID =examId + "/" + courseName + "/" + knowledgeId;//考试编号/课程名称/知识点编号
                                    // Saved even when knowledgeResult came from the cache; the
                                    // returned status has no effect on what follows.
                                    String cacheResult =AnswerCache.saveCache(TotalErrorPaperKlDtl.this, updateDate,testUserId,uniqueID,mOperType, knowledgeResult);
                                    if (TextUtils.isEmpty(cacheResult) && !cacheResult.equals("CACHE_SUCCESS")){
                                        cacheResult.equals("ALREADY_CACHED");
                                    }

                                    if (MarkMsgParser.hasChildKnowledge(knowledgeResult)){ // true表示有下一级的知识点
                                        knowledgeList.clear();
                                        // The parsed children replace the whole list, so the
                                        // tapped parent is no longer shown.
                                        knowledgeList.addAll(MarkMsgParser.parseKnowledgeList(knowledgeResult));

                                        knowledgeList.get(0).getKnowledgeLv();
                                        knowledgeAdapter.notifyDataSetChanged();

                                        // The first child's valid question IDs drive the follow-up
                                        // load, while knowledgeId stays the tapped item's ID, so
                                        // the question cache key is the tapped item's.
                                        qtidList=knowledgeList.get(0).getValidQtIDs();
                                        loadQuestions(); // 进行解题加载
                                    }else {
                                        Toast.makeText(TotalErrorPaperKlDtl.this, "没有子级知识点", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            break;
                        case 12:// 获取题目列表
                            layoutMash.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(questionResult)) {
                                llRefresh.setVisibility(View.VISIBLE);
                            } else {
                                llRefresh.setVisibility(View.GONE);

                                List<MarkMsgEntity> mList =new ArrayList<MarkMsgEntity>();
                                mList      =MarkMsgParser.parseMarkMsg(questionResult);
                                // Only "true" counts as success here, unlike message 11, which
                                // also accepts "成功".
                                if (mList ==null || (!mList.get(0).getMsg().equals("true"))) {
                                    Toast.makeText(TotalErrorPaperKlDtl.this,"无数据!",Toast.LENGTH_SHORT).show();
                                }else {
                                    // The adapter, click listener, layout manager and spacing are
                                    // set up only on the first successful load. Later loads take
                                    // the else branch, which refills the list and notifies.
                                    if (questionAdapter==null) {
                                        List<CourseDiacrisisEntity> qList =new ArrayList<>();
                                        Log.e("AAAA", "==================================【错题】mResult:" + knowledgeResult);
                                        Log.e("AAAA", "==================================【错题】studyServerUrl: " + studyServerUrl);
                                        qList =MarkMsgParser.parseQuestionList(questionResult, true, studyServerUrl,TotalErrorPaperKlDtl.this);
                                        // With an empty parse the adapter stays null and nothing
                                        // is cached, so the next message 12 tries this first-load
                                        // branch again.
                                        if (qList.size()>0){
                                            // Same type and key that loadQuestions reads, so a
                                            // later load for this knowledge point is served from
                                            // the cache.
                                            String mOperType =isSlctCurrent ?"subMisQts" :"subMisQtsTotal";// 缓存类型
                                            final String uniqueID =examId + "/" + courseName + "/" + knowledgeId;//考试编号/课程名称/知识点编号
                                            String cacheResult =AnswerCache.saveCache(TotalErrorPaperKlDtl.this, updateDate,testUserId,uniqueID,mOperType, questionResult);
                                            if (TextUtils.isEmpty(cacheResult) && !cacheResult.equals("CACHE_SUCCESS")){
                                                cacheResult.equals("ALREADY_CACHED");
                                            }

                                            questionList.clear();
                                            // Filled before the adapter is created so the first
                                            // layout already has the cards.
                                            questionList.addAll(0,qList);
                                            //每道题目的点击事件
                                            questionAdapter        =new QuestionCardAdapter(TotalErrorPaperKlDtl.this, questionList);
                                            questionAdapter.setOnItemClickListener(new QuestionCardAdapter.OnCardClickListener() {
                                                @Override
                                                public void onItemClick(View v, int position) {
                                                    // Marks only the tapped card as selected and
                                                    // redraws, so each entry's selected flag matches
                                                    // what is shown.
                                                    for (int i=0;i<questionList.size();i++){
                                                        if (i ==position){
                                                            questionList.get(i).setSelected(true);
                                                        }else {
                                                            questionList.get(i).setSelected(false);
                                                        }
                                                    }
                                                    questionAdapter.notifyDataSetChanged();

                                                    Intent intent = new Intent(TotalErrorPaperKlDtl.this, TotalErrorPaperInfo.class);
                                                    // The cast needs the runtime list to be
                                                    // Serializable, which ArrayList is; the receiving
                                                    // activity gets the whole list plus the tapped
                                                    // index.
                                                    intent.putExtra("questionList", (Serializable) questionList);
                                                    intent.putExtra("qtPosition", position);
                                                    intent.putExtra("updateDate", updateDate);
                                                    intent.putExtra("testUserId", testUserId);
                                                    intent.putExtra("studyServerUrl", studyServerUrl);
                                                    startActivity(intent);
                                                }
                                            });

                                            GridLayoutManager  manager = new GridLayoutManager(TotalErrorPaperKlDtl.this, 4);
                                            manager.setOrientation(OrientationHelper.VERTICAL);
                                            recyclerViewQt.setLayoutManager(manager);
                                            // Posting defers the measurement so the width is read
                                            // after the view has been laid out.
                                            recyclerViewQt.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int itemWidth =SpaceItemDecoration.dpToPx(74f);
                                                    // Space left over by four 74dp cards, split into the
                                                    // three gaps between them. For example, with a width
                                                    // of 1080px and dpToPx(74f) returning 222, the gap
                                                    // is (1080 - 888) / 3 = 64. A negative value means
                                                    // the cards don't fit, and the fixed spacing 4 is
                                                    // used instead.
                                                    int spaceWidth =(recyclerViewQt.getWidth() -(itemWidth *4))/3;
                                                    int spacing =spaceWidth >=0 ?SpaceItemDecoration.spacing(spaceWidth) :4;
                                                    // Added once, because this branch runs only while
                                                    // questionAdapter is still null.
                                                    recyclerViewQt.addItemDecoration(new SpaceItemDecoration(spacing));
                                                }
                                            });
                                            recyclerViewQt.setAdapter(questionAdapter);
                                        }
                                    }else {
                                        // Refills without saving the response; cache writes for
                                        // questions happen only in the first-load branch.
                                        List<CourseDiacrisisEntity> qList =MarkMsgParser.parseQuestionList(questionResult, true, studyServerUrl,TotalErrorPaperKlDtl.this);
                                        questionList.clear();
                                        questionList.addAll(qList);
                                        questionAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            break;
                        case 13: // 关闭页面
                            TotalErrorPaperKlDtl.this.finish();
                            break;
                    }
                }catch (Exception e){
                    // Every handler exception ends here, is logged and shows the refresh panel.
                    // The callback returns false in all cases.
                    Logger.d("",e.getLocalizedMessage());
                    llRefresh.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        knowledgeList=new ArrayList<KnowledgeEntity>();
        questionList = new ArrayList<>();
        courseScoreList = new ArrayList<>();
        try {
            // getStringExtra returns null for a missing key, so these replace the "" defaults with
            // null in that case.
            testUserId             =getIntent().getStringExtra("testUserId");
            examId               =getIntent().getStringExtra("examId");
            studyServerUrl                 =getIntent().getStringExtra("studyServerUrl");
            coursePosition                =getIntent().getIntExtra("position", 0);
            qtidList      =getIntent().getStringExtra("qtidList");
            knowledgeId                  =getIntent().getStringExtra("knowledgeId");
            knowledgeName            =getIntent().getStringExtra("knowledgeName");
            updateDate          =getIntent().getStringExtra("updateDate");
            // Missing extra means the "subMisQts" cache type is used.
            isSlctCurrent           =getIntent().getBooleanExtra("isSlctCurrent", true);

            KnowledgeEntity knowledge =(KnowledgeEntity)getIntent().getSerializableExtra("knowledge"); // 知识点
            rootKnowledgeList =new ArrayList<>();
            rootKnowledgeList.add(knowledge);

            List<CourseScoreEntity> list  =(List<CourseScoreEntity>)getIntent().getSerializableExtra("courseScoreList");
            this.courseScoreList  =list;
            // If courseScoreList is missing this throws, the catch only logs, courseName stays ""
            // and the starting knowledge point is never added to knowledgeList.
            courseName      =list.get(coursePosition).getCourseName();

            knowledgeList.add(knowledge);
        }catch (Exception e){
            Logger.d("", e.getLocalizedMessage());
        }

        imgBack         =(ImageView) findViewById(R.id.imgBack);
        btnBackToOne         =(Button) findViewById(R.id.btnBackToOne);
        recyclerViewKl=(RecyclerView) findViewById(R.id.recyclerViewKl);
        recyclerViewQt     =(RecyclerView) findViewById(R.id.recyclerViewQt);
        // Shown from the start so the screen stays covered until the first load posts its message.
        layoutMash  =(RelativeLayout) findViewById(R.id.layoutMash);layoutMash.setVisibility(View.VISIBLE);
        llRefresh  =(RelativeLayout)findViewById(R.id.llRefresh);
        cardView1           =(CardView) findViewById(R.id.cardView1);
        cardView1.setOnClickListener(new View.OnClickListener() {// 刷新（再次加载数据）
            @Override
            public void onClick(View v) {
                    layoutMash.setVisibility(View.VISIBLE);

                    // Retries the question load only, with the current knowledgeId and qtidList; a
                    // failed knowledge load is not repeated.
                    loadQuestions();
            }
        });

        //返回
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TotalErrorPaperKlDtl.this.finish();
            }
        });

        btnBackToOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                knowledgeList.clear();
                // Only the list is reset; knowledgeId, qtidList and the shown questions keep the
                // last selection.
                knowledgeList.addAll(0, rootKnowledgeList);
                knowledgeAdapter.notifyDataSetChanged();
            }
        });

        //一级知识点列表布局
        LinearLayoutManager layoutManager =new LinearLayoutManager(this);
        recyclerViewKl.setLayoutManager(layoutManager);
        recyclerViewKl.setHasFixedSize(true);// 优化 确保Adapter改变不会改变布局
        knowledgeAdapter =new KnowledgeAdapter(TotalErrorPaperKlDtl.this, knowledgeList);

        knowledgeAdapter.setOnItemClickListener(new KnowledgeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                knowledgeList.get(position).getKnowledgeLv();

                // Both fields are set before selectKnowledge, which builds its cache key and
                // request from them; questions reload only if message 11 finds children.
                knowledgeId=knowledgeList.get(position).getId();
                qtidList=knowledgeList.get(position).getValidQtIDs();

                // 选择知识点
                selectKnowledge();
            }
        });

        recyclerViewKl.setAdapter(knowledgeAdapter);

        //支付状态变化的接收器
        payReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Must match the action in registerPayReceiver's filter.
                if (intent.getAction().equals("com.es.bbc.pay.changed")){
                    boolean isNeedToPay =intent.getExtras().getBoolean("isNeedToPay",false);
                    UUID.randomUUID()
                            .toString();
                    // Only a change to needing payment posts 13 and closes the page; false leaves
                    // the screen as it is.
                    if (isNeedToPay){
                        handler.sendEmptyMessage(13);
                    }
                }
            }
        };
        registerPayReceiver();

        loadQuestions(); // 首次进入加载题目
    }

    /**
     * 注册支付监听广播
     */
    private void registerPayReceiver(){
        IntentFilter filter=new IntentFilter("com.es.bbc.pay.changed");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(payReceiver,filter);
    }

    /**
     * 点击知识点时触发
     * 加载所选知识点的子级知识点（优先使用缓存）
     */
    private void selectKnowledge() {
        try {
            layoutMash.setVisibility(View.VISIBLE);

            final String uniqueID =examId + "/" + courseName + "/" + knowledgeId;//考试编号/课程名称/知识点编号
            // The cache type "MisKnowledge_oth" is also passed as the operation name to
            // NetworkTask below.
            String cache      =AnswerCache.getCache(TotalErrorPaperKlDtl.this, testUserId, uniqueID, updateDate, "MisKnowledge_oth");
            if (!TextUtils.isEmpty(cache)) {
                knowledgeResult=cache;
                // A cache hit skips the network but still goes through message 11, so parsing and
                // UI updates follow one path for both sources.
                handler.sendEmptyMessage(11);
                return;
            }

            JSONObject json =new JSONObject();
            json.put("tokenKey", TokenUtil.getTokenKey(this));
            json.put("studentID", testUserId);
            json.put("examID", examId);
            json.put("courseName", courseName);
            json.put("knowledgeID", knowledgeId);
            // Unlike loadQuestions, this request also carries knowledgeID.
            json.put("qtidList", qtidList);

            final String url =studyServerUrl + "/Interface/funcForMobil.ashx";
            // The callback touches only knowledgeResult; all UI changes wait for message 11.
            networkTask      =new NetworkTask(url,"MisKnowledge_oth",json,"",15);
            networkTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    Logger.d("BBBB","result:"+result);
                    knowledgeResult=result;
                    handler.sendEmptyMessage(11);
                }
            });
            networkTask.execute();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    /**
     * 加载题目（通过后台加载子目录下的内容）
     */
    private void loadQuestions() {
        try {
            layoutMash.setVisibility(View.VISIBLE);

            // Chosen the same way as in message 12's save, so reads and writes meet on one type
            // and key.
            String mOperType =isSlctCurrent ?"subMisQts" :"subMisQtsTotal";// 缓存类型
            final String uniqueID =examId + "/" + courseName + "/" + knowledgeId;//考试编号/课程名称/知识点编号
            String cache      =AnswerCache.getCache(TotalErrorPaperKlDtl.this, testUserId, uniqueID, updateDate, mOperType);
            if (!TextUtils.isEmpty(cache)) {
                questionResult=cache;
                handler.sendEmptyMessage(12);
                return;
            }

            JSONObject json =new JSONObject();
            json.put("tokenKey", TokenUtil.getTokenKey(this));
            json.put("studentID", testUserId);
            json.put("courseName", courseName);
            json.put("examID", examId);
            json.put("qtidList", qtidList);

            final String url =studyServerUrl + "/Interface/funcForMobil.ashx";
            // The same mOperType serves as the request operation, so the cached and fetched
            // responses match.
            networkTask      =new NetworkTask(url,mOperType,json,"",15);
            networkTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    Logger.d("BBBB","result:"+result);
                    questionResult=result;
                    handler.sendEmptyMessage(12);
                }
            });
            networkTask.execute();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels only a task still running; the field is cleared only when a cancel happens here.
        if(networkTask != null && !networkTask.isCancelled() && networkTask.getStatus() == AsyncTask.Status.RUNNING) {
            networkTask.cancel(true);
            networkTask = null;
        }
        // Unregisters the receiver that init registered.
        if (payReceiver !=null){unregisterReceiver(payReceiver);}
    }
}
