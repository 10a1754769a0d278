/*
 * Shows the user's career-test results as a paged pull-to-refresh list fetched from the CareerPlan
 * endpoint. loadFirstPage, loadNextPage and loadLatestPage all build their request through
 * buildRequest and share dataList and pageIndex. The first page replaces the list, a footer pull
 * appends older rows, and a header pull prepends newer ones. Response callbacks report outcomes as
 * message codes to messageHandler, which installs the adapter or shows a toast. Each onResume
 * posts code 16, which reloads the first page. Tapping a row opens its report.
 */
package com.es.es_edu.ui.me.lifeplan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.CareerPlanEntity;
import com.es.es_edu.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import adapter.CareerTestResAdapter;

import java.util.ArrayList;
import java.util.List;

import n5.ActivityCollector;
import n5.ApiRequest;
import n5.ChatRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import b3.TokenUtil;

import parser.QuestionParser;

public class CareerTestResListActivity extends AppCompatActivity {
    /**
     * Codes: 11 installs the first page, 12 is an empty reply, 13 means no newer rows, 14 means no
     * older rows, 15 means no records, and 16 reloads. Code 0, sent when a refresh needs no toast,
     * matches no case.
     */
    protected Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 16) {
                switch (msg.what) {
                    case 11:
                        // A new adapter is needed because loadFirstPage replaced dataList with a
                        // new list object that an existing adapter would not see.
                        adapter = new CareerTestResAdapter(CareerTestResListActivity.this, dataList);
                        listView.setAdapter(adapter);
                        break;
                    case 12:
                        Toast.makeText(CareerTestResListActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                        break;
                    case 13:
                        Toast.makeText(CareerTestResListActivity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
                        break;
                    case 14:
                        Toast.makeText(CareerTestResListActivity.this, "没有更多的数据了！", Toast.LENGTH_SHORT).show();
                        break;
                    case 15:
                        Toast.makeText(CareerTestResListActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
                        break;

                }
            } else {
                loadFirstPage();
            }
            return false;
        }
    });
    private ListView listView;
    private PullToRefreshListView refreshListView;
    private Button backButton;
    /**
     * Shared by all three loads and by showRows. Row 0 always supplies firstRecordId, so its order
     * matters.
     */
    private List dataList = null;
    private CareerTestResAdapter adapter = null;
    /**
     * Number of older pages loaded beyond the first, sent as loadCount.
     */
    private int pageIndex = 0;
    private UserSession progressHelper = null;
    private String studentId = "";
    private ApiRequest loadTask = null;

    /**
     * Builds the shared request with a page size of 10. myOption is "true" only for the newer-rows
     * pull.
     */
    private ChatRequest buildRequest(String myOption) {
        ChatRequest request = new ChatRequest();
        try {
            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getTokenKey(this));
            params.put("userId", progressHelper.getUserId());
            params.put("pageSize", 10);
            params.put("loadCount", this.pageIndex);
            // Sends the id of the top row, or an empty string while no rows are loaded.
            params.put("firstRecordId", dataList.size() > 0 ? ((CareerPlanEntity) dataList.get(0)).getId() : "");
            params.put("isLoadNewData", myOption);
            // mStudentId is sent only when the student_id preference was stored; otherwise the key
            // is left out.
            if (!TextUtils.isEmpty(this.studentId)) {
                params.put("mStudentId", this.studentId);
            }

            request.setUrl(progressHelper.getServerUrl() + "/ESEduMobileURL/MyZone/CareerPlan.ashx");
            request.setAction("getMyTestResList");
            request.setCategory("Children");
            request.setParams(params);
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }

        return request;
    }

    private void loadFirstPage() {
        try {
            // Resets paging, so a later footer pull asks for loadCount 1 again.
            pageIndex = 0;
            ChatRequest request = buildRequest("false");
            loadTask = new ApiRequest(request.getUrl(), request.getAction(), request.getParams(), request.getCategory());
            loadTask.setResponseCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        Log.i("KKKK", result);
                        if (TextUtils.isEmpty(result)) {
                            messageHandler.sendEmptyMessage(12);
                        } else {
                            // Replaces dataList instead of appending, which is why code 11
                            // rebuilds the adapter.
                            dataList = QuestionParser.parseCareerPlanList(result);
                            if (dataList.size() > 0) {
                                messageHandler.sendEmptyMessage(11);
                            } else {
                                messageHandler.sendEmptyMessage(15);
                            }
                        }
                    } catch (Exception e) {
                        Logger.d("", e.getLocalizedMessage());
                    }
                }
            });
            loadTask.execute();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    private void loadNextPage() {
        try {
            // Incremented before the request. Example: after two footer pulls pageIndex is 2, and
            // this pull asks for loadCount 3.
            pageIndex += 1;
            ChatRequest request = buildRequest("false");
            loadTask = new ApiRequest(request.getUrl(), request.getAction(), request.getParams(), request.getCategory());
            loadTask.setResponseCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    Log.i("DDDD", result);
                    int workCode = 0;

                    try {
                        List<CareerPlanEntity> xmlList = new ArrayList<>();

                        if (TextUtils.isEmpty(result)) {
                            workCode = 12;
                            // Rolls back after an empty reply, so the next pull asks for the same
                            // page again (3 falls back to 2).
                            pageIndex -= 1;
                        } else if (result.equals("NONE_DATA")) {
                            // A "NONE_DATA" reply keeps the incremented pageIndex and only shows
                            // the "no more data" toast.
                            workCode = 14;
                        } else {
                            xmlList = QuestionParser.parseCareerPlanList(result);
                            if (xmlList.size() > 0) {
                                dataList.addAll(xmlList); // append the older data at the end
                                showRows();
                            } else {
                                workCode = 14;
                            }
                        }
                        // Stops the footer spinner in both the normal and the exception path.
                        refreshListView.onRefreshComplete();
                        messageHandler.sendEmptyMessage(workCode);
                    } catch (Exception e) {
                        Logger.d("", e.getLocalizedMessage());
                        refreshListView.onRefreshComplete();
                    }
                }
            });
            loadTask.execute();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    /**
     * Reuses the adapter when one exists, because appends and prepends change the list object it
     * already holds.
     */
    private void showRows() {
        if (adapter == null) {
            adapter = new CareerTestResAdapter(CareerTestResListActivity.this, dataList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves pageIndex unchanged and sends isLoadNewData "true" with the current top row's id.
     */
    private void loadLatestPage() {
        try {
            ChatRequest request = buildRequest("true");
            loadTask = new ApiRequest(request.getUrl(), request.getAction(), request.getParams(), request.getCategory());
            loadTask.setResponseCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    int workCode = 0; // no work to do
                    List<CareerPlanEntity> xmlList = new ArrayList<>();

                    if (TextUtils.isEmpty(result)) {
                        workCode = 12;
                    } else if (result.equals("NONE_DATA")) {
                        workCode = 13;
                    } else {
                        try {
                            xmlList = QuestionParser.parseCareerPlanList(result);
                            if (xmlList.size() > 0) {
                                // Example: rows [C, B] plus a reply of [E, D] give [E, D, C, B],
                                // so E becomes the next firstRecordId.
                                dataList.addAll(0, xmlList); // newer data goes on top
                                showRows();
                            } else {
                                workCode = 13;
                            }
                        } catch (Exception e) {
                            // On a parse failure workCode stays 0, so the spinner still stops but
                            // no toast appears.
                            Logger.d("", e.getLocalizedMessage());
                        }
                    }
                    refreshListView.onRefreshComplete();
                    messageHandler.sendEmptyMessage(workCode);
                }
            });
            loadTask.execute();
        } catch (Exception e) {
            Logger.d("", e.getLocalizedMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career_test_res_list);
        ActivityCollector.getInstance().addActivity(this);

        progressHelper = new UserSession(this);
        SharedPreferences sharedPreferences = getSharedPreferences("sharedata", Context.MODE_PRIVATE);
        // Empty when the key is missing, which makes buildRequest omit mStudentId.
        studentId = sharedPreferences.getString("student_id", "");

        dataList = new ArrayList<>();

        backButton = findViewById(R.id.btnBack);
        refreshListView = findViewById(R.id.pull_refresh_list);
        // Mode BOTH enables both the header pull and the footer pull. The calls below relabel only
        // the footer loading view.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.data_loading));
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The header pull fetches newer rows, and the footer pull fetches the next older
                // page.
                if (refreshListView.isHeaderShown()) {
                    loadLatestPage();
                } else if (refreshListView.isFooterShown()) {
                    loadNextPage();
                }
            }

        });

        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

            }
        });

        listView = refreshListView.getRefreshableView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row through the parent rather than dataList, so the entry comes from
                // the list's own adapter for that position.
                String resId = ((CareerPlanEntity) parent.getItemAtPosition(position)).getId();
                Intent intent = new Intent(CareerTestResListActivity.this, LifePlanReportActivity.class);
                intent.putExtra("resId", resId);
                intent.putExtra("reportUrl", "");
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Cancels a task that is still pending or running.
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page each time the activity comes to the foreground; on first start
        // this runs after the load in onCreate.
        messageHandler.sendEmptyMessage(16);
    }
}
