/*
 * Tests the teacher's marking screens of the module. One test browses from filtered tasks to
 * classes, a class's students, and one student's paper. Others change a single score from the
 * paper, mark question by question for one student and then the next, and mark every unmarked
 * student of a task in turn. After marking, the stored answer rows are checked with storedScore.
 * Two tests tap faster than the server replies and check that a late reply neither moves the
 * screen to another question nor lands on the wrong one.
 */
package com.es.es_edu.hwmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.homework.tch.TchCorrectHwActivity;
import com.es.es_edu.ui.homework.tch.TchCorrectHwClsActivity;
import com.es.es_edu.ui.homework.tch.TchCorrectHwClsStuActivity;
import com.es.es_edu.ui.homework.tch.TchCorrectHwQtMainActivity;
import com.es.es_edu.ui.homework.tch.TchCorrectQtMainActivity;
import com.es.es_edu.ui.homework.tch.TchModifyHwQtMainActivity;
import com.es.es_edu.ui.homework.tch.TchShowHwPaperImgActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import k4.StudentEntity;

/** Teacher: tasks, classes, students, one paper; marking per question, over all unmarked students; a changed score. */
public class TeacherMarkingTest extends HwModuleTestBase {

    /** Grade, subject, date, search -> a task's classes -> a class's students by filter -> one paper. */
    @Test
    public void browsesTasksClassesStudentsAndPaper() {
        // Only activity_tag is passed. This screen gets no server or token extras from the test.
        TchCorrectHwActivity tasks = start(TchCorrectHwActivity.class,
                new Intent(app, TchCorrectHwActivity.class).putExtra("activity_tag", "correct_hw_activity"));
        RecyclerView taskList = list(tasks, R.id.task_recycler_view);
        assertTrue("all tasks before a pick", waitRows(taskList, 3));
        // The grade spinner holds Test_Entity items, and position 1 is 七年级.
        assertEquals("七年级", ((com.es.es_edu.entity.Test_Entity) ((Spinner) tasks.findViewById(R.id.grade_spinner))
                .getItemAtPosition(1)).getName());
        // select also calls the listener itself after setSelection, so the subject list is
        // refilled.
        select(tasks, R.id.grade_spinner, 1);
        Spinner subjects = tasks.findViewById(R.id.subject_spinner);
        // Choosing the grade reloads the subjects, and the wait is for the two entries.
        assertTrue(waitFor(() -> subjects.getCount() == 2));
        select(tasks, R.id.subject_spinner, 1);
        click(tasks, R.id.task_search_button);
        assertTrue("七年级 数学", waitRows(taskList, 2));
        // The date narrows the search further, from two tasks to the one set on that day.
        setText(tasks, R.id.date_edit, "2025-09-17");
        click(tasks, R.id.task_search_button);
        assertTrue("that day's task", waitRows(taskList, 1));
        assertEquals("第四章 整式 课后作业", rowText(taskList, 0));
        setText(tasks, R.id.date_edit, "2025-09-10");
        click(tasks, R.id.task_search_button);
        // The count stays at one across this search, so the wait is on the row's text instead.
        assertTrue(waitFor(() -> "第三章 有理数 课后作业".equals(rowText(taskList, 0))));

        clickRow(taskList, 0);
        TchCorrectHwClsActivity classes = startNext(TchCorrectHwClsActivity.class);
        RecyclerView classList = list(classes, R.id.class_recycler_view);
        assertTrue(waitRows(classList, 2));
        assertEquals("七年级(1)班|已提交:2人", rowText(classList, 0));
        // A class with no submissions shows a toast and opens no student list.
        clickRow(classList, 1);
        assertEquals("已提交作业学生人数为0人", latestToast());
        clickRow(classList, 0);
        TchCorrectHwClsStuActivity students = startNext(TchCorrectHwClsStuActivity.class);
        RecyclerView studentList = list(students, R.id.recycler_view);
        assertTrue(waitRows(studentList, 2));
        // Filter 1 keeps the unmarked: 李明, with 2 of 3 questions marked.
        select(students, R.id.filter_spinner, 1);
        assertEquals("未批阅: marked 2 of 3", 1, rows(studentList));
        assertEquals("李明|2023001  2/3", rowText(studentList, 0));
        // Filter 2 keeps the fully marked: 王小雨 at 3/3.
        select(students, R.id.filter_spinner, 2);
        assertEquals("王小雨|2023002  3/3", rowText(studentList, 0));
        select(students, R.id.filter_spinner, 0);
        assertEquals(2, rows(studentList));

        clickRow(studentList, 0);
        TchShowHwPaperImgActivity paper = startNext(TchShowHwPaperImgActivity.class);
        RecyclerView questions = list(paper, R.id.recycler_view);
        assertTrue(waitRows(questions, 3));
        // 4.0 counts only marked questions, and question 3 is still 未批阅.
        assertEquals("李明 作业  4.0分", text(paper, R.id.txt_score));
        assertEquals("第3题||未批阅", rowText(questions, 2));
    }

