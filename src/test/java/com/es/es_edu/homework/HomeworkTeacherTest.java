/*
 * Runs the teacher's homework paths in the app under Robolectric against a stub server: deleting,
 * correcting a student's submission and leaving feedback. Tests seed homework and answers, act
 * through the detail screen and its popup, and check toasts and the stub's rows and uploaded
 * files. The correction test goes from the submission list through drawing on an answer image, the
 * image upload screen and the marking screen. It then logs in as the student to see the score. The
 * feedback test fetches the URL the web view loaded, once by GET and once by POST, through fetch.
 */
package com.es.es_edu.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.FeedBackHwActivity;
import com.es.es_edu.ui.myhomework.Main_HomeWorkManage_Activity;
import com.es.es_edu.ui.myhomework.MyHomeWorkDetailActivity;
import com.es.es_edu.ui.myhomework.StuAnsDetailActivity;
import com.es.es_edu.ui.myhomework.corrent.GuestrueCorrectActivity;
import com.es.es_edu.ui.myhomework.corrent.HwGuestureViewActivity;
import com.es.es_edu.ui.myhomework.corrent.MUpCorrectHwImgActivity;
import com.es.es_edu.ui.myhomework.corrent.StuHwAnswerActivity;
import com.es.es_edu.ui.myhomework.corrent.TchCorrentHwActivity;
import com.es.es_edu.ui.myhomework.corrent.ViewHwScoreActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** Homework, the teacher's side: delete, correct a submission, feedback. */
public class HomeworkTeacherTest extends HomeworkTestBase {

    @Test
    public void teacherDeletesHisHomeworkFromItsDetail() {
        login("t001", "123456");
        Main_HomeWorkManage_Activity list = openHomework();
        // The teacher's list starts with two homework; deleting number 1 leaves one once the list
        // gets the detail's result.
        assertEquals(2, listOf(list).getAdapter().getCount());
        MyHomeWorkDetailActivity d = openDetail(list, "1");
        d.findViewById(R.id.btnDel).performClick();
        confirmDialog();
        assertTrue(waitForToast("删除成功！"));
        assertNull(row("homework", "1"));
        returnResult(list, d, MyHomeWorkDetailActivity.class);
        assertTrue(waitFor(() -> listOf(list).getAdapter().getCount() == 1));
    }

