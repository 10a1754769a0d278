/*
 * Shows the questions the signed-in user has received as a pull-to-refresh list, and lets the user
 * reply to entries or delete them through one server endpoint. Every network call runs in an
 * AsyncTask and reports back by posting a what-code to the handler. The handler then shows toasts,
 * opens the reply popup, confirms deletes or reloads the list. initData replaces dataList and the
 * adapter together, while the header and footer pulls add rows to that same list in place.
 * getServerData serves all three loads and reads dataList, loadCount and getListViewCount, so the
 * order of writes to those fields decides what each request sends.
 */
package com.es.es_edu.ui.myquestion;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.es.es_edu.adapter.MyReceiveQuestionAdapter;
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

// 我收到的咨询
public class MyReceiveQuestionActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private Button btnBack, btnAdd;
	private ListView mListView;
	/**
	 * Shared with the adapter by reference. Header and footer pulls add into this list and call
	 * notifyDataSetChanged, while initData swaps in a new list and a new adapter together.
	 */
	private List<Suggest_Entity> dataList = new ArrayList<Suggest_Entity>();
	private MyReceiveQuestionAdapter adapter;
	private int pageSize = 10;// 每页显示多少条数据
	private GetUserInfo userInfo;// 用户信息
	private String loginName;// 用户登录名
	/**
	 * Written by getServerData on a background thread and returned from it. If the post throws,
	 * the value from the previous request stays here and is what gets returned.
	 */
	private String requestServerString;// 服务器请求返回字符串
	private String requestUrl;// 服务器请求Url路径
	private LayoutInflater inflater;// 从XML中获取布局的对象
	private PopupWindow popWin_Reply;// 回复弹出窗口
	private Button btnSend, pop_Cancel;// 发送按钮，弹出窗口上的取消按钮
	private EditText editContent;// 回复内容输入框
	/**
	 * Set by the SHOW_POPUP_WIN case from msg.obj and read by the send button, which sends a reply
	 * only while this is non-null.
	 */
	private Suggest_Entity suggestTemp;// 保存当前所选回复的建议对象
	private ImageView imgInsertFace;
	private ImageView ImgInsertPhoto;
	/**
	 * Public and static, so it can be set from outside this class before SHOW_POPUP_WIN is posted.
	 * showAtLocation uses it as the anchor view.
	 */
	public static View tempView;// 触发回复弹出窗口的按钮用来缓存的
	/**
	 * The adapter is given the handler. The public codes SHOW_POPUP_WIN and DEL_DATA expect a
	 * Suggest_Entity and an id string in msg.obj respectively.
	 */
	public static final int SHOW_POPUP_WIN = 1;
	private static final int REPLY_EMPTY_MSG = 3;
	private static final int REPLY_MSG_SUCCESS = 4;
	private static final int REPLY_MSG_FALSE = 5;
	private static final int DEL_COMMENT = 2;// 删除回复
	public static final int DEL_DATA = 6;
	/**
	 * 判断数据加载是否成功
	 * */
	private static final int LOAD_DATA_FINISH = 100;// 数据加载完毕
	/**
	 * 加载状态
	 * */
	private static final int NO_MORE_DATA = 300;// 没有更多数据了

	/**
	 * 没有记录
	 * */
	private static final int NONE_DATA = 400;

	/**
	 * 服务器错误
	 * */
	private static final int SERVER_ERROR = 500;

	/**
	 * Posted by delData and delReply. Success or failure depends only on whether the response text
	 * equals success.
	 */
	private static final int DEL_REPLY_FALSE = 700;
	private static final int NO_NEWER_DATA = 600;
	private static final int DEL_REPLY_SUCCESS = 800;

	/**
	 * Set true by initData's callback before it posts LOAD_DATA_FINISH, so that case skips its
	 * clear-and-toast branch after a successful load.
	 */
	boolean flag = false;
	/**
	 * 判断是否加载所有数据完毕
	 * */
	boolean loadAllDatafinish = false;

	/**
	 * 加载的次数，刚开始进入是第0次加载
	 * */
	private int loadCount = 0;

	private int listViewCount = 0;

	/**
	 * 获取列表记录条数
	 * */
	private int getListViewCount = 0;

	/**
	 * userInfo and loginName must be set before initData runs, because initData does nothing when
	 * loginName is empty and every request reads userInfo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main_my_question_list);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		loginName = userInfo.getLoginName();
		initUI();
		initData();
	}

	/**
	 * 确认删除对话框
	 */
	private void configDel(final String mId) {

		// Only the positive button calls delData. Cancelling just dismisses the dialog, so nothing
		// is sent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 向服务器提交删除
						delData(mId);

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
	 * Posts a del operation with the given id to the question endpoint. The reply is compared with
	 * the literal success to choose DEL_REPLY_SUCCESS or DEL_REPLY_FALSE, and an empty reply
	 * counts as SERVER_ERROR, which closes the screen.
	 */
	protected void delData(final String mId) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				// handler was created on the main thread, so posting to it from doInBackground
				// still runs the case on the UI thread.
				if (TextUtils.isEmpty(mId)) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else {

					try {
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey",
								CreateLoginInfo
										.GetTokenKey(MyReceiveQuestionActivity.this));
						ClientKey.put("userId",
								MyReceiveQuestionActivity.this.userInfo.getId());
						ClientKey
								.put("loginName",
										MyReceiveQuestionActivity.this.userInfo
												.getLoginName());
						ClientKey.put("operation", "del");
						ClientKey.put("delId", mId);
						String classifyName = "Children";
						String action = "delMyQuestionAction";
						String requestUrl = MyReceiveQuestionActivity.this.userInfo
								.getServerBaseURL()
								+ "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
						result = NetUtils.PostDataToServer(requestUrl, action,
								ClientKey, classifyName);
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

					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);

					} else {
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

	private void initUI() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.suggest_list_pull_refresh_view);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.addBtn);
		// The add button is hidden and disabled here. The addBtn case in onClick and the
		// request-code-1 path in onActivityResult therefore only run if it is shown and enabled
		// again.
		btnAdd.setVisibility(View.GONE);
		btnAdd.setEnabled(false);
		mListView = (ListView) findViewById(R.id.suggest_list_listView);
		// A tap only checks the row's id and shows a warning when the id is null or empty; it
		// takes no other action.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Suggest_Entity temp = (Suggest_Entity) parent
						.getItemAtPosition(position);
				String tempID = temp.getId();
				if (tempID == null || tempID.equals("")) {
					Toast.makeText(MyReceiveQuestionActivity.this, "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popwin_reply_dialog, null);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		pop_Cancel = (Button) view.findViewById(R.id.pop_btn_cancel);
		imgInsertFace = (ImageView) view.findViewById(R.id.img_insert_face);
		ImgInsertPhoto = (ImageView) view.findViewById(R.id.img_insert_img);
		editContent = (EditText) view.findViewById(R.id.editTxt);
		// Created non-focusable and then made focusable, so the EditText can take keyboard input.
		// ADJUST_RESIZE lets the popup resize when the keyboard opens.
		popWin_Reply = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popWin_Reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A PopupWindow needs a background drawable for outside touches to dismiss it.
		popWin_Reply.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Reply.setOutsideTouchable(true);
		popWin_Reply.setFocusable(true);
		popWin_Reply.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dismissing by an outside tap or by back also clears the draft, just as the
				// cancel button does.
				if (!popWin_Reply.isShowing()) {
					editContent.setText("");
				}
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before the check, so whitespace-only input gets the
				// empty-reply toast instead of a request. With no selected entity the tap is
				// ignored.
				String mValue = editContent.getText().toString().trim();
				if (MyReceiveQuestionActivity.this.suggestTemp != null) {
					if (TextUtils.isEmpty(mValue)) {
						MyReceiveQuestionActivity.this.handler
								.sendEmptyMessage(REPLY_EMPTY_MSG);
					} else {
						MyReceiveQuestionActivity.this.replyMSG(
								MyReceiveQuestionActivity.this.suggestTemp,
								mValue);
					}
				}
			}
		});
		pop_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyReceiveQuestionActivity.this.popWin_Reply.isShowing()) {
					MyReceiveQuestionActivity.this.popWin_Reply.dismiss();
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
	 * Created with the activity on the main thread. Every AsyncTask in this class reports through
	 * it, and the adapter is given it too, so each case runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Toggles the reply popup. A second SHOW_POPUP_WIN while the popup is open only
			// dismisses it, but suggestTemp is still replaced by the new msg.obj.
			case SHOW_POPUP_WIN:
				suggestTemp = null;
				MyReceiveQuestionActivity.this.suggestTemp = (Suggest_Entity) msg.obj;
				if (MyReceiveQuestionActivity.this.popWin_Reply.isShowing()) {
					MyReceiveQuestionActivity.this.popWin_Reply.dismiss();
				} else {
					// 自动弹出键盘，要放在show窗口后面，否则没效果
					MyReceiveQuestionActivity.this.popWin_Reply
							.showAtLocation(
									MyReceiveQuestionActivity.tempView,
									Gravity.BOTTOM, 0, 0);
					MyReceiveQuestionActivity.this.editContent.setFocusable(true);
					InputMethodManager imm = (InputMethodManager) MyReceiveQuestionActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);

					// toggleSoftInput flips the current keyboard state rather than forcing the
					// keyboard open.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case LOAD_DATA_FINISH:
				if (!flag) {
					if (dataList.size() > 0) {
						dataList.clear();
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(MyReceiveQuestionActivity.this, "无记录！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case REPLY_EMPTY_MSG:
				Toast.makeText(MyReceiveQuestionActivity.this, "回复内容不能为空！",
						Toast.LENGTH_SHORT).show();
				break;
			case REPLY_MSG_SUCCESS:
				Toast.makeText(MyReceiveQuestionActivity.this, "回复成功！",
						Toast.LENGTH_SHORT).show();
				// The 100 ms sleep blocks the UI thread before the reload. getListViewCount then
				// carries the adapter's row count, e.g. 10 shown rows send 10.
				SystemClock.sleep(100);
				getListViewCount = adapter.getCount();
				initData();
				adapter.notifyDataSetChanged();
				break;
			case REPLY_MSG_FALSE:
				Toast.makeText(MyReceiveQuestionActivity.this, "回复失败！",
						Toast.LENGTH_SHORT).show();
				break;
			// 删除回复
			case 8:
				String mcommentId = msg.obj.toString().trim();

				delReply(mcommentId);
				break;
			/**
			 * 没有更多数据了
			 * */
			case NO_MORE_DATA: {
				// Stops onFooterRefresh from advancing loadCount, so later pulls request the same
				// loadCount again.
				loadAllDatafinish = true;
				Toast.makeText(MyReceiveQuestionActivity.this, "没有更多数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case NONE_DATA: {
				if (dataList.size() > 0) {
					dataList.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(MyReceiveQuestionActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Any empty or unparsable response ends the activity, including responses from the
			// header and footer pulls.
			case SERVER_ERROR: {
				Toast.makeText(MyReceiveQuestionActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}

			case DEL_DATA:
				String mId = msg.obj.toString().trim();
				configDel(mId);
				break;

			case NO_NEWER_DATA:
				Toast.makeText(MyReceiveQuestionActivity.this, "没有更新的数据了！",
						Toast.LENGTH_SHORT).show();

				break;

			case DEL_REPLY_FALSE:
				Toast.makeText(MyReceiveQuestionActivity.this, "删除失败！",
						Toast.LENGTH_SHORT).show();
				break;

			// Reloads as many rows as were shown.
			case DEL_REPLY_SUCCESS:
				Toast.makeText(MyReceiveQuestionActivity.this, "删除成功！",
						Toast.LENGTH_SHORT).show();
				getListViewCount = adapter.getCount();
				initData();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 回复消息
	 * 
	 * @param suggest_Temp
	 * @param respondContent
	 *            回复内容
	 */
	private void replyMSG(Suggest_Entity suggest_Temp, String respondContent) {
		// Sends the reply text with the selected entity's id, title and user id, plus the current
		// user as receiverId. The ip field is always sent empty.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {

					String id = suggest_Temp.getId();// 建议ID
					String title = suggest_Temp.getTitle();// 建议标题
					String UserID = suggest_Temp.getUserId();// 建议的用户ID
					String userName = suggest_Temp.getUserName();// 建议对应用户名称
					String replayId = suggest_Temp.getAddUserId();// 回复的ID
					String ip = "";

					JSONObject ClientKey = new JSONObject();
					ClientKey
							.put("tokenKey",
									CreateLoginInfo
											.GetTokenKey(MyReceiveQuestionActivity.this));
					ClientKey.put("id", id);
					ClientKey.put("title", title);
					ClientKey.put("respondContent", respondContent);
					ClientKey.put("userID", UserID);
					ClientKey.put("receiverId",
							MyReceiveQuestionActivity.this.userInfo.getId());
					ClientKey.put("ip", ip);
					String classifyName = "Children";
					String action = "replyMyQuestionAction";
					String questionUrl = MyReceiveQuestionActivity.this.userInfo
							.getServerBaseURL()
							+ "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
					result = NetUtils.PostDataToServer(questionUrl, action,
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
					// The popup is closed and the draft cleared before the result is checked, so
					// after a failed reply the text has to be typed again.
					MyReceiveQuestionActivity.this.popWin_Reply.dismiss();
					editContent.setText("");
					if (result.equals("success")) {
						MyReceiveQuestionActivity.this
								.handler.sendEmptyMessage(REPLY_MSG_SUCCESS);
					} else {
						MyReceiveQuestionActivity.this.handler
								.sendEmptyMessage(REPLY_MSG_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.execute();
	}

	/**
	 * Deletes one reply by its id for the current user. Unlike delData, it sends no loginName, and
	 * an empty reply falls to DEL_REPLY_FALSE rather than SERVER_ERROR.
	 */
	private void delReply(final String selectID) {

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";

				try {

					JSONObject ClientKey = new JSONObject();
					ClientKey
							.put("tokenKey",
									CreateLoginInfo
											.GetTokenKey(MyReceiveQuestionActivity.this));
					ClientKey.put("mId", selectID);
					ClientKey.put("userId",
							MyReceiveQuestionActivity.this.userInfo.getId());
					String classifyName = "Children";
					String action = "delReplyQuestionAction";
					String questionUrl = MyReceiveQuestionActivity.this.userInfo
							.getServerBaseURL()
							+ "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
					result = NetUtils.PostDataToServer(questionUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result.equals("success")) {

					MyReceiveQuestionActivity.this
							.handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
				} else {
					MyReceiveQuestionActivity.this
							.handler.sendEmptyMessage(DEL_REPLY_FALSE);
				}

			}

		}.execute();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call in onClick. The extras must hold
		// a result string, which is compared before the list is reloaded.
		if (requestCode == 1 && resultCode == Add_MyQuestion_Activity.RESULT_CODE) {
			Bundle bundle = data.getExtras();

			String result = bundle.getString("result");

			if (result.equals("seccess")) {

				// With no adapter yet, getListViewCount stays 0 for the reload.
				if (adapter != null) {

					// 加上有新提交的一条记录
					getListViewCount = adapter.getCount() + 1;
				}

				initData();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here and is then passed on to the default key handling.
		if (event.getKeyCode() == event.KEYCODE_BACK) {

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A full reload. It requests with isLoadNewData false, replaces dataList with the parsed rows
	 * and builds a new adapter on them, which discards rows added by earlier pulls.
	 */
	private void initData() {
		// With no login name, nothing is requested and the list stays as it is.
		if (!TextUtils.isEmpty(loginName)) {

			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... params) {

					String result = getServerData("false");

					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						if (TextUtils.isEmpty(result)) {
							flag = true;
							handler.sendEmptyMessage(SERVER_ERROR);
						}

						else {
							// The literal NONE_DATA response leads to the NONE_DATA case, which
							// empties any rows already shown.
							if (result.equals("NONE_DATA")) {
								flag = true;
								handler.sendEmptyMessage(NONE_DATA);
							} else {

								// 转换数据为列表
								dataList = MySuggest_Service
										.MySuggestService(result);

								adapter = new MyReceiveQuestionAdapter(
										MyReceiveQuestionActivity.this,
										dataList, handler,
										userInfo.getId());

								mListView.setAdapter(adapter);
								flag = true;
								// 数据加载完毕
								handler.sendEmptyMessage(LOAD_DATA_FINISH);
							}

						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// A parse failure is handled like a server failure and closes the screen.
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}

			}.execute();
		}
	}

	/**
	 * 获取数据的方法
	 * 
	 * @param isLoadNewData
	 *            是否加载新数据
	 * */
	private String getServerData(String isLoadNewData) {

		// Runs on a background thread for every load. It builds one JSON request from shared
		// fields and stores the raw response in requestServerString.
		try {
			String firstRecordId = "";
			// firstRecordId is the id of the row at index 0 when the list is non-empty, and empty
			// otherwise. It is sent with every request alongside isLoadNewData.
			if (dataList.size() > 0) {

				firstRecordId = dataList.get(0).getId();
			}

			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("loginName", loginName);
			ClientKey.put("pageSize", pageSize);
			// loadCount starts at zero and grows by one per footer pull, e.g. after two pulls with
			// pageSize 10 the request carries loadCount 2.
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			// getListViewCount is non-zero only for the one request right after onActivityResult,
			// a delete or a reply, and getServerData resets it to 0 once the post returns. For
			// example, 10 rows shown plus one new record sends 11.
			ClientKey.put("getListViewCount", getListViewCount);
			ClientKey.put("getMethod", "receive");

			String classifyName = "Children";
			String action = "getMyQuestionListInfo";
			this.requestUrl = this.userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
			this.requestServerString = NetUtils.PostDataToServer(requestUrl,
					action, ClientKey, classifyName);

			// 获取列表记录条数恢复默认值
			getListViewCount = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return this.requestServerString;
	}

	/*
	 * 上拉加载更多数据
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Appends the next page to the end of dataList. loadCount is incremented on the background
		// thread before getServerData reads it.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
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
			}

			@Override
			protected void onPostExecute(String result) {
				List<Suggest_Entity> virtualData = new ArrayList<Suggest_Entity>();
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else {
					// In a footer pull, NONE_DATA means no further rows, so it maps to
					// NO_MORE_DATA and leaves the shown rows in place.
					if (result.equals("NONE_DATA")) {
						resultState = NO_MORE_DATA;
					} else {

						try {
							// 转换数据为列表
							virtualData = MySuggest_Service
									.MySuggestService(result);

							// Rows are appended to the list the adapter already holds, so
							// notifyDataSetChanged is enough. A new adapter is only made if no
							// earlier load created one.
							dataList.addAll(virtualData);
							if (adapter == null) {
								adapter = new MyReceiveQuestionAdapter(MyReceiveQuestionActivity.this, dataList, handler, userInfo.getId());
								mListView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

				// The footer spinner is stopped on every outcome. On success resultState stays 0,
				// which falls to the handler's default case.
				mPullToRefreshView.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);

				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Sends isLoadNewData true and inserts the returned rows at index 0, keeping the order the
		// server returned them in.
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

				List<Suggest_Entity> virtualData = new ArrayList<Suggest_Entity>();
				int headerResultState = 0;
				if (TextUtils.isEmpty(result)) {
					headerResultState = SERVER_ERROR;
				} else {

					if (result.equals("NONE_DATA")) {
						// NONE_DATA here maps to NO_NEWER_DATA, which only shows a toast and keeps
						// the list.
						headerResultState = NO_NEWER_DATA;
					} else {

						try {
							// 转换数据为列表
							virtualData = MySuggest_Service
									.MySuggestService(result);

							dataList.addAll(0, virtualData);
							if (adapter == null) {
								adapter = new MyReceiveQuestionAdapter(MyReceiveQuestionActivity.this, dataList, handler, userInfo.getId());
								mListView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				// As with the footer, the spinner stops on every outcome, and the 0 state left on
				// success is ignored by the handler.
				mPullToRefreshView.onHeaderRefreshComplete();

				handler.sendEmptyMessage(headerResultState);
				super.onPostExecute(result);
			}

		}.execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.addBtn:
			Intent intent = new Intent(this, Add_MyQuestion_Activity.class);

			// Request code 1 is the code onActivityResult checks for.
			startActivityForResult(intent, 1);
			break;

		case R.id.btnBack:
			this.finish();
			break;

		default:

			break;
		}

	}

	@Override
	protected void onDestroy() {
		// tempView is static and would keep this activity's view alive after destroy. It is
		// cleared only when it belongs to this activity, so an anchor set by another instance
		// stays in place.
		if (tempView != null && tempView.getContext() == this) {
			tempView = null;
		}
		super.onDestroy();
	}

}
