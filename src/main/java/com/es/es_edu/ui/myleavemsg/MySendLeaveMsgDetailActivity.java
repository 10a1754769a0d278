/*
 * Shows one sent leave message with its replies, and lets the user post a new reply or delete a
 * listed reply. init() posts a detail request in the background. It fills the header from the
 * first parsed entity and gives the whole list to the adapter. The reply popup and the delete
 * popup each post their own request. Their results reach the Handler, which calls init() again
 * after a successful reply or delete. The dataList field is shared by these paths: init() replaces
 * it, and the reply button reads its first element to address the reply.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.Main_MySuggestDetailAdapter;
import com.es.es_edu.customview.FullListView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Main_MySuggest_Entity;
import com.es.es_edu.service.Main_MySuggest_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.NetWorkTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reached with the extras "selectedId" and "methodType". On the back key it returns RESULT_CODE to
 * its caller.
 */
public class MySendLeaveMsgDetailActivity extends Activity {
	/**
	 * Result code that finishThisActivity passes to setResult when the back key is pressed.
	 */
	public static final int RESULT_CODE=200;
	/**
	 * Handler codes posted by the reply task, depending on whether the server answered exactly
	 * "success".
	 */
	private static final int ADD_SECCESS = 1;
	private static final int ADD_FALSE = 2;
	public static final int DEL_SUCCESS = 300;
	public static final int DEL_FALSE = 400;
	/**
	 * Posted when the reply text is blank after trimming, so no request is sent.
	 */
	public static final int CONTENT_IS_EMPTY = 600;
	
	private FullListView mListView;
	/**
	 * Message id from the "selectedId" extra. It is sent as "mId" in the detail request and as
	 * "id" in the reply request. If it is null or empty, init() skips the network call.
	 */
	private String id;
	private TextView txtTitle;
	private TextView txtAddUserName;
	private TextView txtAddDate;
	private TextView txtContent;
	GetUserInfo userInfo;
	private Main_MySuggestDetailAdapter adapter;
	private String requestUrl;
	private String requestServerString;
	PopupWindow pop;
    private Button btnReply;
    private LinearLayout mainLayout;
    String respondContent;
    String receiverID;
    String title;
    String receiverName;
    String ip;
    /**
     * Passed unchanged to the list adapter each time init() rebuilds it.
     */
    String methodType;
    String addUserId;
    private EditText editTxtRespond;
    
	/**
	 * Replaced by each successful init(). Element 0 supplies the header texts and the receiver,
	 * title and name for a reply.
	 */
	private List<Main_MySuggest_Entity> dataList = new ArrayList<Main_MySuggest_Entity>();

	// 返回按钮
	private Button btnBack;
	
