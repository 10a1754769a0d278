/*
 * A teacher's receiver groups are created, filled, trimmed, renamed and deleted through their
 * screens, and each step is checked against the stub server's "groups" table. The test opens each
 * child screen with startNext after the app starts it. back() then hands the finished child's
 * result code and intent to the parent through its shadow, and the parent reloads. The other tests
 * seed a group row, or start a screen with its group_id extra, to check one edge case each.
 */
package com.es.es_edu.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.schoolnotice.group.ChsGroupUserActivity;
import com.es.es_edu.ui.schoolnotice.group.CreateGroupActivity;
import com.es.es_edu.ui.schoolnotice.group.DelGroupUserActivity;
import com.es.es_edu.ui.schoolnotice.group.GroupListActivity;
import com.es.es_edu.ui.schoolnotice.group.UpdateGroupActivity;
import com.es.es_edu.ui.schoolnotice.group.ViewGroupUserActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/**
 * A teacher manages receiver groups. GroupListActivity is what the receiver
 * chooser's 自定义 -> 分组 opens.
 */
public class ReceiverGroupTest extends NoticeTestBase {

    /**
     * Robolectric's receiveResult looks for the request the parent made for the child's component,
     * so the intent only needs to name the child class. The parent must have started that child
     * for a result.
     */
    private static void back(Activity parent, Class<?> child, Activity done) {
        shadowOf(parent).receiveResult(new Intent(parent, child), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
    }

    /**
     * Reads only the first group row. Each test here works with at most one group.
     */
    private static JSONObject group() {
        return rows("groups").get(0);
    }

    @Test
    public void teacherCreatesFillsRenamesAndDeletesAGroup() throws Exception {
        login("t001", "123456");
        GroupListActivity groups = start(GroupListActivity.class);
        // An empty group list is reported with the 无记录! toast as soon as the screen loads.
        assertTrue(waitForToast("无记录!"));

        // create
        click(groups, R.id.btnAdd);
        CreateGroupActivity create = startNext(CreateGroupActivity.class);
        setText(create, R.id.editTxtTitle, "班主任");
        click(create, R.id.btnPublish);
        assertTrue(waitForToast("添加成功！"));
        // Handing the create screen's result back makes the list reload and show the one new
        // group.
        back(groups, CreateGroupActivity.class, create);
        ListView list = groups.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("班主任", ((UserInfo_Entity) list.getAdapter().getItem(0)).getName());

        // add three teachers: 教师 of 七年级(1)班, the first class of the first grade
        list.performItemClick(null, 0, 0);
        // Tapping the group opens its members. The manage button's popup offers add, remove,
        // rename and delete.
        ViewGroupUserActivity view = startNext(ViewGroupUserActivity.class);
        click(view, R.id.btnManage);
        popupView(R.id.popBtnAdd).performClick();
        ChsGroupUserActivity pick = startNext(ChsGroupUserActivity.class);
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                pick.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The header views are subtracted, because the pull list counts its loading header as a
        // row.
        assertTrue("teachers of the class load",
                waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 3));
        // the screen takes row positions as shifted by the pull list's loading header
        for (int i = 1; i <= 3; i++) {
            rows.performItemClick(null, i, i);
        }
        // The confirm button shows how many rows are ticked: three taps give 确定(3).
        assertEquals("确定(3)", text(pick, R.id.btnView));
        click(pick, R.id.btnView);
        confirmDialog();
        assertTrue(waitForToast("添加成功!"));
        back(view, ChsGroupUserActivity.class, pick);
        ListView members = view.findViewById(R.id.listView);
        assertTrue(waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3));
        // The three picks are stored as the group row's members array.
        assertEquals(3, group().getJSONArray("members").length());

        // remove one
        click(view, R.id.btnManage);
        popupView(R.id.popBtnDelUser).performClick();
        DelGroupUserActivity del = startNext(DelGroupUserActivity.class);
        ListView delRows = del.findViewById(R.id.listView);
        assertTrue(waitFor(() -> delRows.getAdapter() != null && delRows.getAdapter().getCount() == 3));
        // Ticks the first member. Deleting it leaves 2 members, both on screen and in the row.
        delRows.performItemClick(null, 0, 0);
        click(del, R.id.BtnDel);
        confirmDialog();
        assertTrue(waitForToast("删除成功!"));
        back(view, DelGroupUserActivity.class, del);
        assertTrue(waitFor(() -> members.getAdapter().getCount() == 2));
        assertEquals(2, group().getJSONArray("members").length());

        // rename
        click(view, R.id.btnManage);
        popupView(R.id.popBtnEditGroup).performClick();
        UpdateGroupActivity edit = startNext(UpdateGroupActivity.class);
        assertTrue(waitFor(() -> "班主任".equals(text(edit, R.id.editTxtTitle))));
        setText(edit, R.id.editTxtTitle, "七年级班主任");
        click(edit, R.id.btnAdd);
        assertTrue(waitForToast("修改成功!"));
        // The rename is checked on the server row alone, so no result is handed back to the member
        // view.
        assertEquals("七年级班主任", group().getString("name"));

        // delete
        click(view, R.id.btnManage);
        popupView(R.id.popBtnDelGroup).performClick();
        confirmDialog();
        assertTrue(waitForToast("删除成功!"));
        // Deleting the group finishes the member view and empties the groups table.
        assertTrue(view.isFinishing());
        assertEquals(0, rows("groups").size());
    }

    @Test
    public void deletingWithSelectAllThenUntickingOne_keepsThatMember() throws Exception {
        // A seeded group owned by user 20001, with three members, stands ready for the delete
        // screen.
        addRow("groups", "{\"id\":\"1\",\"name\":\"班主任\",\"description\":\"\",\"userId\":\"20001\","
                + "\"schoolId\":\"0\",\"members\":[\"20001\",\"20002\",\"20003\"],\"addDate\":\"2025-10-10 08:00:00\"}");
        login("t001", "123456");
        DelGroupUserActivity del = start(DelGroupUserActivity.class,
                new Intent(app, DelGroupUserActivity.class).putExtra("group_id", "1"));
        ListView rows = del.findViewById(R.id.listView);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        // Select-all ticks every member, and the tap on row 0 then unticks that one, so only the
        // other two are deleted. The id is read before the tap, while row 0 is still in the list.
        click(del, R.id.checkBox);
        String kept = ((UserInfo_Entity) rows.getAdapter().getItem(0)).getId();
        rows.performItemClick(null, 0, 0);
        click(del, R.id.BtnDel);
        confirmDialog();
        assertTrue(waitForToast("删除成功!"));
        assertEquals("[\"" + kept + "\"]", group().getJSONArray("members").toString());
    }

    @Test
    public void aSearchFindingNobody_emptiesThePickList() {
        login("t001", "123456");
        // The pick list is started directly with group id 1, with no group seeded, and still loads
        // the class's three teachers.
        ChsGroupUserActivity pick = start(ChsGroupUserActivity.class,
                new Intent(app, ChsGroupUserActivity.class).putExtra("group_id", "1"));
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                pick.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 3));
        // A search that matches nobody must empty the list as well as toast, so no earlier rows
        // are left to pick.
        setText(pick, R.id.editName, "无此人");
        click(pick, R.id.btnSearch);
        assertTrue(waitForToast("无成员可添加!"));
        assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
    }
}
