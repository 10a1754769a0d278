/*
 * Runs a paired-option personality questionnaire: it fetches questions for the given titleId from
 * the server, shows them one at a time, and adds the chosen scores into eight running MBTI letter
 * totals. Network callbacks never touch views directly; they post message codes to handler, which
 * updates the UI, shows the current question or opens the report screen. Each submit click first
 * records the selection for currentIndex, then advances. After the last question it locks the
 * inputs and posts the totals. The server answers with a report URL, which is handed to
 * LifePlanReportActivity before this screen closes.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.CareerPlanMBTIAsw;
import com.es.es_edu.entity.CareerPlanQuestionEntity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import b3.TokenUtil;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import q2.UserSession;

import parser.QuestionParser;

import org.json.JSONObject;

/*
 * 功    能: 加载多项选择题
 */
public class LoadMBTICQtActivity extends AppCompatActivity {

    //Handler消息常量
    private static final int MSG_NO_DATE = 11;              //无数据
    /**
     * Codes 11 and 13 share one handler branch: a failed or empty load and an empty question list
     * give the same toast and the same disabled submit button.
     */
    private static final int MSG_LOAD_DATE = 12;            //加载数据
    private static final int MSG_QE_LOAD_END = 13;          //问题加载结束
    /**
     * Posted only after the save request returns a non-empty body, which by then is already stored
     * in reportUrl.
     */
    private static final int MSG_BUS_LOAD_END = 14;         //业务数据结束

    //头部
    private Button backButton, submitButton;                         //返回按钮,提交按钮
    /**
     * indexView shows the question's own index text from the entity, not currentIndex.
     */
    private TextView indexView, titleView;                  //问题序号，标题
    private ProgressBar progressBar;                        //进度条
    /**
     * percentView shows how many questions are done out of the total, while progressBar shows the
     * same ratio on a 0 to 100 scale.
     */
    private TextView percentView;                           //进度提示

    //问题选项
    private TextView optionAView, optionBView;              //选项A，选项B

    //加载答案
    private RadioGroup groupA, groupB;              // 单选组
    /**
     * Twelve scale buttons, six per option. The label text of each button is parsed as its integer
     * score. A-side index k is mirrored to B-side index 5 - k, so the two picks always have
     * indices that add up to 5.
     */
    private RadioButton radioA0Button, radioA1Button, radioA2Button;
    private RadioButton radioA3Button, radioA4Button, radioA5Button;
    private RadioButton radioB0Button, radioB1Button, radioB2Button;
    private RadioButton radioB3Button, radioB4Button, radioB5Button;

    //变量
    private String titleId = "";                           //标题ID
    /**
     * Sent to the server only in saveTestResult; it is never read here.
     */
    private String code = "";
    /**
     * Filled from the raw body of the save response and forwarded to the report screen.
     */
    private String reportUrl = "";                          //职业报表地址

    //问题变量
    private int currentIndex = 0;                           //当前索引
    private UserSession session = null;                     //用户配置
    /**
     * Raw List whose items are cast to CareerPlanQuestionEntity on every read. The load callback
     * replaces it with the parser's result.
     */
    private List questions = null;
    /**
     * Totals build up across every answered question and are never reset here, so one instance
     * covers exactly one full run of the test.
     */
    private CareerPlanMBTIAsw mbtiScore = null;                        //MBTI分数

