/*
 * Runs a timed self-test questionnaire for a student: it loads the question list, then the scoring
 * rules, restores any locally cached answers, and shows one question at a time with its options.
 * Choosing an option records its code on the current question and starts a short timer whose
 * message, handled on the handler, advances to the next question. After the last question the
 * index browser and submit button appear; submitting builds per-question and per-rule strings and
 * posts them. The network callbacks never touch views: they store the raw response in a field and
 * post a message to the handler, which parses it and drives the next step. Failed submissions are
 * cached locally with a timestamp that later controls when the submit button reappears.
 */
package com.es.es_edu.ui.me.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.me.HealthEntity;
import com.es.es_edu.ui.R;

import adapters.IndexListAdapter;
import adapters.OptionListAdapter;

import cache.AnswerCache;
import cache.SubmitCache;

import d3.NumberUtil;

import common.NetworkTask;
import common.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import o3.Logger;

import org.json.JSONObject;

import parser.JsonParser2;

import rules.RuleUtil;

import b3.TokenUtil;

/**
 * 学生端 自测问卷
 */
public class HeartHealthQtActivity extends AppCompatActivity
{
    /**
     * Message codes for the handler; MSG_FINISH and MSG_CLEANUP are also passed to showMessage as
     * the action its confirm button performs, and the handler itself ignores them.
     */
    private final static int MSG_BASE_INFO = 11;
    private final static int MSG_MHT_INFO = 12;
    private final static int MSG_SUBMIT_RESULT = 13;
    private final static int MSG_FINISH = 14;
    private final static int MSG_CLEANUP = 15;
    private final static int MSG_TIMEOUT = 16;

    private RelativeLayout maskLayout;
    private Button backButton;
    private Button viewQtButton;
    private TextView qtIndexText;
    private TextView qtText;
    private RecyclerView optionRecycler;
    private ProgressBar progressBar;
    private TextView percentText;
    private Button submitButton;

    /**
     * Raw response bodies, written by the network callbacks and read by the handler steps that
     * follow them.
     */
    private String baseInfoResult;
    private String mhtInfoResult;
    private String submitResult;

