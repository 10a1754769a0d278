/*
 * Lets a marker set, for the paper named by the "_pid" extra, a scoring step and a list of common
 * scores, then hands the chosen step back to the caller. onCreate reads the maximum score and step
 * from the intent and the saved step and common scores from ScoreStore. It then calls setMarkMode
 * to build the step-choice buttons, and picking a step calls buildStepButtons to preview every
 * score from 0 to the maximum in that step. Common scores live both in the commonScores list and
 * as buttons in commonScoreLayout, paired by view tags from the shared tagCounter; adding and
 * removing update both together. Confirm saves the list and step and returns result code 100;
 * clear stores "0" as the step; back asks before finishing without saving.
 */
package com.es.es_edu.ui.study.papermark.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import util.DensityUtil;
import util.KeyboardUtil;
import common.ScoreStore;

public class MarkSettingActivity extends AppCompatActivity {

    /**
     * Step text picked by the marker, such as "0.5" or "2"; it is saved per pid and returned under
     * "result".
     */
    private String currentScore = ""; // 当前选中的分值步长
    private String pid = "";
    private String step = "";

    private RelativeLayout titleLayout;
    private ImageView backImage;

    private RadioButton oneMarkRadio, fastMarkRadio;

    private LinearLayout showStepLayout, setScoreStepLayout;

    private LinearLayout oneKeyMarkLayout, commonMarkLayout;
    private Button configSetButton, clearSetButton;

    private LinearLayout commonScoreLayout;
    private EditText scoreEditText;
    private Button addCommonScoreButton;// 添加分值

    /**
     * Default used when the extra is missing or not positive; bounds the preview loop in
     * buildStepButtons, while setMarkMode uses its own local value of the same name.
     */
    private float maxScore = 5.0f;

    /**
     * Pre-incremented for every button built anywhere in the activity, so each tag is unique;
     * common-score buttons are found again by tag, not by text.
     */
    private int tagCounter = 0;

    /**
     * Common scores as floats, sorted after each addition so their order follows the button order
     * in commonScoreLayout.
     */
    private List<Float> commonScores = null;

