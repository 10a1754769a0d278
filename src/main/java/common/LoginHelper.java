package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.service.UserInfo_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.NetWorkTool;

import org.json.JSONObject;

import java.util.List;

/**
 * Signs the stored account in again in the background to refresh the student details kept at
 * login (sharedata "stuno"), for pages that send them and find them missing.
 */
public class LoginHelper {

    /**
     * Sends LoginAction with the stored account and password ("un", "pw") and the current session
     * key, so the token other pages send stays valid. On a user reply, the student number is
     * stored again; any other reply ("", NONE_DATA, NOT_SET_IP ...) changes nothing.
     */
    public static void login(Activity activity) {
        final Context context = activity.getApplicationContext();
        try {
            SharedPreferences sp = context.getSharedPreferences("sharedata", Context.MODE_PRIVATE);
            JSONObject clientKey = new JSONObject();
            clientKey.put("userName", sp.getString("un", ""));
            clientKey.put("passWord", sp.getString("pw", ""));
            clientKey.put("ipAddress", NetWorkTool.getLocalIpAddress());
            clientKey.put("fromDevice", "Android客户端");
            clientKey.put("deviceName", android.os.Build.MODEL);
            clientKey.put("sessionKey", CreateLoginInfo.GetTokenKey(context));

            String url = new GetUserInfo(context).getServerBaseURL() + "/ESEduMobileURL/Login.ashx";
            NetworkTask task = new NetworkTask(url, "LoginAction", clientKey, "Children", 25);
            task.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    if (TextUtils.isEmpty(result) || !result.startsWith("{")) {
                        return;
                    }
                    try {
                        List<UserInfo_Entity> list = UserInfo_Service.getUserInfo(result);
                        if (list != null && list.size() > 0) {
                            context.getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit()
                                    .putString("stuno", list.get(0).getStuNo().trim())
                                    .apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
