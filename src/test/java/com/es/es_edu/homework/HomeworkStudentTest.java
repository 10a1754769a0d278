/*
 * Runs the student's homework paths in the app under Robolectric against a stub server: signing,
 * subjective and objective answers, and viewing a score. Tests seed the server with homework,
 * signs, answers and corrections. They open a homework's detail as a student through studentDetail
 * and act through the operate popup. They then check toasts, server rows and the popup's
 * answer-button label, which follows the answer's state. Answering needs a sign first, so most
 * tests call signAs before opening the detail.
 */
package com.es.es_edu.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.Main_HomeWorkManage_Activity;
import com.es.es_edu.ui.myhomework.MyHomeWorkDetailActivity;
import com.es.es_edu.ui.myhomework.StuAnsDetailActivity;
import com.es.es_edu.ui.myhomework.corrent.AnswerHWActivity;
import com.es.es_edu.ui.myhomework.corrent.AutoAswHwActivity;
import com.es.es_edu.ui.myhomework.corrent.ViewHwScoreActivity;
import com.es.es_edu.ui.sign.SignStateActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** Homework, the student's side: sign, answer (subjective, objective), score. */
public class HomeworkStudentTest extends HomeworkTestBase {

    /**
     * Logs in as the student and opens the given homework from their list; any sign is left to the
     * test.
     */
    private MyHomeWorkDetailActivity studentDetail(String homeworkId) {
        login("s2023001", "123456");
        return openDetail(openHomework(), homeworkId);
    }

    /**
     * The label of the popup's answer button reports the answer's state; it is read after the
     * operate button has opened the popup.
     */
    private String answerButton() {
        return ((Button) popupView(R.id.pop_btn_AnswerHw)).getText().toString();
    }

    @Test
    public void studentSigns_andTheTeacherSeesWhoSigned() throws Exception {
        MyHomeWorkDetailActivity d = studentDetail("1");
        // Signing goes through the popup and a confirm dialog, and must leave one signs row.
        operate(d, R.id.pop_btn_sign);
        confirmDialog();
        assertTrue(waitForToast("签收成功！"));
        assertEquals(1, count("signs"));

        // The same homework from the teacher's side: the sign state must start with ( 1 / 6 once
        // the one student has signed.
        login("t001", "123456");
        MyHomeWorkDetailActivity t = openDetail(openHomework(), "1");
        operate(t, R.id.pop_btn_viewSign);
        SignStateActivity state = startNext(SignStateActivity.class);
        assertTrue(waitFor(() -> text(state, R.id.txtSate).startsWith("( 1 / 6")));
    }

    @Test
    public void subjectiveAnswerWithTextAndPhoto() throws Exception {
        // Homework 50 is added and signed for student 30001 before the student opens it.
        addHomework("50", "作文");
        signAs("30001", "50");
        MyHomeWorkDetailActivity d = studentDetail("50");
        operate(d, R.id.pop_btn_AnswerHw);
        AnswerHWActivity a = startNext(AnswerHWActivity.class);
        // The answer screen asks for the upload port first; the photo is taken only after that
        // call and its background work.
        assertTrue(waitForCall("GetUpLoadPort"));
        waitForBackground();
        a.findViewById(R.id.imgCamera).performClick();
        takePhoto(a);
        // A photo answer is stored with type 2, and its file must reach the upload server.
        assertTrue("photo saved as an answer", waitFor(() -> count("hwanswer") == 1));
        JSONObject photo = rows("hwanswer").get(0);
        assertEquals("2", photo.getString("type"));
        assertTrue(waitFor(() -> StubServer.uploads().file(photo.optString("fileName")) != null));
        waitForBackground();
        setText(a, R.id.etContent, "我的作文");
        a.findViewById(R.id.btnSubmit).performClick();
        confirmDialog();
        assertTrue(waitForToast("提交成功！"));
        // The text submitted after the photo makes a second answer row.
        assertEquals(2, count("hwanswer"));
        // Once the result goes back to the detail, the popup label reports an answer that is not
        // yet corrected.
        returnResult(d, a, AnswerHWActivity.class);
        d.findViewById(R.id.btnOperate).performClick();
        assertEquals("已解答(未批改)", answerButton());
    }

    /**
     * Adds homework whose right answer is B among four single-choice options.
     */
    private void addObjective(String id) throws Exception {
        // the objective settings, as addObjectiveHw stores them
        addHomework(id, "选择题", "isAutoCorrent", "true", "hwType", "single", "jdgType", "", "choiseCount", "4",
                "rightAsw", "B");
    }

