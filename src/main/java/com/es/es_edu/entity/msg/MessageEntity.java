/*
 * Holds one chat message as passed to the constructor; isPlaying is the one field with a setter,
 * so it alone can change after construction.
 */
package com.es.es_edu.entity.msg;

/**
 * 聊天消息
 * from is 1 for a message from the friend and 0 for one sent by this user.
 */
public class MessageEntity {

	private String id;
	private String friendId;
	private String friendName;
	private String userId;
	private String userName;
	private String userHeadImg;
	private String content;
	private String createTime;
	/**
	 * Kept as text with no unit fixed here; any parsing is up to the caller.
	 */
	private String duration;
	private String msgType; // 1 文本, 2 图片, 3 视频, 4 音频
	private String serverPath;
	private boolean isLocal; // content is a local file path
	private boolean isPlaying;
	/**
	 * Stored as given with no check, so values other than 1 and 0 pass through unchanged.
	 */
	private int from;

	/**
	 * Fourteen parameters, ten strings in a row, so a swapped pair compiles silently; the last
	 * three are isLocal, isPlaying and from.
	 */
	public MessageEntity(String id, String friendId, String friendName, String userId,
			String userName, String userHeadImg, String content, String createTime,
			String duration, String msgType, String serverPath, boolean isLocal, boolean isPlaying,
			int from) {
		super();
		this.id = id;
		this.friendId = friendId;
		this.friendName = friendName;
		this.userId = userId;
		this.userName = userName;
		this.userHeadImg = userHeadImg;
		this.content = content;
		this.createTime = createTime;
		this.duration = duration;
		this.msgType = msgType;
		this.serverPath = serverPath;
		this.isLocal = isLocal;
		this.isPlaying = isPlaying;
		this.from = from;
	}

	public String getId() {
		return id;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserHeadImg() {
		return userHeadImg;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDuration() {
		return duration;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getServerPath() {
		return serverPath;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Changes this object in place, so every holder of the same reference sees the new playing
	 * state.
	 */
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getFrom() {
		return from;
	}
}
