package net;

import n5.ApiRequest;

/**
 * A REST request whose reply is image bytes (null on failure) instead of text.
 */
public class ImageRequest extends ApiRequest {

    public ImageRequest(String url, String query, String token, String method, int timeoutSeconds) {
        super(url, query, token, method, timeoutSeconds);
    }

    @Override
    public Object fetch() {
        return restCall();
    }
}
