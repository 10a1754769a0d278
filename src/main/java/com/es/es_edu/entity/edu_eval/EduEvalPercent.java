/*
 * Seven strings passed in and returned unchanged; no value is parsed, checked or changed after
 * construction.
 */
package com.es.es_edu.entity.edu_eval;

/**
 * 评测进度
 */
public class EduEvalPercent {

	/**
	 * Counts, progress, isLimit and both dates are all text, so comparing them as numbers or dates
	 * is left to the caller.
	 */
	private String currentPersonCount;
	private String totalPersonCount;
	private String state;
	private String progress;
	private String isLimit;
	private String startDate;
	private String endDate;

	/**
	 * All seven parameters are strings, so swapping two of them compiles without warning; the
	 * order here must match each caller's.
	 */
	public EduEvalPercent(String currentPersonCount, String totalPersonCount, String state,
			String progress, String isLimit, String startDate, String endDate) {
		super();
		this.currentPersonCount = currentPersonCount;
		this.totalPersonCount = totalPersonCount;
		this.state = state;
		this.progress = progress;
		this.isLimit = isLimit;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getCurrentPersonCount() {
		return currentPersonCount;
	}

	public String getTotalPersonCount() {
		return totalPersonCount;
	}

	public String getState() {
		return state;
	}

	public String getProgress() {
		return progress;
	}

	public String getIsLimit() {
		return isLimit;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
