/*
 * Shows one school news article and lets the user collect, report, comment on and up-vote it. A
 * background task posts a JSON request built from the article id and user data. Its parsed reply
 * reaches the main thread as Handler messages, which fill the header, load the HTML body into a
 * WebView and set the status icons and vote count. Each action bar first disables all four bars,
 * sends its own request, and re-enables them when its result message arrives. After a page loads,
 * injected script reports each image width back through a JavaScript bridge so the images can be
 * restyled.
 */
package com.es.es_edu.ui.schoolnews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.CommentAdapter;
import com.es.es_edu.customview.FullListView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ArticleStatus_Entity;
import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.entity.Main_SchoolNews_Entity;
import com.es.es_edu.entity.OperationResultEntity;
import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.service.Main_SchoolNewsService;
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

@SuppressLint("SetJavaScriptEnabled")
public class DetailContentActivity extends Activity implements OnClickListener {
	// 消息码及结果码
	public static final int RESULT_CODE = 200;
	/**
	 * Values of Message.what handled by the handler below; RESULT_CODE above is the result code
	 * passed to setResult when the back key closes the screen.
	 */
	public static final int REQUEST_SUCCESS = 600;
	public static final int SERVER_ERROR = 500;
	public static final int LEAVEMSG_SUCCESS = 2;
	public static final int LEAVEMSG_FALSE = 3;
	public static final int ADD_COLLECTION_SUCCESS = 300;
	public static final int BEGIN_OPERATION = 700;
	public static final int COLLECTION_RESULT = 800;
	public static final int REPORT_RESULT = 900;
	public static final int UPVOTE_SUCCESS = 11;
	public static final int UPVOTE_FALSE = 22;
	public static final int SET_WEB_SIZE = 333;
	public static final int LIMIT_GUEST = 33;

	private TextView txtTitle, txtPublisher, txtAddTime;
	private Button btnBack;
	/**
	 * The four action bars; isOperation, the limit-use check and the guest message all switch
	 * their enabled state together.
	 */
	private LinearLayout llCollection, llReport, llLeaveMsg, llUpVote;
	// 发表评论
	private PopupWindow popWin_LeaveMsg;
	private ImageView imgLeaveMsg;
	private LayoutInflater inflater;
	private Button btnPopLMsgCancel, btnPopLMsgSend;
	private EditText editContent;
	// 举报
	private PopupWindow popWin_Report;
	private TextView pop_report_txtSendTo;
	private Button pop_report_btnSend, pop_report_Cancel;
	private LayoutInflater pop_report_inflater;
	private ImageView imgInsertFace, ImgInsertPhoto;
	private EditText pop_report_editContent;
	/**
	 * Holds the last reason typed in the report popup; OperateReport sends this field, so a tap on
	 * an already reported article sends the reason kept from the earlier report.
	 */
	private String reportReason = "";// 举报原因
	// 举报赞Img
	private ImageView imgReport, imgCollection, imgUpVote;
	// 评论List
	private FullListView listViewComment;
	private CommentAdapter adapter;
	// 评论结束
	private LinearLayout commentLayout;// 包裹评论区域的layout
	/**
	 * Vote count text from the last detail load; the up-vote success case adds one to it only for
	 * display.
	 */
	private String upVoteNum = "";
	private TextView txtUpVoteAnim, txtViewVoteNum;
	/**
	 * Loaded once in onCreate and replayed on each successful up-vote.
	 */
	private Animation animAddOne = null, animScale = null;

	private WebView contentWebView;
	private String newsId = "";
	private String newsMainTitle = "";
	private String newsContent = "";
	private String newsAddDate = "";
	private String newsPublisher = "";
	/**
	 * Set from statusList on load and from operation results; the collect and report requests send
	 * the current value.
	 */
	private boolean isCollectedStatues = false;
	private boolean isReportStatues = false;
	private boolean isUpVoteStatus = false;
	// 操作结果
	private List<OperationResultEntity> resultList;

	/**
	 * Supplies server base URL, user id, names and user type for every request; it must be created
	 * before initUI, which reads the user type.
	 */
	private GetUserInfo userInfo = null;

	private MyWebChromeClient xwebchromeclient = null;

	/**
	 * Filled from the parsed detail reply; the success case reads element 0 of newsList and
	 * statusList and builds the comment list from commentList.
	 */
	private List<Main_SchoolNews_Entity> newsList = new ArrayList<Main_SchoolNews_Entity>();
	private List<CommentEntity> commentList = new ArrayList<CommentEntity>();
	private List<ArticleStatus_Entity> statusList = new ArrayList<ArticleStatus_Entity>();
	private RelativeLayout rellayout;

