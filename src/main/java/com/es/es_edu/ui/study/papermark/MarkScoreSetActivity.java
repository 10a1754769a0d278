/*
 * Shows a grid of marking options opened from a marking screen and routes each choice to its own
 * screen. onCreate reads the max score, review flag, pid and step from the starting intent and
 * builds a fixed item list, leaving out the exception item when the review flag is "true". A tap
 * passes the item's code to dispatchCode. Score settings and exception marking are started for a
 * result, which onActivityResult passes back to the caller under the same result code before
 * closing. Every other option opens its screen and closes this menu at once.
 */
package com.es.es_edu.ui.study.papermark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.mark.MarkScoreSetEntity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.papermark.set.ExtendRangeActivity;
import com.es.es_edu.ui.study.papermark.set.MarkExceptionActivity;
import com.es.es_edu.ui.study.papermark.set.MarkHelpActivity;
import com.es.es_edu.ui.study.papermark.set.MarkSettingActivity;
import com.es.es_edu.ui.study.papermark.set.MarkToolSetActivity;
import com.es.es_edu.ui.study.papermark.set.SetDirectHVActivity;
import com.es.es_edu.ui.study.papermark.set.ViewPaperAnswerActivity;
import com.es.es_edu.ui.study.papermark.set.ViewPaperInfoActivity;

import adapters.MarkScoreSetAdapter;

import java.util.ArrayList;
import java.util.List;

public class MarkScoreSetActivity extends AppCompatActivity {
    private TextView titleView;
    private ImageView backButton;
    private GridView gridView;
    private MarkScoreSetAdapter adapter = null;
    private List items = null;
    /**
     * The "0" default is replaced in onCreate; getStringExtra returns null when the caller sent no
     * such extra.
     */
    private String maxScore = "0";
    /**
     * Compared against the string "true", so only a string extra with that exact value counts as
     * review marking.
     */
    private String backMark = "";
    private String pid = "";
    private String currentStep = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mark_score_set);
        //获取传递过来的参数
        Intent prevIntent = getIntent();
        maxScore = prevIntent.getStringExtra("current_max_score");
        backMark = prevIntent.getStringExtra("isBackMark");
        pid = prevIntent.getStringExtra("_pid");
        currentStep = prevIntent.getStringExtra("current_step");

        items = new ArrayList();
        titleView = this.findViewById(R.id.txtTitle);
        gridView = this.findViewById(R.id.gridView);
        // Every item uses the same icon; the third string is the code that dispatchCode matches
        // on.
        MarkScoreSetEntity entity0 = new MarkScoreSetEntity("0", "打分设置", "code_set", R.mipmap.icon_friend_group);
        items.add(entity0);

        // A null, empty or any value other than "true" adds the exception item, so review marking
        // cannot flag exception papers.
        if (TextUtils.isEmpty(backMark) || !backMark.equals("true")) {
            MarkScoreSetEntity entity2 = new MarkScoreSetEntity("2", "标异常卷", "mark_error", R.mipmap.icon_friend_group);
            items.add(entity2);
        }
        // Items appear in the grid in the order they are added here.
        MarkScoreSetEntity entity5 = new MarkScoreSetEntity("5", "查看试卷", "view_paper", R.mipmap.icon_friend_group);
        items.add(entity5);
        MarkScoreSetEntity entity6 = new MarkScoreSetEntity("6", "查看答案", "view_answer", R.mipmap.icon_friend_group);
        items.add(entity6);
        MarkScoreSetEntity entity8 = new MarkScoreSetEntity("8", "锁定屏幕", "screen_direct", R.mipmap.icon_friend_group);
        items.add(entity8);
        MarkScoreSetEntity entity9 = new MarkScoreSetEntity("9", "工具设置", "mark_tool_set", R.mipmap.icon_friend_group);
        items.add(entity9);
        MarkScoreSetEntity entity10 = new MarkScoreSetEntity("10", "使用帮助", "user_help", R.mipmap.icon_friend_group);
        items.add(entity10);

        adapter = new MarkScoreSetAdapter(MarkScoreSetActivity.this, items);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter returning the MarkScoreSetEntity items given to
                // it.
                MarkScoreSetEntity entity = (MarkScoreSetEntity) parent.getItemAtPosition(position);
                String code = entity.getCode();
                //功能分派
                dispatchCode(code);
            }
        });

        backButton = this.findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //功能分派
    private void dispatchCode(String code) {
        // Request code 1 ties this screen's reply to the first branch of onActivityResult.
        if (code.equals("code_set")) {
            //打分设置
            Intent intent = new Intent(MarkScoreSetActivity.this, MarkSettingActivity.class);
            intent.putExtra("_pid", pid);
            intent.putExtra("current_max_score", maxScore);
            intent.putExtra("current_step", currentStep);
            startActivityForResult(intent, 1);
        } else if (code.equals("mark_history")) {
            //历史卷
            finish();
        } else if (code.equals("mark_error")) {
            //标异常
            Intent intent = new Intent(MarkScoreSetActivity.this, MarkExceptionActivity.class);
            // Request code 2 pairs with result code 101 in onActivityResult; no extras are sent.
            startActivityForResult(intent, 2);
        } else if (code.equals("mark_hard")) {
            //困难卷
            finish();
        } else if (code.equals("mark_good")) {
            //标优秀
            finish();
        } else if (code.equals("view_answer")) {
            //查看答案
            Intent intent = new Intent(MarkScoreSetActivity.this, ViewPaperAnswerActivity.class);
            // The menu finishes right after starting a view-only screen, so leaving that screen
            // returns to the caller.
            intent.putExtra("_pid", pid);
            startActivity(intent);
            finish();
        } else if (code.equals("view_paper")) {
            //查看试卷
            Intent intent = new Intent(MarkScoreSetActivity.this, ViewPaperInfoActivity.class);
            intent.putExtra("_pid", pid);
            startActivity(intent);
            finish();
        } else if (code.equals("expand_range")) {
            //扩支
            Intent intent = new Intent(MarkScoreSetActivity.this, ExtendRangeActivity.class);
            startActivity(intent);
            finish();
        } else if (code.equals("user_help")) {
            //使用帮助
            Intent intent = new Intent(MarkScoreSetActivity.this, MarkHelpActivity.class);
            startActivity(intent);
            finish();
        } else if (code.equals("screen_direct")) {
            //锁定屏幕
            Intent intent = new Intent(MarkScoreSetActivity.this, SetDirectHVActivity.class);
            startActivity(intent);
            finish();
        } else if (code.equals("mark_tool_set")) {
            //工具设置
            Intent intent = new Intent(MarkScoreSetActivity.this, MarkToolSetActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //接收子页面返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 from the settings screen is relayed; any other result, or null
        // data, keeps this menu open.
        if (requestCode == 1 && resultCode == 100) {
            if (data != null) {
                // A fresh intent carries just the "result" string, so the caller receives code 100
                // with that single value.
                Intent intent = new Intent();
                String resultValue = data.getStringExtra("result");
                intent.putExtra("result", resultValue);
                setResult(100, intent);
                finish();
            }
        } else if (requestCode == 2 && resultCode == 101) {
            if (data != null) {
                Intent intent = new Intent();
                String resultValue = data.getStringExtra("exc_msg");
                intent.putExtra("exc_msg", resultValue);
                setResult(101, intent);
                finish();
            }
        }
    }
}
