package support;

import android.content.Context;

import state.AppState;

/**
 * Keeps the signed-in teacher for the study screens; the same record as AppState.saveState.
 */
public class AccountReporter {

    public static void report(Context context, String userId, String userName, String userType) {
        AppState.saveState(context, userId, userName, userType);
    }
}
