package n5;

import android.text.TextUtils;

import com.es.es_edu.ui.session.SaveSession;
import com.es.es_edu.utils.NetUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking HTTP calls shared by the request helpers. Run them off the main thread.
 */
public class NetClient {

    /**
     * Same request as NetUtils.PostDataToServer: POST url?action=..., body {"wrapper": params}.
     * Returns the reply text, or "" on failure.
     */
    public static String post(String url, String action, JSONObject params, String wrapper) {
        return post(url, action, params, wrapper, 0);
    }

    /**
     * An empty action leaves "?action=" off the url (the url may carry it already); an empty
     * wrapper sends params as the body itself. timeoutSeconds 0 means NetUtils' 25 seconds.
     */
    public static String post(String url, String action, JSONObject params, String wrapper,
                              int timeoutSeconds) {
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(wrapper) && timeoutSeconds <= 0) {
            return NetUtils.PostDataToServer(url, action, params, wrapper);
        }
        String result = "";
        try {
            String fullUrl = TextUtils.isEmpty(action) ? url : url + "?action=" + action;
            JSONObject body = params == null ? new JSONObject() : params;
            if (!TextUtils.isEmpty(wrapper)) {
                body = new JSONObject();
                body.put(wrapper, params);
            }
            byte[] reply = request("POST", fullUrl, null, body.toString(), timeoutSeconds);
            if (reply != null) {
                result = new String(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * One HTTP exchange with the session cookie handled as NetUtils does. token, when given, goes
     * in an "Authorization: Bearer" header; body, when given, is sent as JSON. Returns the reply
     * bytes, or null on a non-200 reply or an error.
     */
    public static byte[] request(String method, String url, String token, String body,
                                 int timeoutSeconds) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (!TextUtils.isEmpty(SaveSession.cookiestr)) {
                conn.setRequestProperty("Cookie", SaveSession.cookiestr);
            }
            int timeout = (timeoutSeconds > 0 ? timeoutSeconds : 25) * 1000;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method);
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body.getBytes());
                } finally {
                    os.close();
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            String cookie = conn.getHeaderField("Set-Cookie");
            if (cookie != null) {
                SaveSession.cookiestr = cookie.indexOf(";") >= 0
                        ? cookie.substring(0, cookie.indexOf(";")) : cookie;
            }
            InputStream is = conn.getInputStream();
            try {
                return NetUtils.readBytes(is);
            } finally {
                try {
                    is.close();
                } finally {
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