	/**
	 * Runs on the main thread and turns codes from the task callbacks into UI work. Both a
	 * successful reply and DEL_SUCCESS reload the detail through init().
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SECCESS:
				// Reloads so the new reply appears, then moves focus off the reply box.
				init();
				loseEditTxtFocus();
				closeInputMethod(false);
				Toast.makeText(getApplicationContext(), "回复成功！", Toast.LENGTH_SHORT).show();
				break;
			case ADD_FALSE:
				Toast.makeText(getApplicationContext(), "回复失败！", Toast.LENGTH_SHORT).show();
				break;
			case DEL_SUCCESS:
				init();
				break;
			case CONTENT_IS_EMPTY:
				Toast.makeText(getApplicationContext(), "回复内容不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_leave_msg_detail);
		ExitApplication.getInstance().addActivity(this);
		
		this.id=this.getIntent().getStringExtra("selectedId");
		this.methodType=this.getIntent().getStringExtra("methodType");
		
		userInfo = new GetUserInfo(this.getApplicationContext());
		
		btnBack=(Button)findViewById(R.id.activity_my_leavemsg_detail_btnBack);
		mListView=(FullListView)findViewById(R.id.activity_my_leavemsg_detail_listView);
		txtTitle=(TextView)findViewById(R.id.activity_my_leavemsg_detail_txtTitle);
		txtAddUserName=(TextView)findViewById(R.id.activity_my_leavemsg_detail_AddUserName);
		txtAddDate=(TextView)findViewById(R.id.activity_my_leavemsg_detail_txtAddDate);
		txtContent=(TextView)findViewById(R.id.activity_my_leavemsg_detail_txtContent);
	
		btnReply=(Button)findViewById(R.id.btnShowReply);
		mainLayout=(LinearLayout)findViewById(R.id.activity_my_leavemsg_detail_mainContentLayout);
		
		// The detail request starts here. Its onPostExecute runs on the main thread, so it cannot
		// run before onCreate returns and the views and popup below are set up.
		init();
		
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		btnReply.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The popup is created further down in onCreate. A click can only come after
				// onCreate returns, so pop is set by then.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(v);
				}
			}
			
		});
		
		mainLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod(false);
				loseEditTxtFocus();
				return false;
			}
			
		});

		// Pans the window instead of resizing it when the soft keyboard opens for the reply box.
		getWindow()
		.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View view = LayoutInflater.from(MySendLeaveMsgDetailActivity.this)
				.inflate(R.layout.popwin_reply, null);
		// Built non-focusable, then made focusable below so the EditText inside the popup can take
		// keyboard input.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);

		// A background drawable is needed for the outside-touch setting to dismiss the popup on
		// older platform versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);

		pop.setFocusable(true);
		pop.setContentView(view);
		
		Button btnRespond = (Button) view.findViewById(R.id.btnRespond);
		editTxtRespond = (EditText) view.findViewById(R.id.editTxtRespond);
		btnRespond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// No reply can be sent until a detail load has filled dataList, because the
				// receiver is taken from its first entity.
				if (dataList.isEmpty()) {
					Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
					return;
				}
				receiverID = dataList.get(0).getUserId();
				title=dataList.get(0).getTitle();
				respondContent=editTxtRespond.getText().toString();
				receiverName=dataList.get(0).getUserName();
				
				// Trimming means input such as "   " is treated as empty and triggers
				// CONTENT_IS_EMPTY.
				if (TextUtils.isEmpty(respondContent.trim())) {
					Message msg = new Message();
					msg.what = CONTENT_IS_EMPTY;
					handler.sendMessage(msg);
				} else {

					// ip and addUserId are stored in fields on the main thread before the task
					// starts; doInBackground reads them from those fields.
					ip=NetWorkTool.getLocalIpAddress();
					
					addUserId=userInfo.getId();
					new AsyncTask<String, Integer, String>() {
						@Override
						protected String doInBackground(String... params) {
							JSONObject ClientKey;
							// Stays "" if building or posting the request throws, so onPostExecute
							// treats that case as a failure.
							String result = "";
							try {

									ClientKey = new JSONObject();

									ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MySendLeaveMsgDetailActivity.this));
									ClientKey.put("id", id);      
									ClientKey.put("title", title);
									ClientKey.put("respondContent", respondContent);
									ClientKey.put("receiverID", receiverID);
									ClientKey.put("receiverName", receiverName);  
									ClientKey.put("addUserId", addUserId);  
									ClientKey.put("ip", ip);        
									
									
									Log.i("AAAA", ClientKey.toString());
									String classifyName = "Children";
									String action = "replyMyLeaveMsgAction"; // 方法名
									String leaveMsgUrl=userInfo.getServerBaseURL()+"/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
									// All three requests use the same handler URL and "Children"
									// classify name and differ only in action name and JSON
									// fields.
									result = NetUtils.PostDataToServer(leaveMsgUrl,
											action, ClientKey, classifyName);
								
							} catch (Exception e) {
								e.printStackTrace();
							}

							return result;
						}



						@Override
						protected void onProgressUpdate(Integer... values) {
							super.onProgressUpdate(values);
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);

							// The input is cleared and the popup closed whatever the outcome, so a
							// failed reply has to be typed again.
							editTxtRespond.setText("");
							pop.dismiss();
							Message msg = new Message();
							// Only the exact string "success" counts; any other reply, including
							// "", posts ADD_FALSE.
							if (result.equals("success")) {
								msg.what = ADD_SECCESS;
							} else {
								msg.what = ADD_FALSE;
							}
							handler.sendMessage(msg);
						}
					}.execute();
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row at position 0 never opens the delete popup; only later rows can be
				// deleted.
				if (position != 0) {
					Main_MySuggest_Entity temp = (Main_MySuggest_Entity) parent
							.getItemAtPosition(position);
					String replayid=temp.getId();
					// A row whose id is empty opens no popup.
					if (!TextUtils.isEmpty(replayid)) {
						new DelReplyPopWindows(
								MySendLeaveMsgDetailActivity.this, mListView,
								replayid);
					}
				}
			}
		});
	}

	/**
	 * Makes the main layout focusable and moves focus to it, which takes focus away from the reply
	 * EditText.
	 */
	private void loseEditTxtFocus(){
		mainLayout.setFocusable(true);
		mainLayout.setFocusableInTouchMode(true);
		mainLayout.requestFocus();
	}
	
