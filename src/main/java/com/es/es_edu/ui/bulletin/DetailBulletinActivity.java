/*
 * Shows one bulletin in full and lets the user collect it, report it or upvote it. initData
 * fetches the bulletin and the user's status for it in a background task, and the main-thread
 * handler then fills the header, renders the HTML body and sets the three action icons. Each
 * action posts to the server from its own AsyncTask. Its onPreExecute sends BEGIN_OPERATION, which
 * disables the three buttons, and the result message re-enables them. When a page finishes
 * loading, injected JavaScript reports each image's size through JsInterface. That call becomes a
 * SET_WEB_SIZE message, and the handler uses it to restyle matching images.
 */
package com.es.es_edu.ui.bulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.CommentAdapter;
import com.es.es_edu.customview.FullListView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ArticleStatus_Entity;
import com.es.es_edu.entity.Bulletin_Entity;
import com.es.es_edu.entity.OperationResultEntity;
import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.service.Bulletin_Service;
import com.es.es_edu.service.Operation_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.alipaytools.AliPayTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*****************
 * 公告通知详情
 ****************/
@SuppressLint("SetJavaScriptEnabled")
public class DetailBulletinActivity extends Activity implements
		View.OnClickListener {

	public static final int ADD_COLLECTION_SUCCESS = 300;
	public final static int RESULT_CODE = 200; // 返回值
	public final static int SERVER_ERROR = 500;// 服务器错误
	public final static int REQUEST_SUCCESS = 600;// 服务器请求成功
	public final static int BEGIN_OPERATION = 700;// 开始收藏 or 点赞
	public final static int COLLECTION_RESULT = 800;// 收藏结果返回
	public final static int REPORT_RESULT = 900;// 举报返回
	/**
	 * Handler message that disables the three action buttons and hides the whole operation bar;
	 * queued whenever the intent marks the viewer as a guest.
	 */
	private final static int LIMIT_GUEST = 33;
	public final static int UPVOTE_SUCCESS = 11;// 点赞成功
	public final static int UPVOTE_FALSE = 22;// 点赞失败
	/**
	 * Handler message built by JsInterface.getImageSize; its data bundle carries temp_width and
	 * temp_height as strings.
	 */
	private final static int SET_WEB_SIZE = 333;
	/********** UI ************/
	private Button btnBack;
	private TextView txtTitle;// 标题
	private TextView txtPublisher;// 发布者
	private TextView txtAddTime;// 发布时间
	private WebView contentWebView;// 内容
	private RelativeLayout rellayout;
	private LinearLayout llCollection;// 收藏
	private LinearLayout llReport;// 举报
	private LinearLayout llUpVote;// 点赞
	private ImageView imgCollection;// 收藏图标
	private ImageView imgReport;// 举报图标
	private ImageView imgUpVote;// 点赞图标
	private TextView txtViewVoteNum;// 点赞数量
	private TextView txtUpVoteAnim;// 点赞动画
	private RelativeLayout rlOperate;

	/**
	 * Taken from the intent extra bulletin_id; used in every request URL and payload.
	 */
	private String bulletinId = "";
	private String title = "";
	private String content = "";
	private String addDate = "";
	private String userName = "";
	private GetUserInfo userInfo = null;
	/**
	 * Publisher's user id from the detail record; sent with reports alongside userName.
	 */
	private String addUserCode = "";

	/**
	 * These three flags mirror the server state loaded in REQUEST_SUCCESS and are updated by each
	 * action's result. The collection and report requests send their flag, and isUpVoteStatus
	 * blocks repeat upvote clicks.
	 */
	private boolean isCollectedStatus = false;
	private boolean isReportStatus = false;
	private boolean isUpVoteStatus = false;

	private MyWebChromeClient xwebchromeclient = null;
	/**
	 * Keeps the text from the last send in the report popup; OperateReport sends whatever value it
	 * holds at that moment.
	 */
	private String reportReason = "";
	/**
	 * Raw count string from the status record; UPVOTE_SUCCESS shows this value plus one but leaves
	 * the field itself unchanged.
	 */
	private String upVoteNum = "";

	private Animation animAddOne = null;// 加一动画
	private Animation animScale = null;// 缩放动画

	private List<Bulletin_Entity> bulletinList = new ArrayList<Bulletin_Entity>();
	private List<ArticleStatus_Entity> statusList = new ArrayList<ArticleStatus_Entity>();
	/**
	 * Set in the collection and report onPostExecute before their handler message is sent;
	 * CollectionResult and ReportResult read only element 0.
	 */
	private List<OperationResultEntity> resultList = null;

	private PopupWindow popWin_Report;// 举报弹出窗口
	private LayoutInflater pop_report_inflater;
	private ImageView imgInsertFace;// 插入表情按钮
	private ImageView ImgInsertPhoto;// 插入照片按钮
	private EditText pop_report_editContent;// 举报原因内容
	private TextView txtSendTo;// 提示文字
	private Button pop_btnSend;// 发送按钮
	private Button pop_Cancel;// 取消按钮

	private CommentAdapter adapter;
	private FullListView listViewComment;

	// ------ limit ------//
	private boolean isLimitUse = false;
	/**
	 * Read from the intent extra isGuest (default false); it decides whether LIMIT_GUEST is
	 * queued.
	 */
	private boolean isGuest = false;

	/**
	 * Created on the main thread, so every case below runs on the UI thread and may touch views;
	 * background tasks and the JavaScript bridge reach the UI only through it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(DetailBulletinActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case REQUEST_SUCCESS:
				// Enables the buttons first, so the limit check below can switch them off again;
				// reversing the two steps would leave limited users with live buttons.
				isOperation("false");
				if (isLimitUse) {
					llCollection.setEnabled(false);// 收藏
					llReport.setEnabled(false);// 举报
					llUpVote.setEnabled(false);// 点赞
				}

				// Hides the RLMash overlay once the data has arrived.
				rellayout.setVisibility(View.GONE);
				// Reads only element 0, so the lists parsed in initData must each hold at least
				// one entry.
				title = bulletinList.get(0).getTitle().toString().trim();
				content = bulletinList.get(0).getContent().toString().trim();
				addDate = bulletinList.get(0).getAddDate().toString().trim();
				addUserCode = bulletinList.get(0).getUserId();
				userName = bulletinList.get(0).getUserName().toString().trim();
				txtTitle.setText(title);
				txtPublisher.setText(userName);

				// Keeps the date part of a "date time" value, then caps it at 10 characters, so a
				// value like "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd".
				if (addDate.indexOf(" ") != -1) {
					addDate = addDate.substring(0, addDate.indexOf(" "))
							.toString().trim();
				}
				if (addDate.length() > 10) {
					addDate = addDate.substring(0, 10).toString().trim();
				}
				txtAddTime.setText(addDate);
				// The body is loaded as an HTML string with a null base URL; when it finishes,
				// MyWebViewClient.onPageFinished starts the image measuring.
				contentWebView.loadDataWithBaseURL(null, content, "text/html",
						"UTF-8", null);

				String isCollected = statusList.get(0).getIsCollected()
						.toString().trim();
				String isReported = statusList.get(0).getIsReported()
						.toString().trim();
				String isUpVoted = statusList.get(0).getIsUpVote().toString()
						.trim();
				upVoteNum = statusList.get(0).getUpVoteNum().toString().trim();

				// 点赞数量
				if (!TextUtils.isEmpty(upVoteNum) && !upVoteNum.equals("0")) {
					int num = Integer.parseInt(upVoteNum);
					String result = "";
					if (num > 10000) {
						double conNum = num / 10000.0;
						result = String.format("%.1f", conNum) + "万";
					} else {
						result = num + "";
					}
					txtViewVoteNum.setText(result + " 赞");
				} else {
					txtViewVoteNum.setText("0 赞");
				}

				// Only the exact string "true" changes an icon and its flag; any other value
				// leaves the layout's default icon and the flag false.
				if (isCollected.equals("true")) {
					imgCollection.setImageResource(R.drawable.icon_sc_yes);
					isCollectedStatus = true;
				}
				if (isReported.equals("true")) {
					imgReport.setImageResource(R.drawable.icon_jb_yes);
					isReportStatus = true;
				}
				if (isUpVoted.equals("true")) {
					imgUpVote.setImageResource(R.drawable.icon_dz_yes);
					isUpVoteStatus = true;
				}

				break;
			// Sent from onPreExecute of each action task, so the buttons stay disabled while a
			// request is in flight.
			case BEGIN_OPERATION:
				isOperation("true");
				break;
			case COLLECTION_RESULT:
				CollectionResult();
				break;
			case REPORT_RESULT:
				ReportResult();
				break;

			// Only the width is used by setImgNewSize; the height is read but ignored there.
			case SET_WEB_SIZE:
				String mWidth = msg.getData().getString("temp_width");
				String mHeight = msg.getData().getString("temp_height");
				setImgNewSize(mWidth, mHeight);

				break;
			case LIMIT_GUEST:
				llCollection.setEnabled(false);// 收藏
				llReport.setEnabled(false);// 举报
				llUpVote.setEnabled(false);// 点赞
				rlOperate.setVisibility(View.GONE);
				break;
			// Shows the stored count plus one, without updating upVoteNum: "9999" shows "10000 赞",
			// "10000" shows "1.0万 赞", and an empty string or "0" shows "1 赞". Setting
			// isUpVoteStatus stops onClick from sending the upvote again.
			case UPVOTE_SUCCESS:
				isOperation("false");
				imgUpVote.setImageResource(R.drawable.icon_dz_yes);
				isUpVoteStatus = true;
				txtUpVoteAnim.setVisibility(View.VISIBLE);
				// 点赞数量
				if (!TextUtils.isEmpty(upVoteNum) && !upVoteNum.equals("0")) {
					int num = Integer.parseInt(upVoteNum);
					num++;
					String result = "";
					if (num > 10000) {
						double conNum = num / 10000.0;
						result = String.format("%.1f", conNum) + "万";
					} else {
						result = num + "";
					}
					txtViewVoteNum.setText(result + " 赞");
				} else {
					txtViewVoteNum.setText("1 赞");
				}
				txtViewVoteNum.startAnimation(animScale);
				txtUpVoteAnim.startAnimation(animAddOne);
				// Hides the "+1" text 1000 ms later, after the add-one animation has played.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						txtUpVoteAnim.setVisibility(View.GONE);
					}
				}, 1000);
				break;
			case UPVOTE_FALSE:
				isOperation("false");
				Toast.makeText(DetailBulletinActivity.this, "点赞失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userInfo must exist before initUI, which reads the user type. initUI must also run
		// before initData, whose handler messages write to the views it looks up.
		setContentView(R.layout.activity_detail_bulletin);
		// 注册Activity
		ExitApplication.getInstance().addActivity(this);

		bulletinId = getIntent().getStringExtra("bulletin_id");

		isGuest = getIntent().getBooleanExtra("isGuest", false);

		Log.i("AAAA", "D isGuest:" + isGuest);

		userInfo = new GetUserInfo(this);
		animAddOne = AnimationUtils.loadAnimation(this, R.anim.up_vote);
		animScale = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
		initUI();
		initData();
	}

	/**
	 * Posts getBulletinDetailInfo with the token, the user and the bulletin id. An empty reply
	 * (including one left empty by an exception) or "NONE_DATA" sends SERVER_ERROR, which shows a
	 * toast and finishes the activity. A parse exception does the same.
	 */
	private void initData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				// Admin page address for this bulletin, sent as part of the payload.
				String articleUrl = userInfo.getServerBaseURL()
						+ "/Admin/bulletin/BulletinInfo.aspx?BulletinID=" + bulletinId;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(DetailBulletinActivity.this));
					ClientKey.put("userID", userInfo.getId());
					ClientKey.put("userLoginName", userInfo.getLoginName());
					ClientKey.put("bulletinId", bulletinId);
					ClientKey.put("articleUrl", articleUrl);

					String classifyName = "Children";
					String action = "getBulletinDetailInfo";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Bulletin/Bulletin.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else if (result.equals("NONE_DATA")) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else {
					try {
						// Both lists come from the first entry returned by
						// Bulletin_Service.getBulletinDetailInfo for the same reply.
						bulletinList = Bulletin_Service
								.getBulletinDetailInfo(result).get(0)
								.getBulletinList();
						statusList = Bulletin_Service
								.getBulletinDetailInfo(result).get(0)
								.getStatusList();
						handler.sendEmptyMessage(REQUEST_SUCCESS);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}

				// Queued after REQUEST_SUCCESS, so for guests it runs second and disables the
				// buttons that REQUEST_SUCCESS has just enabled.
				if (isGuest) {
					handler.sendEmptyMessage(LIMIT_GUEST);
				}

			}

		}.execute();
	}

	/**
	 * Wires the views, configures the WebView and its JavaScript bridge, and builds the report
	 * popup once for reuse. It then sets the initial button state: disabled until REQUEST_SUCCESS
	 * arrives, and further limited for restricted users and guests.
	 */
	private void initUI() {
		rlOperate = (RelativeLayout) findViewById(R.id.rlOperate);
		btnBack = (Button) findViewById(R.id.btnBack);
		rellayout = (RelativeLayout) findViewById(R.id.RLMash);
		llCollection = (LinearLayout) findViewById(R.id.llCollection);
		llReport = (LinearLayout) findViewById(R.id.llReport);
		llUpVote = (LinearLayout) findViewById(R.id.llUpVote);
		imgCollection = (ImageView) findViewById(R.id.imgCollection);
		imgReport = (ImageView) findViewById(R.id.imgReport);
		imgUpVote = (ImageView) findViewById(R.id.imgUpVote);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtPublisher = (TextView) findViewById(R.id.txtPublisher);
		txtAddTime = (TextView) findViewById(R.id.txtAddTime);

		contentWebView = (WebView) findViewById(R.id.webView);
		// JavaScript must be on for the injected image scripts and for the bridge callback to run.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setUseWideViewPort(false);
		contentWebView.getSettings().setLoadWithOverviewMode(true);
		contentWebView.getSettings().setLoadsImagesAutomatically(true);
		contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The name imagelistner must match window.imagelistner in the script built by getImgWH.
		contentWebView.addJavascriptInterface(new JsInterface(this),
				"imagelistner");
		contentWebView.setWebViewClient(new MyWebViewClient());
		xwebchromeclient = new MyWebChromeClient();
		contentWebView.setWebChromeClient(xwebchromeclient);
		contentWebView.setWebViewClient(new MyWebViewClient());

		btnBack.setOnClickListener(this);

		llCollection.setOnClickListener(this);
		llReport.setOnClickListener(this);
		llUpVote.setOnClickListener(this);

		txtViewVoteNum = (TextView) findViewById(R.id.txtViewVoteNum);
		txtUpVoteAnim = (TextView) findViewById(R.id.txtUpVoteAnim);
		txtUpVoteAnim.setVisibility(View.GONE);

		// The popup's view is inflated once here and reused each time the report popup opens; its
		// fade and slide animations start at inflation.
		pop_report_inflater = LayoutInflater.from(this);
		View view = pop_report_inflater.inflate(R.layout.popwin_reply_dialog,
				null);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
		LinearLayout ll_popwin_reply = (LinearLayout) view
				.findViewById(R.id.del_reply_popwin_ll_popup);
		ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in_2));
		txtSendTo = (TextView) view.findViewById(R.id.txtSendTo);
		pop_btnSend = (Button) view.findViewById(R.id.btn_send);
		pop_Cancel = (Button) view.findViewById(R.id.pop_btn_cancel);
		imgInsertFace = (ImageView) view.findViewById(R.id.img_insert_face);
		ImgInsertPhoto = (ImageView) view.findViewById(R.id.img_insert_img);
		pop_report_editContent = (EditText) view.findViewById(R.id.editTxt);

		popWin_Report = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, false);
		popWin_Report.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Giving the popup a background drawable allows outside touches to dismiss it on older
		// Android versions.
		popWin_Report.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Report.setOutsideTouchable(true);
		popWin_Report.setFocusable(true);
		// Clears any half-typed reason when the popup closes by an outside touch or the back key.
		popWin_Report.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!popWin_Report.isShowing()) {
					pop_report_editContent.setText("");
				}
			}
		});

		pop_btnSend.setOnClickListener(this);
		pop_Cancel.setOnClickListener(this);

		// The buttons start disabled; REQUEST_SUCCESS enables them once the detail has loaded.
		isOperation("true");

		// Under the limit-use check the buttons are always disabled here. isLimitUse becomes true
		// only when UserRight also says this user type must pay. Other users under the limit
		// therefore get their buttons back in REQUEST_SUCCESS.
		if (AliPayTools.isLimitUse(DetailBulletinActivity.this)) {
			if (UserRight.isUserNeedToPay(userInfo.getUserType().toString()
					.trim(), true)) {
				isLimitUse = true;
			}
			llCollection.setEnabled(false);// 收藏
			llReport.setEnabled(false);// 举报
			llUpVote.setEnabled(false);// 点赞
		} else {
			isLimitUse = false;
		}

		// Only queues the message; it is handled after onCreate returns.
		if (isGuest) {
			handler.sendEmptyMessage(LIMIT_GUEST);
		}
	}

	/**
	 * Injects a script that stretches every img to 100% width with automatic height.
	 */
	private void SetImageStyle() {
		contentWebView
				.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");

	}

	/**
	 * For each img on the page, calls the bridge's getImageSize with its rendered width and
	 * height. A page with three images therefore produces three SET_WEB_SIZE messages.
	 */
	private void getImgWH() {

		contentWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  { window.imagelistner.getImageSize(objs[i].width,objs[i].height);  }})()");
	}

	// 宽度大于200时图片铺满，否则按原宽度显示
	private void setImgNewSize(String width, String height) {

		// A width that is empty or not numeric per CheckTelNumber.isNumeric leaves mWidth at 0 and
		// isNumericWidth false, so no script is run.
		int mWidth = 0;
		boolean isNumericWidth = !TextUtils.isEmpty(width)
				&& CheckTelNumber.isNumeric(width);
		if (isNumericWidth) {
			mWidth = Integer.parseInt(width);
		}
		// Only images whose current width equals the reported value are restyled. For "640", every
		// 640-wide image becomes 100% wide. For "120", every 120-wide image is pinned to 120px
		// with automatic height. A numeric "0" takes the second branch.
		if (mWidth > 200) {
			contentWebView
					.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){if(imgs[i].width == "
							+ String.valueOf(mWidth)
							+ "){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}}})()");
		} else if (isNumericWidth) {
			contentWebView
					.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){if(imgs[i].width == "
							+ String.valueOf(mWidth)
							+ "){imgs[i].style.width = '"
							+ String.valueOf(mWidth)
							+ "px';imgs[i].style.height = 'auto';}}})()");
		}

	}

	// 复写返回键 捕获系统返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; the event is still passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any flag other than the exact string "true" enables the three buttons.
	 */
	private void isOperation(String flag) {
		if (flag.equals("true")) {
			llCollection.setEnabled(false);
			llReport.setEnabled(false);
			llUpVote.setEnabled(false);
		} else {
			llCollection.setEnabled(true);
			llReport.setEnabled(true);
			llUpVote.setEnabled(true);
		}
	}

	/***************************************
	 * 
	 * 收藏结果返回
	 ***************************************/
	protected void CollectionResult() {
		// Needs resultList to be set and non-empty, as it is when OperateCollection's
		// onPostExecute sends COLLECTION_RESULT.
		String operationStates = resultList.get(0).getOperationStates()
				.toString().trim();
		String witchOperation = resultList.get(0).getWitchOperation()
				.toString().trim();
		// The buttons are re-enabled before the outcome is checked, so they come back even on
		// failure.
		isOperation("false");
		// On "success", an operation of "add" marks the bulletin collected and any other operation
		// marks it uncollected. A non-success reply only shows a toast and leaves the flag and
		// icon unchanged.
		if (operationStates.equals("success")) {
			if (witchOperation.equals("add")) {
				imgCollection.setImageResource(R.drawable.icon_sc_yes);
				Toast.makeText(DetailBulletinActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				isCollectedStatus = true;
			} else {
				imgCollection.setImageResource(R.drawable.icon_sc_not);
				Toast.makeText(DetailBulletinActivity.this, "取消收藏！", Toast.LENGTH_SHORT).show();
				isCollectedStatus = false;
			}
		} else {
			Toast.makeText(DetailBulletinActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
		}

	}

	/***************************************
	 * 
	 * 举报结果返回
	 ***************************************/
	protected void ReportResult() {

		// Same contract as CollectionResult, but for the report icon and isReportStatus; fed by
		// OperateReport.
		String operationStates = resultList.get(0).getOperationStates()
				.toString().trim();
		String witchOperation = resultList.get(0).getWitchOperation()
				.toString().trim();
		isOperation("false");
		if (operationStates.equals("success")) {

			// On "success", "add" marks the bulletin reported and any other operation undoes that;
			// failure leaves state unchanged.
			if (witchOperation.equals("add")) {
				imgReport.setImageResource(R.drawable.icon_jb_yes);
				Toast.makeText(DetailBulletinActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
				isReportStatus = true;
			} else {
				imgReport.setImageResource(R.drawable.icon_jb_not);
				Toast.makeText(DetailBulletinActivity.this, "取消举报！", Toast.LENGTH_SHORT).show();
				isReportStatus = false;
			}
		} else {
			Toast.makeText(DetailBulletinActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBack:

			finish();
			break;
		case R.id.btn_send:

			reportReason = pop_report_editContent.getText().toString().trim();
			// An empty reason returns early, so the popup stays open with a toast and no request
			// is sent.
			if (TextUtils.isEmpty(reportReason)) {
				Toast.makeText(DetailBulletinActivity.this, "请输入举报原因！", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (popWin_Report.isShowing()) {
				popWin_Report.dismiss();
			}
			pop_report_editContent.setText("");

			// 发送举报
			OperateReport();

			break;
		case R.id.llCollection:
			OperateCollection();
			break;
		case R.id.llReport:
			witchReport();
			break;
		case R.id.llUpVote:
			// There is no un-upvote path: once isUpVoteStatus is true, further taps do nothing.
			if (!isUpVoteStatus) {
				OperateUpVote();
			}
			break;
		case R.id.pop_btn_cancel:
			if (popWin_Report.isShowing()) {
				popWin_Report.dismiss();
			}
			pop_report_editContent.setText("");
			break;
		}

	}

	/***************************************
	 * 
	 * 点赞
	 ***************************************/
	private void OperateUpVote() {

		new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";

				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(DetailBulletinActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("articleId", bulletinId);
					ClientKey.put("articleTitle", title);
					ClientKey
							.put("articleType", SysSetAndRequestUrl.BULLETIN_TAG);

					String classifyName = "Children";
					String action = "upVoteArticle";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Bulletin/Bulletin.ashx";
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
					if (!TextUtils.isEmpty(result) && result.equals("success")) {
						handler.sendEmptyMessage(UPVOTE_SUCCESS);
					} else {
						handler.sendEmptyMessage(UPVOTE_FALSE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();

	}

	/***************************************
	 * 
	 * 举报触发
	 ***************************************/
	private void witchReport() {

		if (isReportStatus) {
			OperateReport();
		} else {
			if (popWin_Report.isShowing()) {
				txtSendTo.setVisibility(View.GONE);
				popWin_Report.dismiss();
			} else {
				pop_report_editContent.setFocusable(true);
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				popWin_Report.showAtLocation(contentWebView, Gravity.BOTTOM, 0, 0);
				txtSendTo.setVisibility(View.VISIBLE);
				txtSendTo.setText("请输入举报原因");
			}

		}
	}

	/***************************************
	 * 
	 * 举报 获取举报结果
	 ***************************************/
	private void OperateReport() {

		new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";

				String articleUrl = userInfo.getServerBaseURL()
						+ "/Admin/bulletin/BulletinInfo.aspx?BulletinID=" + bulletinId;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(DetailBulletinActivity.this));
					// The current report flag is sent under the key isCollected.
					if (isReportStatus) {
						ClientKey.put("isCollected", "true");
					} else {
						ClientKey.put("isCollected", "false");
					}
					ClientKey.put("newsId", bulletinId);
					ClientKey.put("title", title);
					ClientKey.put("articleUrl", articleUrl);
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", userInfo.getLoginName());
					ClientKey.put("statusType", "bulletin");
					ClientKey.put("addUserCode", addUserCode);
					ClientKey.put("addUserName", userName);
					ClientKey.put("reportReason", reportReason);

					String classifyName = "Children";
					String action = "addCancelResport";
					String reportUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Report/ReportInfo.ashx";
					result = NetUtils.PostDataToServer(reportUrl, action,
							ClientKey, classifyName);

				} catch (Exception e) {

					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					// If parsing throws, the handler is never reached, so this catch re-enables
					// the buttons and shows the failure toast itself.
					resultList = new ArrayList<OperationResultEntity>();
					resultList = Operation_Service.getOperationResult(result);
					handler.sendEmptyMessage(REPORT_RESULT);

				} catch (Exception ex) {
					ex.printStackTrace();
					isOperation("false");
					Toast.makeText(DetailBulletinActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();

	}

	/***************************************
	 * 
	 * 收藏 获取收藏结果
	 ***************************************/
	private void OperateCollection() {

		new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";

				String articleUrl = userInfo.getServerBaseURL()
						+ "/Admin/bulletin/BulletinInfo.aspx?BulletinID=" + bulletinId;

				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(DetailBulletinActivity.this));
					if (isCollectedStatus) {
						ClientKey.put("isCollected", "true");
					} else {
						ClientKey.put("isCollected", "false");
					}
					ClientKey.put("title", title);
					ClientKey.put("articleId", "0");
					ClientKey.put("articleUrl", articleUrl);
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", userInfo.getLoginName());
					ClientKey.put("statusType", "bulletin");
					ClientKey.put("description", "");
					ClientKey.put("type", "");

					String classifyName = "Children";
					String action = "addMyCollection";
					String addCollectionUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx";

					result = NetUtils.PostDataToServer(addCollectionUrl,
							action, ClientKey, classifyName);

				} catch (Exception e) {

					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					// A parse failure is handled here in the same way as in OperateReport: the
					// buttons are re-enabled and a toast is shown.
					resultList = new ArrayList<OperationResultEntity>();
					resultList = Operation_Service.getOperationResult(result);
					handler.sendEmptyMessage(COLLECTION_RESULT);

				} catch (Exception ex) {
					ex.printStackTrace();
					isOperation("false");
					Toast.makeText(DetailBulletinActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();

	}

	/**
	 * Adds the image-measuring step after each page load. The other callbacks defer to the base
	 * class, apart from re-enabling JavaScript.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		// 页面加载完成之后需要处理的事件 可以调用本地JS脚本文件来操作界面
		public void onPageFinished(WebView view, String url) {

			// Runs getImgWH after every finished load, including the initial loadDataWithBaseURL
			// call.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);

			// 获取所有img的宽高
			getImgWH();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

	}

	/**
	 * Passes progress straight to the base class.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);

		}
	}

	/* js通信接口 获取图片的大小 */
	public class JsInterface {

		private Context context;

		/**
		 * Keeps the context given at registration in initUI.
		 */
		public JsInterface(Context context) {
			this.context = context;

		}

		/**
		 * @param width
		 *            图片宽度
		 * @param height
		 *            图片高度
		 */
		@JavascriptInterface
		public void getImageSize(String width, String height) {

			// The platform calls bridge methods on a WebView background thread, not the main
			// thread. This method therefore only builds a message and lets the handler restyle the
			// WebView.
			Log.i("BBBB", "width:" + width);
			Log.i("BBBB", "height:" + height);

			// getData creates the message's bundle on first use, so the two puts land in the
			// bundle that SET_WEB_SIZE reads back.
			Message msg = handler.obtainMessage();
			msg.what = SET_WEB_SIZE;
			msg.getData().putString("temp_width", width);
			msg.getData().putString("temp_height", height);
			handler.sendMessage(msg);

		}
	}

}
