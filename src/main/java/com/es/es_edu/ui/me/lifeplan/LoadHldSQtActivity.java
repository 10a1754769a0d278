/*
 * Runs a two-choice questionnaire: loadDatas fetches the question list for titleId, showQuestion
 * displays one question at a time, and each A or B tap records that question's index in yesOpts or
 * noOpts before moving on. After the last answer both buttons are disabled and saveTestRes posts
 * the two comma-joined lists along with code. Network callbacks never touch views; they send codes
 * 11 to 14 to handler, which runs on the thread that built the activity and shows a toast, a
 * question or the report page.
 */
package com.es.es_edu.ui.me.lifeplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.CareerPlanQuestionEntity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import parser.QuestionParser;

import q2.UserSession;

import b3.TokenUtil;

import org.json.JSONObject;

public class LoadHldSQtActivity extends AppCompatActivity {

    private Button btnBack;
    private TextView indexView, percentView, titleView;
    private RadioButton radioA, radioB;
    private ProgressBar progressBar;
    private UserSession userInfo = null;

    /**
     * Read from the launching Intent in onCreate and sent with both the load and the save request.
     */
    private String titleId = "";
    /**
     * Zero-based position of the next unanswered question; it equals questions.size() once every
     * question is answered, which blocks further taps.
     */
    private int currentIndex = 0;
    /**
     * Comma-joined question indexes answered with A, e.g. taps on questions "1" and "3" give
     * "1,3"; noOpts does the same for B.
     */
    private StringBuilder yesOpts = null;
    private StringBuilder noOpts = null;
    /**
     * Raw list whose elements are cast to CareerPlanQuestionEntity; it is replaced by the parser
     * result when loading succeeds.
     */
    private List questions = null;
    private String code = "";
    /**
     * Server reply to the save request, passed on to the report page.
     */
    private String reportUrl = "";

