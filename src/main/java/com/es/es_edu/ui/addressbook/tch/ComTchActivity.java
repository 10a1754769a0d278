/*
 * Shows two switchable address-book lists, the user's common contacts and a paged, searchable
 * directory filtered by user type, and lets the user call, text, add or delete entries. Every
 * server call runs in an AsyncTask that posts JSON to an endpoint under the user's server base URL
 * and reacts in onPostExecute, mostly by sending a code to the single Handler, which shows toasts,
 * starts calls or SMS, and reloads lists. The witchLayout field says which list is on screen and
 * decides what the edit and delete/add buttons act on; the edit button's own label holds the step
 * of its selection cycle. Directory paging shares loadCount, keyWords, SelectedTypeID and
 * isSearchData between the first-page load, search, and the pull-down and pull-up listeners.
 */
package com.es.es_edu.ui.addressbook.tch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.es.es_edu.adapter.ComTchContactAdapter;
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
import com.es.es_edu.ui.addressbook.AddressBookDetailActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 常用通讯录和教师通讯录界面
 */

public class ComTchActivity extends Activity implements View.OnClickListener {

	private Button btnBack, btnEdit, btnDel, btnCommon, btnContact,
			btnSearch;
	private Spinner spinnerType;// 查询条件是：教师、学生、家长
	private LinearLayout commonLayout, contactLayout;// 切换视图用
	private ListView commonListView;// 常用通讯录视图用
	private EditText editName;// 按姓名查询用
	private ComTchContactAdapter contactAdapter;
	private ListView contactListView;// 教师通讯录视图用
	private PullToRefreshView mfreshcontactView;
	private CallAndSMSAdapater commonAdapter;
	private CallAndSMS callMsg = null;
	private GetUserInfo userInfo = null;
	private ArrayAdapter<UserTypeEntity> spinnerUserTypeAdapter;
	/**
	 * Number of spinner selection events received so far; only its zero/non-zero state is read.
	 */
	private int count = 0;
	private String firstRecordId = "";
	/**
	 * True after a search, so later pull-down and pull-up requests keep filtering by keyWords;
	 * choosing a new user type sets it back to false.
	 */
	private boolean isSearchData = false;
	private int pageSize = 10;// 显示10条数据
	/**
	 * Page index sent as loadCount: reset to 0 by a search or a new user type, and raised by one
	 * before each pull-up request, so the first pull-up after a reset sends 1.
	 */
	private int loadCount = 0;
	/** 查询关键字 */
	private String keyWords = "";
	/** 查询条件Id 2教师 3学生 4家长 */
	private String SelectedTypeID = "2";
	/** 当前视图标志 */
	private String witchLayout = "common";
	/** 电话号码 */
	private String phoneNumber = "";
	/** 发送的短信内容 */
	private String message = "";

	/**
	 * Common contacts; replaced by a freshly parsed list on each common load and walked for
	 * selection state by the edit and delete actions.
	 */
	private List<AddressBookEntity> dataList = new ArrayList<AddressBookEntity>();
	/**
	 * Directory rows; a first-page load replaces the list, while pull-down and pull-up add to it
	 * in place, and its first row's id becomes firstRecordId.
	 */
	private List<ContactPersonEntity> contactList = new ArrayList<ContactPersonEntity>();
	/**
	 * Spinner options; a row's position here is the position the spinner reports.
	 */
	private List<UserTypeEntity> conidtionType = new ArrayList<UserTypeEntity>();

	/**
	 * Message codes handled by the handler; these three carry a payload in msg.obj, a phone number
	 * or the ContactPersonEntity to add, and the adapters are given the handler so rows can send
	 * them.
	 */
	public static final int CALL_TEL = 700;
	public static final int SEND_MSG = 600;
	public static final int ADD_CONTACT = 800;
	private static final int NO_MORE_DATA = 60;
	private static final int NO_NEWER_DATA = 50;
	private static final int SERVER_ERROR = 500;
	private static final int SERVER_NO_DATA = 20;
	private static final int SELECT_NONE = 100;
	/** 删除失败 */
	private static final int DEL_FALSE = 400;
	/** 删除成功 */
	private static final int DEL_SUCCESS = 300;
	/** 添加联系人错误 */
	private static final int ADD_CONTACT_FALSE = 22;
	/** 添加联系人成功 */
	private static final int ADD_CONTACT_SUCCESS = 30;

