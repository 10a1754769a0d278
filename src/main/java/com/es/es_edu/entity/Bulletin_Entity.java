/*
 * Holds one bulletin for display; it is filled by one of two constructors, read through getters
 * and never changed afterwards.
 */
package com.es.es_edu.entity;

/**
 * 公告
 * The list constructor fills imgUrl and leaves content and userId null; the detail constructor
 * fills content and userId and leaves imgUrl null.
 */
public class Bulletin_Entity {

	private String id;
	private String title;
	private String content;
	private String userId;
	private String userName;
	private String addDate;
	private String imgUrl;
	/**
	 * Only the list constructor sets this; the detail constructor leaves it false.
	 */
	private boolean isSelected;

	public Bulletin_Entity(String id, String title, String userName, String imgUrl, String addDate,
			boolean isSelected) {
		super();
		this.id = id;
		this.title = title;
		this.userName = userName;
		this.imgUrl = imgUrl;
		this.addDate = addDate;
		this.isSelected = isSelected;
	}

	/**
	 * Detail form; it takes no selection flag, so isSelected stays false.
	 */
	public Bulletin_Entity(String id, String title, String content, String userId, String userName,
			String addDate) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.userId = userId;
		this.userName = userName;
		this.addDate = addDate;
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

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public boolean isSelected() {
		return isSelected;
	}
}
