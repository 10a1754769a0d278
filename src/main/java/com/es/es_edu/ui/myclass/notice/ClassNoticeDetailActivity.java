/*
 * Shows one class notice whose id arrives as an intent extra. A background request fetches the
 * notice, and the main-thread Handler parses the reply, fills the title, publisher, date and HTML
 * body, and then starts a silent sign request. A bottom popup offers manual signing (after a
 * confirmation dialog), the sign-status screen, and for user type "2" a user-status screen. The
 * network callbacks only post message codes, so every view change goes through the Handler. The
 * Handler fills the shared fields (isSign, date, title, userName, msgContent), and the popup
 * buttons read them later.
 */
package com.es.es_edu.ui.myclass.notice;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Class_Notice_Entity;
import com.es.es_edu.service.ClassNoticeList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.sign.SignStateActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 班级通告详情页面*/
public class ClassNoticeDetailActivity extends Activity {
	
	// 页面展示信息
	private Button btnBack, btnOperate;
	private TextView txtTitle, txtUser, txtAddDate;
	private Button pop_sign_btnSign, pop_sign_btnViewSign, pop_btn_viewStatus, pop_sign_Cancel;
	private LinearLayout ll_sign;
	private LinearLayout llViewStatus;
	private WebView webContent;
	/**
	 * Set to true by the Handler when the notice reports "true" for signed or a sign request
	 * succeeds, and never reset to false. The popup reads it to pick the button label and to block
	 * a second sign.
	 */
	private boolean isSign = false; // 已签收
	/**
	 * Shared by both popup navigation buttons; each click overwrites it with a fresh Intent.
	 */
	private Intent intent = null;
	
	// 页面接收值
	private String id = "", classID = "";
	/**
	 * These hold "" until LOAD_DATA_FINISH is handled, so a popup button used before loading ends
	 * passes empty strings to the next screen.
	 */
	private List<Class_Notice_Entity> list = null;
	private GetUserInfo userInfo = null;
	private String date = "";
	private String title = "";
	private String userName = "";
	private String signState = "";
	private String typeTag = "";
	private String userType = "";
	private String msgContent = ""; // 内容
	
	// 弹窗
	private PopupWindow popWin_Sign;
	private LayoutInflater pop_sign_inflater;
	
