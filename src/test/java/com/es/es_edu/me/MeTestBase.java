package com.es.es_edu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.MainMeActivity;
import com.es.es_edu.ui.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Log in through the app's own screens, then open the Me tab's screens as a user reaches them. */
abstract class MeTestBase extends AppTest {

    /** Splash, login screen, typed account: waits for the next screen (the main frame). */
    protected void login(String account, String password) {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertTrue("logged in: " + latestToast(), waitForToast("登录成功！"));
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        shadowOf(app).clearNextStartedActivities();
    }

    /** The login screen as the launcher reaches it (the splash, then LoginActivity). */
    protected LoginActivity loginScreen() {
        shadowOf(app).clearNextStartedActivities();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            next = new Intent(app, LoginActivity.class); // a saved login went past it: the user logs in again
        }
        shadowOf(app).clearNextStartedActivities();
        return start(LoginActivity.class, next);
    }

    /** The Me tab, tapped on the function with these tags; returns the screen it opens. */
    protected <T extends Activity> T openFromMe(String tags, Class<T> screen) {
        return openFromTab(MainMeActivity.class, tags, screen);
    }

    protected <T extends Activity> T openFromTab(Class<? extends Activity> tab, String tags, Class<T> screen) {
        Activity page = start(tab);
        AdapterView<?> grid = page.findViewById(R.id.gridView);
        assertTrue("tab loads", waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FctEntity) grid.getAdapter().getItem(i)).getTags().trim().equals(tags)) {
                grid.performItemClick(null, i, i);
                return startNext(screen);
            }
        }
        throw new AssertionError("no " + tags + " on " + tab.getSimpleName());
    }

    /** The intent of the screen {@code from} started last (for a result or not), taken off the queue. */
    protected Intent takeStarted(Activity from) {
        assertTrue("a screen is started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen {@code from} started last. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent i = takeStarted(from);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return start(screen, i);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity from, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected void waitForRows(AdapterView<?> list, int count) {
        int extra = list instanceof ListView
                ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
        assertTrue("list shows " + count + " rows", waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - extra == count));
    }

    protected static void tapRow(AdapterView<?> list, int row) {
        int pos = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
    }

    protected static View rowView(AdapterView<?> list, int row) {
        int pos = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        return list.getAdapter().getView(pos, null, list);
    }

    protected View popupView(int id) {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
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

    /** A row of a server table (a copy, as this sandbox's JSONObject), or null. */
    protected static JSONObject row(String table, String id) {
        for (JSONObject o : rows(table)) {
            if (o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The rows of a server table (copies). The server's org.json classes live in another class loader. */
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

    protected static int count(String table, String key, String value) {
        int n = 0;
        for (JSONObject o : rows(table)) {
            n += o.optString(key).equals(value) ? 1 : 0;
        }
        return n;
    }

    /** Adds a row (JSON text) to a server table, as the server's own JSONObject. */
    @SuppressWarnings("unchecked")
    protected static void addRow(String table, String json) {
        StubServer.withState(s -> {
            try {
                Class<?> c = Class.forName("org.json.JSONObject", true, s.getClass().getClassLoader());
                ((List<Object>) (List<?>) s.table(table)).add(c.getConstructor(String.class).newInstance(json));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
