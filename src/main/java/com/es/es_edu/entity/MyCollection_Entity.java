/*
 * Holds one saved article reference as strings plus a selection flag. Only the selection flag can
 * change after construction.
 */
package com.es.es_edu.entity;

/**
 * 我的收藏
 */
public class MyCollection_Entity {

	private String id;
	private String classId;
	private String articleId;
	private String title;
	private String articleUrl;
	private String userId;
	private String userName;
	private String addDate;
	private String descrip;
	private String type;
	private String tags;
	private boolean isSelected;

	/**
	 * Twelve parameters, eleven of them adjacent Strings, so a swapped pair still compiles. Order
	 * must follow this signature.
	 */
	public MyCollection_Entity(String id, String classId, String articleId, String title,
			String articleUrl, String userId, String userName, String addDate, String descrip,
			String type, String tags, boolean isSelected) {
		super();
		this.id = id;
		this.classId = classId;
		this.articleId = articleId;
		this.title = title;
		this.articleUrl = articleUrl;
		this.userId = userId;
		this.userName = userName;
		this.addDate = addDate;
		this.descrip = descrip;
		this.type = type;
		this.tags = tags;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public String getClassId() {
		return classId;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getArticleUrl() {
		return articleUrl;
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

	public String getDescrip() {
		return descrip;
	}

	public String getType() {
		return type;
	}

	public String getTags() {
		return tags;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * The only mutator, used to toggle selection in place.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
