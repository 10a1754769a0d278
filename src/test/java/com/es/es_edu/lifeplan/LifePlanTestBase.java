package com.es.es_edu.lifeplan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.testing.AppTest;

import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in through the app's own screens, then open the screens as a user (or the host) does. */
abstract class LifePlanTestBase extends AppTest {

    /** Lays a RecyclerView out (Robolectric draws no frames by itself) and returns row {@code pos}, once bound. */
    protected View row(RecyclerView rv, int pos) {
        View[] v = {null};
        assertTrue("row " + pos + " shows", waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            v[0] = h == null ? null : h.itemView;
            return v[0] != null;
        }));
        return v[0];
    }

    protected static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected AlertDialog waitForDialog(String message) {
        AlertDialog[] d = {null};
        assertTrue("dialog " + message, waitFor(() -> {
            d[0] = ShadowAlertDialog.getLatestAlertDialog();
            return d[0] != null && d[0].isShowing() && message.equals(String.valueOf(shadowOf(d[0]).getMessage()));
        }));
        return d[0];
    }

    protected void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---- the server's state (its rows are read as text: the server's org.json is not the sandbox's) ----

    protected static int count(String table, Function<JSONObject, Boolean> match) {
        int n = 0;
        for (JSONObject o : rows(table)) {
            n += match.apply(o) ? 1 : 0;
        }
        return n;
    }

    protected static JSONObject last(String table) {
        java.util.List<JSONObject> l = rows(table);
        assertTrue("a row in " + table, !l.isEmpty());
        return l.get(l.size() - 1);
    }

}
