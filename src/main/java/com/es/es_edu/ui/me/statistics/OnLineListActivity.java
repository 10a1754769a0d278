/*
 * Shows a paged, pull-to-refresh list of online-user statistics from the server, filtered by the
 * school, search key, province and city passed in the launching intent. onCreate sets up the views
 * and then asks for the first page. A footer pull asks for the next page by raising loadCount, and
 * a header pull asks for rows newer than the first row's newest login date. Both paths build the
 * same JSON parameters through buildRequest and differ only in the isLoadNew flag. Their callbacks
 * change the shared statisticsList and adapter, then post a status code to messageHandler, which
 * decides which toast to show.
 */
package com.es.es_edu.ui.me.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.StatisticsEntity;
import com.es.es_edu.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.es.es_edu.adapter.StatisticsAdapter;

import java.util.ArrayList;
import java.util.List;

import n5.ActivityCollector;
import n5.ApiRequest;
import n5.ChatRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import b3.TokenUtil;

import parser.JsonParser;

public class OnLineListActivity extends AppCompatActivity {

    private Button backButton;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Page index sent with every request. It stays 0 for the first load, goes up by one before
     * each footer page and comes back down only when that page's response is empty, so a failed
     * page is asked for again on the next pull.
     */
    private int loadCount = 0;
    private final static int REQUEST_FAILURE_NETWORK = 11;
    private final static int REQUEST_KEEP_ON = 12;
    /**
     * No handler case uses this code, so a page that loads rows shows no toast, just like code 0.
     */
    private final static int REQUEST_REFRESH_COMPLETE = 13;
    private final static int REQUEST_LOAD_NEWER = 14;
    private StatisticsAdapter adapter = null;
    /**
     * Holds StatisticsEntity rows with the newest rows at the top, because loadNewer reads its
     * boundary date from element 0.
     */
    private List statisticsList = null;
    private UserSession userInfo = null;
    /**
     * Stays empty until loadNewer copies the first row's date into it. From then on it goes out
     * with every request, footer pages included.
     */
    private String firstRecordDate = "";
    private String schoolId = "";
    private String provinceCode = "";
    private String cityCode = "";
    private String searchKey = "";
    private Intent personIntent = null;

