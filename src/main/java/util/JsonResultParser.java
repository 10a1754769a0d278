package util;

import org.json.JSONObject;

/**
 * A failed action's reply: {"status": "false", "message": "why"}. Both read as "" when the reply
 * is no JSON object.
 */
public class JsonResultParser {

    public static String getStatus(String json) {
        try {
            return new JSONObject(json).optString("status");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getErrorMessage(String json) {
        try {
            return new JSONObject(json).optString("message");
        } catch (Exception e) {
            return "";
        }
    }
}
