/*
 * Builds the path of a headimg folder under the app cache directory, creating it and any missing
 * parents first, and returns it ending in a separator so a file name can be appended.
 */
package com.es.es_edu.provider;

import android.content.Context;

import java.io.File;

public class AppFilePath
{
    public static String HeadImgDir(Context context)
    {        
        String cacheDir = context.getCacheDir().getPath();
        String headimgDirName = cacheDir + File.separator+ "headimg";

        File headimgDir = new File(headimgDirName);
        if (!headimgDir.exists())
            headimgDir.mkdirs();

        return new String(headimgDirName + File.separator);
    }
}
