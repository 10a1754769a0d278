package q2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.es.es_edu.db.GetUserInfo;

/**
 * The signed-in user and server as stored at login (user_info and ip_address rows), read once
 * when constructed.
 */
public class UserSession {

    private final GetUserInfo info;
    private final Context context;

    public UserSession(Context context) {
        info = new GetUserInfo(context);
        this.context = context;
    }

    public String getUserId() {
        return info.getId();
    }

    public String getUserName() {
        return info.getName();
    }

    /** A student signs in as himself, so the student's name is the user's name. */
    public String getStudentName() {
        return info.getName();
    }

    public String getUserRole() {
        return info.getUserType();
    }

    public String getSchoolId() {
        return info.getSchoolID();
    }

    public String getSchoolCode() {
        return info.getSchoolID();
    }

    public String getProvinceCode() {
        return info.getProvinceCode();
    }

    public String getPCode() {
        return info.getProvinceCode();
    }

    public String getCityCode() {
        return info.getCityCode();
    }

    public String getAreaCode() {
        return info.getAreaCode();
    }

    /** "http://ip:port" of the school server. */
    public String getServerUrl() {
        return info.getServerBaseURL();
    }

    public String getBaseUrl() {
        return info.getServerBaseURL();
    }

    public String getServerAddress() {
        return info.getServerBaseURL();
    }

    public String getUserIp() {
        return info.getIPAddress();
    }

    /**
     * The address the host opened the screen with (its intent's data, such as a link to one
     * homework task), else the school server's login address.
     */
    public String getLoginUrl() {
        if (context instanceof Activity && ((Activity) context).getIntent().getData() != null) {
            return ((Activity) context).getIntent().getDataString();
        }
        return info.getServerBaseURL() + "/ESEduMobileURL/Login.ashx";
    }

    /** The storage permissions asked for before files are saved or opened. */
    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
