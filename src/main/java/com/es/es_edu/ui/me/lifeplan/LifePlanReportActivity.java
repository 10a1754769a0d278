/*
 * Shows a career-plan test report in a WebView. The report address comes straight from the
 * launching Intent's "reportUrl" extra; when that extra is empty, a "getTestResUrl" request to
 * CareerPlan.ashx supplies it instead. In both cases, message 300 on messageHandler copies
 * reportUrl into url and calls initWebView, which configures the view and loads the page.
 * ProgressChromeClient drives the loading overlay until progress reaches 100, and
 * ReportWebViewClient keeps link navigation inside the view and turns load errors into a busy
 * toast. onDestroy nulls webView, and the 300 handler checks for that before touching the view.
 */
package com.es.es_edu.ui.me.lifeplan;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import java.io.UnsupportedEncodingException;

import b3.TokenUtil;

import n5.ActivityCollector;
import n5.ApiRequest;

import o3.Logger;

import org.json.JSONObject;

import q2.UserSession;

/**
 * 职业分析报告界面
 * 
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled",
		"SimpleDateFormat", "SdCardPath" })
public class LifePlanReportActivity extends AppCompatActivity {
	private UserSession userSession; // 缓存的用户信息
	// Created and attached in initWebView, so it stays null until the first 300 message is
	// handled.
	private ProgressChromeClient chromeClient = null;
	private ValueCallback valueCallback = null;
	private RelativeLayout maskLayout;
	private TextView titleView;
	private TextView percentView;
	private WebView webView;
	private Button backButton; // 返回

	// The address actually passed to loadUrl; it is set from reportUrl only when message 300 is
	// handled.
	private String url = ""; // 测试结果URL
	// Read from the "sharedata" preferences in onCreate, defaulting to "" when the "student_id"
	// key is absent.
	private String studentId = ""; // 学生ID
	private long timeout = 10000;
	private String resId = ""; // 测试资源ID
	// Filled either from the Intent extra in onCreate or from the server response in
	// requestReportUrl, and read by the 300 handler.
	private String reportUrl = ""; // 测试结果URL

	// Bound to the looper of the thread that constructs the activity, so toasts and WebView work
	// run there, whatever thread the request callback uses. Returning false lets the Handler's own
	// handleMessage run after this callback.
	private Handler messageHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 404:// 服务器繁忙
				Toast.makeText(LifePlanReportActivity.this, "服务器繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 300:// 初始化WebView
				// onDestroy sets webView to null, so a response that arrives after the screen
				// closes is dropped here instead of loading into a destroyed view.
				if (webView == null) {// 界面已关闭
					break;
				}
				webView.requestFocus();
				url = reportUrl;
				try {
					// Round-trips the trimmed address through GBK. If the charset is unsupported,
					// the exception is logged and url keeps the untrimmed reportUrl.
					url = new String(url.trim().getBytes("GBK"), "GBK");// 解码
				} catch (UnsupportedEncodingException e) {
					Logger.error("", e.getLocalizedMessage());
				}
				initWebView();
				break;
			// Unlike 404, this code also closes the screen after the toast.
			case 400:
				Toast.makeText(LifePlanReportActivity.this, "服务器繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			return false;
		}
	});

	/***************************************************************************
	 * Description: 请求测试结果URL<br>
	 ***************************************************************************/
	private void requestReportUrl() {
		try {
			JSONObject info = new JSONObject();
			info.put("tokenKey", TokenUtil.getToken(this));// 添加TokenKey
			info.put("userId", userSession.getUserId());// 用户ID
			// The viewed student's ID is sent only when preferences held a non-empty value;
			// otherwise the server gets just the caller's userId.
			if (!TextUtils.isEmpty(studentId)) {
				info.put("mStudentId", studentId);// 被查看的用户ID
			}
			info.put("resId", resId);// 测试资源ID
			String serverUrl = userSession.getBaseUrl()
					+ "/ESEduMobileURL/MyZone/CareerPlan.ashx";
			ApiRequest request = new ApiRequest(serverUrl, "getTestResUrl",
					info, "Children");
			request.setCallback(new ApiRequest.ResponseCallback() {

				@Override
				public void onResponse(String result) {
					// An empty or null reply becomes the busy toast (404) and leaves the loading
					// overlay visible. Any other string is taken as the report address.
					if (TextUtils.isEmpty(result)) {
						messageHandler.sendEmptyMessage(404);
					} else {
						reportUrl = result;
						messageHandler.sendEmptyMessage(300);// 显示结果
					}
				}
			});
			request.execute();
		} catch (Exception exc) {
			Logger.error("", exc.getLocalizedMessage());
		}
	}

	/***************************************************************************
	 * Description: WebView设置
	 * <br>
	 ***************************************************************************/
	private void initWebView() {
		try {
			// File downloads are handed to whatever app handles ACTION_VIEW for that URI. When no
			// app matches, a toast is shown instead of the exception propagating.
			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String useragent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(LifePlanReportActivity.this, "无法打开该文件！", Toast.LENGTH_SHORT).show();
					}
				}

			});
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setLoadWithOverviewMode(true);
			// 保存表单数据
			webSettings.setSavePassword(true);
			webSettings.setSaveFormData(true);
			// 设置插件
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setGeolocationEnabled(true);// 启用地理定位
			webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");// 设置定位的数据库路径
			webSettings.setDomStorageEnabled(true);// 启用DOM存储
			// Must be set before loadUrl so the first progress callbacks reach the overlay.
			chromeClient = new ProgressChromeClient();// 设置进度条
			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(new ReportWebViewClient(
					LifePlanReportActivity.this));
			webView.loadUrl(url);
		} catch (Exception exc) {
			Logger.error("", exc.getLocalizedMessage());
		}
	}

	/***************************************************************************
	 * Description: Page Created<br>
	 ***************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_plan_report);

		// 1. 设置Activity可管理
		ActivityCollector.getInstance().addActivity(LifePlanReportActivity.this);
		// 2. 获取跳转参数
		resId = getIntent().getStringExtra("resId");
		reportUrl = getIntent().getStringExtra("reportUrl");
		// 3. 初始化用户缓存
		userSession = new UserSession(LifePlanReportActivity.this);
		// Read before the request below, because requestReportUrl includes studentId when it is
		// non-empty.
		SharedPreferences sharedPreferences = getSharedPreferences("sharedata",MODE_PRIVATE);
		studentId = sharedPreferences.getString("student_id", "");
		maskLayout = (RelativeLayout) findViewById(R.id.layoutMash);
		titleView = (TextView) findViewById(R.id.txt_title);
		percentView = (TextView) findViewById(R.id.txtPercent);
		webView = (WebView) findViewById(R.id.webView1);
		titleView.setText(R.string.life_pan_test_res);
		// 4. 返回按钮
		backButton = (Button) findViewById(R.id.activity_my_exam_btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 5. 如果是查看报告,直接显示报告，否则请求测试报告URL
		if (!TextUtils.isEmpty(reportUrl)) {
			messageHandler.sendEmptyMessage(300);
		} else {
			requestReportUrl();
		}
	}

	/***************************************************************************
	 * Description: Page Close<br>
	 ***************************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after stopping the load is what lets the 300 handler detect a closed
		// screen.
		if (webView != null) {
			webView.stopLoading();
			webView.clearView();
			webView = null;
		}
	}

	/***************************************************************************
	 * Description:确保WebView返回所有历史记录
	 ***************************************************************************/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history one page per fresh press. When there is no history,
		// or the key is held (repeat > 0), a back key finishes the activity and still falls
		// through to the superclass.
		if ((webView.canGoBack()) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			webView.goBack();
			return true;
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/***************************************************************************
	 * Description:处理WebView展示的进度条
	 ***************************************************************************/
	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int process) {
			super.onProgressChanged(view, process);
			// At 100 the overlay is hidden for good. Below that the text shows the value, e.g. 45
			// becomes "正在加载... 45%".
			if (process == 100) {
				maskLayout.setVisibility(View.GONE);
			} else {
				percentView.setText("正在加载... " + process + "%");
			}
		}

	}

	/***************************************************************************
	 * Description:WebView触发事件<br>
	 ***************************************************************************/
	private class ReportWebViewClient extends WebViewClient {
		private Context context = null;

		public ReportWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("DDDD", "onPageFinished");
			// After each page finishes, runs script that passes the document's html innerHTML,
			// wrapped in head tags, to showSource on the page's window.local_obj.
			view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
					+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			super.onPageFinished(view, url);
			int height = view.getContentHeight();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops and blanks the view before posting the busy toast, so a partly loaded error
			// page is not left visible.
			view.stopLoading();
			view.clearView();
			messageHandler.sendEmptyMessage(404);
			Log.i("KKKK", "error code:" + errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true tells the system the
			// navigation was handled here rather than in an external browser.
			view.loadUrl(url);
			return true;
		}

	}

}