    /** The paper -> 修改分数 of question 3 -> stored, the paper's total follows, the student list reloads. */
    @Test
    public void changesOneQuestionScoreFromThePaper() throws Exception {
        // The paper is started directly for 李明, so the edit result can be handed back to it.
        TchShowHwPaperImgActivity paper = start(TchShowHwPaperImgActivity.class,
                hwIntent(TchShowHwPaperImgActivity.class).putExtra("exam_no", "2023001").putExtra("student_name", "李明"));
        RecyclerView questions = list(paper, R.id.recycler_view);
        assertTrue(waitRows(questions, 3));
        clickRow(questions, 2);
        TchModifyHwQtMainActivity modify = startNext(TchModifyHwQtMainActivity.class);
        assertEquals("学生姓名：李明  题号：3  满分：6", text(modify, R.id.txtInfo));
        assertEquals("未批阅", text(modify, R.id.txtScore));
        // An unmarked answer leaves the score box empty.
        assertEquals("", text(modify, R.id.editScore));
        assertTrue("answer image", waitFor(() -> ((android.widget.ImageView) modify.findViewById(R.id.imgQuestion)).getDrawable() != null));
        // 9 exceeds the full mark of 6. It is refused with a toast before anything is stored.
        setText(modify, R.id.editScore, "9");
        click(modify, R.id.btnSubmit);
        assertEquals("分数超出范围!", latestToast());
        setText(modify, R.id.editScore, "5");
        click(modify, R.id.btnSubmit);
        assertTrue(waitForToast("打分成功!"));
        // Answer row 103 is 李明's answer to question 3.
        assertEquals("5", storedScore("103"));

        // The base returnResult uses the child's own intent as the request, then idles so the
        // paper reloads.
        returnResult(paper, modify);
        // The total rises from 4.0 to 9.0 with the 5 added.
        assertTrue(waitFor(() -> "李明 作业  9.0分".equals(text(paper, R.id.txt_score))));
        // The empty "result" extra is how the paper tells the student list to reload.
        assertEquals("the student list is told to reload", "", shadowOf(paper).getResultIntent().getStringExtra("result"));
    }

