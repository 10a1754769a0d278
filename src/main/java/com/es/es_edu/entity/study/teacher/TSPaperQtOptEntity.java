/*
 * Describes one answer option of a question, with its student count and share, plus an optional
 * table made of a header list, a map from key to row values and a row count. It is a serializable
 * bean with plain accessors and no logic.
 */
package com.es.es_edu.entity.study.teacher;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TSPaperQtOptEntity implements Serializable{

	private static final long serialVersionUID = -1356963253431201780L;
     
	/**
	 * 选项 Id    如："B"
	 */
	private String optId;
	
	/**
	 * 选项 名称  如："B"
	 */
	private String optName;
	
	/**
	 * 选项学生人数 如"40"
	 */
	private int optStudentCount;
   
	/**
	 * 选项学生比例 如"0.4 40%"
	 */
	private String optCountRate;

	/**
	 * 选中状态
	 */
	private boolean isSelected;

	 /**表头**/
	 private List<String> titleList;
	  /**内容**/
	 private Map<String,List<String>> valueMap;
	 
	 /**行数*/
	 private int rowCount;
	 
	 
	 
	 
	 
	/**
	 * The rate text is stored as given and never derived from optStudentCount, so a caller that
	 * changes the count must also reset the rate.
	 */
	public String getOptCountRate() {
		return optCountRate;
	}

	public String getOptId() {
		return optId;
	}

	public String getOptName() {
		return optName;
	}

	public int getOptStudentCount() {
		return optStudentCount;
	}

	/**
	 * rowCount is independent of valueMap; nothing here counts the map entries, so it holds
	 * whatever the caller set, or 0.
	 */
	public int getRowCount() {
		return rowCount;
	}

	public List<String> getTitleList() {
		return titleList;
	}

	public Map<String, List<String>> getValueMap() {
		return valueMap;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setOptCountRate(String optCountRate) {
		this.optCountRate = optCountRate;
	}

	public void setOptId(String optId) {
		this.optId = optId;
	}

	public void setOptName(String optName) {
		this.optName = optName;
	}

	public void setOptStudentCount(int optStudentCount) {
		this.optStudentCount = optStudentCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTitleList(List<String> titleList) {
		this.titleList = titleList;
	}

	public void setValueMap(Map<String, List<String>> valueMap) {
		this.valueMap = valueMap;
	}

	public TSPaperQtOptEntity() {
		super();
	}

	/**
	 * Fills only the option fields; titleList and valueMap stay null and rowCount stays 0.
	 */
	public TSPaperQtOptEntity(String optId, String optName,
			int optStudentCount, String optCountRate,boolean isSelected) {
		super();
		this.optId = optId;
		this.optName = optName;
		this.optStudentCount = optStudentCount;
		this.optCountRate = optCountRate;
		this.isSelected = isSelected;
	}
	
}
