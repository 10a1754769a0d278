/*
 * Runs a two-choice MBTI-style questionnaire. On creation it requests the question list for the
 * titleId from the launching intent, then shows one question at a time and adds a point to the
 * letter tagged on whichever option is tapped. Network callbacks only store results in fields and
 * post a numbered message to the handler, which shows toasts, draws the current question or opens
 * the report. After the last answer the eight letter counts are posted to saveTestRes, and the
 * returned text goes to LifePlanReportActivity as reportUrl. Both the on-screen back button and
 * the device back key ask for confirmation before leaving.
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

import com.es.es_edu.entity.CareerPlanMBTIAsw;
import com.es.es_edu.entity.CareerPlanQuestionEntity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import q2.UserSession;

import b3.TokenUtil;

import parser.QuestionParser;

import org.json.JSONObject;

public class LoadMBTISQtActivity extends AppCompatActivity
{
    /**
     * Read from the launching intent in onCreate; titleId is sent with both requests and handed to
     * the parser, while code is sent only when saving results.
     */
    private String titleId = "";
    private String code = "";
    /**
     * Raw body of a non-empty saveTestRes response, read later by handler case 14.
     */
    private String reportUrl = "";
    private UserSession session = null;
    /**
     * Both the position of the question on screen and the count of questions already answered; it
     * is reset to 0 when questions arrive and advanced by the option click handlers.
     */
    private int currentIndex = 0;
    /**
     * Raw list whose elements are cast to CareerPlanQuestionEntity at each use; it starts empty in
     * onCreate, so taps made before loading finishes hit the size guard and do nothing.
     */
    private List questions = null;
    /**
     * Running tally with one counter per MBTI letter, raised by one for each answer and not reset
     * anywhere in this class.
     */
    private CareerPlanMBTIAsw mbtiScore = null;
    private Button backButton;

    private TextView indexView;
    private TextView titleView;
    private TextView percentView;
    private RadioButton optionARadio;
    private RadioButton optionBRadio;
    private ProgressBar progressBar;

    /**
     * Returns result code 200 with "result"="success" to the caller; it is reached only when the
     * user confirms leaving, while the report path calls finish without setting a result.
     */
    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("result", "success"); // 添加返回的数据
        setResult(200, intent);
        finish();
    }

    private void loadQuestions()
    {
        final String fun = "getTestQuestionList";
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenKey", TokenUtil.getToken(this));
            jsonObject.put("userId", session.getUserId());
            jsonObject.put("titleId", titleId);

            String serviceAddr = session.getServerUrl() + "/ESEduMobileURL/MyZone/CareerPlan.ashx";
            ApiRequest request = new ApiRequest(serviceAddr,fun, jsonObject, "Children");
            request.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {

                    try
                    {
                        // A null or empty body gets the same "server busy" toast as a failed
                        // request.
                        if (TextUtils.isEmpty(response)) {
                            handler.sendEmptyMessage(11);
                            return;
                        }

                        // The parsed list replaces the placeholder list wholesale, and
                        // currentIndex restarts at 0.
                        questions = QuestionParser.parse(response,titleId);

                        // Message 12 is sent only when at least one question exists, so
                        // showQuestion always has a non-zero total to divide by.
                        if (questions.size() > 0){
                            currentIndex = 0;
                            handler.sendEmptyMessage(12);
                        }
                        else
                        {
                            handler.sendEmptyMessage(13);
                        }
                    }
                    catch (Exception e)
                    {
                        // Parse failures are logged and reported with the same toast as a failed
                        // request.
                        Logger.error("", e.getLocalizedMessage());
                        handler.sendEmptyMessage(11);
                    }
                }
            });
            request.execute();
        }
        catch (Exception e)
        {
            // Errors while building the request are only logged; no toast appears and no question
            // is shown.
            Logger.error("", e.getLocalizedMessage());
        }
    }

    /**
     * Confirm leaves through finishWithSuccess; Cancel only dismisses, so the test resumes with
     * its index and scores intact.
     */
    private void showExitDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_drop_life_pan_test);
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finishWithSuccess();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The same two radio buttons are reused for every question, so both are unchecked first;
     * otherwise the previous tap would still look selected.
     */
    private void showQuestion(int index){

        optionARadio.setChecked(false);
        optionBRadio.setChecked(false);

        int nTotal = questions.size();
        int nComplete = index;

        // index counts answered questions and integer division truncates, so the first question
        // shows 0%, and with 8 questions index 3 gives 300 / 8 = 37.
        int percent = nComplete * 100 / nTotal;
        progressBar.setProgress(percent);

        titleView.setText(((CareerPlanQuestionEntity)questions.get(index)).getName());
        indexView.setText(((CareerPlanQuestionEntity)questions.get(index)).getQuestionIndex());
        optionARadio.setText(((CareerPlanQuestionEntity)questions.get(index)).getOptionA());
        optionBRadio.setText(((CareerPlanQuestionEntity)questions.get(index)).getOptionB());
        // Uses the default locale to format the counts, for example "已完成:3 / 8".
        percentView.setText(String.format(Locale.getDefault(), "已完成:%d / %d", nComplete, nTotal));
    }

    private void submitResult(){

        String info = "E:" + mbtiScore.getE_Score();
        info += ",I:" + mbtiScore.getI_Score();
        info += ",S:" + mbtiScore.getS_Score();
        info += ",N:" + mbtiScore.getN_Score();
        info += ",T:" + mbtiScore.getT_Score();
        info += ",F:" + mbtiScore.getF_Score();
        info += ",J:" + mbtiScore.getJ_Score();
        info += ",P:" + mbtiScore.getP_Score();

        // Logs the tally in the form "E:3,I:1,S:2,..." before the request is built.
        Log.i("KKKK", info);

        final String fun = "saveTestRes";
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenKey", TokenUtil.getToken(this));
            jsonObject.put("userId", session.getUserId());
            jsonObject.put("code", code);
            jsonObject.put("titleId", titleId);

            // The eight counts are nested as a JSON object under scoreJson rather than flattened
            // into the request.
            JSONObject scoreJson = new JSONObject();
            scoreJson.put("E",mbtiScore.getE_Score());
            scoreJson.put("I",mbtiScore.getI_Score());
            scoreJson.put("S",mbtiScore.getS_Score());
            scoreJson.put("N",mbtiScore.getN_Score());
            scoreJson.put("T",mbtiScore.getT_Score());
            scoreJson.put("F",mbtiScore.getF_Score());
            scoreJson.put("J",mbtiScore.getJ_Score());
            scoreJson.put("P",mbtiScore.getP_Score());

            jsonObject.put("scoreJson", scoreJson);

            String serviceAddr = session.getServerUrl() + "/ESEduMobileURL/MyZone/CareerPlan.ashx";
            ApiRequest request = new ApiRequest(serviceAddr,fun, jsonObject, "Children");
            request.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {

                    try
                    {
                        // An empty body triggers the busy toast; any non-empty body is taken as-is
                        // as the report address.
                        if (TextUtils.isEmpty(response)) {
                            handler.sendEmptyMessage(11);
                            return;
                        }

                        reportUrl = response;
                        handler.sendEmptyMessage(14);

                    }
                    catch (Exception e)
                    {
                        // Exceptions thrown here are only logged, so the user sees no message.
                        Logger.error("", e.getLocalizedMessage());
                    }
                }
            });
            request.execute();
        }
        catch (Exception e)
        {
            Logger.error("", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_mbtisqt);
        // Registers this screen with the shared ActivityCollector instance.
        ActivityCollector.getInstance().addActivity(this);

        titleId = getIntent().getStringExtra("titleId");
        code = getIntent().getStringExtra("code");

        session = new UserSession(this);
        questions = new ArrayList();
        mbtiScore = new CareerPlanMBTIAsw();

        backButton = (Button) findViewById(R.id.btnBack);

        indexView = (TextView)findViewById(R.id.txtIndex);
        titleView = (TextView)findViewById(R.id.txtTitle);
        percentView = (TextView) findViewById(R.id.txtPercent);

        optionARadio =  (RadioButton)findViewById(R.id.radioA);
        optionBRadio = (RadioButton)findViewById(R.id.radioB);

        progressBar = findViewById(R.id.progressBar);

        // Scores option A's tag, then either shows the next question or, after the last one, locks
        // the options and submits.
        optionARadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignores taps before the questions load and after the last answer.
                if (currentIndex >= questions.size()) {
                    return;
                }
                String tag = ((CareerPlanQuestionEntity)questions.get(currentIndex)).getOptionATag();

                // Tags are matched exactly and case-sensitively; an unknown tag adds no point, but
                // the question still advances.
                if (tag.equals("E")){
                    mbtiScore.setE_Score(mbtiScore.getE_Score() + 1);
                }
                else if (tag.equals("I")){
                    mbtiScore.setI_Score(mbtiScore.getI_Score() + 1);
                }
                else if (tag.equals("S")){
                    mbtiScore.setS_Score(mbtiScore.getS_Score() + 1);
                }
                else if (tag.equals("N")){
                    mbtiScore.setN_Score(mbtiScore.getN_Score() + 1);
                }
                else if (tag.equals("T")){
                    mbtiScore.setT_Score(mbtiScore.getT_Score() + 1);
                }
                else if (tag.equals("F")){
                    mbtiScore.setF_Score(mbtiScore.getF_Score() + 1);
                }
                else if (tag.equals("J")){
                    mbtiScore.setJ_Score(mbtiScore.getJ_Score() + 1);
                }
                else if (tag.equals("P")){
                    mbtiScore.setP_Score(mbtiScore.getP_Score() + 1);
                }

                currentIndex++;

                if (currentIndex < questions.size()) {
                    showQuestion(currentIndex);
                }
                else {

                    // Disabling both options stops further answers while the save request is
                    // pending.
                    optionARadio.setEnabled(false);
                    optionBRadio.setEnabled(false);

                    int nTotal = questions.size();
                    int nComplete = currentIndex;

                    // The division is done in int before widening to double; here nComplete equals
                    // nTotal, so the bar ends at exactly 100.
                    double percent = nComplete * 100 / nTotal;
                    progressBar.setProgress((int) percent);

                    submitResult();
                }
            }
        });

        // Mirrors option A using option B's tag; the end-of-list test is written the other way
        // round but picks the same branch.
        optionBRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentIndex >= questions.size()) {
                    return;
                }
                String tag = ((CareerPlanQuestionEntity)questions.get(currentIndex)).getOptionBTag();

                if (tag.equals("E")){
                    mbtiScore.setE_Score(mbtiScore.getE_Score() + 1);
                }
                else if (tag.equals("I")){
                    mbtiScore.setI_Score(mbtiScore.getI_Score() + 1);
                }
                else if (tag.equals("S")){
                    mbtiScore.setS_Score(mbtiScore.getS_Score() + 1);
                }
                else if (tag.equals("N")){
                    mbtiScore.setN_Score(mbtiScore.getN_Score() + 1);
                }
                else if (tag.equals("T")){
                    mbtiScore.setT_Score(mbtiScore.getT_Score() + 1);
                }
                else if (tag.equals("F")){
                    mbtiScore.setF_Score(mbtiScore.getF_Score() + 1);
                }
                else if (tag.equals("J")){
                    mbtiScore.setJ_Score(mbtiScore.getJ_Score() + 1);
                }
                else if (tag.equals("P")){
                    mbtiScore.setP_Score(mbtiScore.getP_Score() + 1);
                }

                currentIndex++;

                // After the guard, currentIndex can be at most questions.size(), so testing ==
                // covers the final answer.
                if (currentIndex == questions.size()) {

                    optionARadio.setEnabled(false);
                    optionBRadio.setEnabled(false);

                    int nTotal = questions.size();
                    int nComplete = currentIndex;

                    double percent = nComplete * 100 / nTotal;
                    progressBar.setProgress((int) percent);

                    submitResult();
                }
                else {
                    showQuestion(currentIndex);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });


        loadQuestions();
    }


    /**
     * The first press of the back key opens the exit dialog and is consumed; repeats from a held
     * key and all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //捕获设备的返回退出键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Created while the activity is built on the main thread, so its messages run there and the
     * view updates are done on the UI thread. Codes: 11 busy or failed, 12 show the current
     * question, 13 no questions, 14 open the report.
     */
    private final Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // request failed
                case 11:
                    Toast.makeText(LoadMBTISQtActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                    break;

                // show the current question
                case 12:
                    showQuestion(currentIndex);
                    break;

                // open the report page
                case 14:
                    // The test screen finishes after starting the report, so going back from the
                    // report does not return to a completed test.
                    Intent intent = new Intent(LoadMBTISQtActivity.this,LifePlanReportActivity.class);
                    intent.putExtra("reportUrl", reportUrl);
                    startActivity(intent);
                    finish();
                    break;

                // no questions returned
                case 13:
                    Toast.makeText(LoadMBTISQtActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
                    break;
                }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    });


}
