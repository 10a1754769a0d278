package com.es.es_edu.hwmodule;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.es.es_edu.testing.AppTest;
import com.es.es_edu.ui.R;

import stubserver.StubServer;

/**
 * The homework marking module (ui/homework): its first screens are started by the host with the
 * extras they read; the REST server is the setting hw_server_ip/hw_server_port.
 */
abstract class HwModuleTestBase extends AppTest {

    static final String TASK = "5001";

    /** serverUrl as the screens use it: "http://ip:port/". */
    String hwServer() {
        return "http://" + app.getString(R.string.hw_server_ip) + ":" + app.getString(R.string.hw_server_port) + "/";
    }

    /** A token, as TchCorrectHwActivity gets one (the host hands it on as hw_token). */
    String token() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(hwServer() + "api/access/login/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write("{\"username\":\"demo_user\",\"schoolid\":\"0000000000000\"}".getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(reply).getString("token");
    }

    /** The extras every screen after the first reads. */
    Intent hwIntent(Class<? extends Activity> cls) throws Exception {
        return new Intent(app, cls).putExtra("hw_server_ip", hwServer()).putExtra("hw_token", token())
                .putExtra("task_id", TASK);
    }

    /** The stored score of an answer row (read as text: the server has an org.json of its own). */
    String storedScore(String answerId) throws Exception {
        for (Object row : StubServer.state().table("hwAnswers")) {
            JSONObject r = new JSONObject(row.toString());
            if (r.optString("id").equals(answerId)) {
                return r.optString("score");
            }
        }
        throw new AssertionError("no answer " + answerId);
    }

    // ---- lists ----

    RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    boolean waitRows(RecyclerView rv, int n) {
        return waitFor(() -> rows(rv) == n);
    }

    /** The row's view, laid out as on a screen. */
    View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 8000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** Every text of a row, joined by "|". */
    String rowText(RecyclerView rv, int position) {
        StringBuilder sb = new StringBuilder();
        texts(row(rv, position), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    void clickRow(RecyclerView rv, int position) {
        row(rv, position).performClick();
        idle();
    }

    void clickInRow(RecyclerView rv, int position, int viewId) {
        row(rv, position).findViewById(viewId).performClick();
        idle();
    }

    void select(Activity a, int spinnerId, int position) {
        Spinner s = (Spinner) a.findViewById(spinnerId);
        s.setSelection(position);
        idle();
        if (s.getOnItemSelectedListener() != null) {
            s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
        }
        idle();
    }

    /** Hands a finished child's result back to the screen that started it for a result. */
    @Override
    protected void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
