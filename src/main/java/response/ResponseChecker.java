package response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Whether a homework API reply reports success: a JSON object whose "code" is 200 or whose
 * "status"/"success" is true.
 */
public class ResponseChecker {

    public static boolean isSuccess(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("code")) {
                return obj.optInt("code") == 200;
            }
            if (obj.has("status")) {
                return "true".equalsIgnoreCase(obj.optString("status"));
            }
            return obj.optBoolean("success", false);
        } catch (Exception e) {
            return false;
        }
    }
}
