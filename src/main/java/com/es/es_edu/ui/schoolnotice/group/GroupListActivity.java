/*
 * Shows the logged-in user's groups, fetched in the background by getGroupList and bound to the
 * list through handler. Tapping a group opens the member page with its id, and the add button
 * opens group creation; both are started for a result. When either returns code 200 with result
 * "success", onActivityResult empties the shown list and fetches it again. Back, by key or button,
 * closes with the same 200 result.
 */
package com.es.es_edu.ui.schoolnotice.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.GroupListAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * *群列表
 */
public class GroupListActivity extends AppCompatActivity {

	private static final int LOAD_DATA = 10;//加载数据
	private static final int SERVER_ERROR = 11;//服务器错误
	/**
	 * Request codes that onActivityResult matches to tell which page returned.
	 */
	private static final int VIEW_GROUP_USER = 1;//查看群成员
	private static final int OPEN_ADD_GROUP= 2;//创建群

	private GroupListAdapter adapter = null;
	private Button btnBack,btnAdd;
	private ListView listView;
	private GetUserInfo userInfo = null;
	private List<UserInfo_Entity> list = null;//群列表
	/**
	 * Shared by both launch listeners, and each click makes a new Intent.
	 */
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		ExitApplication.getInstance().addActivity(this);

		list = new ArrayList<UserInfo_Entity>();
		userInfo = new GetUserInfo(this);//获取登录用户信息

		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		listView = (ListView) findViewById(R.id.listView);

		//返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});

		//创建群
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(GroupListActivity.this, CreateGroupActivity.class);
				startActivityForResult(intent, OPEN_ADD_GROUP);
			}
		});


		//点击查看群用户
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(GroupListActivity.this,ViewGroupUserActivity.class);
				// The trimmed group id is passed under the key "group_id".
				intent.putExtra("group_id",list.get(position).getId().trim());//传递群ID
				startActivityForResult(intent,VIEW_GROUP_USER);
			}
		});

		getGroupList();//获取群列表
	}

	//界面刷新处理
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_DATA:

					// An empty result only shows a toast, and no new adapter is built.
					if (list.size() == 0)
						Toast.makeText(GroupListActivity.this, "无记录!", Toast.LENGTH_SHORT).show();
					else {
						adapter = new GroupListAdapter(GroupListActivity.this,list);
						listView.setAdapter(adapter);
					}
					break;

				case SERVER_ERROR:
					Toast.makeText(GroupListActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
					break;
			}
			return false;
		}
	});

	/*获取群列表*/
	private void getGroupList(){
		// Posts action "getGroupList" with the token and user id; an exception leaves result as
		// "", which is treated as a server error.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();

					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(GroupListActivity.this));
					ClientKey.put("userId", userInfo.getId());

					String classifyName = "Children";
					String action = "getGroupList";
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
					// An empty reply or a parse exception both end in SERVER_ERROR, and list keeps
					// its last value.
					if (!TextUtils.isEmpty(result)) {
						//解析Json数据
						list = UserInfo_Service.getGroupList(result);

						handler.sendEmptyMessage(LOAD_DATA);
					}
					else
						handler.sendEmptyMessage(SERVER_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}

			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both request codes reload the same way, and any other result code or reply leaves the
		// list as it is.
		if (requestCode==VIEW_GROUP_USER&& resultCode == 200){
			if (data.getExtras().getString("result").equals("success")) {
				// This clears the list the current adapter holds, so old rows vanish while
				// loading; getGroupList then puts a new list in the field, and LOAD_DATA builds a
				// new adapter.
				list.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				getGroupList();//更新群列表
			}
		}
		else if (requestCode==OPEN_ADD_GROUP&& resultCode == 200){
			if (data.getExtras().getString("result").equals("success")) {
				list.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				getGroupList();//更新群列表
			}

		}

		// The base class still gets every result after the reload is started.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the first back press closes through finishThisActivity; repeats and other keys go to
	 * the base class.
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
		// The caller receives code 200 with result=success on every close.
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		finish();
	}
}
