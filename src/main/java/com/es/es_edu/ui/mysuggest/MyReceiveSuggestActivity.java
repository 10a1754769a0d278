/*
 * Shows the suggestions the logged-in user has received and lets the user reply to them or delete
 * them. The list and every action go through background tasks that post JSON to the same
 * Main_MySuggest.ashx endpoint with different action names, and each result becomes a message code
 * handled by the single handler on the main thread. Loading, pull-down refresh and pull-up paging
 * all share dataList, adapter, loadCount and getListViewCount, and getServerData reads them to
 * build each request. onCreate must create dataList before initData runs, because getServerData
 * reads its size.
 */
package com.es.es_edu.ui.mysuggest;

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

import com.es.es_edu.adapter.MyReceiveSuggestAdapter;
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
 *
 * 描述：我的意见-我收到的意见
 */
public class MyReceiveSuggestActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{

   
	/**
	 * Supplies the header and footer pull callbacks; this activity registers itself for both in
	 * initUI.
	 */
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private Button btnBack;
	private Button btnAdd;
	/**
	 * Created empty in onCreate, replaced wholesale by each initData load, and grown in place by
	 * header (front) and footer (end) refreshes.
	 */
	private List<Suggest_Entity> dataList = null;
	/**
	 * Sent to the server as the page size on every list request.
	 */
	private int pageSize = 10;
	private MyReceiveSuggestAdapter adapter;
	/**
	 * Page counter sent with list requests; only the footer refresh increments it, and it stops
	 * growing once loadAllDatafinish is set.
	 */
	private int loadCount = 0;
	private String requestUrl = "";
	private String requestServerString = "";
	/**
	 * Set true before initData sends LOAD_DATA_FINISH, so that message normally stops at its own
	 * case instead of falling into NONE_DATA.
	 */
	boolean flag = false;
	/**
	 * Set by NO_MORE_DATA so that later footer pulls stop advancing loadCount and re-request the
	 * same page.
	 */
	boolean loadAllDatafinish = false;

	/**
	 * Message codes handled by handler; a footer or header result of 0 matches no case and shows
	 * nothing.
	 */
	private static final int LOAD_DATA_FINISH = 100;
	private static final int NO_MORE_DATA = 300;
	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	private static final int NO_NEWER_DATA = 600;// 已经是最新数据，没有更新的数据
	private static final int DEL_REPLY_FALSE = 700;// 删除回复失败
	private static final int DEL_REPLY_SUCCESS = 800;// 删除回复成功
	/**
	 * Public codes that this class never sends itself; they reach the handler through the adapter,
	 * which is given this handler.
	 */
	public static final int SHOW_POPUP_WIN = 0x001;
	public static final int DEL_DATA = 0x006; // 删除数据
	private static final int DEL_COMMENT = 0x002;// 删除评论
	private PopupWindow popWin_Reply;
	private Button btnSend; // popWindow中的发送按钮
	private Button pop_Cancel;// popwindow中的取消按钮对象
	private EditText editContent; // 评论、回复内容
	private static final int REPLY_EMPTY_MSG = 0x003;// 回复内容为空
	private static final int REPLY_MSG_SUCCESS = 0x004;// 回复成功
	private static final int REPLY_MSG_FALSE = 0x005;// 回复失败
	/**
	 * Static anchor for the reply popup; it must be non-null before SHOW_POPUP_WIN arrives, and
	 * onDestroy clears it so the static field does not keep this activity alive.
	 */
	public static View tempView;// 回复弹窗显示时依附的视图
	private LayoutInflater inflater;
	/**
	 * Suggestion chosen for a reply; btnSend does nothing while it is null.
	 */
	private Suggest_Entity suggestTemp;
	private ImageView imgInsertFace;
	private ImageView ImgInsertPhoto;
	private GetUserInfo userInfo;
	private int listViewCount = 0;// 当前listView数据数量
	/**
	 * One-shot count sent with the next list request; getServerData resets it to 0 after a post
	 * that does not throw.
	 */
	private int getListViewCount = 0;
	private String loginName = "";// 当前用户登录名

