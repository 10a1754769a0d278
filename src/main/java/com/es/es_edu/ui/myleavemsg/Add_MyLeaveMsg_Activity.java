/*
 * Lets the user choose a receiver from a paged, searchable list fetched from the server and post a
 * leave message to that person. onCreate wires the views and starts initData, which loads the list
 * and, on the first reply with rows, builds the role spinner. The spinner, the search button and
 * the pull-to-refresh header and footer each run getServerData on a background AsyncTask. Every
 * call sends the shared paging and filter fields (loadCount, firstRecordId, keyWords, selectID,
 * searchFlag) to the same endpoint. Tapping a row stores the receiver and opens a bottom popup
 * whose send button posts the text through AddMyMsg. Replies are turned into what-codes for a
 * single Handler, which shows toasts and may close the screen.
 */
package com.es.es_edu.ui.myleavemsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ReceiverAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.customview.PullToRefreshView.OnFooterRefreshListener;
import com.es.es_edu.customview.PullToRefreshView.OnHeaderRefreshListener;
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
 * 添加留言信息
 */
public class Add_MyLeaveMsg_Activity extends Activity implements OnHeaderRefreshListener, OnFooterRefreshListener
{
    /**
     * Result code set by finishThisActivity, both after a successful send and when the back key is
     * pressed.
     */
    public static final int RESULT_CODE = 200;

    // 无更新的记录
    public static final int NO_NEWER_DATA = 800;

    // 无更多的记录
    public static final int NO_MORE_DATA = 900;

    /**
     * Private what-codes for the handler. They share one switch with the public 800 and 900 codes,
     * so every value must stay distinct.
     */
    private static final int GET_RECEIVER_ERROR = 300;
    private static final int SERVER_NONE_DATA = 400;
    private static final int SERVER_ERROR = 500;
    private static final int ADD_SUCCESS = 600;
    private static final int ADD_FALSE = 700;

    /** 初始化controls */
    private Button btnBack, btnSend, pop_Cancel, btnSearch;
    /**
     * Role filter for the list. initData puts the entry labelled 所有 at index 0, so that entry is
     * always the first choice.
     */
    private Spinner spinnerReceiver;
    private ListView listViewReceiver;
    private PullToRefreshView mPullToRefreshView;
    private EditText editTxt, editContent;
    private TextView txtSendTo;
    private ImageView imgInsertFace, ImgInsertPhoto;
    /**
     * Bottom popup holding the message box and the send and cancel buttons. It is built once in
     * onCreate and reused for every row tap.
     */
    private PopupWindow popWin_Reply;

    private LayoutInflater inflater;

    private ArrayAdapter<ReceiverInfo_Entity> roleSpinnerAdapter;
    /**
     * Stays null while no load has returned rows. For that reason searchUser and both refresh
     * handlers check it for null and create it before notifying.
     */
    private ReceiverAdapter adapter; // 列表adapter
    /**
     * Supplies the user id and name and the server base URL for every request.
     */
    private GetUserInfo userInfo;

    // 保存回复人的信息
    private String tempReceiverID = "";
    /**
     * Both receiver fields stay empty until a list row is tapped. If either is still empty,
     * AddMyMsg raises GET_RECEIVER_ERROR instead of posting.
     */
    private String tempReceiverName = "";
    // 每页记录的条数
    private int pageSize = 10;
    /**
     * Starts empty, so the first successful initData builds the spinner. After that it holds the
     * allList entry, and the contains check stops the spinner from being built again.
     */
    private List<ReceiverInfo_Entity> roleList = null;
    /**
     * Backing list of the adapter. initData swaps in a new list together with a new adapter;
     * search and the refresh handlers change this list in place so the bound adapter sees the
     * change.
     */
    private List<ReceiverInfo_Entity> userList = null;
    /**
     * One-element list holding the entry with id "0", which is put in front of the parsed roles.
     */
    private List<ReceiverInfo_Entity> allList = null;
    /**
     * Counts spinner selection callbacks. The first callback comes from the spinner's initial
     * selection when its adapter is set, and it is skipped so it does not start a second load.
     */
    private int countFlag = 0;
    /**
     * Id of the role last chosen in the spinner, sent as selectedTypeId. It stays empty until the
     * user changes the selection.
     */
    private String selectID = "";

