/*
 * Drives the app from the launcher splash through login into the five-tab frame against the stub
 * server, checking the local SQLite tables, the "sharedata" preferences and the calls the server
 * recorded. Private helpers chain into one path: startApp runs the splash, startToLogin opens the
 * login screen from its intent, typeAndLogin taps login, awaitNext takes the next screen off the
 * queue, and loginToFrame starts the frame. Tab screens come from tabIntent, which reads the
 * intent each tab holds. Seed users are picked by firstUser, and expected counts come from the
 * server's own ShellHandlers.functionsFor, so tests follow the seed rather than fixed numbers.
 */
package com.es.es_edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.es.es_edu.db.DBHelper;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.main.msgthread.HomeMsgService;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.me.ChangeActivity;
import com.es.es_edu.ui.syssetting.SystemSetActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.StubServer;
import stubserver.User;
import stubserver.handlers.ShellHandlers;

/**
 * Start, log in and open the tabs, from the launcher ui.MainActivity against the in-process stub server (which
 * listens on R.string.default_port, the app's own setting). Robolectric's TabHost keeps the tabs'
 * intents without starting them, so each tab screen is opened from its tab's intent.
 */
public class StartLoginTest extends AppTest {

    /**
     * Tab tags in page order, so page n (1 to 5) uses TABS[n - 1]; tabs checks that the frame
     * defines each of them.
     */
    private static final String[] TABS = {"main_home", "main_msg", "main_study", "main_res", "main_me"};

    /**
     * Same name as the base class method, so JUnit runs this one in its place after each test.
     */
    @After
    public void stopPolling() {
        // HomeMsgThread loops while this is true.
        SessionOverdue.isRun = false;
    }

    // ---- helpers ----

    /** Runs the main looper until cond holds (background tasks run on their own threads). */
    private void waitFor(String what, BooleanSupplier cond) {
        // Turns the base class's boolean wait into a failed assertion that names what was awaited.
        assertTrue("timed out waiting for " + what, waitFor(cond));
    }

