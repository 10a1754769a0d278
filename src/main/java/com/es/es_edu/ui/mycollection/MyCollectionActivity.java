/*
 * Shows the signed-in user's collection list, lets them open an item or delete a selection, and
 * doubles as a picker of question-bank items when started with the extra isOnlyExam set to "true".
 * initData loads the first page, and the pull-to-refresh callbacks prepend newer items or append
 * further pages. Each request goes through getServerData on an AsyncTask worker thread, and its
 * onPostExecute posts a status code to the shared handler, which shows toasts and adjusts
 * dataList. The adapter, the list view and the delete path all share dataList and each entry's
 * selected flag. Closing through the back button or back key reports result "success" with code
 * LOAD_DATA_FINISH to the caller.
 */
package com.es.es_edu.ui.mycollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.Main_MyCollectionListAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.MyCollection_Entity;
import com.es.es_edu.movieplayer.MoviePlayerActivity;
import com.es.es_edu.service.Main_MyCollection_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.HwTikuDetailActivity;
import com.es.es_edu.ui.resource.TeachResInfoActivity;
import com.es.es_edu.ui.resource.digit.DigitSubLibDetailActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the toolbar buttons and its own header and footer
 * refresh listener for mPullToRefreshView.
 */
public class MyCollectionActivity extends Activity implements
        View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView mPullToRefreshView;
    private Button btnBack, btnEdit, btnDelete, btnSelectAll, btnDeselect,
            btnCancel;
    private LinearLayout layoutHead;
    private ListView mListView;
    /**
     * Sent in every list request along with loadCount.
     */
    private int pageSize = 10;
    private Main_MyCollectionListAdapter adapter = null;
    private List<MyCollection_Entity> dataList = null;
    /**
     * Set true by initData before it posts any status; while it is true, the LOAD_DATA_FINISH case
     * in the handler does nothing.
     */
    boolean flag = false;
    /**
     * Set by the NO_MORE_DATA handler case and cleared by initData; while it is true, footer pulls
     * stop raising loadCount.
     */
    boolean loadAllDatafinish = false;
    /**
     * The paging counter sent to the server: initData resets it to 0 and each footer pull adds 1
     * before its request, so the first pull sends 1, the next 2, and so on.
     */
    private int loadCount = 0;
    int listViewCount = 0;
    /**
     * Sent with the next list request, then reset to 0 by getServerData once the post returns.
     */
    int getListViewCount = 0;

    /**
     * Reused by each item click; it always holds the last intent that was built.
     */
    private Intent intent = null;
    // 接收json数据
    private String requestServerString;
    // 用户名
    private String loginName = "";
    /**
     * Used both as a handler status and as the result code this screen sends back and expects from
     * the screens it starts.
     */
    private static final int LOAD_DATA_FINISH = 200;
    private static final int NO_MORE_DATA = 300;
    private static final int NONE_DATA = 400;
    private static final int SERVER_ERROR = 500;
    private static final int NO_NEWER_DATA = 600;// 请求的一条最新记录与缓存中的最新记录ID相同
    private static final int DEL_SUCCESS = 700;
    private static final int DEL_FALSE = 800;
    /* 没有选择数据 */
    private static final int NO_SELECT_DATA = 11;
    // 来自作业选择页面
    private static final int FROM_HW_CHOOSE = 33;
    /**
     * Request code for screens opened from the normal collection mode; onActivityResult reloads
     * the list when one of them returns success.
     */
    private static final int REFRESH_CODE = 22;

    // isOnlyExam=true(书化作业调用)，否则（我的搜藏调用）
    private String isOnlyExam = "";
    /**
     * Supplies the user id, login name and server base URL for every request.
     */
    private GetUserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        ExitApplication.getInstance().addActivity(this);
        // 接收
        isOnlyExam = getIntent().getStringExtra("isOnlyExam");
        // Starts empty, so the size checks in getServerData and the click handlers work before the
        // first load finishes.
        dataList = new ArrayList<MyCollection_Entity>();
        userInfo = new GetUserInfo(this);
        loginName = userInfo.getLoginName();
        // initUI must run first, because initData's callback sets the adapter on mListView and the
        // handler touches views that initUI looks up.
        initUI();
        initData();
    }

    private void initUI() {
        layoutHead = (LinearLayout) findViewById(R.id.activity_my_collection_list_headOperation);
        btnEdit = (Button) findViewById(R.id.editBtn);
        btnSelectAll = (Button) findViewById(R.id.activity_my_collection_list_BtnSelectall);
        btnDeselect = (Button) findViewById(R.id.activity_my_collection_list_BtnDeselect);
        btnCancel = (Button) findViewById(R.id.activity_my_collection_list_BtnCancelselect);
        btnDelete = (Button) findViewById(R.id.activity_my_collection_list_BtnConfirmdelete);
        // 上拉刷新控件
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.activity_main_my_collection_pull_refresh_view);
        btnBack = (Button) findViewById(R.id.activity_main_my_collection_btnBack);
        mListView = (ListView) findViewById(R.id.activity_main_my_collection_listView);

        // The select, deselect, cancel and delete toolbar stays hidden until the edit button is
        // pressed.
        isDisplay(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MyCollection_Entity temp = (MyCollection_Entity) parent.getItemAtPosition(position);
                // An item whose trimmed id is empty is not opened; it only shows the "获取数据失败！"
                // toast.
                String collectionId = temp.getId().trim();
                if (!TextUtils.isEmpty(collectionId)) {
                    String tempTag = temp.getTags();
                    // isOnlyExam=true(书化作业调用)，否则（我的搜藏调用）
                    if (isOnlyExam.equals("true")) {
                        // In picker mode only "tiku" items can be opened; the chosen one is
                        // returned through FROM_HW_CHOOSE.
                        if (tempTag.equals("tiku")) {
                            intent = new Intent(MyCollectionActivity.this,
                                    HwTikuDetailActivity.class);
                            intent.putExtra("tk_exam_id", temp.getArticleUrl());
                            intent.putExtra("tk_exam_title", temp.getTitle());
                            // 带回数据
                            startActivityForResult(intent, FROM_HW_CHOOSE);
                        } else {
                            Toast.makeText(MyCollectionActivity.this, "无效试题，请重新选择！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Each tag picks its own target screen and extra keys. The article URL
                        // field carries the video URL here and the exam id for "tiku".
                        if (tempTag.equals("video")) {
                            intent = new Intent(MyCollectionActivity.this,
                                    MoviePlayerActivity.class);
                            intent.putExtra("video_url", temp.getArticleUrl());
                            intent.putExtra("from_tag", "from_my_collection");
                            intent.putExtra("video_title", temp.getTitle());

                        } else if (tempTag.equals("tiku")) {
                            // In normal mode a "tiku" item opens the read-only detail screen
                            // instead of the homework one, and returns through REFRESH_CODE like
                            // the other tags.
                            intent = new Intent(MyCollectionActivity.this,
                                    DigitSubLibDetailActivity.class);
                            intent.putExtra("tk_exam_id", temp.getArticleUrl());
                            intent.putExtra("tk_exam_title", temp.getTitle());
                        } else if (tempTag.equals("fileresource")) {
                            // File resources pass the whole record as separate extras, so the
                            // target screen needs no further lookup.
                            intent = new Intent(MyCollectionActivity.this, TeachResInfoActivity.class);
                            intent.putExtra("res_Id", temp.getId());
                            intent.putExtra("res_title", temp.getTitle());
                            intent.putExtra("res_descrip", temp.getDescrip());
                            intent.putExtra("res_type", temp.getType());
                            intent.putExtra("res_date", temp.getAddDate());
                            intent.putExtra("res_url", temp.getArticleUrl());

                        } else {
                            // Any other tag, including an empty one, falls back to the generic
                            // detail screen with trimmed fields.
                            intent = new Intent(MyCollectionActivity.this,
                                    MyCollectionDetailActivity.class);
                            intent.putExtra("collectionId", collectionId);
                            intent.putExtra("collectionAddDate", temp
                                    .getAddDate().trim());
                            intent.putExtra("collectionUserName", temp
                                    .getUserName().trim());
                            intent.putExtra("collectionUrl",
                                    temp.getArticleUrl());
                            intent.putExtra("collectionTags", temp.getTags()
                                    .trim());
                            intent.putExtra("collectionTitle", temp.getTitle()
                                    .trim());

                        }
                        // Shared by every non-picker branch, so each opened screen can ask for a
                        // reload on return.
                        startActivityForResult(intent, REFRESH_CODE);
                    }
                } else {
                    Toast.makeText(MyCollectionActivity.this, "获取数据失败！",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The two refresh callbacks start their own AsyncTasks; no reload runs until the user
        // pulls.
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        btnBack.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        btnDeselect.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        /* 屏蔽书化作业编辑按钮 */
        if (isOnlyExam.endsWith("true")) {
            // Picker mode hides editing, so collections cannot be deleted from there. This test
            // uses endsWith, while the click handler uses equals.
            btnEdit.setEnabled(false);
            btnEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list request and posts it; this runs on a worker thread. The return value is the
     * field requestServerString, which is cleared if the post throws.
     */
    private String getServerData(String isLoadNewData) {
        // Any exception while building or posting the request lands in the catch, so callers only
        // ever see a response string or "".
        try {
            // 当前数据的第一条记录的ID
            String firstRecordId = "";
            // The id of the current first item lets a header refresh ask only for newer records.
            // An empty list sends "".
            if (dataList.size() > 0) {
                firstRecordId = dataList.get(0).getId();
            }
            // Listing and deleting use the same endpoint and differ only in the function name tag.
            final String serviceUrlPath = "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx";
            final String functionNameTag = "getMyCollectionListInfo";
            String classifyName = "Children";

            final JSONObject ClientKey = new JSONObject();
            // json设置
            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
            ClientKey.put("isOnlyExam", isOnlyExam);
            ClientKey.put("userId", userInfo.getId());
            ClientKey.put("loginName", loginName);
            // These two fields together place the request's page, for example pageSize 10 with
            // loadCount 2.
            ClientKey.put("pageSize", pageSize);
            ClientKey.put("loadCount", loadCount);
            // 传入当前数据中最新一条记录的ID
            ClientKey.put("firstRecordId", firstRecordId);
            // 是否为加载最新数据(true:加载最新 false:加载更多)
            ClientKey.put("isLoadNewData", isLoadNewData);
            // The value sent is the one held before this call; the reset below applies only to
            // later requests.
            ClientKey.put("getListViewCount", getListViewCount);
            String requestUrl = userInfo.getServerBaseURL() + serviceUrlPath;
            // Runs on the worker thread; the response is kept in requestServerString, which is
            // also the return value.
            requestServerString = NetUtils.PostDataToServer(requestUrl, functionNameTag, ClientKey,
                    classifyName);
            // 返回数据后将是否返回列表控件数量的标志置为0
            getListViewCount = 0;
        } catch (Exception ex) {
            // An empty string is what every caller reads as a server error.
            requestServerString = "";
            ex.printStackTrace();
        }
        return requestServerString;
    }

    private void initData() {
        // Without a login name nothing is requested, and the list stays as it is.
        if (!TextUtils.isEmpty(loginName)) {
            // A full reload restarts paging and re-enables footer paging that NO_MORE_DATA had
            // stopped.
            loadCount = 0;
            loadAllDatafinish = false;
            new AsyncTask<String, Integer, String>() {

                @Override
                protected String doInBackground(String... params) {
                    // The first page is fetched in "load more" mode with loadCount 0.
                    return getServerData("false");
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        Log.i("DDDD", result);
                        if (TextUtils.isEmpty(result)) {
                            // Set in every branch before the message is posted, so the handler's
                            // LOAD_DATA_FINISH fallback is skipped.
                            flag = true;
                            handler.sendEmptyMessage(SERVER_ERROR);
                        } else {
                            if (result.equals("NONE_DATA")) {
                                flag = true;
                                handler.sendEmptyMessage(NONE_DATA);
                            } else {
                                flag = true;
                                // The message is only queued; the handler runs it after this
                                // method returns, by which time the list below is in place.
                                handler.sendEmptyMessage(LOAD_DATA_FINISH);
                                // The parsed list replaces dataList entirely, and a new adapter is
                                // bound to it, so earlier selections and pages are dropped.
                                dataList = Main_MyCollection_Service.getMyCollectionList(result);
                                adapter = new Main_MyCollectionListAdapter(
                                        MyCollectionActivity.this, dataList);
                                mListView.setAdapter(adapter);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A parse failure is shown the same way as an empty response, and that
                        // handler case closes the screen.
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Runs on the worker thread before the request, so the request carries the raised
                // value. Once all data is loaded, the same loadCount is sent again.
                if (!loadAllDatafinish) {
                    loadCount = loadCount + 1;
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
                List<MyCollection_Entity> Data = new ArrayList<MyCollection_Entity>();
                int resultState = 0;
                // An empty response posts SERVER_ERROR, whose handler case finishes the activity.
                if (TextUtils.isEmpty(result)) {
                    resultState = SERVER_ERROR;
                } else if (result.equals("NONE_DATA")) {
                    // "NONE_DATA" at the footer means no further page, and its handler case
                    // freezes loadCount.
                    resultState = NO_MORE_DATA;

                } // 有数据返回
                else {
                    try {
                        List<MyCollection_Entity> virtualData = Main_MyCollection_Service
                                .getMyCollectionList(result);
                        // A fresh adapter is bound to the same dataList, which then grows in
                        // place, so the notify below shows the appended rows.
                        adapter = new Main_MyCollectionListAdapter(
                                MyCollectionActivity.this, dataList);
                        mListView.setAdapter(adapter);
                        // Appends the new page after the rows already shown.
                        dataList.addAll(virtualData);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Ends the footer animation in every branch before the status is posted.
                mPullToRefreshView.onFooterRefreshComplete();
                // After a successful append resultState is still 0, which falls to the handler's
                // default case and shows nothing.
                handler.sendEmptyMessage(resultState);
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    // "true" mode, with the current first item's id, asks only for records newer
                    // than what is shown. loadCount is left unchanged.
                    result = getServerData("true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                List<MyCollection_Entity> Data = new ArrayList<MyCollection_Entity>();
                int resultState = 0;
                if (TextUtils.isEmpty(result)) {
                    resultState = SERVER_ERROR;
                } // 请求的一条最新记录与缓存中的最新记录ID相同
                else if (result.equals("NONE_DATA")) {
                    // At the header, "NONE_DATA" means nothing newer than the current first
                    // record.
                    resultState = NO_NEWER_DATA;
                } // 有数据返回
                else {
                    try {
                        List<MyCollection_Entity> virtualData = Main_MyCollection_Service
                                .getMyCollectionList(result);
                        adapter = new Main_MyCollectionListAdapter(
                                MyCollectionActivity.this, dataList);
                        mListView.setAdapter(adapter);
                        // Newer records go in at index 0, so the list stays newest-first.
                        dataList.addAll(0, virtualData);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Ends the header animation whatever the outcome.
                mPullToRefreshView.onHeaderRefreshComplete();
                handler.sendEmptyMessage(resultState);
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Shows the edit toolbar when given true and hides it when given false.
     */
    protected void isDisplay(boolean flag) {
        if (flag) {

            layoutHead.setVisibility(View.VISIBLE);
        } else {
            layoutHead.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回事件
            case R.id.activity_main_my_collection_btnBack:
                finishThisActivity();
                break;
            // 全选
            case R.id.activity_my_collection_list_BtnSelectall:
                // Marks every entry; the adapter reads the selected flags when it redraws.
                for (int i = 0; i < dataList.size(); i++) {
                    if (!dataList.get(i).isSelected()) {
                        dataList.get(i).setSelected(true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            // 反选
            case R.id.activity_my_collection_list_BtnDeselect:
                // Inverts each entry's flag rather than clearing all; for example, selected A and
                // unselected B become unselected A and selected B.
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).isSelected()) {
                        dataList.get(i).setSelected(false);
                    } else {
                        dataList.get(i).setSelected(true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            // 删除
            case R.id.activity_my_collection_list_BtnConfirmdelete:
                whetherDelDialog();
                break;
            // 退出编辑状态
            case R.id.activity_my_collection_list_BtnCancelselect:
                // Leaving edit mode hides the toolbar and clears every selection, so a later
                // delete starts from nothing.
                isDisplay(false);
                // 取消全部选中
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).isSelected()) {
                        dataList.get(i).setSelected(false);
                    }
                }
                // Toggles rather than sets, so it turns edit mode off only after the edit button
                // has turned it on.
                adapter.setEdit(!adapter.isEdit());
                adapter.notifyDataSetChanged();
                break;
            // 编辑
            case R.id.editBtn:
                // Edit mode needs at least one row; with none, the NONE_DATA case just shows the
                // "无记录！" toast.
                if (dataList.size() > 0) {
                    isDisplay(true);
                    adapter.setEdit(true);
                    adapter.notifyDataSetChanged();
                } else {
                    handler.sendEmptyMessage(NONE_DATA);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Asks for confirmation only when at least one row is selected. The id string it builds is
     * used only for that test.
     */
    private void whetherDelDialog() {
        StringBuilder sb = new StringBuilder();

        // Walks the indexes up to the adapter's count, reading flags from dataList, and joins the
        // selected ids with commas; selected "a" and "c" give "a,c".
        for (int i = 0; i < adapter.getCount(); i++) {
            if (dataList.get(i).isSelected()) {// 被选中
                if (sb.length() != 0) {
                    sb.append(",");
                }
                String id = dataList.get(i).getId();
                sb.append(id);

            }
        }
        // An empty selection skips the dialog and shows the "至少选一项！" toast.
        if (sb.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.config_del);
            builder.setPositiveButton(R.string.config,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The selection is read again inside configDel, so it reflects any
                            // change made while the dialog was open.
                            configDel();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            handler.sendEmptyMessage(NO_SELECT_DATA);
        }

    }

    /**
     * Rebuilds the comma-joined id list and posts it as one delete request. Local rows are removed
     * only after the server answers "success".
     */
    private void configDel() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (dataList.get(i).isSelected()) {// 被选中
                if (sb.length() != 0) {
                    sb.append(",");
                }
                String id = dataList.get(i).getId();
                sb.append(id);

            }
        }
        if (sb.length() > 0) {
            // Copied into a final local so the background task can read it.
            final String ids = sb.toString();
            // 删除
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String result = "";
                    try {
                        final String serviceUrlPath = "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx";
                        // Same endpoint as the list request; only this tag and the ids field
                        // differ.
                        final String functionNameTag = "delMyCollection";
                        String classifyName = "Children";

                        final JSONObject ClientKey = new JSONObject();
                        // json设置
                        ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyCollectionActivity.this));
                        ClientKey.put("userId", userInfo.getId());
                        ClientKey.put("ids", ids);
                        String requestUrl = userInfo.getServerBaseURL() + serviceUrlPath;
                        // On an exception, result stays "", which is then reported as a failed
                        // delete.
                        result = NetUtils.PostDataToServer(requestUrl, functionNameTag, ClientKey, classifyName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Only the exact string "success" counts; any other reply, including "", shows
                    // the failure toast.
                    if (result.equals("success")) {
                        handler.sendEmptyMessage(DEL_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(DEL_FALSE);
                    }
                }
            }.execute();
        } else {
            handler.sendEmptyMessage(NO_SELECT_DATA);
        }

    }

    /**
     * Created during construction on the main thread, so its callback runs on the UI thread and
     * can touch views and dataList.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // Also reached from the edit button when the list is empty, in which case only the
                // toast shows.
                case NONE_DATA:
                    if (dataList.size() > 0) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(MyCollectionActivity.this, "无记录！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_ERROR:
                    Toast.makeText(MyCollectionActivity.this, "服务器错误！",
                            Toast.LENGTH_SHORT).show();
                    // Closes the screen without calling setResult, unlike finishThisActivity.
                    finish();
                    break;
                case NO_MORE_DATA:
                    // Stops loadCount from growing on later footer pulls until initData resets
                    // it.
                    loadAllDatafinish = true;
                    Toast.makeText(MyCollectionActivity.this, "没有更多数据了！",
                            Toast.LENGTH_SHORT).show();
                    break;
                // 刷新时没有新的数据
                case NO_NEWER_DATA:
                    Toast.makeText(MyCollectionActivity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
                    break;
                // flag is already true whenever initData posts this code, so the clear-and-toast
                // branch below runs only if flag is still false.
                case LOAD_DATA_FINISH:
                    if (flag) {
                        break;
                    }
                    // 未完成加载时按无记录处理
                    if (dataList.size() > 0) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(MyCollectionActivity.this, "无记录！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case NO_SELECT_DATA:
                    Toast.makeText(MyCollectionActivity.this, "至少选一项！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case DEL_SUCCESS:
                    Toast.makeText(MyCollectionActivity.this, "删除成功！",
                            Toast.LENGTH_SHORT).show();
                    isDisplay(false);
                    adapter.setEdit(false);
                    // Removes rows that are still selected when the reply arrives. Iterator.remove
                    // avoids the ConcurrentModificationException that removing during a for-each
                    // loop would raise.
                    Iterator<MyCollection_Entity> iterator = dataList.iterator();
                    while (iterator.hasNext()) {
                        MyCollection_Entity temp = iterator.next();
                        if (temp.isSelected()) {
                            iterator.remove();
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case DEL_FALSE:
                    Toast.makeText(MyCollectionActivity.this, "删除失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run after the callback; that method does
            // nothing unless it is overridden.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child screens signal success with result code LOAD_DATA_FINISH (200), the same code this
        // screen returns to its own caller.
        if (requestCode == REFRESH_CODE && resultCode == LOAD_DATA_FINISH) {
            // A child that returns code 200 is expected to include a "result" extra.
            String resultStr = data.getExtras().getString("result");
            if (resultStr.equals("success")) {
                initData();
            }
        } else if (requestCode == FROM_HW_CHOOSE && resultCode == LOAD_DATA_FINISH) {
            // 从收藏列表获取数据带回到布置作业页面
            String resultStr = data.getExtras().getString("result");
            if (resultStr.equals("success")) {
                // A question chosen in picker mode closes this screen too, passing "success" on to
                // the homework screen.
                finishThisActivity();
            }
        }
    }

    /**
     * Both back paths end here, so the caller receives LOAD_DATA_FINISH with result "success" even
     * when the user changed nothing.
     */
    private void finishThisActivity() {
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        setResult(LOAD_DATA_FINISH, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here. Auto-repeated events go to the default
        // handling, so the result is not set again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishThisActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
