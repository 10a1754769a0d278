/*
 * Base screen for school-server pages shown in a WebView. onCreate fills the title bar from
 * getPageTitle, then asks the subclass for getPageUrl, which is usually built with serverPage to
 * add the user's tokenKey and userId. An empty address ends the screen before any web settings are
 * applied. Before loading, the app's saved session cookie is set for that address so the page
 * shares the login of the app's own requests. Links keep loading in the same WebView, downloads go
 * to another app, progress shows in the title bar, and the back key walks the page history before
 * closing.
 */
package com.es.es_edu.ui.webpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.session.SaveSession;
import com.es.es_edu.utils.ExitApplication;

/**
 * A page of the school server shown in a WebView: title bar with back, load progress, and the
 * session cookie of the app's own requests (SaveSession.cookiestr). Subclasses give the title and
 * the address; an empty address closes the screen.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class WebPageActivity extends Activity {

	/**
	 * Created in onCreate before getPageUrl is called, so subclasses can rely on it inside
	 * getPageUrl and serverPage.
	 */
	protected GetUserInfo userInfo;
	protected WebView webView;
	private TextView txtPercent;

	/** Page title shown in the title bar. */
	protected abstract String getPageTitle();

	/** Full address of the page, or "" when there is none. */
	protected abstract String getPageUrl();

	/** Server address + path + the caller's tokenKey and userId, with more query text if given. */
	protected String serverPage(String path, String query) {
		// A null token becomes an empty tokenKey value rather than the text "null".
		String tokenKey = CreateLoginInfo.GetTokenKey(this);
		// Each value is URI-encoded: base, path "/A.aspx", token "t1", id "7" and query "x=1" give
		// base + "/A.aspx?tokenKey=t1&userId=7&x=1". The query is appended as given, so callers
		// encode their own values.
		String url = userInfo.getServerBaseURL() + path + "?tokenKey="
				+ Uri.encode(tokenKey == null ? "" : tokenKey) + "&userId="
				+ Uri.encode(userInfo.getId());
		if (!TextUtils.isEmpty(query)) {
			url += "&" + query;
		}
		return url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtPercent = (TextView) findViewById(R.id.txtPercent);
		webView = (WebView) findViewById(R.id.webView);
		// getPageTitle runs before getPageUrl, and both run inside onCreate, so neither can depend
		// on state set later.
		txtTitle.setText(getPageTitle());
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String url = getPageUrl();
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "地址无效！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		if (!TextUtils.isEmpty(SaveSession.cookiestr)) {
			// Set against the starting address before loadUrl, so the first request already
			// carries the session.
			CookieManager.getInstance().setCookie(url, SaveSession.cookiestr);
		}
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				try {
					// The download address goes to whatever app handles ACTION_VIEW; when none
					// does, the caught exception shows a toast instead of ending the screen.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(WebPageActivity.this, "无法打开该文件！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link in this WebView and returning true keeps navigation inside
				// the app rather than opening a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(WebPageActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the text hides; the next page load shows it again with its own percent.
				if (newProgress >= 100) {
					txtPercent.setVisibility(View.GONE);
				} else {
					txtPercent.setVisibility(View.VISIBLE);
					txtPercent.setText("正在加载... " + newProgress + "%");
				}
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
