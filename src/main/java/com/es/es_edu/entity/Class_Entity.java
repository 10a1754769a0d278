/*
 * Holds one class or grade entry for the list and selection screens, in four shapes given by its
 * constructors; fields a constructor does not take stay null or false. The check flags have
 * setters so a screen can toggle them in place, and Serializable lets an entry be put into an
 * Intent or Bundle as an extra.
 */
package com.es.es_edu.entity;

import java.io.Serializable;

/**
 * 班级或年级
 * A class list entry (six arguments) has className, gradeName and count; a school class or grade
 * (ten or eight arguments) has name and the teacher, student and parent counts; the three-argument
 * form carries a class id, its grade id and the chosen user types.
 */
public class Class_Entity implements Serializable {

	private String id;
	private String className;
	private String gradeId;
	private String gradeName;
	private String count;
	private String name;
	private String teacherNum;
	private String studentNum;
	private String parentNum;
	private String userTypes;
	/**
	 * Set by the six- and ten-argument constructors and changed through setChecked.
	 */
	private boolean isChecked;
	/**
	 * Per-user-type check boxes for one class, from the ten-argument constructor and changed by
	 * their setters; the third is spelled parentCkeck, and so are its accessors.
	 */
	private boolean teacherCheck;
	private boolean studentCheck;
	private boolean parentCkeck;
	/**
	 * Set only by the eight-argument constructor: an all flag and a selection flag for a grade or
	 * class row.
	 */
	private boolean isAll;
	private boolean isSelect;

	public Class_Entity(String id, String className, String gradeId, String gradeName,
			String count, boolean isChecked) {
		super();
		this.id = id;
		this.className = className;
		this.gradeId = gradeId;
		this.gradeName = gradeName;
		this.count = count;
		this.isChecked = isChecked;
	}

	/**
	 * Leaves every name, count and flag unset, so toString on this form returns null.
	 */
	public Class_Entity(String id, String gradeId, String userTypes) {
		super();
		this.id = id;
		this.gradeId = gradeId;
		this.userTypes = userTypes;
	}

	/**
	 * Shares its first six parameter types with the eight-argument form; the number of trailing
	 * booleans picks which set of flags is filled.
	 */
	public Class_Entity(String id, String name, String gradeId, String teacherNum,
			String studentNum, String parentNum, boolean isChecked, boolean teacherCheck,
			boolean studentCheck, boolean parentCkeck) {
		super();
		this.id = id;
		this.name = name;
		this.gradeId = gradeId;
		this.teacherNum = teacherNum;
		this.studentNum = studentNum;
		this.parentNum = parentNum;
		this.isChecked = isChecked;
		this.teacherCheck = teacherCheck;
		this.studentCheck = studentCheck;
		this.parentCkeck = parentCkeck;
	}

	public Class_Entity(String id, String name, String gradeId, String teacherNum,
			String studentNum, String parentNum, boolean isAll, boolean isSelect) {
		super();
		this.id = id;
		this.name = name;
		this.gradeId = gradeId;
		this.teacherNum = teacherNum;
		this.studentNum = studentNum;
		this.parentNum = parentNum;
		this.isAll = isAll;
		this.isSelect = isSelect;
	}

	public String getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	public String getGradeId() {
		return gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public String getTeacherNum() {
		return teacherNum;
	}

	public String getStudentNum() {
		return studentNum;
	}

	public String getParentNum() {
		return parentNum;
	}

	public String getUserTypes() {
		return userTypes;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isTeacherCheck() {
		return teacherCheck;
	}

	public void setTeacherCheck(boolean teacherCheck) {
		this.teacherCheck = teacherCheck;
	}

	public boolean isStudentCheck() {
		return studentCheck;
	}

	public void setStudentCheck(boolean studentCheck) {
		this.studentCheck = studentCheck;
	}

	public boolean isParentCkeck() {
		return parentCkeck;
	}

	public void setParentCkeck(boolean parentCkeck) {
		this.parentCkeck = parentCkeck;
	}

	public boolean isAll() {
		return isAll;
	}

	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * Returns className alone, so a spinner or list showing this object by toString shows it.
	 */
	@Override
	public String toString() {
		// className is set only by the six-argument constructor, so objects from the other three
		// return null here.
		return className;
	}
}
