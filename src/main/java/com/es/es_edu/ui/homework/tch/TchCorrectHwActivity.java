/*
 * Lists a teacher's homework tasks, filtered by grade, subject and a typed date, and opens a task
 * when it is tapped. Start-up is a chain of callbacks: onCreate asks for a token, handleToken
 * loads grades only if a token was obtained, and handleGrades then loads tasks, so every later
 * request carries the token. Picking a grade fetches that grade's subjects into the second
 * spinner. gradeId, subjectId and date are shared fields that loadTasks reads on each call, so a
 * search reuses whatever is selected at that moment. The activity_tag extra decides which screen a
 * tapped task opens.
 */
package com.es.es_edu.ui.homework.tch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.homework.review.HomeworkReviewActivity;

import databinding.ActivityTchCorrectHwBinding;

import java.util.ArrayList;
import java.util.List;

import adapter.TaskListAdapter;
import model.TaskItem;
import parser.JsonParser;
import response.ResponseChecker;
import o2.ClassSpinnerAdapter;
import network.ApiClient;
import n5.ApiRequest;

import org.json.JSONObject;

public class TchCorrectHwActivity extends AppCompatActivity {
    private ActivityTchCorrectHwBinding binding;
    private TaskListAdapter taskAdapter = null;
    /**
     * Backs the task recycler view. handleTasks clears and refills this same list, so the adapter
     * holding it sees the new rows once notifyDataSetChanged is called.
     */
    private List taskList;
    private ApiClient requestClient;

    private String serverUrl;
    private String activityTag;
    /**
     * Stays empty until a real grade is picked, and is sent as it is, so with no grade the query
     * carries gradeID= with no value.
     */
    private String gradeId = "";
    private String subjectId = "";
    private String token;
    /**
     * Set only by doSearch from the trimmed date field, so it is empty until the first search.
     */
    private String date = "";
    /**
     * The subject adapter holds this list, so after onCreate it is only cleared and refilled in
     * place, never reassigned.
     */
    private ArrayList subjectList;
    /**
     * handleGrades replaces this list on each successful response and builds a fresh adapter over
     * it.
     */
    private ArrayList gradeList;

