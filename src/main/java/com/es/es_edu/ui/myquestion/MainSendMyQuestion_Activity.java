/*
 * Shows the list of questions the logged-in user has sent, and lets the user page in older items,
 * pull in newer ones, reply through a popup and delete entries. Every server call posts a JSON
 * body with a token key to the same Main_MyQuestion.ashx endpoint from an AsyncTask, and each
 * onPostExecute turns the outcome into a message code for the single Handler. That handler shows
 * toasts, opens the reply popup and triggers reloads through initData. The handler is also handed
 * to the adapter, and nothing else in this class posts SHOW_POPUP_WIN, DEL_DATA or code 8.
 * dataList, adapter, loadCount and getListViewCount are shared by the load, refresh and reload
 * paths.
 */
package com.es.es_edu.ui.myquestion;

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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.es.es_edu.adapter.MySendQuestionAdapter;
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
 * 家长发送的消息列表  主页面 界面
 */

public class MainSendMyQuestion_Activity extends Activity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Message "what" codes that handleMessage switches on, so they must stay distinct; 0 is not
	 * among them, so a refresh that posts 0 falls through to the default case and shows nothing.
	 */
	private static final int REPLY_EMPTY_MSG = 3;
	private static final int REPLY_MSG_SUCCESS = 4;
	private static final int REPLY_MSG_FALSE = 5;
	private static final int DEL_COMMENT = 2;
	public static final int SHOW_POPUP_WIN = 1;
	public static final int DEL_DATA = 6;
	private static final int DEL_REPLY_FALSE = 700;
	private static final int DEL_REPLY_SUCCESS = 800;
	/**
	 * The item the reply popup targets, set by SHOW_POPUP_WIN; while it is null the send button
	 * ignores clicks.
	 */
	Suggest_Entity suggestTemp;
	private static final int SERVER_ERROR = 500;
	private static final int NONE_DATA = 400;
	private static final int LOAD_DATA_FINISH = 100;
	private ListView mListView;
	/**
	 * Replaced with a newly parsed list by initData, appended to by footer refresh and prepended
	 * to by header refresh; its first element's id is sent as firstRecordId.
	 */
	private List<Suggest_Entity> dataList = new ArrayList<Suggest_Entity>();
	private MySendQuestionAdapter adapter;
	private GetUserInfo userInfo;
	private String loginName;
	private int pageSize = 10;
	private Button btnBack;// 返回按钮
	private Button btnAdd;// 新增我的消息按钮
	PullToRefreshView mPullToRefreshView;
	private static final int NO_MORE_DATA = 300;
	private static final int NO_NEWER_DATA = 600;
	/**
	 * Written by getServerData on background threads and returned from there, rather than held as
	 * a local.
	 */
	String requestServerString;
	String requestUrl;

	/**
	 * initData sets this to true before posting any result; LOAD_DATA_FINISH treats the list as
	 * empty only while it is false.
	 */
	boolean flag = false;
	/**
	 * Set by NO_MORE_DATA; once true, footer refresh stops advancing loadCount, so later pulls
	 * request the same page again.
	 */
	boolean loadAllDatafinish = false;
	/**
	 * Page index sent with every list request; it starts at 0, only onFooterRefresh increments it,
	 * and initData does not reset it.
	 */
	private int loadCount = 0;
	private int listViewCount = 0;
	/**
	 * Count sent once with the next list request, then reset to 0 by getServerData after a post
	 * that did not throw.
	 */
	private int getListViewCount = 0;
	private LayoutInflater inflater;
	private PopupWindow popWin_Reply;
	private Button btnSend;
	private Button pop_Cancel;
	private ImageView imgInsertFace, ImgInsertPhoto;
	private EditText editContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main_my_question_list);
		// 添加Activity到堆栈
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		loginName = userInfo.getLoginName();
		initUI();
		initData();
	}

	/**
	 * Static anchor view for showAtLocation; it must be set before SHOW_POPUP_WIN arrives, and
	 * onDestroy clears it only if it belongs to this activity.
	 */
	public static View tempView;
	/**
	 * Built with the no-argument constructor during construction, so it is bound to the main
	 * thread's looper and all cases below run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_POPUP_WIN:

				suggestTemp = null;
				suggestTemp = (Suggest_Entity) msg.obj;

				// A second SHOW_POPUP_WIN while the popup is open closes it instead, so the
				// message toggles the popup.
				if (popWin_Reply.isShowing()) {
					popWin_Reply.dismiss();// 关闭

				} else {
					popWin_Reply.showAtLocation(tempView, Gravity.BOTTOM, 0, 0);
					editContent.setFocusable(true);// 获取焦点
					InputMethodManager inputManager = (InputMethodManager) MainSendMyQuestion_Activity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				break;
			case LOAD_DATA_FINISH:
				// 数据未加载完成时按无记录处理
				if (!flag) {
					if (dataList.size() > 0) {
						dataList.clear();
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(MainSendMyQuestion_Activity.this, "无记录！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case NO_MORE_DATA:
				loadAllDatafinish = true;
				Toast.makeText(MainSendMyQuestion_Activity.this, "没有更多数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(MainSendMyQuestion_Activity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				// Any server error closes the whole activity, including one raised by a refresh or
				// a delete.
				MainSendMyQuestion_Activity.this.finish();
				break;
			case NONE_DATA:
				if (dataList.size() > 0) {
					dataList.clear();
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(MainSendMyQuestion_Activity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(MainSendMyQuestion_Activity.this, "没有更新的数据了！",
						Toast.LENGTH_SHORT).show();
				break;

			case DEL_DATA:
				// msg.obj carries the item id; the delete goes through a confirmation dialog
				// first.
				String mId = msg.obj.toString().trim();
				configDel(mId);

				break;

			case REPLY_MSG_SUCCESS:
				Toast.makeText(MainSendMyQuestion_Activity.this, "回复成功！",
						Toast.LENGTH_SHORT).show();
				// Blocks the UI thread for 100 ms before reloading.
				SystemClock.sleep(100);

				// Sends the current row count with the reload that initData starts; initData then
				// builds a new adapter when the data arrives.
				getListViewCount = adapter.getCount();
				initData();
				adapter.notifyDataSetChanged();
				break;
			case REPLY_EMPTY_MSG:
				Toast.makeText(MainSendMyQuestion_Activity.this, "回复内容不能为空！",
						Toast.LENGTH_SHORT).show();
				break;
			case REPLY_MSG_FALSE:
				Toast.makeText(MainSendMyQuestion_Activity.this, "回复失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case DEL_REPLY_SUCCESS:
				Toast.makeText(MainSendMyQuestion_Activity.this, "删除成功！",
						Toast.LENGTH_SHORT).show();
				// 更新删除状态
				getListViewCount = adapter.getCount();
				initData();
				break;
			case DEL_REPLY_FALSE:
				Toast.makeText(MainSendMyQuestion_Activity.this, "删除失败！",
						Toast.LENGTH_SHORT).show();

				break;
			// Deletes a reply by its id immediately, without the confirmation that DEL_DATA uses.
			case 8:
				String mcommentId = msg.obj.toString().trim();
				delReply(mcommentId);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Only the positive button calls delData; cancel just closes the dialog.
	 */
	private void configDel(final String mId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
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
	 * Sends operation "del" with delId; the outcome reuses the DEL_REPLY codes, so success reloads
	 * the list through initData.
	 */
	protected void delData(final String mId) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				// An empty id posts SERVER_ERROR without contacting the server.
				if (TextUtils.isEmpty(mId)) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else {
					try {
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey",
								CreateLoginInfo.GetTokenKey(MainSendMyQuestion_Activity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("loginName", userInfo.getLoginName());
						ClientKey.put("operation", "del");
						ClientKey.put("delId",
								mId);
						String classifyName = "Children";
						String action = "delMyQuestionAction";
						String requestUrl = userInfo.getServerBaseURL()
								+ "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
						// If building or posting throws, result stays "" and onPostExecute reports
						// SERVER_ERROR.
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

					// An empty reply means the server could not be reached or the request failed,
					// and that closes the activity.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("success")) {
						handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
					} else {
						// Any non-empty reply other than "success" counts
						// as a failed delete.
						handler.sendEmptyMessage(DEL_REPLY_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Must run before any handler message, because the handler uses popWin_Reply, editContent and
	 * mListView.
	 */
	private void initUI() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.suggest_list_pull_refresh_view);
		btnBack = (Button) findViewById(R.id.btnBack);// 返回按钮
		btnAdd = (Button) findViewById(R.id.addBtn);// 添加按钮

		mListView = (ListView) findViewById(R.id.suggest_list_listView);
		// Clicking a row only checks that it has an id and shows a toast when it does not.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取点击的数据
				Suggest_Entity temp = (Suggest_Entity) parent
						.getItemAtPosition(position);
				String tempID = temp.getId();
				if (TextUtils.isEmpty(tempID)) {
					Toast.makeText(MainSendMyQuestion_Activity.this, "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		inflater = LayoutInflater.from(this);
		// The reply popup view is inflated once here and reused for every reply.
		View view = inflater.inflate(R.layout.popwin_reply_dialog, null);
		btnSend = (Button) view.findViewById(R.id.btn_send); // 发送按钮
		pop_Cancel = (Button) view.findViewById(R.id.pop_btn_cancel); // 取消按钮
		imgInsertFace = (ImageView) view.findViewById(R.id.img_insert_face);
		ImgInsertPhoto = (ImageView) view.findViewById(R.id.img_insert_img);

		editContent = (EditText) view.findViewById(R.id.editTxt); // 回复内容

		// 创建PopupWindow对象，指定宽度和高度
		popWin_Reply = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, false);
		// ADJUST_RESIZE lets the popup shrink when the soft keyboard opens, so the input field
		// stays visible.
		popWin_Reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置背景
		popWin_Reply
				.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Reply.setOutsideTouchable(true);// 设置可触摸
		popWin_Reply.setFocusable(true); // 设置获取焦点

		popWin_Reply // 设置popWindow关闭监听
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Clears the typed text whenever the popup closes, whether by outside
						// touch, cancel or after sending.
						if (!popWin_Reply.isShowing()) {
							editContent.setText("");
						}
					}
				});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so a reply made only of whitespace counts as empty.
				String mValue = editContent.getText().toString().trim();
				Log.i("CCCC", "mValue:" + mValue);
				if (suggestTemp != null) {
					if (TextUtils.isEmpty(mValue)) {
						handler.sendEmptyMessage(REPLY_EMPTY_MSG);
					} else {
						replyMSG(suggestTemp, mValue);
					}
				}

			}
		});

		pop_Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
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

	/**
	 * Posts the item's id, title, owner id and add-user id (sent as receiverId), plus the reply
	 * text and an empty ip.
	 */
	private void replyMSG(final Suggest_Entity suggest_Temp,
			final String respondContent) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					String id = suggest_Temp.getId();
					String title = suggest_Temp.getTitle();
					String userID = suggest_Temp.getUserId();
					String userName = suggest_Temp.getUserName();
					String receiverID = suggest_Temp.getAddUserId();
					String ip = "";

					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MainSendMyQuestion_Activity.this));
					ClientKey.put("id", id);
					ClientKey.put("title", title);
					ClientKey.put("respondContent", respondContent);
					ClientKey.put("userID", userID);
					ClientKey.put("receiverId", receiverID);
					ClientKey.put("ip", ip);
					String classifyName = "Children";
					String action = "replyMyQuestionAction";
					String questionUrl = userInfo.getServerBaseURL()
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
					// Whatever the outcome, the popup closes and the typed text is cleared before
					// the result is reported.
					popWin_Reply.dismiss();
					editContent.setText("");
					// A request that threw leaves result as "", which is not "success", so it
					// reports REPLY_MSG_FALSE.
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

	/**
	 * Sends the comment id as mId together with the user id; it shares the DEL_REPLY codes with
	 * delData.
	 */
	private void delReply(final String selectID) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MainSendMyQuestion_Activity.this));
					ClientKey.put("mId", selectID);
					ClientKey.put("userId", userInfo.getId());
					String classifyName = "Children";
					String action = "delReplyQuestionAction";
					String questionUrl = userInfo.getServerBaseURL()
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

				// Unlike delData, an empty result here counts as a failed delete, not a server
				// error.
				if (result.equals("success")) {
					handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
				} else {
					handler.sendEmptyMessage(DEL_REPLY_FALSE);
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 matches the startActivityForResult call in onClick.
		if (requestCode == 1 && resultCode == Add_MyQuestion_Activity.RESULT_CODE) {
			String result = data.getExtras().getString("result");// 得到新Activity
																	// 关闭后返回的数据
			if (result.equals("seccess")) {
				if (adapter != null) {
					// Sends the current row count plus one with the reload; when no adapter exists
					// yet, getListViewCount keeps its value.
					getListViewCount = adapter.getCount() + 1;
				}
				initData();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing when loginName is empty. Otherwise it reloads the first page and replaces
	 * dataList and the adapter, which drops any pages loaded earlier.
	 */
	private void initData() {
		if (!TextUtils.isEmpty(loginName)) {
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String requestServerString = getServerData("false");
					return requestServerString;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						Log.i("AAAA", result);
						Message msg = new Message();
						if (TextUtils.isEmpty(result)) {
							flag = true;
							msg.what = SERVER_ERROR;
							handler.sendMessage(msg);
						} else {
							if (result.equals("NONE_DATA")) {
								flag = true;
								msg.what = NONE_DATA;
								handler.sendMessage(msg);
							} else {
								// Parses the reply into a new list, which the new adapter uses
								// from now on.
								dataList = MySuggest_Service.MySuggestService(result);
								adapter = new MySendQuestionAdapter(
										MainSendMyQuestion_Activity.this, dataList,
										handler, userInfo.getId());
								mListView.setAdapter(adapter);

								flag = true;
								msg.what = LOAD_DATA_FINISH;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			}.execute();
		}

	}

	/**
	 * 请求列表数据，isLoadNewData 为 "true" 时获取最新数据
	 */
	private String getServerData(String isLoadNewData) {
		try {
			String firstRecordId = "";
			// The newest item's id tells the server where the list starts; it is empty while
			// nothing is loaded.
			if (dataList.size() > 0) {
				firstRecordId = dataList.get(0).getId();
			}
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey",
					CreateLoginInfo.GetTokenKey(MainSendMyQuestion_Activity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("loginName", loginName);
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", getListViewCount);
			ClientKey.put("getMethod", "send");

			String classifyName = "Children";
			String action = "getMyQuestionListInfo";
			requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
			requestServerString = NetUtils.PostDataToServer(requestUrl,
					action, ClientKey, classifyName);
			// Reset only after the post returns, so the count is sent with exactly one request.
			getListViewCount = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			requestServerString = "";
		}

		// This returns the field, not a local. If building or posting the request throws, an
		// empty string is returned.
		return requestServerString;
	}

	/**
	 * Loads the next page and appends it. For example, after the first load sends loadCount 0, the
	 * first pull sends 1 and the second sends 2; after NO_MORE_DATA the index stops rising.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				if (loadAllDatafinish == false) {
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
				// On success resultState stays 0, which the handler ignores; a parse failure also
				// leaves 0, so nothing is shown.
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;
				} else {
					try {
						virtualData = MySuggest_Service
								.MySuggestService(result);
						dataList.addAll(virtualData);
						if (adapter == null) {
							adapter = new MySendQuestionAdapter(MainSendMyQuestion_Activity.this, dataList, handler, userInfo.getId());
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Always ends the footer animation, whatever the result.
				mPullToRefreshView.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();

	}

	/**
	 * Asks for items newer than the current first item by sending isLoadNewData "true".
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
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
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_NEWER_DATA;
				} else {
					try {
						virtualData = MySuggest_Service
								.MySuggestService(result);
						// Inserts at index 0, so newer items appear above the ones already shown.
						dataList.addAll(0, virtualData);
						if (adapter == null) {
							adapter = new MySendQuestionAdapter(MainSendMyQuestion_Activity.this, dataList, handler, userInfo.getId());
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Always ends the header animation; NONE_DATA here means nothing newer, not an
				// empty list.
				mPullToRefreshView.onHeaderRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.addBtn:
			Intent intent = new Intent(MainSendMyQuestion_Activity.this,
					Add_MyQuestion_Activity.class);
			// Request code 1 is checked in onActivityResult to reload after a question is added.
			startActivityForResult(intent, 1);// 注意：必须用这个方法提交时才有返回值
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		if (tempView != null && tempView.getContext() == this) {
			tempView = null;
		}
		super.onDestroy();
	}

}
