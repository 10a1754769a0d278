package score;

import com.es.es_edu.entity.study.teacher.CourseTotalAvgEntity;

/**
 * A class's score in one course of an exam (courseId "999" is the total over all courses).
 * Ranks are the class's place among the grade's classes and among the joint exam's classes; a
 * change is the places gained since the previous exam (negative = lost). It is the course entity
 * the teacher's analysis screens are handed (course_list), so it extends CourseTotalAvgEntity.
 */
public class CourseScore extends CourseTotalAvgEntity {

    private String average;
    private String fullScore;
    private int gradeRank;
    private int gradeRankChange;
    private int unitRank;
    private int unitRankChange;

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

}
