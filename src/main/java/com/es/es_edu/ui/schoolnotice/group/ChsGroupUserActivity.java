/*
 * Lets the user pick people to add to the group named by the "group_id" intent extra. Grade, class
 * and user-type spinners, plus a keyword search, filter a list of users that is fetched from the
 * server ten at a time. Tapping a row toggles its id in a shared map. Each reload re-marks rows
 * from that map, so picks survive filter changes and searches. Loading runs as a chain: grades
 * load on create, choosing a grade loads its classes, and the class spinner's selection loads the
 * first page. Network calls run in AsyncTasks whose callbacks post message codes to a main-thread
 * Handler that updates the UI.
 */
package com.es.es_edu.ui.schoolnotice.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.ChsOtherAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.entity.MyClassEntity;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChsGroupUserActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Message codes that the AsyncTask callbacks send to the handler below, one per UI outcome.
     */
    private static final int REFRESH_DATA = 11;
    private static final int NO_MORE_DATA = 12;
    private static final int RELOAD_DATA = 13;
    private static final int SERVER_ERROR = 15;
    private static final int NONE_DATA = 16;
    private static final int OPT_SUCCESS = 17;
    private static final int OPT_FAlSE = 18;

    private Button btnConfig, btnView, btnSearch;
    private PullToRefreshListView pull_refresh;
    private ListView listView;
    private Spinner spinnerGrade, spinnerClass, spinnerUser;
    private EditText editName;

    /**
     * Rebuilt by every initData call around the fresh list. Paging then appends to that same list,
     * so notifying this adapter is enough to show new rows.
     */
    private ChsOtherAdapter adapter = null;
    private ArrayAdapter<FctEntity> userAdapter = null;
    private ArrayAdapter<MyClassEntity> gradeAdapter = null;
    private ArrayAdapter<MyClassEntity> classAdapter = null;
    private List<MyClassEntity> listGrade = null, listClass = null;
    private List<FctEntity> listUser = null;
    /**
     * Rows shown on screen: page zero from initData plus any later pages appended by
     * onFootRefresh.
     */
    private List<UserInfo_Entity> list = null;
    private GetUserInfo userInfo = null;

    /**
     * Filter values sent with each user-list request. They start empty until the matching spinner
     * reports a selection.
     */
    private String slctUserType = "";
    private String slctGradeID = "";
    private String slctClassID = "";
    /**
     * Zero-based page index sent as "loadCount". Every fresh search or filter change resets it to
     * 0, and each pull-up first raises it by one.
     */
    private int loadCount = 0;
    private String classInfoResult = "";
    private String keyWord = "";
    /**
     * Lets the user spinner ignore its first selection callback, which the spinner fires on its
     * own once the adapter is set.
     */
    private boolean slctUser = false;
    private boolean slctGrade = false;
    private boolean slctClass = false;
    /**
     * Acts as a set of picked user ids, with each id stored as both key and value. It is the only
     * source of truth for selection, and the confirm button shows its size.
     */
    private Map<String, String> map = null;
    private String group_id = "";
    /**
     * Comma-separated ids built by configAdd just before the add request is sent.
     */
    private StringBuilder selectIds = null;

    /**
     * Created during construction on the main thread, so every message is handled there. Returning
     * false lets Handler.handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    pull_refresh.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    break;

                // The footer spinner is already stopped in onFootRefresh; calling
                // onRefreshComplete again here only repeats that step.
                case NO_MORE_DATA:
                    pull_refresh.onRefreshComplete();
                    Toast.makeText(ChsGroupUserActivity.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
                    break;

                // Syncs each row's selected flag with the map. The inner loop sets a row false for
                // each non-matching key and stops at the first match with true. Example: map keys
                // {a, b} and row id b gives false at a, then true at b, then break.
                case RELOAD_DATA:
                    btnView.setText("确定(" + map.size() + ")");
                    for (int i = 0; i < list.size(); i++) {
                        String mId = list.get(i).getId();
                        Iterator iter = map.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String otherId = (String) entry.getKey();
                            if (mId.equals(otherId)) {
                                list.get(i).setSelected(true);
                                break;
                            } else {
                                list.get(i).setSelected(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;

                // Successful add closes the screen through the same path as every other exit,
                // which returns the result to the caller.
                case OPT_SUCCESS:
                    Toast.makeText(ChsGroupUserActivity.this, "添加成功!", Toast.LENGTH_SHORT).show();
                    finishThisActivity();
                    break;

                case SERVER_ERROR:
                    Toast.makeText(ChsGroupUserActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
                    break;

                // Clears the shown rows so a filter that matches nobody does not leave the
                // previous results visible.
                case NONE_DATA:
                    if (list != null && list.size() > 0) {
                        list.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(ChsGroupUserActivity.this, "无成员可添加!", Toast.LENGTH_SHORT).show();
                    break;

                case OPT_FAlSE:
                    Toast.makeText(ChsGroupUserActivity.this, "添加失败!", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chs_group_user);

        initUI();
        getGradeData();
    }

    private void initUI() {
        ExitApplication.getInstance().addActivity(this);
        // A missing group id ends the activity at once. Every other field below is only set up
        // when an id is present.
        group_id = getIntent().getStringExtra("group_id");
        if (TextUtils.isEmpty(group_id)) {
            this.finish();
            Toast.makeText(ChsGroupUserActivity.this, "参数错误!", Toast.LENGTH_SHORT).show();
        } else {

            map = new HashMap<String, String>();
            userInfo = new GetUserInfo(ChsGroupUserActivity.this);
            listGrade = new ArrayList<MyClassEntity>();
            listClass = new ArrayList<MyClassEntity>();
            listUser = new ArrayList<FctEntity>();
            // Fixed user-type choices. Their tags become slctUserType for the server query.
            listUser.add(new FctEntity("2", "教师", "2"));
            listUser.add(new FctEntity("3", "学生", "3"));
            listUser.add(new FctEntity("4", "家长", "4"));

            btnConfig = (Button) findViewById(R.id.btnConfig);
            btnView = (Button) findViewById(R.id.btnView);
            btnSearch = (Button) findViewById(R.id.btnSearch);
            spinnerGrade = (Spinner) findViewById(R.id.spinnerGrade);
            spinnerClass = (Spinner) findViewById(R.id.spinnerClass);
            spinnerUser = (Spinner) findViewById(R.id.spinnerUser);

            editName = (EditText) findViewById(R.id.editName);
            pull_refresh = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
            // BOTH enables pull-down and pull-up. Only the footer labels are customised, since
            // only pulling up loads data.
            pull_refresh.setMode(PullToRefreshBase.Mode.BOTH);
            pull_refresh.getLoadingLayoutProxy(false, true).setPullLabel(
                    getString(R.string.pull_to_load));
            pull_refresh.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                    getString(R.string.data_loading));
            pull_refresh.getLoadingLayoutProxy(false, true).setReleaseLabel(
                    getString(R.string.release_to_load));
            pull_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getApplicationContext(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // Header pulls just end the refresh animation; footer pulls fetch the next
                    // page.
                    if (pull_refresh.isHeaderShown()) {
                        onHeadRefresh();
                    } else if (pull_refresh.isFooterShown()) {
                        onFootRefresh();
                    }

                }
            });
            pull_refresh
                    .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                        @Override
                        public void onLastItemVisible() {
                        }
                    });
            listView = pull_refresh.getRefreshableView();

            userAdapter = new ArrayAdapter<FctEntity>(ChsGroupUserActivity.this,
                    android.R.layout.simple_spinner_item, listUser);
            userAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUser.setAdapter(userAdapter);
            spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("CCCC", "spinnerUser changed !");
                    // Changing the user type restarts paging from page 0, but only after the
                    // automatic first callback has been absorbed through the flag.
                    slctUserType = listUser.get(position).getTags();
                    loadCount = 0;
                    if (slctUser) {
                        initData();
                    } else {
                        slctUser = true;
                    }
                    parent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    parent.setVisibility(View.VISIBLE);
                }
            });

            spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    Log.i("CCCC", "spinnerGrade changed !");
                    // Choosing a grade only fetches its classes. The user list reloads later, when
                    // the new class adapter triggers a class selection.
                    slctGradeID = listGrade.get(position).getId();
                    getClassData();
                    parent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    parent.setVisibility(View.VISIBLE);
                }
            });

            spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    Log.i("CCCC", "spinnerClass changed !");
                    // An empty class list means no class can be picked, so no user query is made.
                    if (listClass != null && listClass.size() > 0) {
                        loadCount = 0;
                        slctClassID = listClass.get(position).getId();
                        initData();
                    }
                    parent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    parent.setVisibility(View.VISIBLE);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions from the refreshable list are one ahead of indices in list;
                    // position 1 is list index 0.
                    int pos = position - 1;
                    UserInfo_Entity temp = list.get(pos);
                    if (temp != null) {
                        String mId = temp.getId();
                        boolean isSelected = temp.isSelected();
                        // Toggle: a selected row leaves the map and an unselected row joins it, so
                        // repeated taps alternate. The containsKey guards keep the map free of
                        // stale or duplicate work.
                        if (isSelected) {
                            if (map.containsKey(mId)) {
                                map.remove(mId);
                            }
                            list.get(pos).setSelected(false);
                        } else {
                            list.get(pos).setSelected(true);
                            if (!map.containsKey(mId)) {
                                map.put(mId, mId);
                            }
                        }
                        btnView.setText("确定(" + map.size() + ")");
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            btnConfig.setOnClickListener(ChsGroupUserActivity.this);
            btnView.setOnClickListener(ChsGroupUserActivity.this);
            btnSearch.setOnClickListener(ChsGroupUserActivity.this);
        }
    }

    /**
     * Loads page loadCount with the current filters and replaces the whole list and adapter.
     * Callers reset loadCount to 0 first, so this always shows page zero.
     */
    private void initData() {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                return getServerData();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    Log.i("DDDD", "result:" + result);
                    // An empty response means the request failed, because getServerData returns ""
                    // on any exception. A parse exception is reported as a server error too.
                    if (!TextUtils.isEmpty(result)) {
                        list = UserInfo_Service.getMyUserList(result);
                        adapter = new ChsOtherAdapter(ChsGroupUserActivity.this, list);
                        listView.setAdapter(adapter);
                        // A non-empty page still goes through RELOAD_DATA so rows already in the
                        // map show as selected.
                        if (list.size() == 0) {
                            handler.sendEmptyMessage(NONE_DATA);
                        } else {
                            handler.sendEmptyMessage(RELOAD_DATA);
                        }
                    } else {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        };
        task.execute();
    }

    //获取年级数据
    private void getGradeData() {
        // Posts the token and user id with action "getMyGrade". The parsed list becomes both
        // listGrade and the grade spinner's data.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ChsGroupUserActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    String ClassifyName = "Children";
                    String actionStr = "getMyGrade";
                    String requestUrl = userInfo.getServerBaseURL()
                            + "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, actionStr, ClientKey,
                            ClassifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // Setting the adapter makes the spinner report a selection, which calls
                        // getClassData for the first grade.
                        listGrade = UserInfo_Service.getMyClassList(result);
                        gradeAdapter = new ArrayAdapter<MyClassEntity>(ChsGroupUserActivity.this,
                                android.R.layout.simple_spinner_item, listGrade);
                        gradeAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerGrade.setAdapter(gradeAdapter);
                    } else {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        };
        task.execute();
    }

    //获取班级数据
    private void getClassData() {
        // Same request shape as the grade fetch, plus the chosen grade id, with action
        // "getMyClass".
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ChsGroupUserActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    // Reads slctGradeID on the worker thread; it was set just before this task
                    // started.
                    ClientKey.put("slctGradeId", slctGradeID);
                    String ClassifyName = "Children";
                    String actionStr = "getMyClass";
                    String requestUrl = userInfo.getServerBaseURL()
                            + "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, actionStr, ClientKey,
                            ClassifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // Replacing the class adapter fires a class selection, which resets paging
                        // and calls initData.
                        listClass = UserInfo_Service.getMyClassList(result);
                        classAdapter = new ArrayAdapter<MyClassEntity>(ChsGroupUserActivity.this,
                                android.R.layout.simple_spinner_item, listClass);
                        classAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerClass.setAdapter(classAdapter);
                    } else {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        };
        task.execute();
    }

    // 获取数据
    private String getServerData() {
        String result = "";
        try {
            JSONObject ClientKey = new JSONObject();
            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ChsGroupUserActivity.this));
            ClientKey.put("userId", userInfo.getId());
            ClientKey.put("slctUserType", slctUserType);
            ClientKey.put("slctClassId", slctClassID);
            ClientKey.put("keyWords", keyWord);
            // Page size 10 with loadCount as the page index; for example, loadCount 2 asks for the
            // third group of ten.
            ClientKey.put("pageSize", 10);
            ClientKey.put("loadCount", loadCount);
            ClientKey.put("groupId", group_id);
            String ClassifyName = "Children";
            String actionStr = "getOtherUser";
            String requestUrl = userInfo.getServerBaseURL()
                    + "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
            result = NetUtils.PostDataToServer(requestUrl, actionStr, ClientKey, ClassifyName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*
    * 下拉刷新
    */
    private void onHeadRefresh() {
        // Pulling down does not refetch; it only closes the header indicator.
        pull_refresh.onRefreshComplete();
    }

    /*
    * 上拉加载更多
    */
    private void onFootRefresh() {

        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                // The page counter moves forward before the request. For example, after page 0 is
                // shown, the first pull-up asks for loadCount 1.
                loadCount++;
                return getServerData();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {

                    // Stops the footer animation before the result is inspected, so the indicator
                    // closes whatever the outcome.
                    pull_refresh.onRefreshComplete();
                    if (!TextUtils.isEmpty(result)) {
                        List<UserInfo_Entity> tempUser = new ArrayList<UserInfo_Entity>();
                        tempUser = UserInfo_Service.getMyUserList(result);
                        if (tempUser.size() > 0) {
                            // Appends to the same list object the adapter holds; RELOAD_DATA then
                            // re-marks selections and notifies the adapter.
                            list.addAll(tempUser);
                            handler.sendEmptyMessage(RELOAD_DATA);
                        } else {
                            handler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    } else {
                        // A failed page rolls the counter back, so the next pull-up asks for the
                        // same page again instead of skipping it.
                        loadCount--;
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    /**
     * Asks for confirmation before sending; only the positive button goes on to configAdd.
     */
    private void isConfigAdd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChsGroupUserActivity.this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_add);
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                configAdd();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    private void configAdd() {
        selectIds = new StringBuilder();
        // Joins the map keys with commas, adding a comma before every id after the first. For
        // example, keys a and b give "a,b". Order follows HashMap iteration, not the order of
        // taps.
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String id = (String) entry.getKey();
            if (selectIds.length() > 0) {
                selectIds.append(",");
            }
            selectIds.append(id);
        }
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ChsGroupUserActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("groupId", group_id);
                    // The builder was filled on the main thread before the task started, so it is
                    // complete by the time this worker code reads it.
                    ClientKey.put("selectIds", selectIds);

                    String ClassifyName = "Children";
                    String actionStr = "addUser";
                    String requestUrl = userInfo.getServerBaseURL()
                            + "/ESEduMobileURL/Group/Group.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, actionStr, ClientKey,
                            ClassifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // Only a "success" reply, ignoring case, counts as added. Any other
                        // non-empty text is shown as a failure, and an empty reply means the
                        // request itself failed.
                        if (result.equalsIgnoreCase("success")) {
                            handler.sendEmptyMessage(OPT_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(OPT_FAlSE);
                        }
                    } else {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    // 处理点击事件
    @Override
    public void onClick(View v) {
        // btnConfig leaves without adding, yet still returns a success result through
        // finishThisActivity.
        switch (v.getId()) {
            case R.id.btnConfig:
                finishThisActivity();
                break;
            case R.id.btnSearch:
                // A new keyword starts again from page 0, using the current spinner filters as
                // well.
                keyWord = editName.getText().toString().trim();
                loadCount = 0;
                initData();
                break;
            case R.id.btnView:
                // The add request is only offered when at least one id is in the map.
                if(map.size()>0){
                    isConfigAdd();
                }else{
                    Toast.makeText(ChsGroupUserActivity.this, "未选中任何人!", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every exit here sets result code 200 with extra "result" set to "success", whether or not
     * users were added.
     */
    private void finishThisActivity() {
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        setResult(200, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and routed through finishThisActivity. Repeats from a
        // held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishThisActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 处理返回事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning result with request code 1 and result code 200 re-marks rows from the
        // current map.
        if (requestCode == 1 && resultCode == 200) {
            handler.sendEmptyMessage(RELOAD_DATA);
        }
    }
}