	// 返回标识
	private static final int LOAD_DATA_FINISH = 200;
	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	private static final int SIGN_SUCCESS = 22;
	private static final int SIGN_FALSE = 33;
	private static final int AUTO_SIGN_SUCCESS = 44;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_notice_detail);
		ExitApplication.getInstance().addActivity(this);
		// Must exist before initUI, which reads the user type and wires buttons that use the
		// stored user id.
		userInfo = new GetUserInfo(ClassNoticeDetailActivity.this);
		// 初始化界面
		initUI();
		// 初始化数据
		initData();
	}
	
	private void initUI() {
		
		// 页面接收值
		id = getIntent().getStringExtra("classNoticeId");
		classID = getIntent().getStringExtra("classID");
		// Read first because the sign row's visibility below depends on it.
		userType = userInfo.getUserType().toString().trim();
		list = new ArrayList<Class_Notice_Entity>();
		
		// 页面展示信息
		txtTitle = (TextView) findViewById(R.id.notice_detail_txtTitle);
		webContent = (WebView) findViewById(R.id.webContent);
		txtUser = (TextView) findViewById(R.id.notice_detail_txtPublisher);
		txtAddDate = (TextView) findViewById(R.id.notice_detail_txtAddDate);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnOperate = (Button) findViewById(R.id.btnOperate);
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnOperate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is reset on every show because isSign can change after the popup was
				// built.
				popWin_Sign.showAtLocation(btnOperate, Gravity.BOTTOM, 0, 0);
				if (isSign) {
					pop_sign_btnSign.setText("已签收");
				} else {
					pop_sign_btnSign.setText("签收");
				}
			}
		});
		
		/** 签收弹窗 */
		pop_sign_inflater = LayoutInflater.from(ClassNoticeDetailActivity.this);
		View pop_sign_view = pop_sign_inflater.inflate(R.layout.popwin_sign, null);
		pop_sign_view.startAnimation(AnimationUtils.loadAnimation(ClassNoticeDetailActivity.this, R.anim.fade_ins));
		LinearLayout pop_sign_ll_popwin_reply = (LinearLayout) pop_sign_view.findViewById(R.id.popwin_ll_popup);
		pop_sign_ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(ClassNoticeDetailActivity.this, R.anim.push_bottom_in_2));
		
		pop_sign_btnSign = (Button) pop_sign_view.findViewById(R.id.pop_btn_sign);
		pop_sign_btnViewSign = (Button) pop_sign_view.findViewById(R.id.pop_btn_viewSign);
		pop_btn_viewStatus = (Button) pop_sign_view.findViewById(R.id.pop_btn_viewStatus);
		pop_sign_Cancel = (Button) pop_sign_view.findViewById(R.id.pop_btn_cancel);
		ll_sign = (LinearLayout) pop_sign_view.findViewById(R.id.ll_sign);
		llViewStatus = (LinearLayout) pop_sign_view.findViewById(R.id.llViewStatus);
		
		// 按用户类型显示签收按钮
		if (userType.equals("3") || userType.equals("4")) {
			pop_sign_btnSign.setEnabled(true);
			ll_sign.setVisibility(View.VISIBLE);
		} else {
			pop_sign_btnSign.setEnabled(false);
			ll_sign.setVisibility(View.GONE);
		}
		
		// The constructor makes the popup non-focusable, and the later setFocusable(true) call
		// changes that.
		popWin_Sign = new PopupWindow(pop_sign_view, 
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		popWin_Sign.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A non-null background lets setOutsideTouchable dismiss the popup on outside touches on
		// older platform versions.
		popWin_Sign.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Sign.setOutsideTouchable(true);
		// 获取焦点
		popWin_Sign.setFocusable(true);
		
		// 弹窗事件
		pop_sign_btnSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed first so the toast or the confirmation dialog is not shown
				// under it.
				if (popWin_Sign.isShowing()) {
					popWin_Sign.dismiss();
				}
				if (isSign) {
					Toast.makeText(ClassNoticeDetailActivity.this, "已签收过了！", Toast.LENGTH_SHORT).show();
				} else {
					isSignDialog();
				}
			}
		});
		pop_sign_btnViewSign.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popWin_Sign.isShowing()) {
					popWin_Sign.dismiss();
				}
				// Passes the notice id with the tag "classnotice", the same tag the sign requests
				// send, plus the loaded date, author, title and class id.
				intent = new Intent(ClassNoticeDetailActivity.this, SignStateActivity.class);
				intent.putExtra("s_id", id);
				intent.putExtra("s_tag", "classnotice");
				intent.putExtra("s_date", date);
				intent.putExtra("s_author", userName);
				intent.putExtra("s_title", title);
				intent.putExtra("s_classId", classID);
				startActivity(intent);
			}
		});
		
		// Compares the untrimmed user type, unlike the check above.
		if (userInfo.getUserType().equals("2")) {
			llViewStatus.setVisibility(View.VISIBLE);
			pop_btn_viewStatus.setEnabled(true);
			pop_btn_viewStatus.setVisibility(View.VISIBLE);
			pop_btn_viewStatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popWin_Sign.isShowing()) {
						popWin_Sign.dismiss();
					}
					intent = new Intent(ClassNoticeDetailActivity.this, UserStatusActivity.class);
					intent.putExtra("classID", classID);
					// isReissue is sent as the string "true", and the notice HTML goes along as
					// msg_content.
					intent.putExtra("isReissue", "true");
					intent.putExtra("msg_content", msgContent);
					intent.putExtra("functionID", id);
					startActivity(intent);
				}
			});
		} else {
			llViewStatus.setVisibility(View.GONE);
			pop_btn_viewStatus.setEnabled(false);
			pop_btn_viewStatus.setVisibility(View.GONE);
		}
		pop_sign_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin_Sign.isShowing()) {
					popWin_Sign.dismiss();
				}
			}
		});
	}
	
	private void initData() {
		// 请求数据
		if (!TextUtils.isEmpty(id)) {
			// 获取详情接口
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					// Stays "" if building or sending the request throws, which onPostExecute
					// treats as SERVER_ERROR.
					String result = "";
					try {
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ClassNoticeDetailActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("mId", id);
						String classifyName = "Children";
						String action = "getClassNoticeDetailInfo";
						String requestUrl = userInfo.getServerBaseURL()
								+ "/ESEduMobileURL/MyClass/ClsNoticeYnSdjjy.ashx";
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
						Log.i("AAAA", "result:" + result);
						// Three outcomes: an empty reply gives SERVER_ERROR, the exact text
						// "NONE_DATA" gives NONE_DATA, and any other text is forwarded for
						// parsing.
						if (TextUtils.isEmpty(result)) {
							handler.sendEmptyMessage(SERVER_ERROR);
						} else {
							if (result.equals("NONE_DATA")) {
								handler.sendEmptyMessage(NONE_DATA);
							} else {
								// obtain() binds the message to handler and carries the response
								// string as obj.
								Message msg = Message.obtain(handler, LOAD_DATA_FINISH, result);
								handler.sendMessage(msg);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.execute();
		} else {
			handler.sendEmptyMessage(NONE_DATA);
		}
	}
	
	/**
	 * Created during field setup on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (msg.obj.toString() != null && msg.obj.toString() != "") {
					try {
						// Only the first parsed entry is used; any further entries are ignored.
						list = ClassNoticeList_Service.getClassNoticeDetailList(msg.obj
								.toString());
						if (list.size() > 0) {
							date = list.get(0).getAddDate().toString().trim();
							title = list.get(0).getTitle().toString().trim();
							userName = list.get(0).getUserName().toString()
									.trim();
							txtTitle.setText(title);
							txtUser.setText(userName);
							// Shows the first 10 characters, e.g. "YYYY-MM-DD hh:mm" becomes
							// "YYYY-MM-DD". A shorter value throws; the catch below swallows it
							// after title and publisher are already shown.
							txtAddDate.setText(list.get(0).getAddDate()
									.substring(0, 10));
							signState = list.get(0).getIsSigned().toString()
									.trim();
							// Only the exact text "true" marks the notice as signed.
							if (!TextUtils.isEmpty(signState)
									&& signState.equals("true")) {
								isSign = true;
							}
							typeTag = list.get(0).getTypeTag().toString().trim();
							msgContent = list.get(0).getContent().toString();
							Log.i("AAAA", "msgContent：" + msgContent);
							// A null base URL is passed, so the HTML body is rendered without a
							// page origin.
							webContent.loadDataWithBaseURL(null, msgContent,  "text/html",  "UTF-8", null);
							
							// 直接签收
							AutoSign();
						}  else {
							Toast.makeText(ClassNoticeDetailActivity.this, "服务器错误！",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Unlike AUTO_SIGN_SUCCESS, this code also shows a toast; both update the label and
			// set isSign.
			case SIGN_SUCCESS:
				Toast.makeText(ClassNoticeDetailActivity.this, "签收成功！", Toast.LENGTH_SHORT).show();
				pop_sign_btnSign.setText("已签收");
				isSign = true;
				break;
			case SIGN_FALSE:
				Toast.makeText(ClassNoticeDetailActivity.this, "签收失败！", Toast.LENGTH_SHORT).show();
				break;
			case AUTO_SIGN_SUCCESS:
				pop_sign_btnSign.setText("已签收");
				isSign = true;
				break;
			// NONE_DATA and SERVER_ERROR look the same to the user: a toast, then the page closes.
			case NONE_DATA:
				Toast.makeText(ClassNoticeDetailActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SERVER_ERROR:
				Toast.makeText(ClassNoticeDetailActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	/** 是否签收对话框 */
	private void isSignDialog() {
		// Asks for confirmation; sign() runs only from the positive button.
		AlertDialog.Builder builder = new AlertDialog.Builder(ClassNoticeDetailActivity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_sign);
		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
			// 确定
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sign();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			// 取消
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/** 签收 */
	private void sign() {
		// Sends the same addSign request as AutoSign but reports both success and failure to the
		// user.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ClassNoticeDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("replyId", id);
					ClientKey.put("tags", "classnotice");
					String classifyName = "Children";
					String action = "addSign";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Sign/SignYnSdjjy.ashx";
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
					// Only the exact reply "success" counts; an empty reply or any other text
					// gives SIGN_FALSE.
					if (!TextUtils.isEmpty(result) && result.equals("success")) {
						handler.sendEmptyMessage(SIGN_SUCCESS);
					} else {
						handler.sendEmptyMessage(SIGN_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/** 自动签收 */
	private void AutoSign() {
		// Silent sign run after the notice loads; it posts nothing on failure.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ClassNoticeDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("replyId", id);
					ClientKey.put("tags", "classnotice");
					String classifyName = "Children";
					String action = "addSign";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Sign/SignYnSdjjy.ashx";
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
					// On any reply but "success", isSign keeps the value set from the loaded
					// notice.
					if (!TextUtils.isEmpty(result) && result.equals("success")) {
						handler.sendEmptyMessage(AUTO_SIGN_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
