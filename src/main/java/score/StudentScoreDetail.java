package score;

/**
 * One course score of a power student (StudentScore reply).
 */
public class StudentScoreDetail {

    private String courseName;
    private String score;

    public StudentScoreDetail(String courseName, String score) {
        this.courseName = courseName;
        this.score = score;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getScore() {
        return score;
    }
}
