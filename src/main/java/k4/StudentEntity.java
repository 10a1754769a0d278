package k4;

/**
 * A student of a homework task: exam number, name, the score so far and the full score (both
 * whole points; equal once every question is marked).
 */
public class StudentEntity {

    private String examNo;
    private String name;
    private int score;
    private int fullScore;

    public StudentEntity(String examNo, String name, int score, int fullScore) {
        this.examNo = examNo;
        this.name = name;
        this.score = score;
        this.fullScore = fullScore;
    }

    public String getExamNo() {
        return examNo;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getFullScore() {
        return fullScore;
    }
}
