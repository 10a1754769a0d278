/*
 * Tests the server address settings. setServer saves an IP and port through IndexPageSetActivity.
 * Pointing them at an unused port makes the pay status request fail before the stub server sees
 * any call, and restoring them makes it work again. Logging in again while the user is still
 * stored sends later requests to the stub server with the new session key. ViewServerIpActivity
 * stores a temporary analysis server and sets the ip_changed flag when the screen is destroyed.
 */
package com.es.es_edu.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import cache.ServerSettings;

import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.onlinepay.PayStatusActivity;
import com.es.es_edu.ui.syssetting.IndexPageSetActivity;
import com.es.es_edu.ui.syssetting.ViewServerIpActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** IndexPageSetActivity stores the server that later requests go to; ViewServerIpActivity sets a temporary analysis server. */
public class ServerAddressTest extends MainFrameTestBase {

    /**
     * Saves an address through the settings screen, then checks both the success toast and that
     * the port was stored as a string in sharedata.
     */
    private void setServer(String ip, String port) {
        IndexPageSetActivity set = start(IndexPageSetActivity.class);
        setText(set, R.id.activity_set_index_page_editTxtIP, ip);
        setText(set, R.id.activity_set_index_page_editTxtPort, port);
        click(set, R.id.activity_set_index_page_SaveBtn);
        assertEquals("首页设置成功！", latestToast());
        assertEquals(port, app.getSharedPreferences("sharedata", 0).getString("port", ""));
    }

    @Test
    public void indexPageSet_storesServer_laterRequestsUseIt() {
        loginToFrame(login("s2023001"));
        IndexPageSetActivity shown = start(IndexPageSetActivity.class);
        // The screen starts out showing the port of the running stub server.
        assertEquals(String.valueOf(serverPort()), text(shown, R.id.activity_set_index_page_editTxtPort));

        setServer("127.0.0.1", "1"); // nothing listens there
        // A snapshot of the call log; an unchanged size after the failed request shows it never
        // reached the stub server.
        int calls = StubServer.calls().size();
        start(PayStatusActivity.class);
        assertTrue(waitForToast("服务器错误，请稍后再再试！"));
        assertEquals(calls, StubServer.calls().size());

        setServer("localhost", String.valueOf(serverPort()));
        PayStatusActivity status = start(PayStatusActivity.class);
        assertTrue(waitFor(() -> "已过期,需要付费".equals(text(status, R.id.txtViewStatus))));
    }

    @Test
    public void loggingInAgain_withTheUserStillStored_laterRequestsUseTheNewSessionAndServer() throws Exception {
        loginToFrame(login("s2023001"));
        setServer("127.0.0.1", "1"); // nothing listens there

        LoginActivity again = start(LoginActivity.class);
        setText(again, R.id.activity_login_editTxtName, "s2023001");
        setText(again, R.id.activity_login_editTxtPassword, "123456");
        click(again, R.id.activity_login_btnLogin);
        assertNotNull("login opens the next screen", waitForStartedActivity());
        // The session key this login sent; later requests must carry it as tokenKey.
        String sessionKey = new JSONObject(StubServer.lastCall("LoginAction").sent).getString("sessionKey");

        PayStatusActivity status = start(PayStatusActivity.class);
        assertTrue(waitFor(() -> "已过期,需要付费".equals(text(status, R.id.txtViewStatus))));
        assertEquals(sessionKey, new JSONObject(StubServer.lastCall("getPayStatusInfo").sent).getString("tokenKey"));
    }

    @Test
    public void viewServerIp_setsTemporaryAnalysisServer() throws Exception {
        loginToFrame(login("t001"));
        ActivityController<ViewServerIpActivity> c = controller(ViewServerIpActivity.class).setup();
        ViewServerIpActivity v = c.get();
        // 地址:无 is what the screen shows when no temporary server has been set.
        assertEquals("地址:无", text(v, R.id.txtCurrentIp));
        click(v, R.id.imgAddBtn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editIp)).setText("http://127.0.0.1：9100");
        // The entry was typed with a full-width colon; the stored ServiceUrl below has an ASCII
        // colon, so the screen converts it.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("设置成功！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        JSONObject temp = new JSONObject(ServerSettings.getTempServerIp(app));
        assertEquals("http://127.0.0.1:9100", temp.getString("ServiceUrl"));
        // NodeName is set to the fixed label 测试IP, not taken from the input.
        assertEquals("测试IP", temp.getString("NodeName"));
        // The ip_changed flag is checked only after the screen is destroyed.
        c.pause().stop().destroy();
        assertEquals("true", app.getSharedPreferences("sharedata", 0).getString("ip_changed", ""));
    }
}