    @Test
    public void anotherTeachersHomeworkCannotBeDeleted() {
        login("t001", "123456");
        // Homework 2 is not this teacher's, so the delete is refused with a no-permission toast
        // and its row stays.
        MyHomeWorkDetailActivity d = openDetail(openHomework(), "2");
        d.findViewById(R.id.btnDel).performClick();
        confirmDialog();
        assertTrue(waitForToast("对不起，你没该权限！"));
        assertNotNull(row("homework", "2"));
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both now, and meta state 0 means no modifier keys.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void teacherCorrectsByDrawingOnTheAnswerImage_andTheStudentSeesTheScore() throws Exception {
        addHomework("52", "作文二");
        upload("a1.jpg", jpeg());
        addRow("hwanswer", new JSONObject().put("id", "a-1").put("homeworkId", "52").put("studentId", "30001").put("type", "1")
                .put("answer", "春天来了").put("fileName", "").put("duration", "").put("addDate", "2026-01-05 08:00:00"));
        // The submission has a text answer and a photo answer naming the uploaded a1.jpg, both
        // from student 30001.
        addRow("hwanswer", new JSONObject().put("id", "a-2").put("homeworkId", "52").put("studentId", "30001").put("type", "2")
                .put("answer", "").put("fileName", "a1.jpg").put("duration", "").put("addDate", "2026-01-05 08:00:00"));
        login("t001", "123456");
        MyHomeWorkDetailActivity d = openDetail(openHomework(), "52");
        operate(d, R.id.pop_btn_AnswerHw);
        StuHwAnswerActivity subs = startNext(StuHwAnswerActivity.class);
        ListView lv = subs.findViewById(R.id.listView);
        // Both answer rows are from one student, so the submission list shows one entry.
        assertTrue("one submission", waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
        lv.performItemClick(null, 0, 0);
        StuAnsDetailActivity ans = startNext(StuAnsDetailActivity.class);
        // Waiting for the correct button to become enabled lets the answer detail load before its
        // text is read.
        assertTrue(waitFor(() -> ans.findViewById(R.id.btnCorrect).isEnabled()));
        assertEquals("春天来了", text(ans, R.id.txtAnswer));
        ans.findViewById(R.id.btnCorrect).performClick();

        GuestrueCorrectActivity img = startNext(GuestrueCorrectActivity.class);
        GridView stuImgs = img.findViewById(R.id.gridStuHw);
        stuImgs.performItemClick(null, 0, 0);
        // The drawing screen is started by hand from the intent the image screen launched.
        HwGuestureViewActivity draw = start(HwGuestureViewActivity.class, takeStarted(img));
        View canvas = ((FrameLayout) draw.findViewById(R.id.flContent)).getChildAt(0);
        // Down at (1,1), move to (5,5), up at (9,9) make one stroke on the canvas view, the first
        // child of flContent.
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 5));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 9, 9));
        draw.findViewById(R.id.btnSave).performClick();
        returnResult(img, draw, HwGuestureViewActivity.class);
        // Saving returns one corrected image to the result grid.
        assertEquals(1, ((GridView) img.findViewById(R.id.gridCorrectRes)).getAdapter().getCount());
        img.findViewById(R.id.btnSubmit).performClick();
        confirmDialog();

        // Submitting leads to the upload screen, which must upload the drawn image and store a
        // type 2 correction row for it.
        startNext(MUpCorrectHwImgActivity.class);
        assertTrue("corrected image uploaded and saved", waitFor(() -> count("hwcorrect") == 1));
        JSONObject drawn = rows("hwcorrect").get(0);
        assertEquals("2", drawn.getString("type"));
        assertNotNull(StubServer.uploads().file(drawn.getString("fileName")));
        // After the upload another screen starts, and the marking screen is taken next.
        assertNotNull(waitForStartedActivity());
        TchCorrentHwActivity mark = startNext(TchCorrentHwActivity.class);
        waitForBackground();
        setText(mark, R.id.etContent, "写得好");
        // Comment, score 8 and the right radio are what the student must see: score 8, the comment
        // and the correct mark.
        setText(mark, R.id.etScore, "8");
        ((RadioGroup) mark.findViewById(R.id.radioGroup)).check(R.id.radioR);
        mark.findViewById(R.id.btnSubmit).performClick();
        confirmDialog();
        assertTrue(waitForToast("提交成功！"));

        login("s2023001", "123456");
        // The student's sign for homework 52 is added before the detail is opened.
        signAs("30001", "52");
        MyHomeWorkDetailActivity sd = openDetail(openHomework(), "52");
        operate(sd, R.id.pop_btn_AnswerHw);
        ViewHwScoreActivity score = startNext(ViewHwScoreActivity.class);
        assertTrue(waitFor(() -> text(score, R.id.txtScore).equals("8")));
        assertEquals("写得好", text(score, R.id.txtContent));
        assertEquals("正确", text(score, R.id.txtIsRight));
        // The drawn image is the one image in the student's score grid.
        assertEquals(1, ((GridView) score.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void everyImagePickedFromTheAlbumIsSavedWithTheCorrection() throws Exception {
        addHomework("53", "作文三");
        addRow("hwanswer", new JSONObject().put("id", "a-3").put("homeworkId", "53").put("studentId", "30001").put("type", "1")
                .put("answer", "夏天").put("fileName", "").put("duration", "").put("addDate", "2026-01-05 08:00:00"));
        login("t001", "123456");
        // The marking screen opens directly, with the homework and student ids as extras.
        TchCorrentHwActivity mark = start(TchCorrentHwActivity.class, new android.content.Intent(app, TchCorrentHwActivity.class)
                .putExtra("homeworkId", "53").putExtra("studentId", "30001"));
        // It asks for the upload port first; images are picked only after that and its background
        // work.
        assertTrue(waitForCall("GetUpLoadPort"));
        waitForBackground();
        java.util.ArrayList<String> picked = jpegFiles("c1.jpg", "c2.jpg");
        mark.findViewById(R.id.imgPhoto).performClick();
        // The picker result carries code 200 and only the path list, with no type_tag.
        shadowOf(mark).receiveResult(takeStarted(mark), 200,
                new android.content.Intent().putStringArrayListExtra("imgPathList", picked));
        assertTrue("both images uploaded and saved", waitFor(() -> count("hwcorrect") == 2));
        // Each image is stored under its own file name.
        assertTrue(!rows("hwcorrect").get(0).getString("fileName").equals(rows("hwcorrect").get(1).getString("fileName")));
        for (JSONObject c : rows("hwcorrect")) {
            assertTrue(waitFor(() -> StubServer.uploads().file(c.optString("fileName")) != null));
        }
    }

    /**
     * Sends a GET when form is null, otherwise a POST whose body is the form in UTF-8; setDoOutput
     * must come before getOutputStream. The whole reply body is read and decoded as UTF-8, and an
     * error status makes getInputStream throw.
     */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    @Test
    public void teacherOpensTheFeedbackPageAndLeavesANote() throws Exception {
        login("t001", "123456");
        MyHomeWorkDetailActivity d = openDetail(openHomework(), "1");
        operate(d, R.id.pop_btn_FeedBackHw);
        FeedBackHwActivity page = startNext(FeedBackHwActivity.class);
        // The web view's last loaded URL carries a tokenKey and ends with the homework id.
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("/ESEduMobileURL/MobileWeb/FeedBackHw.aspx?tokenKey=") && url.endsWith("&homeworkId=1"));
        // A GET of that page shows the sign and submit counts, both zero of three.
        assertTrue(fetch(url, null).contains("签收 0/3，提交 0/3"));
        // Posting a URL-encoded note returns a page that lists a student, and must leave one
        // feedback row.
        assertTrue(fetch(url, "content=" + java.net.URLEncoder.encode("多数同学已完成", "UTF-8")).contains("张伟"));
        assertEquals(1, count("hwfeedback"));
    }
}
