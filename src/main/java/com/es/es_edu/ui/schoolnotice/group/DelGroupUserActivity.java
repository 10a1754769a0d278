/*
 * Lets the user pick members of one group, named by the "group_id" extra, and asks the server to
 * remove them. onCreate checks the id, wires the listeners and calls init, which fetches the
 * members in the background; onPostExecute posts LOAD_DATA or SERVER_ERROR to handler, which
 * builds the adapter on the UI thread. A selection lives in two places kept in step: each entity's
 * selected flag, which drives the rows, and map, which holds the chosen ids. Delete goes through
 * isConfigDel's dialog to delUser, whose reply reaches handler, which on success closes the page
 * with result 200.
 */
package com.es.es_edu.ui.schoolnotice.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ChsOtherAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 删除本群用户
 */
public class DelGroupUserActivity extends AppCompatActivity {
	/**
	 * Codes posted to handler and matched in its switch; all four values must stay distinct.
	 */
	private static final int OPT_SUCCESS = 12,OPT_FAlSE=13;//操作成功：12，操作失败：13
	private static final int SERVER_ERROR = 10;//服务器错误
	private static final int LOAD_DATA = 11;//加载数据

	private Button btnBack,BtnDel;
	private TextView txtCount;
	private CheckBox checkBox;
	private ListView listView;
	private ChsOtherAdapter adapter;
	private List<UserInfo_Entity> list = null;//返回数据
	private GetUserInfo userInfo = null;
	private String group_id = "";//群ID
	/**
	 * Used as a set: key and value are both the user id, so size() is the number of users chosen
	 * and the delete button's guard.
	 */
	private Map<String, String> map = null;//选中的用户Id
	private StringBuilder selectIds = null;//选中删除的Id字符串
	/**
	 * Sent to the server as "delAll"; delUser sets it again on every confirm, so an earlier value
	 * never carries over.
	 */
	private String checkState ="false";//全部选中状态,"true":选中，"false":不选中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_del_group_user);
		ExitApplication.getInstance().addActivity(this);

