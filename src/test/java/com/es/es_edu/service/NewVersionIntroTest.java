/*
 * Tests the intro screen a new version shows: its skip label counts down, and leaving it opens
 * login, the main frame or the about screen depending on the isLogined and isShowAbout extras.
 * Leaving also stores "true" under the version name in the sharedata preferences. Further tests
 * check that a double skip starts only one screen, and that backing out before the countdown ends
 * starts nothing later.
 */
package com.es.es_edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.main.ShowAppInfoActivity;
import com.es.es_edu.ui.syssetting.AboutActivity;
import com.es.es_edu.utils.AppCheck;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The intro pages of a new version: skip countdown, last page, then login, main frame or about. */
public class NewVersionIntroTest extends ServiceTestBase {

    @Test
    public void countdownRuns_skipGoesToLogin_andTheVersionIsMarkedSeen() {
        ShowAppInfoActivity intro = start(ShowAppInfoActivity.class);
        assertEquals(View.GONE, intro.findViewById(R.id.btnGotoMain).getVisibility());
        // The skip label must reach 19 seconds within a five second wait, which shows the
        // countdown is ticking.
        assertTrue(waitFor(() -> text(intro, R.id.txtJumpToMain).equals("跳过 ( 19s )"), 5000));
        click(intro, R.id.txtJumpToMain);
        // With no extras, skipping opens the login screen and finishes the intro.
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals("true", app.getSharedPreferences("sharedata", Context.MODE_PRIVATE)
                .getString(AppCheck.getVersionName(app), ""));
    }

    @Test
    public void lastPage_stopsTheCountdown_entersMainFrameOrAbout() {
        // Runs once for each value of isShowAbout, always with isLogined set: false leads to the
        // main frame, true to the about screen.
        for (boolean about : new boolean[] {false, true}) {
            ShowAppInfoActivity intro = start(ShowAppInfoActivity.class, new Intent(app, ShowAppInfoActivity.class)
                    .putExtra("isLogined", true).putExtra("isShowAbout", about));
            ((ViewPager) intro.findViewById(R.id.viewpager)).setCurrentItem(2);
            idle();
            // On the third page the enter button appears and the skip label loses its seconds,
            // showing the countdown has stopped.
            assertEquals(View.VISIBLE, intro.findViewById(R.id.btnGotoMain).getVisibility());
            assertEquals("跳过", text(intro, R.id.txtJumpToMain));
            click(intro, R.id.btnGotoMain);
            assertEquals((about ? AboutActivity.class : MainFrameActivity.class).getName(),
                    shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void skipTappedTwice_entersOnce() {
        ShowAppInfoActivity intro = start(ShowAppInfoActivity.class);
        click(intro, R.id.txtJumpToMain);
        click(intro, R.id.txtJumpToMain);
        // getNextStartedActivity consumes the intent it returns, so null on the second call means
        // the second tap started nothing.
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void backBeforeTheCountdownEnds_noScreenIsStartedLater() throws Exception {
        ActivityController<ShowAppInfoActivity> c = controller(ShowAppInfoActivity.class).setup();
        // The private countdownSeconds field is set to 2 by reflection, so a countdown that kept
        // running would finish well inside the 3.5 second wait.
        java.lang.reflect.Field seconds = ShowAppInfoActivity.class.getDeclaredField("countdownSeconds");
        seconds.setAccessible(true);
        seconds.setInt(c.get(), 2); // the countdown's last two seconds
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // peekNextStartedActivity does not consume the intent; any screen started after destroy
        // would be seen here.
        assertFalse(waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null, 3500));
    }
}
