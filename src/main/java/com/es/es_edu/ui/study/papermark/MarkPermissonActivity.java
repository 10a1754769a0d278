/*
 * Loads the user's paper-marking tasks from the server and opens the chosen task for marking.
 * onCreate applies the stored screen orientation, wires the views, reads userId, password and
 * baseUrl from ScoreStore, then calls loadPermission. Its request callback stores the raw reply in
 * permissionResponse and posts message 11, and handleMessage parses that reply and fills the list
 * from the first paper. If any stored credential is empty, message 12 is posted instead, which
 * shows a toast and closes the screen. Tapping a task opens LoadBackMarkActivity or
 * LoadQuestionMarkActivity with its pid, and each onResume asks the server to reset the mark
 * buffer for the last chosen pid.
 */
package com.es.es_edu.ui.study.papermark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.mark.PaperEntity;
import com.es.es_edu.entity.mark.PaperTaskEntity;
import com.es.es_edu.ui.R;

import adapters.PaperTaskAdapter;

import java.util.ArrayList;
import java.util.List;

import n5.ApiRequest;
import common.ScoreStore;

import o3.Logger;

import org.json.JSONObject;

import data.PaperDataStore;

public class MarkPermissonActivity extends AppCompatActivity {
    private TextView titleView;                 //标题栏
    private ImageView backImage;                //返回按钮
    private ListView listView;                  //列表

    /**
     * Holds PaperEntity items parsed from the permission reply; only the first entry is ever
     * shown.
     */
    private List papers;                        //学科试卷实体列表
    /**
     * Task entries of the first paper, handed to PaperTaskAdapter as the list's data.
     */
    private List taskList;

    /**
     * Both loadPermission and resetMarkBuffer overwrite this field, so onDestroy can cancel only
     * the most recently started request.
     */
    private ApiRequest loadTask = null;
    /**
     * Set when a list item is tapped and read by resetMarkBuffer on the next onResume; it stays
     * null until the first tap.
     */
    private String selectedPid;
    private String permissionResponse = "";     //加载任务权限结果
    private String resetResponse = "";          //重置缓存结果
    private PaperTaskAdapter adapter = null;

    /**
     * Filled from ScoreStore in onCreate; every request method first checks that all three are
     * non-empty.
     */
    String userId = "";
    String password = "";
    String baseUrl = "";

