package storage;

import android.content.Context;

import java.util.List;

import cache.ServerSettings;

/**
 * The analysis-server settings of cache.ServerSettings, under the names the score screen uses.
 */
public class ServerConfig {

    /** The server the user picked (JSON text), or "". */
    public static String getCustomServer(Context context) {
        return ServerSettings.getTempServerIp(context);
    }

    public static String getUrmsConfig(Context context) {
        return ServerSettings.readServerConfig(context);
    }

    public static List<String> parseUrmsAddresses(String config, Context context) {
        return ServerSettings.buildServerList(config, context);
    }

    /** Remembers the server in use. */
    public static void saveCurrentServer(Context context, String url, String siteName) {
        ServerSettings.saveDefaultServerIp(context, url, siteName);
    }
}
