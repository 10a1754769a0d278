/*
 * Holds one career-plan test entry, identified by titleId, with classification, explanation, rule
 * codes and remarks. There is no no-argument constructor. Each of the two constructors fills a
 * different group of fields and leaves the rest null until set.
 */
package com.es.es_edu.entity;

public class CareerPlanEntity {
    /**
     * Record identifier; only the six-argument constructor or setId fills it.
     */
    private String id;
    /**
     * 试题ID
     */
    private String titleId;
    /**
     * 试题名称
     */
    private String titleName;
    /**
     * 试题解说
     */
    private String explan;
    /**
     * 添加时间
     */
    private String addDate;

    /**
     * 试题编码
     */
    private String code;

    /**
     * 试题类型ID
     */
    private String classifyId;

    /**
     * Classification name; only the eight-argument constructor or its setter fills it.
     */
    private String classifyName;

    /**
     * Both rule codes are opaque strings passed through unchanged; the only way in is the
     * eight-argument constructor or the setters.
     */
    private String loadRuleCode;
    private String resultRuleCode;

    private String remarks;// 备注
    /**
     * Fills the title, classification, explanation, rule codes and remarks. id, addDate and code
     * stay null.
     */
    public CareerPlanEntity(
                            String titleId,
                            String titleName,
                            String classifyId,
                            String classifyName,
                            String explan,
                            String loadRuleCode,
                            String resultRuleCode,
                            String remarks){
        this.titleId = titleId;
        this.titleName = titleName;
        this.classifyId = classifyId;
        this.classifyName = classifyName;
        this.explan = explan;
        this.loadRuleCode = loadRuleCode;
        this.resultRuleCode = resultRuleCode;
        this.remarks = remarks;
    }
    public String getAddDate() {
        return addDate;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public String getCode() {
        return code;
    }

    public String getExplan() {
        return explan;
    }

    public String getId() {
        return id;
    }

    public String getLoadRuleCode() {
        return loadRuleCode;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getResultRuleCode() {
        return resultRuleCode;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExplan(String explan) {
        this.explan = explan;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoadRuleCode(String loadRuleCode) {
        this.loadRuleCode = loadRuleCode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setResultRuleCode(String resultRuleCode) {
        this.resultRuleCode = resultRuleCode;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    /**
     * Fills id, title, explanation, addDate and code. classifyId, classifyName, both rule codes
     * and remarks stay null.
     */
    public CareerPlanEntity(String id, String titleId, String titleName, String explan,
                            String addDate, String code){
        super();
        this.id = id;
        this.titleId = titleId;
        this.titleName = titleName;
        this.explan = explan;
        this.addDate = addDate;
        this.code = code;
    }
}
