/*
 * Shows the members of one group, chosen on the previous screen, and lets the user call, text or
 * open the details of each member. initUI reads the "group_id" and "group_name" extras, sets the
 * title and wires the clicks. initData then posts "getTchGroupPerson" with that group id and binds
 * the parsed members to a CallAndSMSAdapater. The adapter is given the same Handler, which shows
 * status toasts and also handles codes 600 (SMS) and 700 (call), whose msg.obj carries the phone
 * number. Tapping a row opens TchinfoActivity for that contact.
 */
package com.es.es_edu.ui.addressbook.tch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.CallAndSMSAdapater;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.AddressBookEntity;
import com.es.es_edu.service.AddressBookService;
import com.es.es_edu.tools.CallAndSMS;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 分组成员列表
public class TchResearchActivity extends Activity
{
	private static final int SERVER_ERROR = 10;
	private static final int NONE_DATA = 11;	// 无数据
	
	private CallAndSMSAdapater adapter = null;	// 显示分组成员信息
	private List<AddressBookEntity> list = null;	// MVC：adapter里面的数据来源
	private GetUserInfo userInfo = null;	// 用于取用户的信息
	private CallAndSMS callMsg = null;	// 打电话发信息类
	
	private String phoneNumber = "";	// 待呼叫或发短信的电话号码
	private String groupId = "";	// 从上一个activity获得
	private String groupName = "";	// 从上一个activity获得
	
	private Button btnBack = null;
	private TextView txt_head_title = null;
	private ListView listView = null;
	
	// 提示信息及打电话、发短信
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case SERVER_ERROR:
				Toast.makeText(TchResearchActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:	// 返回空数据
				Toast.makeText(TchResearchActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			case 600:	// 发短信
				// msg.obj must be non-null here. The number is trimmed and kept in phoneNumber,
				// shared with the call case.
				phoneNumber = msg.obj.toString().trim();
				if (!TextUtils.isEmpty(phoneNumber))	// 号码有打才能呼叫
				{
					// SMS only needs the number to be numeric, while calling below needs
					// isMobileNum. So a number that passes isNumeric but fails isMobileNum can be
					// texted but not called.
					if (CheckTelNumber.isNumeric(phoneNumber))
					{
						// The empty second argument opens the SMS with no preset text.
						callMsg.doSendSMSTo(phoneNumber, "");	// 发信息
					}
					else
					{
						Toast.makeText(TchResearchActivity.this, "电话号码无效，无法发送短信！", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(TchResearchActivity.this, "该用户尚未填写电话号码，无法发送短息！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 700:	// 打电话
				phoneNumber = msg.obj.toString().trim();
				if (!TextUtils.isEmpty(phoneNumber))	// 号码有打才能呼叫
				{
					if (CheckTelNumber.isMobileNum(phoneNumber))
					{
						// ACTION_CALL starts dialing right away instead of opening the dialer,
						// which on Android requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
						startActivity(intent); // 启动意图
					}
					else
					{
						Toast.makeText(TchResearchActivity.this, "电话号码无效，无法拨打电话！", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(TchResearchActivity.this, "该用户尚未填写电话号码，无法拨打电话！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tch_research);
		ExitApplication.getInstance().addActivity(this);
		
		initUI();
		initData();
	}

	private void initUI()
	{
		// getStringExtra gives null for a missing extra, so this line needs the caller to set both
		// "group_id" and "group_name", as ChsWchAddBkActivity does.
		groupId = getIntent().getStringExtra("group_id").toString().trim();
		groupName = getIntent().getStringExtra("group_name").toString().trim();
		callMsg = new CallAndSMS(this);
		userInfo = new GetUserInfo(this);
		list = new ArrayList<AddressBookEntity>();
		
		btnBack = (Button) findViewById(R.id.btnBack);
		txt_head_title = (TextView) findViewById(R.id.txt_head_title);
		listView = (ListView) findViewById(R.id.listView);
		
		txt_head_title.setText(groupName);
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();	// 结束当前activity
			}
		});
		
		// 跳转到老师信息
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				AddressBookEntity temp = (AddressBookEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent(TchResearchActivity.this, TchinfoActivity.class);
				intent.putExtra("contactID", temp.getId());
				// Along with the contact's id, this passes the logged-in user's id, not the
				// contact's.
				intent.putExtra("userID", userInfo.getId());
				startActivity(intent);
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
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(TchResearchActivity.this));
					ClientKey.put("userId", userInfo.getId());
					// This matches the getGroupList request in ChsWchAddBkActivity, plus the
					// groupId that selects which group's members come back.
					ClientKey.put("groupId", groupId);
					String classifyName = "Children";
					String action = "getTchGroupPerson";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/AddressBook/AddBkYnSdjjy.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
		    	}
		    	catch(Exception ex)
		    	{
		    		ex.printStackTrace();
		    	}
				// If the request fails, the result stays "" and is reported as a server error.
				return result;
		    }
		    
		    protected void onPostExecute(String result)
		    {
		    	super.onPostExecute(result);
		    	try
		    	{
			    	if(TextUtils.isEmpty(result))
			    	{
			    		handler.sendEmptyMessage(SERVER_ERROR) ;
			    	}
			    	else
			    	{
						// "NONE_DATA" is a reply sentinel, not an error. No adapter is set, so the
						// list stays empty.
						if(result.equals("NONE_DATA"))
						{
							handler.sendEmptyMessage(NONE_DATA);
						}
						else
						{
							list = AddressBookService.getStuTch(result);
							// The adapter gets the handler so that rows can send the 600 and 700
							// messages handled above.
							adapter = new CallAndSMSAdapater(TchResearchActivity.this, list, handler);
							listView.setAdapter(adapter);
						}
			    	}
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    		// A parse or binding failure is also reported as a server error, and the list
		    		// is left as it was.
		    		handler.sendEmptyMessage(SERVER_ERROR);
		    	}
		    }
		  }.execute();
	}
}