		// finish() does not end onCreate, so the toast below still shows; only the else branch
		// wires views and loads data.
		group_id = getIntent().getStringExtra("group_id");//接收群ID参数
		if(TextUtils.isEmpty(group_id)){
			finish();
			Toast.makeText(this,"参数错误!",Toast.LENGTH_SHORT).show();
		}
		else {
			map = new HashMap<String, String>();
			list = new ArrayList<UserInfo_Entity>();
			userInfo = new GetUserInfo(this);//获取登录用户信息

			btnBack = (Button) findViewById(R.id.btnBack);
			BtnDel = (Button) findViewById(R.id.BtnDel);
			txtCount = (TextView) findViewById(R.id.txtCount);
			checkBox = (CheckBox) findViewById(R.id.checkBox);
			listView = (ListView) findViewById(R.id.listView);

			//移除群用户
			BtnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With nothing in map the dialog is never shown, so delUser always has at
					// least one id to send.
					if (map.size() > 0)
						isConfigDel();//确认是否删除
					else
						Toast.makeText(DelGroupUserActivity.this, "至少选择一个!", Toast.LENGTH_SHORT).show();
				}
			});

			//返回
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishThisActivity();
				}
			});

			//监听选中列表
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Toggles one row: the flag and the map entry flip together, e.g. tapping a
					// selected user clears its flag and removes its id.
					final UserInfo_Entity temp = list.get(position);
					boolean isSelected = temp.isSelected();
					String mId = temp.getId();
					if (isSelected) {

						list.get(position).setSelected(false);
						if (map.containsKey(mId))
							map.remove(mId);
					} else {

						list.get(position).setSelected(true);
						if (!map.containsKey(mId))
							map.put(mId, mId);
					}
					// The label follows map, e.g. three users chosen shows "确定(3)".
					txtCount.setText("确定(" + map.size() + ")");
					adapter.notifyDataSetChanged(); // 必须刷新界面，否则对象与UI不同步
				}

			});

			//CheckBox 全选
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Before the members load, list is empty, so ticking the box changes nothing
					// and never reaches the adapter, which is still null then.
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							// Map keys here are the trimmed ids.
							String tmpId = list.get(i).getId().trim();
							if (isChecked) {
								if (!map.containsKey(tmpId))
									map.put(tmpId, tmpId);
								list.get(i).setSelected(true);

							} else {
								if (map.containsKey(tmpId))
									map.remove(tmpId);
								list.get(i).setSelected(false);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			});

			init();
		}
	}

	/*获取群用户*/
	private void init() {
		// Builds the request from the token, user id and group id and posts action "getGroupUser";
		// any exception leaves result as "", which onPostExecute treats as a server error.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DelGroupUserActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("groupId", group_id);
					String classifyName = "Children";
					String action = "getGroupUser";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Group/Group.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("BBBB","result:"+result);
				try {
					if (TextUtils.isEmpty(result))
						handler.sendEmptyMessage(SERVER_ERROR);
					else {

						// The old list is emptied first; the parse below then replaces the field
						// with a new list either way.
						if (list.size() > 0) {
							list.clear();
							list = new ArrayList<UserInfo_Entity>();
						}

						//解析Json数据,取得返回list
						list = UserInfo_Service.getGroupUser(result);

						// The adapter is built in handler from the new list, so it always shows
						// the list that clicks and select-all read.
						handler.sendEmptyMessage(LOAD_DATA);

					}
				} catch (Exception e) {
					// A reply that cannot be parsed is reported the same way as no reply.
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}

			}
		}.execute();

	}

	//确认是否删除群用户
	private void isConfigDel() {
		// Only the positive button calls delUser; cancel just closes the dialog and keeps the
		// selection.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					// 确定按钮的实现事件
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();  //关闭对话框
						delUser();//删除群用户
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					// 取消按钮的实现
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); //关闭对话框
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/*删除群用户*/
	private void delUser() {

		// Rebuilt on each confirm so ids never pile up across tries; e.g. ids a and b give "a,b"
		// or "b,a", since HashMap order is not fixed.
		selectIds = new StringBuilder();

		for (Map.Entry<String, String> entry : map.entrySet()) { // 获取map集合中元素（键值对）的集合entrySet
			if (selectIds.length() > 0)
				selectIds.append(",");
			selectIds.append(entry.getKey());
		}

		// delAll copies the select-all box at confirm time, but only while every user is still
		// selected, because unticking an item does not change the
		// box.
		if(checkBox.isChecked() && map.size() == list.size())
			checkState = "true";
		else
			checkState = "false";

		// Posts action "delUser" with the joined ids and the delAll flag; an exception leaves
		// result as "", reported as a server error.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DelGroupUserActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("groupId", group_id);
					ClientKey.put("selectIds", selectIds);
					ClientKey.put("delAll", checkState);
					String classifyName = "Children";
					String action = "delUser";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Group/Group.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (!TextUtils.isEmpty(result)) {
						// Only the exact reply "success", in any letter case, counts; any other
						// non-empty text is a failed delete.
						if (result.equalsIgnoreCase("success"))
							handler.sendEmptyMessage(OPT_SUCCESS);
						else
							handler.sendEmptyMessage(OPT_FAlSE);
					}
					else
						handler.sendEmptyMessage(SERVER_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

	/**
	 * The first back press goes through finishThisActivity, so the caller gets result 200 on a
	 * plain back as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishThisActivity();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	//本页面关闭
	private void finishThisActivity() {
		// Result code 200 with result=success is set on every close, not only after a delete, so
		// the opening page reloads each time.
		Intent intent=new Intent();
		intent.putExtra("result","success");
		setResult(200,intent);
		finish();
	}

	//界面刷新处理
	private Handler handler=new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg){
			switch (msg.what){
				case SERVER_ERROR:
					Toast.makeText(DelGroupUserActivity.this,"服务器错误!",Toast.LENGTH_SHORT).show();
					break;

				case LOAD_DATA:

					// An empty list only shows a toast; the adapter is left unset.
					if(list.size()>0){
						adapter=new ChsOtherAdapter(DelGroupUserActivity.this,list);
						listView.setAdapter(adapter);
					}
					else
						Toast.makeText(DelGroupUserActivity.this,"无成员!",Toast.LENGTH_SHORT).show();

					break;

				case OPT_SUCCESS:
					Toast.makeText(DelGroupUserActivity.this,"删除成功!",Toast.LENGTH_SHORT).show();
					// After a delete the page closes at once instead of reloading the members.
					finishThisActivity();
					break;

				case OPT_FAlSE:
					Toast.makeText(DelGroupUserActivity.this,"删除失败!",Toast.LENGTH_SHORT).show();
					break;

			}
			return false;
		}


	});

}
