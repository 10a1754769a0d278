/*
 * Shows one question with its replies from the server, lets the user post a reply from a popup,
 * and lets them delete a reply from a bottom popup. onCreate reads the "selectedId" and
 * "methodType" extras and calls init(), which fetches the detail list. init() fills the header
 * from the first entry and the list from all entries. Reply and delete requests go to the same
 * server handler; their outcomes become message codes for the Handler, which reruns init() after a
 * successful reply or delete. dataList is shared: init() replaces it, and the reply button reads
 * its first entry to address the reply.
 */
package com.es.es_edu.ui.myquestion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.es.es_edu.tools.listviewtools.ListViewTools;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MySendQuestionDetailActivity extends Activity {

	private Button btnBack;
	private Button btnReply;
	private LinearLayout mainLayout;
	private FullListView mListView;
	private TextView txtTitle;
	private TextView txtAddDate;
	private TextView txtAddUserName;
	private TextView txtContent;
	/**
	 * Reply popup built near the end of onCreate; the reply button only touches it on click, which
	 * cannot happen before onCreate returns.
	 */
	private PopupWindow pop;

	// 全局变量
	private String id;
	private String ip;
	private String title;
	private String addUserId;
	/**
	 * These reply fields are filled on the UI thread just before the reply task starts, then read
	 * by its background thread.
	 */
	private String respondContent;
	private String receiverID;
	private String receiverName;
	private String requestUrl;
	private String methodType;

	private Main_MySuggestDetailAdapter adapter;
	/**
	 * Replaced as a whole by each init() result; index 0 supplies the header and the reply
	 * receiver.
	 */
	private List<Main_MySuggest_Entity> dataList = null;
	private GetUserInfo userInfo;
	/**
	 * Message codes posted from onPostExecute callbacks and dispatched in handler.
	 */
	private static final int ADD_SECCESS = 1, ADD_FALSE = 2;
	private EditText editTxtRespond;
	private static final int CONTENT_IS_EMPTY = 600;
	private static final int DEL_SUCCESS = 300;
	private static final int DEL_FALSE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question_detail);
		ExitApplication.getInstance().addActivity(this);
		dataList = new ArrayList<Main_MySuggest_Entity>();
		// The question id; if it is empty, init() sends no request and shows the no-data toast.
		id = getIntent().getStringExtra("selectedId");
		methodType = getIntent().getStringExtra("methodType");
		userInfo = new GetUserInfo(this);

		mListView = (FullListView) findViewById(R.id.activity_my_question_detail_listView);
		txtTitle = (TextView) findViewById(R.id.activity_my_question_detail_txtTitle);
		txtAddDate = (TextView) findViewById(R.id.activity_my_question_detail_txtAddDate);
		txtAddUserName = (TextView) findViewById(R.id.activity_my_question_detail_txtAddUserName);
		txtContent = (TextView) findViewById(R.id.activity_my_question_detail_txtContent);
		btnBack = (Button) findViewById(R.id.activity_my_question_detail_btnBack);
		btnReply = (Button) findViewById(R.id.btnShowReply);
		mainLayout = (LinearLayout) findViewById(R.id.activity_my_question_detail_mainContentLayout);
		// Runs before the listeners below are set, but its result is applied later on the UI
		// thread, after onCreate has finished.
		init();

		// 返回按钮
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 显示回复pop窗口按钮
		btnReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(view);
				}
			}
		});

		// 触碰消失输入框
		mainLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏输入法，并且获取焦点
				closeInputMethod(false);
				// Moving focus to the main layout takes it away from the reply box; returning
				// false leaves the touch unconsumed so other handling still runs.
				loseEditTxtFocus();
				return false;
			}
		});

		// Resize mode shrinks the window when the keyboard opens, so the reply box stays visible.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 回复pop窗口
		View view = LayoutInflater.from(this)
				.inflate(R.layout.popwin_reply, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
		pop.setOutsideTouchable(true);// 设置可以点击
		// Focus is needed for the EditText in the popup to accept typing, even though the
		// constructor passed false.
		pop.setFocusable(true);// 设置可以获取焦点
		pop.setContentView(view);// 设置弹出窗体的布局

		Button btnRespond = (Button) view.findViewById(R.id.btnRespond);
		editTxtRespond = (EditText) view.findViewById(R.id.editTxtRespond);

		// 回复
		btnRespond.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Until init() has produced entries there is no question author to reply to, so
				// the tap is ignored.
				if (dataList == null || dataList.isEmpty()) {
					return;
				}
				// The reply goes to the author of the first entry, with the question's title.
				receiverID = dataList.get(0).getUserId();
				title = dataList.get(0).getTitle();
				respondContent = editTxtRespond.getText().toString();
				receiverName = dataList.get(0).getUserName();

				// Trimming only decides emptiness; the untrimmed text is what gets sent.
				if (!TextUtils.isEmpty(respondContent.trim())) {

					// IP and user id are read on the UI thread before the task starts.
					ip = NetWorkTool.getLocalIpAddress();
					addUserId = userInfo.getId();

					new AsyncTask<String, Integer, String>() {

						@Override
						protected String doInBackground(String... params) {
							// Stays "" if building or posting throws, which onPostExecute treats
							// as a failure because it is not "success".
							String result = "";
							try {
								JSONObject ClientKey = new JSONObject();
								ClientKey.put("tokenKey", CreateLoginInfo
										.GetTokenKey(MySendQuestionDetailActivity.this));
								ClientKey.put("id", id);
								ClientKey.put("title", title);
								ClientKey.put("respondContent", respondContent);
								ClientKey.put("receiverID", receiverID);
								ClientKey.put("receiverName", receiverName);
								ClientKey.put("addUserId", addUserId);
								ClientKey.put("ip", ip);

								String classifyName = "Children";
								String action = "replyMyQuestionAction";
								String questionUrl = userInfo.getServerBaseURL()
										+ "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
								result = NetUtils.PostDataToServer(
										questionUrl, action, ClientKey,
										classifyName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return result;
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							// The box is cleared and the popup closed whatever the outcome, so
							// text typed before a failed reply is not kept.
							editTxtRespond.setText("");
							pop.dismiss();
							if (result.equals("success")) {
								handler.sendEmptyMessage(ADD_SECCESS);
							} else {
								// 作异常处理
								handler.sendEmptyMessage(ADD_FALSE);
							}
						}

					}.execute();

				} else {
					// Empty or whitespace-only text only raises a toast; the popup stays open and
					// nothing is sent.
					Message msg = new Message();
					msg.what = CONTENT_IS_EMPTY;
					handler.sendMessage(msg);
				}
			}
		});

		// 点击listView的事件
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is never offered for deletion; any other row opens the delete popup for
				// its entity id.
				if (position != 0) {
					Main_MySuggest_Entity temp = (Main_MySuggest_Entity) parent
							.getItemAtPosition(position);
					String replayid = temp.getId();
					if (!TextUtils.isEmpty(replayid)) {
						// The constructor shows the popup itself, so no reference is kept.
						new DelReplyPopWindows(MySendQuestionDetailActivity.this,
								mListView, replayid);
					}
				}
			}
		});
	}

	/**
	 * 清除输入框焦点
	 */
	private void loseEditTxtFocus() {
		// The layout must be focusable in touch mode before requestFocus can succeed.
		mainLayout.setFocusable(true);
		mainLayout.setFocusableInTouchMode(true);
		mainLayout.requestFocus();
	}

	/**
	 * Loads the question and its replies; it runs again after each successful reply or delete and
	 * replaces the adapter each time.
	 */
	private void init() {

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					if (!TextUtils.isEmpty(id)) {
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo
								.GetTokenKey(MySendQuestionDetailActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("loginName", userInfo.getLoginName());
						ClientKey.put("mId", id);
						String classifyName = "Children";
						String action = "getMyQuestionDetailInfo";
						// Stored in a field that delReply also writes; both use the same endpoint.
						requestUrl = userInfo.getServerBaseURL()
								+ "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
						result = NetUtils.PostDataToServer(requestUrl, action,
								ClientKey, classifyName);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {

					// An empty response shows "无数据" and leaves the existing list and header
					// untouched.
					if (result == null || "".equals(result)) {
						Toast.makeText(MySendQuestionDetailActivity.this, "无数据",
								Toast.LENGTH_SHORT).show();

					} else {

						dataList = new ArrayList<Main_MySuggest_Entity>();
						String result1 = new String(result.toString());
						// The empty list assigned above is discarded; the parsed list replaces it.
						dataList = Main_MySuggest_Service
								.getJSONDetailMySuggest(result1);

						adapter = new Main_MySuggestDetailAdapter(
								MySendQuestionDetailActivity.this, id, dataList,
								methodType);
						mListView.setAdapter(adapter);
						// The list height is set from its children so that every row is laid out.
						ListViewTools.setListViewHeightBasedOnChildren(mListView);

						// 标题赋值
						txtTitle.setText(dataList.get(0).getTitle().toString()
								.trim());
						txtAddUserName.setText(dataList.get(0).getUserName()
								.toString().trim());
						txtAddDate.setText(dataList.get(0).getAddDate()
								.toString().trim());
						txtContent.setText(dataList.get(0).getContent()
								.toString().trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MySendQuestionDetailActivity.this, "无数据",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * 发送删除回复请求
	 */
	private void delReply(final String selectID) {

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {

					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo
							.GetTokenKey(MySendQuestionDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					// The reply id is sent under "mId", the same key init() uses for the question
					// id.
					ClientKey.put("mId", selectID);
					String classifyName = "Children";
					String action = "delReplyQuestionAction";
					requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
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
				// An empty result, from an exception in doInBackground, counts as failure here.
				if (result.equals("success")) {
					handler.sendEmptyMessage(DEL_SUCCESS);
				} else {
					handler.sendEmptyMessage(DEL_FALSE);
				}
			}
		}.execute();
	}

	/**
	 * Created during field initialisation on the UI thread, so messages from onPostExecute are
	 * handled on the main looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SECCESS:
				// Reloading fetches the list again so that the new reply appears.
				init();
				loseEditTxtFocus();
				closeInputMethod(false);
				Toast.makeText(MySendQuestionDetailActivity.this, "回复成功！",
						Toast.LENGTH_SHORT).show();
				break;

			case ADD_FALSE:
				Toast.makeText(MySendQuestionDetailActivity.this, "回复失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case CONTENT_IS_EMPTY:
				Toast.makeText(MySendQuestionDetailActivity.this, "回复内容不能为空！",
						Toast.LENGTH_SHORT).show();
				break;
			// Only a successful delete reloads. DEL_FALSE shows a toast.
			case DEL_SUCCESS:
				init();
				break;
			case DEL_FALSE:
				Toast.makeText(MySendQuestionDetailActivity.this, "删除失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void closeInputMethod(boolean isShow) {
		if (isShow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result 200 before finishing so the caller can see it; the on-screen back button
		// calls finish() directly and sets no result.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 200 is a custom code, not RESULT_OK, so a caller must check for 200 itself.
	 */
	private static final int RESULT_CODE = 200;

	/**
	 * 返回前一个Activity
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}

	/**
	 * An inner, non-static class, so that its delete button can call the activity's delReply.
	 */
	public class DelReplyPopWindows extends PopupWindow implements
			OnClickListener {

		private String mSelectedId = "";

		public DelReplyPopWindows(Context context, View parent,
				String selectedId) {

			mSelectedId = selectedId;
			View view = View.inflate(context, R.layout.popwin_del_reply, null);
			// The whole view fades in while the button panel slides in from the bottom.
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));

			LinearLayout ll_popwin = (LinearLayout) view
					.findViewById(R.id.del_reply_popwin_ll_popup);
			ll_popwin.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The popup shows itself at the bottom of the list as soon as it is built; update()
			// applies the attributes set above.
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

				// Repeats the caller's non-empty check; the request runs only with a real id.
				if (!TextUtils.isEmpty(mSelectedId)) {
					MySendQuestionDetailActivity.this.delReply(mSelectedId);
				}
				// Dismissed straight away; the delete result arrives later through handler as
				// DEL_SUCCESS or DEL_FALSE.
				dismiss();
				break;
			default:
				break;
			}
		}
	}

}
