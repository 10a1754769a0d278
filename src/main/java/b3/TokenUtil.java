package b3;

import android.content.Context;

import com.es.es_edu.tools.CreateLoginInfo;

/**
 * The tokenKey saved at login ("seskey" in the sharedata preferences).
 */
public class TokenUtil {

    public static String getToken(Context context) {
        return CreateLoginInfo.GetTokenKey(context);
    }

    public static String getTokenKey(Context context) {
        return CreateLoginInfo.GetTokenKey(context);
    }
}
