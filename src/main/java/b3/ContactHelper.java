package b3;

import android.app.Activity;

/**
 * Made by the contact card page (ForgetPwDetailActivity) for its page; the page calls nothing on
 * it (its QQ, WeChat and e-mail icon taps do nothing).
 */
public class ContactHelper {

    public ContactHelper(Activity activity) {
    }
}