    /** TchCorrectQtMainActivity: next question, tap a score, next student; the list then shows him marked. */
    @Test
    public void marksPerQuestionThenNextStudent() throws Exception {
        // The two numbers match the marked and total counts the class list shows, 2/3 and 3/3.
        // student_position 0 makes the header read (1/2).
        ArrayList<StudentEntity> studentsOfClass = new ArrayList<>();
        studentsOfClass.add(new StudentEntity("2023001", "李明", 2, 3));
        studentsOfClass.add(new StudentEntity("2023002", "王小雨", 3, 3));
        TchCorrectQtMainActivity marking = start(TchCorrectQtMainActivity.class,
                hwIntent(TchCorrectQtMainActivity.class).putExtra("student_list", studentsOfClass)
                        .putExtra("student_position", 0).putExtra("exam_no", "2023001").putExtra("student_name", "李明"));
        assertEquals("学生姓名：李明 (1/2)", text(marking, R.id.student_name_text));
        assertTrue(waitFor(() -> text(marking, R.id.question_index_text).equals("题号：(1/3)")));
        assertEquals("正解答案：B", text(marking, R.id.correct_answer_text));
        // Two taps reach question 3, the unmarked 解答题.
        click(marking, R.id.next_question_button);
        click(marking, R.id.next_question_button);
        assertEquals("题型：解答题", text(marking, R.id.question_type_text));
        assertEquals("未批阅", text(marking, R.id.score_text));
        RecyclerView scores = list(marking, R.id.score_recycler_view);
        // Full mark 6 in steps of 1 gives 0 through 6, which is seven rows.
        assertEquals("0..6 in steps of 1", 7, rows(scores));
        // Row 6 is the full mark, 6.
        clickRow(scores, 6);
        assertTrue(waitForToast("打分成功!"));
        assertEquals("6", storedScore("103"));
        assertEquals("6.0分", text(marking, R.id.score_text));

        // The next student is taken from student_list, so the header becomes (2/2) and his answers
        // load.
        click(marking, R.id.next_student_button);
        assertEquals("学生姓名：王小雨 (2/2)", text(marking, R.id.student_name_text));
        assertTrue(waitFor(() -> text(marking, R.id.correct_answer_text).equals("正解答案：B")
                && text(marking, R.id.student_answer_text).equals("学生答案：C")));

        // A fresh class list reads the server again. Under filter 2 both students now count as
        // fully marked.
        TchCorrectHwClsStuActivity students = start(TchCorrectHwClsStuActivity.class,
                hwIntent(TchCorrectHwClsStuActivity.class).putExtra("class_name", "七年级(1)班"));
        RecyclerView studentList = list(students, R.id.recycler_view);
        assertTrue(waitRows(studentList, 2));
        select(students, R.id.filter_spinner, 2);
        assertEquals("both marked now", 2, rows(studentList));
    }

    /** A score tapped just before going back a question is kept for the question it was given to. */
    @Test
    public void scoreAnsweredAfterGoingBackStaysWithItsQuestion() throws Exception {
        // Without student_list, only one student is marked here.
        TchCorrectQtMainActivity marking = start(TchCorrectQtMainActivity.class,
                hwIntent(TchCorrectQtMainActivity.class).putExtra("exam_no", "2023001").putExtra("student_name", "李明"));
        assertTrue(waitFor(() -> text(marking, R.id.question_index_text).equals("题号：(1/3)")));
        click(marking, R.id.next_question_button);
        assertEquals("2.0分", text(marking, R.id.score_text));
        RecyclerView scores = list(marking, R.id.score_recycler_view);
        // Question 2 offers 0, half and full, so row 2 is the full 4. There is no idle between
        // this tap and going back.
        row(scores, 2).performClick(); // full mark for question 2; its reply comes after the next tap
        click(marking, R.id.previous_question_button);
        // The server has stored the 4 against answer 102, question 2's row.
        assertTrue(waitFor(() -> "4".equals(row("hwAnswers", "102").optString("score"))));
        // Waiting lets the late reply reach the screen. It must not overwrite question 1's shown
        // 2.0.
        sleep(500);
        idle();
        assertEquals("题号：(1/3)", text(marking, R.id.question_index_text));
        assertEquals("2.0分", text(marking, R.id.score_text));
        click(marking, R.id.next_question_button);
        // Going forward again shows the 4 that was kept for question 2.
        assertEquals("4.0分", text(marking, R.id.score_text));
    }

