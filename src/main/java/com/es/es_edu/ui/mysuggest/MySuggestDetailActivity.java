/*
 * Shows one suggestion and its replies, lets the user post a reply through a popup, and deletes a
 * reply picked from the list. init() posts a getSuggestDetail request in the background and parses
 * the response into dataList. Entry 0 of that list fills the header views and names who a reply
 * goes to. The reply and delete tasks report back by sending message codes to handler on the UI
 * thread. A successful reply or delete calls init() again to reload the list. The back key
 * finishes the screen with RESULT_CODE and a "result" extra.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class MySuggestDetailActivity extends Activity{
	
	/**
	 * Passed to setResult by finishThisActivity when the back key closes the screen.
	 */
	private final static int RESULT_CODE = 200;
	
	/**
	 * Codes for handler: ADD_* come from the reply task, DEL_* from delReply, and CONTENT_IS_EMPTY
	 * from a blank reply.
	 */
	private final static int ADD_SECCESS = 1;
	private final static int ADD_FALSE = 2;
	private final static int DEL_SUCCESS = 300;
	private final static int DEL_FALSE = 400;
	private final static int CONTENT_IS_EMPTY = 600;
	
	private FullListView mListView;
	private TextView txtTitle,txtAddUserName,txtAddDate,txtContent;
	private Button btnBack,btnReply;
	/**
	 * id comes from the "selectedId" extra. It is sent as "mId" in the detail request and as "id"
	 * in the reply request.
	 */
	private String id,requestUrl,requestServerString;
	GetUserInfo userInfo;
	/**
	 * Rebuilt by every successful init(). Entry 0 supplies the header text and the reply's
	 * receiver, title and receiver name.
	 */
	private List<Main_MySuggest_Entity> dataList = null;
	private Main_MySuggestDetailAdapter adapter;
	String methodType;
	
	private LinearLayout mainLayout;
	
	private PopupWindow pop;
	private EditText editTxtRespond;
	/**
	 * Set on the main thread just before the reply AsyncTask starts, then read by its
	 * doInBackground.
	 */
	private String receiverID,addUserId,title,respondContent,receiverName,ip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_suggest_detail);
		ExitApplication.getInstance().addActivity(this);
		
		dataList = new ArrayList<Main_MySuggest_Entity>();
		userInfo = new GetUserInfo(this);
		// Both extras may be null. A null id makes init() skip the request and show the no-data
		// toast.
		id = getIntent().getStringExtra("selectedId");
		methodType = getIntent().getStringExtra("methodType");
		
		mListView = (FullListView) findViewById(R.id.activity_my_seggest_detail_listView);
		txtTitle = (TextView) findViewById(R.id.activity_my_seggest_detail_txtTitle);
		txtAddUserName = (TextView) findViewById(R.id.activity_my_seggest_detail_txtAddUserName);
		txtAddDate = (TextView) findViewById(R.id.activity_my_seggest_detail_txtAddDate);
		txtContent = (TextView) findViewById(R.id.activity_my_seggest_detail_txtContent);
		btnBack = (Button) findViewById(R.id.activity_my_seggest_detail_btnBack);
		btnReply = (Button) findViewById(R.id.btnShowReply);
		mainLayout = (LinearLayout) findViewById(R.id.activity_my_seggest_detail_mainContentLayout);
		// The request is asynchronous. pop is built further down in onCreate, so it exists before
		// any tap can reach the reply listener.
		init();
		
		btnBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				MySuggestDetailActivity.this.finish();
			}
		});
		
		btnReply.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Each tap on the reply button toggles the popup: hide it if it is showing,
				// otherwise drop it below the button.
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					pop.showAsDropDown(v);
				}
			}
			
		});
		
		//Layout监听事件
		mainLayout.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod(false);
				// Moves focus off the reply EditText onto the main layout.
				loseEditTxtFocus();
				// Returning false leaves the touch unconsumed, so the layout's children still
				// receive it.
				return false;
			}
		});
		
		// ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
		// layout when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		View view = LayoutInflater.from(this).inflate(R.layout.popwin_reply, null);
		// The popup covers the whole parent. It is created non-focusable, then made focusable
		// below so the EditText can take typing.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,false);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setContentView(view);
		
		Button btnRespond = (Button) view.findViewById(R.id.btnRespond);
		editTxtRespond = (EditText) view.findViewById(R.id.editTxtRespond);
		
		btnRespond.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Guards the dataList.get(0) calls below when the detail has not loaded or failed
				// to parse.
				if(dataList == null || dataList.isEmpty()) {
					Toast.makeText(MySuggestDetailActivity.this, "无数据", Toast.LENGTH_SHORT).show();
					return;
				}
				receiverID = dataList.get(0).getUserId();
				title = dataList.get(0).getTitle();
				respondContent = editTxtRespond.getText().toString();
				receiverName = dataList.get(0).getUserName();
				// Trimming makes a whitespace-only reply count as empty. That case is routed to
				// handler as CONTENT_IS_EMPTY and only shows a toast.
				if(TextUtils.isEmpty(respondContent.trim())) {
					Message msg = new Message();
					msg.what = CONTENT_IS_EMPTY;
					handler.sendMessage(msg);
				} else {
					// ip and addUserId are read on the main thread before the task starts. The
					// task reads them through the fields.
					ip = NetWorkTool.getLocalIpAddress();
					addUserId = userInfo.getId();
					new AsyncTask<String, Integer, String>() {
						@Override
						protected String doInBackground(String... params) {
							String result = "";
							try {
								JSONObject ClientKey = new JSONObject();
								ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MySuggestDetailActivity.this));
								ClientKey.put("id", id);
								ClientKey.put("title", title);
								ClientKey.put("respondContent", respondContent);
								ClientKey.put("receiverID", receiverID);
								ClientKey.put("receiverName", receiverName);
								ClientKey.put("addUserId", addUserId);
								ClientKey.put("ip", ip);
								Log.i("AAAA", ClientKey.toString());
								String classifyName = "Children";
								String action = "replySuggestAction";
								String addSuggestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
								// If building the JSON or the post throws, result stays "" and the
								// reply counts as failed.
								result = NetUtils.PostDataToServer(addSuggestUrl, action, ClientKey, classifyName);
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
							// The field is cleared and the popup closed whatever the outcome. Only
							// the exact string "success" gives ADD_SECCESS; anything else gives
							// ADD_FALSE.
							editTxtRespond.setText("");
							pop.dismiss();
							Message msg = new Message();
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
		
		mListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row at position 0 never opens the delete popup. Other rows open it only when
				// their entity has a non-empty id.
				if(position != 0) {
					Main_MySuggest_Entity temp = (Main_MySuggest_Entity) parent.getItemAtPosition(position);
					String replayid = temp.getId();
					if(!TextUtils.isEmpty(replayid)) {
						// The DelReplyPopWindows constructor shows the popup itself, so no
						// reference is kept here.
						new DelReplyPopWindows(MySuggestDetailActivity.this, mListView, replayid);
					}
				}
			}
		});
		
	}
	
	//使EditText失去焦点
	private void loseEditTxtFocus() {
		// The layout must be focusable in touch mode for requestFocus to pull focus away from the
		// EditText.
		mainLayout.setFocusable(true);
		mainLayout.setFocusableInTouchMode(true);
		mainLayout.requestFocus();
	}
	
	private void init() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// With a null or empty id no request is made. The empty result then leads to
					// the no-data toast.
					if(id != null && !"".equals(id)) {
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MySuggestDetailActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("mId", id);
						String classifyName = "Children";
						String action = "getSuggestDetail";
						requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
						requestServerString = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
						result = requestServerString;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// An exception makes the result null, which takes the same no-data branch in
					// onPostExecute.
					result = null;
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
				try {
					if(result != null && !"".equals(result)) {
						dataList=new ArrayList<Main_MySuggest_Entity>();
						Log.i("AAAA", result);
						
						String result1 = new String(result.toString());
						Log.i("AAAA", result1.toString());
						
						// If parsing yields an empty list, the get(0) calls below throw. The catch
						// then shows the no-data toast after the adapter is already set.
						dataList = Main_MySuggest_Service.getJSONDetailMySuggest(result1);
						// The adapter receives the suggestion id and the methodType extra together
						// with the parsed list.
						adapter = new Main_MySuggestDetailAdapter(MySuggestDetailActivity.this, id, dataList, methodType);
						mListView.setAdapter(adapter);
						// The header fields come from entry 0 and are trimmed; a null field throws
						// into the catch below.
						txtTitle.setText(dataList.get(0).getTitle().toString().trim());
						txtAddUserName.setText(dataList.get(0).getUserName().toString().trim());
						txtAddDate.setText(dataList.get(0).getAddDate().toString().trim());
						txtContent.setText(dataList.get(0).getContent().toString().trim());
					} else {
						Toast.makeText(MySuggestDetailActivity.this, "无数据", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MySuggestDetailActivity.this, "无数据", Toast.LENGTH_SHORT).show();
				}
			};
		}.execute();
	}
	
	//关闭输入法
	private void closeInputMethod(boolean isShow) {
		// Nothing happens unless isShow is true. The keyboard is toggled only when
		// InputMethodManager reports it active, with the HIDE_NOT_ALWAYS flag.
		if(isShow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * The Handler is created during activity construction on the main thread, so handleMessage
	 * runs on the UI thread and may update views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SECCESS:
				// After a reply is added, the detail is reloaded so the new reply appears in the
				// list.
				init();
				loseEditTxtFocus();
				closeInputMethod(false);
				Toast.makeText(MySuggestDetailActivity.this, "回复成功！", Toast.LENGTH_SHORT).show();
				break;
			case ADD_FALSE:
				Toast.makeText(MySuggestDetailActivity.this, "回复失败！", Toast.LENGTH_SHORT).show();
				break;
			case CONTENT_IS_EMPTY:
				Toast.makeText(MySuggestDetailActivity.this, "回复内容不能为空！", Toast.LENGTH_SHORT).show();
				break;
			case DEL_SUCCESS:
				// After a reply is deleted, the list is reloaded the same way.
				init();
				break;
			case DEL_FALSE:
				// A failed delete produces no message to the user.
				break;
			default:
				break;
			}
		};
	};
	
	
	//删除回复信息
	private void delReply(String selectID) {
		// Posts delReplyMySuggestAction with the reply's id as "mId" and the current user's id.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",CreateLoginInfo.GetTokenKey(MySuggestDetailActivity.this));
					ClientKey.put("mId", selectID);
					ClientKey.put("userId",userInfo.getId());
					
					String classifyName = "Children";
					String action = "delReplyMySuggestAction";
					requestUrl = userInfo.getServerBaseURL()+"/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only the exact string "success" counts as a successful delete and triggers a
				// reload through DEL_SUCCESS.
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
		// On back, the result is set and finish() is called first. The key event is still passed
		// on to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishThisActivity() {
		Intent intent = new Intent();
		// The caller receives RESULT_CODE (200) with this "result" extra.
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}
	
	
	
	/**
	 * 弹出窗口，进行回复删除等操作
	 */
	public class DelReplyPopWindows extends PopupWindow implements OnClickListener {
		
		/**
		 * Id of the reply this popup deletes. It is set once in the constructor.
		 */
		private String mSelectedId = "";
		
		public DelReplyPopWindows(Context context, View parent, String selectedId) {
			this.mSelectedId = selectedId;
			View view = View.inflate(context, R.layout.popwin_del_reply, null);
			// The whole view fades in while the inner layout plays a slide-from-bottom animation.
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
			LinearLayout ll_popwin = (LinearLayout) view.findViewById(R.id.del_reply_popwin_ll_popup);
			ll_popwin.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
			
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The popup shows itself at the bottom of parent as soon as it is constructed.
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
				// An empty id skips the request. The popup is dismissed in either case, before the
				// delete's result arrives.
				if(!TextUtils.isEmpty(mSelectedId)) {
					delReply(mSelectedId);
				}
				dismiss();
				break;

			default:
				break;
			}
			
		}
	}
	
}
