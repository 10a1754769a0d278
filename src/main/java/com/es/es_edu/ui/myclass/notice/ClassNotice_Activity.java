/*
 * Shows a class's notices in a pull-to-refresh list, loads them from the server in pages, and lets
 * teacher-role users add or delete notices. Every load goes through getServerData, which builds
 * one JSON request from the paging fields, the id of the top loaded row and the one-shot
 * getListViewCount. initData replaces the list, a footer pull appends the next page and a header
 * pull inserts newer records at the front. Background results return on the main thread as
 * what-codes on the shared handler, which shows toasts, toggles the add button and drives
 * deletion. After an add, a delete or a return from the status screen, the list is reloaded
 * through initData.
 */
package com.es.es_edu.ui.myclass.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.es.es_edu.adapter.Class_NoticeList_Adapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Class_Notice_Entity;
import com.es.es_edu.service.ClassNoticeList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述:班级管理-班级通知
 */
public class ClassNotice_Activity extends Activity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private PullToRefreshView mPullToRefreshView;
    private Button btnAdd, btnBack;
    private ListView mListView;
    /**
     * Sent as pageSize in every list request, together with loadCount.
     */
    private int pageSize = 10;// 每页条数
    boolean flag = false;
    /**
     * Only read here: while it is false, each footer pull advances loadCount, and a failed or
     * empty pull rolls it back.
     */
    boolean loadAllDatafinish = false;
    /**
     * Page index sent as loadCount. It starts at 0 and rises by one per footer pull. It is reset
     * to 0 only when the status screen returns with result code 200; initData sends its current
     * value without resetting it.
     */
    private int loadCount = 0;
    /**
     * One-shot row count set after a notice is added or deleted. It is sent once and then reset
     * to 0.
     */
    private int getListViewCount=0;//清除消息列表的条数
    /**
     * Reassigned by initData to the freshly parsed list, while footer and header pulls add to it
     * in place. Its first element supplies firstRecordId for the next request.
     */
    private List<Class_Notice_Entity> dataList = new ArrayList<Class_Notice_Entity>(); // 数据存放
    private Class_NoticeList_Adapter adapter;
    /**
     * Sent as classId in list requests and forwarded to the detail and status screens.
     */
    private String classID = "";
    private GetUserInfo userInfo = null;
    /**
     * Read from shared preferences in initUI; when it is empty, no mStudentId key is put in the
     * request.
     */
    private String mStudentId="";//家长查看孩子id
    /**
     * Empty until the first successful initData. It is the value checked by UserRight.isTchRole
     * both for showing the add button and for allowing deletion, and it is passed to every adapter
     * built here.
     */
    private String userType="";

    // 弹窗相关
    private LayoutInflater inflater;
    /**
     * Full-screen chooser popup, built once in initUI and dismissed by every button handler before
     * that handler acts. The add button opens the add screen directly and does not show it.
     */
    private PopupWindow popWin_ChsType;
    private Button popChsAppSend;
    private Button popChsMsgSend;
    private Button popChsCancel;
    /**
     * Holds whichever screen intent onClick built last.
     */
    private Intent intent = null;
    /**
     * Public what-code handled by the shared handler. The message's obj must hold the id of the
     * notice to delete, because its toString is taken.
     */
    public static final int DEL_CLASS_NOTICE = 800;


    // 初始化查询服务端数据
    public static final int LOAD_DATA_FINISH = 60;

    // 没有更新的数据
    private static final int NO_NEWER_DATA = 300;

    // 没有更多的数据
    private static final int NO_MORE_DATA = 100;

    // 服务器请求错误
    private static final int SERVER_ERROR = 500;

    // 当前搜索界面，无任何记录
    private static final int SERVER_NO_DATA = 400;

    // 删除成功
    private static final int DEL_SUCCESS = 600;

    // 删除失败
    private static final int DEL_FALSE = 700;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_notice);

        // 添加Activity
        ExitApplication.getInstance().addActivity(this);

        // The views, listeners and handler must be set up before initData, because its callbacks
        // use mListView, btnAdd and the handler.
        initUI();
        initData();

    }

    private void initUI() {

        // getStringExtra returns null when the extra is missing, and the value is then sent as-is.
        classID = getIntent().getStringExtra("classID");

        //如果是家长，则用家长传来的id
        mStudentId=getSharedPreferences("sharedata", Activity.MODE_PRIVATE).getString("student_id", "");

        userInfo = new GetUserInfo(ClassNotice_Activity.this);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnBack = (Button) findViewById(R.id.btnBack);
        mListView = (ListView) findViewById(R.id.activity_class_notice_list_ListView);

        //Item的点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
                // Hands the clicked item's notice id and this class's id to the detail screen; the
                // list is not reloaded when that screen returns.
                Class_Notice_Entity notice_temp=(Class_Notice_Entity)parent.getItemAtPosition(position);
                final String notice_Id = notice_temp.getId();

                Intent intent = new Intent(ClassNotice_Activity.this,
                        ClassNoticeDetailActivity.class);

                intent.putExtra("classNoticeId", notice_Id);// 班级通知id
                intent.putExtra("classID", classID);
                startActivity(intent);
            }

        });

        btnAdd.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        // 获取PopupWindow实例
        inflater = LayoutInflater.from(ClassNotice_Activity.this);
        // Inflated with a null parent, so the popup's width and height given below set its size.
        View view = inflater.inflate(R.layout.popwin_chs_pblsh_clasntc, null);

        popChsAppSend = (Button) view.findViewById(R.id.pop_chsAppSend);
        popChsMsgSend = (Button) view.findViewById(R.id.pop_chsMsgSend);
        popChsCancel = (Button) view.findViewById(R.id.pop_chsCancel);

        // Not focusable at construction; setFocusable(true) below makes it take focus so that key
        // events reach it.
        popWin_ChsType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        popWin_ChsType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWin_ChsType.setAnimationStyle(R.style.popup_animation);
        // A background drawable is set so that, with outside touch enabled, touches outside the
        // popup can dismiss it.
        popWin_ChsType.setBackgroundDrawable(new BitmapDrawable(null, ""));
        popWin_ChsType.setOutsideTouchable(true);
        popWin_ChsType.setFocusable(true);

        popChsAppSend.setOnClickListener(this);
        popChsMsgSend.setOnClickListener(this);
        popChsCancel.setOnClickListener(this);

        //设置发布按钮的可见性
        btnAdd.setEnabled(false);
        // Hidden and disabled until LOAD_DATA_FINISH decides from userType whether this user may
        // publish.
        btnAdd.setVisibility(View.GONE);


        //清除通知栏中的消息
        Intent intent = new Intent(
                "com.es.broadcast.cancel.signlenotify");
        // Broadcasts a request to cancel one notification by its notify_id, so a pending
        // status-bar message is cleared when the list opens. This local intent shadows the intent
        // field.
        intent.putExtra("notify_id", 88);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Each branch first dismisses the chooser popup if it is showing. Request code 1 marks the
        // add screen and request code 2 the status screen, and onActivityResult tells them apart
        // by these codes.
        switch (v.getId()) {
            case R.id.btnAdd:


                //发布通知不弹窗，直接进入发布页面
                if (popWin_ChsType.isShowing())
                    popWin_ChsType.dismiss();

                intent = new Intent(ClassNotice_Activity.this, AddClassNotice_Activity.class);
                startActivityForResult(intent, 1);

                break;
            case R.id.btnBack:

                if (popWin_ChsType.isShowing())
                    popWin_ChsType.dismiss();

                finish();

                break;
            case R.id.pop_chsAppSend:
                if (popWin_ChsType.isShowing())
                    popWin_ChsType.dismiss();

                intent = new Intent(ClassNotice_Activity.this, AddClassNotice_Activity.class);
                startActivityForResult(intent, 1);

                break;
            case R.id.pop_chsMsgSend:
                if (popWin_ChsType.isShowing())
                    popWin_ChsType.dismiss();
                // Opens the status screen as a first send, with empty content and function id; a
                // return with result code 200 triggers a full reload.
                intent = new Intent(this, UserStatusActivity.class);
                intent.putExtra("classID", classID);
                intent.putExtra("isReissue", "false");
                intent.putExtra("msg_content","");
                intent.putExtra("functionID","");
                startActivityForResult(intent,2);
                break;
            case R.id.pop_chsCancel:
                if (popWin_ChsType.isShowing())
                    popWin_ChsType.dismiss();
                break;
        }

    }

    // 处理返回消息
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Runs on the main thread. The background tasks report through sendEmptyMessage, while
            // DEL_CLASS_NOTICE carries the notice id in obj.
            switch (msg.what) {
                case DEL_CLASS_NOTICE:

                    // obj must be non-null here; an id that is blank after trimming is refused
                    // with a toast.
                    final String noticeId=msg.obj.toString().trim();
                    if(TextUtils.isEmpty(noticeId)){
                        Toast.makeText(ClassNotice_Activity.this,"无效的数据!",Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // 确认删除对话框
                    if(UserRight.isTchRole(userType)) {
                        configDel(noticeId);
                    }else{
                        Toast.makeText(ClassNotice_Activity.this,"对不起，你无删除权限!",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DEL_SUCCESS:
                    Toast.makeText(ClassNotice_Activity.this,"删除成功!",Toast.LENGTH_SHORT).show();

                    //重新加载
                    getListViewCount=adapter.getCount();
                    initData();
                    break;
                case DEL_FALSE:
                    Toast.makeText(ClassNotice_Activity.this,"删除失败!",Toast.LENGTH_SHORT).show();

                    break;
                case LOAD_DATA_FINISH:

                    if(UserRight.isTchRole(userType)) {
                        btnAdd.setEnabled(true);
                        btnAdd.setVisibility(View.VISIBLE);
                    }else{
                        btnAdd.setEnabled(false);
                        btnAdd.setVisibility(View.GONE);
                    }

                    // Covers a successful reply that parsed into no items, so the user still sees
                    // the empty-list toast.
                    if (dataList.size() == 0) {
                        Toast.makeText(ClassNotice_Activity.this, "无记录!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case NO_MORE_DATA:
                    Toast.makeText(ClassNotice_Activity.this, "没有更多的数据了!", Toast.LENGTH_SHORT).show();
                    break;

                case NO_NEWER_DATA:
                    Toast.makeText(ClassNotice_Activity.this, "没有更新的数据了!", Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_ERROR:
                    Toast.makeText(ClassNotice_Activity.this, "服务器请求错误!", Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_NO_DATA:
                    // Clears rows left from an earlier load, so a NONE_DATA reply does not leave
                    // old notices on screen.
                    if (dataList.size() > 0) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(ClassNotice_Activity.this, "无记录!", Toast.LENGTH_SHORT).show();
                    break;

            }
            return false;
        }
    });


    /**
     * Asks for confirmation. Only the positive button calls DelNotice; the negative button just
     * closes the dialog.
     */
    private void configDel(final String mId){
        AlertDialog.Builder builder = new AlertDialog.Builder(ClassNotice_Activity.this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_del);
        builder.setPositiveButton(R.string.config,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DelNotice(mId);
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

    // 删除班级通知
    private void DelNotice(final String id) {

        // Posts the id as noticeIds with the token and user id. The exact reply "success" counts
        // as deleted; any other reply counts as failure, including the empty string left when an
        // exception is thrown.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {

                String result="";
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey",
                            CreateLoginInfo.GetTokenKey(ClassNotice_Activity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("noticeIds", id);

                    String classifyName = "Children";
                    String action = "delClassNoticeAction";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/ClsNoticeYnSdjjy.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, action,
                            ClientKey, classifyName);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    if (result.equals("success")) {
                        handler.sendEmptyMessage(DEL_SUCCESS);
                    }else {
                        handler.sendEmptyMessage(DEL_FALSE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.execute();

    }


    private void initData(){
        // Requests with isLoadNewData "false" and the current loadCount, then replaces dataList
        // and builds a new adapter around it. An empty reply means the request failed and
        // NONE_DATA means there are no notices; a parse exception is also reported as a server
        // error.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {

                return getServerData("false");
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else if (result.equals("NONE_DATA")) {
                        handler.sendEmptyMessage(SERVER_NO_DATA);
                    } else {
                        dataList = ClassNoticeList_Service.getClassNoticeList(result);
                        userType=ClassNoticeList_Service.getUserType(result);
                        // The message is queued and handled after this callback returns, so by
                        // then dataList and userType are set and the adapter below exists.
                        handler.sendEmptyMessage(LOAD_DATA_FINISH);

                        adapter = new Class_NoticeList_Adapter(ClassNotice_Activity.this, dataList, handler, userType);
                        mListView.setAdapter(adapter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.sendEmptyMessage(SERVER_ERROR);
                }

            }

        }.execute();
    }

    /**
     * 描述:从服务器加载数据 isLoadNewData：false表示上拉加载更多;
     * true表示下拉获取更新数据
     */
    private String getServerData(String isLoadNewData) {
        // Runs on the calling task's background thread. It returns the raw reply, or an empty
        // string if building or posting the request throws.
        String result = "";
        try {
            String firstRecordId = "";

            // With no loaded rows, firstRecordId stays empty; otherwise it is the id of the row at
            // the top of the list.
            if (dataList.size() > 0) {
                firstRecordId = dataList.get(0).getId();
            }

            JSONObject ClientKey = new JSONObject();
            ClientKey.put("tokenKey",
                    CreateLoginInfo.GetTokenKey(ClassNotice_Activity.this));
            ClientKey.put("loginName", userInfo.getLoginName());
            ClientKey.put("userId", userInfo.getId());
            ClientKey.put("classId", classID);
            ClientKey.put("userType", userInfo.getUserType());
            ClientKey.put("pageSize", pageSize);
            ClientKey.put("loadCount", loadCount);
            ClientKey.put("firstRecordId", firstRecordId);
            ClientKey.put("isLoadNewData", isLoadNewData);

            //赋值清空消息列表的条数
            ClientKey.put("getListViewCount",getListViewCount);

            //家长才把学生ID发出去
            if(!TextUtils.isEmpty(mStudentId)) {
                ClientKey.put("mStudentId", mStudentId);
            }

            String classifyName = "Children";
            String action = "getClassNoticeListAction";
            String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/ClsNoticeYnSdjjy.ashx";
            result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

            //重置为初始值  0
            getListViewCount=0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //requestCode为1代表AddClassNotice_Activity返回的情况
        if (requestCode == 1) {
            if (resultCode == AddClassNotice_Activity.RESULT_CODE) {
                // For request code 1, the returned intent carries a "result" extra, and only the
                // exact value "seccess" triggers a reload. The count sent is the current row count
                // plus one for the added notice, so 10 rows gives 11; with no adapter yet it stays
                // 0.
                Bundle extras = data.getExtras(); //data为AddClassNotice_Activity中Intent传回的Intent
                String result = extras.getString("result");//result即为回传的值
                if (result.equals("seccess")) {
                    if(adapter!=null) {
                        getListViewCount=adapter.getCount()+1;
                    }
                    initData();

                }

            }

        }else if(requestCode==2&&resultCode==200){
            // Resets paging as well as the count, so the reload starts again from the first page.
            loadCount = 0;
            getListViewCount = 0;
            initData();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // loadCount is raised on the background thread before the request so the next page is
        // asked for. onPostExecute rolls it back when the reply is empty or NONE_DATA: for
        // example, 2 becomes 3 for the request and returns to 2, so the same page is asked for
        // next time.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                if (!loadAllDatafinish) {
                    loadCount++;// 页数加1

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
                List<Class_Notice_Entity> virtualData = new ArrayList<Class_Notice_Entity>();

                if (TextUtils.isEmpty(result)) {
                    if (!loadAllDatafinish) loadCount--;
                    handler.sendEmptyMessage(SERVER_ERROR);
                } else if (result.equals("NONE_DATA")) {
                    if (!loadAllDatafinish) loadCount--;
                    handler.sendEmptyMessage(NO_MORE_DATA);
                } else {

                    try {
                        virtualData = ClassNoticeList_Service.getClassNoticeList(result);
                        // 每次往datalist里面添加分配的数量
                        dataList.addAll(virtualData);
                        // An adapter is created here only if no initial load has succeeded yet.
                        if (adapter == null) {
                            adapter = new Class_NoticeList_Adapter(ClassNotice_Activity.this, dataList, handler, userType);
                            mListView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Always ends the footer animation, whatever the reply, so the view can be pulled
                // again.
                mPullToRefreshView.onFooterRefreshComplete();
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Sends isLoadNewData "true" and leaves loadCount unchanged. The rows returned are
        // inserted at the front of dataList, so they appear above the rows already shown.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    result = getServerData("true");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                List<Class_Notice_Entity> virtualData = new ArrayList<Class_Notice_Entity>();

                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(SERVER_ERROR);
                } else if (result.equals("NONE_DATA")) {
                    handler.sendEmptyMessage(NO_NEWER_DATA);
                } else {

                    try {
                        virtualData = ClassNoticeList_Service.getClassNoticeList(result);
                        // 每次往datalist里面添加分配的数量
                        dataList.addAll(0, virtualData);

                        if (adapter == null) {
                            adapter = new Class_NoticeList_Adapter(ClassNotice_Activity.this, dataList, handler, userType);
                            mListView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Always ends the header animation, including after an error or a NONE_DATA reply.
                mPullToRefreshView.onHeaderRefreshComplete();
                super.onPostExecute(result);
            }

        }.execute();
    }
}
