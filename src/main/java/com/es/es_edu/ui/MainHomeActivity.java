package com.es.es_edu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.R;
import com.es.es_edu.adapter.MainHomeMsg_Adapter;
import com.es.es_edu.db.DBHelper;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.AliPayEntity;
import com.es.es_edu.entity.HomeMsg_Entity;
import com.es.es_edu.main.msgthread.HomeMsgService;
import com.es.es_edu.provider.ConfigFile;
import com.es.es_edu.provider.FuctionInfo;
import com.es.es_edu.service.AliPay_Service;
import com.es.es_edu.service.Fct_Service;
import com.es.es_edu.service.Home_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.DataProccess;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.addressbook.SendMsgActivity;
import com.es.es_edu.ui.bulletin.BulletinListActivity;
import com.es.es_edu.ui.me.io.IoInfoActivity;
import com.es.es_edu.ui.myclass.ChooseClassActivity;
import com.es.es_edu.ui.myclass.notice.ClassNotice_Activity;
import com.es.es_edu.ui.myhomework.Main_HomeWorkManage_Activity;
import com.es.es_edu.ui.myleavemsg.Main_MyLeaveMsgActivity;
import com.es.es_edu.ui.myquestion.Main_MyQuestionActivity;
import com.es.es_edu.ui.mysuggest.MainMySuggest_Activity;
import com.es.es_edu.ui.schoolnews.Main_SchoolNews_Activity;
import com.es.es_edu.ui.schoolnotice.Main_SchoolNotice_Activity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Home page listing system function entries and friend chat entries in one list. Polled results,
 * broadcasts and UI refreshes all pass through the handler below.
 */
@SuppressLint("HandlerLeak")
public class MainHomeActivity extends Activity {

    // 标识常量
    private static final int REFRESH_UI = 0x63; // 刷新UI
    private static final int RELOAD_DATA = 0x21; // 重新加载网络数据
    private static final int SERVER_ERROR = 0x2C; // 服务器错误
    private static final int NO_SCHOOL_INFO = 0x37; // 未找到相应的学校信息
    private static final int START_THREAD = 0x42; // 开启循环消息线程
    private static final int SEND_UPDATE_MSG = 0x4d; // 发送首页消息变更广播
    private static final int SEND_NOTIFICATION = 0x58; // 发送通知栏消息
    private static final int CANCEL_SIGNLE_NOTIFY = 0x0b;// 取消单个通知栏消息
    private static final int CANCEL_ALL_NOTIFY = 0x16;// 取消所有通知栏消息

    // 广播常量
    public static final String PAYTIPACTION = "com.es.bc.pay.tip";// 支付提示
    public static final String homeMsgTag = "home_unread_count"; // 首页消息汇总字段
    public static final String homeMsgAction = "com.es.broadcast.totailcount"; // 发送到一级页面的广播action
    public static final String updateChatMsgUI = "com.es.broadcast.update.chatmsg"; // 更新首页聊天消息
    // 取消通知栏消息
    public final static String cancelAllNotifyAction = "com.es.broadcast.cancel.allnotify";
    public final static String cancelSignleNotifyAction = "com.es.broadcast.cancel.signlenotify";
    /**
     * Null until this instance posts its first notification; the cancel helpers skip while it is
     * null.
     */
    private NotificationManager manager = null;
    private BroadcastReceiver updateChatMsgReceiver = null;
    /**
     * Holds the id from the most recent cancel broadcast until the handler reads it.
     */
    private int cancelNotifyID = 0;

    // 后台服务管理数据
    private ListView listView;
    private List<HomeMsg_Entity> dataList = null;
    private List<HomeMsg_Entity> tempDataList = null;
    private List<HomeMsg_Entity> cacheList = null;
    private List<HomeMsg_Entity> fncStatusList = null;
    private List<HomeMsg_Entity> newFncList = null;
    private List<HomeMsg_Entity> tmpList = null;
    private MainHomeMsg_Adapter adapterNew;

    private Map<String, String> fncMap = null;
    private GetUserInfo userInfo = null;
    private String userType = "";
    private int FncCount = 0;
    /**
     * Passed to ConfigFile.isNeedUpdate and replaced by the "time" it returns.
     */
    private String newestTime = "";
    private boolean isNormal = false;
    private SQLiteDatabase db = null;
    /**
     * This field is replaced, not reused, before each write in UtilsResult and startWitchIntent.
     */
    private ContentValues cv = new ContentValues();
    private DBHelper helper = null;

    private Intent intent = null;

    // 通知栏变量
    private Bitmap icon = null;
    private int newMsgCount = 0;
    private String newMsgTitle = "";
    private String newMsgTick = "";
    private String newMsgContent = "";
    private boolean isHasNewMsg = false;
    /**
     * Set true only in UtilsResult and not cleared by this class. It gates friend chat and the
     * paid functions.
     */
    private boolean isNeedToPay = false;
    private boolean isGuest = false;
    /** This screen's home poll is started once, not again on each reload. */
    private boolean isPolling = false;
    /**
     * Stays true until the first onPause or START_THREAD. While true, onResume neither refreshes
     * nor reloads, and isNeedUpdate cannot turn true.
     */
    private boolean isFirstRunPage = true;
    /**
     * Set from ConfigFile.isNeedUpdate; when true, onResume reloads the function list.
     */
    private boolean isNeedUpdate = false;

    // 消息计数器
    private int c_notice = 0;
    private int l_notice = 0;
    private int c_news = 0;
    private int l_news = 0;
    private int c_bulletin = 0;
    private int l_bulletin = 0;
    private int c_leaveMsg = 0;
    private int l_leaveMsg = 0;
    private int c_suggest = 0;
    private int l_suggest = 0;
    private int c_homework = 0;
    private int l_homework = 0;
    private int c_question = 0;
    private int l_question = 0;
    private int c_classNotice = 0;
    private int l_classNotice = 0;
    private int c_access = 0;
    private int l_access = 0;

    private boolean isFromNotifi = false;
    /**
     * Once true, the pay tip is not broadcast again by this instance.
     */
    private boolean isSend = false;
    private int NOTIFICATION_BACK_APP_11_ID = 0;
    private boolean isWriteDate = false;
    private boolean isGetNewMsgTag = true;

