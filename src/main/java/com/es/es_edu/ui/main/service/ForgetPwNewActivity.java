/*
 * Lets a user recover a forgotten password by answering a challenge: after the account and student
 * name are entered, it loads a course list and the password, either from a local cache or from the
 * server. It then asks for the teacher of one course picked at random, and reveals the password
 * when the grid item at that same index is tapped. startSearch validates input, checks a
 * per-account daily error count kept through SubmitCache, and tries AnswerCache before
 * rate-limiting and starting a NetworkTask. The task's callback stores the reply in serverResponse
 * and posts message 11, whose handler runs loadCourses to parse, cache and display it. Wrong taps
 * are persisted as "date,count", and three on the same day block further attempts.
 */
package com.es.es_edu.ui.main.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cache.AnswerCache;
import cache.SubmitCache;

import util.Md5Utils;
import b3.TokenUtil;

import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.ui.R;

import d3.NumberUtil;

import f3.CacheChecker;

import j2.CourseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import n5.DeviceUtils;
import common.NetworkTask;

import o3.Logger;

import org.json.JSONObject;

import parser.MarkMsgParser;

import y3.ScoreFormatter;

public class ForgetPwNewActivity extends AppCompatActivity {

    private Button backButton;
    private EditText loginNameEdit;
    private EditText nameEdit;
    private Button searchButton;
    private TextView questionText;
    private RecyclerView teacherList;

    /**
     * Shared with the adapter, which is created once; it is always cleared and refilled in place
     * so that adapter keeps seeing the current courses.
     */
    private List courseList = null;
    private CourseAdapter adapter = null;
    /**
     * The tap position compared against this index decides whether the answer is correct.
     */
    private int randomIndex;//指定随机显示的老师名字索引
    /**
     * Parsed from the server or cache text in loadCourses and shown only after a correct tap.
     */
    private String password = "";
    private Random random = null;
    /**
     * Once true, every later grid tap is ignored.
     */
    private boolean passwordRevealed = false;
    private String examNo;
    private String userName;
    private AlertDialog.Builder dialogBuilder = null;
    private String cachedDate;
    /**
     * Wrong answers made on cachedDate; startSearch reloads it from SubmitCache and resets it to 0
     * when the stored date is not today.
     */
    private int errorCount;
    private NetworkTask loginTask = null;


    /**
     * Raw response text, filled either by the network callback or from the cache; loadCourses
     * reads it.
     */
    private String serverResponse;
    /**
     * Created on the main thread, so message 11 sent from the network callback makes loadCourses
     * run where it may touch views.
     */
    private final Handler handler = new Handler( msg -> {
        switch (msg.what) {
            case 11:
                loadCourses();
                break;
        }
        return false;
    });

