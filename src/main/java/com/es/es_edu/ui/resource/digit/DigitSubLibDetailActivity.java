/*
 * Shows one question-bank item: it takes the item id and title from the launching intent, fetches
 * the item from the server, and renders the question and answer images in two WebViews. It also
 * lets the user add or cancel a collection entry. Every network call runs in an AsyncTask, and its
 * outcome is posted as a message code to the single handler, which is the only place the views
 * change after a load. The flag isCollectedStatues is read from the server at start-up and updated
 * after each successful add or cancel. Leaving through the back key or the back button destroys
 * both WebViews and returns result code 200 with "result" set to "success".
 */
package com.es.es_edu.ui.resource.digit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.OperationResultEntity;
import com.es.es_edu.entity.tiku.TkImg;
import com.es.es_edu.service.Operation_Service;
import com.es.es_edu.service.tiku.TikuService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 数字题库试题查看
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class DigitSubLibDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * webContent holds the question image and webAnswer the answer image; only webAnswer gets the
	 * JavaScript interface and the WebViewClient, so its page-finished callback drives the image
	 * scripts for both views.
	 */
	private WebView webContent, webAnswer;
	/**
	 * Loading overlay, made visible in initUI and hidden by the handler once the item load
	 * succeeds or fails.
	 */
	private RelativeLayout rlMash;
	private Button btnBack, btnAddCollect;
	private TextView txtTitle;
	private GetUserInfo userInfo = null;
	/**
	 * tkExamID is sent as QuestionID, resUrl or articleUrl depending on the request, so all three
	 * requests refer to the same item.
	 */
	private String tkExamID = "", tkExamTitle = "";
	private List<TkImg> tkImgList = null;
	private String content = "", answer = "";
	/**
	 * Message codes read from msg.what in handleMessage; each must keep a distinct value or two
	 * cases would collide in the switch.
	 */
	private final static int LOAD_EXAM_ERROR = 77;
	private final static int LOAD_WEB_DATA = 20;
	private final static int SERVER_ERROR = 30;
	private final static int ID_IS_NONE = 10;
	private final static int RESIZE_ANSWER = 33;
	private final static int NO_RIGHT = 40;
	private final static int RESIZE_CONTENT = 22;
	private final static int ENVEN_NO_RIGHT = 50;
	private InitExamAsyncTask initTask = null;
	private final static int BEGIN_OPERATION = 55;
	private final static int COLLECTION_RESULT = 66;
	private List<OperationResultEntity> resultList = null;
	private static final int GET_STATE_RESULT = 44;
	/**
	 * Sent to the server as the isCollected flag when toggling, then overwritten from the
	 * operation the server reports back.
	 */
	private boolean isCollectedStatues = false;
	private static final int RESULT_CODE = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_digit_sub_lib_detail);
		ExitApplication.getInstance().addActivity(this);

		tkExamID = this.getIntent().getStringExtra("tk_exam_id");
		tkExamTitle = this.getIntent().getStringExtra("tk_exam_title");
		// The message is only queued, so onCreate continues and starts its requests with the empty
		// id; the handler shows the toast and finishes once the main thread is free.
		if (TextUtils.isEmpty(tkExamID)) {
			handler.sendEmptyMessage(ID_IS_NONE);
		}
		Log.i("KKKK", "tkExamID:" + tkExamID);
		userInfo = new GetUserInfo(this);

		// initUI must come first because the callbacks of the later tasks touch the buttons,
		// overlay and WebViews it looks up.
		initUI();
		initData();
		initExam("");
		
	}

	/**
	 * 初始化题目信息
	 */
	private void initExam(String mIsSearch) {
		// Each call creates a fresh cached thread pool; the task is kept in initTask so onDestroy
		// can cancel it.
		initTask = new InitExamAsyncTask(mIsSearch);
		initTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		tkImgList = new ArrayList<TkImg>();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAddCollect = (Button) findViewById(R.id.btnAddCollect);
		rlMash = (RelativeLayout) findViewById(R.id.rlMash);
		webContent = (WebView) findViewById(R.id.webViewContent);
		webAnswer = (WebView) findViewById(R.id.webViewAnswer);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(tkExamTitle);
		rlMash.setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(this);
		btnAddCollect.setOnClickListener(this);

		webContent.getSettings().setJavaScriptEnabled(true);
		webContent.getSettings().setUseWideViewPort(false);
		webContent.getSettings().setLoadWithOverviewMode(true);
		webContent.getSettings().setLoadsImagesAutomatically(true);
		webContent.getSettings().setDefaultTextEncodingName("UTF-8");
		
		webAnswer.getSettings().setJavaScriptEnabled(true);
		webAnswer.getSettings().setUseWideViewPort(false);
		webAnswer.getSettings().setLoadWithOverviewMode(true);
		webAnswer.getSettings().setLoadsImagesAutomatically(true);
		webAnswer.getSettings().setDefaultTextEncodingName("UTF-8");
		webAnswer.addJavascriptInterface(new JsInterface(this), "imagelistner");
		
		webAnswer.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Stretches every image in the question page to full width with automatic height, which keeps
	 * the aspect ratio; it runs from onPageFinished of the answer view's client.
	 */
	private void SetImageStyle() {
		webContent.loadUrl("javascript:(function(){ "
				+ "var imgs = document.getElementsByTagName(\"img\");"
				+ "for(var i = 0; i<imgs.length; i++){"
				+ "imgs[i].style.width = '100%';" + "imgs[i].style.height = 'auto';" + "}" + "})()");
	}

	/**
	 * Makes each page report every image's width and height to the bridge object named
	 * "imagelistner": getCImageSize for the question page, getAImageSize for the answer page.
	 */
	private void getImgWH() {
		webContent.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  "
				+ "{ window.imagelistner.getCImageSize(objs[i].width,objs[i].height);  }})()");
		webAnswer.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  "
				+ "{ window.imagelistner.getAImageSize(objs[i].width,objs[i].height);  }})()");
	}

	private void setImgNewSize(String width, String height) {
		int mheight = Integer.parseInt(width) * 9 / 16;
		Log.i("BBBB", "reSize:" + width + "," + mheight);
		
		webAnswer.loadUrl("javascript:(function(){ "
				+ "var imgs = document.getElementsByTagName(\"img\");"
				+ "for(var i = 0; i<imgs.length; i++){"
				+ "imgs[i].style.width = '100%';" + "imgs[i].style.height = 'auto';" + "}" + "})()");

	}
	
	
	
	
	
	
	/**
	 * Both WebViews are stopped and destroyed before finish, and the result is set first so the
	 * caller receives code 200 with "result" = "success".
	 */
	private void finishThisActivity(){
		
		if (webAnswer != null) {
			webAnswer.clearView();
			webAnswer.stopLoading();
			webAnswer.destroy();
		}

		if (webContent != null) {
			webContent.clearView();
			webContent.stopLoading();
			webContent.destroy();
		}
		
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(RESULT_CODE, intent);

		finish();
	}
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is consumed here; auto-repeated presses fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finishThisActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finishThisActivity();
			break;
		case R.id.btnAddCollect:
			addToCollect();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Asks the server whether this item is already collected; only the exact body "true" marks it
	 * collected, while any other reply, including "" after a failed request, leaves the flag
	 * false.
	 */
	private void initData() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DigitSubLibDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("resUrl", tkExamID);
					String classifyName = "Children";
					String action = "getResStateDetail";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/Resources/VideoRes.ashx";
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
					// A null result would throw here; the catch swallows it and GET_STATE_RESULT
					// is then never sent, so the icon stays unchanged.
					if (result.equals("true")) {
						isCollectedStatues = true;
					}
					handler.sendEmptyMessage(GET_STATE_RESULT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void addToCollect() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				// Disables the button through BEGIN_OPERATION so repeated taps cannot start
				// overlapping requests; CollectionResult or the parse-failure branch enables it
				// again.
				handler.sendEmptyMessage(BEGIN_OPERATION);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(DigitSubLibDetailActivity.this));
					if (isCollectedStatues) {
						ClientKey.put("isCollected", "true");
					} else {
						ClientKey.put("isCollected", "false");
					}
					ClientKey.put("title", tkExamTitle);
					ClientKey.put("articleUrl", tkExamID);
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userName", userInfo.getName());
					ClientKey.put("statusType", "tiku");
					ClientKey.put("description", "");
					ClientKey.put("type", "");

					String classifyName = "Children";
					String action = "addMyCollection";
					String addCollectionUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx";

					result = NetUtils.PostDataToServer(addCollectionUrl, action,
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
					resultList = new ArrayList<OperationResultEntity>();
					// If parsing throws, no COLLECTION_RESULT is sent, so the catch re-enables the
					// button itself.
					resultList = Operation_Service.getOperationResult(result);
					handler.sendEmptyMessage(COLLECTION_RESULT);
				} catch (Exception ex) {
					ex.printStackTrace();
					isOperation("false");
				}
			}
		}.execute();
	}

	/**
	 * Reads only the first result entry. For example, states "success" with operation "add" shows
	 * the yes icon and sets the flag; "success" with any other operation shows the not icon and
	 * clears it; any other state only shows the failure toast.
	 */
	private void CollectionResult() {
		String operationStates = resultList.get(0).getOperationStates();
		String witchOperation = resultList.get(0).getWitchOperation();
		isOperation("false");
		if (operationStates.equals("success")) {
			if (witchOperation.equals("add")) {

				btnAddCollect.setBackgroundResource(R.drawable.icon_sc_yes);
				Toast.makeText(DigitSubLibDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT)
						.show();

				isCollectedStatues = true;
			} else {

				btnAddCollect.setBackgroundResource(R.drawable.icon_sc_not);

				Toast.makeText(DigitSubLibDetailActivity.this, "取消收藏！", Toast.LENGTH_SHORT)
						.show();

				isCollectedStatues = false;
			}
		} else {
			Toast.makeText(DigitSubLibDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onDestroy() {

		try {
			// A task that has already finished is left alone; cancel(true) interrupts the worker,
			// and a cancelled AsyncTask skips onPostExecute, so no load message reaches the
			// handler afterwards.
			if (null != initTask) {
				if (initTask.getStatus() != AsyncTask.Status.FINISHED) {
					initTask.cancel(true);
				}
			}
			initTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Only the exact string "true" disables the button; any other value enables it.
	 */
	private void isOperation(String flag) {
		if (flag.equals("true")) {
			btnAddCollect.setEnabled(false);
		} else {
			btnAddCollect.setEnabled(true);
		}
	}

	/**
	 * Loads the item itself; the parsed TkImg list is then rendered by the LOAD_WEB_DATA case.
	 */
	class InitExamAsyncTask extends AsyncTask<String, Integer, String> {
		private String mIsSearch;

		public InitExamAsyncTask(String mIsSearch) {
			this.mIsSearch = mIsSearch;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			try {
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(DigitSubLibDetailActivity.this));
				ClientKey.put("userId", userInfo.getId());
				ClientKey.put("QuestionID", tkExamID);

				String classifyName = "Children";
				String action = "getTkExamDetailInfo";
				String requestUrl = userInfo.getServerBaseURL()
						+ "/ESEduMobileURL/MyHomework/Tiku_1.ashx";
				result = NetUtils.PostDataToServer(requestUrl, action,
						ClientKey, classifyName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("KKKK", "result:" + result);
			super.onPostExecute(result);

			try {
				// An empty body, which includes a request that threw in doInBackground, and any
				// parse failure below both end in LOAD_EXAM_ERROR.
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(LOAD_EXAM_ERROR);
				} else {
					tkImgList = TikuService.getTikuImg(result);
					handler.sendEmptyMessage(LOAD_WEB_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(LOAD_EXAM_ERROR);
			}
		}
	}

	/**
	 * The handler is created during field initialisation on the main thread, so every message is
	 * handled on the UI thread, and that is why the background callbacks send codes here instead
	 * of touching views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_WEB_DATA:
				// Only the first TkImg is used. Its content and answer are image sources,
				// HTML-encoded so that a quote in the value cannot close the src attribute early.
				if (tkImgList != null && tkImgList.size() > 0) {
					content = tkImgList.get(0).getContent().toString().trim();
					answer = tkImgList.get(0).getAnswer().toString().trim();
					String tempContent = "<IMG src='" + TextUtils.htmlEncode(content) + "' />";
					String tempAnswer = "<IMG src='" + TextUtils.htmlEncode(answer) + "' />";
					
					webContent.loadDataWithBaseURL(null, tempContent, "text/html", "UTF-8", null);
					webAnswer.loadDataWithBaseURL(null, tempAnswer, "text/html", "UTF-8", null);
				} else {
					Toast.makeText(DigitSubLibDetailActivity.this,
							"无法获取该试题信息！", Toast.LENGTH_SHORT).show();
				}
				// The overlay is hidden in both branches, so an empty list still clears the
				// loading state.
				rlMash.setVisibility(View.GONE);

				break;
			case LOAD_EXAM_ERROR:

				Toast.makeText(DigitSubLibDetailActivity.this,
						"无法加载该试题！", Toast.LENGTH_SHORT).show();
				rlMash.setVisibility(View.GONE);
				break;
			case SERVER_ERROR:

				Toast.makeText(DigitSubLibDetailActivity.this,
						"服务器错误！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case NO_RIGHT:

				Toast.makeText(DigitSubLibDetailActivity.this,
						"对不起！你无该权限！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case ID_IS_NONE:

				Toast.makeText(DigitSubLibDetailActivity.this,
						"无法获取该试题信息！", Toast.LENGTH_SHORT).show();
				finish();
				break;

			// Sent from the JavaScript bridge when an answer image is wider than 200; it reapplies
			// the width-100%, auto-height style.
			case RESIZE_ANSWER:

				webAnswer.loadUrl("javascript:(function(){ "
						+ "var imgs = document.getElementsByTagName(\"img\");"
						+ "for(var i = 0; i<imgs.length; i++){"
						+ "imgs[i].style.width = '100%';"
						+ "imgs[i].style.height = 'auto';" + "}" + "})()");

				break;
			case RESIZE_CONTENT:

				webContent.loadUrl("javascript:(function(){ "
						+ "var imgs = document.getElementsByTagName(\"img\");"
						+ "for(var i = 0; i<imgs.length; i++){"
						+ "imgs[i].style.width = '100%';"
						+ "imgs[i].style.height = 'auto';" + "}" + "})()");
				break;
			case ENVEN_NO_RIGHT:

				Toast.makeText(DigitSubLibDetailActivity.this, "你尚未获取该权限，请写管理员联系！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case BEGIN_OPERATION:

				isOperation("true");
				break;
			case GET_STATE_RESULT:
				if (isCollectedStatues) {
					btnAddCollect.setBackgroundResource(R.drawable.icon_sc_yes);
				} else {
					btnAddCollect.setBackgroundResource(R.drawable.icon_sc_not);
				}
				break;
			case COLLECTION_RESULT:
				CollectionResult();
				break;
			default:
				break;
			}
			// Returning false lets Handler.handleMessage run as well after this callback.
			return false;
		}
	});

	/**
	 * @descrebe JS调用图片尺寸接口
	 * 
	 */
	public class JsInterface {
		private Context context;

		public JsInterface(Context context) {
			this.context = context;
		}

		/**
		 * Called from page JavaScript on a WebView background thread, so it only posts a message.
		 * For example, a width of "640" exceeds 200 and queues RESIZE_CONTENT, while "150" does
		 * nothing; a non-integer string throws NumberFormatException.
		 */
		@JavascriptInterface
		public void getCImageSize(String width, String height) {
			if (Integer.parseInt(width) > 200) {
				handler.sendEmptyMessage(RESIZE_CONTENT);
			}
		}

		/**
		 * Same width rule as above, but for answer images, and it queues RESIZE_ANSWER.
		 */
		@JavascriptInterface
		public void getAImageSize(String width, String height) {
			if (Integer.parseInt(width) > 200) {
				handler.sendEmptyMessage(RESIZE_ANSWER);
			}
		}
	}

	/**
	 * 内嵌网页逻辑处理
	 * 
	 */
	private class MyWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Runs only for the answer view because only it has this client, yet both scripts it calls
		 * also target the question view.
		 */
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			SetImageStyle();
			getImgWH();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The failing page is stopped and cleared, and LOAD_EXAM_ERROR shows the load-failure
			// toast and hides the overlay.
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.stopLoading();
			view.clearView();
			handler.sendEmptyMessage(LOAD_EXAM_ERROR);
		}
	}
}