    /**
     * Raw maximum-score text, compared as text with the step extra in setMarkMode.
     */
    private String maxScoreText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 获取屏幕方向
        String screenOrientation = ScoreStore.getScreenOrientation(this);
        // Orientation is only forced for "land" or "port"; any other or empty value keeps the
        // default.
        if (!TextUtils.isEmpty(screenOrientation)) {
            if (screenOrientation.equals("land")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenOrientation.equals("port")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        setContentView(R.layout.activity_mark_setting);

        maxScoreText = getIntent().getStringExtra("current_max_score");//父界面传递过来的最大分值参数

        pid = getIntent().getStringExtra("_pid");

        step = getIntent().getStringExtra("current_step");

        // Saved step for this pid; "0" is what the clear button stores, so "0" or empty falls back
        // to the step extra.
        currentScore = ScoreStore.getCurrentScore(this, pid);

        if (TextUtils.isEmpty(currentScore) || currentScore.equals("0")) {
            currentScore = step;
        }
        // When the maximum and the step parse to the same number, for example "3" and "3.0", the
        // step extra wins over any saved value.
        if (!TextUtils.isEmpty(maxScoreText) && !TextUtils.isEmpty(step)
                && Float.parseFloat(maxScoreText) == Float.parseFloat(step)) {
            currentScore = step;
        }

        if (!TextUtils.isEmpty(maxScoreText)) {
            maxScore = Float.parseFloat(maxScoreText);
        }

        // Keeps the preview bound positive, so a zero or negative extra still shows scores up to
        // 5.
        if (maxScore <= 0) {
            maxScore = 5.0f;
        }

        commonScores = new ArrayList<>();

        titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);
        backImage = (ImageView) findViewById(R.id.imgBack);

        oneMarkRadio = (RadioButton) findViewById(R.id.radioOneMark);
        fastMarkRadio = (RadioButton) findViewById(R.id.radioFastMark);

        showStepLayout = (LinearLayout) findViewById(R.id.llShowStep);
        setScoreStepLayout = (LinearLayout) findViewById(R.id.llSetScoreStep);

        oneKeyMarkLayout = (LinearLayout) findViewById(R.id.llOneKeyMark);
        commonMarkLayout = (LinearLayout) findViewById(R.id.llCommonMark);

        configSetButton = (Button) findViewById(R.id.btnConfigSet);
        clearSetButton = (Button) findViewById(R.id.btnClearSet);

        commonScoreLayout = (LinearLayout) findViewById(R.id.llCommonScore);
        scoreEditText = (EditText) findViewById(R.id.editTextScore);
        addCommonScoreButton = (Button) findViewById(R.id.btnAddCommonScore);


        // 默认选择单独模式
        oneMarkRadio.setChecked(true);
        setMarkMode(false);
        // Each listener acts only when its radio becomes checked, so the radio being unchecked
        // does not rebuild the view a second time.
        oneMarkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setMarkMode(false);
                }
            }
        });

        fastMarkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setMarkMode(true);
                }
            }
        });
        //配置常用分
        configSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the scores into comma text with ".0" stripped, for example [2.0, 2.5,
                // 10.0] gives "2,2.5,10".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < commonScores.size(); i++) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    String temp = commonScores.get(i) + "";
                    if (temp.contains(".0")) {
                        temp = temp.replace(".0", "");
                    }
                    builder.append(temp);
                }
                // An empty list is saved as an empty string, which the load step below treats as
                // no common scores.
                String commonScoreText = builder.length() == 0 ? "" : builder.toString();
                // 保存常用分值
                ScoreStore.saveCommonScores(MarkSettingActivity.this, commonScoreText, pid);
                // 保存当前步长
                ScoreStore.saveCurrentScore(MarkSettingActivity.this, currentScore, pid);

                Intent intent = new Intent();
                intent.putExtra("result", currentScore);
                // Result code 100 with the step text under "result" is what the calling screen
                // receives.
                setResult(100, intent);
                finish();
            }
        });
        //取消配置
        clearSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清除保存的步长
                ScoreStore.saveCurrentScore(MarkSettingActivity.this, "0", pid);

                Intent intent = new Intent();
                intent.putExtra("result", currentScore);
                setResult(100, intent);

                finish();
            }
        });
        //添加常用分
        addCommonScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String score = scoreEditText.getText().toString().trim();
                validateAndAddScore(score);
            }
        });
        //返回
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDiscardDialog();
            }
        });
        // 显示保存的常用分值
        String tempCommonScore = ScoreStore.getCommonScores(this, pid);
        if (!TextUtils.isEmpty(tempCommonScore)) {
            if (tempCommonScore.contains(",")) {
                String[] items = tempCommonScore.split(",");
                for (int i = 0; i < items.length; i++) {
                    commonScores.add(Float.parseFloat(items[i]));
                }
            } else {
                commonScores.add(Float.parseFloat(tempCommonScore));
            }

            for (int i = 0; i < commonScores.size(); i++) {
                Button scoreButton = new Button(this);
                // Pre-increment, so the first tag is 1 and no two buttons share a tag.
                scoreButton.setTag(++tagCounter);
                String itemCommonScore = commonScores.get(i) + "";
                if (itemCommonScore.contains(".0")) {
                    itemCommonScore = itemCommonScore.replace(".0", "");
                }
                scoreButton.setText(itemCommonScore);
                scoreButton.setTextColor(getResources().getColor(R.color.color_gray));
                scoreButton.setBackgroundColor(getResources().getColor(R.color.color_btn_score_bg));
                // Each score button is a 56dp square with margins of 2 pixels, the same sizing
                // used for every generated button.
                int minWh = DensityUtil.dp2px(MarkSettingActivity.this, 56);
                scoreButton.setMaxWidth(minWh);
                scoreButton.setMaxHeight(minWh);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(minWh, minWh);
                params.setMargins(2, 2, 0, 2);
                scoreButton.setLayoutParams(params);

                scoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Button button = (Button) view;
                        // The tag, not the label, tells showRemoveScoreDialog and removeScore
                        // which button was pressed.
                        String tag = button.getTag().toString();
                        String score = button.getText().toString();

                        showRemoveScoreDialog(score, tag);
                    }
                });

                commonScoreLayout.addView(scoreButton);
            }
        }
        // Keeps the soft keyboard closed when the screen opens, even though it has an input field.
        KeyboardUtil.hideSoftInput(this);
    }

    /**
     * 移除常用分
     *
     * @param score
     * @param tag
     */
    private void removeScore(String score, String tag) {
        // Finds the child whose tag matches, removes that view, then removes the first list entry
        // numerically equal to the label, for example "2.5" removes 2.5; add rejects duplicates,
        // so one entry matches.
        for (int i = 0; i < commonScoreLayout.getChildCount(); i++) {
            View v = commonScoreLayout.getChildAt(i);
            // Every child must carry a tag; each button added to this layout gets one.
            String tempTag = v.getTag().toString();
            if (tag.equals(tempTag)) {
                commonScoreLayout.removeViewAt(i);

                // 同时移除该数据
                for (int j = 0; j < commonScores.size(); j++) {
                    if (Float.parseFloat(score) == commonScores.get(j)) {
                        commonScores.remove(j);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 添加常用分，并重新排序
     *
     * @param score
     */
    private void validateAndAddScore(String score) {
        // Checks run in order: empty, pattern, range 0 to 60, minus sign, then only ".5"
        // fractions; each failure shows a toast and adds nothing.
        if (TextUtils.isEmpty(score)) {
            Toast.makeText(MarkSettingActivity.this, "请输入有效分数!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The pattern accepts "12", "0", "0.5" or "3.", and refuses "05" or "1.25".
        if (!isValidScore(score)) {
            Toast.makeText(MarkSettingActivity.this, "请输入有效分数!", Toast.LENGTH_SHORT).show();
            return;
        }
        float tempScore = Float.parseFloat(score);
        // Both ends are allowed, so 0 and 60 are accepted.
        if (tempScore < 0 || tempScore > 60) {
            Toast.makeText(MarkSettingActivity.this, "请输入0-60之间的有效分数!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (score.contains("-")) {
            Toast.makeText(MarkSettingActivity.this, "常用给分不能为负数!", Toast.LENGTH_SHORT).show();
            return;
        }
        // A decimal point needs ".5" after it: "2.5" passes, while "2.3" and "3." are refused.
        if (score.contains(".")) {
            if (!score.contains(".5")) {
                Toast.makeText(MarkSettingActivity.this, "小数点分值只能为0.5分基准，不能为其他小数点分值!", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // A leading point gets a zero, so ".5" would become "0.5".
        if (score.startsWith(".")) {
            score = "0" + score;
        }

        // Duplicates are compared as numbers, so "2" is refused when 2.0 is already in the list.
        for (int i = 0; i < commonScores.size(); i++) {
            if (Float.parseFloat(score) == commonScores.get(i)) {
                Toast.makeText(MarkSettingActivity.this, "该分值已经设置过了!", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Button scoreButton = new Button(this);
        scoreButton.setTag(++tagCounter);
        // The label keeps the text as typed, such as "2.5" or "10".
        scoreButton.setText(score);
        scoreButton.setTextColor(getResources().getColor(R.color.color_gray));
        scoreButton.setBackgroundColor(getResources().getColor(R.color.color_btn_score_bg));
        int minWh = DensityUtil.dp2px(this, 56);
        scoreButton.setMaxWidth(minWh);
        scoreButton.setMaxHeight(minWh);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(minWh, minWh);
        params.setMargins(2, 2, 0, 2);
        scoreButton.setLayoutParams(params);

        // 常用分的点击事件：显示已选中，询问是否移除
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button) view;
                String tag = button.getTag().toString();
                String score = button.getText().toString();

                showRemoveScoreDialog(score, tag);
            }
        });

        // Index of the first existing score larger than the new one: with [1, 3, 5], adding 4
        // gives 2; adding 0.5 keeps 0.
        int index = 0;
        for (int i = 0; i < commonScores.size(); i++) {
            if (tempScore < commonScores.get(i)) {
                index = i;
                break;
            }
        }
        // 如果当前输入的分值最大，那么就把index设置到最后一个位置
        if (commonScores.size() > 0 && tempScore > commonScores.get(commonScores.size() - 1)) {
            index = commonScores.size();
        }

        commonScores.add(tempScore);
        // Sorting after the add keeps list order equal to the layout order set by the insert
        // below.
        Collections.sort(commonScores);

        commonScoreLayout.addView(scoreButton, index); // 将新建的按钮按顺序添加到常用分布局中
        // Clears the field so the next score starts empty.
        scoreEditText.setText("");
        KeyboardUtil.hideSoftInput(this);
    }

    /**
     * 根据步长显示按钮
     *
     * @param stepText
     */
    private void buildStepButtons(String stepText) {
        // Clears the preview, then adds one button per multiple of the step from 0 through
        // maxScore; step "0.5" with maxScore 2 gives 0, 0.5, 1, 1.5, 2. These buttons get no click
        // listener.
        showStepLayout.removeAllViews();

        float iStep = 1f;
        // stepText must parse as a float; it comes from a step button label or the saved or passed
        // step.
        iStep = Float.parseFloat(stepText);
        float mStep = Float.parseFloat(stepText);
        for (float i = 0; i <= maxScore; i += iStep) {
            String temp = i + "";
            // Whole values lose their fraction, so "1.0" shows as "1" while "1.5" stays.
            if (!temp.contains(".5")) {
                temp = Float.valueOf(temp).intValue() + "";
            }
            final Button scoreButton = new Button(this);
            scoreButton.setTag(++tagCounter);
            // Zero always shows as "0", whatever the float text.
            if (i == 0) {
                scoreButton.setText("0");
            } else {
                scoreButton.setText(temp);
            }
            scoreButton.setTextColor(getResources().getColor(R.color.color_gray));
            scoreButton.setBackgroundColor(getResources().getColor(R.color.color_btn_score_bg));
            int minWh = DensityUtil.dp2px(this, 56);
            scoreButton.setMaxWidth(minWh);
            scoreButton.setMaxHeight(minWh);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(minWh, minWh);
            params.setMargins(2, 2, 0, 2);
            scoreButton.setLayoutParams(params);

            showStepLayout.addView(scoreButton);

        }
    }

    /**
     * Whole numbers without leading zeros, or a single 0, optionally followed by a point and at
     * most one digit.
     */
    public static boolean isValidScore(String score) {
        String regex = "^(([1-9]{1}\\d*)|(0{1}))(\\.\\d{0,1})?$";
        return Pattern.compile(regex).matcher(score).matches();
    }

    /**
     * 询问是否移除常用分
     *
     * @param score
     * @param tag
     */
    private void showRemoveScoreDialog(final String score, final String tag) {
        // 选中后变色(遍历找出tag)
        for (int i = 0; i < commonScoreLayout.getChildCount(); i++) {
            // Highlights the pressed button (white text on dark green) while the dialog is open.
            View v = commonScoreLayout.getChildAt(i);
            if (v instanceof Button) {
                Button button = (Button) v;
                String tempTag = button.getTag().toString();
                if (tag.equals(tempTag)) {
                    button.setTextColor(Color.WHITE);
                    v.setBackgroundColor(getResources().getColor(R.color.color_dark_green));
                    break;
                }
            }
        }

        // The dialog cannot be dismissed by back or an outside touch, so the marker must pick
        // confirm, which removes the button, or cancel, which restores its colours.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定移除常用分【" + score + "】吗？？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The highlighted button is removed with its list entry, so no colours need
                // restoring.
                removeScore(score, tag);
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消选中，还原颜色(遍历找出tag)
                for (int i = 0; i < commonScoreLayout.getChildCount(); i++) {
                    // Finds the same button by tag and returns it to the normal grey look.
                    View v = commonScoreLayout.getChildAt(i);
                    if (v instanceof Button) {
                        Button button = (Button) v;
                        String tempTag = button.getTag().toString();
                        if (tag.equals(tempTag)) {
                            button.setTextColor(getResources().getColor(R.color.color_gray));
                            v.setBackgroundColor(getResources().getColor(R.color.color_btn_score_bg));
                            break;
                        }
                    }
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 设置快速模式/单独模式
     *
     * @param fastMode true为快速模式; false为单独模式
     */
    private void setMarkMode(boolean fastMode) {
        // Cleared on every call so switching modes never stacks a second set of step buttons; fast
        // mode leaves the area empty.
        setScoreStepLayout.removeAllViews();

        if (fastMode) {
            // Fast mode shows the common-score panel and hides the step panel; single mode does
            // the reverse and builds the step choices.
            commonMarkLayout.setVisibility(View.VISIBLE);
            oneKeyMarkLayout.setVisibility(View.GONE);
        } else {

            oneKeyMarkLayout.setVisibility(View.VISIBLE);
            commonMarkLayout.setVisibility(View.GONE);

            // Local values shadow the fields; by default the loop yields labels "0.5", "1", "2",
            // "3", "4", "5".
            float maxScore = 5f;
            float step = 1f;
            // A plain text match: max "4" and step "4" make the loop run 0 and 4, and with 0
            // skipped only a "4" button is built.
            if (maxScoreText.equals(this.step)) {
                maxScore = Float.parseFloat(this.step);
                step = Float.parseFloat(this.step);
            }
            for (float i = 0; i <= maxScore; i += step) {
                // 最大分值等于步长时不显示0
                if (maxScoreText.equals(this.step) && i == 0) {
                    continue;
                }

                final Button scoreButton = new Button(this);
                scoreButton.setTag(++tagCounter);
                if (i == 0) {
                    // The zero slot is offered as a half-point step rather than a step of 0.
                    scoreButton.setText("0.5");
                } else {
                    String temp = i + "";
                    if (temp.contains(".0")) {
                        // Drops the fraction of whole values, so "3.0" becomes "3".
                        String[] items = temp.split("\\.");
                        temp = items[0];
                    }
                    scoreButton.setText(temp);

                }
                scoreButton.setTextColor(getResources().getColor(R.color.color_gray));
                scoreButton.setBackgroundColor(getResources().getColor(R.color.color_btn_score_bg));
                int minWh = DensityUtil.dp2px(this, 56);
                scoreButton.setMaxWidth(minWh);
                scoreButton.setMaxHeight(minWh);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(minWh, minWh);
                params.setMargins(2, 2, 0, 2);
                scoreButton.setLayoutParams(params);

                // 点击事件，并更新单独模式中的步长
                scoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Picking a step stores its label, rebuilds the preview with it, greys
                        // every step button, then highlights this one.
                        currentScore = scoreButton.getText().toString().trim();
                        buildStepButtons(currentScore);

                        // 遍历将其他按钮还原
                        for (int j = 0; j < setScoreStepLayout.getChildCount(); j++) {
                            // Casts each child to Button; this layout holds only buttons built in
                            // this method.
                            Button button = (Button) setScoreStepLayout.getChildAt(j);
                            if (button != null) {
                                button.setTextColor(getResources().getColor(R.color.color_gray));
                                button.setBackgroundColor(getResources().getColor(R.color.color_btn_score_bg));
                            }
                        }

                        // 设置被选中的
                        scoreButton.setBackgroundColor(getResources().getColor(R.color.color_dark_green));
                        scoreButton.setTextColor(Color.WHITE);

                    }
                });

                setScoreStepLayout.addView(scoreButton);
            }

            // Preview is built with the current step before highlighting, so currentScore must
            // parse as a float here.
            buildStepButtons(currentScore);
            // Normalises "2.0" to "2" so it can match the button labels.
            if (currentScore.contains(".0")) {
                currentScore = currentScore.replace(".0", "");
            }
            // Highlights the first button whose label equals the current step; if none matches,
            // none is highlighted.
            for (int i = 0; i < setScoreStepLayout.getChildCount(); i++) {
                View view = setScoreStepLayout.getChildAt(i);
                if (view instanceof Button) {
                    Button button = (Button) view;
                    String temp = button.getText().toString().trim();
                    if (temp.contains(".0")) {
                        temp = temp.replace(".0", "");
                    }
                    if (currentScore.equals(temp)) {
                        // 设置被选中的
                        button.setBackgroundColor(getResources().getColor(R.color.color_dark_green));
                        button.setTextColor(Color.WHITE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 底部系统返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not key repeats, is caught; returning true consumes it so the
        // screen closes only through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showDiscardDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 询问放弃当前阅卷设置
     */
    private void showDiscardDialog() {
        // Confirm finishes without calling setResult or saving anything; cancel just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MarkSettingActivity.this);
        builder.setTitle("提示");
        builder.setMessage("确定放弃当前设置吗？？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Unlike the remove dialog, this one stays cancelable, so back or an outside touch closes
        // it like cancel.
        builder.show();
    }

}
