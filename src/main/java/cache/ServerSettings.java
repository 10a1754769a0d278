package cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.es.es_edu.ui.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import q2.UserSession;

/**
 * Analysis-server settings of the teacher score screens, in the "sharedata" preferences:
 * the server the user picked ("temp_server_ip"), the one last used ("default_server_ip"), each a
 * JSON text {SiteID, ServiceUrl, NodeName, ProvinceCode, CityCode, AreaCode}, and the unify-login
 * addresses the server lists come from (R.string.dlrz_yrjyt, comma-separated).
 */
public class ServerSettings {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sharedata", Context.MODE_PRIVATE);
    }

    /** The server the user picked, or "". */
    public static String getTempServerIp(Context context) {
        return prefs(context).getString("temp_server_ip", "");
    }

    public static String readServerJson(Context context) {
        return getTempServerIp(context);
    }

    /** Stores the picked server with the user's area codes; an empty ip clears it. */
    public static void setTempServerIp(Context context, String siteName, String ip) {
        if (TextUtils.isEmpty(ip)) {
            prefs(context).edit().remove("temp_server_ip").apply();
            return;
        }
        try {
            UserSession user = new UserSession(context);
            JSONObject obj = new JSONObject();
            obj.put("SiteID", "");
            obj.put("ServiceUrl", ip);
            obj.put("NodeName", siteName == null ? "" : siteName);
            obj.put("ProvinceCode", user.getProvinceCode());
            obj.put("CityCode", user.getCityCode());
            obj.put("AreaCode", user.getAreaCode());
            prefs(context).edit().putString("temp_server_ip", obj.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The server last used, or "". */
    public static String getDefaultServerIp(Context context) {
        return prefs(context).getString("default_server_ip", "");
    }

    public static void saveDefaultServerIp(Context context, String url, String siteName) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ServiceUrl", url == null ? "" : url);
            obj.put("NodeName", siteName == null ? "" : siteName);
            prefs(context).edit().putString("default_server_ip", obj.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** "true" when the picked server was changed, "" otherwise. */
    public static void setIpChanged(Context context, String changed) {
        prefs(context).edit().putString("ip_changed", changed).apply();
    }

    /** The stored servers (last used, then picked) as their JSON texts. */
    public static List<String> getServerIpList(Context context) {
        List<String> list = new ArrayList<>();
        String def = getDefaultServerIp(context);
        String temp = getTempServerIp(context);
        if (!TextUtils.isEmpty(def)) {
            list.add(def);
        }
        if (!TextUtils.isEmpty(temp)) {
            list.add(temp);
        }
        return list;
    }

    /** The unify-login addresses, comma-separated. */
    public static String readServerConfig(Context context) {
        return context.getString(R.string.dlrz_yrjyt);
    }

    /** The addresses of readServerConfig, trimmed; at least the configured one. */
    public static List<String> buildServerList(String config, Context context) {
        List<String> list = new ArrayList<>();
        if (config != null) {
            for (String s : config.split(",")) {
                if (!TextUtils.isEmpty(s.trim())) {
                    list.add(s.trim());
                }
            }
        }
        if (list.isEmpty()) {
            list.add(context.getString(R.string.dlrz_yrjyt));
        }
        return list;
    }
}
