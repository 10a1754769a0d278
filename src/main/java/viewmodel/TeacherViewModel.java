/*
 * Holds the state of the teacher score-analysis home page as one MutableLiveData per value plus
 * one plain course list, which the ViewModel keeps across configuration changes of the page that
 * owns it. Every getter returns the holder itself, so any caller can both observe and write it. No
 * method here checks or links the values, so the code that sets them must keep an index inside the
 * list it is read against and reset it when that list changes.
 */
package viewmodel;

import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.entity.study.ExamsEntity;
import com.es.es_edu.entity.study.ServerNewIp;
import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师成绩分析首页的状态：服务器列表与当前地址、身份、考试、班级的列表与选中位置，
 * 分页与加载状态，以及页面观察的提示文字。每项初始为空列表、0、false 或空串
 * （firstLoad 为 true，pageNumber 为 1，selectedRoleIndex 为 -1，加载层隐藏）。
 */
public class TeacherViewModel extends ViewModel {

    /**
     * Every holder is built with a start value, so an observer that attaches before any write
     * still gets that value delivered at once.
     */
    private final MutableLiveData<Boolean> accountLocked = new MutableLiveData<>(false);
    private final MutableLiveData<String> appKey = new MutableLiveData<>("");
    private final MutableLiveData<Boolean> canLoadMore = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> classIndex = new MutableLiveData<>(0);
    private final MutableLiveData<String> classInfoTrigger = new MutableLiveData<>("");
    /**
     * Each list holder starts with its own empty ArrayList. Adding to or clearing that list in
     * place notifies no observer; only setting a list through the holder does.
     */
    private final MutableLiveData<List<TSClassScoreRateEntity>> classList = new MutableLiveData<>(new ArrayList<TSClassScoreRateEntity>());
    private final MutableLiveData<String> currentUrl = new MutableLiveData<>("");
    private final MutableLiveData<Integer> debugValue = new MutableLiveData<>(0);
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>("");
    private final MutableLiveData<Integer> examIndex = new MutableLiveData<>(0);
    private final MutableLiveData<List<ExamsEntity>> examList = new MutableLiveData<>(new ArrayList<ExamsEntity>());
    private final MutableLiveData<Boolean> examLoading = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> examSelectMode = new MutableLiveData<>(0);
    private final MutableLiveData<String> explainText = new MutableLiveData<>("");
    /**
     * This is the only Boolean holder here that starts true; all the others start false.
     */
    private final MutableLiveData<Boolean> firstLoad = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> forceRefresh = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> hasViewOrder = new MutableLiveData<>(false);
    private final MutableLiveData<String> headerText = new MutableLiveData<>("");
    /**
     * 0 is never a valid resource id, so a reader should not load an image from it before a real
     * id is set.
     */
    private final MutableLiveData<Integer> imageRes = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> ipRequesting = new MutableLiveData<>(false);
    private final MutableLiveData<String> lastServerUrl = new MutableLiveData<>("");
    private final MutableLiveData<Integer> loadMode = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<String> loadingText = new MutableLiveData<>("");
    /**
     * Holds a View visibility constant rather than a flag; GONE means a view bound to it starts
     * hidden and takes no layout space.
     */
    private final MutableLiveData<Integer> loadingVisibility = new MutableLiveData<>(View.GONE);
    private final MutableLiveData<String> lockedMessage = new MutableLiveData<>("");
    private final MutableLiveData<Boolean> orderAllowed = new MutableLiveData<>(false);
    /**
     * Page numbering starts at 1, unlike the other counters, which start at 0.
     */
    private final MutableLiveData<Integer> pageNumber = new MutableLiveData<>(1);
    private final MutableLiveData<List<TSClassScoreRateEntity>> pendingClasses = new MutableLiveData<>(new ArrayList<TSClassScoreRateEntity>());
    private final MutableLiveData<Integer> pendingLoad = new MutableLiveData<>(0);
    private final MutableLiveData<String> refreshKey = new MutableLiveData<>("");
    private final MutableLiveData<Integer> refreshMode = new MutableLiveData<>(0);
    private final MutableLiveData<String> retryLogin = new MutableLiveData<>("");
    private final MutableLiveData<String> roleCode = new MutableLiveData<>("");
    private final MutableLiveData<Integer> roleIndex = new MutableLiveData<>(0);
    private final MutableLiveData<List<Test_Entity>> roles = new MutableLiveData<>(new ArrayList<Test_Entity>());
    private final MutableLiveData<Integer> roundIndex = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> selectedClass = new MutableLiveData<>(0);
    /**
     * -1 is outside every list's index range, so it matches no entry before a first choice, and
     * readers must test for it before indexing a list with it.
     */
    private final MutableLiveData<Integer> selectedRoleIndex = new MutableLiveData<>(-1);
    private final MutableLiveData<Boolean> serverBusy = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> serverIndex = new MutableLiveData<>(0);
    private final MutableLiveData<List<ServerNewIp>> serverList = new MutableLiveData<>(new ArrayList<ServerNewIp>());
    private final MutableLiveData<String> serverNotice = new MutableLiveData<>("");
    private final MutableLiveData<Boolean> showAll = new MutableLiveData<>(false);
    private final MutableLiveData<String> teacherId = new MutableLiveData<>("");
    private final MutableLiveData<Integer> tipState = new MutableLiveData<>(0);
    private final MutableLiveData<String> titleText = new MutableLiveData<>("");
    private final MutableLiveData<Integer> unifyIndex = new MutableLiveData<>(0);
    private final MutableLiveData<List<String>> unifyUrls = new MutableLiveData<>(new ArrayList<String>());
    private final MutableLiveData<Boolean> useFallback = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> viewOrderIndex = new MutableLiveData<>(0);
    /**
     * A plain final list, not LiveData: it is never replaced, and changes to it reach no observer,
     * so readers see them only when they next read it.
     */
    private final List<TSClassScoreRateEntity> teachCourses = new ArrayList<>();

