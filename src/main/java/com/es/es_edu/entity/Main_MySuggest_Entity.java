/*
 * Holds one suggestion or reply as strings plus a selection flag. Two constructors fill
 * overlapping sets of fields. Only the selection flag can change after construction.
 */
package com.es.es_edu.entity;

/**
 * 意见建议
 * Only the detail constructor sets addUserName; in list entries it stays null.
 */
public class Main_MySuggest_Entity {

	private String id;
	private String title;
	private String content;
	private String userId;
	private String userName;
	private String addDate;
	private String addUserId;
	private String addUserName;
	private String ip;
	private String replyId;
	private String parentId;
	/**
	 * Counts arrive as strings; any arithmetic needs parsing first.
	 */
	private String commentNum;
	private String unreadCount;
	private boolean isSelected;

	/**
	 * List form: addUserName stays null, while commentNum and unreadCount are filled. Twelve
	 * adjacent Strings, so order alone maps values to fields.
	 */
	public Main_MySuggest_Entity(String id, String title, String content, String userId,
			String userName, String addDate, String addUserId, String ip, String replyId,
			String parentId, String commentNum, String unreadCount, boolean isSelected) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.userId = userId;
		this.userName = userName;
		this.addDate = addDate;
		this.addUserId = addUserId;
		this.ip = ip;
		this.replyId = replyId;
		this.parentId = parentId;
		this.commentNum = commentNum;
		this.unreadCount = unreadCount;
		this.isSelected = isSelected;
	}

	/**
	 * Detail form: commentNum and unreadCount stay null and isSelected starts false.
	 */
	public Main_MySuggest_Entity(String id, String title, String content, String userId,
			String userName, String addDate, String addUserId, String addUserName, String ip,
			String replyId, String parentId) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.userId = userId;
		this.userName = userName;
		this.addDate = addDate;
		this.addUserId = addUserId;
		this.addUserName = addUserName;
		this.ip = ip;
		this.replyId = replyId;
		this.parentId = parentId;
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

	public String getAddUserId() {
		return addUserId;
	}

	public String getAddUserName() {
		return addUserName;
	}

	public String getIp() {
		return ip;
	}

	public String getReplyId() {
		return replyId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * The only mutator, letting a list toggle selection on an existing entry.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
