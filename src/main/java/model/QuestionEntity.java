package model;

import java.io.Serializable;
import java.util.List;

/**
 * A question of a homework task, as the homework API gives it: number, type (label), the
 * student's score ("-1" or "" while unmarked), full score, score step, the student's and the
 * correct answer, the marker's comment, the answer-sheet image, and for the analysis the title,
 * summary and score groups.
 */
public class QuestionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";
    private String qtNum = "";
    private String title = "";
    private String summary = "";
    private String type = "";
    private String score = "";
    private String maxScore = "";
    private String scoreStep = "";
    private String studentAnswer = "";
    private String correctAnswer = "";
    private String comment = "";
    private String imageUrl = "";
    private List<ScoreItemEntity> scoreItems;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQtNum() {
        return qtNum;
    }

    public void setQtNum(String qtNum) {
        this.qtNum = qtNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The question type, as shown on the marking screen. */
    public String getLabel() {
        return type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStudentScore() {
        return score;
    }

    public void setStudentScore(String studentScore) {
        this.score = studentScore;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getScoreStep() {
        return scoreStep;
    }

    public void setScoreStep(String scoreStep) {
        this.scoreStep = scoreStep;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getStandardAnswer() {
        return correctAnswer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ScoreItemEntity> getScoreItems() {
        return scoreItems;
    }

    public void setScoreItems(List<ScoreItemEntity> scoreItems) {
        this.scoreItems = scoreItems;
    }

    /** Blank numbers made usable: full score and step "" become "0" and "1", an unset score "-1". */
    public void normalize() {
        if (maxScore == null || maxScore.trim().isEmpty()) {
            maxScore = "0";
        }
        if (scoreStep == null || scoreStep.trim().isEmpty()) {
            scoreStep = "1";
        }
        if (score == null || score.trim().isEmpty()) {
            score = "-1";
        }
        if (type == null) {
            type = "";
        }
    }
}
