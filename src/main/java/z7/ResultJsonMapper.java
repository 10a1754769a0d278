/*
 * Turns a decoded ZXing Result into a JSONObject with its text, format name and timestamp.
 */
package z7;

import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A read code as JSON: {"text", "format", "timestamp"}.
 */
public class ResultJsonMapper {

	public static JSONObject toJson(Result result) {
		JSONObject json = new JSONObject();
		try {
			json.put("text", result.getText());
			json.put("format", result.getBarcodeFormat().toString());
			json.put("timestamp", result.getTimestamp());
		} catch (JSONException e) {
			// A failed put returns the object with only the keys written before it.
			e.printStackTrace();
		}
		return json;
	}
}
