/*
 * Shows, for one exam and class, the knowledge points behind the whole paper's wrong questions,
 * one course at a time, in a "current" or a "total" mode. onCreate reads the launch extras, marks
 * the chosen course, wires the course spinner and the two mode tabs, then calls requestKnowledge.
 * Data comes from the first source that has it: the JSON already stored on the course entity for
 * that mode, then the local AnswerCache, then the network. A network reply reaches the main thread
 * through the handler as message 11. parseAndShowResult then fills the list, stores the JSON on
 * the entity and in the cache, and re-enables the controls. Tapping a knowledge point opens
 * STKnowledgeErrQt with its details.
 */
package com.es.es_edu.ui.study.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.KnowledgeEntity;
import com.es.es_edu.entity.study.teacher.CourseTotalAvgEntity;
import com.es.es_edu.ui.R;

import adapter.KnowledgeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import parser.MarkMsgParser;

import helper.DifficultyHelper;

import cache.AnswerCache;

import b3.TokenUtil;

import common.NetworkTask;

import o3.Logger;

/**
 * 全卷错题-考点
 */
public class STTotalPaperKnowledge extends AppCompatActivity {

    private String serverUrl;// 接口服务器地址
    private String userId;//用户ID
    private String roleId;//用户角色ID
    private String classId;//用户所选班级ID
    private String courseName;//用户所选课程名称
    private String examId;// 用户所选中的考试ID
    private String updateDate;//更新日期
    private int coursePosition;//课程位置
    /**
     * Also picks the request and cache flag: true sends "0", false sends "1".
     */
    private boolean currentMode;//true:选中txtCurrent, false:选中txtTotal
    /**
     * Shared input of parseAndShowResult; set from the cache, from the course entity, or by the
     * network callback before message 11 is sent.
     */
    private String knowledgeJson;    //知识点成绩json数据

    /**
     * Holds CourseTotalAvgEntity items from the launch intent; each entity also keeps the last
     * good JSON for both modes, so switching back skips loading.
     */
    private List courseList = null;//课程集合
    /**
     * The adapter is built on this list and refreshed by clearing and refilling it in place, so it
     * must not be reassigned.
     */
    private List knowledgeList;//考点集合
    //适配器
    private ArrayAdapter courseAdapter = null;
    private NetworkTask queryTask = null;//查询考点信息Task
    private KnowledgeAdapter knowledgeAdapter = null;
    private AlertDialog.Builder dialogBuilder = null;

    private ImageView backImageView;
    private Spinner courseSpinner;
    private TextView currentCountText, totalCountText;
    private RecyclerView qtRecyclerView;
    private RelativeLayout maskLayout;


