/*
 * Serializable record for one diagnosed exam question: answers, difficulty and ability labels,
 * knowledge points, image references and paper details as text, with score, maxScore, upScore and
 * forecast as floats and a selected flag. Three constructors fill different subsets of the fields,
 * the rest keeping Java defaults (null for strings, 0f for floats), and every field also has a
 * plain getter and setter. Nothing is computed or validated; callers that use a reduced
 * constructor must set the missing fields afterwards or handle them as null.
 */
package com.es.es_edu.entity.study;

import java.io.Serializable;

public class CourseDiacrisisEntity implements Serializable {
    /**
     * An explicit serialVersionUID keeps serialized instances loadable when the class later
     * changes in a compatible way.
     */
    private static final long serialVersionUID = 8894914086664751433L;
    /**
     * QtClassType starts with a capital letter, which lets the constructors and setter assign it
     * without this; its getter and setter still use the name qtClassType.
     */
    private String id, qtIndex, QtClassType, standardAnswer, myAnswer, difficulty, ability, knowledge, paperName, paperId, examId, examDate;
    private String cognitionRange, inspectAbility, status, imgPaper, imgReference, imgMethod, imgAnswer, imgMyAnswer;
    /**
     * Scores are floats, so fractional values such as 2.5 out of 5.0 are kept as given; no
     * rounding happens in this class.
     */
    private float score, maxScore, upScore, forecast;
    private boolean isSelected;// 是否选择

    /**
     * Full constructor filling all 25 fields. The last four strings come in the order paperName,
     * examDate, examId, paperId, which differs from the field declaration order; because all are
     * Strings, passing them in declaration order still compiles and silently swaps the values.
     */
    public CourseDiacrisisEntity(String id, String qtIndex, String qtClassType, String standardAnswer, String myAnswer, String difficulty, String ability, float score, float maxScore, String knowledge, String cognitionRange, String inspectAbility, float upScore, float forecast, String status, String imgPaper, String imgReference, String imgMethod, String imgAnswer, String imgMyAnswer, String paperName, String examDate, String examId, String paperId, boolean isSelected) {
        this.id = id; //题目id
        this.qtIndex = qtIndex; //题目索引
        QtClassType = qtClassType; //题型
        this.standardAnswer = standardAnswer; //标准答案
        this.myAnswer = myAnswer; //我的答案
        this.difficulty = difficulty; //难度
        this.ability = ability; //能力
        this.score = score; //分数
        this.maxScore = maxScore; //最大分数
        this.knowledge = knowledge; //知识点
        this.cognitionRange = cognitionRange; //认知范围
        this.inspectAbility = inspectAbility; //考察能力
        this.upScore = upScore; //提分
        this.forecast = forecast; //预测
        this.status = status; //卡片状态
        this.imgPaper = imgPaper; //试卷链接
        this.imgReference = imgReference; //参考
        this.imgMethod = imgMethod; //解题方法
        this.imgAnswer = imgAnswer;
        this.imgMyAnswer = imgMyAnswer;
        this.paperName = paperName; //试卷名称
        this.examDate = examDate; //考试日期
        this.examId = examId; //考试ID
        this.paperId = paperId; //试卷ID
        this.isSelected = isSelected; //是否选择
    }

    public String getAbility() {
        return ability;
    }