    /**
     *  显示下一道题
     */
    private void showNextQuestion() {
        // With no courses the old question stays; this also avoids calling nextInt(0), which
        // throws IllegalArgumentException.
        if(courseList.size() == 0) return;
        while (true){
            // Gives an index in [0, size); for example, 5 courses give 0 to 4. The loop body runs
            // once.
            randomIndex = random.nextInt(courseList.size());
            break;
        }
        // Clears the highlight left by an earlier tap before the new question is shown.
        for (int i = 0; i < courseList.size(); i++) {
            ((CourseScoreEntity)courseList.get(i)).setSelected(false);
        }
        //显示标题
        String subjectName = String.format("请回答：您的【%s】老师是谁？",((CourseScoreEntity) courseList.get(randomIndex)).getCourseName());
        questionText.setText(subjectName);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * When showNext is true, pressing OK chains to a fresh random question, as after a wrong
     * answer with tries left.
     */
    private void showMessage(String txt,boolean showNext){
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage(txt);
        dialogBuilder.setPositiveButton("确  定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(showNext){
                    showNextQuestion();
                }
            }
        });
        dialogBuilder.show();
    }
    private void loadCourses() {
        try {
            // Restored first, so every exit below leaves the search button usable again.
            searchButton.setText("查    询");
            searchButton.setEnabled(true);
            //需要缓存的结果字符串
            String cacheString = this.serverResponse;

            // An empty reply from the network or cache is reported as the server being busy.
            if(TextUtils.isEmpty(cacheString)){
                showMessage("服务器繁忙，请稍后再试!",false);
                return;
            }

            // A status of "false" in the first parsed message stops loading and shows the server's
            // own text, or the busy text if that is empty.
            List markMsgList =  MarkMsgParser.parseMessages(cacheString);
            if(markMsgList != null){
                String isOk = ((MarkMsgEntity)markMsgList.get(0)).getStatus();
                if(isOk.equals("false")){
                    String tips = ((MarkMsgEntity) markMsgList.get(0)).getMsg();
                    showMessage(TextUtils.isEmpty(tips)? "服务器繁忙，请稍后再试!":tips,false);
                    return;
                }
            }

            List tmpList = MarkMsgParser.parseCourses(cacheString);
            courseList.clear();
            if(tmpList.size() > 0){
                courseList.addAll(tmpList);
            }
            password = MarkMsgParser.parsePassword(cacheString);
            if(TextUtils.isEmpty(password)){
                showMessage("服务器繁忙，请稍后再试!",false);
                return;
            }

            if(courseList.size()>0){
                //保存成绩缓存数据
                String refreshTag = "S_/" + Md5Utils.encrypt(userName) +"/"+ this.examNo;
                String refreshResult = AnswerCache.put(this,"fgt_time",this.examNo,refreshTag, "forgetPwAction", cacheString);
                if (TextUtils.isEmpty(refreshResult) && !refreshResult.equals("CACHE_SUCCESS")) {
                    refreshResult.equals("ALREADY_CACHED");
                }
            }
            //显示下一道题目
            showNextQuestion();
            //如果课程适配器为空
            if (adapter == null) {
                //就创建一个课程表格状布局器，显示3列
                LinearLayoutManager layoutManager = new GridLayoutManager(this, 3);
                layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                teacherList.setLayoutManager(layoutManager);
                //设置课程适配器
                adapter = new CourseAdapter(this, courseList);
                //设置课程列表项点击事件
                adapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        if (passwordRevealed) {
                            return;
                        }
                        // Checked before anything is selected, so a user who is out of tries
                        // cannot change the selection.
                        if(errorCount >= 3){
                            showMessage("今天错误次数已用完，请明天再试!",false);
                            return;
                        }
                        //只选中点击的课程
                        for(int i = 0;i< courseList.size();i++){
                            if(i == position){
                                ((CourseScoreEntity)courseList.get(i)).setSelected(true);
                            }else{
                                ((CourseScoreEntity)courseList.get(i)).setSelected(false);
                            }
                        }
                        if(adapter != null){ adapter.notifyDataSetChanged(); }
                        //点中显示的名字
                        if(position == randomIndex){
                            //显示密码
                            searchButton.setEnabled(false);
                            loginNameEdit.setEnabled(false);
                            nameEdit.setEnabled(false);
                            passwordRevealed = true;
                            String pw = String.format("密码： %s",ForgetPwNewActivity.this.password);
                            searchButton.setText(pw);
                            return;
                        }
                        //点错了
                        String tips;
                        boolean finish;
                        // Wrong answer: today's date and the new count are saved joined by a
                        // comma, the form startSearch splits on ",".
                        errorCount++;
                        String data = DeviceUtils.getCurrentDate() + "," + errorCount;
                        SubmitCache.save(ForgetPwNewActivity.this, examNo, data);
                        // For example, errorCount 1 shows "2 chances left" and OK brings a new
                        // question; at 3 the message has no follow-up question.
                        if(errorCount>=3){
                            tips = "今天错误次数已用完，请明天再试!";
                            finish = false;
                        }else{
                            tips = "回答错误请重试!还剩" + (3-errorCount) + "次机会";
                            finish = true;
                        }
                        showMessage(tips,finish);
                    }
                });
                teacherList.setAdapter(adapter);
            }
        }catch (Exception ex){
            Logger.debug("",ex.getLocalizedMessage());
        }
    }
    /**
     *  开始查询
     */

    private void startSearch() {
        try {
            // Clears the previous result so an old grid is not shown while the new search runs.
            courseList.clear();//清除课程数据
            if(adapter != null){ adapter.notifyDataSetChanged(); }//通知适配器刷新课程列表
             questionText.setText("");   //显示题目为空

            //获取账号名
            examNo = loginNameEdit.getText().toString().trim();
            //获取用户姓名
            userName = nameEdit.getText().toString().trim();

            if(!NumberUtil.isValidAccount(examNo)){
                loginNameEdit.requestFocus();
                searchButton.setEnabled(true);
                showMessage("帐号包含非法字符，请重新输入！",false);
                return;
            }
            // Emptiness is checked after ScoreFormatter.format, so the checks below look at the
            // formatted values.
            if(!TextUtils.isEmpty(examNo)){
                examNo = ScoreFormatter.format(examNo);
            }
            if(!TextUtils.isEmpty(userName)){
                userName = ScoreFormatter.format(userName);
            }

            if (TextUtils.isEmpty(examNo)) {
                loginNameEdit.requestFocus();
                searchButton.setEnabled(true);
                showMessage("帐号不能为空！",false);
                return;
            }
            if (TextUtils.isEmpty(userName)) {
                nameEdit.requestFocus();
                searchButton.setEnabled(true);
                showMessage("学生姓名不能为空！",false);
                return;
            }

            //获取错误尝试次数缓存
            this.cachedDate = "";
            this.errorCount = 0;
            String data = SubmitCache.load(this, examNo);
            if(!TextUtils.isEmpty(data) && data.contains(",")){
                String[] tempArray = data.split(",");
                cachedDate = tempArray[0];
                errorCount = Integer.parseInt(tempArray[1]);
                // Blocks only when three or more errors are stored under today's date; a count
                // from an earlier day is reset to 0 just below.
                if(errorCount >= 3 && cachedDate.equals(DeviceUtils.getCurrentDate())){
                    searchButton.setEnabled(true);
                    showMessage("今天错误次数已用完，请明天再试!",false);
                    return;
                }
            }
            String currentDate = DeviceUtils.getCurrentDate();
            if(!cachedDate.equals(currentDate)) {
                errorCount = 0;
            }

            //成绩数据缓存名称
            String retrieveTag = "S_/" + Md5Utils.encrypt(userName) +"/"+ this.examNo;

            //读取本地缓存
            String retrieveCache = AnswerCache.get(this, this.examNo, retrieveTag, "fgt_time", "forgetPwAction");
            //如果缓存未过期，并且数据已经被读取到本地了
            boolean needLoadCache = !CacheChecker.isExpired(this, this.examNo) && !TextUtils.isEmpty(retrieveCache);
            if (needLoadCache) {
                this.serverResponse = retrieveCache;
                loadCourses();
                return;
            }

            // Requests are refused once SubmitCache.getCount exceeds 20; otherwise the count and
            // this account are recorded before the request is sent.
            int queryCount = SubmitCache.getCount(this);
            if(queryCount > 20){
                searchButton.setEnabled(true);
                showMessage("请勿频繁执行此操作!",false);
                return;
            }
            //按钮不可用
            searchButton.setEnabled(false);
            searchButton.setText("正在查询中...");
            SubmitCache.recordCount(this,queryCount);
            SubmitCache.markQueried(this, this.examNo);

            JSONObject json = new JSONObject();
            json.put("tokenKey", TokenUtil.getToken(this));
            json.put("examNo", this.examNo);
            json.put("userName", userName);


            String unifyUrl = getString(R.string.dlrz_yrjyt);
            // Adds the protocol prefix only when the configured host lacks it, then appends the
            // endpoint path.
            if (!unifyUrl.startsWith(getString(R.string.current_protocol)))
            {
                unifyUrl = getString(R.string.current_protocol) + unifyUrl;
            }
            unifyUrl += "/MobileURL/UnifyLogin.ashx";
            loginTask = new NetworkTask(unifyUrl, "6", json, "", 20);
            loginTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    // The reply is only stored here; parsing is deferred to the handler through
                    // message 11.
                    serverResponse = result;
                    handler.sendEmptyMessage(11);
                }
            });

            loginTask.execute();
        }catch (Exception ex){
            Logger.debug("",ex.getLocalizedMessage());
        }
    }

    private void onBackClicked(View view){
        finish();
    }
    private void onSearchClicked(View view){
        // Disabled at once to block repeated taps; each validation failure in startSearch enables
        // it again.
        searchButton.setEnabled(false);
        startSearch();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw_new);

        this.random = new Random();

        backButton = findViewById(R.id.btnBack);
        loginNameEdit = findViewById(R.id.editLoginName);
        nameEdit = findViewById(R.id.editName);
        searchButton = findViewById(R.id.btnSearch);
        questionText = findViewById(R.id.txtQuestion);
        teacherList = findViewById(R.id.recyclerTeacher);

        courseList = new ArrayList<>();

        //显示题目为空
        questionText.setText("");

        //返回按钮事件
        backButton.setOnClickListener(this::onBackClicked);
        //查询按钮事件
        searchButton.setOnClickListener(this::onSearchClicked);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request that is still running when the screen is destroyed.
        if (loginTask != null && !loginTask.isCancelled() && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }
}
