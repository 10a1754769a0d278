/*
 * Loads the user's address-book groups from the server and sends a tapped group to the screen that
 * lists its people. onCreate runs initUI before initData, because initUI creates the user info,
 * the empty list and the click handlers that the background request and its result rely on.
 * initData posts a "getGroupList" request off the UI thread, then in onPostExecute puts a fixed
 * entry with id "0" at the top of the list and binds it to the ListView. Server errors and an
 * empty result are shown as toasts through the Handler.
 */
package com.es.es_edu.ui.addressbook.tch;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.ChsWtchAddBkAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserGroup;
import com.es.es_edu.service.UserGroupService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.addressbook.AddressBookActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 电话本分组选择 **/
public class ChsWchAddBkActivity extends Activity
{
	private static final int SERVER_ERROR = 10;
	private static final int NO_GROUP = 20;	// 无分组信息
	
	private Intent intent = null;
	
	private GetUserInfo userInfo = null;	// 用于取用户的信息
	private String userType = "";	// 用户类别
	
	private Button btnBack = null;
	private ListView listView = null;	// 显示分组信息
	private ChsWtchAddBkAdapter adapter = null;	// 显示分组信息
	private List<UserGroup> list = null;	// MVC：adapter里面的数据来源
	
	// 显示提示信息
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case SERVER_ERROR:
				Toast.makeText(ChsWchAddBkActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case NO_GROUP:
				Toast.makeText(ChsWchAddBkActivity.this, "无分组！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chs_wch_add_bk);
		ExitApplication.getInstance().addActivity(this);
		
		initUI();
		initData();
	}

	private void initUI()
	{
		userInfo = new GetUserInfo(this);
		// Read once here and checked later on each tap, to decide where the fixed "0" entry leads.
		userType = userInfo.getUserType().toString().trim();
		list = new ArrayList<UserGroup>();
		
		btnBack = (Button) findViewById(R.id.btnBack);
		listView = (ListView) findViewById(R.id.listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				UserGroup temp = (UserGroup)parent.getItemAtPosition(position);
				String tmp_id = temp.getId();
				// Id "0" only comes from the fixed entry inserted in onPostExecute, so this branch
				// handles that row and every other row is a real group.
				if (tmp_id.equals("0"))
				{
					// Both roles are needed: a user who has the teacher role but not the manage
					// role goes to ComTchActivity.
					if (UserRight.isTchRole(userType) && UserRight.isManageRole(userType))
					{
						// 跳转至通信录
						intent = new Intent(ChsWchAddBkActivity.this, AddressBookActivity.class);
						startActivity(intent);
					}
					else
					{
						// 跳转至学校老师界面
						intent = new Intent(ChsWchAddBkActivity.this, ComTchActivity.class);
						startActivity(intent);
					}
				}
				else
				{
					intent = new Intent(ChsWchAddBkActivity.this, TchResearchActivity.class);
					// TchResearchActivity reads both extras and trims them, so each must be set
					// here.
					intent.putExtra("group_id", tmp_id);
					intent.putExtra("group_name", temp.getName());
					startActivity(intent);
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initData()
	{
		  new AsyncTask<String,Integer,String>()
		  {   
		    protected String doInBackground(String... params)
		    {     
		    	String result = "";
		    	try
		    	{
					JSONObject ClientKey = new JSONObject();
					// The request sends only the token and user id, with "Children" as the
					// classify name and "getGroupList" as the action.
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ChsWchAddBkActivity.this));
					ClientKey.put("userId", userInfo.getId());
					String classifyName = "Children";
					String action = "getGroupList";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/AddressBook/AddBkYnSdjjy.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
		    	}
		    	catch(Exception ex)
		    	{
		    		ex.printStackTrace();
		    	}
				// An exception leaves result as "", which onPostExecute reports as a server error.
				return result;
		    }
		    
		    protected void onPostExecute(String result)
		    {
		    	super.onPostExecute(result);
		    	try
		    	{
			    	// An empty result shows a toast and no adapter is set, so the list stays
			    	// blank.
			    	if(TextUtils.isEmpty(result))
			    	{
			    		handler.sendEmptyMessage(SERVER_ERROR) ;
			    	}
			    	else
			    	{
			    		if(result.equals("NONE_DATA"))
						{
			    			handler.sendEmptyMessage(NO_GROUP);
						}
			    		else
			    		{
			    			// This replaces the empty list made in initUI with the parsed groups.
			    			list = UserGroupService.getGroupList(result);
			    		}
			    		
			    		// This runs for both non-empty replies. After "NONE_DATA" the list from
			    		// initUI is still empty, so it ends up holding only this entry, and the
			    		// user can still open the teacher-student-parent view.
			    		list.add(0, new UserGroup("0", "教师-学生-家长", "0", "0", "0", "other"));
			    		adapter = new ChsWtchAddBkAdapter(ChsWchAddBkActivity.this, list);
			    		listView.setAdapter(adapter);
			    	}
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    }
		  }.execute();
	}
}
