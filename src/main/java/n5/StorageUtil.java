/*
 * Reports whether external storage is mounted and writable, using Environment's state string.
 */
package n5;

import android.os.Environment;

/**
 * 外部存储（SD卡）的状态
 */
public class StorageUtil {

    /**
     * SD卡已挂载且可读写时为 true
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