    /** A question marked in tenths offers every tenth up to the full mark. */
    @Test
    public void tenthStepsReachTheFullMark() throws Exception {
        // Task 5002 gets a third question worth 1 in steps of 0.1, with an unmarked answer (-1)
        // for 2023001.
        addRow("hwQuestions", "{\"id\":\"7\",\"taskId\":\"5002\",\"qtNum\":\"3\",\"type\":\"填空题\",\"maxScore\":\"1\",\"scoreStep\":\"0.1\",\"answer\":\"\",\"title\":\"-(-1) =\",\"summary\":\"\"}");
        addRow("hwAnswers", "{\"id\":\"110\",\"taskId\":\"5002\",\"qtId\":\"7\",\"examNo\":\"2023001\",\"answer\":\"\",\"score\":\"-1\",\"comment\":\"\"}");
        // This task_id replaces hwIntent's 5001, since a later putExtra overwrites the same key.
        TchCorrectQtMainActivity marking = start(TchCorrectQtMainActivity.class,
                hwIntent(TchCorrectQtMainActivity.class).putExtra("task_id", "5002").putExtra("exam_no", "2023001")
                        .putExtra("student_name", "李明"));
        assertTrue(waitFor(() -> text(marking, R.id.question_index_text).equals("题号：(1/3)")));
        click(marking, R.id.next_question_button);
        click(marking, R.id.next_question_button);
        RecyclerView scores = list(marking, R.id.score_recycler_view);
        // 1 divided by 0.1 gives ten steps, and 0 adds one more: 11 rows.
        assertEquals("0, 0.1 .. 1", 11, rows(scores));
        // The last row reads exactly "1", so repeated tenths still end on the full mark.
        assertEquals("1", rowText(scores, 10));
    }

    /** TchCorrectHwQtMainActivity: every unmarked student of the task, question after question. */
    @Test
    public void marksAllUnmarkedStudentsOfATask() throws Exception {
        TchCorrectHwQtMainActivity marking = start(TchCorrectHwQtMainActivity.class,
                hwIntent(TchCorrectHwQtMainActivity.class));
        RecyclerView scores = list(marking, R.id.answer_list);
        // Both the title and the two single-choice rows, 0 and full, are waited for.
        assertTrue("李明 is the one unmarked", waitFor(() -> "李明 (1/1)".equals(text(marking, R.id.student_title))
                && rows(scores) == 2));
        assertEquals("单选题", text(marking, R.id.question_name));
        // Row 1 is full marks. A tap stores the score and moves on to the next question.
        clickRow(scores, 1);
        assertTrue(waitFor(() -> "多选题".equals(text(marking, R.id.question_name))));
        assertEquals("0, half, full", 3, rows(scores));
        // Row 1 of 0, half and full is half of 4.
        assertEquals("2", rowText(scores, 1));
        clickRow(scores, 1);
        assertTrue(waitFor(() -> "解答题".equals(text(marking, R.id.question_name))));
        // The 解答题 offers 0 to 6, so row 5 gives 5. This is the last question of the last unmarked
        // student, and a dialog follows.
        clickRow(scores, 5);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("2", storedScore("101"));
        assertEquals("2", storedScore("102"));
        assertEquals("5", storedScore("103"));

        // 2 + 2 + 5 makes 李明's total 9.0.
        TchShowHwPaperImgActivity paper = start(TchShowHwPaperImgActivity.class,
                hwIntent(TchShowHwPaperImgActivity.class).putExtra("exam_no", "2023001").putExtra("student_name", "李明"));
        assertTrue(waitFor(() -> "李明 作业  9.0分".equals(text(paper, R.id.txt_score))));
    }

    /** A second score tap before the first reply is not taken, so the next question is not skipped. */
    @Test
    public void secondScoreTapBeforeTheReplySkipsNoQuestion() throws Exception {
        TchCorrectHwQtMainActivity marking = start(TchCorrectHwQtMainActivity.class,
                hwIntent(TchCorrectHwQtMainActivity.class));
        RecyclerView scores = list(marking, R.id.answer_list);
        assertTrue(waitFor(() -> "单选题".equals(text(marking, R.id.question_name)) && rows(scores) == 2));
        row(scores, 1).performClick();
        // The second tap comes before the first reply. If taken, it would score and skip the
        // multi-choice question.
        row(scores, 1).performClick(); // before the first reply
        assertTrue(waitFor(() -> !"单选题".equals(text(marking, R.id.question_name))));
        // Waiting gives any second reply time to arrive, so a skip would show here.
        sleep(500);
        idle();
        assertEquals("多选题", text(marking, R.id.question_name));
    }
}