	/**
	 * Created with the activity on the main thread, so messages sent from doInBackground are still
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case LOAD_DATA_FINISH:
				// Reaching this case with flag still false falls through and clears the list as if
				// no records came back.
				if (flag == true)
				{
					break;
				}
				// 未完成加载时按无记录处理
			case NONE_DATA:
				// A NONE_DATA result on a reload empties any items still shown, so the list does
				// not keep stale suggestions.
				if (dataList.size() > 0)
				{
					dataList.clear();
					adapter.notifyDataSetChanged();
				}

				Toast.makeText(MyReceiveSuggestActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(MyReceiveSuggestActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				// Every empty or failed server response ends in this case, so a network failure
				// closes the screen.
				MyReceiveSuggestActivity.this.finish();
				break;
			case SHOW_POPUP_WIN:
				suggestTemp = null;
				suggestTemp = (Suggest_Entity) msg.obj;
				// 两次点击：关闭
				if (popWin_Reply.isShowing())
				{
					popWin_Reply.dismiss();
				} else
				{
					popWin_Reply.showAtLocation(tempView, Gravity.BOTTOM, 0, 0);
					editContent.setFocusable(true);
					// 强制启动软键盘
					InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case REPLY_EMPTY_MSG:
				Toast.makeText(MyReceiveSuggestActivity.this, "回复内容不能为空！", Toast.LENGTH_SHORT).show();
				break;
			case REPLY_MSG_SUCCESS:
				Toast.makeText(MyReceiveSuggestActivity.this, "回复成功！", Toast.LENGTH_SHORT).show();
				// Blocks the UI thread for 100 ms before reloading.
				SystemClock.sleep(100);
				// Passes the number of items now shown to the reload, e.g. 10 visible items make
				// the next request carry getListViewCount 10.
				getListViewCount = adapter.getCount();
				// initData builds a new adapter when the reload completes, so this notify only
				// refreshes the old one.
				initData();
				adapter.notifyDataSetChanged();
				break;
			case REPLY_MSG_FALSE:
				Toast.makeText(MyReceiveSuggestActivity.this, "回复失败！", Toast.LENGTH_SHORT).show();
				break;

			// Literal code 8 carries a reply id in msg.obj and starts delReply; this class has no
			// constant for it.
			case 8:
				String mcommentId = msg.obj.toString().trim();
				delReply(mcommentId);

				break;
			// msg.obj holds the suggestion id; deletion goes through a confirmation dialog first.
			case DEL_DATA:
				String mId = msg.obj.toString().trim();
				configDel(mId);
				break;

			case DEL_REPLY_FALSE:
				Toast.makeText(MyReceiveSuggestActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
				break;
			case DEL_REPLY_SUCCESS:
				Toast.makeText(MyReceiveSuggestActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				getListViewCount = adapter.getCount();
				initData();
				break;
			case NO_MORE_DATA:
				loadAllDatafinish = true;
				Toast.makeText(MyReceiveSuggestActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(MyReceiveSuggestActivity.this, "没有更新的数据了！", Toast.LENGTH_SHORT).show();
				break;
			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * Only the positive button starts delData; cancelling just closes the dialog.
	 */
	private void configDel(final String mId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);

		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener()
		{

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
		setContentView(R.layout.activity_my_receive_suggest);
		// 将当前Activity加入Activity集合
		ExitApplication.getInstance().addActivity(this);
		dataList = new ArrayList<>();
		userInfo = new GetUserInfo(this);
		loginName = userInfo.getLoginName();

		initUI();
		initData();
	}