    private ClassSpinnerAdapter subjectAdapter;
    private ClassSpinnerAdapter gradeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tch_correct_hw);
        // The task click handler compares this with "correct_hw_activity" to open the class
        // screen; any other value opens the review screen.
        activityTag = getIntent().getStringExtra("activity_tag");
        // The base URL ends in a slash, so each endpoint path is appended directly. It is passed
        // on to the next screens as the hw_server_ip extra.
        serverUrl = "http://" + getString(R.string.hw_server_ip) + ":" + getString(R.string.hw_server_port) + "/";

        requestClient = new ApiClient();

        binding.titleBar.titleText.setText("作业批改");
        binding.titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        binding.gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("AAAA", "====================================setOnItemSelectedListener: " + position);
                if (position == 0) {
                    // The first entry is the placeholder: reset the subject list to its own placeholder.
                    gradeId = "";
                    // The subject list is rebuilt only when it has entries. A single placeholder
                    // with an empty id is put back so that position 0 still means no subject.
                    if (subjectList.size() > 0) {
                        subjectList.clear();
                        Test_Entity s = new Test_Entity();
                        s.setId("");
                        s.setName("选择学科");
                        subjectList.add(0, s);

                        if (subjectAdapter != null) {
                            subjectAdapter.notifyDataSetChanged();
                        }

                        binding.subjectSpinner.setSelection(0, true);
                    }
                } else {
                    // The spinner's items are Test_Entity rows, and the id becomes the gradeID
                    // parameter for both subjects and tasks.
                    Test_Entity s = (Test_Entity) parent.getItemAtPosition(position);
                    gradeId = s.getId();

                    // Only subjects are fetched for the new grade here. Tasks are reloaded on the
                    // next search, not on this selection.
                    loadSubjects();
                    parent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        binding.subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    subjectId = "";
                } else {
                    Test_Entity s = (Test_Entity) parent.getItemAtPosition(position);
                    subjectId = s.getId();
                }
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        // The lists are created before any request is sent, so they already exist when a response
        // handler uses them.
        gradeList = new ArrayList<>();
        taskList = new ArrayList<>();
        subjectList = new ArrayList<>();

        loadToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests that are still queued on the one client all the loaders share are cancelled
        // when the screen goes away.
        requestClient.cancelAll();
    }

    // Requests an access token; the grade list is loaded once it arrives.
    private void loadToken() {
        String TOKEN_URL_P = serverUrl;
        TOKEN_URL_P = TOKEN_URL_P + "api/access/login/token";
        // The body is fixed JSON and the token argument is empty because no token exists yet. The
        // other loaders pass the token in this position.
        ApiRequest apiRequest = new ApiRequest(TOKEN_URL_P,
                "{\"username\":\"demo_user\",\"schoolid\":\"0000000000000\"}", "", "POST",0);
        requestClient.enqueue(apiRequest, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                String str_result = (String) result;
                Log.e("AAAA", "=============================TOKEN_URL_P result received");
                handleToken(str_result);
            }
        });
    }

    private void loadGrades() {
        String url = serverUrl + "api/web/basedata/grade";
        // GET with no parameters, authorised by the token that handleToken stored.
        ApiRequest apiRequest = new ApiRequest(url, "", token, "GET", 0);
        requestClient.enqueue(apiRequest, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                String str_result = (String) result;
                Log.e("AAAA", "=============================initGradeList_1 result: " + str_result);
                handleGrades(str_result);
            }
        });
    }

    private void loadSubjects() {
        String url = serverUrl + "api/web/basedata/subject";
        String params = "gradeID=" + gradeId;
        ApiRequest apiRequest = new ApiRequest(url, params, token, "GET", 0);
        requestClient.enqueue(apiRequest, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                String str_result = (String) result;
                Log.e("AAAA", "=============================initSubjectList_3 result: " + str_result);
                handleSubjects(str_result);
            }
        });
    }

    private void loadTasks() {
        String url = serverUrl + "api/web/basedata/Ktask";
        // All three filters are always sent, even when empty. For example, with grade 3 picked, no
        // subject and no date, the query is gradeID=3&subjectID=&sDate=.
        String params = "gradeID=" + gradeId + "&subjectID=" + subjectId + "&sDate=" + date;
        ApiRequest apiRequest = new ApiRequest(url, params, token, "GET", 0);
        requestClient.enqueue(apiRequest, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                String str_result = (String) result;
                Log.e("AAAA", "=============================initTaskList_2 result: " + str_result);
                handleTasks(str_result);
            }
        });
    }

    /**
     * On success, the grade spinner gets a new adapter over the parsed list, and failures or parse
     * errors are ignored. Either way loadTasks runs next, so the first, unfiltered task list is
     * requested straight after the grades.
     */
    private void handleGrades(String result) {
        try {
            if(ResponseChecker.isSuccess(result)) {
                gradeList = JsonParser.parseGradeList(result);
                gradeAdapter = new ClassSpinnerAdapter(this,
                        android.R.layout.simple_spinner_item,
                        gradeList, 12);
                gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                binding.gradeSpinner.setAdapter(gradeAdapter);
            }
        } catch (Exception e) {
        }
        loadTasks();
    }

    /**
     * Refills the subject rows in place and clears subjectId, so a subject chosen under an earlier
     * grade is not sent with the new one. A failed response, or an error in parseSubjectList,
     * leaves the list empty instead of keeping the old subjects.
     */
    private void handleSubjects(String result) {
        try {
            boolean isOk = ResponseChecker.isSuccess(result);
            ArrayList temp = new ArrayList();
            if(isOk) {
                try {
                    temp = JsonParser.parseSubjectList(result);
                } catch (Exception e) {
                    temp = new ArrayList();
                }
            }

            subjectList.clear();
            subjectId = "";
            if (temp.size() > 0)  subjectList.addAll(0, temp);

            // The adapter is created once and then reused because it wraps subjectList itself.
            // Later calls only notify it.
            if(subjectAdapter == null) {
                subjectAdapter = new ClassSpinnerAdapter(this,
                        android.R.layout.simple_spinner_item,
                        subjectList, 12);
                subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                binding.subjectSpinner.setAdapter(subjectAdapter);
            } else {
                subjectAdapter.notifyDataSetChanged();
            }

            binding.subjectSpinner.setSelection(0, true);
        } catch (Exception e) {
        }
    }

    /**
     * Refills taskList in place, and a failed response shows an empty list. The adapter, click
     * listener, layout manager and divider are set up only on the first call, so repeated searches
     * do not stack extra dividers.
     */
    private void handleTasks(String result) {
        try {
            boolean isOk = ResponseChecker.isSuccess(result);
            List temp = new ArrayList();
            if(isOk) {
                temp = JsonParser.parseTaskList(result);
            }

            taskList.clear();
            if (!temp.isEmpty())  taskList.addAll(0, temp);

            if(taskAdapter == null) {
                taskAdapter = new TaskListAdapter(taskList);
                taskAdapter.setOnItemClickListener(new TaskListAdapter.TaskItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // Both targets receive the same four extras: base URL, task id, task name
                        // and token. The position indexes taskList, the same list the adapter
                        // draws, so it matches the tapped row.
                        if(activityTag.equals("correct_hw_activity")) {
                            TaskItem taskItem = (TaskItem) taskList.get(position);
                            Intent correctHwIntent = new Intent(TchCorrectHwActivity.this, TchCorrectHwClsActivity.class);
                            correctHwIntent.putExtra("hw_server_ip", serverUrl);
                            correctHwIntent.putExtra("task_id", taskItem.getTaskId());
                            correctHwIntent.putExtra("task_name", taskItem.getTaskName());
                            correctHwIntent.putExtra("hw_token", token);
                            startActivity(correctHwIntent);
                        } else {
                            TaskItem taskItem = (TaskItem) taskList.get(position);
                            Intent reviewHwIntent =  new Intent(TchCorrectHwActivity.this, HomeworkReviewActivity.class);
                            reviewHwIntent.putExtra("hw_server_ip", serverUrl);
                            reviewHwIntent.putExtra("task_id", taskItem.getTaskId());
                            reviewHwIntent.putExtra("task_name", taskItem.getTaskName());
                            reviewHwIntent.putExtra("hw_token", token);
                            startActivity(reviewHwIntent);
                        }
                    }
                });
                LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
                binding.taskRecyclerView.setLayoutManager(verticalLayoutManager);
                binding.taskRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
                binding.taskRecyclerView.setAdapter(taskAdapter);
            }
            else {
                taskAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Log.e("AAAA", e.getMessage());
        }
    }

    /**
     * If the response fails, the token keeps its previous value. loadGrades runs only when a
     * non-empty token is held; otherwise start-up stops here with empty spinners and no task list.
     */
    private void handleToken(String result) {
        try {
            if(ResponseChecker.isSuccess(result)) {
                JSONObject resultObj = new JSONObject(result);
                token = resultObj.getString("token");
            }
        } catch (Exception e) {
        }

        if(TextUtils.isEmpty(token)) return;
        loadGrades();
    }

    /**
     * Bound from the layout. It re-reads the date field and reloads tasks with whatever grade and
     * subject are currently selected.
     */
    public void doSearch(View view) {
        date = binding.dateEdit.getText().toString().trim();
        loadTasks();
    }
}
