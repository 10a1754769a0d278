/*
 * Tests the favourites list reached from the Me tab. tapAndTake clicks a row and returns the
 * intent the page started for a result, so a test can check which detail screen each kind opens,
 * with which extras, and then start that screen itself. The tests open a question, a teaching
 * resource and a notice, and delete one through edit mode and a confirm dialog. They also cover
 * the questions-only mode used when picking for homework, the first page reloading after a detail
 * screen returns, and the empty list.
 */
package com.es.es_edu.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.es.es_edu.entity.MyCollection_Entity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.MainMeActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.mycollection.MyCollectionActivity;
import com.es.es_edu.ui.mycollection.MyCollectionDetailActivity;
import com.es.es_edu.ui.myhomework.HwTikuDetailActivity;
import com.es.es_edu.ui.resource.TeachResInfoActivity;
import com.es.es_edu.ui.resource.digit.DigitSubLibDetailActivity;
import com.es.es_edu.utils.NetUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Favourites (Me -> my collection): what the user collected elsewhere, each kind opened, one deleted. */
public class CollectionTest extends ResourceTestBase {

    /**
     * Rows start their detail for a result, so the intent is taken from the started-for-result
     * queue rather than the plain started queue.
     */
    private Intent tapAndTake(MyCollectionActivity page, ListView list, int row) {
        tapRow(list, row);
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /**
     * t001 has three favourites, newest first. The question opens DigitSubLibDetailActivity by
     * exam id, the resource passes res_url with the server base in front, and the notice loads its
     * page in a WebView. Deleting the notice removes collection row 1 and leaves two rows for user
     * 20001, with the question still first.
     */
    @Test
    public void favourites_openEachKind_deleteOne() {
        login("t001", "123456");
        MyCollectionActivity page = openFromTab(MainMeActivity.class, "mycollection", MyCollectionActivity.class);
        ListView list = page.findViewById(R.id.activity_main_my_collection_listView);
        waitForRows(list, 3);
        // newest first: a question, a teaching resource, a notice
        Intent q = tapAndTake(page, list, 0);
        assertEquals(DigitSubLibDetailActivity.class.getName(), q.getComponent().getClassName());
        assertEquals("1001", q.getStringExtra("tk_exam_id"));
        DigitSubLibDetailActivity question = start(DigitSubLibDetailActivity.class, q);
        assertEquals("解方程 2x+3=7", text(question, R.id.txtTitle));

        Intent r = tapAndTake(page, list, 1);
        assertEquals(serverBase() + "/UpLoadFiles/TeachRes/res101.doc", r.getStringExtra("res_url"));
        TeachResInfoActivity res = start(TeachResInfoActivity.class, r);
        assertEquals("一元一次方程 教学设计", text(res, R.id.txt_title));

        Intent n = tapAndTake(page, list, 2);
        MyCollectionDetailActivity notice = start(MyCollectionDetailActivity.class, n);
        assertEquals(serverBase() + "/Person/MyNotice/NoticeDetail.aspx?NoticeID=1",
                shadowOf((android.webkit.WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl());

        // edit, tick the notice, delete after the confirm dialog
        click(page, R.id.editBtn);
        ((CheckBox) rowView(list, 2).findViewById(R.id.ckbox)).setChecked(true);
        click(page, R.id.activity_my_collection_list_BtnConfirmdelete);
        // idle lets the confirm dialog show before it is taken as the latest dialog.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForToast("删除成功！"));
        assertNull(row("collection", "1"));
        assertEquals(2, rows("collection", "userId", "20001").size());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("tiku", ((MyCollection_Entity) list.getAdapter().getItem(0)).getTags());
    }

    /**
     * With isOnlyExam true the request carries that flag, only the question comes back, and it
     * opens HwTikuDetailActivity instead of the digit library detail.
     */
    @Test
    public void fromHomework_onlyQuestions_openForPicking() {
        login("t001", "123456");
        MyCollectionActivity page = start(MyCollectionActivity.class,
                new Intent(app, MyCollectionActivity.class).putExtra("isOnlyExam", "true"));
        ListView list = page.findViewById(R.id.activity_main_my_collection_listView);
        waitForRows(list, 1);
        assertTrue(StubServer.lastCall("getMyCollectionListInfo").sent.contains("\"isOnlyExam\":\"true\""));
        Intent i = tapAndTake(page, list, 0);
        assertEquals(HwTikuDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1001", i.getStringExtra("tk_exam_id"));
    }

    /**
     * Nine notices are posted through the app's own NetUtils call, giving 3 + 9 = 12 favourites:
     * ten on the first page and two after onFooterRefresh. After backing out of row 9's detail and
     * returning its result, the page must reload with loadCount 0 and show the first ten rows
     * again.
     */
    @Test
    public void backFromAFavourite_afterPagingDown_showsTheFirstPageAgain() throws Exception {
        login("t001", "123456");
        for (int i = 1; i <= 9; i++) {
            // tokenKey is taken from the current login, so these posts must come after login.
            JSONObject c = new JSONObject().put("tokenKey", CreateLoginInfo.GetTokenKey(app)).put("userName", "张伟")
                    .put("title", "通知" + i).put("articleUrl", "/Person/MyNotice/NoticeDetail.aspx?NoticeID=" + (100 + i))
                    .put("statusType", "notice").put("isCollected", "false");
            NetUtils.PostDataToServer(serverBase() + "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx",
                    "addMyCollection", c, "Children");
        }
        MyCollectionActivity page = start(MyCollectionActivity.class,
                new Intent(app, MyCollectionActivity.class).putExtra("isOnlyExam", "false"));
        ListView list = page.findViewById(R.id.activity_main_my_collection_listView);
        waitForRows(list, 10);
        page.onFooterRefresh(null);
        waitForRows(list, 12);
        Intent q = tapAndTake(page, list, 9);
        assertEquals(DigitSubLibDetailActivity.class.getName(), q.getComponent().getClassName());
        DigitSubLibDetailActivity question = start(DigitSubLibDetailActivity.class, q);
        click(question, R.id.btnBack);
        returnResult(page, question);
        assertTrue(waitFor(() -> StubServer.lastCall("getMyCollectionListInfo").sent.contains("\"loadCount\":0")));
        waitForRows(list, 10);
    }

    /**
     * t002 has no favourites: the server replies NONE_DATA, a toast shows, and the list never gets
     * an adapter.
     */
    @Test
    public void nothingCollected_showsNoRecords() {
        login("t002", "123456");
        MyCollectionActivity page = start(MyCollectionActivity.class,
                new Intent(app, MyCollectionActivity.class).putExtra("isOnlyExam", "false"));
        assertTrue(waitForToast("无记录！"));
        assertEquals("NONE_DATA", StubServer.lastCall("getMyCollectionListInfo").reply);
        assertNull(((ListView) page.findViewById(R.id.activity_main_my_collection_listView)).getAdapter());
    }
}
