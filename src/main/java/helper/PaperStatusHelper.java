package helper;

import android.content.Context;
import android.text.TextUtils;

import com.es.es_edu.utils.alipaytools.AliPayTools;

import cache.AnswerCache;

/**
 * Access to the paid study features (error-practice papers and the like) and where their files
 * are kept. Access follows the stored pay status (AliPayTools): none while payment is required.
 */
public class PaperStatusHelper {

    public static boolean checkAccess(Context context, String userId, String examId) {
        return !AliPayTools.isLimitUse(context);
    }

    /** A signed-in user who is not held back by payment. */
    public static boolean hasPermission(Context context, String userId, String feature) {
        return !TextUtils.isEmpty(userId) && !AliPayTools.isLimitUse(context);
    }

    /** Folder of the user's downloaded practice papers, ending in "/" (see cache.AnswerCache). */
    public static String getAnswerPath(Context context, String userId) {
        return AnswerCache.load(context, userId);
    }
}