    @Test
    public void objectiveAnswerIsScoredAtOnce_andTheScoreShows() throws Exception {
        addObjective("51");
        signAs("30001", "51");
        MyHomeWorkDetailActivity d = studentDetail("51");
        operate(d, R.id.pop_btn_AnswerHw);
        AutoAswHwActivity a = startNext(AutoAswHwActivity.class);
        // The options come from the server through getObjectiveOpts, and four radio buttons must
        // be built.
        assertTrue(waitForCall("getObjectiveOpts"));
        waitForBackground();
        RadioGroup opts = (RadioGroup) ((LinearLayout) a.findViewById(R.id.llOpts)).getChildAt(0);
        assertEquals(4, opts.getChildCount());
        // Index 1 is option B, the stored right answer, so the score view below shows 10 with both
        // answers B.
        opts.check(opts.getChildAt(1).getId());
        a.findViewById(R.id.btnSubmit).performClick();
        confirmDialog();
        assertTrue(waitForToast("提交成功！"));
        returnResult(d, a, AutoAswHwActivity.class);
        d.findViewById(R.id.btnOperate).performClick();
        // An objective answer is scored on submit, so the label goes straight to the corrected
        // state.
        assertEquals("已批改(查看得分)", answerButton());

        popupView(R.id.pop_btn_AnswerHw).performClick();
        ViewHwScoreActivity score = startNext(ViewHwScoreActivity.class);
        assertTrue(waitFor(() -> text(score, R.id.txtScore).equals("10")));
        assertEquals("正确答案：B", text(score, R.id.txtRightAsw));
        assertEquals("我的答案：B", text(score, R.id.txtStuAsw));
    }

    @Test
    public void correctedStudentOpensTheScoreAndTheirOwnAnswer() throws Exception {
        addHomework("52", "作文二");
        signAs("30001", "52");
        // Seeds one text answer, one photo answer naming the uploaded a1.jpg, and a correction
        // scoring 8, all for student 30001.
        upload("a1.jpg", jpeg());
        addRow("hwanswer", new JSONObject().put("id", "a-1").put("homeworkId", "52").put("studentId", "30001").put("type", "1")
                .put("answer", "春天来了").put("fileName", "").put("duration", "").put("addDate", "2026-01-05 08:00:00"));
        addRow("hwanswer", new JSONObject().put("id", "a-2").put("homeworkId", "52").put("studentId", "30001").put("type", "2")
                .put("answer", "").put("fileName", "a1.jpg").put("duration", "").put("addDate", "2026-01-05 08:00:00"));
        addRow("hwcorrect", new JSONObject().put("id", "c-1").put("homeworkId", "52").put("studentId", "30001")
                .put("teacherId", "20001").put("type", "1").put("content", "写得好").put("isRight", "true").put("score", "8")
                .put("addDate", "2026-01-06 08:00:00"));
        MyHomeWorkDetailActivity d = studentDetail("52");
        operate(d, R.id.pop_btn_AnswerHw);
        ViewHwScoreActivity score = startNext(ViewHwScoreActivity.class);
        assertTrue(waitFor(() -> text(score, R.id.txtScore).equals("8")));
        assertEquals("写得好", text(score, R.id.txtContent));
        // For this homework the right-answer line shows the reference-answer wording instead of a
        // letter.
        assertEquals("正确答案：参考答案", text(score, R.id.txtRightAsw));

        score.findViewById(R.id.btnViewMyAsw).performClick();
        StuAnsDetailActivity mine = startNext(StuAnsDetailActivity.class);
        assertTrue(waitFor(() -> text(mine, R.id.txtAnswer).equals("春天来了")));
        // Only the photo answer counts as an attachment; the text answer fills txtAnswer.
        assertEquals(1, ((android.widget.GridView) mine.findViewById(R.id.gridAttach)).getAdapter().getCount());
    }

    @Test
    public void answeringNeedsTheSignFirst_andEndsAtTheDeadline() throws Exception {
        addHomework("53", "周记");
        // Homework 53 has no sign, so answering stops at the sign-first toast.
        MyHomeWorkDetailActivity d = studentDetail("53");
        operate(d, R.id.pop_btn_AnswerHw);
        assertEquals("请先签收后再解答！", latestToast());

        // Homework 54 is signed but its end time is long past, so the deadline toast shows
        // instead.
        addHomework("54", "旧作业", "endAswTime", "2020-01-01 00:00:00");
        signAs("30001", "54");
        // The student stays logged in, and the list is opened again to reach the new homework.
        Main_HomeWorkManage_Activity list = openHomework();
        operate(openDetail(list, "54"), R.id.pop_btn_AnswerHw);
        assertEquals("作业提交截至时间已过，不能解答作业了！", latestToast());
    }
}