    /** The splash as the launcher starts it, run past its 5 s delay; returns the screen it opens. */
    private Intent startApp() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // 4900 ms and then 100 ms make the splash's 5000 ms delay, so this checks both that
        // nothing opens early and that the screen opens once the delay is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull("nothing opens before the splash's delay", shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("splash closes after its delay", splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash opens a screen", next);
        return next;
    }

    private LoginActivity startToLogin() {
        Intent next = startApp();
        // With no stored user the splash must open LoginActivity;
        // start_withStoredUser_opensMainFrame covers the other branch.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return start(LoginActivity.class, next);
    }

    /**
     * Scans the seed users in order and returns the first match, so the same user is picked in
     * every run while the seed stays the same.
     */
    private static User firstUser(java.util.function.Predicate<User> p) {
        for (User u : StubServer.state().users) {
            if (p.test(u)) {
                return u;
            }
        }
        throw new AssertionError("no such user in the seed");
    }

    /**
     * Only fills the two fields and taps; waiting for the answer is left to each caller.
     */
    private static void typeAndLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
    }

    /**
     * Uses getNextStartedActivity, not peek, so the intent is removed from the queue and a later
     * check on the same activity sees only newer starts.
     */
    private Intent awaitNext(Activity a) {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Reads every column as a string through the app's own DBHelper, so the tests see the same
     * database and schema the app created; the cursor is closed by the try block, the database
     * afterwards.
     */
    private static List<String[]> queryAll(String sql) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                String[] r = new String[c.getColumnCount()];
                for (int i = 0; i < r.length; i++) {
                    r[i] = c.getString(i);
                }
                rows.add(r);
            }
        }
        db.close();
        return rows;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; a missing key reads as "", which the tests use to check that
     * a value was cleared.
     */
    private static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0).getString(key, "");
    }

    /** Logs in through the login screen; returns the main frame, checked to hold five tabs. */
    private MainFrameActivity loginToFrame(String account, String password) {
        // The toast is read only after the next screen is queued, by which point the login answer
        // has been handled on the main looper.
        LoginActivity login = startToLogin();
        typeAndLogin(login, account, password);
        Intent next = awaitNext(login);
        assertEquals("登录成功！", latestToast());
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        return start(MainFrameActivity.class, next);
    }

    private static ShadowTabHost tabs(MainFrameActivity frame) {
        // Fails at once if any of the five tab tags is missing from the frame.
        ShadowTabHost tabs = shadowOf(frame.getTabHost());
        for (String tag : TABS) {
            assertNotNull("tab " + tag, tabs.getSpecByTag(tag));
        }
        return tabs;
    }

    private static Intent tabIntent(MainFrameActivity frame, String tag) {
        // Shadow.extract reaches the tab spec's shadow, whose content intent is the screen the tab
        // would have started.
        return org.robolectric.shadow.api.Shadow.<ShadowTabHost.ShadowTabSpec>extract(
                tabs(frame).getSpecByTag(tag)).getContentAsIntent();
    }

    // ---- Start ----

    @Test
    public void start_createsDefaultServerRow_thenOpensLogin() {
        LoginActivity login = startToLogin();
        // A fresh install writes exactly one server row holding the app's default ip and port, and
        // seeds nine rows of function_state.
        List<String[]> ip = queryAll("select _id, ip, port from ip_address");
        assertEquals(1, ip.size());
        assertEquals(app.getString(R.string.default_ip), ip.get(0)[1]);
        assertEquals(app.getString(R.string.default_port), ip.get(0)[2]);
        assertEquals(9, queryAll("select * from function_state").size());
        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_btnLogin).getVisibility());
    }

    @Test
    public void start_withStoredUser_opensMainFrame() {
        // A row in user_info is what makes the splash skip login; only the _id and loginName
        // columns are filled.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", "someone");
        cv.put("loginName", "someone");
        db.insert("user_info", null, cv);
        db.close();
        assertEquals(MainFrameActivity.class.getName(), startApp().getComponent().getClassName());
    }

    // ---- Log in as a teacher ----

    @Test
    public void teacherLogin_showsFrameWithFiveTabsEachLoaded() throws Exception {
        User t = firstUser(u -> u.userType.equals("2"));
        MainFrameActivity frame = loginToFrame(t.loginName, t.password);
        // A successful login keeps exactly one user row and stores a non-empty session key under
        // "seskey".
        assertEquals(1, queryAll("select * from user_info").size());
        assertFalse(pref("seskey").isEmpty());

        // the tab bar switches tabs
        ((RadioButton) frame.findViewById(R.id.main_tab_me)).performClick();
        assertEquals("main_me", frame.getTabHost().getCurrentTabTag());

        // each tab's screen loads its own function page
        MainHomeActivity home = start(MainHomeActivity.class, tabIntent(frame, "main_home"));
        ListView homeList = home.findViewById(R.id.listView1);
        // The home list must hold at least the number of page 1 functions the server gives this
        // user, so extra rows do not fail the check.
        int homeCount = ShellHandlers.functionsFor(StubServer.state(), t, 1).size();
        waitFor("home list", () -> homeList.getAdapter() != null && homeList.getAdapter().getCount() >= homeCount);
        assertTrue(homeCount > 0);

        Class<?>[] screens = {MainMessageActivity.class, MainStudyActivity.class, MainResourceActivity.class,
                MainMeActivity.class};
        // Pages 2 to 5 pair TABS[page - 1] with screens[page - 2]; for example page 2 is
        // "main_msg" and MainMessageActivity.
        for (int page = 2; page <= 5; page++) {
            Intent in = tabIntent(frame, TABS[page - 1]);
            assertEquals(screens[page - 2].getName(), in.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity a = start((Class<Activity>) screens[page - 2], in);
            AdapterView<?> grid = a.findViewById(R.id.gridView);
            int expected = ShellHandlers.functionsFor(StubServer.state(), t, page).size();
            // Unlike the home list, each grid must show exactly the server's function count for
            // its page.
            waitFor("grid of page " + page, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == expected);
        }
        // For each page, |= folds over every recorded call, so one getAppFunction call with that
        // pageIndex and the stored session key is enough.
        for (int page = 1; page <= 5; page++) {
            boolean asked = false;
            for (StubServer.Call c : StubServer.calls()) {
                asked |= c.action.equals("getAppFunction") && new JSONObject(c.sent).optInt("pageIndex") == page
                        && new JSONObject(c.sent).optString("tokenKey").equals(pref("seskey"));
            }
            assertTrue("getAppFunction page " + page + " with the session key", asked);
        }
    }

    @Test
    public void teacherLogin_wrongPassword_clearsPassword() {
        User t = firstUser(u -> u.userType.equals("2"));
        LoginActivity login = startToLogin();
        // Appending "x" makes the password wrong while keeping the account real.
        typeAndLogin(login, t.loginName, t.password + "x");
        waitFor("the answer", () -> "帐号或密码错误，请重新输入！".equals(latestToast()));
        assertEquals("", ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).getText().toString());
        // No screen is started and no user row is stored after a failed login.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, queryAll("select * from user_info").size());
    }

    @Test
    public void teacherLogin_emptyFields_showFieldErrorWithoutRequest() {
        LoginActivity login = startToLogin();
        EditText name = login.findViewById(R.id.activity_login_editTxtName);
        EditText pw = login.findViewById(R.id.activity_login_editTxtPassword);
        // Each empty field sets an error on its own EditText; idling the looper afterwards gives
        // any request a chance to be sent before checking that none reached the server.
        typeAndLogin(login, "", "secret");
        assertEquals("帐号不能为空！", String.valueOf(name.getError()));
        typeAndLogin(login, "someone", "");
        assertEquals("密码不能为空！", String.valueOf(pw.getError()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StubServer.lastCall("LoginAction"));
    }

    // ---- Parent with two children ----

    @Test
    public void parentWithTwoChildren_picksOne_laterRequestsCarryIt() throws Exception {
        // Needs a seed user of type "4" with exactly two children; childrenOf gives them in the
        // order the picker list is expected to show them.
        User p = firstUser(u -> u.userType.equals("4") && StubServer.state().childrenOf(u).size() == 2);
        List<User> kids = StubServer.state().childrenOf(p);
        LoginActivity login = startToLogin();
        typeAndLogin(login, p.loginName, p.password);
        Intent next = awaitNext(login);
        assertEquals("登录成功！", latestToast());
        assertEquals(ChangeActivity.class.getName(), next.getComponent().getClassName());
        // ChangeActivity receives "from" = "login" as an extra.
        assertEquals("login", next.getStringExtra("from"));

        ChangeActivity change = start(ChangeActivity.class, next);
        ListView list = change.findViewById(R.id.listView);
        waitFor("both children", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // populateItems makes the ListView create its child views, so getChildAt(1) is the second
        // child's row.
        shadowOf(list).populateItems();
        View second = list.getChildAt(1);
        assertEquals(kids.get(1).name,
                ((android.widget.TextView) second.findViewById(R.id.txtName)).getText().toString());
        second.findViewById(R.id.llItem).performClick();
        // Tapping the row stores that child's id as "student_id", which later requests read.
        assertEquals(kids.get(1).id, pref("student_id"));

        change.findViewById(R.id.btnBack).performClick();
        Intent frameIntent = shadowOf(change).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), frameIntent.getComponent().getClassName());
        MainFrameActivity frame = start(MainFrameActivity.class, frameIntent);

        // the home tab starts the home poll, which sends the chosen child as mStudentId
        MainHomeActivity home = start(MainHomeActivity.class, tabIntent(frame, "main_home"));
        // Robolectric only records service starts, so the recorded HomeMsgService intent is
        // created and started by hand (flags 0, start id 1).
        waitFor("home poll service", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HomeMsgService.class.getName(), svc.getComponent().getClassName());
        Robolectric.buildService(HomeMsgService.class, svc).create().startCommand(0, 1);
        // Waits up to 10 s for the first getHomeMsg call the poll thread sends.
        StubServer.Call poll = StubServer.awaitCall("getHomeMsg", 10000);
        assertNotNull(poll);
        assertEquals(kids.get(1).id, new JSONObject(poll.sent).optString("mStudentId"));

        // the child's news reach the home list and the frame's Home badge
        JSONObject reply = new JSONObject(poll.reply);
        // The expected badge sums unReadCount over sysFunction entries except id "9" and over
        // every friendMsg entry; for example 3 + 2 + 4 gives "9", and any total above 99 shows
        // "99".
        int unread = 0;
        for (int i = 0; i < reply.getJSONArray("sysFunction").length(); i++) {
            JSONObject f = reply.getJSONArray("sysFunction").getJSONObject(i);
            unread += f.getString("id").equals("9") ? 0 : Integer.parseInt(f.getString("unReadCount"));
        }
        for (int i = 0; i < reply.getJSONArray("friendMsg").length(); i++) {
            unread += Integer.parseInt(reply.getJSONArray("friendMsg").getJSONObject(i).getString("unReadCount"));
        }
        assertTrue(unread > 0);
        android.widget.TextView badge = frame.findViewById(R.id.txt_home_unread);
        String expectedBadge = String.valueOf(Math.min(unread, 99));
        waitFor("home badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals(expectedBadge));
    }

    // ---- Log out from Me -> Settings -> exit ----

    @Test
    public void logout_fromMeSettingsExit_wipesUserAndShowsLogin() throws Exception {
        // Logs in as the first seed user of type "2" and keeps the session key to compare with the
        // logout call.
        User t = firstUser(u -> u.userType.equals("2"));
        MainFrameActivity frame = loginToFrame(t.loginName, t.password);
        String seskey = pref("seskey");

        MainMeActivity me = start(MainMeActivity.class, tabIntent(frame, "main_me"));
        AdapterView<?> grid = me.findViewById(R.id.gridView);
        waitFor("me grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // The loop does not break, so if several items carry the "setting" tag the last one is
        // tapped.
        int setting = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (((com.es.es_edu.entity.FctEntity) item).getTags().trim().equals("setting")) {
                setting = i;
            }
        }
        assertTrue("Me shows 设置", setting >= 0);
        grid.performItemClick(null, setting, setting);
        Intent setIntent = shadowOf(me).getNextStartedActivity();
        assertEquals(SystemSetActivity.class.getName(), setIntent.getComponent().getClassName());

        SystemSetActivity set = start(SystemSetActivity.class, setIntent);
        ((Button) set.findViewById(R.id.btnExit)).performClick();
        // The exit button asks for confirmation; its positive button starts the logout, and the
        // looper is idled so the click's work runs.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The logout request must carry both the session key from login and the user's id.
        StubServer.Call out = StubServer.awaitCall("LogoutAction", 10000);
        assertNotNull("LogoutAction reached the server", out);
        assertEquals(seskey, new JSONObject(out.sent).optString("tokenKey"));
        assertEquals(t.id, new JSONObject(out.sent).optString("userId"));
        // Logging out empties user_info and clears "student_id", then finishes the settings screen
        // and opens a login screen with an empty account field.
        assertEquals(0, queryAll("select * from user_info").size());
        assertEquals("", pref("student_id"));
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(set.isFinishing());
        LoginActivity login = start(LoginActivity.class, next);
        assertEquals("", text(login, R.id.activity_login_editTxtName));
    }

    // ---- Guest and demo logins ----

    private void demoLogin(int button, String account, String userType) throws Exception {
        // Shared by the three demo tests: each button logs in with one tap and no typing, as the
        // given account.
        LoginActivity login = startToLogin();
        View b = login.findViewById(button);
        assertEquals("demo buttons show for the test server", View.VISIBLE, b.getVisibility());
        b.performClick();
        Intent next = awaitNext(login);
        assertEquals("登录成功！", latestToast());
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        List<String[]> users = queryAll("select loginName, userType from user_info");
        assertEquals(1, users.size());
        assertEquals(account, users.get(0)[0]);
        // contains, not equals, is used on the stored user type.
        assertTrue(users.get(0)[1].contains(userType));
        List<String[]> ip = queryAll("select ip, port from ip_address");
        // A demo login switches the stored server row to the test server's ip and port from
        // resources, and the request goes to the login handler path.
        assertEquals(app.getString(R.string.test_server_ip), ip.get(0)[0]);
        assertEquals(app.getString(R.string.test_server_port), ip.get(0)[1]);
        StubServer.Call call = StubServer.lastCall("LoginAction");
        assertEquals("/ESEduMobileURL/Login.ashx", call.path);
        assertEquals(account, new JSONObject(call.sent).optString("userName"));
        // The session key the app sent in the login call is the one it keeps under "seskey".
        assertEquals(new JSONObject(call.sent).optString("sessionKey"), pref("seskey"));

        // the frame works as that user: its home tab loads that user's functions with the new session
        MainFrameActivity frame = start(MainFrameActivity.class, next);
        // Expected home rows come from the first seed user with this login name.
        User u = StubServer.state().usersByLogin(account).get(0);
        int homeCount = ShellHandlers.functionsFor(StubServer.state(), u, 1).size();
        ListView homeList = start(MainHomeActivity.class, tabIntent(frame, "main_home")).findViewById(R.id.listView1);
        waitFor("home list", () -> homeList.getAdapter() != null && homeList.getAdapter().getCount() >= homeCount);
    }

    @Test
    public void guestLogin_reachesMainFrameOnFirstTap() throws Exception {
        // Guest account "guest", stored user type containing "6".
        demoLogin(R.id.btnGuestLogin, "guest", "6");
    }

    @Test
    public void demoTeacherLogin_reachesMainFrameOnFirstTap() throws Exception {
        // Demo teacher "teacher1", user type "2".
        demoLogin(R.id.btnTestTchLogin, "teacher1", "2");
    }

    @Test
    public void demoParentLogin_reachesMainFrameOnFirstTap() throws Exception {
        // Demo parent "student1f", user type "4".
        demoLogin(R.id.btnTestPrtLogin, "student1f", "4");
    }
}
