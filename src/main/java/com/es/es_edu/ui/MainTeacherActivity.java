/*
 * Teacher home screen that loads its data through a chain of server requests. It first gets a
 * server list from the unify-login endpoint or its cache, then checks view permission and lock
 * state, then loads the teacher's roles, the exams for the chosen role and the classes for the
 * chosen exam, and finally swaps in the course fragment. Each request runs as a NetworkTask whose
 * callback hands the result to a matching handler, and that handler either moves the chain
 * forward, retries on the next server index or falls back to a new server-list request. All
 * selection state and lists live in TeacherViewModel LiveData and are read synchronously through
 * getValue. A one-second timer limits how often the exam list can be refreshed by hand, and
 * onResume restarts the role request when the configured server has changed.
 */
package com.es.es_edu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.Md5Utils;
import b3.TokenUtil;

import com.es.es_edu.R;
import com.es.es_edu.customview.CustomScrollView;
import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.ServerNewIp;
import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;

import cache.AnswerCache;
import cache.ServerSettings;
import cache.SubmitCache;

import databinding.ActivityMainTeacherBinding;

import display.DensityUtils;

import common.NetworkUtils;

import adapter.ExamAdapter;

import fragment.TeacherTabTwoFragment;

import role.RoleAdapter;

import viewmodel.TeacherViewModel;

import common.NetworkTask;
import common.SpaceItemDecoration;

import o3.Logger;

import q2.UserSession;

import config.BaseUrlProvider;

import state.AppState;

import parser.MarkMsgParser;

import tip.TipUtils;

