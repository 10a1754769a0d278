package score;

/**
 * A class's score in one course of an exam (courseId "999" is the total over all courses).
 * Ranks are the class's place among the grade's classes and among the joint exam's classes; a
 * change is the places gained since the previous exam (negative = lost).
 */
public class CourseScore {

    private String courseId;
    private String courseName;
    private String average;
    private String fullScore;
    private String highScore;
    private String lowScore;
    private String studentCount;
    private int gradeRank;
    private int gradeRankChange;
    private int unitRank;
    private int unitRankChange;
    private boolean selected;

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

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getFullScore() {
        return fullScore;
    }

    public void setFullScore(String fullScore) {
        this.fullScore = fullScore;
    }

    public String getHighScore() {
        return highScore;
    }

    public void setHighScore(String highScore) {
        this.highScore = highScore;
    }

    public String getLowScore() {
        return lowScore;
    }

    public void setLowScore(String lowScore) {
        this.lowScore = lowScore;
    }

    public String getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(String studentCount) {
        this.studentCount = studentCount;
    }

    public int getGradeRank() {
        return gradeRank;
    }

    public void setGradeRank(int gradeRank) {
        this.gradeRank = gradeRank;
    }

    public int getGradeRankChange() {
        return gradeRankChange;
    }

    public void setGradeRankChange(int gradeRankChange) {
        this.gradeRankChange = gradeRankChange;
    }

    public int getUnitRank() {
        return unitRank;
    }

    public void setUnitRank(int unitRank) {
        this.unitRank = unitRank;
    }

    public int getUnitRankChange() {
        return unitRankChange;
    }

    public void setUnitRankChange(int unitRankChange) {
        this.unitRankChange = unitRankChange;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