    // 支付相关
    private List<AliPayEntity> payStatusInfo = null;
    private String payStatus = "";
    private String isOpenPay = "";
    private String expiringDate = "";
    private Calendar cal = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
        Log.i("KKKK", "Main onCreate");
        ExitApplication.getInstance().addActivity(this);
        helper = new DBHelper(this);
        db = helper.getWritableDatabase();
        userInfo = new GetUserInfo(this);
        userType = userInfo.getUserType();
        listView = (ListView) findViewById(R.id.listView1);
        dataList = new ArrayList<HomeMsg_Entity>();
        tempDataList = new ArrayList<HomeMsg_Entity>();
        cacheList = new ArrayList<HomeMsg_Entity>();
        fncStatusList = new ArrayList<HomeMsg_Entity>();
        newFncList = new ArrayList<HomeMsg_Entity>();
        tmpList = new ArrayList<HomeMsg_Entity>();
        // An exception here is only logged, so cacheList may be left partly filled.
        try {
            icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.icon_notification_l);
            SharedPreferences setting = getSharedPreferences("home_data",
                    MODE_PRIVATE);
            Boolean user_first = setting.getBoolean("FIRST", true);
            // On first launch FIRST flips to false and every cached field starts empty. cacheList
            // then stays empty for this instance.
            if (user_first) {// 第一次登入数据为空，赋予初值
                setting.edit().putBoolean("FIRST", false).apply();
                SharedPreferences.Editor editor = setting.edit();
                editor.putString("school_notice_time", "");
                editor.putString("school_notice_title", "");
                editor.putString("school_news_time", "");
                editor.putString("school_news_title", "");
                editor.putString("bulletin_time", "");
                editor.putString("bulletin_title", "");
                editor.putString("leave_msg_time", "");
                editor.putString("leave_msg_title", "");
                editor.putString("suggest_time", "");
                editor.putString("suggest_title", "");
                editor.putString("home_work_time", "");
                editor.putString("home_work_title", "");
                editor.putString("question_time", "");
                editor.putString("question_title", "");
                editor.putString("class_notice_time", "");
                editor.putString("class_notice_title", "");
                editor.putString("access_time", "");
                editor.putString("access_title", "");
                editor.putString("Current_Friend_Msg_Time", ""); // 标记最新聊天时间
                editor.apply();
            } else {
                String school_notice_time = setting.getString(
                        "school_notice_time", "");
                String school_notice_title = setting.getString(
                        "school_notice_title", "");
                String school_news_time = setting
                        .getString("school_news_time", "");
                String school_news_title = setting.getString(
                        "school_news_title", "");
                String bulletin_time = setting.getString("bulletin_time", "");
                String bulletin_title = setting
                        .getString("bulletin_title", "");
                String leave_msg_time = setting
                        .getString("leave_msg_time", "");
                String leave_msg_title = setting.getString("leave_msg_title",
                        "");
                String suggest_time = setting.getString("suggest_time", "");
                String suggest_title = setting.getString("suggest_title", "");
                String home_work_time = setting
                        .getString("home_work_time", "");
                String home_work_title = setting.getString("home_work_title",
                        "");
                String question_time = setting.getString("question_time", "");
                String question_title = setting.getString("question_title", "");
                String class_notice_time = setting.getString("class_notice_time", "");
                String class_notice_title = setting.getString("class_notice_title", "");
                String access_time = setting.getString("access_time", "");
                String access_title = setting.getString("access_title", "");
                // 初始化缓存数据
                cacheList.add(new HomeMsg_Entity("0", school_notice_title,
                        school_notice_time, "notice"));
                cacheList.add(new HomeMsg_Entity("0", school_news_title,
                        school_news_time, "news"));
                cacheList.add(new HomeMsg_Entity("0", bulletin_title,
                        bulletin_time, "bulletin"));
                cacheList.add(new HomeMsg_Entity("0", leave_msg_title,
                        leave_msg_time, "myleavemsg"));
                cacheList.add(new HomeMsg_Entity("0", suggest_title,
                        suggest_time, "mysuggest"));
                cacheList.add(new HomeMsg_Entity("0", home_work_title,
                        home_work_time, "myhomework"));
                cacheList.add(new HomeMsg_Entity("0", question_title,
                        question_time, "myquestion"));
                cacheList.add(new HomeMsg_Entity("0", class_notice_title,
                        class_notice_time, "classnotice"));
                cacheList.add(new HomeMsg_Entity("0", access_title,
                        access_time, "access"));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping an entry with unread items zeroes its count on screen, broadcasts the
                // new total, and tells startWitchIntent to record the read time.
                HomeMsg_Entity temp = (HomeMsg_Entity) parent
                        .getItemAtPosition(position);
                String temp_id = temp.getId();
                String temp_friendId = temp.getFriendID();
                String temp_frinedName = temp.getFunctionName();
                String temp_type = temp.getFunctionType();
                String tempUnreadCount = temp.getUnReadCount();
                String temp_tagName = temp.getTagName();
                if (!TextUtils.isEmpty(tempUnreadCount)
                        && !tempUnreadCount.equals("0")) {
                    temp.setUnReadCount("0");
                    adapterNew.notifyDataSetChanged();
                    isWriteDate = true;
                    handler.sendEmptyMessage(SEND_UPDATE_MSG);
                } else {
                    isWriteDate = false;
                }
                startWitchIntent(temp_id, temp_tagName, temp_type,
                        temp_friendId, temp_frinedName, isWriteDate);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                HomeMsg_Entity temp = (HomeMsg_Entity) parent
                        .getItemAtPosition(position);
                // Only chat entries can be deleted by long press. For other entries the press is
                // still consumed by returning true.
                String tempType = temp.getFunctionType().trim();
                final String tempFriendID = temp.getFriendID();
                if (tempType.equals("FRIEND_MSG")) {
                    isDel(tempFriendID); // 执行删除操作
                }
                return true;
            }
        });
        // One receiver instance serves three actions, each registered separately below.
        updateChatMsgReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().trim();
                if (action.equals(updateChatMsgUI)) {
                    // For a chat update, an existing friend entry gets the new picture, text and
                    // time but keeps its unread count. An unknown friend is inserted with unread
                    // "0". Nothing is written to home_friend_msg on this path.
                    boolean isHas = false;
                    String sfriendId = intent.getExtras().getString("friendId");
                    String sfriendName = intent.getExtras().getString("friendName");
                    String sfriendPic = intent.getExtras().getString("friendPic");
                    String scontent = intent.getExtras().getString("content");
                    String stags = intent.getExtras().getString("tags");
                    String sunReadCount = intent.getExtras().getString("unReadCount");
                    String saddDate = intent.getExtras().getString("addDate");
                    String sfunctionType = intent.getExtras().getString("functionType");
                    // 加载到首页公共区域
                    String tempId = UUID.randomUUID().toString();
                    HomeMsg_Entity friendMsg = new HomeMsg_Entity(tempId, sfriendName, scontent, saddDate, "0", "FRIEND_MSG", sfriendId, sfriendPic, "", false);
                    for (int i = 0; i < tempDataList.size(); i++) {
                        String tempFrdId = tempDataList.get(i).getFriendID();
                        if (tempFrdId.equals(sfriendId)) {
                            isHas = true;
                            tempDataList.get(i).setFriendPic(sfriendPic);
                            tempDataList.get(i).setTitle(scontent);
                            tempDataList.get(i).setNewTime(saddDate);
                            break;
                        }
                    }
                    if (!isHas) {
                        // Same position rule as getDataFromDB: after the first three entries, or
                        // at the end of a shorter list.
                        if (tempDataList.size() >= 3) {
                            tempDataList.add(3, friendMsg);
                        } else {
                            tempDataList.add(tempDataList.size(), friendMsg);
                        }
                    }
                    handler.sendEmptyMessage(REFRESH_UI);
                } else if (action.equals(cancelAllNotifyAction)) {
                    handler.sendEmptyMessage(CANCEL_ALL_NOTIFY);
                } else if (action.equals(cancelSignleNotifyAction)) {
                    // A missing extra gives id 0. The handler reads the field later, so a second
                    // broadcast arriving before then overwrites it.
                    cancelNotifyID = intent.getExtras().getInt("notify_id", 0);
                    handler.sendEmptyMessage(CANCEL_SIGNLE_NOTIFY);
                }
            }
        };
        // All three filters belong to the same receiver instance, so cancelAllNotify removes all
        // of them at once.
        registupdateChatMsg();
        registcancelAllNotify();
        registcancelSingleNotify();
        GetHomeFnct();
    }

    // 获取后台数据
    private void GetHomeFnct() {
        // Loads the function list in the background, using action getAppFunction, page 1. An empty
        // reply shows a server error, and "NO_CORRESPONDING_SCHOOL" shows the no-school toast.
        // Both leave isNormal false, so the next onResume reloads. A normal reply builds the
        // adapter, merges local data and starts polling.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Any exception while building or sending the request returns "", which is shown
                // as a server error.
                String result = "";
                try {
                    // 组装操作参数
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey",
                            CreateLoginInfo.GetTokenKey(MainHomeActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("pageIndex", 1);
                    String classifyName = "Children";
                    String action = "getAppFunction";
                    String requestUrl = userInfo.getServerBaseURL()
                            + "/ESEduMobileURL/SysSetting/AppInfo.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            protected void onPostExecute(String result) {
                Log.i("BBBB", "result:" + result);
                super.onPostExecute(result);
                try {
                    if (TextUtils.isEmpty(result)) {
                        isNormal = false;
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else if (result.equals("NO_CORRESPONDING_SCHOOL")) {
                        isNormal = false;
                        handler.sendEmptyMessage(NO_SCHOOL_INFO);
                    } else {
                        isNormal = true;
                        newFncList = Home_Service.getNewHomeList(result);
                        // 去除系统功能数据，把聊天数据放在最前端
                        tmpList = new ArrayList<HomeMsg_Entity>(tempDataList);
                        if (tempDataList.size() > 0) {
                            for (int i = 0; i < tempDataList.size(); i++) {
                                if (tempDataList.get(i).getFunctionType()
                                        .equals("SYS_FUCTION")) {
                                    tmpList.remove(tempDataList.get(i));
                                }
                            }
                            tmpList.addAll(tmpList.size(), newFncList);
                            tempDataList.clear();
                            tempDataList = tmpList;
                        } else {
                            // On the first load the list is empty and simply takes the server
                            // entries.
                            tempDataList.addAll(tempDataList.size(),
                                    newFncList);
                        }
                        isGuest = Fct_Service.isGuest(result);
                        adapterNew = new MainHomeMsg_Adapter(
                                MainHomeActivity.this, tempDataList, "1");
                        // This runs before setAdapter so the first drawn list already contains
                        // saved chats and cached titles.
                        getDataFromDB();
                        listView.setAdapter(adapterNew);
                        // START_THREAD also ends the first-run state that onResume checks.
                        handler.sendEmptyMessage(START_THREAD);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isNormal = false;
                    handler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        }.execute();
    }

    /**
     * Opens the page for a tapped entry. For friend messages it checks payment, opens the chat,
     * and then clears the unread count. For system functions, isWrite means the entry had unread
     * items. In that case lastReadDate is stored in function_state first, and the page opens only
     * if exactly one row was updated. Every function branch resets its c_ and l_ counters to 0, so
     * the next positive count notifies again.
     */
    private void startWitchIntent(String id, String temp_tagName, String type,
                                  String contactID, String contactName, boolean isWrite) {
        // tempId is used only by the system function branches.
        String tempId = FuctionInfo.GetFncId(temp_tagName);
        try {
            if (!TextUtils.isEmpty(type) && type.equals("FRIEND_MSG")) {
                if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                    Toast.makeText(MainHomeActivity.this,
                            "请续费才能使用！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    intent = new Intent(MainHomeActivity.this,
                            SendMsgActivity.class);
                    intent.putExtra("contactID", contactID);
                    intent.putExtra("contactName", contactName);
                    startActivity(intent);
                }
                // The unread count is cleared in the list and in home_friend_msg even when the pay
                // toast blocked the chat.
                for (int i = 0; i < tempDataList.size(); i++) {
                    String tempFriendId = tempDataList.get(i).getFriendID();
                    if (contactID.equals(tempFriendId)) {
                        tempDataList.get(i).setUnReadCount("0");
                        adapterNew.notifyDataSetChanged();
                        clearCount(tempFriendId);
                        break;
                    }
                }
            } else {
                if (isWrite) {
                    cv = new ContentValues();
                    cv.put("lastReadDate", DataProccess.CreateTimeNow());
                    String[] whereArgs = {tempId};
                    int res = db.update("function_state", cv,
                            "_id=?", whereArgs);
                    // With no matching function_state row, the tap resets no counters and opens
                    // nothing.
                    if (res == 1) {
                        if (tempId.equals(FuctionInfo.FUNCTIONS[0][0])) {
                            // 通知公告
                            c_notice = 0;
                            l_notice = 0;
                            intent = new Intent(MainHomeActivity.this,
                                    Main_SchoolNotice_Activity.class);
                            intent.putExtra("isGuest", isGuest);
                            startActivity(intent);
                        }
                        if (tempId.equals(FuctionInfo.FUNCTIONS[0][1])) {
                            // 校园新闻
                            c_news = 0;
                            l_news = 0;
                            intent = new Intent(MainHomeActivity.this,
                                    Main_SchoolNews_Activity.class);
                            intent.putExtra("isGuest", isGuest);
                            startActivity(intent);
                        }
                        if (tempId.equals(FuctionInfo.FUNCTIONS[0][2])) {
                            // 资讯推送
                            c_bulletin = 0;
                            l_bulletin = 0;
                            intent = new Intent(MainHomeActivity.this,
                                    BulletinListActivity.class);
                            intent.putExtra("isGuest", isGuest);
                            startActivity(intent);
                        }
                        if (tempId.equals(FuctionInfo.FUNCTIONS[0][3])) {
                            // 我的留言
                            c_leaveMsg = 0;
                            l_leaveMsg = 0;
                            // Guests and users who must pay are stopped with a toast for this and
                            // the next four functions. The first three functions open for
                            // everyone.
                            if (isGuest) {
                                Toast.makeText(MainHomeActivity.this,
                                        "游客无法使用该功能！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                    Toast.makeText(MainHomeActivity.this,
                                            "请续费才能使用！",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    intent = new Intent(MainHomeActivity.this,
                                            Main_MyLeaveMsgActivity.class);
                                    startActivity(intent);
                                }
                            }
                            // The server-side unread state is cleared even when a toast blocked
                            // the page.
                            String action = "clearUndreadLeaveMsg";
                            String url = userInfo.getServerBaseURL()
                                    + "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
                            ClearMsg(action, url);
                        }
                        if (tempId.equals(FuctionInfo.FUNCTIONS[0][4])) {
                            // 我的建议
                            c_suggest = 0;
                            l_suggest = 0;
                            if (isGuest) {
                                Toast.makeText(MainHomeActivity.this,
                                        "游客无法使用该功能！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                    Toast.makeText(MainHomeActivity.this,
                                            "请续费才能使用！",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    intent = new Intent(MainHomeActivity.this,
                                            MainMySuggest_Activity.class);
                                    startActivity(intent);
                                }
                            }
                            // 调用接口，清空home_msg表未读信息字段
                            String action = "clearUndreadSuggest";
                            String url = userInfo.getServerBaseURL()
                                    + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
                            ClearMsg(action, url);
                        }
                        if (tempId.equals(FuctionInfo.FUNCTIONS[0][5])) {
                            // 我的作业
                            c_homework = 0;
                            l_homework = 0;
                            if (isGuest) {
                                Toast.makeText(MainHomeActivity.this,
                                        "游客无法使用该功能！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                    Toast.makeText(MainHomeActivity.this,
                                            "请续费才能使用！",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    intent = new Intent(MainHomeActivity.this,
                                            Main_HomeWorkManage_Activity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                        if (tempId.equals(FuctionInfo.FUNCTIONS[0][6])) {
                            // 我的提问
                            c_question = 0;
                            l_question = 0;
                            if (isGuest) {
                                Toast.makeText(MainHomeActivity.this,
                                        "游客无法使用该功能！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                    Toast.makeText(MainHomeActivity.this,
                                            "请续费才能使用！",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    intent = new Intent(MainHomeActivity.this,
                                            Main_MyQuestionActivity.class);
                                    startActivity(intent);
                                }
                            }
                            // 调用接口，清空home_msg表未读信息字段
                            String action = "clearUndreadQuestion";
                            String url = userInfo.getServerBaseURL()
                                    + "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
                            ClearMsg(action, url);
                        }
                        if (tempId.equals(FuctionInfo.FUNCTIONS[0][7])) {
                            // 班级通知
                            c_classNotice = 0;
                            l_classNotice = 0;
                            if (isGuest) {
                                Toast.makeText(MainHomeActivity.this,
                                        "游客无法使用该功能！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                    Toast.makeText(MainHomeActivity.this,
                                            "请续费才能使用！",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    // Students (userType "3") go straight to their own class.
                                    // Other roles choose a class first.
                                    if (!TextUtils.isEmpty(userType)
                                            && userType.equals("3")) { // 学生
                                        intent = new Intent(
                                                MainHomeActivity.this,
                                                ClassNotice_Activity.class);
                                        intent.putExtra("classID",
                                                userInfo.getClassID());
                                        startActivity(intent);
                                    } else { // 其他角色
                                        intent = new Intent(
                                                MainHomeActivity.this,
                                                ChooseClassActivity.class);
                                        intent.putExtra("selectedType",
                                                "class_notice");
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Same dispatch without the lastReadDate write, used for entries that had no
                    // unread count.
                    if (tempId.equals(FuctionInfo.FUNCTIONS[0][0])) {
                        // 通知公告
                        c_notice = 0;
                        l_notice = 0;
                        intent = new Intent(MainHomeActivity.this,
                                Main_SchoolNotice_Activity.class);
                        intent.putExtra("isGuest", isGuest);
                        startActivity(intent);
                    }
                    if (tempId.equals(FuctionInfo.FUNCTIONS[0][1])) {
                        // 校园新闻
                        c_news = 0;
                        l_news = 0;
                        intent = new Intent(MainHomeActivity.this,
                                Main_SchoolNews_Activity.class);
                        intent.putExtra("isGuest", isGuest);
                        startActivity(intent);
                    }
                    if (tempId.equals(FuctionInfo.FUNCTIONS[0][2])) {
                        // 资讯推送
                        c_bulletin = 0;
                        l_bulletin = 0;
                        intent = new Intent(MainHomeActivity.this,
                                BulletinListActivity.class);
                        intent.putExtra("isGuest", isGuest);
                        startActivity(intent);
                    }
                    if (tempId.equals(FuctionInfo.FUNCTIONS[0][3])) {
                        // 我的留言
                        c_leaveMsg = 0;
                        l_leaveMsg = 0;
                        if (isGuest) {
                            Toast.makeText(MainHomeActivity.this, "游客无法使用该功能！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                Toast.makeText(MainHomeActivity.this, "请续费才能使用！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                intent = new Intent(MainHomeActivity.this,
                                        Main_MyLeaveMsgActivity.class);
                                startActivity(intent);
                            }
                        }
                        String action = "clearUndreadLeaveMsg";
                        String url = userInfo.getServerBaseURL()
                                + "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
                        ClearMsg(action, url);
                    }
                    if (tempId.equals(FuctionInfo.FUNCTIONS[0][4])) {
                        // 我的建议
                        c_suggest = 0;
                        l_suggest = 0;
                        if (isGuest) {
                            Toast.makeText(MainHomeActivity.this, "游客无法使用该功能！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                Toast.makeText(MainHomeActivity.this, "请续费才能使用！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                intent = new Intent(MainHomeActivity.this,
                                        MainMySuggest_Activity.class);
                                startActivity(intent);
                            }
                        }
                        // 调用接口，清空home_msg表未读信息字段
                        String action = "clearUndreadSuggest";
                        String url = userInfo.getServerBaseURL()
                                + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
                        ClearMsg(action, url);
                    }
                    if (tempId.equals(FuctionInfo.FUNCTIONS[0][5])) {
                        // 我的作业
                        c_homework = 0;
                        l_homework = 0;
                        if (isGuest) {
                            Toast.makeText(MainHomeActivity.this, "游客无法使用该功能！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                Toast.makeText(MainHomeActivity.this, "请续费才能使用！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                intent = new Intent(MainHomeActivity.this,
                                        Main_HomeWorkManage_Activity.class);
                                startActivity(intent);
                            }
                        }
                    }
                    if (tempId.equals(FuctionInfo.FUNCTIONS[0][6])) {
                        // 我的提问
                        c_question = 0;
                        l_question = 0;
                        if (isGuest) {
                            Toast.makeText(MainHomeActivity.this, "游客无法使用该功能！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                Toast.makeText(MainHomeActivity.this, "请续费才能使用！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                intent = new Intent(MainHomeActivity.this,
                                        Main_MyQuestionActivity.class);
                                startActivity(intent);
                            }
                        }
                        // 调用接口，清空home_msg表未读信息字段
                        String action = "clearUndreadQuestion";
                        String url = userInfo.getServerBaseURL()
                                + "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
                        ClearMsg(action, url);
                    }
                    if (tempId.equals(FuctionInfo.FUNCTIONS[0][7])) {
                        // 班级通知
                        c_classNotice = 0;
                        l_classNotice = 0;
                        if (isGuest) {
                            Toast.makeText(MainHomeActivity.this, "游客无法使用该功能！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (UserRight.isUserNeedToPay(userType, isNeedToPay)) {
                                Toast.makeText(MainHomeActivity.this, "请续费才能使用！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (!TextUtils.isEmpty(userType)
                                        && userType.equals("3")) { // 学生
                                    intent = new Intent(MainHomeActivity.this,
                                            ClassNotice_Activity.class);
                                    intent.putExtra("classID",
                                            userInfo.getClassID());
                                    startActivity(intent);
                                } else { // 其他角色
                                    intent = new Intent(MainHomeActivity.this,
                                            ChooseClassActivity.class);
                                    intent.putExtra("selectedType",
                                            "class_notice");
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the unread counts of all entries, skipping empty values and "0". Counts "2", "", "0",
     * "5" give 7. A non-numeric count makes parseInt throw.
     */
    private int getCurrentCount() {
        int count = 0;
        for (int i = 0; i < tempDataList.size(); i++) {
            String tempUnNum = tempDataList.get(i).getUnReadCount().trim();
            if (!TextUtils.isEmpty(tempUnNum) && !tempUnNum.equals("0")) {
                count += Integer.parseInt(tempUnNum);
            }
        }
        return count;
    }

    // 清空服务器后台数据
    private void ClearMsg(final String action, final String url) {
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    // 组装操作参数
                    JSONObject ClientKey = new JSONObject();
                    ClientKey
                            .put("tokenKey",
                                    CreateLoginInfo
                                            .GetTokenKey(MainHomeActivity.this));
                    ClientKey.put("userId", userInfo.getId());
                    ClientKey.put("userName", userInfo.getName());
                    ClientKey.put("loginName", userInfo.getLoginName());
                    String classifyName = "Children";
                    result = NetUtils.PostDataToServer(url, action, ClientKey,
                            classifyName);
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
                        Log.i("CCCC", "清空成功!" + action);
                    } else {
                        Log.i("CCCC", "清空失败!" + action);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Posts a notification for the given tag. Each function uses its own id (11 notice, 22 news,
     * 33 bulletin, 44 to 88 the others, 99 attendance, 999 pay), so a new post replaces the
     * previous one of the same function. Title, ticker and text come from the newMsg fields, which
     * the caller must set first. The post is skipped when isFromNotifi is true, but isHasNewMsg is
     * reset either way.
     */
    private void NotifiBackToApp11(String tags, int notify_id) {
        if (!isFromNotifi) { // 非通知栏进入时才发送通知
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Class<?> cls = MainHomeActivity.class;
            Intent intent;
            if (tags.equals("access")) {
                // User types "3" and "4" see their own attendance records. Other types pick a
                // class first.
                if (!userType.equals("3") && !userType.equals("4")) {
                    cls = ChooseClassActivity.class;
                    intent = new Intent(this, cls);
                    intent.putExtra("selectedType", "io_info");
                } else {
                    cls = IoInfoActivity.class;
                    intent = new Intent(this, cls);
                    intent.putExtra("studentId", userInfo.getId());
                }
            } else if (tags.equals("notice")) {
                cls = Main_SchoolNotice_Activity.class;
                intent = new Intent(this, cls);
            } else if (tags.equals("news")) {
                cls = Main_SchoolNews_Activity.class;
                intent = new Intent(this, cls);
            } else if (tags.equals("bulletin")) {
                cls = BulletinListActivity.class;
                intent = new Intent(this, cls);
            } else {
                // Every other tag, including the empty one, reopens this activity like a launcher
                // tap and brings an existing task forward.
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(this, cls);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            // Every destination receives notifi_msg 999.
            intent.putExtra("notifi_msg", 999);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE); // 设置pendingIntent
            Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26+ shows only notifications of a channel
                manager.createNotificationChannel(new NotificationChannel("home_msg", "首页消息", NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("home_msg");
            }
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setLargeIcon(icon);
            builder.setTicker(newMsgTick);
            builder.setContentTitle(newMsgTitle);
            builder.setContentText(newMsgContent);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            Notification notification = builder.getNotification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Default sound plays on every post.
            notification.defaults |= Notification.DEFAULT_SOUND;
            manager.notify(notify_id, notification); // 通过通知管理器发送通知
        }
        isHasNewMsg = false; // 发送完通知栏消息，重置isHasNewMsg标记
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("KKKK", "Main onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("KKKK", "Main onPause");
        isFirstRunPage = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("KKKK", "Main onResume");
        if (handler == null) {
            Log.i("CCCC", "NULL");
        }
        // isFirstRunPage stays true until the first onPause or START_THREAD, so the resume right
        // after onCreate does nothing while GetHomeFnct is already running. Later resumes redraw
        // the list once it exists. They also reload when the last load failed, an update was
        // flagged, or the list is empty.
        if (!isFirstRunPage) {
            if (adapterNew != null) {
                handler.sendEmptyMessage(REFRESH_UI);
            }
            if (!isNormal || isNeedUpdate || tempDataList == null
                    || tempDataList.size() <= 0) {
                handler.sendEmptyMessage(RELOAD_DATA);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("KKKK", "Main onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("KKKK", "Main onStop");
    }

    @Override
    protected void onDestroy() {
        if (updateChatMsgReceiver != null) {
            try {
                unregisterReceiver(updateChatMsgReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            updateChatMsgReceiver = null;
        }
        if (db != null) {
            db.close();
        }
        super.onDestroy();
        Log.i("KKKK", " MainHome finished!");
    }

    /**
     * For Back, super is not called and false is returned, so Back never reaches onBackPressed. The activity
     * stays alive while the home screen comes forward.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 按下的如果是BACK，回到桌面
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.i("EEEE", "KEYCODE_BACK KEY Pressed!");
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        }
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * 以下是handler消息处理
     */
    @SuppressWarnings("deprecation")
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RELOAD_DATA:
                    GetHomeFnct();
                    break;
                case REFRESH_UI:
                    if (adapterNew != null) {
                        adapterNew.notifyDataSetChanged();
                    }
                    listView.invalidate();
                    break;
                // A userType of "6" or empty never starts HomeMsgService and sets
                // SessionOverdue.isRun to false. Either way the first-run state ends, so onResume
                // may reload from now on.
                case START_THREAD:
                    if (!TextUtils.isEmpty(userType)
                            && !userType.equals("6")) {
                        if (!SessionOverdue.isRun) {
                            SessionOverdue.isRun = true;
                        }
                        if (!isPolling) {
                            isPolling = true;
                            HomeMsgService.startService(MainHomeActivity.this);
                        }
                    } else {
                        SessionOverdue.isRun = false;
                    }
                    isFirstRunPage = false;
                    break;
                case SEND_UPDATE_MSG:
                    intent = new Intent(homeMsgAction);
                    Log.i("KKKK", "mCount:" + getCurrentCount());
                    intent.putExtra(homeMsgTag, "" + getCurrentCount());
                    sendBroadcast(intent);
                    break;
                case SEND_NOTIFICATION:
                    // This only broadcasts the total; the notification itself is posted by
                    // NotifiBackToApp11.
                    if (isHasNewMsg) {
                        Intent intent = new Intent(homeMsgAction);
                        intent.putExtra(homeMsgTag, "" + getCurrentCount());
                        sendBroadcast(intent);
                    }
                    break;
                case SERVER_ERROR:
                    Toast.makeText(MainHomeActivity.this, "服务器错误！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case NO_SCHOOL_INFO:
                    Toast.makeText(MainHomeActivity.this, "未找到对应学校信息！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CANCEL_ALL_NOTIFY:
                    cancelAllNotify();
                    break;
                case CANCEL_SIGNLE_NOTIFY:
                    cancelSigleNotify();
                    break;
                // Message 1 arrives through getHandler() with the polled result in its data
                // bundle.
                case 1: // 初始化首页数据
                    UtilsResult(msg);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Lets other components post messages to this activity, including message 1.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Merges the saved chat rows into tempDataList, then copies cached titles and times onto the
     * system entries. GetHomeFnct calls this before setAdapter, so the first drawn list already
     * includes both.
     */
    private void getDataFromDB() {
        String querySql = "select * from home_friend_msg";
        Cursor cursor = db.rawQuery(querySql, null);
        while (cursor.moveToNext()) {
            String temp_ID = cursor.getString(cursor
                    .getColumnIndex("friendId"));
            String temp_Name = cursor.getString(cursor
                    .getColumnIndex("friendName"));
            String friendPic = cursor.getString(cursor
                    .getColumnIndex("friendPic"));
            String temp_content = cursor.getString(cursor
                    .getColumnIndex("content"));
            String temp_tags = cursor
                    .getString(cursor.getColumnIndex("tags"));
            String temp_unReadCount = cursor.getString(cursor
                    .getColumnIndex("unReadCount"));
            String temp_addDate = cursor.getString(cursor
                    .getColumnIndex("addDate"));
            String temp_functionType = cursor.getString(cursor
                    .getColumnIndex("functionType"));
            boolean isHas = false;
            for (int i = 0; i < tempDataList.size(); i++) {
                String tmpID = tempDataList.get(i).getFriendID().trim();
                // A friend already listed is updated in place, including its unread count from the
                // row. Matching is by trimmed friend id.
                if (tmpID.equals(temp_ID)) {
                    tempDataList.get(i).setFunctionName(temp_Name);
                    tempDataList.get(i).setTitle(temp_content);
                    tempDataList.get(i).setNewTime(temp_addDate);
                    tempDataList.get(i).setUnReadCount(temp_unReadCount);
                    isHas = true;
                    break;
                }
            }
            if (!isHas) {
                HomeMsg_Entity entity = new HomeMsg_Entity("0", temp_Name,
                        temp_content, temp_addDate, temp_unReadCount,
                        "FRIEND_MSG", temp_ID, friendPic, "", false);
                // An unknown friend is inserted at index 3. In a list of 5 entries it becomes the
                // 4th; in a list of 2 it is appended at index 2.
                if (tempDataList.size() >= 3) {
                    tempDataList.add(3, entity);
                } else {
                    tempDataList.add(tempDataList.size(), entity);
                }
            }
        }
        // On the first run cacheList is empty, so system entries keep the titles and times the
        // server sent.
        for (int i = 0; i < tempDataList.size(); i++) {
            String temp_type = tempDataList.get(i).getFunctionType().trim();
            if (temp_type.equals("SYS_FUCTION")) { // 判断是否系统消息类型
                String temp_tag = tempDataList.get(i).getTagName().trim();
                for (int j = 0; j < cacheList.size(); j++) {
                    String cacheTag = cacheList.get(j).getTagName().trim();
                    if (temp_tag.equals(cacheTag)) {
                        tempDataList.get(i)
                                .setTitle(cacheList.get(j).getTitle());
                        tempDataList.get(i).setNewTime(
                                cacheList.get(j).getNewTime());
                        break;
                    }
                }
            }
        }
        Log.i("AAAA", "cursor count:" + cursor.getCount());
        cursor.close();
    }

    /**
     * 将最新好友聊天信息写入数据库
     *
     * @param id
     * @param cvs
     */
    private void update(String id, ContentValues cvs) {
        // Only updates existing rows. When no row has this friendId, nothing is written, and the
        // row count is not checked.
        int res = db.update("home_friend_msg", cvs, "friendId=?",
                new String[]{id});
    }

    /**
     * 删除好友聊天消息
     */
    private void isDel(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainHomeActivity.this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_del);
        builder.setPositiveButton(R.string.config,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        del(id);
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Deletes the database row first, then only the first list entry with this friend id.
     */
    private void del(String id) {
        int res = db.delete("home_friend_msg", "friendId=?",
                new String[]{id});
        for (int i = 0; i < tempDataList.size(); i++) {
            String tempID = tempDataList.get(i).getFriendID();
            if (id.equals(tempID)) {
                tempDataList.remove(i);
                break;
            }
        }
        handler.sendEmptyMessage(REFRESH_UI);
    }

    private void registupdateChatMsg() {
        IntentFilter filter = new IntentFilter(updateChatMsgUI);
        registerAppReceiver(filter);
    }

    /**
     * From API 33 the receiver is registered as not exported, so broadcasts from other apps are
     * not delivered to it. Older releases only have the two-argument form.
     */
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateChatMsgReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateChatMsgReceiver, filter);
        }
    }

    /**
     * Inserts or updates the row keyed by friendId. On update, friendId is removed from cvs, which
     * changes the caller's ContentValues, so the key column is not rewritten.
     */
    private void add(String id, ContentValues cvs) {
        if (isExist(id)) {
            if (cvs.containsKey("friendId")) {
                cvs.remove("friendId");
            }
            int res = db.update("home_friend_msg", cvs, "friendId=?",
                    new String[]{id});
            Log.i("AAAA", "add result:" + res);
        } else {
            long res = db.insert("home_friend_msg", null, cvs);
            Log.i("AAAA", "add result:" + res);
        }

    }

    /**
     * 点击某一好友消息 清空未读消息
     ***/
    private void clearCount(String id) {
        // Only the unReadCount column is changed; all other fields of the row are kept.
        ContentValues cv = new ContentValues();
        cv.put("unReadCount", "0");
        db.update("home_friend_msg", cv, "friendId=?",
                new String[]{id});
    }

    /**
     * 通过朋友id判断本地是否有朋友聊天信息
     *
     * @param id
     * @return
     */
    private boolean isExist(String id) {
        // Returns true as soon as one row with this friendId is found.
        boolean flag = false;
        String querySql = "select * from home_friend_msg"
                + " where friendId=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{id});
        while (cursor.moveToNext()) {
            flag = true;
            break;
        }
        cursor.close();
        return flag;
    }

    /**
     * 以下是广播接收注册、取消注册
     */
    private void registcancelAllNotify() {
        IntentFilter filter = new IntentFilter(cancelAllNotifyAction);
        registerAppReceiver(filter);
    }

    /**
     * Unregistering removes all three registrations of the receiver. After this, no chat updates
     * or cancel broadcasts reach this activity. manager stays null until this instance has posted
     * a notification, and in that case nothing is cancelled.
     */
    private void cancelAllNotify() {
        if (manager != null) {
            manager.cancelAll();
        }
        if (updateChatMsgReceiver != null) {
            unregisterReceiver(updateChatMsgReceiver);
        }
    }

    private void registcancelSingleNotify() {
        IntentFilter filter = new IntentFilter(cancelSignleNotifyAction);
        registerAppReceiver(filter);
    }

    /**
     * This does nothing when this instance has not yet posted any notification.
     */
    private void cancelSigleNotify() {
        Log.i("DDDD", "cancelNotifyID:" + cancelNotifyID);
        if (manager != null) {
            manager.cancel(cancelNotifyID);
        }
    }

    /**
     * Handles message 1, whose data bundle carries the polled home data as "result_value". An
     * empty result is only logged. "NONE_DATA" broadcasts a total of "0" and leaves the list,
     * counters and prefs as they were. Any other result updates the pay state, merges chat
     * messages into the list and home_friend_msg, updates system entries and notifications, checks
     * for a reload and broadcasts the unread total. The whole body is one try, so any failure
     * silently stops the remaining steps.
     */
    private void UtilsResult(Message msg) {
        try {
            Bundle data = msg.getData();
            String result = data.getString("result_value");
            Log.i("AAAA", "home result:" + result);
            if (TextUtils.isEmpty(result)) {
                Log.i("KKKK", "服务器错误");
            } else if (result.equals("NONE_DATA")) {
                Log.i("KKKK", "无数据");
                Intent intent = new Intent(homeMsgAction);
                intent.putExtra(homeMsgTag, "0");
                sendBroadcast(intent);
            } else {
                isGuest = Fct_Service.isGuest(result);
                Log.i("AAAA", "Main Home isGuest:" + isGuest);
                payStatusInfo = new ArrayList<AliPayEntity>();
                payStatusInfo = AliPay_Service.getPayStatus(result);
                // If the pay list is empty, get(0) throws. The catch at the end then skips every
                // step below, including the pay tip broadcast.
                payStatus = payStatusInfo.get(0).getPayStatus().trim();
                isOpenPay = payStatusInfo.get(0).getIsOpenPay().trim();
                expiringDate = payStatusInfo.get(0).getExpiringDate().trim();
                SharedPreferences.Editor shareData = getSharedPreferences(
                        "use_status", MODE_PRIVATE).edit();
                // Pay checks apply only when is_open_pay is the string "true". Otherwise
                // isNeedToPay keeps whatever value it already had.
                if (isOpenPay.equals("true")) { // 是否开通支付功能
                    if (payStatus.equals("needToPay")) {
                        isNeedToPay = true;
                        isGetNewMsgTag = false;
                        SharedPreferences sp = getSharedPreferences(
                                "use_status", MODE_PRIVATE);
                        int lastDay = sp.getInt("last_notify_day", 0);
                        cal = Calendar.getInstance();
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int today = cal.get(Calendar.DAY_OF_MONTH);
                        Log.i("AAAA", "hour:" + hour + ",today:" + today
                                + ",lastDay:" + lastDay);
                        // The reminder is sent only during hour 14 and at most once per day
                        // number. last_notify_day stores the day of the month alone, so it is
                        // compared without month or year.
                        if (hour == 14) {
                            if (lastDay != today) {// 一天之只发送一条通知
                                // This value is saved only by the apply() that follows the pay
                                // fields below.
                                shareData.putInt("last_notify_day", today);
                                newMsgTitle = "请续费才能正常使用！";
                                newMsgTick = "请续费才能正常使用！";
                                newMsgContent = "请续费才能正常使用！";
                                NOTIFICATION_BACK_APP_11_ID = 999;
                                // The empty tag makes NotifiBackToApp11 reopen this activity as a
                                // launcher intent. Id 999 keeps this reminder apart from the
                                // function notifications.
                                NotifiBackToApp11("", 999);
                            }
                        }
                    } else {
                        isGetNewMsgTag = true;
                    }
                } else {
                    isGetNewMsgTag = true;
                }
                shareData.putString("is_open_pay", isOpenPay); // 是否开通支付功能
                shareData.putString("pay_status", payStatus);
                shareData.putString("expiring_date", expiringDate);
                shareData.apply();
                // 更新聊天消息数据并发送到首页
                List<HomeMsg_Entity> tempFriendMsgList = new ArrayList<HomeMsg_Entity>();
                tempFriendMsgList = Home_Service.getFriendMsgList(result);
                for (int i = 0; i < tempFriendMsgList.size(); i++) {
                    String newUserId = tempFriendMsgList.get(i).getFriendID().trim();
                    String newNum = tempFriendMsgList.get(i).getUnReadCount().trim();
                    String newUserName = tempFriendMsgList.get(i).getFunctionName();
                    String newUserPic = tempFriendMsgList.get(i).getFriendPic();
                    String newContent = tempFriendMsgList.get(i).getTitle();
                    String newAddDate = tempFriendMsgList.get(i).getNewTime();
                    int newCount = 0;
                    int shownCount = 0;
                    boolean isHas = false;
                    for (int j = 0; j < tempDataList.size(); j++) {
                        String currentFrientId = tempDataList.get(j).getFriendID().trim();
                        if (newUserId.equals(currentFrientId)) {// 存在人员进行消息叠加
                            isHas = true;
                            String currentNum = tempDataList.get(j).getUnReadCount().trim();
                            // newCount and shownCount start at 0 for every incoming message. They stay 0
                            // when a count is empty or is rejected by CheckTelNumber.isNumeric.
                            if (!TextUtils.isEmpty(newNum) && CheckTelNumber.isNumeric(newNum)) {
                                newCount = Integer.parseInt(newNum);
                            }
                            if (!TextUtils.isEmpty(currentNum) && CheckTelNumber.isNumeric(currentNum)) {
                                shownCount = Integer.parseInt(currentNum);
                            }
                            // The incoming count is added to the count already shown rather than
                            // replacing it. For example, 3 shown plus 2 received gives 5, which is
                            // written to both the list entry and home_friend_msg.
                            int totalNum = newCount + shownCount;
                            tempDataList.get(j).setUnReadCount(totalNum + "");
                            tempDataList.get(j).setTitle(tempFriendMsgList.get(i).getTitle());
                            tempDataList.get(j).setNewTime(tempFriendMsgList.get(i).getNewTime());
                            // friendId is left out so that update() matches on it without
                            // rewriting it.
                            cv = new ContentValues();
                            cv.put("friendName", newUserName);
                            cv.put("friendPic", newUserPic);
                            cv.put("content", newContent);
                            cv.put("unReadCount", totalNum + "");
                            cv.put("addDate", newAddDate);
                            // 更新数据库
                            update(currentFrientId, cv);
                            break;
                        }
                    }
                    if (!isHas) { // 直接添加到显示列表中
                        // New friends go to index 3, or to the end when the list holds fewer than
                        // three entries. This row includes friendId because add() may insert it as
                        // a new row.
                        if (tempDataList.size() >= 3) {
                            tempDataList.add(3, tempFriendMsgList.get(i));
                        } else {
                            tempDataList.add(tempDataList.size(),
                                    tempFriendMsgList.get(i));
                        }
                        cv = new ContentValues();
                        cv.put("friendId", tempFriendMsgList.get(i).getFriendID());
                        cv.put("friendName", tempFriendMsgList.get(i).getFunctionName());
                        cv.put("friendPic", tempFriendMsgList.get(i).getFriendPic());
                        cv.put("content", tempFriendMsgList.get(i).getTitle());
                        cv.put("tags", tempFriendMsgList.get(i).getFunctionType());
                        cv.put("unReadCount", tempFriendMsgList.get(i).getUnReadCount());
                        cv.put("addDate", tempFriendMsgList.get(i).getNewTime());
                        cv.put("functionType", "FRIEND_MSG");
                        // 更新数据库
                        add(tempFriendMsgList.get(i).getFriendID(), cv);
                    }
                    // Any SEND_NOTIFICATION posted here is handled on this same thread only after
                    // UtilsResult returns. It therefore reads isHasNewMsg as left at the end of
                    // the pass, after any NotifiBackToApp11 call has reset it.
                    isHasNewMsg = true;
                    String tmpTitle = tempFriendMsgList.get(i).getTitle().trim();
                    // A title longer than 12 characters is cut: a 15-character message shows its
                    // first 12 characters followed by "...".
                    if (tmpTitle.length() > 12) {
                        tmpTitle = tmpTitle.substring(0, 12) + "...";
                    }
                    newMsgTitle = tmpTitle;
                    newMsgTick = tmpTitle;
                    newMsgContent = tmpTitle;
                    String tmpId = tempFriendMsgList.get(i).getFriendID();
                    if (!TextUtils.isEmpty(tmpId)
                            && CheckTelNumber.isNumeric(tmpId)) {
                        NOTIFICATION_BACK_APP_11_ID = 0;
                    }
                    handler.sendEmptyMessage(SEND_NOTIFICATION);
                }
                // 系统消息的更新
                dataList.clear();
                dataList = Home_Service.getHomeList(result);
                fncStatusList = Home_Service.getFcnStatus(result);
                // FncCount is reset and then counts only the SYS_FUCTION entries in the shown
                // list, before it is passed to ConfigFile.isNeedUpdate.
                FncCount = 0;// 当前页面接口编码总数
                for (int i = 0; i < tempDataList.size(); i++) {
                    String tempType = tempDataList.get(i).getFunctionType()
                            .trim();
                    if (tempType.equals("SYS_FUCTION")) {
                        FncCount++;
                    }
                }
                ConfigFile.ListenFnc(this, fncStatusList);
                SharedPreferences setting = getSharedPreferences("home_data",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                for (int i = 0; i < dataList.size(); i++) {
                    String tempID = dataList.get(i).getId().trim();
                    String tempTime = dataList.get(i).getNewTime().trim();
                    tempTime = dataList.get(i).getNewTime().trim();
                    String tempTitle = dataList.get(i).getTitle().trim();
                    String tempCount = dataList.get(i).getUnReadCount().trim();
                    // Id "9" has no list entry here. Only its saved time and title, its counter
                    // and its notification are updated, and SEND_NOTIFICATION is posted on every
                    // pass.
                    if (tempID.equals("9")) { // 考勤信息
                        if (!TextUtils.isEmpty(tempCount)
                                && CheckTelNumber.isNumeric(tempCount)) {
                            c_access = Integer.parseInt(tempCount);
                        } else {
                            c_access = 0;
                        }
                        editor.putString("access_time", tempTime);
                        editor.putString("access_title", tempTitle);
                        isHasNewMsg = true;
                        newMsgTitle = "考勤信息";
                        newMsgTick = tempTitle;
                        newMsgContent = tempTitle;
                        NOTIFICATION_BACK_APP_11_ID = 99;
                        // The attendance notification fires only when the count rose above the
                        // count last notified. With l_access 2 and a new count of 3, one
                        // notification is posted and l_access becomes 3. A later poll still at 3
                        // posts nothing. No branch in this class resets l_access, so after the
                        // count falls it must pass its old peak before another notification.
                        if (c_access > l_access) {
                            isFromNotifi = false;
                            NotifiBackToApp11("access", 99);
                            l_access = c_access;
                        }
                        handler.sendEmptyMessage(SEND_NOTIFICATION);
                    } else {
                        // Server ids are matched to list entries through FuctionInfo.GetFncId of
                        // each entry's tag name. A server id with no matching entry changes
                        // nothing in the list.
                        for (int j = 0; j < tempDataList.size(); j++) {
                            String myID = FuctionInfo.GetFncId(tempDataList
                                    .get(j).getTagName().trim());
                            if (myID.equals(tempID)) {
                                tempDataList.get(j).setNewTime(tempTime);
                                tempDataList.get(j).setTitle(tempTitle);
                                tempDataList.get(j).setUnReadCount(tempCount);
                                // Only the copy saved to home_data is cut at the first space; the
                                // list entry above already received the full value. A value "aaaa
                                // bbbb" is stored as "aaaa".
                                if (tempTime.contains(" ")) {
                                    tempTime = tempTime.substring(0,
                                            tempTime.indexOf(" "));
                                }
                                if (myID.equals("1")) { // 通知公告
                                    if (!TextUtils.isEmpty(tempCount)
                                            && CheckTelNumber
                                            .isNumeric(tempCount)) {
                                        c_notice = Integer.parseInt(tempCount);
                                    } else {
                                        c_notice = 0;
                                    }
                                    editor.putString("school_notice_time",
                                            tempTime);
                                    editor.putString("school_notice_title",
                                            tempTitle);
                                    isHasNewMsg = true;
                                    newMsgTitle = "通知公告";
                                    newMsgTick = tempTitle;
                                    newMsgContent = tempTitle;
                                    NOTIFICATION_BACK_APP_11_ID = 11;
                                    Log.i("KKKK", "newMsgTitle:" + newMsgTitle);
                                    Log.i("KKKK", "newMsgTick:" + newMsgTick);
                                    Log.i("KKKK", "newMsgContent:"
                                            + tempTitle.toString());
                                    Log.i("KKKK", "NOTIFICATION_ID:"
                                            + NOTIFICATION_BACK_APP_11_ID);
                                    // Same rule as attendance. Opening the notice entry in
                                    // startWitchIntent resets c_notice and l_notice to 0, so the
                                    // next positive count notifies again.
                                    if (c_notice > l_notice) {
                                        isFromNotifi = false;
                                        NotifiBackToApp11("notice", 11);
                                        l_notice = c_notice;
                                    }
                                    break;
                                }
                                if (myID.equals("2")) { // 校园新闻
                                    if (!TextUtils.isEmpty(tempCount)
                                            && CheckTelNumber
                                            .isNumeric(tempCount)) {
                                        c_news = Integer.parseInt(tempCount);
                                    } else {
                                        c_news = 0;
                                    }
                                    editor.putString("school_news_time",
                                            tempTime);
                                    editor.putString("school_news_title",
                                            tempTitle);
                                    isHasNewMsg = true;
                                    newMsgTitle = "新闻动态";
                                    newMsgTick = tempTitle;
                                    newMsgContent = tempTitle;
                                    NOTIFICATION_BACK_APP_11_ID = 22;
                                    if (c_news > l_news) {
                                        isFromNotifi = false;
                                        NotifiBackToApp11("news", 22);
                                        l_news = c_news;
                                    }
                                    break;
                                }
                                if (myID.equals("3")) { // 资讯公告
                                    if (!TextUtils.isEmpty(tempCount)
                                            && CheckTelNumber
                                            .isNumeric(tempCount)) {
                                        c_bulletin = Integer
                                                .parseInt(tempCount);
                                    } else {
                                        c_bulletin = 0;
                                    }
                                    editor.putString("bulletin_time", tempTime);
                                    editor.putString("bulletin_title",
                                            tempTitle);
                                    isHasNewMsg = true;
                                    newMsgTitle = "资讯推送";
                                    newMsgTick = tempTitle;
                                    newMsgContent = tempTitle;
                                    NOTIFICATION_BACK_APP_11_ID = 33;
                                    if (c_bulletin > l_bulletin) {
                                        isFromNotifi = false;
                                        NotifiBackToApp11("bulletin", 33);
                                        l_bulletin = c_bulletin;
                                    }
                                    break;
                                }
                                if (myID.equals("4")) { // 我的留言
                                    if (!TextUtils.isEmpty(tempCount)
                                            && CheckTelNumber
                                            .isNumeric(tempCount)) {
                                        c_leaveMsg = Integer
                                                .parseInt(tempCount);
                                    } else {
                                        c_leaveMsg = 0;
                                    }
                                    editor.putString("leave_msg_time",
                                            tempTime);
                                    editor.putString("leave_msg_title",
                                            tempTitle);
                                    isHasNewMsg = true;
                                    newMsgTitle = "我的留言";
                                    newMsgTick = tempTitle;
                                    newMsgContent = tempTitle;
                                    NOTIFICATION_BACK_APP_11_ID = 44;
                                    if (c_leaveMsg > l_leaveMsg) {
                                        isFromNotifi = false;
                                        NotifiBackToApp11("leavemsg", 44);
                                        l_leaveMsg = c_leaveMsg;
                                    }
                                    break;
                                }
                                if (myID.equals("5")) { // 我的建议
                                    if (!TextUtils.isEmpty(tempCount)
                                            && CheckTelNumber
                                            .isNumeric(tempCount)) {
                                        c_suggest = Integer.parseInt(tempCount);
                                    } else {
                                        c_suggest = 0;
                                    }
                                    editor.putString("suggest_time", tempTime);
                                    editor.putString("suggest_title",
                                            tempTitle);
                                    isHasNewMsg = true;
                                    newMsgTitle = "我的建议";
                                    newMsgTick = tempTitle;
                                    newMsgContent = tempTitle;
                                    NOTIFICATION_BACK_APP_11_ID = 55;
                                    if (c_suggest > l_suggest) {
                                        isFromNotifi = false;
                                        NotifiBackToApp11("suggest", 55);
                                        l_suggest = c_suggest;
                                    }
                                    break;
                                }
                                if (myID.equals("6")) { // 我的作业
                                    if (!TextUtils.isEmpty(tempCount)
                                            && CheckTelNumber
                                            .isNumeric(tempCount)) {
                                        c_homework = Integer
                                                .parseInt(tempCount);
                                    } else {
                                        c_homework = 0;
                                    }
                                    editor.putString("home_work_time",
                                            tempTime);
                                    editor.putString("home_work_title",
                                            tempTitle);
                                    isHasNewMsg = true;
                                    newMsgTitle = "我的作业";
                                    newMsgTick = tempTitle;
                                    newMsgContent = tempTitle;
                                    NOTIFICATION_BACK_APP_11_ID = 66;
                                    if (c_homework > l_homework) {
                                        isFromNotifi = false;
                                        NotifiBackToApp11("homework", 66);
                                        l_homework = c_homework;
                                    }
                                    break;
                                }
                                if (myID.equals("7")) { // 我的提问
                                    if (!TextUtils.isEmpty(tempCount)
                                            && CheckTelNumber
                                            .isNumeric(tempCount)) {
                                        c_question = Integer
                                                .parseInt(tempCount);
                                    } else {
                                        c_question = 0;
                                    }
                                    editor.putString("question_time", tempTime);
                                    editor.putString("question_title",
                                            tempTitle);
                                    isHasNewMsg = true;
                                    newMsgTitle = "我的提问";
                                    newMsgTick = tempTitle;
                                    newMsgContent = tempTitle;
                                    NOTIFICATION_BACK_APP_11_ID = 77;
                                    if (c_question > l_question) {
                                        isFromNotifi = false;
                                        NotifiBackToApp11("question", 77);
                                        l_question = c_question;
                                    }
                                    break;
                                }
                                if (myID.equals("8")) { // 班级通知
                                    if (!TextUtils.isEmpty(tempCount)
                                            && CheckTelNumber
                                            .isNumeric(tempCount)) {
                                        c_classNotice = Integer
                                                .parseInt(tempCount);
                                    } else {
                                        c_classNotice = 0;
                                    }
                                    editor.putString("class_notice_time",
                                            tempTime);
                                    editor.putString("class_notice_title",
                                            tempTitle);
                                    isHasNewMsg = true;
                                    newMsgTitle = "班级通知";
                                    newMsgTick = tempTitle;
                                    newMsgContent = tempTitle;
                                    NOTIFICATION_BACK_APP_11_ID = 88;
                                    if (c_classNotice > l_classNotice) {
                                        isFromNotifi = false;
                                        NotifiBackToApp11("classnotice", 88);
                                        l_classNotice = c_classNotice;
                                    }
                                    break;
                                } else {
                                    handler.sendEmptyMessage(SEND_NOTIFICATION);
                                }
                            }
                        }
                    }
                }
                // 请求更新 数据
                isNeedUpdate = false;
                // ConfigFile.isNeedUpdate receives the SYS_FUCTION count and the last known time,
                // and its "count" and "time" replace both for the next pass. isNeedUpdate turns
                // true only when its flag is "true" and the page has already run once; onResume
                // then reloads. A non-numeric "count" throws, and the catch skips everything after
                // it.
                fncMap = ConfigFile.isNeedUpdate(this, "1", "" + FncCount,
                        newestTime);
                if (fncMap != null && fncMap.containsKey("count")
                        && fncMap.containsKey("time")
                        && fncMap.containsKey("flag")) {
                    newestTime = fncMap.get("time");
                    FncCount = Integer.parseInt(fncMap.get("count"));
                    if (fncMap.get("flag").equals("true") && !isFirstRunPage) {
                        isNeedUpdate = true;
                    } else {
                        isNeedUpdate = false;
                    }
                }
                // 保存最新聊天时间
                String tempTime = Home_Service.getChatTime(result);
                // The apply() below commits every home_data edit made in this pass. An exception
                // anywhere earlier leaves all of them unsaved.
                editor.putString("Current_Friend_Msg_Time", tempTime);
                editor.apply();
                // This needs adapterNew, which is created only by a successful GetHomeFnct.
                adapterNew.notifyDataSetChanged();
                // 广播接收者：继续广播首页消息变更
                int count = getCurrentCount();
                Log.i("KKKK", count + "总数");
                Intent intent = new Intent(homeMsgAction);
                intent.putExtra(homeMsgTag, count + "");
                sendBroadcast(intent);
            }
            // This is sent at most once per activity instance, because isSend is never cleared.
            // The extra is always the string "false", since isSend is still false when it is read.
            if (isNeedToPay && !isSend) {
                intent = new Intent(PAYTIPACTION);
                intent.putExtra(homeMsgTag, "" + isSend);
                sendBroadcast(intent);
                isSend = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
