/*
 * Lets the user pick a landscape, portrait or unrestricted screen orientation and stores it
 * through ScoreStore as the string land, port or auto. onCreate checks the radio that matches the
 * stored value. Only then is the radio group's listener attached, and it tracks later choices in
 * the orientation field. The confirm button saves that field and closes the screen.
 */
package com.es.es_edu.ui.study.papermark.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import common.ScoreStore;

public class SetDirectHVActivity extends AppCompatActivity {

    private ImageView backImage;
    private RadioButton landRadio;
    private RadioButton portRadio;
    private RadioButton autoRadio;
    /**
     * Holds the stored value until the user picks a radio, then one of land, port or auto.
     */
    private String orientation = "";//land,port,auto
    private Button confirmButton;
    private RadioGroup orientationGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_set_direct_h_v);
        backImage = (ImageView) findViewById(R.id.imgBack);
        landRadio = (RadioButton) findViewById(R.id.radioLand);
        portRadio = (RadioButton) findViewById(R.id.radioPort);
        autoRadio = (RadioButton) findViewById(R.id.radioNotLimit);
        confirmButton = (Button) findViewById(R.id.btnConfig);
        orientationGroup = (RadioGroup) findViewById(R.id.radioGroup);
        orientation = ScoreStore.getOrientation(this);
        // Empty, null or "land" checks landscape, "port" checks portrait, and any other value
        // checks the unrestricted option. The group listener is attached after this, so these
        // checks do not change orientation. A stored "" is saved back as "" on confirm and still
        // opens as landscape.
        if (TextUtils.isEmpty(orientation) || orientation.equals("land")) {
            //默认横屏
            landRadio.setChecked(true);
        } else if (orientation.equals("port")) {
            //竖屏
            portRadio.setChecked(true);
        } else {
            //默认自适应
            autoRadio.setChecked(true);
        }
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving the choice.
                SetDirectHVActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreStore.saveOrientation(SetDirectHVActivity.this, orientation);
                SetDirectHVActivity.this.finish();
            }
        });
        orientationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioLand:
                        orientation = "land";
                        break;
                    case R.id.radioPort:
                        orientation = "port";
                        break;
                    case R.id.radioNotLimit:
                        orientation = "auto";
                        break;
                    // Ids other than the three radios leave orientation as it was.
                    default:
                        break;
                }
            }
        });
    }

}
