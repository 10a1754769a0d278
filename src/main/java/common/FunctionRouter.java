/*
 * Maps a function tag string to a screen and starts that screen from the calling activity.
 * openFunction reads the user's role from the session, then checks the tag in three stages. The
 * three information tags stamp a read time in the local function_state table and open with an
 * isGuest flag. A block of personal tags opens regardless of fees. Every other known tag is
 * refused with a toast while the fee limit applies; otherwise it is routed by role, either
 * straight to its screen or first to a class chooser.
 */
package common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.es.es_edu.db.DBHelper;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.provider.FuctionInfo;
import com.es.es_edu.tools.DataProccess;
import com.es.es_edu.tools.GuestInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.addressbook.AddressBookActivity;
import com.es.es_edu.ui.addressbook.TchAdsBookActivity;
import com.es.es_edu.ui.addressbook.tch.ChsWchAddBkActivity;
import com.es.es_edu.ui.analysisreport.AnalysisReportActivity;
import com.es.es_edu.ui.bulletin.BulletinListActivity;
import com.es.es_edu.ui.me.ChangeActivity;
import com.es.es_edu.ui.me.LifePlanActivity;
import com.es.es_edu.ui.me.MyZoneActivity;
import com.es.es_edu.ui.me.OnLineHelpActivity;
import com.es.es_edu.ui.me.UserInfoActivity;
import com.es.es_edu.ui.me.WagesActivity;
import com.es.es_edu.ui.me.io.IoInfoActivity;
import com.es.es_edu.ui.me.statistics.StatisticsActivity;
import com.es.es_edu.ui.myclass.ChooseClassActivity;
import com.es.es_edu.ui.myclass.ClassAlbumList_Activity;
import com.es.es_edu.ui.myclass.ClassShare_Activity;
import com.es.es_edu.ui.myclass.MyClassActivity;
import com.es.es_edu.ui.myclass.errexam.ExamSubjectActivity;
import com.es.es_edu.ui.myclass.notice.ClassNotice_Activity;
import com.es.es_edu.ui.mycollection.MyCollectionActivity;
import com.es.es_edu.ui.myexam.MyExamActivity;
import com.es.es_edu.ui.myhomework.Main_HomeWorkManage_Activity;
import com.es.es_edu.ui.myleavemsg.Main_MyLeaveMsgActivity;
import com.es.es_edu.ui.myquestion.Main_MyQuestionActivity;
import com.es.es_edu.ui.mysuggest.MainMySuggest_Activity;
import com.es.es_edu.ui.onlinepay.PayStatusActivity;
import com.es.es_edu.ui.resource.TeachResourceActivity;
import com.es.es_edu.ui.resource.VideoResourceActivity;
import com.es.es_edu.ui.resource.digit.DigitSubLibActivity;
import com.es.es_edu.ui.schoolnews.Main_SchoolNews_Activity;
import com.es.es_edu.ui.schoolnotice.Main_SchoolNotice_Activity;
import com.es.es_edu.ui.study.JmfxActivity;
import com.es.es_edu.ui.study.XdclActivity;
import com.es.es_edu.ui.study.XyzdActivity;
import com.es.es_edu.ui.study.colligate_evaluation.ColligateEvaluationActivity;
import com.es.es_edu.ui.study.edu_evaluation.EduEvaluationActivity;
import com.es.es_edu.ui.study.question_survey.QuestionSurveyActivity;
import com.es.es_edu.ui.syssetting.SystemSetActivity;
import com.es.es_edu.utils.alipaytools.AliPayTools;

import q2.UserSession;

/**
 * Opens the screen a function's Tags name, for the all-functions hall. Each tag opens the same
 * screen with the same extras as on its tab page (MainMessage/MainStudy/MainResource/MainMe
 * activities), behind the same renewal check ("请续费才能使用！"). The guest check is the hall's own,
 * made before openFunction. Unknown tags do nothing.
 */
public class FunctionRouter {

    /**
     * openFunction overwrites activity and schoolCode on each call, and intent is replaced with
     * every screen opened.
     */
    private Activity activity;
    private Intent intent;
    private String schoolCode;
    private UserSession session;

    /**
     * The session must be non-null before openFunction is called, which reads the role from it;
     * the other arguments are replaced or rebuilt there.
     */
    public FunctionRouter(Activity activity, Intent intent, String schoolCode, UserSession session) {
        this.activity = activity;
        this.intent = intent;
        this.schoolCode = schoolCode;
        this.session = session;
    }

