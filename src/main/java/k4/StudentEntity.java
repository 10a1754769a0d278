package k4;

import java.io.Serializable;

/**
 * A student of a homework task: exam number, name and two whole numbers: on the marking lists
 * (PYHKList) the marked and all questions, equal once his paper is fully marked; on the review
 * tables his points and the full points. Serializable: the marking screen gets a list of them
 * (student_list).
 */
public class StudentEntity implements Serializable {

    private static final long serialVersionUID = 1L;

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
