package com.es.es_edu.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.R;

import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.utils.NetUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Log in through the app's own screens, then open the My class screens as a user reaches them. */
abstract class MyClassTestBase extends AppTest {

    /** Splash, login screen, typed account: waits for the next screen (the main frame). */
    protected void login(String account, String password) {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = start(LoginActivity.class, next);
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertTrue("logged in", waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals("登录成功！", latestToast());
        shadowOf(app).clearNextStartedActivities();
    }

    protected void login(String account) {
        login(account, "123456");
    }

    /** Waits until an activity start is queued; starts it (it must be of this class). */
    protected <T extends Activity> T awaitStart(Class<T> screen) {
        assertNotNull(screen.getSimpleName() + " started", waitForStartedActivity());
        return startNext(screen);
    }

    /** The intent an activity started (for a result), taken off both queues. */
    protected Intent takeStarted(Activity from) {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null));
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        return i;
    }

    /** Rows of a server table whose key has this value, as JSON texts read in the test's own org.json. */
    protected static List<JSONObject> rows(String table, String key, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : StubServer.state().table(table)) {
            try {
                JSONObject r = new JSONObject(o.toString());
                if (r.optString(key).equals(value)) {
                    l.add(r);
                }
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }
        return l;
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

    protected static View popupView(int id) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a popup shows", p);
        return p.getContentView().findViewById(id);
    }

    protected void confirmDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a confirm dialog shows", d);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected boolean waitForCall(String action) {
        return waitFor(() -> StubServer.lastCall(action) != null);
    }

    protected static JSONObject sent(String action) throws Exception {
        return new JSONObject(StubServer.lastCall(action).sent);
    }
}
