/*
 * Shows a paged, filterable list of users fetched from the server action getRestPwUserList, and
 * opens a detail screen for a tapped user. onCreate clears the filter strings, initViews wires the
 * widgets and creates the lists, and only then does loadFirstPage send the first request; this
 * order matters because buildRequest reads the session and the users list that initViews creates.
 * Each load method builds its parameters through buildRequest from the shared fields loadCount,
 * userType, keywords and users. It then runs an ApiRequest whose callback edits users and posts a
 * numeric code to messageHandler. The handler turns codes 11 to 16 into toasts or a new
 * UserListAdapter, and only code 16 also fills the user-type spinner.
 */
package com.es.es_edu.ui.main.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import b3.TokenUtil;

import j2.UserListAdapter;

import java.util.ArrayList;
import java.util.List;

import n5.ActivityCollector;
import n5.ApiRequest;
import n5.ChatRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

import y2.UserInfoParser;

/**
 * 重置密码用户列表
 */
public class ShowUpUserActivity extends AppCompatActivity {
    private Button backButton,  searchButton;
    private Spinner userTypeSpinner;
    private EditText userNameEdit;
    private PullToRefreshListView pullRefreshListView;
    private ListView listView;
    /**
     * Holds the most recent request only; each load method replaces it with a new ApiRequest.
     */
    private ApiRequest currentTask = null;
    private UserSession session = null;
    private UserListAdapter userAdapter = null;
    private ArrayAdapter spinnerAdapter;
    /**
     * Raw list of UserInfo_Entity. loadFirstPage can swap in a new list through setUsers, so the
     * callbacks and the handler read it through getUsers() to see the current list.
     */
    private List users = null;
    private List userTypes = null;
    /**
     * firstRecordName is recomputed by every buildRequest call, so a value set before that call is
     * not what gets sent.
     */
    private String firstRecordName = "", userType, gradeId, classId, keywords;
    /**
     * Page counter sent with every request. loadPreviousPage raises it, the search button resets
     * it to 0, and loadNextPage leaves it unchanged.
     */
    private int loadCount = 0;
    private boolean isLoadingMore = false;
    /**
     * Stays 0 until the first search click. While it is 0, loadFirstPage makes sure code 16 is
     * posted, which is the only path that builds the spinner adapter.
     */
    private int searchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_up_user);
        ActivityCollector.getInstance().addActivity(this);
        // The filters start as empty strings rather than null, because org.json's put with a null
        // value removes the key instead of sending an empty field.
        userType = "";
        gradeId = "";
        classId = "";
        keywords = "";
        initViews();
        loadFirstPage();
    }


    /**
     * Collects the request parameters from the current filter and paging fields. The page size is
     * fixed at 10, and isLoadNewData is the string "true" or "false". On any exception the request
     * is still returned, carrying whatever was set before the failure.
     */
    private ChatRequest buildRequest(String isLoadNewData) {
        ChatRequest request = new ChatRequest();
        try {
            String token, mngProvince;
            JSONObject params = new JSONObject();
            token = TokenUtil.getTokenKey(this);
            params.put("tokenKey",  token);
            params.put("userId", session.getUserId());
            params.put("isLoadNewData", isLoadNewData);
            params.put("pageSize", 10);
            params.put("loadCount", loadCount);
            params.put("upPsUserType", userType);
            params.put("gradeId", gradeId);
            params.put("classId", classId);
            params.put("keywords", keywords);
            // Only a "true" request with a non-empty list sends a name, taken from the first
            // element (index 0); every other call sends an empty string.
            if(isLoadNewData.equals("true") && users.size() > 0)
            {
                firstRecordName = ((UserInfo_Entity)users.get(0)).getName();
            }
            else
            {
                firstRecordName = "";
            }
            params.put("firstRecordName", firstRecordName);
            // 获取省信息
            SharedPreferences sharedPreferences = getSharedPreferences("sharedata", MODE_PRIVATE);
            mngProvince = sharedPreferences.getString("mng_province", "");
            // The province from the "sharedata" preferences is added only when it is non-empty;
            // otherwise the key is left out entirely.
            if(!TextUtils.isEmpty(mngProvince))
            {
                params.put("mngProvince", mngProvince);
            }
            // 构建请求
            request.setUrl(session.getBaseUrl() + "/ESEduMobileURL/Service/Service.ashx");
            request.setAction("getRestPwUserList");
            request.setModule("Children");
            request.setParams(params);
        }
        catch(Exception e) {
            Logger.debug("", e.getLocalizedMessage());
        }
        return request;
    }

    /**
     * 初始化UI组件和变量
     */
    private void initViews() {
        // Initialize session
        session = new UserSession(this);
        userTypes = new ArrayList<>();
        // Initialize list for users
        users = new ArrayList();
        backButton = findViewById(R.id.btnBack);
        searchButton = findViewById(R.id.btnSearch);
        userTypeSpinner = findViewById(R.id.spinnerUserType);
        userNameEdit = findViewById(R.id.editUserName);
        pullRefreshListView = findViewById(R.id.pull_refresh_list);
        // 下拉刷新
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (false, true) proxy targets only the end (footer) loading layout, so these labels
        // change the pull-up indicator and leave the header's defaults in place.
        pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.data_loading));
        pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        // The mode is BOTH, so one listener handles both directions. A pulled header calls
        // loadNextPage, which appends to the end of the list, and a pulled footer calls
        // loadPreviousPage, which inserts at the head.
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Formats the current time, for example as an abbreviated date and time, and shows
                // it as the last-updated label of the indicator being pulled.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if(pullRefreshListView.isHeaderShown())
                {
                    triggerLoadNext();
                }
                else if(pullRefreshListView.isFooterShown())
                {
                    triggerLoadPrevious();
                }
            }
        });
        pullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        listView = pullRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked row is cast to UserInfo_Entity, and its fields are handed to the
                // detail screen as string extras under the keys below.
                UserInfo_Entity user = (UserInfo_Entity)adapterView.getItemAtPosition(position);
                Intent intent = new Intent(ShowUpUserActivity.this, ShowUpUserDetailActivity.class);
                intent.putExtra("modifyUserId", user.getId());
                intent.putExtra("imgUrl", user.getMemoImg());
                intent.putExtra("loginName", user.getLoginName());
                intent.putExtra("userName", user.getName());
                intent.putExtra("schoolName", user.getSchoolName());
                intent.putExtra("gradeName", user.getGradeName());
                intent.putExtra("className", user.getClassName());
                intent.putExtra("password", user.getPassWord());
                intent.putExtra("examId", user.getExamId());
                startActivity(intent);
            }
        });
        // 后退按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 搜索按钮
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search restarts paging at 0 and raises searchCount, so the loadFirstPage that
                // follows does not post code 16 again or rebuild the spinner adapter.
                loadCount = 0;
                searchCount++;
                keywords = userNameEdit.getText().toString();
                triggerSearch();
            }
        });
        // Four fixed entries. The first acts as the placeholder label, and ArrayAdapter shows each
        // entry through its toString().
        userTypes.add(new Test_Entity("0", "用户类型", "teacher", false));
        userTypes.add(new Test_Entity("2", "教师", "teacher", false));
        userTypes.add(new Test_Entity("3", "学生", "student", false));
        userTypes.add(new Test_Entity("4", "家长", "parent", false));
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes userTypes directly, which works because the spinner adapter
                // is built over this same list. The selected entry's id becomes the upPsUserType
                // parameter for later requests.
                Test_Entity entity = (Test_Entity)userTypes.get(position);
                userType = entity.getId();
                adapterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                adapterView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 加载数据并插入到列表头部
     */
    private void loadPreviousPage() {
        // loadCount is raised before buildRequest so that the request asks for the next page. For
        // example, a count of 0 sends 1, and if that page turns out empty it drops back to 0.
        try {
            if(!isLoadingMore)
                loadCount++;
            ChatRequest request = buildRequest("false");
            currentTask = new ApiRequest(request.getUrl(), request.getAction(), request.getModule(), request.getParams());
            currentTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        int message = 0;
                        List entityList = new ArrayList();
                        if(TextUtils.isEmpty(response))
                            // 接口返回空
                            message = 11;
                        else if(response.equals("NONE_DATA"))
                            // 无数据
                            message = 13;
                        else {
                            entityList = UserInfoParser.parseUsers(response);
                            if (entityList.size() > 0) {
                                // 成功加载
                                getUsers().addAll(0, entityList);
                                if(getUserAdapter() != null)
                                    getUserAdapter().notifyDataSetChanged();
                                message = 14;
                            } else {
                                // 没有更多的数据了
                                message = 13;
                            }
                        }
                        // Any result other than 14 (empty response, NONE_DATA or an empty parse)
                        // undoes the earlier increment, so the count only advances past pages that
                        // actually returned rows.
                        if(message != 14)
                            loadCount--;
                        // Collapses the pull indicator before the outcome is posted to the
                        // handler.
                        pullRefreshListView.onRefreshComplete();
                        getMessageHandler().sendEmptyMessage(message);
                    }
                    catch (Exception e) {
                        Logger.debug("", e.getLocalizedMessage());
                    }
                }
            });
            currentTask.execute(new String[0]);
        }
        catch(Exception e) {
            Logger.debug("", e.getLocalizedMessage());
        }
    }

    /**
     * 加载新数据并追加到列表末尾
     */
    private void loadNextPage() {
        try {
            if(users.size() > 0)
            {
                firstRecordName = ((UserInfo_Entity)users.get(users.size() - 1)).getName();
            }
            // Passes "true", so the request carries the first listed user's name as
            // firstRecordName and the current loadCount.
            ChatRequest request = buildRequest("true");
            currentTask = new ApiRequest(request.getUrl(), request.getAction(), request.getModule(), request.getParams());
            currentTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    int message = 0;
                    List entityList = new ArrayList();
                    if(TextUtils.isEmpty(response))
                        // 接口返回空
                        message = 11;
                    else if(response.equals("NONE_DATA"))
                        // 无数据
                        message = 12;
                    else {
                        // 成功获取数据，更新列表
                        try {
                            entityList = UserInfoParser.parseUsers(response);
                            // When an adapter is already attached, it is refreshed here and
                            // message stays 0, which matches no handler case. Without an adapter,
                            // code 14 makes the handler create one.
                            if (entityList.size() > 0) {
                                // 追加到列表末尾
                                getUsers().addAll(entityList);
                                if(getUserAdapter() != null)
                                    getUserAdapter().notifyDataSetChanged();
                                else
                                    message = 14;
                            } else {
                                // 没有更新的数据了
                                message = 12;
                            }
                        }
                        catch (Exception e) {
                            Logger.debug("", e.getLocalizedMessage());
                            // A parse failure is reported as code 11, like an empty response, and
                            // the indicator is still collapsed below.
                            message = 11;
                        }
                    }
                    pullRefreshListView.onRefreshComplete();
                    getMessageHandler().sendEmptyMessage(message);
                }
            });
            currentTask.execute(new String[0]);
        }
        catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
        }
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        try {
            // Sends "false", so firstRecordName is empty and the request relies only on loadCount
            // and the filters.
            ChatRequest request = buildRequest("false");
            currentTask = new ApiRequest(request.getUrl(), request.getAction(), request.getModule(), request.getParams());
            currentTask.setCallback(new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        int message = 0;
                        if(TextUtils.isEmpty(response))
                            // 接口返回空
                            message = 11;
                        else if(response.equals("NONE_DATA")) {
                            // 无数据
                            setUsers(new ArrayList());
                            message = 15;
                        }
                        else {
                            setUsers(UserInfoParser.parseUsers(response));
                            // An empty parse result posts 15 here directly. After a search,
                            // message then stays 0, so no second update follows.
                            if(getUsers() == null || getUsers().size() == 0)
                                // 没有任何数据
                                getMessageHandler().sendEmptyMessage(15);
                            // Before any search the result is always code 16, even when rows were
                            // found, because 16 sets both the list adapter and the spinner
                            // adapter.
                            if(getSearchCount() == 0)
                                // 第一次请求
                                message = 16;
                            else {
                                if(getUsers() != null && getUsers().size() > 0) {
                                    // 成功获取数据
                                    message = 14;
                                }
                            }
                        }
                        getMessageHandler().sendEmptyMessage(message);
                        // Before any search, a first load that ended with 11 or 15 still posts 16
                        // afterwards, so the spinner is filled whatever the server answered,
                        // unless an exception was thrown above.
                        if(getSearchCount() == 0 && message != 16)
                            getMessageHandler().sendEmptyMessage(16);
                    }
                    catch(Exception e) {
                        Logger.debug("", e.getLocalizedMessage());
                    }
                }
            });
            currentTask.execute(new String[0]);
        }
        catch(Exception e) {
            Logger.debug("", e.getLocalizedMessage());
        }
    }

    private void triggerSearch() {
        loadFirstPage();
    }

    private void triggerLoadPrevious() {
        loadPreviousPage();
    }

    private void triggerLoadNext() {
        loadNextPage();
    }

    // Handler to process UI updates
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch(message.what) {
                case 11:
                    // Server error
                    Toast.makeText(ShowUpUserActivity.this, "服务器繁忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    // No newer data
                    Toast.makeText(ShowUpUserActivity.this, "没有更新的数据了", Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    // No more data
                    Toast.makeText(ShowUpUserActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
                    break;
                // Builds a new adapter over the current users list rather than reusing the old
                // one, because loadFirstPage may have swapped in a different list object.
                case 14:
                    // Update list view
                    userAdapter = new UserListAdapter(ShowUpUserActivity.this, getUsers());
                    listView.setAdapter(userAdapter);
                    userAdapter.notifyDataSetChanged();
                    break;
                case 15:
                    // 无记录
                    userAdapter = new UserListAdapter(ShowUpUserActivity.this, getUsers());
                    listView.setAdapter(userAdapter);
                    Toast.makeText(ShowUpUserActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
                    break;
                // Sets the list adapter and creates the spinner adapter over userTypes. It is
                // posted only while searchCount is 0.
                case 16:
                    // 初始化用户列表
                    userAdapter = new UserListAdapter(ShowUpUserActivity.this, getUsers());
                    listView.setAdapter(userAdapter);
                    // 用户类型下拉列表
                    spinnerAdapter = new ArrayAdapter(ShowUpUserActivity.this, android.R.layout.simple_spinner_item, userTypes);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    userTypeSpinner.setAdapter(spinnerAdapter);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private UserListAdapter getUserAdapter() {
        return userAdapter;
    }

    private Handler getMessageHandler(){
        return messageHandler;
    }

    private List getUsers() {
        return users;
    }

    private void setUsers(List users) {
        this.users = users;
    }

    private int getSearchCount() {
        return searchCount;
    }
}
