/*
 * Loads a server-side list in pages of 10 for the exam, school and subject passed in the Intent,
 * and shows all loaded pages in one RecyclerView inside a scroll view. onCreate asks for page 1,
 * and each later page is requested when the user lifts a finger at the bottom of the scroll view.
 * loadPage sends a GET request with the current pageNum, and its callback hands the response text
 * to renderList, which appends the parsed items and refreshes the list. The loading and allLoaded
 * flags, together with pageNum, decide whether a touch may start another request.
 */
package com.es.es_edu.ui.homework.student;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.es.es_edu.ui.R;

import databinding.ActivityStudentHwErrQtListBinding;

import adapter.ErrQtListAdapter;

import java.util.ArrayList;
import java.util.List;

import network.ApiClient;
import n5.ApiRequest;

import o3.Logger;

import parser.JsonParser;

public class StudentHwErrQtListActivity extends AppCompatActivity {

    /**
     * One-based page index sent to the server; it is raised before each scroll-triggered load and
     * lowered again in renderList if handling that page throws.
     */
    private int pageNum;
    private String examNo, schoolId, subjectId, hwToken, serverIp;
    private ApiClient requester;
    /**
     * loading blocks a second request while one is pending; allLoaded turns true once a page
     * returns fewer than 10 items and is never reset, so scrolling then stops fetching.
     */
    private boolean loading = false, allLoaded = false;
    /**
     * Holds every loaded page; the adapter is built on this same list, so adding to it and calling
     * notifyDataSetChanged shows new rows.
     */
    private List items;
    private ErrQtListAdapter adapter;
    private ActivityStudentHwErrQtListBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_student_hw_err_qt_list);

        pageNum = 1;
        examNo = getIntent().getStringExtra("exam_no");
        schoolId = getIntent().getStringExtra("school_id");
        subjectId = getIntent().getStringExtra("course_id");
        hwToken = getIntent().getStringExtra("hw_token");
        serverIp = getIntent().getStringExtra("hw_server_ip");

        items = new ArrayList<>();
        requester = new ApiClient();

        binding.titleBar.titleText.setText("作业错题");
        binding.titleBar.backButton.setOnClickListener(v -> finish());

        binding.loadingView.setVisibility(View.VISIBLE);
        // With nested scrolling off, the list moves with the outer scroll view, so the scroll
        // view's bottom is the point that triggers paging.
        binding.recyclerView.setNestedScrollingEnabled(false);
        // Load the next page when the user releases the scroll view at its bottom
        binding.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Logger.i("AAAA", "================================ child0Height:" + binding.scrollView.getChildAt(0).getMeasuredHeight() + ",scrollY:" + binding.scrollView.getScrollY() + ",scrollHeight:" + binding.scrollView.getHeight());
                        // Bottom test: content height must not exceed scrollY plus viewport
                        // height, e.g. child 2000, scrollY 1200, height 800 gives 2000 <= 2000, so
                        // the next page loads.
                        if (binding.scrollView.getChildAt(0).getMeasuredHeight() <= binding.scrollView.getScrollY() + binding.scrollView.getHeight()) {
                            Logger.i("AAAA", "==================================到达最底部 TRUE");
                            if (!loading && !allLoaded) {
                                pageNum++;
                                loadPage();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e("", e.getLocalizedMessage());
                }
                // Returning false leaves the event to the scroll view, so normal scrolling still
                // works.
                return false;
            }
        });

        loadPage();
    }

    private void loadPage() {
        // Cleared only in renderList, so until a response is handled no further page is requested.
        loading = true;
        String HTTP_URL = serverIp + "api/web/basedata/exam/ASMTList";

        // The page size of 10 here must match the 10 used in renderList to detect the last page.
        String param = "examNo=" + examNo + "&schoolId=" + schoolId + "&subjectId=" + subjectId + "&pageNum=" + pageNum + "&pageSize=10";
        ApiRequest request = new ApiRequest(HTTP_URL, param, hwToken, "GET", 0);
        requester.request(request, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                String response = (String) result;
                Log.e("AAAA", "=============================initData result: " + response);
                renderList(response);
            }
        });
    }

    private void renderList(String result){
        try {
            // Spinner and loading flag are cleared before parsing, so a parse failure still lets
            // the next scroll retry.
            binding.loadingView.setVisibility(View.GONE);
            loading = false;
            List newItems = JsonParser.parseErrQtList(result);
            // A short page marks the end, e.g. 23 items arrive as pages of 10, 10 and 3, and the
            // third sets allLoaded.
            if (newItems.isEmpty() || newItems.size() < 10) {
                allLoaded = true;
            }

            // The no-data toast appears only when the first page is empty, not when a later page
            // comes back empty.
            if (pageNum == 1 && newItems.isEmpty()) {
                Toast.makeText(StudentHwErrQtListActivity.this, "没有错题信息！", Toast.LENGTH_SHORT).show();
            }

            if (allLoaded) {
                binding.loadStateText.setText("已加载完所有数据");
            }

            if (!newItems.isEmpty()) {
                items.addAll(newItems);
            }

            // The adapter is created on the first successful render and bound to items; later
            // pages only notify it.
            if (adapter == null) {
                adapter = new ErrQtListAdapter(items);
                adapter.setOnItemClickListener(new ErrQtListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                    }
                });
                LinearLayoutManager layoutManager = new LinearLayoutManager(StudentHwErrQtListActivity.this);
                binding.recyclerView.setLayoutManager(layoutManager);
                binding.recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            // Step back so the next scroll requests the page that failed again.
            pageNum--;
            Logger.e("", e.getLocalizedMessage());
            Toast.makeText(StudentHwErrQtListActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
        }
    }
}
