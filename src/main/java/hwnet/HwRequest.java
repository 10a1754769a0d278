package hwnet;

import n5.ApiRequest;

/**
 * A REST request of the homework server: (url, query, token, method, timeoutSeconds).
 */
public class HwRequest extends ApiRequest {

    public HwRequest(String url, String query, String token, String method, int timeoutSeconds) {
        super(url, query, token, method, timeoutSeconds);
    }
}
