/*
 * Exercises the service-centre screens, some as teacher t001 and some with no login. Covered are
 * the paged article list with its pull that loads an older page, the centres of the user's
 * province, and the article actions upvote, collect and report, which are checked against what the
 * server stored. Also covered are the online-service staff list leading to a staff card and a
 * chat, the forgot-password staff list, and the phone page. Rows are read through rowText, which
 * skips ListView header views. Intents are taken with takeStarted and then started by hand to
 * reach the next screen.
 */
package com.es.es_edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.addressbook.ContactServiceActivity;
import com.es.es_edu.ui.main.OnLineServiceActivity;
import com.es.es_edu.ui.main.service.ForgetPwDetailActivity;
import com.es.es_edu.ui.main.service.ForgetPwListActivity;
import com.es.es_edu.ui.main.service.ServiceCenterDetailActivity;
import com.es.es_edu.ui.main.service.ServiceCenterListActivity;
import com.es.es_edu.ui.main.service.ServiceCenterNewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Service-centre articles, the service centres of the user's province, customer-service staff. */
public class ServiceCentreTest extends ServiceTestBase {

    @Test
    public void articles_pageOldestFirst_olderPageGoesInFront_centreOfTheProvince() {
        login("t001", "123456");
        ServiceCenterListActivity list = start(ServiceCenterListActivity.class);
        PullToRefreshListView ptr = list.findViewById(R.id.pull_refresh_list);
        // PullToRefreshListView wraps an inner ListView; rows and the scroll position are read
        // from this inner list.
        ListView lv = ptr.getRefreshableView();
        // The first load fills exactly ten rows, from 如何修改密码 at row 0 to 新学期使用指南 at row 9.
        waitForRows(lv, 10);
        assertEquals("如何修改密码", rowText(lv, 0, R.id.txtTitle));
        assertEquals("新学期使用指南", rowText(lv, 9, R.id.txtTitle)); // 贵州's article is not shown in 云南
        RecyclerView centres = list.findViewById(R.id.recyclerServicer);
        assertTrue(waitFor(() -> centres.getAdapter() != null));
        assertEquals(1, centres.getAdapter().getItemCount());

        // Scrolling to the last row puts the list at its end, where an upward drag asks for the
        // next page.
        lv.setSelection(9);
        idle();
        // The finger goes down at y 400, moves to y 0 and lifts, over 0, 10 and 20 ms: a 400 px
        // upward drag on the list.
        ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        ptr.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
        ptr.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 0, 0));
        // One older article arrives, so the count goes from 10 to 11, and because it is put in
        // front it becomes row 0.
        waitForRows(lv, 11);
        assertEquals("如何登录家校通", rowText(lv, 0, R.id.txtTitle));

        // After the insert in front, row 10 is the row that was row 9; its id must reach the
        // detail screen as bulletin_id 12.
        tapRow(lv, 10);
        Intent open = takeStarted(list, ServiceCenterDetailActivity.class);
        assertEquals("12", open.getStringExtra("bulletin_id"));
    }

    @Test
    public void article_upvoteCollectAndReportWithAReason() throws Exception {
        login("t001", "123456");
        ServiceCenterDetailActivity a = start(ServiceCenterDetailActivity.class,
                new Intent(app, ServiceCenterDetailActivity.class).putExtra("bulletin_id", "10").putExtra("isGuest", false));
        // The detail loads asynchronously, so the test waits for the title before it reads the
        // other fields.
        assertTrue(waitFor(() -> text(a, R.id.txtTitle).equals("云南地区服务时间调整")));
        assertEquals("陈静", text(a, R.id.txtPublisher));
        assertEquals("0 赞", text(a, R.id.txtViewVoteNum));

        click(a, R.id.llUpVote);
        // The count shown goes from 0 to 1 after one tap on llUpVote.
        assertTrue(waitFor(() -> text(a, R.id.txtViewVoteNum).equals("1 赞")));
        click(a, R.id.llCollection);
        assertTrue(waitForToast("收藏成功！"));
        click(a, R.id.llReport);
        // llReport opens a PopupWindow; the shadow hands back the latest one so that a reason can
        // be typed and sent.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.editTxt)).setText("广告");
        popup.getContentView().findViewById(R.id.btn_send).performClick();
        assertTrue(waitForToast("举报成功！"));

        // The checks read back from the server exactly one upvote and one collection, each tagged
        // as a service article.
        assertEquals(1, count("upvote", "articleType", "service"));
        assertEquals(1, count("collection", "tags", "service"));
        // The last report row is taken, which holds the report just sent with its reason and
        // article id 10.
        JSONObject report = rows("report").get(rows("report").size() - 1);
        assertEquals("广告", report.getString("reportReason"));
        assertEquals("10", report.getString("newsId"));
    }

    @Test
    public void onlineService_staffCard_sendMessageOpensTheChat() {
        login("t001", "123456");
        OnLineServiceActivity list = start(OnLineServiceActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        waitForRows(lv, 1); // only the staff of 云南 昆明
        assertEquals("陈静", rowText(lv, 0, R.id.txtName));
        tapRow(lv, 0);
        // ForgetPwDetailActivity serves as the staff card from both lists; here btnClose reads
        // 发送消息 and opens a chat, while from the forgot-password list it reads 关闭 and closes the
        // card.
        ForgetPwDetailActivity card = start(ForgetPwDetailActivity.class, takeStarted(list, ForgetPwDetailActivity.class));
        assertEquals("云南省-昆明市", text(card, R.id.txtArea));
        assertEquals("800100101", text(card, R.id.txtQQ));
        assertEquals("发送消息", text(card, R.id.btnClose));

        click(card, R.id.btnClose);
        Intent chat = takeStarted(card, ContactServiceActivity.class);
        // contactID carries the staff member's id, 90001.
        assertEquals("90001", chat.getStringExtra("contactID"));
        start(ContactServiceActivity.class, chat);
        // The chat screen's first request must name that staff member as friendId; the test waits
        // until the call is recorded before it reads the sent JSON.
        assertTrue(waitFor(() -> StubServer.lastCall("getChatRecodeList") != null));
        assertTrue(StubServer.lastCall("getChatRecodeList").sent.contains("\"friendId\":\"90001\""));
    }

    @Test
    public void onlineService_closedBeforeTheListArrives_fillsNothing() {
        login("t001", "123456");
        ActivityController<OnLineServiceActivity> c = controller(OnLineServiceActivity.class);
        StubServer.withState(s -> c.setup().pause().stop().destroy()); // the server answers after the close
        // The request is still made although the screen is already destroyed.
        assertTrue(waitForCall("getAreaServiceList"));
        // After the late reply has been handled, the destroyed screen's list must have no adapter.
        waitForBackground();
        assertNull(((ListView) c.get().findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void forgetPwStaffList_cardCloses() {
        ForgetPwListActivity list = start(ForgetPwListActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        // This list needs no login and shows two staff rows.
        waitForRows(lv, 2);
        assertEquals("贵州省--", rowText(lv, 1, R.id.txtArea));
        tapRow(lv, 1);
        ForgetPwDetailActivity card = start(ForgetPwDetailActivity.class, takeStarted(list, ForgetPwDetailActivity.class));
        assertEquals("吴磊", text(card, R.id.txtName));
        assertEquals("0851-65550202", text(card, R.id.txtTelNumber));
        assertEquals("关闭", text(card, R.id.btnClose));
        click(card, R.id.btnClose);
        // On this card, btnClose finishes the activity.
        assertTrue(card.isFinishing());
    }

    @Test
    public void servicePage_qqListFaqAndPhonesThatDial() {
        ServiceCenterNewActivity a = start(ServiceCenterNewActivity.class);
        // The phone fields are filled from a server reply, so the test waits for txtTel2 before it
        // checks the two lists.
        assertTrue(waitFor(() -> text(a, R.id.txtTel2).equals("0851-65550200")));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyclerQQ)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyclerQt)).getAdapter().getItemCount());
        click(a, R.id.llTel1);
        // ACTION_DIAL opens the dialer with the number filled in rather than placing a call; the
        // number is sent as a tel: URI of digits only.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:087165550100", dial.getDataString());
    }

}