    // 加载的次数
    private int loadCount = 0;// =0加载初始页 =1加载2页.....

    // 第一条记录的ＩＤ
    private String firstRecordId = "";

    // 当前搜索的关键字
    private String keyWords = "";

    /**
     * Sent with every list request; nothing in this class changes it from 0.
     */
    private int getListViewCount = 0;

    // 是否搜索用户标记
    private boolean searchFlag = false;
    /**
     * Created while the activity is constructed, so it handles messages on the main thread. Every
     * sender here already runs on the UI thread, in onPostExecute or a click listener.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GET_RECEIVER_ERROR:
                    Toast.makeText(Add_MyLeaveMsg_Activity.this, "无法获取用户信息！", Toast.LENGTH_SHORT).show();
                    break;
                case ADD_SUCCESS:
                    Toast.makeText(Add_MyLeaveMsg_Activity.this, "留言成功！", Toast.LENGTH_SHORT).show();
                    // A successful send closes the screen with RESULT_CODE, so the caller can tell
                    // that a message was added.
                    finishThisActivity();
                    break;
                case ADD_FALSE:
                    Toast.makeText(Add_MyLeaveMsg_Activity.this, "留言失败！", Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_ERROR:
                    Toast.makeText(Add_MyLeaveMsg_Activity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                    // An empty or NONE_ACTION reply to the first load, a search or a refresh ends
                    // up here, and the screen closes without setting a result.
                    Add_MyLeaveMsg_Activity.this.finish();
                    break;
                case SERVER_NONE_DATA:
                    Toast.makeText(Add_MyLeaveMsg_Activity.this, "无记录！", Toast.LENGTH_SHORT).show();
                    break;
                case NO_NEWER_DATA:
                    Toast.makeText(Add_MyLeaveMsg_Activity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
                    break;
                case NO_MORE_DATA:
                    Toast.makeText(Add_MyLeaveMsg_Activity.this, "没有更多的数据了！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_my_leave_msg);
        ExitApplication.getInstance().addActivity(this);
        roleList = new ArrayList<ReceiverInfo_Entity>();
        userList = new ArrayList<ReceiverInfo_Entity>();
        allList = new ArrayList<ReceiverInfo_Entity>();
        // Entry with id "0" and the label 所有; initData later puts it at the head of the role
        // spinner.
        allList.add(new ReceiverInfo_Entity("0", "所有"));
        userInfo = new GetUserInfo(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        spinnerReceiver = (Spinner) findViewById(R.id.spinnerReceiver);
        editTxt = (EditText) findViewById(R.id.editTxt);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listViewReceiver = (ListView) findViewById(R.id.listViewReceiver);
        // Starts the first page load at once. Its onPostExecute runs on the main thread, so the
        // setup below is finished before the reply is handled.
        initData();
        btnBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes without setting a result. The hardware back key, handled in onKeyDown,
                // sets RESULT_CODE instead.
                Add_MyLeaveMsg_Activity.this.finish();
            }
        });

        // 先判断关键字是否为空
        btnSearch.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The trimmed text is kept in keyWords. Later footer and header refreshes send the
                // same keyword until a new search replaces it.
                keyWords = editTxt.getText().toString().trim();
                // An empty keyword only shows a red error on the field, and no request is made.
                if (TextUtils.isEmpty(keyWords))
                {
                    int ecolor = getResources().getColor(R.color.red);
                    String estring = "请输入关键字！";
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
                    SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
                    ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
                    editTxt.setError(ssbuilder);
                }
                else
                {
                    // 强制隐藏输入法
                    View view = getWindow().peekDecorView();// 既是一个Activity上的隐藏虚拟键盘的方法
                    if (view != null)
                    {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // While searchFlag is set, getServerData sends isSearch as "true". A spinner
                    // selection clears the flag again.
                    searchFlag = true;
                    // 每次搜索后把加载次数复位
                    loadCount = 0;
                    // loadCount was just reset to 0, so the search result starts from the first
                    // page.
                    searchUser();
                }
            }
        });

        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        listViewReceiver.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The tapped row's id and name become the receiver. This happens even on the
                // branch that only closes the popup.
                ReceiverInfo_Entity temp = (ReceiverInfo_Entity) parent.getItemAtPosition(position);
                tempReceiverID = temp.getId();
                tempReceiverName = temp.getName();

                // A tap while the popup is open just closes it. Otherwise the popup opens at the
                // bottom with the input focused and the soft keyboard toggled on.
                if (popWin_Reply.isShowing())
                {
                    txtSendTo.setVisibility(View.GONE);
                    popWin_Reply.dismiss();
                }
                else
                {
                    getEditFoucs(editContent);
                    editContent.setFocusable(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput shows the keyboard when it is hidden. The popup window then
                    // resizes around it because of SOFT_INPUT_ADJUST_RESIZE.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    popWin_Reply.showAtLocation(listViewReceiver, Gravity.BOTTOM, 0, 0);
                    txtSendTo.setVisibility(View.VISIBLE);
                    // The header line names the chosen receiver. The list tap handler hides it
                    // again when the popup is closed that way.
                    txtSendTo.setText("发送给： " + temp.getName());
                }
            }
        });

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        inflater = LayoutInflater.from(this);
        // The popup layout is inflated without a parent. Its window size comes from the
        // PopupWindow created below.
        View view = inflater.inflate(R.layout.popwin_reply_dialog, null);

        // Both entry animations start once, at build time, not on each later showing of the popup.
        view.startAnimation(
                AnimationUtils.loadAnimation(Add_MyLeaveMsg_Activity.this, R.anim.fade_ins));

        LinearLayout ll_popwin_reply = (LinearLayout) view.findViewById(R.id.del_reply_popwin_ll_popup);
        ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(Add_MyLeaveMsg_Activity.this,
                R.anim.push_bottom_in_2));

        txtSendTo = (TextView) view.findViewById(R.id.txtSendTo);
        btnSend = (Button) view.findViewById(R.id.btn_send);
        pop_Cancel = (Button) view.findViewById(R.id.pop_btn_cancel);
        imgInsertFace = (ImageView) view.findViewById(R.id.img_insert_face);
        ImgInsertPhoto = (ImageView) view.findViewById(R.id.img_insert_img);
        // The message box has the same id as the search field, but it is looked up in the popup
        // view, so the two lookups do not clash.
        editContent = (EditText) view.findViewById(R.id.editTxt);

        // The popup is created non-focusable and made focusable a few lines below, so the EditText
        // inside can receive keyboard input.
        popWin_Reply = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
        popWin_Reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // setOutsideTouchable below relies on the popup having a background drawable before a
        // touch outside can dismiss it.
        popWin_Reply.setBackgroundDrawable(new BitmapDrawable(null, ""));
        popWin_Reply.setOutsideTouchable(true);
        popWin_Reply.setFocusable(true);
        popWin_Reply.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Any dismissal, whether a tap outside, the cancel button or a second row tap,
                // throws away the draft text.
                if (!popWin_Reply.isShowing())
                {
                    editContent.setText("");
                }
            }
        });

        btnSend.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String value = editContent.getText().toString().trim();
                if (TextUtils.isEmpty(value))
                {
                    Toast.makeText(Add_MyLeaveMsg_Activity.this, "留言内容不能为空！", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Only non-blank text is sent. The trimmed value is used both as the content
                    // and as the source of the title.
                    AddMyMsg(value);
                }
            }
        });

        pop_Cancel.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (popWin_Reply.isShowing())
                {
                    popWin_Reply.dismiss();
                }
                // The text is cleared even when the popup was not showing.
                editContent.setText("");
            }
        });
    }

    // 要对EditText获取焦点，首先要先调用setFocusable和FocusableInTouchMode。
    public static void getEditFoucs(EditText editText)
    {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /***
     * 添加我的留言
     */
    private void AddMyMsg(final String content)
    {
        // Both receiver fields must have been set by an earlier row tap; otherwise nothing is sent
        // and only a toast appears.
        if (TextUtils.isEmpty(tempReceiverID) || TextUtils.isEmpty(tempReceiverName))
        {
            handler.sendEmptyMessage(GET_RECEIVER_ERROR);
        }
        else
        {
            AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>()
            {
                @Override
                protected String doInBackground(String... params)
                {
                    String result = "";
                    try
                    {
                        // 标题取内容的前10个字符
                        String s_titile = content;
                        // The title is the first 10 characters of the message. A 25-character
                        // message gets a title of its first 10, while a 7-character one is used
                        // whole.
                        if (content.length() > 10)
                        {
                            s_titile = s_titile.substring(0, 10);
                        }
                        // JSON格式提交数据
                        JSONObject ClientKey = new JSONObject();
                        ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(Add_MyLeaveMsg_Activity.this));
                        ClientKey.put("title", s_titile);
                        ClientKey.put("content", content);
                        ClientKey.put("userID", userInfo.getId());
                        ClientKey.put("userName", userInfo.getName());
                        ClientKey.put("receiverID", tempReceiverID);
                        ClientKey.put("receiverName", tempReceiverName);
                        // Along with the token, sender and receiver, the request carries the
                        // device's local IP address.
                        ClientKey.put("ip", NetWorkTool.getLocalIpAddress());
                        String classifyName = "Children";
                        // 访问Action类型
                        String action = "addMyLeaveMsgAction";
                        // 访问Url
                        String leaveMsgUrl = userInfo.getServerBaseURL()
                                + "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
                        // 访问的参数及结果
                        result = NetUtils.PostDataToServer(leaveMsgUrl, action, ClientKey, classifyName);
                    }
                    catch (Exception e)
                    {
                        // On any exception the result stays "", and onPostExecute reports that as
                        // ADD_FALSE.
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result)
                {
                    super.onPostExecute(result);
                    // Only the exact reply "success" counts as sent. Any other text, including an
                    // empty one, shows a failure toast and leaves the popup open for another try.
                    if (result.equals("success"))
                    {
                        handler.sendEmptyMessage(ADD_SUCCESS);
                    }
                    else
                    {
                        handler.sendEmptyMessage(ADD_FALSE);
                    }
                }
            };
            task.execute();
        }
    }