	/**
	 * Created during field initialisation on the main thread, so every message, including those
	 * sent from the adapters and from onPostExecute, runs on the UI thread where views and lists
	 * can be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed request closes the whole screen after the toast.
			case SERVER_ERROR:
				// 服务器错误提示..
				Toast.makeText(ComTchActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Both lists are emptied whichever view asked, so a search that finds nothing blanks
			// the directory instead of keeping older rows.
			case SERVER_NO_DATA:
				if (dataList.size() > 0) {
					dataList.clear();
					commonAdapter.notifyDataSetChanged();
				}
				if (contactList.size() > 0) {
					contactList.clear();
					contactAdapter.notifyDataSetChanged();
				}
				Toast.makeText(ComTchActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWER_DATA:
				Toast.makeText(ComTchActivity.this, "已经是最新的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_MORE_DATA:
				Toast.makeText(ComTchActivity.this, "没有更多的数据了！",
						Toast.LENGTH_SHORT).show();
				break;
			case CALL_TEL:
				// The payload is converted with toString and trimmed; calling needs isMobileNum, a
				// different check from the isNumeric test used for SMS below, and ACTION_CALL
				// dials straight away rather than opening the dialer.
				phoneNumber = msg.obj.toString().trim();
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (CheckTelNumber.isMobileNum(phoneNumber)) {
						Intent intentCall = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + phoneNumber));
						startActivity(intentCall);
					} else {
						Toast.makeText(ComTchActivity.this,
								"电话号码无效，无法拨打电话！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ComTchActivity.this,
							"该用户尚未填写电话号码，无法拨打电话！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SEND_MSG:
				phoneNumber = msg.obj.toString().trim();
				if (!TextUtils.isEmpty(phoneNumber)) {
					boolean isNumer = CheckTelNumber
							.isNumeric(phoneNumber);
					if (isNumer) {
						callMsg.doSendSMSTo(phoneNumber, message);
					} else {
						Toast.makeText(ComTchActivity.this,
								"电话号码无效，无法发送短信！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ComTchActivity.this,
							"该用户尚未填写电话号码，无法发送短息！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Adding one person from a directory row goes straight to the server, without the
			// confirmation dialog used for multi-select adds.
			case ADD_CONTACT:
				addSiglePerson((ContactPersonEntity) msg.obj);
				break;
			// After deleting, the edit label is reset and the common list is fetched again, which
			// sets a new adapter on it.
			case DEL_SUCCESS:
				Toast.makeText(ComTchActivity.this, "删除成功！", Toast.LENGTH_SHORT)
						.show();
				btnEdit.setText("编辑");
				initcommonData();// 重新加载数据
				break;
			case DEL_FALSE:
				Toast.makeText(ComTchActivity.this, "删除失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			// Clearing the name box and returning the spinner to the first type leaves any search;
			// if the spinner was on another type, its listener also starts a reload besides the
			// one here.
			case ADD_CONTACT_SUCCESS:
				Toast.makeText(ComTchActivity.this, "添加成功！", Toast.LENGTH_SHORT)
						.show();
				editName.setText("");
				spinnerType.setSelection(0);
				initcontactData("false", "false");
				break;
			case ADD_CONTACT_FALSE:
				Toast.makeText(ComTchActivity.this, "添加失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			case SELECT_NONE:
				Toast.makeText(ComTchActivity.this, "至少选择一项！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * callMsg and userInfo are built before initUI and the first load because the handler, the
	 * listeners and every request read them; the screen opens on the common view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_tch);
		ExitApplication.getInstance().addActivity(this);
		callMsg = new CallAndSMS(this);
		userInfo = new GetUserInfo(this);
		initUI();
		isbtnCommonFocus("true");
	}

	/**
	 * 初始化查询条件
	 */
	private void initSearchCondition() {
		// Position 0 (teacher, id "2") matches the default SelectedTypeID and the setSelection(0)
		// calls used to reset the filter.
		conidtionType.add(new UserTypeEntity("2", "教师"));// 默认第一项
		conidtionType.add(new UserTypeEntity("3", "学生"));
		conidtionType.add(new UserTypeEntity("4", "家长"));
		spinnerUserTypeAdapter = new ArrayAdapter<UserTypeEntity>(this,
				android.R.layout.simple_spinner_item, conidtionType);
		spinnerUserTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerType.setAdapter(spinnerUserTypeAdapter);
	}

