/*
 * Walks a teacher's diary through the Me tab's zone screen. The first test adds, opens, edits and
 * deletes an entry, then reopens the list to check paging and a delete made after paging. Each
 * step returns results with returnResult, so the list screen reloads, and then waits for an exact
 * row count and the first title. The other tests check that the back key leaves an edit unsaved
 * and that a user with no diaries gets a NONE_DATA reply.
 */
package com.es.es_edu.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.entity.MyDiary_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.MyZoneActivity;
import com.es.es_edu.ui.me.mydiary.AddMyDiaryActivity;
import com.es.es_edu.ui.me.mydiary.EditMyDiaryActivity;
import com.es.es_edu.ui.me.mydiary.MyDiaryDetailActivity;
import com.es.es_edu.ui.me.mydiary.MyZoneDiaryActivity;

import org.junit.Test;

import stubserver.StubServer;

/** My diary (Me -> my zone -> diary): add Day 1, open it, edit it, delete it; the list pages, a delete after paging keeps the rest. */
public class DiaryTest extends MeTestBase {

    /**
     * Reads the title of the entity behind the given adapter row. It relies on the adapter holding
     * MyDiary_Entity items.
     */
    private static String title(ListView list, int row) {
        return ((MyDiary_Entity) list.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void add_open_edit_delete_then_the_list_pages() throws Exception {
        login("t001", "123456");
        MyZoneActivity zone = openFromMe("myzone", MyZoneActivity.class);
        click(zone, R.id.btnDiary);
        MyZoneDiaryActivity diary = next(zone, MyZoneDiaryActivity.class);
        ListView list = diary.findViewById(R.id.activity_my_zone_diary_listView);

        // The first page holds 10 rows, newest first. The seeded entries run from 教学随笔1 to 教学随笔11.
        waitForRows(list, 10);
        assertEquals("教学随笔11", title(list, 0));

        // add Day 1
        click(diary, R.id.addBtn);
        AddMyDiaryActivity add = next(diary, AddMyDiaryActivity.class);
        setText(add, R.id.editTxtTitle, "Day 1");
        setText(add, R.id.editTxtContent, "晴，去了翠湖公园。");
        click(add, R.id.BtnPublish);
        assertTrue(waitForToast("添加成功！"));
        returnResult(diary, add);
        waitForRows(list, 11);
        assertEquals("Day 1", title(list, 0));
        // The new entry's id is taken from the top row, so the later row lookups hit the same
        // server record.
        String id = ((MyDiary_Entity) list.getAdapter().getItem(0)).getId();
        assertEquals("20001", row("diary", id).getString("userId"));

        // open it, edit it
        tapRow(list, 0);
        MyDiaryDetailActivity detail = next(diary, MyDiaryDetailActivity.class);
        assertEquals("Day 1", text(detail, R.id.txtView_title));
        WebView web = detail.findViewById(R.id.webContent);
        // The detail screen renders the content into a WebView through loadDataWithBaseURL, so the
        // check reads the last HTML data loaded there.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("翠湖公园"));
        click(detail, R.id.btnEdit);
        EditMyDiaryActivity edit = next(detail, EditMyDiaryActivity.class);
        assertEquals("Day 1", text(edit, R.id.editTitle));
        setText(edit, R.id.editTitle, "Day 1 春城");
        click(edit, R.id.BtnSave);
        assertTrue(waitForToast("保存成功！"));
        assertEquals("Day 1 春城", row("diary", id).getString("title"));
        returnResult(detail, edit);
        returnResult(diary, detail);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 12 && title(list, 0).equals("Day 1 春城")));

        // delete it from its row
        rowView(list, 0).findViewById(R.id.txtIsDid).performClick();
        idle();
        confirmDialog();
        assertTrue(waitForToast("删除成功！"));
        assertNull(row("diary", id));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 11 && title(list, 0).equals("教学随笔11")));

        // 11 diaries again, opened anew: a page of 10, the pull-up brings the 11th, the next one says there is no more
        click(zone, R.id.btnDiary);
        MyZoneDiaryActivity again = next(zone, MyZoneDiaryActivity.class);
        ListView paged = again.findViewById(R.id.activity_my_zone_diary_listView);
        PullToRefreshView pull = again.findViewById(R.id.activity_my_zone_diary_refresh_view);
        waitForRows(paged, 10);
        // The footer refresh is called directly instead of simulating a pull-up gesture.
        again.onFooterRefresh(pull);
        waitForRows(paged, 11);
        // Page two brings only the 11th and oldest entry, which lands at index 10.
        assertEquals("教学随笔1", title(paged, 10));
        again.onFooterRefresh(pull);
        // A third page finds nothing and the screen reports that there is no more data.
        assertTrue(waitForToast("没有更多数据了！"));

        // deleting one after paging lists the other ten
        rowView(paged, 5).findViewById(R.id.txtIsDid).performClick();
        idle();
        confirmDialog();
        assertTrue(waitForToast("删除成功！"));
        assertTrue(waitFor(() -> paged.getAdapter().getCount() == 10 && title(paged, 9).equals("教学随笔1")));
        assertEquals("教学随笔5", title(paged, 5));
    }

    @Test
    public void back_key_in_the_editor_returns_to_the_diary() throws Exception {
        login("t001", "123456");
        MyZoneActivity zone = openFromMe("myzone", MyZoneActivity.class);
        click(zone, R.id.btnDiary);
        MyZoneDiaryActivity diary = next(zone, MyZoneDiaryActivity.class);
        ListView list = diary.findViewById(R.id.activity_my_zone_diary_listView);
        waitForRows(list, 10);
        tapRow(list, 0);
        MyDiaryDetailActivity detail = next(diary, MyDiaryDetailActivity.class);
        click(detail, R.id.btnEdit);
        EditMyDiaryActivity edit = next(detail, EditMyDiaryActivity.class);
        setText(edit, R.id.editTitle, "not saved");
        // A full back press needs both the down and the up event.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        returnResult(detail, edit);
        idle();
        // The detail screen stays open and keeps the old title, so the unsaved edit reached
        // neither the screen nor the server.
        assertFalse("the diary stays open", detail.isFinishing());
        assertEquals("教学随笔11", text(detail, R.id.txtView_title));
    }

    @Test
    public void another_users_diaries_are_not_listed() throws Exception {
        login("t002", "123456");
        MyZoneActivity zone = openFromMe("myzone", MyZoneActivity.class);
        click(zone, R.id.btnDiary);
        next(zone, MyZoneDiaryActivity.class);
        // t002 owns no diaries, so the stub answers the list request with the literal NONE_DATA.
        assertTrue(waitForCall("getMyDiaryListInfo"));
        assertEquals("NONE_DATA", StubServer.lastCall("getMyDiaryListInfo").reply);
    }
}