    /**
     * 显示提示信息
     *
     * @param message 信息内容
     */
    private void showMessageDialog(String message) {
        // A new builder is made on every call, so each message gets its own dialog.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("\u63d0\u793a");
        dialogBuilder.setMessage(message);
        // The empty handler still lets the button close the dialog.
        dialogBuilder.setPositiveButton("\u786e  \u5b9a", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.show();
    }


    /**
     * 请求考点信息
     */
    private void requestKnowledge() {
        try {
            // Controls stay off until parseAndShowResult turns them back on, so the user cannot
            // switch course or mode while a load is running.
            setControlsEnabled(false);
            String flag, cacheFlag, cacheText, localName;

            // Current mode maps to "0" and total mode to "1"; the same flag goes to the server and
            // into the cache path.
            flag = "0";
            if (!currentMode) {
                flag = "1";
            }
            // Cache path per role, exam, class, course and mode, e.g. role "3", exam "E1", class
            // "C2", course "Math" in current mode gives "TchExam/T_3/E1/C2/Math/0"; it must match
            // the path built when saving.
            localName = "TchExam/T_" + roleId + "/" + examId + "/" + classId + "/" + courseName + "/" + flag;
            cacheFlag = "QtMistakes";
            cacheText = AnswerCache.readCache(this, userId, localName, updateDate, cacheFlag);
            //------------------重点:已缓存 -> 直接使用本地数据------------------------
            if (DifficultyHelper.isUsable(cacheText)) {
                knowledgeJson = cacheText;
                parseAndShowResult();
                //------------------------------------------------------
            }
            //------------------重点:未缓存 -> 向服务器请求 ------------------------
            else {
                JSONObject params = new JSONObject();
                params.put("tokenKey", TokenUtil.getTokenKey(this));
                params.put("examID", examId);
                params.put("teacherID", userId);
                params.put("classID", classId);
                params.put("courseName", courseName);
                params.put("flag", flag);
                params.put("roleCode", roleId);//角色代码

                String requestUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
                Logger.info("=================================\u3010STTotalPaperKnowledge\u3011requestUrl\uff1a " + requestUrl);
                //日志中不输出tokenKey
                JSONObject logObj = new JSONObject(params.toString());
                logObj.remove("tokenKey");
                Logger.info("=================================\u3010STTotalPaperKnowledge\u3011ClientKey\uff1a" + logObj);

                //开始task
                queryTask = new NetworkTask(requestUrl, "QtMistakes", params, "", 180);
                //回调
                queryTask.setResultCallback(new NetworkTask.ResultCallback() {

                    @Override
                    public void onResult(String resultMsg) {
                        Logger.info("=================================\u3010STTotalPaperKnowledge\u3011result\uff1a " + resultMsg);
                        // The result is only stored here; parsing and view updates wait for the
                        // handler, which runs on the thread that built this activity.
                        knowledgeJson = resultMsg;
                        handler.sendEmptyMessage(11);
                    }

                });
                queryTask.execute();
            }
        } catch (Exception exc) {
            // An exception here is only logged.
            Logger.error("", exc.getLocalizedMessage());
        }
    }

    /**
     * 设置控件[可用/不可用]状态
     */
    private void setControlsEnabled(boolean enabled) {
        // Each branch applies the same enabled state to the spinner and both mode tabs.
        if (enabled) {
            courseSpinner.setEnabled(true);
            currentCountText.setEnabled(true);
            totalCountText.setEnabled(true);

        } else {
            courseSpinner.setEnabled(false);
            currentCountText.setEnabled(false);
            totalCountText.setEnabled(false);
        }
    }

    /**
     * 处理查询结果:知识点(Json格式)
     */
    private void parseAndShowResult() {
        try {
            List markMsgList;
            List tmpList;

            // Cleared first, so every failure path shows an empty list once the adapter is
            // notified.
            knowledgeList.clear();
            //------------------------------------
            //[数据异常]
            //------------------------------------
            if (TextUtils.isEmpty(knowledgeJson)) {
                if (knowledgeAdapter != null)
                    knowledgeAdapter.notifyDataSetChanged();
                showMessageDialog("\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5!code=-1");
            }
            //------------------------------------
            else {
                markMsgList = new ArrayList<MarkMsgEntity>();
                markMsgList = MarkMsgParser.parseMarkMsgList(knowledgeJson);
                //****************************************
                if (markMsgList != null && ((MarkMsgEntity) markMsgList.get(0)).getMsg().equals("true"))//执行成功
                {
                    tmpList = new ArrayList<KnowledgeEntity>();
                    tmpList = DifficultyHelper.parseKnowledgeList(knowledgeJson);
                    // Only a non-empty knowledge list is stored on the entity and cached; a
                    // successful reply with no points leaves the list empty, so the next visit
                    // asks again.
                    if (tmpList != null && tmpList.size() > 0) {
                        //保存当前课程的JSON数据(便于再次显示不查询)
                        if (currentMode) {
                            ((CourseTotalAvgEntity) courseList.get(coursePosition)).setErrTQtCrtKnowledgeJson(knowledgeJson);
                        } else {
                            ((CourseTotalAvgEntity) courseList.get(coursePosition)).setErrTQtTtlKnowledgeJson(knowledgeJson);
                        }
                        knowledgeList.addAll(0, tmpList);

                        //********重点:保存JSON数据到本地***********************************
                        String cacheText;
                        String flag, cacheFlag, localName;

                        flag = "1";
                        if (currentMode)
                            flag = "0";

                        cacheFlag = "QtMistakes";
                        // Rebuilt the same way as in requestKnowledge, so the read and the save
                        // use one key.
                        localName = "TchExam/T_" + roleId + "/" + examId + "/" + classId + "/" + courseName + "/" + flag;
                        //保存JSON数据到本地
                        cacheText = AnswerCache.saveCache(this, updateDate, userId, localName, cacheFlag, knowledgeJson);
                        //缓存失败
                        if (TextUtils.isEmpty(cacheText) && !cacheText.equals("CACHE_SUCCESS")) {
                        }
                        //已缓存
                        else if (cacheText.equals("ALREADY_CACHED")) {
                        }
                    }
                    // Set up once, on the first successful reply; later replies only notify, since
                    // the adapter keeps showing knowledgeList.
                    if (knowledgeAdapter == null) {
                        knowledgeAdapter = new KnowledgeAdapter(this, knowledgeList);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                        qtRecyclerView.setLayoutManager(layoutManager);
                        qtRecyclerView.setHasFixedSize(true);
                        qtRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                        qtRecyclerView.setAdapter(knowledgeAdapter);
                        knowledgeAdapter.setOnItemClickListener(new KnowledgeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Course name, question IDs and the knowledge entity are read at
                                // click time, from the course selected then and the clicked row.
                                Intent intent = new Intent(STTotalPaperKnowledge.this, STKnowledgeErrQt.class);
                                intent.putExtra("exam_id", examId);//考试ID
                                intent.putExtra("class_id", classId);//班级ID
                                intent.putExtra("courseName", ((CourseTotalAvgEntity) courseList.get(coursePosition)).getCourseName());//课程名称
                                intent.putExtra("qtids", ((KnowledgeEntity) knowledgeList.get(position)).getValidQtIDs());//知识点对应试题ID
                                intent.putExtra("serverUrl", serverUrl);//接口服务器
                                intent.putExtra("user_id", userId);//用户ID
                                // The entity is passed as a Serializable extra, so KnowledgeEntity
                                // must be serializable.
                                intent.putExtra("s_knowledge", (Serializable) knowledgeList.get(position));//某考点的详细信息
                                intent.putExtra("role_id", roleId);//角色ID
                                intent.putExtra("update_date", updateDate);//更新日期
                                startActivity(intent);
                            }
                        });
                    } else {
                        knowledgeAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (knowledgeAdapter != null)
                        knowledgeAdapter.notifyDataSetChanged();
                    // Server text is shown as is, except that an empty text becomes the busy
                    // message and "false" becomes the no-records message.
                    String msg = ((MarkMsgEntity) markMsgList.get(0)).getMsg();
                    if (TextUtils.isEmpty(msg))
                        msg = "\u670d\u52a1\u5668\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u518d\u8bd5!";

                    if (msg.equals("false"))
                        msg = "\u65e0\u6570\u636e\u8bb0\u5f55!";

                    showMessageDialog(msg);
                }
                //****************************************
            }
            // Reached on every path that throws nothing, the empty-reply case included, so the
            // mask is always hidden after a parse.
            maskLayout.setVisibility(View.GONE);
            setControlsEnabled(true);
        } catch (Exception exc) {
            // Any parse or UI exception restores the controls and mask and shows the parse-failure
            // dialog.
            setControlsEnabled(true);
            maskLayout.setVisibility(View.GONE);
            showMessageDialog("\u6570\u636e\u89e3\u6790\u5931\u8d25!");
            Logger.error("", exc.getLocalizedMessage());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every view id looked up below.
        setContentView(R.layout.activity_s_t_total_paper_knowledge);
        courseList = new ArrayList();
        knowledgeList = new ArrayList();

        examId = getIntent().getStringExtra("exam_id");   //考试ID
        classId = getIntent().getStringExtra("class_id"); //班级ID
        userId = getIntent().getStringExtra("user_id");   //用户ID
        serverUrl = getIntent().getStringExtra("serverUrl");//接口服务器
        updateDate = getIntent().getStringExtra("update_date");//更新日期
        // Replaces the empty list made just above with the list passed by the caller.
        courseList = (List) getIntent().getSerializableExtra("course_list");
        roleId = getIntent().getStringExtra("role_id");//角色ID
        // Defaults to the first course when the extra is missing.
        coursePosition = getIntent().getIntExtra("course_position", 0);

        //#####################################################
        //默认选中所选课程
        //#####################################################
        if (courseList != null && courseList.size() > 0) {
            // Marks only the course at coursePosition as selected and clears the flag on all
            // others.
            for (int i = 0; i < courseList.size(); i++) {
                if (i == coursePosition) {
                    ((CourseTotalAvgEntity) courseList.get(i)).setSelected(true);
                } else {
                    ((CourseTotalAvgEntity) courseList.get(i)).setSelected(false);
                }
            }
            // courseName is set only when the list has entries; requestKnowledge puts it in the
            // request and the cache path.
            courseName = ((CourseTotalAvgEntity) courseList.get(coursePosition)).getCourseName();
        }


        backImageView = (ImageView) findViewById(R.id.imgBack);
        courseSpinner = (Spinner) findViewById(R.id.spinnerCourse);
        currentCountText = (TextView) findViewById(R.id.txtCurrent);
        totalCountText = (TextView) findViewById(R.id.txtTotal);
        qtRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewQt);
        // The mask overlay is shown while data loads and hidden by parseAndShowResult.
        maskLayout = (RelativeLayout) findViewById(R.id.layoutMash);


        // Starts in current mode; the tab handlers below flip it and recolour the tabs.
        currentMode = true;//默认选中txtCurrent

        //适配器
        courseAdapter = new ArrayAdapter<CourseTotalAvgEntity>(this, R.layout.spinner_white_item, courseList);
        courseAdapter.setDropDownViewResource(R.layout.dropdown_white_stytle);
        courseSpinner.setAdapter(courseAdapter);
        // The selection is set before the listener is attached below.
        courseSpinner.setSelection(coursePosition, false);
        //#############监听课程选中#################################
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long selectedId) {

                                                        // The mask is shown before loading, and
                                                        // parseAndShowResult hides it again on both the
                                                        // stored-JSON path and the request path.
                                                        maskLayout.setVisibility(View.VISIBLE);
                                                        // Position and name are updated first because
                                                        // requestKnowledge and parseAndShowResult both read
                                                        // them.
                                                        coursePosition = position;
                                                        courseName = ((CourseTotalAvgEntity) courseList.get(coursePosition)).getCourseName();
                                                        //-----------txtCurrent模式---------------------
                                                        if (currentMode) {
                                                            knowledgeJson = ((CourseTotalAvgEntity) courseList.get(coursePosition)).getErrTQtCrtKnowledgeJson();
                                                        }
                                                        //-----------txtTotal模式---------------------
                                                        else {
                                                            knowledgeJson = ((CourseTotalAvgEntity) courseList.get(coursePosition)).getErrTQtTtlKnowledgeJson();
                                                        }
                                                        // Stored JSON for the current mode is parsed
                                                        // straight away; with none stored the cache and then
                                                        // the server are tried.
                                                        if (!TextUtils.isEmpty(knowledgeJson))
                                                            parseAndShowResult();
                                                        else
                                                            requestKnowledge();
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                                        // Only makes the spinner visible; no data is loaded.
                                                        adapterView.setVisibility(View.VISIBLE);
                                                    }
                                                }
        );


        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the caller.
                STTotalPaperKnowledge.this.finish();
            }

        });

        currentCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Acts only when switching from total mode; tapping the active tab does
                    // nothing.
                    if (!currentMode) {
                        setControlsEnabled(false);
                        maskLayout.setVisibility(View.VISIBLE);
                        currentMode = true;
                        // Red marks the active tab and black the other.
                        currentCountText.setTextColor(getResources().getColor(R.color.red));
                        totalCountText.setTextColor(getResources().getColor(R.color.black));
                        // Loads the current-mode JSON stored on the selected course, or requests
                        // it when none is stored.
                        knowledgeJson = ((CourseTotalAvgEntity) courseList.get(coursePosition)).getErrTQtCrtKnowledgeJson();
                        if (!TextUtils.isEmpty(knowledgeJson))
                            parseAndShowResult();
                        else
                            requestKnowledge();
                    }
                } catch (Exception exc) {
                    Logger.error("", exc.getLocalizedMessage());
                }
            }
        });

        totalCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the current tab: acts only when leaving current mode.
                if (currentMode) {
                    setControlsEnabled(false);
                    maskLayout.setVisibility(View.VISIBLE);
                    currentMode = false;
                    currentCountText.setTextColor(getResources().getColor(R.color.black));
                    totalCountText.setTextColor(getResources().getColor(R.color.red));
                    // Loads the total-mode JSON stored on the selected course, or requests it when
                    // none is stored.
                    knowledgeJson = ((CourseTotalAvgEntity) courseList.get(coursePosition)).getErrTQtTtlKnowledgeJson();
                    if (!TextUtils.isEmpty(knowledgeJson))
                        parseAndShowResult();
                    else
                        requestKnowledge();
                }
            }
        });

        //开始请求考点成绩分析
        requestKnowledge();
    }


    //+++++++++++++++++++++++++++++++++++++++++
    //接收消息处理
    //+++++++++++++++++++++++++++++++++++++++++
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // 11 is the code sent by the network callback; other codes are ignored.
            if (message.what == 11) {
                parseAndShowResult();
            }
            // Returning false also passes the message to the Handler's own handleMessage.
            return false;
        }
    });


}
