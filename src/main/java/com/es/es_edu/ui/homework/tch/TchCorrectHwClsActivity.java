/*
 * Shows the classes assigned to one homework task and lets the teacher pick a class to mark. The
 * base URL, task id, task name and token arrive as extras from the task list screen. loadTaskInfo
 * fetches the classes, and handleTaskInfo fills classList, which the adapter shares. Tapping a
 * class that has submissions opens the student screen through resultLauncher, and an "ok" result
 * from that screen calls loadTaskInfo again so the counts refresh.
 */
package com.es.es_edu.ui.homework.tch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.ui.R;

import databinding.ActivityTchCorrectHwClsBinding;

import java.util.ArrayList;
import java.util.List;

import adapter.ListAdapterCallbacks;
import model.ClassItem;
import parser.JsonParser;
import response.ResponseChecker;
import o3.Logger;
import network.ApiClient;
import n5.ApiRequest;

public class TchCorrectHwClsActivity extends AppCompatActivity {
    private ActivityTchCorrectHwClsBinding binding;
    private ListAdapterCallbacks classAdapter = null;
    private String serverUrl;
    private String token;
    private String taskId;
    private String taskName;
    private ApiClient requestClient;
    /**
     * The adapter holds this list, so it is only cleared and refilled, never reassigned; that is
     * what lets notifyDataSetChanged show new rows.
     */
    private List classList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The passed URL already ends in a slash, so endpoint paths are appended to it directly.
        serverUrl = getIntent().getStringExtra("hw_server_ip");
        taskId = getIntent().getStringExtra("task_id");
        taskName = getIntent().getStringExtra("task_name");
        token = getIntent().getStringExtra("hw_token");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tch_correct_hw_cls);
        binding.taskNameText.setText(taskName);

        binding.titleBar.titleText.setText("选择班级");
        binding.titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestClient = new ApiClient();
        classList = new ArrayList<>();

        loadTaskInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestClient.cancelAll();
    }

    private void loadTaskInfo() {
        String url = serverUrl + "api/web/basedata/taskinfo";
        // The task id is the only parameter; for example, task 42 gives taskID=42.
        String params = "taskID=" + taskId;
        ApiRequest apiRequest = new ApiRequest(url, params, token, "GET", 0);
        requestClient.enqueue(apiRequest, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                String str_result = (String) result;
                Logger.log("AAAA", "=============================initTaskClassList result: " + str_result);
                handleTaskInfo(str_result);
            }
        });
    }

    private void handleTaskInfo(String result) {
        try {
            // The list is emptied before the success check, so a failed response leaves an empty
            // list on screen.
            classList.clear();
            if(ResponseChecker.isSuccess(result)) {
                List temp = JsonParser.parseTaskClassList(result);
                if (temp.size() > 0)  classList.addAll(0, temp);

                // The first successful response sets up the layout, divider, click listener and
                // adapter. Later responses only notify, so dividers are not added twice.
                if(classAdapter == null ) {
                    LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
                    binding.classRecyclerView.setLayoutManager(verticalLayoutManager);
                    classAdapter = new ListAdapterCallbacks(classList);
                    binding.classRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
                    classAdapter.setOnItemClickListener(new ListAdapterCallbacks.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            ClassItem item = (ClassItem) classList.get(position);
                            // A class with no submitted homework shows a toast and opens nothing.
                            if(item.getSubmittedCount() <= 0) {
                                Toast.makeText(TchCorrectHwClsActivity.this, "已提交作业学生人数为0人", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent correctHwIntent = new Intent(TchCorrectHwClsActivity.this, TchCorrectHwClsStuActivity.class);
                            correctHwIntent.putExtra("hw_server_ip", serverUrl);
                            correctHwIntent.putExtra("task_id", taskId);
                            correctHwIntent.putExtra("class_name", ((ClassItem)classList.get(position)).getClassName());
                            correctHwIntent.putExtra("hw_token", token);
                            // Launched for a result so the list can reload when the student screen
                            // reports back. The class is identified to that screen by its name.
                            resultLauncher.launch(correctHwIntent);
                        }
                    });
                    binding.classRecyclerView.setAdapter(classAdapter);
                } else {
                    classAdapter.notifyDataSetChanged();
                }
            } else {
                // A failure after an earlier success still notifies the adapter, so the emptied
                // list is redrawn.
                if(classAdapter != null ) classAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A parse failure is logged and the list is shown as it stands.
            Logger.log("AAAA", "=============================initTaskClassList error: " + e);
            if(classAdapter != null ) classAdapter.notifyDataSetChanged();
        }
    }

    // Reloads the class list when the student screen returns "ok".
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The extra is read only after RESULT_OK, because the && stops at the first
                    // false test. Any other result code, or a "result" value other than "ok",
                    // leaves the list unchanged.
                    if (result.getResultCode() == RESULT_OK && result.getData().getStringExtra("result").equals("ok")) {
                        loadTaskInfo();
                    }
                }
            });
}