    //消息处理器
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 11 means the permission reply has arrived in permissionResponse; 12 means stored
            // login data is missing.
            switch (msg.what) {
                case 11: {
                    try {
                        // An empty or null reply is reported as a server error rather than parsed.
                        if (!TextUtils.isEmpty(permissionResponse)) {
                            if (PaperDataStore.isSuccess(permissionResponse)) {
                                //获取学科试卷列表
                                papers = PaperDataStore.parsePapers(permissionResponse);
                                // A null or empty paper list gives the "no marking task" toast and
                                // leaves the list empty.
                                if (papers != null && papers.size() > 0) {
                                    //标题
                                    titleView.setText(((PaperEntity) papers.get(0)).getName().trim());
                                    //第一条记录
                                    taskList = ((PaperEntity) papers.get(0)).getList();
                                    adapter = new PaperTaskAdapter(MarkPermissonActivity.this, taskList);
                                    listView.setAdapter(adapter);
                                } else {
                                    Toast.makeText(MarkPermissonActivity.this, "无阅卷任务！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                String errorMsg = PaperDataStore.getErrorMessage(permissionResponse);
                                Toast.makeText(MarkPermissonActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MarkPermissonActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        String exMsg = ex.getLocalizedMessage();
                        Logger.logError("", exMsg);
                    }
                }
                break;
                case 12: {
                    Toast.makeText(MarkPermissonActivity.this, "用户信息失效，请重新登录", Toast.LENGTH_SHORT).show();
                    // Closing here sends the user back so they can log in again.
                    finish();
                }
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for this Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is requested before setContentView so the layout is laid out without the
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //设置屏幕横竖屏
        String direct = ScoreStore.getOrientation(MarkPermissonActivity.this);
        if (!TextUtils.isEmpty(direct)) {
            if (direct.equals("land"))
                MarkPermissonActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (direct.equals("port"))
                MarkPermissonActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_mark_permisson);

        // Empty lists keep the fields non-null until the server reply replaces them.
        papers = new ArrayList();
        taskList = new ArrayList();

        //标题
        titleView = this.findViewById(R.id.txtTitle);
        //列表
        listView = this.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选择列表项
                boolean isBackMark = false;
                PaperTaskEntity paperTaskEntity = (PaperTaskEntity) parent.getItemAtPosition(position);
                selectedPid = paperTaskEntity.getPid();
                String taskName = paperTaskEntity.getName();
                String times = paperTaskEntity.getTm();
                String markUrl = paperTaskEntity.getUrl();

                // A name containing "(查卷回评)" marks a review task: its page becomes
                // phonereviewing.html and it is routed to LoadBackMarkActivity.
                if (!TextUtils.isEmpty(taskName) && taskName.contains("(查卷回评)")) {
                    markUrl = markUrl.replace("marking.html", "phonereviewing.html");
                    isBackMark = true;
                } else {
                    // For normal tasks, tm above 1 switches the page to phonemarking_gfd.html; for
                    // example "2" switches, while "1" or empty keeps marking.html.
                    if (!TextUtils.isEmpty(times)) {
                        if (Integer.parseInt(times) > 1) {
                            markUrl = markUrl.replace("marking.html", "phonemarking_gfd.html");
                        }
                    }
                }

                // Both branches send the same "_pid" and "_back_mark" extras; only the target
                // activity differs.
                if (isBackMark) {
                    Intent markIntent = new Intent();
                    markIntent.setClass(MarkPermissonActivity.this, LoadBackMarkActivity.class);
                    markIntent.putExtra("_pid", selectedPid);
                    markIntent.putExtra("_back_mark", isBackMark);
                    startActivity(markIntent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MarkPermissonActivity.this, LoadQuestionMarkActivity.class);
                    intent.putExtra("_pid", selectedPid);
                    intent.putExtra("_back_mark", isBackMark);
                    startActivity(intent);
                }
            }
        });
        //返回按钮
        backImage = this.findViewById(R.id.imgBack);
        // The back icon and the hardware back key show the same confirmation, and the screen
        // closes only on "确定".
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MarkPermissonActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确定退出阅卷系统吗？？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                });
                // The empty listener still closes the dialog, since AlertDialog buttons dismiss it
                // by default.
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
                builder.show();
            }
        });

        userId = ScoreStore.getUserId(MarkPermissonActivity.this);
        password = ScoreStore.getPassword(MarkPermissonActivity.this);
        baseUrl = ScoreStore.getBaseUrl(MarkPermissonActivity.this);
        // Called after the three credentials are read, because loadPermission checks them before
        // building the request.
        loadPermission();
    }

    //加载任务权限
    private void loadPermission() {
        try {
            // If any credential is empty no request is made and message 12 closes the screen.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(baseUrl)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                jsonObject.put("password", password);
                String url = baseUrl + "/phoneinterface/doLoadPermission.edu";
                loadTask = new ApiRequest(url, "", jsonObject, "");
                loadTask.setCallback(new ApiRequest.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        permissionResponse = response;
                        handler.sendEmptyMessage(11);
                    }
                });
                loadTask.execute();
            } else {
                handler.sendEmptyMessage(12);
            }
        } catch (Exception ex) {
            String exMsg = ex.getLocalizedMessage();
            Logger.logError("", exMsg);
        }
    }

    //重置阅卷缓存
    private void resetMarkBuffer() {
        try {
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(baseUrl)) {
                // Without a selected pid nothing is sent, which is the case for the onResume that
                // follows onCreate.
                if (!TextUtils.isEmpty(selectedPid)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", userId);
                    jsonObject.put("pid", selectedPid);
                    String url = baseUrl + "/phoneinterface/resetMarkBuffer.edu";
                    // Reassigning loadTask drops the reference to any earlier permission request.
                    loadTask = new ApiRequest(url, "", jsonObject, "");
                    loadTask.setCallback(new ApiRequest.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            resetResponse = response;
                        }
                    });
                    loadTask.execute();
                }
            } else {
                handler.sendEmptyMessage(12);
            }
        } catch (Exception ex) {
            String exMsg = ex.getLocalizedMessage();
            Logger.logError("", exMsg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a request that has not finished is cancelled; cancel(true) also allows interrupting
        // its running work.
        if (loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MarkPermissonActivity.this);
            builder.setTitle("提示");
            builder.setMessage("确定退出阅卷系统吗？？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    finish();
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });
            builder.show();
            // The key is consumed without calling super, so the activity is not closed until the
            // dialog is confirmed.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //=================Activity状态===============
    @Override
    protected void onResume() {
        // Runs on first display and whenever the user returns from a marking screen, so the buffer
        // reset follows each marking session.
        super.onResume();
        ScoreStore.setScreenState(MarkPermissonActivity.this, 0, 0);
        //重置缓存
        resetMarkBuffer();
    }
}
