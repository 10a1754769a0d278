/*
 * Shows the leave messages the logged-in user has sent, loaded in pages from the server's
 * MyLeaveMsg handler, and lets the user reply to an entry, delete an entry or delete a reply. Each
 * network call runs in an AsyncTask whose onPostExecute posts a status code to the shared handler.
 * The handler then shows a toast, reloads through initData, or closes the activity. Shared state
 * ties the requests together: dataList supplies the id of its first entry as an anchor, loadCount
 * counts pull-ups, and getListViewCount is a size hint that is used for one request only. initUI
 * must run before initData, because the loaders and the handler use the list view and the reply
 * popup that it builds.
 */
package com.es.es_edu.ui.myleavemsg;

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
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.es.es_edu.adapter.MySendLeaveMsgAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.customview.PullToRefreshView.OnFooterRefreshListener;
import com.es.es_edu.customview.PullToRefreshView.OnHeaderRefreshListener;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Suggest_Entity;
import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.service.MySuggest_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MySendLeaveMg_Activity extends Activity implements OnClickListener,
OnHeaderRefreshListener, OnFooterRefreshListener{

	private Button btnBack;
	private Button btnAdd;
	private ListView mListView;
	private ImageView imgInsertFace;
	private ImageView ImgInsertPhoto;
	/**
	 * Current rows. initData replaces this list, a pull-up appends to it and a pull-down inserts
	 * at its front. The id of its first element is sent as firstRecordId on every request.
	 */
	private List<Suggest_Entity> dataList = new ArrayList<Suggest_Entity>();
	/**
	 * Message codes for the handler. The server error, no data and load finished codes come from
	 * the loaders. The no newer data and no more data codes come from the pull-down and pull-up
	 * refreshes.
	 */
	private final static int LOAD_DATA_FINISH = 100;
	PullToRefreshView mPullToRefreshView;
	private final static int SERVER_ERROR=500;
	private final  static int NO_MORE_DATA=300;
	private final static int NONE_DATA=400;
	/**
	 * Sent to the server unchanged as the page size on every list request.
	 */
	private int pageSize=10; 
	SysSetAndRequestUrl sysUrl=new SysSetAndRequestUrl();
	/**
	 * initData sets this true before it posts LOAD_DATA_FINISH, so that case clears the list only
	 * while flag is still false.
	 */
	boolean flag=false;
	/**
	 * Incremented once for each pull-up and never reset here; the server receives it as the page
	 * counter. For example, the first pull-up sends 1 and the second sends 2.
	 */
	private int loadCount=0;
	GetUserInfo userInfo;
	private MySendLeaveMsgAdapter adapter;
	private PopupWindow popWin_Reply;
	private LayoutInflater inflater;
	private Button btnSend;
	private Button pop_Cancel;
	private EditText editContent;
	private String loginName;
	private final static int NO_NEWER_DATA=600;
	String requestUrl;
	int  listViewCount=0;
	/**
	 * One-shot hint. It is set to the current row count before a reload and sent with the next
	 * list request. getServerData then sets it back to 0 after a request that does not throw.
	 */
	int getListViewCount=0;
	/**
	 * Holds the last list response. Every loader task writes to this one field.
	 */
	String requestServerString;
	StringBuilder sb=new StringBuilder();
	public static final int SHOW_POPUP_WIN=1;
	/**
	 * The entry being replied to, set by SHOW_POPUP_WIN. While it is null the send button does
	 * nothing.
	 */
	Suggest_Entity suggestTemp;
	public static final int DEL_COMMENT = 2;
	public static final int REPLY_EMPTY_MSG=3;
	public static final int REPLY_MSG_SUCCESS=4;
	public static final int REPLY_MSG_FALSE=5;
	public static final int DEL_DATA=6;
	public static final int RESULT_CODE=200;
	public static final int DEL_REPLY_SUCCESS=800;
	public static final int DEL_REPLY_FALSE=700;
	/**
	 * Anchor view for the reply popup. This class never assigns it, but it clears it in onDestroy.
	 */
	public static View tempView;

	/**
	 * The handler is handed to each new MySendLeaveMsgAdapter, and this class never sends
	 * SHOW_POPUP_WIN, DEL_DATA or code 8 itself. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler handler=new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					// Toggles the popup: a second message while it is showing dismisses it.
					// suggestTemp is replaced on every such message either way.
					case SHOW_POPUP_WIN:
					    suggestTemp=null;
						suggestTemp=(Suggest_Entity)msg.obj;
						if(popWin_Reply.isShowing())
						{
							popWin_Reply.dismiss();
						}
						else
						{
							popWin_Reply.showAtLocation(tempView, Gravity.BOTTOM, 0, 0);
							editContent.setFocusable(true);
							InputMethodManager imm = 
								(InputMethodManager ) MySendLeaveMg_Activity.this.getSystemService(INPUT_METHOD_SERVICE);  
							// Toggles the soft keyboard so the user can type into the reply field.
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
						} 
						break;
					case REPLY_EMPTY_MSG:
						
						Toast.makeText(MySendLeaveMg_Activity.this, "回复内容不能为空！", Toast.LENGTH_SHORT).show(); 
						
						break;
					case REPLY_MSG_SUCCESS:
						Toast.makeText(MySendLeaveMg_Activity.this, "回复成功！", Toast.LENGTH_SHORT).show();
						// Sleeps for 100 ms on the UI thread. Next it records the visible row
						// count as the hint for the reload, then initData replaces the adapter.
						SystemClock.sleep(100);
						getListViewCount=adapter.getCount();
						initData();
						adapter.notifyDataSetChanged();
						break;
					case REPLY_MSG_FALSE:
						Toast.makeText(MySendLeaveMg_Activity.this, "回复失败！", Toast.LENGTH_SHORT).show();
						break;

					// Besides the toast, this closes the screen. It is reached when any load
					// returns an empty string.
					case SERVER_ERROR:
						Toast.makeText(MySendLeaveMg_Activity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
						MySendLeaveMg_Activity.this.finish();
						break;
					case NONE_DATA:
						if(dataList.size()>0)
						{
							dataList.clear();
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(MySendLeaveMg_Activity.this, "无记录！", Toast.LENGTH_SHORT).show();
                        break;
					case LOAD_DATA_FINISH:
						if(!flag)
						{
							if(dataList.size()>0)
							{
								dataList.clear();
								adapter.notifyDataSetChanged();
							}
							Toast.makeText(MySendLeaveMg_Activity.this, "无记录！", Toast.LENGTH_SHORT).show();
						}
						break;
					case NO_MORE_DATA:
						Toast.makeText(MySendLeaveMg_Activity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
						break;
					case NO_NEWER_DATA:
						Toast.makeText(MySendLeaveMg_Activity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
						break;
					// Deleting a whole entry first asks for confirmation; only the dialog's
					// positive button calls delData.
					case DEL_DATA:
						final String mId=msg.obj.toString().trim();
						configDel(mId);
						
						break;
					// delData reuses this code and the failure code, so deleting an entry and
					// deleting a reply both end in the same reload.
					case DEL_REPLY_SUCCESS:
						Toast.makeText(MySendLeaveMg_Activity.this, "删除成功！", Toast.LENGTH_SHORT).show();
						getListViewCount=adapter.getCount();
						initData();
						break;
					case DEL_REPLY_FALSE:
						Toast.makeText(MySendLeaveMg_Activity.this, "删除失败！", Toast.LENGTH_SHORT).show();
						break;
					// msg.obj carries a reply id, which delReply deletes at once without
					// confirmation. The case then falls through to the default branch's break.
					case 8:
					String mcommentId=msg.obj.toString().trim();
					delReply(mcommentId);
				   default:
					break;
				}
			    return false;
			}
		});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_my_leave_mg_list);
		ExitApplication.getInstance().addActivity(this);
		userInfo=new GetUserInfo(this);
		// The login name is read once. If it is empty, initData does nothing and the list stays
		// empty.
		loginName=userInfo.getLoginName();
		initUI();
		initData();

	}

	private void initUI() {
		mPullToRefreshView = (PullToRefreshView)this.findViewById(R.id.suggest_list_pull_refresh_view);
		btnBack=(Button)this.findViewById(R.id.btnBack);
		btnAdd=(Button)this.findViewById(R.id.addBtn);
		mListView=(ListView)findViewById(R.id.suggest_list_listView);
		// A click only checks that the entry has an id, showing an error toast if it is empty.
		mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
					Suggest_Entity temp=(Suggest_Entity)parent.getItemAtPosition(position);
					String tempID=temp.getId();
					if(TextUtils.isEmpty(tempID))
					{
						Toast.makeText(MySendLeaveMg_Activity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		inflater=LayoutInflater.from(this);
		View view= inflater.inflate(R.layout.popwin_reply_dialog, null);
		btnSend=(Button)view.findViewById(R.id.btn_send);
		pop_Cancel=(Button)view.findViewById(R.id.pop_btn_cancel);
		imgInsertFace=(ImageView)view.findViewById(R.id.img_insert_face);
		ImgInsertPhoto=(ImageView)view.findViewById(R.id.img_insert_img);
		editContent=(EditText)view.findViewById(R.id.editTxt);
		
		// A full-screen popup that takes focus. Because a background drawable is set, it can be
		// dismissed by an outside touch.
		popWin_Reply = new PopupWindow(view,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,false);
		popWin_Reply.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		popWin_Reply.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Reply.setOutsideTouchable(true);
		popWin_Reply.setFocusable(true);
		// The text is cleared on every dismissal, so a draft never survives closing the popup.
		popWin_Reply.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					 if(!popWin_Reply.isShowing())
					 {
						editContent.setText("");
					 }
				}
			});
			
		btnSend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The text is trimmed, so a reply made only of whitespace counts as empty and
					// posts REPLY_EMPTY_MSG.
					String mValue=editContent.getText().toString().trim();
					if(suggestTemp!=null)
					{
						if(TextUtils.isEmpty(mValue))
						{
							handler.sendEmptyMessage(REPLY_EMPTY_MSG);
						}
						else
						{
							replyMSG(suggestTemp,mValue);
						}
					}
					
					
				}
			});
			
		// Cancel dismisses the popup if it is showing and clears the text either way.
		pop_Cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(popWin_Reply.isShowing())
					{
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

	/**
	 * Posts a reply to the entry. The receiver is the entry's addUserId and the ip is always
	 * empty. Only the exact response "success" counts as success; an exception leaves the result
	 * as an empty string, which is reported as a failure.
	 */
	private void replyMSG(final Suggest_Entity suggest_Temp, final String respondContent) {
		new AsyncTask<String, Integer, String>(){

				@Override
				protected String doInBackground(String... params) {
					String result="";
					try {
						
						String id=suggest_Temp.getId();
						String title=suggest_Temp.getTitle();
						String userID=suggest_Temp.getUserId();
						String receiverID=suggest_Temp.getAddUserId();
						String ip="";
                        JSONObject ClientKey=new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MySendLeaveMg_Activity.this));
						ClientKey.put("id", id);
						ClientKey.put("title", title);
						ClientKey.put("respondContent", respondContent);
						ClientKey.put("userID", userID);
						ClientKey.put("receiverId", receiverID);
						ClientKey.put("ip", ip);
					    String classifyName="Children";
						String action="replyMyLeaveMsgAction";
						String leaveMsgUrl=userInfo.getServerBaseURL()+"/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
						result=NetUtils.PostDataToServer(leaveMsgUrl,action,ClientKey, classifyName);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						// The popup is closed and the text cleared whatever the outcome, before
						// the status is posted.
						popWin_Reply.dismiss();
						editContent.setText("");
						if(result.equals("success"))
						{
							handler.sendEmptyMessage(REPLY_MSG_SUCCESS);
						}
						else
						{
							handler.sendEmptyMessage(REPLY_MSG_FALSE);
						}
						
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				

		}.execute();
		
	}
	
	/**
	 * Deletes one reply by its id, with the current user's id sent alongside, through the same
	 * server handler as the list.
	 */
	private void delReply(final String selectID) {
		new AsyncTask<String, Integer, String>(){

				@Override
				protected String doInBackground(String... params) {
					String result="";
					try {
					   JSONObject ClientKey=new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MySendLeaveMg_Activity.this));
					    ClientKey.put("mId", selectID);
						ClientKey.put("userId", userInfo.getId());
						String  classifyName="Children";
						String  action="delReplyMyLeaveMsgAction";
						String leaveMsgUrl=userInfo.getServerBaseURL()+"/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
				        result=NetUtils.PostDataToServer(leaveMsgUrl,action,ClientKey, classifyName);
						
				    } 
					
					catch (Exception ex) {
						ex.printStackTrace();
					}
					
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
					// Any response other than exactly "success", including an empty one, is
					// reported as DEL_REPLY_FALSE.
					if(result.equals("success"))
					{
						handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
					}
					else
					{
						handler.sendEmptyMessage(DEL_REPLY_FALSE);
					}
				}
				
		}.execute();
	
	}
	
	/**
	 * Deletes a whole entry with operation "del". If the id is empty, no request is made,
	 * SERVER_ERROR is posted from the background thread, and the empty result posts SERVER_ERROR
	 * again in onPostExecute.
	 */
	protected void delData(final String mId) {
		new AsyncTask<String, Integer, String>(){

				@Override
				protected String doInBackground(String... params) {
					String result="";
					if(TextUtils.isEmpty(mId))
					{
						handler.sendEmptyMessage(SERVER_ERROR);
					 }
					else
				    {
						try {
							JSONObject ClientKey=new JSONObject();
							ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MySendLeaveMg_Activity.this));
							ClientKey.put("userId", userInfo.getId());
							ClientKey.put("loginName", userInfo.getLoginName());
							ClientKey.put("operation", "del");
							ClientKey.put("delId", mId);
							String classifyName="Children";
							String action="delMyLeaveMsgAction";
							String requestUrl=userInfo.getServerBaseURL()+"/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
							result=NetUtils.PostDataToServer(requestUrl,action,ClientKey, classifyName);
							
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					return result;
					
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						// An empty response means the request failed or threw, so the screen
						// reports a server error and closes.
						if(TextUtils.isEmpty(result))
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
				}
			
		}.execute();
	
	}
	
	/**
	 * A confirmation dialog guards delData; the negative button only dismisses it.
	 */
	private void configDel(final String mId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener()  {//此处使用匿名内部类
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call in onClick, and 200 is
		// RESULT_CODE.
		if(requestCode==1&&resultCode==RESULT_CODE)
		{
			// Reloads only when the result extra matches this literal exactly.
			if(data.getExtras().getString("result").equals("seccess"))
			{
				if(adapter!=null)
				{
					// The hint is one more than the rows shown, to cover the entry just added.
					// Example: 10 rows give 11.
					getListViewCount=adapter.getCount()+1;
					Log.i("CCCC", "getListViewCount："+getListViewCount);
				}
				
				
				initData();
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the event on to the superclass.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			MySendLeaveMg_Activity.this.finish();
		}
		return  super.onKeyDown(keyCode, event);
	}

	/**
	 * Full reload with isLoadNewData "false". A new adapter and list come from the parsed
	 * response, and the two refreshes then change that new list.
	 */
	private void initData() {
		if(!TextUtils.isEmpty(loginName))
		{
			new AsyncTask<String,Integer,String>(){

					@Override
					protected String doInBackground(String... params) {
						return getServerData("false");
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try {
							if(TextUtils.isEmpty(result))
							{
								flag=true;
								handler.sendEmptyMessage(SERVER_ERROR);
							}
							else if(result.equals("NONE_DATA"))
							{
								flag=true;
								handler.sendEmptyMessage(NONE_DATA);
							}
							else  //可以正常刷新
							{
								// The list reference is replaced rather than filled, so the
								// adapter built next is the one tied to dataList from now on.
								dataList=MySuggest_Service.MySuggestService(result);
								adapter=new MySendLeaveMsgAdapter(MySendLeaveMg_Activity.this,dataList,handler,userInfo.getId());
								mListView.setAdapter(adapter);
								flag=true;
								handler.sendEmptyMessage(LOAD_DATA_FINISH);
							}
							
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				
		     }.execute();	
		}
	
	}

	/**
	 * Runs on a background thread. It builds the list request from the counters and dataList's
	 * first id, and returns "" if anything throws.
	 */
	private String getServerData(String isLoadNewData) {
		try {
			String firstRecordId="";
			if(dataList.size()>0)
			{
				// On an empty list the anchor is an empty string; otherwise it is the id of the
				// top entry.
				firstRecordId=dataList.get(0).getId();
			}
			JSONObject ClientKey=new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MySendLeaveMg_Activity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("loginName", loginName);
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", getListViewCount);
			ClientKey.put("getMethod", "send");
			String classifyName="Children";
			String action = "getMyLeaveMsgListInfo";
			requestUrl=userInfo.getServerBaseURL()+"/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
			requestServerString=NetUtils.PostDataToServer(requestUrl,action,ClientKey, classifyName);
            // The hint is reset only after a post that did not throw, so it applies to a single
            // request.
            getListViewCount=0;
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			requestServerString = "";
		}

		return requestServerString;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
        //上拉
		new AsyncTask<Void,Void,String>(){

				@Override
				protected String doInBackground(Void... params) {
					// The counter moves forward before the request and stays forward even when the
					// request fails.
					loadCount++;
					String result="";
					try {
					
						result=getServerData("false");
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}


				@Override
				protected void onPostExecute(String result) {
					// The result is copied into a second string, and that copy is what gets parsed
					// and passed to the superclass.
					String result1=new String(result.toString());
					List<Suggest_Entity> virtualData = new ArrayList<Suggest_Entity>();
					// On success resultState stays 0. The handler has no case for 0, so a
					// successful pull-up shows no toast.
					int resultState=0;
					if(TextUtils.isEmpty(result1))  //服务器错误
					{
						resultState=SERVER_ERROR;	
					}
					else
					{
						if(result1.equals("NONE_DATA"))
						{
							resultState=NO_MORE_DATA;
						}
						else
						{
							try {
								virtualData=MySuggest_Service.MySuggestService(result1);	
								// Older rows are appended at the end. An adapter is built only if
								// no load has created one yet.
								dataList.addAll(virtualData);
								if (adapter == null) {
									adapter=new MySendLeaveMsgAdapter(MySendLeaveMg_Activity.this,dataList,handler,userInfo.getId());
									mListView.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
						} 
					}
					// The footer spinner is stopped before the status is posted, whatever the
					// outcome.
					mPullToRefreshView.onFooterRefreshComplete();
					handler.sendEmptyMessage(resultState);
					super.onPostExecute(result1);
				}

				

			}.execute();
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		//下拉
		new AsyncTask<Void,Void,String>(){

				@Override
				protected String doInBackground(Void... params) {
					String result="";
					try {
						result=getServerData("true");   
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					List<Suggest_Entity> virtualData = new ArrayList<Suggest_Entity>();
					int resultState=0;
					if(TextUtils.isEmpty(result))  //服务器错误
					{
						resultState=SERVER_ERROR;	
					}
					else
					{
						if(result.equals("NONE_DATA"))
						{
							resultState=NO_NEWER_DATA;
						}
						else
						{
							try {
								virtualData=MySuggest_Service.MySuggestService(result);	
								// Newer rows are inserted at index 0, so the first id used by the
								// next request is the newest one.
								dataList.addAll(0,virtualData);
								if (adapter == null) {
									adapter=new MySendLeaveMsgAdapter(MySendLeaveMg_Activity.this,dataList,handler,userInfo.getId());
									mListView.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
						} 
					}

					// The header spinner is stopped whatever the outcome. A successful result
					// again posts the unhandled code 0.
					mPullToRefreshView.onHeaderRefreshComplete();
					handler.sendEmptyMessage(resultState);
					super.onPostExecute(result);
				}

				

			}.execute();
		
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btnBack:
				finish();
				break;
			case R.id.addBtn:
				
				// Request code 1 is the one onActivityResult checks to decide whether to reload.
				Intent intent=new Intent(MySendLeaveMg_Activity.this,Add_MyLeaveMsg_Activity.class);
				startActivityForResult(intent, 1);
				break;
		}
		
	}
	
	

	@Override
	protected void onDestroy() {
		// The static field is cleared only when its view belongs to this instance, so no static
		// reference to a destroyed activity stays behind.
		if (tempView != null && tempView.getContext() == this) {
			tempView = null;
		}
		super.onDestroy();
	}

}
