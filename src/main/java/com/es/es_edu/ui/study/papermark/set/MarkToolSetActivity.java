/*
 * Lets the user choose whether marks are shown and whether the pre-mark option is on, then writes
 * both choices to ScoreStore. onCreate reads the stored strings and shows them in two radio
 * buttons that exclude each other and in a checkbox. Only after that does it attach listeners that
 * rewrite the fields markVisible and preMark. The confirm button passes both fields to
 * ScoreStore.saveMarkSettings and closes the screen. The back image closes without saving, so any
 * edits are dropped.
 */
package com.es.es_edu.ui.study.papermark.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import common.ScoreStore;

public class MarkToolSetActivity extends AppCompatActivity {

    private String markVisible = "";//true,显示标记,false,不显示标记
    /**
     * Stored pre-mark flag as a string. Only the exact value "false" leaves the checkbox unticked.
     */
    private String preMark = "";

    private RadioButton showRadio;
    private RadioButton hideRadio;
    private LinearLayout showLayout;
    private LinearLayout hideLayout;
    private ImageView backImage;
    private CheckBox preMarkCheckBox;
    private Button configButton;

    /**
     * Ends the screen after the settings are saved. The back image calls finish directly instead.
     */
    private void closePage() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mark_tool_set);
        markVisible = ScoreStore.getMarkVisible(this);
        configButton = (Button) findViewById(R.id.btnConfigSet);
        hideRadio = (RadioButton) findViewById(R.id.radioHide);
        hideLayout = (LinearLayout) findViewById(R.id.llHide);
        showRadio = (RadioButton) findViewById(R.id.radioShow);
        showLayout = (LinearLayout) findViewById(R.id.llShow);
        backImage = (ImageView) findViewById(R.id.imgBack);
        preMarkCheckBox = (CheckBox) findViewById(R.id.checkBoxPreMark);
        // Only the exact string "true" selects show; empty, null or any other stored value selects
        // hide. The listeners are added later, so these setChecked calls leave markVisible holding
        // the raw stored value, which is saved unchanged if the user touches nothing.
        if (!TextUtils.isEmpty(markVisible) && markVisible.equals("true")) {
            showRadio.setChecked(true);
            hideRadio.setChecked(false);
        } else {
            hideRadio.setChecked(true);
            showRadio.setChecked(false);
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkToolSetActivity.this.finish();
            }
        });
        // The two radios clear each other by hand in their listeners, so after any change exactly
        // one is checked and markVisible matches it.
        showRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hideRadio.setChecked(false);
                    markVisible = "true";
                }
            }
        });
        // Tapping the whole row checks the radio. Its listener fires as well and sets the same
        // values.
        showLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadio.setChecked(true);
                markVisible = "true";
                hideRadio.setChecked(false);
            }
        });
        hideRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showRadio.setChecked(false);
                    markVisible = "false";
                }
            }
        });
        hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRadio.setChecked(true);
                showRadio.setChecked(false);
                markVisible = "false";
            }
        });
        preMark = ScoreStore.getPreMark(this);
        // Empty, null or anything but "false" ticks the box, so the default is on. For example, a
        // stored "" shows ticked; if the box is never toggled it is saved back as "" and reads as
        // ticked again.
        if (TextUtils.isEmpty(preMark) || !preMark.equals("false")) {
            preMarkCheckBox.setChecked(true);
        } else {
            preMarkCheckBox.setChecked(false);
        }
        preMarkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preMark = "true";
                } else {
                    preMark = "false";
                }
            }
        });
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves both fields in one call before closing.
                ScoreStore.saveMarkSettings(MarkToolSetActivity.this, markVisible, preMark);
                closePage();
            }
        });
    }

}
