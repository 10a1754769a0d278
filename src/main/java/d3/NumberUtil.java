package d3;

import android.text.TextUtils;

/**
 * Input checks.
 */
public class NumberUtil {

    /** Digits only, at least one. */
    public static boolean isNumeric(String str) {
        return !TextUtils.isEmpty(str) && str.matches("[0-9]+");
    }

    /** Letters, digits and underscores only, at least one. */
    public static boolean isValidAccount(String account) {
        return !TextUtils.isEmpty(account) && account.matches("[A-Za-z0-9_]+");
    }
}
