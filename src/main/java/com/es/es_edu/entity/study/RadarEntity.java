/*
 * Serves as either one radar series or a whole radar chart, depending on which constructor fills
 * it. A series has a type name, a float score list and a selection flag; a chart has the axis
 * title list and a nested list of RadarEntity series. Nothing checks that a series has as many
 * scores as its chart has titles.
 */
package com.es.es_edu.entity.study;

import java.io.Serializable;
import java.util.List;

/** 
 * @Descriptions  雷达图实体类
 */
public class RadarEntity  implements Serializable {
	private static final long serialVersionUID = 6130931504611288225L;
	
	private List<String> titleList; //标题集合
	private List<Float> scoreList; //分数集合
	private String typeName; //类型
	private boolean isSelected;
	
	private List<RadarEntity> radarList; //雷达图数据集合

	public RadarEntity() {}

	public List<RadarEntity> getRadarList() {
		return radarList;
	}

	public List<Float> getScoreList() {
		return scoreList;
	}

	public List<String> getTitleList() {
		return titleList;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setRadarList(List<RadarEntity> radarList) {
		this.radarList = radarList;
	}

	public void setScoreList(List<Float> scoreList) {
		this.scoreList = scoreList;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTitleList(List<String> titleList) {
		this.titleList = titleList;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Chart form: leaves typeName and scoreList null and isSelected false.
	 */
	public RadarEntity(List<String> titleList,
			List<RadarEntity> radarList) {
		super();
		this.titleList = titleList;
		this.radarList = radarList;
	}

	/**
	 * Series form: the float list is stored as scoreList and radarList stays null.
	 */
	public RadarEntity(String typeName, List<Float> listFloat,boolean isSelected) {
		super();
		this.typeName = typeName;
		this.scoreList = listFloat;
		this.isSelected = isSelected;
	}
	
}