    /**
     * Built while the activity is constructed on the main thread, so the toasts run on that
     * thread's looper. Returning false still lets the Handler's own handleMessage run, which does
     * nothing here.
     */
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAILURE_NETWORK:
                    Toast.makeText(OnLineListActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_KEEP_ON:
                    Toast.makeText(OnLineListActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_LOAD_NEWER:
                    Toast.makeText(OnLineListActivity.this, "没有更新的数据了!", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_line_list);
        // initViews must run before the first request, because buildRequest reads schoolId and
        // userInfo and the response callback writes to listView.
        ActivityCollector.getInstance().addActivity(this);
        initViews();
        requestStatistics(true);
    }

    private void initViews() {
        // getStringExtra gives null for a missing extra. Only schoolId is changed to "" below. The
        // others stay null, and org.json drops a key whose put value is null.
        searchKey = getIntent().getStringExtra("s_key");
        schoolId = getIntent().getStringExtra("school_id");
        provinceCode = getIntent().getStringExtra("slctProvinceCode");
        cityCode = getIntent().getStringExtra("slctCityCode");
        if (TextUtils.isEmpty(schoolId)) {
            schoolId = "";
        }
        userInfo = new UserSession(this);
        statisticsList = new ArrayList<>();
        backButton = findViewById(R.id.btnBack);
        refreshListView = findViewById(R.id.pull_refresh_list);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The proxy for (false, true) covers only the footer, so these labels apply to the pull-up
        // that loads more rows.
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.data_loading));
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Shows the time of this pull, with abbreviated date and time, as the last-updated
                // text.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // With Mode.BOTH either pull can trigger this. isHeaderShown() is checked first and leads to
                // loadNewer. isFooterShown() leads to a further page.
                if (refreshListView.isHeaderShown()) {
                    loadNewer();
                } else if (refreshListView.isFooterShown()) {
                    requestStatistics(false);
                }
            }
        });
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // No action when the last item becomes visible
            }
        });
        listView = refreshListView.getRefreshableView();
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's user id and IP are passed on, together with the current school
                // and search key, so the detail screen can query the same context.
                StatisticsEntity item = (StatisticsEntity) parent.getItemAtPosition(position);
                personIntent = new Intent(OnLineListActivity.this, OnLinePersonActivity.class);
                personIntent.putExtra("s_key", searchKey);
                personIntent.putExtra("school_id", schoolId);
                personIntent.putExtra("selectUserId", item.getUserId());
                personIntent.putExtra("jxhdIP", item.getIp());
                startActivity(personIntent);
            }
        });
    }

    /**
     * Creates the adapter on first use and afterwards only notifies it. This works only while the
     * adapter wraps the same list object as statisticsList, which is why a refresh that replaces
     * the list also builds a new adapter.
     */
    private void showRows() {
        if (adapter == null) {
            adapter = new StatisticsAdapter(this, statisticsList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes a snapshot of the current fields, so callers must update loadCount or firstRecordDate
     * before calling. For example, after two footer pulls it sends loadCount 2 with pageSize 10.
     * If put throws, the error is logged and a partly filled request is returned.
     */
    private ChatRequest buildRequest(String isLoadNew) {
        ChatRequest request = new ChatRequest();
        try {
            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getTokenKey(this));
            params.put("userId", userInfo.getUserId());
            params.put("schoolId", schoolId);
            params.put("searchKey", searchKey);
            params.put("isLoadNew", isLoadNew);
            params.put("loadCount", loadCount);
            params.put("pageSize", 10);
            params.put("firstRecordDate", firstRecordDate);
            params.put("ProvinceCode", provinceCode);
            params.put("CityCode", cityCode);
            request.setUrl(userInfo.getServerUrl() + "/ESEduMobileURL/UserInfo/OnLineStatistics.ashx");
            request.setModule("Children");
            request.setAction("OnLineUserList");
            request.setParams(params);
        } catch (Exception ex) {
            Logger.d("", ex.getLocalizedMessage());
        }

        return request;
    }

    /**
     * With refresh true, loads the page for the current loadCount and replaces the list. With
     * false, raises loadCount first and appends the result. For example, loadCount 0 becomes 1 on
     * a footer pull and goes back to 0 if the reply is empty.
     */
    private void requestStatistics(boolean refresh) {
        try {
            if (!refresh) {
                loadCount++;
            }
            // Always sends "false" for isLoadNew, because the footer asks for older pages by index
            // and not by date.
            ChatRequest chatRequest = buildRequest("false");
            ApiRequest apiRequest = new ApiRequest(chatRequest.getUrl(), chatRequest.getAction(), chatRequest.getParams(), chatRequest.getModule());
            apiRequest.setResponseCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    int messageIndex = 0;
                    List dataList = new ArrayList<>();
                    try {
                        if (TextUtils.isEmpty(response)) {
                            // Only an empty response counts as a failure. A "NONE_DATA" reply or
                            // zero parsed rows leaves loadCount advanced and shows the
                            // no-more-data toast instead.
                            messageIndex = REQUEST_FAILURE_NETWORK;
                            if (!refresh) {
                                loadCount--;
                            }
                        } else if (!response.equals("NONE_DATA")) {
                            dataList = JsonParser.parseStatisticsList(response);
                            if (dataList.size() > 0) {
                                // A refresh replaces the list and the adapter. Later pages are
                                // appended after the rows already shown.
                                if (refresh) {
                                    statisticsList = dataList;
                                    adapter = new StatisticsAdapter(OnLineListActivity.this, statisticsList);
                                    listView.setAdapter(adapter);
                                } else {
                                    statisticsList.addAll(dataList);
                                    showRows();
                                }
                                messageIndex = REQUEST_REFRESH_COMPLETE;
                            } else {
                                messageIndex = REQUEST_KEEP_ON;
                            }
                        } else {
                            messageIndex = REQUEST_KEEP_ON;
                        }
                        // Ends the loading animation on every path. The catch below does the same
                        // but posts no message, so a parse error shows no toast.
                        refreshListView.onRefreshComplete();
                        messageHandler.sendEmptyMessage(messageIndex);
                    } catch (Exception ex) {
                        Logger.d("", ex.getLocalizedMessage());
                        refreshListView.onRefreshComplete();
                    }
                }
            });
            apiRequest.execute();
        } catch (Exception ex) {
            Logger.d("", ex.getLocalizedMessage());
        }
    }

    /**
     * Asks for rows newer than the current first row. If the list is empty, firstRecordDate keeps
     * its earlier value, which is "" until a first row has been seen. loadCount goes out
     * unchanged.
     */
    private void loadNewer() {
        try {
            if (statisticsList.size() > 0) {
                firstRecordDate = ((StatisticsEntity) statisticsList.get(0)).getNewestLoginDate();
            }
            ChatRequest chatRequest = buildRequest("true");
            ApiRequest apiRequest = new ApiRequest(chatRequest.getUrl(), chatRequest.getAction(), chatRequest.getParams(), chatRequest.getModule());
            apiRequest.setResponseCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    int messageIndex = 0;
                    List dataList = new ArrayList<>();
                    if (TextUtils.isEmpty(response)) {
                        messageIndex = REQUEST_FAILURE_NETWORK;
                    } else if (!response.equals("NONE_DATA")) {
                        try {
                            dataList = JsonParser.parseStatisticsList(response);
                            // Newer rows are inserted at the top of the list. In that case
                            // messageIndex stays 0, so no toast is shown.
                            if (dataList.size() > 0) {
                                // Putting the new rows at index 0 means the next loadNewer takes
                                // its date from the first of these inserted rows.
                                statisticsList.addAll(0, dataList);
                                showRows();
                            } else {
                                messageIndex = REQUEST_LOAD_NEWER;
                            }
                        } catch (Exception ex) {
                            Logger.d("", ex.getLocalizedMessage());
                            // A response that cannot be parsed shows the same busy-server toast as
                            // an empty one.
                            messageIndex = REQUEST_FAILURE_NETWORK;
                        }
                    } else {
                        messageIndex = REQUEST_LOAD_NEWER;
                    }
                    // Always ends the header animation and posts the code. With code 0 after a
                    // successful insert, nothing is shown.
                    refreshListView.onRefreshComplete();
                    messageHandler.sendEmptyMessage(messageIndex);
                }
            });
            apiRequest.execute();
        } catch (Exception ex) {
            Logger.d("", ex.getLocalizedMessage());
            // Runs only if building or starting the request throws, so the pull indicator does not
            // stay spinning.
            refreshListView.onRefreshComplete();
        }
    }
}
