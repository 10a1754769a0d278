package com.es.es_edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.es.es_edu.testing.AppTest;

import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Log in through the app's own screens; open this area's screens as their host starts them. */
abstract class ServiceTestBase extends AppTest {

    /** The intent {@code from} started last, taken off the queues. */
    protected Intent takeStarted(Activity from, Class<?> screen) {
        assertTrue(screen.getSimpleName() + " started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Text of a view of a list row. */
    protected static String rowText(AdapterView<?> list, int row, int id) {
        int pos = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        return ((android.widget.TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    /** Message of the dialog shown last. */
    protected static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog shows", d);
        return shadowOf(d).getMessage().toString();
    }

    protected static String password(String login) {
        String[] pw = new String[1];
        StubServer.withState(s -> pw[0] = s.usersByLogin(login).get(0).password);
        return pw[0];
    }

    protected static int calls(String action) {
        int n = 0;
        for (StubServer.Call c : StubServer.calls()) {
            n += c.action.equals(action) ? 1 : 0;
        }
        return n;
    }
}
