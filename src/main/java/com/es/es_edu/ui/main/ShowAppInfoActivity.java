/*
 * Shows a three-page introduction pager with dot indicators and a "skip" label that counts down
 * from 20 seconds. A Timer thread decrements the counter once a second and posts code 13, which
 * updates the label on the UI thread and calls enterApp when the counter reaches zero. Selecting a
 * page moves the white dot, shows the enter button only on the last page, and stops the countdown
 * while time remains. enterApp records "true" under the app's version name in shared preferences,
 * opens the about, main or login screen depending on intent extras, stops the timer and finishes.
 */
package com.es.es_edu.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.syssetting.AboutActivity;

import j2.IntroPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import n5.ActivityCollector;

public class ShowAppInfoActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager; // 滑动组件
    /**
     * Holds the three entities built by initPages; its size decides which page counts as the last
     * one.
     */
    private List introItems = null;
    private LinearLayout pointsLayout;//小点的容器
    /**
     * Index of the dot that is currently enabled, so onPageSelected can disable it before enabling
     * the new one.
     */
    private int currentPage = 0;//当前页码
    /**
     * Read on the Timer thread and cleared on the UI thread by code 14 and by enterApp.
     */
    private boolean countdownActive = true;//是否启动计时器
    private IntroPagerAdapter pagerAdapter = null;
    private Button enterButton;
    private TextView skipText;
    /**
     * Starts at 20 and loses one per tick, so the label first shows 19 after about one second.
     */
    private int countdownSeconds = 20;
    /**
     * Also serves as an "already entered" flag: enterApp returns early once this is null.
     */
    private Timer countdownTimer = null;

    private boolean isLogined = false;
    private boolean showAbout = false;

    /**
     * The timer task runs off the UI thread, so it only posts codes here and this callback changes
     * the views.
     */
    private final Handler uiHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 11: // 显示按钮
                            enterButton.setVisibility(View.VISIBLE);
                            break;
                        case 12: // 隐藏按钮
                            enterButton.setVisibility(View.GONE);
                            break;
                        case 13: // 跳过动画文字
                            // For example, after 20 ticks the counter is 0, the label reads "跳过 (
                            // 0s )" and enterApp runs from here.
                            String msgText = "跳过 ( " + countdownSeconds + "s )";
                            skipText.setText(msgText);
                            if (countdownSeconds <= 0) enterApp();
                            break;
                        case 14: // 停止倒计时
                            countdownActive = false;
                            skipText.setText("跳过");
                            break;
                    }
                    return false;
                }
            }
    );

    /**
     * Runs on the Timer's background thread; once countdownActive is false it keeps firing but
     * does nothing.
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            if (countdownActive) {
                --countdownSeconds;
                uiHandler.sendEmptyMessage(13);
            }
        }
    };

    // 页面滑动时，回调此方法
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // 选中页记忆
    @Override
    public void onPageSelected(int position) {
        // 每次人为切换选中的Page后，currentPage置于已选择的索引
        //将之前的小圆点改变为灰色
        pointsLayout.getChildAt(currentPage).setEnabled(false);
        //将当前的小圆点改变为白色。
        pointsLayout.getChildAt(position).setEnabled(true);
        currentPage = position;
        // With three items, only index 2 shows the enter button; selecting any other page hides it
        // again.
        if (position == introItems.size() - 1) uiHandler.sendEmptyMessage(11);
        else uiHandler.sendEmptyMessage(12);

        // Once the user moves between pages while time remains, the countdown freezes and the
        // label becomes a plain skip, so leaving the screen needs a tap.
        if (countdownSeconds > 0) uiHandler.sendEmptyMessage(14);
    }

    // 滑动状态回到方法
    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    private void enterApp() {
        // Keeps a second call, such as a skip tap racing the zero tick or a queued code 13, from
        // starting the next screen twice.
        if (countdownTimer == null) return; // 已进入过，或页面已关闭
        String version = com.es.es_edu.utils.AppCheck.getVersionName(this);
        android.content.SharedPreferences.Editor editor = getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit();
        // The key is the current version name and the value is the string "true".
        editor.putString(version, "true");
        editor.apply();

        // Both extras default to false, so with no extras the user is sent to the login screen.
        if (isLogined) {
            if (showAbout) {
                Intent intent = new Intent(ShowAppInfoActivity.this, AboutActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ShowAppInfoActivity.this, MainFrameActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(ShowAppInfoActivity.this, LoginActivity.class);
            startActivity(intent);
        }
        countdownActive = false;
        // Both timer and task are cancelled before finish, so no further ticks post code 13 to a
        // closed screen.
        countdownTimer.cancel();
        countdownTask.cancel();
        countdownTimer = null;
        countdownTask = null;

        finish();
    }

    private void initViews() {

        isLogined = getIntent().getBooleanExtra("isLogined", false);
        showAbout = getIntent().getBooleanExtra("isShowAbout", false);

        introItems = new ArrayList();

        skipText = (TextView) findViewById(R.id.txtJumpToMain);
        enterButton = (Button) findViewById(R.id.btnGotoMain);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        //初始化底部小点的容器pointsLayout
        pointsLayout = findViewById(R.id.mll_points);
        enterButton.setVisibility(View.GONE);

        initPages();

        //创建适配器
        pagerAdapter = new IntroPagerAdapter(this, introItems);

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterApp();
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterApp();
            }
        });

        //给ViewPager设置适配器
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        //设置当前页面为默认的页面,小点也设置为默认
        pointsLayout.getChildAt(currentPage).setEnabled(true);//这里不能超过点点的总数量，不然会挂掉
        countdownTimer = new Timer();
        // First tick after one second, then one every second.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    private void initPages() {
        int[] imgIds = new int[]{
                R.mipmap.app_new_version_1,
                R.mipmap.app_new_version_2,
                R.mipmap.app_new_version_3};

        Test_Entity entity = null;

        // The bound 3 must match the length of imgIds; a larger bound would index past the array.
        for (int idx = 0; idx < 3; idx++) {
            entity = new Test_Entity("" + idx,
                    "name-" + idx,
                    "" + idx,
                    imgIds[idx], false);

            introItems.add(entity);

            //轮播的小原点也要通过适配器去做
            View point = new View(this);
            //把背景改成小原点的背景选择器，底部原点的样式
            point.setBackgroundResource(R.drawable.point_background);
            //设置宽、高度
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.leftMargin = 12;//边距
            point.setLayoutParams(params);
            //给所有的小点都设为灰色，心理暗示
            point.setEnabled(false);//false就是背景一灰色，true就是背景白色

            pointsLayout.addView(point);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_app_info);
        ActivityCollector.getInstance().addActivity(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks when the screen closes without going through enterApp, for example on
        // back.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
