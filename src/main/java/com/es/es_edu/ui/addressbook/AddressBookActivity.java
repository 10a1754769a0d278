/*
 * Shows an address book with two tabs: the user's common contacts, and a paged, searchable
 * directory of people filtered by user type. Every list, delete and add request posts a JSON body
 * to one server handler from an AsyncTask. Each task's onPostExecute either builds a new entity
 * list and adapter, or posts a status code to the shared handler, which shows toasts, reloads
 * lists, dials, sends SMS or adds one person. The spinner, search button, pull-to-refresh
 * listeners, tab switch and a successful add reset or advance shared fields (contactList,
 * loadCount, keyWords, isSearchData, SelectedTypeID), which getServerData then copies into each
 * directory request. The edit button cycles selection modes on the visible list. The second action
 * button deletes the selected common contacts or adds the selected directory people, each after a
 * confirmation dialog.
 */
package com.es.es_edu.ui.addressbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.adapter.CallAndSMSAdapater;
import com.es.es_edu.adapter.ContactAdapter;
import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.AddressBookEntity;
import com.es.es_edu.entity.ContactPersonEntity;
import com.es.es_edu.entity.UserTypeEntity;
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

@SuppressWarnings({ "rawtypes", "unchecked","unused" })
public class AddressBookActivity extends Activity implements View.OnClickListener {

	private LinearLayout commonLayout,contactLayout;
	private EditText editName;
	private int count = 0;//skips the spinner's first onItemSelected call
	private PullToRefreshView mfreshcontactView;
	private Button btnSearch, btnBack, btnEdit, btnDel, btnCommon, btnContact;
	private Spinner spinnerType;
	private ListView commonListView, contactListView;
	private String firstRecordId = "";//id of the first record currently in the contact list
	// When true, header and footer pulls resend keyWords with isSearch "true". The search button
	// sets it; the spinner, the common-tab switch and a successful add clear it.
	private boolean isSearchData = false;
	// Sent with loadCount in every directory request. Nothing in this class changes it.
	private int pageSize = 10;
	private int loadCount = 0;//number of pages loaded so far
	private String  keyWords="";//search keywords
	private String SelectedTypeID="2";//selected contact user type id
	private String witchLayout = "common";//tab being shown: "common" or "contact"
	private CallAndSMS callMsg;
	private GetUserInfo userInfo;
	private String phoneNumber="",message="";
	// Public message codes handled by the handler below. Nothing in this class sends them, but the
	// handler is given to both list adapters.
	public static final int CALL_TEL = 700;
	public static final int SEND_MSG  = 600;
	public static final int ADD_CONTACT = 800;
	
	// dataList is replaced wholesale on each common load. contactList is replaced by
	// initcontactData, and extended in place by the header (prepend) and footer (append) pulls.
	private List<AddressBookEntity> dataList = null;
	private List<ContactPersonEntity> contactList = null;
	// Indexes match spinner positions, so onItemSelected can map a position straight to a type id.
	private List<UserTypeEntity> conidtionType = null;
	private ArrayAdapter<UserTypeEntity> spinnerUserTypeAdapter = null; 
	private CallAndSMSAdapater commonAdapter = null;
	private ContactAdapter contactAdapter = null;
	private String  userType = "";
	private String mStudentId = "";
	// All twelve message codes, private and public, are distinct because one switch in the handler
	// dispatches them all.
	private static final int SELECT_NONE =100,DEL_SUCCESS = 300,DEL_FALSE = 400,SERVER_ERROR = 500 ,NO_NEWER_DATA =50,
			NO_MORE_DATA = 60,SERVER_NO_DATA = 20,ADD_CONTACT_SUCCESS = 30,ADD_CONTACT_FALSE = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		ExitApplication.getInstance().addActivity(this);
		// The student id is kept and only sent with directory requests when it is non-empty.
		SharedPreferences userAuto = getSharedPreferences("sharedata", MODE_PRIVATE);
		mStudentId = userAuto.getString("student_id", "");
		callMsg = new CallAndSMS(AddressBookActivity.this);
		userInfo = new GetUserInfo(AddressBookActivity.this);
		// userType must be set before initUI, because initSearchCondition reads it to choose the
		// spinner options.
		userType = userInfo.getUserType().trim();