import helper.DifficultyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class MainTeacherActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared by showErrorDialog and showAccountLockedDialog, and replaced on every call, so it
     * only ever holds the most recent builder.
     */
    private AlertDialog.Builder tipDialogBuilder = null;
    private RoleAdapter roleAdapter = null;
    private ExamAdapter examAdapter = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * The one custom dialog used by the role, exam and explanation pickers. Each show method
     * dismisses any visible one before creating a new one, and the click listeners inside dismiss
     * whatever this field holds at click time.
     */
    private AlertDialog dialog = null;
    /**
     * Seconds since the last startTimer call, incremented on the Timer thread. The exam dialog's
     * refresh button reads it to enforce a wait of 20 or 300 seconds.
     */
    private int num = 0;
    /**
     * Static, so the timestamp of the last accepted touch-down is shared by every instance of this
     * activity, not kept per screen.
     */
    private static long lastClickTime;
    private TeacherViewModel viewModel;
    /**
     * Always the most recently started request, because each request method overwrites it.
     * onDestroy cancels only this one.
     */
    private NetworkTask requestTask;
    /**
     * Reset at the start of each request method and used only to log elapsed milliseconds in the
     * handlers.
     */
    private long startTime;
    private ActivityMainTeacherBinding binding;

    @Override
    public void onClick(View v) {

    }

    public void GoToStudentInfo(View v) {

    }

    public void GoToPaperFx(View v) {

    }

    public void GoToErrorQt(View v) {

    }

    public void goToGoToTeachZd(View v) {

    }

    /**
     * Swallows a touch-down that comes within a second of the last accepted one, so fast repeated
     * taps anywhere on the window are ignored. Example: a down at 5600 ms after one accepted at
     * 5000 ms gives an interval of 600, so it is consumed and lastClickTime stays at 5000.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isDoubleTap()) {
                return true; // 阻止分发
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Puts every ViewModel index and flag back to its start value, builds the unify URL list,
     * wires the scroll and selector listeners, picks the app key and restarts the refresh timer.
     * onCreate must have created binding, viewModel and userInfo before this runs.
     */
    private void initViews() {
        viewModel.getFirstLoad().setValue(true);

        binding.llClassSelect.setVisibility(View.GONE);
        binding.llClassSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting refreshMode to 1 is all the class selector does here, and only when
                // classes are loaded and no load is blocking further paging.
                if (viewModel.getClassList() != null && !viewModel.getClassList().getValue().isEmpty() && viewModel.getCanLoadMore().getValue()) {
                    viewModel.getRefreshMode().setValue(1);
                }
            }
        });

        // userInfo is assigned in onCreate just before initViews is called, so this read depends
        // on that order.
        viewModel.getTeacherId().setValue(userInfo.getUserId());
        viewModel.getServerIndex().setValue(0);
        binding.imgRoleArrow.setVisibility(View.GONE);
        viewModel.getRoleIndex().setValue(0);
        viewModel.getExamIndex().setValue(0);
        viewModel.getClassIndex().setValue(0);
        viewModel.getRoundIndex().setValue(0);
        viewModel.getUnifyIndex().setValue(0);
        viewModel.getViewOrderIndex().setValue(0);

        // requestViewOrder picks from this list by viewOrderIndex modulo its size, and both the
        // server-list handler and the view-order handler stop retrying at its last index.
        List servers = ServerSettings.buildServerList(ServerSettings.readServerConfig(this), MainTeacherActivity.this);
        viewModel.getUnifyUrls().setValue(servers);
        viewModel.getPageNumber().setValue(1);
        viewModel.getLoadMode().setValue(0);
        viewModel.getSelectedRoleIndex().setValue(-1);
        viewModel.getPendingLoad().setValue(0);

        // Fill the viewport so the scroll view's child is at least screen height, which the
        // bottom-reached test in the touch listener relies on.
        binding.scrollView.setFillViewport(true);
        binding.scrollView.setOnScrollListener(new CustomScrollView.ScrollListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                try {
                    // Past 210 dp of scroll the normal header is hidden and the floating header
                    // shown, and below that it is the other way round. On a density-3 screen the
                    // threshold is 630 px. The isShown checks avoid setting a visibility the view
                    // already has.
                    if (t > DensityUtils.dp2px(MainTeacherActivity.this, 210.0F)) {
                        if (binding.headerLayout.isShown()) {
                            binding.headerLayout.setVisibility(View.GONE);
                        }

                        if (!binding.floatingHeader.isShown()) {
                            binding.floatingHeader.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!binding.headerLayout.isShown()) {
                            binding.headerLayout.setVisibility(View.VISIBLE);
                        }

                        if (binding.floatingHeader.isShown()) {
                            binding.floatingHeader.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                }
            }
        });

        // Returns false on every path so the scroll view still handles the touch itself. This
        // listener only observes finger-up to request the next page.
        binding.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // The bottom counts as reached when the content height is no more than scrollY
                    // plus the viewport height. Example: content 2000 px, viewport 800 px and
                    // scrollY 1200 gives 2000 <= 2000, so the next page is requested.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 滑动到底部
                        if (binding.scrollView.getChildAt(0).getMeasuredHeight() <= binding.scrollView.getScrollY() + binding.scrollView.getHeight()) {
                            if (!viewModel.getCanLoadMore().getValue()) {
                                return false;
                            }
                            // No further page is asked for once the selected class reports that
                            // all its students are loaded.
                            if (viewModel.getClassList().getValue().get(viewModel.getClassIndex().getValue()).isLoadAllStudent()) {
                                return false;
                            }

                            viewModel.getLoadingText().setValue("数据加载中,请稍等...");
                            // Advances the page number and stores a new random UUID as refreshKey,
                            // so each bottom hit writes a different value even when the page logic
                            // is unchanged.
                            viewModel.getPageNumber().setValue(viewModel.getPageNumber().getValue() + 1);
                            viewModel.getRefreshKey().setValue(UUID.randomUUID().toString());
                        }
                    }
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                }
                return false;
            }
        });

        // The exam picker opens only when the exam list has at least one entry.
        binding.llExamSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel.getExamList().getValue() == null || viewModel.getExamList().getValue().isEmpty()) {
                    return;
                }

                showExamDialog();
            }
        });

        binding.menuItemOne.setOnClickListener(this);
        binding.menuItemTwo.setOnClickListener(this);
        binding.menuItemThree.setOnClickListener(this);
        binding.menuItemFour.setOnClickListener(this);
        binding.menuItemFive.setOnClickListener(this);
        binding.menuItemSix.setOnClickListener(this);
        binding.menuItemSeven.setOnClickListener(this);
        binding.menuItemEight.setOnClickListener(this);
        binding.menuItemNine.setOnClickListener(this);

        // The role picker opens only with two or more roles and while canLoadMore is true.
        // selectRole and exam selection set it to false during loading.
        binding.llRoleSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel.getRoles().getValue().size() <= 1) {
                    return;
                }
                if (!viewModel.getCanLoadMore().getValue()) {
                    return;
                }

                showIdentityDialog();
            }
        });

        // While serverBusy is false, running out of servers triggers a fresh unify-login request
        // instead of an error. requestUnifyLogin sets it to true on its network path, so a second
        // run-out shows the error dialog.
        viewModel.getServerBusy().setValue(false);

        // This key becomes part of every cache read and write for roles, exams, classes and view
        // order. With no cached value, the built-in default key is used.
        String appKey = readCachedNewExam();
        if (TextUtils.isEmpty(appKey)) {
            appKey = "fcd03cf2cc516ca5cb26fcce6b05687e";
        }

        viewModel.getAppKey().setValue(appKey);

        // Stop first so startTimer builds a new Timer and task. A cancelled java.util.Timer cannot
        // schedule again, and a TimerTask cannot be scheduled twice.
        stopTimer();
        startTimer();

        binding.extraLayout.setVisibility(View.GONE);
    }

    /**
     * 订阅livedata
     */
    private void observeViewModel() {
        // 获取加载框状态
        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                update(loading);
            }

            public void update(Boolean loading) {
            }
        });

        // 按类型获取错误信息
        viewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                update(message);
            }

            // LiveData gives the latest value to an observer when it becomes active, so a
            // non-empty message left in the surviving ViewModel is shown again after the activity
            // is recreated. Empty or null messages are ignored.
            public void update(String message) {
                if (!TextUtils.isEmpty(message)) {
                    // 弹出错误对话框
                    showErrorDialog(message);
                }
            }
        });

        // 更换服务器重新登陆
        viewModel.getRetryLogin().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                update(message);
            }

            // Any non-empty value starts a new server-list request. The argument 2 is only written
            // to the log, and whether the cache is used still depends on useFallback.
            public void update(String message) {
                if (!TextUtils.isEmpty(message)) {
                    // 更换服务器重新登陆
                    requestUnifyLogin(2);
                }
            }
        });

        viewModel.getTitleText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String title) {
                update(title);
            }

            public void update(String title) {
                if (!TextUtils.isEmpty(title)) {
                    binding.txtTitle.setText(title);
                }
            }
        });

        viewModel.getLoadingVisibility().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                update(visibility);
            }

            // Visibility codes: 0 hides the loading view with GONE, 1 shows it, and any other
            // non-null value makes it INVISIBLE so it keeps its space.
            public void update(Integer visibility) {
                if (visibility != null) {
                    if (visibility == 0) {
                        binding.loadingView.setVisibility(View.GONE);
                    } else if (visibility == 1) {
                        binding.loadingView.setVisibility(View.VISIBLE);
                    } else {
                        binding.loadingView.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });

        viewModel.getExplainText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String explain) {
                update(explain);
            }

            public void update(String explain) {
                if (!TextUtils.isEmpty(explain)) {
                    showExplainDialog(explain);
                }
            }
        });

        viewModel.getLockedMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                update(message);
            }

            public void update(String message) {
                if (!TextUtils.isEmpty(message)) {
                    showAccountLockedDialog(message);
                }
            }
        });

        viewModel.getClassInfoTrigger().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                update(value);
            }

            // applyExamSelection(true) writes a random UUID here, so the value is always non-empty
            // and this observer starts the class request. The observer is the path that links exam
            // selection to requestClassInfo.
            public void update(String value) {
                if (!TextUtils.isEmpty(value)) {
                    requestClassInfo();
                }
            }
        });

        viewModel.getImageRes().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                update(value);
            }

            // Zero and null are ignored, so a cleared value keeps the current icon instead of
            // blanking it.
            public void update(Integer value) {
                if (value != null && value != 0) {
                    binding.imgIcon.setImageResource(value);
                }
            }
        });

        viewModel.getHeaderText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                update(value);
            }

            public void update(String value) {
                if (!TextUtils.isEmpty(value)) {
                    binding.txtClassName.setText(value);
                }
            }
        });

        viewModel.getExamSelectMode().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                update(value);
            }

            // Mode 1 reloads the classes for the selected exam, mode 2 only replaces the course
            // fragment, and other values do nothing.
            public void update(Integer value) {
                if (value != null) {
                    if (value == 1) {
                        applyExamSelection(true);
                    } else if (value == 2) {
                        applyExamSelection(false);
                    }
                }
            }
        });

    }

    /**
     * 更新服务器 list
     */
    private void updateServerList() {
        // Moves the user-configured server to the front of serverList and makes it the current
        // URL. It does nothing when no configuration is stored. getString throws for a missing
        // ServiceUrl, NodeName or area key, and the catch then leaves the list unchanged because
        // the throw happens before any change.
        try {
            String serverJson = ServerSettings.readServerJson(this);
            if (TextUtils.isEmpty(serverJson)) {
                return;
            }

            // SiteID is optional, but the other keys read below are required by getString.
            JSONObject obj = new JSONObject(serverJson);
            String siteID = "";
            if (obj.has("SiteID")) {
                siteID = obj.getString("SiteID");
            }
            String serviceUrl = obj.getString("ServiceUrl");
            String nodeName = obj.getString("NodeName");
            String provinceCode = obj.getString("ProvinceCode");
            String cityCode = obj.getString("CityCode");
            String areaCode = obj.getString("AreaCode");

            // 将新的服务器加入到最前面

            ServerNewIp serverNewIp = new ServerNewIp();
            serverNewIp.setIpUrl(serviceUrl);
            serverNewIp.setUserTarget("true");

            int index = 0;
            for (index = 0; index < viewModel.getServerList().getValue().size(); index++) {
                String ipUrl = viewModel.getServerList().getValue().get(index).getIpUrl();

                ipUrl = ipUrl.replace("http://", "");
                ipUrl = ipUrl.replace("https://", "");
                if (serviceUrl.equals(ipUrl)) {
                    viewModel.getServerList().getValue().remove(index);
                    break;
                }
            }

            // The new entry is marked userTarget "true". onResume uses that mark to find and
            // replace user-chosen servers.
            viewModel.getServerList().getValue().add(0, serverNewIp);
            viewModel.getCurrentUrl().setValue(serviceUrl);

            // Only currentUrl gets the base-URL prefix. The list entry keeps the configured
            // address exactly as stored.
            if (!viewModel.getCurrentUrl().getValue().startsWith(BaseUrlProvider.getBaseUrl())) {
                viewModel.getCurrentUrl().setValue(BaseUrlProvider.getBaseUrl() + viewModel.getCurrentUrl().getValue());
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * 获取教师所教课程
     *
     * @param resIndex
     */
    private void reloadCourseList(int resIndex) {
        // The index only appears in the log. Every call just puts a new course fragment in place.
        Logger.logInfo("BBBB", "=============================== getTeachCourseList_6 index:" + resIndex);

        showCourseFragment();
    }

    /**
     * 读取教师版新考试缓存
     *
     * @return
     */
    private String readCachedNewExam() {
        // The teacher id is passed through Md5Utils.md5 before lookup, so this cache is stored per
        // teacher. An empty result makes initViews use the built-in key.
        String tokenKeyValue = "newExam_1";
        String fileName = "TchExam/STNE";
        String teacherId = Md5Utils.md5(userInfo.getUserId());

        return AnswerCache.readCache(MainTeacherActivity.this, teacherId, fileName, tokenKeyValue);
    }

    /**
     * Each call replaces whatever is in fl_container with a new fragment instance. commit is
     * asynchronous, so the swap happens after this method returns.
     */
    private void showCourseFragment() {
        TeacherTabTwoFragment fragment = new TeacherTabTwoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    /**
     * 防止暴力点击
     *
     * @return
     */
    public static boolean isDoubleTap() {
        // Only an interval strictly between 0 and 1000 ms counts as a repeat. An interval of 0
        // (same millisecond) or a negative one (clock moved back) is accepted and resets the
        // stamp.
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastClickTime;
        if (0 < interval && interval < 1000) {
            return true;
        }

        lastClickTime = currentTime;
        return false;
    }

    // 同步教师信息
    private void syncTeacherData() {
        // Runs when the user confirms the account-locked dialog. It saves the id, name and role,
        // and any failure is only logged.
        try {
            AppState.saveState(MainTeacherActivity.this,
                    userInfo.getUserId(),
                    userInfo.getUserName(),
                    userInfo.getUserRole());
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Assigned in onCreate, and initViews, readCachedNewExam and requestUnifyLogin read it, so
     * none of them may run before onCreate.
     */
    private UserSession userInfo;

    //region 弹出角色框
    private void showIdentityDialog() {
        // 判断是否锁定
        if (viewModel.getAccountLocked().getValue()) {
            // A locked account gets the lock dialog instead of the picker. The lock flag is set by
            // handleViewOrderResponse.
            showAccountLockedDialog("该帐号已锁定，请与管理员联系！");
            return;
        }

        // The role, exam and explanation pickers share one dialog field, so any open one is closed
        // before it is replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View diagView = LayoutInflater.from(this).inflate(R.layout.rst_tip_msg_dialog, null);

        RecyclerView recyclerView = diagView.findViewById(R.id.recyclerViewDialog);

        TextView title = diagView.findViewById(R.id.title);
        title.setText("选择身份");

        Button dialogClose = diagView.findViewById(R.id.positiveButton);
        dialogClose.setVisibility(View.GONE);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The adapter is built over the ViewModel's live role list, so the list the picker shows
        // is the same one that selectRole later marks.
        roleAdapter = new RoleAdapter(MainTeacherActivity.this, viewModel.getRoles().getValue());
        roleAdapter.setOnItemClickListener(new RoleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    dialog.dismiss();
                    // Choosing the role already in use only closes the dialog.
                    if (viewModel.getRoleIndex().getValue() == position) {
                        return;
                    }

                    // Exam, class and round selections reset before the switch so the new role's
                    // data starts at its first exam. roleIndex must be stored before selectRole,
                    // which then marks the selection and starts the exam request.
                    viewModel.getExamIndex().setValue(0);
                    viewModel.getSelectedClass().setValue(0);
                    viewModel.getRoundIndex().setValue(0);
                    viewModel.getRoleIndex().setValue(position);
                    selectRole(position);
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                }
            }
        });

        // RecyclerView控件设置
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Roles are laid out in a horizontal row with 10 units of spacing between items.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        // 设置 RecyclerView 间距
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(roleAdapter);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(diagView);
        builder.setCancelable(true);
        dialog = builder.create();

        Window window = dialog.getWindow();
        // requireNonNull throws at once if the dialog has no window. The transparent background
        // lets the inflated layout's own shape show.
        Objects.requireNonNull(window).setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    //endregion

    //region 弹出考试对话框
    private void showExamDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // The arrow switches to its open image while the dialog is up. Close, refresh and item
        // selection each switch it back.
        binding.imgExamArrow.setImageResource(R.mipmap.orange_unfold_f);

        View view = LayoutInflater.from(this).inflate(R.layout.rs_exam_dialog_layout_b, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewDialog);

        TextView title = view.findViewById(R.id.title);
        title.setText("考试选择");

        LinearLayout llRefresh = view.findViewById(R.id.llRefresh);
        TextView txtClose = view.findViewById(R.id.txtClose);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.imgExamArrow.setImageResource(R.mipmap.orange_unfold_n);
                dialog.dismiss();
            }
        });
        llRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否显示全部数据
                if (!viewModel.getShowAll().getValue()) {
                    // The manual refresh limit is 20 seconds until the first accepted refresh and
                    // 300 seconds after it, because showAll stays true from then on. Example: with
                    // showAll false and num at 12, the message asks for 8 more seconds.
                    if (num < 20) {
                        showErrorDialog("当前已自动显示最新数据，请勿重复更新。若您需手动更新，请等待" + (20 - num) + "秒后在点击更新!");
                        return;
                    }
                } else {
                    if (num < (60 * 5)) {
                        showErrorDialog("当前已自动显示最新数据，请勿重复更新。若您需手动更新，请等待" + ((60 * 5) - num) + "秒后在点击更新!");
                        return;
                    }
                }

                binding.imgExamArrow.setImageResource(R.mipmap.orange_unfold_n);
                dialog.dismiss();
                // forceRefresh makes requestViewOrder, requestRoleCheck and requestExamData skip
                // their caches, and useFallback makes requestUnifyLogin skip the cached server
                // list, so the whole chain goes back to the network. The timer restarts so the
                // next refresh waits again.
                viewModel.getForceRefresh().setValue(true);
                viewModel.getShowAll().setValue(true);
                stopTimer();
                startTimer();
                viewModel.getUseFallback().setValue(true);
                requestUnifyLogin(12);
            }
        });

        LinearLayout llMask = view.findViewById(R.id.llMask);
        LinearLayout llButton = view.findViewById(R.id.llButton);
        llButton.setVisibility(View.GONE);
        llMask.setVisibility(View.VISIBLE);

        // The adapter receives the current exam index so it can show which exam is selected.
        examAdapter = new ExamAdapter(MainTeacherActivity.this, viewModel.getExamList().getValue(), viewModel.getExamIndex().getValue());
        examAdapter.setOnItemClickListener(new ExamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    dialog.dismiss();
                    // Choosing the exam already selected only closes the dialog.
                    if (position == viewModel.getExamIndex().getValue()) {
                        return;
                    }
                    // canLoadMore false blocks paging and the role picker until loading finishes.
                    // loading true drives the loading observer.
                    viewModel.getCanLoadMore().setValue(false);
                    viewModel.getLoading().setValue(true);
                    viewModel.getExamIndex().setValue(position);
                    String examId = viewModel.getExamList().getValue().get(viewModel.getExamIndex().getValue()).getExamId();
                    String examName = viewModel.getExamList().getValue().get(viewModel.getExamIndex().getValue()).getExamName();
                    String examDate = viewModel.getExamList().getValue().get(viewModel.getExamIndex().getValue()).getExamDate();

                    // A non-empty date is added in brackets. Example: name "Unit test" with date
                    // "D" shows as "Unit test[D]".
                    if (!TextUtils.isEmpty(examDate)) {
                        examName = examName + "[" + examDate + "]";
                    }
                    binding.txtExamName.setText(examName);

                    binding.imgExamArrow.setImageResource(R.mipmap.orange_unfold_n);
                    viewModel.getRoundIndex().setValue(0);

                    // Resets paging and selection and, through classInfoTrigger, loads the classes
                    // of the new exam. If anything fails, the catch below clears the loading flag.
                    applyExamSelection(true);
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                    viewModel.getLoading().setValue(false);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(examAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();

        Window window = dialog.getWindow();
        Objects.requireNonNull(window).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    //endregion

    //region 弹出说明框
    private void showExplainDialog(String explain) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View diagView = LayoutInflater.from(this).inflate(R.layout.rst_tip_img_dialog, null);

        ImageView img = diagView.findViewById(R.id.imgContent);
        TextView title = diagView.findViewById(R.id.title);
        title.setText("解释说明");

        // The icon resource comes from the explanation text through DifficultyHelper, and the same
        // resource id is decoded again below to learn its size.
        int imgRes = DifficultyHelper.getDifficultyIcon(explain);

        img.setImageResource(imgRes);

        // The listener waits until the image view has been laid out with a real width, then sets
        // the height to keep the image's aspect ratio.
        img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = img.getWidth();
                // Layout passes with zero width are skipped and the listener stays registered
                // until one has a positive width.
                if (width > 0) {
                    int desiredWidth = width;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), imgRes, options);
                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    if (imageWidth > 0) {
                        // Only the bounds are decoded, so no bitmap is loaded. Example: view width
                        // 900 and image 300x200 gives 200 * 900 / 300 = 600 px of height.
                        int desiredHeight = imageHeight * desiredWidth / imageWidth;
                        ViewGroup.LayoutParams params = img.getLayoutParams();
                        params.height = desiredHeight;
                        img.setLayoutParams(params);
                    }
                    img.invalidate();
                    // Removed after the first sized pass so later layouts do not resize the image
                    // again.
                    img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        Button dialogClose = diagView.findViewById(R.id.positiveButton);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(diagView);
        builder.setCancelable(true);
        dialog = builder.create();

        Window window = dialog.getWindow();
        Objects.requireNonNull(window).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    //endregion

    /**
     * 发出考试广播
     */
    private void sendExamTipBroadcast() {
        // tipState 2 keeps onResume from sending this broadcast again.
        viewModel.getTipState().setValue(2);

        // Receivers of this action get is_show = 2.
        Intent intent = new Intent("com.es.tip.new.exam.study");
        intent.putExtra("is_show", 2);
        sendBroadcast(intent);
    }

    /**
     * 处理考试列表请求
     *
     * @param result
     */
    private void handleExamResponse(String result) {
        try {
            // An empty result counts as a failure of the current server. The next index is tried,
            // and requestExamData decides when the servers have run out.
            if (TextUtils.isEmpty(result)) {
                viewModel.getServerIndex().setValue(viewModel.getServerIndex().getValue() + 1);
                requestExamData();
                return;
            }

            List<MarkMsgEntity> markMsgEntities = new ArrayList<>();
            markMsgEntities = MarkMsgParser.parseMarkMsg(result);
            // The first parsed message must read "true" for success. If the parser returns an
            // empty list, get(0) throws and the catch shows the busy dialog.
            if (markMsgEntities != null && markMsgEntities.get(0).getMsg().equals("true")) {
                // region 处理考试列表

                // 绑定考试信息
                viewModel.getExamList().getValue().clear();
                // The list held by the LiveData is changed in place without setValue, so observers
                // of examList are not told. Other code reads it through getValue.
                viewModel.getExamList().getValue().addAll(0, DifficultyHelper.parseExamList(result));
                // 显示考试信息
                if (!viewModel.getExamList().getValue().isEmpty()) {
                    String examName = viewModel.getExamList().getValue().get(0).getExamName();
                    String examDate = viewModel.getExamList().getValue().get(0).getExamDate();
                    if (!TextUtils.isEmpty(examDate)) {
                        examName = examName + "[" + examDate + "]";
                    }
                    binding.txtExamName.setText(examName);

                    // 缓存考试信息
                    String savePath = "TchExam/T_" + viewModel.getRoleCode().getValue();
                    String appKey = viewModel.getAppKey().getValue();
                    String teacherId = viewModel.getTeacherId().getValue();

                    String fileName = "exams";
                    String cacheResult = AnswerCache.cacheData(this, appKey, teacherId, savePath, fileName, result);
                    if (TextUtils.isEmpty(cacheResult) && (!cacheResult.equals("CACHE_SUCCESS"))) {
                        if (cacheResult.equals("ALREADY_CACHED")) {
                        }
                    }

                    // 获取考试里的班级列表
                    Logger.log("AAAA", "1.1考试信息 【" + (System.currentTimeMillis() - startTime) + "】");
                    // The class request that follows starts again at the first server.
                    viewModel.getServerIndex().setValue(0);
                    viewModel.getLoading().setValue(false);
                    requestClassInfo();
                } else {
                    // With no exams the chain stops here and the message is shown in the title and
                    // in a dialog.
                    binding.loadingView.setVisibility(View.INVISIBLE);
                    binding.txtTitle.setText("无考试数据!");
                    showErrorDialog("无考试数据!");
                }
                // endregion
            } else {
                viewModel.getServerIndex().setValue(viewModel.getServerIndex().getValue() + 1);
                requestExamData();
            }
        } catch (Exception e) {
            viewModel.getLoading().setValue(false);
            showErrorDialog("服务器繁忙请稍后再试!");
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * 处理角色请求
     *
     * @param result
     */
    private void handleRoleResponse(String result) {
        try {
            // requestRoleCheck moves serverIndex forward before each request, so this handler does
            // not move it. It only checks whether any servers are left.
            if (TextUtils.isEmpty(result)) {
                // With no servers left, the first run-out asks for a fresh server list and a
                // run-out after that shows error code 21.
                if (viewModel.getServerIndex().getValue() >= viewModel.getServerList().getValue().size()) {
                    if (viewModel.getServerBusy().getValue()) {
                        binding.loadingView.setVisibility(View.INVISIBLE);
                        binding.txtTitle.setText("服务器繁忙，请稍后再试！code = 21");
                        showErrorDialog("服务器繁忙，请稍后再试！code = 21");
                    } else {
                        viewModel.getUseFallback().setValue(true);
                        requestUnifyLogin(8);
                    }
                } else {
                    requestRoleCheck();
                }
                return;
            }

            List<MarkMsgEntity> markMsgEntities = new ArrayList<>();
            markMsgEntities = MarkMsgParser.parseMarkMsg(result);
            // On success the role list is replaced, the arrow shows only when there is more than
            // one role, and the raw response is cached under TchExam/SRLT with key roleCheck for
            // requestRoleCheck to reuse.
            if (markMsgEntities != null && markMsgEntities.get(0).getMsg().equals("true")) {
                // region 处理角色列表

                // 绑定角色信息
                viewModel.getRoles().getValue().clear();
                viewModel.getRoles().getValue().addAll(0, DifficultyHelper.parseRoleList(result));

                // 获取多个角色
                if (viewModel.getRoles().getValue().isEmpty()) {
                    binding.loadingView.setVisibility(View.INVISIBLE);
                    binding.txtTitle.setText("无角色数据!");
                    showErrorDialog("无角色数据!");
                } else {
                    if (viewModel.getRoles().getValue().size() > 1) {
                        binding.imgRoleArrow.setVisibility(View.VISIBLE);
                    } else {
                        binding.imgRoleArrow.setVisibility(View.GONE);
                    }

                    String tokenKeyValue = "roleCheck";
                    String fileName = "TchExam/SRLT";
                    String appKey = viewModel.getAppKey().getValue();
                    String teacherID = viewModel.getTeacherId().getValue();

                    String cacheResult = AnswerCache.cacheAnswer(MainTeacherActivity.this, appKey, teacherID, fileName, tokenKeyValue, result);
                    if (TextUtils.isEmpty(cacheResult) && (!cacheResult.equals("CACHE_SUCCESS"))) {
                        if (cacheResult.equals("ALREADY_CACHED")) {
                        }
                    }
                }

            } else {
                // Same retry rule as an empty result, except the error text includes the server's
                // failure message.
                if (viewModel.getServerIndex().getValue() >= viewModel.getServerList().getValue().size()) {
                    if (viewModel.getServerBusy().getValue()) {
                        String message = "服务器繁忙请稍后再试 " + (markMsgEntities.get(0).getMsg()) + ",code=21";

                        binding.loadingView.setVisibility(View.INVISIBLE);
                        binding.txtTitle.setText(message);
                        showErrorDialog(message);
                    } else {
                        viewModel.getUseFallback().setValue(true);
                        requestUnifyLogin(9);
                    }
                } else {
                    requestRoleCheck();
                }
                return;
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }

        // Reached after a successful parse or an exception. Only a non-empty role list goes on to
        // selectRole, using the stored roleIndex, which is 0 on first load. The empty-role branch
        // above also reaches this check.
        if (viewModel.getRoles() == null || viewModel.getRoles().getValue().isEmpty()) {
            binding.loadingView.setVisibility(View.INVISIBLE);
            binding.txtTitle.setText("服务器繁忙请稍后再试! code = 1-2");
            showErrorDialog("服务器繁忙请稍后再试! code = 1-2");
            return;
        }

        // 获取考试信息
        Logger.log("AAAA", "获取身份列表 【" + (System.currentTimeMillis() - startTime) + "】");
        selectRole(viewModel.getRoleIndex().getValue());
    }

    /***
     * 处理ip列表请求
     * @param isCache 是否缓存
     * @param result
     */
    private void handleServerIpResponse(boolean isCache, String result) {
        try {
            // An empty result is retried until unifyIndex reaches the last unify URL.
            // requestUnifyLogin always posts to the same resource URL, so this index only counts
            // attempts. Example: with 3 unify URLs, two empty results move the index to 1 and then
            // 2, and a third shows code -25C.
            if (TextUtils.isEmpty(result)) {
                if (viewModel.getUnifyIndex().getValue() >= viewModel.getUnifyUrls().getValue().size() - 1) {
                    viewModel.getLoading().setValue(false);
                    showErrorDialog("服务器繁忙，请稍后再试！code = -25C");
                } else {
                    viewModel.getUnifyIndex().setValue(viewModel.getUnifyIndex().getValue() + 1);
                    viewModel.getUseFallback().setValue(true);
                    requestUnifyLogin(4);
                }
                return;
            }

            // The server list and the notice are replaced together from the same response.
            viewModel.getServerList().getValue().clear();
            viewModel.getServerList().getValue().addAll(0, MarkMsgParser.parseServerList(result));

            // 获取通知信息
            viewModel.getServerNotice().setValue(MarkMsgParser.parseServerNotice(result));

            // An empty list first triggers one more server-list request. If serverBusy is already
            // true, the error with code 22 is shown instead.
            if (viewModel.getServerList().getValue().isEmpty()) {
                if (!viewModel.getServerBusy().getValue()) {
                    viewModel.getServerBusy().setValue(true);
                    requestUnifyLogin(5);
                } else {
                    binding.loadingView.setVisibility(View.INVISIBLE);
                    binding.txtTitle.setText("服务器繁忙，请稍后再试！code = 22");
                    showErrorDialog("服务器繁忙，请稍后再试！code = 22");
                }
                return;
            }

            Logger.log("AAAA", "请求新的服务器ip 【" + (System.currentTimeMillis() - startTime) + "】");

            // Only network results are cached, because requestUnifyLogin passes false for cached
            // data. The location Std_U/UNAdr, key actionSri7 and the fixed "unTime" key are the
            // ones requestUnifyLogin reads back.
            if (isCache) {
                String tokenKeyValue = "actionSri7";
                String fileName = "Std_U/UNAdr";
                String teacherID = viewModel.getTeacherId().getValue();

                String cacheResult = AnswerCache.cacheAnswer(MainTeacherActivity.this, "unTime", teacherID, fileName, tokenKeyValue, result);
                if (TextUtils.isEmpty(cacheResult) && (!cacheResult.equals("CACHE_SUCCESS"))) {
                    if (cacheResult.equals("ALREADY_CACHED")) {

                    }
                }
            }

            // 获取服务器列表
            updateServerList();
            // updateServerList may have moved the user's configured server to index 0, so the
            // current URL comes from whichever entry is first after that step.
            String url = viewModel.getServerList().getValue().get(0).getIpUrl();

            if (!TextUtils.isEmpty(url) && (!url.startsWith(getString(R.string.current_protocol)))) {
                url = getString(R.string.current_protocol) + url;
            }
            viewModel.getCurrentUrl().setValue(url);
            viewModel.getIpRequesting().setValue(false);

            // With the built-in default app key and an empty URL, this response ends the chain:
            // no view-order, role or exam request follows from it.
            if (!viewModel.getAppKey().getValue().equals("fcd03cf2cc516ca5cb26fcce6b05687e") || !TextUtils.isEmpty(url)) {
                requestViewOrder();
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * 处理班级列表数据
     * @param result
     */
    private void handleClassInfoResponse(String result) {
        try {
            // An empty result moves to the next server and retries, and requestClassInfo ends the
            // retries once the servers run out.
            if (TextUtils.isEmpty(result)) {
                viewModel.getServerIndex().setValue(viewModel.getServerIndex().getValue() + 1);
                requestClassInfo();
                return;
            }

            List<MarkMsgEntity> markMsgEntities = new ArrayList<>();
            markMsgEntities = MarkMsgParser.parseMarkMsg(result);
            // 判断班级响应是否获取成功
            if (markMsgEntities != null && markMsgEntities.get(0).getMsg().equals("true")) {
                List<TSClassScoreRateEntity> classEntityList;
                classEntityList = new ArrayList<>();
                classEntityList = DifficultyHelper.parseClassList(result);

                // 获取教师所属班级
                viewModel.getExamList().getValue().get(viewModel.getExamIndex().getValue()).setTeachClassList(classEntityList);

                // The parsed classes are also stored on the selected exam, then copied into the
                // shared class list in place.
                viewModel.getClassList().getValue().clear();
                viewModel.getClassList().getValue().addAll(0, classEntityList);
                if (viewModel.getClassList() != null && !viewModel.getClassList().getValue().isEmpty()) {
                    // 获取老师默认负责的班级所以
                    for (int i = 0; i < viewModel.getClassList().getValue().size(); i++) {
                        // The first class marked as master becomes the selected class. Example:
                        // classes [A, B(master), C(master)] select index 1. With no master,
                        // classIndex keeps its earlier value, which is 0 after initViews or
                        // applyExamSelection(true).
                        if (viewModel.getClassList().getValue().get(i).isMaster()) {
                            viewModel.getClassIndex().setValue(i);
                            break;
                        }
                    }

                    // The class selector and its label appear only with more than one class.
                    if (viewModel.getClassList().getValue().size() > 1) {
                        binding.llClassSelect.setVisibility(View.VISIBLE);
                        binding.txtClassName.setText(viewModel.getClassList().getValue().get(viewModel.getClassIndex().getValue()).getClassName());
                    } else {
                        binding.llClassSelect.setVisibility(View.GONE);
                    }

                    List courseEntities;
                    courseEntities = new ArrayList<>();
                    courseEntities = viewModel.getTeachCourses();

                    // The teacher's course list is attached only to the selected class.
                    viewModel.getClassList().getValue().get(viewModel.getClassIndex().getValue()).setTrendTchCourseList(courseEntities);
                    Logger.log("AAAA", "1.2教师所教班级 【" + (System.currentTimeMillis() - startTime) + "】");

                    // 设置保存目录
                    String examId =
                            viewModel.getExamList().getValue()
                                    .get((viewModel.getExamIndex().getValue()))
                                    .getExamId();

                    // The path includes the exam id and matches the one requestClassInfo reads, so
                    // this exam's classes come from the cache on later loads, even during a forced
                    // refresh.
                    String savePath = "TchExam/T_" + viewModel.getRoleCode().getValue() + "/" + examId;
                    String appKey = viewModel.getAppKey().getValue();
                    String teacherId = viewModel.getTeacherId().getValue();
                    String fileName = "ClassInfo";

                    String cacheResult = AnswerCache.cacheData(this, appKey, teacherId, savePath, fileName, result);
                    if (TextUtils.isEmpty(cacheResult) && (!cacheResult.equals("CACHE_SUCCESS"))) {
                        if (cacheResult.equals("ALREADY_CACHED")) {
                        }
                    }

                    // The next request chain starts again at the first server.
                    viewModel.getServerIndex().setValue(0);

                    // The argument 1 only appears in the log of reloadCourseList.
                    reloadCourseList(1);
                } else {
                    // An empty class list ends the chain here with a dialog and no fragment swap.
                    showErrorDialog("无教师所教班级!");
                }
            } else {
                viewModel.getServerIndex().setValue(viewModel.getServerIndex().getValue() + 1);
                requestClassInfo();
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /***
     * 处理查看权限请求
     */
    private void handleViewOrderResponse(String result) {
        try {
            // Both flags start false on every response, so a missing key leaves the permission off
            // and the account unlocked.
            viewModel.getOrderAllowed().setValue(false);
            viewModel.getAccountLocked().setValue(false);

            if (!TextUtils.isEmpty(result)) {
                JSONObject obj = new JSONObject(result);
                obj.has("message");

                if (obj.has("isLook")) {
                    String isLook = obj.getString("isLook");

                    // isLook "true" marks the account locked, and the check after these steps then
                    // stops the chain with the lock dialog.
                    if (!TextUtils.isEmpty(isLook) && isLook.equals("true")) {
                        viewModel.getAccountLocked().setValue(true);
                    }
                }

                if (obj.has("status")) {
                    // hasViewOrder is true only for a non-empty network result (requestViewOrder
                    // clears it first). Results read from the cache therefore neither flush
                    // pending submissions nor rewrite the cache.
                    if (viewModel.getHasViewOrder().getValue()) {
                        SubmitCache.flushSubmit(MainTeacherActivity.this);
                    }

                    String status = obj.getString("status");
                    // status "false" means order viewing is allowed, and any other value,
                    // including an empty one, means it is not.
                    if (!TextUtils.isEmpty(status) && status.equals("false")) {
                        viewModel.getOrderAllowed().setValue(true);
                    } else {
                        viewModel.getOrderAllowed().setValue(false);
                    }

                    // Cached under TchExam/ST with key STViewOrder5, which requestViewOrder reads
                    // when there is no network.
                    if (viewModel.getHasViewOrder().getValue()) {
                        String tokenKeyValue = "STViewOrder5";
                        String fileName = "TchExam/ST";
                        String appKey = viewModel.getAppKey().getValue();
                        String teacherID = viewModel.getTeacherId().getValue();

                        String cacheResult = AnswerCache.cacheAnswer(this, appKey, teacherID, fileName, tokenKeyValue, result);
                        if (TextUtils.isEmpty(cacheResult) && (!cacheResult.equals("CACHE_SUCCESS"))) {
                            if (cacheResult.equals("ALREADY_CACHED")) {
                            }
                        }
                    }
                }
            } else {
                // 查看是否还有可用的查看服务器
                if (viewModel.getViewOrderIndex().getValue() < viewModel.getUnifyUrls().getValue().size() - 1) {
                    // An empty result tries the next unify URL while one is left. After the last
                    // one the chain carries on without a view-order answer. Example: with 3 URLs,
                    // empty results at indices 0 and 1 retry, and one at index 2 falls through.
                    viewModel.getViewOrderIndex().setValue(viewModel.getViewOrderIndex().getValue() + 1);
                    requestViewOrder();
                    return;
                }
            }

            // A locked account shows the dialog and ends the chain before any role request.
            if (viewModel.getAccountLocked().getValue()) {
                showAccountLockedDialog("该帐号已锁定，请与管理员联系！");
                return;
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }

        // Reached after a parsed response, after the retries run out, or after an exception that
        // was only logged.
        viewModel.getExamLoading().setValue(false);

        // A known server list goes straight to the role request. Otherwise a new server list is
        // fetched without the cache.
        if (!viewModel.getServerList().getValue().isEmpty()) {
            String url = viewModel.getServerList().getValue().get(0).getIpUrl();

            if (!TextUtils.isEmpty(url) && (!url.startsWith(BaseUrlProvider.getBaseUrl()))) {
                url = BaseUrlProvider.getBaseUrl() + url;
                viewModel.getCurrentUrl().setValue(url);
            }

            // Uses the current serverIndex, which requestUnifyLogin's network path resets to 0.
            // The value is not reset here.
            requestRoleCheck();
        } else {
            // 使用新的方式获取ip地址
            viewModel.getUseFallback().setValue(true);
            requestUnifyLogin(6);
        }
    }

    private void applyExamSelection(boolean refreshCourses) {
        // Setting lockedMessage shows the lock dialog through its observer instead of calling the
        // dialog directly.
        if (viewModel.getAccountLocked().getValue()) {
            viewModel.getLockedMessage().setValue("该帐号已锁定，请与管理员联系！");
            return;
        }

        // Paging and selection state is reset so the newly chosen exam starts at page 1, load mode
        // 0, no selected role and the first class.
        viewModel.getRoundIndex().setValue(0);

        // 初始化当前页码
        viewModel.getPageNumber().setValue(1);
        // 初始化加载模式
        viewModel.getLoadMode().setValue(0);
        // 初始化当前选择的角色索引
        viewModel.getSelectedRoleIndex().setValue(-1);
        // 初始化当前选择的班级索引
        viewModel.getSelectedClass().setValue(0);
        // Pending classes are cleared in place and serverIndex starts again so the next request
        // begins at the first server.
        viewModel.getPendingClasses().getValue().clear();
        viewModel.getServerIndex().setValue(0);

        // true reloads classes through classInfoTrigger, and false keeps the loaded classes and
        // only replaces the course fragment.
        if (refreshCourses) {
            viewModel.getClassIndex().setValue(0);
            viewModel.getClassInfoTrigger().setValue(UUID.randomUUID().toString());
        } else {
            reloadCourseList(2);
        }
    }

    /***
     * 选择角色
     * @param position
     */
    private void selectRole(int position) {
        // 设置选中状态
        for (int i = 0; i < viewModel.getRoles().getValue().size(); i++) {
            // Exactly one role is marked selected. position must be a valid index into the role
            // list, or get throws.
            if (i == position) {
                viewModel.getRoles().getValue().get(i).setSelect(true);
            } else {
                viewModel.getRoles().getValue().get(i).setSelect(false);
            }
        }

        // 保存身份code
        viewModel.getRoleCode().setValue(viewModel.getRoles().getValue().get(position).getCode());

        // The role name is shown in white at size sixteen. The role code stored above becomes part
        // of the exam and class cache paths and request parameters.
        TipUtils.with(this).show(
                viewModel.getRoles().getValue().get(position).getName(),
                R.dimen.txt_size_sixteen,
                R.color.white);

        // Blocks the role picker and paging until the new role's data arrives.
        viewModel.getCanLoadMore().setValue(false);

        // 获取考试信息
        Logger.log("AAAA", "角色权限 【" + (System.currentTimeMillis() - startTime) + "】");

        // The exam request starts at the first server.
        viewModel.getServerIndex().setValue(0);
        requestExamData();
    }

    /**
     * 请求考试数据
     */
    private void requestExamData() {
        // 获取考试信息
        startTime = System.currentTimeMillis();
        // A locked account gets no exam request. The method returns before examLoading is set.
        try {
            // 判断账号是否锁定
            if (viewModel.getAccountLocked().getValue()) {
                return;
            }

            viewModel.getExamLoading().setValue(true);

            String savePath = "TchExam/T_" + viewModel.getRoleCode().getValue();
            String teacherId = viewModel.getTeacherId().getValue();
            String appKey = viewModel.getAppKey().getValue();
            String fileName = "exams";

            // Cached exams are used unless a forced refresh is pending. The cache hit does not
            // touch serverIndex or forceRefresh.
            String cached = AnswerCache.loadCache(this, teacherId, savePath, appKey, fileName);
            if (!viewModel.getForceRefresh().getValue() && DifficultyHelper.isCacheValid(cached)) {
                handleExamResponse(cached);
                return;
            }

            // 判断是否可以用服务器列表
            // 如果已经轮询完所有服务器
            if (viewModel.getServerIndex().getValue() >= viewModel.getServerList().getValue().size()) {
                // Once the servers run out, serverBusy decides between error code 31 and one fresh
                // server-list request.
                if (viewModel.getServerBusy().getValue()) {
                    viewModel.getLoading().setValue(false);
                    showErrorDialog("服务器繁忙请稍后再试! code = 31");
                } else {
                    viewModel.getUseFallback().setValue(true);
                    // 使用新的方式获取ip地址
                    requestUnifyLogin(10);
                }
                return;
            }

            // 使用轮询方式循环使用服务器地址
            int index = viewModel.getServerIndex().getValue() % viewModel.getServerList().getValue().size();
            // The index is already below the list size here, so the modulo yields the index
            // itself.
            String ipUrl = viewModel.getServerList().getValue().get(index).getIpUrl();
            // Entries with an empty address are skipped by moving to the next index and calling
            // this method again.
            if (TextUtils.isEmpty(ipUrl)) {
                viewModel.getServerIndex().setValue(viewModel.getServerIndex().getValue() + 1);
                requestExamData();
                return;
            }

            // Server entries may be stored without the base URL, so the prefix is added before
            // use.
            if (!ipUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                ipUrl = BaseUrlProvider.getBaseUrl() + ipUrl;
            }
            viewModel.getCurrentUrl().setValue(ipUrl);

            viewModel.getLoading().setValue(true);
            // forceRefresh is cleared once the exam request goes out, so a forced refresh reaches
            // every step up to exams. Class info already ignores this flag.
            viewModel.getForceRefresh().setValue(false);

            // region 构建请求参数
            JSONObject obj = new JSONObject();
            obj.put("tokenKey", TokenUtil.getToken(this));
            obj.put("teacherID", viewModel.getTeacherId().getValue());
            obj.put("roleCode", viewModel.getRoleCode().getValue());
            // endregion

            String action = "exams";
            String paramsString = "";

            // region 获取考试信息
            String url = ipUrl + "/Interface/funcForMobile_T.ashx";

            // The exams action is posted to the teacher interface with the token, teacher id and
            // role code. The callback goes to handleExamResponse, where an empty result means
            // failure.
            requestTask = new NetworkTask(url, action, obj, paramsString, 20);
            requestTask.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    // region 处理考试列表
                    handleExamResponse(result);
                    // endregion
                }
            });
            requestTask.execute();
            // endregion
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /***
     * 获取角色信息
     */
    private void requestRoleCheck() {
        // Unlike the exam and class requests, this one sets loading before checking whether
        // servers are left.
        startTime = System.currentTimeMillis();
        try {
            viewModel.getLoading().setValue(true);

            // serverIndex past the end means every server has been tried. serverBusy again decides
            // between error code 4011 and a fresh server-list request.
            if (viewModel.getServerIndex().getValue() >= viewModel.getServerList().getValue().size()) {
                if (viewModel.getServerBusy().getValue()) {
                    viewModel.getLoading().setValue(false);
                    showErrorDialog("服务器繁忙,请稍后再试! code = 4011");
                } else {
                    viewModel.getUseFallback().setValue(true);
                    requestUnifyLogin(7);
                }
                return;
            }

            // region 请求ip地址
            String ipUrl = "";
            if (viewModel.getServerList().getValue().size() > 0) {
                // 使用轮询方式循环使用服务器地址
                String url = viewModel.getServerList().getValue().get(viewModel.getServerIndex().getValue() % viewModel.getServerList().getValue().size()).getIpUrl();
                // The role URL gets the protocol string from resources, not the base URL that the
                // exam and class requests use.
                if (!url.startsWith(getString(R.string.current_protocol))) {
                    url = getString(R.string.current_protocol) + url;
                }

                ipUrl = url;
                viewModel.getCurrentUrl().setValue(ipUrl);
            }
            // endregion

            if (TextUtils.isEmpty(ipUrl)) {
                requestRoleCheck();
                return;
            }

            // The index moves forward before the request is sent, and also when the cache is then
            // used, so handleRoleResponse retries without moving it.
            viewModel.getServerIndex().setValue(viewModel.getServerIndex().getValue() + 1);

            // Reads the role cache that handleRoleResponse writes under TchExam/SRLT with key
            // roleCheck.
            String cacheData = AnswerCache.loadCache(this, viewModel.getTeacherId().getValue(), "TchExam/SRLT", viewModel.getAppKey().getValue(), "roleCheck");
            // A forced refresh skips the role cache. Otherwise any response DifficultyHelper
            // accepts as valid is handled as if it came from the network.
            if (!viewModel.getForceRefresh().getValue() && DifficultyHelper.isCacheValid(cacheData)) {
                handleRoleResponse(cacheData);
                return;
            }

            // region 构建请求参数
            JSONObject obj = new JSONObject();
            obj.put("tokenKey", TokenUtil.getToken(this));
            obj.put("teacherID", viewModel.getTeacherId().getValue());
            String paramsString = "";
            String action = "roleCheck";
            // endregion

            // region 获取角色信息
            String url = viewModel.getCurrentUrl().getValue() + "/Interface/funcForMobile_T.ashx";
            requestTask = new NetworkTask(url, action, obj, paramsString, 20);
            requestTask.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    handleRoleResponse(result);
                }
            });
            requestTask.execute();
            // endregion
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /***
     * 获取班级信息
     */
    private void requestClassInfo() {
        // The selected exam must exist, because getExamId on a missing index throws and the catch
        // only logs it.
        startTime = System.currentTimeMillis();
        try {
            // The exam id comes from the selected exam and is used both in the cache path and in
            // the request.
            String examId = viewModel.getExamList().getValue().get((viewModel.getExamIndex().getValue())).getExamId();

            String savePath = "TchExam/T_" + viewModel.getRoleCode().getValue() + "/" + examId;
            String teacherId = viewModel.getTeacherId().getValue();
            String appKey = viewModel.getAppKey().getValue();
            String fileName = "ClassInfo";

            // Any non-empty cached class data is used, whatever the value of forceRefresh.
            String cached = AnswerCache.loadCache(this, teacherId, savePath, appKey, fileName);
            if (!TextUtils.isEmpty(cached)) {
                handleClassInfoResponse(cached);
                return;
            }

            // region 处理数据
            if (viewModel.getServerIndex().getValue() >= viewModel.getServerList().getValue().size()) {
                // When the servers run out, serverBusy decides between error code 2 and a fresh
                // server-list request.
                if (viewModel.getServerBusy().getValue()) {
                    viewModel.getLoading().setValue(false);
                    showErrorDialog("服务器繁忙请稍后再试! code = 2");
                } else {
                    viewModel.getUseFallback().setValue(true);
                    requestUnifyLogin(11);
                }
                return;
            }

            // 使用轮询方式循环使用服务器地址
            String ipUrl = viewModel.getServerList().getValue()
                    .get(viewModel.getServerIndex().getValue() % viewModel.getServerList().getValue()
                            .size()).getIpUrl();
            // Entries with an empty address are skipped the same way as in requestExamData.
            if (TextUtils.isEmpty(ipUrl)) {
                viewModel.getServerIndex().setValue(viewModel.getServerIndex().getValue() + 1);
                requestClassInfo();
                return;
            }

            if (!ipUrl.startsWith(BaseUrlProvider.getBaseUrl())) {
                ipUrl = BaseUrlProvider.getBaseUrl() + ipUrl;
            }
            viewModel.getCurrentUrl().setValue(ipUrl);
            // endregion

            // region 构建请求参数
            JSONObject obj = new JSONObject();
            obj.put("tokenKey", TokenUtil.getToken(this));
            obj.put("teacherID", viewModel.getTeacherId().getValue());
            obj.put("examID", examId);
            obj.put("roleCode", viewModel.getRoleCode().getValue());
            String paramsString = "";
            String action = "ClassInfo";
            // endregion

            // region 获取班级信息
            String url = ipUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new NetworkTask(url, action, obj, paramsString, 20);
            requestTask.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    Logger.logInfo("EEEE", "【2】GetTeachClassList======================================getTeachCourseList() result:" + result);
                    handleClassInfoResponse(result);
                }
            });
            requestTask.execute();
            // endregion
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    // 请求ip地址
    private void requestUnifyLogin(int resIndex) {
        // resIndex only marks the caller in the log. The request itself never depends on it.
        try {
            startTime = System.currentTimeMillis();

            // The cached server list is reused unless useFallback is set. Setting useFallback is
            // how every retry path forces a real request.
            String token = AnswerCache.loadCache(this, viewModel.getTeacherId().getValue(), "Std_U/UNAdr", "unTime", "actionSri7");
            if (!TextUtils.isEmpty(token) && (!viewModel.getUseFallback().getValue())) {
                handleServerIpResponse(false, token);
                return;
            }

            // serverBusy is set only on the network path, so the handlers' second run-out shows an
            // error instead of asking again. serverIndex restarts at the first server.
            viewModel.getServerBusy().setValue(true);
            viewModel.getServerIndex().setValue(0);

            String action = "7";
            String paramsString = "";
            // region 构建请求参数
            JSONObject obj = new JSONObject();
            // This request carries a random UUID as token rather than the one from TokenUtil, plus
            // the user's city, area and school.
            obj.put("tokenKey", UUID.randomUUID().toString());
            obj.put("cityCode", userInfo.getCityCode());
            obj.put("areaCode", userInfo.getAreaCode());
            obj.put("schoolID", userInfo.getSchoolId());
            // endregion

            // region 请求ip地址
            String ipUrlTwo = getResources().getString(R.string.dlrz_yrjyt);
            // The server-list host comes from a string resource and gets the protocol prefix if it
            // lacks one.
            if (!ipUrlTwo.startsWith(getString(R.string.current_protocol))) {
                ipUrlTwo = getString(R.string.current_protocol) + ipUrlTwo;
            }

            String url = ipUrlTwo + "/MobileURL/UnifyLogin.ashx";
            // Action "7" is sent to UnifyLogin.ashx, and the result goes to handleServerIpResponse
            // marked as fit to cache.
            requestTask = new NetworkTask(url, action, obj, paramsString, 20);
            requestTask.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    Logger.logInfo("BBBB", "================================GetUnifyServerIpList_" + 1 + ": resIndex: " + resIndex + result);
                    // 处理响应
                    handleServerIpResponse(true, result);
                }
            });
            requestTask.execute();
            // endregion
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    private void requestViewOrder() {
        try {
            // Cleared before every attempt so only a non-empty network result sets it again in the
            // callback.
            viewModel.getHasViewOrder().setValue(false);

            boolean networkConnected = NetworkUtils.isNetworkAvailable(this);
            // The cached answer is used only when no refresh is forced and the device has no
            // network. DifficultyHelper must recognise it as an order response, or the request is
            // still attempted.
            if (!viewModel.getForceRefresh().getValue() && !networkConnected) {
                String cacheData = AnswerCache.loadCache(
                        MainTeacherActivity.this,
                        viewModel.getTeacherId().getValue(),
                        "TchExam/ST",
                        viewModel.getAppKey().getValue(),
                        "STViewOrder5");

                // A cached answer runs through the same handler, but hasViewOrder stays false, so
                // neither the cache write nor the submit flush happens.
                if (DifficultyHelper.isOrderResponse(cacheData)) {
                    handleViewOrderResponse(cacheData);
                    return;
                }
            }

            // region 构建请求参数
            JSONObject obj = new JSONObject();
            obj.put("tokenKey", UUID.randomUUID().toString());
            obj.put("userid", viewModel.getTeacherId().getValue());
            // endregion

            // region 判断是否有查看顺序
            String ipUrlThree =
                    viewModel.getUnifyUrls().getValue()
                            .get(viewModel.getViewOrderIndex().getValue() % viewModel.getUnifyUrls().getValue()
                                    .size());
            // The unify URL is chosen by viewOrderIndex modulo the list size, which the handler
            // moves forward on empty results.
            if (!ipUrlThree.startsWith(getString(R.string.current_protocol))) {
                ipUrlThree = getString(R.string.current_protocol) + ipUrlThree;
            }

            // Here the action goes in the query string, with an empty action argument to
            // NetworkTask.
            requestTask = new NetworkTask(ipUrlThree + "/MobileURL/UnifyLogin.ashx?action=5", "", obj, "", 20);
            requestTask.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    Logger.logInfo("BBBB", "================================GetViewOrderRight_2: " + result);
                    // A non-empty network result lets the handler flush pending submissions and
                    // cache the response.
                    if (!TextUtils.isEmpty(result)) {
                        viewModel.getHasViewOrder().setValue(true);
                    }

                    handleViewOrderResponse(result);
                }
            });
            requestTask.execute();
            // endregion
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    private void showErrorDialog(String error) {
        // Each call builds and shows a new dialog, so several errors in a row stack one dialog per
        // message. OK only closes it.
        tipDialogBuilder = new AlertDialog.Builder(MainTeacherActivity.this);
        tipDialogBuilder.setTitle("提示");
        tipDialogBuilder.setMessage(error);
        tipDialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        tipDialogBuilder.show();
    }

    private void showAccountLockedDialog(String error) {
        // Same as the error dialog, except that confirming also saves the teacher's data.
        tipDialogBuilder = new AlertDialog.Builder(MainTeacherActivity.this);
        tipDialogBuilder.setTitle("提示");
        tipDialogBuilder.setMessage(error);
        tipDialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                syncTeacherData();
            }
        });
        tipDialogBuilder.show();

    }

    private void startTimer() {
        // The counter restarts at 0 on each start, which is what the exam refresh limit measures
        // from.
        num = 0;

        // New objects are made only when the fields are null, so stopTimer must run first, as in
        // initViews and the refresh button. Scheduling a task that is already scheduled or
        // cancelled throws IllegalStateException.
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    num++;

                    // From 300 seconds on, each tick asks the main-thread handler to stop the
                    // timer, so num stays at 300 or more and the longer refresh limit is then met.
                    if (num >= (60 * 5)) {
                        handler.sendEmptyMessage(18);
                    }
                }
            };
        }

        if (timer != null) {
            // First tick after one second, then one every second.
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Built during activity construction on the main thread, so its callback runs there. Message
     * 18 is the only one handled and it stops the timer.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 18:
                        stopTimer();
                        break;
                }
                return false;
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on hardware acceleration for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_teacher);
        // Must come before initViews, which reads the user id and session values from this object.
        userInfo = new UserSession(MainTeacherActivity.this);

        // Scoped to this activity, so the ViewModel and its state survive recreation such as
        // rotation.
        viewModel = new ViewModelProvider(this).get(TeacherViewModel.class);

        // Every change to the debug value shows a short toast with that value.
        viewModel.getDebugValue().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                update(value);
            }

            public void update(Integer value) {
                Toast.makeText(MainTeacherActivity.this, "从LiveData获取数据：" + value, Toast.LENGTH_SHORT).show();
            }
        });


        // Order matters: initViews sets the default indexes, unify URLs and app key that the first
        // server-list request and its handlers read.
        initViews();
        observeViewModel();
        requestUnifyLogin(1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the task still running is cancelled, and with interruption.
        if (requestTask != null && (!requestTask.isCancelled()) && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestTask.cancel(true);
            requestTask = null;
        }

        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The new-exam broadcast goes out once exams are loaded and until tipState becomes 2.
            if (viewModel.getTipState().getValue() != 2) {
                if (!viewModel.getExamList().getValue().isEmpty()) {
                    sendExamTipBroadcast();
                }
            }

            boolean serverChanged = false;
            boolean isUploadMode = false;

            String serviceUrl = "";
            String nodeName = "";

            String serverJson = ServerSettings.readServerJson(this);
            if (!TextUtils.isEmpty(serverJson)) {
                JSONObject obj = new JSONObject(serverJson);
                serviceUrl = obj.getString("ServiceUrl");
                nodeName = obj.getString("NodeName");

                String configuredUrl = serviceUrl.trim();
                configuredUrl = configuredUrl.replace("http://", "");
                configuredUrl = configuredUrl.replace("https://", "");

                // 上次网址
                String lastUrl = viewModel.getLastServerUrl().getValue();
                // lastServerUrl must hold a value, because replace on null throws and the catch
                // skips the rest of this method.
                lastUrl = lastUrl.replace("http://", "");
                lastUrl = lastUrl.replace("https://", "");

                if (!configuredUrl.equals(lastUrl)) {
                    serverChanged = true;
                }
            }

            // Walking backwards lets entries be removed without skipping the next one. Every
            // user-chosen entry is removed, and finding any sets isUploadMode.
            for (int i = viewModel.getServerList().getValue().size() - 1; i >= 0; i--) {
                // 用户选定的服务器地址
                String userTarget = viewModel.getServerList().getValue().get(i).getUserTarget();

                if (!TextUtils.isEmpty(userTarget)) {
                    if (userTarget.equals("true")) {
                        isUploadMode = true;
                        viewModel.getServerList().getValue().remove(i);
                    }
                }
            }

            // 判断是否默认地址被更换
            if (serverChanged) {
                // The configured server goes back in at the front only when it differs from the
                // last URL.
                ServerNewIp serverNewIp = new ServerNewIp();
                serverNewIp.setIpUrl(serviceUrl);
                serverNewIp.setUserTarget("true");
                viewModel.getServerList().getValue().add(0, serverNewIp);
            }

            // 判断是否需要刷新数据
            if (!viewModel.getFirstLoad().getValue() && (isUploadMode || serverChanged || viewModel.getExamList().getValue().isEmpty())) {
                // Reached only after the first resume and only when a user-chosen server existed,
                // the server changed or no exams are loaded. The forced role request then starts
                // again from the first server.
                if (viewModel.getServerList().getValue().size() > 0) {
                    String ipUrl = viewModel.getServerList().getValue().get(0).getIpUrl();
                    viewModel.getCurrentUrl().setValue(ipUrl);
                }

                viewModel.getServerIndex().setValue(0);
                viewModel.getForceRefresh().setValue(true);
                requestRoleCheck();
            }

            // The first resume after onCreate only clears firstLoad, so it does not start the
            // chain that onCreate already began.
            if (viewModel.getFirstLoad().getValue()) {
                viewModel.getFirstLoad().setValue(false);
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }
}
