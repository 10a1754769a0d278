/*
 * Holds one suggestion with its author data and attached comments, all fixed at construction with
 * no setters.
 */
package com.es.es_edu.entity;

import java.util.List;

/**
 * 意见建议及其评论
 */
public class Suggest_Entity {

	private String id;
	private String title;
	private String headImgUrl;
	private String content;
	private String userId;
	private String userName;
	private String addDate;
	/**
	 * A second date string kept apart from addDate; neither is parsed.
	 */
	private String addConDate;
	private String addUserId;
	private String addUserName;
	/**
	 * The comment list is stored by reference, so later changes by the caller show through
	 * getListCommnet.
	 */
	private List<CommentEntity> listCommnet;

	/**
	 * Eleven parameters, ten of them adjacent Strings, so order alone decides which field gets
	 * which value.
	 */
	public Suggest_Entity(String id, String title, String headImgUrl, String content,
			String userId, String userName, String addDate, String addConDate, String addUserId,
			String addUserName, List<CommentEntity> listCommnet) {
		super();
		this.id = id;
		this.title = title;
		this.headImgUrl = headImgUrl;
		this.content = content;
		this.userId = userId;
		this.userName = userName;
		this.addDate = addDate;
		this.addConDate = addConDate;
		this.addUserId = addUserId;
		this.addUserName = addUserName;
		this.listCommnet = listCommnet;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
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

	public String getAddConDate() {
		return addConDate;
	}

	public String getAddUserId() {
		return addUserId;
	}

	public String getAddUserName() {
		return addUserName;
	}

	public List<CommentEntity> getListCommnet() {
		return listCommnet;
	}
}
