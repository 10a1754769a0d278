/*
 * Holds one diary entry as strings fixed at construction. Nothing here validates or parses them.
 */
package com.es.es_edu.entity;

/**
 * 我的日志
 */
public class MyDiary_Entity {

	private String id;
	private String userName;
	private String content;
	private String addDate;
	private String title;
	private String headImgUrl;
	/**
	 * commentNum and unreadCount are strings; any numeric use needs parsing first.
	 */
	private String commentNum;
	private String unreadCount;

	public MyDiary_Entity(String id, String userName, String content, String addDate, String title,
			String headImgUrl, String commentNum, String unreadCount) {
		super();
		this.id = id;
		this.userName = userName;
		this.content = content;
		this.addDate = addDate;
		this.title = title;
		this.headImgUrl = headImgUrl;
		this.commentNum = commentNum;
		this.unreadCount = unreadCount;
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getTitle() {
		return title;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public String getUnreadCount() {
		return unreadCount;
	}
}