		// The lists must exist before initUI and isbtnCommonFocus run, since both call size() on
		// them.
		dataList = new ArrayList<AddressBookEntity>();
		contactList = new ArrayList<ContactPersonEntity>();
		conidtionType = new ArrayList<UserTypeEntity>();
		
		initUI();
		// Starts on the common tab. contactList is still empty here, so the reset branch that
		// touches contactAdapter is skipped.
		isbtnCommonFocus("true");
		
	}
	// Builds the spinner options from userType using substring checks. For example, userType "3"
	// gives teacher and student, "4" gives teacher only, and any other value gives all three. The
	// first option is always id "2", which matches the default SelectedTypeID.
	private void initSearchCondition()
	{
		if(userType.contains("3"))
		{
			conidtionType.add(new UserTypeEntity("2", "教师"));
			conidtionType.add(new UserTypeEntity("3", "学生"));
		}
		else if(userType.contains("4"))
		{
			conidtionType.add(new UserTypeEntity("2", "教师"));
		}
		else
		{
			conidtionType.add(new UserTypeEntity("2", "教师"));
			conidtionType.add(new UserTypeEntity("3", "学生"));
			conidtionType.add(new UserTypeEntity("4", "家长"));
		}
		spinnerUserTypeAdapter= new ArrayAdapter<UserTypeEntity>(this, android.R.layout.simple_spinner_item, conidtionType);  
		spinnerUserTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		spinnerType.setAdapter(spinnerUserTypeAdapter);
	}
	private void initUI() {
		editName = (EditText) findViewById(R.id.editName);
		spinnerType = (Spinner) findViewById(R.id.spinnerType);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnDel = (Button) findViewById(R.id.btnDel);
		btnCommon = (Button) findViewById(R.id.btnCommon);
		btnContact = (Button) findViewById(R.id.btnContact);
		commonLayout = (LinearLayout) findViewById(R.id.commonLayout);
		contactLayout = (LinearLayout) findViewById(R.id.contactLayout);

		commonListView = (ListView) findViewById(R.id.commonListView);
		contactListView = (ListView) findViewById(R.id.contactlistView);
		mfreshcontactView = (PullToRefreshView) findViewById(R.id.mfreshcontactView);

		btnBack.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnCommon.setOnClickListener(this);
		btnContact.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		mfreshcontactView.setOnHeaderRefreshListener(contactHeaderRefreshListener);
		mfreshcontactView.setOnFooterRefreshListener(contactFooterRefreshListener);
		
		initSearchCondition();//初始化搜索条件
		spinnerType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	// Each selection resets paging and any search, so the reload starts from page 0 of the
        	// newly chosen type.
        	SelectedTypeID = conidtionType.get(position).getId();
        	loadCount = 0;
        	isSearchData =false;
        	keyWords="";
        	editName.setText("");
        	// The first callback arrives when the spinner settles on its initial item at startup.
        	// Skipping it avoids a directory request while the common tab is shown. Every later
        	// selection reloads the directory.
        	if(count!=0)
        	{
        		initcontactData("false", "false");
        	}
        	count++;
        	parent.setVisibility(View.VISIBLE);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        	parent.setVisibility(View.VISIBLE);
        }
       });
	    
		commonListView.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			    // Request code 2 lets onActivityResult know to reload the common tab when the
			    // detail screen reports success.
			    AddressBookEntity temp = (AddressBookEntity)parent.getItemAtPosition(position);
			    Intent intent = new Intent(AddressBookActivity.this,AddressBookDetailActivity.class);
				intent.putExtra("contactID",temp.getContactID());
				intent.putExtra("userID", userInfo.getId());
				intent.putExtra("witchView", "commonView");
				intent.putExtra("isAdded", "");
				startActivityForResult(intent, 2);
			}
		});
		contactListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ContactPersonEntity temp = (ContactPersonEntity)parent.getItemAtPosition(position);
				Intent intent = new Intent(AddressBookActivity.this,AddressBookDetailActivity.class);
				intent.putExtra("contactID",temp.getId());
				intent.putExtra("userID", userInfo.getId());
				intent.putExtra("witchView", "contactView");
				intent.putExtra("isAdded", temp.getIsAdd());
				// Request code 3 marks a directory item, so a successful detail result reloads the
				// contact tab. The isAdded flag is passed through unchanged.
				startActivityForResult(intent, 3);
			}
		});
	}
    
	//switches between the common list ("true") and the contact list
	private void isbtnCommonFocus(String flag) {
		// Only the exact string "true" selects the common tab; any other value shows the
		// directory.
		if(flag.equals("true"))
		{
			// contactList only gains items in paths that also create contactAdapter, so the
			// adapter is non-null whenever this branch runs.
			if(contactList.size()>0)
			{
				for(int i=0;i<contactList.size();i++)
				{
					contactList.get(i).setSelected(false);
				}
				contactAdapter.setEdit(false);
				contactAdapter.notifyDataSetChanged();
			}
			editName.setText("");
			isSearchData = false;
			keyWords = "";
			// If the spinner was on another position, this fires onItemSelected, which resets the
			// type and reloads the directory in the background.
			spinnerType.setSelection(0);
			btnEdit.setText("编辑");
			btnDel.setText("删除");
			commonLayout.setVisibility(View.VISIBLE);
			contactLayout.setVisibility(View.GONE);
			witchLayout = "common"; 
			btnCommon.setBackgroundResource(R.drawable.circle_half_left_focus);
			btnCommon.setTextColor(Color.WHITE);
			btnContact.setBackgroundResource(R.drawable.circle_half_right_nomal);
			btnContact.setTextColor(Color.BLACK);
			// The visible tab's button is disabled, so tapping it again cannot trigger a redundant
			// reload.
			btnCommon.setEnabled(false);
			btnContact.setEnabled(true);
			// The common list is fetched again every time this tab is opened.
			initcommonData();
		}
		else 
		{
			// Same rule as for contactList: a non-empty dataList implies commonAdapter was
			// created.
			if(dataList.size()>0)
			{
				for (int i=0;i<dataList.size();i++)
				{
					dataList.get(i).setSelected(false);
				}
				commonAdapter.setEdit(false);
				commonAdapter.notifyDataSetChanged();
			}
			btnEdit.setText("编辑");
			btnDel.setText("添加");
			commonLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.VISIBLE);
			witchLayout = "contact";
			btnContact.setBackgroundResource(R.drawable.circle_half_right_focus);
			btnContact.setTextColor(Color.WHITE);
			btnCommon.setBackgroundResource(R.drawable.circle_half_left_nomal);
			btnCommon.setTextColor(Color.BLACK);
			btnCommon.setEnabled(true);
			btnContact.setEnabled(false);
			// Opening the contact tab always reloads it from page 0 and the current type.
			loadCount = 0;
			initcontactData("false", "false");
		}
	}
	// Posts the token and user id with action getMyCommonContactList. An empty or NONE_ACTION
	// reply posts SERVER_ERROR, which closes the screen; NONE_DATA posts SERVER_NO_DATA. Any other
	// reply is parsed into a fresh list and adapter that replace the old ones.
	private void initcommonData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject Client_key = new JSONObject();
					Client_key.put("tokenKey", CreateLoginInfo.GetTokenKey(AddressBookActivity.this));
					Client_key.put("userId", userInfo.getId());
					String classifyName = "Children";
					String action = "getMyCommonContactList";
					String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,Client_key, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result.equals("NONE_ACTION") || TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						} else {
							// A new list means every selection flag and edit state from the
							// previous list is dropped.
							dataList = AddressBookService.getCommonList(result);
							commonAdapter = new CallAndSMSAdapater(
									AddressBookActivity.this, dataList,handler);
							commonListView.setAdapter(commonAdapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	// Replaces contactList entirely with the reply, unlike the pull listeners, which add to it.
	// The "true"/"false" strings are forwarded to getServerData unchanged.
	private void initcontactData(final String isSearch, final String isLoadNew) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// getServerData reads the current first record id before this reply replaces
					// contactList.
					result = getServerData(isSearch,isLoadNew);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result.equals("NONE_ACTION") || TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						} else {
							contactList = AddressBookService.getContactList(result);
							contactAdapter = new ContactAdapter(
									AddressBookActivity.this, contactList,handler);
							contactListView.setAdapter(contactAdapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("DDDD", e.getMessage());
				}
			}
		}.execute();
	}

	// Runs on a worker thread and snapshots the shared paging, search and type fields into the
	// request body. Any exception leaves the result as an empty string, which callers treat as a
	// server error.
	private String getServerData(String isSearch,String isLoadNew) {
		String result="";
		try {
				JSONObject Client_key = new JSONObject();
				Client_key.put("tokenKey",CreateLoginInfo.GetTokenKey(this));
				Client_key.put("userId",userInfo.getId());
				Client_key.put("pageSize",pageSize);
				Client_key.put("loadCount",loadCount);
				Client_key.put("isLoadnew", isLoadNew);
				// Only the exact string "false" sends an empty keyword; any other value sends the
				// stored keyWords.
				if(isSearch.equals("false"))
				{
					Client_key.put("isSearch", "false");
					Client_key.put("keyWords", "");
				}
				else
				{
					Client_key.put("isSearch", "true");
					Client_key.put("keyWords", keyWords);
				}
				// The id of the current head of the list is sent alongside isLoadnew. An empty
				// list sends an empty id.
				if(contactList!=null&&contactList.size()>0)
				{
					firstRecordId = contactList.get(0).getId().trim();
				}
				else
				{
					firstRecordId = "";
				}
				Client_key.put("firstRecordId", firstRecordId);
				Client_key.put("userTypeId", SelectedTypeID);
				// The student id key is left out entirely rather than sent empty.
				if (!TextUtils.isEmpty(mStudentId)) {
					Client_key.put("mStudentId", mStudentId);
				}
				String classifyName = "Children";
				String action = "getContactPersonList";
				String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
				result = NetUtils.PostDataToServer(requestUrl, action,Client_key, classifyName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
	}
	//edit button cycles: edit -> select all -> invert -> cancel
	private void switchOperation(String operation,String witchView) {
		if (witchView.equals("common")) {
			if (operation.equals("编辑")) {
				if (dataList.size() > 0) {
					btnEdit.setText("全选");
					commonAdapter.setEdit(true);
					commonAdapter.notifyDataSetChanged();
				}
			} else if (operation.equals("全选")) {
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).setSelected(true);
				}
				commonAdapter.notifyDataSetChanged();
				btnEdit.setText("反选");
			} else if (operation.equals("反选")) {
				// Flips each item's flag individually. For example, flags [true, false] become
				// [false, true].
				for (int i = 0; i < dataList.size(); i++) {
					if (dataList.get(i).isSelected()) {
						dataList.get(i).setSelected(false);
					} else {
						dataList.get(i).setSelected(true);
					}
				}
				commonAdapter.notifyDataSetChanged();
				btnEdit.setText("取消");
			} else if (operation.equals("取消")) {
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).setSelected(false);
				}
				commonAdapter.setEdit(false);
				commonAdapter.notifyDataSetChanged();
				btnEdit.setText("编辑");
			}
		} else
		{
			if (operation.equals("编辑")) {
				if (contactList.size() > 0) {
					btnEdit.setText("全选");
					contactAdapter.setEdit(true);
					contactAdapter.notifyDataSetChanged();
				}
			} else if (operation.equals("全选")) {
				for (int i = 0; i < contactList.size(); i++) {
					contactList.get(i).setSelected(true);
				}
				contactAdapter.notifyDataSetChanged();
				btnEdit.setText("反选");
			} else if (operation.equals("反选")) {
				for (int i = 0; i < contactList.size(); i++) {
					if (contactList.get(i).isSelected()) {
						contactList.get(i).setSelected(false);
					} else {
						contactList.get(i).setSelected(true);
					}
				}
				contactAdapter.notifyDataSetChanged();
				btnEdit.setText("取消");
			} else if (operation.equals("取消")) {
				for (int i = 0; i < contactList.size(); i++) {
					contactList.get(i).setSelected(false);
				}
				contactAdapter.setEdit(false);
				contactAdapter.notifyDataSetChanged();
				btnEdit.setText("编辑");
			}
		}
	}
	// Joins the ids of the selected common entries with commas and drops the trailing comma. For
	// example, selected ids 5 and 9 give "5,9," and then "5,9". The count check guarantees the
	// string is non-empty before substring cuts it.
	private void delCommon()
	{
		String delIDs = "";
		int count =0;
		if (dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).isSelected()) {
					count++;
					delIDs = delIDs + dataList.get(i).getId() + ",";
				}
			}
		}
		if(count>0)
		{
				final String resultID = delIDs.substring(0,delIDs.length() - 1);
				Log.i("DDDD",resultID);
				configDialog(resultID);
		}
		else{
			handler.sendEmptyMessage(SELECT_NONE);
		}
	}
	//asks for confirmation before deleting or adding the given ids
	private void configDialog(final String ids) {
		// The current tab decides the meaning of confirmation: the common tab deletes, and the
		// contact tab adds the ids to the common list.
		if(witchLayout.equals("common"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.config_del);
			builder.setPositiveButton(R.string.config,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							beginDel(ids);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.config_add);
			builder.setPositiveButton(R.string.config,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							configsaveContact(ids);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}

	}

	// Sends the comma-joined ids as a multi-delete with an empty single contactID. Only the exact
	// reply "success" counts as deleted; anything else, including an empty reply, posts DEL_FALSE.
	private void beginDel(String ids) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject Client_key = new JSONObject();
					Client_key.put("tokenKey", CreateLoginInfo.GetTokenKey(AddressBookActivity.this));
					Client_key.put("userId", userInfo.getId());
					Client_key.put("contactPersonIDs", ids);
					Client_key.put("contactID", "");
					Client_key.put("delType", "multiDel");
					String classifyName = "Children";
					String action = "delContactPerson";
					String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, Client_key, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result.equals("success"))
				{
					handler.sendEmptyMessage(DEL_SUCCESS);
				}
				else {
					handler.sendEmptyMessage(DEL_FALSE);
				}

			}
		}.execute();
	}
    
	// Mirrors delCommon for the directory, producing the same comma-joined id format for
	// configsaveContact.
	private void saveContact()
	{
		String addIDs = "";
		int count =0;
		if (contactList.size() > 0) {
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).isSelected()) {
					count++;
					addIDs = addIDs + contactList.get(i).getId() + ",";
				}
			}
		}
		if(count>0)
		{
				final String resultID = addIDs.substring(0,addIDs.length() - 1);
				Log.i("DDDD",resultID);
				configDialog(resultID);
		}
		else{

			handler.sendEmptyMessage(SELECT_NONE);
		}
	}
	// Uses the same addContactPerson action as addSiglePerson, but sends the joined ids with an
	// empty name and phone.
	private void configsaveContact(String resultIDS)
	{
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject Client_key = new JSONObject();
					Client_key.put("tokenKey", CreateLoginInfo.GetTokenKey(AddressBookActivity.this));
					Client_key.put("userId", userInfo.getId());
					Client_key.put("loginName", userInfo.getLoginName());
					Client_key.put("contactID", resultIDS);
					Client_key.put("contactName", "");
					Client_key.put("contacPhone", "");
					String classifyName = "Children";
					String action = "addContactPerson";
					String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, Client_key, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result.equals("success"))
				{
					handler.sendEmptyMessage(ADD_CONTACT_SUCCESS);
				}
				else {
					handler.sendEmptyMessage(ADD_CONTACT_FALSE);
				}

			}
		}.execute();
	}
	// Handles one person passed through ADD_CONTACT. The id, name and phone are trimmed on the
	// main thread before the task starts.
	private void addSiglePerson(ContactPersonEntity temp)
	{
		final String contactID = temp.getId().trim();
		final String contactName = temp.getName().trim();
		final String contacPhone = temp.getTel().trim();
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject Client_key = new JSONObject();
					Client_key.put("tokenKey", CreateLoginInfo.GetTokenKey(AddressBookActivity.this));
					Client_key.put("userId", userInfo.getId());
					Client_key.put("loginName", userInfo.getLoginName());
					Client_key.put("contactID", contactID);
					Client_key.put("contactName", contactName);
					Client_key.put("contacPhone", contacPhone);
					String classifyName = "Children";
					String action = "addContactPerson";
					String requestUrl = userInfo.getServerBaseURL()+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, Client_key, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result.equals("success"))
				{
					handler.sendEmptyMessage(ADD_CONTACT_SUCCESS);
				}
				else {
					handler.sendEmptyMessage(ADD_CONTACT_FALSE);
				}

			}
		}.execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_CODE comes from the detail screen. Only a "success" result reloads the tab that
		// opened it.
		if (requestCode == 2 && resultCode == AddressBookDetailActivity.RESULT_CODE) {
			if (data.getExtras().getString("result").equals("success")) {
				isbtnCommonFocus("true");
			}
		}
		else if (requestCode == 3 && resultCode == AddressBookDetailActivity.RESULT_CODE) {
			if (data.getExtras().getString("result").equals("success")) {
				isbtnCommonFocus("false");
			}
		}
	}
	// Created in a field initializer, so it is bound to the main thread's looper. Every AsyncTask
	// and adapter result is delivered here. Returning false lets Handler's own handleMessage run
	// too, which does nothing here.
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// A successful add resets the type, search and paging, then reloads page 0 of the
			// directory.
			case ADD_CONTACT_SUCCESS:
				Toast.makeText(AddressBookActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
				editName.setText("");
				spinnerType.setSelection(0);
				loadCount = 0;
				isSearchData = false;
				keyWords = "";
				initcontactData("false", "false");
				break;
			case ADD_CONTACT_FALSE:
				Toast.makeText(AddressBookActivity.this, "添加失败！", Toast.LENGTH_SHORT).show();
				break;
			case DEL_SUCCESS:
				Toast.makeText(AddressBookActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				btnEdit.setText("编辑");
				// Reloads the common list, so the deleted entries disappear and the new list
				// starts unselected.
				initcommonData();
				break;
			case DEL_FALSE:
				Toast.makeText(AddressBookActivity.this,"删除失败！", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(AddressBookActivity.this,"服务器错误！", Toast.LENGTH_SHORT).show();
				// Any empty or NONE_ACTION reply from a full load closes the activity.
				finish();
				break;
			// Both lists are cleared whichever request reported no data. The adapters exist here
			// by the same rule as in isbtnCommonFocus.
			case SERVER_NO_DATA:
				if (dataList.size() > 0) {
					dataList.clear();
					commonAdapter.notifyDataSetChanged();
				}
				if (contactList.size() > 0) {
					contactList.clear();
					contactAdapter.notifyDataSetChanged();
				}
				Toast.makeText(AddressBookActivity.this,"无记录！", Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(AddressBookActivity.this,"已经是最新的数据了！", Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				Toast.makeText(AddressBookActivity.this,"没有更多的数据了！", Toast.LENGTH_SHORT).show();
				break;
			case SELECT_NONE:
				Toast.makeText(AddressBookActivity.this,"至少选择一项！", Toast.LENGTH_SHORT).show();
				break;
			// msg.obj is expected to hold the phone number. SMS only needs a numeric check, while
			// calling below requires isMobileNum.
			case SEND_MSG:
				phoneNumber = msg.obj.toString().trim();
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (CheckTelNumber.isNumeric(phoneNumber)) {
						callMsg.doSendSMSTo(phoneNumber, message);
					} else {
						Toast.makeText(AddressBookActivity.this,"电话号码无效，无法发送短信！",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AddressBookActivity.this,"该用户尚未填写电话号码，无法发送短息！",Toast.LENGTH_SHORT).show();
				}
				break;
			case CALL_TEL:
				phoneNumber = msg.obj.toString().trim();
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (CheckTelNumber.isMobileNum(phoneNumber)) {
						// ACTION_CALL dials directly, which needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					} else {
						Toast.makeText(AddressBookActivity.this,"电话号码无效，无法拨打电话！",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AddressBookActivity.this,"该用户尚未填写电话号码，无法拨打电话！",Toast.LENGTH_SHORT).show();
				}
				break;
			case ADD_CONTACT:
				// msg.obj must be a ContactPersonEntity, or the cast throws.
				addSiglePerson((ContactPersonEntity)msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	});

	// Pulling the header requests newer records: isLoadnew "true" is sent with the current first
	// record id, and the current search mode is repeated.
	private PullToRefreshView.OnHeaderRefreshListener contactHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(final PullToRefreshView view) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String result = "";
					try {
						if(isSearchData)
						{
							result = getServerData("true","true");
						}
						else
						{
							result = getServerData("false","true");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					List<ContactPersonEntity> virtualData = new ArrayList<ContactPersonEntity>();
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(NO_NEWER_DATA);
						} else {
							try {
								virtualData = AddressBookService.getContactList(result);
								// New records go in front of the existing ones. For example, [A,
								// B] plus a reply of [X] becomes [X, A, B].
								contactList.addAll(0, virtualData);
								if (contactAdapter == null) {
									contactAdapter = new ContactAdapter(AddressBookActivity.this, contactList, handler);
									contactListView.setAdapter(contactAdapter);
								} else {
									contactAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Runs on every path, so the header is always hidden again even after an error
					// or no data.
					mfreshcontactView.onHeaderRefreshComplete();
					super.onPostExecute(result);
				}
			}.execute();
		}
	};
	// Pulling the footer asks for the next page, keeping the current search mode, and appends the
	// reply to contactList.
	private PullToRefreshView.OnFooterRefreshListener contactFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(final PullToRefreshView view) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// Incremented before the request, so the first footer pull after a reset sends
					// loadCount 1.
					loadCount++;
					String result = "";
					try {
						if(isSearchData)
						{
							result = getServerData("true","false");
						}
						else
						{
							result = getServerData("false","false");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					List<ContactPersonEntity> virtualData = new ArrayList<ContactPersonEntity>();
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(NO_MORE_DATA);
						} else {
							try {
								virtualData = AddressBookService.getContactList(result);
								contactList.addAll(virtualData);
								if (contactAdapter == null) {
									contactAdapter = new ContactAdapter(AddressBookActivity.this, contactList, handler);
									contactListView.setAdapter(contactAdapter);
								} else {
									contactAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Runs on every path, so the footer indicator always closes.
					mfreshcontactView.onFooterRefreshComplete();
					super.onPostExecute(result);
				}
			}.execute();
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnEdit:
			// The trimmed label passed here selects the step in switchOperation's cycle.
			String operation = btnEdit.getText().toString().trim();
			switchOperation(operation, witchLayout);
			break;
		case R.id.btnDel://deletes from or adds to the common list, depending on the tab
			if(witchLayout.equals("common"))
			{
				delCommon();
			}
			else if(witchLayout.equals("contact"))
			{
				saveContact();
			}
			break;
		case R.id.btnCommon:
			isbtnCommonFocus("true");
			break;
		case R.id.btnContact:
			isbtnCommonFocus("false");
			break;
		case R.id.btnSearch:
		     // peekDecorView returns null if the window has no decor view yet; the keyboard is
		     // hidden only when it exists.
		     View view = getWindow().peekDecorView();
		     if (view != null) 
		     {
		        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		     }
			// Later pulls repeat this search with the same keywords until the type or tab changes.
			isSearchData = true;
			keyWords = editName.getText().toString().trim();
			loadCount = 0;
			// A new search starts at page 0 and replaces contactList instead of appending to it.
			initcontactData("true", "false");
			break;
		default:
			break;
		}
	}
}