	// 作者ID
	private String addUserCode = "";
	
	
	/**
	 * True only when limited use is on and the user's type must pay; then the bars stay disabled
	 * even after a successful load re-enables them.
	 */
	private boolean isLimitUse = false;
	/**
	 * Read from the launching Intent; guests get every action bar disabled and the operation area
	 * hidden.
	 */
	private boolean isGuest = false;
	private RelativeLayout rlOperate;

	/**
	 * Reads the article id and guest flag from the Intent, creates userInfo and the two animations
	 * before initUI needs them, then starts the detail request with comment refresh off.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_content);
		// 将Activity添加到维护列表
		ExitApplication.getInstance().addActivity(this);
		// 获取newsID
		Intent intent = getIntent();
		newsId = intent.getStringExtra("newsId");
		// 是否是游客
		isGuest = getIntent().getBooleanExtra("isGuest", false);
		Log.i("AAAA", "D isGuest:" + isGuest);
		userInfo = new GetUserInfo(this);
		animAddOne = AnimationUtils.loadAnimation(this, R.anim.up_vote);
		animScale = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
		initUI();
		initData("false");
	}

	/**
	 * Finds the views, wires click listeners, sets up the WebView and its JavaScript bridge,
	 * builds the comment and report popups, disables the bars until the detail load finishes, and
	 * applies the limit-use and guest rules.
	 */
	private void initUI() {
		rlOperate = (RelativeLayout) findViewById(R.id.rlOperate);
		
		// 点赞数
		txtViewVoteNum = (TextView) findViewById(R.id.txtViewVoteNum);
		txtUpVoteAnim = (TextView) findViewById(R.id.txtUpVoteAnim);
		// 评论
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		// 上
		txtTitle = (TextView) findViewById(R.id.activity_detail_content_txtTitle);
		txtPublisher = (TextView) findViewById(R.id.activity_detail_content_txtPublisher);
		txtAddTime = (TextView) findViewById(R.id.activity_detail_content_txtAddTime);
		// 中WebView
		contentWebView = (WebView) findViewById(R.id.activity_detail_content_webView);
		// 下
		llCollection = (LinearLayout) findViewById(R.id.llCollection);
		llReport = (LinearLayout) findViewById(R.id.llReport);
		llLeaveMsg = (LinearLayout) findViewById(R.id.llLeaveMsg);
		llUpVote = (LinearLayout) findViewById(R.id.llUpVote);
		
		imgCollection = (ImageView) findViewById(R.id.imgCollection);
		imgReport = (ImageView) findViewById(R.id.imgReport);
		imgLeaveMsg = (ImageView) findViewById(R.id.imgLeaveMsg);
		imgUpVote = (ImageView) findViewById(R.id.imgUpVote);
		// 评论Adapter
		listViewComment = (FullListView) findViewById(R.id.listViewComment);
		// 加入监听
		llCollection.setOnClickListener(this);
		llReport.setOnClickListener(this);
		llLeaveMsg.setOnClickListener(this);
		llUpVote.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		// The +1 label is shown only while the up-vote animation plays.
		txtUpVoteAnim.setVisibility(View.GONE);

		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setUseWideViewPort(false);// 如果设置为false，则该WebView不支持<meta>标签
		contentWebView.getSettings().setLoadWithOverviewMode(true);// 设定支持viewport
		contentWebView.getSettings().setLoadsImagesAutomatically(true);
		contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Exposes JsInterface to page script as window.imagelistner, the name getImgWH calls;
		// renaming either side breaks the image-size round trip.
		contentWebView.addJavascriptInterface(new JsInterface(DetailContentActivity.this), "imagelistner");
		xwebchromeclient = new MyWebChromeClient();
		contentWebView.setWebChromeClient(xwebchromeclient);
		// The default shouldOverrideUrlLoading keeps navigated links loading inside this WebView,
		// and onPageFinished starts the image measuring.
		contentWebView.setWebViewClient(new MyWebViewClient());

		// =================发表评论=========================
		rellayout = (RelativeLayout) findViewById(R.id.activity_detail_content_RLMash);
		// Comment popup, inflated once and reused; its Send button checks for non-empty text
		// before calling leaveMsg.
		inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popwin_reply_dialog_tags, null);
		// 添加popwindow出现和消失的动画
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));

		LinearLayout ll_popwin_reply = (LinearLayout) view.findViewById(R.id.del_reply_popwin_ll_popup);
		// The fade and slide animations start at inflation time, before the popup is ever shown.
		ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2));

		btnPopLMsgSend = (Button) view.findViewById(R.id.btn_send);
		btnPopLMsgCancel = (Button) view.findViewById(R.id.pop_btn_cancel);
		editContent = (EditText) view.findViewById(R.id.editTxt);

		// Built non-focusable, then made focusable and outside-touchable below so the EditText can
		// take keyboard input and a tap outside closes it.
		popWin_LeaveMsg = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		// 软键盘弹出时调整布局大小
		popWin_LeaveMsg.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 必须先设置背景，然后才可以点击外区域dismiss掉popwindow
		popWin_LeaveMsg.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_LeaveMsg.setOutsideTouchable(true);
		popWin_LeaveMsg.setFocusable(true);

		// Clears the draft once the popup has closed, whichever way it was closed.
		popWin_LeaveMsg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!popWin_LeaveMsg.isShowing()) {
					editContent.setText("");
				}
			}
		});

		btnPopLMsgSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送评论
				String value = editContent.getText().toString().trim();
				// Text that is empty or only spaces after trimming is refused with a toast and the
				// popup stays open.
				if (TextUtils.isEmpty(value)) {
					Toast.makeText(DetailContentActivity.this, "留言内容不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					// The popup stays open while the request runs; LEAVEMSG_SUCCESS or
					// LEAVEMSG_FALSE closes it, while a server error leaves it open.
					leaveMsg(value);
				}
			}
		});

		btnPopLMsgCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin_LeaveMsg.isShowing()) {
					editContent.setText("");
					popWin_LeaveMsg.dismiss();
				}
			}
		});
		// =================发表评论结束=========================

		// =================举报=========================
		pop_report_inflater = LayoutInflater.from(this);
		// The report popup uses a layout that also holds a send-to label and insert buttons; only
		// the label, the text box and the two buttons get behavior here.
		View report_view = pop_report_inflater.inflate(R.layout.popwin_reply_dialog, null);
		// 添加popwindow出现和消失的动画
		report_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));

		LinearLayout report__ll_popwin_reply = (LinearLayout) report_view.findViewById(R.id.del_reply_popwin_ll_popup);
		report__ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2));

		pop_report_txtSendTo = (TextView) report_view.findViewById(R.id.txtSendTo);
		pop_report_btnSend = (Button) report_view.findViewById(R.id.btn_send);
		pop_report_Cancel = (Button) report_view.findViewById(R.id.pop_btn_cancel);

		imgInsertFace = (ImageView) report_view.findViewById(R.id.img_insert_face);
		ImgInsertPhoto = (ImageView) report_view.findViewById(R.id.img_insert_img);
		pop_report_editContent = (EditText) report_view.findViewById(R.id.editTxt);

		popWin_Report = new PopupWindow(report_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		// 软键盘弹出时调整布局大小
		popWin_Report.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 必须先设置背景，然后才可以点击外区域dismiss掉popwindow
		popWin_Report.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Report.setOutsideTouchable(true);
		popWin_Report.setFocusable(true);

		popWin_Report.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!popWin_Report.isShowing()) {
					pop_report_editContent.setText("");
				}
			}
		});

		pop_report_btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送举报
				reportReason = pop_report_editContent.getText().toString().trim();
				// An empty trimmed reason keeps the popup open; otherwise the popup closes and the
				// box is cleared before OperateReport runs, which reads reportReason rather than
				// the box.
				if (TextUtils.isEmpty(reportReason)) {
					Toast.makeText(DetailContentActivity.this, "请输入举报原因！", Toast.LENGTH_SHORT).show();
				} else {
					if (popWin_Report.isShowing()) {
						popWin_Report.dismiss();
					}
					pop_report_editContent.setText("");
					OperateReport();
				}
			}
		});

		pop_report_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin_Report.isShowing()) {
					popWin_Report.dismiss();
				}
				pop_report_editContent.setText("");
			}
		});
		// =================举报结束=========================

		// 获得系统服务，准备获取软键盘
		getSystemService(Context.INPUT_METHOD_SERVICE);
		// Disables the four bars until the detail reply arrives; only a REQUEST_SUCCESS message
		// re-enables them, so after a failed load they stay off.
		isOperation("true");
		
		
		// 判断时候限制使用
		if(AliPayTools.isLimitUse(DetailContentActivity.this)){
			// 判断角色
			if(UserRight.isUserNeedToPay(userInfo.getUserType().trim(), true)){
				isLimitUse = true;
			}
			// Under limited use the bars are disabled here whatever the role, but for a user who
			// need not pay isLimitUse stays false, so the REQUEST_SUCCESS case re-enables them.
			llCollection.setEnabled(false);
			llReport.setEnabled(false);
			llLeaveMsg.setEnabled(false);
			llUpVote.setEnabled(false);
		}else{
			isLimitUse = false;
		}
		
		// 是否是游客
		if(isGuest)
		{
			// Queued on the main looper; REQUEST_SUCCESS later re-enables the bars, which is why
			// initData's reply sends LIMIT_GUEST again after it.
			handler.sendEmptyMessage(LIMIT_GUEST);
		}
	}

	/**
	 * Posts the detail request off the main thread and turns the reply into REQUEST_SUCCESS or
	 * SERVER_ERROR messages; only the exact string "true" sends refreshComment as true.
	 */
	private void initData(final String isRefreshComment) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DetailContentActivity.this));
					ClientKey.put("newsId", newsId);

					if (isRefreshComment.equals("true")) {
						ClientKey.put("refreshComment", "true");
					} else {
						ClientKey.put("refreshComment", "false");
					}
					// Article page address sent with the id; the collect and report requests build
					// the same URL.
					String articleUrl = userInfo.getServerBaseURL() + "/Person/MyNews/NewsDetail.aspx?NewsID=" + newsId;
					ClientKey.put("articleUrl", articleUrl);
					ClientKey.put("userId", userInfo.getId());
					// 传输数据
					String classifyName = "Children", action = "getSchoolNewsDetailInfo";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/SchoolNews/Main_SchoolNews.ashx";
					// Any exception while building or sending leaves result empty, which
					// onPostExecute treats as a server error.
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("AAAA", "result:" + result);
				// An empty reply or the marker NONE_DATA counts as a server error; a parse failure
				// or an empty parsed list throws inside the try and is reported the same way.
				if (TextUtils.isEmpty(result) || result.equals("NONE_DATA")) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else {
					try {
						// Element 0 of the parsed reply carries the news, comment and status
						// lists.
						newsList = Main_SchoolNewsService.getSchoolNewDetailInfo(result).get(0).getNewsList();
						commentList = Main_SchoolNewsService.getSchoolNewDetailInfo(result).get(0).getCommentList();
						statusList = Main_SchoolNewsService.getSchoolNewDetailInfo(result).get(0).getStatusList();
						handler.sendEmptyMessage(REQUEST_SUCCESS);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
				// Sent after REQUEST_SUCCESS, so when both are handled in order on the main thread
				// it disables the bars the success case has just re-enabled.
				if(isGuest)
				{
					handler.sendEmptyMessage(LIMIT_GUEST);
				}
			}
		}.execute();
	}

	// 给webview的图片添加属性set
	private void SetImageStyle() {
		contentWebView.loadUrl("javascript:(function(){ " + "var imgs = document.getElementsByTagName(\"img\");"
				+ "for(var i = 0; i<imgs.length; i++){" + "imgs[i].style.width = '100%';" + "imgs[i].style.height = 'auto';}" + "})()");
	}

	/**
	 * Runs script in the loaded page that calls window.imagelistner.getImageSize once per img
	 * element with its width and height; a page without images sends nothing back.
	 */
	private void getImgWH() {
		contentWebView
				.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++)  " + "{ " + "window.imagelistner.getImageSize(objs[i].width,objs[i].height);  "
						+ "}" + "})()");
	}

	// 给webview的图片添加属性get
	public class JsInterface {
		private Context context;

		public JsInterface(Context context) {
			this.context = context;
		}

		/**
		 * Page script calls this on a WebView background thread, not the main thread, so it only
		 * packs width and height into a SET_WEB_SIZE message; the handler then applies them on the
		 * main thread, where WebView calls are allowed.
		 */
		@JavascriptInterface
		public void getImageSize(String width, String height) {
			Log.i("BBBB", "width:" + width);
			Log.i("BBBB", "height:" + height);
			Message msg = handler.obtainMessage();
			msg.what = SET_WEB_SIZE;
			msg.getData().putString("temp_width", width);
			msg.getData().putString("temp_height", height);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Restyles every img whose width equals the reported one. Example: "640" parses to 640, above
	 * 200, so images 640 wide become width 100% with auto height; "150" is valid and at most 200,
	 * so those images are pinned to 150px. An empty width, or one the numeric check rejects,
	 * leaves isValidWidth false and injects nothing.
	 */
	private void setImgNewSize(String width, String height) {
		int mWidth = 0;
		boolean isValidWidth = false;
		if (!TextUtils.isEmpty(width) && CheckTelNumber.isNumeric(width)) {
			mWidth = Integer.parseInt(width);
			isValidWidth = true;
		}
		if (mWidth > 200) {
			// 让图片自适应布局
			contentWebView.loadUrl("javascript:(function(){ " + "var imgs = document.getElementsByTagName(\"img\");" + "for(var i = 0; i<imgs.length; i++){" + "if(imgs[i].width == " + mWidth + "){imgs[i].style.width = '100%';" + "imgs[i].style.height = 'auto';}}"
					+ "})()");
		} else if (isValidWidth) {
			// 设置图片大小
			contentWebView.loadUrl("javascript:(function(){ " + "var imgs = document.getElementsByTagName(\"img\");" + "for(var i = 0; i<imgs.length; i++){" + "if(imgs[i].width == " + mWidth + "){imgs[i].style.width = '" + mWidth + "px';"
					+ "imgs[i].style.height = 'auto';}}" + "})()");
		}
	}

	// 自定义WebViewClient
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		// 开始载入页面调用的，我们可以设定一个loading的页面，告诉用户程序在等待网络响应
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		// 在页面加载结束时调用。我们可以关闭loading 条，切换程序动作
		@Override
		public void onPageFinished(WebView view, String url) {
			// Measuring starts only here, after the page has loaded; each image reported back
			// produces one SET_WEB_SIZE message.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// 获取webview图片X，Y轴，重新设置图片X，Y轴
			getImgWH();
		}

		// 加载页面出错时调用
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// 自定义WebChromeClient，用来监视WebView内部的事件
	private class MyWebChromeClient extends WebChromeClient {
		// 当进度条变化时，调用这个方法
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	/**
	 * Reads the first entry of resultList filled by OperateCollection and re-enables the bars. On
	 * success, "add" marks the article collected and any other operation marks it cancelled; a
	 * non-success state only shows a toast and leaves the flag unchanged.
	 */
	private void CollectionResult() {
		String operationStates = resultList.get(0).getOperationStates();
		String witchOperation = resultList.get(0).getWitchOperation();
		isOperation("false");
		if (operationStates.equals("success")) {
			if (witchOperation.equals("add")) {
				// 收藏成功
				imgCollection.setImageResource(R.drawable.icon_sc_yes);
				Toast.makeText(DetailContentActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				isCollectedStatues = true;
			} else {
				// 取消收藏
				imgCollection.setImageResource(R.drawable.icon_sc_not);
				Toast.makeText(DetailContentActivity.this, "取消收藏！", Toast.LENGTH_SHORT).show();
				isCollectedStatues = false;
			}
		} else {
			Toast.makeText(DetailContentActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as CollectionResult, but for the report icon and isReportStatues, using the list
	 * filled by OperateReport.
	 */
	private void ReportResult() {
		String operationStates = resultList.get(0).getOperationStates();
		String witchOperation = resultList.get(0).getWitchOperation();
		isOperation("false");
		if (operationStates.equals("success")) {
			if (witchOperation.equals("add")) {
				// 举报成功
				imgReport.setImageResource(R.drawable.icon_jb_yes);
				Toast.makeText(DetailContentActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
				isReportStatues = true;
			} else {
				// 取消举报
				imgReport.setImageResource(R.drawable.icon_jb_not);
				Toast.makeText(DetailContentActivity.this, "取消举报！", Toast.LENGTH_SHORT).show();
				isReportStatues = false;
			}
		} else {
			Toast.makeText(DetailContentActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created during field initialization on the main thread, so its messages run there;
	 * background tasks, the JavaScript bridge and initUI route their UI changes through it.
	 * Returning false leaves the message unconsumed, so the Handler's own handleMessage also runs.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_SUCCESS:
				// Re-enables the bars first; the isLimitUse check below and a later LIMIT_GUEST
				// can switch them off again.
				isOperation("false");
				// 限制使用时禁用操作按钮
				if (isLimitUse) {
					llCollection.setEnabled(false);
					llReport.setEnabled(false);
					llLeaveMsg.setEnabled(false);
					llUpVote.setEnabled(false);
				}
				
				// Hides the loading mask, which stays shown after a SERVER_ERROR.
				rellayout.setVisibility(View.GONE);
				newsMainTitle = newsList.get(0).getNewsMainTitle();
				newsContent = newsList.get(0).getNewsContent().trim();
				newsAddDate = newsList.get(0).getNewsAddDate();
				// Keeps only the text before the first space, then at most ten characters, so a
				// value with a time after a space shows only what precedes it.
				int tempDatePosition = newsAddDate.indexOf(" ");
				if (tempDatePosition != -1) {
					newsAddDate = newsAddDate.substring(0, tempDatePosition).trim();
				}
				if(newsAddDate.length() > 10){
					newsAddDate = newsAddDate.substring(0, 10).trim();
				}
				newsPublisher = newsList.get(0).getNewsPublisher();
				// 获取addUserCode
				addUserCode = newsList.get(0).getUserCode();
				// The header gets title, publisher and trimmed date; the HTML body is then loaded
				// with a null base URL, so only absolute resource links in it resolve.
				txtTitle.setText(newsMainTitle);
				txtPublisher.setText(newsPublisher);
				txtAddTime.setText(newsAddDate);
				// WebView加载显示
				contentWebView.loadDataWithBaseURL(null, newsContent, "text/html", "UTF-8", null);

				// 评论
				if (commentList.size() > 0) {
					commentLayout.setVisibility(View.VISIBLE);
					adapter = new CommentAdapter(DetailContentActivity.this, commentList);
					listViewComment.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					commentLayout.setVisibility(View.GONE);
				}

				// 状态
				String isCollected = statusList.get(0).getIsCollected().trim();
				// Each status is compared with the exact string "true"; any other value leaves the
				// matching icon and flag as they were, so a reload never turns a status off.
				String isReported = statusList.get(0).getIsReported().trim();
				String isUpVoted = statusList.get(0).getIsUpVote().trim();
				// 点赞数
				upVoteNum = statusList.get(0).getUpVoteNum().trim();
				// Counts above 10000 are shown in units of ten thousand with one decimal: 12345
				// becomes 1.2345 and shows as "1.2万", while 10000 itself stays "10000". An empty
				// count or "0" shows "0 赞".
				if (!TextUtils.isEmpty(upVoteNum) && !upVoteNum.equals("0")) {
					int num = Integer.parseInt(upVoteNum);
					String result;
					if (num > 10000) {
						double conNum = num / 10000.00;
						result = String.format("%.1f", conNum) + "万";
					} else {
						result = num + "";
					}
					txtViewVoteNum.setText(result + " 赞");
				} else {
					txtViewVoteNum.setText("0 赞");
				}
				
				if (isCollected.equals("true")) {
					imgCollection.setImageResource(R.drawable.icon_sc_yes);
					isCollectedStatues = true;
				}
				if (isReported.equals("true")) {
					imgReport.setImageResource(R.drawable.icon_jb_yes);
					isReportStatues = true;
				}
				if (isUpVoted.equals("true")) {
					imgUpVote.setImageResource(R.drawable.icon_dz_yes);
					isUpVoteStatus = true;
				}
				break;
			// Sent from each action's onPreExecute to disable the bars while its request runs.
			case BEGIN_OPERATION:
				isOperation("true");
				break;
			case COLLECTION_RESULT:
				CollectionResult();
				break;
			case REPORT_RESULT:
				ReportResult();
				break;
			// Width and height strings put there by JsInterface.getImageSize.
			case SET_WEB_SIZE:
				// 获取X，Y值
				String mWidth = msg.getData().getString("temp_width");
				String mHeight = msg.getData().getString("temp_height");
				setImgNewSize(mWidth, mHeight);
				break;
			// Only shows a toast; it neither re-enables the bars nor closes a popup, so a sender
			// that needs those does them itself.
			case SERVER_ERROR:
				Toast.makeText(DetailContentActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				break;
			case LEAVEMSG_SUCCESS:
				isOperation("false");
				if (popWin_LeaveMsg.isShowing()) {
					popWin_LeaveMsg.dismiss();
				}
				// 重新加载所用评论
				initData("false");
				// The reload resends the whole article with comment refresh off; its
				// REQUEST_SUCCESS rebuilds the comment adapter and reloads the WebView content.
				Toast.makeText(DetailContentActivity.this, "留言成功！", Toast.LENGTH_SHORT).show();
				break;
			// Shows the stored count plus one without writing it back. Example: "9999" shows
			// "10000 赞", "10000" becomes 10001 and shows "1.0万", and an empty count or "0" shows
			// "1 赞".
			case UPVOTE_SUCCESS:
				isOperation("false");
				// 点赞成功
				imgUpVote.setImageResource(R.drawable.icon_dz_yes);
				isUpVoteStatus = true;
				txtUpVoteAnim.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(upVoteNum) && !upVoteNum.equals("0")) {
					int num = Integer.parseInt(upVoteNum);
					num = num + 1;
					String result;
					if (num > 10000) {
						double conNum = num / 10000.00;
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
				// Hides the +1 label 1000 ms later; the new Handler binds to the main looper
				// because this case runs on it.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						txtUpVoteAnim.setVisibility(View.GONE);
					}
				}, 1000);
				break;
			case UPVOTE_FALSE:
				isOperation("false");
				Toast.makeText(DetailContentActivity.this, "点赞失败！", Toast.LENGTH_SHORT).show();
				break;
			case LEAVEMSG_FALSE:
				isOperation("false");
				if (popWin_LeaveMsg.isShowing()) {
					popWin_LeaveMsg.dismiss();
				}
				Toast.makeText(DetailContentActivity.this, "留言失败！", Toast.LENGTH_SHORT).show();
				break;
			// Disables the four bars and hides the whole operation area for guests; sent from
			// initUI and after every detail reply.
			case LIMIT_GUEST:
				llCollection.setEnabled(false);
				llReport.setEnabled(false);
				llLeaveMsg.setEnabled(false);
				llUpVote.setEnabled(false);
				
				rlOperate.setVisibility(View.GONE);
				
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * For the back key, sets RESULT_CODE with a result extra and finishes before the default
	 * handling runs; other keys go straight to the default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports closing to the caller through onActivityResult with RESULT_CODE rather than
	 * RESULT_OK.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		// 传递确认码
		intent.putExtra("result", "seccess");
		// 设置结果，并进行传送
		setResult(RESULT_CODE, intent);

		this.finish();
	}

	/**
	 * Only the exact string "true" disables the bars; any other value enables them without regard
	 * to isLimitUse or guest mode, so those checks are reapplied after it.
	 */
	private void isOperation(String flag) {
		if (flag.equals("true")) {
			llCollection.setEnabled(false);
			llReport.setEnabled(false);
			llLeaveMsg.setEnabled(false);
			llUpVote.setEnabled(false);
		} else {
			llCollection.setEnabled(true);
			llReport.setEnabled(true);
			llLeaveMsg.setEnabled(true);
			llUpVote.setEnabled(true);
		}
	}

	/**
	 * Sends the current collected flag and the article data to the collection endpoint; the parsed
	 * result reaches CollectionResult through COLLECTION_RESULT. If parsing throws, the bars are
	 * re-enabled here and a toast shown instead.
	 */
	private void OperateCollection() {
		new AsyncTask<String, Integer, String>() {
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			protected String doInBackground(String... params) {
				handler.sendEmptyMessage(BEGIN_OPERATION);
				String result = "";
				String articleUrl = userInfo.getServerBaseURL() + "/Person/MyNews/NewsDetail.aspx?NewsID=" + newsId;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DetailContentActivity.this));
					if (isCollectedStatues) {
						ClientKey.put("isCollected", "true");
					} else {
						ClientKey.put("isCollected", "false");
					}
					ClientKey.put("title", newsMainTitle);
					ClientKey.put("articleUrl", articleUrl);
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", userInfo.getName());
					ClientKey.put("statusType", "news");
					ClientKey.put("description", "");
					ClientKey.put("type", "");
					// 传输数据
					String classifyName = "Children", action = "addMyCollection";
					String addCollectionUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx";
					result = NetUtils.PostDataToServer(addCollectionUrl, action, ClientKey, classifyName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// resultList is written here on the main thread before the message is sent, so
					// CollectionResult reads the list from this reply.
					resultList = new ArrayList<OperationResultEntity>();
					resultList = Operation_Service.getOperationResult(result);
					handler.sendEmptyMessage(COLLECTION_RESULT);
				} catch (Exception ex) {
					ex.printStackTrace();
					isOperation("false");
					Toast.makeText(DetailContentActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * When already reported, sends the report request at once without the popup, reusing
	 * reportReason; otherwise toggles the report popup, showing the prompt label and the keyboard
	 * when opening it.
	 */
	private void witchReport() {
		if (isReportStatues) {
			OperateReport();
		} else {
			if (popWin_Report.isShowing()) {
				pop_report_txtSendTo.setVisibility(View.GONE);
				popWin_Report.dismiss();
			} else {
				pop_report_editContent.setFocusable(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				popWin_Report.showAtLocation(contentWebView, Gravity.BOTTOM, 0, 0);
				pop_report_txtSendTo.setVisibility(View.VISIBLE);
				pop_report_txtSendTo.setText("请输入举报原因");
			}
		}
	}

	/**
	 * Same request flow as OperateCollection, against the report endpoint, adding the author code
	 * and publisher name from the detail reply and the typed reason; the result reaches
	 * ReportResult.
	 */
	private void OperateReport() {
		new AsyncTask<String, Integer, String>() {
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			protected String doInBackground(String... params) {
				String result = "";
				String articleUrl = userInfo.getServerBaseURL() + "/Person/MyNews/NewsDetail.aspx?NewsID=" + newsId;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DetailContentActivity.this));
					if (isReportStatues) {
						ClientKey.put("isCollected", "true");
					} else {
						ClientKey.put("isCollected", "false");
					}
					ClientKey.put("newsId", newsId);
					ClientKey.put("title", newsMainTitle);
					ClientKey.put("articleUrl", articleUrl);
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", userInfo.getLoginName());
					ClientKey.put("statusType", "news");
					ClientKey.put("addUserCode", addUserCode);
					ClientKey.put("addUserName", newsPublisher);
					ClientKey.put("reportReason", reportReason);
					// 传输数据
					String classifyName = "Children", action = "addCancelResport";
					String reportUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Report/ReportInfo.ashx";
					result = NetUtils.PostDataToServer(reportUrl, action, ClientKey, classifyName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					resultList = new ArrayList<OperationResultEntity>();
					resultList = Operation_Service.getOperationResult(result);
					handler.sendEmptyMessage(REPORT_RESULT);
				} catch (Exception ex) {
					ex.printStackTrace();
					isOperation("false");
					Toast.makeText(DetailContentActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Posts the comment text with the article id as replyId. An empty reply or NONE_ACTION
	 * re-enables the bars here and sends SERVER_ERROR, leaving the popup open; "success" leads to
	 * LEAVEMSG_SUCCESS and any other reply to LEAVEMSG_FALSE.
	 */
	private void leaveMsg(final String content) {
		new AsyncTask<String, Integer, String>() {
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DetailContentActivity.this));
					ClientKey.put("replyId", newsId);
					ClientKey.put("title", newsMainTitle);
					ClientKey.put("content", content);
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", userInfo.getLoginName());
					ClientKey.put("tags", "news");
					// 传输数据
					String classifyName = "Children", action = "addComments";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Comments/Comments.ashx";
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
					if (TextUtils.isEmpty(result) || result.equals("NONE_ACTION")) {
						isOperation("false");
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						if (result.equals("success")) {
							handler.sendEmptyMessage(LEAVEMSG_SUCCESS);
						} else {
							handler.sendEmptyMessage(LEAVEMSG_FALSE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Dispatches bar and back-button clicks; a disabled bar delivers no click, which is how
	 * isOperation blocks overlapping requests.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes directly with no result set here, unlike the back-key path.
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.llCollection:
			// 进行收藏操作
			OperateCollection();
			break;
		case R.id.llLeaveMsg:
			// Toggles the comment popup; opening it focuses the text box and toggles the soft
			// keyboard before showing the popup at the bottom.
			if (popWin_LeaveMsg.isShowing()) {
				popWin_LeaveMsg.dismiss();
			} else {
				getEditFoucs(editContent);
				editContent.setFocusable(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				popWin_LeaveMsg.showAtLocation(imgLeaveMsg, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.llReport:
			// 进行举报操作
			witchReport();
			break;
		// Up-voting goes one way: once isUpVoteStatus is true a tap does nothing.
		case R.id.llUpVote:
			// 进行点赞操作
			if (!isUpVoteStatus) {
				OperateUpVote();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 点赞=============================================================
	 */
	private void OperateUpVote() {
		// Posts the up-vote for this article; only the exact reply "success" counts, and anything
		// else, including the empty result left by an exception, sends UPVOTE_FALSE.
		new AsyncTask<String, Integer, String>() {
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DetailContentActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("articleId", newsId);
					ClientKey.put("articleTitle", newsMainTitle);
					ClientKey.put("articleType", SysSetAndRequestUrl.NEWS_TAG);
					// 传输数据
					String classifyName = "Children", action = "upVoteArticle";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Bulletin/Bulletin.ashx";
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
					if (!TextUtils.isEmpty(result) && result.equals("success")) {
						// 点赞成功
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

	/**
	 * Makes the box focusable in touch mode and requests focus so the keyboard input goes to it.
	 */
	public static void getEditFoucs(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 允许网页获取定位权限
	 * 
	 * @param origin
	 * @param callback
	 */
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Grants geolocation to the asking origin with retain false, so the grant is not
		// remembered beyond this request.
		callback.invoke(origin, true, false);
	}
}