	// 删除数据
	protected void delData(final String mId)
	{
		new AsyncTask<String, Integer, String>()
		{
			@Override
			protected String doInBackground(String... params)
			{
				String result = "";

				// An empty id is never sent; SERVER_ERROR is raised and the empty result leads to
				// SERVER_ERROR again in onPostExecute.
				if (TextUtils.isEmpty(mId))
				{
					handler.sendEmptyMessage(SERVER_ERROR);
				} else
				{
					try
					{
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyReceiveSuggestActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("loginName", userInfo.getLoginName());
						ClientKey.put("operation", "del");
						ClientKey.put("delId", mId);

						String classifyName = "Children";
						String action = "delMySuggestAction";
						String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
						// An exception here leaves result empty, which onPostExecute reports as a
						// server error.
						result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

					} catch (Exception ex)
					{
						ex.printStackTrace();
					}

				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				try
				{
					if (TextUtils.isEmpty(result))
					{
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("success"))
					{
						handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
					} else
					{
						handler.sendEmptyMessage(DEL_REPLY_FALSE);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		}.execute();

	}

	/**
	 * Wires the list, the pull-to-refresh view and the reply popup; it must run before initData,
	 * whose callbacks use mListView and popWin_Reply.
	 */
	private void initUI()
	{
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.suggest_list_pull_refresh_view);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.addBtn);
		// The add button is hidden and disabled, so onClick's addBtn path is not reachable from
		// this layout.
		btnAdd.setVisibility(View.GONE);
		btnAdd.setEnabled(false);

		mListView = (ListView) findViewById(R.id.suggest_list_listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// Item clicks only report a missing id; they open nothing.
				Suggest_Entity temp = (Suggest_Entity) parent.getItemAtPosition(position);
				String tempID = temp.getId();
				if (tempID == null || tempID.equals(""))
				{
					Toast.makeText(MyReceiveSuggestActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// 页面的弹窗
		inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popwin_reply_dialog, null);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		pop_Cancel = (Button) view.findViewById(R.id.pop_btn_cancel);
		imgInsertFace = (ImageView) view.findViewById(R.id.img_insert_face);
		ImgInsertPhoto = (ImageView) view.findViewById(R.id.img_insert_img);
		editContent = (EditText) view.findViewById(R.id.editTxt);

		// Full-screen, focusable popup whose window resizes for the soft keyboard so the input box
		// stays visible.
		popWin_Reply = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popWin_Reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin_Reply.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Reply.setOutsideTouchable(true);
		popWin_Reply.setFocusable(true);
		popWin_Reply.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				// Clears the draft whenever the popup goes away, including outside touches.
				if (!popWin_Reply.isShowing())
				{
					editContent.setText("");

				}

			}
		});

		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Text is trimmed first, so input of only spaces counts as empty and triggers
				// REPLY_EMPTY_MSG.
				String mValue = editContent.getText().toString().trim();
				Log.i("CCCC", "mValue:" + mValue);
				if (suggestTemp != null)
				{
					if (TextUtils.isEmpty(mValue))
					{
						handler.sendEmptyMessage(REPLY_EMPTY_MSG);
					} else
					{
						replyMSG(suggestTemp, mValue);
					}
				}

			}
		});

		pop_Cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (popWin_Reply.isShowing())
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
	 * 回复消息
	 * 
	 * @param suggest_Temp
	 * @param respondContent
	 */
	private void replyMSG(final Suggest_Entity suggest_Temp, final String respondContent)
	{

		new AsyncTask<String, Integer, String>()
		{
			@Override
			protected String doInBackground(String... params)
			{
				String result = "";
				try
				{
					String id = suggest_Temp.getId();
					String title = suggest_Temp.getTitle();
					String UserID = suggest_Temp.getUserId();
					// The returned value is discarded; only the sender from getUserId is sent.
					suggest_Temp.getAddUserId();
					String ip = "";
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyReceiveSuggestActivity.this));
					ClientKey.put("id", id);
					ClientKey.put("title", title);
					ClientKey.put("respondContent", respondContent);
					ClientKey.put("userID", UserID);
					ClientKey.put("receiverId", userInfo.getId());
					ClientKey.put("ip", ip);

					String classifyName = "Children";
					String action = "replySuggestAction";
					String addSuggestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
					result = NetUtils.PostDataToServer(addSuggestUrl, action, ClientKey, classifyName);

				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				try
				{
					// The popup is closed and the draft cleared before the result is checked, so a
					// failed reply also loses the typed text.
					popWin_Reply.dismiss();
					editContent.setText("");

					// An empty result (post threw) is not "success" and is reported as
					// REPLY_MSG_FALSE.
					if (result.equals("success"))
					{
						handler.sendEmptyMessage(REPLY_MSG_SUCCESS);
					} else
					{
						handler.sendEmptyMessage(REPLY_MSG_FALSE);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		}.execute();

	}

	/**
	 * 删除回复
	 * 
	 * @param selectID
	 */

	private void delReply(final String selectID)
	{

		new AsyncTask<String, Integer, String>()
		{

			@Override
			protected String doInBackground(String... params)
			{
				String result = "";
				try
				{
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyReceiveSuggestActivity.this));
					ClientKey.put("mId", selectID);
					ClientKey.put("userId", userInfo.getId());

					String classifyName = "Children";
					String action = "delReplyMySuggestAction";
					String delSuggetUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
					result = NetUtils.PostDataToServer(delSuggetUrl, action, ClientKey, classifyName);

				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);

				if (result.equals("success"))
				{
					handler.sendEmptyMessage(DEL_REPLY_SUCCESS);
				} else
				{
					handler.sendEmptyMessage(DEL_REPLY_FALSE);
				}

			}

		}.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Request code 1 matches the startActivityForResult call in onClick.
		if (requestCode == 1 && resultCode == Add_MySuggest_Activity.RESULT_CODE)
		{
			Bundle resultData = data.getExtras();
			String infor = resultData.getString("result");
			// The literal "seccess" is what this check compares against; any other value skips the
			// reload.
			if (infor.equals("seccess"))
			{
				if (adapter != null)
				{
					// Adds one to the shown count, e.g. 10 items make the reload ask with
					// getListViewCount 11; with no adapter it stays at its current value.
					getListViewCount = adapter.getCount() + 1;
				}
				initData();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The activity finishes before the default key handling also runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取数据，网络数据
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
					return getServerData("false");
				}

				@Override
				protected void onPostExecute(String result)
				{
					super.onPostExecute(result);
					try
					{
						if (TextUtils.isEmpty(result))
						{
							flag = true;
							handler.sendEmptyMessage(SERVER_ERROR);
						} else if (result.equals("NONE_DATA"))
						{
							flag = true;
							handler.sendEmptyMessage(NONE_DATA);
						} else
						{
							// A new adapter is built each time, so earlier scroll state and
							// adapter references are dropped.
							dataList = MySuggest_Service.MySuggestService(result);
							adapter = new MyReceiveSuggestAdapter(MyReceiveSuggestActivity.this, dataList, handler, mListView, userInfo.getId());
							mListView.setAdapter(adapter);
							flag = true;
							handler.sendEmptyMessage(LOAD_DATA_FINISH);
						}
					} catch (Exception ex)
					{
						ex.printStackTrace();
						// A parse failure counts as a server error and closes the screen.
						handler.sendEmptyMessage(SERVER_ERROR);
					}

				}
			}.execute();
		}
	}

	/**
	 * 从服务器获取列表数据
	 * 
	 * @param isLoadNewData
	 */
	private String getServerData(String isLoadNewData)
	{
		try
		{
			String firstRecordId = "";
			// With an empty list firstRecordId is sent as "", e.g. on the first load.
			if (dataList.size() > 0)
			{
				firstRecordId = dataList.get(0).getId();
			}

			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyReceiveSuggestActivity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("loginName", loginName);
			// The server gets the paging state: page size, footer page count, first shown id,
			// whether newer items are wanted, and the one-shot shown count.
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", getListViewCount);
			// Fixed value that asks for received suggestions rather than sent ones.
			ClientKey.put("getMethod", "receive");// 我的意见-收到的意见

			String classifyName = "Children";
			String action = "getMySuggestListInfo";
			requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MySuggest/Main_MySuggest.ashx";
			requestServerString = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

			// Reset only after a post that does not throw; on an exception the count stays for the
			// next request.
			getListViewCount = 0;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			requestServerString = "";
		}

		// requestServerString is a field; if the post throws, it is cleared and "" is returned.
		return requestServerString;
	}

	/**
	 * 底部刷新
	 * 
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{

		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				if (!loadAllDatafinish)
				{
					// E.g. the first pull sends loadCount 1; after NO_MORE_DATA every later pull
					// sends the same value again.
					loadCount++;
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
				int resultState = 0;
				if (TextUtils.isEmpty(result))
				{
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA"))
				{
					resultState = NO_MORE_DATA;
				} else
				{
					try
					{
						virtualData = MySuggest_Service.MySuggestService(result);
						dataList.addAll(virtualData);
						// If the first load failed there is no adapter yet, so one is made here
						// around the shared list.
						if (adapter == null) {
							adapter = new MyReceiveSuggestAdapter(MyReceiveSuggestActivity.this, dataList, handler, mListView, userInfo.getId());
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// Called on every path, so the footer indicator always stops, even on error.
				mPullToRefreshView.onFooterRefreshComplete();
				Message msg = new Message();
				// resultState stays 0 when parsing succeeds or throws, and 0 matches no handler
				// case.
				msg.what = resultState;
				handler.sendMessage(msg);
				super.onPostExecute(result);
			}
		}.execute();

	}

	/**
	 * 顶部刷新
	 * 
	 */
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

				int resultState = 0;
				if (TextUtils.isEmpty(result))
				{
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA"))
				{
					resultState = NO_NEWER_DATA;
				} else
				{
					try
					{
						virtualData = MySuggest_Service.MySuggestService(result);
						// Inserting at index 0 keeps the newest items on top without a full
						// reload.
						dataList.addAll(0, virtualData);
						if (adapter == null) {
							adapter = new MyReceiveSuggestAdapter(MyReceiveSuggestActivity.this, dataList, handler, mListView, userInfo.getId());
							mListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// Stops the header indicator on every path before the status message is sent.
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

			Intent intent = new Intent(this, Add_MySuggest_Activity.class);
			// Request code 1 is the value onActivityResult checks.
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
	protected void onDestroy()
	{
		// Clears the shared anchor only if it belongs to this activity, so an anchor set by
		// another instance is left in place.
		if (tempView != null && tempView.getContext() == this)
		{
			tempView = null;
		}
		super.onDestroy();
	}

}
