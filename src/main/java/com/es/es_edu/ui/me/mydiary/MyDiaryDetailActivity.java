/*
 * Shows one diary entry: the title and date go in text views and the HTML body goes in a WebView.
 * When the page finishes loading, injected scripts set every image to full width and then report
 * each image's size through a JavaScript bridge, which only logs the sizes. The edit button opens
 * EditMyDiaryActivity with request code 1. If the editor comes back with RESULT_CODE and
 * "seccess", this screen finishes with the same result to pass the refresh signal on to its own
 * caller. The back button and back key also leave through finishThisActivity.
 */
package com.es.es_edu.ui.me.mydiary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

/**
 * Silences the lint warning for setJavaScriptEnabled; JavaScript is needed for the scripts
 * injected after the page loads.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyDiaryDetailActivity extends Activity {
	// 标志：用于控制返回该Activity的上一Activity（即主窗体）进行刷新
	public final static int RESULT_CODE = 200;

	private TextView txtTitle, txtAddDate;
	private Button btnBack, btnEdit;
	private WebView webContent;
	private MyWebChromeClient xwebchromeclient = null;
	/**
	 * All four come from intent extras. Content is an HTML fragment, and id, title and content are
	 * forwarded unchanged to the editor.
	 */
	private String diaryId, diaryTitle, diaryAddDate, diaryContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_diary_detail);
		ExitApplication.getInstance().addActivity(this);

		initUI();
	}

	private void initUI() {
		// 接收传递过来的值
		this.diaryId = getIntent().getStringExtra("diaryId");
		this.diaryTitle = getIntent().getStringExtra("diaryTitle");
		this.diaryAddDate = getIntent().getStringExtra("diaryAddDate");
		this.diaryContent = getIntent().getStringExtra("diaryContent");

		// 获取控件实例
		this.txtTitle = (TextView) findViewById(R.id.txtView_title);
		this.txtAddDate = (TextView) findViewById(R.id.txtView_addDate);
		this.btnBack = (Button) findViewById(R.id.btnBack);
		this.btnEdit = (Button) findViewById(R.id.btnEdit);

		this.webContent = (WebView) findViewById(R.id.webContent);

		// 设置控件显示的值
		this.txtTitle.setText(diaryTitle);
		// The date string is shown exactly as received after a fixed label, with no parsing or
		// formatting.
		this.txtAddDate.setText("\u65f6\u95f4\uff1a" + diaryAddDate);

		// 设置监听
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back also reports RESULT_CODE, so the caller refreshes even when nothing was
				// edited.
				finishThisActivity();
			}
		});

		this.btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request code 1 used here is the only one onActivityResult acts on.
				Intent intent = new Intent(MyDiaryDetailActivity.this,
						EditMyDiaryActivity.class);
				intent.putExtra("diaryId", diaryId);
				intent.putExtra("diaryTitle", diaryTitle);
				intent.putExtra("diaryContent", diaryContent);
				// 使用startActivityForResult：返回上一页面时通知主窗体进行刷新
				startActivityForResult(intent, 1);
			}
		});

		// ***********************WebView*************************
		this.webContent.getSettings().setJavaScriptEnabled(true);// 支持js
		// With the wide viewport off and overview mode on, the page is laid out and scaled to the
		// WebView's width.
		this.webContent.getSettings().setUseWideViewPort(false);
		this.webContent.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		this.webContent.getSettings().setLoadsImagesAutomatically(true);// 支持自动加载图片
		this.webContent.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认编码格式
		// The name "imagelistner" must match window.imagelistner in the script that getImgWH
		// injects, or the calls from the page find no object.
		this.webContent.addJavascriptInterface(new JsInterface(this),
				"imagelistner");// js绑定java方法，用于回传图片尺寸
		this.webContent.setWebViewClient(new MyWebViewClient());// 对页面的操作
		// WebChromeClient主要辅助WebView处理Javascript的对话框，网站图标，网站标题，加载进度等
		xwebchromeclient = new MyWebChromeClient();
		this.webContent.setWebChromeClient(xwebchromeclient);

		this.webContent.setWebViewClient(new MyWebViewClient());

		Log.i("ZZZZ", diaryContent);

		// 直接以HTML片段的形式显示服务器端传回的内容
		webContent.loadDataWithBaseURL(null, diaryContent, "text/html",
				"UTF-8", null);

		// ***********************WebView*************************
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The screen closes only for request 1 with RESULT_CODE and "seccess". A cancel result
		// from the editor's back key leaves it open, still showing the pre-edit content.
		if (requestCode == 1) {
			if (resultCode == RESULT_CODE) {
				// 从下一Activity中获取数据
				Bundle extras = data.getExtras();
				String state = extras.getString("result");
				if (state.equals("seccess")) {
					// 当点击保存按钮，之后会返回到本窗体，并调用自己的返回事件
					finishThisActivity();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key event, held repeats included, calls finishThisActivity and is then also
		// passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets code 200 with "seccess", the same pair that this class's onActivityResult checks, so
	 * the calling screen can treat it the same way.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}

	// ***********************WebView*************************
	// 动态改变WebView中图片大小
	private void SetImageStyle() {
		// 遍历所有的img节点，将宽度设为100%，高度自适应
		webContent
				.loadUrl("javascript:(function(){ var imgs = document.getElementsByTagName(\"img\");for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}})()");
	}

	// 将每张图片的宽高回传给本地java接口
	private void getImgWH() {
		// For each img element, the script calls getImageSize on the bridge object with the
		// element's current width and height.
		webContent
				.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  { window.imagelistner.getImageSize(objs[i].width,objs[i].height);  }})()");
	}

	public class JsInterface {
		private Context context;

		public JsInterface(Context context) {
			this.context = context;
		}

		// 本地java方法
		@JavascriptInterface
		public void getImageSize(String width, String height) {
			// The reported sizes are only logged; nothing in this class resizes or stores anything
			// based on them.
			Log.i("BBBB", "width:" + width);
			Log.i("BBBB", "height:" + height);
		}
	}

	/**
	 * 监听 ，对页面的HTML操作
	 * 
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);

		}

		/**
		 * 页面加载完成
		 * 
		 * @param view
		 *            The WebView that is initiating the callback.
		 * @param url
		 *            The url of the page.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// The resize script runs before the size script, so the sizes reported are read after
			// the full-width style was applied.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);

			// 动态改变图片大小
			SetImageStyle();
			// 获取webview中img标签的图片大小
			getImgWH();
		}

		/**
		 * 页面开始加载
		 * 
		 * @param view
		 *            The WebView that is initiating the callback.
		 * @param url
		 *            The url to be loaded.
		 * @param favicon
		 *            The favicon for this page if it already exists in the
		 *            database.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// JavaScript is switched on again before each load starts, alongside the setting made
			// in initUI.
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
	 * 
	 * 对WebChromeClient事件进行相关的监听
	 * 
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved; on recreation onCreate reads the same intent extras and rebuilds
		// the view from them.
		super.onSaveInstanceState(outState);
	}

	// 允许访问geolocation API
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		callback.invoke(origin, true, false);
	}

	// ***********************WebView*************************
}
