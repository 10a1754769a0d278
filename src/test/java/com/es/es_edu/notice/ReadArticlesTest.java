/*
 * Drives the notice, campus news and bulletin screens against the stub server. Each test logs in,
 * reaches a list through the Message tab's grid or starts a screen directly with its extras, taps
 * through to a detail screen, and then checks both the views and the rows the stub server stored.
 * Two helpers carry the common path: openNotice opens the notice list, waits for its three rows
 * and opens one, and operate comments, collects, reports and upvotes through popups and toasts.
 * The news tests build their screen with a controller under RealSleepSystemClock and destroy it at
 * the end, so the carousel's timer thread stops.
 */
package com.es.es_edu.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.entity.Main_SchoolNews_Entity;
import com.es.es_edu.entity.SchoolNotice_Entity;
import com.es.es_edu.entity.Sign_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.bulletin.BulletinListActivity;
import com.es.es_edu.ui.bulletin.DetailBulletinActivity;
import com.es.es_edu.ui.schoolnews.DetailContentActivity;
import com.es.es_edu.ui.schoolnews.Main_SchoolNews_Activity;
import com.es.es_edu.ui.schoolnotice.Main_SchoolNotice_Activity;
import com.es.es_edu.ui.schoolnotice.SchoolNoticeDetailActivity;
import com.es.es_edu.ui.sign.SignDetailActivity;
import com.es.es_edu.ui.sign.SignStateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Reading notices (sign, comment, collect, report, upvote), sign-off state, news, bulletins. */
public class ReadArticlesTest extends NoticeTestBase {

    /**
     * Goes through the Message tab's "notice" entry, waits for exactly three rows so the tap never
     * lands on an empty adapter, taps the given row and returns the detail screen that tap
     * started. Row 0 is the notice titled 运动会通知, whose id is 3 in the other tests.
     */
    private SchoolNoticeDetailActivity openNotice(int row) {
        Main_SchoolNotice_Activity list = openFromMessageTab("notice", Main_SchoolNotice_Activity.class);
        ListView lv = list.findViewById(R.id.activity_main_school_notice_listView);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        lv.performItemClick(null, row, row);
        return startNext(SchoolNoticeDetailActivity.class);
    }

    /** Comment, collect, report with a reason and upvote, on any of the three detail screens. */
    private void operate(Activity d, String comment, String collectedToast) {
        // A null comment skips the leave-message step, as the bulletin test does. Otherwise the
        // comment is typed into the popup and sent, and it must then be the only entry in the
        // detail's comment list.
        if (comment != null) {
            click(d, R.id.llLeaveMsg);
            ((EditText) popupView(R.id.editTxt)).setText(comment);
            popupView(R.id.btn_send).performClick();
            assertTrue(waitForToast("留言成功！"));
            ListView comments = d.findViewById(R.id.listViewComment);
            assertTrue("the comment shows", waitFor(() -> comments.getAdapter() != null
                    && comments.getAdapter().getCount() == 1
                    && ((CommentEntity) comments.getAdapter().getItem(0)).getContent().equals(comment)));
        }
        // Collect and report always run. The expected collect toast is passed in, so each detail
        // screen is checked against its own text.
        click(d, R.id.llCollection);
        assertTrue(waitForToast(collectedToast));
        click(d, R.id.llReport);
        ((EditText) popupView(R.id.editTxt)).setText("内容不实");
        popupView(R.id.btn_send).performClick();
        assertTrue(waitForToast("举报成功！"));
        // "1 赞" after a single tap means the stub data held no earlier vote on this article. The
        // floating "+1" view must be shown with that text at the same moment.
        click(d, R.id.llUpVote);
        assertTrue("+1", waitFor(() -> "1 赞".equals(text(d, R.id.txtViewVoteNum))));
        assertTrue("+1 flies up", d.findViewById(R.id.txtUpVoteAnim).isShown() && "+1".equals(text(d, R.id.txtUpVoteAnim)));
    }

