/*
 * Drives the resource screens through their own views against the stub server. Each test logs in,
 * then opens a screen from the resource tab or starts it with the extras a host screen would pass.
 * It checks both what the screen shows and what reached the server side: request fields,
 * collection rows stored for the user, and a downloaded file's bytes. Recommendation tests pass a
 * knowledge point in the key_words extra and follow a tapped row into the player, question detail
 * or resource info screen. Pull gestures are built from raw MotionEvents to exercise paging and
 * the refresh header.
 */
package com.es.es_edu.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.es_edu.entity.TeachRes_Entity;
import com.es.es_edu.entity.VideoRes_Entity;
import com.es.es_edu.entity.tiku.TikuInfo;
import com.es.es_edu.movieplayer.MoviePlayerActivity;
import com.es.es_edu.ui.MainResourceActivity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.resource.RecommendTchActivity;
import com.es.es_edu.ui.resource.RecommendTikuActivity;
import com.es.es_edu.ui.resource.RecommendVideoActivity;
import com.es.es_edu.ui.resource.TeachResInfoActivity;
import com.es.es_edu.ui.resource.TeachResourceActivity;
import com.es.es_edu.ui.resource.VideoResourceActivity;
import com.es.es_edu.ui.resource.digit.DigitSubLibActivity;
import com.es.es_edu.ui.resource.digit.DigitSubLibDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** Teaching resources, lesson videos, the question bank and recommendations (Resource tab, wrong-question page). */
public class ResourceJobsTest extends ResourceTestBase {