    /**
     * Shared by the three requests; each new request replaces it, so onDestroy can cancel only the
     * most recent one.
     */
    private NetworkTask requestTask = null;
    private List qtList;
    private List ruleList;
    private OptionListAdapter optionAdapter = null;
    private IndexListAdapter indexAdapter = null;
    private AlertDialog indexDialog = null;
    /**
     * Index into qtList of the question on screen; it briefly equals qtList.size() after the last
     * answer, before showCurrentQuestion clamps it back.
     */
    private int currentIndex;
    private String testId;
    private String userId;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Comma-joined user answers, rebuilt on each submit and reused by cacheAnswers when that
     * submit fails.
     */
    private StringBuilder answerBuilder = new StringBuilder();
    private List optionList;
    /**
     * Blocks further option taps after one selection until showCurrentQuestion re-enables them for
     * the next question.
     */
    private boolean optionsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_heart_health_qt);
        // initViews also starts the first request, so the layout must be set before it.
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Only a task still in the RUNNING state is cancelled; a finished or pending one is left
        // as it is.
        if (requestTask!= null && !requestTask.isCancelled() && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestTask.cancel(true);
            requestTask = null;
        }
    }

    // 重写系统返回键.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event opens the quit confirmation and is consumed; repeated
        // events from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            showMessage("确定放弃测评吗？", MSG_FINISH, true);
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created on the main thread, so the steps it dispatches run there and may update views.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_BASE_INFO:
                    parseQuestions();
                    break;
                case MSG_MHT_INFO:
                    onMhtInfoLoaded();
                    break;
                case MSG_SUBMIT_RESULT:
                    onSubmitResult();
                    break;
                case MSG_TIMEOUT:
                    // The timer is cancelled before advancing, so one selection moves forward one
                    // question.
                    stopTimer();
                    nextQuestion();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run after this callback.
            return false;
        }
    });

    /**
     * 初始化页面
     */
    private void initViews()
    {
        // Both extras are used as the student id and the published test id in every request and
        // cache key.
        userId = getIntent().getStringExtra("user_id");
        testId = getIntent().getStringExtra("test_id");
        qtList = new ArrayList();
        ruleList = new ArrayList();
        optionList = new ArrayList();
        // All three lists start empty so a failed or empty load leaves them usable and
        // parseQuestions can test the size.
        optionsEnabled = true;

        maskLayout = findViewById(R.id.rlMask);
        backButton = findViewById(R.id.btnBack);
        viewQtButton = findViewById(R.id.btnViewQt);
        qtIndexText = findViewById(R.id.txtQtIndex);
        qtText = findViewById(R.id.txtQt);
        optionRecycler = findViewById(R.id.recyclerOption);
        progressBar = findViewById(R.id.progressBar);
        percentText = findViewById(R.id.txtPercent);
        submitButton = findViewById(R.id.btnSubmit);

        progressBar.setMax(100);
        progressBar.setProgress(0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        optionRecycler.setLayoutManager(layoutManager);
        optionAdapter = new OptionListAdapter(this, optionList, true);
        optionAdapter.setOnItemClickListener(new OptionListAdapter.OptionItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position or a second tap before the next question is shown is
                // ignored.
                if (position < 0 || !optionsEnabled) {
                    return;
                }

                Log.i("AAAA", "【index:" + currentIndex + "】【position:" + position + "】");
                // Disabled at once so a quick second tap cannot overwrite the answer before the
                // timer advances.
                optionsEnabled = false;
                // The stored answer is the option's code, not its position; showCurrentQuestion
                // later matches this code to re-mark the option.
                String code = ((Test_Entity) optionList.get(position)).getCode();
                ((HealthEntity) qtList.get(currentIndex)).setUserAnswer(code);
                List<Test_Entity> listOptions = ((HealthEntity) qtList.get(currentIndex)).getListOptions();

                // Exactly one option ends up selected: the tapped one.
                for (int i = 0; i < listOptions.size(); i++) {
                    if (i == position) {
                        listOptions.get(i).setSelect(true);
                    } else {
                        listOptions.get(i).setSelect(false);
                    }
                }

                ((HealthEntity) qtList.get(currentIndex)).setListOptions(listOptions);

                // optionList is the adapter's backing list, so it is refilled in place rather than
                // replaced.
                optionList.clear();
                optionList.addAll(0, listOptions);
                optionAdapter.notifyDataSetChanged();

                // Restarting the timer makes the auto-advance count from the latest tap.
                stopTimer();
                startTimer();
            }
        });

        optionRecycler.setAdapter(optionAdapter);

        // 点击返回按钮
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showMessage("确定放弃测评吗？", MSG_FINISH, true);
            }
        });

        // 点击浏览题号
        viewQtButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showIndexDialog();
            }
        });

        // 点击提交按钮
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitAnswers();
            }
        });

        // 默认值
        submitButton.setVisibility(View.GONE);
        viewQtButton.setVisibility(View.GONE);

        // Starts the load chain: base info, then rules, then the first question.
        fetchBaseInfo();
    }

    /**
     * Schedules a repeating 150 ms task that posts MSG_TIMEOUT; the first delivery stops it, so in
     * practice it fires once about 150 ms after the tap.
     */
    private void startTimer()
    {
        if (timer == null)
        {
            timer = new Timer();
        }

        // A task that already exists is not scheduled again, so calling this twice without
        // stopTimer does not add a second task.
        if (timerTask == null)
        {
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                }
            };

            if (timer != null)
            {
                timer.schedule(timerTask, 150, 150);
            }
        }
    }

    /**
     * Cancels the Timer's thread and drops both references so startTimer can create fresh ones,
     * since a cancelled Timer cannot schedule again.
     */
    private void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 显示选项
     */
    private void showCurrentQuestion() {
        try {
            // Index equal to the size is allowed past this guard because it marks that the last
            // question was answered; only an empty list or a larger index stops here.
            if (qtList.size() == 0 || currentIndex > qtList.size()) {
                stopTimer();
                return;
            }

            // 进度
            int progressValue = currentIndex * 100 / qtList.size();
            // Integer percent of questions passed, e.g. index 3 of 20 gives 3*100/20 = 15; index
            // 20 of 20 gives 100.
            progressBar.setProgress(progressValue);
            percentText.setText("当前进度(" + currentIndex + "/" + qtList.size() + ")");

            // 显示"查看其他题目"和"提交"按钮
            if (currentIndex >= qtList.size()) {
                // After the last answer, the browser and submit buttons appear, option taps are
                // disabled, and the index is clamped to the last question so later lookups stay in
                // range.
                viewQtButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                optionAdapter.setClickEnabled(false);
                currentIndex = qtList.size() - 1;
                optionAdapter.notifyDataSetChanged();
                stopTimer();
                return;
            }

            // The options are rebuilt from the current question, and each option's selected flag
            // is recomputed from the stored answer code.
            optionList.clear();

            String userAnswer = ((HealthEntity) qtList.get(currentIndex)).getUserAnswer();  //用户答案
            for (int i = 0; i < ((HealthEntity) qtList.get(currentIndex)).getListOptions().size(); i++) {
                Test_Entity option = ((HealthEntity) qtList.get(currentIndex)).getListOptions().get(i);
                String code = option.getCode();

                // An empty stored answer leaves every option unselected.
                if (!TextUtils.isEmpty(userAnswer) && userAnswer.equals(code)) {
                    option.setSelect(true);
                } else {
                    option.setSelect(false);
                }

                optionList.add(optionList.size(), option);
            }

            // Re-enabled here, once the new question is displayed.
            optionsEnabled = true;
            optionAdapter.setClickEnabled(true);
            optionAdapter.notifyDataSetChanged();
            qtIndexText.setText(((HealthEntity) qtList.get(currentIndex)).getQtIndex());
            qtText.setText(((HealthEntity) qtList.get(currentIndex)).getQtName());
        } catch (Exception ex) {
            Logger.log("", ex.getLocalizedMessage());
        }
    }

    /**
     * 进入下一个问题
     */
    private void nextQuestion() {
        // Moving past the last question makes currentIndex equal the size, which
        // showCurrentQuestion treats as "all answered".
        currentIndex++;
        showCurrentQuestion();
    }

    /**
     * 恢复答案
     */
    private void restoreAnswers() {
        // Cache key built from the test id; the same pattern is used when saving and clearing.
        String questionId = "heartHealth/" + testId + "/0";
        String answers = AnswerCache.getAnswers(this, userId, questionId, "20210917", "MHT");

        // A cached string without a comma is ignored, as is an empty one.
        if (!TextUtils.isEmpty(answers) && answers.contains(",")) {
            String[] arrAnswers = answers.split(",");

            // 恢复答案
            if (qtList.size() == arrAnswers.length) {
                // Answers are restored by position, and only when their count matches the question
                // count.
                for (int i = 0; i < qtList.size(); i++) {
                    ((HealthEntity) qtList.get(i)).setUserAnswer(arrAnswers[i]);
                }
            }

            // 显示"提交"按钮
            if (arrAnswers.length == qtList.size()) {
                // Submit shows only if a failed-submit time is stored and more than 600 seconds
                // have passed, e.g. 601000 ms elapsed gives 601 > 600.
                long nowTick = System.currentTimeMillis();
                String submitTick = SubmitCache.getSubmitTime(this, testId);

                if (!TextUtils.isEmpty(submitTick) && NumberUtil.isNumeric(submitTick) && (nowTick - Long.parseLong(submitTick)) / 1000 > 600) {
                    submitButton.setVisibility(View.VISIBLE);
                    viewQtButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示选择题号的对话框
     */
    private void showIndexDialog()
    {
        // Any open index dialog is closed before a new one is built.
        if (indexDialog!= null && indexDialog.isShowing())
        {
            indexDialog.dismiss();
        }

        // Clamps the "all answered" index so the highlight marks the last question.
        if (currentIndex >= qtList.size()) {
            currentIndex = qtList.size() - 1;
        }

        // The selected flag on each question drives the highlight in the index grid.
        for (int i = 0; i < qtList.size(); i++)
        {
            ((HealthEntity) qtList.get(i)).setSelect(i == currentIndex);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.rst_tip_msg_dialog, null);
        RecyclerView indexRecycler = view.findViewById(R.id.recyclerViewDialog);
        indexRecycler.setNestedScrollingEnabled(false);
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText("题号选择");
        TextView tvClose = view.findViewById(R.id.txtClose);

        tvClose.setVisibility(View.VISIBLE);
        tvClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                indexDialog.dismiss();
            }
        });

        LinearLayout bottomLayout = view.findViewById(R.id.ll_bottom);
        bottomLayout.setVisibility(View.GONE);
        Button okButton = view.findViewById(R.id.positiveButton);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                indexDialog.dismiss();
            }
        });

        // Five columns per row in a vertical grid.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 5);
        ((GridLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        indexRecycler.setLayoutManager(layoutManager);
        indexAdapter = new IndexListAdapter(this, qtList);

        indexAdapter.setOnItemClickListener(new IndexListAdapter.IndexItemListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                try {
                    // Tapping a different number moves the highlight before the dialog closes.
                    if (position != currentIndex)
                    {
                        for (int i = 0; i < qtList.size(); i++)
                        {
                            ((HealthEntity) qtList.get(i)).setSelect(i == position);
                        }

                        indexAdapter.notifyDataSetChanged();
                    }

                    indexDialog.dismiss();
                    // Jumps when a different question is chosen; when the last question is
                    // current, the same number is also re-shown, which refreshes it.
                    if (currentIndex == qtList.size() - 1 || position != currentIndex)
                    {
                        currentIndex = position;
                        showCurrentQuestion();
                    }
                }
                catch (Exception ex) {
                    Logger.log("", ex.getLocalizedMessage());
                }

            }
        });

        indexRecycler.setAdapter(indexAdapter);
        // Runs after layout so the grid's width is known when spacing is computed.
        indexRecycler.post(() -> {
            int size = SpaceItemDecoration.dpToPx(60); // 宽度
            // Leftover width split over the four gaps between five 60 dp cells; e.g. width 1080 px
            // with 180 px cells gives (1080-900)/4 = 45 px. A negative result, when the cells
            // overflow, falls back to 4.
            int mid = (indexRecycler.getWidth() - 5 * size) / (5 - 1);
            if (mid < 0)
            {
                mid = 4;
            }

            mid = SpaceItemDecoration.pxToDp(mid);
            indexRecycler.addItemDecoration(new SpaceItemDecoration(mid));
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(HeartHealthQtActivity.this);
        builder.setView(view);
        builder.setCancelable(true);

        indexDialog = builder.create();
        indexDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        indexDialog.setCanceledOnTouchOutside(true);

        indexDialog.show();
    }

    /**
     * 加载题目信息
     */
    private void fetchBaseInfo() {
        try {
            JSONObject objReq = new JSONObject();

            // Request body carries the token, student id and publish id; fetchMhtInfo sends the
            // same three fields.
            objReq.put("tokenKey", TokenUtil.getToken(HeartHealthQtActivity.this));
            objReq.put("studentid", userId);
            objReq.put("publishid", testId);
            // Address comes from string resources; the second argument selects what the server
            // returns, here the question list.
            requestTask = new NetworkTask("http://" + getString(R.string.health_server_ip) + ":" + getString(R.string.health_server_port) + "/ashx/getbaseinfo.ashx", "mhttemplateinfo", objReq, "", 20);
            requestTask.setResultCallback(new NetworkTask.ResultCallback()
            {
                @Override
                public void onResult(String result)
                {
                    baseInfoResult = result;
                    Log.i("AAAA", "【qtListResult】" +baseInfoResult);
                    // Parsing is deferred to the handler; the callback only stores the body.
                    handler.sendEmptyMessage(MSG_BASE_INFO);
                }
            });
            requestTask.execute();
        }
        catch (Exception ex)
        {
            Logger.log("", ex.getLocalizedMessage());
        }
    }


    /**
     * 显示消息
     */
    private void showMessage(String message, int action, boolean showCancel)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(HeartHealthQtActivity.this);

        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which)
            {
                // MSG_FINISH closes the activity; MSG_CLEANUP resets the test; any other action
                // only closes the dialog.
                if (action == MSG_FINISH)
                {
                    finish();
                }
                else if (action == MSG_CLEANUP)
                {
                    // Clears every stored answer and returns to question 0 with both end buttons
                    // hidden, so the whole test is answered again.
                    viewQtButton.setVisibility(View.GONE);
                    answerBuilder.setLength(0);

                    for (int i = 0; i < qtList.size(); i++) {
                        ((HealthEntity) qtList.get(i)).setUserAnswer("");
                    }

                    currentIndex = 0;
                    submitButton.setVisibility(View.GONE);
                    showCurrentQuestion();
                }
            }

        });
        if (showCancel)
        {
            // The cancel button only closes the dialog.
            builder.setNegativeButton("取  消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 解析题目对象
     */
    private void parseQuestions() {
        try {
            // An empty response keeps the previous, initially empty, list, which the next check
            // turns into the "no test" message.
            if (!TextUtils.isEmpty(baseInfoResult)) {
                qtList = JsonParser2.parseQuestionList(baseInfoResult);
            }

            if (qtList.size() == 0) {
                showMessage("暂无测试量表,请稍后再试！", MSG_FINISH, false);
                return;
            }

            // Rules are requested only after questions exist, so onMhtInfoLoaded can restore
            // answers against a filled list.
            fetchMhtInfo();
        } catch (Exception ex) {
            Logger.log("", ex.getLocalizedMessage());
            showMessage("暂无测试量表,请稍后再试！", MSG_FINISH, false);
        }
    }

    /**
     * 处理mhtInfoResult
     */
    private void onMhtInfoLoaded() {
        try {
            // Hides the loading mask once both requests have returned, even if the rule response
            // is empty.
            maskLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(mhtInfoResult)) {
                ruleList = JsonParser2.parseRuleList(mhtInfoResult);
            }

            // Answers are restored before the first question is shown, so its option appears
            // pre-selected.
            restoreAnswers();
            showCurrentQuestion();
        } catch (Exception ex) {
            Logger.log("", ex.getLocalizedMessage());
        }
    }

    /**
     * 处理submitResult
     */
    private void onSubmitResult() {
        try {
            boolean cached = false;
            String message = "";
            if (!TextUtils.isEmpty(submitResult)) {
                message = JsonParser2.parseMessage(submitResult);
                // A message containing the word for success clears the failed-submit time and the
                // cached answers, returns RESULT_OK with result "ok", and closes.
                if (!TextUtils.isEmpty(message) && message.contains("成功")) {
                    cached = false;
                    SubmitCache.setSubmitTime(this, testId, "");
                    clearCache();
                    Intent intent = new Intent();
                    intent.putExtra("result", "ok");
                    setResult(RESULT_OK, intent);

                    finish();
                    return;
                } else if (!TextUtils.isEmpty(message) && message.contains("完成")) {
                    // A message containing the word for completed is shown as received and not
                    // cached.
                    cached = false;
                } else {
                    cached = true;
                }
            } else {
                // An empty response counts as a failed submit.
                cached = true;
            }

            // Failed answers are saved with the current time, which restoreAnswers later uses to
            // decide when to show submit again.
            if (cached) {
                cacheAnswers();
                long now = System.currentTimeMillis();
                SubmitCache.setSubmitTime(this, testId, "" + now);
            }

            // Failed or empty results replace the message with a fixed "cached, try later" notice;
            // either way the confirm button closes the activity.
            if (cached || TextUtils.isEmpty(message)) {
                message = "提交失败，已缓存到本地,请稍后再试";
            }

            showMessage(message, MSG_FINISH, false);
        } catch (Exception ex) {
            Logger.log("", ex.getLocalizedMessage());
        }
    }

    /**
     * 提交答案
     */
    private void submitAnswers() {
        try {
            // Counts are zeroed first so repeated submits do not add on top of earlier totals.
            for (Object rule : ruleList) {
                ((HealthEntity) rule).setCount(0);
            }
            /**
             * 问卷类型
             */
            String qtType = "";

            // The questionnaire type is read from the first rule; with no rules it stays empty and
            // no type-specific data is built.
            if (ruleList.size() > 0) {
                qtType = ((HealthEntity) ruleList.get(0)).getQtType();
            }

            StringBuilder sbDatalist = new StringBuilder();
            answerBuilder.setLength(0);
            // answerBuilder joins every answer in question order, e.g. answers 1, 2, 1 give
            // "1,2,1".
            for (int i = 0; i < qtList.size(); i++) {
                if (answerBuilder.length() > 0) {
                    answerBuilder.append(",");
                }

                String ans = ((HealthEntity) qtList.get(i)).getUserAnswer();
                answerBuilder.append(ans);

                // For this type the datalist holds each answer with a "|no" suffix, e.g.
                // "1|no,2|no,1|no".
                if (qtType.equals("CESDC")) {
                    if (sbDatalist.length() > 0) {
                        sbDatalist.append(",");
                    }
                    sbDatalist.append(ans + "|no");
                }
            }

            /**
             * MHT 问卷结果
             */
            if (qtType.equals("MHT") && ruleList.size() > 0) {
                // Each question is assigned to the first rule whose comma-separated index list
                // contains its qtIndex; an answer of "1" adds one to that rule's count.
                for (int i = 0; i < qtList.size(); i++) {
                    boolean isFound = false;
                    String qid = ((HealthEntity) qtList.get(i)).getQtIndex();
                    String ans = ((HealthEntity) qtList.get(i)).getUserAnswer();
                    for (int j = 0; j < ruleList.size() && !isFound; j++) {
                        String ruleIndex = ((HealthEntity) ruleList.get(j)).getRuleIndex();
                        if (!TextUtils.isEmpty(ruleIndex)) {
                            String[] arrRuleIndex = ruleIndex.split(",");
                            for (int k = 0; k < arrRuleIndex.length; k++) {
                                if (qid.equals(arrRuleIndex[k])) {
                                    isFound = true;
                                    if (ans.equals("1")) {
                                        int count = ((HealthEntity) ruleList.get(j)).getCount();
                                        ((HealthEntity) ruleList.get(j)).setCount(count + 1);

                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // The datalist then carries one "count|no" entry per rule, in rule order.
                for (int i = 0; i < ruleList.size(); i++) {
                    if (sbDatalist.length() > 0) {
                        sbDatalist.append(",");
                    }
                    sbDatalist.append(((HealthEntity) ruleList.get(i)).getCount() + "|no");
                }

                /**
                 * 特判,最后一个规则
                 */
                if (((HealthEntity) ruleList.get(ruleList.size() - 1)).getListRule().size() == 1) {
                    // When the last rule holds a single condition, its number is compared with
                    // that rule's count; a condition containing several of >, < and = is met if
                    // any of them holds.
                    String rule = ((HealthEntity) ruleList.get(ruleList.size() - 1)).getListRule().get(0);
                    int count = ((HealthEntity) ruleList.get(ruleList.size() - 1)).getCount();
                    boolean should = false;
                    String sNumber = RuleUtil.extractNumber(rule);

                    if (!TextUtils.isEmpty(sNumber) && NumberUtil.isNumeric(sNumber)) {
                        int number = Integer.parseInt(sNumber);

                        // Example: condition ">7" with count 8 marks the test invalid; "=0" with
                        // count 0 does too.
                        if (rule.contains(">")) {
                            if (count > number) {
                                should = true;
                            }
                        }
                        if (rule.contains("<")) {
                            if (count < number) {
                                should = true;
                            }
                        }
                        if (rule.contains("=")) {
                            if (count == number) {
                                should = true;
                            }
                        }
                    }

                    // An invalid result offers only the restart dialog and nothing is sent.
                    if (should) {
                        showMessage("作答无效 请重新开始", MSG_CLEANUP, false);
                        return;
                    }

                }
            }




            /*
             * Kutcher 问卷结果
             */
            if (qtType.equals("Kutcher") && ruleList.size() > 0) {
                // Same question-to-rule matching as above, but each answer is parsed as an integer
                // and summed, e.g. answers 2 and 3 on one rule give 5.
                for (int l = 0; l < qtList.size(); l++) {
                    boolean isFound = false;
                    String qid = ((HealthEntity) qtList.get(l)).getQtIndex();
                    String ans = ((HealthEntity) qtList.get(l)).getUserAnswer();
                    for (int j = 0; j < ruleList.size() && !isFound; j++) {
                        String ruleIndex = ((HealthEntity) ruleList.get(j)).getRuleIndex();
                        if (!TextUtils.isEmpty(ruleIndex)) {
                            String[] arrRuleIndex = ruleIndex.split(",");
                            for (int k = 0; k < arrRuleIndex.length; k++) {
                                if (qid.equals(arrRuleIndex[k])) {
                                    isFound = true;

                                    int count = ((HealthEntity) ruleList.get(j)).getCount();
                                    ((HealthEntity) ruleList.get(j)).setCount(count + Integer.parseInt(ans));
                                    break;
                                }
                            }
                        }
                    }
                }

                // One "sum|no" entry per rule, in rule order.
                for (int i = 0; i < ruleList.size(); i++) {
                    if (sbDatalist.length() > 0) {
                        sbDatalist.append(",");
                    }
                    sbDatalist.append(((HealthEntity) ruleList.get(i)).getCount() + "|no");
                }
            }

            /*
             * 所有答案相同为无效问卷
             */
            boolean isSame = true;
            // qtList is non-empty here because parseQuestions stops on an empty list; if every
            // answer equals the first, the test is rejected and restarted.
            String ans = ((HealthEntity) qtList.get(0)).getUserAnswer();
            for (int i = 1; i < qtList.size() && isSame; i++) {
                if (!ans.equals(((HealthEntity) qtList.get(i)).getUserAnswer())) {
                    isSame = false;
                }
            }
            if (isSame) {
                showMessage("作答无效 请重新开始", MSG_CLEANUP, false);
                return;
            }

            if (sbDatalist.length() == 0) {
                Log.i("AAAA", "datalist is empty !");
            }

            // 提交资源
            JSONObject objRequest = new JSONObject();
            // datalist carries the type-specific scores and datalist1 the raw comma-joined
            // answers.
            objRequest.put("tokenKey", TokenUtil.getToken(HeartHealthQtActivity.this));
            objRequest.put("pid", testId);
            objRequest.put("studentid", userId);
            objRequest.put("datalist", sbDatalist.toString());
            objRequest.put("datalist1", answerBuilder.toString());
            // 日志中不输出令牌
            JSONObject logObject = new JSONObject(objRequest.toString());
            logObject.remove("tokenKey");
            Log.i("AAAA", "【提交】" + logObject.toString());

            // Same server as the loads but the submit endpoint; the result returns through the
            // handler to onSubmitResult.
            requestTask = new NetworkTask("http://" + getString(R.string.health_server_ip) + ":" + getString(R.string.health_server_port) + "/ashx/submitdata.ashx", "MHT", objRequest, "", 20);

            requestTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    submitResult = result;
                    handler.sendEmptyMessage(MSG_SUBMIT_RESULT);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            Logger.log("", ex.getLocalizedMessage());
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Clears the cached answers for this student and test after a successful submit.
        String questionId = "heartHealth/" + testId + "/0";
        AnswerCache.clearAnswers(this, userId, questionId, "20210917", "MHT");
    }

    /**
     * 加载题目规则信息
     */
    private void fetchMhtInfo() {
        try {
            JSONObject objReq = new JSONObject();

            objReq.put("tokenKey", TokenUtil.getToken(HeartHealthQtActivity.this));
            objReq.put("studentid", userId);
            objReq.put("publishid", testId);
            // Same endpoint as fetchBaseInfo, but a different second argument, which selects the
            // scoring rules instead of the questions.
            requestTask = new NetworkTask("http://" + getString(R.string.health_server_ip) + ":" + getString(R.string.health_server_port) + "/ashx/getbaseinfo.ashx", "fmhttemplateinfo", objReq, "", 20);
            requestTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    mhtInfoResult = result;
                    handler.sendEmptyMessage(MSG_MHT_INFO);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            Logger.log("", ex.getLocalizedMessage());
        }
    }

    /**
     * 缓存答案
     */
    private void cacheAnswers() {
        int result = -1;
        String questionId = "heartHealth/" + testId + "/0";
        // Saves the answers joined during the last submit, under a question id built like the one
        // restoreAnswers reads.
        String sResult = AnswerCache.saveAnswers(this, "20210917", userId, questionId, "MHT", answerBuilder.toString());
        if (TextUtils.isEmpty(sResult) && sResult.equals("CACHE_SUCCESS")) {
            result = 1;
        } else if (sResult.equals("ALREADY_CACHED")) {
            result = 0;
        } else {
            result = -1;
        }

    }
}
