/*
 * Records one pass of a user as strings. The two constructors differ only in whether studentNo is
 * supplied.
 */
package com.es.es_edu.entity;

/**
 * 出入记录
 */
public class IoEntity {

	private String id;
	private String userId;
	private String userName;
	private String userType;
	private String imgUrl;
	private String date; // 通行时间
	private String className;
	private String gradeName;
	private String type; // 通行类别
	private String studentNo;

	/**
	 * studentNo stays null in this form.
	 */
	public IoEntity(String id, String userId, String userName, String userType, String imgUrl,
			String date, String className, String gradeName, String type) {
		super();
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.userType = userType;
		this.imgUrl = imgUrl;
		this.date = date;
		this.className = className;
		this.gradeName = gradeName;
		this.type = type;
	}

	/**
	 * Same order as the nine-argument form, with studentNo appended last.
	 */
	public IoEntity(String id, String userId, String userName, String userType, String imgUrl,
			String date, String className, String gradeName, String type, String studentNo) {
		super();
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.userType = userType;
		this.imgUrl = imgUrl;
		this.date = date;
		this.className = className;
		this.gradeName = gradeName;
		this.type = type;
		this.studentNo = studentNo;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserType() {
		return userType;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDate() {
		return date;
	}

	public String getClassName() {
		return className;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getType() {
		return type;
	}

	public String getStudentNo() {
		return studentNo;
	}
}
