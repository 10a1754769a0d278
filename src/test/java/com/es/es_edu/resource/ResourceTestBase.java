package com.es.es_edu.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Log in through the app's own screens, then open this area's screens as a user reaches them. */
abstract class ResourceTestBase extends AppTest {

    /** Splash, login screen, typed account: waits for the next screen (the main frame). */
    protected void login(String account, String password) {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LoginActivity login = start(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertTrue("logged in", waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals("登录成功！", latestToast());
        shadowOf(app).clearNextStartedActivities();
    }

    /** A tab page's function grid (the tab screen's own class), tapped on the entry with these tags. */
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

    /**
     * Like waitFor, but lets the main looper's clock run on (frames: layout passes, where a
     * spinner reports its first selection).
     */
    protected boolean waitWithFrames(java.util.function.BooleanSupplier cond) {
        return waitFor(() -> {
            idleFor(20);
            return cond.getAsBoolean();
        });
    }

    /** Waits until a list shows {@code count} rows (its adapter's rows, headers not counted). */
    protected void waitForRows(ListView list, int count) {
        assertTrue("list shows " + count + " rows", waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count));
    }

    /** Taps row {@code row} (0 = first data row) of a list. */
    protected static void tapRow(ListView list, int row) {
        int pos = row + list.getHeaderViewsCount();
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
    }

    /** The view of data row {@code row}, as the list's adapter makes it (to tap the buttons in it). */
    protected static View rowView(ListView list, int row) {
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    /** Waits for the started activity of this class; starts it with its intent. */
    protected <T extends Activity> T awaitStart(Class<T> screen) {
        waitForStartedActivity();
        return startNext(screen);
    }

    protected boolean waitForCall(String action) {
        return waitFor(() -> StubServer.lastCall(action) != null);
    }

    protected static JSONObject sent(String action) throws Exception {
        return new JSONObject(StubServer.lastCall(action).sent);
    }

    /**
     * A server table's rows, as JSON read in this test (the server's own org.json classes come from
     * another class loader than the test's, so rows cross as text).
     */
    protected static List<JSONObject> rows(String table) {
        List<JSONObject> l = new ArrayList<>();
        StubServer.withState(s -> {
            List<?> raw = s.table(table);
            for (Object o : raw) {
                try {
                    l.add(new JSONObject(o.toString()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return l;
    }

    /** Rows of a server table where {@code key} is {@code value}. */
    protected static List<JSONObject> rows(String table, String key, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rows(table)) {
            if (o.optString(key).equals(value)) {
                l.add(o);
            }
        }
        return l;
    }

    /** The row of a server table with this id, or null. */
    protected static JSONObject row(String table, String id) {
        List<JSONObject> l = rows(table, "id", id);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds a row (JSON text) to a server table, built with the server's own JSON classes. */
    @SuppressWarnings("unchecked")
    protected static void addRow(String table, String json) {
        StubServer.withState(s -> {
            try {
                Object row = Class.forName("org.json.JSONObject", true, StubServer.class.getClassLoader())
                        .getConstructor(String.class).newInstance(json);
                ((List<Object>) (List<?>) s.table(table)).add(row);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
