package n5;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers for the study screens.
 */
public class DeviceUtils {

    /** Backslashes of a server path become slashes and spaces are encoded, so it loads as a URL. */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.trim().replace("\\", "/").replace(" ", "%20");
    }

    /** Today's date, yyyy-MM-dd; a day's count of wrong answers is kept against it. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
