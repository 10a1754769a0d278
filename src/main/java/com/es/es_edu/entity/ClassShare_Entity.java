/*
 * Holds one shared item of a class, with its poster, date, link and file type. The single
 * constructor sets every field, and they are only read afterwards.
 */
package com.es.es_edu.entity;

/**
 * 班级共享
 */
public class ClassShare_Entity {

	private String id;
	private String title;
	private String classId;
	private String userId;
	private String userName;
	private String addDate;
	private String linkUrl;
	private String fileType;
	/**
	 * Fixed at construction: there is no setter, so changing the selection means building a new
	 * object.
	 */
	private boolean isSelected;

	public ClassShare_Entity(String id, String title, String classId, String userId,
			String userName, String addDate, String linkUrl, String fileType, boolean isSelected) {
		super();
		this.id = id;
		this.title = title;
		this.classId = classId;
		this.userId = userId;
		this.userName = userName;
		this.addDate = addDate;
		this.linkUrl = linkUrl;
		this.fileType = fileType;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getClassId() {
		return classId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getFileType() {
		return fileType;
	}

	public boolean isSelected() {
		return isSelected;
	}
}
