/*
 * Shows a teacher's diagnosis of one exam for a chosen class: a grid of classes to pick from, the
 * class's score summary, its option distribution, its question list and a paged student ranking.
 * Selecting a class runs a fixed chain. bindSelectedClass fills the summary and calls
 * requestClassDistribution; its reply handler calls requestQuestionInfo, whose handler calls
 * requestStudentScore for the current page. Each request first looks in AnswerCache under a key
 * built from role, exam, class and course, checked against updateDate, and calls the server
 * endpoint only when no valid entry is found. The ranking grows five rows at a time when a touch
 * ends with the scroll view at its bottom, guarded by isLoading and allLoaded. The Handler's
 * message 101 resets the shared selectedIndex-driven state, studentList and pageIndex whenever
 * another class is picked.
 */
package com.es.es_edu.ui.study.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cache.AnswerCache;

import com.es.es_edu.customview.CustomScrollView;
import com.es.es_edu.entity.MarkMsgEntity;
import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;
import com.es.es_edu.ui.R;

import databinding.ActivityEducationDiagnosis2Binding;

import diagnosis.ClassListAdapter;
import adapter.StudentScoreAdapter;

import distribution.OptionDistributionAdapter;

import helper.DifficultyHelper;

import java.util.ArrayList;
import java.util.List;

import o3.Logger;

import model.ClassScoreEntity;

import common.NetworkTask;

import org.json.JSONObject;

import parser.MarkMsgParser;

import adapter.QuestionInfoAdapter;

import spannable.SpannableBuilder;

import util.Md5Utils;
import b3.TokenUtil;

public class EducationDiagnosis2Activity extends AppCompatActivity {
    private ActivityEducationDiagnosis2Binding binding;
    private NetworkTask networkTask = null;
    /**
     * Passed to every AnswerCache read and save, so cached responses are matched against this
     * date.
     */
    private String updateDate;//带过来的考试数据更新日期
    private String serverUrl;
    private String teacherId;
    private String roleCode;
    private String examId;
    /**
     * Indexes classList; the summary lookup and every request read the class at this position, so
     * it must stay within classList's bounds.
     */
    private int selectedIndex = 0;//被点击的班级位置

    private ClassListAdapter classAdapter = null;
    /**
     * Holds TSClassScoreRateEntity items from the intent; classAdapter holds this same list
     * object, so it is edited in place rather than replaced.
     */
    private List classList = null;

    /**
     * Holds ClassScoreEntity rows from the intent, searched by class name in bindSelectedClass to
     * fill the summary panel.
     */
    private List classScoreList = null;

    private OptionDistributionAdapter studentAdapter = null;
    private QuestionInfoAdapter questionAdapter = null;

    private StudentScoreAdapter studentListAdapter = null;
    /**
     * True from the start of requestStudentScore until handleStudentScore runs or the request
     * setup throws; it keeps the scroll touch listener from starting overlapping page requests.
     */
    private boolean isLoading;
    /**
     * Next ranking page to request, starting at 1; it goes into both the request and the cache
     * key, and rises by one only after a page's rows are appended.
     */
    private int pageIndex;
    /**
     * Set once the server returns no further rows or a non-true message; the touch listener then
     * only shows the end text instead of requesting.
     */
    private boolean allLoaded;
    //缓存考生排名列表数据
    private List studentList = null;


