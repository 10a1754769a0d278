/*
 * Shows the tasks of one exam and subject in a selector and lists the per-question scores of the
 * chosen task with their sum. onCreate reads the Intent extras, starts a one-second counter and
 * requests the task list. applyTaskList picks the task at selectedIndex and calls fetchTaskScores,
 * whose response goes to applyScores. The selector dialog either switches task, which fetches only
 * scores, or refreshes the whole list, which is allowed only after the counter passes 20 s, or 300
 * s once a manual refresh has happened. The title bar's right button opens
 * StudentHwErrQtListActivity with the same exam, school, course, token and server extras.
 */
package com.es.es_edu.ui.homework.student;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.ui.R;

import databinding.RsExamDialogLayoutBBinding;
import databinding.ActivityStudentHwListBinding;

import adapter.ScoreListAdapter;
import adapter.TaskListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import model.QuestionEntity;
import model.TaskEntity;

import network.ApiClient;
import n5.ApiRequest;

import o3.Logger;

import parser.JsonParser;

import response.ResponseChecker;

public class StudentHwListActivity extends AppCompatActivity {

    /**
     * The selector dialog currently or last shown; the close, refresh and item handlers all
     * dismiss this field.
     */
    private AlertDialog dialog = null;
    private AlertDialog.Builder dialogBuilder = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private ActivityStudentHwListBinding binding;
    /**
     * autoRefresh starts false and becomes true after the first manual refresh, raising the wait
     * before another one from 20 to 300 seconds.
     */
    private boolean switchingTask, autoRefresh;
    /**
     * selectedIndex is the chosen task's position in taskItems and starts at 0; countdown counts
     * seconds since the last startTimer and is raised on the Timer's own thread.
     */
    private int selectedIndex, countdown;
    private ApiClient requester;
    private String courseId, courseName, examNo, schoolId, hwToken, serverIp, taskId, taskName;
    private List scoreItems, taskItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_student_hw_list);

        courseId = getIntent().getStringExtra("course_id");
        courseName = getIntent().getStringExtra("course_name");
        hwToken = getIntent().getStringExtra("hw_token");
        serverIp = getIntent().getStringExtra("hw_server_ip");
        examNo = getIntent().getStringExtra("exam_no");
        schoolId = getIntent().getStringExtra("school_id");

        scoreItems = new ArrayList<>();
        taskItems = new ArrayList<>();

        binding.titleBar.backButton.setOnClickListener(v -> finish());
        binding.titleBar.rightButton.setVisibility(View.VISIBLE);
        binding.titleBar.rightButton.setText("错题");
        binding.titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentHwListActivity.this, StudentHwErrQtListActivity.class);
                intent.putExtra("exam_no",examNo);
                intent.putExtra("school_id",schoolId);
                intent.putExtra("course_id",courseId);
                intent.putExtra("hw_token",hwToken);
                intent.putExtra("hw_server_ip",serverIp);
                startActivity(intent);
            }
        });
        binding.titleBar.titleText.setText("作业");
        binding.taskSelector.setOnClickListener(v -> {
            // The selector ignores taps until a task list has been loaded.
            if (!(taskItems != null && !taskItems.isEmpty())) {
                return;
            }
            showTaskDialog();
        });

        requester = new ApiClient();
        startTimer();
        fetchTaskListRequest();
    }

    private void showMessage(String msg){
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.show();
    }

    private void startTimer() {
        // Reset to 0 on every start so the refresh wait is measured from this start.
        countdown = 0;

        if(timer == null){
            timer = new Timer();
        }

        // Reused only while non-null; a TimerTask cannot be scheduled twice, so the refresh
        // handler calls stopTimer first, which nulls both and makes this build a fresh pair.
        if(timerTask == null){
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    countdown += 1;
                    // At 300 ticks the counter stops itself and stays at 300, which meets both
                    // refresh thresholds.
                    if(countdown>=300){
                        stopTimer();
                    }
                }
            };
        }

        if(timer != null){
            // First tick after 1 s, then every 1 s.
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    private void stopTimer() {
        if(timer != null){
            timer.cancel();
            // Nulled after cancel because a cancelled Timer cannot schedule again; startTimer then
            // creates a new one.
            timer = null;
        }

        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void fetchTaskListRequest() {

        String HTTP_URL = serverIp + "api/web/basedata/exam/ASTList";

        // No paging parameters: the whole task list comes back in one response.
        String param = "examNo=" + examNo + "&schoolId=" + schoolId + "&subjectId=" + courseId;
        ApiRequest request = new ApiRequest(HTTP_URL, param, hwToken, "GET", 0);
        requester.request(request, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
               handleResponse((String) result);
            }

            public void handleResponse(String result) {
                Log.e("AAAA", "=============================initTaskList_2 result: " + result);
                applyTaskList(result);
            }
        });
    }

    private void fetchTaskScores() {

        String HTTP_URL = serverIp + "api/web/basedata/exam/ASTDList";

        // Uses the taskId set just before the call by applyTaskList or the item click handler.
        String param = "taskId=" + taskId + "&examNo=" + examNo;
        ApiRequest request = new ApiRequest(HTTP_URL, param, hwToken, "GET", 0);
        requester.request(request, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                Logger.d("AAAA", "=============================initTaskQtScoreList result: " + result);

                applyScores(result);
            }
        });
    }

    private void showTaskDialog(){
      // Dismisses any open selector before building a new one, so only one is on screen.
      if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        binding.unfoldIcon.setImageResource(R.mipmap.orange_unfold_f);
        RsExamDialogLayoutBBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(StudentHwListActivity.this),R.layout.rs_exam_dialog_layout_b,null,false);
        dialogBinding.titleText.setText("切换作业");
        dialogBinding.closeButton.setOnClickListener(v -> {
            binding.unfoldIcon.setImageResource(R.mipmap.orange_unfold_n);
            dialog.dismiss();
        });
        // Manual refresh is throttled: 20 s before the first refresh, 300 s after one
        dialogBinding.refreshButton.setOnClickListener(v -> {
            if (autoRefresh) {
                if (countdown < 300) {
                    // The wait shown is threshold minus countdown, e.g. autoRefresh true and
                    // countdown 120 gives 180 seconds.
                    showMessage("当前已自动显示最新数据，请勿重复更新。若您需手动更新，请等待" + (300 - countdown) + "秒后在点击更新!");
                    return;
                }
            } else {
                if (countdown < 20) {
                    showMessage("当前已自动显示最新数据，请勿重复更新。若您需手动更新，请等待" + (20 - countdown) + "秒后在点击更新!");
                    return;
                }
            }
            binding.unfoldIcon.setImageResource(R.mipmap.orange_unfold_n);
            dialog.dismiss();
            // After a refresh the counter restarts from 0, the first task is selected again, and
            // the reloaded list in turn reloads its scores.
            autoRefresh = true;
            stopTimer();
            startTimer();
            selectedIndex = 0;
            fetchTaskListRequest();
        });
        dialogBinding.examPanel.setVisibility(View.GONE);
        dialogBinding.refreshPanel.setVisibility(View.VISIBLE);

        // Built each time the dialog opens, so it reflects the latest taskItems and marks the
        // current selectedIndex.
        TaskListAdapter adapter = new TaskListAdapter(taskItems, selectedIndex);
        adapter.setOnItemClickListener(new TaskListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                try {
                    dialog.dismiss();
                    // Tapping the current task only closes the dialog; another task updates taskId
                    // and taskName and shows the spinner until applyScores hides it.
                    if (position != selectedIndex) {
                        switchingTask = false;
                        binding.loadingView.setVisibility(View.VISIBLE);
                        selectedIndex = position;
                        taskId = ((TaskEntity) taskItems.get(selectedIndex)).getTaskId();
                        taskName = ((TaskEntity) taskItems.get(selectedIndex)).getTaskName();
                        binding.taskNameText.setText(taskName);
                        binding.unfoldIcon.setImageResource(R.mipmap.orange_unfold_n);

                        fetchTaskScores();
                    }
                }catch (Exception e){
                    Logger.e("",e.getLocalizedMessage());
                    // On failure the spinner is hidden, since no score request was started.
                    binding.loadingView.setVisibility(View.GONE);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(StudentHwListActivity.this);
        dialogBinding.recyclerView.setLayoutManager(layoutManager);
        dialogBinding.recyclerView.setHasFixedSize(true);
        dialogBinding.recyclerView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogBinding.getRoot());
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setOnDismissListener(d -> binding.unfoldIcon.setImageResource(R.mipmap.orange_unfold_n));
        // Clears the dialog window's default background.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void applyTaskList(String result) {
        try {
            // A failed check leaves newItems empty, which clears taskItems below and shows the
            // no-task toast.
            boolean isOk = ResponseChecker.isSuccess(result);
            List<TaskEntity> newItems = new ArrayList<>();
            if (isOk) {
                newItems = JsonParser.parseTaskList(result);
            }

            // Cleared before refilling, so after an empty or failed response the selector stays
            // closed.
            taskItems.clear();
            if (!newItems.isEmpty()) {
                taskItems.addAll(0, newItems);
                // Keeps the index in range when the list shrank, e.g. selected 4 with only 3 tasks
                // falls back to 0.
                if (selectedIndex >= newItems.size()) {
                    selectedIndex = 0;
                }
                taskId = ((TaskEntity) taskItems.get(selectedIndex)).getTaskId();
                taskName = ((TaskEntity) taskItems.get(selectedIndex)).getTaskName();
                binding.taskNameText.setText(taskName);

                fetchTaskScores();
            } else {
                Toast.makeText(StudentHwListActivity.this, "没有作业任务！", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            Log.e("AAAA", String.valueOf(e.getMessage()));
        }
    }

    private void applyScores(String result) {
        // Hidden before parsing so the spinner goes away even if parsing throws.
        binding.loadingView.setVisibility(View.GONE);
        try {
            scoreItems.clear();

            List<QuestionEntity> newItems = JsonParser.parseTaskScoreList(result);
            float total = 0;

            for (int i = 0; i < newItems.size(); i++) {
                String score = newItems.get(i).getScore();
                // Empty or "-1" scores count as 0, e.g. "5", "-1", "2.5" sum to 7.5; the float is
                // appended as is, so a sum of 7 shows as "7.0".
                if (TextUtils.isEmpty(score) || score.equals("-1")) score = "0";

                float itemScore = Float.parseFloat(score);
                total += itemScore;
            }

            if (newItems.size() > 0) {
                scoreItems.addAll(0, newItems);
            }

            String scoreResult = "得分：" + total + "分";
            binding.scoreText.setText(scoreResult);

            // A new adapter per response replaces the previous one on the same RecyclerView.
            ScoreListAdapter adapter = new ScoreListAdapter(scoreItems);

            adapter.setOnItemClickListener(new ScoreListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(StudentHwListActivity.this);
            binding.recyclerView.setLayoutManager(layoutManager);
            binding.recyclerView.setAdapter(adapter);

        } catch (Exception e){
            Logger.w(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the client's requests and stops the counter when the screen is destroyed.
        requester.cancel();
        stopTimer();
    }
}
