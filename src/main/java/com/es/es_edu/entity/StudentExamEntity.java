/*
 * Holds one exam's id, name, full mark and list of StudentScoreEntity results, plus a selection
 * flag. The only constructor requires all five values. The score list is kept as the caller's own
 * list object.
 */
package com.es.es_edu.entity;

import java.util.List;

/**
 * 考试数据
 */
public class StudentExamEntity {
    /**
     * 试卷ID
     */
    private String examId;
    /**
     * 试卷名称
     */
    private String examName;
    /**
     * 成绩
     */
    private List<StudentScoreEntity> listScore;
    /**
     * 标识状态
     */
    private boolean isSelected;
    /**
     * 满分
     */
    private String fullMark;

    /**
     * Argument order is examId, examName, fullMark, listScore, isSelected. The three leading
     * Strings can be swapped without a compile error.
     */
    public StudentExamEntity(
            String examId,
            String examName,
            String fullMark,
            List<StudentScoreEntity> listScore,
            boolean isSelected
    ){
        this.examId = examId;
        this.examName = examName;
        this.fullMark = fullMark;
        this.listScore = listScore;
        this.isSelected = isSelected;
    }

    public String getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public String getFullMark() {
        return fullMark;
    }

    public List<StudentScoreEntity> getListScore() {
        return listScore;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setFullMark(String fullMark) {
        this.fullMark = fullMark;
    }

    public void setListScore(List<StudentScoreEntity> listScore) {
        this.listScore = listScore;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
