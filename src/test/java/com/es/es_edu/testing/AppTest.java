package com.es.es_edu.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.session.SaveSession;

import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /** Longest wait for one step of background work. */
    protected static final long TIMEOUT_MS = 15_000;

    protected Application app;

    @Before
    public void startStubServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start(serverPort());
        StubServer.reset();
        // Process-wide app statics survive between tests in one sandbox.
        SaveSession.cookiestr = "";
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
}
