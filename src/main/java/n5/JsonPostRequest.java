package n5;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Posts params as the JSON body to url (no action, no wrapper) off the main thread and hands the
 * reply text ("" on failure) to the callback on the main thread.
 */
public class JsonPostRequest extends AsyncTask<String, Void, String> {

    public interface ResultCallback {
        void onResult(String result);
    }

    private final String url;
    private final JSONObject params;
    private ResultCallback callback;

    public JsonPostRequest(String url, JSONObject params) {
        this.url = url;
        this.params = params;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        return NetClient.post(url, "", params, "");
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