    @Test
    public void teachingResource_search_open_collect_download() throws Exception {
        // Collection rows are later looked up under userId 20002, which this test expects to
        // belong to the t002 account.
        login("t002", "123456");
        TeachResourceActivity page = openFromTab(MainResourceActivity.class, "teachresource", TeachResourceActivity.class);
        ListView list = page.findViewById(R.id.teachRes_listView);
        // Waiting for the first three rows means the later count of one can only come from the
        // search, not from the first load.
        waitForRows(list, 3);
        setText(page, R.id.etSearch, "勾股");
        ((Spinner) page.findViewById(R.id.spinnerGrade)).setSelection(2);
        // Runs the main looper so the spinner's selection is handled before the search button
        // reads it.
        idle();
        click(page, R.id.btnSearch);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        // The search request must be marked as a search and carry the grade id of the chosen
        // spinner entry.
        JSONObject sent = sent("getTeachResNewList");
        assertEquals("true", sent.getString("isSearch"));
        assertEquals("8", sent.getString("selectedGradeID"));
        TeachRes_Entity res = (TeachRes_Entity) list.getAdapter().getItem(0);
        assertEquals("勾股定理 导学案", res.getTitle());

        // Tapping the only hit must open the info screen, which shows the same title as the row.
        tapRow(list, 0);
        TeachResInfoActivity info = startNext(TeachResInfoActivity.class);
        assertEquals("勾股定理 导学案", text(info, R.id.txt_title));
        // The collect button is pressed only after the state reply and background work are done;
        // the last test shows the same button removes a collection when that reply is "true".
        assertTrue(waitForCall("getResStateDetail"));
        waitForBackground();
        click(info, R.id.btnAddCollect);
        assertTrue(waitForToast("收藏成功！"));
        // A file resource is collected with tag fileresource, and its relative file path is stored
        // as articleUrl.
        JSONObject fav = rows("collection", "userId", "20002").get(0);
        assertEquals("fileresource", fav.getString("tags"));
        assertEquals("/UpLoadFiles/TeachRes/res103.doc", fav.getString("articleUrl"));

        click(info, R.id.btn_download);
        // The save path is read back from the label by cutting off the fixed prefix by its length.
        // The file's UTF-8 text must equal the content of teachres row 103.
        assertTrue(waitFor(() -> text(info, R.id.txtSavePath).startsWith("已保存到: ")));
        File saved = new File(text(info, R.id.txtSavePath).substring("已保存到: ".length()));
        assertEquals(row("teachres", "103").getString("content"),
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The keyword 人教版 matches only the descriptions of two resources, yet each row must still show
     * its title behind the 标题： prefix.
     */
    @Test
    public void teachingResource_searchMatchingOnlyTheDescription_stillShowsTheTitle() throws Exception {
        login("t002", "123456");
        TeachResourceActivity page = openFromTab(MainResourceActivity.class, "teachresource", TeachResourceActivity.class);
        ListView list = page.findViewById(R.id.teachRes_listView);
        waitForRows(list, 3);
        setText(page, R.id.etSearch, "人教版");
        click(page, R.id.btnSearch);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("标题：一元一次方程 教学设计",
                ((TextView) rowView(list, 0).findViewById(R.id.title)).getText().toString());
    }

    /**
     * After paging past the end, a new search must list its hits from the first page again, not
     * continue from the exhausted paging state.
     */
    @Test
    public void teachingResource_searchAfterPagingToTheEnd_listsTheFirstHits() {
        login("t002", "123456");
        TeachResourceActivity page = openFromTab(MainResourceActivity.class, "teachresource", TeachResourceActivity.class);
        ListView list = page.findViewById(R.id.teachRes_listView);
        waitForRows(list, 3);
        // The footer refresh is called directly. With only three rows there is nothing more, so
        // the no-more-data toast is expected.
        page.onFooterRefresh(null);
        assertTrue(waitForToast("没有更多数据了！"));
        setText(page, R.id.etSearch, "勾股");
        click(page, R.id.btnSearch);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
    }

    @Test
    public void lessonVideos_listSearch_tapPlays() throws Exception {
        login("t002", "123456");
        VideoResourceActivity page = openFromTab(MainResourceActivity.class, "videoresource", VideoResourceActivity.class);
        ListView list = page.findViewById(R.id.video_listView);
        waitForRows(list, 3);
        setText(page, R.id.etSearch, "勾股");
        click(page, R.id.btnSearch);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        // The video search sends its keyword under mKeyWords.
        assertEquals("勾股", sent("getVideoResNewList").getString("mKeyWords"));

        tapRow(list, 0);
        MoviePlayerActivity player = startNext(MoviePlayerActivity.class);
        assertEquals("勾股定理的证明", text(player, R.id.movie_player_txtTitle));
        // The player gets the server base joined with the relative file path, and it is the exact
        // link the tapped row holds.
        assertEquals(serverBase() + "/UpLoadFiles/Video/video203.mp4", player.getIntent().getStringExtra("video_url"));
        assertEquals(((VideoRes_Entity) list.getAdapter().getItem(0)).getLinkUrl(),
                player.getIntent().getStringExtra("video_url"));
    }

    /**
     * Picks a grade and subject in the question bank, narrows by keyword, then opens a question
     * and collects it.
     */
    @Test
    public void questionBank_pickGradeSubject_search_open_collect() throws Exception {
        login("t002", "123456");
        DigitSubLibActivity page = openFromTab(MainResourceActivity.class, "subjectlibrary", DigitSubLibActivity.class);
        Spinner subject = page.findViewById(R.id.spinnerSubject);
        // the first stage (初中), its first grade (七年级) and first subject (语文) are picked and listed
        ListView list = page.findViewById(R.id.listViewTk);
        // waitWithFrames is used because the subject spinner only reports its first selection
        // during layout. Three subjects and one listed question mean the first stage, grade and
        // subject were applied.
        assertTrue(waitWithFrames(() -> subject.getAdapter() != null && subject.getAdapter().getCount() == 3
                && list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The first grade is sent as gradeID 7 when subjects are fetched.
        assertEquals("7", sent("getTkConditionSubject").getString("gradeID"));
        // Choosing the second subject reloads the list to three questions. The request must carry
        // SubjectID 2, GradeID 7 and GradeClassID 3.
        subject.setSelection(1);
        assertTrue(waitWithFrames(() -> list.getAdapter().getCount() == 3));
        JSONObject sent = sent("getSearchTkExamList");
        assertEquals("2", sent.getString("SubjectID"));
        assertEquals("7", sent.getString("GradeID"));
        assertEquals("3", sent.getString("GradeClassID"));

        setText(page, R.id.editKeyWds, "方程");
        click(page, R.id.btnSearch);
        boolean listed = waitFor(() -> list.getAdapter().getCount() == 2);
        // On failure the message reports the row count, the latest toast and the keyword actually
        // sent, so a wrong filter can be told from a missing reply.
        assertTrue("search lists " + list.getAdapter().getCount() + " rows, toast " + latestToast()
                + ", keyword sent " + sent("getSearchTkExamList").optString("keyword"), listed);

        // The second hit is opened. Its title comes from questionsName, and both WebViews must
        // embed server image URLs built from the question id: q<id>.png for the question and
        // a<id>.png for the answer.
        tapRow(list, 1);
        DigitSubLibDetailActivity detail = startNext(DigitSubLibDetailActivity.class);
        TikuInfo q = (TikuInfo) list.getAdapter().getItem(1);
        assertEquals(q.getQuestionsName(), text(detail, R.id.txtTitle));
        WebView content = detail.findViewById(R.id.webViewContent);
        assertTrue(waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data
                .contains(serverBase() + "/TikuFiles/q" + q.getQuestionsID() + ".png"));
        // The answer view is checked without its own wait, because it is expected to be loaded by
        // the time the content view is.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webViewAnswer)).getLastLoadDataWithBaseURL().data
                .contains(serverBase() + "/TikuFiles/a" + q.getQuestionsID() + ".png"));
        waitForBackground();
        click(detail, R.id.btnAddCollect);
        assertTrue(waitForToast("收藏成功！"));
        JSONObject fav = rows("collection", "userId", "20002").get(0);
        assertEquals("tiku", fav.getString("tags"));
        // A collected question is tagged tiku and stores the question id as articleUrl, not a file
        // path as file resources do.
        assertEquals(q.getQuestionsID(), fav.getString("articleUrl"));
    }

    /**
     * Logs in as the student s2023001. Each recommendation screen is started with the knowledge
     * point as key_words, and its first row is followed into its detail screen.
     */
    @Test
    public void recommendations_questionsVideosResources_open() {
        login("s2023001", "123456");
        // the wrong-question page passes the question's knowledge point
        RecommendTikuActivity tiku = start(RecommendTikuActivity.class,
                new Intent(app, RecommendTikuActivity.class).putExtra("key_words", "一元一次方程"));
        // The rows live in the ListView that PullToRefreshListView wraps, not in the wrapper
        // itself.
        ListView qs = ((com.handmark.pulltorefresh.library.PullToRefreshListView) tiku.findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
        waitForRows(qs, 2);
        // A question row shows its view and collect counts in the form 浏览：12 | 收藏：1.
        assertEquals("浏览：12 | 收藏：1", ((TextView) rowView(qs, 0).findViewById(R.id.txtInfo)).getText().toString());
        tapRow(qs, 0);
        DigitSubLibDetailActivity detail = startNext(DigitSubLibDetailActivity.class);
        // The detail screen is opened with the question id 1001 in the tk_exam_id extra.
        assertEquals("1001", detail.getIntent().getStringExtra("tk_exam_id"));

        // started by the host with the extras they read
        RecommendVideoActivity video = start(RecommendVideoActivity.class,
                new Intent(app, RecommendVideoActivity.class).putExtra("key_words", "一元一次方程"));
        ListView vs = ((com.handmark.pulltorefresh.library.PullToRefreshListView) video.findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
        waitForRows(vs, 1);
        tapRow(vs, 0);
        MoviePlayerActivity player = startNext(MoviePlayerActivity.class);
        assertEquals("一元一次方程 名师示范课", text(player, R.id.movie_player_txtTitle));

        RecommendTchActivity tch = start(RecommendTchActivity.class,
                new Intent(app, RecommendTchActivity.class).putExtra("key_words", "一元一次方程"));
        ListView rs = ((com.handmark.pulltorefresh.library.PullToRefreshListView) tch.findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
        waitForRows(rs, 1);
        tapRow(rs, 0);
        TeachResInfoActivity info = startNext(TeachResInfoActivity.class);
        assertEquals("一元一次方程 教学设计", text(info, R.id.txt_title));
    }

    /**
     * Adds ten more questions, ids 2001 to 2010, under the same knowledge point. With the two the
     * point already lists, there are twelve: the first load shows ten and a pull-up loads the
     * other two.
     */
    @Test
    public void recommendedQuestions_nextPage_keepsTheScrollPosition() {
        for (int i = 1; i <= 10; i++) {
            addRow("tiku", "{\"id\":\"" + (2000 + i) + "\",\"name\":\"方程练习 " + i + "\",\"knowledge\":\"一元一次方程\"}");
        }
        login("s2023001", "123456");
        RecommendTikuActivity tiku = start(RecommendTikuActivity.class,
                new Intent(app, RecommendTikuActivity.class).putExtra("key_words", "一元一次方程"));
        PullToRefreshListView ptr = tiku.findViewById(R.id.pull_refresh_list);
        ListView qs = ptr.getRefreshableView();
        waitForRows(qs, 10);
        // Scrolling to row 9 gives a first visible position above zero, which the final check
        // compares against.
        qs.setSelection(9);
        idle();
        int first = qs.getFirstVisiblePosition();
        assertTrue(first > 0);
        // A drag from y=400 up to y=0 at the list's end is the pull-up that asks for the next
        // page.
        ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        ptr.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
        ptr.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 0, 0));
        // Twelve rows mean the second page was appended.
        waitForRows(qs, 12);
        idle();
        // Appending must not reset the list to its top, so the first visible row may not move
        // back.
        assertTrue("not back at the top", qs.getFirstVisiblePosition() >= first);
    }

    @Test
    public void recommendedLists_pullDown_doNotHoldTheScreen() {
        login("s2023001", "123456");
        // The same pull-down check runs on the video and the teaching-resource recommendation
        // screens.
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(RecommendVideoActivity.class, RecommendTchActivity.class)) {
            PullToRefreshListView ptr = start(screen, new Intent(app, screen).putExtra("key_words", "一元一次方程"))
                    .findViewById(R.id.pull_refresh_list);
            waitForRows(ptr.getRefreshableView(), 1);
            // A drag from y=0 down to y=400 is the pull-down that starts a refresh.
            ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
            ptr.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
            ptr.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
            // the refresh callback returns at once; the header goes half a second later
            assertTrue(screen.getSimpleName(), ptr.isRefreshing());
            // Advances the clock by half a second, after which the header must be hidden again.
            idleFor(500);
            assertFalse(ptr.isHeaderShown());
        }
    }

    /**
     * A knowledge point with no questions must show the no-records toast, and the stub server must
     * have replied NONE_DATA.
     */
    @Test
    public void recommendedQuestions_unknownPoint_noRecords() {
        login("s2023001", "123456");
        start(RecommendTikuActivity.class, new Intent(app, RecommendTikuActivity.class).putExtra("key_words", "平行四边形"));
        assertTrue(waitForToast("无记录!"));
        assertEquals("NONE_DATA", StubServer.lastCall("RecommendTiKu").reply);
    }

    /**
     * The t001 account has already collected resource 101, so the state reply is "true" and
     * pressing collect removes it.
     */
    @Test
    public void collectedResource_showsCollected_tapRemovesIt() throws Exception {
        login("t001", "123456");
        TeachResInfoActivity info = start(TeachResInfoActivity.class, new Intent(app, TeachResInfoActivity.class)
                .putExtra("res_Id", "101").putExtra("res_title", "一元一次方程 教学设计")
                .putExtra("res_url", serverBase() + "/UpLoadFiles/TeachRes/res101.doc"));
        assertTrue(waitForCall("getResStateDetail"));
        assertEquals("true", StubServer.lastCall("getResStateDetail").reply);
        waitForBackground();
        click(info, R.id.btnAddCollect);
        assertTrue(waitForToast("取消收藏！"));
        // The request sent on removal carries isCollected "true", and the collection row keyed 2
        // must then be gone.
        assertTrue(sent("addMyCollection").toString().contains("\"isCollected\":\"true\""));
        assertNull(row("collection", "2"));
    }
}
