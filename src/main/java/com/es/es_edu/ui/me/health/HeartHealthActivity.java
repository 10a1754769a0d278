/*
 * Lets a user pick one of a fixed set of accounts and work through that account's heart-health
 * test scales in strict list order. Picking an account sets studentId and calls requestBaseInfo.
 * The raw server reply is stored in testListJson, and message 13 makes bindTestList parse it into
 * rows. Tapping an allowed row starts HeartHealthQtActivity with the row position as request code.
 * An "ok" result comes back through onActivityResult and message 11, which marks that row finished
 * and unlocks the next one. The back button and the Back key both ask for confirmation before the
 * activity closes.
 */
package com.es.es_edu.ui.me.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;

import adapter.HeartTestAdapter;

import java.util.ArrayList;
import java.util.List;

import common.NetworkTask;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import b3.TokenUtil;

import parser.JsonParser2;

public class HeartHealthActivity extends AppCompatActivity {
    /**
     * The spinner shows one entry per id, named "帐号" plus index + 1. The selected index picks the
     * studentId sent to the server, and index 0 is used before any pick is made.
     */
    public static final String[] TEST_IDS = {
            "10000000000001",
            "10000000000002",
            "10000000000003",
            "10000000000004",
            "10000000000005",
            "10000000000006",
            "10000000000007",
            "10000000000008",
            "10000000000009",
            "10000000000010",
            "10000000000011"
    };
    private UserSession progressHelper = null;
    private String studentId;
    private RecyclerView recyclerView;
    private List testList;
    private HeartTestAdapter adapter;
    private RelativeLayout maskLayout;
    private String testListJson;
    private Button backButton;
    private NetworkTask baseInfoTask = null;
    /**
     * List position of the test last reported as submitted. onActivityResult copies it from the
     * request code, which the click handler set to the row position.
     */
    private int selectedIndex;

    /**
     * Network callbacks post codes here, so list work runs on the looper that built the activity.
     * Code 13 rebuilds the rows from testListJson, and code 11 flags the row at selectedIndex.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 13: // refresh test list
                    bindTestList();
                    break;

                case 11: // mark the submitted test as finished
                    Toast.makeText(HeartHealthActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    ((Test_Entity) testList.get(selectedIndex)).setFinish(true);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    private void showAlertDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Clears the list and detaches the old adapter before parsing, so an empty or failing reply
     * leaves no stale rows. A null or empty testListJson skips parsing and ends in the "no scales"
     * dialog.
     */
    private void bindTestList() {
        try {
            maskLayout.setVisibility(View.GONE);
            testList = new ArrayList();
            recyclerView.setAdapter(null);
            if (!TextUtils.isEmpty(testListJson)) {
                testList = JsonParser2.parseTestList(testListJson);
            }

            if (testList.size() == 0) {
                showAlertDialog("暂无测试量表！");
            } else {
                // A fresh layout manager and adapter are built on every bind, and the click
                // listener below reads whatever list testList holds when the tap happens.
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new HeartTestAdapter(this, testList);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new HeartTestAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Checks run in order: an account must be set, the tapped scale must be
                        // unfinished, and its predecessor must be finished.
                        if (TextUtils.isEmpty(studentId)) {
                            showAlertDialog("请先选择帐号!");
                            return;
                        }

                        if (((Test_Entity) testList.get(position)).isFinish()) {
                            showAlertDialog("该量表已提交完成了!");
                            return;
                        }

                        // tests must be completed in list order
                        if (position > 0) {
                            // Only the row directly above is checked. Row 0 has no predecessor,
                            // and tapping row 3 needs only row 2 finished.
                            Test_Entity item = ((Test_Entity) testList.get(position - 1));
                            if (!item.isFinish()) {
                                showAlertDialog("请按顺序完成上面的量表!");
                                return;
                            }
                        }

                        Intent intent = new Intent(HeartHealthActivity.this, HeartHealthQtActivity.class);
                        intent.putExtra("test_id", ((Test_Entity) testList.get(position)).getId());
                        intent.putExtra("user_id", studentId);
                        // The request code carries the row position back to onActivityResult,
                        // because nothing else in the result identifies which scale was answered.
                        startActivityForResult(intent, position);
                    }
                });
            }
        } catch (Exception e) {
            // Catches parse and adapter failures. testList is then the empty list created above,
            // so later message-11 handling has no rows to touch.
            Logger.d("", e.getLocalizedMessage());
            showAlertDialog("数据加载失败！");
        }
    }

    /**
     * Posts the token, the current studentId and fixed user-type and code fields to getbaseinfo.
     * The host and port come from string resources. The reply is not checked here; bindTestList
     * handles an empty one.
     */
    private void requestBaseInfo() {
        try {
            JSONObject openParams = new JSONObject();
            openParams.put("tokenKey", TokenUtil.getTokenKey(this));
            openParams.put("studentid", studentId);
            openParams.put("usertype", "Student");
            openParams.put("code", "5323");

            baseInfoTask = new NetworkTask("http://" + getString(R.string.health_server_ip) + ":" + getString(R.string.health_server_port) + "/ashx/getbaseinfo.ashx", "mhttemplate", openParams, "", 20);
            baseInfoTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    testListJson = result;
                    handler.sendEmptyMessage(13);
                }
            });
            baseInfoTask.execute();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_health);

        testList = new ArrayList();
        progressHelper = new UserSession(this);

        maskLayout = findViewById(R.id.rlMask);
        recyclerView = findViewById(R.id.recycler);
        backButton = findViewById(R.id.btnBack);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirmDialog();
            }
        });

        // Defaults to the first account so the requestBaseInfo call at the end of onCreate loads
        // its scales before any spinner pick.
        studentId = TEST_IDS[0];

        List studentList = new ArrayList();
        for (int i = 0; i < TEST_IDS.length; i++) {
            Test_Entity student = new Test_Entity();
            student.setName("帐号" + (i + 1));
            student.setId(TEST_IDS[i]);
            studentList.add(student);
        }

        final Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<Test_Entity> spinAdapter = new ArrayAdapter<Test_Entity>(this, R.layout.spinner_white_item, studentList);
        spinAdapter.setDropDownViewResource(R.layout.dropdown_white_stytle);
        spinner.setAdapter(spinAdapter);
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each pick replaces studentId and reloads. Finished flags live only in testList,
                // so they are rebuilt from the new reply.
                studentId = TEST_IDS[pos];
                requestBaseInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
        requestBaseInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only a task that is running and not already cancelled; a pending or finished
        // task is left alone.
        if (baseInfoTask != null && !baseInfoTask.isCancelled()) {
            if (baseInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                baseInfoTask.cancel(true);
                baseInfoTask = null;
            }
        }
    }

    /**
     * Confirm closes the activity, and cancel only dismisses the dialog.
     */
    private void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定放弃测评吗？");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a "result" extra of "ok" marks a row finished; any other outcome
        // leaves the list as it was.
        if (resultCode == RESULT_OK) {
            selectedIndex = requestCode;
            String result = data.getStringExtra("result");
            if (result.equals("ok")) {
                handler.sendEmptyMessage(11);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check lets only the first event of a held key open the dialog.
        // Returning true consumes the key, so default Back handling does not close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showExitConfirmDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
