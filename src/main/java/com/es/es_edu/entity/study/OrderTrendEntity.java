/*
 * Holds one ranking trend series for plotting: a type label, a list of student ranking entries,
 * the Y-axis maximum, and a separate line-chart list of Test_Entity items. It is plain storage
 * with getters and setters, and the lists are kept by reference.
 */
package com.es.es_edu.entity.study;

import com.es.es_edu.entity.Test_Entity;

import java.io.Serializable;
import java.util.List;

/** 
 * @Descriptions 排名走势实体类
 */
public class OrderTrendEntity implements Serializable {
	private static final long serialVersionUID = 4677205780053074188L;
	
	private String typeName; //类型
	private List<StudentOrderEntity> orderList;//学生排名数据
	private int maxY; //Y轴最大值
	
	private List<Test_Entity> lvLineChartList; //折线图数据

	public OrderTrendEntity() {}

	public List<Test_Entity> getLvLineChartList() {
		return lvLineChartList;
	}
	
	public int getMaxY() {
		return maxY;
	}

	public List<StudentOrderEntity> getOrderList() {
		return orderList;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setLvLineChartList(List<Test_Entity> lvLineChartList) {
		this.lvLineChartList = lvLineChartList;
	}
	
	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	public void setOrderList(List<StudentOrderEntity> orderList) {
		this.orderList = orderList;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Sets the label, ranking list and maxY only; lvLineChartList stays null until its setter is
	 * called.
	 */
	public OrderTrendEntity(String typeName,
			List<StudentOrderEntity> orderList,int maxY) {
		super();
		this.typeName = typeName;
		this.orderList = orderList;
		this.maxY = maxY;
	}

}
