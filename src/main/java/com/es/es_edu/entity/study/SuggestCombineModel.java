/*
 * Groups a title, a memo and a list of CourseCombineModel entries as one suggestion block for
 * display. It has only the implicit default constructor, so every field starts null until its
 * setter runs, and the list is stored and returned by reference.
 */
package com.es.es_edu.entity.study;

import java.io.Serializable;
import java.util.List;

/** 
 * @Descriptions 学习建议实体类显示时的组合。
 */
public class SuggestCombineModel implements Serializable {
	private static final long serialVersionUID = 8453649009469089474L;
	
	private String title; //名称
	private String memo; //说明
	private List<CourseCombineModel> combineList; //内部数据
	
	
	public List<CourseCombineModel> getCombineList() {
		return combineList;
	}

	public String getMemo() {
		return memo;
	}

	public String getTitle() {
		return title;
	}

	public void setCombineList(List<CourseCombineModel> combineList) {
		this.combineList = combineList;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
