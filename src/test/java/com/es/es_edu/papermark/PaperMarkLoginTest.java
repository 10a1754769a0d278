/*
 * Checks the way into the marking system from the school app. Each test logs a teacher in through
 * the base class, starts PaperMarkLoginActivity by hand and checks where it leads. A marker gets
 * the task list with per-task counts, and a refused password or a missing marking account gets a
 * toast and a finish. An online-reading account gets a web page.
 */
package com.es.es_edu.papermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.study.OnlineReadPaperActivity;
import com.es.es_edu.ui.study.papermark.MarkPermissonActivity;
import com.es.es_edu.ui.study.papermark.PaperMarkLoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Logging in to the marking system: the tasks with their counts, a wrong password, no account, online reading. */
public class PaperMarkLoginTest extends PaperMarkTestBase {

    /**
     * t001 sees three rows, the second being the 查卷回评 variant of the same question; the login
     * request carries the marking user id yj20001, not the school account name.
     */
    @Test
    public void teacherSeesHisTasksWithCounts() throws Exception {
        MarkPermissonActivity tasks = openTasks();
        ListView list = tasks.findViewById(R.id.listView);

        assertEquals("2026学年上学期期中考试 七年级数学", ((android.widget.TextView) tasks.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("第13题", rowText(list, 0, R.id.txtName));
        assertEquals("已阅2份，共5份，待阅3份", rowText(list, 0, R.id.txtInfo));
        assertEquals("第13题(查卷回评)", rowText(list, 1, R.id.txtName));
        assertEquals("已阅0份，共3份，待阅3份", rowText(list, 2, R.id.txtInfo));
        assertEquals("yj20001", sent("doPhoneLogin").getString("userId"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // Changes the stored password of the marking user on the server so the login the entry
        // makes is refused with the server's own message.
        setOnServer("markusers", "userId", "yj20001", "password", "changed");
        login("t001", "123456");
        PaperMarkLoginActivity entry = start(PaperMarkLoginActivity.class, new Intent(app, PaperMarkLoginActivity.class));

        assertTrue(waitForToast("密码错误！"));
        // The entry finishes and starts no further activity.
        assertTrue(entry.isFinishing());
        assertEquals(null, shadowOf(entry).peekNextStartedActivity());
    }

    @Test
    public void teacherWithoutMarkingAccountIsTurnedAway() {
        // This account is expected to have no marking account, so the entry refuses it with a
        // toast and finishes.
        login("teacher1", "DEMO_PASSWORD");
        PaperMarkLoginActivity entry = start(PaperMarkLoginActivity.class, new Intent(app, PaperMarkLoginActivity.class));

        assertTrue(waitForToast("您没有阅卷权限！"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void onlineReaderGetsTheWebPage() throws Exception {
        // t002 is an online-reading account: the entry opens a WebView activity instead of the
        // task list.
        login("t002", "123456");
        PaperMarkLoginActivity entry = start(PaperMarkLoginActivity.class, new Intent(app, PaperMarkLoginActivity.class));
        OnlineReadPaperActivity web = next(entry, OnlineReadPaperActivity.class);
        WebView view = web.findViewById(R.id.webView1);

        String url = serverBase() + "/phoneinterface/phonereading.html?userId=yj20002";
        // The URL carries the marking user id; waitFor is needed because the page is loaded only
        // after the login reply.
        assertTrue("page opened", waitFor(() -> url.equals(shadowOf(view).getLastLoadedUrl())));
        // Fetches the same URL straight from the server so the page text can be checked apart from
        // the WebView.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("第13题：已阅0份，共5份，待阅3份"));
    }
}
