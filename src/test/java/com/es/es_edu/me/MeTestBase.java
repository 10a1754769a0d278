package com.es.es_edu.me;

import android.app.Activity;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.MainMeActivity;

/** Log in through the app's own screens, then open the Me tab's screens as a user reaches them. */
abstract class MeTestBase extends AppTest {

    /** The Me tab, tapped on the function with these tags; returns the screen it opens. */
    protected <T extends Activity> T openFromMe(String tags, Class<T> screen) {
        return openFromTab(MainMeActivity.class, tags, screen);
    }

}
