/*
 * Shows the members of one group, given by the "group_id" extra, and offers a bottom popup to add
 * members, remove members, edit the group or delete it. init posts a getGroupUser request from a
 * background task and the handler binds the parsed list to a ViewUserAdapter on the main thread.
 * Adding and removing members open other screens for a result; a 200 code with "success" clears
 * the list and calls init again. Deleting asks for confirmation, posts delGroup, and on success
 * drops the group from AddSchoolNotice.listSlctGroupId before closing. Every way out goes through
 * finishThisActivity, so the caller always receives code 200 with "success".
 */
package com.es.es_edu.ui.schoolnotice.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.es.es_edu.adapter.ViewUserAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.schoolnotice.AddSchoolNotice;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看群组用户
 */
public class ViewGroupUserActivity extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Message codes sent from the async tasks to the handler.
	 */
	private static final int SERVER_ERROR = 10;
	private static final int LOAD_DATA = 11;
	private static final int OPT_SUCCESS = 12;
	private static final int OPT_FALSE = 13;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int DEL_GROUP_USER = 1;
	private static final int ADD_GROUP_USER = 2;
	private static final int EDIT_GROUP = 3;
	private ListView listView = null;
	private Button btnBack = null;
	private Button btnManage = null;
	private ViewUserAdapter adapter = null;
	private List<UserInfo_Entity> list = null;
	private GetUserInfo userInfo = null;
	private String group_id = "";
	private PopupWindow popWin = null;
	private LayoutInflater inflater = null;
	private Button popBtnAdd = null;
	private Button popBtnDelUser = null;
	private Button popBtnEditGroup = null;
	private Button popBtnDelGroup = null;
	private Button popBtnCancel = null;
	private Intent intent = null;
	/**
	 * Id of the group being deleted, saved when the delete request starts and read by the
	 * OPT_SUCCESS branch.
	 */
	private String delID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_group_user);
		ExitApplication.getInstance().addActivity(this);

		group_id = this.getIntent().getStringExtra("group_id");

		if (TextUtils.isEmpty(group_id)) {
			finish();
			Toast.makeText(ViewGroupUserActivity.this, "参数错误!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Created up front so the handler's size check and the clear in onActivityResult do not
		// meet a null list before the first load.
		list = new ArrayList<UserInfo_Entity>();
		userInfo = new GetUserInfo(this);
		listView = (ListView) this.findViewById(R.id.listView);
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnManage = (Button) this.findViewById(R.id.btnManage);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});

		// The popup layout is inflated once and reused; its buttons share this activity's onClick.
		inflater = LayoutInflater.from(ViewGroupUserActivity.this);
		View view = inflater.inflate(R.layout.popwin_group_manage, null);
		popBtnAdd = (Button) view.findViewById(R.id.popBtnAdd);
		popBtnDelUser = (Button) view.findViewById(R.id.popBtnDelUser);
		popBtnEditGroup = (Button) view.findViewById(R.id.popBtnEditGroup);
		popBtnDelGroup = (Button) view.findViewById(R.id.popBtnDelGroup);
		popBtnCancel = (Button) view.findViewById(R.id.popBtnCancel);
		popBtnAdd.setOnClickListener(this);
		popBtnDelUser.setOnClickListener(this);
		popBtnCancel.setOnClickListener(this);
		popBtnEditGroup.setOnClickListener(this);
		popBtnDelGroup.setOnClickListener(this);
		popBtnCancel.setOnClickListener(this);
		// The popup fills the parent; a background drawable together with outside-touchable lets a
		// touch outside its content dismiss it.
		popWin = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, false);
		popWin.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin.setOutsideTouchable(true);
		popWin.setFocusable(true);

		btnManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manage button toggles the popup: it closes it if open, otherwise shows it at
				// the bottom.
				if (popWin.isShowing()) {
					popWin.dismiss();
				} else {
					popWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ViewGroupUserActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("groupId", group_id);
					String classifyName = "Children";
					String action = "getGroupUser";

					// Post the request to the server to get the data.
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Group/Group.ashx";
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
				// Logs the raw server reply for each load.
				Log.i("BBBB", "result:" + result);
				try {

					// An empty reply, which also covers a failed request since doInBackground
					// returns "" then, maps to SERVER_ERROR.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						// If parsing throws, the catch reports a server error and the list keeps
						// its old contents.
						list = UserInfo_Service.getGroupUser(result);
						handler.sendEmptyMessage(LOAD_DATA);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(ViewGroupUserActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_DATA:
				// With no members, a toast is shown and, if an earlier load bound an adapter, that
				// adapter is told to refresh instead of a new one being built.
				if (list.size() == 0) {
					Toast.makeText(ViewGroupUserActivity.this, "无数据!",
							Toast.LENGTH_SHORT).show();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					break;
				}

				// Each non-empty load builds a fresh adapter over the newly parsed list.
				adapter = new ViewUserAdapter(ViewGroupUserActivity.this, list);
				listView.setAdapter(adapter);
				break;
			case OPT_SUCCESS:
				Toast.makeText(ViewGroupUserActivity.this, "删除成功!",
						Toast.LENGTH_SHORT).show();

				// Removes the deleted group's id from the static map in AddSchoolNotice, so that
				// map no longer holds it after this screen closes.
				if (AddSchoolNotice.listSlctGroupId.containsKey(delID)) {
					AddSchoolNotice.listSlctGroupId.remove(delID);
				}

				finishThisActivity();
				break;
			case OPT_FALSE:
				Toast.makeText(ViewGroupUserActivity.this, "删除失败!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			return false;
		}
	});

	/**
	 * 提示是否删除
	 */
	private void isConfigDel() {
		// Confirmation dialog: only the positive button goes on to delGroup; the negative one just
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delGroup();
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
	 * 删除群组
	 */
	private void delGroup() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// delID is assigned on the background thread; the handler reads it only after
					// onPostExecute has posted OPT_SUCCESS.
					delID = group_id;
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ViewGroupUserActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("groupId", group_id);
					String classifyName = "Children";
					String action = "delGroup";

					// Post the request to the server to get the data.
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Group/Group.ashx";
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
				Log.i("BBBB", "result:" + result);
				try {
					// Mapping of the reply: empty gives SERVER_ERROR, "success" in any case gives
					// OPT_SUCCESS, and anything else gives OPT_FALSE.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equalsIgnoreCase("success")) {
						handler.sendEmptyMessage(OPT_SUCCESS);
					} else {
						handler.sendEmptyMessage(OPT_FALSE);
					}

				} catch (Exception e) {
					// Exceptions at this stage are only logged.
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		// Every popup button closes the popup before acting, including cancel, which has no case
		// below.
		if (popWin.isShowing()) {
			popWin.dismiss();
		}

		switch (v.getId()) {
		case R.id.popBtnAdd:
			intent = new Intent(ViewGroupUserActivity.this,
					ChsGroupUserActivity.class);
			intent.putExtra("group_id", group_id);
			// ADD_GROUP_USER lets onActivityResult reload the members when the chooser returns 200
			// with "success".
			startActivityForResult(intent, ADD_GROUP_USER);
			break;
		case R.id.popBtnDelUser:
			intent = new Intent(ViewGroupUserActivity.this,
					DelGroupUserActivity.class);
			intent.putExtra("group_id", group_id);
			startActivityForResult(intent, DEL_GROUP_USER);
			break;
		case R.id.popBtnEditGroup:
			intent = new Intent(ViewGroupUserActivity.this,
					UpdateGroupActivity.class);
			intent.putExtra("group_id", group_id);
			// Editing is started without a request code, so returning from it triggers no reload
			// here.
			startActivity(intent);
			break;
		case R.id.popBtnDelGroup:
			isConfigDel();
			break;
		}

	}

	/**
	 * 接收返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {

		// Example: DelGroupUserActivity finishing with code 200 and "result" = "success" clears
		// the list and calls init again; any other code or value leaves the list unchanged.
		if (requestCode == DEL_GROUP_USER && resultCode == 200) {
			String result = data.getExtras().getString("result");

			if (result.equals("success")) {
				list.clear();
				init();
			}
		} else if (requestCode == ADD_GROUP_USER && resultCode == 200) {
			String result = data.getExtras().getString("result");

			if (result.equals("success")) {
				list.clear();
				init();
			}
		}
		// The superclass call runs after this screen's own handling of the result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is taken over so that the caller gets
		// code 200; repeats from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Return a result to the caller and close.
			this.finishThisActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 结束当前Activity
	 */
	private void finishThisActivity() {
		// Sets code 200 with "result" = "success" so the caller can tell it should refresh.
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		ViewGroupUserActivity.this.finish();
	}
}