    public String getCognitionRange() {
        return cognitionRange;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getExamId() {
        return examId;
    }

    /**
     * Returns whatever a constructor or setForecast stored; the eight-argument constructor leaves
     * it at 0f.
     */
    public float getForecast() {
        return forecast;
    }

    public String getId() {
        return id;
    }

    public String getImgAnswer() {
        return imgAnswer;
    }

    public String getImgMethod() {
        return imgMethod;
    }

    public String getImgMyAnswer() {
        return imgMyAnswer;
    }

    public String getImgPaper() {
        return imgPaper;
    }

    public String getImgReference() {
        return imgReference;
    }

    public String getInspectAbility() {
        return inspectAbility;
    }

    public String getKnowledge() {
        return knowledge;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    /**
     * Null when the object came from the 21- or 8-argument constructor, unless setPaperId was
     * called.
     */
    public String getPaperId() {
        return paperId;
    }

    public String getPaperName() {
        return paperName;
    }

    public String getQtClassType() {
        return QtClassType;
    }

    public String getQtIndex() {
        return qtIndex;
    }

    public float getScore() {
        return score;
    }

    public String getStandardAnswer() {
        return standardAnswer;
    }

    public String getStatus() {
        return status;
    }

    public float getUpScore() {
        return upScore;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public void setCognitionRange(String cognitionRange) {
        this.cognitionRange = cognitionRange;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setForecast(float forecast) {
        this.forecast = forecast;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgAnswer(String imgAnswer) {
        this.imgAnswer = imgAnswer;
    }

    public void setImgMethod(String imgMethod) {
        this.imgMethod = imgMethod;
    }

    public void setImgMyAnswer(String imgMyAnswer) {
        this.imgMyAnswer = imgMyAnswer;
    }

    public void setImgPaper(String imgPaper) {
        this.imgPaper = imgPaper;
    }

    public void setImgReference(String imgReference) {
        this.imgReference = imgReference;
    }

    public void setInspectAbility(String inspectAbility) {
        this.inspectAbility = inspectAbility;
    }

    public void setKnowledge(String knowledge) {
        this.knowledge = knowledge;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setQtClassType(String qtClassType) {
        QtClassType = qtClassType;
    }

    public void setQtIndex(String qtIndex) {
        this.qtIndex = qtIndex;
    }

    /**
     * Nothing ties score to maxScore; setting score 7 while maxScore is 5 is stored as is.
     */
    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Writes the same flag read by isSelected; the pair follows JavaBean naming for a boolean
     * property called selected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStandardAnswer(String standardAnswer) {
        this.standardAnswer = standardAnswer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpScore(float upScore) {
        this.upScore = upScore;
    }

    /**
     * Same as the full constructor but without paperName, examDate, examId and paperId, which stay
     * null; this.QtClassType here and the bare QtClassType there set the same field.
     */
    public CourseDiacrisisEntity(String id, String qtIndex, String qtClassType, String standardAnswer, String myAnswer, String difficulty, String ability, float score, float maxScore, String knowledge, String cognitionRange, String inspectAbility,
                                 float upScore, float forecast, String status, String imgPaper, String imgReference, String imgMethod, String imgAnswer, String imgMyAnswer, boolean isSelected) {
        this.id = id;
        this.qtIndex = qtIndex;
        this.QtClassType = qtClassType;
        this.standardAnswer = standardAnswer;
        this.myAnswer = myAnswer;
        this.difficulty = difficulty;
        this.ability = ability;
        this.score = score;
        this.maxScore = maxScore;
        this.knowledge = knowledge;
        this.cognitionRange = cognitionRange;
        this.inspectAbility = inspectAbility;
        this.upScore = upScore;
        this.forecast = forecast;
        this.status = status;
        this.imgPaper = imgPaper;
        this.imgReference = imgReference;
        this.imgMethod = imgMethod;
        this.imgAnswer = imgAnswer;
        this.imgMyAnswer = imgMyAnswer;
        this.isSelected = isSelected;
    }

    /**
     * Sets only id, qtIndex, score, maxScore, knowledge, upScore, status and the flag; forecast
     * stays 0f and the other sixteen strings, including QtClassType, both answers and every image
     * and paper field, stay null.
     */
    public CourseDiacrisisEntity(String id, String qtIndex, float score, float maxScore, String knowledge, float upScore, String status, boolean isSelected) {
        this.id = id;
        this.qtIndex = qtIndex;
        this.score = score;
        this.maxScore = maxScore;
        this.knowledge = knowledge;
        this.upScore = upScore;
        this.status = status;
        this.isSelected = isSelected;
    }
}
