/*
 * Tests password recovery by quiz and a password reset by a manager. The quiz takes an account and
 * a student name and asks for a subject's teacher in a grid. A right pick shows the password,
 * while wrong picks count down chances kept per device per day in SubmitCache. The reset tests go
 * from the admin user list to the detail screen, then confirm the reset and log in with the new
 * password; a teacher is refused.
 */
package com.es.es_edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.LoginActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.main.service.ForgetPwNewActivity;
import com.es.es_edu.ui.main.service.ShowUpUserActivity;
import com.es.es_edu.ui.main.service.ShowUpUserDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cache.SubmitCache;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;

/** Recovering a forgotten password by the teacher quiz; a manager resetting a user's password. */
public class PasswordTest extends ServiceTestBase {

    /**
     * Expected teacher for each subject the quiz may ask about, used to tell the right grid cell
     * from the wrong ones.
     */
    private static final Map<String, String> TEACHERS = Map.of("数学", "张伟", "语文", "刘芳", "英语", "演示老师");

    /**
     * Opens the quiz screen and submits an account and a name. Callers wait for the question
     * themselves.
     */
    private ForgetPwNewActivity quiz(String account, String name) {
        ForgetPwNewActivity a = start(ForgetPwNewActivity.class);
        setText(a, R.id.editLoginName, account);
        setText(a, R.id.editName, name);
        click(a, R.id.btnSearch);
        return a;
    }

    /** Grid cell {@code pos} of the teacher grid, laid out as the screen shows it. */
    private static View cell(RecyclerView grid, int pos) {
        // The grid is measured and laid out at a fixed 1080 by 1600 so the RecyclerView binds its
        // view holders; findViewHolderForAdapterPosition returns null for a position that was not
        // laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        return grid.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Position of the grid cell naming (or not naming) the asked subject's teacher. */
    private int pick(ForgetPwNewActivity a, boolean right) {
        String q = text(a, R.id.txtQuestion);
        // The subject is cut from between 【 and 】. For example, 请回答：您的【数学】老师是谁？ yields 数学, which
        // maps to 张伟.
        String teacher = TEACHERS.get(q.substring(q.indexOf('【') + 1, q.indexOf('】')));
        RecyclerView grid = a.findViewById(R.id.recyclerTeacher);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            String shown = ((TextView) cell(grid, i).findViewById(R.id.txtName)).getText().toString();
            // With right true this returns the first cell showing the expected teacher, and with
            // right false the first cell showing anyone else.
            if (shown.equals(teacher) == right) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + teacher);
    }

    @Test
    public void quiz_rightTeacherShowsThePassword() {
        ForgetPwNewActivity a = quiz("s2023001", "李明");
        assertTrue(waitFor(() -> text(a, R.id.txtQuestion).startsWith("请回答：您的【")));
        assertTrue(text(a, R.id.txtQuestion).matches("请回答：您的【(数学|语文|英语)】老师是谁？"));
        RecyclerView grid = a.findViewById(R.id.recyclerTeacher);
        // The grid offers three teachers.
        assertEquals(3, grid.getAdapter().getItemCount());
        cell(grid, pick(a, true)).performClick();
        // The password replaces the text of the search button.
        assertEquals("密码： 123456", text(a, R.id.btnSearch));
    }

    @Test
    public void quiz_wrongPicks_twoChancesLeft_thenNoMoreToday() {
        ForgetPwNewActivity a = quiz("s2023001", "李明");
        assertTrue(waitFor(() -> text(a, R.id.txtQuestion).startsWith("请回答：")));
        RecyclerView grid = a.findViewById(R.id.recyclerTeacher);
        // Three wrong picks in a row: the first leaves two chances, and the third uses up the
        // day's chances.
        cell(grid, pick(a, false)).performClick();
        assertEquals("回答错误请重试!还剩2次机会", dialogMessage());
        cell(grid, pick(a, false)).performClick();
        cell(grid, pick(a, false)).performClick();
        assertEquals("今天错误次数已用完，请明天再试!", dialogMessage());

        ForgetPwNewActivity again = quiz("s2023001", "李明"); // the count is kept on the device for the day
        // Reopening on the same day shows the used-up message at once. The call count for "6"
        // stays one, and no question is shown.
        assertEquals("今天错误次数已用完，请明天再试!", dialogMessage());
        assertEquals(1, calls("6"));
        assertEquals("", text(again, R.id.txtQuestion));
    }

    @Test
    public void quiz_chancesUsedUpOnAnEarlierDayAreBackToday() {
        // The cache value is a date and a count joined by a comma, for example yesterday's date
        // followed by ,3. Because the date is an earlier day, the quiz asks its question again.
        SubmitCache.save(app, "s2023001", LocalDate.now().minusDays(1) + ",3"); // three wrong picks yesterday
        ForgetPwNewActivity a = quiz("s2023001", "李明");
        assertTrue(waitFor(() -> text(a, R.id.txtQuestion).startsWith("请回答：")));
    }

    @Test
    public void quiz_accountAndNameMustMatch() {
        // 王小雨 is not the name of s2023001, so the server call is made once and the mismatch dialog
        // follows.
        quiz("s2023001", "王小雨");
        assertTrue(waitFor(() -> calls("6") == 1));
        waitForBackground();
        assertEquals("帐号或学生姓名错误！", dialogMessage());
    }

    @Test
    public void admin_findsAStudentByTypeAndName_resetsThePassword_studentLogsInWithIt() {
        login("admin", "admin123");
        ShowUpUserActivity users = start(ShowUpUserActivity.class);
        ListView lv = ((PullToRefreshListView) users.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitForRows(lv, 10); // teachers, students and parents of the school, a page of ten
        Spinner type = users.findViewById(R.id.spinnerUserType);
        type.setSelection(2); // 学生
        idle();
        setText(users, R.id.editUserName, "王小雨");
        click(users, R.id.btnSearch);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        assertEquals("s2023002", rowText(lv, 0, R.id.txtLoginName));
        tapRow(lv, 0);

        // The row tap's intent is taken from the user list and started by hand, so the detail
        // screen gets the same extras.
        Intent open = takeStarted(users, ShowUpUserDetailActivity.class);
        ShowUpUserDetailActivity detail = start(ShowUpUserDetailActivity.class, open);
        // The detail screen shows the student's current password, class and exam number.
        assertEquals("123456", text(detail, R.id.txt_password));
        assertEquals("七年级(1)班", text(detail, R.id.txt_class));
        assertEquals("2023002", text(detail, R.id.txt_examId));
        click(detail, R.id.txtRestUserPw);
        assertEquals("确定重置该用户密码吗？", dialogMessage());
        confirmDialog();
        assertTrue(waitForToast("重置用户密码成功！"));
        // A confirmed reset sets the password to 888888, and the final login proves it works.
        assertEquals("888888", password("s2023002"));

        loginOn(start(LoginActivity.class), "s2023002", "888888");
    }

    @Test
    public void teacher_mayNotReset() {
        login("t001", "123456");
        // The detail screen is opened directly for user 30002 while logged in as a teacher. The
        // reset is refused and the password stays 123456.
        ShowUpUserDetailActivity detail = start(ShowUpUserDetailActivity.class, new Intent(app, ShowUpUserDetailActivity.class)
                .putExtra("modifyUserId", "30002").putExtra("userName", "王小雨"));
        click(detail, R.id.txtRestUserPw);
        confirmDialog();
        assertTrue(waitForToast("您没有权限重置该用户密码！"));
        assertEquals("123456", password("s2023002"));
    }
}
