/*
 * Holds one course's score and ranking data for a student: the score, the average, an optional
 * theory score, a score gain, and class, grade and unit ranks, each paired with a change value. It
 * is a serializable bean whose accessors only read or overwrite fields. It declares two
 * constructors and no no-arg one, so Java supplies no default constructor. Every instance is
 * therefore built with all six rank values given up front.
 */
package com.es.es_edu.entity.study.teacher;

import java.io.Serializable;

/****
 * 单科统计排名
 * @ClassName: TStuCourseScoreEntity 
 */
public class TStuCourseScoreEntity implements Serializable{

	/**
	 * Pinned serial version: serialized instances keep matching this class across recompiles, and
	 * changing the value makes old serialized data unreadable.
	 */
	private static final long serialVersionUID = -1182574717510563340L;
	/**科目Id*/
	private String courseId;
	
	/**科目名称*/
	private String courseName;
	
	/**科目分数*/
	private String score;
	
	/**科目平均分*/
	private String scoreAvg;
	
	/**
	 * 理论分数
	 */
	private String theoryScore;

	
	/**提分*/
	private String upScore;
	
	/**班级排名*/
	private int classOrder;
	
	/**班级排名升降*/
	private int classOrderUpDown;
	
	/**小部(年级)排名*/
	private int gradeOrder;
	
	/**小部(年级)排名升降*/
	private int gradeOrderUpDown;
	
	/**全级(大部)排名*/
	private int unitOrder;
	
	/**全级(大部)排名升降*/
	private int unitOrderUpDown;
	
	/**面板上是否选中*/
	private boolean isSelected;
	
	/**
	 * Ranks and their change values are plain ints stored as passed, with no range or sign check,
	 * so any such rule rests with the code that builds them.
	 */
	public int getClassOrder() {
		return classOrder;
	}
	public int getClassOrderUpDown() {
		return classOrderUpDown;
	}
	public String getCourseId() {
		return courseId;
	}
	public String getCourseName() {
		return courseName;
	}
	
	public int getGradeOrder() {
		return gradeOrder;
	}
	public int getGradeOrderUpDown() {
		return gradeOrderUpDown;
	}
	/**
	 * Score, average, theory score and gain are all strings, so comparing or summing them requires
	 * parsing by the caller.
	 */
	public String getScore() {
		return score;
	}
	public String getScoreAvg() {
		return scoreAvg;
	}
	public String getTheoryScore() {
		return theoryScore;
	}
	
	public int getUnitOrder() {
		return unitOrder;
	}
	public int getUnitOrderUpDown() {
		return unitOrderUpDown;
	}
	public String getUpScore() {
		return upScore;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setClassOrder(int classOrder) {
		this.classOrder = classOrder;
	}
	public void setClassOrderUpDown(int classOrderUpDown) {
		this.classOrderUpDown = classOrderUpDown;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	
	public void setGradeOrder(int gradeOrder) {
		this.gradeOrder = gradeOrder;
	}
	public void setGradeOrderUpDown(int gradeOrderUpDown) {
		this.gradeOrderUpDown = gradeOrderUpDown;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setScoreAvg(String scoreAvg) {
		this.scoreAvg = scoreAvg;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public void setTheoryScore(String theoryScore) {
		this.theoryScore = theoryScore;
	}
	
	public void setUnitOrder(int unitOrder) {
		this.unitOrder = unitOrder;
	}
	public void setUnitOrderUpDown(int unitOrderUpDown) {
		this.unitOrderUpDown = unitOrderUpDown;
	}
	public void setUpScore(String upScore) {
		this.upScore = upScore;
	}
	/**
	 * 带理论分数
	 */
	public TStuCourseScoreEntity(String courseId, String courseName,
			String score, String scoreAvg, String theoryScore, String upScore,
			int classOrder, int classOrderUpDown, int gradeOrder,
			int gradeOrderUpDown, int unitOrder, int unitOrderUpDown,
			boolean isSelected) {
		// This thirteen-argument form is the only way theoryScore gets set apart from its setter.
		// theoryScore sits between scoreAvg and upScore, and all of them are Strings, so an
		// argument shifted by one still compiles.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.score = score;
		this.scoreAvg = scoreAvg;
		this.theoryScore = theoryScore;
		this.upScore = upScore;
		this.classOrder = classOrder;
		this.classOrderUpDown = classOrderUpDown;
		this.gradeOrder = gradeOrder;
		this.gradeOrderUpDown = gradeOrderUpDown;
		this.unitOrder = unitOrder;
		this.unitOrderUpDown = unitOrderUpDown;
		this.isSelected = isSelected;
	}
	/**
	 * This twelve-argument form leaves theoryScore null. A call with five leading Strings resolves
	 * here, while one with six resolves to the constructor above.
	 */
	public TStuCourseScoreEntity(String courseId, String courseName,
			String score, String scoreAvg, String upScore, int classOrder,
			int classOrderUpDown, int gradeOrder, int gradeOrderUpDown,
			int unitOrder, int unitOrderUpDown, boolean isSelected) {
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.score = score;
		this.scoreAvg = scoreAvg;
		this.upScore = upScore;
		this.classOrder = classOrder;
		this.classOrderUpDown = classOrderUpDown;
		this.gradeOrder = gradeOrder;
		this.gradeOrderUpDown = gradeOrderUpDown;
		this.unitOrder = unitOrder;
		this.unitOrderUpDown = unitOrderUpDown;
		this.isSelected = isSelected;
	}
	
	
}
