/*
 * Three strings fixed by the constructor and read back unchanged.
 */
package com.es.es_edu.entity.notice.temp;

/**
 * 可发通知的学校
 */
public class NtcSchool {

	private String schoolId;
	private String schoolName;
	/**
	 * A text value, not a boolean; callers compare its string form themselves.
	 */
	private String isHasRight;

	public NtcSchool(String schoolId, String schoolName, String isHasRight) {
		super();
		this.schoolId = schoolId;
		this.schoolName = schoolName;
		this.isHasRight = isHasRight;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getIsHasRight() {
		return isHasRight;
	}
}