    //根据班级选中状态,更新ui
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 101 is sent only after the selected index has changed; it moves the selected
            // flag to the new class, clears the ranking and its paging, and restarts the load
            // chain.
            if (msg.what == 101) {
                final List list = new ArrayList();
                int j;
                for (j = 0; j < classList.size(); j++) {
                    if (j == selectedIndex) {
                        ((TSClassScoreRateEntity) classList.get(j)).setSelected(true);
                    } else {
                        ((TSClassScoreRateEntity) classList.get(j)).setSelected(false);
                    }
                    list.add(classList.get(j));
                }
                // The rebuilt entries are copied back into the same list rather than assigning a
                // new one, because classAdapter keeps a reference to this list object.
                classList.clear();
                classList.addAll(0, list);
                classAdapter.notifyDataSetChanged();
                // The old class's ranking is dropped and paging restarts at page 1, so the next
                // ranking request fetches the new class from its first page.
                studentList.clear();
                pageIndex = 1;
                allLoaded = false;
                if (studentListAdapter != null) {
                    studentListAdapter.notifyDataSetChanged();
                }
                // Refills the summary and starts the distribution, question and ranking requests
                // for the newly selected class.
                bindSelectedClass();
            }
            return false;
        }
    });

    /**
     * 分数及与对比分数的差值
     */
    private Spannable buildScoreText(int score, int fullScore) {
        // Writes the first value in grey. When the two values differ, it appends a guide string
        // and their absolute difference: red when the first value is lower, dark blue when higher,
        // and nothing when they are equal. For example, score 78 and fullScore 82 give "78"
        // followed by the up guide text and 4 in red.
        SpannableBuilder builder = SpannableBuilder.create(EducationDiagnosis2Activity.this);
        builder.append(score + "", R.dimen.txt_size_fourteen, R.color.color_gray_1);
        int varScore = Math.abs(score - fullScore);
        if (score < fullScore) {
            builder.append(getResources().getString(R.string.up_guide_single) + varScore, R.dimen.txt_size_fourteen, R.color.red);
        } else if (score > fullScore) {
            builder.append(getResources().getString(R.string.down_guide_single) + Math.abs(varScore), R.dimen.txt_size_fourteen, R.color.color_dark_blue_1);
        }
        return builder.build();
    }

    /**
     * Sets the back button and title first. It builds the class grid, with the first class
     * selected, and loads that class only when both intent lists hold data; if either list is
     * missing or empty, the screen keeps just the title bar.
     */
    private void initViews() {

        // 返回按钮-单击事件
        binding.titleBar.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //标题文字
        binding.titleBar.tvTitle.setText("教学诊断");
        if (classList == null || classList.isEmpty()) {
            return;
        }
        if (classScoreList == null || classScoreList.isEmpty()) {
            return;
        }

        // Two or fewer classes use two columns and more use three; for example, 5 classes fill two
        // rows of three columns.
        int gridSpanCount = 2;
        if (classList.size() > 2) {
            gridSpanCount = 3;
        }
        //默认选中第一个班级
        ((TSClassScoreRateEntity) classList.get(0)).setSelected(true);

        //展示班级名称,使用GridLayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(this, gridSpanCount);
        binding.rvClassList.setLayoutManager(layoutManager);
        classAdapter = new ClassListAdapter(EducationDiagnosis2Activity.this, classList);

        //监听班级点击事件
        classAdapter.setOnItemClickListener(new ClassListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // Tapping the class that is already selected does nothing, so no data is reloaded;
                // a different class goes through the Handler, which updates the list and reloads
                // from its callback.
                if (index == selectedIndex) {
                    return;
                } else {
                    selectedIndex = index;
                    handler.sendEmptyMessage(101);
                }
            }
        });
        binding.rvClassList.setAdapter(classAdapter);

        //调用当前班级的Items
        bindSelectedClass();
    }

    /**
     * 班级选项分布,接口:Interface/funcForMobile_T.ashx?action=ClassXXFB
     */
    private void requestClassDistribution() {
        // Any exception while reading the cache or building the request is swallowed here, so
        // neither question info nor the ranking is requested for this class.
        try {
            //请求最新或缓存数据
            final String class_id = ((TSClassScoreRateEntity) classList.get(selectedIndex)).getClassId();
            final String course_name = ((TSClassScoreRateEntity) classList.get(selectedIndex)).getCourseName();
            //缓存键:TchExam/T_角色编码/考试编号(MD5)/班级编号/课程名
            final String cacheKey = "TchExam/" + "T_" + roleCode + "/" + Md5Utils.md5(examId) + "/" + class_id + "/" + course_name;
            // The key has the form TchExam/T_role/MD5 of exam id/class id/course name; a cached
            // entry that passes DifficultyHelper.isCacheValid is handled exactly like a server
            // reply, and no request is sent.
            String cache_data = AnswerCache.getCache(this, teacherId, cacheKey, updateDate, "ClassXXFB");
            if (DifficultyHelper.isCacheValid(cache_data)) {
                Logger.info("EEEE", "==============================任课教师 教学诊断【3】班级选项分布 3===initClassQtDstrbt_3()缓存 cache_data:" + cache_data);
                handleClassList(cache_data, "ClassXXFB", cacheKey);
                return;
            }
            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getToken(this));
            params.put("teacherID", teacherId);
            params.put("examID", examId);
            params.put("classID", class_id);
            params.put("course", course_name);
            params.put("roleCode", roleCode);
            final String requestUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            final String action = "ClassXXFB";
            // A copy of the parameters without the token is built only for the log lines below;
            // the request itself uses params.
            final JSONObject logObject = new JSONObject(params.toString());
            logObject.remove("tokenKey");
            final String ClientKey = logObject.toString();
            Logger.info("EEEE", "==============================任课教师 教学诊断【3】班级选项分布 3 ========= initClassQtDstrbt_3() requestUrl:" + requestUrl);
            Logger.info("EEEE", "==============================任课教师 教学诊断【3】班级选项分布 3 ========= initClassQtDstrbt_3() action:" + action);
            Logger.info("EEEE", "==============================任课教师 教学诊断【3】班级选项分布 3 ========= initClassQtDstrbt_3() ClientKey:" + ClientKey);

            // The task replaces whatever the shared networkTask field held; its reply goes to
            // handleClassList with the same cache key, so a usable reply can be stored under it.
            networkTask = new NetworkTask(requestUrl, action, params, "", 20);
            networkTask.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    Logger.info("EEEE", "==============================任课教师 教学诊断【3】班级选项分布 3 ======== initClassQtDstrbt_3() result:" + result);
                    handleClassList(result, action, cacheKey);
                }
            });
            networkTask.execute();

        } catch (Exception ex) {
        }
    }

    /**
     * 班级试题信息,接口:Interface/funcForMobile_T.ashx?action=ExamQTInfoClass
     */
    private void requestQuestionInfo() {
        try {
            final String class_id = ((TSClassScoreRateEntity) classList.get(selectedIndex)).getClassId();
            final String course_name = ((TSClassScoreRateEntity) classList.get(selectedIndex)).getCourseName();
            // Unlike the distribution and ranking keys, this key uses the exam id as given, not
            // its MD5.
            final String cacheKey = "TchExam/" + "T_" + roleCode + "/" + examId + "/" + class_id + "/" + course_name;

            String cache_data = AnswerCache.getCache(this, teacherId, cacheKey, updateDate, "ExamQTInfoClass");
            if (DifficultyHelper.isCacheValid(cache_data)) {
                Logger.info("BBBB", "===========================班级试题信息  initClsQuestionInfo_4 cache_data: " + cache_data);
                handleQuestionInfo(cache_data, "ExamQTInfoClass", cacheKey);
                return;
            }

            final JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getToken(this));
            params.put("teacherID", teacherId);
            params.put("examID", examId);
            // This endpoint takes the course as courseName, while the distribution request sends
            // it as course.
            params.put("courseName", course_name);
            params.put("classID", class_id);
            params.put("roleCode", roleCode);
            final String requestUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            final String action = "ExamQTInfoClass";
            final JSONObject logObject = new JSONObject(params.toString());
            logObject.remove("tokenKey");
            final String ClientKey = logObject.toString();
            Logger.info("BBBB", "===========================班级试题信息 initClsQuestionInfo_4 requestUrl: " + requestUrl);
            Logger.info("BBBB", "======================班级试题信息 initClsQuestionInfo_4 action: " + action);
            Logger.info("BBBB", "===========================班级试题信息 initClsQuestionInfo_4 ClientKey: " + ClientKey);

            // The reply is handed to handleQuestionInfo with this key, and that method goes on to
            // request the ranking.
            networkTask = new NetworkTask(requestUrl, action, params, "", 20);
            networkTask.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    Logger.info("BBBB", "===========================试题信息 initClsQuestionInfo_4 result: " + result);
                    handleQuestionInfo(result, action, cacheKey);
                }
            });
            networkTask.execute();

        } catch (Exception ex) {
            Logger.debug("", ex.getLocalizedMessage());
        }
    }

    /**
     * 学生排名接口(同教学分析=教学诊断)
     */
    private void requestStudentScore(int isLoadingMore) {
        try {
            // Set before any other work so a second touch at the bottom cannot start another
            // request; on the cache path, handleStudentScore clears it again.
            isLoading = true;
            final String class_id = ((TSClassScoreRateEntity) classList.get(selectedIndex)).getClassId();
            final String course_name = ((TSClassScoreRateEntity) classList.get(selectedIndex)).getCourseName();
            // The page number and the fixed page size 5 end the key, so each page of each class is
            // cached separately; for example, page 2 of class C1 in Math ends in /C1/Math/2/5.
            final String cacheKey = "TchExam/" + "T_" + roleCode + "/" + Md5Utils.md5(examId) + "/" + class_id + "/" + course_name + "/" + pageIndex + "/" + "5";
            String cache_data = AnswerCache.getCache(this, teacherId, cacheKey, updateDate, "jxzdStudentScore");
            if (DifficultyHelper.isCacheValid(cache_data)) {
                Logger.info("EEEE", "==============================任课教师 教学诊断【3】班级选项分布 3===initClassQtDstrbt_3()缓存 cache_data:" + cache_data);
                handleStudentScore(cache_data, "jxzdStudentScore", cacheKey);
                return;
            }

            JSONObject params = new JSONObject();
            params.put("tokenKey", TokenUtil.getToken(this));
            params.put("teacherID", teacherId);
            params.put("examID", examId);
            params.put("classID", class_id);
            params.put("courseName", course_name);
            params.put("pageindex", pageIndex);
            // The page size must match the 5 used at the end of the cache key.
            params.put("pagesize", 5);

            final String requestUrl = serverUrl + "/Interface/funcForMobile_T.ashx";
            final String action = "jxzdStudentScore";
            final JSONObject logObject = new JSONObject(params.toString());
            logObject.remove("tokenKey");
            final String ClientKey = logObject.toString();
            Logger.info("EEEE", "==============================任课教师 教学诊断【5】学生成绩 ========= initStudentScore_5() requestUrl:" + requestUrl);
            Logger.info("EEEE", "==============================任课教师 教学诊断【5】学生成绩 ========= initStudentScore_5() action:" + action);
            Logger.info("EEEE", "==============================任课教师 教学诊断【5】学生成绩 ========= initStudentScore_5() ClientKey:" + ClientKey);

            networkTask = new NetworkTask(requestUrl, action, params, "", 20);
            networkTask.setCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    Logger.info("EEEE", "==============================任课教师 教学诊断【5】学生成绩 ======== initStudentScore_5() result:" + result);
                    handleStudentScore(result, action, cacheKey);
                }
            });
            networkTask.execute();

        } catch (Exception ex) {
            // Clears the flag so a later touch at the bottom can try this page again.
            isLoading = false;
        }
    }

    /**
     * 绑定选中班级
     */
    private void bindSelectedClass() {
        //获得被点中班级名称
        final String className = ((TSClassScoreRateEntity) classList.get(selectedIndex)).getClassName();
        //比对选中班级
        int position = -1;
        // Matches by class name rather than by position, and the first equal name wins. If none
        // matches, the summary views keep their previous text, but the distribution request below
        // still runs.
        for (int i = 0; i < classScoreList.size(); i++) {
            final ClassScoreEntity entity = (ClassScoreEntity) classScoreList.get(i);
            if (className.equals(entity.getClassName())) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            //点击的班级存在
            final ClassScoreEntity entity = (ClassScoreEntity) classScoreList.get(position);
            binding.layoutClassScore.tvClassName.setText(entity.getClassName());
            binding.layoutClassScore.tvStudentCount.setText(entity.getStudentCount());
            binding.layoutClassScore.tvHighestScore.setText(entity.getHighestScore());
            binding.layoutClassScore.tvCourseName.setText(entity.getCourseName());

            // Rates are shown as the stored value with a percent sign appended.
            binding.layoutClassScore.tvGradeExcellentRate.setText(entity.getGradeExcellentRate() + "%");
            binding.layoutClassScore.tvGradePassRate.setText(entity.getGradePassRate() + "%");

            binding.layoutClassScore.tvClassPassRate.setText(entity.getClassPassRate() + "%");
            binding.layoutClassScore.tvClassExcellentRate.setText(entity.getClassExcellentRate() + "%");

            int student_average_score = entity.getStudentAverageScore();
            int grade_ave_score = entity.getGradeAverageScore();

            int pgrad_per_score = entity.getGradePerScore();
            int pclss_per_score = entity.getClassPerScore();

            // The class average is shown against the grade average, coloured by which one is
            // lower, as buildScoreText does.
            binding.layoutClassScore.tvAverageScoreCompare.setText(buildScoreText(student_average_score, grade_ave_score));
            // The grade value is passed first and the class value second, so the number shown and
            // the direction both refer to the grade value.
            binding.layoutClassScore.tvPerScoreCompare.setText(buildScoreText(pgrad_per_score, pclss_per_score));

        }
        //请求班级选项分布
        requestClassDistribution();
    }

    /**
     * 处理班级选项分布(ClassXXFB)
     */
    private void handleClassList(String result, String action, String cacheKey) {
        // A parse failure is swallowed, and question info is still requested after this block, so
        // a failing distribution does not stop the sections that follow.
        try {
            final List list = DifficultyHelper.parseClassList(result);
            // A new adapter and horizontal layout manager are set on every reply, replacing the
            // previous class's distribution.
            studentAdapter = new OptionDistributionAdapter(this, list);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            binding.layoutOptionDistribution.recyclerView.setLayoutManager(manager);
            binding.layoutOptionDistribution.recyclerView.setAdapter(studentAdapter);

            //左右滑动
            // 设置是否显示水平滚动条,默认为不显示，这里设置为显示
            binding.layoutOptionDistribution.recyclerView.setHorizontalScrollBarEnabled(true);

            // 缓存数据=(if条件成立时，放入缓存或更新缓存)
            if (list.size() > 1) {
                // Only replies that parse to more than one row are saved, so a reply with one row
                // or none is fetched again next time.
                String cacheResult = AnswerCache.saveCache(this, updateDate, teacherId, cacheKey, action, result);
                if (!TextUtils.isEmpty(cacheResult) || cacheResult.equals("CACHE_SUCCESS")) {
                } else if (cacheResult.equals("ALREADY_CACHED")) {
                }
            }
        } catch (Exception ex) {
        }
        //请求班级试题信息
        requestQuestionInfo();
    }

    /**
     * 处理班级试题信息
     */
    private void handleQuestionInfo(String result, String action, String cacheKey) {
        try {
            if (!TextUtils.isEmpty(result)) {
                List qts = new ArrayList();
                // The first parsed message entry must read "true" before questions are shown. If
                // it does not, the question area is left as it was; an empty entity list throws
                // into the catch below.
                final List entities = MarkMsgParser.parseMarkMsg(result);
                if (entities != null) {
                    MarkMsgEntity entity = (MarkMsgEntity) entities.get(0);
                    String msg = entity.getMsg();
                    if (msg.equals("true")) {
                        qts = DifficultyHelper.parseQuestionList(result);

                        // 试题信息
                        questionAdapter = new QuestionInfoAdapter(EducationDiagnosis2Activity.this, qts);
                        LinearLayoutManager manager = new LinearLayoutManager(this);
                        binding.layoutQuestionInfo.recyclerView.setLayoutManager(manager);
                        binding.layoutQuestionInfo.recyclerView.setAdapter(questionAdapter);

                        //左右滑动
                        // 设置是否显示水平滚动条,默认为不显示，这里设置为显示
                        binding.layoutQuestionInfo.recyclerView.setHorizontalScrollBarEnabled(true);

                        // 缓存数据=(if条件成立时，放入缓存或更新缓存)
                        if (qts.size() > 1) {
                            // As with the distribution, the reply is stored only when more than
                            // one question was parsed.
                            String cacheResult = AnswerCache.saveCache(EducationDiagnosis2Activity.this, updateDate, teacherId, cacheKey, action, result);
                            if (!TextUtils.isEmpty(cacheResult) || cacheResult.equals("CACHE_SUCCESS")) {
                            } else if (cacheResult.equals("ALREADY_CACHED")) {
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An exception here returns early and the ranking is not requested; an empty result or
            // a non-true message still falls through to the ranking request.
            Logger.error(ex.getLocalizedMessage());
            return;
        }
        //请求学生排名
        try {
            // The ranking starts at the page held in pageIndex, which onCreate sets to 1 and the
            // Handler resets to 1 on a class change.
            requestStudentScore(1);
        } catch (Exception ex) {
            Logger.error(ex.getLocalizedMessage());
        }
    }

    /**
     * 处理学生排名(同教学分析=教学诊断)
     */
    private void handleStudentScore(String result, String action, String cacheKey) {
        try {
            // Cleared first so loading can resume even if parsing below fails.
            isLoading = false;
            //处理学生成绩
            final List entities = MarkMsgParser.parseMarkMsg(result);
            if (entities != null && ((MarkMsgEntity) entities.get(0)).getMsg().equals("true")) {
                // The current number of loaded rows is passed to the parser along with the reply.
                List list = DifficultyHelper.parseStudentList(result, studentList.size());
                Logger.debug("AAAA", "================ 考生数据==========list.size(): " + list.size());
                // Rows are appended when a first load brings more than one row, or when a later
                // page brings at least one row onto a non-empty list; a first load with exactly
                // one row is not appended.
                if (list.size() > 1 && (studentList.isEmpty()) || (!list.isEmpty() && !studentList.isEmpty())) {
                    studentList.addAll(studentList.size(), list);
                    // The adapter and divider are created only once, and the adapter keeps a
                    // reference to studentList; later pages only notify it, so dividers are not
                    // added again.
                    if (studentListAdapter == null) {
                        studentListAdapter = new StudentScoreAdapter(studentList);
                        LinearLayoutManager manager = new LinearLayoutManager(this);
                        binding.layoutStudentScore.recyclerView.setLayoutManager(manager);
                        binding.layoutStudentScore.recyclerView.setHasFixedSize(true);
                        binding.layoutStudentScore.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                        binding.layoutStudentScore.recyclerView.setAdapter(studentListAdapter);
                    } else {
                        studentListAdapter.notifyDataSetChanged();
                    }
                    // Advanced only after rows are appended, so pageIndex keeps its value when
                    // nothing is added.
                    pageIndex++;
                }
                //当前加载的是首页
                if (pageIndex == 1) {
                    //如果list.size()=1
                    if (list.size() == 1) {
                        // pageIndex is still 1 here only when nothing was appended; for example, a
                        // first page of one row leaves it at 1 and ends loading here.
                        allLoaded = true;
                        binding.tvLoadMore.setText("已加载完所有考生");
                    } else {//多条
                        binding.tvLoadMore.setText("向上滑动加载更多");
                    }
                } else {
                    //不是首页的刷新
                    if (list.size() > 0) {
                        binding.tvLoadMore.setText("向上滑动加载更多");
                    } else {
                        // A later page with no rows marks the end of the ranking.
                        allLoaded = true;
                        binding.tvLoadMore.setText("已加载完所有考生");
                    }
                }
            } else {
                // A missing or non-true message also ends loading for this class until another
                // class is picked.
                allLoaded = true;
                binding.tvLoadMore.setText("已加载完所有考生");
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data binding sets the layout and gives typed access to the included sections used
        // throughout the class.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_education_diagnosis2);
        // 获取带过来的参数值
        updateDate = getIntent().getStringExtra("update_date");
        serverUrl = getIntent().getStringExtra("server_url");
        teacherId = getIntent().getStringExtra("teacher_id");
        roleCode = getIntent().getStringExtra("role_code");
        examId = getIntent().getStringExtra("exam_id");
        //班级课程列表清单
        classList = (List) getIntent().getSerializableExtra("class_list");
        // Marks the first class selected when the list has entries; initViews sets the same flag
        // again on that entry.
        if (classList != null && classList.size() > 0) {
            //初始化位置处在0班级
            ((TSClassScoreRateEntity) classList.get(selectedIndex)).setSelected(true);
        }
        //班级排名使用
        classScoreList = (List) getIntent().getSerializableExtra("class_score_list");

        // Paging starts at page 1 before the first ranking request.
        pageIndex = 1;

        //滑动容器
        binding.layoutStudentScore.recyclerView.setNestedScrollingEnabled(false);
        // Nested scrolling is turned off so the outer scroll view does the scrolling that the
        // bottom check below measures; up to 200 item views are kept without rebinding.
        binding.layoutStudentScore.recyclerView.setItemViewCacheSize(200);//缓存条目数
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        //设置 pool
        binding.layoutStudentScore.recyclerView.setRecycledViewPool(pool);
        //考生列表
        studentList = new ArrayList();
        //滑动容器
        binding.scrollView.setOnScrollListener(new CustomScrollView.ScrollListener() {
            @Override
            public void onScrolled(int scrollY_diff, int scrollX_diff, int top, int left) {
            }
        });

        //滑动到底部时加载更多考生
        binding.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Checks only when the finger lifts. The view is at its bottom when the
                    // content height is at most the scroll offset plus the visible height; for
                    // example, 2000 <= 1200 + 800 triggers a load.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int child0Height = binding.scrollView.getChildAt(0).getMeasuredHeight();
                        int scrollY = binding.scrollView.getScrollY();
                        int scrollHeight = binding.scrollView.getHeight();
                        Logger.debug("AAAA", "child0Height:" + child0Height + ",scrollY:" + scrollY + ",scrollHeight:" + scrollHeight);
                        if (child0Height <= (scrollY + scrollHeight)) {
                            Logger.debug("AAAA", "================ 到达最底部 TRUE==========");
                            // isLoading blocks a duplicate request while one is pending, and
                            // allLoaded shows the end text instead of requesting.
                            if (isLoading != true) {//如果没有处于加载中
                                if (allLoaded != true) {//如果都没加载完
                                    Logger.debug("AAAA", "================ 数据加载中,请稍等...==========");
                                    binding.tvLoadMore.setText("数据加载中,请稍等...");
                                    requestStudentScore(2);
                                } else {
                                    binding.tvLoadMore.setText("已加载完所有考生");
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.debug("", ex.getLocalizedMessage());
                }
                // Returning false leaves the touch to the scroll view, so normal scrolling
                // continues.
                return false;
            }
        });

        // Called last because it starts the load chain, which reads the intent fields, pageIndex
        // and studentList set above.
        initViews();
    }
}
