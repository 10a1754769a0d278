/*
 * Browses homework as teacher, student and parent through the homework screens, with rows added to
 * the stub server before login where a test needs them. It checks paging through the footer
 * refresh, detail screens and their attachments, switching a parent's active child on the Me tab,
 * a pull-down gesture that must not reload, and the empty-class toast. The helpers addHomework,
 * addRow, openHomework and openDetail come from HomeworkTestBase.
 */
package com.es.es_edu.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.es.es_edu.customview.PullToRefreshView;
import com.es.es_edu.ui.MainMeActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.ChangeActivity;
import com.es.es_edu.ui.myhomework.Main_HomeWorkManage_Activity;
import com.es.es_edu.ui.myhomework.MyHomeWorkDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** Browse homework as a teacher, a student and a parent. */
public class HomeworkBrowseTest extends HomeworkTestBase {

    @Test
    public void teacherPagesTheListAndOpensADetailWithItsAttachment() throws Exception {
        // Adds homework 10 to 19 so that twelve rows exist for the teacher: the first page shows
        // ten, the next footer load adds two, and a third finds none.
        for (int i = 10; i < 20; i++) {
            addHomework(String.valueOf(i), "练习" + i);
        }
        // An attachment filed under the content section of homework 1, so that detail's content
        // grid shows one item.
        addRow("hwattach", new JSONObject().put("id", "777").put("section", "content").put("typeId", "2")
                .put("fileName", "p1.jpg").put("timeCount", "").put("authorId", "20001").put("homeworkIds", ids("1")));
        login("t001", "123456");
        Main_HomeWorkManage_Activity list = openHomework();
        assertEquals(10, listOf(list).getAdapter().getCount());

        PullToRefreshView pull = list.findViewById(R.id.activity_main_home_work_pull_refresh_view);
        // Calls the footer refresh directly rather than dragging the view.
        list.onFooterRefresh(pull);
        assertTrue(waitFor(() -> listOf(list).getAdapter().getCount() == 12));
        list.onFooterRefresh(pull);
        assertTrue(waitForToast("没有更多数据了！"));

        MyHomeWorkDetailActivity d = openDetail(list, "1");
        assertEquals("数学：一元一次方程练习", text(d, R.id.txtTitle));
        assertEquals("课本第45页1-10题。", text(d, R.id.txtContent));
        assertEquals("第1题 x=3；第2题 x=-2。", text(d, R.id.txtAnswer));
        assertEquals(1, ((GridView) d.findViewById(R.id.gridViewContent)).getAdapter().getCount());
    }

    @Test
    public void studentAndParentSeeTheHomeworkOfTheirClass() {
        login("s2023001", "123456");
        Main_HomeWorkManage_Activity list = openHomework();
        assertEquals(2, listOf(list).getAdapter().getCount());
        assertEquals("语文：背诵《春》第一段", titleAt(list, 0));
        MyHomeWorkDetailActivity d = openDetail(list, "2");
        assertEquals("明天早读检查。", text(d, R.id.txtContent));

        // Logging in again switches the user; the parent p001 sees the same two rows of the class.
        login("p001", "123456");
        assertEquals(2, listOf(openHomework()).getAdapter().getCount());
    }

    @Test
    public void parentPicksTheSecondChild_andOpensThatChildsHomework() throws Exception {
        // An answer by student 30004 to homework 3, so the detail reply later reports that the
        // student answered.
        addRow("hwanswer", new JSONObject().put("id", "91").put("homeworkId", "3").put("studentId", "30004")
                .put("type", "1").put("answer", "已熟记").put("addDate", "2025-10-16 08:00:00"));
        login("p002", "123456");
        ChangeActivity change = openFromTab(MainMeActivity.class, "changeid", ChangeActivity.class);
        ListView kids = change.findViewById(R.id.listView);
        waitForRows(kids, 2);
        View second = rowView(kids, 1);
        assertEquals("李华", ((TextView) second.findViewById(R.id.txtName)).getText().toString());
        // The tap goes to the row's llItem view, not to the list item click, to pick the second
        // child.
        second.findViewById(R.id.llItem).performClick();
        click(change, R.id.btnBack);

        Main_HomeWorkManage_Activity list = openHomework();
        assertEquals("英语：Unit 3 单词听写准备", titleAt(list, 0));
        MyHomeWorkDetailActivity d = openDetail(list, "3");
        assertEquals("熟记单词表。", text(d, R.id.txtContent));
        // Reads the stub server's last reply to the detail request, not the screen.
        assertEquals("true", new JSONObject(StubServer.lastCall("getHWDetailtAllInfo").reply).getString("isStuAnswered"));
    }

    @Test
    public void aPullDownTakenBackUpPastItsStart_doesNotReload() {
        login("t001", "123456");
        Main_HomeWorkManage_Activity list = openHomework();
        PullToRefreshView pull = list.findViewById(R.id.activity_main_home_work_pull_refresh_view);
        // Counts the list loads made so far, so that only loads caused by the gesture change the
        // count.
        long loads = StubServer.calls().stream().filter(c -> c.action.equals("getHomeWorkListAction")).count();
        // the finger goes down a little, then back up well past where it started, and lets go
        int[] ys = {300, 330, 150, 150};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events at x 100 spaced 50 ms apart: down at y 300, a 30-pixel drag down to 330, then
            // up to 150, 150 pixels above the start, where the finger lifts.
            pull.onTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
        }
        // Lets any load the gesture started finish before counting again.
        waitForBackground();
        assertEquals(loads, StubServer.calls().stream().filter(c -> c.action.equals("getHomeWorkListAction")).count());
    }

    @Test
    public void aClassWithoutHomeworkShowsNoRecord() {
        // This student's class has no homework, so the list shows only the no-records toast.
        login("s2023003", "123456");
        openHomework();
        assertEquals("无记录！", latestToast());
    }
}
