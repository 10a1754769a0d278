/*
 * Shows one class's students for a homework task, lets the teacher filter them by grading state,
 * and opens a chosen student's paper. onCreate reads the server address, task, class name and
 * token from the starting Intent, builds a three-entry filter spinner and requests the student
 * list. The response fills allStudents and filteredList, and the RecyclerView adapter holds
 * filteredList by reference. applyFilter rebuilds filteredList in place from allStudents, so the
 * adapter only needs a notify. When the paper screen returns RESULT_OK with an empty "result"
 * extra, the list is fetched again, and needsReload makes the back button hand "ok" back to the
 * caller.
 */
package com.es.es_edu.ui.homework.tch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;

import e4.TchCorrectHwClsStuBinding;

import adapter.ListAdapterCallbacks;
import adapter.StudentListAdapter;

import k4.StudentEntity;

import parser.JsonParser;

import response.ResponseChecker;

import o2.ClassSpinnerAdapter;

import o3.Logger;

import network.ApiClient;
import n5.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class TchCorrectHwClsStuActivity extends AppCompatActivity {

    private String serverIp;
    private String taskId;
    private String className;
    private String hwToken;
    private StudentListAdapter studentAdapter;
    /**
     * The adapter holds this list, so it is only cleared and refilled, never reassigned; a new
     * list object would leave the adapter drawing the old one.
     */
    private List<StudentEntity> filteredList;      // 过滤后的显示列表
    /**
     * Replaced wholesale by each successful fetch; applyFilter reads it through this field, so it
     * always sees the newest list.
     */
    private List<StudentEntity> allStudents;        // 全班
    private TchCorrectHwClsStuBinding binding;

    private ArrayList<Test_Entity> filterOptions;

    private ApiClient httpManager;

    private ClassSpinnerAdapter filterSpinnerAdapter;
    /**
     * Holds the id of a filterOptions entry ("0", "1" or "2"). It stays null until a selection
     * arrives after students have loaded, and it is then reapplied after every later fetch.
     */
    private String selectedFilter;
    /**
     * Once set, leaving by the back button returns RESULT_OK with "ok" instead of a plain finish.
     */
    private boolean needsReload;


    ActivityResultLauncher resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),

            new ActivityResultCallback<ActivityResult>() {

                @Override

                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == RESULT_OK) {

                        Intent intent = result.getData();

                        String strMsg = intent.getStringExtra("result");

                        // Only an empty "result" string counts as a change that needs the list
                        // fetched again; any other value leaves the list as it is.
                        if(strMsg.equals("")) {
                            needsReload = true;
                            fetchStudentList();
                        }
                    }

                }

            }

    );


    /**
     * Walks allStudents from the end and inserts each kept student at index 0, so filteredList
     * keeps the server order: for [A, B, C] with filter "0" the inserts give [C], then [B, C],
     * then [A, B, C]. Filter "1" keeps students whose score differs from the full score, "2" keeps
     * those where they are equal, and any other id leaves the list empty.
     */
    private void applyFilter(String filterType) {
        filteredList.clear();

        for (int i = allStudents.size()-1; i >=0; i--) {
            int score = allStudents.get(i).getScore();
            int fullScore = allStudents.get(i).getFullScore();

            if(filterType.equals("0")) {
                StudentEntity student = allStudents.get(i);
                filteredList.add(0,student);
            } else if(filterType.equals("1")) {//只显示未批阅完的
                if(score!= fullScore) {
                    StudentEntity student = allStudents.get(i);
                    filteredList.add(0,student);
                }
            } else if(filterType.equals("2")) {//只显示批阅完的
                if(score == fullScore) {
                    StudentEntity student = allStudents.get(i);
                    filteredList.add(0,student);
                }
            }
        }

        // The adapter is null until the first successful fetch creates it.
        if (studentAdapter != null) {
            studentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(TchCorrectHwClsStuActivity.this, R.layout.activity_tch_correct_hw_cls_stu);

        serverIp = getIntent().getStringExtra("hw_server_ip");
        taskId = getIntent().getStringExtra("task_id");
        className = getIntent().getStringExtra("class_name");// 接收上个页面选中的班级名称
        hwToken = getIntent().getStringExtra("hw_token");

        binding.titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain finish leaves the caller without a result, so it is used only when
                // nothing was changed here.
                if(needsReload) {
                    finishWithResult();
                } else {
                    finish();
                }
            }
        });

        // 设置标题栏
        binding.titleBar.titleText.setText("学生作业批阅状态");

        // 初始化数据列表
        filteredList = new ArrayList<>();
        allStudents = new ArrayList<>();

        //搜索过滤条件
        filterOptions = new ArrayList<Test_Entity>();
        Test_Entity category = new Test_Entity();
        category.setId("0");
        category.setName("全部");
        Test_Entity category1 = new Test_Entity();
        category1.setId("1");
        category1.setName("未批阅");
        Test_Entity category2 = new Test_Entity();
        category2.setId("2");
        category2.setName("已批阅");
        filterOptions.add(category);
        filterOptions.add(category1);
        filterOptions.add(category2);

        // 初始化分类
        filterSpinnerAdapter = new ClassSpinnerAdapter(this, android.R.layout.simple_spinner_item, filterOptions,12);
        filterSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.filterSpinner.setAdapter(filterSpinnerAdapter);

        //刷新界面
        binding.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before any student has loaded are dropped, so selectedFilter
                // stays unset and the first fetch shows the whole class.
                if (allStudents.isEmpty()) {
                    return;
                }

                // The spinner adapter was built from filterOptions, so position indexes that list
                // directly.
                selectedFilter = filterOptions.get(position).getId();//获取选中的过滤条件
                applyFilter(selectedFilter);
                parent.setVisibility(View.VISIBLE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        httpManager = new ApiClient();

        fetchStudentList();

    }

    // 返回上一页
    private void finishWithResult() {
        // Intent对象，表示需要返回的数据
        Intent i = new Intent();

        // 放入用于回传的参数
        String result = "ok";
        i.putExtra("result", result);
        // 返回结果
        setResult(RESULT_OK, i);
        finish();
    }


    /**
     * 加载学生列表
     * 调用API加载选中班级的学生列表
     */
    private void fetchStudentList() {
        // 构造请求URL
        String url = serverIp + "api/web/basedata/exam/PYHKList";
        // 请求参数
        String params = "taskId=" + taskId
                + "&cName=" + Uri.encode(className);
        // 发送请求
        ApiRequest request = new ApiRequest(url, params, hwToken, "GET", 0);//GET请求
        // serverIp is used as a prefix with no separator added, so it must end with a slash; only
        // the class name is URL-encoded. The response goes to populateStudentList, which refills
        // both lists.
        httpManager.execute(request, new ApiClient.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d("AAAA","=============================initStudentList result: "+result);
                // 处理结果
                populateStudentList(result);
            }
        });
    }


    /**
     * 填充学生列表
     * 解析API返回的学生数据并显示
     */
    private  void populateStudentList(String result) {
        try {
            // 清空现有数据
            filteredList.clear();

            // Set to 1 when this call creates the adapter; a new adapter already reads the filled
            // list, so the notify at the end is skipped in that case.
            int isAdd = 0;
            // 检查API响应是否成功
            if (ResponseChecker.isSuccess(result)) {
                // 解析学生数据
                allStudents = JsonParser.parseStudents(result);
                // On a failed response allStudents keeps its old contents, but filteredList stays
                // cleared, so the list shows empty.
                filteredList.addAll(0, allStudents);

                // 初始化适配器（首次加载时）
                if (studentAdapter == null) {
                    // 设置RecyclerView布局管理器
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    binding.recyclerView.setLayoutManager(layoutManager);

                    // 添加分隔线装饰
                    binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

                    // Created only once, on the first successful response, with filteredList as
                    // its backing list; later fetches reuse it.
                    studentAdapter = new StudentListAdapter(filteredList);

                    // 设置点击事件监听器
                    studentAdapter.setOnItemClickListener(new ListAdapterCallbacks.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Logger.d("AAAA","==========================学生列表 poistion:"+position);

                            // The position comes from the adapter over filteredList, so it indexes
                            // the filtered view, not allStudents.
                            String examNo = filteredList.get(position).getExamNo();
                            String studentName = filteredList.get(position).getName();

                            Intent intent = new Intent(TchCorrectHwClsStuActivity.this, TchShowHwPaperImgActivity.class);

                            intent.putExtra("hw_server_ip", serverIp);
                            intent.putExtra("task_id", taskId);
                            intent.putExtra("hw_token", hwToken);
                            intent.putExtra("exam_no", examNo);
                            intent.putExtra("student_name", studentName);
                            // Launched through resultLauncher so that a change made on the paper
                            // screen comes back to the reload callback above.
                            resultLauncher.launch(intent);
                        }
                    });

                    binding.recyclerView.setAdapter(studentAdapter);
                    isAdd=1;
                }
            }

            // A filter picked earlier is reapplied so a refetch does not show students the filter
            // hides; applyFilter also notifies the adapter, hence the early return.
            if(!TextUtils.isEmpty(selectedFilter)) {
                applyFilter(selectedFilter);
                return;
            }

            if(isAdd==0) {
                if (studentAdapter != null) {
                    studentAdapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception e) {}
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled so no callback reaches the views after the screen is
        // gone.
        super.onDestroy();
        // 取消所有HTTP请求（防止内存泄漏）
        httpManager.cancel();
    }
}
