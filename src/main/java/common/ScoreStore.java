package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The marking system's settings kept on the device, in the "mark_setting" preferences: the
 * marking login (user id, password, server address from GetIP), the screen orientation
 * ("land", "port" or "auto"), whether marks are shown ("true"/"false") and pre-marked, the score
 * step and common scores per paper, and the re-marking progress. The marking server takes the
 * user id and password with every call, so the password is also what the screens check as their
 * session token.
 */
public class ScoreStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mark_setting", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveLoginInfo(Context context, String userId, String password,
                                     String serverUrl) {
        prefs(context).edit().putString("user_id", userId).putString("password", password)
                .putString("server_url", serverUrl).apply();
    }

    public static String getUserId(Context context) {
        return get(context, "user_id");
    }

    public static String getPassword(Context context) {
        return get(context, "password");
    }

    public static String getToken(Context context) {
        return getPassword(context);
    }

    public static String getSessionToken(Context context) {
        return getPassword(context);
    }

    public static String getSessionKey(Context context) {
        return getPassword(context);
    }

    public static String getServerUrl(Context context) {
        return get(context, "server_url");
    }

    public static String getBaseUrl(Context context) {
        return getServerUrl(context);
    }

    public static String getOrientation(Context context) {
        return get(context, "orientation");
    }

    public static String getScreenOrientation(Context context) {
        return getOrientation(context);
    }

    public static void saveOrientation(Context context, String orientation) {
        put(context, "orientation", orientation);
    }

    public static String getMarkVisible(Context context) {
        return get(context, "mark_visible");
    }

    public static String getMarkMode(Context context) {
        return getMarkVisible(context);
    }

    public static String getPreMark(Context context) {
        return get(context, "pre_mark");
    }

    public static String getMarkBoardToggle(Context context) {
        return getPreMark(context);
    }

    public static void saveMarkSettings(Context context, String markVisible, String preMark) {
        prefs(context).edit().putString("mark_visible", markVisible)
                .putString("pre_mark", preMark).apply();
    }

    /** The score step chosen for paper pid ("" or "0" = none). */
    public static String getCurrentScore(Context context, String pid) {
        return get(context, "step_" + pid);
    }

    public static String getScoreStep(Context context, String pid) {
        return getCurrentScore(context, pid);
    }

    public static void saveCurrentScore(Context context, String step, String pid) {
        put(context, "step_" + pid, step);
    }

    /** The common scores of paper pid, comma-joined. */
    public static String getCommonScores(Context context, String pid) {
        return get(context, "common_" + pid);
    }

    public static void saveCommonScores(Context context, String scores, String pid) {
        put(context, "common_" + pid, scores);
    }

    public static int getMarkedCount(Context context) {
        return prefs(context).getInt("marked_count", 0);
    }

    public static int getCurrentIndex(Context context) {
        return prefs(context).getInt("current_index", 0);
    }

    public static void saveMarkProgress(Context context, int markedCount, int currentIndex) {
        prefs(context).edit().putInt("marked_count", markedCount)
                .putInt("current_index", currentIndex).apply();
    }

    public static void setScreenState(Context context, int markedCount, int currentIndex) {
        saveMarkProgress(context, markedCount, currentIndex);
    }
}
