/*
 * Teacher main screen with two panels, chosen by a tab type from TeacherFrameViewModel: "3" shows
 * TeacherTabOneFragment and "4" shows TeacherTabTwoFragment. Each panel is added once under the
 * tag "tag_" plus its type and is afterwards only hidden or shown, so it keeps its state. onCreate
 * looks both tags up first, so fragments restored after recreation are reused rather than added
 * again. Every touch-down passes through isFastClick, and one arriving within a second of the last
 * accepted one is swallowed.
 */
package com.es.es_edu.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import databinding.ActivityMainTeacherFrameBinding;

import viewmodel.TeacherFrameViewModel;

import tabone.TeacherTabOneFragment;

import fragment.TeacherTabTwoFragment;

public class MainTeacherFrameActivity extends AppCompatActivity{

    private TeacherFrameViewModel viewModel;

    private ActivityMainTeacherFrameBinding binding;

    // 上次点击时间
    private static long lastClickTime;

    private TeacherTabOneFragment tabOneFragment;
    private TeacherTabTwoFragment tabTwoFragment;

    /**
     * 功能描述: 面板切换
     */
    private void showTab(String tabType) {
        // Both panels are hidden first, each in its own commit; a type other than "3" or "4"
        // leaves both hidden.
        if (tabOneFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(tabOneFragment)
                    .commit();
        }
        if (tabTwoFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(tabTwoFragment)
                    .commit();
        }
        // tabType must be non-null here; the observer passes only non-empty values.
        if (tabType.equals("4")) {
            if (tabTwoFragment == null) {
                tabTwoFragment = new TeacherTabTwoFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, tabTwoFragment, "tag_" + tabType)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .show(tabTwoFragment)
                        .commit();
            }
        } else if (tabType.equals("3")) {
            if (tabOneFragment == null) {
                tabOneFragment = new TeacherTabOneFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, tabOneFragment, "tag_" + tabType)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .show(tabOneFragment)
                        .commit();
            }
        }
    }

    /**
     * 功能描述：判定是否快速点击
     */
    public static boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        // If the last accepted down was at 5000 ms, one at 5600 gives 600 and is rejected without
        // moving lastClickTime, while one at 6100 gives 1100 and is accepted. The first call
        // starts from 0, so it is accepted; a zero or negative interval is also accepted.
        long interval = currentClickTime - lastClickTime;
        if (0 < interval && interval < 1000) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            if (isFastClick()){
                // Returning true consumes the touch-down, so no view receives it.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_teacher_frame);
        tabOneFragment = (TeacherTabOneFragment) getSupportFragmentManager().findFragmentByTag("tag_3");
        tabTwoFragment = (TeacherTabTwoFragment) getSupportFragmentManager().findFragmentByTag("tag_4");

        viewModel = new ViewModelProvider(this).get(TeacherFrameViewModel.class);
        viewModel.getTabType().observe(this, new Observer()
        {
            @Override
            public void onChanged(Object o) {
                // The LiveData is observed without a type parameter, so the value arrives as
                // Object and is cast to String.
                handleTabChange((String) o);
            }

            public void handleTabChange(String tabType) {
                if (!TextUtils.isEmpty(tabType)) {
                    showTab(tabType);
                }
            }
        });
        // 默认显示面板3
        showTab("3");
    }
}
