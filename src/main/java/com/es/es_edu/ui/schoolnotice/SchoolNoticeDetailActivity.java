/*
 * Shows one school notice fetched from the server, and lets the user bookmark it, report it, leave
 * a comment on it, give it a like and sign for it. Each network call runs in an AsyncTask whose
 * result is turned into a message code for the main-thread handler, and the handler then updates
 * the views and the status flags. initUI must run before initData, because the handler cases use
 * the views and popups that initUI builds. The notice HTML is shown in a WebView, where injected
 * JavaScript reports each image's size back through a JavaScript interface. The handler then
 * resizes those images. Audio attachments play through one MediaPlayer that is replaced on each
 * play and released on stop.
 */
package com.es.es_edu.ui.schoolnotice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.CommentAdapter;
import com.es.es_edu.adapter.NtcAttachDetailAdapter;
import com.es.es_edu.adapter.NtcAttachDetailAdapter.PlayAudioCallBack;
import com.es.es_edu.customview.FullGridView;
import com.es.es_edu.customview.FullListView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ArticleStatus_Entity;
import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.entity.OperationResultEntity;
import com.es.es_edu.entity.SchoolNoticeInfo_Entity;
import com.es.es_edu.entity.SchoolNotice_Entity;
import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.service.Main_SchoolNoticeService;
import com.es.es_edu.service.Operation_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.DisplayHwImgActivity;
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.ui.sign.SignStateActivity;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;
import com.es.es_edu.utils.alipaytools.AliPayTools;
import com.es.es_edu.utils.media.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * JavaScript is turned on in the content WebView so the injected image scripts and the
 * imagelistner bridge can run.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SchoolNoticeDetailActivity extends Activity implements OnClickListener {
	/**
	 * Message codes handled by the handler below. Each background task posts one of these instead
	 * of touching views from its own thread.
	 */
	private static final int SERVER_ERROR = 500;
	private static final int REQUEST_SUCCESS = 600;
	private static final int BEGIN_OPERATION = 700;
	/**
	 * Result code set on the returned Intent in finishThisActivity, so the starting screen can
	 * tell this activity closed through its own back handling.
	 */
	public static final int RESULT_CODE = 200;
	private static final int COLLECTION_RESULT = 800;
	private static final int REPORT_RESULT = 900;
	private static final int UPVOTE_SUCCESS = 11;
	private static final int UPVOTE_FALSE = 22;
	private static final int SIGN_SUCCESS = 33;
	private static final int AUTOSIGN_SUCCESS = 55;
	private static final int SIGN_FALSE = 44;
	/**
	 * Public codes for the result of posting a comment; LEAVEMSG_SUCCESS closes the popup and
	 * reloads the notice.
	 */
	public static final int LEAVEMSG_SUCCESS = 2;
	public static final int LEAVEMSG_FALSE = 3;
	private static final int LOAD_DATA = 77;
	private static final int LOAD_CONTECT_AUDIO = 88;
	private static final int STOP_PLAY = 66;
	private static final int SET_WEB_SIZE = 333;
	/**
	 * Sent when the screen was opened with isGuest. It disables and hides every action control,
	 * and it is sent again after each load because REQUEST_SUCCESS re-enables the action rows.
	 */
	private static final int LIMIT_GUEST = 99;

	private TextView txtTitle, txtUpVoteAnim;
	private TextView txtPublisher;
	private TextView txtAddTime;
	private WebView contentWebView;
	private FullGridView photo_wall;
	private FullListView listViewComment;
	private LinearLayout llCollection, llLeaveMsg, llReport, llUpVote, ll_sign, commentLayout;
	private ImageView imgCollection, imgLeaveMsg, imgReport, imgUpVote;
	private Button btnBack, btnOperate, pop_btnSend, pop_Cancel,pop_sign_btnSign,pop_sign_btnViewSign,pop_sign_Cancel;
	private ImageView imgInsertFace, ImgInsertPhoto;
	private Button btnPopLMsgSend, btnPopLMsgCancel;

	/**
	 * Whether the current user has signed for this notice. It is set from the server status, by a
	 * successful automatic or manual sign, and it picks the sign button label.
	 */
	private boolean isSign = false;
	private RelativeLayout rellayout, rlOperate;
	private EditText editContent, pop_report_editContent;
	private TextView txtSendTo;
	private PopupWindow popWin_Report, popWin_LeaveMsg, popWin_Sign;
	private LayoutInflater inflater, pop_report_inflater, pop_sign_inflater;
	/**
	 * Text typed in the report popup. It is kept in a field because OperateReport reads it on its
	 * background thread.
	 */
	private String reportReason = "";
	private TextView txtViewVoteNum;
	/**
	 * Like count exactly as the server sent it. REQUEST_SUCCESS formats it, and UPVOTE_SUCCESS
	 * adds one to it for display only.
	 */
	private String upVoteNum = "";
	private Animation animAddOne = null;
	private Animation animScale = null;
	/**
	 * Attachments parsed from the detail reply; it stays null until the first load returns.
	 */
	private List<HomeWorkAttach_Entity> mediaList = null;
	/**
	 * The only player instance. playRecord replaces it and stopPlay releases it and sets it to
	 * null.
	 */
	private MediaPlayer mPlayer = null;
	private Intent intent = null;

	/**
	 * Local copies of the server's bookmark, report and like state. The toggle requests send these
	 * values, and the result handlers flip them.
	 */
	private boolean isCollectedStatues = false;
	private boolean isReportStatues = false;
	private boolean isUpVoteStatus = false;

	private List<SchoolNotice_Entity> schoolNoticelist;
	/**
	 * Parsed reply of the latest bookmark or report request. onPostExecute fills it before posting
	 * the result message, so the handler always reads the matching reply.
	 */
	private List<OperationResultEntity> resultList;
	private String noticeId;
	private String newsMainTitle, newsContent, newsAddDate;
	private String newsPublisher;
	private CommentAdapter adapter;
	private GetUserInfo userInfo = null;
	private MyWebChromeClient xwebchromeclient = null;
	private NtcAttachDetailAdapter attachAdapter;

	private List<CommentEntity> commentList = new ArrayList<CommentEntity>();
	private List<ArticleStatus_Entity> statusList = new ArrayList<ArticleStatus_Entity>();
	/**
	 * Code of the notice's publisher, taken from the detail reply and sent with a report.
	 */
	private String addUserCode = "";
	/**
	 * True only when the payment limit applies and UserRight says this user type must pay.
	 * REQUEST_SUCCESS then disables the actions again after enabling them.
	 */
	private boolean isLimitUse = false;
	private boolean isGuest = false;
	/**
	 * Index in mediaList of the attachment that is playing; the audio play and stop cases use it.
	 */
	private int contentPos = 0;

	/**
	 * Runs on the main thread and is the single place where background results change the UI. It
	 * returns false, so a message is never marked as consumed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Guest mode also hides the sign button and its bar, unlike the paid-use limit, which
			// only disables them.
			case LIMIT_GUEST:
				llCollection.setEnabled(false);
				llReport.setEnabled(false);
				llLeaveMsg.setEnabled(false);
				llUpVote.setEnabled(false);
				btnOperate.setEnabled(false);
				btnOperate.setVisibility(View.GONE);
				rlOperate.setVisibility(View.GONE);
				break;
			// 加载音频以及相应的效果
			case LOAD_CONTECT_AUDIO:
				// Marks the tapped attachment as playing so the adapter can redraw its state, then
				// plays its local path.
				mediaList.get(contentPos).setPlaying(true);
				attachAdapter.notifyDataSetChanged();
				playRecord(mediaList.get(contentPos).getLocalPath().trim());
				break;
			case STOP_PLAY:
				// Checks the bounds so a stop that arrives after the list was replaced by a reload
				// cannot index past its end.
				if(mediaList.size() > contentPos) {
					mediaList.get(contentPos).setPlaying(false);
					if (null != attachAdapter) {
						attachAdapter.notifyDataSetChanged();
					}
				}
				stopPlay();
				break;
			case SET_WEB_SIZE:
				// Width and height arrive as strings from JavaScript; only the width is used when
				// resizing.
				String mWidth = msg.getData().getString("temp_width");
				String mHeight = msg.getData().getString("temp_height");
				setImgNewSize(mWidth, mHeight);
				break;
			// 加载附件
			case LOAD_DATA:
				// A new adapter is built on every load, including the reload after a comment. Its
				// play callback goes through the handler so the playing flag and playback change
				// on the main thread.
				attachAdapter = new NtcAttachDetailAdapter(SchoolNoticeDetailActivity.this, mediaList);
				photo_wall.setAdapter(attachAdapter);
				attachAdapter.setPlayAudioCallBack(new PlayAudioCallBack() {
					@Override
					public void onPlay(int pos) {
						contentPos = pos;
						handler.sendEmptyMessage(LOAD_CONTECT_AUDIO);
					}
				});
				break;
			// 服务器错误
			case SERVER_ERROR:
				Toast.makeText(SchoolNoticeDetailActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				// Any load failure closes the screen, because it cannot be shown without notice
				// data.
				finish();
				break;
			// 加载通知详情成功
			case REQUEST_SUCCESS:
				// The action rows were disabled while loading. They are enabled here and disabled
				// again right away if the paid-use limit applies.
				isOperation("false");
				if (isLimitUse) {
					llCollection.setEnabled(false);
					llReport.setEnabled(false);
					llLeaveMsg.setEnabled(false);
					llUpVote.setEnabled(false);
					btnOperate.setEnabled(false);
				}
				rellayout.setVisibility(View.GONE);
				newsMainTitle = schoolNoticelist.get(0).getNewsMainTitle().trim();
				newsContent = schoolNoticelist.get(0).getNewsContent().trim();
				newsAddDate = schoolNoticelist.get(0).getNewsAddDate().trim();
				newsPublisher = schoolNoticelist.get(0).getNewsPublisher().trim();
				addUserCode=schoolNoticelist.get(0).getUserCode().trim();
				txtTitle.setText(newsMainTitle);
				txtPublisher.setText(newsPublisher);
				String tempDate = newsAddDate;
				// Keeps only the text before the first space, then at most 10 characters. For
				// example, "abcdefghijkl xyz" becomes "abcdefghijkl" and then "abcdefghij".
				int datePosition = tempDate.indexOf(" ");
				if (datePosition != -1) {
					tempDate = tempDate.substring(0, datePosition).trim();
				}
				if (tempDate.length() > 10) {
					tempDate = tempDate.substring(0, 10).trim();
				}
				txtAddTime.setText(tempDate);
				// With a null base URL, the HTML string is loaded straight from memory; when it
				// finishes, MyWebViewClient starts the image sizing.
				contentWebView.loadDataWithBaseURL(null, newsContent, "text/html", "UTF-8", null);
				// The comment block is shown only when there is at least one comment, with a fresh
				// adapter over the newly parsed list.
				if (commentList.size() > 0) {
					commentLayout.setVisibility(View.VISIBLE);
					adapter = new CommentAdapter(SchoolNoticeDetailActivity.this, commentList);
					listViewComment.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					commentLayout.setVisibility(View.GONE);
				}
				String isCollected = statusList.get(0).getIsCollected().trim();
				String isReported = statusList.get(0).getIsReported().trim();
				String isUpVoted = statusList.get(0).getIsUpVote().trim();
				String isSigned = statusList.get(0).getIsSigned().trim();
				// Only the exact string "true" marks the notice as signed, and an earlier true is
				// never reset here.
				if (!TextUtils.isEmpty(isSigned) && isSigned.equals("true")) {
					isSign = true;
				}
				upVoteNum = statusList.get(0).getUpVoteNum().trim();
				// Counts above 10000 are shown in units of 万 with one decimal. For example, 12345
				// becomes 12345 / 10000.0 = 1.2345, shown as "1.2万". 10000 itself stays "10000".
				// An empty count or "0" shows as "0 赞".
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
					txtViewVoteNum.setText("0" + " 赞");
				}
				// Only "true" switches an icon and flag on. Other values leave the values set
				// earlier in place.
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
				// Once the detail is on screen, a sign request is sent automatically; see
				// readArticle.
				readArticle();
				break;
			case BEGIN_OPERATION:
				isOperation("true");
				break;
			case COLLECTION_RESULT:
				CollectionResult();
				break;
			case REPORT_RESULT:
				ReportResult();
				break;
			case UPVOTE_SUCCESS:
				isOperation("false");
				imgUpVote.setImageResource(R.drawable.icon_dz_yes);
				isUpVoteStatus = true;
				txtUpVoteAnim.setVisibility(View.VISIBLE);
				// Shows the server count plus one, using the same 万 rule. For example, "10000"
				// becomes 10001, which shows as "1.0万". An empty count or "0" shows as "1 赞".
				if (!TextUtils.isEmpty(upVoteNum) && !upVoteNum.equals("0")) {
					int num = Integer.parseInt(upVoteNum);
					num = num + 1;
					String result = "";
					if (num > 10000) {
						double conNum = num / 10000.0;
						result = String.format("%.1f", conNum) + "万";
					} else {
						result = num + "";
					}
					txtViewVoteNum.setText(result + " 赞");
				} else {
					txtViewVoteNum.setText("1" + " 赞");
				}
				txtViewVoteNum.startAnimation(animScale);
				txtUpVoteAnim.startAnimation(animAddOne);
				// Hides the floating "+1" label one second later, which matches the length of the
				// started animation only if the animation resource is that long.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						txtUpVoteAnim.setVisibility(View.GONE);
					}
				}, 1000);
				break;
			case UPVOTE_FALSE:
				isOperation("false");
				Toast.makeText(SchoolNoticeDetailActivity.this, "点赞失败！", Toast.LENGTH_SHORT).show();
				break;
			// A manual sign from the confirm dialog changes the popup label and the flag, so a
			// second tap only shows the "already signed" toast.
			case SIGN_SUCCESS:
				Toast.makeText(SchoolNoticeDetailActivity.this, "签收成功！", Toast.LENGTH_SHORT).show();
				pop_sign_btnSign.setText("已签收");
				isSign = true;
				break;
			case SIGN_FALSE:
				Toast.makeText(SchoolNoticeDetailActivity.this, "签收失败！", Toast.LENGTH_SHORT).show();
				break;
			// The automatic sign from readArticle updates the same state, but without a toast.
			case AUTOSIGN_SUCCESS:
				pop_sign_btnSign.setText("已签收");
				isSign = true;
				break;
			case LEAVEMSG_SUCCESS:
				isOperation("false");
				if (popWin_LeaveMsg.isShowing()) {
					popWin_LeaveMsg.dismiss();
				}
				// After a comment is posted, the whole detail is fetched again so the new comment
				// shows up in the list.
				initData("false");
				Toast.makeText(SchoolNoticeDetailActivity.this, "留言成功！", Toast.LENGTH_SHORT).show();
				break;
			case LEAVEMSG_FALSE:
				isOperation("false");
				if (popWin_LeaveMsg.isShowing()) {
					popWin_LeaveMsg.dismiss();
				}
				Toast.makeText(SchoolNoticeDetailActivity.this, "留言失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI looks up views. The activity is also registered
		// with ExitApplication's shared instance.
		setContentView(R.layout.activity_school_notice_detail);
		ExitApplication.getInstance().addActivity(this);
		this.userInfo = new GetUserInfo(SchoolNoticeDetailActivity.this);
		Intent intent = getIntent();
		this.noticeId = intent.getStringExtra("noticeId");
		// Guest mode comes only from the starting Intent and defaults to false.
		isGuest = intent.getBooleanExtra("isGuest", false);
		Log.i("AAAA", "D isGuest:" + isGuest);
		this.animAddOne = AnimationUtils.loadAnimation(SchoolNoticeDetailActivity.this, R.anim.up_vote);
		this.animScale = AnimationUtils.loadAnimation(SchoolNoticeDetailActivity.this, R.anim.scale_anim);
		// initUI must run before initData, because the load result handler uses the views and
		// popups created in initUI.
		initUI();
		initData("false");
	}

	/**
	 * Fetches the notice, its comments, its status flags and its attachments in one POST. The flag
	 * string is sent as "refreshComment", and any value other than "true" is sent as "false".
	 */
	private void initData(final String isRefreshComment) {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SchoolNoticeDetailActivity.this));
					ClientKey.put("noticeId", noticeId);
					if (isRefreshComment.equals("true")) {
						ClientKey.put("refreshComment", "true");
					} else {
						ClientKey.put("refreshComment", "false");
					}
					// The notice's web page address is built from the server base URL and sent
					// along as articleUrl.
					String articleUrl = userInfo.getServerBaseURL() + "/Person/MyNotice/NoticeDetail.aspx?NoticeID=" + noticeId;
					ClientKey.put("articleUrl", articleUrl);
					ClientKey.put("userId", userInfo.getId());
					String classifyName = "Children";
					String action = "getSchoolNoticeDetailInfo";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
					// Network or JSON errors are swallowed here, so the result stays empty and
					// onPostExecute treats it as a server error.
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
							classifyName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("QQQQ", result);
				// An empty reply or "NONE_DATA" both go to SERVER_ERROR, which closes the screen.
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else if (result.equals("NONE_DATA")) {
					handler.sendEmptyMessage(SERVER_ERROR);
				} else {
					try {
						schoolNoticelist = new ArrayList<SchoolNotice_Entity>();
						// The same reply is parsed three times, once for each list taken from its
						// first entry. Any exception while parsing falls through to SERVER_ERROR.
						schoolNoticelist = Main_SchoolNoticeService.getSchoolNoticeDetailInfo(result).get(0).getNoticeList();
						commentList = Main_SchoolNoticeService.getSchoolNoticeDetailInfo(result).get(0).getCommentList();
						statusList = Main_SchoolNoticeService.getSchoolNoticeDetailInfo(result).get(0).getStatusList();
						mediaList = Main_SchoolNoticeService.getNoticeMedia(result);
						// REQUEST_SUCCESS is queued before LOAD_DATA, so the text and status are
						// filled before the attachment grid gets its adapter.
						handler.sendEmptyMessage(REQUEST_SUCCESS);
						handler.sendEmptyMessage(LOAD_DATA);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
				// Queued after the success messages so that guest restrictions are applied again
				// after REQUEST_SUCCESS re-enables the rows.
				if(isGuest){
					handler.sendEmptyMessage(LIMIT_GUEST);
				}
			}
		};
		task.execute();
	}

	/**
	 * Finds the views, sets up the WebView, and builds the three popups (comment, report, sign)
	 * once, so later code only shows and dismisses them. At the end it disables the actions until
	 * loading ends and applies the paid-use and guest limits.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initUI() {
		rlOperate = (RelativeLayout) findViewById(R.id.rlOperate);
		txtViewVoteNum = (TextView) findViewById(R.id.txtViewVoteNum);
		txtUpVoteAnim = (TextView) findViewById(R.id.txtUpVoteAnim);
		this.commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		this.txtTitle = (TextView) findViewById(R.id.activity_detail_content_txtTitle);
		this.txtPublisher = (TextView) findViewById(R.id.activity_detail_content_txtPublisher);
		this.txtAddTime = (TextView) findViewById(R.id.activity_detail_content_txtAddTime);
		this.contentWebView = (WebView) findViewById(R.id.activity_detail_content_webView);
		this.photo_wall = (FullGridView) findViewById(R.id.photo_wall);
		this.llCollection = (LinearLayout) findViewById(R.id.llCollection);
		this.llReport = (LinearLayout) findViewById(R.id.llReport);
		this.llLeaveMsg = (LinearLayout) findViewById(R.id.llLeaveMsg);
		this.llUpVote = (LinearLayout) findViewById(R.id.llUpVote);
		this.imgCollection = (ImageView) findViewById(R.id.imgCollection);
		this.imgReport = (ImageView) findViewById(R.id.imgReport);
		this.imgLeaveMsg = (ImageView) findViewById(R.id.imgLeaveMsg);
		this.imgUpVote = (ImageView) findViewById(R.id.imgUpVote);
		this.listViewComment = (FullListView) findViewById(R.id.listViewComment);

		this.llCollection.setOnClickListener(this);
		this.llReport.setOnClickListener(this);
		this.llLeaveMsg.setOnClickListener(this);
		this.llUpVote.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnOperate = (Button) findViewById(R.id.btnOperate);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		btnOperate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sign popup's label follows isSign each time it opens, since signing can
				// happen while the popup is closed.
				popWin_Sign.showAtLocation(btnOperate, Gravity.BOTTOM, 0, 0);
				if (isSign) {
					pop_sign_btnSign.setText("已签收");
				} else {
					pop_sign_btnSign.setText("签收");
				}
			}
		});
		// Attachment taps open a preview based on the attachment's type.
		photo_wall.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent.getItemAtPosition(position);
				if (temp != null) {
					previewHW(temp);
				}
			}
		});
		txtUpVoteAnim.setVisibility(View.GONE);

		// JavaScript must be on for the injected image scripts; onPageStarted and onPageFinished
		// turn it on again as well.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// 是否使用宽视口加载页面，默认为false
		contentWebView.getSettings().setUseWideViewPort(false);
		// 是否使用概述模式加载页面，true时应用WebSettings.setLoasWideViewPort(boolean)方法设定的布局
		contentWebView.getSettings().setLoadWithOverviewMode(true);
		// 是否自动加载图片
		contentWebView.getSettings().setLoadsImagesAutomatically(true);
		contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The name "imagelistner" must match the window.imagelistner call in getImgWH, or the size
		// callback never reaches JsInterface.
		contentWebView.addJavascriptInterface(new JsInterface(this), "imagelistner");
		xwebchromeclient = new MyWebChromeClient();
		contentWebView.setWebChromeClient(xwebchromeclient);
		contentWebView.setWebViewClient(new MyWebViewClient());

		getSystemService(Context.INPUT_METHOD_SERVICE);
		rellayout = (RelativeLayout) findViewById(R.id.activity_detail_content_RLMash);
		this.inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popwin_reply_dialog_tags, null);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
		LinearLayout ll_popwin_reply = (LinearLayout) view.findViewById(R.id.del_reply_popwin_ll_popup);
		ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2));
		this.btnPopLMsgSend = (Button) view.findViewById(R.id.btn_send);
		this.btnPopLMsgCancel = (Button) view.findViewById(R.id.pop_btn_cancel);
		this.editContent = (EditText) view.findViewById(R.id.editTxt);
		// Created without focus and made focusable below, so its EditText can take the keyboard,
		// and the window resizes for the keyboard.
		popWin_LeaveMsg = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popWin_LeaveMsg.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A background drawable is set so that outside touches can close the popup.
		popWin_LeaveMsg.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_LeaveMsg.setOutsideTouchable(true);
		popWin_LeaveMsg.setFocusable(true);
		// Dismissing the popup clears the draft comment.
		popWin_LeaveMsg.setOnDismissListener(new poponDismissListener());
		this.btnPopLMsgSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A comment that is blank after trimming is rejected with a toast and never sent.
				String value = editContent.getText().toString().trim();
				if (TextUtils.isEmpty(value)) {
					Toast.makeText(SchoolNoticeDetailActivity.this, "留言内容不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					leaveMsg(value);
				}
			}
		});
		this.btnPopLMsgCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin_LeaveMsg.isShowing()) {
					editContent.setText("");
					popWin_LeaveMsg.dismiss();
				}
			}
		});
		this.pop_report_inflater = LayoutInflater.from(this);
		View pop_report_view = pop_report_inflater.inflate(R.layout.popwin_reply_dialog, null);
		pop_report_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
		LinearLayout pop_report_ll_popwin_reply = (LinearLayout) pop_report_view
				.findViewById(R.id.del_reply_popwin_ll_popup);
		pop_report_ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2));
		this.txtSendTo = (TextView) pop_report_view.findViewById(R.id.txtSendTo);
		this.pop_btnSend = (Button) pop_report_view.findViewById(R.id.btn_send);
		this.pop_Cancel = (Button) pop_report_view.findViewById(R.id.pop_btn_cancel);
		this.imgInsertFace = (ImageView) pop_report_view.findViewById(R.id.img_insert_face);
		this.ImgInsertPhoto = (ImageView) pop_report_view.findViewById(R.id.img_insert_img);
		this.pop_report_editContent = (EditText) pop_report_view.findViewById(R.id.editTxt);
		popWin_Report = new PopupWindow(pop_report_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popWin_Report.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin_Report.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Report.setOutsideTouchable(true);
		popWin_Report.setFocusable(true);
		popWin_Report.setOnDismissListener(new poponDismissListener1());
		this.pop_btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reason is kept in reportReason, then the popup is closed and cleared before
				// the request starts.
				reportReason = pop_report_editContent.getText().toString().trim();
				if (TextUtils.isEmpty(reportReason)) {
					Toast.makeText(SchoolNoticeDetailActivity.this, "请输入举报原因！", Toast.LENGTH_SHORT).show();
				} else {
					if (popWin_Report.isShowing()) {
						popWin_Report.dismiss();
					}
					pop_report_editContent.setText("");
					OperateReport();
				}
			}
		});
		this.pop_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin_Report.isShowing()) {
					popWin_Report.dismiss();
				}
				pop_report_editContent.setText("");
			}
		});
		this.pop_sign_inflater = LayoutInflater.from(this);
		View pop_sign_view = pop_sign_inflater.inflate(R.layout.popwin_sign, null);
		pop_sign_view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
		LinearLayout pop_sign_ll_popwin_reply = (LinearLayout) pop_sign_view.findViewById(R.id.popwin_ll_popup);
		pop_sign_ll_popwin_reply.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2));
		this.pop_sign_btnSign=(Button) pop_sign_view.findViewById(R.id.pop_btn_sign);
		this.pop_sign_btnViewSign=(Button) pop_sign_view.findViewById(R.id.pop_btn_viewSign);
		this.pop_sign_Cancel=(Button) pop_sign_view.findViewById(R.id.pop_btn_cancel);
		ll_sign=(LinearLayout) pop_sign_view.findViewById(R.id.ll_sign);
		// For user types "1" and "5" the sign button is disabled and its bar hidden, so only
		// viewing the sign list stays available.
		if (userInfo.getUserType().equals("1") || userInfo.getUserType().equals("5")) {
			pop_sign_btnSign.setEnabled(false);
			ll_sign.setVisibility(View.GONE);
		} else {
			pop_sign_btnSign.setEnabled(true);
			ll_sign.setVisibility(View.VISIBLE);
		}
		popWin_Sign = new PopupWindow(pop_sign_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popWin_Sign.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin_Sign.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin_Sign.setOutsideTouchable(true);
		popWin_Sign.setFocusable(true);
		this.pop_sign_btnSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin_Sign.isShowing()) {
					popWin_Sign.dismiss();
				}
				if (isSign) {
					Toast.makeText(SchoolNoticeDetailActivity.this, "已签收过了！", Toast.LENGTH_SHORT).show();
				} else {
					isSignDialog();
				}
			}
		});
		this.pop_sign_btnViewSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin_Sign.isShowing()) {
					popWin_Sign.dismiss();
				}
				intent = new Intent(SchoolNoticeDetailActivity.this, SignStateActivity.class);
				intent.putExtra("s_id", noticeId);
				intent.putExtra("s_tag", SysSetAndRequestUrl.NOTICE_TAG);
				intent.putExtra("s_date", newsAddDate);
				intent.putExtra("s_author", newsPublisher);
				intent.putExtra("s_title", newsMainTitle);
				intent.putExtra("s_classId", "0");
				startActivity(intent);
			}
		});
		this.pop_sign_Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWin_Sign.isShowing()) {
					popWin_Sign.dismiss();
				}
			}
		});
		// The action rows stay disabled until the first load finishes; REQUEST_SUCCESS enables
		// them.
		isOperation("true");
		// Under the payment limit the rows and the sign button are disabled at once. isLimitUse
		// records whether REQUEST_SUCCESS must disable them again after it enables them.
		if (AliPayTools.isLimitUse(this)) {
			if(UserRight.isUserNeedToPay(userInfo.getUserType().trim(), true)){
				isLimitUse = true;
			}
			llCollection.setEnabled(false);
			llReport.setEnabled(false);
			llLeaveMsg.setEnabled(false);
			llUpVote.setEnabled(false);
			btnOperate.setEnabled(false);
		} else {
			isLimitUse = false;
		}
		// Guest limits are applied here and again after loading, since loading re-enables the
		// rows.
		if(isGuest){
			handler.sendEmptyMessage(LIMIT_GUEST);
		}
	}

	/**
	 * Asks for confirmation before the sign request; only the positive button calls sign().
	 */
	private void isSignDialog() {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_sign);
		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sign();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Sends an addSign request for this notice for the current user. Only the exact reply
	 * "success" counts as signed; anything else, including an empty reply after a network error,
	 * gives SIGN_FALSE.
	 */
	private void sign() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SchoolNoticeDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("replyId", noticeId);
					ClientKey.put("tags", SysSetAndRequestUrl.NOTICE_TAG);
					String classifyName = "Children";
					String action = "addSign";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Sign/SignYnSdjjy.ashx";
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
						handler.sendEmptyMessage(SIGN_SUCCESS);
					} else {
						handler.sendEmptyMessage(SIGN_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	/**
	 * Sends the same addSign request as sign() right after the notice is shown. It reports only
	 * success, through AUTOSIGN_SUCCESS, and failures are silent.
	 */
	private void readArticle() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SchoolNoticeDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("replyId", noticeId);
					ClientKey.put("tags", SysSetAndRequestUrl.NOTICE_TAG);
					String classifyName = "Children";
					String action = "addSign";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Sign/SignYnSdjjy.ashx";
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
						handler.sendEmptyMessage(AUTOSIGN_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	/**
	 * Chooses the preview by the attachment's type id. Type "4" plays as audio in place, type "3"
	 * opens VideoPreviewActivity and type "2" opens DisplayHwImgActivity. Other ids do nothing.
	 */
	private void previewHW(HomeWorkAttach_Entity temp) {
		String typeID = temp.getTypeId().trim();
		String content = temp.getLocalPath().trim();
		if (typeID.equals("4")) {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "无法获取MP3文件！", Toast.LENGTH_SHORT).show();
			} else {
				// The audio path must contain a dot and pass MediaUtils.isAudioCanPlay; otherwise
				// a toast explains why nothing plays. Playing from here does not set the
				// attachment's playing flag, unlike the adapter callback.
				if (content.contains(".")) {
					if (MediaUtils.isAudioCanPlay(content)) {
						playRecord(content);
					} else {
						Toast.makeText(this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "无效的音频文件！", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (typeID.equals("3")) {
			// Any running audio is stopped before another screen opens.
			stopPlay();
			this.intent = new Intent(SchoolNoticeDetailActivity.this, VideoPreviewActivity.class);
			this.intent.putExtra("video_url", content);
			startActivity(intent);
		} else if (typeID.equals("2")) {
			stopPlay();
			this.intent = new Intent(SchoolNoticeDetailActivity.this, DisplayHwImgActivity.class);
			this.intent.putExtra("imgURL", content);
			startActivity(intent);
		}
	}

	/**
	 * Stops and releases any earlier player first, so there is only ever one player. prepare() is
	 * blocking, so a slow source delays the main thread until it is ready.
	 */
	private void playRecord(String recFilePath) {
		try {
			stopPlay();
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					handler.sendEmptyMessage(STOP_PLAY);
				}
			});
			mPlayer.setDataSource(recFilePath);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the half-built player is released and STOP_PLAY clears the playing
			// flag in the list.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			handler.sendEmptyMessage(STOP_PLAY);
			Toast.makeText(this, "不能播放该音频文件！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs without harm when nothing is playing. Errors from stop() are only logged, so release
	 * and reset to null are skipped when stop() throws.
	 */
	private void stopPlay() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Injects a script that makes every image fill the page width and keep its aspect ratio.
	 */
	private void SetImageStyle() {
		contentWebView.loadUrl(
				"javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");
	}

	/**
	 * Injected once the page has finished. It calls the Java bridge once per image with that
	 * image's rendered width and height.
	 */
	private void getImgWH() {
		contentWebView.loadUrl(
				"javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  { window.imagelistner.getImageSize(objs[i].width,objs[i].height);  }})()");
	}

	/**
	 * Resizes every image whose rendered width equals the reported width. An empty or non-numeric
	 * width becomes 0, so only images that are 0 wide match.
	 */
	private void setImgNewSize(String width, String height) {
		int mWidth = 0;
		if (!TextUtils.isEmpty(width) && CheckTelNumber.isNumeric(width)) {
			mWidth = Integer.parseInt(width);
		}
		// For example, a width of "640" is over 200, so matching images are stretched to 100%. A
		// width of "150" sets matching images to "150px", which keeps small images at their own
		// size.
		if (mWidth > 200) {
			contentWebView.loadUrl(
					"javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){if(imgs[i].width == "
							+ mWidth + "){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}}})()");
		} else {
			contentWebView.loadUrl(
					"javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){if(imgs[i].width == "
							+ mWidth + "){imgs[i].style.width = '"
							+ width + "px';imgs[i].style.height = 'auto';}}})()");
		}
	}

	/**
	 * Reads the reply that OperateReport stored in resultList. "success" with "add" marks the
	 * notice as reported, and any other success operation marks it as not reported. The rows are
	 * enabled again in every case.
	 */
	private void ReportResult() {
		String operationStates = this.resultList.get(0).getOperationStates().trim();
		String witchOperation = this.resultList.get(0).getWitchOperation().trim();
		isOperation("false");
		if (operationStates.equals("success")) {
			if (witchOperation.equals("add")) {
				imgReport.setImageResource(R.drawable.icon_jb_yes);
				Toast.makeText(SchoolNoticeDetailActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
				isReportStatues = true;
			} else {
				imgReport.setImageResource(R.drawable.icon_jb_not);
				Toast.makeText(SchoolNoticeDetailActivity.this, "取消举报！", Toast.LENGTH_SHORT).show();
				isReportStatues = false;
			}
		} else {
			Toast.makeText(SchoolNoticeDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only the string "true" disables the four action rows; any other value enables them. The sign
	 * button is not affected.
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
	 * Same as ReportResult, but for the bookmark icon and isCollectedStatues.
	 */
	private void CollectionResult() {
		String operationStates = this.resultList.get(0).getOperationStates().trim();
		String witchOperation = this.resultList.get(0).getWitchOperation().trim();
		isOperation("false");
		if (operationStates.equals("success")) {
			if (witchOperation.equals("add")) {
				imgCollection.setImageResource(R.drawable.icon_sc_yes);
				Toast.makeText(SchoolNoticeDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				isCollectedStatues = true;
			} else {
				imgCollection.setImageResource(R.drawable.icon_sc_not);
				Toast.makeText(SchoolNoticeDetailActivity.this, "取消收藏！", Toast.LENGTH_SHORT).show();
				isCollectedStatues = false;
			}
		} else {
			Toast.makeText(SchoolNoticeDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * If the notice is already reported, a tap sends the cancel request at once without asking for
	 * a reason. Otherwise the tap toggles the reason popup, opening it together with the keyboard.
	 */
	private void witchReport() {
		if (this.isReportStatues) {
			OperateReport();
		} else {
			if (popWin_Report.isShowing()) {
				this.txtSendTo.setVisibility(View.GONE);
				popWin_Report.dismiss();
			} else {
				pop_report_editContent.setFocusable(true);
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(
						0, InputMethodManager.HIDE_NOT_ALWAYS);
				popWin_Report.showAtLocation(contentWebView, Gravity.BOTTOM, 0, 0);
				this.txtSendTo.setVisibility(View.VISIBLE);
				this.txtSendTo.setText("请输入举报原因");
			}
		}
	}

	/**
	 * Sends the current report flag under the key "isCollected", together with the reason and the
	 * publisher details. The reply's operation field then tells ReportResult whether a report was
	 * added or cancelled.
	 */
	private void OperateReport() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the main thread, so BEGIN_OPERATION disables the rows
				// before the request starts, which blocks a second tap while it runs.
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				String itemUrl = userInfo.getServerBaseURL() + "/Person/MyNotice/NoticeDetail.aspx?NoticeID=" + noticeId;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SchoolNoticeDetailActivity.this));
					if (isReportStatues) {
						ClientKey.put("isCollected", "true");
					} else {
						ClientKey.put("isCollected", "false");
					}
					ClientKey.put("newsId", noticeId);
					ClientKey.put("title", newsMainTitle);
					ClientKey.put("articleUrl", itemUrl);
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", userInfo.getLoginName());
					ClientKey.put("statusType", "notice");
					ClientKey.put("addUserCode", addUserCode);
					ClientKey.put("addUserName", newsPublisher);
					ClientKey.put("reportReason", reportReason);
					String classifyName = "Children";
					String action = "addCancelResport";
					String addCollectionUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Report/ReportInfo.ashx";
					result = NetUtils.PostDataToServer(addCollectionUrl, action, ClientKey,
							classifyName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// If parsing throws, the rows are enabled again directly, because
					// REPORT_RESULT is not sent and would otherwise never enable them.
					resultList = new ArrayList<OperationResultEntity>();
					resultList = Operation_Service.getOperationResult(result);
					handler.sendEmptyMessage(REPORT_RESULT);
				} catch (Exception ex) {
					ex.printStackTrace();
					isOperation("false");
					Toast.makeText(SchoolNoticeDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

	/**
	 * Works like OperateReport, but for bookmarks. The current isCollectedStatues value is sent,
	 * and CollectionResult reads the add or cancel answer.
	 */
	private void OperateCollection() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				String itemUrl = userInfo.getServerBaseURL() + "/Person/MyNotice/NoticeDetail.aspx?NoticeID=" + noticeId;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SchoolNoticeDetailActivity.this));
					if (isCollectedStatues) {
						ClientKey.put("isCollected", "true");
					} else {
						ClientKey.put("isCollected", "false");
					}
					ClientKey.put("title", newsMainTitle);
					ClientKey.put("articleUrl", itemUrl);
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", userInfo.getLoginName());
					ClientKey.put("statusType", "notice");
					ClientKey.put("description", "");
					ClientKey.put("type", "");
					String classifyName = "Children";
					String action = "addMyCollection";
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
					resultList = new ArrayList<OperationResultEntity>();
					resultList = Operation_Service.getOperationResult(result);
					handler.sendEmptyMessage(COLLECTION_RESULT);
				} catch (Exception ex) {
					ex.printStackTrace();
					isOperation("false");
					Toast.makeText(SchoolNoticeDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

	/**
	 * Posts a comment with the user's display name. An empty reply or "NONE_ACTION" goes to
	 * SERVER_ERROR, which closes the screen. "success" reloads the notice, and any other reply
	 * shows a failure toast.
	 */
	private void leaveMsg(final String content) {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SchoolNoticeDetailActivity.this));
					ClientKey.put("replyId", noticeId);
					ClientKey.put("title", newsMainTitle);
					ClientKey.put("content", content);
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", userInfo.getName());
					ClientKey.put("tags", "notice");
					String classifyName = "Children";
					String action = "addComments";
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
		};
		task.execute();
	}

	/**
	 * The back key sets the result before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets RESULT_CODE with a "result" extra, so the caller always gets this code when the screen
	 * closes through back handling.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		// 返回码，意图对象
		setResult(RESULT_CODE, intent);
		finish();
	}

	/**
	 * Routes taps from the four action rows. Liking is one-way: after a like, further taps do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCollection:
			OperateCollection();
			break;
		case R.id.llLeaveMsg:
			if (popWin_LeaveMsg.isShowing()) {
				popWin_LeaveMsg.dismiss();
			} else {
				// Focus is requested and the keyboard is toggled before the comment popup opens,
				// so typing can start at once.
				getEditFoucs(editContent);
				editContent.setFocusable(true);
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(
						0, InputMethodManager.HIDE_NOT_ALWAYS);
				popWin_LeaveMsg.showAtLocation(imgLeaveMsg, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.llReport:
			witchReport();
			break;
		case R.id.llUpVote:
			if (!this.isUpVoteStatus) {
				OperateUpVote();
			}
			break;
		}
	}

	/**
	 * Sends a like for this notice. Only the reply "success" updates the icon and count; every
	 * other reply shows a failure toast and enables the rows again.
	 */
	private void OperateUpVote() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(SchoolNoticeDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("articleId", noticeId);
					ClientKey.put("articleTitle", newsMainTitle);
					ClientKey.put("articleType", SysSetAndRequestUrl.NOTICE_TAG);
					String classifyName = "Children";
					String action = "upVoteArticle";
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
						handler.sendEmptyMessage(UPVOTE_SUCCESS);
					} else {
						handler.sendEmptyMessage(UPVOTE_FALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	/**
	 * Clears the report draft whenever the report popup closes, including after an outside touch.
	 */
	private class poponDismissListener1 implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			if (!popWin_Report.isShowing()) {
				pop_report_editContent.setText("");
			}
		}
	}

	/**
	 * Clears the comment draft whenever the comment popup closes.
	 */
	private class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			if (!popWin_LeaveMsg.isShowing()) {
				editContent.setText("");
			}
		}
	}

	/**
	 * After each page load it starts the image size pass through getImgWH; everything else is left
	 * to the default behaviour.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			getImgWH();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Passes progress straight through to the default behaviour.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Releases the media player and empties the shared static Bimp collections bmp and selected
	 * before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		stopPlay();
		if (Bimp.bmp.size() > 0) {
			Bimp.bmp.clear();
		}
		if (Bimp.selected.size() > 0) {
			Bimp.selected.clear();
		}
		super.onDestroy();
	}

	/**
	 * Making the field focusable in touch mode and requesting focus lets it receive keyboard input
	 * while the popup is showing.
	 */
	public static void getEditFoucs(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	/**
	 * Bridge object exposed to page JavaScript as imagelistner.
	 */
	public class JsInterface {
		private Context context;

		public JsInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void getImageSize(String width, String height) {
			Message msg = handler.obtainMessage();
			msg.what = SET_WEB_SIZE;
			msg.getData().putString("temp_width", width);
			msg.getData().putString("temp_height", height);
			handler.sendMessage(msg);
		}
	}
}
