/*
 * Starts the app in Robolectric from its launcher intent, logs in with the login and password
 * system properties, and prints the visible text of each screen it reaches. For the tabbed main
 * frame, it opens and prints each of the five tabs in turn.
 */
package com.es.es_edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.MainActivity;
import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Not a test: starts the app from its launcher in Robolectric against the stub server and prints
 * what each screen shows (README: `mvn -B test -Dtest=AppStart -Dlogin=t001 -Dpassword=123456`).
 */
public class AppStart extends AppTest {

    @Test
    public void run() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        print("splash", splash);
        // Advances the main looper by five seconds so the splash screen starts its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Activity login = start(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        print("login", login);
        ((EditText) login.findViewById(R.id.activity_login_editTxtName)).setText(System.getProperty("login", "t001"));
        ((EditText) login.findViewById(R.id.activity_login_editTxtPassword)).setText(System.getProperty("password", "123456"));
        // The fields were filled from -Dlogin and -Dpassword, with t001 and 123456 as defaults.
        login.findViewById(R.id.activity_login_btnLogin).performClick();
        // The lambda cannot assign a local variable, so the one-element array carries the started
        // intent out of it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        System.out.println("toast: " + latestToast());
        // If login started no screen, the run ends after printing the toast.
        if (next[0] == null) {
            return;
        }
        Activity screen = open(next[0]);
        print(screen.getClass().getSimpleName(), screen);
        if (screen instanceof MainFrameActivity) {
            ShadowTabHost tabs = shadowOf(((MainFrameActivity) screen).getTabHost());
            for (String tag : new String[] {"main_home", "main_msg", "main_study", "main_res", "main_me"}) {
                Intent tab = org.robolectric.shadow.api.Shadow.<ShadowTabHost.ShadowTabSpec>extract(
                        tabs.getSpecByTag(tag)).getContentAsIntent();
                Activity tabScreen = open(tab);
                // Lets background loading finish so the tab's text is in place before printing.
                waitForBackground();
                print("tab " + tag, tabScreen);
            }
        }
        SessionOverdue.isRun = false;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent in) throws Exception {
        // Starts the activity class named by the intent's component, passing the intent along.
        return start((Class<Activity>) Class.forName(in.getComponent().getClassName()), in);
    }

    private static void print(String title, Activity a) {
        StringBuilder sb = new StringBuilder("== " + title + " (" + a.getClass().getName() + ")\n");
        texts(a.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    /**
     * Walks the view tree depth first, collecting text in layout order.
     */
    private static void texts(View v, StringBuilder sb) {
        // An invisible or gone view is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is printed. Empty text is left
        // out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
