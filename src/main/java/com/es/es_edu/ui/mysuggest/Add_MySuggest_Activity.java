/*
 * Lets the user find a receiver and send them one message: onCreate wires the views and builds a
 * reply popup, then initData fetches the first page of receivers, which also fills the role
 * spinner once, with a "所有" entry added at the front. Role selection, keyword search, pull-down
 * and pull-up each run an AsyncTask that posts through getServerData and merges the parsed rows
 * into userList. The fields loadCount, firstRecordId, keyWords, selectID and searchFlag are shared
 * by all of these requests and decide which page and filter the server is asked for. Tapping a row
 * stores the receiver and opens the popup, whose Send button calls AddMyMsg. Every outcome is
 * posted as a code to the handler, which shows a toast and, for some codes, closes the page.
 */
package com.es.es_edu.ui.mysuggest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ReceiverAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ReceiverInfo_Entity;
import com.es.es_edu.service.ReceiverInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.NetWorkTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 意见反馈 新增留言页。
 * <p/>
 * 通过下拉列表选择角色或输入关键字查询用户列表，单击选择某一用户后在下方弹出快捷回复界面，
 * <p/>
 * 用户输入完成后发送单条留言。
 */
public class Add_MySuggest_Activity extends Activity implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    /**
     * Message codes read by the handler below; each one produces a toast, and SERVER_ERROR and
     * ADD_SUCCESS also close the page.
     */
    private static final int SERVER_ERROR = 500;
    private static final int GET_RECEIVER_ERROR = 300;
    private static final int SERVER_NONE_DATA = 400;
    private static final int ADD_SUCCESS = 600;
    private static final int ADD_FALSE=700;
    public static final int NO_NEWER_DATA = 800;  //没有更新鲜的数据了
    public static final int NO_MORE_DATA = 900;   //没有更多的数据
    /**
     * Result code passed to setResult by finishThisActivity, so the calling page can tell that
     * this page returned.
     */
    public static final int RESULT_CODE=200;
    private PullToRefreshView mPullToRefreshView; // 刷新控件
    private LayoutInflater inflater; // 获取实例化工具
    private Button btnBack; // 返回按扭
    private Spinner spinnerReceiver; // 角色下拉列表
    private EditText editTxt; // 关键字
    private Button btnSearch; // 搜索按扭
    private ListView listViewReceiver; // 数据列表
    /**
     * Set only by tapping a list row; AddMyMsg refuses to send while this or tempReceiverName is
     * empty.
     */
    private String tempReceiverID = ""; // 临时接收人ID
    private String tempReceiverName = ""; // 临时接收人姓名
    /**
     * Sent with every list request as the number of rows per page.
     */
    private int pageSize = 10; // 一页显示的数量
    private TextView txtSendTo; // 发送对象
    private Button pop_Cancel; // 取消按扭
    private EditText editContent; // 留言内容
    private PopupWindow popWin_Reply; // 回复弹出窗口
    private Button btnSend; // 发送按扭
    private GetUserInfo userInfo; // 用户信息
    private ImageView imgInsertFace; // 插入表情按扭
    private ImageView ImgInsertPhoto; // 插入图片按扭
    private List<ReceiverInfo_Entity> roleList = null; // 存放角色列表
    private List<ReceiverInfo_Entity> userList = null; // 存放用户列表
    private List<ReceiverInfo_Entity> allList = null; // 存放“所有”选项
    private ArrayAdapter<ReceiverInfo_Entity> roleSpinnerAdapter;
    private ReceiverAdapter adapter; // 数据列表Adapter
    /**
     * The spinner reports a selection as soon as its adapter is set; this counter lets that first
     * callback pass without reloading the list.
     */
    private int countFlag = 0;  //用于控制第一次进入时不触发事件
    /**
     * Role id sent as selectedTypeId; empty on the first load, then the id of the chosen spinner
     * entry, with "0" for the added "所有" entry.
     */
    private String selectID = "";
    /**
     * Page index sent as loadCount: 0 for initData, raised by each footer pull, and reset to 0 by
     * a new search or role selection.
     */
    private int loadCount=0; //用于记录点击底部刷新的总次数
    /**
     * Filled by the header refresh from the current top row, so the server can return rows newer
     * than that one; it stays "" until the first pull-down on a non-empty list.
     */
    private String firstRecordId=""; //当前数据列表第一条数据的ID
    private String keyWords="";  //查询关键词
    private int getListViewCount=0; //指定每页要显示的条数
    /**
     * Sent as isSearch. The search button sets it to true and a role selection sets it to false,
     * so later pull-up and pull-down requests repeat whichever mode was used last.
     */
    private boolean searchFlag=false; //是否是按照关键词查询
    /**
     * Created on the UI thread, so the AsyncTask callbacks and background code can post codes here
     * and the toasts run on the main thread; returning false only lets the Handler's own empty
     * handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case SERVER_ERROR:
                    Toast.makeText(Add_MySuggest_Activity.this, "服务器错误！",
                            Toast.LENGTH_SHORT).show();

                    // A server error closes the page without setting a result, so it also ends the
                    // page when a role switch fails.
                    finish();
                    break;

                case SERVER_NONE_DATA:
                    Toast.makeText(Add_MySuggest_Activity.this, "无记录！",
                            Toast.LENGTH_SHORT).show();
                    break;

                case GET_RECEIVER_ERROR:
                    Toast.makeText(Add_MySuggest_Activity.this, "无法获取用户信息！",
                            Toast.LENGTH_SHORT).show();
                    break;

                case ADD_SUCCESS:
                    Toast.makeText(Add_MySuggest_Activity.this, "留言成功！",
                            Toast.LENGTH_SHORT).show();

                    // After a successful send the page closes through finishThisActivity, so the
                    // caller gets RESULT_CODE.
                    finishThisActivity();
                    break;
                case ADD_FALSE:
                    Toast.makeText(Add_MySuggest_Activity.this, "留言失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case NO_MORE_DATA:
                    Toast.makeText(Add_MySuggest_Activity.this, "没有更多的数据了！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case NO_NEWER_DATA:
                    Toast.makeText(Add_MySuggest_Activity.this,"没有更新的数据了！",
                            Toast.LENGTH_SHORT).show();
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_my_suggest);

        // Registers the page with the app-wide activity list held by ExitApplication.
        ExitApplication.getInstance().addActivity(this);

        roleList = new ArrayList<>();
        userList = new ArrayList<>();

        allList = new ArrayList<>();
        // The single "所有" entry with id "0"; initData puts this same object at the front of
        // roleList and later checks for it to tell whether the spinner is already built.
        allList.add(new ReceiverInfo_Entity("0", "所有"));

        userInfo = new GetUserInfo(this); // 获取用户信息

        btnBack = (Button) findViewById(R.id.btnBack);
        spinnerReceiver = (Spinner) findViewById(R.id.spinnerReceiver);
        editTxt = (EditText) findViewById(R.id.editTxt);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        mPullToRefreshView= (PullToRefreshView)findViewById(R.id.pull_refresh_view);
        listViewReceiver = (ListView) findViewById(R.id.listViewReceiver);

        // Starts the first request right away; the popup used by the row-click listener is built
        // further down, which is fine because taps arrive only after onCreate returns.
        initData(); // 填充列表数据，第一次进来默认加载所有用户数据。

        // 返回按扭事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisActivity();
            }
        });

        // 根据关键字搜索事件
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field so that later pull-up and pull-down requests send the same
                // keywords.
                keyWords=editTxt.getText().toString().trim();
                if(TextUtils.isEmpty(keyWords)){
                    // An empty keyword shows "请输入关键字！" as a red error on the field and sends no
                    // request.
                    int ecolor= ContextCompat.getColor(Add_MySuggest_Activity.this,R.color.red);// whatever color you want
                    String estring="请输入关键字！";
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
                    ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
                    editTxt.setError(ssbuilder);
                }else{
                    // Hides the soft keyboard before searching; peekDecorView may return null
                    // before the window exists, hence the check.
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    searchFlag=true;
                    // A new search starts again from page 0.
                    loadCount=0;
                    searchUser();
                }
            }
        });

        getSystemService(Context.INPUT_METHOD_SERVICE);

        // 读取列表项目事件
        listViewReceiver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReceiverInfo_Entity temp = (ReceiverInfo_Entity) parent.getItemAtPosition(position);

                tempReceiverID = temp.getId();
                tempReceiverName = temp.getName();

                // Acts as a toggle: tapping a row while the popup is open closes it, but the
                // tapped row has still replaced the stored receiver.
                if (popWin_Reply.isShowing()) {
                    txtSendTo.setVisibility(View.GONE);
                    popWin_Reply.dismiss();

                } else {
                    editContent.setFocusable(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard so that it is shown while the popup opens for
                    // typing.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    // Shows the popup at the bottom of the window that holds the list; txtSendTo
                    // then names the chosen receiver.
                    popWin_Reply.showAtLocation(listViewReceiver, Gravity.BOTTOM, 0, 0);
                    txtSendTo.setVisibility(View.VISIBLE);
                    txtSendTo.setText("发送给： " + temp.getName());
                }
            }
        });
        // 设置下拉刷新和上拉加载更多的监听器
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // 获取LayoutInflater
        inflater = LayoutInflater.from(this);
        //　实例化回复弹出窗口
        View view = inflater.inflate(R.layout.popwin_reply_dialog, null);
        // The whole popup fades in, and its inner panel slides up from the bottom.
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
        LinearLayout ll_popwin_reply = (LinearLayout) view.findViewById(R.id.del_reply_popwin_ll_popup);
        ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.push_bottom_in_2));

        txtSendTo = (TextView) view.findViewById(R.id.txtSendTo);
        btnSend = (Button) view.findViewById(R.id.btn_send);
        pop_Cancel = (Button) view.findViewById(R.id.pop_btn_cancel);
        imgInsertFace = (ImageView) view.findViewById(R.id.img_insert_face);
        ImgInsertPhoto = (ImageView) view.findViewById(R.id.img_insert_img);
        editContent = (EditText) view.findViewById(R.id.editTxt);

        // Full-screen popup created as not focusable; setFocusable(true) below makes it focusable
        // so its EditText can take keyboard input.
        popWin_Reply = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // Resizes the popup when the keyboard opens, so the input stays visible above it.
        popWin_Reply.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Gives the popup a background, which together with setOutsideTouchable lets outside
        // touches and the back key dismiss it.
        popWin_Reply.setBackgroundDrawable(new BitmapDrawable(null, ""));
        popWin_Reply.setOutsideTouchable(true);
        popWin_Reply.setFocusable(true);

        // However the popup closes (cancel, outside touch or a row tap), the unsent text is
        // cleared, so an old draft never reaches the next receiver.
        popWin_Reply.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!popWin_Reply.isShowing()) {
                    editContent.setText("");
                }
            }
        });

        // 发送事件
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = editContent.getText().toString().trim();

                // Whitespace-only input counts as empty and is not sent.
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(Add_MySuggest_Activity.this, "留言内容不能为空！",
                            Toast.LENGTH_SHORT).show();

                } else {
                    AddMyMsg(value);
                }
            }
        });

        // 取消事件
        pop_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWin_Reply.isShowing()) {
                    popWin_Reply.dismiss();
                }

                // Clears the text even if the popup was already closed.
                editContent.setText("");
            }
        });
    }

    /**
     * 添加留言信息
     *
     * @param content 留言内容
     */
    private void AddMyMsg(final String content) {
        // Both receiver fields must have been set by a row tap; otherwise only the "无法获取用户信息！"
        // toast appears.
        if (TextUtils.isEmpty(tempReceiverID) || TextUtils.isEmpty(tempReceiverName)) {
            handler.sendEmptyMessage(GET_RECEIVER_ERROR);

        } else {
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // Stays "" if building or posting the request throws, and onPostExecute then
                    // reports ADD_FALSE.
                    String result = "";

                    try {
                        JSONObject ClientKey = new JSONObject();
                        String s_titile=content;

                        // The title is the first 10 characters of the message: a 25-character
                        // message gives a 10-character title, while a 6-character message is used
                        // whole.
                        if(s_titile.length()>10){
                            s_titile=s_titile.substring(0,10);
                        }

                        // Sends the sender (from GetUserInfo), the receiver chosen in the list,
                        // the message and the device's local IP in one JSON object.
                        ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Add_MySuggest_Activity.this));
                        ClientKey.put("title",s_titile);
                        ClientKey.put("content", content);
                        ClientKey.put("userID", userInfo.getId());
                        ClientKey.put("userName", userInfo.getName());
                        ClientKey.put("receiverID", tempReceiverID);
                        ClientKey.put("receiverName", tempReceiverName);
                        ClientKey.put("ip", NetWorkTool.getLocalIpAddress());

                        String classifyName = "Children";
                        String action = "addSuggestAction";
                        String addSuggestUrl = userInfo.getServerBaseURL()
                                + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";

                        // URL, action name, JSON body and the "Children" classify name all go to
                        // NetUtils.PostDataToServer, whose reply string is returned as is.
                        result = NetUtils.PostDataToServer(addSuggestUrl, action, ClientKey, classifyName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    // Only the exact reply "success" counts as sent; any other reply, including
                    // "", gives the failure toast and keeps the popup open.
                    if (result.equals("success")) {
                        handler.sendEmptyMessage(ADD_SUCCESS);
                    }else{
                        handler.sendEmptyMessage(ADD_FALSE);
                    }
                }
            }.execute();
        }
    }

    /**
     *　从服务器获取用户数据
     * @param isLoadNew  是否是刷新
     * @return 服务器返回结果
     */
    private String getServerData(String isLoadNew) {
        // Returns "" when building or posting the request throws; each caller treats "" as a
        // server error.
        String result = "";

        try {
            JSONObject ClientKey = new JSONObject();

            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
            ClientKey.put("userId", userInfo.getId());
            // The paging and filter fields are read at call time, so each caller must set
            // loadCount, firstRecordId, keyWords, selectID and searchFlag before calling this.
            ClientKey.put("pageSize", pageSize);
            ClientKey.put("loadCount", loadCount); //当前页数
            ClientKey.put("firstRecordId",firstRecordId); //第一条记录的ID
            // "true" only for the pull-down refresh, which asks for rows newer than firstRecordId;
            // every other caller passes "false".
            ClientKey.put("isLoadNewData",isLoadNew); //是否刷新
            ClientKey.put("getListViewCount",getListViewCount);
            ClientKey.put("keyWords", keyWords); // 查询关键词
            ClientKey.put("selectedTypeId", selectID); //根据所选角色查询列表

            if (searchFlag) {

                ClientKey.put("isSearch", "true");

            } else {

                ClientKey.put("isSearch", "false");
            }

            String classifyName = "Children";
            String action = "getReceiverListInfo";
            String requestUrl = userInfo.getServerBaseURL() +
                    "/ESEduMobileURL/GetReceiverInfo.ashx";

            // The reply is either a marker string ("NONE_DATA" or "NONE_ACTION") or data that
            // ReceiverInfo_Service parses into users and roles.
            result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Runs on the first load and again after each role selection, sending the page and filter
        // fields as they stand.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                return getServerData("false"); // 获取列表数据;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    // Here an empty reply or "NONE_ACTION" becomes SERVER_ERROR, which closes the
                    // page; "NONE_DATA" only shows "无记录！" and leaves the current list as it is.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);

                    } else {
                        if (result.equals("NONE_DATA")) {
                            handler.sendEmptyMessage(SERVER_NONE_DATA);

                        } else if (result.equals("NONE_ACTION")) {
                            handler.sendEmptyMessage(SERVER_ERROR);

                        } else {
                            List<ReceiverInfo_Entity> parsedList = ReceiverInfo_Service.getUserListInfo(result);

                            if (parsedList.size() > 0) {
                                // Replaces the list with the new page, dropping rows loaded
                                // earlier by paging; a new adapter is set for it below.
                                userList = parsedList;

                                // The spinner is built only once: after the first successful load
                                // roleList holds the "所有" object, so later reloads keep the
                                // spinner and its current selection.
                                if (!roleList.contains(allList.get(0))) {
                                    // Roles come from the same reply as the users, and "所有" is put
                                    // in front so that position 0 means all roles.
                                    roleList = ReceiverInfo_Service.getRoleListInfo(result);
                                    roleList.addAll(0, allList);

                                    roleSpinnerAdapter = new ArrayAdapter<ReceiverInfo_Entity>(
                                            Add_MySuggest_Activity.this,
                                            android.R.layout.simple_spinner_item, roleList);

                                    roleSpinnerAdapter.setDropDownViewResource(
                                            android.R.layout.simple_spinner_dropdown_item);

                                    spinnerReceiver.setAdapter(roleSpinnerAdapter);

                                    spinnerReceiver.setOnItemSelectedListener(
                                            new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent,
                                                                           View view, int position, long id) {

                                                    // Skips the spinner's first automatic callback; a
                                                    // real choice resets paging, leaves search mode,
                                                    // clears the keyword box and reloads with the chosen
                                                    // role id.
                                                    if (countFlag != 0) {
                                                        loadCount=0;
                                                        searchFlag=false;
                                                        editTxt.setText("");
                                                        ReceiverInfo_Entity temp = (ReceiverInfo_Entity)
                                                                parent.getItemAtPosition(position);

                                                        String selectedId = temp.getId();

                                                        selectID = "" + selectedId;

                                                        // 获取列表数据
                                                        initData();
                                                    }

                                                    countFlag++;
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }
                                            }
                                    );
                                }
                                adapter = new ReceiverAdapter(Add_MySuggest_Activity.this, userList);
                                listViewReceiver.setAdapter(adapter);
                            } else {
                                // A reply that parses to zero users is shown as "no records" and,
                                // like "NONE_DATA", leaves the list unchanged.
                                handler.sendEmptyMessage(SERVER_NONE_DATA);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing failure here is reported as SERVER_ERROR, which closes the page;
                    // the pull and search handlers below only print the error.
                    handler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        }.execute();
    }

    /**
     * 上拉加载
     * @param view 刷新控件
     */
    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Counts footer pulls since the last reset. It is raised before the request, so
                // the first pull sends loadCount 1 (initData sends 0). A role selection or a
                // search resets it.
                loadCount++;
                return getServerData("false"); //isLoadNewData:false , 是否是刷新
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Stops the footer spinner before the reply is checked, so it also stops when the
                // request failed.
                mPullToRefreshView.onFooterRefreshComplete();
                try {
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);

                    } else {
                        // "NONE_DATA" here means there are no further pages, and loadCount stays
                        // at the page that was just requested.
                        if (result.equals("NONE_DATA")) {
                            handler.sendEmptyMessage(NO_MORE_DATA);

                        } else if (result.equals("NONE_ACTION")) {
                            handler.sendEmptyMessage(SERVER_ERROR);

                        } else {
                            List<ReceiverInfo_Entity> virtualData=new ArrayList<>();
                                virtualData = ReceiverInfo_Service.getUserListInfo(result);
                            if (virtualData.size() <= 0) {
                                handler.sendEmptyMessage(NO_MORE_DATA);

                            } else {
                                // The new page is appended below the rows already shown; an
                                // adapter is made only if none has been set yet.
                                userList.addAll(virtualData);
                                if (adapter == null) {
                                    adapter = new ReceiverAdapter(Add_MySuggest_Activity.this, userList);
                                    listViewReceiver.setAdapter(adapter);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 下拉刷新
     * @param view 刷新控件
     */
    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Uses the current top row as the reference for "newer" rows; with an empty list
                // the previous firstRecordId is sent again.
                if(userList.size()>0){
                    firstRecordId=userList.get(0).getId().toString().trim();
                }
                return getServerData("true"); //isLoadNewData:true , 是否是刷新
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                mPullToRefreshView.onHeaderRefreshComplete();
                try {
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);

                    } else {
                        if (result.equals("NONE_DATA")) {
                            // For a pull-down, "NONE_DATA" means that nothing newer than the top
                            // row exists.
                            handler.sendEmptyMessage(NO_NEWER_DATA);

                        } else if (result.equals("NONE_ACTION")) {
                            handler.sendEmptyMessage(SERVER_ERROR);

                        } else {
                            List<ReceiverInfo_Entity> virtualData=new ArrayList<>();
                                virtualData = ReceiverInfo_Service.getUserListInfo(result);
                            if (virtualData.size() <= 0) {
                                handler.sendEmptyMessage(NO_NEWER_DATA);
                            } else {
                                // Newer rows are inserted above the current ones, keeping the
                                // order the server sent them in.
                                userList.addAll(0,virtualData);
                                if (adapter == null) {
                                    adapter = new ReceiverAdapter(Add_MySuggest_Activity.this, userList);
                                    listViewReceiver.setAdapter(adapter);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     *  根据关键字搜索用户
     */
    private void searchUser() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Search mode is set again inside the task; with loadCount already reset, the
                // request asks for page 0 of the keyword results.
                searchFlag=true;
                return getServerData("false"); //isLoadNewData:false,是否是刷新
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.i("AAAA", "result:" + result);
                try {
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(SERVER_ERROR);

                    } else {
                        if (result.equals("NONE_DATA")) {
                            // An empty search reply empties the list and shows "no records".
                            userList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            handler.sendEmptyMessage(SERVER_NONE_DATA);

                        } else if (result.equals("NONE_ACTION")) {
                            handler.sendEmptyMessage(SERVER_ERROR);

                        } else {
                            // Any non-marker reply replaces the whole list, including when it
                            // parses to zero users, which then leaves the list empty.
                            if(userList.size()>0) {
                                userList.clear();
                            }
                            List<ReceiverInfo_Entity> virtualData=new ArrayList<>();
                                virtualData = ReceiverInfo_Service.getUserListInfo(result);
                            if (virtualData.size() <= 0) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                handler.sendEmptyMessage(SERVER_NONE_DATA);
                            } else {
                                // The list is empty at this point, so inserting at 0 just fills it
                                // with the search results in reply order.
                                userList.addAll(0,virtualData);
                                if (adapter == null) {
                                    adapter = new ReceiverAdapter(Add_MySuggest_Activity.this, userList);
                                    listViewReceiver.setAdapter(adapter);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishThisActivity, so leaving this way also returns
        // RESULT_CODE to the caller.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭本页并返回结果
     */
    private void finishThisActivity(){
        // 将结果返回给上一页
        Intent intent = new Intent();
        // The caller gets this extra and RESULT_CODE whether a message was sent or the user just
        // went back.
        intent.putExtra("result", "seccess");
        setResult(RESULT_CODE, intent);
        finish();
    }

}