    @Test
    public void parentReadsNotice_signsOnOpen_commentsCollectsReportsUpvotes() throws Exception {
        // Marks p001 as paid, with a far expiry date, so the action buttons this test taps are not
        // held back the way the next test's unpaid state holds them back.
        StubServer.setPaid("p001", true, "2099-12-31");
        login("p001", "123456");
        SchoolNoticeDetailActivity d = openNotice(0);
        assertTrue(waitFor(() -> "运动会通知".equals(text(d, R.id.activity_detail_content_txtTitle))));
        // Opening the detail is enough to add a signs row for the reader. 40001 is the user id the
        // publisher test also gives 王建国 (p001).
        assertTrue("opening it signs it", waitFor(() -> has("signs", "userId", "40001")));

        operate(d, "收到", "收藏成功！");
        // Each action must reach its own table. The upvote row is keyed by articleId "3", which is
        // this notice's id.
        assertTrue(has("comments", "content", "收到"));
        assertTrue(has("collection", "tags", "notice"));
        assertTrue(has("report", "reportReason", "内容不实"));
        assertTrue(has("upvote", "articleId", "3"));
    }

    @Test
    public void parentLimitedByPayment_getsTheButtonsDisabled() {
        login("p001", "123456");
        // what the home poll stores for an unpaid parent (ShellHandlers' payInfo: isOpenPay, needToPay)
        app.getSharedPreferences("use_status", 0).edit().putString("is_open_pay", "true")
                .putString("pay_status", "needToPay").commit();
        // The payment flags are written after login and before the screen opens, so the detail
        // screen finds them when it loads.
        SchoolNoticeDetailActivity d = openNotice(0);
        assertTrue(waitFor(() -> "运动会通知".equals(text(d, R.id.activity_detail_content_txtTitle))));
        // Lets pending background work finish, so the buttons have taken their final state before
        // isEnabled is read.
        waitForBackground();
        for (int id : new int[] {R.id.llCollection, R.id.llReport, R.id.llLeaveMsg, R.id.llUpVote, R.id.btnOperate}) {
            assertFalse(d.findViewById(id).isEnabled());
        }
    }

