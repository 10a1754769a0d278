/*
 * Tests the WeChat pay demo against the stub unified-order server. Ordering stores a NOTPAY row in
 * wxorders and shows the reply, including its prepay_id. Paying without WeChat installed only
 * shows a dialog. WXPayEntryActivity rebroadcasts the PayResp to the demo and finishes, and
 * tapping pay before any order does nothing.
 */
package com.es.es_edu.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.onlinepay.wechatpay.WxPayLocalDemoActivity;
import com.es.es_edu.ui.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The WeChat demo orders from the unified-order server; without WeChat nothing is paid; the callback is rebroadcast. */
public class WeChatPayTest extends MainFrameTestBase {

    @Test
    public void demoOrders_weChatMissing_callbackRebroadcast() throws Exception {
        WxPayLocalDemoActivity demo = start(WxPayLocalDemoActivity.class);
        click(demo, R.id.btnSign);
        // The unified-order reply is XML, so it is ready once the message text contains a
        // prepay_id element.
        assertTrue(waitFor(() -> text(demo, R.id.txtMsg).contains("<prepay_id>")));
        // The order is the first wxorders row; its prepayId must match the one shown, with trade
        // state NOTPAY and total fee "1".
        JSONObject order = new JSONObject(String.valueOf(((java.util.List<?>) StubServer.state().table("wxorders")).get(0)));
        assertTrue(text(demo, R.id.txtMsg).contains(order.getString("prepayId")));
        assertEquals("NOTPAY", order.getString("tradeState"));
        assertEquals("1", order.getString("totalFee"));

        click(demo, R.id.btnWeChatPay);
        assertEquals("未安装微信，无法使用微信支付",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // WeChat answers through its entry screen, which passes the answer on and closes
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, new Intent());
        // A hand-built response with errCode -2 goes straight to onResp, as the WeChat SDK would
        // deliver it.
        PayResp resp = new PayResp();
        resp.errCode = -2;
        resp.errStr = "cancelled";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // The last broadcast sent must carry the pay callback action and the same errCode.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.es.broadcast.mm.pay.callbak", sent.getAction());
        assertEquals(-2, sent.getIntExtra("errCode", 0));
        // The demo's receiver writes the errCode into its message text and shows the 失败！ toast.
        assertTrue(waitFor(() -> text(demo, R.id.txtMsg).contains("errCode:-2")));
        assertEquals("失败！", latestToast());
    }

    @Test
    public void payTappedBeforeOrdering_doesNothing() {
        WxPayLocalDemoActivity demo = start(WxPayLocalDemoActivity.class);
        // Resets the recorded dialogs so a null result proves that this tap showed no dialog.
        ShadowDialog.reset();
        click(demo, R.id.btnWeChatPay);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(demo.isFinishing());
    }
}
