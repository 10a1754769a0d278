/*
 * Shows the review statistics of one homework task: total scores, a score-band chart with a
 * clickable legend, single- and multiple-choice question tables, and a paged list of student
 * scores. onCreate starts a fixed chain of four requests. Each show method renders its response
 * and then, even if parsing threw, starts the next request, giving the order totals, chart,
 * questions, students. Further pages of students load when the finger lifts at the bottom of the
 * scroll view, guarded by loadedOnce and allLoaded. Server address, token and task id come from
 * the intent, are shared by all requests, and are forwarded when a question or student row opens a
 * detail screen.
 */
package com.es.es_edu.ui.homework.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.CcrChartItemModel;
import com.es.es_edu.entity.CcrChartModel;
import com.es.es_edu.ui.R;

import viewbinding.HomeworkReviewBinding;

import adapter.MultiChoiceAdapter;
import adapter.SingleChoiceAdapter;
import adapter.StudentScoreAdapter;
import adapter.TotalScoreAdapter;

import java.util.ArrayList;
import java.util.List;

import model.ChoiceEntity;
import k4.StudentEntity;

import chart.BaseRecyclerAdapter;
import chart.ChartLegendAdapter;

import parser.JsonParser;

import response.ResponseChecker;

import b3.DashColors;

import o3.Logger;

import network.ApiClient;
import n5.ApiRequest;

/**
 * 作业批阅详情
 */

public class HomeworkReviewActivity extends AppCompatActivity {
    private HomeworkReviewBinding binding;

    /**
     * One client carries every request of this screen; onDestroy cancels whatever it still has
     * pending.
     */
    private ApiClient client;
    private String homeWorkToken;
    private String serverIp;
    private String taskId;
    private String taskName;
    /**
     * Filled by showQuestions; the click handlers read the tapped row from this list by adapter
     * position, so it must stay in the adapter's order.
     */
    private List singleChoiceList;
    private List multiChoiceList;
    /**
     * 1-based page number for the student list. It starts at 1 in onCreate, is advanced before
     * each load-more request and is stepped back when a page fails before it is appended.
     */
    private int pageNum;
    /**
     * The legend adapter and the chart view both draw from this list; a legend click edits an
     * entry in place and then redraws both.
     */
    private List chartItems;
    /**
     * The student adapter is built on this same list object, so appending pages here and calling
     * notifyDataSetChanged is enough to show them.
     */
    private List studentList;
    private StudentScoreAdapter studentAdapter;
    /**
     * Set by each student response, even one that fails to parse, and cleared while a load-more
     * request is pending. Load-more is ignored until then.
     */
    private boolean loadedOnce;
    /**
     * Once set, nothing here clears it. It stops load-more and leaves the "all loaded" hint in
     * place.
     */
    private boolean allLoaded;

