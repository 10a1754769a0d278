/*
 * Shows one address-book contact loaded from the server, using the contactID and userID passed in
 * the launching intent, and lets the user call, text, open a chat app, or add or remove the
 * contact as a common contact. Each server call runs in an AsyncTask that posts a code to handler,
 * and handler turns that code into a toast, fills the views, or ends the screen through
 * finishThisActivity. The witchView extra picks the mode: "commonView" turns the main button into
 * delete, and "contactView" lets it add. initUI must run before initData, because the loaded
 * detail is written into the views and image loader that initUI sets up.
 */
package com.es.es_edu.ui.addressbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ContactPersonEntity;
import com.es.es_edu.service.AddressBookService;
import com.es.es_edu.tools.CallAndSMS;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.AppCheck;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressBookDetailActivity extends Activity implements
		View.OnClickListener  {
	private Button btnBack, btnClose, btnAddContact, btnSendMsg;
	private TextView txtName, txtTel, txtDepart, txtQQ, txtChart, txtEmail;
	private NetworkImageView imgHead;
	/**
	 * Message codes that the background tasks post to handler; handleMessage below maps each one
	 * to its reaction.
	 */
	private static final int INIT_DATA = 100;
	private static final int ADD_SUCCESS = 300;
	private static final int ADD_FALSE = 400;
	private static final int SERVER_ERROR = 500;
	private static final int DEL_SUCCESS = 600;
	private static final int DEL_FALSE = 700;
	/**
	 * Holds the parsed contact detail, of which only element 0 is read; it stays empty until
	 * initData succeeds, and btnSendMsg is ignored while it is empty.
	 */
	List<ContactPersonEntity> dataList = new ArrayList<ContactPersonEntity>();
	private ImageView imgTel, imgSendMsg, imgQQ, imgChart, imgEmail;
	/**
	 * phoneNumber is filled from the loaded detail and checked before calling or texting;
	 * msgContent is only set here, so doSendSMSTo always receives an empty string.
	 */
	private String msgContent = "", phoneNumber = "";
	private  CallAndSMS callMsg;
	private GetUserInfo userInfo;
	/**
	 * Launch extras read in onCreate: witchView selects delete or add mode, isAdded equal to
	 * "isADD" marks a contact that is already added, and userID is sent only by the detail
	 * request.
	 */
	private String witchView = "", isAdded = "", contactID = "", userID = "";
	private String qq = "", chart = "";// QQ和微信
	/**
	 * The Volley queue and loader are created in initUI and feed the head image; the queue is
	 * stopped in onDestroy.
	 */
	private RequestQueue queue;
	private ImageLoader imageLoader;

	/**
	 * Runs on the main thread, so this is where views are updated and toasts shown after the
	 * background requests finish. Returning false lets the Handler's own handleMessage also run,
	 * which does nothing for a plain Handler.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				// If parsing yields no rows, the screen is left blank instead of reading get(0).
				if (dataList.size() > 0) {
					initUIData();
				}
				break;
			case ADD_SUCCESS:
				Toast.makeText(AddressBookDetailActivity.this, "添加成功！", Toast.LENGTH_SHORT)
						.show();
				// Both successful changes end the screen through finishThisActivity, which reports
				// RESULT_CODE with result "success"; the failure cases leave the screen open.
				finishThisActivity();
				break;
			case ADD_FALSE:
				Toast.makeText(AddressBookDetailActivity.this, "添加失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			case SERVER_ERROR:
				Toast.makeText(AddressBookDetailActivity.this, "无法获取用户信息！",
						Toast.LENGTH_SHORT).show();
				break;
			case DEL_SUCCESS:
				Toast.makeText(AddressBookDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT)
						.show();
				finishThisActivity();
				break;
			case DEL_FALSE:
				Toast.makeText(AddressBookDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book_detail);
		ExitApplication.getInstance().addActivity(this);
		// Extras are read before initUI, because initUI sets up the add/delete button from
		// witchView and isAdded.
		contactID = getIntent().getStringExtra("contactID");
		userID = getIntent().getStringExtra("userID");
		witchView = getIntent().getStringExtra("witchView");
		isAdded = getIntent().getStringExtra("isAdded");
		userInfo = new GetUserInfo(this);
		callMsg = new CallAndSMS(this);
		initUI();
		initData();
	}

	private void initUI() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnAddContact = (Button) findViewById(R.id.btnAddContact);
		txtName = (TextView) findViewById(R.id.txtName);
		txtTel = (TextView) findViewById(R.id.txtTelNumber);
		txtDepart = (TextView) findViewById(R.id.txtDepart);
		txtQQ = (TextView) findViewById(R.id.txtQQ);
		txtChart = (TextView) findViewById(R.id.txtChart);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		imgHead = (NetworkImageView) findViewById(R.id.imgHead);
		imgTel = (ImageView) findViewById(R.id.imgTel);
		imgSendMsg = (ImageView) findViewById(R.id.imgSendMsg);
		imgQQ = (ImageView) findViewById(R.id.imgQQ);
		imgChart = (ImageView) findViewById(R.id.imgChart);
		imgEmail = (ImageView) findViewById(R.id.imgEmail);
		btnSendMsg = (Button) findViewById(R.id.btnSendMsg);

		// In "commonView" mode the main button deletes and btnSendMsg is shown. In every other
		// mode btnSendMsg is hidden, and the button reads as add, or is disabled when isAdded is
		// "isADD".
		if (witchView.equals("commonView")) {
			btnAddContact.setText("删除");
			btnSendMsg.setVisibility(View.VISIBLE);
			btnSendMsg.setEnabled(true);
		} else {
			btnSendMsg.setEnabled(false);
			btnSendMsg.setVisibility(View.GONE);
			Log.i("DDDD", "isADD" + isAdded);
			if (isAdded.equals("isADD")) {// 已经添加到常用联系人
				btnAddContact.setText("已添加");
				btnAddContact.setEnabled(false);
			} else {
				btnAddContact.setText("加常用");
				btnAddContact.setEnabled(true);
			}
		}
		btnBack.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnAddContact.setOnClickListener(this);
		imgTel.setOnClickListener(this);
		imgSendMsg.setOnClickListener(this);
		btnSendMsg.setOnClickListener(this);
		imgQQ.setOnClickListener(this);
		imgChart.setOnClickListener(this);
		imgEmail.setOnClickListener(this);
		// 初始化图片加载插件
		queue = Volley.newRequestQueue(this);
		// ImageLoader looks in this cache before it queues a network request for an image URL.
		LruImageCache lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(queue, lruImageCache);
	}
	
	// 初始化数据
	private void initData() {
		// Fetches the contact detail off the main thread; any exception is caught and leaves
		// result empty, which onPostExecute reports as SERVER_ERROR.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo
							.GetTokenKey(AddressBookDetailActivity.this));
					// Unlike the add and delete requests, this one sends the userID extra instead
					// of the stored user's id.
					ClientKey.put("userId", userID);
					ClientKey.put("contactID", contactID);
					String classifyName = "Children";
					String action = "showContactDetail";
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
				try {
					// An empty reply or either of the two marker strings counts as failure.
					// Anything else is parsed, and a parse exception also maps to SERVER_ERROR.
					if (TextUtils.isEmpty(result)
							|| result.equals("NONE_ACTION")
							|| result.equals("NONE_DATA")) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						// dataList is replaced before the message is posted, so handler already
						// sees the new list when INIT_DATA arrives.
						dataList = AddressBookService.getContactDetail(result);
						handler.sendEmptyMessage(INIT_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}

			}

		}.execute();
	}

	// 初始化UI界面数据
	private void initUIData() {
		// qq and phoneNumber are kept in fields because the click handlers read them later; until
		// this runs they are empty, and those clicks only show a toast.
		qq = dataList.get(0).getQq().trim();// QQ
		chart = dataList.get(0).getChart().trim();// 微信
		txtName.setText(dataList.get(0).getName().trim());// 姓名
		// 获取电话号码
		phoneNumber = dataList.get(0).getTel().trim();
		txtTel.setText(phoneNumber);
		txtDepart.setText(dataList.get(0).getDepart().trim());// 学校
		txtQQ.setText(qq);
		txtChart.setText(chart);
		txtEmail.setText(dataList.get(0).getEmail().trim());//邮箱
		String imgUrl = dataList.get(0).getImgUrl().trim();// 头像
		// With an empty URL the view keeps whatever the layout gave it; otherwise empty_photo
		// shows while loading and on error.
		if (!TextUtils.isEmpty(imgUrl)) {
			imgHead.setDefaultImageResId(R.drawable.empty_photo);
			imgHead.setErrorImageResId(R.drawable.empty_photo);
			imgHead.setImageUrl(imgUrl, imageLoader);
		}
	}

	// 添加给常用联系人，或从常用联系人中删除。
	private void addCommon(String witchOperation) {
		// The choice comes from the witchView field, and any value other than these two makes the
		// button do nothing. Deletion goes through a confirmation dialog first, while adding is
		// sent at once.
		if (witchView.equals("commonView")) {
			configDel();
		} else if (witchView.equals("contactView")) {
			addContact();
		}

	}

	// 删除常用联系人
	private void delCommon() {
		// Removes this contact from the logged-in user's common contacts; the single contactID
		// fills both contactPersonIDs and contactID, with delType "singleDel".
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo
							.GetTokenKey(AddressBookDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("contactPersonIDs", contactID);
					ClientKey.put("contactID", contactID);
					ClientKey.put("delType", "singleDel");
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
				// Only the exact reply "success" counts; an empty result from a failed request
				// falls through to DEL_FALSE.
				if (result.equals("success")) {// 删除成功
					handler.sendEmptyMessage(DEL_SUCCESS);
				} else {// 删除失败
					handler.sendEmptyMessage(DEL_FALSE);
				}

			}

		}.execute();
	}

	private void addContact() {
		// Adds this contact to the logged-in user's common contacts by ID alone, sending
		// contactName and contacPhone empty.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo
							.GetTokenKey(AddressBookDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("contactID", contactID);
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
				// Same rule as deletion: any reply other than "success" shows the failure toast
				// and keeps the screen open.
				if (result.equals("success")) {// 添加成功
					handler.sendEmptyMessage(ADD_SUCCESS);
				} else {// 添加失败
					handler.sendEmptyMessage(ADD_FALSE);
				}

			}

		}.execute();
	}

	/*
	 * 确认是否删除
	 */
	private void configDel() {
		// Only the positive button starts delCommon; the negative button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delCommon();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddContact:
			addCommon(witchView);
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnClose:
			finish();
			break;
		case R.id.btnSendMsg:
			// Ignored until the detail has loaded, because the name passed on comes from dataList.
			if (dataList.isEmpty()) {
				break;
			}
			Intent intent = new Intent(AddressBookDetailActivity.this,
					SendMsgActivity.class);
			intent.putExtra("contactID", contactID);
			intent.putExtra("contactName",dataList.get(0).getName().trim());
			startActivity(intent);
			break;
		case R.id.imgChart:// 微信聊天
			// Only launches that app's main screen; nothing about this contact is passed along.
			if (AppCheck.isWeixinAvilible(this)) {
				Intent intentChart = this.getPackageManager()
						.getLaunchIntentForPackage("com.tencent.mm");
				intentChart.setAction(Intent.ACTION_MAIN);
				intentChart.addCategory(Intent.CATEGORY_LAUNCHER);
				intentChart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentChart);
			} else {
				Toast.makeText(this, "未安装微信！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.imgQQ:// QQ聊天
			// Opens a chat through a URI with the stored qq number appended; for example, qq
			// "12345" gives a URI ending in uin=12345.
			if (!TextUtils.isEmpty(qq)) {
				if (AppCheck.isQQClientAvailable(this)) {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;// uin是发送过去的qq号码
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} else {
					Toast.makeText(AddressBookDetailActivity.this, "未安装QQ！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(AddressBookDetailActivity.this, "QQ号空为空！", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.imgSendMsg:
			// Requires a non-empty, numeric phoneNumber, and each failed check shows its own
			// toast.
			if (!TextUtils.isEmpty(phoneNumber)) {// 电话号码不为空
				if (CheckTelNumber.isNumeric(phoneNumber)) {
					callMsg.doSendSMSTo(phoneNumber, msgContent);
				} else {
					Toast.makeText(this, "电话号码无效，无法发送短信！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "该用户尚未填写电话号码，无法发送短息！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.imgTel:
			if (!TextUtils.isEmpty(phoneNumber)) {// 电话号码不为空
				if (CheckTelNumber.isNumeric(phoneNumber)) {
					// ACTION_CALL dials at once, with no dialer confirmation, and needs the
					// CALL_PHONE permission.
					Intent intentTel = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phoneNumber));
					startActivity(intentTel);
				} else {
					Toast.makeText(this, "电话号码无效果，无法拨打电话！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "该用户尚未填写电话号码，无法拨打电话！", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving with the back key also reports RESULT_CODE, the same result as after an add or
		// delete; btnBack and btnClose finish without setting a result.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 点击返回键时
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*
     * 结束当前Activity，并回传相关数据
     */
	public  static final int RESULT_CODE = 200;
    /**
     * Sets result code 200 with extra result="success", then finishes; add success, delete success
     * and the back key all come through here.
     */
    private void finishThisActivity() {
        Intent intent = new Intent();
        intent.putExtra("result","success");  
        setResult(RESULT_CODE, intent); 
        finish();
    }

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its pending image requests once the screen is destroyed.
		if (queue != null) {
			queue.stop();
		}
		super.onDestroy();
	}


}
