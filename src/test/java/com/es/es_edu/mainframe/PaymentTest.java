/*
 * Tests the student renewal path end to end. payStatusFromRenewalDialog logs in, starts the home
 * poll, and taps the renewal dialog shown on a needToPay reply to reach the pay status screen. The
 * tests go on from there to the package choice, confirmation and an Alipay order that ends in a
 * payment-failed toast, then check what the stub server recorded. They also cover the order list
 * and detail texts, and the no-record toast for a user with no orders.
 */
package com.es.es_edu.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.es.es_edu.ui.MainFrameActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.onlinepay.ChoosePayActivity;
import com.es.es_edu.ui.onlinepay.ConfigPayActivity;
import com.es.es_edu.ui.onlinepay.OrderDetailActivity;
import com.es.es_edu.ui.onlinepay.PayStatusActivity;
import com.es.es_edu.ui.onlinepay.ViewOrderActivity;

import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.User;

/** An unpaid student renews (the Alipay stand-in answers unpaid) and views his orders. */
public class PaymentTest extends MainFrameTestBase {

    /** Student logs in; the home poll says needToPay; the frame's renewal dialog opens the pay status. */
    private PayStatusActivity payStatusFromRenewalDialog(User u) throws Exception {
        MainFrameActivity frame = loginToFrame(u);
        // Clears the recorded dialogs so getLatestDialog only finds one shown after this point,
        // namely the renewal dialog.
        ShadowDialog.reset();
        homeWithPoll(frame);
        assertTrue("renewal dialog", waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog message must equal the app's dure_tip string resource.
        assertEquals(app.getString(R.string.dure_tip), shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        PayStatusActivity status = startNext(PayStatusActivity.class);
        // The status text fills in asynchronously, so the screen is returned only once it is
        // non-empty.
        assertTrue(waitFor(() -> !text(status, R.id.txtViewStatus).isEmpty()));
        return status;
    }

    @Test
    public void needToPay_renew_choosePackage_confirm_payFailsAndNothingIsPaid() throws Exception {
        User s = login("s2023001");
        PayStatusActivity status = payStatusFromRenewalDialog(s);
        assertEquals("已过期,需要付费", text(status, R.id.txtViewStatus));
        assertEquals("2024-09-01", text(status, R.id.txtViewStartTime));
        assertEquals("2025-08-31", text(status, R.id.txtViewEndTime));

        click(status, R.id.btnRenew);
        ChoosePayActivity choose = startNext(ChoosePayActivity.class);
        RadioGroup group = choose.findViewById(R.id.radioGroupChoose);
        // Waits for the two package radio buttons to be built from the server reply; child 1 is
        // the yearly package.
        assertTrue(waitFor(() -> group.getChildCount() == 2));
        RadioButton year = (RadioButton) group.getChildAt(1);
        assertEquals("一年(120 元/年)", year.getText().toString());
        year.setChecked(true);
        // Checking the button rewrites the summary; the price of 120 is shown with two decimals as
        // 120.00.
        assertEquals("您所选的套餐为：一年\n\r需要支付金额为：120.00 元", text(choose, R.id.txtViewChsInfo));

        click(choose, R.id.btnConfigOrders);
        ConfigPayActivity confirm = startNext(ConfigPayActivity.class);
        assertEquals("120.00 元", text(confirm, R.id.txtTotal));
        // Chooses the Alipay row, confirms, and accepts the dialog that follows; the payment then
        // fails with the 支付失败 toast.
        click(confirm, R.id.ll_alipay);
        click(confirm, R.id.btnConfigPay);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForToast("支付失败"));

        JSONObject sent = new JSONObject(StubServer.lastCall("GetSignOrder").sent);
        assertEquals("2", sent.getString("typeID"));
        String order = StubServer.lastCall("GetSignOrder").reply;
        // The signed order string carries the fee as the integer 120, even though the screens show
        // 120.00, and includes a sign field.
        assertTrue(order.contains("total_fee=\"120\"") && order.contains("sign=\""));
        java.util.List<?> rows = StubServer.state().table("payorders");
        // The newest payorders row is parsed from its string form; it belongs to this student and
        // is still WAIT_BUYER_PAY.
        JSONObject stored = new JSONObject(String.valueOf(rows.get(rows.size() - 1)));
        assertEquals(s.id, stored.getString("userId"));
        assertEquals("WAIT_BUYER_PAY", stored.getString("tradeStatus"));
        // Nothing is paid: the user is not marked paid and saveUserOrder was never called, so
        // lastCall returns null.
        assertFalse(s.paid);
        assertTrue(StubServer.lastCall("saveUserOrder") == null);

        // the unpaid order heads the order list, its status in words
        shadowOf(app).clearNextStartedActivities();
        click(status, R.id.btnViewOrder);
        ListView list = startNext(ViewOrderActivity.class).findViewById(R.id.listView);
        // Three rows: the two existing orders plus the new unpaid one, which is listed first.
        waitForRows(list, 3);
        assertEquals("等待付款", ((TextView) rowView(list, 0).findViewById(R.id.txtStatus)).getText().toString());
    }

    @Test
    public void viewOrders_listAndDetailInChinese() throws Exception {
        User s = login("s2023001");
        PayStatusActivity status = payStatusFromRenewalDialog(s);
        click(status, R.id.btnViewOrder);
        ViewOrderActivity orders = startNext(ViewOrderActivity.class);
        ListView list = orders.findViewById(R.id.listView);
        waitForItems(list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // Tapping row 1 opens the detail for the older order, which the detail checks below expect
        // to be a closed Alipay trade.
        list.performItemClick(list.getChildAt(1), 1, 1); // the older one: paid by Alipay
        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        assertEquals("一年", text(detail, R.id.txtName));
        assertEquals("交易结束", text(detail, R.id.txtStatus));
        assertEquals("支付宝支付", text(detail, R.id.txtPayType));
        // The user line is the name, then the login name in spaces and parentheses.
        assertEquals(s.name + " ( " + s.loginName + " )", text(detail, R.id.txtUserName));
        assertEquals("2025-08-31", text(detail, R.id.txtEndTime));
    }

    @Test
    public void viewOrders_noneShowsNoRecord() throws Exception {
        // This user has no orders, so the order list shows a no-record toast.
        loginToFrame(login("p001"));
        start(ViewOrderActivity.class);
        assertTrue(waitForToast("无记录！"));
    }
}
