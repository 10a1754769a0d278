/*
 * Shows the messages the signed-in user has received, loaded page by page from a server endpoint,
 * and lets the user reply to them or delete them. initData, onHeaderRefresh and onFooterRefresh
 * all fetch through getServerData on a background thread and share dataList, loadCount and
 * getListViewCount. initData replaces the list and adapter, header pulls put newer items at the
 * top, and footer pulls append older pages. Replies and deletes are posted by replyMSG, delReply
 * and delData, and every outcome becomes a code sent to the handler, which shows toasts and
 * reloads the list. The reply popup built in initUI is anchored on the static tempView.
 */
package com.es.es_edu.ui.myleavemsg;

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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.es.es_edu.adapter.MyReceiveLeaveMsgAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Suggest_Entity;
import com.es.es_edu.service.MySuggest_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the back and add buttons, and its own pull-to-refresh
 * listener for both the top and the bottom of the list.
 */
public class MyReceiveMsgActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener
{
    private ListView mListView;
    private LayoutInflater inflater;
    private Button btnAdd,btnBack,btnSend,pop_Cancel;
    private ImageView imgInsertFace,ImgInsertPhoto;
    private EditText editContent;
    private PopupWindow popWin_Reply;
    /**
     * Backing list of the current adapter. initData swaps in a fresh list, while header and footer
     * refreshes insert into this one in place, so the adapter must be notified after each change.
     */
    private List<Suggest_Entity> dataList = new ArrayList<Suggest_Entity>();
    private MyReceiveLeaveMsgAdapter adapter;
    /**
     * Sent with every list request; together with loadCount it tells the server which page of ten
     * rows to return.
     */
    private int pageSize=10;
    /**
     * Set true once an initData response has been handled; while it is true, LOAD_DATA_FINISH does
     * nothing further.
     */
    boolean flag=false;
    /**
     * Becomes true after a footer pull gets NONE_DATA. From then on, footer pulls stop advancing
     * loadCount and keep asking for the same page.
     */
    boolean loadAllDatafinish = false;
    /**
     * Page index for footer pulls. It starts at 0 and goes up by one per footer pull; initData and
     * header pulls send it unchanged.
     */
    private int loadCount=0;
	PullToRefreshView mPullToRefreshView;
    private int listViewCount=0;
    /**
     * Number of rows to reload on the next request. It is captured from the adapter before a
     * reload and reset to 0 by getServerData after a request that threw no exception.
     */
    private int getListViewCount=0;
    private String loginName="";
    private GetUserInfo userInfo=null;
    /**
     * Result codes for list loading and deletes, handled by the handler below.
     */
    private static final int LOAD_DATA_FINISH=100;
    private static final int NO_MORE_DATA=300;
    private static final int NONE_DATA=400;
    private static final int SERVER_ERROR=500;
    private static final int NO_NEWER_DATA=600;
    public static final int DEL_REPLY_FALSE=700;
    public static final int DEL_REPLY_SUCCESS=800;
    /**
     * Static anchor for the reply popup. This class only reads it in SHOW_POPUP_WIN and clears it
     * in onDestroy, so it must be non-null before that message arrives.
     */
    public static View tempView;
    /**
     * Written by getServerData on background threads; requestServerString holds the last raw
     * response.
     */
    String requestUrl;
	String requestServerString;
    /**
     * UI action codes. SHOW_POPUP_WIN, DEL_DATA and code 8 are handled below but never sent from
     * this class, which hands the handler to each adapter it creates.
     */
    public static final int SHOW_POPUP_WIN=1;
    public static final int DEL_COMMENT=2;
    public static final int REPLY_EMPTY_MSG=3;
    public static final int REPLY_MSG_SUCCESS=4;
    public static final int REPLY_MSG_FALSE=5;
    public static final int DEL_DATA=6;
    // 标识码
 	public static final int RESULT_CODE = 200;
 	/**
 	 * Entity whose reply popup was last opened; the send button uses it and does nothing while it
 	 * is null.
 	 */
 	Suggest_Entity suggestTemp;
    /**
     * Created while the activity is constructed, so it uses that thread's looper and messages sent
     * from doInBackground are still handled on the UI thread. Every case returns false, so no
     * message is marked as consumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg)
        {
        	String  mId,mcommentId;
            switch (msg.what)
            {
                case LOAD_DATA_FINISH:
                    // initData sets flag to true before posting this code, so a load that
                    // succeeded only reaches this break.
                    if(flag==true)
                    {
                    	break;
                    }
                    //数据未加载完成时按无记录处理
                	if (dataList.size()>0)
                	{
                		dataList.clear();
                		adapter.notifyDataSetChanged();
                	}
                    Toast.makeText(MyReceiveMsgActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
                    break;
                // Only sent by onFooterRefresh; it latches loadAllDatafinish so that later footer
                // pulls stop advancing the page.
                case NO_MORE_DATA:
                    loadAllDatafinish=true;
                    Toast.makeText(MyReceiveMsgActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                    break;
                case NONE_DATA:
                	//清除以前可能残留的数据
                	if (dataList.size()>0)
                	{
                		dataList.clear();
                		adapter.notifyDataSetChanged();
                	}                	
                    
                    Toast.makeText(MyReceiveMsgActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
                    
                    break;
                case NO_NEWER_DATA:
                	Toast.makeText(MyReceiveMsgActivity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
                	break;
                // Closes the screen. An empty response, a failed parse, or an empty delete id all
                // end here.
                case SERVER_ERROR:
                    Toast.makeText(MyReceiveMsgActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Toggles the reply popup. A second request while it is open closes it, but
                // suggestTemp is replaced by the new entity either way.
                case SHOW_POPUP_WIN:
                	suggestTemp=null;
                	suggestTemp=(Suggest_Entity)msg.obj;
                	if(popWin_Reply.isShowing())
                	{
                		popWin_Reply.dismiss();
                	}
                	else 
                	{
                		popWin_Reply.showAtLocation(tempView, Gravity.BOTTOM,0,0);
                		editContent.setFocusable(true);  
                		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                		// Toggles the soft keyboard so that it shows as the popup opens, letting
                		// the user type straight into it.
                		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
                		
                	}
                	break;
                case REPLY_EMPTY_MSG:
                	Toast.makeText(MyReceiveMsgActivity.this, "回复内容不能为空！", Toast.LENGTH_SHORT).show();                	
                	break;
                case REPLY_MSG_SUCCESS:
                	Toast.makeText(MyReceiveMsgActivity.this, "回复成功！", Toast.LENGTH_SHORT).show();
                	// Blocks the UI thread for 100 ms before reloading. The adapter count is
                	// captured first so that initData asks for as many rows as were visible. The
                	// notify goes to the current adapter, which initData later replaces.
                	SystemClock.sleep(100);
                	getListViewCount=adapter.getCount();
        			initData();
                	adapter.notifyDataSetChanged();
                	break;
                case REPLY_MSG_FALSE:
                	Toast.makeText(MyReceiveMsgActivity.this, "回复失败！", Toast.LENGTH_SHORT).show();
                	break;
                	
                case DEL_REPLY_FALSE:
                	Toast.makeText(MyReceiveMsgActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                	break;
                case DEL_REPLY_SUCCESS:
                	Toast.makeText(MyReceiveMsgActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                	// After any successful delete, as many rows as were shown are reloaded from the
                	// server.
                	getListViewCount=adapter.getCount();
                	initData();
                	break;
                // msg.obj carries the id of the message to delete; the deletion only happens after
                // the user confirms in configDel.
                case DEL_DATA:
                	mId=msg.obj.toString().trim();
                	configDel(mId);
                	break;
                 // 删除回复
                 case 8:
                	 mcommentId=msg.obj.toString().trim();
                	 delReply(mcommentId);
                	 break;
            }
            return false;
        }
    });
	/**
	 * Shows a confirm dialog. Only the positive button calls delData with the captured id; cancel
	 * just closes the dialog.
	 */
	private void configDel(String mId)
	{
		//提示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.config_del);

        builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                delData(mId);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_my_leave_mg_list);
        ExitApplication.getInstance().addActivity(this);
        userInfo=new GetUserInfo(getApplicationContext());
        loginName=userInfo.getLoginName();
        initUI();
        // loginName must be read before initData, which does nothing when it is empty. initUI must
        // run first because the load result sets the adapter on mListView.
        initData();
    }
	// 删除数据
	protected void delData(String mId)
	{
		// Posts the delete of a whole message. The answer must be exactly "success" to give
		// DEL_REPLY_SUCCESS; any other non-empty text gives DEL_REPLY_FALSE, and an empty answer
		// closes the screen.
		new AsyncTask<String, Integer, String>()
		{
			protected String doInBackground(java.lang.String... params)
			{
				String result="";
				if(TextUtils.isEmpty(mId))
				{
					// An empty id is reported from the background thread. result stays empty, so
					// onPostExecute sends SERVER_ERROR as well.
					handler.sendEmptyMessage(SERVER_ERROR);					
				}
				else
				{
					try
					{
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyReceiveMsgActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("loginName", userInfo.getLoginName());
						ClientKey.put("operation", "del");
						ClientKey.put("delId", mId);
							
						// Same endpoint and classifyName as the other requests here; only the
						// action and the payload fields differ.
						String classifyName = "Children";
						String action = "delMyLeaveMsgAction";
						String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
						result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);
						
					} catch (Exception ex) {
						ex.printStackTrace();					
					}
				}
				return result;
			};
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				try
				{
					if (TextUtils.isEmpty(result))
					{
						handler.sendEmptyMessage(SERVER_ERROR);
					}
					else
					{
						if(result.equals("success"))
						{									
							handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
						}
						else
						{
							handler.sendEmptyMessage(DEL_REPLY_FALSE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.execute();
	}
	/**
     * 初始化控件
     */
    private void initUI()
    {
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.suggest_list_pull_refresh_view);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnAdd = (Button)findViewById(R.id.addBtn);
        btnAdd.setVisibility(View.GONE);
        btnAdd.setEnabled(false);
        mListView = (ListView)findViewById(R.id.suggest_list_listView);
        // Tapping a row only checks that it has an id and shows a toast when it does not. Replies
        // and deletes go through handler messages instead.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Suggest_Entity temp = (Suggest_Entity)parent.getItemAtPosition(position);
                String tempID=temp.getId();
                if (TextUtils.isEmpty(tempID))
                {
                	Toast.makeText(MyReceiveMsgActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
                }
            }

        });
        //初始化弹出窗口
        inflater=LayoutInflater.from(this);
        // The popup content is inflated once and reused for every reply; the send and cancel
        // listeners read the views found here.
        View view = inflater.inflate(R.layout.popwin_reply_dialog, null);
        btnSend = (Button)view.findViewById(R.id.btn_send);
        pop_Cancel = (Button)view.findViewById(R.id.pop_btn_cancel);
        imgInsertFace = (ImageView)view.findViewById(R.id.img_insert_face);
        ImgInsertPhoto = (ImageView)view.findViewById(R.id.img_insert_img);
        editContent = (EditText)view.findViewById(R.id.editTxt);
        //初始化 popWin
        popWin_Reply=new PopupWindow(view,
        		LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT, false);
        popWin_Reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWin_Reply.setBackgroundDrawable(new BitmapDrawable(null, ""));  
        // 设置外部可点击
        popWin_Reply.setOutsideTouchable(true);
        //设置可获取焦点
        popWin_Reply.setFocusable(true);
        // Clears the draft text whenever the popup closes, whether by cancel, by an outside touch
        // or after a reply.
        popWin_Reply.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
			public void onDismiss() {
				if (!popWin_Reply.isShowing()) {
					editContent.setText("");
				}
			}
		});
        //事件监听
        btnSend.setOnClickListener(new View.OnClickListener() {
			// Nothing happens without a selected entity. Text is trimmed before the check, so "
			// " becomes empty and gives REPLY_EMPTY_MSG.
			public void onClick(View v) {
				String mValue = editContent.getText().toString().trim();
				if (suggestTemp!=null)
				{
					if (TextUtils.isEmpty(mValue))
					{
						handler.sendEmptyMessage(REPLY_EMPTY_MSG);
					} else {
						//上传数据
						replyMSG(suggestTemp,mValue);
						
					}
				}
			}
		});
        pop_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popWin_Reply.isShowing()) {
					popWin_Reply.dismiss();
				}
				editContent.setText("");
			}
		});
        //添加监听器
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

    }
    
	// 回复
	private void replyMSG(final Suggest_Entity suggest_Temp,
			final String respondContent)
	{
		// Posts the reply with the message's id and title, the message's userId as userID, and the
		// current user as receiverId; ip is sent empty.
		new AsyncTask<String, Integer, String>()
		{
			@Override
			protected String doInBackground(java.lang.String... params)
			{
				String result = "";
				try
				{
					String id = suggest_Temp.getId();
					String title = suggest_Temp.getTitle();
					String UserID = suggest_Temp.getUserId();
					suggest_Temp.getAddUserId();
					String ip = "";
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyReceiveMsgActivity.this));
					ClientKey.put("id", id);
					ClientKey.put("title", title);
					ClientKey.put("respondContent", respondContent);
					ClientKey.put("userID", UserID);
					ClientKey.put("receiverId", userInfo.getId());
					ClientKey.put("ip", ip);

					String classifyName = "Children";
					String action = "replyMyLeaveMsgAction";
					String leaveMsgUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
					result = NetUtils.PostDataToServer(leaveMsgUrl, action,
							ClientKey, classifyName);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			};

			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				try
				{
					// The popup closes and the text is cleared whatever the outcome, so a failed
					// reply must be typed again. Only an exact "success" counts; the empty result
					// of a failed request falls into REPLY_MSG_FALSE.
					popWin_Reply.dismiss();
					editContent.setText("");
					if (result.equals("success"))
					{
						handler.sendEmptyMessage(REPLY_MSG_SUCCESS);
					} else {
						handler.sendEmptyMessage(REPLY_MSG_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.execute();
	}
	// 删除回复
		private void delReply(final String selectID)
		{
			// Deletes one reply by id for the current user. Unlike delData, an empty answer gives
			// DEL_REPLY_FALSE instead of closing the screen.
			new AsyncTask<String, Integer, String>()
			{
				@Override
				protected String doInBackground(java.lang.String... params)
				{
					String result = "";
					try
					{
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyReceiveMsgActivity.this));
						ClientKey.put("mId", selectID);
						ClientKey.put("userId", userInfo.getId());
						
						String classifyName = "Children";
						String action = "delReplyMyLeaveMsgAction";
						String leaveMsgUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
						result = NetUtils.PostDataToServer(leaveMsgUrl, action, ClientKey, classifyName);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return result;
				};

				protected void onPostExecute(String result)
				{
					super.onPostExecute(result);
					if (result.equals("success"))
					{
						handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
					} else {
						handler.sendEmptyMessage(DEL_REPLY_FALSE);
					}
				};
			}.execute();
		}
    /**
     * 获取提交数据后的返回数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // requestCode 1 is the code onClick uses to start Add_MyLeaveMsg_Activity. When an adapter
        // exists, the reload keeps as many rows as it had.
        if (requestCode == 1 && resultCode == RESULT_CODE)
        {
            // 获取附加数据
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            if (result.equals("seccess"))
            {
            	if (adapter!=null)
            	{
            		getListViewCount=adapter.getCount();
            	}            	
                initData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity, and the event is still passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
 
    /**
     * Full reload, skipped entirely when loginName is empty. On success it replaces dataList and
     * builds a new adapter over it, so the old list no longer feeds the list view. loadCount is
     * not reset here.
     */
    private void initData()
    {
        if (!TextUtils.isEmpty(loginName))
        {
            new AsyncTask<String, Integer, String>()
            {
                @Override
                protected String doInBackground(String... params)
                {
                	// Sends isLoadNewData "false", the same as a footer pull, with whatever
                	// loadCount and getListViewCount are current.
                	return getServerData("false");
                }
                protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Log.i("DDDD", String.valueOf(result));
					try {
						if (TextUtils.isEmpty(result)) {
							flag = true;
							handler.sendEmptyMessage(SERVER_ERROR);
						}
						else if(result.equals("NONE_DATA"))
						{
							flag=true;
							handler.sendEmptyMessage(NONE_DATA);
						}
						else {
							// A parse failure throws into the catch below and closes the screen
							// through SERVER_ERROR. The new adapter gets the handler and the
							// current user's id.
							dataList = MySuggest_Service.MySuggestService(result);
							adapter=new MyReceiveLeaveMsgAdapter(MyReceiveMsgActivity.this, dataList, handler,userInfo.getId());
							mListView.setAdapter(adapter);
							flag=true;
							handler.sendEmptyMessage(LOAD_DATA_FINISH);
							
						}
						
					} catch (Exception ex) {
						ex.printStackTrace();
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				};
            }.execute();
        }
    }

    /**
     * Builds and posts the list request and returns the raw response, or an empty string if
     * building or posting threw. It runs on background threads but reads dataList, so
     * firstRecordId is the id of whatever row is first at that moment, or empty for an empty list.
     */
    private String getServerData(String isLoadNewData)
    {
        try
        {
        	String firstRecordId="";
        	if(dataList.size()>0)
        	{
        		firstRecordId=dataList.get(0).getId();
        	}
        	JSONObject ClientKey = new JSONObject();
    		ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyReceiveMsgActivity.this));
    		ClientKey.put("userId", userInfo.getId());
    		ClientKey.put("loginName",loginName);
    		ClientKey.put("pageSize", pageSize);
    		ClientKey.put("loadCount", loadCount);
    		ClientKey.put("firstRecordId", firstRecordId);
    		ClientKey.put("isLoadNewData",isLoadNewData);
    		ClientKey.put("getListViewCount",getListViewCount);
    		ClientKey.put("getMethod","receive");
    		
    		String classifyName = "Children";
    		String action = "getMyLeaveMsgListInfo";
    		requestUrl=userInfo.getServerBaseURL()+"/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
    		requestServerString = NetUtils.PostDataToServer(requestUrl, action,ClientKey,classifyName);
    		// Only reached when the post did not throw, so a failed request keeps the count for
    		// the next request.
    		getListViewCount=0;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            requestServerString = "";
        }
        return requestServerString;
    }

    /**
     * Appends the next older page. With loadCount 0, the first pull sends loadCount 1 and pageSize
     * 10; after NONE_DATA sets loadAllDatafinish, each later pull resends that same loadCount.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
            	// Runs on the background thread before getServerData, so the raised loadCount is
            	// the one that is sent.
            	if(loadAllDatafinish==false)
                {
            		loadCount+=1;
                }
                String result = "";
                try
                {
                    result = getServerData("false");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
            	List<Suggest_Entity> virtualData = new ArrayList<Suggest_Entity>();
            	// 0 marks success. The handler has no case for 0, so a successful pull shows no
            	// toast.
            	int resultState=0;    	
                if (TextUtils.isEmpty(result))
                {
                    resultState=SERVER_ERROR;
                }
                else if(result.equals("NONE_DATA"))
                {
                	resultState=NO_MORE_DATA;
                }
                else
                {
                	try
                	{
                		virtualData = MySuggest_Service.MySuggestService(result);
                		dataList.addAll(virtualData);
                		// A pull can finish before initData has set an adapter, so one is created
                		// over the shared list when needed.
                		if (adapter == null) {
                			adapter=new MyReceiveLeaveMsgAdapter(MyReceiveMsgActivity.this, dataList, handler,userInfo.getId());
                			mListView.setAdapter(adapter);
                		}
                		adapter.notifyDataSetChanged();
                	} 
                	catch(Exception e)
                	{
                		e.printStackTrace();
                	}               	
                }
                // The refresh indicator is reset before the result is reported, on every path
                // including errors.
                mPullToRefreshView.onFooterRefreshComplete();
                Message msg = new Message();
           		msg.what = resultState;
           		handler.sendMessage(msg);
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    { 
    	new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String result = "";
                try
                {
                    result = getServerData("true");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
            	List<Suggest_Entity> virtualData = new ArrayList<Suggest_Entity>();
            	int resultState=0;    	
                if (TextUtils.isEmpty(result))
                {
                    resultState=SERVER_ERROR;
                }
                else if(result.equals("NONE_DATA"))
                {
                	resultState=NO_NEWER_DATA;
                }
                else
                {
                	try 
                	{
                		virtualData = MySuggest_Service.MySuggestService(result);
                		dataList.addAll(0,virtualData);
                		if (adapter == null) {
                			adapter=new MyReceiveLeaveMsgAdapter(MyReceiveMsgActivity.this, dataList, handler,userInfo.getId());
                			mListView.setAdapter(adapter);
                		}
                		adapter.notifyDataSetChanged();
                	}
                	catch(Exception e)
                	{
                		e.printStackTrace();
                	}         	
                }
                mPullToRefreshView.onHeaderRefreshComplete();
            	Message msg = new Message();
           		msg.what = resultState;
           		handler.sendMessage(msg);
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.addBtn:
            	Intent intent = new Intent(this, Add_MyLeaveMsg_Activity.class);
            	startActivityForResult(intent, 1);
                break;
            case R.id.btnBack:
            	finish();
            	break;

        }
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static anchor only if it belongs to this activity. The static field then no
        // longer holds this destroyed activity's view, while a view from another instance is left
        // alone.
        if (tempView != null && tempView.getContext() == this)
        {
            tempView = null;
        }
        super.onDestroy();
    }

}
