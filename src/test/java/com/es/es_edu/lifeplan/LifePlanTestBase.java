package com.es.es_edu.lifeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Issue 11: log in through the app's own screens, then open the screens as a user (or the host) does. */
abstract class LifePlanTestBase extends AppTest {

    /** Splash, login screen, typed account: waits until the main frame is started. */
    protected void login(String account, String password) {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idleFor(5000);
        LoginActivity login = start(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertTrue("logged in", waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals("登录成功！", latestToast());
        shadowOf(app).clearNextStartedActivities();
    }

    /** A tab page, tapped on the function with these tags; returns the screen it opens. */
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

    /** Starts the screen {@code from} started last (taken off the queue). */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        assertTrue(screen.getSimpleName() + " started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return start(screen, i);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity from, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Lays a RecyclerView out (Robolectric draws no frames by itself) and returns row {@code pos}, once bound. */
    protected View row(RecyclerView rv, int pos) {
        View[] v = {null};
        assertTrue("row " + pos + " shows", waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            v[0] = h == null ? null : h.itemView;
            return v[0] != null;
        }));
        return v[0];
    }

    protected static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected AlertDialog waitForDialog(String message) {
        AlertDialog[] d = {null};
        assertTrue("dialog " + message, waitFor(() -> {
            d[0] = ShadowAlertDialog.getLatestAlertDialog();
            return d[0] != null && d[0].isShowing() && message.equals(String.valueOf(shadowOf(d[0]).getMessage()));
        }));
        return d[0];
    }

    protected void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---- the server's state (its rows are read as text: the server's org.json is not the sandbox's) ----

    protected static java.util.List<JSONObject> rows(String table) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        StubServer.withState(s -> ((List<?>) s.table(table)).forEach(o -> texts.add(String.valueOf(o))));
        java.util.List<JSONObject> l = new java.util.ArrayList<>();
        for (String t : texts) {
            try {
                l.add(new JSONObject(t));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return l;
    }

    protected static int count(String table, Function<JSONObject, Boolean> match) {
        int n = 0;
        for (JSONObject o : rows(table)) {
            n += match.apply(o) ? 1 : 0;
        }
        return n;
    }

    protected static JSONObject last(String table) {
        java.util.List<JSONObject> l = rows(table);
        assertTrue("a row in " + table, !l.isEmpty());
        return l.get(l.size() - 1);
    }

    /** GET of a page the app shows in a WebView. */
    protected static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
