/*
 * Drives a teacher's study-analysis screen. It resolves a list of backend servers, then loads
 * roles, exams, classes, course scores, rank trends, subject advantages and paged top students
 * through a chain of POST requests, rendering each result before starting the next step. Each
 * request method first tries DataCache under a key versioned by updateDate; otherwise it posts to
 * serverEntries[retryIndex], and the result callback only stores the reply and sends a message
 * code to uiHandler, so the matching handle method runs on the main thread. Handlers advance
 * retryIndex and retry on empty or failed replies, reset it on success, and after the last server
 * fetch a fresh server list once through requestUnifyLogin before showing an error. dataReady, the
 * selection indices and the shared dialog field tie the dialogs and taps to the chain's progress,
 * and a seconds counter plus a new-exam check decide when the whole chain reruns with forceReload.
 */
package com.es.es_edu.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.customview.CustomScrollView;
import com.es.es_edu.ui.study.teacher.EducationDiacrisis;
import com.es.es_edu.ui.study.teacher.STPaperAnalysis;
import com.es.es_edu.ui.study.teacher.STStudentScoreListActv;
import com.es.es_edu.ui.study.teacher.STTotalPaperKnowledge;

import account.UserInfo;
import adapter.ExamAdapter;
import adapter.RadarLegendAdapter;
import bean.ResultStatus;
import bean.TeacherRole;
import chart.TrendChartView;
import common.HttpPostTask;
import common.SpaceItemDecoration;
import util.DensityUtil;
import entity.Exam;
import entity.RadarItem;
import entity.RankTrend;
import entity.ServerEntry;
import o3.Logger;
import net.Protocol;
import y2.ResponseParser;
import radar.RadarChartView;
import score.CourseScore;
import score.PowerStudent;
import score.StudentScoreDetail;
import score.TeachClass;
import settings.RefreshSettings;
import storage.CacheState;
import storage.DataCache;
import storage.ServerConfig;
import adapter.ClassAdapter;
import j2.CourseAdapter;
import adapter.CourseScoreAdapter;
import studyadapter.PowerStudentAdapter;
import role.RoleAdapter;
import studydata.StudyParser;
import support.AccountReporter;
import text.SpanBuilder;
import util.HashUtil;
import b3.TokenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class MainTchStudyActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed as the last argument of every HttpPostTask built here; its unit is whatever
     * HttpPostTask defines.
     */
    private static final int TIMEOUT = 20;
    /**
     * Log tag shared by every timing line; each such line prints responseTime minus
     * requestStartTime for one step of the chain.
     */
    private static final String SAG_TIME = "AAAA";

    // 连点重复按钮防抖
    private static long tapStartTime;

    private LinearLayout payStatusLayout;
    private ImageView personMemoImg;
    private TextView nameText;
    private LinearLayout compReportLayout;
    private ImageView changeRoleImg;
    private RelativeLayout titleLayout;
    private LinearLayout topGuideLayout;
    private LinearLayout topGuideClassLayout;
    private TextView topGuideClsName;
    private ImageView topGuideChangeClsImg;
    private ImageView studyDiagnosisImg, paperAnalysisImg, errorQuestionImg, pushQuestionImg, backTopImg;
    private CustomScrollView mainScrollView;
    private LinearLayout scrollSubView;
    private LinearLayout changeExamLayout;
    private TextView changeExamText;
    private ImageView changeExamImg;
    private LinearLayout studyDiagnosisLayout, paperAnalysisLayout, errorQuestionLayout, pushQuestionLayout, totalAvgLayout;
    private TextView totalAvgCrtName;
    private ImageView totalAvgChangeImg;
    private TextView avgScoreText, fullScoreText, highLowScoreText, countGradeOrderText;
    private RecyclerView scoreRecycler;
    private LinearLayout positionTrendLayout;
    private TextView posTrendNameText;
    private ImageView posTrendImg;
    private TextView addCmpTrendText, radarCmpText;
    private LinearLayout orderTrendLayout;
    private TrendChartView radarView;
    private Button gradeOrderBtn, unitOrderBtn;
    private RelativeLayout radarLayout;
    private RadarChartView radarChart;
    private RecyclerView radarLegend;
    private LinearLayout powerStudentLayout;
    private TextView powerStudentClsText;
    private ImageView powerStudentImg;
    private RecyclerView powerStudentRecycler;
    private TextView powerStudentStsText;
    /**
     * Full-screen loading overlay; request methods and selection handlers show it, and handlers or
     * error paths hide it.
     */
    private RelativeLayout loadingMask;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView testIpText;
    private ImageView tipTotalScoreImg, tipPowerStudentImg;

    private UserInfo user = null;
    private AlertDialog dialog = null;
    private AlertDialog.Builder messageBuilder = null;
    private String teacherID;
    private String serverUrl;
    private String fastName;
    private List<String> serverAddresses;
    /**
     * Counts empty server-list replies in requestServerIp; once it reaches serverAddresses.size()
     * - 1 the next empty reply ends in error code 25.
     */
    private int addrRetryIndex = 0;
    /**
     * Index into serverAddresses for the view-order request, taken modulo the list size;
     * handleViewOrderResponse advances it after an empty reply.
     */
    private int viewOrderAddrIndex = 0;
    /**
     * While true, requestExams, soapServer_indexAction and requestViewOrder bypass their caches;
     * requestExams clears it once it actually sends a request.
     */
    private boolean forceReload;
    /**
     * Server URL recorded whenever the rank-trend chart is drawn; onResume compares the configured
     * custom server against it, ignoring the scheme, to detect a change.
     */
    private String lastServerUrl;
    private List<TeacherRole> roleList = null;
    /**
     * Position in roleList of the chosen role; handleRoleCheckResponse passes it to selectRole, so
     * a choice made earlier survives a reload of the role list.
     */
    private int selectedRoleIndex;
    /**
     * Position in examList of the current exam; buildExamIds and buildExamIdChain scan forward
     * from it, so the list order decides which exams are compared.
     */
    private int selectedExamIndex;
    private List<Exam> examList;
    /**
     * Holds only the most recently started request; onDestroy can cancel only this one.
     */
    private HttpPostTask requestTask = null;
    /**
     * Ordered candidate backends walked by retryIndex; a configured custom server sits at index 0
     * with custom flag "true", and requestServerIp replaces the whole list with a freshly parsed
     * one.
     */
    private List<ServerEntry> serverEntries = null;
    private String siteName;
    /**
     * Position of the next server to try for the current step; handlers increment it on a failed
     * reply and reset it to 0 on success, and reaching serverEntries.size() ends the round.
     */
    private int retryIndex;
    /**
     * Set by requestUnifyLogin when it fetches a fresh server list; from then on, running out of
     * servers shows an error instead of fetching the list again.
     */
    private boolean serversExhausted;
    /**
     * When true, requestUnifyLogin ignores the cached server list and posts for a new one; every
     * exhaustion path sets it just before calling.
     */
    private boolean triedUnifyLogin;
    /**
     * Adapter position of the last detail tap, kept so handleStudentScoreResponse retries the same
     * row after a failure.
     */
    private int selectedStudentPos;
    /**
     * True until the first onResume finishes, so the resume that follows onCreate never triggers a
     * reload.
     */
    private boolean firstResume;
    private CourseScoreAdapter scoreAdapter = null;
    private PowerStudentAdapter powerStudentAdapter = null;
    private RadarLegendAdapter radarAdapter = null;
    private String examsResponse;
    private List<RadarItem> radarItems = null;
    /**
     * Cleared by requestServerIp; the next completed top-student load then sets it and runs
     * requestNewExam once, and later loads record the working server instead.
     */
    private boolean pendingRefresh;
    private int selectedClassPos;
    private String classInfoResponse;
    private List<TeachClass> classList = null;
    private int selectedCourseIndex;
    private String classScoreResponse;
    /**
     * Per-course scores of the selected class without the "999" total row; cleared and refilled in
     * place because scoreAdapter keeps this same list.
     */
    private List<CourseScore> courseScoreList = null;
    /**
     * The course entry with id "999" split off from the class-score reply and shown in the summary
     * row by bindScoreView.
     */
    private CourseScore overallScore = null;
    private String classUpDownResponse;
    /**
     * Rank-trend series for the grade and unified tabs, refilled in place on each successful
     * rank-trend reply; switchOrderTab picks one by its title.
     */
    private List<RankTrend> gradeOrderList = null;
    private String classAdvantageResponse;
    private List<RadarItem> radarData = null;
    private String studentMscoreResponse;
    /**
     * Accumulated top-student pages; powerStudentAdapter is built on this list, so new pages are
     * appended here and the list is only cleared on reloads.
     */
    private List<PowerStudent> powerStudents = null;
    private int selectedStudentIndex;
    /**
     * Index of the previously expanded student; -1 after a reset, so the first detail tap always
     * counts as a new selection.
     */
    private int lastSelectedStudent;
    private String studentScoreResponse;
    private List<StudentScoreDetail> studentDetails = null;
    /**
     * 1-based page of top students; reloads reset it to 1 and the scroll-to-bottom handler
     * increments it.
     */
    private int pageIndex;
    private ExamAdapter examAdapter = null;
    private ClassAdapter classAdapter = null;
    /**
     * Set true only in handleStudentMscoreResponse and false when the role, exam, class or course
     * option changes; while false, most taps are ignored or answered with code 11.
     */
    private boolean dataReady;
    private Intent intentHolder = null;
    private CourseAdapter courseAdapter = null;
    /**
     * Options shown by showCourseDialog; rebuilt in place because courseAdapter keeps this list.
     */
    private List<TeachClass> courseOptions = null;
    /**
     * Index into courseOptions; 0 is the "总平" total entry that buildClassList always puts first.
     */
    private int selectedCourseOption;
    private RoleAdapter roleAdapter = null;
    /**
     * Cache version passed to every DataCache load and save; it is read in onCreate and replaced
     * when the new-exam check reports a different update time, which makes older entries miss.
     */
    private String updateDate;
    private String serverIpResponse;
    private String newExamResponse;
    /**
     * True only when viewOrderResponse came from the network in the current round; it gates
     * markOrderLoaded and the cache save.
     */
    private boolean viewOrderFromServer;
    /**
     * Whether rank figures are shown; true only when the view-order reply has status "false".
     */
    private boolean shouldShowOrder;
    private String viewOrderResponse;
    /**
     * Cached view-order reply used by the network callback when its result is empty.
     */
    private String cachedViewOrder;
    /**
     * Code of the selected role; it is part of most cache keys and request headers, and the values
     * "3" and "4" choose different course lists when opening sub-screens.
     */
    private String roleCode;
    /**
     * Set from the view-order reply's isLook field; while true, loading and the feature entries
     * stop with the locked-account message.
     */
    private boolean isLocked;
    private String roleCheckResponse;
    /**
     * Role-check reply read from cache earlier in this activity, used when a network role check
     * returns empty.
     */
    private String cachedRoleCheck;
    /**
     * Last value sent with the new-exam tip broadcast: 0 none yet, 1 newer exam data, 2 up to
     * date.
     */
    private int broadcastState = 0;
    /**
     * Set by requestExams and cleared by handleViewOrderResponse and by a changed update time;
     * handleNewExamResponse reruns the chain only while it is false.
     */
    private boolean examsRequested;
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    /**
     * Seconds counted by refreshTask since startRefreshTimer; written on the Timer thread and read
     * by the exam dialog's refresh button.
     */
    private int elapsedValue = 0;
    /**
     * False until the first manual refresh; afterwards the refresh button waits 300 seconds
     * instead of 20.
     */
    private boolean forceNewExam;
    /**
     * Start time of the current step, reset by each request method; the handlers log the
     * difference with responseTime.
     */
    private long requestStartTime;
    private long responseTime;
    /**
     * Every reply handler runs through this handler on the main thread; the HttpPostTask callbacks
     * only store the reply and send a code here.
     */
    private final Handler uiHandler = new Handler(this::handleUiMessage);

    private void loadServerConfig() {
        try {
            String urmsConfig = ServerConfig.getCustomServer(this);
            if (!TextUtils.isEmpty(urmsConfig)) {
                JSONObject json = new JSONObject(urmsConfig);
                // These reads only require the keys to be present; their values are not kept.
                json.getString("SiteID");
                String serviceUrl = json.getString("ServiceUrl");
                json.getString("NodeName");
                json.getString("ProvinceCode");
                json.getString("CityCode");
                json.getString("AreaCode");
                ServerEntry urmsEntry = new ServerEntry();
                urmsEntry.setUrl(serviceUrl);
                urmsEntry.setCustomFlag("true");
                for (int i = 0; i < serverEntries.size(); i++) {
                    String url = serverEntries.get(i).getUrl().replace("http://", "").replace("https://", "");
                    if (serviceUrl.equals(url)) {
                        serverEntries.remove(i);
                        break;
                    }
                }
                serverEntries.add(0, urmsEntry);
                serverUrl = serviceUrl;
                // The entry keeps the bare address while serverUrl gets the protocol prefix,
                // matching how the request methods prefix entries before use.
                if (!serviceUrl.startsWith(Protocol.getPrefix())) {
                    serverUrl = Protocol.getPrefix() + serverUrl;
                }
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Sets which student row is expanded and re-renders the list after a detail reply. Tapping the
     * same student again toggles that row; tapping another expands only that one and collapses the
     * rest. Example: with row 2 open, a second tap on row 2 closes it, while a tap on row 4 opens
     * 4 and closes 2.
     */
    private void updateStudentDetails() {
        if (lastSelectedStudent == selectedStudentIndex) {
            if (powerStudents.get(selectedStudentIndex).isExpanded()) {
                powerStudents.get(selectedStudentIndex).setExpanded(false);
            } else {
                powerStudents.get(selectedStudentIndex).setExpanded(true);
            }
        } else {
            for (int i = 0; i < powerStudents.size(); i++) {
                if (i == selectedStudentIndex) {
                    powerStudents.get(i).setExpanded(true);
                } else {
                    powerStudents.get(i).setExpanded(false);
                }
            }
        }
        // When the student already holds details, studentDetails becomes a copy of them and the
        // student's own list is refilled from that copy, so its contents stay the same; otherwise
        // the student takes studentDetails as it stands.
        List<StudentScoreDetail> details = new ArrayList<>();
        if (powerStudents.get(selectedStudentIndex).getScoreDetails() != null
                && powerStudents.get(selectedStudentIndex).getScoreDetails().size() > 0) {
            details.addAll(0, powerStudents.get(selectedStudentIndex).getScoreDetails());
            studentDetails = details;
            powerStudents.get(selectedStudentIndex).getScoreDetails().clear();
            powerStudents.get(selectedStudentIndex).getScoreDetails().addAll(0, studentDetails);
        } else {
            powerStudents.get(selectedStudentIndex).setScoreDetails(studentDetails);
        }
        // Remembered so the next tap on the same row toggles instead of expanding again.
        lastSelectedStudent = selectedStudentIndex;
        if (powerStudentAdapter != null) {
            // The exam type is refreshed on every update because the current exam may have changed
            // since the adapter was built.
            powerStudentAdapter.setExamType(examList.get(selectedExamIndex).getExamType());
            powerStudentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds powerStudents to the RecyclerView on the first load and, on later pages, only
     * refreshes the adapter, since the adapter keeps the same list that pages are appended to. It
     * also finishes each top-student load: while pendingRefresh is false it starts the new-exam
     * check and returns, otherwise it stores the working server address in the "sharedata"
     * preferences. shouldShowOrder reaches the adapter only when the adapter is created.
     */
    private void setupPowerStudentList() {
        if (powerStudentAdapter == null) {
            powerStudentAdapter = new PowerStudentAdapter(MainTchStudyActivity.this, powerStudents, shouldShowOrder);
            powerStudentAdapter.setExamType(examList.get(selectedExamIndex).getExamType());
            LinearLayoutManager manager = new LinearLayoutManager(MainTchStudyActivity.this);
            powerStudentRecycler.setLayoutManager(manager);
            powerStudentRecycler.setHasFixedSize(true);
            powerStudentRecycler.addItemDecoration(new DividerItemDecoration(MainTchStudyActivity.this, DividerItemDecoration.VERTICAL));
            powerStudentRecycler.setAdapter(powerStudentAdapter);

            // 打开学生学情
            powerStudentAdapter.setOnItemClickListener(new PowerStudentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps before the chain completes are refused, because the extras below read
                    // the current exam, class and student.
                    if (!dataReady) {
                        progressBar.setVisibility(View.INVISIBLE);
                        percentText.setText("服务器繁忙，请稍后再试!code=11");
                        showMessage("服务器繁忙，请稍后再试!code=11");
                        return;
                    }
                    selectedStudentIndex = position;
                    // The student screen gets everything it needs to load on its own: server, the
                    // student's location codes, the teacher's exam id and the display names.
                    Intent studentIntent = new Intent(MainTchStudyActivity.this, MainStuStudyActivity.class);
                    studentIntent.putExtra("from_teacher", "true");
                    studentIntent.putExtra("server_url", serverUrl);
                    studentIntent.putExtra("fast_name", fastName);
                    studentIntent.putExtra("student_id", powerStudents.get(selectedStudentIndex).getStudentId());
                    studentIntent.putExtra("student_p_code", powerStudents.get(selectedStudentIndex).getProvinceCode());
                    studentIntent.putExtra("student_c_code", powerStudents.get(selectedStudentIndex).getCityCode());
                    studentIntent.putExtra("student_a_code", powerStudents.get(selectedStudentIndex).getAreaCode());
                    studentIntent.putExtra("teacher_examId", examList.get(selectedExamIndex).getExamId());
                    studentIntent.putExtra("server_site_name", siteName);
                    studentIntent.putExtra("student_name", powerStudents.get(selectedStudentIndex).getStudentName());
                    studentIntent.putExtra("student_cls_name", classList.get(selectedClassPos).getClassName());
                    studentIntent.putExtra("student_grd_name", examList.get(selectedExamIndex).getGradeName());
                    studentIntent.putExtra("is_show_order", shouldShowOrder);
                    startActivity(studentIntent);
                }
            });

            // 展开学生成绩详情
            powerStudentAdapter.setOnDetailClickListener(new PowerStudentAdapter.OnDetailClickListener() {
                @Override
                public void onDetailClick(View view, int index) {
                    // Saved so a failed detail request retries the same row; retryIndex starts
                    // again at the first server for this new step.
                    selectedStudentPos = index;
                    retryIndex = 0;
                    requestStudentScore(index);
                }
            });
        } else {
            powerStudentAdapter.setExamType(examList.get(selectedExamIndex).getExamType());
            powerStudentAdapter.notifyDataSetChanged();
        }
        responseTime = System.currentTimeMillis();
        Logger.log(SAG_TIME, "1.4潜力学生列表 【" + (responseTime - requestStartTime) + "】");
        // The check's handler either reruns the whole chain with fresh data or leaves the screen
        // as it is.
        if (!pendingRefresh) {
            pendingRefresh = true;
            requestNewExam();
            return;
        }
        // 记录当前使用的服务器地址
        SharedPreferences.Editor editor = getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit();
        // Stored without the protocol prefix.
        editor.putString("target_urms_ip", serverUrl.replace(Protocol.getPrefix(), ""));
        editor.apply();
    }

    /**
     * Fills the summary row from overallScore and shows courseScoreList in a two-column grid. Rank
     * text is added only when shouldShowOrder is set and the rank is above 0; a positive change
     * follows the up marker in red and a negative one follows the down marker as its absolute
     * value in green. Example: grade rank 12 with change -3 gives " 年排:12", the down marker and a
     * green 3. The grid adapter is created once with the exam type of that moment and afterwards
     * only notified, since courseScoreList is refilled in place.
     */
    @SuppressLint("SetTextI18n")
    private void bindScoreView() {
        CourseScore total = this.overallScore;
        // Without a total row the text fields keep their previous content, while the grid below is
        // still refreshed.
        if (total != null) {
            avgScoreText.setText(total.getAverage());
            fullScoreText.setText("满分:" + overallScore.getFullScore() + "/");
            highLowScoreText.setText(overallScore.getHighScore() + "-" + overallScore.getLowScore());
            SpanBuilder builder = SpanBuilder.create(this);
            builder.append("人数:" + overallScore.getStudentCount(), R.dimen.txt_size_fourteen, R.color.color_gray_1);
            if (shouldShowOrder) {
                // 年级排名及升降
                int gradeOrder = overallScore.getGradeRank();
                if (gradeOrder > 0) {
                    builder.append(" 年排:" + gradeOrder, R.dimen.txt_size_fourteen, R.color.color_gray_1);
                    int gradeUpDown = overallScore.getGradeRankChange();
                    if (gradeUpDown > 0) {
                        builder.append(getString(R.string.up_guide_single) + gradeUpDown, R.dimen.txt_size_fourteen, R.color.red);
                    } else if (gradeUpDown < 0) {
                        builder.append(getString(R.string.down_guide_single) + Math.abs(gradeUpDown), R.dimen.txt_size_fourteen, R.color.color_l_green);
                    }
                }
                // 统考排名及升降
                int unitOrder = overallScore.getUnitRank();
                if (unitOrder > 0) {
                    int unitUpDown = overallScore.getUnitRankChange();
                    builder.append("统排:" + unitOrder, R.dimen.txt_size_fourteen, R.color.color_gray_1);
                    if (unitUpDown > 0) {
                        builder.append(getString(R.string.up_guide_single) + unitUpDown, R.dimen.txt_size_fourteen, R.color.red);
                    } else if (unitUpDown < 0) {
                        builder.append(getString(R.string.down_guide_single) + Math.abs(unitUpDown), R.dimen.txt_size_fourteen, R.color.color_l_green);
                    }
                }
            }
            countGradeOrderText.setText(builder.build());
        }
        // A new GridLayoutManager is set on every call.
        LinearLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        scoreRecycler.setLayoutManager(manager);
        RecyclerView.Adapter<?> adapter = scoreAdapter;
        if (adapter == null) {
            scoreAdapter = new CourseScoreAdapter(this, courseScoreList, shouldShowOrder, examList.get(selectedExamIndex).getExamType());
            scoreRecycler.setAdapter(scoreAdapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // 检查是否有新考试
    private void requestNewExam() {
        // Posts the newExam action with the token and teacher id; the reply is stored in
        // newExamResponse and handled under code 23. It reads no cache and uses the current
        // serverUrl without any failover.
        try {
            requestStartTime = System.currentTimeMillis();
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", TokenUtil.getToken(this));
            headers.put("teacherID", teacherID);
            String postURL = serverUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new HttpPostTask(postURL, "newExam", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    newExamResponse = result;
                    uiHandler.sendEmptyMessage(23);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Returns the distinct class types of classList joined by commas in first-seen order. Example:
     * types 1, 0, 1, 2 give "1,0,2". A type counts as seen when String.contains finds it in the
     * string built so far.
     */
    private String collectClassIds() {
        String classTypes = "";
        for (int i = 0; i < classList.size(); i++) {
            String classType = classList.get(i).getClassType();
            if (!classTypes.contains(classType)) {
                if (classTypes.length() > 0) {
                    classTypes = classTypes + ",";
                }
                classTypes = classTypes + classType;
            }
        }
        return classTypes;
    }

    /**
     * Restarts the chain after an exam or class change, first clearing per-class state: course,
     * student and option indices, page 1, the accumulated top students and retryIndex. An exam
     * change (true) also resets the class position and refetches the class list; a class change
     * (false) keeps the chosen class and starts at the class-score step. A locked account gets the
     * locked message and nothing reloads.
     */
    private void reloadData(boolean isRefresh) {
        if (isLocked) {
            showLockedMessage("该帐号已锁定，请与管理员联系！");
            return;
        }
        selectedCourseIndex = 0;
        pageIndex = 1;
        selectedStudentIndex = 0;
        // -1 so the next detail tap is treated as a new student.
        lastSelectedStudent = -1;
        selectedCourseOption = 0;
        powerStudents.clear();
        retryIndex = 0;
        if (isRefresh) {
            selectedClassPos = 0;
            requestClassInfo();
            return;
        }
        requestClassScore();
    }

    // 从当前考试起，拼接同类型、同年级的考试ID，最多4个
    private String buildExamIds(String examType, String gradeName, boolean subjectSplit) {
        // Scans forward from the current exam and prepends each matching ID, so the result lists
        // the matches in reverse list order with the current exam last. Example: [E9 match, E8
        // other type, E7 match, E6 match] with E9 selected gives "E6,E7,E9". A fifth match ends
        // the scan, keeping at most four IDs.
        int i = selectedExamIndex;
        int count = 0;
        String examIds = "";
        for (; i < examList.size(); i++) {
            String type = examList.get(i).getExamType();
            boolean split = examList.get(i).isSubjectSplit();
            String grade = examList.get(i).getGradeName();
            // A match needs the same exam type, the same subject-split flag and the same grade
            // name as requested.
            if (examType.equals(type) && split == subjectSplit && gradeName.equals(grade)) {
                if (count >= 4) {
                    return examIds;
                }
                StringBuilder builder;
                if (examIds.length() > 0) {
                    builder = new StringBuilder();
                    builder.append(examList.get(i).getExamId());
                    builder.append(",");
                } else {
                    builder = new StringBuilder();
                    builder.append(examList.get(i).getExamId());
                    builder.append("");
                }
                examIds = builder.append(examIds).toString();
                count++;
            }
        }
        return examIds;
    }

    /**
     * Highlights the tab named by title ("年级" or "统考") and redraws the trend chart with the first
     * series in gradeOrderList whose title equals it. The chart view is recreated on each call at
     * full width and 220dp height; when no series matches, an undrawn chart is still added.
     * serverUrl is also recorded in lastServerUrl for the server-change check in onResume.
     */
    private void switchOrderTab(String title) {
        try {
            lastServerUrl = serverUrl;
            if (title.equals("年级")) {
                gradeOrderBtn.setBackgroundResource(R.color.head_title_bg);
                gradeOrderBtn.setTextColor(getResources().getColor(R.color.white));
                unitOrderBtn.setBackgroundResource(R.drawable.bg_blue_edge);
                unitOrderBtn.setTextColor(getResources().getColor(R.color.black));
            } else {
                unitOrderBtn.setBackgroundResource(R.color.head_title_bg);
                unitOrderBtn.setTextColor(getResources().getColor(R.color.white));
                gradeOrderBtn.setBackgroundResource(R.drawable.bg_blue_edge);
                gradeOrderBtn.setTextColor(getResources().getColor(R.color.black));
            }

            orderTrendLayout.removeAllViews();
            DisplayMetrics dm = new DisplayMetrics();
            // Real metrics give the full display width, which drawTrend receives as the chart
            // width.
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int screenWidth = dm.widthPixels;
            int chartHeight = DensityUtil.dp2px(MainTchStudyActivity.this, 220.0F);
            radarView = new TrendChartView(MainTchStudyActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chartHeight);
            radarView.setLayoutParams(params);
            for (int i = 0; i < gradeOrderList.size(); i++) {
                if (title.equals(gradeOrderList.get(i).getTitle())) {
                    int range = gradeOrderList.get(i).getRange();
                    radarView.drawTrend(screenWidth, chartHeight, gradeOrderList.get(i).getPoints(), range);
                    break;
                }
            }
            orderTrendLayout.addView(radarView);
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Loads subject-advantage data for the selected class, keyed by role, exam and class. A valid
     * cache entry goes straight to the handler; otherwise serverEntries[retryIndex] is used, and
     * empty URLs are skipped by advancing retryIndex and recursing. When every entry has been
     * tried, the first exhaustion fetches a new server list through requestUnifyLogin and a later
     * one shows code 5. The reply arrives as message 15.
     */
    private void requestClassAdvantage() {
        requestStartTime = System.currentTimeMillis();
        try {
            String examVal = examList.get(selectedExamIndex).getExamId();
            String classVal = classList.get(selectedClassPos).getClassId();
            courseScoreList.get(selectedCourseIndex).getCourseName();
            String pmTitle = "TchExam/T_" + roleCode + "/" + examVal + "/" + classVal;
            String cachedData = DataCache.loadData(MainTchStudyActivity.this, teacherID, pmTitle, updateDate, "ClassAdvantage");
            if (StudyParser.isValidCache(cachedData)) {
                classAdvantageResponse = cachedData;
                handleClassAdvantageResponse();
                return;
            }
            if (retryIndex >= serverEntries.size()) {
                if (serversExhausted) {
                    loadingMask.setVisibility(View.GONE);
                    showMessage("服务器繁忙请稍后再试! code = 5");
                } else {
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                }
                return;
            }
            // retryIndex is below the list size here, so the modulo leaves it unchanged.
            int index = retryIndex % serverEntries.size();
            serverUrl = serverEntries.get(index).getUrl();
            // The recursion ends because retryIndex grows each time until the exhaustion check
            // returns.
            if (TextUtils.isEmpty(serverUrl)) {
                retryIndex++;
                requestClassAdvantage();
                return;
            }
            if (!serverUrl.startsWith(Protocol.getPrefix())) {
                serverUrl = Protocol.getPrefix() + serverUrl;
            }
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", TokenUtil.getToken(this));
            headers.put("teacherID", teacherID);
            headers.put("examID", examVal);
            headers.put("classID", classVal);
            headers.put("roleCode", roleCode);
            String postURL = serverUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new HttpPostTask(postURL, "ClassAdvantage", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    classAdvantageResponse = result;
                    uiHandler.sendEmptyMessage(15);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Marks roleList[index] as the only selected role, shows its name in the title and restarts
     * loading from the exam list for the new roleCode. dataReady drops to false and the
     * top-student pages are cleared, so taps wait until the new chain completes.
     */
    private void selectRole(int index) {
        for (int i = 0; i < roleList.size(); i++) {
            TeacherRole role = roleList.get(i);
            if (i == index) {
                role.setSelected(true);
            } else {
                role.setSelected(false);
            }
        }
        roleCode = roleList.get(index).getRoleCode();
        SpanBuilder builder = SpanBuilder.create(this);
        builder.append(roleList.get(index).getRoleName(), R.dimen.txt_size_sixteen, R.color.white);
        nameText.setText(builder.build());
        loadingMask.setVisibility(View.VISIBLE);
        dataReady = false;
        responseTime = System.currentTimeMillis();
        Logger.log(SAG_TIME, "角色权限 【" + (responseTime - requestStartTime) + "】");
        retryIndex = 0;
        pageIndex = 1;
        powerStudents.clear();
        requestExams();
    }

    /**
     * Loads rank-trend data for the selected class across up to four comparable exams from
     * buildExamIds, for the chosen course option or "总平" at option 0. The cache key hashes the
     * joined exam IDs and adds class and course name, and handleClassUpDownResponse must rebuild
     * exactly this key when saving. Cache, failover and exhaustion follow requestClassAdvantage;
     * exhaustion shows code 4 and the reply arrives as message 14.
     */
    private void requestClassUpDown() {
        requestStartTime = System.currentTimeMillis();
        try {
            String courseName = "总平";
            if (selectedCourseOption != 0) {
                // Option 0, or an empty option list, keeps the "总平" total name.
                if (courseOptions != null && courseOptions.size() > 0) {
                    courseName = courseOptions.get(selectedCourseOption).getCourseName();
                }
            }
            posTrendNameText.setText(courseName);
            String examType = examList.get(selectedExamIndex).getExamType();
            String classVal = classList.get(selectedClassPos).getClassId();
            boolean subjectSplit = examList.get(selectedExamIndex).isSubjectSplit();
            String examIds = buildExamIds(examType, examList.get(selectedExamIndex).getGradeName(), subjectSplit);
            String pmTitle = "TchExam/T_" + roleCode + "/" + HashUtil.hash(examIds) + "/" + classVal + "/" + courseName;
            String cachedData = DataCache.loadData(MainTchStudyActivity.this, teacherID, pmTitle, updateDate, "ClassUpDown");
            if (StudyParser.isValidCache(cachedData)) {
                classUpDownResponse = cachedData;
                handleClassUpDownResponse();
                return;
            }
            if (retryIndex >= serverEntries.size()) {
                if (serversExhausted) {
                    loadingMask.setVisibility(View.GONE);
                    showMessage("服务器繁忙请稍后再试! code = 4");
                } else {
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                }
                return;
            }
            int index = retryIndex % serverEntries.size();
            serverUrl = serverEntries.get(index).getUrl();
            if (TextUtils.isEmpty(serverUrl)) {
                retryIndex++;
                requestClassUpDown();
                return;
            }
            if (!serverUrl.startsWith(Protocol.getPrefix())) {
                serverUrl = Protocol.getPrefix() + serverUrl;
            }
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", TokenUtil.getToken(this));
            headers.put("teacherID", teacherID);
            headers.put("examID", examIds);
            headers.put("classID", classVal);
            headers.put("courseName", courseName);
            headers.put("roleCode", roleCode);
            String postURL = serverUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new HttpPostTask(postURL, "ClassUpDown", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    classUpDownResponse = result;
                    uiHandler.sendEmptyMessage(14);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Loads the exam list for the current roleCode, the first step after a role is chosen. It
     * returns at once for a locked account, and while forceReload is set it skips the cache; the
     * flag is cleared only once a request is actually sent. Failover follows
     * requestClassAdvantage, exhaustion shows code 31, and the reply arrives as message 11.
     */
    private void requestExams() {
        requestStartTime = System.currentTimeMillis();
        try {
            if (isLocked) {
                return;
            }
            // Marks that the chain reached the exam step, which stops handleNewExamResponse from
            // restarting it.
            examsRequested = true;
            String pmTitle = "TchExam/T_" + roleCode;
            String cachedData = DataCache.loadData(MainTchStudyActivity.this, teacherID, pmTitle, updateDate, "exams");
            if (!forceReload && StudyParser.isValidCache(cachedData)) {
                examsResponse = cachedData;
                handleExamsResponse();
                return;
            }
            if (retryIndex >= serverEntries.size()) {
                if (serversExhausted) {
                    loadingMask.setVisibility(View.GONE);
                    showMessage("服务器繁忙请稍后再试! code = 31");
                } else {
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                }
                return;
            }
            int index = retryIndex % serverEntries.size();
            serverUrl = serverEntries.get(index).getUrl();
            if (TextUtils.isEmpty(serverUrl)) {
                retryIndex++;
                requestExams();
                return;
            }
            if (!serverUrl.startsWith(Protocol.getPrefix())) {
                serverUrl = Protocol.getPrefix() + serverUrl;
            }
            loadingMask.setVisibility(View.VISIBLE);
            forceReload = false;
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", TokenUtil.getToken(this));
            headers.put("teacherID", teacherID);
            headers.put("roleCode", roleCode);
            String postURL = serverUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new HttpPostTask(postURL, "exams", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    examsResponse = result;
                    uiHandler.sendEmptyMessage(11);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    // 当前考试ID，若后续有同类型、同年级的考试则拼上其ID
    private String buildExamIdChain() {
        // Looks for the first later exam with the same type, subject-split flag and grade name and
        // returns "next,current"; with none, only the current ID. Example: [E9 type A, E8 type B,
        // E7 type A] with E9 selected gives "E7,E9". This chain is the exam set for the
        // class-score, top-student and student-detail requests and their cache keys.
        String examIds = examList.get(selectedExamIndex).getExamId();
        boolean subjectSplit = examList.get(selectedExamIndex).isSubjectSplit();
        String examType = examList.get(selectedExamIndex).getExamType();
        String gradeName = examList.get(selectedExamIndex).getGradeName();
        int i = selectedExamIndex;
        String nextType;
        boolean nextSplit;
        String nextGrade;
        do {
            i++;
            // The loop stops at the end of the list, or at once when the current ID itself
            // contains a comma.
            if (i >= examList.size() || examIds.contains(",")) {
                return examIds;
            }
            nextType = examList.get(i).getExamType();
            nextSplit = examList.get(i).isSubjectSplit();
            nextGrade = examList.get(i).getGradeName();
        } while (!nextType.equals(examType) || nextSplit != subjectSplit || !nextGrade.equals(gradeName));
        examIds = examList.get(i).getExamId() + "," + examIds;
        return examIds;
    }

    /**
     * Runs the role check that follows the view-order step, and also handles message 22 from
     * onResume. Unlike the other steps it checks the exhaustion limit first, prefixes with
     * R.string.current_protocol and advances retryIndex before even reading the cache, so a cached
     * reply still uses up one server slot. The cache key "TchExam/SRLT" is bypassed while
     * forceReload is set, and an empty network reply falls back to cachedRoleCheck before message
     * 21.
     */
    private void soapServer_indexAction() {
        requestStartTime = System.currentTimeMillis();
        try {
            loadingMask.setVisibility(View.VISIBLE);
            if (retryIndex >= serverEntries.size()) {
                if (serversExhausted) {
                    loadingMask.setVisibility(View.GONE);
                    showMessage("服务器繁忙请稍后再试! code = 1");
                } else {
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                }
                return;
            }
            String url;
            // With no server entries, url stays empty.
            if (serverEntries.size() > 0) {
                int index = retryIndex % serverEntries.size();
                url = serverEntries.get(index).getUrl();
                if (!url.startsWith(getString(R.string.current_protocol))) {
                    url = getString(R.string.current_protocol) + url;
                }
                serverUrl = url;
            } else {
                url = "";
            }
            if (TextUtils.isEmpty(url)) {
                soapServer_indexAction();
                return;
            }
            retryIndex++;
            String cachedData = DataCache.loadData(MainTchStudyActivity.this, teacherID, "TchExam/SRLT", updateDate, "roleCheck");
            if (!forceReload && StudyParser.isValidCache(cachedData)) {
                cachedRoleCheck = cachedData;
                roleCheckResponse = cachedData;
                handleRoleCheckResponse();
                return;
            }
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", TokenUtil.getToken(this));
            headers.put("teacherID", teacherID);
            String postURL = serverUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new HttpPostTask(postURL, "roleCheck", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    // An empty network result is replaced by a role list cached earlier in this
                    // activity, when there is one.
                    if (!TextUtils.isEmpty(result)) {
                        roleCheckResponse = result;
                    } else {
                        roleCheckResponse = cachedRoleCheck;
                    }
                    uiHandler.sendEmptyMessage(21);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Loads one page of five top students for the selected class over the buildExamIdChain exams.
     * The cache key holds class, hashed exam IDs, the page size 5 and pageIndex, so every page is
     * cached on its own. Failover follows requestClassAdvantage, exhaustion shows code 4, and the
     * reply arrives as message 16.
     */
    private void requestStudentMscore() {
        requestStartTime = System.currentTimeMillis();
        try {
            String examIds = buildExamIdChain();
            String classVal = classList.get(selectedClassPos).getClassId();
            String pmTitle = "TchExam/" + classVal + "/" + HashUtil.hash(examIds) + "/5/" + pageIndex;
            String cachedData = DataCache.loadData(MainTchStudyActivity.this, teacherID, pmTitle, updateDate, "StudentMscore");
            if (StudyParser.isValidCache(cachedData)) {
                studentMscoreResponse = cachedData;
                handleStudentMscoreResponse();
                return;
            }
            if (retryIndex >= serverEntries.size()) {
                if (serversExhausted) {
                    loadingMask.setVisibility(View.GONE);
                    showMessage("服务器繁忙请稍后再试! code = 4");
                } else {
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                }
                return;
            }
            int index = retryIndex % serverEntries.size();
            serverUrl = serverEntries.get(index).getUrl();
            if (TextUtils.isEmpty(serverUrl)) {
                retryIndex++;
                requestStudentMscore();
                return;
            }
            if (!serverUrl.startsWith(Protocol.getPrefix())) {
                serverUrl = Protocol.getPrefix() + serverUrl;
            }
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", TokenUtil.getToken(this));
            headers.put("examID", examIds);
            headers.put("classID", classVal);
            // Page number and page size go in the headers; handleStudentMscoreResponse treats
            // fewer than 5 results as the last page.
            headers.put("pageindex", pageIndex);
            headers.put("pagesize", 5);
            headers.put("keyWords", "");
            String postURL = serverUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new HttpPostTask(postURL, "StudentMscore", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    studentMscoreResponse = result;
                    uiHandler.sendEmptyMessage(16);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Loads the teacher's classes for the current exam and role. Any non-empty cached string is
     * accepted here, without the StudyParser validity check used by the other steps. Failover
     * follows requestClassAdvantage, exhaustion shows code 2, and the reply arrives as message 12.
     */
    private void requestClassInfo() {
        requestStartTime = System.currentTimeMillis();
        try {
            String examVal = examList.get(selectedExamIndex).getExamId();
            String pmTitle = "TchExam/T_" + roleCode + "/" + examVal;
            String cachedData = DataCache.loadData(MainTchStudyActivity.this, teacherID, pmTitle, updateDate, "ClassInfo");
            if (!TextUtils.isEmpty(cachedData)) {
                classInfoResponse = cachedData;
                handleClassInfoResponse();
                return;
            }
            if (retryIndex >= serverEntries.size()) {
                if (serversExhausted) {
                    loadingMask.setVisibility(View.GONE);
                    showMessage("服务器繁忙请稍后再试! code = 2");
                } else {
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                }
                return;
            }
            int index = retryIndex % serverEntries.size();
            serverUrl = serverEntries.get(index).getUrl();
            if (TextUtils.isEmpty(serverUrl)) {
                retryIndex++;
                requestClassInfo();
                return;
            }
            if (!serverUrl.startsWith(Protocol.getPrefix())) {
                serverUrl = Protocol.getPrefix() + serverUrl;
            }
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", TokenUtil.getToken(this));
            headers.put("teacherID", teacherID);
            headers.put("examID", examVal);
            headers.put("roleCode", roleCode);
            String postURL = serverUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new HttpPostTask(postURL, "ClassInfo", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    classInfoResponse = result;
                    uiHandler.sendEmptyMessage(12);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Loads score details of powerStudents[index] across the buildExamIdChain exams, keyed by
     * hashed exam IDs and student id. It refuses with code 11 until dataReady is set and records
     * selectedStudentIndex before building the key. Failover follows requestClassAdvantage with
     * exhaustion code 4, and the reply arrives as message 17.
     */
    private void requestStudentScore(int index) {
        requestStartTime = System.currentTimeMillis();
        try {
            if (!dataReady) {
                showMessage("服务器繁忙，请稍后再试！code=11");
                return;
            }
            selectedStudentIndex = index;
            String examIds = buildExamIdChain();
            String studentId = powerStudents.get(selectedStudentIndex).getStudentId();
            String pmTitle = "TchExam/" + HashUtil.hash(examIds) + "/" + studentId;
            String cachedData = DataCache.loadData(MainTchStudyActivity.this, teacherID, pmTitle, updateDate, "StudentScore");
            if (StudyParser.isValidCache(cachedData)) {
                studentScoreResponse = cachedData;
                handleStudentScoreResponse();
                return;
            }
            if (retryIndex >= serverEntries.size()) {
                if (serversExhausted) {
                    loadingMask.setVisibility(View.GONE);
                    showMessage("服务器繁忙请稍后再试! code = 4");
                } else {
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                }
                return;
            }
            int entryIndex = retryIndex % serverEntries.size();
            serverUrl = serverEntries.get(entryIndex).getUrl();
            if (TextUtils.isEmpty(serverUrl)) {
                retryIndex++;
                requestStudentScore(index);
                return;
            }
            if (!serverUrl.startsWith(Protocol.getPrefix())) {
                serverUrl = Protocol.getPrefix() + serverUrl;
            }
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", TokenUtil.getToken(this));
            headers.put("examID", examIds);
            headers.put("studentID", studentId);
            String postURL = serverUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new HttpPostTask(postURL, "StudentScore", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    studentScoreResponse = result;
                    uiHandler.sendEmptyMessage(17);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    // 教师所教科目对应的成绩列表，按科目名去重
    private List<CourseScore> buildCourseList(boolean withTotal) {
        // Keeps each course score whose name matches a course taught in some class of classList,
        // at most once per name, in courseScoreList order. Example: scores [A, B, C] with classes
        // teaching A twice and C once give [A, C]. With withTotal a "999"/"总平" entry is put first.
        List<CourseScore> courseList = new ArrayList<>();
        for (int i = 0; i < courseScoreList.size(); i++) {
            String courseName = courseScoreList.get(i).getCourseName();
            for (int j = 0; j < classList.size(); j++) {
                classList.get(j).getClassType();
                String teachCourse = classList.get(j).getCourseName();
                if (teachCourse.equals(courseName)) {
                    boolean exists = false;
                    for (int k = 0; k < courseList.size(); k++) {
                        if (courseList.get(k).getCourseName().equals(teachCourse)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        courseList.add(courseScoreList.get(i));
                        break;
                    }
                }
            }
        }
        if (withTotal) {
            CourseScore total = new CourseScore();
            total.setCourseId("999");
            total.setCourseName("总平");
            courseList.add(0, total);
        }
        return courseList;
    }

    /**
     * Loads per-course scores for the selected class over the buildExamIdChain exams, keyed by
     * role, hashed exam IDs and class. The loading overlay is hidden just before sending. Failover
     * follows requestClassAdvantage, exhaustion shows code 3, and the reply arrives as message 13.
     */
    private void requestClassScore() {
        requestStartTime = System.currentTimeMillis();
        try {
            String examIds = buildExamIdChain();
            String classVal = classList.get(selectedClassPos).getClassId();
            String pmTitle = "TchExam/T_" + roleCode + "/" + HashUtil.hash(examIds) + "/" + classVal;
            String cachedData = DataCache.loadData(MainTchStudyActivity.this, teacherID, pmTitle, updateDate, "ClassScore");
            if (StudyParser.isValidCache(cachedData)) {
                classScoreResponse = cachedData;
                handleClassScoreResponse();
                return;
            }
            if (retryIndex >= serverEntries.size()) {
                if (serversExhausted) {
                    loadingMask.setVisibility(View.GONE);
                    showMessage("服务器繁忙请稍后再试! code = 3");
                } else {
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                }
                return;
            }
            int index = retryIndex % serverEntries.size();
            serverUrl = serverEntries.get(index).getUrl();
            if (TextUtils.isEmpty(serverUrl)) {
                retryIndex++;
                requestClassScore();
                return;
            }
            if (!serverUrl.startsWith(Protocol.getPrefix())) {
                serverUrl = Protocol.getPrefix() + serverUrl;
            }
            loadingMask.setVisibility(View.GONE);
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", TokenUtil.getToken(this));
            headers.put("teacherID", teacherID);
            headers.put("classID", classVal);
            headers.put("examID", examIds);
            headers.put("roleCode", roleCode);
            String postURL = serverUrl + "/Interface/funcForMobile_T.ashx";
            requestTask = new HttpPostTask(postURL, "ClassScore", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    classScoreResponse = result;
                    uiHandler.sendEmptyMessage(13);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    // 班级科目选项，首项为总平
    private List<TeachClass> buildClassList() {
        // For role code "3" the options are every classList entry with the selected class's id;
        // for other roles, one new option per course score stored on the selected class. A
        // "999"/"总平" entry always goes first, so index 0 means the total in requestClassUpDown.
        // Example: role "4" with course scores [A, B] gives [总平, A, B].
        List<TeachClass> options = new ArrayList<>();
        if (roleCode.equals("3")) {
            String classId = classList.get(selectedClassPos).getClassId();
            for (int i = 0; i < classList.size(); i++) {
                if (classId.equals(classList.get(i).getClassId())) {
                    options.add(classList.get(i));
                }
            }
        } else {
            new ArrayList<>();
            List<CourseScore> courses = classList.get(selectedClassPos).getCourseScores();
            // Course scores are filled in by handleClassScoreResponse; before that, this branch
            // yields only the total entry.
            if (courses != null && courses.size() > 0) {
                for (int i = 0; i < courses.size(); i++) {
                    TeachClass option = new TeachClass();
                    option.setCourseId(courses.get(i).getCourseId());
                    option.setCourseName(courses.get(i).getCourseName());
                    options.add(option);
                }
            }
        }
        TeachClass total = new TeachClass();
        total.setCourseId("999");
        total.setCourseName("总平");
        options.add(0, total);
        return options;
    }

    /**
     * Reads the stored update date of the "TchExam/STNE" newExam entry; onCreate uses it as
     * updateDate and substitutes a fixed value when it is empty.
     */
    private String getNewExamCacheKey() {
        return DataCache.loadUpdateDate(MainTchStudyActivity.this, HashUtil.hash(teacherID), "TchExam/STNE", "newExam");
    }

    /**
     * Gets the server list that every step's failover walks through. If a cached list exists and
     * no fresh fetch was asked for, it is reused without a request. Otherwise the fresh fetch sets
     * serversExhausted so the next exhaustion ends in an error, restarts retryIndex, and posts
     * action 7 to the unify-login address with a random token and the user's city, area and
     * school. An empty reply keeps what was read from cache, and requestServerIp(true) runs either
     * way.
     */
    private void requestUnifyLogin() {
        try {
            requestStartTime = System.currentTimeMillis();
            // The cache read also runs when triedUnifyLogin is set, so serverIpResponse already
            // holds the cached list as a fallback for an empty network reply.
            if (!TextUtils.isEmpty(serverIpResponse = DataCache.loadData(MainTchStudyActivity.this, teacherID, "Std_U/UN", "unTime", "serverIpAction"))
                    && !triedUnifyLogin) {
                requestServerIp(false);
                return;
            }
            serversExhausted = true;
            retryIndex = 0;
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", UUID.randomUUID().toString());
            headers.put("cityCode", user.getCityCode());
            headers.put("areaCode", user.getAreaCode());
            headers.put("schoolID", user.getSchoolId());
            String baseUrl = getResources().getString(R.string.dlrz_yrjyt);
            String current_protocol = getString(R.string.current_protocol);
            // The configured base address may lack the protocol, so the current protocol string is
            // prepended when missing.
            if (!baseUrl.startsWith(current_protocol)) {
                baseUrl = current_protocol + baseUrl;
            }
            requestTask = new HttpPostTask(baseUrl + "/MobileURL/UnifyLogin.ashx", "7", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        serverIpResponse = result;
                    }
                    requestServerIp(true);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Returns true when less than 1000 ms have passed since the last accepted tap; only accepted
     * taps move tapStartTime. Example: taps at 0, 600 and 1100 ms give false, true, false, because
     * 1100 is measured from 0. The field is static, so the window is shared across instances, and
     * a difference of exactly 0 is accepted.
     */
    public static boolean isRapidTap() {
        long curTime = System.currentTimeMillis();
        long time = curTime - tapStartTime;
        if (0 < time && time < 1000) {
            return true;
        }
        tapStartTime = curTime;
        return false;
    }

    /**
     * Fetches the view-order and lock flags, which must be known before roles and exams load. A
     * valid cache entry under "STViewOrder5" is used unless forceReload is set or RefreshSettings
     * asks to skip the cache. Otherwise it posts action 5 to the address at viewOrderAddrIndex
     * with a random token. Both paths end in message 19.
     */
    private void requestViewOrder() {
        try {
            // Cleared on every call and set only on the cache path, which returns early, so an
            // empty network reply reaches the handler as empty and sends it to the next address.
            cachedViewOrder = "";
            viewOrderFromServer = false;
            boolean skipCache = RefreshSettings.shouldSkipCache(this);
            if (!forceReload && !skipCache) {
                String cachedData = DataCache.loadData(MainTchStudyActivity.this, teacherID, "TchExam/ST", updateDate, "STViewOrder5");
                if (StudyParser.isValidOrderCache(cachedData)) {
                    cachedViewOrder = cachedData;
                    viewOrderResponse = cachedData;
                    uiHandler.sendEmptyMessage(19);
                    return;
                }
            }
            JSONObject headers = new JSONObject();
            headers.put("tokenKey", UUID.randomUUID().toString());
            headers.put("userid", teacherID);
            String address = serverAddresses.get(viewOrderAddrIndex % serverAddresses.size());
            String current_protocol = getString(R.string.current_protocol);
            if (!address.startsWith(current_protocol)) {
                address = current_protocol + address;
            }
            // The address list cycles through serverAddresses, so each retry after an empty reply
            // hits a different address.
            requestTask = new HttpPostTask(address + "/MobileURL/UnifyLogin.ashx?action=5", "", headers, "", TIMEOUT);
            requestTask.setOnResultListener(new HttpPostTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        viewOrderFromServer = true;
                        viewOrderResponse = result;
                    } else {
                        viewOrderResponse = cachedViewOrder;
                    }
                    uiHandler.sendEmptyMessage(19);
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Maps each message code from a request callback or the timer to its handler on the main
     * thread: 11 to 17 are the chain steps in order, 18 stops the timer, 19 is view order, 21 role
     * check, 22 reruns the role check and 23 is the new-exam check. Returning false also lets
     * Handler.handleMessage see the message.
     */
    private boolean handleUiMessage(Message msg) {
        switch (msg.what) {
            case 11:
                handleExamsResponse();
                break;
            case 12:
                handleClassInfoResponse();
                break;
            case 13:
                handleClassScoreResponse();
                break;
            case 14:
                handleClassUpDownResponse();
                break;
            case 15:
                handleClassAdvantageResponse();
                break;
            case 16:
                handleStudentMscoreResponse();
                break;
            case 17:
                handleStudentScoreResponse();
                break;
            case 18:
                stopRefreshTimer();
                break;
            case 19:
                handleViewOrderResponse();
                break;
            case 21:
                handleRoleCheckResponse();
                break;
            case 22:
                soapServer_indexAction();
                break;
            case 23:
                handleNewExamResponse();
                break;
            default:
                break;
        }
        return false;
    }

    // 按班级类型(0/1/2)分组班级ID
    private Map<String, String> buildClassParams(String classTypes) {
        // Splits the ids in classList by class type: "0" into no_w_l_clsIds, "1" into w_clsIds and
        // "2" into l_clsIds, each comma-joined. When the current exam is not subject-split,
        // no_w_l_clsIds becomes every class id and the other two are empty. Example: a split exam
        // with c1 type 0 and c2, c3 type 1, and classTypes "0,1", gives "c1", "c2,c3" and "".
        Map<String, String> map = new HashMap<>();
        boolean empty = TextUtils.isEmpty(classTypes);
        String[] types;
        // An empty string or a single type becomes a one-element array.
        if (!empty && classTypes.contains(",")) {
            types = classTypes.split(",");
        } else {
            types = new String[]{classTypes};
        }
        String wClsIds = "";
        String noWlClsIds = "";
        String wTypeClsIds = "";
        String lClsIds = "";
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            for (int j = 0; j < classList.size(); j++) {
                if (type.equals(classList.get(j).getClassType())) {
                    if (type.equals("0")) {
                        if (noWlClsIds.length() > 0) {
                            noWlClsIds = noWlClsIds + ",";
                        }
                        noWlClsIds = noWlClsIds + classList.get(j).getClassId();
                    } else if (type.equals("1")) {
                        if (wTypeClsIds.length() > 0) {
                            wTypeClsIds = wTypeClsIds + ",";
                        }
                        wTypeClsIds = wTypeClsIds + classList.get(j).getClassId();
                    } else if (type.equals("2")) {
                        if (lClsIds.length() > 0) {
                            lClsIds = lClsIds + ",";
                        }
                        lClsIds = lClsIds + classList.get(j).getClassId();
                    }
                }
            }
        }
        String allClsIds = "";
        for (int i = 0; i < classList.size(); i++) {
            String classId = classList.get(i).getClassId();
            if (allClsIds.length() > 0) {
                allClsIds = allClsIds + ",";
            }
            allClsIds = allClsIds + classId;
        }
        // Type "1" ids are kept in a separate variable and copied to w_clsIds only for a split
        // exam.
        if (!examList.get(selectedExamIndex).isSubjectSplit()) {
            noWlClsIds = allClsIds;
            lClsIds = "";
        } else {
            wClsIds = wTypeClsIds;
        }
        map.put("no_w_l_clsIds", noWlClsIds);
        map.put("w_clsIds", wClsIds);
        map.put("l_clsIds", lClsIds);
        return map;
    }

    /**
     * Sends the user's id, name and type through AccountReporter; it runs when the locked-account
     * message is confirmed.
     */
    private void reportUserInfo() {
        try {
            AccountReporter.report(MainTchStudyActivity.this, user.getUserId(), user.getUserName(), user.getUserType());
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Opens the paper-knowledge screen for the current exam and class with a course list that
     * depends on the role. Role "3" passes the course scores named like the selected class's
     * course; other roles pass one bare entry per non-total option from buildClassList.
     * course_position is the index of the selected class's course in that list, or 0 when it is
     * absent; an empty list stops with code 13.
     */
    private void openErrorQuestion() {
        if (!dataReady) {
            showMessage("服务器繁忙，请稍后再试!code=11");
            return;
        }
        String classId = classList.get(selectedClassPos).getClassId();
        intentHolder = new Intent(this, STTotalPaperKnowledge.class);
        intentHolder.putExtra("exam_id", examList.get(selectedExamIndex).getExamId());
        intentHolder.putExtra("class_id", classId);
        intentHolder.putExtra("user_id", teacherID);
        intentHolder.putExtra("serverUrl", serverUrl);
        intentHolder.putExtra("update_date", updateDate);
        String courseName = classList.get(selectedClassPos).getCourseName();
        ArrayList<CourseScore> mScoreList = new ArrayList<>();
        int courseNum = 0;
        if (roleCode.equals("3")) {
            // 任课老师
            for (int i = 0; i < courseScoreList.size(); i++) {
                if (courseName.equals(courseScoreList.get(i).getCourseName()) && !courseName.equals("总平")) {
                    mScoreList.add(courseScoreList.get(i));
                }
            }
        } else {
            new ArrayList<>();
            List<TeachClass> options = buildClassList();
            for (int i = 0; i < options.size(); i++) {
                String cName = options.get(i).getCourseName();
                if (!cName.equals("总平")) {
                    CourseScore course = new CourseScore();
                    course.setSelected(false);
                    course.setCourseName(cName);
                    mScoreList.add(course);
                }
            }
        }

        for (int i = 0; i < mScoreList.size(); i++) {
            // The first matching name wins; with no match the position stays 0.
            if (courseName.equals(mScoreList.get(i).getCourseName())) {
                courseNum = i;
                break;
            }
        }
        if (mScoreList.size() == 0) {
            showMessage("服务器繁忙，请稍后再试!code=13");
            return;
        }
        intentHolder.putExtra("course_position", courseNum);
        intentHolder.putExtra("course_list", mScoreList);
        intentHolder.putExtra("role_id", roleCode);
        startActivity(intentHolder);
    }

    /**
     * Saves the new-exam reply under the current updateDate, which handleNewExamResponse has just
     * replaced; an empty reply is not saved.
     */
    private void cacheNewExam() {
        if (!TextUtils.isEmpty(newExamResponse)) {
            String cacheResult = DataCache.saveUpdateDate(MainTchStudyActivity.this, updateDate, teacherID, "TchExam/STNE", "newExam", newExamResponse);
            if (TextUtils.isEmpty(cacheResult) && !cacheResult.equals("CACHE_SUCCESS")) {
                cacheResult.equals("ALREADY_CACHED");
            }
        }
    }

    /**
     * Opens paper analysis for the current exam and class. An empty courseScoreList stops with
     * code 12 first. Role "4" passes the whole list; other roles pass only the scores named like
     * the selected class's course and stop with code 13 when none match.
     */
    private void openPaperAnalysis() {
        if (!dataReady) {
            showMessage("服务器繁忙，请稍后再试!code=11");
            return;
        }
        intentHolder = new Intent(this, STPaperAnalysis.class);
        intentHolder.putExtra("exam_id", examList.get(selectedExamIndex).getExamId());
        intentHolder.putExtra("class_id", classList.get(selectedClassPos).getClassId());
        intentHolder.putExtra("user_id", teacherID);
        intentHolder.putExtra("serverUrl", serverUrl);
        intentHolder.putExtra("role_id", roleCode);
        intentHolder.putExtra("update_date", updateDate);
        String courseName = classList.get(selectedClassPos).getCourseName();
        intentHolder.putExtra("t_teach_course", courseName);
        if (courseScoreList.size() == 0) {
            showMessage("服务器繁忙，请稍后再试!code=12");
            return;
        }
        if (roleCode.equals("4")) {
            // 班主任
            intentHolder.putExtra("course_list", (Serializable) courseScoreList);
        } else {
            ArrayList<CourseScore> mScoreList = new ArrayList<>();
            for (int i = 0; i < courseScoreList.size(); i++) {
                if (courseName.equals(courseScoreList.get(i).getCourseName())) {
                    mScoreList.add(courseScoreList.get(i));
                }
            }
            if (mScoreList.size() == 0) {
                showMessage("服务器繁忙，请稍后再试!code=13");
                return;
            }
            intentHolder.putExtra("course_list", mScoreList);
        }
        startActivity(intentHolder);
    }

    /**
     * Lets the user pick a class from classList. The shared dialog field holds whichever dialog
     * was shown last, so it is dismissed before a new one is built. Picking a different class
     * marks data not ready, updates both class labels and calls reloadData(false), which restarts
     * at the class-score step; picking the current class only closes the dialog.
     */
    private void showClassDialog(boolean topBool) {
        if (isLocked) {
            showLockedMessage("该帐号已锁定，请与管理员联系！");
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // The top-guide icon changes only when the class switcher can be shown, that is with more
        // than one class.
        if (classList != null && classList.size() > 1) {
            topGuideChangeClsImg.setImageResource(R.mipmap.orange_unfold_f);
        }
        totalAvgChangeImg.setImageResource(R.mipmap.orange_unfold_f);
        View mDialog = LayoutInflater.from(this).inflate(R.layout.rs_exam_dialog_layout, null);
        RecyclerView recycle = mDialog.findViewById(R.id.recyclerViewDialog);
        TextView titleTxt = mDialog.findViewById(R.id.title);
        LinearLayout llMask = mDialog.findViewById(R.id.llMask);
        LinearLayout llButton = mDialog.findViewById(R.id.llButton);
        titleTxt.setText("班级选择");
        llButton.setVisibility(View.GONE);
        llMask.setVisibility(View.VISIBLE);
        mDialog.findViewById(R.id.bottomLineView).setVisibility(View.GONE);

        TextView closeTxt = mDialog.findViewById(R.id.txtClose);
        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        classAdapter = new ClassAdapter(MainTchStudyActivity.this, classList);
        classAdapter.setOnItemClickListener(new ClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    dialog.dismiss();
                    if (selectedClassPos != position) {
                        dataReady = false;
                        loadingMask.setVisibility(View.VISIBLE);
                        selectedClassPos = position;
                        classList.get(selectedClassPos).getClassId();
                        String clsName = classList.get(selectedClassPos).getClassName();
                        totalAvgCrtName.setText(clsName);
                        totalAvgChangeImg.setImageResource(R.mipmap.orange_unfold_n);
                        if (classList != null && classList.size() > 1) {
                            topGuideClsName.setText(clsName);
                            topGuideChangeClsImg.setImageResource(R.mipmap.orange_unfold_n);
                        }
                        // 切换班级
                        reloadData(false);
                    }
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                }
            }
        });

        recycle.setLayoutManager(new LinearLayoutManager(this));
        recycle.setHasFixedSize(true);
        recycle.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycle.setAdapter(classAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mDialog);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the student score list with the buildExamIdChain IDs as currentExamId, the class list
     * and display values; it needs dataReady.
     */
    private void openStudentScoreList() {
        if (!dataReady) {
            showMessage("服务器繁忙，请稍后再试!code=11");
            return;
        }
        String lookUrL = buildExamIdChain();
        intentHolder = new Intent(this, STStudentScoreListActv.class);
        intentHolder.putExtra("currentExamId", lookUrL);
        intentHolder.putExtra("user_id", teacherID);
        intentHolder.putExtra("serverUrl", serverUrl);
        intentHolder.putExtra("fast_name", fastName);
        intentHolder.putExtra("exam_type", examList.get(selectedExamIndex).getExamType());
        intentHolder.putExtra("class_list", (Serializable) classList);
        intentHolder.putExtra("exam_name", examList.get(selectedExamIndex).getExamName());
        intentHolder.putExtra("update_date", updateDate);
        intentHolder.putExtra("student_grd_name", examList.get(selectedExamIndex).getGradeName());
        intentHolder.putExtra("is_show_order", shouldShowOrder);
        intentHolder.putExtra("server_site_name", siteName);
        startActivity(intentHolder);
    }

    /**
     * Shows roleList in a horizontal picker. A different role resets the exam, course-option and
     * course indices before selectRole restarts loading; the positive button is hidden, so the
     * dialog closes by picking, tapping outside or back.
     */
    private void showRoleDialog() {
        if (isLocked) {
            showLockedMessage("该帐号已锁定，请与管理员联系！");
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View mDialog = LayoutInflater.from(this).inflate(R.layout.rst_tip_msg_dialog, null);
        RecyclerView recycle = mDialog.findViewById(R.id.recyclerViewDialog);
        TextView titleTxt = mDialog.findViewById(R.id.title);
        titleTxt.setText("选择身份");

        Button btn = mDialog.findViewById(R.id.positiveButton);
        btn.setVisibility(View.GONE);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        roleAdapter = new RoleAdapter(MainTchStudyActivity.this, roleList);
        roleAdapter.setOnItemClickListener(new RoleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    dialog.dismiss();
                    if (selectedRoleIndex != position) {
                        selectedExamIndex = 0;
                        selectedCourseOption = 0;
                        selectedCourseIndex = 0;
                        selectedRoleIndex = position;
                        selectRole(position);
                    }
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycle.setLayoutManager(linearLayoutManager);
        recycle.setHasFixedSize(true);
        recycle.addItemDecoration(new SpaceItemDecoration(10));
        recycle.setAdapter(roleAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mDialog);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the diagnosis screen with the current exam id, the chained comparison IDs, a
     * role-dependent course list and the class groupings. Role "3" passes buildCourseList(false)
     * and stops with code 13 when it is empty; other roles pass courseScoreList and stop with code
     * 12 when it is empty.
     */
    private void openStudyDiagnosis() {
        if (!dataReady) {
            showMessage("服务器繁忙，请稍后再试!code=11");
            return;
        }
        intentHolder = new Intent(this, EducationDiacrisis.class);
        String examId = examList.get(selectedExamIndex).getExamId();
        intentHolder.putExtra("exam_id", examId);
        String examIdChain = buildExamIdChain();
        intentHolder.putExtra("compare_exam_id", examIdChain);
        intentHolder.putExtra("grade_name", examList.get(selectedExamIndex).getGradeName());
        List<CourseScore> courseList;
        courseList = buildCourseList(false);
        if (roleCode.equals("3")) {
            if (courseList.size() == 0) {
                showMessage("服务器繁忙，请稍后再试!code=13");
                return;
            }
            intentHolder.putExtra("course_list", (Serializable) courseList);
        } else {
            if (courseScoreList.size() == 0) {
                showMessage("服务器繁忙，请稍后再试!code=12");
                return;
            }
            intentHolder.putExtra("course_list", (Serializable) courseScoreList);
        }
        intentHolder.putExtra("update_date", updateDate);
        String courseName = classList.get(selectedClassPos).getCourseName();
        intentHolder.putExtra("t_teach_course", courseName);
        intentHolder.putExtra("t_teach_cls_type", classList.get(selectedClassPos).getClassType());
        intentHolder.putExtra("t_teach_class", (Serializable) classList);

        // Distinct class types such as "0,1"; for an exam that is not subject-split, "0" is sent
        // instead.
        String classVal = collectClassIds();
        Map<String, String> map = new HashMap<String, String>();
        map = buildClassParams(classVal);

        if (!examList.get(selectedExamIndex).isSubjectSplit()) {
            classVal = "0";
        }
        String no_w_l_clsIds = "";
        String w_clsIds = "";
        String l_clsIds = "";

        if (map != null) {
            no_w_l_clsIds = map.containsKey("no_w_l_clsIds") ? map.get("no_w_l_clsIds") : "";
            w_clsIds = map.containsKey("w_clsIds") ? map.get("w_clsIds") : "";
            l_clsIds = map.containsKey("l_clsIds") ? map.get("l_clsIds") : "";
        }

        // Type of the first master class, or empty when no class is marked as master.
        String mClass = "";
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).isMasterClass()) {
                mClass = classList.get(i).getClassType();
                break;
            }
        }
        intentHolder.putExtra("master_cls_type", mClass);
        intentHolder.putExtra("class_type", classVal);
        intentHolder.putExtra("no_w_l_clsIds", no_w_l_clsIds);
        intentHolder.putExtra("w_clsIds", w_clsIds);
        intentHolder.putExtra("l_clsIds", l_clsIds);
        intentHolder.putExtra("user_id", teacherID);
        intentHolder.putExtra("serverUrl", serverUrl);
        intentHolder.putExtra("role_id", roleCode);
        startActivity(intentHolder);
    }

    /**
     * Shows the exam picker with a manual refresh row. Picking a different exam shows its name,
     * with any suffix in brackets, and calls reloadData(true) to reload classes and everything
     * after them. Refresh restarts the seconds counter, bypasses caches and fetches a fresh server
     * list through requestUnifyLogin, which reruns the whole chain.
     */
    private void showExamDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        changeExamImg.setImageResource(R.mipmap.orange_unfold_f);
        View mDialog = LayoutInflater.from(this).inflate(R.layout.rs_exam_dialog_layout_b, null);
        RecyclerView recycle = mDialog.findViewById(R.id.recyclerViewDialog);
        TextView titleTxt = mDialog.findViewById(R.id.title);
        LinearLayout llRefresh = mDialog.findViewById(R.id.llRefresh);
        titleTxt.setText("考试选择");
        TextView closeTxt = mDialog.findViewById(R.id.txtClose);
        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeExamImg.setImageResource(R.mipmap.orange_unfold_n);
                dialog.dismiss();
            }
        });
        llRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh is refused until 20 seconds after the counter started, or 300 once a
                // manual refresh has happened. Example: elapsedValue 12 before any manual refresh
                // asks the user to wait 8 more seconds.
                if (!forceNewExam) {
                    if (elapsedValue < 20) {
                        showMessage("当前已自动显示最新数据，请勿重复更新。若您需手动更新，请等待" + (20 - elapsedValue) + "秒后在点击更新!");
                        return;
                    }
                } else {
                    if (elapsedValue < 300) {
                        showMessage("当前已自动显示最新数据，请勿重复更新。若您需手动更新，请等待" + (300 - elapsedValue) + "秒后在点击更新!");
                        return;
                    }
                }

                changeExamImg.setImageResource(R.mipmap.orange_unfold_n);
                dialog.dismiss();
                forceReload = true;
                forceNewExam = true;
                // Stopped first because startRefreshTimer reuses non-null objects, and a cancelled
                // Timer or an already scheduled TimerTask cannot be scheduled again.
                stopRefreshTimer();
                startRefreshTimer();
                // Makes requestUnifyLogin skip the cached server list.
                triedUnifyLogin = true;
                requestUnifyLogin();
            }
        });

        LinearLayout llMask = mDialog.findViewById(R.id.llMask);
        LinearLayout llButton = mDialog.findViewById(R.id.llButton);
        llButton.setVisibility(View.GONE);
        llMask.setVisibility(View.VISIBLE);

        examAdapter = new ExamAdapter(this, examList, selectedExamIndex);
        examAdapter.setOnItemClickListener(new ExamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    dialog.dismiss();
                    // Picking the current exam only closes the dialog.
                    if (position != selectedExamIndex) {
                        dataReady = false;
                        loadingMask.setVisibility(View.VISIBLE);
                        selectedExamIndex = position;
                        examList.get(selectedExamIndex).getExamId();
                        String examName = examList.get(selectedExamIndex).getExamName();
                        String nameSuffix = examList.get(selectedExamIndex).getNameSuffix();
                        if (!TextUtils.isEmpty(nameSuffix)) {
                            examName += "[" + nameSuffix + "]";
                        }
                        changeExamText.setText(examName);
                        changeExamImg.setImageResource(R.mipmap.orange_unfold_n);
                        selectedCourseIndex = 0;
                        // 切换考试，重新加载数据
                        reloadData(true);
                    }
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                    loadingMask.setVisibility(View.GONE);
                }
            }
        });

        recycle.setLayoutManager(new LinearLayoutManager(this));
        recycle.setHasFixedSize(true);
        recycle.setAdapter(examAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mDialog);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows a plain alert with the given text and an OK button that only closes it; it does not
     * touch the shared dialog field.
     */
    private void showMessage(String msge) {
        messageBuilder = new AlertDialog.Builder(this);
        messageBuilder.setTitle("提示");
        messageBuilder.setMessage(msge);
        messageBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        messageBuilder.show();
    }

    /**
     * Shows the help image chosen by tag in the shared dialog and sizes it to its aspect ratio
     * once it is laid out.
     */
    private void showTipImage(String tag) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.rst_tip_img_dialog, null);

        ImageView imgContent = view.findViewById(R.id.imgContent);
        TextView titleTxt = view.findViewById(R.id.title);
        titleTxt.setText("解释说明");
        int tipImage = StudyParser.getTipImage(tag);
        imgContent.setImageResource(tipImage);

        // 布局完成后按图片宽高比调整控件高度
        imgContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a non-zero width, reads only the image bounds and sets height =
                // outHeight * width / outWidth. Example: a 600x900 image in a 1080px-wide view
                // gets height 1620. The listener removes itself after this first sizing.
                int measuredWidth = imgContent.getWidth();
                if (measuredWidth > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), tipImage, options);
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    int height = (options.outHeight * measuredWidth) / options.outWidth;
                    imgContent.getLayoutParams().height = height;
                    imgContent.invalidate();
                    imgContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        Button btn = view.findViewById(R.id.positiveButton);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Alert for a locked account; confirming it reports the user through reportUserInfo.
     */
    private void showLockedMessage(String msge) {
        messageBuilder = new AlertDialog.Builder(this);
        messageBuilder.setTitle("提示");
        messageBuilder.setMessage(msge);
        messageBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportUserInfo();
            }
        });
        messageBuilder.show();
    }

    /**
     * Rebuilds courseOptions in place from buildClassList, stores the options on the selected
     * class and shows them. Picking a different option resets retryIndex and calls
     * requestClassUpDown; on success the chain continues from there to advantages and top
     * students.
     */
    private void showCourseDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        courseOptions.clear();
        new ArrayList<>();
        List<TeachClass> options = buildClassList();
        classList.get(selectedClassPos).setCourseOptions(options);
        if (options.size() > 0) {
            courseOptions.addAll(0, options);
        }
        posTrendImg.setImageResource(R.mipmap.orange_unfold_f);
        View mDialog = LayoutInflater.from(this).inflate(R.layout.rs_exam_dialog_layout, null);
        RecyclerView recycle = mDialog.findViewById(R.id.recyclerViewDialog);
        TextView titleTxt = mDialog.findViewById(R.id.title);
        LinearLayout llMask = mDialog.findViewById(R.id.llMask);
        LinearLayout llButton = mDialog.findViewById(R.id.llButton);
        titleTxt.setText("选择学科");
        llButton.setVisibility(View.GONE);
        llMask.setVisibility(View.VISIBLE);
        mDialog.findViewById(R.id.bottomLineView).setVisibility(View.GONE);

        TextView closeTxt = mDialog.findViewById(R.id.txtClose);
        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        courseAdapter = new CourseAdapter(MainTchStudyActivity.this, courseOptions);
        courseAdapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    dialog.dismiss();
                    if (selectedCourseOption != position) {
                        dataReady = false;
                        loadingMask.setVisibility(View.VISIBLE);
                        selectedCourseOption = position;
                        String name = courseOptions.get(selectedCourseOption).getCourseName();
                        posTrendNameText.setText(name);
                        posTrendImg.setImageResource(R.mipmap.orange_unfold_n);
                        retryIndex = 0;
                        requestClassUpDown();
                    }
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                }
            }
        });

        recycle.setLayoutManager(new LinearLayoutManager(this));
        recycle.setHasFixedSize(true);
        recycle.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycle.setAdapter(courseAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mDialog);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Starts counting seconds in elapsedValue from 0, with the first tick after one second and one
     * per second after that. At 300 or more the task sends message 18, which stops the timer and
     * leaves elapsedValue at its last value, so refresh stays allowed. Callers stop the timer
     * first because a non-null Timer or TimerTask is reused here.
     */
    private void startRefreshTimer() {
        elapsedValue = 0;
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    elapsedValue += 1;
                    if (elapsedValue >= 300) {
                        uiHandler.sendEmptyMessage(18);
                    }
                }
            };
        }
        if (refreshTimer != null) {
            refreshTimer.schedule(refreshTask, 1000, 1000);
        }
    }

    /**
     * Sends the new-exam tip broadcast with is_show 2 and records that state, so onResume does not
     * send it again.
     */
    private void broadcastUpToDate() {
        broadcastState = 2;
        Intent nIntent = new Intent("com.es.tip.new.exam.study");
        nIntent.putExtra("is_show", broadcastState);
        sendBroadcast(nIntent);
    }

    /**
     * Cancels and drops both the Timer and its task so the next startRefreshTimer builds new ones;
     * it does nothing when neither exists.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * Sends the same action with is_show 1 to report that newer exam data exists.
     */
    private void broadcastNewExam() {
        broadcastState = 1;
        Intent nIntent = new Intent("com.es.tip.new.exam.study");
        nIntent.putExtra("is_show", broadcastState);
        sendBroadcast(nIntent);
    }

    /**
     * Compares the server's latest update time with updateDate to decide whether to reload. An
     * equal value broadcasts up-to-date and keeps the screen; a different one becomes the new
     * updateDate, which makes old cache keys miss, is saved and is broadcast as new. When the
     * reply was missing, failed or changed and the exam step has not run since the last view-order
     * reply, the chain reruns from the view-order step with forceReload; otherwise a toast appears
     * if loading never completed.
     */
    private void handleNewExamResponse() {
        try {
            boolean statusBool = true;
            if (!TextUtils.isEmpty(newExamResponse)) {
                new ArrayList<>();
                List<ResultStatus> aList = ResponseParser.parseStatus(newExamResponse);
                // Only the first status entry is checked; a null list or a status other than
                // "true" counts as no update information.
                if (aList != null && aList.get(0).getStatus().equals("true")) {
                    JSONObject json = new JSONObject(newExamResponse);
                    if (json.has("json")) {
                        responseTime = System.currentTimeMillis();
                        Logger.log(SAG_TIME, "是否有新考试 【" + (responseTime - requestStartTime) + "】");
                        String updateTime = json.getString("json");
                        if (!TextUtils.isEmpty(updateTime)) {
                            // Any non-empty update time sets pendingRefresh, so
                            // setupPowerStudentList does not start another check.
                            pendingRefresh = true;
                            CacheState.markExamChecked(this);
                            if (updateDate.equals(updateTime)) {
                                broadcastUpToDate();
                                statusBool = false;
                            } else {
                                examsRequested = false;
                                updateDate = updateTime;
                                cacheNewExam();
                                broadcastNewExam();
                            }
                        }
                    }
                }
            }
            if (statusBool && !examsRequested) {
                retryIndex = 0;
                forceReload = true;
                // Cleared so the rerun starts without exams; onResume also treats an empty list as
                // needing a reload.
                examList.clear();
                requestViewOrder();
            } else if (!dataReady) {
                Toast.makeText(this, "未找到对应学科，请选择其他考试！", Toast.LENGTH_SHORT).show();
                loadingMask.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Stores advantage data on the selected class, fills the legend from the first entry's
     * children and draws a radar chart of their value series against the first entry's labels. On
     * success it caches the reply under the request's key and moves on to the first top-student
     * page; an empty result stops the chain with a message. Empty or failed replies advance
     * retryIndex and call requestClassAdvantage again.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void handleClassAdvantageResponse() {
        try {
            if (TextUtils.isEmpty(classAdvantageResponse)) {
                retryIndex++;
            } else {
                new ArrayList<>();
                List<ResultStatus> aList = ResponseParser.parseStatus(classAdvantageResponse);
                if (aList != null && aList.get(0).getStatus().equals("true")) {
                    new ArrayList<>();
                    String examType = examList.get(selectedExamIndex).getExamType();
                    List<RadarItem> advantages = StudyParser.parseAdvantages(classAdvantageResponse, examType);
                    if (advantages != null && advantages.size() > 0) {
                        classList.get(selectedClassPos).setAdvantages(advantages);
                        radarItems.clear();
                        // Legend items and chart data are refilled in place because radarAdapter
                        // keeps radarItems.
                        radarItems.addAll(0, advantages.get(0).getChildren());
                        radarData.clear();
                        radarData.addAll(0, advantages);
                        RecyclerView.Adapter<?> adapter = radarAdapter;
                        if (adapter == null) {
                            radarAdapter = new RadarLegendAdapter(MainTchStudyActivity.this, radarItems);
                            LinearLayoutManager legendManager = new LinearLayoutManager(MainTchStudyActivity.this);
                            legendManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            radarLegend.setLayoutManager(legendManager);
                            radarLegend.setHasFixedSize(true);
                            radarLegend.addItemDecoration(new SpaceItemDecoration(5));
                            radarLegend.setAdapter(radarAdapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // 绘制雷达图
                        radarLayout.removeAllViews();
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                        // The chart height is the shorter screen side minus 40dp. Example:
                        // 1080x2340 px at density 3 gives 1080 - 120 = 960 px.
                        int chartHeight = (int) ((float) Math.min(dm.widthPixels, dm.heightPixels)
                                - DensityUtil.dp2px(MainTchStudyActivity.this, 40.0F));
                        radarChart = new RadarChartView(MainTchStudyActivity.this);
                        radarChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chartHeight));
                        // Each child contributes one value series to the chart.
                        List<RadarItem> children = radarData.get(0).getChildren();
                        List<List<Float>> dataList = new ArrayList<>();
                        for (int i = 0; i < children.size(); i++) {
                            dataList.add(children.get(i).getValues());
                        }
                        radarChart.drawChart(MainTchStudyActivity.this, radarData.get(0).getLabels(), dataList, 1.0F, false);
                        radarLayout.addView(radarChart);
                        radarChart.setBackgroundColor(Color.WHITE);
                        responseTime = System.currentTimeMillis();
                        Logger.log(SAG_TIME, "1.7获取班级学科优势 【" + (responseTime - requestStartTime) + "】");
                        String examVal = examList.get(selectedExamIndex).getExamId();
                        String classVal = classList.get(selectedClassPos).getClassId();
                        courseScoreList.get(selectedCourseIndex).getCourseName();
                        String pmTitle = "TchExam/T_" + roleCode + "/" + examVal + "/" + classVal;
                        String saveCache = DataCache.saveExamData(MainTchStudyActivity.this, updateDate, teacherID, pmTitle, "ClassAdvantage", classAdvantageResponse);
                        if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                            saveCache.equals("ALREADY_CACHED");
                        }
                        retryIndex = 0;
                        requestStudentMscore();
                        return;
                    }
                    showMessage("无学科优势！");
                    return;
                }
                retryIndex++;
            }
            requestClassAdvantage();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Parses the exam list, selects the first exam and shows its name with any suffix in brackets,
     * so "Midterm" with suffix "B" reads "Midterm[B]". It then caches the reply and moves on to
     * the class list. examList is replaced by the parsed list rather than refilled. An empty list
     * stops with a message; empty or failed replies advance retryIndex and retry.
     */
    private void handleExamsResponse() {
        try {
            if (TextUtils.isEmpty(examsResponse)) {
                retryIndex++;
            } else {
                new ArrayList<>();
                List<ResultStatus> aList = ResponseParser.parseStatus(examsResponse);
                if (aList != null && aList.get(0).getStatus().equals("true")) {
                    if ((examList = StudyParser.parseExams(examsResponse)).size() > 0) {
                        selectedExamIndex = 0;
                        String examName = examList.get(0).getExamName();
                        String nameSuffix = examList.get(0).getNameSuffix();
                        String examText = !TextUtils.isEmpty(nameSuffix) ? examName + "[" + nameSuffix + "]" : examName;
                        changeExamText.setText(examText);
                        String pmTitle = "TchExam/T_" + roleCode;
                        String saveCache = DataCache.saveExamData(MainTchStudyActivity.this, updateDate, teacherID, pmTitle, "exams", examsResponse);
                        if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                            saveCache.equals("ALREADY_CACHED");
                        }
                        responseTime = System.currentTimeMillis();
                        Logger.log(SAG_TIME, "1.1考试信息 【" + (responseTime - requestStartTime) + "】");
                        retryIndex = 0;
                        loadingMask.setVisibility(View.GONE);
                        requestClassInfo();
                        return;
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    percentText.setText("无考试数据!");
                    showMessage("无考试数据!");
                    return;
                }
                retryIndex++;
            }
            requestExams();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Stores the trend series on the selected class and its current course option, refills
     * gradeOrderList in place and draws the grade tab first. The cache key is rebuilt exactly as
     * requestClassUpDown built it, so a later request finds the entry. An empty series list stops
     * the chain with a message; empty or failed replies advance retryIndex and retry.
     */
    private void handleClassUpDownResponse() {
        try {
            if (TextUtils.isEmpty(classUpDownResponse)) {
                retryIndex++;
            } else {
                new ArrayList<>();
                List<ResultStatus> aList = ResponseParser.parseStatus(classUpDownResponse);
                if (aList != null && aList.get(0).getStatus().equals("true")) {
                    String examID = examList.get(selectedExamIndex).getExamId();
                    new ArrayList<>();
                    List<RankTrend> trends = StudyParser.parseRankTrends(classUpDownResponse, examID);
                    if (trends.size() > 0) {
                        // The raw reply is kept on the current course option only when the class
                        // has options.
                        if (classList.get(selectedClassPos).getCourseOptions() != null
                                && classList.get(selectedClassPos).getCourseOptions().size() > 0) {
                            classList.get(selectedClassPos).getCourseOptions().get(selectedCourseOption).setUpDownJson(classUpDownResponse);
                        }
                        classList.get(selectedClassPos).setRankTrends(trends);
                        gradeOrderList.clear();
                        gradeOrderList.addAll(0, trends);
                        switchOrderTab("年级");
                        responseTime = System.currentTimeMillis();
                        Logger.log(SAG_TIME, "1.6班级位次发展趋势 【" + (responseTime - requestStartTime) + "】");
                        String courseName = "总平";
                        if (selectedCourseOption != 0) {
                            if (courseOptions != null && courseOptions.size() > 0) {
                                courseName = courseOptions.get(selectedCourseOption).getCourseName();
                            }
                        }
                        String examType = examList.get(selectedExamIndex).getExamType();
                        String classVal = classList.get(selectedClassPos).getClassId();
                        boolean subjectSplit = examList.get(selectedExamIndex).isSubjectSplit();
                        String examIds = buildExamIds(examType, examList.get(selectedExamIndex).getGradeName(), subjectSplit);
                        String pmTitle = "TchExam/T_" + roleCode + "/" + HashUtil.hash(examIds) + "/" + classVal + "/" + courseName;
                        String saveCache = DataCache.saveExamData(MainTchStudyActivity.this, updateDate, teacherID, pmTitle, "ClassUpDown", classUpDownResponse);
                        if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                            saveCache.equals("ALREADY_CACHED");
                        }
                        retryIndex = 0;
                        requestClassAdvantage();
                        return;
                    }
                    showMessage("无位次发展趋势!");
                    return;
                }
                retryIndex++;
            }
            requestClassUpDown();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Turns the role-check reply into roleList and then selects selectedRoleIndex, which starts
     * the exam step. An empty or failed reply tries the next server through
     * soapServer_indexAction, which has already advanced retryIndex; once every server is used it
     * fetches a fresh list once and then shows code 21. The change-role icon is shown only with
     * more than one role.
     */
    private void handleRoleCheckResponse() {
        try {
            if (TextUtils.isEmpty(roleCheckResponse)) {
                if (retryIndex >= serverEntries.size()) {
                    if (serversExhausted) {
                        progressBar.setVisibility(View.INVISIBLE);
                        percentText.setText("服务器繁忙，请稍后再试！code = 21");
                        showMessage("服务器繁忙，请稍后再试！code = 21");
                        return;
                    }
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                    return;
                }
                soapServer_indexAction();
                return;
            }
            new ArrayList<>();
            List<ResultStatus> aList = ResponseParser.parseStatus(roleCheckResponse);
            if (aList == null || !aList.get(0).getStatus().equals("true")) {
                if (retryIndex >= serverEntries.size()) {
                    if (serversExhausted) {
                        // The failed status text, when present, is shown with the code.
                        String message = "服务器繁忙请稍后再试 " + (aList != null ? aList.get(0).getStatus() : "") + ",code=21";
                        progressBar.setVisibility(View.INVISIBLE);
                        percentText.setText(message);
                        showMessage(message);
                        return;
                    }
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                    return;
                }
                soapServer_indexAction();
                return;
            }
            if ((roleList = StudyParser.parseRoles(roleCheckResponse)).size() > 0) {
                if (roleList.size() > 1) {
                    changeRoleImg.setVisibility(View.VISIBLE);
                } else {
                    changeRoleImg.setVisibility(View.GONE);
                }
                String saveCache = DataCache.saveUserData(MainTchStudyActivity.this, updateDate, teacherID, "TchExam/SRLT", "roleCheck", roleCheckResponse);
                if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                    saveCache.equals("ALREADY_CACHED");
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setText("无角色数据!");
                showMessage("无角色数据!");
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
        // Runs after the try block, so after a parse exception any roles loaded earlier are still
        // used, and with none code 1-2 is shown.
        List<TeacherRole> roles = roleList;
        if (roles != null && roles.size() > 0) {
            responseTime = System.currentTimeMillis();
            Logger.log(SAG_TIME, "获取身份列表 【" + (responseTime - requestStartTime) + "】");
            selectRole(selectedRoleIndex);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            percentText.setText("服务器繁忙请稍后再试! code = 1-2");
            showMessage("服务器繁忙请稍后再试! code = 1-2");
        }
    }

    /**
     * Turns the server-list reply into serverEntries and siteName and starts the loading chain. A
     * list fetched from the network is cached; then the custom server is placed first, and entry 0
     * becomes serverUrl with the protocol added. With the fixed fallback updateDate from onCreate
     * it goes straight to the new-exam check, otherwise to the view-order step. An empty reply
     * retries the fetch until addrRetryIndex reaches serverAddresses.size() - 1 (code 25); an
     * empty list fetches once more and then shows code 22.
     */
    private void requestServerIp(boolean isFromServer) {
        try {
            if (TextUtils.isEmpty(serverIpResponse)) {
                // Example: with three addresses, the third empty reply finds addrRetryIndex at 2
                // and shows code 25.
                if (addrRetryIndex >= serverAddresses.size() - 1) {
                    loadingMask.setVisibility(View.GONE);
                    showMessage("服务器繁忙，请稍后再试！code = 25");
                } else {
                    addrRetryIndex++;
                    triedUnifyLogin = true;
                    requestUnifyLogin();
                }
                return;
            }

            serverEntries = ResponseParser.parseServerEntries(serverIpResponse);
            siteName = ResponseParser.parseSiteName(serverIpResponse);
            if (serverEntries.size() > 0) {
                responseTime = System.currentTimeMillis();
                Logger.log(SAG_TIME, "请求新的服务器ip 【" + (responseTime - requestStartTime) + "】");
                if (isFromServer) {
                    String saveCache = DataCache.saveUserData(MainTchStudyActivity.this, "unTime", teacherID, "Std_U/UN", "serverIpAction", serverIpResponse);
                    if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                        saveCache.equals("ALREADY_CACHED");
                    }
                }
                loadServerConfig();
                serverUrl = serverEntries.get(0).getUrl();
                if (!TextUtils.isEmpty(serverUrl) && !serverUrl.startsWith(getString(R.string.current_protocol))) {
                    serverUrl = getString(R.string.current_protocol) + serverUrl;
                }
                // Cleared so the first top-student load after this list runs one new-exam check.
                pendingRefresh = false;
                if (updateDate.equals("fc98d71e298d45508039fe556d720cac") && !TextUtils.isEmpty(serverUrl)) {
                    requestNewExam();
                } else {
                    requestViewOrder();
                }
            } else if (!serversExhausted) {
                triedUnifyLogin = true;
                requestUnifyLogin();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setText("服务器繁忙，请稍后再试！code = 22");
                showMessage("服务器繁忙，请稍后再试！code = 22");
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Stores the parsed details on the student, updates the expanded row through
     * updateStudentDetails and caches the reply under the request's key. An empty or failed reply
     * advances retryIndex and requests the same row again through selectedStudentPos; an empty
     * detail list only shows a message.
     */
    private void handleStudentScoreResponse() {
        try {
            loadingMask.setVisibility(View.GONE);
            if (TextUtils.isEmpty(studentScoreResponse)) {
                retryIndex++;
                requestStudentScore(selectedStudentPos);
            } else {
                new ArrayList<>();
                List<ResultStatus> aList = ResponseParser.parseStatus(studentScoreResponse);
                if (aList != null && aList.get(0).getStatus().equals("true")) {
                    if ((studentDetails = StudyParser.parseScoreDetails(studentScoreResponse)).size() > 0) {
                        // The details are attached through the selected class's own student list
                        // before the row state is updated.
                        classList.get(selectedClassPos).getPowerStudents().get(selectedStudentIndex).setScoreDetails(studentDetails);
                        updateStudentDetails();
                        String examIds = buildExamIdChain();
                        String studentId = powerStudents.get(selectedStudentIndex).getStudentId();
                        String pmTitle = "TchExam/" + HashUtil.hash(examIds) + "/" + studentId;
                        String saveCache = DataCache.saveExamData(MainTchStudyActivity.this, updateDate, teacherID, pmTitle, "StudentScore", studentScoreResponse);
                        if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                            saveCache.equals("ALREADY_CACHED");
                        }
                    } else {
                        showMessage("没有潜力优生详细信息!");
                    }
                } else {
                    retryIndex++;
                    requestStudentScore(selectedStudentPos);
                }
            }
            responseTime = System.currentTimeMillis();
            Logger.log(SAG_TIME, "1.5潜力学生详细信息 【" + (responseTime - requestStartTime) + "】");
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Ends the main chain: it records the current server with ServerConfig and sets dataReady
     * before reading the reply, so the screen unlocks even when this page fails. A page of fewer
     * than five students marks the class fully loaded, which stops the scroll listener from asking
     * for more. Example: pages of 5, 5 and 2 give 12 students and the third page ends loading.
     * Successful pages are appended, cached per page and shown through setupPowerStudentList.
     */
    private void handleStudentMscoreResponse() {
        try {
            ServerConfig.saveCurrentServer(this, serverUrl, siteName);
            dataReady = true;
            powerStudentStsText.setText("向上滑动加载更多");
            loadingMask.setVisibility(View.GONE);
            if (TextUtils.isEmpty(studentMscoreResponse)) {
                retryIndex++;
            } else {
                new ArrayList<>();
                List<ResultStatus> aList = ResponseParser.parseStatus(studentMscoreResponse);
                if (aList != null && aList.get(0).getStatus().equals("true")) {
                    new ArrayList<>();
                    List<PowerStudent> students = StudyParser.parsePowerStudents(studentMscoreResponse);
                    if (students.size() > 0) {
                        // The current exam is flagged as having its top students loaded.
                        examList.get(selectedExamIndex).setPowerStudentsLoaded(true);
                        if (students.size() < 5) {
                            powerStudentStsText.setText("已加载完所有潜力优生");
                            classList.get(selectedClassPos).setAllLoaded(true);
                        }
                        // Pages are appended. reloadData and selectRole clear powerStudents whenever
                        // the exam, class or role changes.
                        powerStudents.addAll(students);
                        classList.get(selectedClassPos).setPowerStudents(powerStudents);
                        String examIds = buildExamIdChain();
                        String pmTitle = "TchExam/" + classList.get(selectedClassPos).getClassId() + "/" + HashUtil.hash(examIds) + "/5/" + pageIndex;
                        String saveCache = DataCache.saveExamData(MainTchStudyActivity.this, updateDate, teacherID, pmTitle, "StudentMscore", studentMscoreResponse);
                        if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                            saveCache.equals("ALREADY_CACHED");
                        }
                        setupPowerStudentList();
                        return;
                    }
                    showMessage("无潜力优生!");
                    return;
                }
                // A failed page after earlier pages is read as the end of the list rather than
                // retried.
                List<PowerStudent> loaded = powerStudents;
                if (loaded != null && loaded.size() > 0) {
                    powerStudentStsText.setText("已加载完所有潜力优生");
                    classList.get(selectedClassPos).setAllLoaded(true);
                    Toast.makeText(this, "已加载完所有潜力优生", Toast.LENGTH_SHORT).show();
                    return;
                }
                retryIndex++;
            }
            requestStudentMscore();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Refills classList in place, selects the first master class or else the first class, shows
     * the class switcher only with more than one class, stores course options on the selected
     * class, caches the reply and moves on to class scores. An empty class list stops the chain
     * with a message; empty or failed replies advance retryIndex and retry.
     */
    private void handleClassInfoResponse() {
        try {
            if (TextUtils.isEmpty(classInfoResponse)) {
                retryIndex++;
            } else {
                new ArrayList<>();
                List<ResultStatus> aList = ResponseParser.parseStatus(classInfoResponse);
                if (aList != null && aList.get(0).getStatus().equals("true")) {
                    new ArrayList<>();
                    List<TeachClass> classes = StudyParser.parseClasses(classInfoResponse);
                    examList.get(selectedExamIndex).setClassList(classes);
                    classList.clear();
                    classList.addAll(0, classes);
                    List<TeachClass> loaded = classList;
                    if (loaded != null && loaded.size() > 0) {
                        // Selects the first master class if there is one. Otherwise
                        // the first class is selected.
                        selectedClassPos = 0;
                        for (int i = 0; i < classList.size(); i++) {
                            if (classList.get(i).isMasterClass()) {
                                selectedClassPos = i;
                                break;
                            }
                        }
                        if (classList.size() > 1) {
                            topGuideClassLayout.setVisibility(View.VISIBLE);
                            totalAvgCrtName.setText(classList.get(selectedClassPos).getClassName());
                            topGuideClsName.setText(classList.get(selectedClassPos).getClassName());
                        } else {
                            topGuideClassLayout.setVisibility(View.GONE);
                        }
                        new ArrayList<>();
                        // Built after selectedClassPos is final, since the options come from the
                        // selected class.
                        List<TeachClass> options = buildClassList();
                        classList.get(selectedClassPos).setCourseOptions(options);
                        responseTime = System.currentTimeMillis();
                        Logger.log(SAG_TIME, "1.2教师所教班级 【" + (responseTime - requestStartTime) + "】");
                        String examVal = examList.get(selectedExamIndex).getExamId();
                        String pmTitle = "TchExam/T_" + roleCode + "/" + examVal;
                        String saveCache = DataCache.saveExamData(MainTchStudyActivity.this, updateDate, teacherID, pmTitle, "ClassInfo", classInfoResponse);
                        if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                            saveCache.equals("ALREADY_CACHED");
                        }
                        retryIndex = 0;
                        requestClassScore();
                        return;
                    }
                    showMessage("无教师所教班级!");
                    return;
                }
                retryIndex++;
            }
            requestClassInfo();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Splits the "999" total row off the parsed scores into overallScore, refills courseScoreList
     * in place and renders both through bindScoreView. Rendering comes before the empty check, so
     * a reply holding only the total still fills the summary, and without a "999" row overallScore
     * keeps its previous value. Non-empty course scores are cached and the chain moves on to rank
     * trends.
     */
    private void handleClassScoreResponse() {
        try {
            if (TextUtils.isEmpty(classScoreResponse)) {
                retryIndex++;
            } else {
                new ArrayList<>();
                List<ResultStatus> aList = ResponseParser.parseStatus(classScoreResponse);
                if (aList != null && aList.get(0).getStatus().equals("true")) {
                    new ArrayList<>();
                    List<CourseScore> mScoreList = StudyParser.parseClassScores(classScoreResponse);
                    // 取出总评成绩
                    for (int i = 0; i < mScoreList.size(); i++) {
                        if (mScoreList.get(i).getCourseId().equals("999")) {
                            overallScore = new CourseScore();
                            overallScore = mScoreList.get(i);
                            classList.get(selectedClassPos).setTotalScore(overallScore);
                            // The break right after the removal keeps the loop from reading
                            // shifted indices.
                            mScoreList.remove(i);
                            break;
                        }
                    }
                    classList.get(selectedClassPos).setCourseScores(mScoreList);
                    courseScoreList.clear();
                    courseScoreList.addAll(0, mScoreList);
                    bindScoreView();
                    if (courseScoreList != null && courseScoreList.size() > 0) {
                        responseTime = System.currentTimeMillis();
                        Logger.log(SAG_TIME, "1.3所教班级考试成绩信息 【" + (responseTime - requestStartTime) + "】");
                        String examIds = buildExamIdChain();
                        String classVal = classList.get(selectedClassPos).getClassId();
                        String pmTitle = "TchExam/T_" + roleCode + "/" + HashUtil.hash(examIds) + "/" + classVal;
                        String saveCache = DataCache.saveExamData(MainTchStudyActivity.this, updateDate, teacherID, pmTitle, "ClassScore", classScoreResponse);
                        if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                            saveCache.equals("ALREADY_CACHED");
                        }
                        retryIndex = 0;
                        requestClassUpDown();
                        return;
                    }
                    showMessage("无教师所教班级科目成绩!");
                    return;
                }
                retryIndex++;
            }
            requestClassScore();
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }

    /**
     * Applies the view-order reply: isLook "true" locks the account and status "false" turns rank
     * display on; anything else leaves both off. Only replies fetched in this round are cached and
     * marked as loaded. An empty reply moves to the next entry of serverAddresses while any
     * remain. Unless the account is locked, it then clears examsRequested and starts the role
     * check from the first server entry, or fetches a fresh server list when there are no entries.
     */
    private void handleViewOrderResponse() {
        try {
            shouldShowOrder = false;
            isLocked = false;
            if (!TextUtils.isEmpty(viewOrderResponse)) {
                JSONObject json = new JSONObject(viewOrderResponse);
                json.has("message");
                if (json.has("isLook")) {
                    String isLook = json.getString("isLook");
                    if (!TextUtils.isEmpty(isLook) && isLook.equals("true")) {
                        isLocked = true;
                    }
                }
                if (json.has("status")) {
                    if (viewOrderFromServer) {
                        CacheState.markOrderLoaded(this);
                    }
                    String status = json.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("false")) {
                        shouldShowOrder = true;
                    } else {
                        shouldShowOrder = false;
                    }
                    if (viewOrderFromServer) {
                        String saveCache = DataCache.saveUserData(MainTchStudyActivity.this, updateDate, teacherID, "TchExam/ST", "STViewOrder5", viewOrderResponse);
                        if (TextUtils.isEmpty(saveCache) && !saveCache.equals("CACHE_SUCCESS")) {
                            saveCache.equals("ALREADY_CACHED");
                        }
                    }
                }
            } else if (viewOrderAddrIndex < serverAddresses.size() - 1) {
                // Each empty reply advances one address until the last one has been tried.
                viewOrderAddrIndex++;
                requestViewOrder();
                return;
            }
            if (isLocked) {
                showLockedMessage("该帐号已锁定，请与管理员联系！");
                return;
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
        // Also reached after a JSON parse exception, which leaves ordering and lock off.
        examsRequested = false;
        if (serverEntries.size() > 0) {
            String url = serverEntries.get(0).getUrl();
            // serverUrl changes only when the first entry lacks the prefix; otherwise it keeps its
            // current value.
            if (!TextUtils.isEmpty(url) && !url.startsWith(Protocol.getPrefix())) {
                serverUrl = Protocol.getPrefix() + url;
            }
            soapServer_indexAction();
        } else {
            triedUnifyLogin = true;
            requestUnifyLogin();
        }
    }

    // 1秒内的重复按下事件直接拦截
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallows an ACTION_DOWN that falls inside the isRapidTap window; other actions pass
        // through, and returning true marks the down as handled without any view seeing it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isRapidTap()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Each of the four feature entries has a layout and an icon sharing one case; a locked
        // account gets the locked message instead. The back-to-top icon scrolls the page to the
        // top.
        switch (view.getId()) {
            case R.id.llStudyDiagnosis:
            case R.id.imgStudyZdS: {
                if (isLocked) {
                    showLockedMessage("该帐号已锁定，请与管理员联系！");
                } else {
                    openStudyDiagnosis();
                }
                break;
            }
            case R.id.llPaperAnalysis:
            case R.id.imgPaperFxS: {
                if (isLocked) {
                    showLockedMessage("该帐号已锁定，请与管理员联系！");
                } else {
                    openPaperAnalysis();
                }
                break;
            }
            case R.id.llErrorQuestion:
            case R.id.imgErrQtS: {
                if (isLocked) {
                    showLockedMessage("该帐号已锁定，请与管理员联系！");
                } else {
                    openErrorQuestion();
                }
                break;
            }
            case R.id.llPushQuestion:
            case R.id.imgPushQtS: {
                if (isLocked) {
                    showLockedMessage("该帐号已锁定，请与管理员联系！");
                } else {
                    openStudentScoreList();
                }
                break;
            }
            case R.id.imgBackTopS: {
                mainScrollView.scrollTo(0, 0);
                break;
            }
        }
    }

    /**
     * Binds the views, sets every list and index to its empty start state, wires the scroll,
     * paging and click listeners, then starts the seconds counter and the first server-list
     * request. serverAddresses comes from ServerConfig and drives the view-order request.
     * updateDate is read from storage with a fixed fallback when absent, and that fallback is what
     * sends requestServerIp to the new-exam check.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tch_study);
        firstResume = true;
        changeRoleImg = findViewById(R.id.imgChangeRole);
        payStatusLayout = findViewById(R.id.llPayStatus);
        personMemoImg = findViewById(R.id.imgPersonMemo);
        nameText = findViewById(R.id.txtName);
        compReportLayout = findViewById(R.id.llCompReport);
        titleLayout = findViewById(R.id.rlTitle);
        topGuideLayout = findViewById(R.id.llTopGuide);
        topGuideClassLayout = findViewById(R.id.llTopGuideClass);
        topGuideClsName = findViewById(R.id.txtTopGuideClsName);
        topGuideChangeClsImg = findViewById(R.id.imgTopGuideChangeCls);
        studyDiagnosisImg = findViewById(R.id.imgStudyZdS);
        paperAnalysisImg = findViewById(R.id.imgPaperFxS);
        errorQuestionImg = findViewById(R.id.imgErrQtS);
        pushQuestionImg = findViewById(R.id.imgPushQtS);
        backTopImg = findViewById(R.id.imgBackTopS);
        topGuideClassLayout.setVisibility(View.GONE);
        topGuideClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (classList != null && classList.size() > 0 && dataReady) {
                    showClassDialog(true);
                }
            }
        });
        mainScrollView = findViewById(R.id.scrollView);
        scrollSubView = findViewById(R.id.llScrollSubView);
        changeExamLayout = findViewById(R.id.llChange);
        changeExamText = findViewById(R.id.txtChange);
        changeExamImg = findViewById(R.id.imgChange);
        studyDiagnosisLayout = findViewById(R.id.llStudyDiagnosis);
        paperAnalysisLayout = findViewById(R.id.llPaperAnalysis);
        errorQuestionLayout = findViewById(R.id.llErrorQuestion);
        pushQuestionLayout = findViewById(R.id.llPushQuestion);
        totalAvgLayout = findViewById(R.id.llTotalAvgClsList);
        totalAvgCrtName = findViewById(R.id.txtTotalAvgCrtName);
        totalAvgChangeImg = findViewById(R.id.imgTotalAvgChangeCls);
        avgScoreText = findViewById(R.id.txtAvgScore);
        fullScoreText = findViewById(R.id.txtFullScore);
        highLowScoreText = findViewById(R.id.txtHighLowScore);
        countGradeOrderText = findViewById(R.id.txtCountGradeOrder);
        scoreRecycler = findViewById(R.id.recyclerScore);
        positionTrendLayout = findViewById(R.id.llPositionTrend);
        posTrendNameText = findViewById(R.id.txtPosTrendName);
        posTrendImg = findViewById(R.id.imgPosTrend);
        orderTrendLayout = findViewById(R.id.llOrderTrend);
        gradeOrderBtn = findViewById(R.id.btnGradeOrder);
        unitOrderBtn = findViewById(R.id.btnUnitOrder);
        radarLayout = findViewById(R.id.rlRadar);
        radarLegend = findViewById(R.id.radarLegend);
        addCmpTrendText = findViewById(R.id.txtAddCmpTrend);
        radarCmpText = findViewById(R.id.txtRadarCmp);
        powerStudentLayout = findViewById(R.id.llPowerStudent);
        powerStudentClsText = findViewById(R.id.txtPowerStudentCls);
        powerStudentImg = findViewById(R.id.imgPowerStudent);
        powerStudentRecycler = findViewById(R.id.recyclerPowerStudent);
        powerStudentStsText = findViewById(R.id.txtPowerStudentSts);
        loadingMask = findViewById(R.id.layoutMash);
        testIpText = findViewById(R.id.txtTestIp);
        progressBar = findViewById(R.id.progressBar1);
        percentText = findViewById(R.id.txtPercent);
        user = new UserInfo(this);
        teacherID = user.getUserId();
        retryIndex = 0;
        changeRoleImg.setVisibility(View.GONE);
        powerStudentLayout.setVisibility(View.GONE);
        powerStudentClsText.setVisibility(View.GONE);
        addCmpTrendText.setVisibility(View.GONE);
        radarCmpText.setVisibility(View.GONE);
        roleList = new ArrayList<>();
        selectedRoleIndex = 0;
        selectedExamIndex = 0;
        examList = new ArrayList<>();
        selectedClassPos = 0;
        classList = new ArrayList<>();
        selectedCourseIndex = 0;
        courseScoreList = new ArrayList<>();
        gradeOrderList = new ArrayList<>();
        radarData = new ArrayList<>();
        radarItems = new ArrayList<>();
        courseOptions = new ArrayList<>();
        serverEntries = new ArrayList<>();
        addrRetryIndex = 0;
        viewOrderAddrIndex = 0;
        String urmsConfig = ServerConfig.getUrmsConfig(this);
        serverAddresses = new ArrayList<>();
        serverAddresses = ServerConfig.parseUrmsAddresses(urmsConfig, this);
        pageIndex = 1;
        selectedStudentIndex = 0;
        lastSelectedStudent = -1;
        selectedStudentPos = 0;
        powerStudents = new ArrayList<>();
        studentDetails = new ArrayList<>();
        powerStudentRecycler.setNestedScrollingEnabled(false);
        radarLegend.setNestedScrollingEnabled(false);
        scoreRecycler.setNestedScrollingEnabled(false);
        // Keeps up to 200 offscreen student rows instead of rebinding them as pages accumulate.
        powerStudentRecycler.setItemViewCacheSize(200);
        RecyclerView.RecycledViewPool sharedRecycledViewPool = new RecyclerView.RecycledViewPool();
        powerStudentRecycler.setRecycledViewPool(sharedRecycledViewPool);
        mainScrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldL, int oldT) {
                try {
                    // Past 210dp of scroll the title bar gives way to the compact top guide, and
                    // below that the title comes back.
                    if (t > DensityUtil.dp2px(MainTchStudyActivity.this, 210.0F)) {
                        if (titleLayout.isShown()) {
                            titleLayout.setVisibility(View.GONE);
                        }
                        if (!topGuideLayout.isShown()) {
                            topGuideLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!titleLayout.isShown()) {
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                        if (topGuideLayout.isShown()) {
                            topGuideLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                }
            }
        });
        // 滑动到底部时加载下一页潜力优生
        mainScrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    // Loads the next page when a touch is released with the bottom of the content
                    // in view. Example: content 3000px, view 1800px and scrollY 1200 give 3000 <=
                    // 3000, so page pageIndex + 1 is requested. dataReady and the class's
                    // all-loaded flag stop further pages.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            && mainScrollView.getChildAt(0).getMeasuredHeight() <= mainScrollView.getScrollY() + mainScrollView.getHeight()
                            && dataReady
                            && !classList.get(selectedClassPos).isAllLoaded()) {
                        powerStudentStsText.setText("数据加载中,请稍等...");
                        pageIndex = pageIndex + 1;
                        requestStudentMscore();
                    }
                } catch (Exception e) {
                    Logger.log("", e.getLocalizedMessage());
                }
                return false;
            }
        });

        changeExamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (examList != null && examList.size() > 0) {
                    showExamDialog();
                }
            }
        });
        totalAvgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classList != null && classList.size() > 0 && dataReady) {
                    showClassDialog(false);
                }
            }
        });
        gradeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataReady) {
                    switchOrderTab("年级");
                }
            }
        });
        unitOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataReady) {
                    switchOrderTab("统考");
                }
            }
        });
        positionTrendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataReady) {
                    showCourseDialog();
                }
            }
        });
        studyDiagnosisLayout.setOnClickListener(this);
        paperAnalysisLayout.setOnClickListener(this);
        errorQuestionLayout.setOnClickListener(this);
        pushQuestionLayout.setOnClickListener(this);
        studyDiagnosisImg.setOnClickListener(this);
        paperAnalysisImg.setOnClickListener(this);
        errorQuestionImg.setOnClickListener(this);
        pushQuestionImg.setOnClickListener(this);
        backTopImg.setOnClickListener(this);
        tipTotalScoreImg = findViewById(R.id.imgTipTotalScore);
        tipPowerStudentImg = findViewById(R.id.imgTipPowerStudent);
        tipTotalScoreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipImage("a");
            }
        });
        tipPowerStudentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipImage("b");
            }
        });
        payStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role picker opens only with more than one role and once loading has
                // completed.
                if (roleList.size() > 1 && dataReady) {
                    showRoleDialog();
                }
            }
        });
        serversExhausted = false;
        // Cache version for the session until the new-exam check replaces it.
        updateDate = getNewExamCacheKey();
        if (TextUtils.isEmpty(updateDate)) {
            updateDate = "fc98d71e298d45508039fe556d720cac";
        }
        // Stopped first so startRefreshTimer creates a fresh Timer and task.
        stopRefreshTimer();
        startRefreshTimer();
        loadingMask.setVisibility(View.VISIBLE);
        requestUnifyLogin();
    }

    /**
     * Cancels the last request task only while it is still running, then stops the seconds
     * counter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭请求
        AsyncTask<?, ?, ?> task = requestTask;
        if (task != null && !task.isCancelled() && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestTask.cancel(true);
            requestTask = null;
        }
        stopRefreshTimer();
    }

    /**
     * Rechecks the custom server each time the screen returns. It broadcasts up-to-date when that
     * was not the last state sent and exams are loaded. Every custom-flagged entry is dropped, and
     * the configured server is put back first only if its host differs from lastServerUrl. On any
     * resume but the first, a change or an empty exam list restarts the role check (message 22)
     * from the first entry with forceReload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (broadcastState != 2 && examList.size() > 0) {
                broadcastUpToDate();
            }

            String newServerUrl;
            boolean urlChanged;
            String urmsConfig = ServerConfig.getCustomServer(this);
            if (!TextUtils.isEmpty(urmsConfig)) {
                JSONObject json = new JSONObject(urmsConfig);
                newServerUrl = json.getString("ServiceUrl");
                json.getString("NodeName");
                newServerUrl = newServerUrl.trim().replace("http://", "").replace("https://", "");
                urlChanged = lastServerUrl == null || !newServerUrl.equals(lastServerUrl.replace("http://", "").replace("https://", ""));
            } else {
                newServerUrl = "";
                urlChanged = false;
            }

            boolean entriesChanged = false;
            // Walks backwards so removing an entry does not skip the one after it.
            for (int p = serverEntries.size() - 1; p >= 0; p--) {
                String customFlag = serverEntries.get(p).getCustomFlag();
                if (!TextUtils.isEmpty(customFlag) && customFlag.equals("true")) {
                    serverEntries.remove(p);
                    entriesChanged = true;
                }
            }

            if (urlChanged) {
                ServerEntry item = new ServerEntry();
                item.setUrl(newServerUrl);
                item.setCustomFlag("true");
                serverEntries.add(0, item);
            }

            // Example: after the custom server is removed from settings, its entry is dropped,
            // entriesChanged is true and the chain reruns.
            if (!firstResume && (entriesChanged || urlChanged || examList.size() == 0)) {
                if (serverEntries.size() > 0) {
                    serverUrl = serverEntries.get(0).getUrl();
                }
                retryIndex = 0;
                forceReload = true;
                uiHandler.sendEmptyMessage(22);
            }

            if (firstResume) {
                firstResume = false;
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
        }
    }
}