    //消息处理
    private final Handler handler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that built the activity, so all view changes made from
        // network results happen here.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NO_DATE:
                case MSG_QE_LOAD_END: {
                    Toast.makeText(LoadMBTICQtActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                    // Disabling submit keeps recordSelectedScores from calling questions.get on an
                    // index that has no question.
                    submitButton.setEnabled(false);
                }
                break;
                case MSG_LOAD_DATE: {
                    submitButton.setEnabled(true);
                    // The load callback has already set currentIndex to 0, so this shows the first
                    // question.
                    showQuestion(currentIndex);
                }
                break;
                case MSG_BUS_LOAD_END: {
                    Intent intent = new Intent(LoadMBTICQtActivity.this, LifePlanReportActivity.class);
                    intent.putExtra("reportUrl", reportUrl);
                    startActivity(intent);
                    // Finishing here means the back action from the report skips the completed
                    // questionnaire.
                    LoadMBTICQtActivity.this.finish();
                }
                break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which the plain
            // Handler class leaves empty.
            return false;
        }
    });

    //事件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //创建
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_mbticqt);
        ActivityCollector.getInstance().addActivity(this);
        // getStringExtra returns null when the extra is missing, which replaces the "" default.
        // JSONObject.put with a null value then drops the key from the request.
        titleId = getIntent().getStringExtra("titleId");
        code = getIntent().getStringExtra("code");
        session = new UserSession(this);
        // An empty placeholder, so questions.size() is 0 until the server data arrives.
        questions = new ArrayList<CareerPlanQuestionEntity>();
        mbtiScore = new CareerPlanMBTIAsw();
        backButton = (Button) findViewById(R.id.btnBack);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        indexView = (TextView) findViewById(R.id.txtIndex);
        titleView = (TextView) findViewById(R.id.txtTitle);
        optionAView = (TextView) findViewById(R.id.txtOptA);
        optionBView = (TextView) findViewById(R.id.txtOptB);
        percentView = (TextView) findViewById(R.id.txtPercent);
        groupA = (RadioGroup) findViewById(R.id.radioGroupA);
        groupB = (RadioGroup) findViewById(R.id.radioGroupB);
        radioA0Button = (RadioButton) findViewById(R.id.radioA0);
        radioA1Button = (RadioButton) findViewById(R.id.radioA1);
        radioA2Button = (RadioButton) findViewById(R.id.radioA2);
        radioA3Button = (RadioButton) findViewById(R.id.radioA3);
        radioA4Button = (RadioButton) findViewById(R.id.radioA4);
        radioA5Button = (RadioButton) findViewById(R.id.radioA5);
        radioB0Button = (RadioButton) findViewById(R.id.radioB0);
        radioB1Button = (RadioButton) findViewById(R.id.radioB1);
        radioB2Button = (RadioButton) findViewById(R.id.radioB2);
        radioB3Button = (RadioButton) findViewById(R.id.radioB3);
        radioB4Button = (RadioButton) findViewById(R.id.radioB4);
        radioB5Button = (RadioButton) findViewById(R.id.radioB5);

        //设置按钮
        radioA0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: checking A2 (index 2) checks B3 (index 5 - 2). This is a click
                // listener, so the setChecked call does not start the mirror listener and the
                // pairing does not loop.
                if (radioA0Button.isChecked())
                    radioB5Button.setChecked(true);
            }
        });
        radioA1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioA1Button.isChecked())
                    radioB4Button.setChecked(true);
            }
        });
        radioA2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioA2Button.isChecked())
                    radioB3Button.setChecked(true);
            }
        });
        radioA3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioA3Button.isChecked())
                    radioB2Button.setChecked(true);
            }
        });
        radioA4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioA4Button.isChecked())
                    radioB1Button.setChecked(true);
            }
        });
        radioA5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioA5Button.isChecked())
                    radioB0Button.setChecked(true);
            }
        });
        radioB0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The B side mirrors back the same way, so picking in either group fills both
                // groups and recordSelectedScores sees two selections.
                if (radioB0Button.isChecked())
                    radioA5Button.setChecked(true);
            }
        });
        radioB1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioB1Button.isChecked())
                    radioA4Button.setChecked(true);
            }
        });
        radioB2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioB2Button.isChecked())
                    radioA3Button.setChecked(true);
            }
        });
        radioB3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioB3Button.isChecked())
                    radioA2Button.setChecked(true);
            }
        });
        radioB4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioB4Button.isChecked())
                    radioA1Button.setChecked(true);
            }
        });
        radioB5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioB5Button.isChecked())
                    radioA0Button.setChecked(true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button and the hardware back key share one confirmation
                // dialog.
                showExitDialog();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: recordSelectedScores reads questions.get(currentIndex), so the
                // score must be recorded before the increment. If nothing is selected, the index
                // stays put and only a toast appears.
                if (recordSelectedScores()) {
                    currentIndex++;
                    if (currentIndex < questions.size()) {    //是否做完？
                        showQuestion(currentIndex);
                    } else {    //将数据保存到服务器
                        // Every input is disabled before the save request, so no more clicks can
                        // add scores or send a second save while it is pending.
                        radioA0Button.setEnabled(false);
                        radioA1Button.setEnabled(false);
                        radioA2Button.setEnabled(false);
                        radioA3Button.setEnabled(false);
                        radioA4Button.setEnabled(false);
                        radioA5Button.setEnabled(false);
                        radioB0Button.setEnabled(false);
                        radioB1Button.setEnabled(false);
                        radioB2Button.setEnabled(false);
                        radioB3Button.setEnabled(false);
                        radioB4Button.setEnabled(false);
                        radioB5Button.setEnabled(false);
                        submitButton.setEnabled(false);

                        // Here currentIndex equals questions.size(), so the integer result is
                        // exactly 100 (for example 20 * 100 / 20).
                        double percent = currentIndex * 100 / questions.size();
                        progressBar.setProgress((int) percent);
                        saveTestResult();
                    }
                } else {
                    Toast.makeText(LoadMBTICQtActivity.this, "请选择您的答案!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //设置
        progressBar.setMax(100);
        // Loading starts only after all the listeners are wired. Until MSG_LOAD_DATE arrives, no
        // question is shown.
        loadQuestions();
    }

    /*
     * function:    加载问题
     * */
    private void loadQuestions() {
        try {
            // Any exception while building or sending the request ends in MSG_NO_DATE, the same
            // path as an empty reply.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenKey", TokenUtil.getTokenKey(this));
            jsonObject.put("userId", session.getUserId());
            jsonObject.put("titleId", titleId);
            final String url = session.getServerUrl() + "/ESEduMobileURL/MyZone/CareerPlan.ashx";
            ApiRequest apiRequest = new ApiRequest(url, "getTestQuestionList", jsonObject, "Children");
            apiRequest.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        if (TextUtils.isEmpty(response)) {
                            handler.sendEmptyMessage(MSG_NO_DATE);
                            return;
                        }
                        // The parser gets titleId along with the body, and its list fully replaces
                        // the empty placeholder.
                        questions = QuestionParser.parseQuestions(response, titleId);
                        if (questions.size() > 0) {
                            // Resetting to 0 here means the handler's showQuestion(currentIndex)
                            // always starts at the first question after a load.
                            currentIndex = 0;
                            handler.sendEmptyMessage(MSG_LOAD_DATE);
                        } else {
                            handler.sendEmptyMessage(MSG_QE_LOAD_END);
                        }
                    } catch (Exception ex) {
                        // getLocalizedMessage may return null, and String.valueOf turns that into
                        // the text "null" before it is logged.
                        Logger.d("", String.valueOf(ex.getLocalizedMessage()));
                        handler.sendEmptyMessage(MSG_NO_DATE);
                    }
                }
            });
            apiRequest.execute();
        } catch (Exception ex) {
            Logger.d("", String.valueOf(ex.getLocalizedMessage()));
            handler.sendEmptyMessage(MSG_NO_DATE);
        }
    }


    /*
     * function:    显示退出对话框
     * */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        // Both buttons dismiss the dialog, but only the positive one leaves the test. Scores
        // entered so far are dropped, since nothing is saved on that path.
        builder.setMessage(R.string.config_drop_life_pan_test);
        //确定
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leaving through the dialog also reports result code 200 with result=success to
                // the calling activity.
                finishWithSuccess();
            }
        });
        //取消
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*
     * function:    监听回退事件
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first press, so holding the key down does not
        // stack several dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            showExitDialog();
            // Returning true consumes the key, so the default back action does not close the
            // activity without the dialog.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    //显示问题
    private void showQuestion(int index) {
        // Clearing both groups stops the previous answer from carrying over. clearCheck does not
        // raise the click listeners, so the mirroring is not triggered.
        groupA.clearCheck();
        groupB.clearCheck();
        int total = questions.size();
        // The label changes only on the last question. Indexes only go up, so there is no path
        // that needs to change it back.
        if (index == total - 1) {
            submitButton.setText("提交");
        }

        // Integer division happens before the widening to double. For example, index 1 of 3 gives
        // 100 / 3 = 33, so the bar shows 33 rather than 33.33.
        double percent = index * 100 / total;
        progressBar.setProgress((int) (percent));
        indexView.setText(((CareerPlanQuestionEntity) questions.get(index)).getQuestionIndex());
        titleView.setText(((CareerPlanQuestionEntity) questions.get(index)).getName());
        optionAView.setText(((CareerPlanQuestionEntity) questions.get(index)).getOptionA());
        optionBView.setText(((CareerPlanQuestionEntity) questions.get(index)).getOptionB());
        // The count shows questions already answered, so the first question reads 0 / total and
        // the last reads total - 1 / total.
        percentView.setText(String.format(Locale.getDefault(), "已完成:%d / %d", index, total));
    }

    //提交考试结果
    private void saveTestResult() {
        int e = mbtiScore.getE_Score();
        int i = mbtiScore.getI_Score();
        int s = mbtiScore.getS_Score();
        int n = mbtiScore.getN_Score();
        int t = mbtiScore.getT_Score();
        int f = mbtiScore.getF_Score();
        int j = mbtiScore.getJ_Score();
        int p = mbtiScore.getP_Score();
        Log.i("KKKK", String.format(Locale.getDefault(), "E:%d,I:%d,S:%d,N:%d,T:%d,F:%d,J:%d,P:%d", e, i, s, n, t, f, j, p));
        // Any exception while building the request is only logged. No message is posted, so the
        // inputs stay disabled and back is the only way out.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenKey", TokenUtil.getTokenKey(this));
            jsonObject.put("userId", session.getUserId());
            jsonObject.put("code", code);
            jsonObject.put("titleId", titleId);
            // The eight totals go as a nested object under scoreJson, keyed by single letters.
            JSONObject scoreJson = new JSONObject();
            scoreJson.put("E", mbtiScore.getE_Score());
            scoreJson.put("I", mbtiScore.getI_Score());
            scoreJson.put("S", mbtiScore.getS_Score());
            scoreJson.put("N", mbtiScore.getN_Score());
            scoreJson.put("T", mbtiScore.getT_Score());
            scoreJson.put("F", mbtiScore.getF_Score());
            scoreJson.put("J", mbtiScore.getJ_Score());
            scoreJson.put("P", mbtiScore.getP_Score());
            jsonObject.put("scoreJson", scoreJson);
            final String url = session.getServerUrl() + "/ESEduMobileURL/MyZone/CareerPlan.ashx";
            // Uses the same endpoint as the question load, but with the saveTestRes action.
            ApiRequest apiRequest = new ApiRequest(url, "saveTestRes", jsonObject, "Children");
            apiRequest.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        // An empty reply reuses the no-data branch: a toast appears and submit
                        // stays disabled. The radio buttons were already disabled, so the answers
                        // cannot be sent again.
                        if (TextUtils.isEmpty(response)) {
                            handler.sendEmptyMessage(MSG_NO_DATE);
                            return;
                        }
                        // The whole response body is used as the report address, with no parsing.
                        reportUrl = response;
                        handler.sendEmptyMessage(MSG_BUS_LOAD_END);
                    } catch (Exception ex) {
                        Logger.d("", ex.getLocalizedMessage());
                    }
                }
            });
            apiRequest.execute();
        } catch (Exception ex) {
            Logger.d("", ex.getLocalizedMessage());
        }
    }

    //根据选择加分
    private boolean recordSelectedScores() {
        boolean ret = false;
        // getCheckedRadioButtonId returns -1 while a group has no selection, and then this method
        // returns false without changing any score.
        int buttonANo = groupA.getCheckedRadioButtonId();
        int buttonBNo = groupB.getCheckedRadioButtonId();
        if (buttonANo != -1 && buttonBNo != -1) {
            RadioButton buttonA = (RadioButton) findViewById(buttonANo);
            RadioButton buttonB = (RadioButton) findViewById(buttonBNo);
            // Each checked button's label must be plain integer text. Its value is the amount
            // added to the letter that the option's tag names.
            int scoreA = Integer.parseInt(buttonA.getText().toString());
            int scoreB = Integer.parseInt(buttonB.getText().toString());
            String tagA = ((CareerPlanQuestionEntity) questions.get(currentIndex)).getOptionATag();
            // Tags are matched exactly against the eight letters E, I, S, N, T, F, J, P. Any other
            // tag adds nothing for that option.
            String tagB = ((CareerPlanQuestionEntity) questions.get(currentIndex)).getOptionBTag();
            //加分
            if (tagA.equals("E"))
                mbtiScore.setE_Score(mbtiScore.getE_Score() + scoreA);
            else if (tagA.equals("I"))
                mbtiScore.setI_Score(mbtiScore.getI_Score() + scoreA);
            else if (tagA.equals("S"))
                mbtiScore.setS_Score(mbtiScore.getS_Score() + scoreA);
            else if (tagA.equals("N"))
                mbtiScore.setN_Score(mbtiScore.getN_Score() + scoreA);
            else if (tagA.equals("T"))
                mbtiScore.setT_Score(mbtiScore.getT_Score() + scoreA);
            else if (tagA.equals("F"))
                mbtiScore.setF_Score(mbtiScore.getF_Score() + scoreA);
            else if (tagA.equals("J"))
                mbtiScore.setJ_Score(mbtiScore.getJ_Score() + scoreA);
            else if (tagA.equals("P"))
                mbtiScore.setP_Score(mbtiScore.getP_Score() + scoreA);
            // The B tag is checked on its own. If both options carry the same letter, that total
            // gets scoreA + scoreB.
            if (tagB.equals("E"))
                mbtiScore.setE_Score(mbtiScore.getE_Score() + scoreB);
            else if (tagB.equals("I"))
                mbtiScore.setI_Score(mbtiScore.getI_Score() + scoreB);
            else if (tagB.equals("S"))
                mbtiScore.setS_Score(mbtiScore.getS_Score() + scoreB);
            else if (tagB.equals("N"))
                mbtiScore.setN_Score(mbtiScore.getN_Score() + scoreB);
            else if (tagB.equals("T"))
                mbtiScore.setT_Score(mbtiScore.getT_Score() + scoreB);
            else if (tagB.equals("F"))
                mbtiScore.setF_Score(mbtiScore.getF_Score() + scoreB);
            else if (tagB.equals("J"))
                mbtiScore.setJ_Score(mbtiScore.getJ_Score() + scoreB);
            else if (tagB.equals("P"))
                mbtiScore.setP_Score(mbtiScore.getP_Score() + scoreB);
            // true means both groups had a selection and the scores were added. The caller treats
            // this as permission to advance.
            ret = true;
        }
        return ret;
    }


    /*
     * function:    成功返回
     * */
    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        // 200 is used as a custom result code rather than RESULT_OK. Callers must compare against
        // 200.
        setResult(200, intent);
        finish();
    }

}
