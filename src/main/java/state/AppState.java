package state;

import android.content.Context;

/**
 * State shared across screens: the chat partner on screen (currentFriendId, "" when none) and
 * whether the chat screen is paused, plus the signed-in teacher saved for the study screens.
 */
public class AppState {

    public static String currentFriendId = "";
    public static boolean isPaused = false;

    public static void saveState(Context context, String userId, String userName, String userRole) {
        context.getSharedPreferences("app_state", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId)
                .putString("user_name", userName)
                .putString("user_role", userRole)
                .apply();
    }
}
