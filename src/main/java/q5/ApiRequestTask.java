package q5;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import n5.NetClient;

/**
 * Posts params as NetUtils.PostDataToServer does (see NetClient.post) off the main thread and
 * hands the reply text ("" on failure) to the listener on the main thread, unless cancelled.
 */
public class ApiRequestTask extends AsyncTask<String, Void, String> {

    public interface ApiResponseCallback {
        void onResult(String result);
    }

    private final String url;
    private final String action;
    private final JSONObject params;
    private final String wrapper;
    private final int timeoutSeconds;
    private ApiResponseCallback listener;

    public ApiRequestTask(Context context, String url, String action, JSONObject params,
                          String wrapper, int timeoutSeconds) {
        this.url = url;
        this.action = action;
        this.params = params;
        this.wrapper = wrapper;
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setOnResultListener(ApiResponseCallback listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancel(true);
    }

    @Override
    protected String doInBackground(String... strings) {
        return NetClient.post(url, action, params, wrapper, timeoutSeconds);
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
