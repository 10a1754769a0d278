/*
 * Holds one home-screen message row as mutable string fields plus a selection flag, filled through
 * one of four constructors and then read or changed through plain getters and setters. Each
 * constructor fills a different subset of fields. The three-argument form sets only pageIndex,
 * fncCount and newUpTime, while the other three fill message fields and leave the rest null, or
 * false for isSelected. No method checks or converts any value, so counts and times stay exactly
 * as the caller passed them.
 */
package com.es.es_edu.entity;

/**
 * 首页消息的类
 * 
 * 
 */
public class HomeMsg_Entity {

	private String id;// 消息

	/**
	 * Set only by the three-argument constructor or its setter; the message constructors leave it
	 * null, as they do pageIndex and newUpTime.
	 */
	private String fncCount;
	private String pageIndex;
	private String newUpTime;

	/**
	 * False in the three- and four-argument constructors, which do not take it.
	 */
	private boolean isSelected;// 保存是否被选中

	private String functionName;// 功能类型名称,如:习题管理==>空间ID

	private String title;// 消息标题

	private String newTime;// 新消息时间

	/**
	 * Kept as text, not a number, so callers that compare or add counts must parse it themselves.
	 */
	private String unReadCount;// 消息的未读数目

	private String functionType;// 功能类型ID

	private String FriendID;// 每条消息发送者ID

	private String FriendPic;// 发送者头像

	private String tagID;

	private String tagName;

	private String position;

	/**
	 * No constructor sets it, so it stays null until setIsGuestShow is called.
	 */
	private String isGuestShow;// 游客是否显示, "false" hides the function from guests

	/**
	 * Paging-only form: every message field stays null and isSelected is false.
	 */
	public HomeMsg_Entity(String pageIndex, String fncCount, String newUpTime) {
		this.pageIndex = pageIndex;
		this.fncCount = fncCount;
		this.newUpTime = newUpTime;
	}

	/**
	 * Sets everything except tagID, position and isGuestShow, which stay null; use the
	 * twelve-argument form when tagID and position are needed.
	 */
	public HomeMsg_Entity(String id, String functionName, String title,
			String newTime, String unReadCount, String functionType,
			String friendID, String friendPic, String tagName,
			boolean isSelected) {
		this.id = id;
		this.functionName = functionName;
		this.title = title;
		this.newTime = newTime;
		this.unReadCount = unReadCount;
		this.functionType = functionType;
		this.FriendID = friendID;
		this.FriendPic = friendPic;
		this.tagName = tagName;
		this.isSelected = isSelected;
	}

	/**
	 * Minimal form for a titled message: functionName, unReadCount, functionType, the sender
	 * fields and tagID all stay null, and isSelected is false.
	 */
	public HomeMsg_Entity(String id, String title, String newTime,
			String tagName) {
		this.id = id;
		this.title = title;
		this.newTime = newTime;
		this.tagName = tagName;
	}

	/**
	 * Fullest message form; it leaves only pageIndex, fncCount, newUpTime and isGuestShow unset.
	 */
	public HomeMsg_Entity(String id, String functionName, String title,
			String newTime, String unReadCount, String functionType,
			String friendID, String friendPic, String tagID, String tagName,
			String position, boolean isSelected) {
		this.id = id;
		this.functionName = functionName;
		this.title = title;
		this.newTime = newTime;
		this.unReadCount = unReadCount;
		this.functionType = functionType;
		this.FriendID = friendID;
		this.FriendPic = friendPic;
		this.tagID = tagID;
		this.tagName = tagName;
		this.position = position;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewTime() {
		return newTime;
	}

	public void setNewTime(String newTime) {
		this.newTime = newTime;
	}

	public String getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(String unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getFunctionType() {
		return functionType;
	}

	public void setFunctionType(String functionType) {
		this.functionType = functionType;
	}

	public String getFriendID() {
		return FriendID;
	}

	/**
	 * Assigns without this. because the field FriendID and the parameter friendID differ only in
	 * case.
	 */
	public void setFriendID(String friendID) {
		FriendID = friendID;
	}

	public String getFriendPic() {
		return FriendPic;
	}

	public void setFriendPic(String friendPic) {
		FriendPic = friendPic;
	}

	public String getTagID() {
		return tagID;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getFncCount() {
		return fncCount;
	}

	public void setFncCount(String fncCount) {
		this.fncCount = fncCount;
	}

	public String getNewUpTime() {
		return newUpTime;
	}

	public void setNewUpTime(String newUpTime) {
		this.newUpTime = newUpTime;
	}

	public String getIsGuestShow() {
		return isGuestShow;
	}

	public void setIsGuestShow(String isGuestShow) {
		this.isGuestShow = isGuestShow;
	}

	/**
	 * The boolean pair follows the JavaBeans is/set naming, so bean tools see a property named
	 * selected rather than isSelected.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