    public void openFunction(Activity activity, String tags, String schoolCode) {
        // The activity passed here replaces the one from the constructor, so the helpers start
        // screens from the caller of the latest call.
        this.activity = activity;
        this.schoolCode = schoolCode;

        // getUserRole() must not return null, because trim() is called on it. The trimmed value is
        // then compared as a string code such as "3" or "4".
        String userType = session.getUserRole().trim();
        // As on the tab pages: limited only while the fee limit is on and this user type pays.
        boolean isLimitUse = AliPayTools.isLimitUse(activity)
                && UserRight.isUserNeedToPay(userType, true);
        // Exact match only: roles "3" and "4" take the own-class route, and every other code goes
        // through the class chooser.
        boolean studentOrParent = userType.equals("3") || userType.equals("4");

        // MainMessageActivity: these three are open to all and stamp the read time of their row.
        if (tags.equals("notice")) {
            openInfo(FuctionInfo.FUNCTIONS[0][0], Main_SchoolNotice_Activity.class, userType);
            return;
        } else if (tags.equals("news")) {
            openInfo(FuctionInfo.FUNCTIONS[0][1], Main_SchoolNews_Activity.class, userType);
            return;
        } else if (tags.equals("bulletin")) {
            openInfo(FuctionInfo.FUNCTIONS[0][2], BulletinListActivity.class, userType);
            return;
        }

        // MainMeActivity: open whatever the fee state.
        if (tags.equals("setting")) {
            open(SystemSetActivity.class);
            return;
        } else if (tags.equals("personalinfo")) {
            open(UserInfoActivity.class);
            return;
        } else if (tags.equals("onlinehelp")) {
            open(OnLineHelpActivity.class);
            return;
        } else if (tags.equals("myzone")) {
            open(MyZoneActivity.class);
            return;
        } else if (tags.equals("mycollection")) {
            // Unlike the other tags in this block, this one passes isOnlyExam as the string
            // "false", not as a boolean.
            intent = new Intent(activity, MyCollectionActivity.class);
            intent.putExtra("isOnlyExam", "false");
            activity.startActivity(intent);
            return;
        } else if (tags.equals("onlinepay")) {
            open(PayStatusActivity.class);
            return;
        } else if (tags.equals("statistics")) {
            open(StatisticsActivity.class);
            return;
        } else if (tags.equals("changeid")) {
            open(ChangeActivity.class);
            return;
        } else if (tags.equals("wages")) {
            open(WagesActivity.class);
            return;
        } else if (tags.equals("lifeplan")) {
            open(LifePlanActivity.class);
            return;
        } else if (tags.equals("addresslist")) {
            // MainResourceActivity / MainMeActivity: a teacher role's book opens without the fee
            // check.
            if (!userType.equals("4") && UserRight.isTchRole(userType)) {
                open(ChsWchAddBkActivity.class);
                return;
            }
        }

        // Reached only by tags not handled above. Unknown tags return without any message in
        // either state; known tags get the toast.
        if (isLimitUse) {
            if (isKnown(tags)) {
                Toast.makeText(activity, "请续费才能使用！", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The class ID is read from local user data once here and is used only by the three class
        // tags.
        String classID = new GetUserInfo(activity).getClassID();
        if (tags.equals("addresslist")) {
            // Role "4" gets TchAdsBookActivity; any other role that reaches here gets
            // AddressBookActivity.
            open(userType.equals("4") ? TchAdsBookActivity.class : AddressBookActivity.class);
        } else if (tags.equals("myleavemsg")) {
            open(Main_MyLeaveMsgActivity.class);
        } else if (tags.equals("mysuggest")) {
            open(MainMySuggest_Activity.class);
        } else if (tags.equals("classnotice")) {
            // classnotice, classalbum and classshare share one helper; only the screen and the
            // chooser's selectedType differ.
            openClassFunction(studentOrParent, ClassNotice_Activity.class, classID, "class_notice");
        } else if (tags.equals("classalbum")) {
            // The chooser matches on this exact string, spelling included.
            openClassFunction(studentOrParent, ClassAlbumList_Activity.class, classID, "class_alubm");
        } else if (tags.equals("classshare")) {
            openClassFunction(studentOrParent, ClassShare_Activity.class, classID, "class_share");
        } else if (tags.equals("myclass")) {
            open(MyClassActivity.class);
        } else if (tags.equals("teachresource")) {
            open(TeachResourceActivity.class);
        } else if (tags.equals("videoresource")) {
            open(VideoResourceActivity.class);
        } else if (tags.equals("subjectlibrary")) {
            open(DigitSubLibActivity.class);
        } else if (tags.equals("analysisreport")) {
            open(AnalysisReportActivity.class);
        } else if (tags.equals("myexam")) {
            open(MyExamActivity.class);
        } else if (tags.equals("myhomework")) {
            open(Main_HomeWorkManage_Activity.class);
        } else if (tags.equals("myquestion")) {
            open(Main_MyQuestionActivity.class);
        } else if (tags.equals("comprehensivequality")) {
            open(ColligateEvaluationActivity.class);
        } else if (tags.equals("eduquality")) {
            open(EduEvaluationActivity.class);
        } else if (tags.equals("questionsurvey")) {
            open(QuestionSurveyActivity.class);
        } else if (tags.equals("access")) {
            // As on MainStudyActivity, where this function sits: contains() lets "34" in too.
            if (userType.contains("3") || userType.contains("4")) {
                // Students and parents open their own records with the session user ID as
                // studentId; other roles go to the chooser marked "io_info".
                intent = new Intent(activity, IoInfoActivity.class);
                intent.putExtra("studentId", session.getUserId());
            } else {
                intent = new Intent(activity, ChooseClassActivity.class);
                intent.putExtra("selectedType", "io_info");
            }
            activity.startActivity(intent);
        } else if (tags.equals("errorexam")) {
            // This branch uses the exact role check, unlike access: a role "34" counts as a
            // student there but goes to the chooser here.
            if (studentOrParent) {
                intent = new Intent(activity, ExamSubjectActivity.class);
                // An empty classID is passed here, not the one read above.
                intent.putExtra("classID", "");
            } else {
                intent = new Intent(activity, ChooseClassActivity.class);
                intent.putExtra("selectedType", "class_err_hw");
            }
            activity.startActivity(intent);
        } else if (tags.equals("study_diagnosis")) {
            // These three differ only in the screen and in a selectedType value that repeats the
            // tag.
            openWithType(XyzdActivity.class, "study_diagnosis");
        } else if (tags.equals("exam_analysis")) {
            openWithType(JmfxActivity.class, "exam_analysis");
        } else if (tags.equals("modern_measure")) {
            openWithType(XdclActivity.class, "modern_measure");
        }
    }

    /** The tags behind the renewal check; others do nothing, as on the tab pages. */
    private static boolean isKnown(String tags) {
        // Must list the same tags as the routing chain after the fee check (22 at present). A tag
        // added there but not here is refused without a toast while the limit is on.
        String[] known = {"addresslist", "myleavemsg", "mysuggest", "classnotice", "classalbum",
                "classshare", "myclass", "teachresource", "videoresource", "subjectlibrary",
                "analysisreport", "myexam", "myhomework", "myquestion", "comprehensivequality",
                "eduquality", "questionsurvey", "access", "errorexam", "study_diagnosis",
                "exam_analysis", "modern_measure"};
        for (String k : known) {
            if (k.equals(tags)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the activity set by the latest openFunction call and replaces the stored intent.
     */
    private void open(Class<?> cls) {
        intent = new Intent(activity, cls);
        activity.startActivity(intent);
    }

    private void openWithType(Class<?> cls, String selectedType) {
        intent = new Intent(activity, cls);
        intent.putExtra("selectedType", selectedType);
        activity.startActivity(intent);
    }

    /** Students and parents open their own class; others choose a class first. */
    private void openClassFunction(boolean ownClass, Class<?> cls, String classID, String selectedType) {
        // With ownClass, as for role "3", the class ID read from local data goes to the screen;
        // otherwise the chooser is started with the given selectedType instead.
        if (ownClass) {
            intent = new Intent(activity, cls);
            intent.putExtra("classID", classID);
        } else {
            intent = new Intent(activity, ChooseClassActivity.class);
            intent.putExtra("selectedType", selectedType);
        }
        activity.startActivity(intent);
    }

    /** Stamps the function's lastReadDate in function_state, then opens it with isGuest. */
    private void openInfo(String functionId, Class<?> cls, String userType) {
        // Opens a writable database on each call and closes it before starting the screen. The
        // update matches by _id, so an ID with no row changes nothing and the screen still opens.
        DBHelper helper = new DBHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("lastReadDate", DataProccess.CreateTimeNow());
        db.update("function_state", cv, "_id=?", new String[]{functionId});
        db.close();
        helper.close();

        intent = new Intent(activity, cls);
        // isGuest is true only when the role equals GuestInfo.TYPE; an empty role gives false.
        intent.putExtra("isGuest", !TextUtils.isEmpty(userType) && userType.equals(GuestInfo.TYPE));
        activity.startActivity(intent);
    }
}
