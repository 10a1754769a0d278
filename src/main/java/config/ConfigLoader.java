/*
 * Passes a function page's index, count and time straight to ConfigFile.isNeedUpdate and returns
 * that call's map as it is; nothing else is done with the arguments.
 */
package config;

import android.content.Context;

import com.es.es_edu.provider.ConfigFile;

import java.util.Map;

/**
 * Whether a function page must reload: ConfigFile.isNeedUpdate.
 */
public class ConfigLoader {

    public static Map<String, String> checkUpdate(Context context, String pageIndex, String count,
                                                  String time) {
        return ConfigFile.isNeedUpdate(context, pageIndex, count, time);
    }
}
