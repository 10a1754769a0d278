/*
 * Gathers everything a chart needs: x-axis marks, series names, per-series item models, legend
 * text, and nested integer and float value lists. No method links these lists, so callers must
 * keep their sizes matched to what the drawing code expects.
 */
package com.es.es_edu.entity;

import java.util.List;

public class CcrChartModel {

    /**
     * Stored by reference like every list here; null until set.
     */
    private List<String> markXList;
    private List<String> seriesList;
    /**
     * Per-series detail objects, separate from the nested value lists below.
     */
    private List<CcrChartItemModel> listCcrChartItemModel;
    //图例
    private List<String> legendList;
    //实际数据
    private List<List<Integer>> listIntVal;
    //平均数据
    private List<List<Float>> listFloatY;

    public List<String> getLegendList() {
        return legendList;
    }

    public List<CcrChartItemModel> getListCcrChartItemModel() {
        return listCcrChartItemModel;
    }

    public List<List<Float>> getListFloatY() {
        return listFloatY;
    }

    public List<List<Integer>> getListIntVal() {
        return listIntVal;
    }

    public List<String> getMarkXList() {
        return markXList;
    }

    public List<String> getSeriesList() {
        return seriesList;
    }

    public void setLegendList(List<String> legendList) {
        this.legendList = legendList;
    }

    public void setListCcrChartItemModel(List<CcrChartItemModel> listCcrChartItemModel) {
        this.listCcrChartItemModel = listCcrChartItemModel;
    }

    public void setListFloatY(List<List<Float>> listFloatY) {
        this.listFloatY = listFloatY;
    }

    public void setListIntVal(List<List<Integer>> listIntVal) {
        this.listIntVal = listIntVal;
    }

    public void setMarkXList(List<String> markXList) {
        this.markXList = markXList;
    }

    public void setSeriesList(List<String> seriesList) {
        this.seriesList = seriesList;
    }
}