	/**
	 * Binds views, routes all six buttons to onClick, attaches the pull listeners and the spinner,
	 * and wires row taps to the detail screen.
	 */
	private void initUI() {
		editName = (EditText) findViewById(R.id.editName);
		spinnerType = (Spinner) findViewById(R.id.spinnerType);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnDel = (Button) findViewById(R.id.btnDel);
		btnCommon = (Button) findViewById(R.id.btnCommon);// 常用通讯录栏
		btnContact = (Button) findViewById(R.id.btnContact);// 教师通讯录栏
		commonLayout = (LinearLayout) findViewById(R.id.commonLayout);// 常用通讯录视图
		contactLayout = (LinearLayout) findViewById(R.id.contactLayout);// 教师通讯录视图
		commonListView = (ListView) findViewById(R.id.commonListView);
		contactListView = (ListView) findViewById(R.id.contactlistView);
		mfreshcontactView = (PullToRefreshView) findViewById(R.id.mfreshcontactView);
		btnBack.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnCommon.setOnClickListener(this);
		btnContact.setOnClickListener(this);
		btnSearch.setOnClickListener(this);

		mfreshcontactView
				.setOnHeaderRefreshListener(contactHeaderRefreshListener);
		mfreshcontactView
				.setOnFooterRefreshListener(contactFooterRefreshListener);

		initSearchCondition();

		spinnerType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// A new type restarts the directory from page 0 with no keyword.
						SelectedTypeID = conidtionType.get(position).getId();
						loadCount = 0;
						isSearchData = false;
						keyWords = "";
						editName.setText("");
						// The first event, which the spinner sends after its initial item is set,
						// is skipped, so opening on the common view fetches no directory page.
						if (count != 0) {
							initcontactData("false", "false");
						}
						count++;
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});

		commonListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The detail screen is opened for a result with request code 2 from the
						// common list and 3 from the directory; onActivityResult uses these codes
						// to choose which view to reload.
						AddressBookEntity temp = (AddressBookEntity) parent
								.getItemAtPosition(position);
						Intent intent = new Intent();
						intent.setClass(ComTchActivity.this,
								AddressBookDetailActivity.class);
						intent.putExtra("contactID", temp.getContactID());
						intent.putExtra("userID", userInfo.getId());
						intent.putExtra("witchView", "commonView");
						intent.putExtra("isAdded", "");
						startActivityForResult(intent, 2);
					}
				});

		contactListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						ContactPersonEntity temp = (ContactPersonEntity) parent
								.getItemAtPosition(position);
						Intent intent = new Intent();
						intent.setClass(ComTchActivity.this,
								AddressBookDetailActivity.class);
						intent.putExtra("contactID", temp.getId());
						intent.putExtra("userID", userInfo.getId());
						intent.putExtra("witchView", "contactView");
						// Passes on the row's added flag, where a common-list row sends an empty
						// string.
						intent.putExtra("isAdded", temp.getIsAdd());
						startActivityForResult(intent, 3);
					}
				});
	}

	/**
	 * "true" shows and loads the common list; any other value shows the directory and loads its
	 * first page. The view being left has its selections cleared and edit mode switched off, the
	 * delete button is relabelled 删除 or 添加 to match, and the active tab button is disabled so
	 * tapping it again does nothing.
	 */
	private void isbtnCommonFocus(String flag) {
		if (flag.equals("true")) {
			// The adapter is only touched when the list has rows, since before any directory load
			// contactAdapter has not been created.
			if (contactList.size() > 0) {
				// 清空选中项
				for (int i = 0; i < contactList.size(); i++) {
					contactList.get(i).setSelected(false);
				}
				contactAdapter.setEdit(false);
				contactAdapter.notifyDataSetChanged();
			}
			editName.setText("");
			// Resets the directory filter to teachers while the common list is shown.
			spinnerType.setSelection(0);// 0对应教师
			btnEdit.setText("编辑");
			btnDel.setText("删除");
			commonLayout.setVisibility(View.VISIBLE);// 开启常用通讯录布局
			contactLayout.setVisibility(View.GONE);// 关闭教师通讯录布局
			witchLayout = "common";// 切换视图
			btnCommon
					.setBackgroundResource(R.drawable.circle_half_left_focus);
			btnCommon.setTextColor(Color.WHITE);
			btnContact
					.setBackgroundResource(R.drawable.circle_half_right_nomal);
			btnContact.setTextColor(Color.BLACK);
			btnCommon.setEnabled(false);
			btnContact.setEnabled(true);
			initcommonData();
		} else {
			if (dataList.size() > 0) {
				// 清空选中项
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).setSelected(false);
				}
				commonAdapter.setEdit(false);
				commonAdapter.notifyDataSetChanged();
			}
			btnEdit.setText("编辑");
			btnDel.setText("添加");
			commonLayout.setVisibility(View.GONE);// 关闭常用通讯录布局
			contactLayout.setVisibility(View.VISIBLE);// 开启教师通讯录布局
			witchLayout = "contact";// 切换视图
			btnContact
					.setBackgroundResource(R.drawable.circle_half_right_focus);
			btnContact.setTextColor(Color.WHITE);
			btnCommon.setBackgroundResource(R.drawable.circle_half_left_nomal);
			btnCommon.setTextColor(Color.BLACK);
			btnCommon.setEnabled(true);
			btnContact.setEnabled(false);
			initcontactData("false", "false");
		}
	}

	/**
	 * Fetches the whole common contact list with only the token and user id, without paging.
	 * "NONE_ACTION" or an empty string, which is also what an exception in doInBackground leaves,
	 * closes the screen through SERVER_ERROR; "NONE_DATA" empties the lists; any other reply is
	 * parsed into a new dataList and adapter.
	 */
	private void initcommonData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ComTchActivity.this));
					ClientKey.put("userId", userInfo.getId());

					String classifyName = "Children";
					String action = "getMyCommonContactList";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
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
				Log.i("KKKK", "result:" + result);
				try {
					if (result.equals("NONE_ACTION")
							|| TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						} else {
							// If parsing throws, the exception is caught below before dataList is
							// assigned, so the previous list and adapter stay on screen.
							dataList = AddressBookService.getCommonList(result);
							commonAdapter = new CallAndSMSAdapater(
									ComTchActivity.this, dataList, handler);
							commonListView.setAdapter(commonAdapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Loads the directory's first set of rows for the current type, with the keyword when isSearch
	 * is "true", passing isLoadNew through as isLoadnew. The reply is handled like the common
	 * load, but a successful parse replaces contactList and its adapter outright instead of adding
	 * to them.
	 */
	private void initcontactData(final String isSearch, final String isLoadNew) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					result = getServerData(isSearch, isLoadNew);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result.equals("NONE_ACTION")
							|| TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(SERVER_NO_DATA);
						} else {

							contactList = AddressBookService
									.getComTchContactList(result);
							contactAdapter = new ComTchContactAdapter(
									ComTchActivity.this, contactList, handler);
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

	/**
	 * 获取服务器数据
	 * 
	 * @param isSearch
	 *            是否进行搜索查询
	 * @param isLoadNew
	 *            是否是刷新最新数据
	 * @return 返回数据
	 */
	private String getServerData(String isSearch, String isLoadNew) {
		// Builds and posts one directory request from the shared paging and filter fields. The
		// current top row's id is sent as firstRecordId, or an empty string when there are no
		// rows; it is read before the request, so a pull-down sends the id of what is on screen.
		if (contactList != null && contactList.size() > 0) {
			firstRecordId = contactList.get(0).getId().toString().trim();// 取最上面的一条记录
		} else {
			firstRecordId = "";
		}
		String result = "";
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("tokenKey",
					CreateLoginInfo.GetTokenKey(ComTchActivity.this));
			ClientKey.put("userId", userInfo.getId());
			ClientKey.put("pageSize", pageSize);
			ClientKey.put("loadCount", loadCount);
			ClientKey.put("isLoadnew", isLoadNew);
			// Any value other than "false" counts as a search; a non-search sends an empty keyword
			// even when keyWords still holds an earlier one.
			if (isSearch.equals("false")) {
				ClientKey.put("isSearch", "false");
				ClientKey.put("keyWords", "");
			} else {
				ClientKey.put("isSearch", "true");
				ClientKey.put("keyWords", keyWords);
			}
			ClientKey.put("firstRecordId", firstRecordId);
			ClientKey.put("userTypeId", SelectedTypeID);
			String classifyName = "Children";
			String action = "comTchContactList";
			// Directory requests go to a different handler path from the common-list, delete and
			// add requests, which share AddressBook.ashx.
			String requestUrl = userInfo.getServerBaseURL()
					+ "/ESEduMobileURL/AddressBook/AddBkYnSdjjy.ashx";
			result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
					classifyName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 联系人下拉刷新
	private PullToRefreshView.OnHeaderRefreshListener contactHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		// Pull-down asks for newer rows (isLoadNew "true"), repeating the active search if there
		// is one, and puts them above the current rows.
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String result = "";
					try {
						if (isSearchData) {
							result = getServerData("true", "true");
						} else {
							result = getServerData("false", "true");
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
						// Here "NONE_DATA" means nothing newer and only shows a toast; the list
						// stays as it is.
						if (result.equals("NONE_DATA")) {
							handler.sendEmptyMessage(NO_NEWER_DATA);
						} else {
							try {
								virtualData = AddressBookService
										.getComTchContactList(result);
								// New records go on top of the existing list in place. The adapter
								// is created here only if initcontactData has not made one yet.
								contactList.addAll(0, virtualData);
								if (contactAdapter == null) {
									contactAdapter = new ComTchContactAdapter(
											ComTchActivity.this, contactList, handler);
									contactListView.setAdapter(contactAdapter);
								} else {
									contactAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Called whatever the outcome, so the pull header is retracted even after an
					// error.
					mfreshcontactView.onHeaderRefreshComplete();
					super.onPostExecute(result);
				}
			}.execute();
		}

	};

	// 联系人上拉加载
	private PullToRefreshView.OnFooterRefreshListener contactFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

		// Pull-up fetches the next page for the same filter and appends it below the current rows.
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String result = "";
					// The page index is raised before the request, on the background thread, and
					// is not lowered when the server answers "NONE_DATA".
					loadCount++;
					try {
						if (isSearchData) {// 加载搜索数据
							result = getServerData("true", "false");
						} else {// 加载普通数据
							result = getServerData("false", "false");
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
								virtualData = AddressBookService
										.getComTchContactList(result);
								contactList.addAll(virtualData);
								if (contactAdapter == null) {
									contactAdapter = new ComTchContactAdapter(
											ComTchActivity.this, contactList, handler);
									contactListView.setAdapter(contactAdapter);
								} else {
									contactAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Called on every outcome so the footer is always released.
					mfreshcontactView.onFooterRefreshComplete();
					super.onPostExecute(result);
				}

			}.execute();
		}

	};

	/**
	 * 控制切换
	 * 
	 * @param operation
	 */
	private void switchOperation(String operation, String witchView) {
		// The edit button's label is its state: 编辑 enters edit mode only when the list has rows,
		// 全选 selects every row, 反选 inverts each row, 取消 clears all and leaves edit mode, and each
		// step relabels the button to the next. Example: with row A selected and B not, 反选 leaves
		// B selected and A not. witchView picks which list and adapter the step applies to.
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
		} else {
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

	/**
	 * Joins the ids of selected common rows into a comma list and asks for confirmation; e.g.
	 * selected ids 5 and 9 build "5,9," and the substring drops the trailing comma to give "5,9".
	 * The count check keeps substring off an empty string and shows 至少选择一项 instead.
	 */
	private void delCommon() {
		String delIDs = "";
		int count = 0;
		if (dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).isSelected()) {
					count++;
					delIDs += dataList.get(i).getId() + ",";
				}
			}
		}
		if (count > 0) {
			String resultID = delIDs.substring(0, delIDs.length() - 1);
			Log.i("DDDD", resultID);
			configDialog(resultID);
		} else {
			handler.sendEmptyMessage(SELECT_NONE);
		}
	}

	/**
	 * Confirms before acting: on the common view the ids go to beginDel, on the directory to
	 * configsaveContact; cancelling only closes the dialog and leaves selections as they are.
	 */
	private void configDialog(final String ids) {
		if (witchLayout.equals("common")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.config_del);
			builder.setPositiveButton(R.string.config,
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							beginDel(ids);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.config_add);
			builder.setPositiveButton(R.string.config,
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							configsaveContact(ids);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}
	}

	/**
	 * Deletes all the given common contacts in one request (delType multiDel). Only the exact
	 * reply "success" counts; anything else, including an empty reply after an exception, shows
	 * 删除失败.
	 */
	private void beginDel(final String ids) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ComTchActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("contactPersonIDs", ids);
					ClientKey.put("contactID", "");
					ClientKey.put("delType", "multiDel");

					String classifyName = "Children";
					String action = "delContactPerson";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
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
				if (result.equals("success")) {
					handler.sendEmptyMessage(DEL_SUCCESS);
				} else {
					handler.sendEmptyMessage(DEL_FALSE);
				}
			}
		}.execute();
	}

	/**
	 * Same comma joining as delCommon, over the selected directory rows, leading to the add
	 * confirmation.
	 */
	private void saveContact() {
		String addIDs = "";
		int count = 0;
		if (contactList.size() > 0) {
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).isSelected()) {
					count++;
					addIDs += contactList.get(i).getId() + ",";
				}
			}
		}
		if (count > 0) {
			String resultID = addIDs.substring(0, addIDs.length() - 1);
			Log.i("DDDD", resultID);
			configDialog(resultID);
		} else {
			handler.sendEmptyMessage(SELECT_NONE);
		}
	}

	/**
	 * Adds several directory people as common contacts at once by sending the comma list in
	 * contactID with blank name and phone, through the same action that addSiglePerson uses for
	 * one person.
	 */
	private void configsaveContact(final String resultIDS) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ComTchActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("contactID", resultIDS);
					ClientKey.put("contactName", "");
					ClientKey.put("contacPhone", "");

					String classifyName = "Children";
					String action = "addContactPerson";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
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
				if (result.equals("success")) {
					handler.sendEmptyMessage(ADD_CONTACT_SUCCESS);
				} else {
					handler.sendEmptyMessage(ADD_CONTACT_FALSE);
				}
			}
		}.execute();
	}

	/**
	 * Adds one person with id, name and phone trimmed; its outcome goes through the same success
	 * and failure codes as the bulk add, so success also clears the search and reloads the
	 * directory.
	 */
	private void addSiglePerson(ContactPersonEntity temp) {
		final String contactID = temp.getId().toString().trim();
		final String contactName = temp.getName().toString().trim();
		final String contacPhone = temp.getTel().toString().trim();
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ComTchActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("contactID", contactID);
					ClientKey.put("contactName", contactName);
					ClientKey.put("contacPhone", contacPhone);

					String classifyName = "Children";
					String action = "addContactPerson";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/AddressBook/AddressBook.ashx";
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
				if (result.equals("success")) {
					handler.sendEmptyMessage(ADD_CONTACT_SUCCESS);
				} else {
					handler.sendEmptyMessage(ADD_CONTACT_FALSE);
				}
			}
		}.execute();
	}

	/**
	 * A "success" result from the detail screen reloads the view it was opened from, which also
	 * resets that view's edit state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == AddressBookDetailActivity.RESULT_CODE) {
			if (data.getExtras().getString("result").equals("success")) {
				isbtnCommonFocus("true");
			}
		} else if (requestCode == 3 && resultCode == AddressBookDetailActivity.RESULT_CODE) {
			if (data.getExtras().getString("result").equals("success")) {
				isbtnCommonFocus("false");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnCommon:
			isbtnCommonFocus("true");
			break;
		case R.id.btnContact:
			isbtnCommonFocus("false");
			break;
		case R.id.btnDel:
			// The one delete/add button acts on the visible list: it deletes selected common
			// contacts, or adds selected directory rows as common contacts.
			if (witchLayout.equals("common")) {
				delCommon();
			} else if (witchLayout.equals("contact")) {
				saveContact();
			}
			break;
		case R.id.btnEdit:
			// The current label chooses the edit step.
			String operation = btnEdit.getText().toString().trim();
			switchOperation(operation, witchLayout);
			break;
		case R.id.btnSearch:
			/** 隐藏键盘 */
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// Search mode and keyword stay set for later pulls until the spinner changes type;
			// paging restarts at 0.
			isSearchData = true;
			keyWords = editName.getText().toString().trim();
			loadCount = 0;
			initcontactData("true", "false");
			break;
		}
	}
}
