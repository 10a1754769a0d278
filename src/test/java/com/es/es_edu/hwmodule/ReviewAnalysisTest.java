/*
 * Covers the marking module's review and analysis screens against the REST server. Each screen
 * test starts its first activity with hwIntent's server, token and task extras, then polls the
 * RecyclerViews until they are filled. Rows are read as the "|"-joined text of their TextViews,
 * and row taps open the next screen through startNext. The last test draws the scatter chart onto
 * a Canvas that only records the strings passed to drawText.
 */
package com.es.es_edu.hwmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.customview.ccrchart.CcrScatterChartView;
import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.homework.review.HomeworkReviewActivity;
import com.es.es_edu.ui.homework.review.HwReviewChsQtDtlActivity;
import com.es.es_edu.ui.homework.review.HwRwStuScoreDtlActivity;
import com.es.es_edu.ui.homework.tch.TchHwAnalysisActivity;
import com.es.es_edu.ui.homework.tch.TchHwAnalysisDtlActivity;
import com.es.es_edu.ui.homework.tch.TchHwAnalysisDtlScoreActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** 讲评分析 (totals, bands, choice tables, students paged, who chose so, one student) and 作业讲评 (a question's score groups). */
public class ReviewAnalysisTest extends HwModuleTestBase {

    @Test
    public void reviewShowsTotalsChoicesStudentsAndDetails() throws Exception {
        // task_name is the one extra this screen needs beyond hwIntent's server, token and
        // task_id.
        HomeworkReviewActivity review = start(HomeworkReviewActivity.class,
                hwIntent(HomeworkReviewActivity.class).putExtra("task_name", "第三章 有理数 课后作业"));
        // total_score_section etc. are includes: their lists are found inside them
        RecyclerView totals = review.findViewById(R.id.total_score_section).findViewById(R.id.recycler_view);
        // Every section is an include holding a view with the same id. Searching the whole
        // activity would find only the first, so each list is looked up inside its own section.
        RecyclerView single = review.findViewById(R.id.single_choice_section).findViewById(R.id.recycler_view);
        RecyclerView multi = review.findViewById(R.id.multi_choice_section).findViewById(R.id.recycler_view);
        RecyclerView students = review.findViewById(R.id.student_score_section).findViewById(R.id.recycler_view);
        // Three rows are the header row plus two students. The students list is the one waited on,
        // so the other sections are then checked without polling.
        assertTrue("the chain ends with the students", waitRows(students, 3));
        assertEquals(2, rows(totals));
        // rowText joins each TextView of the row with "|". "9|1人" is a score band and how many
        // students fall in it.
        assertEquals("9|1人", rowText(totals, 0));
        RecyclerView legend = review.findViewById(R.id.chart_section).findViewById(R.id.legend_list);
        assertEquals("one series per class", 2, rows(legend));
        // Empty TextViews still add a separator. The header's two trailing blank cells give "作答情况"
        // followed by "||".
        assertEquals("题号|正确答案|作答情况||", rowText(single, 0));
        assertEquals("第1题|B|答对|答错|", rowText(single, 1));
        assertEquals("姓名|考号|得分/满分|", rowText(students, 0));
        assertEquals("王小雨|2023002|9/12|", rowText(students, 1));
        assertEquals("向上滑动加载更多", text(review, R.id.tv_load_hint));
        // the finger lifted at the bottom asks for page 2: empty, so paging ends
        android.view.ViewGroup scroll = review.findViewById(R.id.scroll_view);
        // Scrolling by the content's measured height puts the view at its bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        // Only the finger lifting at the bottom asks for the next page, so a lone ACTION_UP with
        // all-zero times and coordinates is enough.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(waitFor(() -> "已加载完所有学生".equals(text(review, R.id.tv_load_hint))));
        // The empty second page adds nothing, so the count stays at header plus two.
        assertEquals(3, rows(students));

        // Row 0 is the header, so row 1 is question 1. Its 答对 cell opens the students who answered
        // it right.
        clickInRow(single, 1, R.id.txtRight);
        HwReviewChsQtDtlActivity right = startNext(HwReviewChsQtDtlActivity.class);
        assertTrue(waitFor(() -> "第1题  单选题  2分  1人".equals(text(right, R.id.tv_summary))));
        assertEquals("李明|2023001|2/2|", rowText(list(right, R.id.recycler_view), 1));

        // Here the 2 is written "2.00分", unlike "2分" for the single choice, and the assertion pins
        // that format.
        clickInRow(multi, 1, R.id.txtHalf);
        HwReviewChsQtDtlActivity half = startNext(HwReviewChsQtDtlActivity.class);
        assertTrue(waitFor(() -> "第2题  多选题  2.00分  1人".equals(text(half, R.id.tv_summary))));

        // Row 1 is the first student, 王小雨, because row 0 is the header.
        clickRow(students, 1);
        HwRwStuScoreDtlActivity one = startNext(HwRwStuScoreDtlActivity.class);
        RecyclerView scores = list(one, R.id.recycler_view);
        // Four rows: the header and three questions.
        assertTrue(waitRows(scores, 4));
        assertEquals("题号|题型|得分/满分|", rowText(scores, 0));
        assertEquals("第2题|多选题|4/4|", rowText(scores, 2));
        assertTrue(waitFor(() -> "王小雨 作业     9 分".equals(text(one, R.id.tv_summary))));
    }

    @Test
    public void analysisShowsAQuestionsScoreGroupsPerClass() throws Exception {
        // Two classes are passed as class_list. The detail screen's class spinner is later checked
        // to hold exactly these two.
        ArrayList<Class_Entity> classes = new ArrayList<>();
        classes.add(new Class_Entity("701", "七年级(1)班", "71", "七年级", "", false));
        classes.add(new Class_Entity("702", "七年级(2)班", "71", "七年级", "", false));
        TchHwAnalysisActivity analysis = start(TchHwAnalysisActivity.class,
                hwIntent(TchHwAnalysisActivity.class).putExtra("class_list", classes));
        RecyclerView questions = list(analysis, R.id.question_recycler_view);
        // Row 2 is the third question, whose title and groups are checked next.
        assertTrue(waitRows(questions, 3));
        clickRow(questions, 2);
        TchHwAnalysisDtlActivity dtl = startNext(TchHwAnalysisDtlActivity.class);
        assertEquals(2, ((Spinner) dtl.findViewById(R.id.class_spinner)).getCount());
        RecyclerView groups = list(dtl, R.id.score_recycler_view);
        assertTrue(waitRows(groups, 1));
        assertEquals("计算 (-2)×3+5", text(dtl, R.id.question_title_text));
        // One score group, 5分 with 1 student, followed by three blank TextViews.
        assertEquals("5分|1人|||", rowText(groups, 0));

        clickRow(groups, 0);
        TchHwAnalysisDtlScoreActivity score = startNext(TchHwAnalysisDtlScoreActivity.class);
        // The summary joins question number, the first class's name, the group's score and its
        // head count.
        assertEquals("第3题  七年级(1)班  5分  1人", text(score, R.id.tv_summary));
        RecyclerView who = list(score, R.id.recycler_view);
        // Two rows: the header and the one student in the 5-point group.
        assertTrue(waitRows(who, 2));
        assertEquals("王小雨|2023002|5/6|", rowText(who, 1));
    }

    /** A scatter point with a blank x counts as 0, and the points after it, the subtitle and the legend are drawn. */
    @Test
    public void scatterChartWithABlankValueDrawsEveryPoint() {
        List<Test_Entity> points = new ArrayList<>();
        // The first point's x is blank. It should count as 0 without stopping the points drawn
        // after it.
        for (String[] p : new String[][] {{"王小雨", ""}, {"李明", "6"}}) {
            Test_Entity e = new Test_Entity();
            e.setName(p[0]);
            e.setXVal(p[1]);
            e.setYVal("8");
            points.add(e);
        }
        Map<String, String> centre = new HashMap<>();
        centre.put("Name", "平均");
        centre.put("X", "5");
        centre.put("Y", "7");
        // The chart is built without XML attributes and given a size by layout alone, with no
        // measure pass.
        CcrScatterChartView chart = new CcrScatterChartView(app, null);
        chart.setData(centre, new HashMap<>(), Collections.singletonList(points), "得分", "用时", "", "第三章 有理数",
                Collections.singletonList("七年级(1)班"));
        chart.layout(0, 0, 800, 600);
        List<String> drawn = new ArrayList<>();
        // Only drawText(String, float, float, Paint) is overridden. Text drawn through any other
        // overload would not be recorded.
        chart.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // The failure message lists everything that was drawn.
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList("王小雨", "李明", "第三章 有理数", "七年级(1)班")));
    }
}
