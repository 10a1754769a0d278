package com.es.es_edu.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.MainMessageActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.schoolnotice.AddSchoolNotice;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;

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

    /** Robolectric's MediaPlayer plays only sources it is told the length of: each lasts 2 s. */
    @org.junit.Before
    public void mediaLastsTwoSeconds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Robolectric's window manager never tells a window that it shows, so its views see it GONE (a
     * Chronometer does not tick, a running AnimationDrawable is stopped on relayout): tell it.
     */
    protected <T extends Activity> T shown(T screen) {
        screen.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return screen;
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

    /** The intent of the screen an activity started for a result, taken off the queue. */
    protected Intent takeStarted(Activity from) {
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        shadowOf(app).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivity();
    }

    protected static boolean has(String table, String key, String value) {
        for (JSONObject r : rows(table)) {
            if (r.optString(key).equals(value)) {
                return true;
            }
        }
        return false;
    }

}
