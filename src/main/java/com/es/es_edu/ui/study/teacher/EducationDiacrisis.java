/*
 * Shows a teacher's exam analysis for one course and one class-type group as a long scrolling page
 * of charts, loading each section from the server or from AnswerCache in a fixed order. On start
 * it reads exam, user, course and class-group data from the launching intent and preselects the
 * teacher's own course and class type. It then loads class averages, followed by the paper's
 * per-question list. Further sections load only when the user lifts a finger at the bottom of the
 * scroll view: competition scatter and score spread, then question difficulty and student ability,
 * then two radar charts, then three more. Each request either reads cached JSON or posts the
 * server reply to messageHandler; the handler caches it, stores it on the selected course entity,
 * draws the chart and starts the next request of that stage. The stage flags, isLoading and
 * isLoadingMore are shared state that gate the scroll trigger and course switching, and
 * clearLoadedParts resets them when the course or class type changes.
 */
package com.es.es_edu.ui.study.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.customview.CustomScrollView;
import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.study.teacher.CourseTotalAvgEntity;
import com.es.es_edu.entity.study.teacher.TSPaperAswFxEntity;
import com.es.es_edu.ui.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import adapter.CourseGridAdapter;
import adapter.CourseStripAdapter;
import adapter.PaperFxAdapter;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import common.NetworkTask;
import cache.AnswerCache;
import b3.TokenUtil;
import util.Md5Utils;
import androidx.recyclerview.widget.DividerItemDecoration;
import o3.Logger;
import helper.DifficultyHelper;
import formatter.PercentAxisFormatter;
import text.SpanBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import parser.MarkMsgParser;

/**
 * All chart views, reply JSON strings and loading flags are fields of this one activity. The
 * request and show methods take no selection arguments and read the current course and class type
 * from selectedCourseIndex and selectedTypeIndex instead.
 */
public class EducationDiacrisis extends AppCompatActivity {

    private RecyclerView courseRecycler; //考试科目
    private ImageView backImage; //返回按钮
    private ImageView showCourseImage; //显示科目选择对话框

    private List<CourseTotalAvgEntity> teachClassList;
    /**
     * Class-type code sent with most requests and built into most cache keys. It starts as the raw
     * class_type extra, which can be a comma list such as "1,2", and narrows to one code when a
     * type entry matches t_teach_cls_type or the spinner changes it.
     */
    private String classType;

    /**
     * This list object is shared with courseStripAdapter and each CourseGridAdapter, so it is only
     * ever refilled in place. Its entities also keep each stage's reply JSON through their
     * set...Result setters.
     */
    private List<CourseTotalAvgEntity> courseList;
    private String serverUrl;
    /**
     * examId identifies the analysed exam. compareExamId is sent only by the class-average request
     * and is MD5-hashed into that request's cache key. updateDate goes into every cache read and
     * save, and gradeName replaces the class ids in the question-difficulty request.
     */
    private String userId,teachCourseName,courseId,classIdList,updateDate,roleId,examId,compareExamId,gradeName;
    private String courseName;
    private RecyclerView paperFxRecycler;

    /**
     * Full-page overlay shown while the first stage loads. setHeaderVisible(true) hides it after
     * the paper-question step, after the last radar chart, and after per-question averages when no
     * stage is running.
     */
    private RelativeLayout maskLayout;
    private ImageView scoreInfoImage;

    /**
     * Container of the class-average chart; its height is recomputed from the class count each
     * time the chart is drawn.
     */
    private LinearLayout classScoreLayout;

    private BarChart classScoreChart;

    private ImageView sdChartImage,boxChartImage;

    /** 箱线图,对比 TxtBoxChartCmp */
    private TextView boxChartCompareText;

    /** 箱线图*/
    private CandleStickChart boxChart;

    private TextView htChartText;

    /** 散点图*/
    private ScatterChart scatterChart;

    /** 柱状图*/
    private HorizontalBarChart whiteChart;

    /** 学生能力,层叠柱状图*/
    private LinearLayout llStackedBar;
    private HorizontalBarChart stackedBarChart;

    private ImageView abilityChartImage, knowledgeChartImage;
    private ImageView qtDifficultChartImage, cognitionChartImage;
    private ImageView testRangeChartImage, coreChartImage;

    /** 雷达图*/
    private RadarChart knowledgeRadarChart, difficultRadarChart, recognizeRadarChart;
    private RadarChart abilityRadarChart, coreRadarChart;

    /** 班级成绩分析*/
    private String classScoreJson;
    /** 卷面作答分析*/
    private String paperQtJson;
    /** 竞赛学科,竞争对比*/
    private String courseCompeteJson;

    /** 学科难度*/
    private String difficultJson;
    /** 学生能力*/
    private String studentAbilityJson;
    /** 知识点*/
    private String knowledgeRadarJson;
    /** 认知层次*/
    private String cognitionRadarJson;
    /** 考查能力*/
    private String testRangeRadarJson;
    /** 核心素养*/
    private String coreRadarJson;
    /** 题目难度*/
    private String qtDfctRadarJson;
    /**
     * Like the other *Json fields, this holds the latest reply for its section. The request
     * callback writes it, and the matching handler reads it after messageHandler delivers the
     * message.
     */
    private String discreteJson; //分数离散
    /** 考试科目*/
    private String courseInfoJson;

    private ImageView tipPaperScoreImage;

    /**
     * part2 appears when the score-spread step ends, part3 after student ability, part4 after
     * radar flag 5 and part5 after radar flag 4. clearLoadedParts hides parts 2 to 5 again, and
     * part1 is never toggled.
     */
    private LinearLayout part1Layout, part2Layout,part3Layout;
    private LinearLayout part4Layout, part5Layout;

    /**
     * Footer prompt under the charts, switched between the pull-to-load text, the loading text and
     * the all-loaded text as stages start and end.
     */
    private TextView loadStatusText;
    /** 滚动容器*/
    private CustomScrollView scrollView;

    /**
     * Class-type picker; it is visible only when the class_type extra lists more than one type.
     */
    private Spinner wlSpinner;
    private ArrayAdapter<Test_Entity> spinnerAdapter;
    /**
     * One entry per class type, each holding its class-id list and, once known, its own course
     * list. Switching back to a type that already has a list therefore skips the CourseInfo
     * request.
     */
    private List<Test_Entity> typeList;
    private int selectedTypeIndex; //选中文理类型

    /** 学科*/
    private int selectedCourseIndex; //选中科目
    /**
     * Dialog taps change selectedCourseIndex immediately. This saved value is what cancelling
     * restores and what the confirm button compares against when deciding whether to reload.
     */
    private int pendingCourseIndex; //对话框打开前的科目
    /**
     * Shared by the course-picker dialog and the explanation dialog; showExplainDialog dismisses
     * whichever is showing before it replaces the field.
     */
    private AlertDialog dialog;
    private CourseGridAdapter courseAdapter;
    private CourseStripAdapter courseStripAdapter;

    /** 卷面作答分析*/
    private List<TSPaperAswFxEntity> paperQtList, paperQtListBackup,paperQtListAll;
    /**
     * Index into paperQtList as currently shown, so it names a different question after the
     * all/error toggle swaps the list contents.
     */
    private int selectedPaperIndex; //选中试题
    /**
     * Created on the first successful paper result and bound to paperQtList itself. Later loads
     * refill that list and only call notifyDataSetChanged.
     */
    private PaperFxAdapter paperFxAdapter;
    private TextView paperQtCompareText;
    /**
     * True while paperQtList holds every question (button "---", orange); false while it holds the
     * error subset (button "+++", blue). It is reset to false on each new paper result.
     */
    private boolean isPaperQtLoading;

    /**
     * Per-class averages for the question at selectedPaperIndex, written by requestClassAvgScore
     * and read by handleClassAvgScoreResult.
     */
    private String qtClassAvgJson;
    private AlertDialog.Builder dialogBuilder;

    /**
     * Holds the most recently started request. Every request method overwrites it, and onDestroy
     * cancels only the task it holds at that moment.
     */
    private NetworkTask requestTask;

