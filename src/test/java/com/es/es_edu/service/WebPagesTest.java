/*
 * Checks which URL each web screen loads, read from the Robolectric WebView shadow. Pages the test
 * server serves are also fetched, and their HTML is checked for expected text. ForgetPwWebActivity
 * picks its title and page from the action_tag extra. For the forget_pw tag the URL arrives only
 * after a server reply, so that test waits for a load first. The online help is reached by tapping
 * its item in the Me tab's grid, and the friend-circle page must list the logged-in user's
 * contacts.
 */
package com.es.es_edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.ui.MainMeActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.main.service.ForgetPwWebActivity;
import com.es.es_edu.ui.me.FriendCircleActivity;
import com.es.es_edu.ui.me.OnLineHelpActivity;

import org.junit.Test;

/** The web pages: ForgetPwWebActivity by action tag, the online help, the friend circle. */
public class WebPagesTest extends ServiceTestBase {

    /**
     * The tag alone decides what the screen shows; no login is done before these screens.
     */
    private ForgetPwWebActivity web(String tag) {
        return start(ForgetPwWebActivity.class, new Intent(app, ForgetPwWebActivity.class).putExtra("action_tag", tag));
    }

    /**
     * The shadow returns null until loadUrl has been called on that WebView.
     */
    private static String loaded(Activity a, int webViewId) {
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void fixedPages_functionInfoPrivacyFilings() throws Exception {
        ForgetPwWebActivity info = web("function_info");
        assertEquals("功能介绍", text(info, R.id.txt_title));
        assertEquals(serverBase() + "/mindex.htm", loaded(info, R.id.webView1));
        assertTrue(fetch(loaded(info, R.id.webView1)).contains("在线帮助"));

        ForgetPwWebActivity privacy = web("privacy_policy");
        assertEquals("隐私协议", text(privacy, R.id.txt_title));
        assertTrue(fetch(loaded(privacy, R.id.webView1)).contains("云南客服中心"));

        ForgetPwWebActivity filings = web("ip_filings");
        assertEquals("备案查询", text(filings, R.id.txt_title));
        // This page is external, so only its address is compared and it is never fetched.
        assertEquals("https://beian.miit.gov.cn", loaded(filings, R.id.webView1));
    }

    @Test
    public void pageNamedByGetIp_isLoaded() throws Exception {
        ForgetPwWebActivity page = web("forget_pw");
        assertEquals("找回密码", text(page, R.id.txt_title));
        // The URL comes from a server reply, so the test waits until something has been loaded.
        assertTrue(waitFor(() -> loaded(page, R.id.webView1) != null));
        assertEquals(serverBase() + stubserver.handlers.ServiceHandlers.FORGET_PW_PAGE, loaded(page, R.id.webView1));
        String html = fetch(loaded(page, R.id.webView1));
        assertTrue(html.contains("陈静") && html.contains("0851-65550202"));
    }

    @Test
    public void onlineHelp_fromTheMeTab() throws Exception {
        login("s2023001", "123456");
        MainMeActivity me = start(MainMeActivity.class);
        AdapterView<?> grid = me.findViewById(R.id.gridView);
        // The grid is filled asynchronously; more than one item means the server's function list
        // has arrived.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tags are trimmed before comparing; the item tagged onlinehelp gets a click with a
            // null view and its position as id, and if no item matches, takeStarted below fails.
            if (((FctEntity) grid.getAdapter().getItem(i)).getTags().trim().equals("onlinehelp")) {
                grid.performItemClick(null, i, i);
            }
        }
        OnLineHelpActivity help = start(OnLineHelpActivity.class, takeStarted(me, OnLineHelpActivity.class));
        assertEquals("在线帮助", text(help, R.id.txtTitle));
        String url = loaded(help, R.id.webView);
        assertEquals(serverBase() + "/ESEduMobileURL/HelpPage/Index.html", url);
        assertTrue(fetch(url).contains("忘记密码怎么办？"));
    }

    @Test
    public void friendCircle_listsTheUsersContacts() throws Exception {
        login("t001", "123456");
        FriendCircleActivity circle = start(FriendCircleActivity.class);
        String html = fetch(loaded(circle, R.id.webView));
        // The whole page is passed as the assertion message, so a failure shows what was actually
        // served.
        assertTrue(html, html.contains("张伟 的好友") && html.contains("刘芳") && html.contains("李卫东"));
    }
}
