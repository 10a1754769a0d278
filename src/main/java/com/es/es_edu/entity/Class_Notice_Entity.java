/*
 * Holds one class notice in one of two shapes. The first constructor fills the sender's head
 * image, the class id and a selection flag; the second fills the class name, a signed marker and a
 * type tag. Fields a constructor does not take stay null or false, and nothing can be changed
 * after construction.
 */
package com.es.es_edu.entity;

/**
 * 班级通知
 */
public class Class_Notice_Entity {

	private String id;
	private String title;
	private String content;
	private String headImgUrl;
	private String userName;
	private String classId;
	private String className;
	private String addDate;
	/**
	 * Kept as the text the constructor received rather than a boolean, so callers compare the
	 * string themselves.
	 */
	private String isSigned;
	private String typeTag;
	private boolean isSelected;

	/**
	 * Leaves className, isSigned and typeTag null.
	 */
	public Class_Notice_Entity(String id, String title, String content, String headImgUrl,
			String userName, String classId, String addDate, boolean isSelected) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.headImgUrl = headImgUrl;
		this.userName = userName;
		this.classId = classId;
		this.addDate = addDate;
		this.isSelected = isSelected;
	}

	/**
	 * Leaves headImgUrl and classId null and isSelected false.
	 */
	public Class_Notice_Entity(String id, String title, String content, String userName,
			String className, String addDate, String isSigned, String typeTag) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.userName = userName;
		this.className = className;
		this.addDate = addDate;
		this.isSigned = isSigned;
		this.typeTag = typeTag;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getIsSigned() {
		return isSigned;
	}

	public String getTypeTag() {
		return typeTag;
	}

	public boolean isSelected() {
		return isSelected;
	}
}
