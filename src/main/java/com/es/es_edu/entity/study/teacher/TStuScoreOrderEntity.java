/*
 * Represents one student's row in a score ranking: identity, class name, total, student and theory
 * scores, a gain, class, grade and unit ranks with their changes, a per-course list of
 * TStuCourseScoreEntity, region codes and display flags. Ranks exist both as ints and as separate
 * string fields, alongside current, last and theory grade ranks. Nothing in the class converts or
 * syncs between these. It is a serializable bean with a no-arg constructor for setter-based
 * filling and one long constructor for the core fields.
 */
package com.es.es_edu.entity.study.teacher;

import java.io.Serializable;
import java.util.List;

public class TStuScoreOrderEntity implements Serializable{

	/**
	 * Pinned serial version: serialized rows only deserialize into a class with the same value, so
	 * adding or removing fields should be weighed against it.
	 */
	private static final long serialVersionUID = 2411865728136682242L;


	
	/***总提分***/
	private String upScore;
	
	
	/**显示序号*/
	private int showIndex;
	
	 /**
	  * 学生Id
	  */
	private String studentId;

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	/***姓名***/
	private String studentName;
	
	/***班级***/
	private String className;
	
	/***班级排名***/
	private int classOrder;
	
	/***班级排名升降***/
	private int classOrderUpDown;
	
	/***小部排名  ***/
	private int gradeOrder;
	
	/***小部排名 升降 ***/
	private int gradeOrderUpDown;
	
	/***大部排名  ***/
	private int unitOrder;
	
	/***大部排名升降  ***/
	private int unitOrderUpDown;
	
	/** 选中状态 **/
	private boolean isSelected;
	
	/** 是否为标题 **/
    private boolean showTitle; 
    
    /**总分*/
	private String totalScore;
	
	
	/**科目集合**/
	private List<TStuCourseScoreEntity> listCourse; 
    
	
	/****理论总分**/
	private String theoryScore;
	
	/****学生分数**/
	private String studentScore;
	
	/**地区编码**/
	private String provinceCode;
	/**
	 * cityCode and areaCode sit beside provinceCode as plain strings; they are stored as given and
	 * never checked against each other.
	 */
	private String cityCode ;
	private String areaCode;
	
	
	 /**
	  * classOrderS, gradeOrderS and unitOrderS are independent of classOrder, gradeOrder and
	  * unitOrder. Setting an int rank does not update its string form, and the long constructor
	  * sets none of the three strings.
	  */
	 private String classOrderS;
	 
	 private String gradeOrderS;

	 private String unitOrderS;

	 /**
	  * currentGradeOrder and lastGradeOrder are filled only through setters and default to 0;
	  * gradeOrderUpDown is not computed from them here.
	  */
	 private int currentGradeOrder;
	
	 private int lastGradeOrder;

	/***总理论排名***/
	private int theoryGradeOrder;
	
	
	public String getTheoryScore() {
		return theoryScore;
	}
	public void setTheoryScore(String theoryScore) {
		this.theoryScore = theoryScore;
	}
	