    /**
     * isLoading is true from the start of a stage until its last handler finishes. isLoadingMore
     * is true only when idle: setLoadStatus(true) and setHeaderVisible(true) set it, their false
     * forms clear it, and the course strip tap requires it.
     */
    private boolean isLoading,isLoadingMore; //是否正在加载
    /**
     * The scroll listener reads these flags in order to choose the next stage. Each flag is set
     * where a stage ends: isClassScoreLoaded in handlePaperQtResult, isStudentAbLoaded in
     * showDiscreteChart, isRadarLoaded in showStudentAbilityChart, isQtDifficultLoaded after radar
     * flag 5 and isDiscreteLoaded after radar flag 4.
     */
    private boolean isClassScoreLoaded,isStudentAbLoaded,isRadarLoaded,isQtDifficultLoaded,isDiscreteLoaded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_diacrisis);

        courseList = new ArrayList<CourseTotalAvgEntity>();
        paperQtList = new ArrayList<TSPaperAswFxEntity>();
        paperQtListBackup = new ArrayList<TSPaperAswFxEntity>(); //备份paperQtList
        paperQtListAll = new ArrayList<TSPaperAswFxEntity>();

        teachClassList = new ArrayList<CourseTotalAvgEntity>();

        // class_type, t_teach_course, t_teach_cls_type and course_list are dereferenced below
        // without null checks, so the caller must supply them.
        examId = getIntent().getStringExtra("exam_id");
        compareExamId = getIntent().getStringExtra("compare_exam_id");
        gradeName = getIntent().getStringExtra("grade_name"); //年级名

        userId = getIntent().getStringExtra("user_id");
        serverUrl = getIntent().getStringExtra("serverUrl");
        updateDate = getIntent().getStringExtra("update_date");
        roleId = getIntent().getStringExtra("role_id");

        // The intent's list becomes courseList itself, replacing the empty list created above.
        // Both course adapters are later built on this same object.
        courseList = (List<CourseTotalAvgEntity>) getIntent().getSerializableExtra("course_list");
        teachClassList = (List<CourseTotalAvgEntity>) getIntent().getSerializableExtra("t_teach_class");

        // Index 0 stays selected if the teacher's course is not in the list.
        selectedCourseIndex = 0;
        teachCourseName = getIntent().getStringExtra("t_teach_course"); //教师教授科目

        //选中教师教授的科目
        for (int i = 0; i < courseList.size(); i++) {
            String courseName = courseList.get(i).getCourseName();
            if(teachCourseName.equals(courseName)) {
                selectedCourseIndex = i;
                courseList.get(i).setSelected(true);
                break;
            }
        }

        classType = getIntent().getStringExtra("class_type");

        //用于组装Spinner选择器对象
        String noW_L_clsIds = getIntent().getStringExtra("no_w_l_clsIds");
        String w_clsIds = getIntent().getStringExtra("w_clsIds");
        String l_clsIds = getIntent().getStringExtra("l_clsIds");

        courseRecycler = findViewById(R.id.recyclerViewCourse);
        backImage = findViewById(R.id.imgBack);
        showCourseImage = findViewById(R.id.imgShowCourse);
        scrollView = findViewById(R.id.scrollView);
        wlSpinner = findViewById(R.id.spinnerWL);

        paperFxRecycler = findViewById(R.id.recyclerPaperFx);
        maskLayout = findViewById(R.id.layoutMash);
        // The mask stays up until handlePaperQtResult ends the first stage.
        maskLayout.setVisibility(View.VISIBLE);

        scoreInfoImage = findViewById(R.id.imgScoreInfo);
        paperQtCompareText = findViewById(R.id.txtPaperQtCmp); //卷面作答-对比
        sdChartImage = findViewById(R.id.imgSdChart); //班级成绩
        boxChartImage = findViewById(R.id.imgBoxChart); //队列分布
        boxChartCompareText = findViewById(R.id.txtBoxChartCmp); //队列分布-对比
        htChartText = findViewById(R.id.txtHtChart);

        abilityChartImage = findViewById(R.id.imgAbilityChart);
        knowledgeChartImage = findViewById(R.id.imgKnowledgeChart);
        qtDifficultChartImage = findViewById(R.id.imgQtDifficultChart);
        cognitionChartImage = findViewById(R.id.imgCognitionChart);
        testRangeChartImage = findViewById(R.id.imgTestRangeChart);
        coreChartImage = findViewById(R.id.imgCoreChart);

        // =============================界面上部的小叹号按钮========================================================
        scoreInfoImage.setVisibility(View.GONE);
        sdChartImage.setVisibility(View.GONE); //班级成绩
        boxChartImage.setVisibility(View.GONE); //队列分布
        boxChartCompareText.setVisibility(View.GONE); //队列分布-对比
        htChartText.setVisibility(View.GONE);

        abilityChartImage.setVisibility(View.GONE); //学生能力
        knowledgeChartImage.setVisibility(View.GONE);
        qtDifficultChartImage.setVisibility(View.GONE);
        cognitionChartImage.setVisibility(View.GONE);
        testRangeChartImage.setVisibility(View.GONE);
        coreChartImage.setVisibility(View.GONE);

        //卷面作答-对比,在错题列表和全部题目之间切换
        paperQtCompareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Nothing can be toggled until the first paper result has created the adapter
                    // and filled the three lists.
                    if(paperFxAdapter == null) {
                        return;
                    }

                    // Switches from the full list back to the error subset. The list is refilled
                    // in place because the adapter draws this very list object.
                    if(isPaperQtLoading) {
                        paperQtCompareText.setText("+++");
                        paperQtCompareText.setBackgroundResource(R.drawable.bg_rec_p_blue);
                        isPaperQtLoading = false;

                        paperQtList.clear();
                        paperQtList.addAll(0, paperQtListBackup);

                    } else {
                        // Switches to the full question list. selectedPaperIndex is kept, so it
                        // now points at whatever question sits at that position.
                        paperQtCompareText.setText("---");
                        paperQtCompareText.setBackgroundResource(R.drawable.bg_rec_p_orange);
                        isPaperQtLoading = true;

                        paperQtList.clear();
                        paperQtList.addAll(0, paperQtListAll);
                    }
                    paperFxAdapter.notifyDataSetChanged();

                } catch (Exception ex) {
                    String error = ex.getLocalizedMessage();
                    Logger.error("", error);
                }
            }
        });

        // Class type the caller wants preselected; equals is called on it below, so it must not be
        // null.
        String tClassType = getIntent().getStringExtra("t_teach_cls_type"); //选中班级
        selectedPaperIndex = 0; //试题
        selectedTypeIndex = 0; //班级
        typeList = new ArrayList<Test_Entity>();

        //定制选择器对象
        if(classType.contains(",")) {
            wlSpinner.setVisibility(View.VISIBLE); //显示选择器按钮

            String[] spArray = classType.split(",");
            for (int i = 0; i < spArray.length; i++) {
                String type = spArray[i];
                if(type.equals("1")) {
                    typeList.add(new Test_Entity("1","文科",type, w_clsIds, false));

                } else if(type.equals("2")) {
                    typeList.add(new Test_Entity("2","理科",type, l_clsIds, false));
                } else {
                    typeList.add(new Test_Entity("0","不分文理",type, noW_L_clsIds, false));
                }
            }

        } else {
            // A single type hides the spinner and builds exactly one entry by the same code rules.
            if(classType.equals("1")) {
                typeList.add(new Test_Entity("1","文科",classType, w_clsIds, false));
            } else if(classType.equals("2")) {
                typeList.add(new Test_Entity("2","理科",classType, l_clsIds, false));
            } else {
                typeList.add(new Test_Entity("0","不分文理",classType, noW_L_clsIds, false));
            }

            wlSpinner.setVisibility(View.GONE);
        }

        // Only a matching type id narrows classType. With no match, classType keeps the raw extra
        // such as "1,2" and index 0 stays selected.
        for (int i = 0; i < typeList.size(); i++) {
            String typeId = typeList.get(i).getTypeId();
            if(tClassType.equals(typeId)) {
                classType = tClassType; //默认当前选中班级分组
                selectedTypeIndex = i;
                break;
            }
        }

        // Only the preselected type gets a course list now. Other types start without one, so
        // selecting them later sends a CourseInfo request, except for role "3". The copy holds the
        // same entity objects as courseList.
        List<CourseTotalAvgEntity> courseListCopy = new ArrayList<CourseTotalAvgEntity>();
        courseListCopy.addAll(0, courseList);

        typeList.get(selectedTypeIndex).setCourseList(courseListCopy);

        spinnerAdapter = new ArrayAdapter<Test_Entity>(this,
                R.layout.spinner_white_item, typeList);

        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_white_stytle);
        wlSpinner.setAdapter(spinnerAdapter);
        wlSpinner.setSelection(selectedTypeIndex, false);
        wlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String typeId = typeList.get(position).getTypeId();
                // A callback for the type already in effect does nothing. Only a real change
                // records the new index and code and reloads.
                if(!classType.equals(typeId)) {
                    selectedTypeIndex = position;
                    classType = typeId;

                    //先清空数据,再获取数据
                    maskLayout.setVisibility(View.VISIBLE);
                    // The reload goes through case 17 of messageHandler, which clears the sections
                    // and picks a course for the new type before requesting class averages.
                    messageHandler.sendEmptyMessage(17);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EducationDiacrisis.this.finish();
            }
        });

        // Both the strip and the dialog grid read courseList directly and show each entity's
        // selected flag, so selectCourse plus a notify is enough to move the highlight.
        courseStripAdapter = new CourseStripAdapter(this, courseList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.HORIZONTAL);
        courseRecycler.setLayoutManager(llm);
        courseRecycler.setHasFixedSize(true);
        courseRecycler.setAdapter(courseStripAdapter);
        courseStripAdapter.setOnItemClickListener(new CourseStripAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //切换科目后重新加载班级成绩
                if(selectedCourseIndex != position) {
                    if(isLoadingMore) {
                        //回到顶部
                        scrollView.scrollTo(0, 0);

                        // With every stage flag cleared, only the first stage reruns here; later
                        // sections wait for the next scroll to the bottom.
                        clearLoadedParts();

                        maskLayout.setVisibility(View.VISIBLE);

                        selectedCourseIndex = position;
                        selectCourse(selectedCourseIndex);

                        courseId = courseList.get(position).getCourseId();
                        courseName = courseList.get(position).getCourseName();

                        requestClassScore(); //请求班级成绩
                    }
                }
            }
        });

        //选择显示科目对话框
        showCourseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCourseDialog();
            }
        });

        //在ScrollView中禁用RecyclerView的滚动功能
        paperFxRecycler.setNestedScrollingEnabled(false);

        part1Layout = findViewById(R.id.llPart1);
        part2Layout = findViewById(R.id.llPart2);
        part3Layout = findViewById(R.id.llPart3);
        part4Layout = findViewById(R.id.llPart4);
        part5Layout = findViewById(R.id.llPart5);
        loadStatusText = findViewById(R.id.txtLoadStatus);

        // Drives the lazy loading. On finger-up, if the bottom of the content is on screen and no
        // stage is running, it starts the next stage chosen from the stage flags. Returning false
        // leaves the scroll view's own touch handling untouched.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                        // Example: content height 2000, view height 800 and scrollY 1200 give 2000
                        // <= 2000, so the bottom counts as reached; scrollY 1150 does not.
                        int child0Height = scrollView.getChildAt(0).getMeasuredHeight();
                        int scrollY = scrollView.getScrollY();
                        int srollHeight = scrollView.getHeight();

                        Log.i("AAAA","child0Height:"+child0Height+",scrollY:"+scrollY+",scrollHeight:"+srollHeight);
                        // 理论上scrollY+scrollHeight = child0Height时说明已到scrollView底部
                        // 为了解决无法一次性滑到底部的问题,就把等号放宽
                        if (child0Height <= scrollY + srollHeight) {
                            Log.i("AAAA","=====TRUE==========");

                            // Nothing more loads until the first stage (class averages plus paper
                            // questions) has ended, and nothing starts while isLoading is set.
                            if(isClassScoreLoaded) {
                                //是否正在加载
                                if(isLoading) {
                                } else {
                                    if(isDiscreteLoaded) {
                                        //所有都加载完成

                                    } else {
                                        // Stage two: competition scatter, then score spread. It
                                        // ends in showDiscreteChart, which sets isStudentAbLoaded.
                                        // Setting isLoading and disabling switching first makes a
                                        // second finger-up during the request do nothing.
                                        if (isClassScoreLoaded && !isStudentAbLoaded && !isRadarLoaded && !isQtDifficultLoaded && !isDiscreteLoaded) {
                                            loadStatusText.setText("数据加载中,请稍等!");
                                            isLoading = true; //设置加载状态
                                            setLoadStatus(false);
                                            requestCourseCompete(); //学科竞争对比

                                        } else if (isStudentAbLoaded && !isRadarLoaded && !isQtDifficultLoaded && !isDiscreteLoaded) {
                                            // Stage three: question difficulty, then student
                                            // ability. It ends in showStudentAbilityChart, which
                                            // sets isRadarLoaded.
                                            loadStatusText.setText("数据加载中,请稍等!");
                                            isLoading = true; //设置加载状态
                                            setLoadStatus(false);
                                            requestQtDifficult(); //题目难度

                                        } else if (isRadarLoaded && !isQtDifficultLoaded && !isDiscreteLoaded) {
                                            // Stage four: radar flag 1, then flag 5.
                                            // showRadarChart sets isQtDifficultLoaded after flag
                                            // 5.
                                            loadStatusText.setText("数据加载中,请稍等!");
                                            isLoading = true; //设置加载状态
                                            setLoadStatus(false);
                                            requestRadarCharts("1"); //知识点

                                        } else if (isQtDifficultLoaded && !isDiscreteLoaded) {
                                            // Stage five: radar flags 2, 3 and 4 in turn. Flag 4
                                            // sets isDiscreteLoaded, which stops any further
                                            // trigger.
                                            loadStatusText.setText("数据加载中,请稍等!");
                                            isLoading = true; //设置加载状态
                                            setLoadStatus(false);
                                            requestRadarCharts("2"); //认知层次

                                        } else if (isDiscreteLoaded) {
                                            loadStatusText.setText("已加载完所有数据");
                                        }
                                    }
                                }
                            }

                        } else {
                            Log.i("AAAA","=====FALSE==========");
                        }
                        break;
                }

                return false;
            }
        });

        tipPaperScoreImage = findViewById(R.id.imgTipPaperScore);
        tipPaperScoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出对话框,显示图片

                SpanBuilder tipBuilder = SpanBuilder.with(EducationDiacrisis.this);

                tipBuilder.append("试题:题号 题型[", R.dimen.txt_size_fourteen, R.color.black);
                tipBuilder.append("考察范围", R.dimen.txt_size_fourteen, R.color.color_l_green);
                tipBuilder.append("]-[小题满分/", R.dimen.txt_size_fourteen, R.color.black);

                tipBuilder.append("小题平均分", R.dimen.txt_size_fourteen, R.color.head_title_bg);

                tipBuilder.append("]-[", R.dimen.txt_size_fourteen, R.color.black);

                tipBuilder.append("难度", R.dimen.txt_size_fourteen, R.color.red);
                tipBuilder.append("]", R.dimen.txt_size_fourteen, R.color.black);

                List<Test_Entity> tipList = new ArrayList<Test_Entity>();
                tipList.add(new Test_Entity(tipBuilder.build(), false));

                // Opens the explanation dialog with tag "c"; DifficultyHelper.getExplainImageRes
                // chooses the image from that tag.
                showExplainDialog("c");
            }
        });

        knowledgeRadarChart = findViewById(R.id.knowledgeRadarChart);
        difficultRadarChart = findViewById(R.id.difficultRadarChart);
        recognizeRadarChart = findViewById(R.id.recognizeRadarChart);

        abilityRadarChart = findViewById(R.id.abilityRadarChart);
        coreRadarChart = findViewById(R.id.coreRadarChart);

        // All five radar charts share one style. showRadarChart may later turn rotation and tap
        // highlight back on for a chart with many axes.
        styleRadarChart(knowledgeRadarChart);
        styleRadarChart(difficultRadarChart);
        styleRadarChart(recognizeRadarChart);

        styleRadarChart(abilityRadarChart);
        styleRadarChart(coreRadarChart);

        // Masks the page and disables the course button before the first request.
        setHeaderVisible(false); //显示遮罩

        // Each chart is configured once here; the show methods later replace only its data, axis
        // ranges, formatters and limit lines.
        initClassScoreChart(); //班级成绩
        initScatterChart();

        initWhiteChart();
        initBoxChart();

        initStackedBarChart();

        //获取班级平均分信息
        requestClassScore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //页面销毁时取消正在执行的请求
        if(requestTask != null && !requestTask.isCancelled()
                && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestTask.cancel(true);
            requestTask = null;
        }
    }

    /**
     * Makes the entity at position the only selected course, scrolls the strip to it and redraws
     * the strip. It starts no request.
     */
    private void selectCourse(int position) {
        for (int i = 0; i < courseList.size(); i++) {
            if(i == position) {
                courseList.get(i).setSelected(true);
            } else {
                courseList.get(i).setSelected(false);
            }
        }

        courseRecycler.scrollToPosition(position);
        courseStripAdapter.notifyDataSetChanged();

    }

    /**
     * Builds a new one-button alert on each call; the OK button just closes it.
     */
    private void showMessageDialog(String msgContent) {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示"); //对话框标题

        dialogBuilder.setMessage(msgContent); //对话框内容

        dialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogBuilder.show();
    }

    /**
     * 设置加载状态,控制科目按钮是否可用
     */
    private void setLoadStatus(boolean enable) {
        // true means idle: course switching is allowed and the course-dialog button is enabled.
        // Unlike setHeaderVisible, this leaves the mask as it is.
        if(enable) {
            isLoadingMore = true;

            showCourseImage.setEnabled(true);

        } else {
            showCourseImage.setEnabled(false);

            isLoadingMore = false;
        }
    }

    /**
     * 设置遮罩状态
     */
    private void setHeaderVisible(boolean isLoad) {

        // Same effect on isLoadingMore and the course button as setLoadStatus, plus hiding (true)
        // or showing (false) the full-page mask.
        if(isLoad) {
            maskLayout.setVisibility(View.GONE);
            isLoadingMore = true;

            showCourseImage.setEnabled(true);

        } else {
            maskLayout.setVisibility(View.VISIBLE);

            showCourseImage.setEnabled(false);

            isLoadingMore = false;
        }
    }

    private int getChartColor(int index) {
        // Indexes the three-colour radar array, so only 0, 1 and 2 are valid; a larger index
        // throws ArrayIndexOutOfBoundsException. showClassScoreChart passes the exam index, and
        // showSingleClassScore always passes 1.
        return getRadarColors()[index];
    }

    private int getPaletteColor(int index) {
        // Wraps around the 12-colour palette, for example index 13 gives palette[1], so any number
        // of radar series gets a colour.
        int[] palette = getPaletteColors();
        return palette[index % palette.length];
    }

    /** 调色板*/
    private int[] getPaletteColors() {
        // Entries 8–11 repeat entries 4–7.
        int[] colors = new int[12];
        colors[0] = Color.parseColor("#1C1F87");
        colors[1] = Color.parseColor("#7E308D");
        colors[2] = Color.parseColor("#00A0E8");
        colors[3] = Color.parseColor("#C9BC9C");
        colors[4] = Color.parseColor("#8EC31E");
        colors[5] = Color.parseColor("#DADF00");
        colors[6] = Color.parseColor("#F39700");
        colors[7] = Color.parseColor("#E50011");
        colors[8] = Color.parseColor("#8EC31E");
        colors[9] = Color.parseColor("#DADF00");
        colors[10] = Color.parseColor("#F39700");
        colors[11] = Color.parseColor("#E50011");

        return colors;
    }

    /** 雷达图 颜色*/
    private int[] getRadarColors() {
        // Grey, red and blue in that order; the class-average chart uses them by exam index.
        int[] radarColors = new int[3];

        radarColors[0] = Color.parseColor("#A7A5A5");
        radarColors[1] = Color.parseColor("#EC1B24");
        radarColors[2] = Color.parseColor("#00ACEF");

        return radarColors;
    }

    private int[] getBarColors() {
        // 多维度色阵列
        int[] BAR_COLORS = new int[8];
        BAR_COLORS[0] = Color.parseColor("#1C1F87");
        BAR_COLORS[1] = Color.parseColor("#7E308D");
        BAR_COLORS[2] = Color.parseColor("#00A0E8");
        BAR_COLORS[3] = Color.parseColor("#C9BC9C");

        BAR_COLORS[4] = Color.parseColor("#8EC31E");
        BAR_COLORS[5] = Color.parseColor("#DADF00");
        BAR_COLORS[6] = Color.parseColor("#F39700");
        BAR_COLORS[7] = Color.parseColor("#E50011");

        return BAR_COLORS;
    }

    /** 日志中去掉tokenKey */
    private String toLogString(JSONObject clientKey) {
        // Works on a copy parsed from the JSON text, so the request object sent to the server
        // keeps its tokenKey. A JSONException yields an empty string, and the log line then loses
        // its payload.
        try {
            JSONObject copy = new JSONObject(clientKey.toString());
            copy.remove("tokenKey");
            return copy.toString();
        } catch (JSONException ex) {
            return "";
        }
    }

    //===============卷面作答分析==========================================================
    private void selectPaperTop(int position) {
        // Marks only the question at position as selected, which expands it. The adapter is
        // refreshed later, when handleClassAvgScoreResult succeeds.
        for (int i = 0; i < paperQtList.size(); i++) {
            if(i == position) {
                paperQtList.get(i).setSelected(true);
            } else {
                paperQtList.get(i).setSelected(false);
            }
        }
    }


    //===============学生能力==========================================================
    private void initStackedBarChart() {

        llStackedBar = findViewById(R.id.llStackedBar);
        stackedBarChart = findViewById(R.id.chartStackedBar);

        // Extra offsets leave room for the legend drawn inside the top of the chart and for the
        // axis labels.
        stackedBarChart.setExtraOffsets(10f, 50f, 30f, 40f);

        stackedBarChart.getDescription().setEnabled(false);

        stackedBarChart.setMaxVisibleValueCount(40);

        stackedBarChart.setPinchZoom(false);
        stackedBarChart.setDrawGridBackground(false);

        // 是否绘制条柱阴影
        stackedBarChart.setDrawBarShadow(false);
        stackedBarChart.setDrawValueAboveBar(false);
        stackedBarChart.setHighlightFullBarEnabled(false);
        stackedBarChart.setTouchEnabled(false);

        stackedBarChart.setScaleEnabled(false);
        stackedBarChart.setPinchZoom(false);
        stackedBarChart.setDoubleTapToZoomEnabled(false);

        // Bar data sets follow the left axis by default, so this hidden axis's −100..100 range
        // sets the bar scale. The right axis gets the same range so its labels and grid line up
        // with the bars.
        YAxis leftAxis = stackedBarChart.getAxisLeft();
        leftAxis.setAxisMaximum(100.0f);
        leftAxis.setAxisMinimum(-100.0f);
        leftAxis.setEnabled(false);

        AxisBase rightAxis = stackedBarChart.getAxisRight();
        //百分比显示为负数时，自定义轴显示
        PercentAxisFormatter axisValueFormatter = new PercentAxisFormatter();
        // PercentAxisFormatter formats this axis's labels, including the negative side, where the
        // first four stack segments are drawn.
        rightAxis.setValueFormatter(axisValueFormatter);

        rightAxis.setAxisMaximum(100.0f);
        rightAxis.setAxisMinimum(-100.0f);
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridColor(Color.BLACK);

        XAxis xAxis = stackedBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        // 图例
        Legend legend = stackedBarChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(true);

        legend.setFormSize(8f);
        legend.setFormToTextSpace(4f);
        legend.setXEntrySpace(6f);
        legend.setWordWrapEnabled(true);
    }

    private void initWhiteChart() {
        // Question-difficulty chart. As with the stacked bar, data follows the hidden left axis,
        // and the visible right axis mirrors its −30..30 range.
        whiteChart = findViewById(R.id.whiteChart);

        whiteChart.setDrawBarShadow(false);

        // 图标顶部是否显示实体值
        whiteChart.setDrawValueAboveBar(true);

        whiteChart.getDescription().setEnabled(false);

        whiteChart.setDrawGridBackground(false);

        //====================================
        //是否启用图标缩放
        whiteChart.setScaleEnabled(false);

        XAxis xAxis = whiteChart.getXAxis();

        //设置x轴的数据在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineWidth(1f);

        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        //======================================
        xAxis.setAxisLineColor(Color.BLACK);

        //文字颜色
        xAxis.setTextColor(Color.BLACK);
        //文字大小
        xAxis.setTextSize(12f);

        //======================================
        // y轴右侧
        YAxis rightAxis = whiteChart.getAxisRight();
        rightAxis.setEnabled(true);

        rightAxis.setDrawAxisLine(true);

        rightAxis.setAxisLineWidth(1f);
        rightAxis.setDrawGridLines(false);

        rightAxis.setAxisMaximum(30f);
        rightAxis.setAxisMinimum(-30f);

        rightAxis.setAxisLineColor(Color.BLACK);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setTextSize(12f);

        // 设置限制线
        LimitLine limitLine = new LimitLine(0, "");
        limitLine.setLineColor(Color.GRAY);
        limitLine.setTextColor(Color.BLACK);
        limitLine.setLineWidth(1f);

        xAxis.addLimitLine(limitLine);

        YAxis leftAxis = whiteChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        leftAxis.setAxisMaximum(30f);
        leftAxis.setAxisMinimum(-30f);

        leftAxis.setAxisLineColor(Color.BLACK);

        rightAxis.addLimitLine(limitLine);

        xAxis.setDrawLimitLinesBehindData(true);
        rightAxis.setDrawLimitLinesBehindData(true);

        whiteChart.setFitBars(true);
        // 动画
        whiteChart.animateY(2500);

        Legend mLegend = whiteChart.getLegend();
        mLegend.setEnabled(false);
    }

    //===============学科差异：成绩分析==========================================================

    private void showClassScoreChart(String responJson) {

        // Expects json.classList (class names), json.examName (one name per exam) and json.avgList
        // with one row per class holding one average per exam. It draws one bar data set per exam,
        // grouped by class, and sends the single-exam case to showSingleClassScore.
        try {

            JSONTokener jsonParser = new JSONTokener(responJson);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

            JSONObject json= jsonObject.getJSONObject("json");
            final JSONArray classAry = json.getJSONArray("classList");
            int yCount = classAry.length();

            //动态设置柱状图尺寸
            float barWidth = 0.55f*yCount*2;
            int barHeight = 300;
            barHeight = barHeight - (yCount * 30);
            if(barHeight < 90) barHeight = 90;
            barHeight = (int)(barWidth*barHeight);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    barHeight);
            classScoreLayout.setLayoutParams(layoutParams);

            //显示考试名称的数组
            JSONArray examAry = json.getJSONArray("examName");
            int examCount = examAry.length();

            if(examCount == 1) {
                //当数据集只有一个值时，需要特殊处理图片展示
                showSingleClassScore(responJson);

                return;
            }

            //二维数组，每次考试的班级平均信息
            JSONArray avgListAry = json.getJSONArray("avgList");

            //动态获取考试的次数，然后循环添加数据
            ArrayList<List<BarEntry>> allAvgList = new ArrayList<List<BarEntry>>();
            //初始化
            for (int i = 0; i < examCount; i++) {
                List<BarEntry> avgList = new ArrayList<BarEntry>();
                allAvgList.add(avgList);
            }

            for (int i = 0; i < yCount; i++) {
                JSONArray singleAry = avgListAry.getJSONArray(i);
                for (int j = 0; j < singleAry.length(); j++) {
                    float avgScore = (float)singleAry.getDouble(j);

                    List<BarEntry> curAvgList = allAvgList.get(j);
                    curAvgList.add(new BarEntry(i, avgScore, classAry.getString(i)));
                }
            }

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

            //每次考试一个dataSet
            for (int i = 0; i < allAvgList.size(); i++) {

                String expName = examAry.getString(i);
                List<BarEntry> curAvgList = allAvgList.get(i);

                BarDataSet set= new BarDataSet(curAvgList,expName);

                // Exam index picks the colour, so this works for up to three exams (see
                // getChartColor).
                set.setColor(getChartColor(i));

                set.setValueTextColor(Color.BLACK);

                set.setDrawValues(true); //柱顶显示数值
                set.setValueTextSize(10f);

                set.setHighlightEnabled(false); //是否渐变
                dataSets.add(set);
            }

            BarData lineData = new BarData(dataSets);
            classScoreChart.getXAxis().setLabelCount(yCount);

            // x values are class indices; a value outside classList prints an empty label.
            classScoreChart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    //value为班级下标
                    return classAry.optString((int) value, "");
                }
            });

            classScoreChart.setData(lineData);

            float groupSpace = 0;

            //解决错位的问题
            classScoreChart.getBarData().setBarWidth(0.4f);

            classScoreChart.getXAxis().setAxisMinimum(groupSpace);
            classScoreChart.getXAxis().setLabelCount(yCount);
            classScoreChart.getXAxis().setAxisMaximum(yCount);

            classScoreChart.getXAxis().setCenterAxisLabels(true);
            // groupBars moves the entries already set, so it must follow setData and the bar-width
            // change.
            classScoreChart.groupBars(groupSpace, 0.1f, 0.05f);
            classScoreChart.invalidate();

        } catch(Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);

        }

    }

    /**
     * Single-exam version: one data set built from the first value of each avgList row, drawn as
     * plain bars of width 0.7. The x axis runs from −1 to yCount−0.3, leaving a margin on both
     * sides, and label centring is turned off.
     */
    private void showSingleClassScore(String responJson) throws JSONException {

        JSONTokener jsonParser = new JSONTokener(responJson);
        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

        //Json=classList : <string[]>班级名称
        //----examName : <string[]>考试名称
        //----avgList : <array[][]>数据

        JSONObject json= jsonObject.getJSONObject("json");
        final JSONArray classAry = json.getJSONArray("classList");
        int yCount = classAry.length();

        //动态设置柱状图尺寸
        int barHeight = 240;
        // Height example: 5 classes give 240−50 = 190, then 5×0.9×190 = 855 px. From 18 classes
        // up, the 60 floor applies before the multiplication.
        barHeight = barHeight - (yCount * 10);
        if(barHeight < 60) barHeight = 60;
        barHeight = (int)(yCount*0.9f*barHeight);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                barHeight);
        classScoreLayout.setLayoutParams(layoutParams);

        //显示考试名称的数组
        JSONArray examAry = json.getJSONArray("examName");

        //二维数组，每次考试的班级平均信息
        JSONArray avgListAry = json.getJSONArray("avgList");

        List<BarEntry> avgList = new ArrayList<BarEntry>();

        for (int i = 0; i < yCount; i++) {
            JSONArray singleAry = avgListAry.getJSONArray(i);
            float avgScore = (float)singleAry.getDouble(0);
            avgList.add(new BarEntry(i, avgScore, classAry.getString(i)));

        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

        String expName = examAry.getString(0);
        BarDataSet set= new BarDataSet(avgList,expName);

        // Always colour index 1, the red of getRadarColors.
        set.setColor(getChartColor(1));
        set.setValueTextColor(Color.BLACK);

        set.setDrawValues(true); //柱顶显示数值
        set.setValueTextSize(10f);

        set.setHighlightEnabled(false); //是否渐变
        dataSets.add(set);

        BarData lineData = new BarData(dataSets);
        lineData.setValueTextSize(10f);
        lineData.setBarWidth(0.7f); //柱子宽度

        classScoreChart.setFitBars(true);

        classScoreChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                //value为班级下标
                return classAry.optString((int) value, "");
            }
        });

        classScoreChart.getXAxis().setLabelCount(yCount);

        classScoreChart.getXAxis().setAxisMinimum(-1);
        classScoreChart.getXAxis().setAxisMaximum(yCount-1 + 0.7f);
        classScoreChart.getXAxis().setCenterAxisLabels(false);

        classScoreChart.setData(lineData);
        classScoreChart.notifyDataSetChanged();
        classScoreChart.invalidate();

    }

    private void initClassScoreChart() {

        // Defaults for the class-average chart. x labels start centred for the grouped layout,
        // only the right axis is shown, and both value axes start at 0.
        classScoreLayout = findViewById(R.id.llClassScores);

        classScoreChart = findViewById(R.id.classScoreHBarChart);
        classScoreChart.setExtraOffsets(20f, 20f, 50f, 40f);

        classScoreChart.getDescription().setEnabled(false);

        classScoreChart.setScaleEnabled(false);
        classScoreChart.setPinchZoom(false);

        classScoreChart.setDrawBarShadow(false);
        classScoreChart.setDrawGridBackground(false);

        //=======================================
        XAxis xAxis = classScoreChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);

        xAxis.setGranularity(1f);

        YAxis leftAxis = classScoreChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setEnabled(false);

        YAxis rightAxis = classScoreChart.getAxisRight();
        rightAxis.setDrawGridLines(true);
        rightAxis.enableGridDashedLine(10f, 20f, 0f);

        //y轴从0开始
        rightAxis.setAxisMinimum(0f);
        rightAxis.setEnabled(true);

        Legend legend = classScoreChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL); //水平排列
        legend.setDrawInside(true);

        legend.setYOffset(0f);
        legend.setXOffset(10f);
        legend.setYEntrySpace(0f);
        legend.setTextSize(8f);

    }

    /**
     * 班级平均成绩
     */
    private void requestClassScore() {
        // Starts the first stage by setting isLoading and disabling switching. A valid cached
        // reply goes straight to handleClassScoreResult; otherwise the network reply arrives as
        // message 11. Either way the chain continues to requestPaperQt.
        try {

            isLoading = true; //设置加载状态
            setLoadStatus(false);

            // Course and class ids come from the current selections, so callers must update
            // selectedCourseIndex and selectedTypeIndex before calling.
            courseName = courseList.get(selectedCourseIndex).getCourseName();
            classIdList = typeList.get(selectedTypeIndex).getClassIds();

            //缓存唯一: 角色,对比考试,班级,文理,科目
            String cacheCondition = "TchExam/T_"+roleId+"/"+ Md5Utils.md5(compareExamId)+"/"+Md5Utils.md5(classIdList)+"/"+
                    classType+"/"+ courseName;

            String cache_data = AnswerCache.readCache(this,
                    userId, cacheCondition, updateDate, "ClassAvgAnalyse");

            // On a cache hit the handler runs synchronously within this call, without a message.
            if(DifficultyHelper.isValidData(cache_data)) {
                classScoreJson = cache_data;

                handleClassScoreResult(); //处理班级成绩数据
                return;
            }

            JSONObject mapkeyAsyncTask = new JSONObject();
            mapkeyAsyncTask.put("tokenKey", TokenUtil.getTokenKey(this));
            mapkeyAsyncTask.put("teacherID", userId);

            //对比考试
            mapkeyAsyncTask.put("examIDList", compareExamId);
            mapkeyAsyncTask.put("classIDList", classIdList);

            mapkeyAsyncTask.put("courseName", courseName);
            mapkeyAsyncTask.put("classType", classType);

            mapkeyAsyncTask.put("roleCode", roleId);

            String strUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            Logger.debug("BBBB", "===========================EducationDiacrisis initClassScore_1 requestUrl: "+strUrl);

            final String action = "ClassAvgAnalyse";
            Logger.debug("BBBB", "======================EducationDiacrisis initClassScore_1 action: "+action);
            Logger.debug("BBBB", "===========================EducationDiacrisis initClassScore_1 ClientKey: "+toLogString(mapkeyAsyncTask));

            requestTask = new NetworkTask(strUrl, action, mapkeyAsyncTask, "", 20);

            requestTask.setResultCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {
                    //action=ClassAvgAnalyse
                    Logger.debug("BBBB", "===========================EducationDiacrisis initClassScore_1 result: "+result);

                    classScoreJson = result;
                    // Case 11 of messageHandler takes over; the reply travels through
                    // classScoreJson, not through the Message.
                    messageHandler.sendEmptyMessage(11);
                }
            });
            requestTask.execute();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    /**
     * 竞赛学科
     */
    private void requestCourseCompete() {
        // First half of stage two; its handler always continues with requestScoreDispersed. The
        // condition string here equals those of the score-spread and student-ability requests;
        // only the action name passed to AnswerCache differs.
        try {
            courseName = courseList.get(selectedCourseIndex).getCourseName();
            String classIds = typeList.get(selectedTypeIndex).getClassIds();

            //缓存唯一: 角色,考试,班级,文理,科目
            String cacheCondition = "TchExam/T_"+roleId+"/"+examId+"/"+Md5Utils.md5(classIds)+"/"+
                    classType+"/"+ courseName;

            String cache_data = AnswerCache.readCache(this,
                    userId, cacheCondition, updateDate, "CompetitiveSubject");

            if(DifficultyHelper.isValidData(cache_data)) {
                courseCompeteJson = cache_data;

                handleCourseCompeteResult();
                return;
            }

            JSONObject mapkeyAsyncTask = new JSONObject();
            mapkeyAsyncTask.put("tokenKey", TokenUtil.getTokenKey(this));

            mapkeyAsyncTask.put("examID", examId);
            mapkeyAsyncTask.put("teacherID", userId);
            mapkeyAsyncTask.put("classIDList", classIds);
            mapkeyAsyncTask.put("courseName", courseName);
            mapkeyAsyncTask.put("classType", classType);

            mapkeyAsyncTask.put("roleCode", roleId);

            String strUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            Logger.debug("BBBB", "===========================EducationDiacrisis initCourseCompete_3 requestUrl: "+strUrl);

            final String action = "CompetitiveSubject";
            Logger.debug("BBBB", "======================EducationDiacrisis initCourseCompete_3 action: "+action);
            Logger.debug("BBBB", "===========================EducationDiacrisis initCourseCompete_3 ClientKey: "+toLogString(mapkeyAsyncTask));

            requestTask = new NetworkTask(strUrl, action, mapkeyAsyncTask, "", 20);
            requestTask.setResultCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {
                    Logger.debug("BBBB", "===========================EducationDiacrisis initCourseCompete_3 result: "+result);

                    courseCompeteJson = result;
                    // Case 13 runs handleCourseCompeteResult.
                    messageHandler.sendEmptyMessage(13);
                }
            });
            requestTask.execute();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void showDiscreteChart() {
        // Ends stage two before looking at the data: it sets isStudentAbLoaded, clears isLoading,
        // re-enables switching and shows part2. An empty or failed reply therefore still lets the
        // next scroll start stage three.
        try {

            loadStatusText.setText("上拉加载更多");
            isStudentAbLoaded = true;

            isLoading = false;
            setLoadStatus(true);

            part2Layout.setVisibility(View.VISIBLE);

            if(TextUtils.isEmpty(discreteJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=4");
                return;
            }

            List<MarkMsgEntity> markList = new ArrayList<MarkMsgEntity>();

            markList = MarkMsgParser.parseMarkMsg(discreteJson);
            // A null parse result or a status other than "true" draws nothing and shows no
            // message. An empty mark list makes get(0) throw, which is caught after the flags
            // above are already set.
            if(markList == null) {

            } else {

                String msg = markList.get(0).getMsg();
                if(msg.equals("true")) {

                    courseName = courseList.get(selectedCourseIndex).getCourseName();
                    String classIds = typeList.get(selectedTypeIndex).getClassIds();

                    //缓存唯一: 角色,考试,班级,文理,科目
                    String cacheCondition = "TchExam/T_"+roleId +"/"+ examId+"/"+Md5Utils.md5(classIds)+"/"+
                            classType+"/"+ courseName;

                    String retStr = AnswerCache.saveCache(this,
                            updateDate, userId, cacheCondition, "DiscreteSubject", discreteJson);

                    //缓存结果无需处理
                    if(TextUtils.isEmpty(retStr) && !retStr.equals("CACHE_SUCCESS")) {
                        if(retStr.equals("ALREADY_CACHED")) {

                        }
                    }

                    //存储对应学科信息
                    String tmp_json = new String(discreteJson);
                    ((CourseTotalAvgEntity)this.courseList.get(selectedCourseIndex))
                            .setCourseDscrtResult(tmp_json);

                    // The colour argument becomes the box border and whisker colour; the JSON is
                    // first kept on the course entity.
                    showBoxChart(ContextCompat.getColor(this, R.color.red), tmp_json);
                }
            }

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    /** 班级分数分布*/
    private void initBoxChart() {

        // Touch, scaling and tap highlight are all off, so a drag on the chart reaches the
        // surrounding scroll view.
        boxChart = findViewById(R.id.boxChart);
        boxChart.setBackgroundColor(Color.WHITE);
        boxChart.getDescription().setEnabled(false);
        boxChart.setMaxVisibleValueCount(60); //设置每个柱子上面值显示的个数
        boxChart.setPinchZoom(false);
        boxChart.setDrawGridBackground(false);

        //禁用图表动作事件
        boxChart.setScaleEnabled(false); //禁用图表缩放,优先识别Touch事件
        boxChart.setTouchEnabled(false); //禁用图表触摸事件
        boxChart.setHighlightPerTapEnabled(false); //无Touch下，禁用点击弹框

        XAxis xAxis = boxChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        //====================================

        AxisBase leftAxis = boxChart.getAxisLeft();
        leftAxis.setLabelCount(7,false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);

        //====================================
        boxChart.getAxisRight().setEnabled(false); //禁用右侧y轴
        boxChart.getLegend().setEnabled(false); //禁用图例
    }


    /**
     * 班级分数分布数据绑定
     *
     */
    private void showBoxChart(int color, String strData) {
        try {

            // Expects json as an array of objects with Name, High, Low, Q1, Q2 and Q3, plus Avg on
            // the entry named 年级. Each object becomes one candle at x = its index.
            ArrayList<CandleEntry> candleEntries = new ArrayList<>();

            JSONTokener jsonParser = new JSONTokener(strData);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            JSONArray jsonAry = jsonObject.getJSONArray("json");

            final ArrayList<String> delspStr = new ArrayList<String>();

            float avgTotal = 0;

            for (int i = 0; i < jsonAry.length(); i++) {
                JSONObject json = jsonAry.getJSONObject(i);

                String name = json.getString("Name");
                delspStr.add(name);

                //年级平均分
                if("年级".equals(name))
                    avgTotal = (float) json.getDouble("Avg");

                float max = (float) json.getDouble("High");
                float min =(float) json.getDouble("Low");
                float q3 = (float) json.getDouble("Q3");
                float q1 = (float) json.getDouble("Q1");
                float q2 = (float) json.getDouble("Q2");

                // The arguments are x, high, low, open and close, then a data object. Q3 is the
                // open and Q1 the close, so a normal box (Q3 > Q1) counts as decreasing and uses
                // the decreasing colour and stroke set below. Q3 equal to Q1 uses the neutral
                // colour, and Q2 is attached only as the entry's data.
                candleEntries.add(new CandleEntry( i,  max,  min,  q3, q1,q2));
            }

            CandleDataSet set1 = new CandleDataSet(candleEntries, "");

            set1.setDrawIcons(false); //不显示自定义图例
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setHighLightColor(Color.BLUE);
            set1.setDrawValues(true); //是否在柱上面显示数据值
            //箱型图设置
            set1.setShadowColor(color);//大於Q1 與小於Q3的顏色
            set1.setShadowWidth(0.7f); //箱型的寬度
            set1.setDecreasingColor(color); //邊框顏色

            set1.setDecreasingPaintStyle(Paint.Style.STROKE);
            set1.setIncreasingColor(Color.GREEN);
            set1.setIncreasingPaintStyle(Paint.Style.STROKE);
            set1.setNeutralColor(Color.BLACK); //中位數線顏色

            LimitLine avgGuideLine = new LimitLine(avgTotal, "平均分：" + (avgTotal));
            avgGuideLine.setLineColor(Color.LTGRAY);
            avgGuideLine.setTextColor(Color.LTGRAY);
            avgGuideLine.setLineWidth(1f);

            // Old limit lines are removed first, so reloading draws only one average line.
            boxChart.getAxisLeft().removeAllLimitLines(); //替换y轴上的默认limitLines
            boxChart.getAxisLeft().addLimitLine(avgGuideLine);

            // create a data object with the data sets
            CandleData kChartData = new CandleData(set1);
            kChartData.setDrawValues(false);

            boxChart.getXAxis().setLabelCount(delspStr.size());
            // More than four classes, for example six, turns the labels vertical; four or fewer
            // resets the angle to 0.
            if (delspStr.size() > 4) {
                boxChart.getXAxis().setLabelRotationAngle(-90f);
            }else {
                //必须重新设置旋转角度,否则不生效
                boxChart.getXAxis().setLabelRotationAngle(0f);
            }

            // set data
            boxChart.setData(kChartData);
            boxChart.invalidate();
            boxChart.notifyDataSetChanged();

            //此处必须加在数据设置之后
            boxChart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    //value,则为xAxis上对应值
                    return delspStr.get((int) value);
                }
            });

        } catch(Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void requestStudentAbility() {
        // Second half of stage three, called by handleQtDifficultResult. The reply arrives as
        // message 16 and ends in showStudentAbilityChart.
        try {

            courseName = courseList.get(selectedCourseIndex).getCourseName();
            String classIds = typeList.get(selectedTypeIndex).getClassIds();

            //缓存唯一: 角色,考试,班级,文理,科目
            String cacheCondition = "TchExam/T_"+roleId+"/"+examId+"/"+Md5Utils.md5(classIds)+"/"+
                    classType+"/"+ courseName;

            String cache_data = AnswerCache.readCache(this,
                    userId, cacheCondition, updateDate, "StudentAbSubject");

            if(DifficultyHelper.isValidData(cache_data)) {
                studentAbilityJson = cache_data;

                showStudentAbilityChart();
                return;
            }

            JSONObject mapkeyAsyncTask = new JSONObject();
            mapkeyAsyncTask.put("tokenKey", TokenUtil.getTokenKey(this));

            mapkeyAsyncTask.put("examID", examId);
            mapkeyAsyncTask.put("teacherID", userId);
            mapkeyAsyncTask.put("classIDList", classIds);
            mapkeyAsyncTask.put("courseName", courseName);
            mapkeyAsyncTask.put("classType", classType);

            mapkeyAsyncTask.put("roleCode", roleId);

            String strUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            Logger.debug("BBBB", "===========================EducationDiacrisis initStudentAbility_6 requestUrl: "+strUrl);

            final String action = "StudentAbSubject";
            Logger.debug("BBBB", "======================EducationDiacrisis initStudentAbility_6 action: "+action);

            Logger.debug("BBBB", "===========================EducationDiacrisis initStudentAbility_6 ClientKey: "+toLogString(mapkeyAsyncTask));

            requestTask = new NetworkTask(strUrl, action, mapkeyAsyncTask, "", 20);

            requestTask.setResultCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {
                    //action=StudentAbSubject
                    Logger.debug("BBBB", "===========================EducationDiacrisis initStudentAbility_6 result: "+result);

                    studentAbilityJson = result;
                    messageHandler.sendEmptyMessage(16);

                }

            });

            requestTask.execute();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void showStudentAbilityChart() {
        // Ends stage three before checking the data: it sets isRadarLoaded, the flag the scroll
        // listener uses to start the radar stage, clears isLoading, re-enables switching and shows
        // part3.
        try {

            loadStatusText.setText("上拉加载更多");
            isRadarLoaded = true;

            isLoading = false;
            setLoadStatus(true);

            part3Layout.setVisibility(View.VISIBLE);

            if(TextUtils.isEmpty(studentAbilityJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
                return;
            }

            List<MarkMsgEntity> markList = new ArrayList<MarkMsgEntity>();

            markList = MarkMsgParser.parseMarkMsg(studentAbilityJson);
            if(markList == null) {

            } else {

                // Only a "true" status stores, caches and draws; a null list skips all three
                // silently.
                String msg = markList.get(0).getMsg();
                if(msg.equals("true")) {

                    String tmp_json = new String(studentAbilityJson); //要进行深层次拷贝
                    ((CourseTotalAvgEntity)this.courseList.get(selectedCourseIndex))
                            .setStuAbilityResult(tmp_json);

                    courseName = courseList.get(selectedCourseIndex).getCourseName();
                    String classIds = typeList.get(selectedTypeIndex).getClassIds();

                    //缓存唯一: 角色,考试,班级,文理,科目
                    String cacheCondition = "TchExam/T_"+roleId+"/"+examId+"/"+Md5Utils.md5(classIds)+"/"+
                            classType+"/"+ courseName;

                    String retStr = AnswerCache.saveCache(this,
                            updateDate, userId, cacheCondition, "StudentAbSubject", studentAbilityJson);

                    //缓存结果无需处理
                    if(TextUtils.isEmpty(retStr) && !retStr.equals("CACHE_SUCCESS")) {
                        if(retStr.equals("ALREADY_CACHED")) {

                        }
                    }

                    showStackedBar(studentAbilityJson);
                }
            }

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    /**
     * 层叠数据
     */
    private void showStackedBar(String responJson) {

        // Expects json.labels as stack labels separated by "|", and json.datalist as objects with
        // Name and a comma-separated data string of fractions. Each class becomes one horizontal
        // stacked bar at x = its index.
        try {

            ArrayList<BarEntry> yValAry = new ArrayList<>();

            JSONTokener jsonParser = new JSONTokener(responJson);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

            JSONObject json= jsonObject.getJSONObject("json");
            //层叠各部分的标签
            String labels = json.getString("labels");
            String[] labelStr = labels.split("\\|");

            //班级列表信息
            final ArrayList<String> yValueAry = new ArrayList<String>();
            JSONArray datalistAry = json.getJSONArray("datalist");
            for (int i = 0; i < datalistAry.length(); i++) {
                JSONObject itemJson = datalistAry.getJSONObject(i);

                String className = itemJson.getString("Name");
                yValueAry.add(className);

                //班级下科目分布
                String data = itemJson.getString("data");
                String[] dataStr = data.split(",");
                float[] stackedData = new float[dataStr.length];

                int dataCount = dataStr.length;
                if(dataCount > 0) {

                    for(int j = 0; j < dataCount; j++) {
                        //前4项显示在负方向
                        if(j <= 3) {
                            stackedData[j] = 0 - Float.parseFloat(dataStr[j])*100;
                            continue;
                        }

                        stackedData[j] = Float.parseFloat(dataStr[j])*100;
                    }
                }

                yValAry.add(new BarEntry(i, stackedData, className));
            }

            int yCount = yValueAry.size();
            // Height example: 3 classes give 3×(150−9) = 423 px. 2 classes give 288, which is
            // below 380, so the height becomes 1×150+380 = 530 px; 1 class gives 380.
            int barWidth = 150; //单个班级的高度
            int barHeight = yCount * (barWidth - (yCount * 3));
            if(barHeight < 380) barHeight = (yCount-1)*barWidth + 380;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    barHeight);
            llStackedBar.setLayoutParams(layoutParams);

            BarDataSet set1;
            set1 = new BarDataSet(yValAry, "");

            set1.setDrawIcons(false);
            set1.setDrawValues(false); //不显示柱上值标签

            // Segment colours are taken in order and cycle, so a bar with more than eight segments
            // repeats them.
            set1.setColors(getBarColors());
            set1.setHighlightEnabled(false);
            set1.setStackLabels(labelStr);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextColor(Color.WHITE);
            data.setBarWidth(0.7f);

            stackedBarChart.getXAxis().setLabelCount(yValueAry.size());
            // x values are class indices into yValueAry, set per load so the labels match the
            // current classes.
            stackedBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    //value,则为x轴上对应值
                    return yValueAry.get((int) value);
                }
            });

            stackedBarChart.setData(data);
            stackedBarChart.setFitBars(true);
            stackedBarChart.invalidate();

        } catch(Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void initScatterChart() {
        // Unlike the other charts, this one allows touch, drag and pinch zoom. The legend is
        // configured but then disabled.
        scatterChart = findViewById(R.id.scatterChart);

        scatterChart.setExtraOffsets(20, 20, 40, 30);

        scatterChart.getDescription().setEnabled(false);
        scatterChart.setDrawGridBackground(false);

        scatterChart.setMaxVisibleValueCount(200);

        scatterChart.setTouchEnabled(true);
        scatterChart.setDragEnabled(true);
        scatterChart.setScaleEnabled(true);
        scatterChart.setPinchZoom(true);

        XAxis xAxis = scatterChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //Label个数
        xAxis.setLabelCount(10);

        xAxis.setDrawGridLines(false);

        AxisBase leftAxis = scatterChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);

        AxisBase rightAxis = scatterChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false); //隐藏右侧y轴

        Legend legend = scatterChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(true);
        legend.setXOffset(5f);
        legend.setEnabled(false);

    }

    private void requestScoreDispersed() {
        // Called from handleCourseCompeteResult; the reply arrives as message 14 and is drawn by
        // showDiscreteChart, which ends stage two.
        try {

            courseName = courseList.get(selectedCourseIndex).getCourseName();
            String classIds = typeList.get(selectedTypeIndex).getClassIds();

            //缓存唯一: 角色,考试,班级,文理,科目
            String cacheCondition = "TchExam/T_"+roleId+"/"+examId+"/"+Md5Utils.md5(classIds)+"/"+
                    classType+"/"+ courseName;

            String cache_data = AnswerCache.readCache(this,
                    userId, cacheCondition, updateDate, "DiscreteSubject");

            if(DifficultyHelper.isValidData(cache_data)) {
                discreteJson = cache_data;

                showDiscreteChart();
                return;
            }

            JSONObject mapkeyAsyncTask = new JSONObject();
            mapkeyAsyncTask.put("tokenKey", TokenUtil.getTokenKey(this));

            mapkeyAsyncTask.put("examID", examId);
            mapkeyAsyncTask.put("teacherID", userId);

            //当前考试
            mapkeyAsyncTask.put("classIDList", classIds);
            mapkeyAsyncTask.put("courseName", courseName);
            mapkeyAsyncTask.put("classType", classType);

            mapkeyAsyncTask.put("roleCode", roleId);

            String strUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            Logger.debug("BBBB", "===========================EducationDiacrisis initScoreDispersed_4 requestUrl: "+strUrl);

            final String action = "DiscreteSubject";
            Logger.debug("BBBB", "======================EducationDiacrisis initScoreDispersed_4 action: "+action);

            Logger.debug("BBBB", "===========================EducationDiacrisis initScoreDispersed_4 ClientKey: "+toLogString(mapkeyAsyncTask));

            requestTask = new NetworkTask(strUrl, action, mapkeyAsyncTask, "", 20);

            requestTask.setResultCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {
                    //action=DiscreteSubject
                    Logger.debug("BBBB", "===========================EducationDiacrisis initScoreDispersed_4 result: "+result);

                    discreteJson = result;
                    messageHandler.sendEmptyMessage(14);
                }
            });

            requestTask.execute();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    /**
     * 散点图数据绑定
     *
     */
    private void showScatterChart(String strData) {
        // Expects json.origin and json.maxVal as objects with AVG and STDEV, and four arrays xx_1
        // to xx_4 of objects with Name, AVG and STDEV. Each point is plotted with x = average and
        // y = standard deviation.
        try {

            ArrayList<Entry> baseAry = new ArrayList<Entry>();
            ArrayList<Entry> xxAry1 = new ArrayList<Entry>();
            ArrayList<Entry> xxAry2 = new ArrayList<Entry>();
            ArrayList<Entry> xxAry3 = new ArrayList<Entry>();
            ArrayList<Entry> xxAry4 = new ArrayList<Entry>();

            JSONTokener jsonParser = new JSONTokener(strData);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

            //Json:origin,maxVal,xx_1, xx_2, xx_3, xx_4
            //            Name, AVG, STDEV

            JSONObject json= jsonObject.getJSONObject("json");
            JSONObject originJson = json.getJSONObject("origin");
            JSONObject maxValJson = json.getJSONObject("maxVal");
            JSONArray xx1Ary = json.getJSONArray("xx_1");
            JSONArray xx2Ary = json.getJSONArray("xx_2");
            JSONArray xx3Ary = json.getJSONArray("xx_3");
            JSONArray xx4Ary = json.getJSONArray("xx_4");

            float maxAvg = (float) maxValJson.getDouble("AVG");
            float maxStdev = (float) maxValJson.getDouble("STDEV");

            // An empty STDEV or AVG string counts as 0; a missing key still throws from getString.
            float min = 0f;
            if(!TextUtils.isEmpty(originJson.getString("STDEV"))) {
                min = (float) originJson.getDouble("STDEV");
            }

            float avgTotal = 0f;
            if(!TextUtils.isEmpty(originJson.getString("AVG"))) {
                avgTotal = (float) originJson.getDouble("AVG");
            }

            baseAry.add(new Entry(avgTotal, min,
                    originJson.getString("Name")));

            GetBaseDatas(xxAry1, xx1Ary);
            GetBaseDatas(xxAry2, xx2Ary);
            GetBaseDatas(xxAry3, xx3Ary);
            GetBaseDatas(xxAry4, xx4Ary);

            ScatterDataSet set1, set2, set3, set4, set5;

            set1 = new ScatterDataSet(baseAry, "原点");
            set2 = new ScatterDataSet(xxAry1, "高水平低均衡");
            set3 = new ScatterDataSet(xxAry2, "高水平高均衡");
            set4 = new ScatterDataSet(xxAry3, "低水平高均衡");
            set5 = new ScatterDataSet(xxAry4, "低水平低均衡");

            styleScatterSeries(set1, Color.parseColor("#000000"));
            styleScatterSeries(set2, Color.parseColor("#FF9900"));
            styleScatterSeries(set3, Color.parseColor("#FF0000"));
            styleScatterSeries(set4, Color.parseColor("#009900"));
            styleScatterSeries(set5, Color.parseColor("#009999"));

            // The horizontal guide at the origin's standard deviation and the vertical guide at
            // its average split the plot into four quadrants, one for each labelled group.
            LimitLine avgGuideLine = new LimitLine(min, "标准差");
            avgGuideLine.setLineColor(Color.LTGRAY);
            avgGuideLine.setTextColor(Color.LTGRAY);
            avgGuideLine.setLineWidth(1f);

            scatterChart.getAxisLeft().removeAllLimitLines(); //替换y轴上的默认limitLines
            scatterChart.getAxisLeft().addLimitLine(avgGuideLine);

            LimitLine avgTotalLine = new LimitLine(avgTotal, "平均分");
            avgTotalLine.setLineColor(Color.LTGRAY);
            avgTotalLine.setTextColor(Color.LTGRAY);
            avgTotalLine.setLineWidth(1f);

            scatterChart.getXAxis().removeAllLimitLines(); //替换x轴上的默认limitLines
            scatterChart.getXAxis().addLimitLine(avgTotalLine);

            ArrayList<IScatterDataSet> dataSets = new ArrayList<IScatterDataSet>();
            dataSets.add(set1); //0
            dataSets.add(set2); //1
            dataSets.add(set3);
            dataSets.add(set4); //3
            dataSets.add(set5);

            ScatterData allScatterData = new ScatterData(dataSets);
            allScatterData.setValueTextSize(10f);
            allScatterData.setValueTextColor(Color.BLACK);

            // set data
            scatterChart.setData(allScatterData);

            // Axes are centred on the origin. For example, origin AVG 70 and STDEV 12 with maxVal
            // AVG 15 and STDEV 5 give x from 54 to 86 and y from 6 to 18.
            scatterChart.getXAxis().setAxisMinimum(avgTotal - maxAvg - 1);
            scatterChart.getXAxis().setAxisMaximum(avgTotal + maxAvg + 1);

            scatterChart.getAxisLeft().setAxisMinimum(min - maxStdev - 1);
            scatterChart.getAxisLeft().setAxisMaximum(min + maxStdev + 1);

            scatterChart.invalidate();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    /** 散点系列样式*/
    private void styleScatterSeries(ScatterDataSet dataSet, int color) {
        // Circle markers of size 20, coloured per group. A plain ValueFormatter subclass replaces
        // the data set's default value formatter.
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        dataSet.setColor(color);
        dataSet.setScatterShapeSize(20f);
        dataSet.setValueFormatter(new ValueFormatter() {});
    }

    /**
     * 多次进行列表转换,因此提出
     * @param xxAry
     * @param dataAry
     */
    private void GetBaseDatas(ArrayList<Entry> xxAry, JSONArray dataAry) {

        // Appends one Entry per object (x = AVG, y = STDEV, data = Name), reading empty strings as
        // 0. An exception stops at that object and is only logged, keeping the entries already
        // appended.
        try {
            for (int i = 0; i < dataAry.length(); i++) {

                JSONObject json = dataAry.getJSONObject(i);

                String deleSubjectName = json.getString("Name");

                float minstdev, avgstdev;

                minstdev = 0f;
                avgstdev = !TextUtils.isEmpty(json.getString("AVG")) ? (float) json.getDouble("AVG") : 0f;

                if(!TextUtils.isEmpty(json.getString("STDEV"))) {
                    minstdev = (float) json.getDouble("STDEV");
                }

                xxAry.add(new Entry(avgstdev, minstdev,
                        deleSubjectName));
            }
        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }


    private void requestQtDifficult() {
        // First half of stage three. The key and the request use gradeName instead of class ids,
        // so the reply covers the whole grade. Message 15 leads to handleQtDifficultResult, which
        // then continues with requestStudentAbility.
        try {
            courseName = courseList.get(selectedCourseIndex).getCourseName();

            //缓存唯一: 角色,考试,年级,文理,科目
            String cacheCondition = "TchExam/T_"+roleId+"/"+
                    examId+"/"+gradeName+"/"+
                    classType+"/"+ courseName;

            String cache_data = AnswerCache.readCache(this,
                    userId, cacheCondition, updateDate, "htAbilitySubject");

            if(DifficultyHelper.isValidData(cache_data)) {
                difficultJson = cache_data;
                Logger.debug("BBBB", "===========================EducationDiacrisis initQtDifficult_5 cache_data: "+cache_data);

                handleQtDifficultResult();
                return;
            }

            JSONObject mapkeyAsyncTask = new JSONObject();
            mapkeyAsyncTask.put("tokenKey", TokenUtil.getTokenKey(this));

            mapkeyAsyncTask.put("examID", examId);
            mapkeyAsyncTask.put("gradeName", gradeName); //年级

            mapkeyAsyncTask.put("teacherID", userId);
            mapkeyAsyncTask.put("courseName", courseName);
            mapkeyAsyncTask.put("classType", classType);

            mapkeyAsyncTask.put("roleCode", roleId);

            String strUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            Logger.debug("BBBB", "===========================EducationDiacrisis initQtDifficult_5 requestUrl: "+strUrl);

            final String action = "htAbilitySubject";
            Logger.debug("BBBB", "======================EducationDiacrisis initQtDifficult_5 action: "+action);

            Logger.debug("BBBB", "===========================EducationDiacrisis initQtDifficult_5 ClientKey: "+toLogString(mapkeyAsyncTask));

            requestTask = new NetworkTask(strUrl, action, mapkeyAsyncTask, "", 20);

            requestTask.setResultCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {
                    Logger.debug("BBBB", "===========================EducationDiacrisis initQtDifficult_5 result: "+result);

                    difficultJson = result;
                    messageHandler.sendEmptyMessage(15);

                }

            });

            requestTask.execute();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void showQtDifficultChart(int color, String responJson) {

        // Expects json as an array of objects with Ability, Qt_Per and Qt_Th. Two data sets share
        // x = Ability: red bars of height Qt_Per, and white bars fixed at −0.1 that carry Qt_Th as
        // entry data.
        try {

            JSONTokener jsonParser = new JSONTokener(responJson);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            JSONArray responAry = jsonObject.getJSONArray("json");

            ArrayList<BarEntry> markAry = new ArrayList<BarEntry>();
            ArrayList<BarEntry> titleAry = new ArrayList<BarEntry>();

            //Json=Ability, Qt_Per, Qt_Th
            for (int i = 0; i < responAry.length(); i++) {

                JSONObject plotJson = responAry.getJSONObject(i);

                Float xMark = 0f;
                Float yMark = 0f;
                if(!TextUtils.isEmpty(plotJson.getString("Ability"))) {
                    xMark = (float) plotJson.getDouble("Ability");
                }

                if(!TextUtils.isEmpty(plotJson.getString("Qt_Per"))) {
                    yMark = (float) plotJson.getDouble("Qt_Per");
                }

                String extra = "";
                if(!TextUtils.isEmpty(plotJson.getString("Qt_Th"))) {
                    extra = plotJson.getString("Qt_Th");
                }

                markAry.add(new BarEntry(xMark, yMark));
                //题号标签显示在下方
                titleAry.add(new BarEntry(xMark, -0.1f, extra));
            }

            BarDataSet set1, set2;
            // set the lines
            set1 = new BarDataSet(markAry, "");
            set2 = new BarDataSet(titleAry, "");

            set1.setColor(Color.parseColor("#FF0000"));
            set1.setValueTextColor(Color.parseColor("#FF0000"));
            set1.setValueTextSize(10f);

            // Values print with two decimals, for example 0.456 as "0.46".
            set1.setValueFormatter(new ValueFormatter(){
                @Override
                public String getFormattedValue(float value) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    return df.format(value);
                }
            });
            //=================================
            set2.setColor(Color.parseColor("#ffffff"));
            set2.setValueTextColor(Color.parseColor("#000000"));
            set2.setValueTextSize(10f);

            set2.setValueFormatter(new ValueFormatter(){
                @Override
                public String getFormattedValue(float value) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    return df.format(value);
                }
            });

            BarData data = new BarData(set1);
            data.addDataSet(set2);
            // Bar width is in x units, here 0.15 of an Ability unit; both sets draw at the same x.
            data.setBarWidth(0.15f);

            whiteChart.setData(data);
        } catch(Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void requestPaperQt()
    {
        // Second half of stage one, called from handleClassScoreResult. The key holds role, exam,
        // class type and course, but no class ids. Message 12 leads to handlePaperQtResult, which
        // ends the stage.
        try
        {

            courseName = courseList.get(selectedCourseIndex).getCourseName();

            //缓存唯一: 角色,考试,文理,科目
            String cacheCondition = "TchExam/T_"+roleId+"/"+
                    examId+"/"+classType+"/"+
                    courseName;

            String cache_data = AnswerCache.readCache(this,
                    userId, cacheCondition, updateDate, "ExamQTInfo");

            if(DifficultyHelper.isValidData(cache_data)) {
                Logger.debug("BBBB", "===========================卷面作答分析 EducationDiacrisis initPaperQtList_2 cache_data: "+cache_data);

                paperQtJson = cache_data;

                handlePaperQtResult();
                return;
            }

            JSONObject mapkeyAsyncTask = new JSONObject();
            mapkeyAsyncTask.put("tokenKey", TokenUtil.getTokenKey(this));
            mapkeyAsyncTask.put("teacherID", userId);
            mapkeyAsyncTask.put("examID", examId);
            mapkeyAsyncTask.put("courseName", courseName);
            mapkeyAsyncTask.put("classType", classType);
            mapkeyAsyncTask.put("roleCode", roleId);

            String strUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            Logger.debug("BBBB", "===========================EducationDiacrisis initPaperQtList_2 requestUrl: "+strUrl);

            final String action = "ExamQTInfo";
            Logger.debug("BBBB", "======================EducationDiacrisis initPaperQtList_2 action: "+action);
            Logger.debug("BBBB", "===========================EducationDiacrisis initPaperQtList_2 ClientKey: "+toLogString(mapkeyAsyncTask));

            requestTask = new NetworkTask(strUrl, action, mapkeyAsyncTask, "", 20);

            requestTask.setResultCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {
                    Logger.debug("BBBB", "===========================EducationDiacrisis initPaperQtList_2 result: "+result);

                    paperQtJson = result;
                    messageHandler.sendEmptyMessage(12);
                }

            });

            requestTask.execute();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    /**
     * 请求单个试题的班级平均分信息
     */
    private void requestClassAvgScore() {
        // Fetches per-class averages for the question at selectedPaperIndex, keyed by question id
        // and question class-type name; it is called from the list's row and child taps. It leaves
        // isLoading alone, so it can run during a stage, and it replaces requestTask. Message 18
        // runs handleClassAvgScoreResult.
        try {

            String qt_id = paperQtList.get(selectedPaperIndex).getQtId();
            String qt_type = paperQtList.get(selectedPaperIndex).getQtClassTypeName();

            //缓存唯一: 角色,考试,题型,试题
            String cacheCondition = "TchExam/T_"+roleId+"/"+
                    examId+"/"+qt_type+"/"+qt_id;

            String cache_data = AnswerCache.readCache(this,
                    userId, cacheCondition, updateDate, "TeacherClassAvgScore");

            if(DifficultyHelper.isValidData(cache_data)) {
                qtClassAvgJson = cache_data;

                handleClassAvgScoreResult();
                return;
            }

            JSONObject mapkeyAsyncTask = new JSONObject();
            mapkeyAsyncTask.put("tokenKey", TokenUtil.getTokenKey(this));
            mapkeyAsyncTask.put("qtID", paperQtList.get(selectedPaperIndex).getQtId());
            mapkeyAsyncTask.put("qtClassType", qt_type);

            mapkeyAsyncTask.put("teacherID", userId);
            mapkeyAsyncTask.put("examID", examId);
            mapkeyAsyncTask.put("roleCode", roleId);

            String strUrl = serverUrl + "/Interface/funcForMobile_T.ashx";

            final String action = "TeacherClassAvgScore";
            requestTask = new NetworkTask(strUrl, action, mapkeyAsyncTask, "", 20);
            requestTask.setResultCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {
                    //action=TeacherClassAvgScore
                    qtClassAvgJson = result;
                    messageHandler.sendEmptyMessage(18);

                }

            });

            requestTask.execute();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }
    }

    private void handleClassAvgScoreResult() {

        try {

            // Re-enables course taps only when no stage is running, so a per-question reply cannot
            // unlock switching mid-stage.
            if(!isLoading) {
                isLoadingMore = true;
            }

            if(TextUtils.isEmpty(qtClassAvgJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
            } else {

                List<MarkMsgEntity> markList = new ArrayList<MarkMsgEntity>();

                markList = MarkMsgParser.parseMarkMsg(qtClassAvgJson);
                if(markList == null) {

                } else {

                    String msg = markList.get(0).getMsg();
                    if(msg.equals("true")) {

                        // The raw JSON and the parsed per-class list are kept on the question
                        // entity, so the adapter can draw them for the expanded row.
                        paperQtList.get(selectedPaperIndex)
                                .setQtClassScoreJson(qtClassAvgJson);

                        //解析所有平均分
                        List tsList = new ArrayList();
                        tsList = DifficultyHelper.parseClassScoreList(qtClassAvgJson,
                                paperQtList.get(selectedPaperIndex).getQtClassTypeName());

                        paperQtList.get(selectedPaperIndex).setListClassScore(tsList);

                        String qtType = paperQtList.get(selectedPaperIndex).getQtType();
                        if(qtType.equals("单选题")) {

                        } else if(qtType.equals("多选题")) {

                        }

                        String qtId = paperQtList.get(selectedPaperIndex).getQtId();
                        String qtClassType = paperQtList.get(selectedPaperIndex).getQtClassTypeName();

                        //====================缓存json数据===========================================================
                        //缓存唯一: 角色,考试,题型,试题
                        String cacheCondition = "TchExam/T_"+roleId+"/"+
                                examId+"/"+qtClassType+"/"+
                                qtId;

                        String retStr = AnswerCache.saveCache(this,
                                updateDate, userId, cacheCondition, "TeacherClassAvgScore", qtClassAvgJson);

                        //缓存结果无需处理
                        if(TextUtils.isEmpty(retStr) && !retStr.equals("CACHE_SUCCESS")) {
                            if(retStr.equals("ALREADY_CACHED")) {

                            }
                        }

                        //==================================================================
                        paperFxAdapter.notifyDataSetChanged();

                    } else {
                        // A status other than "true" shows the server's message text in a dialog.
                        showMessageDialog(markList.get(0).getMsg());
                    }

                }
            }

            // This hides the mask and re-enables course selection after every per-question
            // response, whether or not it succeeded, unless a request chain is still running.
            if(!isLoading) {
                setHeaderVisible(true);
            }

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void handleCourseCompeteResult() {

        // Draws the scatter chart on success. In every outcome short of an exception, including an
        // empty or failed reply, it then continues with requestScoreDispersed.
        try {

            if(TextUtils.isEmpty(courseCompeteJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
            } else {

                List<MarkMsgEntity> markList = new ArrayList<MarkMsgEntity>();
                markList = MarkMsgParser.parseMarkMsg(courseCompeteJson);
                if(markList == null) {

                } else {

                    String msg = markList.get(0).getMsg();
                    if(msg.equals("true")) {

                        String tmp_json = new String(courseCompeteJson);
                        //存储对应学科信息
                        ((CourseTotalAvgEntity)this.courseList.get(selectedCourseIndex))
                                .setCourseCompeteResult(tmp_json);

                        //====================缓存json数据===========================================================
                        courseName = courseList.get(selectedCourseIndex).getCourseName();
                        String classIds = typeList.get(selectedTypeIndex).getClassIds();

                        //缓存唯一: 角色,考试,班级,文理,科目
                        String cacheCondition = "TchExam/T_"+roleId+"/"+examId+"/"+Md5Utils.md5(classIds)+"/"+
                                classType+"/"+ courseName;

                        String retStr = AnswerCache.saveCache(this,
                                updateDate, userId, cacheCondition, "CompetitiveSubject", courseCompeteJson);

                        //缓存结果无需处理
                        if(TextUtils.isEmpty(retStr) && !retStr.equals("CACHE_SUCCESS")) {
                            if(retStr.equals("ALREADY_CACHED")) {

                            }
                        }

                        //==================================================================
                        showScatterChart(courseCompeteJson);
                    }
                }
            }

            requestScoreDispersed();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void handlePaperQtResult() {

        // Ends stage one before looking at the data: it clears isLoading, re-enables switching and
        // sets isClassScoreLoaded. The scroll trigger therefore works even after a failed paper
        // request.
        try {

            isLoading = false;
            setLoadStatus(true);

            isClassScoreLoaded = true;

            if(TextUtils.isEmpty(paperQtJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
            } else {

                List<MarkMsgEntity> markList = new ArrayList<MarkMsgEntity>();
                markList = MarkMsgParser.parseMarkMsg(paperQtJson);
                if(markList == null) {

                } else {

                    String msg = markList.get(0).getMsg();
                    if(msg.equals("true")) {

                        List<TSPaperAswFxEntity> showErrList = new ArrayList<TSPaperAswFxEntity>();
                        List<TSPaperAswFxEntity> listAll = new ArrayList<TSPaperAswFxEntity>();
                        Map<String, List<TSPaperAswFxEntity>> map = new HashMap<String, List<TSPaperAswFxEntity>>();

                        //卷面分析
                        map = DifficultyHelper.parsePaperQtMap(paperQtJson);

                        if (map.containsKey("all")) {
                            listAll = map.get("all");
                        }

                        if (map.containsKey("showErr")) {
                            showErrList = map.get("showErr");
                        }

                        courseName = courseList.get(selectedCourseIndex).getCourseName();
                        //==============缓存==============================================================
                        //缓存唯一: 角色,考试,文理,科目
                        String cacheCondition = "TchExam/T_"+roleId+"/"+
                                examId+"/"+classType+"/"+
                                courseName;

                        String retStr = AnswerCache.saveCache(this,
                                updateDate, userId, cacheCondition, "ExamQTInfo", paperQtJson);

                        //缓存结果无需处理
                        if(TextUtils.isEmpty(retStr) && !retStr.equals("CACHE_SUCCESS")) {
                            if(retStr.equals("ALREADY_CACHED")) {

                            }
                        }

                        //存储对应学科信息
                        String tmp_json = new String(paperQtJson);
                        ((CourseTotalAvgEntity)this.courseList.get(selectedCourseIndex))
                                .setPaperQtResult(tmp_json);

                        // The backup and the shown list both start as the error subset, and the
                        // toggle state and button are reset to match.
                        paperQtListBackup.clear();
                        if(showErrList != null) {
                            paperQtListBackup.addAll(0, showErrList);
                        }

                        paperQtList.clear();
                        if(showErrList != null) {
                            paperQtList.addAll(0, showErrList);
                        }

                        isPaperQtLoading = false;
                        paperQtCompareText.setText("+++");
                        paperQtCompareText.setBackgroundResource(R.drawable.bg_rec_p_blue);

                        //更新all数据
                        paperQtListAll.clear();
                        if(listAll != null) {
                            paperQtListAll.addAll(0, listAll);
                        }

                        // The adapter, divider and listeners are set up only once; later results
                        // reuse them because the adapter holds paperQtList.
                        if(paperFxAdapter == null) {
                            //如果不存在,新创建
                            paperFxAdapter = new PaperFxAdapter(this, paperQtList);

                            //设置默认样式
                            LinearLayoutManager llm = new LinearLayoutManager(this);
                            paperFxRecycler.setLayoutManager(llm);
                            paperFxRecycler.setHasFixedSize(true);

                            //添加分割线
                            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
                            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.r_gay_divider));
                            paperFxRecycler.addItemDecoration(itemDecoration);

                            paperFxRecycler.setAdapter(paperFxAdapter);
                            paperFxAdapter.setOnItemClickListener(new PaperFxAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    //根据问题Id获取班级平均
                                    if(selectedPaperIndex == position) {
                                        //再次点击则收起
                                        if(paperQtList.get(position).isSelected()) {
                                            paperQtList.get(position).setSelected(false); //关闭展示
                                            paperFxAdapter.notifyDataSetChanged();
                                            return;
                                        }

                                        paperQtList.get(position).setSelected(true); //展开展示

                                    } else {
                                        selectedPaperIndex = position;
                                        selectPaperTop(position);
                                    }

                                    requestClassAvgScore();
                                }
                            });
                            // Child-view taps behave exactly like row taps.
                            paperFxAdapter.setOnItemChildClickListener(new PaperFxAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(View view, int position) {
                                    //根据问题Id获取班级平均
                                    if(selectedPaperIndex == position) {
                                        //再次点击则收起
                                        if(paperQtList.get(position).isSelected()) {
                                            paperQtList.get(position).setSelected(false); //关闭展示
                                            paperFxAdapter.notifyDataSetChanged();
                                            return;
                                        }

                                        paperQtList.get(position).setSelected(true); //展开展示

                                    } else {
                                        selectedPaperIndex = position;
                                        selectPaperTop(position);
                                    }

                                    requestClassAvgScore();
                                }
                            });

                        } else {
                            paperFxAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            // Lifts the mask unless an exception occurred above. In that case the mask stays up,
            // although setLoadStatus(true) has already re-enabled switching.
            setHeaderVisible(true); //隐藏

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    //因为绘图方法较多,因此提出,记得每次UI操作都要重新赋值Handler
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The Handler is built on the main looper, since the activity is created there, so
            // every case runs on the UI thread. The codes are 11 class averages, 12 paper
            // questions, 13 competition, 14 score spread, 15 question difficulty, 16 student
            // ability, 17 class type changed, 18 per-question averages and 20 course list; replies
            // travel through fields.
            switch (msg.what) {
                case 11: //班级成绩数据
                    handleClassScoreResult();
                    break;

                case 12: //卷面作答分析
                    handlePaperQtResult();
                    break;

                case 13: //竞赛学科,竞争对比
                    handleCourseCompeteResult();
                    break;

                case 14: //分数离散
                    showDiscreteChart();
                    break;

                case 15: //题目难度
                    handleQtDifficultResult();
                    break;

                case 16: //学生能力
                    showStudentAbilityChart();
                    break;

                case 17: //选择改变重新加载数据,先清空视图

                    clearLoadedParts();

                    scrollView.scrollTo(0, 0);

                    boolean isExist = false;
                    // Role "3" keeps the current courseList and just reloads. Other roles switch
                    // to the new type's course list, fetching it first through CourseInfo (message
                    // 20) when the type has none yet.
                    if(!roleId.equals("3")) {

                        List<CourseTotalAvgEntity> list = new ArrayList<CourseTotalAvgEntity>();

                        if(typeList.get(selectedTypeIndex).getCourseList() == null
                                || typeList.get(selectedTypeIndex).getCourseList().isEmpty()) {
                            //没有该类型的科目列表,先请求考试科目
                            requestCourseInfo();
                            // Leaving the case here defers the reload; handleCourseInfoResult
                            // calls requestClassScore once the list arrives.
                            break;
                        }

                        list.addAll(0, typeList.get(selectedTypeIndex).getCourseList() );
                        // Prefers the teacher's own course in the new list and falls back to index
                        // 0.
                        for (int i = 0; i < list.size(); i++) {
                            String courseName = list.get(i).getCourseName();

                            //选择教师教授的科目
                            if(teachCourseName.equals(courseName)) {
                                selectedCourseIndex = i;
                                list.get(i).setSelected(true);

                                isExist = true;
                                break;
                            }
                        }

                        if(!isExist) {
                            //不存在==>默认第一个
                            selectedCourseIndex = 0;
                            list.get(selectedCourseIndex).setSelected(true);
                        }

                        // Refilled in place so both course adapters keep showing this list.
                        courseList.clear();
                        courseList.addAll(0, list);

                        selectCourse(selectedCourseIndex);
                        requestClassScore(); //班级平均成绩

                    } else {
                        requestClassScore(); //班级平均成绩
                    }

                    break;

                case 18: //试题班级平均分
                    handleClassAvgScoreResult();
                    break;

                case 20: //考试科目
                    handleCourseInfoResult();
                    break;

            }

            return false;
        }
    });

    /**
     * 处理班级成绩数据
     */
    private void handleClassScoreResult() {
        //班级成绩分析、卷面作答分析、竞赛学科竞争对比、分数离散、题目难度、学生能力、
        //雷达图(知识点、题目难度、认知层次、考查能力、核心素养)

        try {

            // On success it caches the JSON under the key requestClassScore reads, stores it on
            // the course entity and draws the chart. Short of an exception, it then always
            // requests the paper questions.
            if(TextUtils.isEmpty(this.classScoreJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
            } else {

                List<MarkMsgEntity> markList = new ArrayList<MarkMsgEntity>();

                markList = MarkMsgParser.parseMarkMsg(classScoreJson);
                if(markList == null) {

                } else {

                    String msg = markList.get(0).getMsg();
                    if(msg.equals("true")) {

                        String tmp_json = new String(classScoreJson); //要进行深层次拷贝
                        ((CourseTotalAvgEntity)this.courseList.get(selectedCourseIndex))
                                .setClassScoreResult(tmp_json);

                        //====================缓存json数据===========================================================
                        courseName = courseList.get(selectedCourseIndex).getCourseName();
                        classIdList = typeList.get(selectedTypeIndex).getClassIds();

                        //缓存唯一: 角色,对比考试,班级,文理,科目
                        String cacheCondition = "TchExam/T_"+roleId+"/"+
                                Md5Utils.md5(compareExamId)+"/"+Md5Utils.md5(classIdList)+"/"+
                                classType+"/"+ courseName;

                        String retStr = AnswerCache.saveCache(this,
                                updateDate, userId, cacheCondition, "ClassAvgAnalyse", classScoreJson);

                        //缓存结果无需处理
                        if(TextUtils.isEmpty(retStr) && !retStr.equals("CACHE_SUCCESS")) {
                            if(retStr.equals("ALREADY_CACHED")) {

                            }
                        }

                        showClassScoreChart(classScoreJson);
                    }

                }
            }

            //网络请求：卷面作答分析
            requestPaperQt();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    //=======================================================================

    /**
     * 对话框选择班级科目
     */
    private void showCourseDialog() {
        // Saves the current course so cancelling can restore it and confirming can detect a
        // change.
        pendingCourseIndex = selectedCourseIndex;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.rcustom_dialog_layout, null);

        Button positiveButton = dialogView.findViewById(R.id.positiveButton);
        Button negativeButton = dialogView.findViewById(R.id.negativeButton);

        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerViewDialog);

        // A new grid adapter over the same courseList is built each time. Taps move
        // selectedCourseIndex and the strip highlight at once, before any confirm.
        courseAdapter = new CourseGridAdapter(this, courseList);
        courseAdapter.setOnItemClickListener(new CourseGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedCourseIndex = position;
                courseId = courseList.get(position).getCourseId();
                courseName = courseList.get(position).getCourseName();

                selectCourse(position);
                courseAdapter.notifyDataSetChanged();
            }
        });

        // Five courses per row.
        GridLayoutManager llm = new GridLayoutManager(this, 5);
        llm.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(courseAdapter);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onCourseDialogConfirm();
            }
        });

        // The negative button, like a back press or an outside tap through the cancel listener
        // below, restores the course saved at opening.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCourseSelection();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);

        dialog = builder.create();
        //去掉默认背景（原生弹出框四个角有黑色背景）
        Window dialogWindow = dialog.getWindow();
        Objects.requireNonNull(dialogWindow).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                confirmCourseSelection();
            }
        });
        dialog.show();

    }

    private void confirmCourseSelection() {
        // Restores the course index saved when the dialog opened, updates courseId and courseName,
        // redraws the selection and dismisses the dialog; it makes no request.
        selectedCourseIndex = pendingCourseIndex;

        //恢复打开对话框前的科目并更新界面
        courseId = courseList.get(selectedCourseIndex).getCourseId();
        courseName = courseList.get(selectedCourseIndex).getCourseName();

        selectCourse(selectedCourseIndex);

        if(dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onCourseDialogConfirm() {

        //是否更改科目
        if(selectedCourseIndex != pendingCourseIndex) {
            //重新查询
            scrollView.scrollTo(0, 0);
            reloadCourseData();
        }

        if(dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /** Marks every part as not loaded and hides the parts below the class scores. */
    private void clearLoadedParts() {
        isClassScoreLoaded= false;
        isStudentAbLoaded= false;
        isRadarLoaded= false;
        isQtDifficultLoaded= false;
        isDiscreteLoaded= false;

        part2Layout.setVisibility(View.GONE);
        part3Layout.setVisibility(View.GONE);
        part4Layout.setVisibility(View.GONE);
        part5Layout.setVisibility(View.GONE);
        // The footer also returns to its pull-to-load prompt.
        loadStatusText.setText("上拉加载更多");
    }

    /**
     * 点击确定,更改科目，重新查询
     */
    private void reloadCourseData() {
        // Same reset as a course strip tap, plus the full mask and disabled switching, before the
        // first stage restarts.
        clearLoadedParts();

        //显示遮罩层
        setHeaderVisible(false);

        //网络请求：班级平均成绩分析
        requestClassScore();
    }

    /**
     * 请求雷达图数据
     *
     * flag
     * //1:知识点
     * //2:认知层次
     * //3:考查能力
     * //4:核心素养
     * //5:题目难度
     */
    private void requestRadarCharts(final String flag) {
        // Loads one radar chart chosen by flag and hands it to showRadarChart, which starts the
        // next flag: 1 then 5, and 2 then 3 then 4. The charts are 1 knowledgeRadarChart, 5
        // difficultRadarChart, 2 recognizeRadarChart, 3 abilityRadarChart and 4 coreRadarChart.
        // The key adds the flag so each chart caches separately.
        try {

            courseName = courseList.get(selectedCourseIndex).getCourseName();
            String classIds = typeList.get(selectedTypeIndex).getClassIds();

            //缓存唯一: 角色,考试,班级,文理,科目,类型
            String cacheCondition = "TchExam/T_"+roleId+"/"+examId+"/"+Md5Utils.md5(classIds)+"/"+
                    classType+"/"+ courseName+"/"+flag;

            String cache_data = AnswerCache.readCache(this,
                    userId, cacheCondition, updateDate, "RadarCharts");

            // loadTitle only labels the log lines.
            String loadTitle = "";
            if(flag.equals("1")) {
                loadTitle = "知识点7";
            }

            if(flag.equals("5")) {
                loadTitle = "题目难度8";
            }

            if(flag.equals("2")) {
                loadTitle = "认知层次9";
            }

            if(flag.equals("3")) {
                loadTitle = "考查能力10";
            }

            if(flag.equals("4")) {
                loadTitle = "核心素养11";
            }

            // A cache hit draws and chains at once; unlike the network path, it does not store the
            // JSON on the course entity.
            if(DifficultyHelper.isValidData(cache_data)) {

                if(flag.equals("1")) {
                    knowledgeRadarJson = cache_data;
                    showRadarChart(knowledgeRadarChart, knowledgeRadarJson, flag);
                    return;
                }

                if(flag.equals("5")) {
                    qtDfctRadarJson = cache_data;
                    showRadarChart(difficultRadarChart, qtDfctRadarJson, flag);
                    return;
                }

                if(flag.equals("2")) {
                    cognitionRadarJson = cache_data;
                    showRadarChart(recognizeRadarChart, cognitionRadarJson, flag);
                    return;
                }

                if(flag.equals("3")) {
                    testRangeRadarJson = cache_data;
                    showRadarChart(abilityRadarChart, testRangeRadarJson, flag);
                    return;
                }

                if(flag.equals("4")) {
                    coreRadarJson = cache_data;
                    showRadarChart(coreRadarChart, coreRadarJson, flag);
                    return;
                }
            }

            JSONObject mapkeyAsyncTask = new JSONObject();
            mapkeyAsyncTask.put("tokenKey", TokenUtil.getTokenKey(this));

            mapkeyAsyncTask.put("examID", examId);
            mapkeyAsyncTask.put("teacherID", userId);

            //当前考试
            mapkeyAsyncTask.put("classIDList", classIds);
            mapkeyAsyncTask.put("courseName", courseName);
            mapkeyAsyncTask.put("classType", classType);

            mapkeyAsyncTask.put("flag", flag);
            mapkeyAsyncTask.put("roleCode", roleId);

            String strUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            Logger.debug("BBBB", "===========================EducationDiacrisis initRadarViewList"+loadTitle+" requestUrl: "+strUrl);

            final String action = "RadarCharts";
            Logger.debug("BBBB", "======================EducationDiacrisis initRadarViewList "+loadTitle+" action: "+action);

            Logger.debug("BBBB", "===========================EducationDiacrisis initRadarViewList "+loadTitle+" ClientKey: "+toLogString(mapkeyAsyncTask));

            final String chartName = loadTitle;

            requestTask = new NetworkTask(strUrl, action, mapkeyAsyncTask, "", 20);

            // Unlike the other requests, this reply is handled inside the callback instead of
            // going through messageHandler.
            requestTask.setResultCallback(new NetworkTask.ResultCallback() {

                @Override
                public void onResult(String result) {
                    //action=RadarCharts
                    Logger.debug("BBBB", "===========================EducationDiacrisis initRadarViewList"+chartName+" result: "+result);

                    try {

                        String tmp_json = result;
                        // An empty reply passes on as is, and a failed status is replaced by "".
                        // showRadarChart then skips drawing but still advances the chain. Only a
                        // "true" status is cached.
                        if (!TextUtils.isEmpty(result)) {

                            List<MarkMsgEntity> markList = new ArrayList<MarkMsgEntity>();
                            markList = MarkMsgParser.parseMarkMsg(result);

                            if (markList != null && markList.get(0).getMsg().equals("true")) {

                                courseName = courseList.get(selectedCourseIndex).getCourseName();
                                String classIds = typeList.get(selectedTypeIndex).getClassIds();

                                //缓存唯一: 角色,考试,班级,文理,科目,类型
                                String cacheCondition = "TchExam/T_"+roleId+"/"+examId+"/"+Md5Utils.md5(classIds)+"/"+
                                        classType+"/"+courseName+"/"+flag;

                                String retStr = AnswerCache.saveCache(EducationDiacrisis.this,
                                        updateDate, userId, cacheCondition, "RadarCharts", result);

                                //缓存结果无需处理
                                if(TextUtils.isEmpty(retStr) && !retStr.equals("CACHE_SUCCESS")) {
                                    if(retStr.equals("ALREADY_CACHED")) {

                                    }
                                }

                            } else {
                                tmp_json = "";
                            }
                        }

                        // For each flag the JSON goes to its own course-entity setter (1
                        // knowledge, 2 cognition, 3 test range, 4 core, 5 question-difficulty
                        // radar) and is drawn on the matching chart.
                        if(flag.equals("1")) {
                            //深层次拷贝,否则数据会因为引用变化
                            String store_json = new String(tmp_json);
                            courseList.get(selectedCourseIndex)
                                            .setKnowledgeResult(store_json);

                            knowledgeRadarJson = tmp_json;
                            showRadarChart(knowledgeRadarChart, knowledgeRadarJson, flag);

                            return;
                        }

                        if(flag.equals("2")) {
                            //深层次拷贝,否则数据会因为引用变化
                            String store_json = new String(tmp_json);
                            courseList.get(selectedCourseIndex)
                                            .setCognitionResult(store_json);

                            cognitionRadarJson = tmp_json;
                            showRadarChart(recognizeRadarChart, cognitionRadarJson, flag);

                            return;
                        }

                        if(flag.equals("3")) {
                            //深层次拷贝,否则数据会因为引用变化
                            String store_json = new String(tmp_json);
                            courseList.get(selectedCourseIndex)
                                            .setTestRangeResult(store_json);

                            testRangeRadarJson = tmp_json;
                            showRadarChart(abilityRadarChart, testRangeRadarJson, flag);
                            return;
                        }

                        if(flag.equals("4")) {
                            //深层次拷贝,否则数据会因为引用变化
                            String store_json = new String(tmp_json);
                            courseList.get(selectedCourseIndex)
                                            .setCoreResult(store_json);

                            coreRadarJson = tmp_json;
                            showRadarChart(coreRadarChart, coreRadarJson, flag);
                            return;
                        }

                        if(flag.equals("5")) {
                            //深层次拷贝,否则数据会因为引用变化
                            String store_json = new String(tmp_json);
                            courseList.get(selectedCourseIndex)
                                            .setQtDfctRadarResult(store_json);

                            qtDfctRadarJson = tmp_json;
                            showRadarChart(difficultRadarChart, qtDfctRadarJson, flag);
                            return;
                        }

                    } catch (Exception ex) {
                        String error = ex.getLocalizedMessage();
                        Logger.error("", error);
                    }

                }
            });

            requestTask.execute();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void styleRadarChart(RadarChart mChart) {
        // Fixes the value axis at 0..1 with exactly four evenly spaced labels (0, 0.33, 0.67, 1),
        // so the data values are fractions. Rotation and tap highlight start off.
        mChart.setWebColor(Color.DKGRAY );
        mChart.setWebColorInner(Color.LTGRAY);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setRotationEnabled(false); //屏蔽转动

        mChart.setHighlightPerTapEnabled(false); //点击无弹框

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.BLACK );
        xAxis.setTextSize(10f);
        xAxis.setDrawLabels(true);

        YAxis yAxis = mChart.getYAxis();
        yAxis.setDrawLabels(true);
        yAxis.setTextColor(Color.GRAY);
        yAxis.setAxisMaximum(1.0f);
        yAxis.setAxisMinimum(0.0f);

        // 显示Y轴刻线间隔的数量
        yAxis.setLabelCount(4, true);
        yAxis.setTextSize(10f);

        mChart.getDescription().setEnabled(false);

        Legend legend = mChart.getLegend();
        legend.setEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setWordWrapEnabled(true);

        legend.setTextSize(8f);
        legend.setFormSize(10f);

        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setDrawInside(true);

    }

    //显示解释文本对话框
    private void showExplainDialog(String chartTag) {

        // Reuses the shared dialog field, closing whatever it currently shows.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.rst_tip_img_dialog, null);

        final ImageView imgContent = dialogView.findViewById(R.id.imgContent);
        final TextView titleView = dialogView.findViewById(R.id.title);

        titleView.setText("解释说明");
        final int imgRes = DifficultyHelper.getExplainImageRes(chartTag);

        imgContent.setImageResource(imgRes);

        //动态设置图片高度
        imgContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int contentWidth = imgContent.getWidth();

                if (contentWidth > 0){
                    //只读取图片尺寸
                    BitmapFactory.Options imgOptions = new BitmapFactory.Options();
                    imgOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), imgRes, imgOptions);

                    imgOptions.inSampleSize = 1;
                    imgOptions.inJustDecodeBounds = false;

                    //根据图片宽高比计算显示高度
                    int scaleHeight= imgOptions.outHeight * contentWidth / imgOptions.outWidth;
                    imgContent.getLayoutParams().height = scaleHeight;

                    //重新设置组件宽高
                    imgContent.invalidate();

                    // 宽度有效后移除Layout监听,避免重复执行
                    imgContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }

            }
        });

        Button positiveButton = dialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //=====================================================
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);

        dialog = builder.create();
        //去掉默认背景(原生弹出框四个角有黑色背景)
        Window dialogWindow = dialog.getWindow();
        Objects.requireNonNull(dialogWindow).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Loads the course list for the selected class type; case 17 uses it when the type has none
     * yet. The local classType shadows the field and comes from the type entry. The key has no
     * role or user part, and message 20 runs handleCourseInfoResult.
     */
    private void requestCourseInfo() {

        try {

            String classType = typeList.get(selectedTypeIndex).getTypeId();

            //缓存唯一: 考试,文理
            String cacheCondition = "TchExam//"+examId+"/"+classType;

            String cache_data = AnswerCache.readCache(this,
                    userId, cacheCondition, updateDate, "CourseInfo");

            if(DifficultyHelper.isValidData(cache_data)) {
                courseInfoJson = cache_data;

                handleCourseInfoResult();
                return;
            }

            JSONObject mapkeyAsyncTask = new JSONObject();
            mapkeyAsyncTask.put("tokenKey", TokenUtil.getTokenKey(this));

            mapkeyAsyncTask.put("examID", examId);
            mapkeyAsyncTask.put("classType", classType);

            String strUrl = serverUrl + "/Interface/funcForMobile_T.ashx";

            final String action = "CourseInfo";
            requestTask = new NetworkTask(strUrl, action, mapkeyAsyncTask, "", 20);
            requestTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    courseInfoJson = result;
                    messageHandler.sendEmptyMessage(20);

                }
            });

            requestTask.execute();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    /**
     * Always ends in requestClassScore. An empty reply or a failed status shows a dialog and
     * reloads with the old courseList; success reloads with the new list.
     */
    private void handleCourseInfoResult() {

        try {

            if(TextUtils.isEmpty(courseInfoJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
                requestClassScore();
                return;
            }

            List<MarkMsgEntity> markList = new ArrayList<MarkMsgEntity>();

            markList = MarkMsgParser.parseMarkMsg(courseInfoJson);
            // On success the teacher's course is preselected if present, otherwise index 0. An
            // empty parsed list makes get(0) throw, which is caught and stops the chain.
            if(markList != null && markList.get(0).getMsg().equals("true")) {
                //获取考试科目
                List<CourseTotalAvgEntity> dataList = new ArrayList<CourseTotalAvgEntity>();
                dataList = DifficultyHelper.parseCourseList(courseInfoJson);

                //缓存唯一: 考试,文理
                String classType = typeList.get(selectedTypeIndex).getTypeId();

                String cacheCondition = "TchExam//"+examId+"/"+classType;

                String retStr = AnswerCache.saveCache(this, updateDate, userId,
                        cacheCondition, "CourseInfo", courseInfoJson);

                //缓存结果无需处理
                if(TextUtils.isEmpty(retStr) && !retStr.equals("CACHE_SUCCESS")) {
                    if(retStr.equals("ALREADY_CACHED")) {

                    }
                }

                boolean isExist = false;
                for (int i = 0; i < dataList.size(); i++) {
                    String courseName = dataList.get(i).getCourseName();

                    //选择教师教授的科目
                    if(teachCourseName.equals(courseName)) {
                        selectedCourseIndex = i;
                        dataList.get(i).setSelected(true);

                        isExist = true;
                        break;
                    }
                }

                if(!isExist) {
                    //不存在==>默认第一个
                    selectedCourseIndex = 0;
                    dataList.get(selectedCourseIndex).setSelected(true);
                }

                //更新数据
                courseList.clear();
                courseList.addAll(0, dataList);

                //更新内存
                typeList.get(selectedTypeIndex).setCourseList(dataList);

                //回到顶部
                scrollView.scrollTo(0, 0);
                //更新科目名称
                courseStripAdapter.notifyDataSetChanged();

                // Parts 2 to 5 are hidden again; case 17 has already cleared the stage flags.
                part2Layout.setVisibility(View.GONE);
                part3Layout.setVisibility(View.GONE);
                part4Layout.setVisibility(View.GONE);
                part5Layout.setVisibility(View.GONE);

                //更新班级成绩
                requestClassScore();
                return;
            }

            showMessageDialog("无考试科目信息");
            requestClassScore();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void showRadarChart(RadarChart chart, String responJson, String flag) {

        // Draws one radar chart, then advances the chain by flag. The chaining runs even when
        // responJson is empty, but an exception while parsing skips it and leaves isLoading set.
        try {

            // Flag 5 reveals part4 and flag 4 reveals part5 before drawing, so a section can
            // appear with an empty chart.
            if(flag.equals("5")) {
                part4Layout.setVisibility(View.VISIBLE);
            } else if(flag.equals("4")) {
                part5Layout.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(responJson)) {
                JSONTokener jsonParser = new JSONTokener(responJson);
                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

                // Expects json.classList (one series per class), json.name (the axis names) and
                // json.valueList, where row i holds class i's values and an empty value counts as
                // 0. More rows than classes makes listList.get(i) throw.
                JSONObject json= jsonObject.getJSONObject("json");
                JSONArray classAry = json.getJSONArray("classList");

                //名称数组
                JSONArray nameAry = json.getJSONArray("name");

                //二维数组
                JSONArray valuesAry = json.getJSONArray("valueList");

                ArrayList<List<RadarEntry>> listList = new ArrayList<List<RadarEntry>>();
                //值数组
                for (int i = 0; i < classAry.length(); i++) {
                    List<RadarEntry> list = new ArrayList<RadarEntry>();
                    listList.add(list);
                }

                for (int i = 0; i < valuesAry.length(); i++) {

                    JSONArray singleAry = valuesAry.getJSONArray(i);
                    for (int j = 0; j < singleAry.length(); j++) {

                        String strValue= singleAry.getString(j);
                        if(TextUtils.isEmpty(strValue)) {
                            strValue = "0";
                        }

                        float value = Float.parseFloat(strValue);
                        List<RadarEntry> curValueList = listList.get(i);
                        curValueList.add(new RadarEntry(value));
                    }
                }

                RadarData allRadarData = null;

                // allRadarData starts from the first series and grows; with an empty classList it
                // stays null and setData receives null.
                for (int i = 0; i < listList.size(); i++) {

                    RadarDataSet set;
                    set = new RadarDataSet(listList.get(i), classAry.getString(i));

                    set.setColor(getPaletteColor(i));
                    set.setDrawValues(false);
                    set.setValueTextSize(12f);

                    set.setValueTextColor(getPaletteColor(i));
                    if(i == 0) {
                        allRadarData = new RadarData(set);
                    } else {
                        allRadarData.addDataSet(set);
                    }

                }

                //当数据量太大时，允许转动和点击
                if(nameAry.length() > 15) {
                    chart.setRotationEnabled(true);
                    chart.setHighlightPerTapEnabled(true);
                }

                //解决标签平铺现象
                chart.setExtraOffsets(10, (classAry.length()/5)*15, 10, 20);

                chart.setData(allRadarData);

                chart.getXAxis().setLabelCount(nameAry.length());
                // The formatter returns an empty string, so no axis names are drawn around the
                // web.
                chart.getXAxis().setValueFormatter(new ValueFormatter() {
                    //value是按照X轴递增的data的下标
                    @Override
                    public String getFormattedValue(float value) {
                        return "";
                    }
                });

            }

            // Flag 1 leads straight into flag 5 within the same stage.
            if(flag.equals("1")) {
                requestRadarCharts("5");
                return;
            }

            // End of stage four: switching is re-enabled and isQtDifficultLoaded lets the next
            // scroll start stage five.
            if(flag.equals("5")) {
                isLoading = false;
                setLoadStatus(true);
                loadStatusText.setText("上拉加载更多");

                isQtDifficultLoaded = true;
                return;
            }

            if(flag.equals("2")) {
                requestRadarCharts("3");
                return;
            }

            if(flag.equals("3")) {
                requestRadarCharts("4");
                return;
            }

            // End of the last stage: isDiscreteLoaded stops the scroll trigger, and the mask and
            // course button are restored.
            if(flag.equals("4")) {
                isDiscreteLoaded = true; //最后一个
                isLoading = false;
                setHeaderVisible(true);
                loadStatusText.setText("已加载完所有数据!");
                return;
            }

        } catch(Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }

    private void handleQtDifficultResult() {

        // On success it draws the difficulty chart, caching under the grade-based key
        // requestQtDifficult reads. Short of an exception, it then always continues with
        // requestStudentAbility.
        try {

            if(TextUtils.isEmpty(difficultJson)) {
                showMessageDialog("服务器繁忙,请稍后再试!code=-1");
            } else {

                List<MarkMsgEntity> markList = new ArrayList<MarkMsgEntity>();

                markList = MarkMsgParser.parseMarkMsg(difficultJson);
                if(markList == null) {

                } else {

                    String msg = markList.get(0).getMsg();
                    if(msg.equals("true")) {

                        String tmp_json = new String(difficultJson);
                        ((CourseTotalAvgEntity)this.courseList.get(selectedCourseIndex))
                                .setQtDifficultResult(tmp_json);

                        //====================缓存json数据===========================================================
                        courseName = courseList.get(selectedCourseIndex).getCourseName();

                        //缓存唯一: 角色,考试,年级,文理,科目
                        String cacheCondition = "TchExam/T_"+roleId+"/"+
                                examId+"/"+gradeName+"/"+
                                classType+"/"+ courseName;

                        String retStr = AnswerCache.saveCache(this,
                                updateDate, userId, cacheCondition, "htAbilitySubject", difficultJson);

                        //缓存结果无需处理
                        if(TextUtils.isEmpty(retStr) && !retStr.equals("CACHE_SUCCESS")) {
                            if(retStr.equals("ALREADY_CACHED")) {

                            }
                        }

                        //====================题目难度===========================================================
                        showQtDifficultChart(ContextCompat.getColor(this, R.color.red), difficultJson);

                    }
                }
            }

            //学生能力
            requestStudentAbility();

        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            Logger.error("", error);
        }

    }
}
