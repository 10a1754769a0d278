package n5;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One server call run off the main thread; the reply text reaches the callback on the main
 * thread, unless the task was cancelled. Two forms:
 * (url, action, params, wrapper) posts as NetUtils.PostDataToServer does (see NetClient.post);
 * (url, query, token, method, timeoutSeconds) is a REST call made by ApiClient: the query is
 * appended to the url, or sent as the JSON body for POST.
 */
public class ApiRequest extends AsyncTask<String, Void, String> {

    /** Implementations override the one they use. */
    public interface ResponseCallback {
        default void onResponse(String result) {
        }

        default void onResult(String result) {
        }
    }

    /** For a lambda given to setCallback. */
    public interface Listener {
        void onResponse(String result);
    }

    private String url;
    private String action;
    private JSONObject params;
    private String wrapper;

    private boolean rest;
    private String query;
    private String token;
    private String method;
    private int timeout;

    private ResponseCallback callback;

    public ApiRequest(String url, String action, JSONObject params, String wrapper) {
        this.url = url;
        this.action = action;
        this.params = params;
        this.wrapper = wrapper;
    }

    public ApiRequest(String url, String action, String wrapper, JSONObject params) {
        this(url, action, params, wrapper);
    }

    public ApiRequest(String url, String query, String token, String method, int timeoutSeconds) {
        this.url = url;
        this.query = query;
        this.token = token;
        this.method = method;
        this.timeout = timeoutSeconds;
        this.rest = true;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void setCallback(final Listener listener) {
        this.callback = new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                listener.onResponse(result);
            }
        };
    }

    public void setResponseCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void setOnResultListener(ResponseCallback callback) {
        this.callback = callback;
    }

    /** Makes the call on the calling thread: the reply text, "" on failure. */
    public Object fetch() {
        if (!rest) {
            return NetClient.post(url, action, params, wrapper, timeout);
        }
        byte[] reply = restCall();
        return reply == null ? "" : new String(reply);
    }

    protected byte[] restCall() {
        String m = TextUtils.isEmpty(method) ? "GET" : method;
        if ("POST".equalsIgnoreCase(m)) {
            return NetClient.request(m, url, token, query == null ? "" : query, timeout);
        }
        String target = TextUtils.isEmpty(query) ? url : url + "?" + query;
        return NetClient.request(m, escape(target), token, null, timeout);
    }

    /**
     * The query goes as the callers write it (class names in Chinese, "(1)班"); like the phone's
     * HTTP client, characters a URL cannot carry (non-ASCII, spaces) are sent percent-encoded.
     */
    private static String escape(String target) {
        StringBuilder sb = new StringBuilder();
        for (byte b : target.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c <= 0x20 || c >= 0x7F) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    @Override
    protected String doInBackground(String... strings) {
        Object reply = fetch();
        return reply instanceof String ? (String) reply : "";
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onResponse(result);
            callback.onResult(result);
        }
    }
}
