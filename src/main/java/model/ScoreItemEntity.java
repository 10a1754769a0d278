/*
 * Holds one score and the number of students who got it, both as strings set once; a question's
 * score groups are a list of these.
 */
package model;

import java.io.Serializable;

/**
 * A score and how many students got it.
 */
public class ScoreItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String score;
    private String studentCount;

    public ScoreItemEntity(String score, String studentCount) {
        this.score = score;
        this.studentCount = studentCount;
    }

    public String getScore() {
        return score;
    }

    public String getStudentCount() {
        return studentCount;
    }
}
