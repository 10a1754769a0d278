/*
 * Serializable holder of one class's course figures. The constructor sets all twelve values, and
 * they are only read back through getters, since there are no setters. Counts, the highest score
 * and the rates stay as the strings passed in, while the averages and per-score values are ints.
 */
package model;

import java.io.Serializable;

/**
 * One class's summary for a course (passed in with the class diagnosis): head count, highest
 * score, class and grade averages, pass and excellent rates, and the per-score values the
 * comparisons use.
 */
public class ClassScoreEntity implements Serializable {

    /**
     * A fixed serialVersionUID lets data serialized by one build be read by another while the
     * fields stay compatible; change it only when a field change breaks that.
     */
    private static final long serialVersionUID = 1L;

    private String className;
    private String courseName;
    private String studentCount;
    private String highestScore;
    /**
     * Class and grade values come in pairs (average, per-score, pass rate and excellent rate), so
     * each class figure can be set beside its grade figure.
     */
    private int studentAverageScore;
    private int gradeAverageScore;
    private int classPerScore;
    private int gradePerScore;
    /**
     * The rates are kept as the text passed in; parse them before comparing or computing with
     * them.
     */
    private String classPassRate;
    private String gradePassRate;
    private String classExcellentRate;
    private String gradeExcellentRate;

    /**
     * Arguments follow field order. The four ints are class average, grade average, class
     * per-score and grade per-score; swapping two of these same-typed values still compiles.
     */
    public ClassScoreEntity(String className, String courseName, String studentCount,
                            String highestScore, int studentAverageScore, int gradeAverageScore,
                            int classPerScore, int gradePerScore, String classPassRate,
                            String gradePassRate, String classExcellentRate,
                            String gradeExcellentRate) {
        this.className = className;
        this.courseName = courseName;
        this.studentCount = studentCount;
        this.highestScore = highestScore;
        this.studentAverageScore = studentAverageScore;
        this.gradeAverageScore = gradeAverageScore;
        this.classPerScore = classPerScore;
        this.gradePerScore = gradePerScore;
        this.classPassRate = classPassRate;
        this.gradePassRate = gradePassRate;
        this.classExcellentRate = classExcellentRate;
        this.gradeExcellentRate = gradeExcellentRate;
    }

    public String getClassName() {
        return className;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getStudentCount() {
        return studentCount;
    }

    public String getHighestScore() {
        return highestScore;
    }

    public int getStudentAverageScore() {
        return studentAverageScore;
    }

    public int getGradeAverageScore() {
        return gradeAverageScore;
    }

    public int getClassPerScore() {
        return classPerScore;
    }

    public int getGradePerScore() {
        return gradePerScore;
    }

    public String getClassPassRate() {
        return classPassRate;
    }

    public String getGradePassRate() {
        return gradePassRate;
    }

    public String getClassExcellentRate() {
        return classExcellentRate;
    }

    public String getGradeExcellentRate() {
        return gradeExcellentRate;
    }
}
