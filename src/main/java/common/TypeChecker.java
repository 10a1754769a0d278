package common;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * Which homework page the homework frame opens for the user's login URL: a network address that
 * names one homework task (query parameter task_id) opens that task's detail; any other network
 * address, such as the school server's login address, opens the homework list.
 */
public class TypeChecker {

    public static boolean opensHomeworkList(String url) {
        return URLUtil.isNetworkUrl(url) && !opensHomeworkDetail(url);
    }

    public static boolean opensHomeworkDetail(String url) {
        return URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(Uri.parse(url).getQueryParameter("task_id"));
    }
}