    // =========================Send data to server======================

    /**
     * 获取服务器端的数据
     * 
     * @param isLoadNew
     *            "true" 加载更新的数据, "false" 否
     * @return 服务器返回的结果
     */
    private String getServerData(String isLoadNew)
    {
        // Called only from doInBackground, so the request runs off the UI thread. It returns ""
        // when building or posting the request throws, and every caller treats that as
        // SERVER_ERROR.
        String result = "";

        try
        {
            // Carries the paging and filter state shared by all list loads. The fields are read at
            // call time, so resets made before a task starts (loadCount, searchFlag, selectID)
            // decide what is asked for.
            JSONObject ClientKey = new JSONObject();
            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
            ClientKey.put("userId", userInfo.getId());
            ClientKey.put("pageSize", pageSize);
            ClientKey.put("loadCount", loadCount);
            ClientKey.put("firstRecordId", firstRecordId);
            ClientKey.put("isLoadNewData", isLoadNew);
            ClientKey.put("getListViewCount", getListViewCount);
            ClientKey.put("keyWords", keyWords);
            ClientKey.put("selectedTypeId", selectID);
            // isSearch is sent as the string "true" or "false", not as a JSON boolean.
            if (searchFlag)
            {
                ClientKey.put("isSearch", "true");
            }
            else
            {
                ClientKey.put("isSearch", "false");
            }
            String classifyName = "Children";
            // 访问Action类型
            String action = "getReceiverListInfo";
            // 访问Url
            String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/GetReceiverInfo.ashx";
            // 访问的参数及结果
            result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Loads the list for the current loadCount and filters, and replaces what is shown. It serves
     * both the first load and every spinner change.
     */
    private void initData()
    {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                // isLoadNewData is "false", the same as for search and footer loads; only the
                // header refresh asks with "true".
                return getServerData("false");
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                try
                {
                    // An empty reply or NONE_ACTION closes the screen through SERVER_ERROR.
                    // NONE_DATA only shows a toast and keeps the old rows.
                    if (TextUtils.isEmpty(result))
                    {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else if (result.equals("NONE_DATA"))
                    {
                        handler.sendEmptyMessage(SERVER_NONE_DATA);
                    }
                    else if (result.equals("NONE_ACTION"))
                    {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else
                    {
                        // When the page has rows, userList is replaced outright and a fresh
                        // adapter is bound, so the previous rows disappear.
                        List<ReceiverInfo_Entity> parsedList = ReceiverInfo_Service.getUserListInfo(result);
                        if (parsedList.size() > 0)
                        {
                            userList = parsedList;

                            // The contains check is false only until the allList entry has been
                            // inserted, so the spinner and its listener are built only once.
                            if (!roleList.contains(allList.get(0)))
                            {
                                // Roles are parsed from the same reply as the users. The 所有 entry
                                // is then put in front, so index 0 always means no role filter.
                                roleList = ReceiverInfo_Service.getRoleListInfo(result);
                                roleList.addAll(0, allList);

                                roleSpinnerAdapter = new ArrayAdapter<ReceiverInfo_Entity>(
                                        Add_MyLeaveMsg_Activity.this, android.R.layout.simple_spinner_item,
                                        roleList);
                                roleSpinnerAdapter
                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerReceiver.setAdapter(roleSpinnerAdapter);

                                spinnerReceiver.setOnItemSelectedListener(new OnItemSelectedListener()
                                {

                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                            long id)
                                    {
                                        // The first callback is only counted. Later selections
                                        // reset paging and search mode and clear the search field
                                        // before reloading.
                                        if (countFlag != 0)
                                        {
                                            // 每次选择后把加载次数复位
                                            loadCount = 0;
                                            searchFlag = false;
                                            editTxt.setText("");
                                            ReceiverInfo_Entity temp = (ReceiverInfo_Entity) parent
                                                    .getItemAtPosition(position);
                                            String selectedId = temp.getId();
                                            // The chosen role id is kept for selectedTypeId in
                                            // every following request, including refreshes and
                                            // searches.
                                            selectID = "" + selectedId;
                                            // Reloads from page 0 with the new role, through the
                                            // same path that first filled the list.
                                            initData();
                                        }
                                        countFlag++;
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent)
                                    {

                                    }
                                });
                            }

                            adapter = new ReceiverAdapter(Add_MyLeaveMsg_Activity.this, userList);
                            listViewReceiver.setAdapter(adapter);
                        }
                        else
                        {
                            // A reply that parses to no users leaves the current list and adapter
                            // as they were.
                            handler.sendEmptyMessage(SERVER_NONE_DATA);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A parsing failure closes the screen, the same as an empty reply.
                    handler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        };
        task.execute();
    }

    /***
     * 搜索用户
     */
    private void searchUser()
    {
        // Runs the search with the current keyWords and the first page, then shows the result in
        // place of the current rows.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                // searchFlag is set again on the worker thread before the request is built, so
                // getServerData always sends isSearch as "true" here.
                searchFlag = true;
                return getServerData("false");
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // The header refresh indicator is stopped even though a search is not started by a
                // pull.
                mPullToRefreshView.onHeaderRefreshComplete();

                try
                {
                    if (TextUtils.isEmpty(result))
                    {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else if (result.equals("NONE_DATA"))
                    {
                        // A search that finds nothing empties the list and reports no records.
                        userList.clear();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        handler.sendEmptyMessage(SERVER_NONE_DATA);
                    }
                    else if (result.equals("NONE_ACTION"))
                    {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else
                    {
                        // The old rows are cleared before parsing, so a reply with no usable rows
                        // leaves an empty list with a no-records toast.
                        if (userList.size() > 0)
                        {
                            userList.clear();
                        }
                        // 返回的数据列表
                        List<ReceiverInfo_Entity> virtualData = new ArrayList<ReceiverInfo_Entity>();
                        virtualData = ReceiverInfo_Service.getUserListInfo(result);
                        if (virtualData.size() <= 0)
                        {
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                            handler.sendEmptyMessage(SERVER_NONE_DATA);
                        }
                        else
                        {
                            // The rows go into the existing list object, so an adapter that was
                            // already bound sees them after notifyDataSetChanged.
                            userList.addAll(0, virtualData);
                            if (adapter == null) {
                                adapter = new ReceiverAdapter(Add_MyLeaveMsg_Activity.this, userList);
                                listViewReceiver.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    @Override
    public void onFooterRefresh(final PullToRefreshView view)
    {
        // Fetches the next page and appends it below the current rows.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                // loadCount is raised before the request. After a reset to 0, the first pull asks
                // for page 1 and the next for page 2.
                loadCount += 1;
                return getServerData("false");
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                mPullToRefreshView.onFooterRefreshComplete();

                try
                {
                    if (TextUtils.isEmpty(result))
                    {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else if (result.equals("NONE_DATA"))
                    {
                        // NONE_DATA here means the end of the list, so only a toast is shown. The
                        // raised loadCount is not undone.
                        handler.sendEmptyMessage(NO_MORE_DATA);
                    }
                    else if (result.equals("NONE_ACTION"))
                    {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else
                    {
                        List<ReceiverInfo_Entity> virtualData = new ArrayList<ReceiverInfo_Entity>();
                        virtualData = ReceiverInfo_Service.getUserListInfo(result);
                        if (virtualData.size() <= 0)
                        {
                            handler.sendEmptyMessage(NO_MORE_DATA);
                        }
                        else
                        {
                            // New rows are added at the end, after all rows already shown.
                            userList.addAll(virtualData);
                            if (adapter == null) {
                                adapter = new ReceiverAdapter(Add_MyLeaveMsg_Activity.this, userList);
                                listViewReceiver.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view)
    {
        // Fetches rows newer than the current top row and adds them at the front of the list.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                // 获取第一条记录的ID
                if (userList.size() > 0)
                {
                    // The top row's id is sent as firstRecordId. With an empty list, the last
                    // stored value is sent again, which is "" if no earlier header refresh set
                    // one.
                    firstRecordId = userList.get(0).getId().toString().trim();
                }
                // "true" is the only place isLoadNewData is set this way; together with
                // firstRecordId it tells this request apart from page loads.
                return getServerData("true");
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                mPullToRefreshView.onHeaderRefreshComplete();

                try
                {
                    if (TextUtils.isEmpty(result))
                    {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else if (result.equals("NONE_DATA"))
                    {
                        handler.sendEmptyMessage(NO_NEWER_DATA);
                    }
                    else if (result.equals("NONE_ACTION"))
                    {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else
                    {
                        // 返回的数据列表
                        List<ReceiverInfo_Entity> virtualData = new ArrayList<ReceiverInfo_Entity>();
                        virtualData = ReceiverInfo_Service.getUserListInfo(result);
                        if (virtualData.size() <= 0)
                        {
                            handler.sendEmptyMessage(NO_NEWER_DATA);
                        }
                        else
                        {
                            // Newer rows go in front, in the order the server returned them, above
                            // the existing ones.
                            userList.addAll(0, virtualData);
                            if (adapter == null) {
                                adapter = new ReceiverAdapter(Add_MyLeaveMsg_Activity.this, userList);
                                listViewReceiver.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    /**
     * 关闭当前Activity
     */
    private void finishThisActivity()
    {
        // Returns RESULT_CODE with a "result" extra to the calling activity, then closes the
        // screen.
        Intent intent = new Intent();
        intent.putExtra("result", "seccess");
        setResult(RESULT_CODE, intent);
        Add_MyLeaveMsg_Activity.this.finish();
    }

    /** 重写返回功能 * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key always closes the screen through finishThisActivity and returns false, so
        // the key is reported as not handled. Other keys get the default handling.
        boolean flag = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            finishThisActivity();
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
