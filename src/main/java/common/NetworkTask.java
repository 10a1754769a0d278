package common;

import android.os.AsyncTask;

import org.json.JSONObject;

import n5.NetClient;

/**
 * Posts params as NetUtils.PostDataToServer does (see NetClient.post) off the main thread and
 * hands the reply text ("" on failure) to the callback on the main thread, unless cancelled.
 */
public class NetworkTask extends AsyncTask<String, Void, String> {

    public interface ResultCallback {
        void onResult(String result);
    }

    private final String url;
    private final String action;
    private final JSONObject params;
    private final String wrapper;
    private final int timeoutSeconds;
    private ResultCallback callback;

    public NetworkTask(String url, String action, JSONObject params, String wrapper,
                       int timeoutSeconds) {
        this.url = url;
        this.action = action;
        this.params = params;
        this.wrapper = wrapper;
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        return NetClient.post(url, action, params, wrapper, timeoutSeconds);
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
