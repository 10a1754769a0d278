package account;

import android.content.Context;

import q2.UserSession;

/**
 * The signed-in user as stored at login.
 */
public class UserInfo extends UserSession {

    private final String userType;

    public UserInfo(Context context) {
        super(context);
        userType = getUserRole();
    }

    public String getUserType() {
        return userType;
    }
}
