/*
 * Holds one two-option question: its text, options A and B with a tag for each, a type id, an
 * index and a tag. The only constructor requires all nine values. Every field is a String, so any
 * numeric use of questionIndex needs parsing by the caller.
 */
package com.es.es_edu.entity;

public class CareerPlanQuestionEntity {
    /**
     * 试题ID
     */
    private String id;
    /**
     * 试题名称
     */
    private String name;
    /**
     * 试题A选项
     */
    private String optionA;
    /**
     * 试题B选项
     */
    private String optionB;
    /**
     * 试题类型ID（MBTI 或 荷兰德）
     */
    private String questionTypeID;
    /**
     * A答案
     */
    private String optionATag;
    /**
     * B答案
     */
    private String optionBTag;
    /**
     * 索引
     */
    private String questionIndex;
    /**
     * 标签
     */
    private String tag;
    /**
     * The parameter order differs from the field order: both option tags come before
     * questionTypeID and questionIndex. All parameters are Strings, so a misordered call still
     * compiles and stores the values in the wrong fields.
     */
    public CareerPlanQuestionEntity(
            String id,
            String name,
            String optionA,
            String optionB,
            String optionATag,
            String optionBTag,
            String questionTypeID,
            String questionIndex,
            String tag
    ){
        this.id = id;
        this.name = name;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionATag = optionATag;
        this.optionBTag = optionBTag;
        this.questionTypeID = questionTypeID;
        this.questionIndex = questionIndex;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOptionA() {
        return optionA;
    }

    public String getOptionATag() {
        return optionATag;
    }

    public String getOptionB() {
        return optionB;
    }

    public String getOptionBTag() {
        return optionBTag;
    }

    public String getQuestionIndex() {
        return questionIndex;
    }

    public String getQuestionTypeID() {
        return questionTypeID;
    }

    public String getTag() {
        return tag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public void setOptionATag(String optionATag) {
        this.optionATag = optionATag;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public void setOptionBTag(String optionBTag) {
        this.optionBTag = optionBTag;
    }

    public void setQuestionIndex(String questionIndex) {
        this.questionIndex = questionIndex;
    }

    public void setQuestionTypeID(String questionTypeID) {
        this.questionTypeID = questionTypeID;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
