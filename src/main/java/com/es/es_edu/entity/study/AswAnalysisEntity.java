/*
 * Holds one analysis card: an id, a question count, score values kept as text, a status, a list of
 * per-course score entities and a selected flag. The single constructor takes all nine values at
 * once, so there is no way to build an empty instance; afterwards each field can be replaced
 * through its setter. No value is parsed, validated or copied, so the caller keeps score, maxScore
 * and the course list consistent.
 */
package com.es.es_edu.entity.study;

import java.util.List;

public class AswAnalysisEntity {
    private String id; //ID
    private int questionCount; //题数
    private String score;       // 分数
    private String maxScore;   //总分
    private String theoryScore; //理论分
    private String upScore; //提分
    private String status; //卡片状态

    /**
     * Returns the list that was passed in, not a copy, so edits by the caller change this card's
     * course data.
     */
    public List<CourseScoreEntity> getListCourse() {
        return listCourse;
    }

    private List<CourseScoreEntity> listCourse;
    private boolean isSelected; //是否选择

    /**
     * Arguments are stored exactly as given; several Strings sit next to each other, so swapping
     * two of them still compiles and silently mixes the values.
     */
    public AswAnalysisEntity(String id, int questionCount, String score, String maxScore, String theoryScore, String upScore, String status, List<CourseScoreEntity> listCourse, boolean isSelected) {
        this.id = id;
        this.questionCount = questionCount;
        this.score = score;
        this.maxScore = maxScore;
        this.theoryScore = theoryScore;
        this.upScore = upScore;
        this.status = status;
        this.listCourse = listCourse;
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public String getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public String getTheoryScore() {
        return theoryScore;
    }

    public String getUpScore() {
        return upScore;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setListCourse(List<CourseScoreEntity> listCourse) {
        this.listCourse = listCourse;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTheoryScore(String theoryScore) {
        this.theoryScore = theoryScore;
    }

    public void setUpScore(String upScore) {
        this.upScore = upScore;
    }
}
