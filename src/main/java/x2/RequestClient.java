package x2;

/**
 * Holds the callback that receives a reply's JSON text.
 */
public class RequestClient {

    public interface RequestCallback {
        void onResponse(String msgJson);
    }

    private RequestCallback callback;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
