package com.es.es_edu.myclass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.es.es_edu.testing.AppTest;

import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.utils.NetUtils;

import org.json.JSONObject;

/** Log in through the app's own screens, then open the My class screens as a user reaches them. */
abstract class MyClassTestBase extends AppTest {

    protected void login(String account) {
        login(account, "123456");
    }

    /** The intent an activity started (for a result), taken off both queues. */
    protected Intent takeStarted(Activity from) {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null));
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        return i;
    }

    /** A call of the app's own kind (NetUtils, the logged-in user's tokenKey), for set-up through server actions. */
    protected String call(String path, String action, JSONObject children) throws Exception {
        children.put("tokenKey", CreateLoginInfo.GetTokenKey(app));
        return NetUtils.PostDataToServer(serverBase() + path, action, children, "Children");
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity from, Intent started, Activity child) {
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected boolean listHas(ListView lv, int n) {
        return waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
    }

    protected static View row(ListView lv, int pos) {
        ListAdapter a = lv.getAdapter();
        return a.getView(pos, null, lv);
    }

    protected static String rowText(ListView lv, int pos, int id) {
        return ((TextView) row(lv, pos).findViewById(id)).getText().toString();
    }

    protected static void clickRow(ListView lv, int pos) {
        lv.performItemClick(row(lv, pos), pos, pos);
    }

}
