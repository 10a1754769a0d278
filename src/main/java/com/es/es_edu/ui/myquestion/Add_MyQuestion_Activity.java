/*
 * Android screen for picking a message recipient from a server-supplied list and sending that
 * person a short message. onCreate binds the views and builds a bottom popup for composing, then
 * initData fetches the first page on a background task. Its reply fills the list and, on the first
 * successful load, a role spinner headed by an "all" entry. Header pulls, footer pulls, searches
 * and spinner picks all call getServerData, which reads shared paging and filter fields, so each
 * caller sets those fields before the request runs. Tapping a row stores the recipient and opens
 * the popup, Send posts through AddMyMsg, and every outcome reaches the handler as a message code
 * that shows a toast and may close the screen.
 */
package com.es.es_edu.ui.myquestion;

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
 * 
 * @ClassName: Add_MyQuestion_Activity
 * @Description: 添加私信
 */
public class Add_MyQuestion_Activity extends Activity implements
		OnHeaderRefreshListener, OnFooterRefreshListener {
	/*--------控件----------*/
	private Button btnBack = null;// 返回按钮
	private Button btnSend = null;
	private Spinner spinnerReceiver = null;
	private EditText editTxt = null;
	private Button btnSearch = null;
	private ListView listViewReceiver = null;// 发送给的人员
	private PullToRefreshView mPullToRefreshView = null;

	/**
	 * Set by a list row tap and read by AddMyMsg; while either this or the name below is empty,
	 * sending is refused with GET_RECEIVER_ERROR.
	 */
	private String tempReceiverID = "";
	private String tempReceiverName = "";
	private GetUserInfo userInfo = null;
	/**
	 * Rows per page, sent with every list request together with loadCount so the server can work
	 * out the page offset.
	 */
	private int pageSize = 10;
	/**
	 * 发送给的角色
	 */
	private List<ReceiverInfo_Entity> roleList = null;
	/**
	 * 发送给的人员
	 */
	private List<ReceiverInfo_Entity> userList = null;
	/**
	 * Holds the one "0" entry that is put at the head of roleList; initData checks roleList for
	 * this same instance to tell whether the spinner has already been built.
	 */
	private List<ReceiverInfo_Entity> allList = null;
	private ArrayAdapter<ReceiverInfo_Entity> roleSpinnerAdapter = null;
	private ReceiverAdapter adapter = null;
	/**
	 * Counts onItemSelected calls so the first one is skipped: the spinner reports its initial
	 * selection after setAdapter, and without the skip the first load would start a second reload
	 * at once.
	 */
	private int countFlag = 0;
	/**
	 * Sent as selectedTypeId; stays empty until the user picks a spinner entry, then holds that
	 * entry's id ("0" for the "all" entry).
	 */
	private String selectID = "";
	/**
	 * Page counter sent to the server: 0 for a fresh load, raised by one on each footer pull, and
	 * reset by a spinner pick or a search.
	 */
	private int loadCount = 0;
	/**
	 * Id of the top list row, sent so a header pull can ask for newer rows; it keeps its previous
	 * value, initially empty, when the list is empty.
	 */
	private String firstRecordId = "";
	private String keyWords = "";
	/**
	 * Sent as getListViewCount; nothing here changes it from 0.
	 */
	private int getListViewCount = 0;
	/**
	 * Sent as isSearch "true" or "false"; a search sets it and a spinner pick clears it, so later
	 * footer and header pulls keep the current mode.
	 */
	private boolean searchFlag = false;
	/*---------itemclick,pop---------*/
	private TextView txtSendTo = null;
	private Button pop_Cancel = null;
	private ImageView imgInsertFace = null;
	private ImageView ImgInsertPhoto = null;
	private EditText editContent = null;

	/**
	 * Compose popup created in onCreate; the list tap handler shows and hides it and reuses its
	 * TextView and EditText.
	 */
	private PopupWindow popWin_Reply = null;// 回复弹出窗口
	private LayoutInflater inflater = null;

	/**
	 * Result code passed to setResult whenever the screen closes through finishThisActivity.
	 */
	public static final int RESULT_CODE = 200;
	/**
	 * This code and the ones below are Message.what values that only the handler reads.
	 */
	private static final int GET_RECEIVER_ERROR = 300;
	private static final int SERVER_NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	private static final int ADD_SUCCESS = 600;
	private static final int ADD_FALSE = 700;
	public static final int NO_NEWER_DATA = 800;
	public static final int NO_MORE_DATA = 900;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_my_question);
		ExitApplication.getInstance().addActivity(this);// 加入到activity堆栈

		roleList = new ArrayList<ReceiverInfo_Entity>();
		userList = new ArrayList<ReceiverInfo_Entity>();
		allList = new ArrayList<ReceiverInfo_Entity>();
		// Built once here; the "0" id is what selectID becomes when this entry is picked.
		allList.add(new ReceiverInfo_Entity("0", "所有"));

		userInfo = new GetUserInfo(this);

		btnBack = (Button) findViewById(R.id.btnBack);
		spinnerReceiver = (Spinner) findViewById(R.id.spinnerReceiver);
		editTxt = (EditText) findViewById(R.id.editTxt);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		listViewReceiver = (ListView) findViewById(R.id.listViewReceiver);

		// The load runs in the background; its callback uses the spinner and list found above, so
		// those lookups must come first.
		initData();// 获取数据

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();// 返回
			}
		});

		// 搜索按钮
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field because getServerData reads keyWords from there, not from the
				// EditText.
				keyWords = editTxt.getText().toString().trim();
				if (TextUtils.isEmpty(keyWords)) {
					String estring = "请输入关键字！";
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(
							getResources().getColor(R.color.red));
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
							estring);
					ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
					editTxt.setError(ssbuilder);
				} else {
					// Hides the soft keyboard before searching; peekDecorView returns null if the
					// window has no decor yet, so the check avoids a crash.
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}

					// 搜索
					searchFlag = true;// 标识搜索
					searchUser();// 搜索操作
				}
			}
		});

		getSystemService(Context.INPUT_METHOD_SERVICE);

		// listview点击事件
		listViewReceiver.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the stored id and name decide who receives the next message; the popup text
				// is just a label.
				ReceiverInfo_Entity temp = (ReceiverInfo_Entity) parent
						.getItemAtPosition(position);
				tempReceiverID = temp.getId();
				tempReceiverName = temp.getName();

				// A tap while the popup is open closes it instead of switching the recipient
				// label.
				if (popWin_Reply.isShowing()) {
					txtSendTo.setVisibility(View.GONE);
					popWin_Reply.dismiss();
				} else {
					// Toggles the soft keyboard and shows the popup at the bottom, above the list,
					// with the chosen name.
					editContent.setFocusable(true);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					popWin_Reply.showAtLocation(listViewReceiver,
							Gravity.BOTTOM, 0, 0);
					txtSendTo.setVisibility(View.VISIBLE);
					txtSendTo.setText("发送给： " + temp.getName());
				}
			}
		});

		// listview中的上拉下拉刷新
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// The popup view is inflated once and reused for every recipient, so its text is cleared
		// on dismiss and on cancel.
		inflater = LayoutInflater.from(this);
		// Button创建PopWin布局
		View top_menu = inflater.inflate(R.layout.popwin_reply_dialog, null);
		top_menu.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_ins));

		LinearLayout ll_popwin_reply = (LinearLayout) top_menu
				.findViewById(R.id.del_reply_popwin_ll_popup);
		ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in_2));
		txtSendTo = (TextView) top_menu.findViewById(R.id.txtSendTo);
		btnSend = (Button) top_menu.findViewById(R.id.btn_send);
		pop_Cancel = (Button) top_menu.findViewById(R.id.pop_btn_cancel);
		imgInsertFace = (ImageView) top_menu.findViewById(R.id.img_insert_face);
		ImgInsertPhoto = (ImageView) top_menu.findViewById(R.id.img_insert_img);
		editContent = (EditText) top_menu.findViewById(R.id.editTxt);

		// 弹出窗口设置
		popWin_Reply = new PopupWindow(top_menu, WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, false);
		// 设置软键盘在Activity中的模式:活动的主窗口总是被调整大小，留出虚拟屏幕的空间
		popWin_Reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// A background drawable is needed for setOutsideTouchable to close the popup on an outside
		// touch.
		popWin_Reply.setBackgroundDrawable(new BitmapDrawable(null, ""));
		// 设置外部可以触摸
		popWin_Reply.setOutsideTouchable(true);
		popWin_Reply.setFocusable(true);
		// Clears the draft each time the popup closes, so a message typed for one recipient is not
		// carried over to the next.
		popWin_Reply.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!popWin_Reply.isShowing()) {
					editContent.setText("");// 退出则清空编辑框中的文字
				}
			}
		});

		// 发送留言
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or whitespace-only text never reaches the server; only trimmed, non-empty
				// content is passed to AddMyMsg.
				String value = editContent.getText().toString().trim();
				if (TextUtils.isEmpty(value)) {
					Toast.makeText(Add_MyQuestion_Activity.this,
							"留言内容不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					AddMyMsg(value);
				}
			}
		});

		// Cancel dismisses only if the popup is showing, then clears the draft in every case.
		pop_Cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popWin_Reply.isShowing()) {
					popWin_Reply.dismiss();
				}
				editContent.setText("");// 退出则清空编辑框中的文字
			}
		});

	}

	/**
	 * Appends the next page to the end of the list; each outcome of the reply maps to a handler
	 * code, and an empty reply closes the screen as a server error.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Counts footer loads to ask the server for the next page of pageSize rows. A
				// spinner pick or a search resets it to 0.
				loadCount++;
				return getServerData("false");
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Stops the footer indicator before parsing, so it stops even if parsing throws.
				mPullToRefreshView.onFooterRefreshComplete();
				try {
					if (TextUtils.isEmpty(result)) {// 返回的内容为空：服务器错误
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(NO_MORE_DATA);
					} else if (result.equals("NONE_ACTION")) {// 服务器错误
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						List<ReceiverInfo_Entity> virtualData = new ArrayList<ReceiverInfo_Entity>();
						virtualData = ReceiverInfo_Service
								.getUserListInfo(result);
						if (virtualData.size() <= 0) {
							handler.sendEmptyMessage(NO_MORE_DATA);
						} else {// 返回正确结果
							// Adds to the same userList the adapter holds, so notifyDataSetChanged
							// is enough; the adapter is made here only if no earlier load created
							// one.
							userList.addAll(virtualData);
							if (adapter == null) {
								adapter = new ReceiverAdapter(Add_MyQuestion_Activity.this, userList);
								listViewReceiver.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

	/**
	 * Asks for rows newer than the current top row (isLoadNewData "true") and puts them at the
	 * front of the list.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				if (userList.size() > 0) {
					// 获取顶部数据id
					firstRecordId = userList.get(0).getId().toString().trim();
				}

				return getServerData("true");
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mPullToRefreshView.onHeaderRefreshComplete();
				try {
					if (TextUtils.isEmpty(result)) {// 返回的内容为空：服务器错误
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(NO_NEWER_DATA);
					} else if (result.equals("NONE_ACTION")) {// 服务器错误
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						List<ReceiverInfo_Entity> virtualData = new ArrayList<ReceiverInfo_Entity>();
						virtualData = ReceiverInfo_Service
								.getUserListInfo(result);
						if (virtualData.size() <= 0) {
							handler.sendEmptyMessage(NO_NEWER_DATA);
						} else {// 返回正确结果
							// Inserting at index 0 keeps the newest rows on top; for example,
							// three new rows shift the previous first row to position 3.
							userList.addAll(0, virtualData);
							if (adapter == null) {
								adapter = new ReceiverAdapter(Add_MyQuestion_Activity.this, userList);
								listViewReceiver.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

	/**
	 * @Description：添加我的留言
	 */
	private void AddMyMsg(final String content) {
		// 未选定接收人则提示错误，否则开启新线程提交留言
		if (TextUtils.isEmpty(tempReceiverID)
				|| TextUtils.isEmpty(tempReceiverName)) {
			// Reached if no row has been tapped since the screen opened.
			handler.sendEmptyMessage(GET_RECEIVER_ERROR);
		} else {
			new AsyncTask<String, Integer, String>() {
				protected String doInBackground(String... params) {
					String result = "";
					try {
						// Local IP address is included with the message data.
						String ip = NetWorkTool.getLocalIpAddress();
						JSONObject ClientKey = new JSONObject();

						// 标题取内容的前10个字符
						String s_titile = content;
						// Title is the first 10 characters of the content: a 25-character message
						// gives a title of its first 10, and one of 10 or fewer is used whole.
						if (content.length() > 10) {
							s_titile = s_titile.substring(0, 10);
						}

						ClientKey.put("tokenKey",
								CreateLoginInfo.GetTokenKey(Add_MyQuestion_Activity.this));
						ClientKey.put("title", s_titile);
						ClientKey.put("content", content);
						ClientKey.put("userID", userInfo.getId());
						ClientKey.put("userName", userInfo.getName());
						ClientKey.put("receiverID", tempReceiverID);
						ClientKey.put("receiverName", tempReceiverName);
						ClientKey.put("ip", ip);

						String classifyName = "Children";
						String action = "addQuestionAction";
						String questionUrl = userInfo.getServerBaseURL()
								+ "/ESEduMobileURL/MyQuestion/Main_MyQuestion.ashx";
						// If anything above throws, result stays the empty string.
						result = NetUtils.PostDataToServer(questionUrl,
								action, ClientKey, classifyName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only the exact reply "success" counts; anything else, including the empty
					// string left by an exception, gives ADD_FALSE and keeps the screen open.
					if (result.equals("success")) {
						handler.sendEmptyMessage(ADD_SUCCESS);
					} else {
						handler.sendEmptyMessage(ADD_FALSE);
					}
				}
			}.execute();
		}

	}

	/**
	 * @Description：从服务器端获取角色数据,人员数据
	 */
	private String getServerData(String isLoadNew) {
		// An empty return value is what every caller treats as a server error.
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey",
					CreateLoginInfo.GetTokenKey(Add_MyQuestion_Activity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNew);
			ClientKey.put("getListViewCount", getListViewCount);
			ClientKey.put("keyWords", keyWords);
			ClientKey.put("selectedTypeId", selectID);

			// The server is told whether keyWords is a search filter through this flag rather than
			// through whether keyWords is empty.
			if (searchFlag) {
				ClientKey.put("isSearch", "true");
			} else {
				ClientKey.put("isSearch", "false");
			}

			String classifyName = "Children";
			String action = "getReceiverListInfo";// 方法名
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/GetReceiverInfo.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * @Description :初始化数据，角色，人员
	 */
	private void initData() {
		// Loads the first page for the current selectID; it runs on open and again on each spinner
		// pick after the first callback.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				return getServerData("false");
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result)) {// 返回的内容为空：服务器错误
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(SERVER_NONE_DATA);
					} else if (result.equals("NONE_ACTION")) {// 服务器错误
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						List<ReceiverInfo_Entity> parsedList = ReceiverInfo_Service
								.getUserListInfo(result);
						// An empty parsed list is reported as "no records" through
						// SERVER_NONE_DATA, which also clears the list.
						if (parsedList.size() > 0) {
							// Swaps in a new list object, so the adapter must be rebuilt below;
							// the old adapter would still point at the old list.
							userList = parsedList;
							// Only the first successful load builds the spinner; later reloads
							// leave the roles and the selection as they are.
							if (!roleList.contains(allList.get(0))) {
								roleList = ReceiverInfo_Service
										.getRoleListInfo(result);
								roleList.addAll(0, allList);

								// 将可选内容与ArrayAdapter连接起来
								roleSpinnerAdapter = new ArrayAdapter<ReceiverInfo_Entity>(
										Add_MyQuestion_Activity.this,
										android.R.layout.simple_spinner_item,
										roleList);
								// 设置下拉列表的风格
								roleSpinnerAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								// 将adapter添加到spinner中
								spinnerReceiver.setAdapter(roleSpinnerAdapter);
								// 添加事件Spinner事件监听
								spinnerReceiver
										.setOnItemSelectedListener(new OnItemSelectedListener() {
											@Override
											public void onItemSelected(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// A pick restarts paging at page 0, drops search
												// mode and empties the search box before reloading.
												if (countFlag != 0) {
													loadCount = 0;
													searchFlag = false;// 切换内容，清除掉搜索
													// 标识
													editTxt.setText("");// 清空搜索框中的内容

													ReceiverInfo_Entity temp = (ReceiverInfo_Entity) parent
															.getItemAtPosition(position);
													String selectedId = temp
															.getId();
													selectID = "" + selectedId;
													// Reloads with the new selectID; the countFlag check
													// above keeps the spinner's first callback from
													// starting a duplicate load.
													initData();
												}
												countFlag++;
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {
											}
										});
							}

							// Rebuilt on every successful load because userList was replaced
							// above.
							adapter = new ReceiverAdapter(
									Add_MyQuestion_Activity.this, userList);
							listViewReceiver.setAdapter(adapter);

						} else { // 无人员数据
							handler.sendEmptyMessage(SERVER_NONE_DATA);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Unlike the other loaders, a parsing failure here is reported and closes the
					// screen.
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	/**
	 * @Description: 搜索人员
	 */
	private void searchUser() {
		// A search always starts at page 0, whatever footer pulls came before.
		loadCount = 0;
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Set again here, so the request always goes out in search mode even if a spinner
				// pick ran in between.
				searchFlag = true;
				return getServerData("false");
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result)) {// 返回的内容为空：服务器错误
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(SERVER_NONE_DATA);
					} else if (result.equals("NONE_ACTION")) {// 服务器错误
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						// Clears the old rows before parsing, so a parse failure leaves an empty
						// list, and an empty result also ends in the handler clearing the list.
						if (userList.size() > 0) {
							userList.clear();
						}
						List<ReceiverInfo_Entity> virtualData = new ArrayList<ReceiverInfo_Entity>();
						virtualData = ReceiverInfo_Service
								.getUserListInfo(result);
						if (virtualData.size() <= 0) {

							handler.sendEmptyMessage(SERVER_NONE_DATA);
						} else {// 返回正确结果
							userList.addAll(0, virtualData);
							if (adapter == null) {
								adapter = new ReceiverAdapter(Add_MyQuestion_Activity.this, userList);
								listViewReceiver.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Created on the main thread, so every case runs on the UI thread and may touch views and
	 * lists.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RECEIVER_ERROR:
				Toast.makeText(Add_MyQuestion_Activity.this, "无法获取用户信息！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_NONE_DATA:
				// Empties the shown list as well as showing a toast, so stale rows from an earlier
				// filter do not stay on screen.
				if (userList.size() > 0) {
					userList.clear();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(Add_MyQuestion_Activity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:// 服务器错误
				Toast.makeText(Add_MyQuestion_Activity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				// Any server error closes the screen, including one from a header or footer pull.
				finish();
				break;
			case ADD_SUCCESS:
				Toast.makeText(Add_MyQuestion_Activity.this, "留言成功！",
						Toast.LENGTH_SHORT).show();
				// A sent message closes the screen with RESULT_CODE so the caller can refresh.
				finishThisActivity();
				break;
			case ADD_FALSE:
				Toast.makeText(Add_MyQuestion_Activity.this, "留言失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(Add_MyQuestion_Activity.this, "没有更新的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				Toast.makeText(Add_MyQuestion_Activity.this, "没有更多的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 
	 * @Title: finishThisActivity
	 * @Description: 结束当前活动
	 */
	private void finishThisActivity() {
		// Always returns RESULT_CODE with a "result" extra; the caller gets the same result
		// whether a message was sent or not.
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		// 通过resultCode判断是哪个界面返回的数据
		setResult(RESULT_CODE, intent);// 设置result
		finish();// 关闭要返回的activity
	}

	/**
	 * 返回键时带结果结束当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen through finishThisActivity, so pressing back also returns
		// RESULT_CODE.
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();// 返回上一界面
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
