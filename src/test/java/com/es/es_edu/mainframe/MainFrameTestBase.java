package com.es.es_edu.mainframe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.MainHomeActivity;
import com.es.es_edu.ui.R;

import java.util.function.Predicate;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.StubServer;
import stubserver.User;

/**
 * The main frame: a user logs in through the launcher and the login screen against the
 * stub server. Robolectric's TabHost does not start tab screens, so a tab screen is started from
 * its tab's intent; Robolectric does not run services, so the home poll service is created from
 * the intent the home tab started.
 */
public abstract class MainFrameTestBase extends AppTest {

    protected static User user(Predicate<User> p) {
        for (User u : StubServer.state().users) {
            if (p.test(u)) {
                return u;
            }
        }
        throw new AssertionError("no such user in the seed");
    }

    protected static User login(String loginName) {
        return StubServer.state().usersByLogin(loginName).get(0);
    }

    /** Splash (5 s), login screen, account and password, login: returns the main frame. */
    protected MainFrameActivity loginToFrame(User u) {
        start(MainActivity.class);
        idleFor(5000);
        LoginActivity login = startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(u.loginName);
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(u.password);
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        assertNotNull("login opens the next screen", waitForStartedActivity());
        return startNext(MainFrameActivity.class);
    }

    protected static Intent tabIntent(MainFrameActivity frame, String tag) {
        ShadowTabHost tabs = shadowOf(frame.getTabHost());
        return Shadow.<ShadowTabHost.ShadowTabSpec>extract(tabs.getSpecByTag(tag)).getContentAsIntent();
    }

    protected <T extends Activity> T startTab(MainFrameActivity frame, String tag, Class<T> cls) {
        return start(cls, tabIntent(frame, tag));
    }

    /** Home tab loaded, then its poll service created by hand; waits for the first getHomeMsg answer. */
    protected MainHomeActivity homeWithPoll(MainFrameActivity frame) throws Exception {
        MainHomeActivity home = startTab(frame, "main_home", MainHomeActivity.class);
        startHomePoll();
        assertNotNull("getHomeMsg answered", StubServer.awaitCall("getHomeMsg", TIMEOUT_MS));
        waitForBackground();
        return home;
    }

    /** Position of the grid/list item whose tag is {@code tag}, or -1. */
    protected static int positionOf(AdapterView<?> grid, String tag) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            String t = item instanceof com.es.es_edu.entity.FctEntity
                    ? ((com.es.es_edu.entity.FctEntity) item).getTags()
                    : ((com.es.es_edu.entity.HomeMsg_Entity) item).getTagName();
            if (tag.equals(t == null ? null : t.trim())) {
                return i;
            }
        }
        return -1;
    }

    protected void waitForItems(AdapterView<?> v) {
        assertTrue("list filled", waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() > 0));
    }

    /** Taps a grid item as the user does; returns the started screen's intent (taken off the queue) or null. */
    protected Intent tap(AdapterView<?> grid, int position) {
        shadowOf(app).clearNextStartedActivities();
        grid.performItemClick(null, position, position);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
