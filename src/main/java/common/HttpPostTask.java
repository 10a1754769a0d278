/*
 * Wraps NetworkTask only to rename its callback; the constructor passes every argument straight to
 * the superclass.
 */
package common;

import org.json.JSONObject;

/**
 * A NetworkTask whose callers name their callback OnResultListener.
 */
public class HttpPostTask extends NetworkTask {

    public interface OnResultListener extends ResultCallback {
    }

    public HttpPostTask(String url, String action, JSONObject params, String wrapper,
                        int timeoutSeconds) {
        super(url, action, params, wrapper, timeoutSeconds);
    }

    /**
     * Any OnResultListener is also a ResultCallback, so it is handed to setCallback as is.
     */
    public void setOnResultListener(OnResultListener listener) {
        setCallback(listener);
    }
}
