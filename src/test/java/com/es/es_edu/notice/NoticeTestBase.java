package com.es.es_edu.notice;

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
import android.widget.PopupWindow;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.MainMessageActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.schoolnotice.AddSchoolNotice;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Log in through the app's own screens, then open this area's screens as a user reaches them. */
abstract class NoticeTestBase extends AppTest {

    /** The publish page keeps its receivers in statics that only its onDestroy clears. */
    @org.junit.Before
    public void clearDraftStatics() {
        AddSchoolNotice.listOther.clear();
        AddSchoolNotice.listClassId.clear();
        AddSchoolNotice.listClassTmpId.clear();
        AddSchoolNotice.listSlctGroupId.clear();
        AddSchoolNotice.tels = "";
        AddSchoolNotice.resultInfo = "";
    }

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

    /** The Message tab's function grid, tapped on the entry with these tags; returns the screen it opens. */
    protected <T extends Activity> T openFromMessageTab(String tags, Class<T> screen) {
        return start(screen, messageTabIntent(tags, screen));
    }

    /** The intent the Message tab starts for the entry with these tags. */
    protected Intent messageTabIntent(String tags, Class<?> screen) {
        MainMessageActivity tab = start(MainMessageActivity.class);
        AdapterView<?> grid = tab.findViewById(R.id.gridView);
        assertTrue("message tab loads", waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FctEntity) grid.getAdapter().getItem(i)).getTags().trim().equals(tags)) {
                grid.performItemClick(null, i, i);
                Intent open = shadowOf(app).getNextStartedActivity();
                assertEquals(screen.getName(), open.getComponent().getClassName());
                return open;
            }
        }
        throw new AssertionError("no " + tags + " on the message tab");
    }

    /** Waits until a started activity of this class is queued; starts it. */
    protected <T extends Activity> T awaitStart(Class<T> screen) {
        assertNotNull(screen.getSimpleName() + " started", waitForStartedActivity());
        return startNext(screen);
    }

    /** The intent of the screen an activity started for a result, taken off the queue. */
    protected Intent takeStarted(Activity from) {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        shadowOf(app).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivity();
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

    /**
     * Rows of a server table, copied (the server's org.json classes are not the sandbox's, so
     * tests read rows as text).
     */
    protected static java.util.List<JSONObject> rows(String table) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        StubServer.withState(st -> {
            for (Object o : (java.util.List<?>) st.table(table)) {
                texts.add(o.toString());
            }
        });
        java.util.List<JSONObject> l = new java.util.ArrayList<>();
        for (String t : texts) {
            try {
                l.add(new JSONObject(t));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }
        return l;
    }

    /** Adds a row (JSON text) to a server table. */
    @SuppressWarnings("unchecked")
    protected static void addRow(String table, String json) throws Exception {
        Object row = StubServer.class.getClassLoader().loadClass("org.json.JSONObject")
                .getConstructor(String.class).newInstance(json);
        StubServer.withState(s -> ((java.util.List<Object>) (java.util.List<?>) s.table(table)).add(row));
    }

    protected static boolean has(String table, String key, String value) {
        for (JSONObject r : rows(table)) {
            if (r.optString(key).equals(value)) {
                return true;
            }
        }
        return false;
    }

    protected static JSONObject sent(String action) throws Exception {
        return new JSONObject(StubServer.lastCall(action).sent);
    }
}