	public int getTheoryGradeOrder() {
		return theoryGradeOrder;
	}
	public void setTheoryGradeOrder(int theoryGradeOrder) {
		this.theoryGradeOrder = theoryGradeOrder;
	}
	/**
	 * Returns the stored list object itself, so changes made through it alter this row's course
	 * list; it is null until set.
	 */
	public List<TStuCourseScoreEntity> getListCourse() {
		return listCourse;
	}
	public void setListCourse(List<TStuCourseScoreEntity> listCourse) {
		this.listCourse = listCourse;
	}
	public String getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}
	public boolean isShowTitle() {
		return showTitle;
	}
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public int getClassOrder() {
		return classOrder;
	}
	public void setClassOrder(int classOrder) {
		this.classOrder = classOrder;
	}
	public int getClassOrderUpDown() {
		return classOrderUpDown;
	}
	public void setClassOrderUpDown(int classOrderUpDown) {
		this.classOrderUpDown = classOrderUpDown;
	}
	public int getGradeOrder() {
		return gradeOrder;
	}
	public void setGradeOrder(int gradeOrder) {
		this.gradeOrder = gradeOrder;
	}
	public int getGradeOrderUpDown() {
		return gradeOrderUpDown;
	}
	public void setGradeOrderUpDown(int gradeOrderUpDown) {
		this.gradeOrderUpDown = gradeOrderUpDown;
	}
	public int getUnitOrder() {
		return unitOrder;
	}
	public void setUnitOrder(int unitOrder) {
		this.unitOrder = unitOrder;
	}
	public int getUnitOrderUpDown() {
		return unitOrderUpDown;
	}
	public void setUnitOrderUpDown(int unitOrderUpDown) {
		this.unitOrderUpDown = unitOrderUpDown;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
    
    
    /**
     * Leaves all strings and the course list null and every rank 0, so setters must supply each
     * value.
     */
    public TStuScoreOrderEntity() {
		super();
	}
	
	/**
	 * showIndex is separate from the rank fields; nothing here derives it from classOrder or
	 * gradeOrder.
	 */
	public int getShowIndex() {
		return showIndex;
	}
    
    public void setShowIndex(int showIndex) {
		this.showIndex = showIndex;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	
    
	public String getUpScore() {
		return upScore;
	}
	public void setUpScore(String upScore) {
		this.upScore = upScore;
	}

	
	
	public String getStudentScore() {
		return studentScore;
	}
	public void setStudentScore(String studentScore) {
		this.studentScore = studentScore;
	}

	public String getProvinceCode() {
		return provinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getClassOrderS() {
		return classOrderS;
	}
	public void setClassOrderS(String classOrderS) {
		this.classOrderS = classOrderS;
	}
	public String getGradeOrderS() {
		return gradeOrderS;
	}
	public void setGradeOrderS(String gradeOrderS) {
		this.gradeOrderS = gradeOrderS;
	}
	public String getUnitOrderS() {
		return unitOrderS;
	}
	public void setUnitOrderS(String unitOrderS) {
		this.unitOrderS = unitOrderS;
	}

	

	/**
	 * Sets the core fields but not className, showIndex, showTitle, the three string ranks,
	 * theoryGradeOrder, currentGradeOrder or lastGradeOrder; these need setters. The leading
	 * String parameters follow an order unlike the field order, with studentScore before
	 * theoryScore and totalScore, so swapped arguments still compile.
	 */
	public TStuScoreOrderEntity(String studentId, String studentName,
			String studentScore, String theoryScore, String totalScore,
			String upScore, int classOrder, int classOrderUpDown,
			int gradeOrder, int gradeOrderUpDown, int unitOrder,
			int unitOrderUpDown, List<TStuCourseScoreEntity> listCourse,
			String provinceCode, String cityCode, String areaCode,
			boolean isSelected) {
		super();
		this.studentId = studentId;
		this.studentName = studentName;
		this.studentScore = studentScore;
		this.theoryScore = theoryScore;
		this.totalScore = totalScore;
		this.upScore = upScore;
		this.classOrder = classOrder;
		this.classOrderUpDown = classOrderUpDown;
		this.gradeOrder = gradeOrder;
		this.gradeOrderUpDown = gradeOrderUpDown;
		this.unitOrder = unitOrder;
		this.unitOrderUpDown = unitOrderUpDown;
		// Keeps the caller's list reference rather than a copy, so edits to that list after
		// construction show up in this row.
		this.listCourse = listCourse;
		this.provinceCode = provinceCode;
		this.cityCode = cityCode;
		this.areaCode = areaCode;
		this.isSelected = isSelected;
	}

	public int getCurrentGradeOrder() {
		return currentGradeOrder;
	}

	public void setCurrentGradeOrder(int currentGradeOrder) {
		this.currentGradeOrder = currentGradeOrder;
	}

	public int getLastGradeOrder() {
		return lastGradeOrder;
	}

	public void setLastGradeOrder(int lastGradeOrder) {
		this.lastGradeOrder = lastGradeOrder;
	}

    
	
    
	
	
}
