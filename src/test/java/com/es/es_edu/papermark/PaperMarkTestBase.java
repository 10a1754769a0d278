package com.es.es_edu.papermark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.papermark.MarkPermissonActivity;
import com.es.es_edu.ui.study.papermark.PaperMarkLoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * A teacher logs in to the school app, the host opens the marking entry
 * (PaperMarkLoginActivity, started by nothing in the app), and he goes on as a user does.
 */
abstract class PaperMarkTestBase extends AppTest {

    /** Splash, login screen, typed account (a teacher). */
    protected void login(String account, String password) {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idleFor(5000);
        LoginActivity login = start(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertTrue("logged in", waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        shadowOf(app).clearNextStartedActivities();
    }

    /** t001 logs in, the host opens the marking entry, which opens the task list. */
    protected MarkPermissonActivity openTasks() {
        login("t001", "123456");
        PaperMarkLoginActivity entry = start(PaperMarkLoginActivity.class,
                new Intent(app, PaperMarkLoginActivity.class));
        MarkPermissonActivity tasks = next(entry, MarkPermissonActivity.class);
        ListView list = tasks.findViewById(R.id.listView);
        assertTrue("tasks load", waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return tasks;
    }

    /** Text of a view of list row {@code pos}, as the adapter draws it. */
    protected static String rowText(ListView list, int pos, int id) {
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The child of a group showing {@code text} (a score button). */
    protected static View child(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        return null;
    }

    /** Message of the latest dialog (android.app.AlertDialog), or null. */
    protected static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Confirms the latest dialog. */
    protected void confirmDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---- the server's state (read as text: the server's org.json is not the sandbox's) ----

    protected static JSONObject sheet(String id) {
        List<String> texts = new ArrayList<>();
        StubServer.withState(s -> ((List<?>) s.table("marksheets")).forEach(o -> texts.add(String.valueOf(o))));
        for (String t : texts) {
            try {
                JSONObject o = new JSONObject(t);
                if (o.getString("id").equals(id)) {
                    return o;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no sheet " + id);
    }

    /** Sets a value of the stored rows of a table whose {@code keyName} is {@code key}. */
    protected static void setOnServer(String table, String keyName, String key, String name, Object value) {
        StubServer.withState(s -> {
            for (Object row : (List<?>) s.table(table)) {
                try {
                    if (key.equals(row.getClass().getMethod("optString", String.class).invoke(row, keyName))) {
                        row.getClass().getMethod("put", String.class, Object.class).invoke(row, name, value);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** Waits for the latest call of a marking-server action ("/phoneinterface/NAME.edu"); its sent body. */
    protected JSONObject sent(String name) throws Exception {
        String path = "/phoneinterface/" + name + ".edu";
        String[] body = new String[1];
        assertTrue(name + " called", waitFor(() -> {
            for (StubServer.Call c : StubServer.calls()) {
                if (c.path.equals(path)) {
                    body[0] = c.sent;
                }
            }
            return body[0] != null;
        }));
        return new JSONObject(body[0]);
    }

    /** A call of the marking server made by hand (another marker), body as sent. */
    protected String post(String name, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverBase() + "/phoneinterface/" + name + ".edu").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
