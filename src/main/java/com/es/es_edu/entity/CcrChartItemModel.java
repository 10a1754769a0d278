/*
 * Describes one series of a chart. It holds a legend name, integer and float value lists, an
 * index, a visibility flag and two counters. The fields only hold what callers set, and both lists
 * are kept as the caller's own list objects.
 */
package com.es.es_edu.entity;

import java.util.List;

public class CcrChartItemModel {

    private String legendName;

    /**
     * This list and listFloatVal are independent; nothing here keeps them the same length.
     */
    private List<Integer> listIntVal;

    private List<Float> listFloatVal;

    private int index;
    /**
     * Visibility flag; false until setShowSeries is called.
     */
    private boolean showSeries;
    //考试次数
    private int examCount;
    //成绩
    private int count;

    public int getCount() {
        return count;
    }

    public int getExamCount() {
        return examCount;
    }

    public int getIndex() {
        return index;
    }

    public String getLegendName() {
        return legendName;
    }

    public List<Float> getListFloatVal() {
        return listFloatVal;
    }

    public List<Integer> getListIntVal() {
        return listIntVal;
    }

    public boolean isShowSeries() {
        return showSeries;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLegendName(String legendName) {
        this.legendName = legendName;
    }

    public void setListFloatVal(List<Float> listFloatVal) {
        this.listFloatVal = listFloatVal;
    }

    public void setListIntVal(List<Integer> listIntVal) {
        this.listIntVal = listIntVal;
    }

    public void setShowSeries(boolean showSeries) {
        this.showSeries = showSeries;
    }
}
