/*
 * Holds one exam's point in a ranking trend: the exam id, an average score kept as a string, grade
 * and unit ranks and a selection flag.
 */
package com.es.es_edu.entity.study.teacher;

import java.io.Serializable;

public class TSOrderTrendEntity implements Serializable{
	
	private static final long serialVersionUID = -3098023238324462578L;
	
	private String examId;
	private String avgScore;
	private int gradeOrder;
	private int unitOrder;
	private boolean isSelected;
	
	/**
	 * As the only constructor, it removes Java's implicit no-argument one, so each instance must
	 * be built with all five values.
	 */
	public TSOrderTrendEntity(String examId, String avgScore, int gradeOrder,
			int unitOrder, boolean isSelected) {
		super();
		this.examId = examId;
		this.avgScore = avgScore;
		this.gradeOrder = gradeOrder;
		this.unitOrder = unitOrder;
		this.isSelected = isSelected;
	}

	public String getAvgScore() {
		return avgScore;
	}

	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public int getGradeOrder() {
		return gradeOrder;
	}

	public void setGradeOrder(int gradeOrder) {
		this.gradeOrder = gradeOrder;
	}

	public int getUnitOrder() {
		return unitOrder;
	}

	public void setUnitOrder(int unitOrder) {
		this.unitOrder = unitOrder;
	}

	/**
	 * Because the accessors are isSelected/setSelected, the bean property name is selected.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
