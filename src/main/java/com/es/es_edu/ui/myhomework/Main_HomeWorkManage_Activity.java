/*
 * Shows a homework list fetched from one server endpoint, with pull-down for newer rows, pull-up
 * for further pages, deletion, and a popup of ways to publish homework. initData loads the first
 * page and replaces the list and adapter, while onHeaderRefresh prepends to dataList and
 * onFooterRefresh appends to it. All three go through getServerData, which packs the paging state
 * (loadCount, first row id, getListViewCount) into one request. Background results become message
 * codes that handler processes on the main thread: it shows toasts, toggles the add button, and
 * starts deletes or reloads. Child screens report back through onActivityResult, and a matching
 * result string triggers a fresh first-page load.
 */
package com.es.es_edu.ui.myhomework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.es.es_edu.adapter.Main_HomeWorkListAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.service.ClassNoticeList_Service;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.mycollection.MyCollectionActivity;
import com.es.es_edu.ui.myhomework.corrent.AutoCorrentHwActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the title-bar buttons and for every popup button, and as the
 * listener for both ends of the pull-to-refresh view.
 */
public class Main_HomeWorkManage_Activity extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * The values 50, 30, 20, 10 and 44 are request codes for onActivityResult, and the rest are
     * handler message codes, so NO_CLASS sharing the value 50 with this constant causes no clash.
     */
    private static final int PBLSH_OBJECT_HW = 50; //发布客观题作业
    private static final int CHOOSE_COLLECTION_HW = 30; //作业收藏
    private static final int CHOOSE_TK_PUBLISH_HW = 20;//选题库发布作业
    private static final int NOMAL_PUBLISH_HW = 10;//普通发布作業
    private static final int SHOW_DETAIL_CODE = 44;//显示详情
    private static final int NO_RIGHT = 4;
    private static final int NO_CLASS = 50;//未指定学校
    private static final int DEL_FALSE = 900;//删除失败
    private static final int DEL_SUCCESS = 800;//删除成功
    /**
     * handler turns msg.obj into the id of the homework to delete, trimming it first.
     */
    public static final int DEL_HOME_WORK = 2;//删除作业
    private static final int NO_NEWER_DATA = 600;
    private static final int LOAD_DATA_FINISH = 100;
    private static final int NO_MORE_DATA = 300;
    private static final int NONE_DATA = 400;
    private static final int SERVER_ERROR = 500;
    /**
     * Child screens must return this code for onActivityResult to read their "result" extra; any
     * other result code is ignored.
     */
    public static final int RESULT_CODE = 200;
    /**
     * Filled from each successful first-page reply rather than from userInfo, and stays empty
     * until one succeeds; it decides whether the add button shows and is passed to the detail
     * screen.
     */
    private String userType = "";
    private String mStudentId="";
    private Intent intent = null;
    private List<HomeWork_Entity> dataList = null;
    private GetUserInfo userInfo = null;
    private ListView mListView = null;
    private PullToRefreshView mPullToRefreshView;
    private Main_HomeWorkListAdapter adapter;
    private Button btnBack, btnAdd;
    private LayoutInflater inflater;
    /**
     * Sent unchanged with every list request.
     */
    private int pageSize = 10;
    private boolean flag = false;
    /**
     * Becomes true on the first NONE_DATA reply to a pull-up, so loadCount stops growing after
     * that, until a reload of the first page resets both.
     */
    private boolean loadAllDatafinish = false;
    /**
     * Reset to 0 by a first-page load, raised before each pull-up request and lowered again when
     * that request comes back empty, so a failed pull-up retries the same page.
     */
    private int loadCount = 0;
    /**
     * Zero except between a successful delete and the next request, when it holds the number of
     * rows that were on screen.
     */
    private int getListViewCount = 0;
    private String loginName="";
    private PopupWindow popWin_ChooseType;
    private Button popChooseNPub, pop_choose_btnObjective, popChooseCPub, popChooseCollection, popChooseCancel;

    /**
     * Results are queued here and handled on the main thread; a code with no case, such as the 0
     * sent after a successful refresh, does nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    // The button is shown only for the role reported with the list, so an empty,
                    // failed or NONE_DATA load leaves it hidden as initUI set it.
                    if (UserRight.isTchRole(userType)) {
                        btnAdd.setEnabled(true);
                        btnAdd.setVisibility(View.VISIBLE);
                    } else {
                        btnAdd.setEnabled(false);
                        btnAdd.setVisibility(View.GONE);
                    }
                    // An empty parsed list still arrives as LOAD_DATA_FINISH, so the same "no
                    // record" toast is shown here as for NONE_DATA.
                    if (dataList.size() == 0) {
                        Toast.makeText(Main_HomeWorkManage_Activity.this, "无记录！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case NO_MORE_DATA:
                    loadAllDatafinish = true;
                    Toast.makeText(Main_HomeWorkManage_Activity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                    break;

                case NO_NEWER_DATA:
                    Toast.makeText(Main_HomeWorkManage_Activity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
                    break;

                case NONE_DATA:
                    // A non-empty list always has an adapter by this point, because every path
                    // that fills dataList also sets one.
                    if (dataList != null && dataList.size() > 0) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(Main_HomeWorkManage_Activity.this, "无记录！", Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_ERROR:
                    Toast.makeText(Main_HomeWorkManage_Activity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                    break;

                case NO_RIGHT:
                    Toast.makeText(Main_HomeWorkManage_Activity.this, "对不起，你无该权限！", Toast.LENGTH_SHORT).show();
                    break;
                case NO_CLASS:
                    Toast.makeText(Main_HomeWorkManage_Activity.this, "对不起，您未指定学校，请与管理员联系！", Toast.LENGTH_SHORT).show();
                    break;
                case DEL_HOME_WORK:
                    String delhomeWorkId = msg.obj.toString().trim();
                    // Deletion tests isTeacher on the stored user type, which is a different check
                    // from the isTchRole test on the reply that shows the add button.
                    if (UserRight.isTeacher(userInfo.getUserType())) {
                        showDelDialog(delhomeWorkId);
                    } else {
                        Toast.makeText(Main_HomeWorkManage_Activity.this, "对不起，你无该权限！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DEL_SUCCESS:
                    Toast.makeText(Main_HomeWorkManage_Activity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                    // Success reloads as many rows as were shown instead of removing the one row
                    // locally.
                    getListViewCount = adapter.getCount();
                    // getListViewCount is now non-zero, so initData keeps loadCount and the
                    // finished flag instead of going back to page one.
                    initData();
                    break;
                case DEL_FALSE:
                    Toast.makeText(Main_HomeWorkManage_Activity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home_work_manage);
        // 将Activity加入统一管理
        ExitApplication.getInstance().addActivity(this);
        //获取用户对象
        userInfo = new GetUserInfo(this);
        //获取DataList实例
        this.dataList = new ArrayList<HomeWork_Entity>();
        // dataList must exist before initData runs, because getServerData reads its size and first
        // element.
        initUI();
        initData();
    }

    private void initUI() {
        //获取学生信息
        SharedPreferences sp = Main_HomeWorkManage_Activity.this.getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
        //从SharedPreferences中读取该文件
        mStudentId = sp.getString("student_id", "");
        // An empty login name makes initData skip every first-page load.
        loginName=userInfo.getLoginName();

        this.mPullToRefreshView = (PullToRefreshView) findViewById(R.id.activity_main_home_work_pull_refresh_view);
        this.mListView = (ListView) findViewById(R.id.activity_main_home_work_manage_List);
        this.btnBack = (Button) findViewById(R.id.activity_main_home_work_manage_btnBack);
        this.btnAdd = (Button) findViewById(R.id.activity_main_home_work_manage_BtnAdd);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter's item at the tapped position; the detail screen answers under
                // SHOW_DETAIL_CODE, and a "success" result reloads the list.
                HomeWork_Entity temp = (HomeWork_Entity) parent.getItemAtPosition(position);
                String tempId = temp.getId();
                String tempDate = temp.getAddDate();
                String tempAuthor = temp.getUserName();
                String tempTitle = temp.getTitle();
                String tempClassId = temp.getClassID();
                intent = new Intent(Main_HomeWorkManage_Activity.this, MyHomeWorkDetailActivity.class);
                intent.putExtra("s_id", tempId);
                intent.putExtra("s_tag", "homework");
                intent.putExtra("s_date", tempDate);
                intent.putExtra("s_author", tempAuthor);
                intent.putExtra("s_title", tempTitle);
                intent.putExtra("s_classId", tempClassId);
                // This is the role from the last successful load, or empty if none has succeeded.
                intent.putExtra("s_user_type", userType);
                startActivityForResult(intent, SHOW_DETAIL_CODE);
            }
        });
        inflater = LayoutInflater.from(this);
        // The popup layout is inflated once and reused, and its buttons share onClick with the
        // activity's own buttons.
        View view = inflater.inflate(R.layout.pop_win_choose_hw_type, null);
        popChooseNPub = (Button) view.findViewById(R.id.pop_choose_btnNPub);
        pop_choose_btnObjective=(Button) view.findViewById(R.id.pop_choose_btnObjective);
        popChooseCPub = (Button) view.findViewById(R.id.pop_choose_btnCPub);
        popChooseCollection = (Button) view.findViewById(R.id.pop_choose_btnCollection);
        popChooseCancel = (Button) view.findViewById(R.id.pop_choose_btnCancel);
        popChooseNPub.setOnClickListener(this);
        pop_choose_btnObjective.setOnClickListener(this);
        popChooseCPub.setOnClickListener(this);
        popChooseCollection.setOnClickListener(this);
        popChooseCancel.setOnClickListener(this);

        // Full-screen and focusable; the non-null background drawable is what lets outside touches
        // and the Back key dismiss the popup on older Android versions.
        popWin_ChooseType = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, false);
        popWin_ChooseType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWin_ChooseType.setAnimationStyle(R.style.popup_animation);
        popWin_ChooseType.setBackgroundDrawable(new BitmapDrawable(null, ""));
        popWin_ChooseType.setOutsideTouchable(true);
        popWin_ChooseType.setFocusable(true);

        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Stays hidden until LOAD_DATA_FINISH confirms the user role.
        btnAdd.setEnabled(false);
        btnAdd.setVisibility(View.GONE);
        // Sent once per onCreate, carrying a fixed notify_id extra; nothing in this class receives
        // it.
        Intent mIntent = new Intent("com.es.broadcast.cancel.signlenotify");
        mIntent.putExtra("notify_id", 66);
        sendBroadcast(mIntent);
    }

    //获取服务端数据
    private String getServerData(String isLoadNewData) {
        // An empty string is the failure signal that every caller tests for; it is returned when
        // building or posting the request throws.
        String result = "";
        try {
            String firstRecordId = "";
            // The current first row's id goes out as firstRecordId on every request, whatever
            // isLoadNewData says, and an empty list sends an empty id.
            if (this.dataList.size() > 0) {
                firstRecordId = this.dataList.get(0).getId();
            }
            JSONObject ClientKey = new JSONObject();
            ClientKey.put("userID", this.userInfo.getId());
            ClientKey.put("loginName", this.userInfo.getLoginName());
            ClientKey.put("userType", this.userInfo.getUserType());
            ClientKey.put("classId",this.userInfo.getClassID());
            ClientKey.put("pageSize", this.pageSize);
            ClientKey.put("loadCount", this.loadCount);
            ClientKey.put("firstRecordId", firstRecordId);
            ClientKey.put("isLoadNewData", isLoadNewData);
            ClientKey.put("getListViewCount", this.getListViewCount);
            // The key is added only when a student id was stored, so a missing id leaves the key
            // out rather than sending an empty value.
            if(!TextUtils.isEmpty(mStudentId)){
                ClientKey.put("mStudentId",mStudentId );
            }

            String classifyName = "Children";
            //固定
            String action = "getHomeWorkListAction";
            //请求服务端地址
            String requestUrl = this.userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
            result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
            // Reset only after the post returns without throwing; if the post throws, the
            // delete-time count carries into the next request.
            this.getListViewCount = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    //获取数据
    private void initData() {
        // A zero getListViewCount marks a plain reload, which restarts paging; after a delete it
        // is non-zero, so paging is kept.
        if (getListViewCount == 0) {
            loadCount = 0;
            loadAllDatafinish = false;
        }
        // Without a login name no request is made and no message is sent, so the list stays as it
        // was.
        if (!TextUtils.isEmpty(loginName)) {
            AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return getServerData("false");
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    Log.i("DDDD", "result:" + result);
                    try {
                        if (TextUtils.isEmpty(result)) {//服务器错误
                            flag = true;
                            handler.sendEmptyMessage(SERVER_ERROR);
                        } else if (result.equals("NONE_DATA")) {//暂无数据
                            flag = true;
                            handler.sendEmptyMessage(NONE_DATA);
                        }else if(result.equals("NO_CORRESPONDING_SCHOOL")){
                            flag = true;
                            handler.sendEmptyMessage(NO_CLASS);
                        } else {//有数据返回
                            // The parsed list replaces dataList and gets a new adapter, which
                            // discards any rows added earlier by pull-up or pull-down.
                            dataList = Main_HomeWorkService.getJSONHomeWorkList(result);
                            userType = ClassNoticeList_Service.getUserType(result);
                            adapter = new Main_HomeWorkListAdapter(Main_HomeWorkManage_Activity.this, dataList);
                            mListView.setAdapter(adapter);
                            flag = true;
                            handler.sendEmptyMessage(LOAD_DATA_FINISH);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A parse failure is reported as SERVER_ERROR, even if dataList or the
                        // adapter was already replaced inside the try.
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Only the positive button starts delHomework; the negative button just closes the dialog.
     */
    private void showDelDialog(final String homeworkId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_del);
        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delHomework(homeworkId);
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

    //删除指定作业
    private void delHomework(final String homeworkId) {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    JSONObject ClientKey = new JSONObject();
                    // Unlike the list request, the delete request carries a token key from
                    // CreateLoginInfo.
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Main_HomeWorkManage_Activity.this));
                    ClientKey.put("homeworkId", homeworkId);
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("userName", userInfo.getLoginName());
                    ClientKey.put("userType", userInfo.getUserType());

                    String classifyName = "Children";
                    //固定
                    String action = "delHomeWorkAction";
                    //请求服务端地址
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If an exception occurs, the empty string is returned, and onPostExecute maps it
                // to DEL_FALSE.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // Only the exact reply "success" counts as a deletion. "NO_RIGHT" gets the
                    // permission toast, and anything else, including an empty reply, gets the
                    // failure toast.
                    if (result.equals("success")) {
                        Main_HomeWorkManage_Activity.this.handler.sendEmptyMessage(DEL_SUCCESS);
                    } else if (result.equals("NO_RIGHT")) {
                        Main_HomeWorkManage_Activity.this.handler.sendEmptyMessage(NO_RIGHT);
                    } else {
                        Main_HomeWorkManage_Activity.this.handler.sendEmptyMessage(DEL_FALSE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    //上拉加载更多
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The increment happens on the background thread just before getServerData reads
                // loadCount on that same thread, so the request carries the new page number. Once
                // loadAllDatafinish is set, the count stops growing and later pull-ups ask for the
                // same page again.
                if (!loadAllDatafinish) {
                    ++loadCount;
                }
                String result = "";
                try {
                    result = getServerData("false");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                List<HomeWork_Entity> virtualData = new ArrayList<HomeWork_Entity>();
                int resultState = 0;
                if (TextUtils.isEmpty(result)) {
                    // Example: after a reload loadCount is 0; a pull-up raises it to 1, an empty
                    // reply puts it back to 0, and the next pull-up sends 1 again.
                    if (!loadAllDatafinish) loadCount--;
                    resultState = SERVER_ERROR;
                } else if (result.equals("NONE_DATA")) {
                    // The handler sets loadAllDatafinish when it receives NO_MORE_DATA.
                    resultState = NO_MORE_DATA;
                } else {
                    try {
                        virtualData = Main_HomeWorkService.getJSONHomeWorkList(result);
                        // New rows are appended to the list the adapter was built over, then
                        // notifyDataSetChanged redraws it; an adapter is created here only if no
                        // first-page load has set one.
                        dataList.addAll(virtualData);
                        if (adapter == null) {
                            adapter = new Main_HomeWorkListAdapter(Main_HomeWorkManage_Activity.this, dataList);
                            mListView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The footer spinner is closed on every outcome before the message is sent; on
                // success resultState stays 0, which the handler ignores.
                mPullToRefreshView.onFooterRefreshComplete();
                handler.sendEmptyMessage(resultState);
                super.onPostExecute(result);
            }
        }.execute();
    }

    //下拉获取更新的数据
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    // A pull-down passes "true" for isLoadNewData and, unlike a pull-up, leaves
                    // loadCount unchanged.
                    result = getServerData("true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                List<HomeWork_Entity> virtualData = new ArrayList<HomeWork_Entity>();
                int resultState = 0;
                if (TextUtils.isEmpty(result)) {//服务器错误
                    resultState = SERVER_ERROR;
                } else if (result.equals("NONE_DATA")) {//没有更新数据
                    // Here an empty reply only shows a toast and leaves the list untouched,
                    // whereas the first-page load clears the list on NONE_DATA.
                    resultState = NO_NEWER_DATA;
                } else {//有数据返回
                    try {
                        virtualData = Main_HomeWorkService.getJSONHomeWorkList(result);
                        // Returned rows are inserted at index 0, ahead of the current first row.
                        dataList.addAll(0, virtualData);
                        if (adapter == null) {
                            adapter = new Main_HomeWorkListAdapter(Main_HomeWorkManage_Activity.this, dataList);
                            mListView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The header spinner is closed on every outcome, including errors.
                mPullToRefreshView.onHeaderRefreshComplete();
                handler.sendEmptyMessage(resultState);
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String strResult="";
        // Each branch needs RESULT_CODE and a non-empty "result" extra equal to the string that
        // branch compares; a match calls initData, which restarts paging at the first page.
        if (requestCode == NOMAL_PUBLISH_HW && resultCode == RESULT_CODE) {
            strResult = data.getExtras().getString("result");
            if (!TextUtils.isEmpty(strResult) && strResult.equals("seccess")) {
                initData();
            }
        }else if(requestCode == CHOOSE_TK_PUBLISH_HW && resultCode == RESULT_CODE){
            strResult = data.getExtras().getString("result");
            if (!TextUtils.isEmpty(strResult) && strResult.equals("success")) {
                initData();
            }
        }else if(requestCode == SHOW_DETAIL_CODE && resultCode == RESULT_CODE){
            strResult = data.getExtras().getString("result");
            if (!TextUtils.isEmpty(strResult) && strResult.equals("success")) {
                initData();
            }
        }else if(requestCode == CHOOSE_COLLECTION_HW && resultCode == RESULT_CODE){
            strResult = data.getExtras().getString("result");
            if (!TextUtils.isEmpty(strResult) && strResult.equals("success")) {
                initData();
            }
        }else if(requestCode == PBLSH_OBJECT_HW&& resultCode == RESULT_CODE){
            strResult = data.getExtras().getString("result");
            if (!TextUtils.isEmpty(strResult) && strResult.equals("success")) {
                initData();
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The popup opens at the bottom, anchored to the list, and only if it is not already
            // showing.
            case R.id.activity_main_home_work_manage_BtnAdd:
                if (!popWin_ChooseType.isShowing()) {
                    popWin_ChooseType.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.activity_main_home_work_manage_btnBack:
                finish();
                break;
            case R.id.pop_choose_btnCPub:
                popWin_ChooseType.dismiss();
                intent = new Intent(this, HwChooseTikuActivity.class);
                startActivityForResult(intent, CHOOSE_TK_PUBLISH_HW);
                break;
            case R.id.pop_choose_btnNPub:
                popWin_ChooseType.dismiss();
                intent = new Intent(this, Main_AddMyHomeWork_Activity.class);
                startActivityForResult(intent, NOMAL_PUBLISH_HW);
                break;
            case R.id.pop_choose_btnCollection:
                popWin_ChooseType.dismiss();
                intent = new Intent(this, MyCollectionActivity.class);
                // isOnlyExam is passed as the string "true", not as a boolean.
                intent.putExtra("isOnlyExam", "true");
                startActivityForResult(intent, CHOOSE_COLLECTION_HW);
                break;
            case R.id.pop_choose_btnObjective:
                popWin_ChooseType.dismiss();
                intent = new Intent(this, AutoCorrentHwActivity.class);
                // This uses NOMAL_PUBLISH_HW, not PBLSH_OBJECT_HW, so its result goes through the
                // first branch of onActivityResult.
                startActivityForResult(intent, NOMAL_PUBLISH_HW);
                break;
            case R.id.pop_choose_btnCancel:
                popWin_ChooseType.dismiss();
                break;
            default:
                break;
        }
    }

}
