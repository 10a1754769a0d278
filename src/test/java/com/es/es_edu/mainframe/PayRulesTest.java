/*
 * Tests the pay rules against the stub server. A teacher's status screen shows free, unlimited use
 * with no renew or order buttons, and loading packages fails with a toast that closes the screen.
 * When a student's session has been closed on the server, confirming an Alipay order shows an
 * expiry toast, and the payorders table is left at two rows.
 */
package com.es.es_edu.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.onlinepay.ChoosePayActivity;
import com.es.es_edu.ui.onlinepay.ConfigPayActivity;
import com.es.es_edu.ui.onlinepay.PayStatusActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Pay rules: staff use the app free; packages are for payers only; a lapsed session cannot sign an order. */
public class PayRulesTest extends MainFrameTestBase {

    @Test
    public void teacher_seesFreeUse_noRenewNoOrders_noPackages() {
        loginToFrame(login("t001"));
        PayStatusActivity status = start(PayStatusActivity.class);
        assertTrue(waitFor(() -> "免费使用".equals(text(status, R.id.txtViewStatus))));
        assertEquals("(无限制)", text(status, R.id.txtViewEndTime));
        assertEquals(View.GONE, status.findViewById(R.id.btnRenew).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.btnViewOrder).getVisibility());

        // ChoosePayActivity needs the server base in its intent. For a teacher, the package
        // request fails, so a toast shows and the screen finishes.
        ChoosePayActivity choose = start(ChoosePayActivity.class, new Intent().putExtra("server_ip", serverBase()));
        assertTrue(waitForToast("获取套餐信息失败!"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void lapsedSession_signOrderRefused() {
        loginToFrame(login("s2023002"));
        // The session token is read from the app's sharedata preferences and closed on the server,
        // so the next request that carries it is refused.
        String token = app.getSharedPreferences("sharedata", 0).getString("seskey", "");
        StubServer.withState(s -> s.closeSession(token));
        Intent in = new Intent().putExtra("productName", "家校互动服务").putExtra("productDescript", "d")
                .putExtra("currentPayID", "1").putExtra("currentPayTag", "term").putExtra("currentPrice", "60")
                .putExtra("server_ip", serverBase());
        ConfigPayActivity confirm = start(ConfigPayActivity.class, in);
        click(confirm, R.id.ll_alipay);
        click(confirm, R.id.btnConfigPay);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForToast("用户信息过期，请退出重新登录！"));
        // The orders table must hold exactly two rows after the refusal, so the refused request
        // stored no order of its own.
        assertEquals(2, StubServer.state().table("payorders").size());
    }
}
