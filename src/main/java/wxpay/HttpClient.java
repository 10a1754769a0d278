/*
 * Posts an XML order to the unified-order address read from the app's string resources, on a new
 * background thread, and reports the reply text or an error through HttpCallback. post returns at
 * once, and a callback runs on that thread, not the caller's.
 */
package wxpay;

import com.es.es_edu.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an order (XML) to the WeChat unified-order address, the setting
 * R.string.wx_unified_order_url, on a thread of its own. The callback is called on that
 * thread.
 */
public class HttpClient {

	public interface HttpCallback {
		void onFailure(String error);

		void onSuccess(String result);
	}

	/**
	 * A 200 reply's body goes to onSuccess. A non-200 status or any exception goes to onFailure.
	 */
	public static void post(final String xml, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = WxPayHelper.appContext().getString(R.string.wx_unified_order_url);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Connecting and reading each time out separately after 25 s, and the timeout
					// reaches the catch as an exception.
					conn.setConnectTimeout(25000);
					conn.setReadTimeout(25000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write(xml.getBytes("UTF-8"));
					os.close();
					int code = conn.getResponseCode();
					// A status such as 404 gives "HTTP 404", and the body is not read.
					if (code != HttpURLConnection.HTTP_OK) {
						callback.onFailure("HTTP " + code);
						return;
					}
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = is.read(buf)) != -1) {
						bos.write(buf, 0, n);
					}
					is.close();
					callback.onSuccess(new String(bos.toByteArray(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					// String.valueOf turns a null exception message into the text "null".
					callback.onFailure(String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}
}
