// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (alipaySdk aar, served by no Maven repository
// here): only the members this app calls. Billing stand-in: no payment can be made, so pay() always
// answers "not paid" (resultStatus 6001, the answer when the payer leaves without paying). Only a test's
// own call to setResultForTest may change the answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String VERSION = "15.0.0";
    private static final String NOT_PAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String testResult;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** Blocking call, as in the SDK: callers run it off the main thread. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        String result = testResult;
        return result != null ? result : NOT_PAID;
    }

    public String getVersion() {
        return VERSION;
    }

    /** For tests only: the answer pay() gives from now on (null restores "not paid"). */
    public static void setResultForTest(String result) {
        testResult = result;
    }
}
