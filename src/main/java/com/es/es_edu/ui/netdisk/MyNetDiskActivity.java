/*
 * Shows the signed-in user's network-disk file list with their name, head image and a capacity
 * bar, and lets them open, delete, rename and add files. All server calls are POSTs to the same
 * MyNetDisk.ashx endpoint, each with a different action name, run in AsyncTasks. Results come back
 * on the UI thread and are mostly turned into message codes for the shared Handler, which shows
 * toasts, reloads the list or redraws the capacity bar. Paging state (loadCount, getListViewCount,
 * the first record's id) is kept in fields and sent with each list request, and pull-to-refresh
 * prepends newer rows or appends older ones.
 */
package com.es.es_edu.ui.netdisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.MyNetDiskAdapter;
import com.es.es_edu.customview.CircleImageView;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.customview.PullToRefreshView.OnFooterRefreshListener;
import com.es.es_edu.customview.PullToRefreshView.OnHeaderRefreshListener;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.NetDiskEntity;
import com.es.es_edu.provider.AppFilePath;
import com.es.es_edu.service.NetDiskService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的网盘
 */
public class MyNetDiskActivity extends Activity implements
		View.OnClickListener, OnHeaderRefreshListener,
		OnFooterRefreshListener {

	/**
	 * Backing rows for the list; initData replaces the whole list, while header and footer
	 * refreshes insert into it in place.
	 */
	private List<NetDiskEntity> dataList = new ArrayList<NetDiskEntity>();
	private MyNetDiskAdapter adapter;
	private CircleImageView cHeadImg;

	private Button btnBack, btnAdd, btnSend, pop_Cancel;
	private ImageView ImgInsertPhoto, imgInsertFace;

	private EditText editContent;
	private ListView listView;
	private TextView txtUserName, txtPercent;
	private LayoutInflater inflater;
	private PopupWindow popWin_Reply;
	private TextView txtSendTo;
	private ProgressBar pbNetDisk;

	/** 全局变量设置，最新、分页 */
	private int pageSize = 10, loadCount = 0;
	/**
	 * One-shot row count sent with the next list request; callers set it just before initData, and
	 * getServerData resets it to 0 once a request has been posted.
	 */
	int getListViewCount = 0;

	/**
	 * Public codes posted to the handler; the adapter is built with this handler, and these cases
	 * read a NetDiskEntity from msg.obj.
	 */
	public static final int DOWN_RES = 0x07, DEL_RES = 0x08,
			RENAME_RES = 0x09, SET_NET_DISK = 0x0a;

	/**
	 * Private handler codes produced from server replies; none of them is 0, which the refresh
	 * tasks rely on for the no-message case.
	 */
	private static final int SERVER_NO_DATA = 0x0064, DEL_SUCCESS = 0x012c,
			SERVER_ERROR = 0x01f4, DEL_FALSE = 0x0190, NO_NEWER_DATA = 0x0258,
			NO_MORE_DATA = 0x02bc, UPDATE_SUCCESS = 0x0320,
			UPDATE_FALSE = 0x0384;

	/** 上拉刷新和下拉记载控件 */
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Id and extension of the file being renamed, set by showRenamePopWin and read when the rename
	 * is confirmed.
	 */
	private String temp_id = "", temp_format = "";
	/**
	 * Set once a footer load gets NONE_DATA; after that, loadCount stops growing on further footer
	 * pulls.
	 */
	boolean loadAllDatafinish = false;

	private GetUserInfo userInfo = null;

	/**
	 * Entity taken from the last download, delete or rename message.
	 */
	private NetDiskEntity tempData;

	/**
	 * Used both as the bytes-to-MB divisor (applied twice) and as the disk limit in MB.
	 */
	private static final double MAX_NET_DISK_CAPACITY_M = 1024.0;
	private static final double MAX_NET_DISK_CAPACITY_G = 1.0;

	/**
	 * Used space in MB; leftDiskSize is the remaining MB passed on to the add screen.
	 */
	private double currentCapaticy = 0, leftDiskSize = 0;

	/**
	 * Recomputed on each SET_NET_DISK message; onClick reads it to block the add screen.
	 */
	private boolean isFull = false;

	/**
	 * Runs on the main thread, so every case may touch views and the list directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An empty server list wipes any rows still shown and re-reads capacity before telling
			// the user there are no records.
			case SERVER_NO_DATA:
				if (dataList.size() > 0) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					getNetDiskFileSize();
				}
				Toast.makeText(MyNetDiskActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(MyNetDiskActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				loadAllDatafinish = true;
				Toast.makeText(MyNetDiskActivity.this, "没有更多的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(MyNetDiskActivity.this, "已经是最新的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			// 修改操作
			case UPDATE_SUCCESS:
				Toast.makeText(MyNetDiskActivity.this, "修改成功！",
						Toast.LENGTH_SHORT).show();
				// Passes the current row count to the reload so the server can return as many rows
				// as are shown now.
				getListViewCount = adapter.getCount();
				initData();
				break;
			case UPDATE_FALSE:
				Toast.makeText(MyNetDiskActivity.this, "修改失败！",
						Toast.LENGTH_SHORT).show();
				break;
			// 删除操作
			case DEL_SUCCESS:
				Toast.makeText(MyNetDiskActivity.this, "删除成功！",
						Toast.LENGTH_SHORT).show();
				getListViewCount = adapter.getCount();
				initData();
				getNetDiskFileSize();
				break;
			case DEL_FALSE:
				Toast.makeText(MyNetDiskActivity.this, "删除失败！",
						Toast.LENGTH_SHORT).show();
				break;
			// Row actions from the adapter: open the detail screen, ask to confirm a delete, or
			// open the rename popup.
			case DOWN_RES:
				tempData = (NetDiskEntity) msg.obj;
				downLoadRes(tempData);
				break;
			case DEL_RES:
				tempData = (NetDiskEntity) msg.obj;
				configDel(tempData);
				break;
			case RENAME_RES:
				tempData = (NetDiskEntity) msg.obj;
				showRenamePopWin(tempData);
				break;
			case SET_NET_DISK:
				// Percent of the 1024 MB limit used; e.g. currentCapaticy 500 gives 500 / 1024 *
				// 100 = 48.83, so the bar shows 48 and the text reads 500.00M/1.0G 48.83%.
				double CurrentSize = currentCapaticy
						/ Double.parseDouble(MAX_NET_DISK_CAPACITY_M + "")
						* 100;
				if (CurrentSize >= 100) {
					// While isFull is true, the add button shows the full-disk toast instead of
					// opening the add screen.
					isFull = true;
				} else {
					isFull = false;
					leftDiskSize = MAX_NET_DISK_CAPACITY_M
							- currentCapaticy;
				}
				String result = String.format("%.2f", CurrentSize);
				String resultCurrent = String.format("%.2f",
						currentCapaticy);
				// Parses the two-decimal string and truncates it to an int for the bar, so 99.99
				// shows as 99.
				int pro = (int) Double.parseDouble(result);
				pbNetDisk.setProgress(pro);
				txtPercent.setText("网盘容量 (" + resultCurrent
						+ "M/" + MAX_NET_DISK_CAPACITY_G + "G " + result
						+ "%)");
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_net_disk);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		// Views must be bound first because both async tasks write to the progress bar and list
		// when they finish.
		getNetDiskFileSize();
		initData();

	}

	/**
	 * Binds the main views, builds the reusable rename popup once, wires the listeners, and shows
	 * the user's name and head image.
	 */
	private void initUI() {
		userInfo = new GetUserInfo(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.addBtn);
		listView = (ListView) findViewById(R.id.listView);

		txtUserName = (TextView) findViewById(R.id.txtUserName);
		cHeadImg = (CircleImageView) findViewById(R.id.imgHead);
		pbNetDisk = (ProgressBar) findViewById(R.id.pbNetDisk);
		txtPercent = (TextView) findViewById(R.id.txtPercent);
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		inflater = LayoutInflater.from(this);
		/** 回复弹出窗口 */
		View view = inflater.inflate(R.layout.popwin_reply_dialog, null);
		view.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_ins));
		LinearLayout ll_popwin_reply = (LinearLayout) view
				.findViewById(R.id.del_reply_popwin_ll_popup);

		ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in_2));

		txtSendTo = (TextView) view.findViewById(R.id.txtSendTo);

		btnSend = (Button) view.findViewById(R.id.btn_send);
		pop_Cancel = (Button) view.findViewById(R.id.pop_btn_cancel);
		imgInsertFace = (ImageView) view.findViewById(R.id.img_insert_face);
		ImgInsertPhoto = (ImageView) view.findViewById(R.id.img_insert_img);
		editContent = (EditText) view.findViewById(R.id.editTxt);

		popWin_Reply = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		popWin_Reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popWin_Reply.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Reply.setOutsideTouchable(true);
		popWin_Reply.setFocusable(true);
		popWin_Reply.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clears the input on every close so the next rename starts from the prefilled
				// title.
				if (!popWin_Reply.isShowing()) {
					editContent.setText("");
				}
			}
		});
		// 确认重命名
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank name keeps the popup open; otherwise the typed base name is sent along
				// with the stored id and extension.
				String value = editContent.getText().toString().trim();
				if (TextUtils.isEmpty(value)) {
					Toast.makeText(MyNetDiskActivity.this, "名称不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					popWin_Reply.dismiss();
					renameRes(value, temp_id, temp_format);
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
		// Tapping a row opens the same detail screen as the adapter's download action.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				NetDiskEntity temp = (NetDiskEntity) parent
						.getItemAtPosition(position);
				downLoadRes(temp);
			}
		});

		// The head image is read from head.jpg in the app's head-image folder, which is created
		// when it is missing; any failure here is only logged.
		try {
			txtUserName.setText(userInfo.getName());
			String path = AppFilePath.HeadImgDir(this);
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			Bitmap bm = FileUtils.returnBm(path + "head.jpg");
			if (bm != null) {
				cHeadImg.setImageBitmap(bm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the list request from the current paging fields and returns the raw reply, or "" on
	 * any exception; it blocks on the network, so it is called only from doInBackground.
	 */
	private String getServerData(String isLoadNewData) {
		String requestServerString = "";
		try {
			// The id of the newest row shown, or "" when the list is empty, lets the server tell
			// which rows are newer for a header refresh.
			String firstRecordId = "";
			if (dataList.size() > 0) {
				firstRecordId = dataList.get(0).getId();
			}

			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("isLoadNewData", isLoadNewData);
			ClientKey.put("getListViewCount", getListViewCount);

			String classifyName = "Children", action = "getMyNetDiskList";
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
			requestServerString = NetUtils.PostDataToServer(requestUrl, action,
					ClientKey, classifyName);
			// Skipped when the post throws, so the count then carries over to the next request.
			getListViewCount = 0;

		} catch (Exception ex) {
			ex.printStackTrace();
			requestServerString = "";
		}

		return requestServerString;
	}

	/** 初始化数据 */
	private void initData() {

		// Reloads the first page, replacing dataList and creating a fresh adapter rather than
		// merging rows.
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				return getServerData("false");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// An empty reply or NONE_ACTION counts as a server error; NONE_DATA means the
					// user has no files.
					if (!TextUtils.isEmpty(result)
							&& !result.equals("NONE_ACTION")) {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						} else {
							// Parse errors from the service are caught below and only logged,
							// leaving the old list on screen.
							dataList = NetDiskService.getMyNetDiskList(result);
							adapter = new MyNetDiskAdapter(
									MyNetDiskActivity.this, dataList, handler);
							listView.setAdapter(adapter);
						}
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	/**
	 * Asks the server for the used space in bytes and converts it to MB for the SET_NET_DISK
	 * handler case.
	 */
	private void getNetDiskFileSize() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MyNetDiskActivity.this));
					ClientKey.put("userId", userInfo.getId());

					String classifyName = "Children", action = "GetNetDiskCapacity";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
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
				Log.i("ZZZZ", "result:" + result);
				try {
					if (!TextUtils.isEmpty(result)
							&& !result.equals("NONE_ACTION")) {
						// A reply of "0" sets currentCapaticy to zero. SET_NET_DISK is still sent,
						// so the bar is redrawn with that value.
						if (!result.equals("0")) {
							// E.g. 524288000 bytes / 1024 / 1024 = 500 MB.
							double d = Double.parseDouble(result);
							// 字节换算为 M
							currentCapaticy = d / MAX_NET_DISK_CAPACITY_M
									/ MAX_NET_DISK_CAPACITY_M;
						} else {
							currentCapaticy = 0;
						}
					}
					// Also sent on an empty or NONE_ACTION reply, so the bar is redrawn with the
					// previous value; a reply that fails to parse throws before this and sends
					// nothing.
					handler.sendEmptyMessage(SET_NET_DISK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	/**
	 * Opens the detail screen with the file's id, title, date and link; the request code is not
	 * handled in onActivityResult.
	 */
	private void downLoadRes(NetDiskEntity tempData) {// 下载资源
		Intent intent = new Intent(this, MyNetDiskDetailActivity.class);
		intent.putExtra("shareId", tempData.getId());
		intent.putExtra("share_title", tempData.getTitle());
		intent.putExtra("share_addDate", tempData.getDate());
		intent.putExtra("share_linkUrl", tempData.getUrl());
		startActivityForResult(intent, 0x02);
	}

	/**
	 * Posts a delete by id and url; only the exact reply "success" counts as deleted.
	 */
	private void delRes(final String id, final String url) {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MyNetDiskActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("resID", id);
					ClientKey.put("resUrl", url);

					String classifyName = "Children", action = "delMyNetDisk";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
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
				try {
					// Any other reply, including "" after a failed post, reports that the delete
					// failed.
					if (result.equals("success")) {
						handler.sendEmptyMessage(DEL_SUCCESS);
					} else {
						handler.sendEmptyMessage(DEL_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	/**
	 * 让EditText获取焦点
	 * 
	 * @param editText
	 */
	public static void getEditFoucs(EditText editText) {
		// Both focus flags are needed so requestFocus works on the popup's EditText.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

	}

	/**
	 * Toggles the rename popup: closes it if open, otherwise stores the target's id and extension
	 * and opens it prefilled with the base name.
	 */
	private void showRenamePopWin(final NetDiskEntity tempList) {
		String temp_name = tempList.getTitle();
		// Only the part after the last dot is dropped, e.g. "a.b.docx" becomes "a.b"; a title
		// without a dot is kept whole.
		int dotIndex = temp_name.lastIndexOf(".");
		if (dotIndex != -1) {
			temp_name = temp_name.substring(0, temp_name.lastIndexOf("."));
		}

		// The extension comes from the URL's last path segment, e.g. ".../x/abc.pdf" gives ".pdf";
		// a segment without a dot gives "", and a URL without a slash leaves temp_format as it
		// was.
		String tempUrl = tempList.getUrl().toString().trim();
		int position = tempUrl.lastIndexOf("/");
		if (position != -1) {
			temp_format = tempUrl.substring(position + 1);
			if (temp_format.indexOf(".") != -1) {
				temp_format = temp_format.substring(temp_format
						.lastIndexOf("."));
			} else {
				temp_format = "";
			}
		}

		temp_id = tempList.getId();
		// Closing clears the input and hides the recipient label that the reused layout contains.
		if (popWin_Reply.isShowing()) {
			txtSendTo.setVisibility(View.GONE);
			editContent.setText("");
			popWin_Reply.dismiss();
		} else {

			// Focuses the input and toggles the soft keyboard before showing, so the user can type
			// straight away.
			getEditFoucs(editContent);
			editContent.setFocusable(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			popWin_Reply.showAtLocation(listView, Gravity.BOTTOM, 0, 0);// 显示弹出窗口
			editContent.setText(temp_name);

		}
	}

	/**
	 * Sends the new name with the stored extension appended, e.g. "report" + ".pdf"; "success"
	 * leads to a list reload.
	 */
	private void renameRes(final String newName, final String temp_id,
			final String fileFormat) {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(MyNetDiskActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("resID", temp_id);
					ClientKey.put("newName", newName + fileFormat);

					String classifyName = "Children", action = "RenameMyNetDisk";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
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
				try {
					if (result.equals("success")) {
						handler.sendEmptyMessage(UPDATE_SUCCESS);
					} else {
						handler.sendEmptyMessage(UPDATE_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	/**
	 * Asks for confirmation; only the positive button calls delRes with the row's id and url.
	 */
	private void configDel(NetDiskEntity tempData) {
		final String mId = tempData.getId();
		final String url = tempData.getUrl();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delRes(mId, url);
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
	 * Loads the next page and appends it; the footer spinner is stopped whatever the reply.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 加载更多
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Incremented before the request so the server receives the next page index.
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
				List<NetDiskEntity> virtualData = new ArrayList<NetDiskEntity>();

				// 0 matches no handler case, so a successful load shows no toast.
				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					// Undoes the increment when the request failed, so the same page is asked for
					// again next time.
					if (!loadAllDatafinish) loadCount--;
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_MORE_DATA;
				} else {
					try {
						virtualData = NetDiskService.getMyNetDiskList(result);
						// A new adapter is made only if none exists yet; otherwise the existing
						// one is told the data changed.
						dataList.addAll(virtualData);
						if (adapter == null) {
							adapter = new MyNetDiskAdapter(MyNetDiskActivity.this, dataList, handler);
							listView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mPullToRefreshView.onFooterRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Asks for rows newer than the first shown and puts them at the top; the header spinner is
	 * stopped whatever the reply.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 刷新数据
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
				Log.i("DDDD", result);
				List<NetDiskEntity> virtualData = new ArrayList<NetDiskEntity>();

				int resultState = 0;
				if (TextUtils.isEmpty(result)) {
					resultState = SERVER_ERROR;
				} else if (result.equals("NONE_DATA")) {
					resultState = NO_NEWER_DATA;
				} else {
					try {
						virtualData = NetDiskService.getMyNetDiskList(result);
						// Inserting at index 0 keeps the newest rows first.
						dataList.addAll(0, virtualData);
						if (adapter == null) {
							adapter = new MyNetDiskAdapter(MyNetDiskActivity.this, dataList, handler);
							listView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mPullToRefreshView.onHeaderRefreshComplete();
				handler.sendEmptyMessage(resultState);
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Back closes the screen; add opens the upload screen unless the last capacity check found the
	 * disk full.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.addBtn:
			if (isFull) {
				Toast.makeText(this, "网盘已满，不能再添加了！", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(MyNetDiskActivity.this,
						AddMyNetDiskActivity.class);
				// Remaining MB from the last non-full capacity check.
				intent.putExtra("left_size", leftDiskSize);
				Log.i("BBBB", "left_size:" + leftDiskSize);
				startActivityForResult(intent, 0x03);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only results from the add screen are handled; when it reports success, the list and the
	 * capacity are both reloaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0x03) {
			if (resultCode == AddMyNetDiskActivity.RESULT_CODE) {
				Bundle bundle = data.getExtras();
				if (bundle.getString("result").equals("seccess")) {
					if (adapter != null) {
						// One more than the shown rows, so the reload can include the newly added
						// file.
						getListViewCount = adapter.getCount() + 1;
					}
					initData();
					getNetDiskFileSize();
				}

			}

		}
	}

}
