package com.es.es_edu.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.main.msgthread.HomeMsgService;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.MainStudyActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.session.SaveSession;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: Robolectric (sdk and manifest from src/test/resources), the stub server
 * started once per JVM on the port the app's own setting names (R.string.default_port) and reset
 * to its seed before each test, and helpers to drive screens.
 *
 * <p>Background work: the screens load data in AsyncTasks and threads against the server. Use
 * {@link #waitFor} with a condition (a toast, a started activity, a list filled) or
 * {@link #waitForBackground()}; both keep running the main looper, so onPostExecute and handler
 * messages are delivered, and give up after a bounded time.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /** Longest wait for one step of background work (a slow, busy CI host may need most of it). */
    protected static final long TIMEOUT_MS = 60_000;

    protected Application app;

    @Before
    public void startStubServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start(serverPort());
        StubServer.reset();
        // Process-wide app statics survive between tests in one sandbox.
        SaveSession.cookiestr = "";
    }

    @After
    public void stopPolling() {
        // HomeMsgThread loops while this is true.
        SessionOverdue.isRun = false;
    }

    // ---- the server the app talks to ----

    protected int serverPort() {
        return Integer.parseInt(app.getString(R.string.default_port));
    }

    /** "http://default_ip:default_port", the address LoginActivity posts to. */
    protected String serverBase() {
        return "http://" + app.getString(R.string.default_ip) + ":" + serverPort();
    }

    // ---- screens ----

    /** Creates, starts, resumes and shows an activity. */
    protected <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** For tests that drive the lifecycle themselves (pause, resume, destroy). */
    protected <T extends Activity> ActivityController<T> controller(Class<T> cls) {
        return Robolectric.buildActivity(cls);
    }

    /**
     * Starts the activity that {@code from} (or anything) started last, as Android would: the
     * intent is taken off the started-activities queue. Null when none was started.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Class<T> expected) {
        Intent i = shadowOf(app).getNextStartedActivity();
        if (i == null || i.getComponent() == null || !i.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getName() + " to be started, got " + i);
        }
        return start(expected, i);
    }

    /** Waits until some activity start is queued; returns its intent (left on the queue) or null. */
    protected Intent waitForStartedActivity() {
        Intent[] seen = new Intent[1];
        waitFor(() -> (seen[0] = shadowOf(app).peekNextStartedActivity()) != null, TIMEOUT_MS);
        return seen[0];
    }

    // ---- looper and background work ----

    /** Runs everything due on the main looper now. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock (e.g. the splash's 5 s delay) and runs what falls due. */
    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until {@code cond} holds or {@code timeoutMs} passed; returns whether it holds. */
    protected boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long until = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > until) {
                return false;
            }
            sleep(10);
        }
    }

    protected boolean waitFor(BooleanSupplier cond) {
        return waitFor(cond, TIMEOUT_MS);
    }

    /**
     * Waits until no AsyncTask runs or waits and the main looper has nothing due, twice in a row
     * (results of a task may start the next one). Endless polling threads (the home poll) are
     * not waited for: use {@link #waitFor} with a condition for those.
     */
    protected boolean waitForBackground() {
        int[] quiet = {0};
        return waitFor(() -> {
            if (asyncTasksIdle() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return ++quiet[0] >= 2;
            }
            quiet[0] = 0;
            return false;
        }, TIMEOUT_MS);
    }

    private static boolean asyncTasksIdle() {
        Executor e = AsyncTask.THREAD_POOL_EXECUTOR;
        if (e instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor t = (ThreadPoolExecutor) e;
            return t.getActiveCount() == 0 && t.getQueue().isEmpty();
        }
        return true;
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    // ---- what the screen shows ----

    /** Text of the latest toast shown, or null. */
    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast reads {@code text}. */
    protected boolean waitForToast(String text) {
        return waitFor(() -> text.equals(latestToast()), TIMEOUT_MS);
    }

    /** Text of a TextView (or EditText, Button) of an activity. */
    protected static String text(Activity a, int id) {
        View v = a.findViewById(id);
        if (!(v instanceof TextView)) {
            throw new AssertionError("view " + id + " is " + v + ", not a TextView");
        }
        return ((TextView) v).getText().toString();
    }

    protected static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id);
        }
        v.performClick();
    }

    // ---- logging in and reaching screens as a user does ----

    /** Splash, login screen, typed account: waits for the login toast and the next screen (the main frame). */
    protected void login(String account, String password) {
        loginOn(loginScreen(), account, password);
    }

    /** The login screen as the launcher reaches it (the splash, then LoginActivity). */
    protected LoginActivity loginScreen() {
        shadowOf(app).clearNextStartedActivities();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idleFor(5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            next = new Intent(app, LoginActivity.class); // a saved login went past it: the user logs in again
        }
        shadowOf(app).clearNextStartedActivities();
        return start(LoginActivity.class, next);
    }

    /** Types the account on a login screen and logs in: waits for the login toast and the next screen. */
    protected void loginOn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertTrue("logged in: " + latestToast(), waitForToast("登录成功！"));
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        shadowOf(app).clearNextStartedActivities();
    }

    /** A tab page (the tab screen's own class), tapped on the function with these tags; returns the screen it opens. */
    protected <T extends Activity> T openFromTab(Class<? extends Activity> tab, String tags, Class<T> screen) {
        Activity page = start(tab);
        AdapterView<?> grid = page.findViewById(R.id.gridView);
        assertTrue("tab loads", waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FctEntity) grid.getAdapter().getItem(i)).getTags().trim().equals(tags)) {
                grid.performItemClick(null, i, i);
                return next(page, screen);
            }
        }
        throw new AssertionError("no " + tags + " on " + tab.getSimpleName());
    }

    /** The Study tab, tapped on the function with these tags; returns the screen it opens. */
    protected <T extends Activity> T openFromStudyTab(String tags, Class<T> screen) {
        return openFromTab(MainStudyActivity.class, tags, screen);
    }

    /** Robolectric runs no services: the home poll service the Home screen started is created and started here. */
    protected void startHomePoll() {
        Intent[] svc = new Intent[1];
        assertTrue("home poll service started", waitFor(() -> (svc[0] = shadowOf(app).getNextStartedService()) != null));
        assertEquals(HomeMsgService.class.getName(), svc[0].getComponent().getClassName());
        Robolectric.buildService(HomeMsgService.class, svc[0]).create().startCommand(0, 1);
    }

    /** The intent of the screen {@code from} started last (for a result or not), taken off the queue. */
    protected Intent takeStarted(Activity from) {
        assertTrue("a screen is started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen {@code from} started last (taken off the queue). */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        assertTrue(screen.getSimpleName() + " started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return start(screen, i);
    }

    /** Waits until an activity start is queued; starts it (it must be of this class). */
    protected <T extends Activity> T awaitStart(Class<T> screen) {
        assertNotNull(screen.getSimpleName() + " started", waitForStartedActivity());
        return startNext(screen);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected void returnResult(Activity from, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    // ---- lists, popups, dialogs ----

    /** Waits until a list shows {@code count} rows (its adapter's rows, headers and footers not counted). */
    protected void waitForRows(AdapterView<?> list, int count) {
        int extra = list instanceof ListView
                ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
        assertTrue("list shows " + count + " rows", waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - extra == count));
    }

    /** Taps row {@code row} (0 = first data row) of a list. */
    protected static void tapRow(AdapterView<?> list, int row) {
        int pos = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
    }

    /** The view of data row {@code row}, as the list's adapter makes it (to tap the buttons in it). */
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

    // ---- the server's calls and state (rows cross as text: the server's org.json is in another class loader) ----

    protected boolean waitForCall(String action) {
        return waitFor(() -> StubServer.lastCall(action) != null);
    }

    /** The body the app sent with its latest call of this action. */
    protected JSONObject sent(String action) throws Exception {
        return new JSONObject(StubServer.lastCall(action).sent);
    }

    /** The rows of a server table (copies, as this sandbox's JSONObject). */
    protected static List<JSONObject> rows(String table) {
        List<String> texts = new ArrayList<>();
        StubServer.withState(s -> ((List<?>) s.table(table)).forEach(o -> texts.add(String.valueOf(o))));
        List<JSONObject> l = new ArrayList<>();
        for (String t : texts) {
            try {
                l.add(new JSONObject(t));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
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

    protected static int count(String table, String key, String value) {
        return rows(table, key, value).size();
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

    /** GET of a page of the server (what a WebView would show). */
    protected static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
