package com.es.es_edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Log in through the app's own screens; open this area's screens as their host starts them. */
abstract class ServiceTestBase extends AppTest {

    /** Splash, login screen, typed account: waits for the login toast. */
    protected void login(String account, String password) {
        shadowOf(app).clearNextStartedActivities();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            next = new Intent(app, LoginActivity.class); // a saved login went past it: the user logs in again
        }
        shadowOf(app).clearNextStartedActivities();
        loginOn(start(LoginActivity.class, next), account, password);
    }

    protected void loginOn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertTrue("logged in: " + latestToast(), waitForToast("登录成功！"));
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        shadowOf(app).clearNextStartedActivities();
    }

    /** The intent {@code from} started last, taken off the queues. */
    protected Intent takeStarted(Activity from, Class<?> screen) {
        assertTrue(screen.getSimpleName() + " started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    protected void waitForRows(ListView list, int count) {
        assertTrue("list shows " + count + " rows", waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count));
    }

    protected static void tapRow(ListView list, int row) {
        int pos = row + list.getHeaderViewsCount();
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
    }

    /** Text of a view of a list row. */
    protected static String rowText(AdapterView<?> list, int row, int id) {
        int pos = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        return ((android.widget.TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    /** Message of the dialog shown last. */
    protected static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog shows", d);
        return shadowOf(d).getMessage().toString();
    }

    protected void confirmDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a confirm dialog shows", d);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** GET of a page of the stub server (what a WebView would show). */
    protected static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Copies of a server table's rows (the server's org.json lives in another class loader). */
    protected static List<JSONObject> rows(String table) {
        List<JSONObject> l = new ArrayList<>();
        StubServer.withState(s -> {
            for (Object o : (List<?>) s.table(table)) {
                try {
                    l.add(new JSONObject(o.toString()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return l;
    }

    protected static String password(String login) {
        String[] pw = new String[1];
        StubServer.withState(s -> pw[0] = s.usersByLogin(login).get(0).password);
        return pw[0];
    }

    protected static int calls(String action) {
        int n = 0;
        for (StubServer.Call c : StubServer.calls()) {
            n += c.action.equals(action) ? 1 : 0;
        }
        return n;
    }
}
