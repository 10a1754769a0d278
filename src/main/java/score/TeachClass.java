/*
 * Holds one exam class of a teacher together with the results loaded for it so far. The
 * five-argument constructor builds a class row. The no-argument constructor, with setCourseId and
 * setCourseName, builds a course option, and those options are kept as TeachClass objects in
 * courseOptions. The lists and totalScore stay null until a caller sets them. allLoaded is only
 * stored, so it means whatever the loading code sets it to.
 */
package score;

import java.util.List;

import entity.RadarItem;
import entity.RankTrend;

/**
 * A class the teacher teaches in an exam (ClassInfo), or a course option of it (courseId and
 * courseName only). The lists hold what has been loaded for the class so far.
 */
public class TeachClass {

    private String classId;
    private String className;
    private String classType;
    private String courseId;
    private String courseName;
    private boolean masterClass;
    /**
     * Starts false. Nothing in this class sets it, only setAllLoaded.
     */
    private boolean allLoaded;
    private String upDownJson;
    /**
     * Options here carry only courseId and courseName. Their class fields stay null.
     */
    private List<TeachClass> courseOptions;
    private List<CourseScore> courseScores;
    private CourseScore totalScore;
    private List<PowerStudent> powerStudents;
    private List<RankTrend> rankTrends;
    private List<RadarItem> advantages;

    /**
     * Used for course options, which are then filled through the setters.
     */
    public TeachClass() {
    }

    /**
     * courseId is not a parameter here, so it stays null until setCourseId is called.
     */
    public TeachClass(String classId, String className, String classType, String courseName,
                      boolean masterClass) {
        this.classId = classId;
        this.className = className;
        this.classType = classType;
        this.courseName = courseName;
        this.masterClass = masterClass;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getClassType() {
        return classType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public boolean isMasterClass() {
        return masterClass;
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
    }

    public void setUpDownJson(String upDownJson) {
        this.upDownJson = upDownJson;
    }

    /**
     * Returns null, not an empty list, until setCourseOptions has been called.
     */
    public List<TeachClass> getCourseOptions() {
        return courseOptions;
    }

    public void setCourseOptions(List<TeachClass> courseOptions) {
        this.courseOptions = courseOptions;
    }

    public List<CourseScore> getCourseScores() {
        return courseScores;
    }

    public void setCourseScores(List<CourseScore> courseScores) {
        this.courseScores = courseScores;
    }

    public void setTotalScore(CourseScore totalScore) {
        this.totalScore = totalScore;
    }

    public List<PowerStudent> getPowerStudents() {
        return powerStudents;
    }

    public void setPowerStudents(List<PowerStudent> powerStudents) {
        this.powerStudents = powerStudents;
    }

    public void setRankTrends(List<RankTrend> rankTrends) {
        this.rankTrends = rankTrends;
    }

    public void setAdvantages(List<RadarItem> advantages) {
        this.advantages = advantages;
    }
}
