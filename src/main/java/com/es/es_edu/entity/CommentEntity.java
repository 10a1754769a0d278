/*
 * Holds one comment as plain strings fixed at construction and read back through getters; nothing
 * here parses dates or checks that any value is present.
 */
package com.es.es_edu.entity;

/**
 * 评论
 * The six-argument form is a news/notice comment (name, tags); the seven-argument form is a reply
 * with its sender id and receiver name.
 */
public class CommentEntity {

	private String id;
	private String userId;
	private String userName;
	private String cReceiverName;
	private String content;
	private String addDate;
	private String name;
	private String tags;
	private boolean isSelected;

	/**
	 * In this form userId and cReceiverName stay null and isSelected stays false.
	 */
	public CommentEntity(String id, String userName, String content, String addDate, String name,
			String tags) {
		super();
		this.id = id;
		this.userName = userName;
		this.content = content;
		this.addDate = addDate;
		this.name = name;
		this.tags = tags;
	}

	/**
	 * In this form name and tags stay null. Five of the arguments are adjacent Strings, so
	 * swapping two of them still compiles.
	 */
	public CommentEntity(String id, String userId, String userName, String cReceiverName,
			String content, String addDate, boolean isSelected) {
		super();
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.cReceiverName = cReceiverName;
		this.content = content;
		this.addDate = addDate;
		this.isSelected = isSelected;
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

	public String getcReceiverName() {
		return cReceiverName;
	}

	public String getContent() {
		return content;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getName() {
		return name;
	}

	public String getTags() {
		return tags;
	}

	/**
	 * There is no setter, so the selection state is fixed when the object is built.
	 */
	public boolean isSelected() {
		return isSelected;
	}
}
