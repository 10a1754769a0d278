/*
 * Shows one homework's title plus its content, method and answer sections, fetched from the server
 * by the id passed in the "s_id" extra. onCreate runs initUI, which reads the id and wires three
 * WebViews and three grids, then initData, which posts the request on a background task and parses
 * the reply into per-section lists on the UI thread. Every screen update goes through the handler:
 * homework tagged "tk" shows the first attachment of each section as an image in its WebView,
 * other homework fills the grids, and both paths then fill the text views. When a WebView page
 * finishes, injected scripts report image widths back through JsInterface, which posts resize
 * messages. The single mPlayer field holds the audio player and is released before any new
 * playback, navigation or finish.
 */
package com.es.es_edu.ui.myhomework.corrent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ShowHWAttachAdapter;
import com.es.es_edu.customview.FullGridView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.DisplayHwImgActivity;
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * JavaScript is turned on in all three WebViews because the resize scripts and the "imagelistner"
 * bridge both depend on it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ViewRighAswActivity extends Activity {
	private LinearLayout llayoutContent, llayoutMethod, llayoutAnswer;
	private TextView txtTitle, txtContent, txtMethod, txtAnswer;
	private FullGridView gridContent, gridMethod, gridAnswer;
	private ShowHWAttachAdapter contentAdapter, methodAdapter, answerAdapter;
	private GetUserInfo userInfo;
	private WebView webContent, webMethod, webAnswer;
	private Button btnBack;
	private String hwID = "";
	/**
	 * These start empty so handler cases that run before the reply arrives see empty lists rather
	 * than null; onPostExecute replaces each one with the parsed lists.
	 */
	private List<HomeWork_Entity> hwInfoList = new ArrayList<HomeWork_Entity>();
	private List<HomeWorkAttach_Entity> hwContentList = new ArrayList<HomeWorkAttach_Entity>();
	private List<HomeWorkAttach_Entity> hwMethodList = new ArrayList<HomeWorkAttach_Entity>();
	private List<HomeWorkAttach_Entity> hwAnswerList = new ArrayList<HomeWorkAttach_Entity>();
	/**
	 * The Ctxt/Mtxt/Atxt lists hold the text entries for content, method and answer; only the
	 * first entry with type id "1" in each is displayed.
	 */
	private List<HomeWorkAttach_Entity> hwCtxtList = new ArrayList<HomeWorkAttach_Entity>();
	private List<HomeWorkAttach_Entity> hwMtxtList = new ArrayList<HomeWorkAttach_Entity>();
	private List<HomeWorkAttach_Entity> hwAtxtList = new ArrayList<HomeWorkAttach_Entity>();
	private static final String CONTENT_TAG = "content";
	private static final String METHOD_TAG = "method";
	private static final String ANSWER_TAG = "answer";
	private Intent intent = null;
	private MediaPlayer mPlayer = null;// 播放器
	public static final String TYPE_TAG = "type_tag";
	/**
	 * Distinct msg.what codes for the handler; JsInterface posts the three RESIZE codes and
	 * initData posts the others.
	 */
	private static final int HWID_IS_NONE = 10;
	private static final int STOP_PLAY = 20;
	private static final int LOAD_TK_DATA = 30;
	private static final int LOAD_TXT_DATA = 55;
	private static final int RESIZE_CONTENT = 22;
	private static final int RESIZE_METHOD = 44;
	private static final int RESIZE_ANSWER = 33;

	/**
	 * The handler is built while the Activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread; JsInterface callbacks arrive on a WebView thread and must post here
	 * rather than touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HWID_IS_NONE:
				Toast.makeText(ViewRighAswActivity.this, "无法获取该作业信息！", Toast.LENGTH_SHORT).show();
				finishThisActivity();
				break;
			case STOP_PLAY:
				stopPlay();
				break;
			case RESIZE_CONTENT:
				// Sets every img to the full WebView width with height auto, so aspect ratio is
				// kept; e.g. a 600x300 image in a 360-wide view becomes 360x180.
				webContent.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");"
						+ "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';"
						+ "imgs[i].style.height = 'auto';}})()");
				break;
			case RESIZE_METHOD:
				webMethod.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");"
						+ "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';"
						+ "imgs[i].style.height = 'auto';}})()");
				break;
			case RESIZE_ANSWER:
				webAnswer.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");"
						+ "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';"
						+ "imgs[i].style.height = 'auto';}})()");
				break;
			// Only the first attachment of each list is shown, and its content is used as the
			// image source; htmlEncode keeps a quote in the URL from closing the src attribute.
			// With a null base URL, only absolute sources resolve.
			case LOAD_TK_DATA:
				if (hwContentList != null && hwContentList.size() > 0) {
					String temp_content = hwContentList.get(0).getContent().toString().trim();
					String ctempImg = "<img src='" + TextUtils.htmlEncode(temp_content) + "' />";
					webContent.loadDataWithBaseURL(null, ctempImg, "text/html", "UTF-8", null);
				}
				if (hwMethodList != null && hwMethodList.size() > 0) {
					String temp_method = hwMethodList.get(0).getContent().toString().trim();
					String mtempImg = "<img src='" + TextUtils.htmlEncode(temp_method) + "' />";
					webMethod.loadDataWithBaseURL(null, mtempImg, "text/html", "UTF-8", null);
				}
				if (hwAnswerList != null && hwAnswerList.size() > 0) {
					String temp_answer = hwAnswerList.get(0).getContent().toString().trim();
					String atempImg = "<img src='" + TextUtils.htmlEncode(temp_answer) + "' />";
					webAnswer.loadDataWithBaseURL(null, atempImg, "text/html", "UTF-8", null);
				}
				// Only the method section is hidden when empty; content and answer stay visible,
				// and a null list leaves the method section shown.
				if (hwMethodList != null && hwMethodList.size() == 0) {
					llayoutMethod.setVisibility(View.GONE);
				}
				break;
			// For each section the first entry whose type id is "1" is rendered as HTML, with
			// images fetched through TextTool.imageGetter; later type-1 entries are ignored, and
			// with none the text view keeps its layout text.
			case LOAD_TXT_DATA:
				for (int i = 0; i < hwCtxtList.size(); i++) {
					if (hwCtxtList.get(i).getTypeId().toString().trim().equals("1")) {
						txtContent.setText(Html.fromHtml(hwCtxtList.get(i).getContent().toString(),
								TextTool.imageGetter, null));
						break;
					}
				}
				for (int i = 0; i < hwMtxtList.size(); i++) {
					if (hwMtxtList.get(i).getTypeId().toString().trim().equals("1")) {
						txtMethod.setText(Html.fromHtml(hwMtxtList.get(i).getContent().toString(), TextTool.imageGetter,
								null));
						break;
					}
				}
				for (int i = 0; i < hwAtxtList.size(); i++) {
					if (hwAtxtList.get(i).getTypeId().toString().trim().equals("1")) {
						txtAnswer.setText(Html.fromHtml(hwAtxtList.get(i).getContent().toString(), TextTool.imageGetter,
								null));
						break;
					}
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_righ_asw);
		ExitApplication.getInstance().addActivity(this);
		initUI();
		initData();
	}

	private void initUI() {
		userInfo = new GetUserInfo(this);
		// A missing id queues HWID_IS_NONE, but setup continues and initData still runs; the toast
		// and finish happen only after onCreate returns and the queued message is handled.
		hwID = this.getIntent().getStringExtra("s_id");
		if (TextUtils.isEmpty(hwID)) {
			handler.sendEmptyMessage(HWID_IS_NONE);
		}
		btnBack = (Button) findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtContent = (TextView) findViewById(R.id.txtContent);
		txtMethod = (TextView) findViewById(R.id.txtMethod);
		txtAnswer = (TextView) findViewById(R.id.txtAnswer);
		llayoutContent = (LinearLayout) findViewById(R.id.llayoutContent);
		llayoutMethod = (LinearLayout) findViewById(R.id.llayoutMethod);
		llayoutAnswer = (LinearLayout) findViewById(R.id.llayoutAnswer);
		webContent = (WebView) findViewById(R.id.webContent);
		webMethod = (WebView) findViewById(R.id.webMethod);
		webAnswer = (WebView) findViewById(R.id.webAnswer);
		gridContent = (FullGridView) findViewById(R.id.gridViewContent);
		gridMethod = (FullGridView) findViewById(R.id.gridViewMethod);
		gridAnswer = (FullGridView) findViewById(R.id.gridViewAnswer);
		// 设置webView客户端
		webContent.getSettings().setJavaScriptEnabled(true);
		webContent.getSettings().setUseWideViewPort(false);
		webContent.getSettings().setLoadWithOverviewMode(true);
		webContent.getSettings().setLoadsImagesAutomatically(true);
		webContent.getSettings().setDefaultTextEncodingName("UTF-8");
		// The bridge name must match window.imagelistner in getImgWH; each WebView gets its own
		// JsInterface, but all of them post to the same handler.
		webContent.addJavascriptInterface(new JsInterface(ViewRighAswActivity.this), "imagelistner");
		webContent.setWebViewClient(new MyWebViewClient());

		webMethod.getSettings().setJavaScriptEnabled(true);
		webMethod.getSettings().setUseWideViewPort(false);
		webMethod.getSettings().setLoadWithOverviewMode(true);
		webMethod.getSettings().setLoadsImagesAutomatically(true);
		webMethod.getSettings().setDefaultTextEncodingName("UTF-8");
		webMethod.addJavascriptInterface(new JsInterface(ViewRighAswActivity.this), "imagelistner");
		webMethod.setWebViewClient(new MyWebViewClient());

		webAnswer.getSettings().setJavaScriptEnabled(true);
		webAnswer.getSettings().setUseWideViewPort(false);
		webAnswer.getSettings().setLoadWithOverviewMode(true);
		webAnswer.getSettings().setLoadsImagesAutomatically(true);
		webAnswer.getSettings().setDefaultTextEncodingName("UTF-8");
		webAnswer.addJavascriptInterface(new JsInterface(ViewRighAswActivity.this), "imagelistner");
		webAnswer.setWebViewClient(new MyWebViewClient());

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		gridContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each grid passes its section tag and the clicked attachment to previewHW.
				previewHW(CONTENT_TAG, (HomeWorkAttach_Entity) parent.getItemAtPosition(position));
			}
		});
		gridMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				previewHW(METHOD_TAG, (HomeWorkAttach_Entity) parent.getItemAtPosition(position));
			}
		});
		gridAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				previewHW(ANSWER_TAG, (HomeWorkAttach_Entity) parent.getItemAtPosition(position));
			}
		});
	}

	/**
	 * The attachment type id picks the action: "4" plays audio in place, "3" opens
	 * VideoPreviewActivity with "video_url", "2" opens DisplayHwImgActivity with "imgURL", and any
	 * other id does nothing. The video and image paths stop audio before leaving; the audio path
	 * stops it inside playRecord.
	 */
	private void previewHW(String tag, HomeWorkAttach_Entity temp) {
		String typeID = temp.getTypeId().toString().trim();
		String content = temp.getContent().toString().trim();
		// An empty audio path only shows a toast and leaves any current playback running.
		if (typeID.equals("4")) {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "无法获取MP3文件！", Toast.LENGTH_SHORT).show();
			} else {
				if ("net_type".equals("local_type")) {
					File mp3File = new File(content);
					if (!mp3File.exists()) {
						Toast.makeText(this, "无法获取MP3文件！请重新录制！", Toast.LENGTH_SHORT).show();
					} else {
						playRecord(content);
					}
				} else {
					playRecord(content);
				}

			}
		} else if (typeID.equals("3")) {
			stopPlay();
			intent = new Intent(ViewRighAswActivity.this, VideoPreviewActivity.class);
			intent.putExtra("video_url", content);
			startActivity(intent);
		} else if (typeID.equals("2")) {
			stopPlay();
			intent = new Intent(ViewRighAswActivity.this, DisplayHwImgActivity.class);
			intent.putExtra("imgURL", content);
			startActivity(intent);
		}
	}

	/**
	 * prepareAsync() returns at once, and playback starts once the source is ready. Any failure
	 * is printed and nothing plays.
	 */
	private void playRecord(String recFilePath) {
		try {
			// 播放录音
			stopPlay();
			// stopPlay runs first so only one player exists at a time and the previous one is
			// released before the field is overwritten.
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion releases the player through the handler, which leaves mPlayer
					// null so the next audio click builds a fresh player.
					handler.sendEmptyMessage(STOP_PLAY);
				}
			});
			mPlayer.setDataSource(recFilePath);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	/**
	 * Does nothing when mPlayer is null, so callers invoke it before every navigation without
	 * checking first.
	 */
	private void stopPlay() {
		try {
			if (mPlayer != null) {
				// 如果播放器不为空的话,就销毁播放器.
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A player still preparing cannot be stopped, but is released all the same.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	private void finishThisActivity() {
		stopPlay();
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		// Result code 200 with "result"="success" is set on every exit, including the HWID_IS_NONE
		// path.
		setResult(200, intent);
		this.finish();
	}

	/**
	 * Back goes through finishThisActivity so playback stops and the result is set before
	 * finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return false;
	}

	/**
	 * The request runs off the UI thread; onPostExecute parses the reply on the UI thread, then
	 * hands display work to the handler.
	 */
	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// The body carries the token key, the user's id, login name and type, and the
					// homework id; NetUtils posts it with the action name and the "Children"
					// classify name.
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ViewRighAswActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("homeWorkID", hwID);
					String classifyName = "Children";
					String action = "getHWDetailtAllInfo";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/Main_HomeWork.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("AAAA", "result:" + result);
				try {
					// An empty reply or "NONE_ACTION" shows the error toast and closes the screen.
					if (TextUtils.isEmpty(result) || result.equals("NONE_ACTION")) {
						handler.sendEmptyMessage(HWID_IS_NONE);
					} else {
						hwInfoList = new ArrayList<HomeWork_Entity>();
						hwContentList = new ArrayList<HomeWorkAttach_Entity>();
						hwMethodList = new ArrayList<HomeWorkAttach_Entity>();
						hwAnswerList = new ArrayList<HomeWorkAttach_Entity>();
						hwInfoList = Main_HomeWorkService.getHomeWorkDetailInfo(result);
						hwContentList = Main_HomeWorkService.getHomeWorkContentInfo(result);
						hwMethodList = Main_HomeWorkService.getHomeWorkMethodInfo(result);
						hwAnswerList = Main_HomeWorkService.getHomeWorkAnswerInfo(result);
						hwCtxtList = Main_HomeWorkService.getHWTxtContentInfo(result);
						hwMtxtList = Main_HomeWorkService.getHWTxtMethodInfo(result);
						hwAtxtList = Main_HomeWorkService.getHWTxtAnswerInfo(result);
						// Title and type tag come from the first detail entry; an empty detail
						// list throws here, the catch below logs it, and no sections are loaded.
						String temp_title = hwInfoList.get(0).getTitle().toString().trim();
						txtTitle.setText(Html.fromHtml(temp_title, TextTool.imageGetter, null));
						String tempTag = hwInfoList.get(0).getTypeTag().toString().trim();
						// "tk" homework is shown through the WebViews; any other tag binds the
						// three lists to grid adapters instead.
						if (!TextUtils.isEmpty(tempTag) && tempTag.equals("tk")) {
							handler.sendEmptyMessage(LOAD_TK_DATA);
						} else {
							contentAdapter = new ShowHWAttachAdapter(ViewRighAswActivity.this, hwContentList);
							methodAdapter = new ShowHWAttachAdapter(ViewRighAswActivity.this, hwMethodList);
							answerAdapter = new ShowHWAttachAdapter(ViewRighAswActivity.this, hwAnswerList);
							gridContent.setAdapter(contentAdapter);
							gridMethod.setAdapter(methodAdapter);
							gridAnswer.setAdapter(answerAdapter);
						}
						// Text sections are loaded for both kinds of homework, after the
						// attachment message has been queued.
						handler.sendEmptyMessage(LOAD_TXT_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	// 对图片进行重置大小，宽度就是手机屏幕宽度，高度根据宽度比便自动缩放
	private void SetImageStyle() {
		webContent.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");"
				+ "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';" + "imgs[i].style.height = 'auto';}"
				+ "})()");
	}

	// js通信接口
	private void getImgWH() {
		webContent
				.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++) " + " { "
						+ "window.imagelistner.getCImageSize(objs[i].width,objs[i].height); " + " }" + "})()");
		webAnswer
				.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++) " + " { "
						+ "window.imagelistner.getAImageSize(objs[i].width,objs[i].height); " + " }" + "})()");
		webMethod
				.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++) " + " { "
						+ "window.imagelistner.getMImageSize(objs[i].width,objs[i].height); " + " }" + "})()");
	}

	@Override
	protected void onDestroy() {
		// Releases the player so audio doesn't outlive the screen.
		stopPlay();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is not read, so hwID and the loaded homework stay as they were.
		super.onNewIntent(intent);
	}

	/**
	 * Each method resizes only its own section, and only when a reported width is above 230: a
	 * 480-wide image posts the resize, while a 200-wide one stays at natural size. A width string
	 * that isn't an integer makes parseInt throw inside the callback.
	 */
	public class JsInterface {
		private Context context;

		public JsInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void getCImageSize(String width, String height) {
			Log.i("BBBB", "c_width:" + width);
			Log.i("BBBB", "c_height:" + height);
			if (Integer.parseInt(width) > 230) {
				handler.sendEmptyMessage(RESIZE_CONTENT);
			}
		}

		@JavascriptInterface
		public void getMImageSize(String width, String height) {
			Log.i("BBBB", "m_width:" + width);
			Log.i("BBBB", "m_height:" + height);
			if (Integer.parseInt(width) > 230) {
				handler.sendEmptyMessage(RESIZE_METHOD);
			}
		}

		@JavascriptInterface
		public void getAImageSize(String width, String height) {
			Log.i("BBBB", "a_width:" + width);
			Log.i("BBBB", "a_height:" + height);
			if (Integer.parseInt(width) > 230) {
				handler.sendEmptyMessage(RESIZE_ANSWER);
			}
		}

	}

	// 内部类
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Every WebView uses this client type, so each page finish runs the content resize and
		 * then re-probes image sizes in all three views.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// 重置图片大小
			SetImageStyle();
			// 获取图片宽高
			getImgWH();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// JavaScript is re-enabled before the page's own scripts run, so the bridge calls
			// injected later still work.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
}
