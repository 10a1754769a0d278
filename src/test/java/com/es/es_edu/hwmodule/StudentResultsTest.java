/*
 * Tests the student's homework screens and the homework frame. StudentHwListActivity and
 * StudentHwErrQtListActivity are started with a student intent carrying exam number, school,
 * course id and name, but no task id. They are then checked for per-question scores, switching
 * tasks through a dialog, the wrong-question page and the toasts shown when there is nothing to
 * list. The last test logs a teacher in and checks that HomeworkFrameActivity puts a list fragment
 * or a single-task fragment in its container, depending on the intent's data URI.
 */
package com.es.es_edu.hwmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.homework.HomeworkFrameActivity;
import com.es.es_edu.ui.homework.student.StudentHwErrQtListActivity;
import com.es.es_edu.ui.homework.student.StudentHwListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import homeworkdetail.HomeworkDetailFragment;
import homeworklist.HomeworkListFragment;

/** The student's tasks per course with per-question scores, the wrong questions; the homework frame. */
public class StudentResultsTest extends HwModuleTestBase {

    /**
     * token() posts to the server each time, so every intent built here carries a fresh token.
     */
    private Intent studentIntent(String examNo, String courseId) throws Exception {
        return new Intent(app, StudentHwListActivity.class).putExtra("hw_server_ip", hwServer())
                .putExtra("hw_token", token()).putExtra("exam_no", examNo).putExtra("school_id", "1001")
                .putExtra("course_id", courseId).putExtra("course_name", "数学");
    }

    @Test
    public void studentSeesTaskScoresAndWrongQuestions() throws Exception {
        // Exam number 2023001 in course 2 is the student whose tasks and scores follow.
        StudentHwListActivity tasks = start(StudentHwListActivity.class, studentIntent("2023001", "2"));
        RecyclerView scores = list(tasks, R.id.recycler_view);
        assertTrue(waitRows(scores, 3));
        assertEquals("第三章 有理数 课后作业", text(tasks, R.id.task_name_text));
        // The unmarked question adds 0, so only marked scores make up the 4.0.
        assertEquals("unmarked counts 0", "得分：4.0分", text(tasks, R.id.score_text));
        assertEquals("第2题|多选题|2/4|", rowText(scores, 1));

        click(tasks, R.id.task_selector);
        // The task selector opens a dialog, fetched as the latest one shown. It holds two tasks.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView taskList = dialog.findViewById(R.id.recyclerViewDialog);
        assertEquals(2, rows(taskList));
        clickRow(taskList, 1);
        assertEquals("第四章 整式 课后作业", text(tasks, R.id.task_name_text));
        // The scores for the newly chosen task load in the background, so the total is polled
        // rather than read at once.
        assertTrue(waitFor(() -> "得分：2.0分".equals(text(tasks, R.id.score_text))));

        click(tasks, R.id.right_button);
        StudentHwErrQtListActivity wrong = startNext(StudentHwErrQtListActivity.class);
        RecyclerView wrongList = list(wrong, R.id.recycler_view);
        assertTrue(waitRows(wrongList, 1));
        // The three texts fill every TextView here, so no trailing separator appears.
        assertEquals("第2题  多选题|下列各数中是负数的有|2/4", rowText(wrongList, 0));
        // Fewer than 10 rows come back, so the first page is also the last.
        assertEquals("fewer than 10: the last page", "已加载完所有数据", text(wrong, R.id.load_state_text));
    }

    @Test
    public void loadingShownWhileSwitchingTaskGoesOnceTheScoresArrive() throws Exception {
        StudentHwListActivity tasks = start(StudentHwListActivity.class, studentIntent("2023001", "2"));
        assertTrue(waitRows(list(tasks, R.id.recycler_view), 3));
        click(tasks, R.id.task_selector);
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewDialog), 1);
        assertTrue(waitFor(() -> "得分：2.0分".equals(text(tasks, R.id.score_text))));
        // Once the new total is shown, the loading view must be GONE rather than left up.
        assertEquals(View.GONE, tasks.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void studentWithoutTasksOrWrongQuestionsIsTold() throws Exception {
        // Exam number 2022001 has no tasks in course 2, which is reported by a toast.
        start(StudentHwListActivity.class, studentIntent("2022001", "2"));
        assertTrue(waitForToast("没有作业任务！"));
        // The same extras are reused for the wrong-question screen by changing only the target
        // class and the course.
        Intent errIntent = studentIntent("2022001", "1").setClass(app, StudentHwErrQtListActivity.class);
        start(StudentHwErrQtListActivity.class, errIntent);
        assertTrue("古诗默写 is not marked yet", waitForToast("没有错题信息！"));
    }

    /**
     * A signed-in teacher: opened as it is, the login URL is the school server's, so the frame lists the
     * homework tasks; opened with a link naming one task, it shows that task's classes.
     */
    @Test
    public void frameOpensTheListOrOneHomeworkAsItsLoginUrlSays() {
        // Unlike the other tests, the frame reads the signed-in user, so the teacher logs in
        // through the app first.
        login("t001", "123456");

        // show_btn_back makes the back button visible, and tapping it finishes the frame.
        HomeworkFrameActivity frame = start(HomeworkFrameActivity.class,
                new Intent(app, HomeworkFrameActivity.class).putExtra("show_btn_back", true));
        Fragment shown = frame.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals(HomeworkListFragment.class, shown.getClass());
        ListView tasks = frame.findViewById(R.id.lv_homework);
        // This list holds plain strings, so items are compared as text.
        assertTrue(waitFor(() -> tasks.getCount() == 3));
        assertEquals("第三章 有理数 课后作业", tasks.getItemAtPosition(0));
        click(frame, R.id.btnBack);
        assertTrue(frame.isFinishing());

        // Data naming one task, given as task_id=5001, switches the frame to the detail fragment.
        HomeworkFrameActivity detail = start(HomeworkFrameActivity.class, new Intent(app, HomeworkFrameActivity.class)
                .setData(Uri.parse(serverBase() + "/homework?task_id=5001")));
        assertEquals(HomeworkDetailFragment.class,
                detail.getSupportFragmentManager().findFragmentById(R.id.fl_container).getClass());
        ListView classes = detail.findViewById(R.id.lv_homework);
        assertTrue(waitFor(() -> classes.getCount() == 2));
        // Each class row is a single string: class name and the number who submitted.
        assertEquals("七年级(1)班 已提交:2人", classes.getItemAtPosition(0));
    }
}