    /**
     * 返回上一页面
     */
    private void back() {
        // Result code 200 with result=success is set even when the user abandons the test, because
        // every exit path goes through here.
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        setResult(200, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is intercepted, so holding the key does not stack several
        // confirmation dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showDropTestWarn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_hld_sqt);
        // 添加到Activity栈中管理
        ActivityCollector.getInstance().add(this);

        titleId = this.getIntent().getStringExtra("titleId");
        code = this.getIntent().getStringExtra("code");
        userInfo = new UserSession(this);
        questions = new ArrayList();
        yesOpts = new StringBuilder();
        noOpts = new StringBuilder();

        // 事件,控件绑定
        this.btnBack = (Button) this.findViewById(R.id.btnBack);
        this.indexView = (TextView) this.findViewById(R.id.txtIndex);
        this.titleView = (TextView) this.findViewById(R.id.txtTitle);
        this.percentView = (TextView) this.findViewById(R.id.txtPercent);
        this.radioA = (RadioButton) this.findViewById(R.id.radioA);
        this.radioB = (RadioButton) this.findViewById(R.id.radioB);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Before the questions arrive the list is empty, so the size guard below makes early taps
        // do nothing.
        this.radioA.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Also stops a second tap after the last answer from indexing past the end or
                // saving twice.
                if (currentIndex >= questions.size()) {
                    return;
                }
                if (yesOpts.length() > 0) {
                    yesOpts.append(",");
                }
                yesOpts.append(((CareerPlanQuestionEntity) questions.get(currentIndex)).getQuestionIndex());
                currentIndex++;
                // On the final answer the bar is set to 100 here, because showQuestion is not
                // called again; e.g. 12 of 12 gives 12*100/12 = 100.
                if (currentIndex == questions.size()) {
                    radioA.setEnabled(false);
                    radioB.setEnabled(false);
                    double percent = ((double) (currentIndex) * 100.0f) / (double) questions.size();
                    progressBar.setProgress((int) percent);
                    saveTestRes();
                } else {
                    showQuestion(currentIndex);
                }
            }
        });
        // Mirrors the A handler but records the index in noOpts.
        this.radioB.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (currentIndex >= questions.size()) {
                    return;
                }
                if (noOpts.length() > 0) {
                    noOpts.append(",");
                }
                noOpts.append(((CareerPlanQuestionEntity) questions.get(currentIndex)).getQuestionIndex());
                currentIndex++;
                if (currentIndex == questions.size()) {
                    radioA.setEnabled(false);
                    radioB.setEnabled(false);
                    double percent = ((double) (currentIndex) * 100.0f) / (double) questions.size();
                    progressBar.setProgress((int) percent);
                    saveTestRes();
                } else {
                    showQuestion(currentIndex);
                }
            }
        });
        this.btnBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                showDropTestWarn();
            }
        });
        this.progressBar.setMax(100);
        // 获取数据
        loadDatas();
    }

    /**
     * 加载题目
     */
    private void loadDatas() {
        try {
            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getToken(this));
            params.put("userId", userInfo.getUserId());
            params.put("titleId", titleId);

            String apiUrl = userInfo.getServerUrl() + "/ESEduMobileURL/MyZone/CareerPlan.ashx";
            ApiRequest req = new ApiRequest(apiUrl, "getTestQuestionList",
                    params, "Children");
            // 监控回调
            req.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String res) {
                    try {

                        // An empty reply and a parse failure both lead to code 11; a parsed but
                        // empty list leads to code 13, and both show the same busy toast.
                        if (TextUtils.isEmpty(res)) {
                            handler.sendEmptyMessage(11);
                            return;
                        }

                        questions = QuestionParser.parse(res, titleId);
                        if (questions.size() > 0) {
                            // Resetting to zero makes the first question show even if a previous
                            // list had been partly answered.
                            currentIndex = 0;
                            handler.sendEmptyMessage(12);
                        } else {
                            handler.sendEmptyMessage(13);
                        }

                    } catch (Exception ex) {
                        Logger.logError("", String.valueOf(ex.getLocalizedMessage()));
                        handler.sendEmptyMessage(11);
                    }
                }
            });
            // 执行
            req.execute();

        } catch (Exception ex) {
            // Only failures while building or sending the request reach here; nothing is shown to
            // the user in that case.
            Logger.logError("", ex.getLocalizedMessage());
        }
    }

    /**
     * 显示问题
     */
    private void showQuestion(int index) {
        int total = questions.size();
        titleView.setText(((CareerPlanQuestionEntity) questions.get(index)).getName());
        indexView.setText(((CareerPlanQuestionEntity) questions.get(index)).getQuestionIndex());
        // The counter shows how many are done, not the question number: index 3 of 12 shows "3 /
        // 12" and the bar reaches 3*100/12 = 25.
        percentView.setText(String.format(Locale.getDefault(), "%d / %d", index, total));
        // Both buttons are unchecked so the choice for the previous question does not stay
        // selected.
        radioA.setChecked(false);
        radioB.setChecked(false);
        double percent = ((double) index * 100.0f) / (double) total;
        progressBar.setProgress((int) percent);
    }

    /**
     * 保存答题结果
     */
    private void saveTestRes() {
        // Called once, after the final answer; the buttons stay disabled, so if the request fails
        // the user can only leave through the back dialog.
        Log.i("KKKK", "YES:" + yesOpts.toString() + ",NO:" + noOpts.toString());
        try {

            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getToken(this));
            params.put("userId", userInfo.getUserId());
            params.put("titleId", titleId);
            params.put("code", code);
            params.put("yesOpt", yesOpts.toString());
            params.put("noOpt", noOpts.toString());

            String apiUrl = userInfo.getServerUrl() + "/ESEduMobileURL/MyZone/CareerPlan.ashx";
            ApiRequest req = new ApiRequest(apiUrl, "saveTestRes", params,
                    "Children");
            // 监控回调
            req.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String res) {
                    try {

                        // Any non-empty reply is taken as the report address without further
                        // checks.
                        if (TextUtils.isEmpty(res)) {
                            handler.sendEmptyMessage(11);
                            return;
                        }

                        reportUrl = res;
                        handler.sendEmptyMessage(14);

                    } catch (Exception ex) {
                        // An exception here is only logged, so no toast appears and the page stays
                        // on the finished question.
                        Logger.logError("", ex.getLocalizedMessage());
                    }
                }
            });
            // 执行
            req.execute();

        } catch (Exception ex) {
            Logger.logError("", ex.getLocalizedMessage());
        }
    }

    /**
     * 提示放弃测评
     */
    private void showDropTestWarn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_drop_life_pan_test);
        // Confirming leaves through back(), which returns result 200 to the caller and discards
        // the answers; cancelling just closes the dialog.
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                back();
            }
        });
        // 取消
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 显示对话框
        builder.create().show();
    }

    // 消息处理
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11: // 无返回
                case 13: // 无题目
                    Toast.makeText(LoadHldSQtActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                    break;

                case 12: // 有题目
                    showQuestion(currentIndex);
                    break;

                case 14: // 有报告路径
                    Intent intent = new Intent(LoadHldSQtActivity.this, LifePlanReportActivity.class);
                    intent.putExtra("reportUrl", reportUrl);
                    startActivity(intent); // 跳转
                    // Finishing after opening the report keeps this page out of the back stack, so
                    // returning from the report does not land on a finished test.
                    LoadHldSQtActivity.this.finish(); // 结束当前
                    break;
            }
            return false;
        }
    });
}