    @Test
    public void publisherChecksWhoSigned() throws Exception {
        // 王建国 (p001) has signed; the notice goes to the school's teachers, students and parents
        addRow("signs", "{\"id\":\"1\",\"tags\":\"notice\",\"replyId\":\"3\",\"userId\":\"40001\","
                + "\"addDate\":\"2025-10-11 08:00:00\"}");
        // Counts the users whose userType is 2, 3 or 4, taking the expected number of recipients
        // from the stub state instead of hard-coding it.
        int total = 0;
        for (stubserver.User u : StubServer.state().users) {
            total += u.userType.matches("[234]") ? 1 : 0;
        }
        // An effectively final copy, so the lambdas below can read the count.
        int all = total;
        login("admin", "admin123");
        SchoolNoticeDetailActivity d = openNotice(0);
        assertTrue(waitFor(() -> "运动会通知".equals(text(d, R.id.activity_detail_content_txtTitle))));
        click(d, R.id.btnOperate);
        popupView(R.id.pop_btn_viewSign).performClick();
        SignStateActivity state = startNext(SignStateActivity.class);
        // With one signer the header reads "( 1 / N 人)". For example, 14 recipients gives "( 1 /
        // 14 人)".
        assertTrue(waitFor(() -> ("( 1 / " + all + " 人)").equals(text(state, R.id.txtSate))));

        click(state, R.id.btnDetail);
        SignDetailActivity detail = startNext(SignDetailActivity.class);
        ListView lv = detail.findViewById(R.id.listView);
        // The first page holds at most 10 rows, which is why the expected count is capped with
        // Math.min.
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == Math.min(10, all)));
        Spinner filter = detail.findViewById(R.id.spinnerType);
        // Filter position 1 shows the signed users and position 2 the unsigned ones. With one
        // signer, position 1 must show only 王建国.
        filter.setSelection(1);
        assertTrue("signed", waitFor(() -> lv.getAdapter().getCount() == 1
                && ((Sign_Entity) lv.getAdapter().getItem(0)).getUserName().equals("王建国")));
        filter.setSelection(2);
        assertTrue("not signed", waitFor(() -> lv.getAdapter().getCount() == Math.min(10, all - 1)));
        // Each footer refresh loads the next page. With 14 recipients, the 13 unsigned users show
        // 10 rows, then 13 after one refresh, and the second refresh finds nothing and toasts. The
        // test assumes the unsigned users fit in two pages.
        detail.onFooterRefresh(null);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == all - 1));
        detail.onFooterRefresh(null);
        assertTrue(waitForToast("没有更多数据了！"));
    }

    @Test
    public void signDetail_pullDown_addsTheNewlySigned() {
        login("admin", "admin123");
        // Starts the sign list directly with notice id 3, skipping the notice screens.
        SignDetailActivity detail = start(SignDetailActivity.class, new android.content.Intent(app, SignDetailActivity.class)
                .putExtra("s_id", "3").putExtra("s_type", "notice"));
        ListView lv = detail.findViewById(R.id.listView);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10));
        // The new sign is added only after the first page of 10 has loaded. A header refresh must
        // then put it first, giving 11 rows headed by 李明, who is user 30001 in the stub data.
        addRow("signs", "{\"id\":\"1\",\"tags\":\"notice\",\"replyId\":\"3\",\"userId\":\"30001\","
                + "\"addDate\":\"2025-10-11 08:00:00\"}");
        detail.onHeaderRefresh(null);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 11
                && ((Sign_Entity) lv.getAdapter().getItem(0)).getUserName().equals("李明")));
    }

    @Test
    @Config(shadows = RealSleepSystemClock.class)
    public void readCampusNews_carouselOfThreeNewest_thenAnArticle() throws Exception {
        login("p001", "123456");
        // Only the intent is taken from the Message tab. The activity is built with a controller
        // so the test can destroy it at the end.
        android.content.Intent open = messageTabIntent("news", Main_SchoolNews_Activity.class);
        ActivityController<Main_SchoolNews_Activity> ctl = Robolectric.buildActivity(Main_SchoolNews_Activity.class, open).setup();
        Main_SchoolNews_Activity list = ctl.get();
        ListView lv = list.findViewById(R.id.activity_main_school_news_listView);
        // The adapter count includes header views: 4 news rows plus the header, which the next
        // line pins to exactly one.
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4 + lv.getHeaderViewsCount()));
        assertEquals(1, lv.getHeaderViewsCount());
        // Runs queued work so the carousel's dots and description exist before they are read.
        idle();
        LinearLayout points = list.findViewById(R.id.ll_points);
        assertNotNull("the carousel shows", points);
        // One dot per carousel page, three here, and the description shows the newest article.
        assertEquals(3, points.getChildCount());
        assertEquals("七年级开展研学旅行", ((TextView) list.findViewById(R.id.tv_image_description)).getText().toString());

        // Position 1 is the first news row, because position 0 is the list header.
        Main_SchoolNews_Entity first = (Main_SchoolNews_Entity) lv.getAdapter().getItem(1);
        assertEquals("七年级开展研学旅行", first.getNewsMainTitle());
        lv.performItemClick(null, 1, 1);
        DetailContentActivity d = startNext(DetailContentActivity.class);
        assertTrue(waitFor(() -> "七年级开展研学旅行".equals(text(d, R.id.activity_detail_content_txtTitle))));
        operate(d, "写得好", "收藏成功！");
        // The comment and the upvote are stored with the news tags, which keeps them apart from
        // notice rows.
        assertTrue(has("comments", "tags", "news"));
        assertTrue(has("upvote", "articleType", "news"));
        ctl.destroy(); // ends the carousel's timer thread
    }

    @Test
    @Config(shadows = RealSleepSystemClock.class)
    public void campusNewsCarousel_turningKeepsOnlyThePagesBesideTheShownOne() {
        login("p001", "123456");
        ActivityController<Main_SchoolNews_Activity> ctl = Robolectric.buildActivity(Main_SchoolNews_Activity.class,
                messageTabIntent("news", Main_SchoolNews_Activity.class)).setup();
        ListView lv = ctl.get().findViewById(R.id.activity_main_school_news_listView);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4 + lv.getHeaderViewsCount()));
        ViewPager pager = ctl.get().findViewById(R.id.viewpager);
        // Records the starting page and then waits for five turns. Each 4000 ms sleep is cut to at
        // most 200 ms of real time, so five turns come within about a second.
        int first = pager.getCurrentItem();
        assertTrue("the carousel turns", waitFor(() -> pager.getCurrentItem() >= first + 5));
        // However far the carousel has turned, the pager may hold at most three child pages.
        assertTrue("pages: " + pager.getChildCount(), pager.getChildCount() <= 3);
        ctl.destroy(); // ends the carousel's timer thread
    }

    @Test
    public void readBulletins_listAndDetail_collectReportUpvote() throws Exception {
        login("p001", "123456");
        BulletinListActivity list = openFromMessageTab("bulletin", BulletinListActivity.class);
        ListView lv = list.findViewById(R.id.listView_bulletin);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
        // The row view is built straight from the adapter, because the click target is the image
        // inside the row, not the list item itself.
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("青少年近视防控指南", ((TextView) row.findViewById(R.id.txtFirstRecordTitle)).getText().toString());
        row.findViewById(R.id.firstRecordImg).performClick();
        DetailBulletinActivity d = awaitStart(DetailBulletinActivity.class);
        assertTrue(waitFor(() -> "青少年近视防控指南".equals(text(d, R.id.txtTitle))));
        // A null comment skips leaving a message on a bulletin. Collect, report and upvote still
        // run.
        operate(d, null, "收藏成功！");
        assertTrue(has("collection", "tags", "bulletin"));
        // A bulletin's report row is recognised by its statusType field, not by tags.
        assertTrue(has("report", "statusType", "bulletin"));
    }

    @Test
    public void bulletinList_withAPasswordChangedElsewhere_asksToLogInAgain() {
        login("p001", "123456");
        // Overwrites the password saved after login, so the credentials the bulletin list sends no
        // longer match and the server refuses them.
        app.getSharedPreferences("sharedata", 0).edit().putString("pw", "old-password").commit();
        openFromMessageTab("bulletin", BulletinListActivity.class);
        assertTrue(waitForToast("验证信息失效请重新登录！"));
    }

    @Test
    public void noticeList_pullsUpAndDown_noneData() {
        login("p001", "123456");
        Main_SchoolNotice_Activity list = openFromMessageTab("notice", Main_SchoolNotice_Activity.class);
        ListView lv = list.findViewById(R.id.activity_main_school_notice_listView);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        // On a list that already holds everything, both the footer and the header refresh report
        // that there is nothing new, and the rows stay at 3.
        list.onFooterRefresh(null);
        assertTrue(waitForToast("没有更多数据了！"));
        list.onHeaderRefresh(null);
        assertTrue(waitForToast("没有更新的数据了！"));
        assertEquals(3, lv.getAdapter().getCount());
        // Loading the list does not sign a notice; only opening its detail does, as the first test
        // shows.
        assertEquals("false", ((SchoolNotice_Entity) lv.getAdapter().getItem(0)).getIsSigned());
    }

    @Test
    public void aNoticeDeletedAfterTheListLoaded_closesWithAServerError() {
        login("p001", "123456");
        Main_SchoolNotice_Activity list = openFromMessageTab("notice", Main_SchoolNotice_Activity.class);
        ListView lv = list.findViewById(R.id.activity_main_school_notice_listView);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        // Removes notice 3 from the stub state after the list has loaded, so the list still shows
        // it but loading its detail fails.
        StubServer.withState(s -> ((java.util.List<?>) s.table("notice"))
                .removeIf(n -> String.valueOf(n).contains("\"id\":\"3\"")));
        // Row 0 is notice 3, the one just removed.
        lv.performItemClick(null, 0, 0);
        SchoolNoticeDetailActivity d = startNext(SchoolNoticeDetailActivity.class);
        assertTrue(waitForToast("服务器错误！"));
        // After the server-error toast the detail screen closes itself. Waiting for background
        // work lets that finish before isFinishing is checked.
        waitForBackground();
        assertTrue(d.isFinishing());
    }
}
