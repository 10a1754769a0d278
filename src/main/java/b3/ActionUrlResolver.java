package b3;

/**
 * Web pages opened by action tag. The page address comes from GetIP.ashx, asked with the tag as
 * its action.
 */
public class ActionUrlResolver {

    /** The GetIP.ashx action for the tag. */
    public static String getBaseUrl(String actionTag) {
        return actionTag == null ? "" : actionTag;
    }

    public static String getTitle(String actionTag) {
        if ("read_paper_sys".equals(actionTag)) {
            return "网上阅卷";
        } else if ("push_error_qt".equals(actionTag)) {
            return "错题推送练习";
        } else if ("privacy_policy".equals(actionTag)) {
            return "隐私协议";
        } else if ("ip_filings".equals(actionTag)) {
            return "备案查询";
        } else if ("function_info".equals(actionTag)) {
            return "功能介绍";
        } else if ("forget_pw".equals(actionTag)) {
            return "找回密码";
        }
        return "";
    }

    public static String getPageTitle(String actionTag) {
        return getTitle(actionTag);
    }

    /** No tag has a second address. */
    public static String getSecondaryUrl(String actionTag) {
        return "";
    }
}