    /**
     * First link of the chain, called from onCreate; its response goes to showTotals, which then
     * calls requestChart.
     */
    private void requestTotals() {
        String url = serverIp + "api/web/basedata/exam/HKSTJ_1";
        String params = "taskId=" + taskId;
        client.execute(new ApiRequest(url, params, homeWorkToken, "GET", 0), new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object msg) {
                handleResponse((String) msg);
            }

            public void handleResponse(String result) {
                Logger.info("AAAA", "=============================initScore_1 result: " + result);
                showTotals(result);
            }
        });
    }

    private void requestChart() {
        String url = serverIp + "api/web/basedata/exam/HKSTJ_2";
        String params = "taskId=" + taskId;
        client.execute(new ApiRequest(url, params, homeWorkToken, "GET", 0), new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object msg) {
                handleResponse((String) msg);
            }

            public void handleResponse(String result) {
                Logger.info("AAAA", "=============================initScore_2 result: " + result);
                showChart(result);
            }
        });
    }

    private void requestQuestions() {
        String url = serverIp + "api/web/basedata/exam/HKSTJ_M_3";
        String params = "taskId=" + taskId;
        client.execute(new ApiRequest(url, params, homeWorkToken, "GET", 0), new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object msg) {
                handleResponse((String) msg);
            }

            public void handleResponse(String result) {
                Logger.info("AAAA", "=============================initScore_3 result: " + result);
                showQuestions(result);
            }
        });
    }

    /**
     * Asks for ten students of the current page, for example "taskId=T&pageNum=2&pageSize=10". The
     * caller sets pageNum before this runs.
     */
    private void requestStudents() {
        String url = serverIp + "api/web/basedata/exam/HKSTJ_M_4";
        String params = "taskId=" + taskId + "&pageNum=" + pageNum + "&pageSize=10";
        client.execute(new ApiRequest(url, params, homeWorkToken, "GET", 0), new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object msg) {
                handleResponse((String) msg);
            }

            public void handleResponse(String result) {
                Logger.info("AAAA", "=============================initScore_4 result: " + result);
                showStudents(result);
            }
        });
    }

    /**
     * A failed response or parse error leaves the totals section empty and adds no message.
     */
    private void showTotals(String result) {
        try {
            if (ResponseChecker.isSuccess(result)) {
                List totalList = JsonParser.parseTotalScores(result);
                TotalScoreAdapter totalAdapter = new TotalScoreAdapter(totalList);
                LinearLayoutManager totalLayoutManager = new LinearLayoutManager(HomeworkReviewActivity.this);
                binding.totalScoreSection.recyclerView.setLayoutManager(totalLayoutManager);
                binding.totalScoreSection.recyclerView.setAdapter(totalAdapter);
            }
        } catch (Exception e) {
        }
        // This call is outside the try, so the chart is requested whatever happened to the totals.
        requestChart();
    }

    private void showChart(String result) {
        try {
            if (ResponseChecker.isSuccess(result)) {
                CcrChartModel ccrChartModel = JsonParser.parseScoreChart(result);
                chartItems = ccrChartModel.getListCcrChartItemModel();
                List markXList = ccrChartModel.getMarkXList();
                // The legend is laid out as a grid of four items per row.
                GridLayoutManager chartLayoutManager = new GridLayoutManager(HomeworkReviewActivity.this, 4);
                binding.chartSection.legendList.setLayoutManager(chartLayoutManager);
                ChartLegendAdapter chartAdapter = new ChartLegendAdapter(HomeworkReviewActivity.this, chartItems, DashColors.palette);
                // Toggles one series. It flips the item's showSeries flag, increments its count
                // and puts the item back at the same index. It then refreshes the legend and
                // redraws the chart with the same flags as the first draw.
                chartAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        boolean isSelect = ((CcrChartItemModel)chartItems.get(position)).isShowSeries();
                        Logger.info("","==================================点击图例：" + position + " , isSelect: " + isSelect);
                        ((CcrChartItemModel)chartItems.get(position)).setShowSeries(!isSelect);
                        CcrChartItemModel ccrChartItemModel = (CcrChartItemModel)chartItems.get(position);
                        ccrChartItemModel.setCount(ccrChartItemModel.getCount()+1);
                        ccrChartItemModel.setShowSeries(!isSelect);
                        // Removing and re-adding at the same position keeps the legend order and
                        // the chart series order aligned.
                        chartItems.remove(position);
                        chartItems.add(position, ccrChartItemModel);
                        chartAdapter.updateItems(chartItems);
                        binding.chartSection.chartView.setData(chartItems, markXList, DashColors.palette, false, true);
                    }
                });
                binding.chartSection.legendList.setAdapter(chartAdapter);
                binding.chartSection.chartView.setData(chartItems, markXList, DashColors.palette, false, true);
            }
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }
        requestQuestions();
    }

    /**
     * Both choice lists are parsed from the same response. If the response fails, both sections
     * stay without adapters, but the chain still goes on to the students.
     */
    private void showQuestions(String result) {
        try {
            if (ResponseChecker.isSuccess(result)) {
                singleChoiceList = JsonParser.parseSingleChoices(result);
                multiChoiceList = JsonParser.parseMultiChoices(result);
                LinearLayoutManager singleLayoutManager = new LinearLayoutManager(HomeworkReviewActivity.this);
                LinearLayoutManager multiLayoutManager = new LinearLayoutManager(HomeworkReviewActivity.this);
                binding.singleChoiceSection.tvTitle.setText("单选题");
                binding.singleChoiceSection.recyclerView.setLayoutManager(singleLayoutManager);
                SingleChoiceAdapter singleAdapter = new SingleChoiceAdapter(singleChoiceList);
                singleAdapter.setOnItemClickListener(new SingleChoiceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String type) {
                        // Position 0 never opens a detail screen; only rows from index 1 do.
                        if (position != 0) {
                            Intent intent = new Intent(HomeworkReviewActivity.this, HwReviewChsQtDtlActivity.class);
                            intent.putExtra("hw_server_ip", serverIp);
                            intent.putExtra("home_work_token", homeWorkToken);
                            intent.putExtra("task_id", taskId);
                            intent.putExtra("qt_index", ((ChoiceEntity)singleChoiceList.get(position)).getIndex());
                            intent.putExtra("qt_score", ((ChoiceEntity)singleChoiceList.get(position)).getScore());
                            // The label is chosen by the length of the entity's type string:
                            // length 1 gives 单选题, any other length gives 多选题.
                            intent.putExtra("qt_type", ((ChoiceEntity)singleChoiceList.get(position)).getType().length() == 1 ? "单选题" : "多选题");
                            // The string the adapter passes with the click.
                            // HwReviewChsQtDtlActivity turns "right", "wrong" or any other value
                            // into the score it filters on.
                            intent.putExtra("qt_option", type);
                            startActivity(intent);
                        }
                    }
                });
                binding.singleChoiceSection.recyclerView.setAdapter(singleAdapter);
                binding.multiChoiceSection.tvTitle.setText("多选题");
                binding.multiChoiceSection.recyclerView.setLayoutManager(multiLayoutManager);
                MultiChoiceAdapter multiAdapter = new MultiChoiceAdapter(multiChoiceList);
                multiAdapter.setOnItemClickListener(new MultiChoiceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String type) {
                        // Same rule as the single-choice list: position 0 is ignored and the row
                        // is read from multiChoiceList.
                        if (position != 0) {
                            Intent intent = new Intent(HomeworkReviewActivity.this, HwReviewChsQtDtlActivity.class);
                            intent.putExtra("hw_server_ip", serverIp);
                            intent.putExtra("home_work_token", homeWorkToken);
                            intent.putExtra("task_id", taskId);
                            intent.putExtra("qt_index", ((ChoiceEntity)multiChoiceList.get(position)).getIndex());
                            intent.putExtra("qt_score", ((ChoiceEntity)multiChoiceList.get(position)).getScore());
                            intent.putExtra("qt_type", ((ChoiceEntity)multiChoiceList.get(position)).getType().length() == 1 ? "单选题" : "多选题");
                            intent.putExtra("qt_option", type);
                            startActivity(intent);
                        }
                    }
                });
                binding.multiChoiceSection.recyclerView.setAdapter(multiAdapter);
            }
        } catch (Exception e) {
        }
        requestStudents();
    }

    private void showStudents(String result) {
        // The size before this page is recorded so the catch block can tell whether anything was
        // appended before the failure.
        int sizeBefore = studentList.size();
        try {
            // Set before any parsing, so load-more is re-enabled even when this response throws or
            // fails.
            loadedOnce = true;
            if (ResponseChecker.isSuccess(result)) {
                // The current row count is passed in, for example 10 after the first page, so
                // numbering of the new rows can continue from it.
                List newStudentList = JsonParser.parseStudentScores(result, studentList.size());
                // An empty page after at least one row marks the end. An empty first page does not
                // set allLoaded, so later swipes still request page 2.
                if (!studentList.isEmpty() && newStudentList.isEmpty()) {
                    allLoaded = true;
                    binding.tvLoadHint.setText("已加载完所有学生");
                }
                if (!newStudentList.isEmpty()) {
                    studentList.addAll(studentList.size(), newStudentList);
                }
                // The adapter is created on the first successful response; later pages only notify
                // it, because it already holds studentList.
                if (studentAdapter == null) {
                    LinearLayoutManager studentLayoutManager = new LinearLayoutManager(HomeworkReviewActivity.this);
                    binding.studentScoreSection.tvTitle.setText("学生成绩");
                    binding.studentScoreSection.recyclerView.setLayoutManager(studentLayoutManager);
                    studentAdapter = new StudentScoreAdapter(studentList);
                    studentAdapter.setOnItemClickListener(new StudentScoreAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // As with the question tables, position 0 does not open a student's
                            // detail screen.
                            if (position != 0) {
                                Intent intent = new Intent(HomeworkReviewActivity.this, HwRwStuScoreDtlActivity.class);
                                intent.putExtra("hw_server_ip", serverIp);
                                intent.putExtra("task_id", taskId);
                                intent.putExtra("exam_no", ((StudentEntity)studentList.get(position)).getExamNo());
                                intent.putExtra("home_work_token", homeWorkToken);
                                intent.putExtra("student_name", ((StudentEntity)studentList.get(position)).getName());
                                startActivity(intent);
                            }
                        }
                    });
                    binding.studentScoreSection.recyclerView.setAdapter(studentAdapter);
                } else {
                    studentAdapter.notifyDataSetChanged();
                }
            } else {
                // A non-success response also counts as the end, so no further page is requested.
                allLoaded = true;
                binding.tvLoadHint.setText("已加载完所有学生");
            }
            if (!allLoaded) binding.tvLoadHint.setText("向上滑动加载更多");
        } catch (Exception e) {
            Logger.error("", e.getLocalizedMessage());
            // If nothing was appended, the page number is stepped back so the next swipe asks for
            // the same page again. For example, page 3 fails, pageNum goes back to 2, and the next
            // swipe raises it to 3 again. On a failed first page it goes from 1 to 0 and back to
            // 1.
            if (studentList.size() == sizeBefore) pageNum -= 1;
            if (!allLoaded) binding.tvLoadHint.setText("向上滑动加载更多");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_homework_review);

        // The lists and page number must exist before the chain starts, since showStudents reads
        // studentList.size() first.
        singleChoiceList = new ArrayList();
        multiChoiceList = new ArrayList();
        pageNum = 1;
        chartItems = new ArrayList();
        studentList = new ArrayList();

        serverIp = getIntent().getStringExtra("hw_server_ip");
        taskId = getIntent().getStringExtra("task_id");
        taskName = getIntent().getStringExtra("task_name");
        // The token arrives under "hw_token" here. The detail screens started from this activity
        // receive it under "home_work_token".
        homeWorkToken = getIntent().getStringExtra("hw_token");

        binding.titleBar.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        binding.titleBar.tvTitle.setText("讲评分析");
        binding.totalScoreSection.tvTitle.setText("总分");
        binding.chartSection.tvTitle.setText("分数段人数分布");

        // The student list keeps up to 200 off-screen item views cached and gets its own recycled
        // view pool.
        binding.studentScoreSection.recyclerView.setItemViewCacheSize(200);
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        binding.studentScoreSection.recyclerView.setRecycledViewPool(pool);

        // Nested scrolling is turned off on every list, so the outer scrollView does the scrolling
        // and its position can drive load-more.
        binding.studentScoreSection.recyclerView.setNestedScrollingEnabled(false);
        binding.singleChoiceSection.recyclerView.setNestedScrollingEnabled(false);
        binding.multiChoiceSection.recyclerView.setNestedScrollingEnabled(false);
        binding.totalScoreSection.recyclerView.setNestedScrollingEnabled(false);

        //滑到底部后抬起手指时加载更多学生成绩
        binding.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {//按住滑动条，手指抬起时进行判断
                        //内容的总高度= measuredHeight；
                        Logger.debug("AAAA", "================================ child0Height:" + binding.scrollView.getChildAt(0).getMeasuredHeight() + ",scrollY:" + binding.scrollView.getScrollY() + ",scrollHeight:" + binding.scrollView.getHeight());
                        //判断是否到达底部(滑动到底部)
                        if (binding.scrollView.getChildAt(0).getMeasuredHeight() <= binding.scrollView.getScrollY() + binding.scrollView.getHeight()) {
                            Logger.debug("AAAA", "==================================到达最底部 TRUE");
                            // Only one page request can be pending, because loadedOnce is cleared
                            // here and set again only by showStudents.
                            if (loadedOnce && !allLoaded) {
                                binding.tvLoadHint.setText("数据加载中,请稍等...");
                                // The page number is advanced before the request, so
                                // requestStudents builds its query with the new page.
                                pageNum += 1;
                                loadedOnce = false;
                                //加载更多
                                requestStudents();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("", e.getLocalizedMessage());
                }
                // Returning false leaves the touch to the scroll view, so normal scrolling still
                // works.
                return false;
            }
        });

        // The client must exist before requestTotals starts the chain.
        client = new ApiClient();
        requestTotals();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        client.cancelAll();
    }
}
