/*
 * Groups the error-bank totals (this exam's error count, the running total and the count added at
 * the last update) with a list of per-subject CourseScoreEntity rows. It is a plain bean that does
 * not implement Serializable. The list is stored by reference, and with the no-argument
 * constructor the ints stay 0 and the list null.
 */
package com.es.es_edu.entity.study;

import java.util.List;

/**
 * 错题库 实体类
 */
public class ErrorQuestionEntity {

	private int currentErrorCount;/* 本次考试的错题数量 */
	private int totalCount;/* 错题库累计数量 */

	private int lastAddCount;/* 上次更新新增的错题数量 */

	private List<CourseScoreEntity> listCourse;/* 科目列表 */
	public ErrorQuestionEntity() {
	}
	public int getCurrentErrorCount() {
		return currentErrorCount;
	}
	public int getLastAddCount() {
		return lastAddCount;
	}
	public List<CourseScoreEntity> getListCourse() {
		return listCourse;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setCurrentErrorCount(int currentErrorCount) {
		this.currentErrorCount = currentErrorCount;
	}
	public void setLastAddCount(int lastAddCount) {
		this.lastAddCount = lastAddCount;
	}
	public void setListCourse(List<CourseScoreEntity> listCourse) {
		this.listCourse = listCourse;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public ErrorQuestionEntity(int currentErrorCount, int totalCount, int lastAddCount,
			List<CourseScoreEntity> listCourse) {
		// The three ints share a type, so a call that swaps their order still compiles; they are
		// assigned in declaration order.
		super();
		this.currentErrorCount = currentErrorCount;
		this.totalCount = totalCount;
		this.lastAddCount = lastAddCount;
		this.listCourse = listCourse;
	}

	
}
