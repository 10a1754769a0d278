/*
 * Mutable holder for one question: ids, index, name, type and rule index as text, a list of option
 * objects, a list of rule strings, the user's answer, an answer count and a selected flag. There
 * is no constructor and nothing is computed or checked, so a new instance starts with null strings
 * and lists, a count of 0 and the flag false until the setters fill them.
 */
package com.es.es_edu.entity.me;

import com.es.es_edu.entity.Test_Entity;

import java.util.List;

public class HealthEntity {
    private String id,qtListId,qtIndex,qtName,ruleIndex,qtType,userAnswer;
    private List<Test_Entity> listOptions;
    private int count;          //代表有几个答案
    private boolean isSelect;   //是否选择了

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller are seen by this
     * entity.
     */
    public List<Test_Entity> getListOptions() {
        return listOptions;
    }

    public List<String> getListRule() {
        return listRule;
    }

    public String getQtIndex() {
        return qtIndex;
    }

    public String getQtListId() {
        return qtListId;
    }

    public String getQtName() {
        return qtName;
    }

    public String getQtType() {
        return qtType;
    }

    public String getRuleIndex() {
        return ruleIndex;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    /**
     * The getter isSelect and the setter setSelect follow the JavaBean pattern for a boolean
     * property named select.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setListOptions(List<Test_Entity> listOptions) {
        this.listOptions = listOptions;
    }

    public void setListRule(List<String> listRule) {
        this.listRule = listRule;
    }

    public void setQtIndex(String qtIndex) {
        this.qtIndex = qtIndex;
    }

    public void setQtListId(String qtListId) {
        this.qtListId = qtListId;
    }

    public void setQtName(String qtName) {
        this.qtName = qtName;
    }

    public void setQtType(String qtType) {
        this.qtType = qtType;
    }

    public void setRuleIndex(String ruleIndex) {
        this.ruleIndex = ruleIndex;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    private List<String> listRule;

}
