/*
 * Shows the signed-in user's sent suggestions in a pull-to-refresh list, loading each page by
 * posting a JSON request to one server handler and turning the reply into Suggest_Entity rows.
 * Network work runs in AsyncTasks, and their callbacks post Message codes to a single main-thread
 * Handler, which shows toasts, reloads the list, opens the reply popup or asks before deleting.
 * All loads share dataList, adapter, loadCount and getListViewCount, so a full reload, a footer
 * append and a header prepend each read the paging state the others left behind. Replying needs
 * suggestTemp set by a SHOW_POPUP_WIN message before the popup's send button does anything.
 */
package com.es.es_edu.ui.mysuggest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.es.es_edu.adapter.MySendSuggestAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Suggest_Entity;
import com.es.es_edu.service.MySuggest_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.NetWorkTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Header refresh puts newer items at the front of dataList and footer refresh appends the next
 * page, and both share the list and adapter that initData builds.
 */
public class MainSendMySuggest_Activity extends Activity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    // NONE_DATA:无数据
    // NO_MORE_DATA:没有更多数据
    // SERVER_ERROR:服务器异常判断,用于监听服务器是否发送错误。
    private static final int SERVER_ERROR = 500;
    private static final int NONE_DATA = 400;
    private static final int NO_MORE_DATA = 300;
    /**
     * All of these are Message.what codes for handler. The refresh tasks send 0 on a successful
     * parse, which matches no case and so does nothing.
     */
    private static final int LOAD_DATA_FINISH = 100;
    // 弹出回复框和删除MSG
    public static final int SHOW_POPUP_WIN = 1;
    /**
     * These are never sent from inside this class. SHOW_POPUP_WIN expects obj to be a
     * Suggest_Entity, and DEL_DATA expects an id whose toString() is trimmed and passed to
     * configDel.
     */
    public static final int DEL_DATA = 6;
    private static final int DEL_COMMENT = 2;
    private static final int REPLY_EMPTY_MSG = 3;
    private static final int REPLY_MSG_SUCCESS = 4;
    private static final int REPLY_MSG_FALSE = 5;
    /**
     * These two codes are shared by suggestion deletion (delData) and reply deletion (delReply),
     * so both paths show the same toasts and reload the same way.
     */
    private static final int DEL_REPLY_SUCCESS = 800;
    private static final int DEL_REPLY_FALSE = 700;
    private static final int NO_NEWER_DATA = 600;

    /**
     * initData replaces this with a freshly parsed list and then builds a new adapter on it. The
     * refresh tasks change the same instance in place with addAll, so the adapter sees those
     * changes after notifyDataSetChanged.
     */
    private List<Suggest_Entity> dataList = new ArrayList<Suggest_Entity>();
    private ListView mListView;
    private MySendSuggestAdapter adapter;
    private PullToRefreshView mPullToRefreshView;

    /**
     * Source of the user id, login name and server base URL used in every request here.
     */
    private GetUserInfo userInfo;

    // pageSize:控制ListView的每一次加载的条数
    private int pageSize = 10;
    // requestServerString:getServerData函数中，获取数据返回的字符串
    String requestServerString;
    /**
     * Anchor view for the reply popup. It must be non-null when SHOW_POPUP_WIN arrives, because
     * showAtLocation uses it as the parent.
     */
    public static View tempView;
    String requestUrl;
    /**
     * Only initData's callback writes this, and it always sets it to true before sending any
     * message, so LOAD_DATA_FINISH is ignored after the first load.
     */
    boolean flag = false;
    // loadAllDatafinish:控制服务器中的数据是否全部加载完毕。
    boolean loadAllDatafinish = false;

    private Button btnBack, btnAdd;
    // loadCount:控制第几次加载更多数据
    private int loadCount = 0;
    private int listViewCount = 0;
    // getListViewCount:从添加页面返回时，记录之前ListView的条数
    private int getListViewCount = 0;
    // 获得登录用户的登录名
    private String loginName = "";

    private LayoutInflater inflater;
    // 弹框与回复控件
    private PopupWindow popWin_Reply;
    private EditText editContent;
    private Button btnSend, pop_Cancel;
    private ImageView imgInsertFace, ImgInsertPhoto;
    /**
     * The suggestion being replied to. SHOW_POPUP_WIN sets it, and the send button reads it.
     * Sending does nothing while it is null.
     */
    private Suggest_Entity suggestTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主页面的content内容
        setContentView(R.layout.activity_main_my_suggest_list);
        // 初始化可退出的变量
        ExitApplication.getInstance().addActivity(this);

        userInfo = new GetUserInfo(this);
        // When the login name is empty, initData never sends a request and the list stays empty.
        loginName = userInfo.getLoginName();
        // initUI must run before initData, because the load callback calls setAdapter on
        // mListView, and the handler's cases use the popup views that initUI creates.
        initUI();
        // 初始化数据listview里面的数据
        initData();
    }

    /**
     * Posted to from the AsyncTask callbacks and given to every MySendSuggestAdapter this class
     * builds. Each case turns one result code into UI work.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    // A LOAD_DATA_FINISH that arrives while flag is still false skips the return
                    // and runs the NONE_DATA branch below.
                    if (flag) {
                        return;
                    }
                    // 未加载完成时按无记录处理
                case NONE_DATA:
                    // Emptying the list only when it has rows avoids calling notifyDataSetChanged
                    // on an adapter that may still be null before the first load.
                    if (dataList.size() > 0) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(MainSendMySuggest_Activity.this, "无记录！", Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_ERROR:
                    Toast.makeText(MainSendMySuggest_Activity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                    // A server error closes the whole screen, not just the current request.
                    finish();
                    break;
                case NO_MORE_DATA:
                    // Once set, footer refreshes stop raising loadCount, so later pulls ask for
                    // the same page again.
                    loadAllDatafinish = true;
                    Toast.makeText(MainSendMySuggest_Activity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                    break;
                case NO_NEWER_DATA:
                    Toast.makeText(MainSendMySuggest_Activity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
                    break;
                // Code 8 carries a reply id in obj. It is trimmed and sent to the delete-reply
                // request.
                case 8:
                    // 删除回复
                    String mcommentId = msg.obj.toString().trim();
                    delReply(mcommentId);
                    break;

                case DEL_DATA:
                    String mId = msg.obj.toString().trim();
                    configDel(mId);
                    break;
                case SHOW_POPUP_WIN:
                    suggestTemp = null;
                    // 此时传过来是suggest对象
                    suggestTemp = (Suggest_Entity) msg.obj;
                    // The same message toggles the popup: if it is already showing it only closes,
                    // though suggestTemp has already been replaced.
                    if (popWin_Reply.isShowing()) {
                        popWin_Reply.dismiss();
                    } else {
                        popWin_Reply.showAtLocation(tempView, Gravity.BOTTOM, 0, 0);
                        editContent.setFocusable(true);
                        InputMethodManager imm = (InputMethodManager) MainSendMySuggest_Activity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED opens the soft keyboard at once so the user can type into
                        // editContent without tapping it.
                        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                    }
                    break;
                case REPLY_EMPTY_MSG:
                    Toast.makeText(MainSendMySuggest_Activity.this, "回复内容不能为空！", Toast.LENGTH_SHORT).show();
                    break;
                case REPLY_MSG_SUCCESS:
                    Toast.makeText(MainSendMySuggest_Activity.this, "回复成功！", Toast.LENGTH_SHORT).show();
                    // This blocks the main thread for 100 ms before the reload starts.
                    SystemClock.sleep(100);
                    // 回复成功之后，更新数据。
                    getListViewCount = adapter.getCount();
                    initData();
                    // initData is asynchronous, so this notifies the old adapter right away. The
                    // reloaded rows appear later, when the callback installs a new adapter.
                    adapter.notifyDataSetChanged();
                    break;
                case REPLY_MSG_FALSE:
                    Toast.makeText(MainSendMySuggest_Activity.this, "回复失败！", Toast.LENGTH_SHORT).show();
                    break;
                case DEL_REPLY_FALSE:
                    Toast.makeText(MainSendMySuggest_Activity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                    break;
                case DEL_REPLY_SUCCESS:
                    Toast.makeText(MainSendMySuggest_Activity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                    // 删除成功。
                    getListViewCount = adapter.getCount();
                    initData();
                    break;
            }
        }
    };

    // 弹出对话框，确定是否删除此条
    private void configDel(final String mId) {
        // Deletion goes ahead only through the positive button. Cancel just closes the dialog and
        // sends nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainSendMySuggest_Activity.this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_del);

        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delData(mId);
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

    /**
     * Posts a delete-suggestion request and reports it through the reply-delete codes, so success
     * reloads the list the same way as deleting a reply.
     */
    protected void delData(final String mId) {
        new AsyncTask<String, Integer, String>() {
            String result = "";

            protected String doInBackground(String... params) {

                // With an empty id no request is made and result stays "". onPostExecute then also
                // sees the empty result and sends SERVER_ERROR.
                if (TextUtils.isEmpty(mId)) {
                    // 服务器错误
                    handler.sendEmptyMessage(SERVER_ERROR);
                } else {
                    try {
                        JSONObject ClientKey = new JSONObject();
                        // 统一验证码
                        ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MainSendMySuggest_Activity.this));
                        // 操作者ID
                        ClientKey.put("userId", userInfo.getId());
                        // 登录名
                        ClientKey.put("loginName", userInfo.getLoginName());
                        // 操作类型
                        ClientKey.put("operation", "del");
                        // 删除的ID
                        ClientKey.put("delId", mId);

                        // The classify name, action and handler path are what
                        // NetUtils.PostDataToServer sends along with the JSON body. The server
                        // tells the operations apart by the action.
                        String classifyName = "Children";
                        String action = "delMySuggestAction";
                        String requestUrl = userInfo.getServerBaseURL()
                                + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
                        result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // An empty reply, including one left empty by an exception in the background,
                    // is treated as a server error, which closes the activity.
                    if (TextUtils.isEmpty(result)) {
                        // 服务器错误
                        handler.sendEmptyMessage(SERVER_ERROR);
                    } else {
                        // Only the exact string "success" counts as deleted. Any other text shows
                        // the failure toast.
                        if (result.equals("success")) {
                            handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(DEL_REPLY_FALSE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Looks up the views, builds the reply popup once so it can be reused for every reply, and
     * wires the refresh and button listeners.
     */
    private void initUI() {
        // Important：使使用PullToRefreshView
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.suggest_list_pull_refresh_view);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnAdd = (Button) findViewById(R.id.addBtn);

        // Important:引用ListView
        mListView = (ListView) findViewById(R.id.suggest_list_listView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items whose id is empty only show a toast. Clicking any other item does nothing
                // here.
                Suggest_Entity temp = (Suggest_Entity) parent.getItemAtPosition(position);
                String tempID = temp.getId();
                // ID为空时提示获取数据失败
                if (TextUtils.isEmpty(tempID)) {
                    Toast.makeText(MainSendMySuggest_Activity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 初始化弹出框中的信息
        inflater = LayoutInflater.from(this);
        // The popup view is inflated with a null parent because PopupWindow hosts it. The fade and
        // slide animations start here, before the popup is first shown.
        View view = inflater.inflate(R.layout.popwin_reply_dialog, null);
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_ins));
        // 弹出对话框的LinearLayout控件
        LinearLayout ll_popwin_reply = (LinearLayout) view.findViewById(R.id.del_reply_popwin_ll_popup);
        ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in_2));

        // 引用弹出对话框中的控件
        btnSend = (Button) view.findViewById(R.id.btn_send);
        pop_Cancel = (Button) view.findViewById(R.id.pop_btn_cancel);
        imgInsertFace = (ImageView) view.findViewById(R.id.img_insert_face);
        ImgInsertPhoto = (ImageView) view.findViewById(R.id.img_insert_img);
        editContent = (EditText) view.findViewById(R.id.editTxt);

        // 实例弹出回复框
        popWin_Reply = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, false);
        // 设置虚键盘的弹出方式
        popWin_Reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 当弹窗时，背景设为一个空的图片
        popWin_Reply.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // 设置点击或者触屏PopupWindow以外的区域，关闭PopupWindow
        popWin_Reply.setOutsideTouchable(true);
        // 设置PopupWindow可以获得焦点
        popWin_Reply.setFocusable(true);
        // Clears the draft each time the popup closes, whether by outside touch, cancel or after
        // sending.
        popWin_Reply.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (!popWin_Reply.isShowing()) {
                    editContent.setText("");
                }
            }
        });

        // 弹出框的按钮
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty and triggers
                // REPLY_EMPTY_MSG instead of a request.
                String mValue = editContent.getText().toString().trim();
                if (suggestTemp != null) {
                    if (TextUtils.isEmpty(mValue)) {
                        handler.sendEmptyMessage(REPLY_EMPTY_MSG);
                    } else {
                        replyMSG(suggestTemp, mValue);
                    }
                }
            }
        });

        // Clears the text even if the popup was already closed, so no stale draft is left.
        pop_Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (popWin_Reply.isShowing()) {
                    popWin_Reply.dismiss();
                }
                editContent.setText("");
            }
        });

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    // 回复留言
    private void replyMSG(final Suggest_Entity suggest_Temp, final String respondContent) {
        // Posts a reply to the chosen suggestion. The server learns the suggestion, its author as
        // receiver and the sender's local IP from the JSON fields.
        new AsyncTask<String, Integer, String>() {
            String result = "";

            @Override
            protected String doInBackground(String... params) {
                try {
                    // All four values come from the entity captured when the popup was opened, not
                    // from any later selection.
                    String id = suggest_Temp.getId();
                    String title = suggest_Temp.getTitle();
                    String userID = suggest_Temp.getUserId();
                    String receiverID = suggest_Temp.getAddUserId();

                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MainSendMySuggest_Activity.this));
                    ClientKey.put("id", id);
                    ClientKey.put("title", title);
                    ClientKey.put("respondContent", respondContent);
                    ClientKey.put("userID", userID);
                    ClientKey.put("receiverId", receiverID);
                    ClientKey.put("ip", NetWorkTool.getLocalIpAddress());

                    String classifyName = "Children";
                    String action = "replySuggestAction";
                    String addSuggestUrl = userInfo.getServerBaseURL()
                            + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
                    result = NetUtils.PostDataToServer(addSuggestUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // The popup closes and the text clears before the result is checked, so a
                    // failed reply also discards what was typed.
                    popWin_Reply.dismiss();
                    editContent.setText("");
                    // An empty result from a failed request is not "success", so it shows the
                    // reply-failed toast.
                    if (result.equals("success")) {
                        handler.sendEmptyMessage(REPLY_MSG_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(REPLY_MSG_FALSE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    // 删除回复
    private void delReply(final String selectID) {
        // Deletes a single reply by id. The user id is sent as well, and success or failure goes
        // through the shared delete codes.
        new AsyncTask<String, Integer, String>() {
            String result = "";

            protected String doInBackground(String... params) {
                try {
                    JSONObject ClientKey = new JSONObject();
                    // 统一验证码
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MainSendMySuggest_Activity.this));
                    // 删除的ID
                    ClientKey.put("mId", selectID);
                    // 用户ID
                    ClientKey.put("userId", userInfo.getId());

                    String classifyName = "Children";
                    String action = "delReplyMySuggestAction";
                    String delSuggetUrl = userInfo.getServerBaseURL()
                            + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
                    result = NetUtils.PostDataToServer(delSuggetUrl, action, ClientKey, classifyName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // No try block here, unlike the other callbacks. Any result other than exactly
                // "success" is reported as a failure.
                if (result.equals("success")) {
                    handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
                } else {
                    handler.sendEmptyMessage(DEL_REPLY_FALSE);
                }
            }
        }.execute();
    }

    /**
     * Reloads the list after a suggestion was added in Add_MySuggest_Activity, provided it
     * reported the expected result string.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one passed to startActivityForResult in onClick. Results from
        // any other request are ignored.
        if (requestCode == 1 && resultCode == Add_MySuggest_Activity.RESULT_CODE) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            // The string is compared exactly as written. Any other value leaves the list as it is.
            if (result.equals("seccess")) {
                if (adapter != null) {
                    // One is added for the new suggestion. For example, 10 visible rows become a
                    // request for 11, so the reload includes the new item.
                    getListViewCount = adapter.getCount() + 1;
                }
                initData();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity is finished and the event still goes on to super, which handles back as
        // well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 按下返回键时，直接finish本Activity
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 获取数据
    private void initData() {
        // Reloads the whole list. It always sends isLoadNewData "false" with whatever loadCount
        // footer refreshes have reached, since that count is not reset here.
        if (!TextUtils.isEmpty(loginName)) {
            new AsyncTask<String, Integer, String>() {

                protected String doInBackground(String... params) {
                    return getServerData("false");
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        // The empty and NONE_DATA cases set flag before sending, so the handler
                        // sees the updated value.
                        if (TextUtils.isEmpty(result)) {
                            flag = true;
                            handler.sendEmptyMessage(SERVER_ERROR);
                        } else if (result.equals("NONE_DATA")) {
                            // 服务器返回无数据NONE_DATA
                            flag = true;
                            handler.sendEmptyMessage(NONE_DATA);
                        } else {
                            // 这里进行数据处理
                            dataList = MySuggest_Service.MySuggestService(result);
                            adapter = new MySendSuggestAdapter(MainSendMySuggest_Activity.this, dataList, handler,
                                    userInfo.getServerBaseURL(), userInfo.getId());
                            mListView.setAdapter(adapter);
                            flag = true;
                            handler.sendEmptyMessage(LOAD_DATA_FINISH);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A parse failure is treated like a network error and closes the activity.
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                }
            }.execute();
        }
    }

    /*
     * 函数:getServerData() 函数说明: 向服务器请求列表数据，返回服务器返回的字符串。
     * 参数说明：isLoadNewData:代表是否加载新数据或者加载更多数据。true:表示加载新数据，其他表示加载更多数据。
     */
    private String getServerData(String isLoadNewData) {
        // Runs on a background thread. It builds the list request from the current paging state
        // and returns the raw reply text, or "" if building or sending the request throws.
        try {
            String firstRecordId = "";
            // The id of the current first row lets the server know what the client already holds.
            // It is sent as "" while the list is empty.
            if (dataList.size() > 0) {
                firstRecordId = dataList.get(0).getId();
            }
            JSONObject ClientKey = new JSONObject();
            // 统一验证码
            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
            // 获得用户ID
            ClientKey.put("userId", userInfo.getId());
            // 登录名
            ClientKey.put("loginName", loginName);
            // pageSzie
            ClientKey.put("pageSize", pageSize);
            // loadCount
            ClientKey.put("loadCount", loadCount);
            // 第一条数据的ID
            ClientKey.put("firstRecordId", firstRecordId);
            // 是否加载新数据
            ClientKey.put("isLoadNewData", isLoadNewData);
            // 第几次页面跳转
            ClientKey.put("getListViewCount", getListViewCount);
            // 获取消息的方式
            ClientKey.put("getMethod", "send");

            String classifyName = "Children";
            String action = "getMySuggestListInfo";

            // Every call writes requestUrl and requestServerString, which are fields shared across
            // the loading tasks.
            requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
            // 返回来的值
            requestServerString = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
            // Reset only after a request that did not throw, so a page-count hint is used once. If
            // the request throws, the hint stays for the next call.
            getListViewCount = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            requestServerString = "";
        }
        // Returns the field, not a local. If the request throws, the field is cleared and the
        // caller gets an empty string.
        return requestServerString;
    }

    /**
     * PullToRefreshView的方法 1.Important:上拉加载更多数据
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Loads the next page and appends it after the existing rows.
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                // loadCount counts the pages requested. After NO_MORE_DATA it stops increasing, so
                // repeated pulls send the same value.
                if (!loadAllDatafinish) {
                    loadCount++;
                }
                String result = "";
                try {
                    result = getServerData("false");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            };

            @Override
            protected void onPostExecute(String result) {
                // Stays 0 after a successful parse. The handler has no case for 0, so no toast is
                // shown.
                int resultState = 0;
                List<Suggest_Entity> virtualData = new ArrayList<Suggest_Entity>();
                if (TextUtils.isEmpty(result)) {
                    resultState = SERVER_ERROR;
                } else if (result.equals("NONE_DATA")) {
                    resultState = NO_MORE_DATA;
                } else {
                    try {
                        // 对返回的结果进行操作
                        virtualData = MySuggest_Service.MySuggestService(result);
                        // Appends in place, so the current adapter only needs
                        // notifyDataSetChanged, unless none exists yet and one is created on
                        // dataList.
                        dataList.addAll(virtualData);
                        if (adapter == null) {
                            adapter = new MySendSuggestAdapter(MainSendMySuggest_Activity.this, dataList, handler, userInfo.getServerBaseURL(), userInfo.getId());
                            mListView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The footer spinner stops on every path, including errors, before the status
                // message is sent.
                mPullToRefreshView.onFooterRefreshComplete();
                handler.sendEmptyMessage(resultState);
                super.onPostExecute(result);
            };
        }.execute();
    }

    /**
     * PullToRefreshView的方法 2.Important:下拉刷新获取更新的数据
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Asks for rows newer than the current first row, using isLoadNewData "true", and adds
        // them to the top of the list.
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    result = getServerData("true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            };

            @Override
            protected void onPostExecute(String result) {
                int resultState = 0;
                List<Suggest_Entity> virtualData = new ArrayList<Suggest_Entity>();
                if (TextUtils.isEmpty(result)) {
                    resultState = SERVER_ERROR;
                } else if (result.equals("NONE_DATA")) {
                    // For a header pull, NONE_DATA only means nothing is newer, so it shows a
                    // toast and does not set loadAllDatafinish.
                    resultState = NO_NEWER_DATA;
                } else {
                    try {
                        // 对返回的结果进行操作
                        virtualData = MySuggest_Service.MySuggestService(result);
                        // Inserting at index 0 keeps the newest items first, and the first row's
                        // id becomes the anchor for the next request.
                        dataList.addAll(0, virtualData);
                        if (adapter == null) {
                            adapter = new MySendSuggestAdapter(MainSendMySuggest_Activity.this, dataList, handler, userInfo.getServerBaseURL(), userInfo.getId());
                            mListView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The header indicator is reset on every outcome, so it does not stay stuck after
                // a server error.
                mPullToRefreshView.onHeaderRefreshComplete();
                handler.sendEmptyMessage(resultState);
                super.onPostExecute(result);
            };
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Add opens the editor for a result, which onActivityResult
        // handles.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.addBtn:
                Intent intent = new Intent(this, Add_MySuggest_Activity.class);
                startActivityForResult(intent, 1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // tempView is cleared only when it belongs to this activity's context, so a view set by
        // another live activity is left alone.
        if (tempView != null && tempView.getContext() == this) {
            tempView = null;
        }
        super.onDestroy();
    }
}