	/**
	 * Loads the message detail. doInBackground returns "" when id is missing and null when an
	 * exception occurs. onPostExecute shows the "no data" toast in both cases and leaves the views
	 * unchanged.
	 */
	private void init(){
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				JSONObject ClientKey;
				try {
					if (id != null && !"".equals(id)) {
						ClientKey = new JSONObject();

						ClientKey.put("tokenKey",
								CreateLoginInfo
										.GetTokenKey(MySendLeaveMsgDetailActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("mId", id);

						String actionName = "getLeaveMsgDetail";
						String classifyName = "Children";
						
							// Stored in a field; delReply builds its own local URL from the same
							// base.
							requestUrl =userInfo.getServerBaseURL()
									+ "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
						
						requestServerString = NetUtils
								.PostDataToServer(requestUrl,
										actionName, ClientKey, classifyName);
						return requestServerString;
					} else {
						return "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
					try {
						if (result != null && !"".equals(result)) {
							// A new list and a new adapter are created on every load rather than
							// updating the old adapter.
							dataList = new ArrayList<Main_MySuggest_Entity>();
							Log.i("AAAA", result);
							String result1=new String(result.toString());
							Log.i("AAAA", result1.toString());
							// Parses the raw JSON response; a parse exception is caught below and
							// shows the same toast as an empty result.
							dataList = Main_MySuggest_Service
									.getJSONDetailMySuggest(result1);
							adapter = new Main_MySuggestDetailAdapter(getApplicationContext(),
									id,dataList,methodType);
							mListView
									.setAdapter(adapter);
							// An empty parsed list still replaces the adapter, so the list
							// empties, but the header keeps its earlier text.
							if (dataList.isEmpty()) {
								Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
								return;
							}
							// The header comes from the first entity; the list shows all entities,
							// including that first one.
							txtTitle.setText(dataList.get(0).getTitle());
							txtAddUserName.setText(dataList.get(0).getUserName());
							
							txtAddDate.setText(dataList.get(0).getAddDate());
							txtContent.setText(dataList.get(0).getContent());					
						}
						else{
							Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
					}
			}
		}.execute();		
	}
	
	/**
	 * Hides the keyboard only when isShow is true and the input method manager reports itself
	 * active. With false it returns without any change.
	 */
	private void closeInputMethod(boolean isShow) {
		if (isShow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Shows itself at the bottom of the given parent from inside its constructor, so creating an
	 * instance is enough to display it.
	 */
	public class DelReplyPopWindows extends PopupWindow implements
			View.OnClickListener {
		private String mSelectedId = "";

		public DelReplyPopWindows(Context context, View parent,
				String selectedId) {
			mSelectedId = selectedId;
			View view = View.inflate(context, R.layout.popwin_del_reply, null);
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));
			LinearLayout ll_popwin = (LinearLayout) view
					.findViewById(R.id.del_reply_popwin_ll_popup);
			ll_popwin.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// As with the reply popup, the background drawable lets taps outside dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button btnDelReply = (Button) view.findViewById(R.id.btn_del);
			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			btnDelReply.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_del:
				// Starts the delete only when the id is non-empty. The popup closes right away,
				// before the request finishes.
				if (!TextUtils.isEmpty(mSelectedId)) {
					delReply(mSelectedId);
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * Posts "delReplyMyLeaveMsgAction" with the reply id as "mId" and the current user id. Result
	 * stays "" if an exception is thrown.
	 */
	private void delReply(final String selectID) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				JSONObject ClientKey;
				String result = "";
				try {
					ClientKey = new JSONObject();
					
					ClientKey.put("tokenKey",
							CreateLoginInfo
									.GetTokenKey(MySendLeaveMsgDetailActivity.this));
										
					ClientKey.put("mId", selectID);
					ClientKey.put("userId", userInfo.getId());
					
					String classifyName = "Children";
					String action = "delReplyMyLeaveMsgAction"; // 方法名
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyLeaveMsg/Main_MyLeaveMsg.ashx";
					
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
				// Only an exact "success" posts DEL_SUCCESS, which makes the handler reload the
				// list through init().
				if (result.equals("success")) {
					Message msg = new Message();
					msg.what = DEL_SUCCESS;
					handler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = DEL_FALSE;
					handler.sendMessage(msg);
				}
			}
		}.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result and calls finish first, then still lets the superclass handle the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns RESULT_CODE with the extra "result", so the calling activity can react to this
	 * screen closing.
	 */
	private void finishThisActivity(){
		Intent intent = new Intent();
		  intent.putExtra("result", "seccess");
		  this.setResult(RESULT_CODE, intent);
		  finish();
	}
}
