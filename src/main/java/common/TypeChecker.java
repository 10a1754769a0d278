package common;

import android.webkit.URLUtil;

/**
 * Which homework page the homework frame opens for the user's login URL, by the URL's type: a
 * network (http/https) address of the school server opens the homework list; any other valid URL
 * (a page kept on the phone: file:, content:, ...) opens a single homework's detail.
 */
public class TypeChecker {

    public static boolean opensHomeworkList(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    public static boolean opensHomeworkDetail(String url) {
        return URLUtil.isValidUrl(url) && !URLUtil.isNetworkUrl(url);
    }
}