    /**
     * setValue must be called on the main thread, while postValue may be called from any thread
     * and delivers later; when several posts come before delivery, only the last one is seen.
     */
    public MutableLiveData<Boolean> getAccountLocked() {
        return accountLocked;
    }

    public MutableLiveData<String> getAppKey() {
        return appKey;
    }

    public MutableLiveData<Boolean> getCanLoadMore() {
        return canLoadMore;
    }

    /**
     * Returns an Integer, and unboxing a read value fails if some caller has set null.
     */
    public MutableLiveData<Integer> getClassIndex() {
        return classIndex;
    }

    public MutableLiveData<String> getClassInfoTrigger() {
        return classInfoTrigger;
    }

    /**
     * After changing the returned list in place, set it again through the holder so that observers
     * run.
     */
    public MutableLiveData<List<TSClassScoreRateEntity>> getClassList() {
        return classList;
    }

    public MutableLiveData<String> getCurrentUrl() {
        return currentUrl;
    }

    public MutableLiveData<Integer> getDebugValue() {
        return debugValue;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<Integer> getExamIndex() {
        return examIndex;
    }

    public MutableLiveData<List<ExamsEntity>> getExamList() {
        return examList;
    }

    public MutableLiveData<Boolean> getExamLoading() {
        return examLoading;
    }

    public MutableLiveData<Integer> getExamSelectMode() {
        return examSelectMode;
    }

    public MutableLiveData<String> getExplainText() {
        return explainText;
    }

    /**
     * Nothing in this model clears it, so any change after the first load has to come from a
     * caller.
     */
    public MutableLiveData<Boolean> getFirstLoad() {
        return firstLoad;
    }

    public MutableLiveData<Boolean> getForceRefresh() {
        return forceRefresh;
    }

    public MutableLiveData<Boolean> getHasViewOrder() {
        return hasViewOrder;
    }

    public MutableLiveData<String> getHeaderText() {
        return headerText;
    }

    public MutableLiveData<Integer> getImageRes() {
        return imageRes;
    }

    public MutableLiveData<Boolean> getIpRequesting() {
        return ipRequesting;
    }

    public MutableLiveData<String> getLastServerUrl() {
        return lastServerUrl;
    }

    public MutableLiveData<Integer> getLoadMode() {
        return loadMode;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<String> getLoadingText() {
        return loadingText;
    }

    public MutableLiveData<Integer> getLoadingVisibility() {
        return loadingVisibility;
    }

    public MutableLiveData<String> getLockedMessage() {
        return lockedMessage;
    }

    public MutableLiveData<Boolean> getOrderAllowed() {
        return orderAllowed;
    }

    public MutableLiveData<Integer> getPageNumber() {
        return pageNumber;
    }

    public MutableLiveData<List<TSClassScoreRateEntity>> getPendingClasses() {
        return pendingClasses;
    }

    public MutableLiveData<Integer> getPendingLoad() {
        return pendingLoad;
    }

    public MutableLiveData<String> getRefreshKey() {
        return refreshKey;
    }

    public MutableLiveData<Integer> getRefreshMode() {
        return refreshMode;
    }

    public MutableLiveData<String> getRetryLogin() {
        return retryLogin;
    }

    public MutableLiveData<String> getRoleCode() {
        return roleCode;
    }

    public MutableLiveData<Integer> getRoleIndex() {
        return roleIndex;
    }

    /**
     * The start list is empty, so any index, even 0, points at nothing until a filled list is set.
     */
    public MutableLiveData<List<Test_Entity>> getRoles() {
        return roles;
    }

    public MutableLiveData<Integer> getRoundIndex() {
        return roundIndex;
    }

    public MutableLiveData<Integer> getSelectedClass() {
        return selectedClass;
    }

    /**
     * This can still be -1, so check it before using it as an index into any list.
     */
    public MutableLiveData<Integer> getSelectedRoleIndex() {
        return selectedRoleIndex;
    }

    public MutableLiveData<Boolean> getServerBusy() {
        return serverBusy;
    }

    public MutableLiveData<Integer> getServerIndex() {
        return serverIndex;
    }

    /**
     * setValue keeps the list by reference, so later in-place changes by the code that set it show
     * up here without any notification.
     */
    public MutableLiveData<List<ServerNewIp>> getServerList() {
        return serverList;
    }

    public MutableLiveData<String> getServerNotice() {
        return serverNotice;
    }

    public MutableLiveData<Boolean> getShowAll() {
        return showAll;
    }

    public MutableLiveData<String> getTeacherId() {
        return teacherId;
    }

    public MutableLiveData<Integer> getTipState() {
        return tipState;
    }

    /**
     * Text holders start as empty strings rather than null, so a reader can use the value without
     * a null check until some caller sets null.
     */
    public MutableLiveData<String> getTitleText() {
        return titleText;
    }

    public MutableLiveData<Integer> getUnifyIndex() {
        return unifyIndex;
    }

    public MutableLiveData<List<String>> getUnifyUrls() {
        return unifyUrls;
    }

    public MutableLiveData<Boolean> getUseFallback() {
        return useFallback;
    }

    public MutableLiveData<Integer> getViewOrderIndex() {
        return viewOrderIndex;
    }

    /** 教师所教课程（班级的课程走势用）。 */
    public List<TSClassScoreRateEntity> getTeachCourses() {
        // Returns the held list itself, not a copy, so a caller's additions or removals are seen
        // by every other reader of this model.
        return teachCourses;
    }
}
