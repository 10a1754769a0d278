/*
 * Hosts either the homework list or the homework detail screen in one container, chosen by
 * checking the login URL stored in the user session. onCreate sets the layout, reads that URL and
 * hands it to showFragment. showFragment passes the caller's "show_btn_back" intent flag on to the
 * chosen fragment as an argument. If the URL is empty or matches neither check, no fragment is
 * added and the container stays empty.
 */
package com.es.es_edu.ui.homework;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import common.TypeChecker;

import com.es.es_edu.ui.R;

import viewbinding.HomeworkFrameBinding;

import homeworkdetail.HomeworkDetailFragment;

import homeworklist.HomeworkListFragment;

import q2.UserSession;

public class HomeworkFrameActivity extends AppCompatActivity {
    private HomeworkFrameBinding binding;
    private UserSession loginHelper;

    private void showFragment(String loginUrl) {

        boolean showBtnBack = this.getIntent().getBooleanExtra("show_btn_back",false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_btn_back", showBtnBack);

        Fragment fragment;
        // The list check runs first, so a URL that passes both checks opens the list.
        if(!TextUtils.isEmpty(loginUrl) && TypeChecker.opensHomeworkList(loginUrl)) {
            fragment = new HomeworkListFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }else if (!TextUtils.isEmpty(loginUrl) && TypeChecker.opensHomeworkDetail(loginUrl)) {
            fragment = new HomeworkDetailFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before showFragment runs, because the transaction replaces into
        // fl_container.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_homework_frame);

        loginHelper = new UserSession(HomeworkFrameActivity.this);
        String loginUrl = loginHelper.getLoginUrl();
        showFragment(loginUrl);
    }
}
