/*
 * Pairs a question ID with one chosen option ID and its value, and tells whether two answers
 * belong to the same question.
 */
package com.es.es_edu.entity;

/**
 * 多选的答案的数据模板
 * 
 * 
 */
public class MultipleAnswer {

	private String examID;/** 问题题号ID */
	private String optsID;/** 答案选项ID */
	private String optsValue;/** 选项的值（答案）[本地值] */

	public MultipleAnswer(String examID, String optsID, String optsValue) {
		super();
		this.examID = examID;
		this.optsID = optsID;
		this.optsValue = optsValue;
	}

	public String getExamID() {
		return examID;
	}

	public void setExamID(String examID) {
		this.examID = examID;
	}

	public String getOptsID() {
		return optsID;
	}

	public void setOptsID(String optsID) {
		this.optsID = optsID;
	}

	public String getOptsValue() {
		return optsValue;
	}

	public void setOptsValue(String optsValue) {
		this.optsValue = optsValue;
	}

	/**
	 * Compares only examID, so two answers choosing different options of one question match. It
	 * throws NullPointerException if this examID or o is null, and ClassCastException if o is not
	 * a MultipleAnswer.
	 */
	public boolean isHasEquals(Object o) {
		return this.examID.equals(((MultipleAnswer) o).examID);
	}
}
