/*
 * Lets the marker pick a reason for flagging an abnormal paper and returns it to the caller.
 * onCreate sets the orientation from the value stored in ScoreStore, then initViews wires the back
 * image to close the screen and the submit button to a confirmation dialog. Confirming calls
 * submitException, which turns the checked radio button into a message. It then finishes with
 * result code 101 and the exc_msg extra, or stays open with a toast when the message is empty.
 */
package com.es.es_edu.ui.study.papermark.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import common.ScoreStore;

public class MarkExceptionActivity extends AppCompatActivity {

    private RadioGroup excTypeRadioGroup;
    private ImageView backImage;
    private RadioButton stepOrderRadioButton, splitRadioButton, blurryRadioButton, otherRadioButton;
    private EditText markExcEdit;
    private Button submitExcButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //判断切题横竖屏
        String sequenceType = ScoreStore.getScreenOrientation(MarkExceptionActivity.this);
        // An empty value, land or port each request an unspecified orientation; any other stored
        // value leaves the orientation unchanged.
        if (!TextUtils.isEmpty(sequenceType) && !sequenceType.equals("land")) {
            if (sequenceType.equals("port")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.activity_mark_exception);
        initViews();
    }

    private void initViews() {
        excTypeRadioGroup = (RadioGroup) findViewById(R.id.radioGroupSlctExc);
        stepOrderRadioButton = (RadioButton) findViewById(R.id.radioBtnAswOrder);
        splitRadioButton = (RadioButton) findViewById(R.id.radioBtnSplitQt);
        blurryRadioButton = (RadioButton) findViewById(R.id.radioBtnNotClear);
        otherRadioButton = (RadioButton) findViewById(R.id.radioBtnOther);
        markExcEdit = (EditText) findViewById(R.id.editTxt);
        submitExcButton = (Button) findViewById(R.id.btnSubmitExc);
        //返回
        backImage = (ImageView) findViewById(R.id.imgBack);

        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitExcButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

    }

    /**
     * 提示
     */
    private void showConfirmDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MarkExceptionActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("确定提交异常卷吗？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitException();
            }
        });
        // Cancel is a neutral button whose listener does nothing, so the dialog just closes and
        // the screen stays open.
        dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * 提交异常卷
     */
    private void submitException() {
        String excMsg = "";
        // Buttons are tested in this order and the first checked one decides the message.
        if (stepOrderRadioButton.isChecked()) {
            excMsg = "答题顺序错误";
        } else if (splitRadioButton.isChecked()) {
            excMsg = "切割问题";
        } else if (blurryRadioButton.isChecked()) {
            excMsg = "扫描不清楚";
        } else if (otherRadioButton.isChecked()) {
            excMsg = markExcEdit.getText().toString().trim();
            // Free text is trimmed and stripped of single quote, @, *, &, $, %, # and double
            // quote, so a'b#c becomes abc; blank text falls back to the fixed label for other.
            if (!TextUtils.isEmpty(excMsg)) {
                excMsg = excMsg.replace("'", "").replace("@", "").replace("*", "").replace("&", "").replace("$", "").replace("%", "").replace("#", "").replace("\"", "");
            } else {
                excMsg = "其他";
            }
        }

        // Empty when no button is checked, or when the free text held only stripped characters (##
        // becomes empty); the user then stays on this screen.
        if (TextUtils.isEmpty(excMsg)) {
            Toast.makeText(MarkExceptionActivity.this, "请选择异常类型!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The caller reads exc_msg under result code 101; leaving through the back image sets no
        // result.
        Intent intent = new Intent();
        intent.putExtra("exc_msg", excMsg);
        setResult(101, intent);
        finish();
    }

}
