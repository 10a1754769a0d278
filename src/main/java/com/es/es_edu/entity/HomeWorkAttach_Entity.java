/*
 * Carries one homework attachment, note or graded answer as a serializable set of mostly string
 * fields, plus a numeric id and two boolean flags. Six constructors each fill the subset one use
 * needs: a selectable item, a named item, a local recording with path and length, a stored item
 * tied to a homework, a dated item with an int id, and a scored answer with reference and student
 * answers. Fields a constructor does not take stay null, 0 or false, and the getters and setters
 * read and write them without checks.
 */
package com.es.es_edu.entity;

import java.io.Serializable;

/**
 * 作业附件 或 笔记
 * 
 * 
 */
public class HomeWorkAttach_Entity implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;// 附件或笔记的id

	private String name;// 附件名称

	/**
	 * Only the recording constructor sets it; elsewhere it is null until setLocalPath is called.
	 */
	private String localPath;

	private String content;// 附件名称/笔记名

	/**
	 * Set only by the eight-argument constructor, which ties the item to a homework.
	 */
	private String homeWorkID;

	/**
	 * Numeric id kept apart from the string id; it is 0 unless the six-argument constructor or
	 * setIntId sets it.
	 */
	private int intId;

	private String addDate;

	// 作答结果的分值和是否正确
	private String score;

	/**
	 * Kept as a string, so any true/false test depends on how callers compare the text.
	 */
	private String isRight;

	// 录音的时长
	private String fileTime;

	// 为文件的类型ID就是FileTypeId
	private String typeId;

	/**
	 * False in every constructor that does not take it.
	 */
	private boolean isSelected;

	/**
	 * Set only by the eight-argument constructor or its setter.
	 */
	private String typeTag;

	/**
	 * Playback state; false unless the recording constructor, the stored-item constructor or
	 * setPlaying sets it.
	 */
	private boolean isPlaying;

	// 学生作答结果的参考答案和学生自己的答案
	private String rightAsw;
	private String stuAsw;
	/**
	 * Both media flags are strings and are filled only by the scored-answer constructor.
	 */
	private String isHasMedia;
	private String rightAswHasMedia;

	/**
	 * Selectable entry: only id, content and the flag are set.
	 */
	public HomeWorkAttach_Entity(String id, String content, boolean isSelected) {

		this.id = id;
		this.content = content;
		this.isSelected = isSelected;
	}

	/**
	 * Differs from the three-argument form above only in the last parameter type, so passing a
	 * String picks this one and leaves isSelected false.
	 */
	public HomeWorkAttach_Entity(String id, String content, String name) {
		this.id = id;
		this.content = content;
		this.name = name;
	}

	/**
	 * Local file form: name and localPath describe the file and fileTime its length, while content
	 * and addDate stay null.
	 */
	public HomeWorkAttach_Entity(String id, String typeId, String name,
			String localPath, String fileTime, boolean isSelected,
			boolean isPlaying) {
		this.id = id;
		this.typeId = typeId;
		this.name = name;
		this.localPath = localPath;
		this.fileTime = fileTime;
		this.isSelected = isSelected;
		this.isPlaying = isPlaying;
	}

	/**
	 * Here addDate comes before fileTime, the reverse of the six-argument form, so callers must
	 * match the order of the constructor they use.
	 */
	public HomeWorkAttach_Entity(String id, String homeWorkID, String content,
			String typeId, String addDate, String fileTime, String typeTag,
			boolean isPlaying) {
		this.id = id;
		this.homeWorkID = homeWorkID;
		this.content = content;
		this.typeId = typeId;
		this.addDate = addDate;
		this.fileTime = fileTime;
		this.typeTag = typeTag;
		this.isPlaying = isPlaying;
	}

	/**
	 * Dated item with a numeric id; name, localPath and homeWorkID stay null.
	 */
	public HomeWorkAttach_Entity(String id, String content, String typeId,
			String fileTime, String addDate, int intId) {
		this.id = id;
		this.content = content;
		this.typeId = typeId;
		this.fileTime = fileTime;
		this.addDate = addDate;
		this.intId = intId;
	}

	/**
	 * Scored-answer form: typeId, fileTime and the file fields stay null, and isPlaying is false.
	 */
	public HomeWorkAttach_Entity(
			String id,
			String score,
			String isRight,
			String content,
			String rightAsw,
			String stuAsw,
			String isHasMedia,
			String rightAswHasMedia,
			String addDate,
			boolean isSelected) {
		this.id = id;
		this.score = score;
		this.isRight = isRight;
		this.content = content;
		this.rightAsw = rightAsw;
		this.stuAsw = stuAsw;
		this.isHasMedia = isHasMedia;
		this.rightAswHasMedia = rightAswHasMedia;
		this.addDate = addDate;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHomeWorkID() {
		return homeWorkID;
	}

	public void setHomeWorkID(String homeWorkID) {
		this.homeWorkID = homeWorkID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getFileTime() {
		return fileTime;
	}

	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getTypeTag() {
		return typeTag;
	}

	public void setTypeTag(String typeTag) {
		this.typeTag = typeTag;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

	public int getIntId() {
		return intId;
	}

	public void setIntId(int intId) {
		this.intId = intId;
	}

	public String getRightAsw() {
		return rightAsw;
	}

	public void setRightAsw(String rightAsw) {
		this.rightAsw = rightAsw;
	}

	public String getStuAsw() {
		return stuAsw;
	}

	public void setStuAsw(String stuAsw) {
		this.stuAsw = stuAsw;
	}

	public String getIsHasMedia() {
		return isHasMedia;
	}

	public void setIsHasMedia(String isHasMedia) {
		this.isHasMedia = isHasMedia;
	}

	public String getRightAswHasMedia() {
		return rightAswHasMedia;
	}

	public void setRightAswHasMedia(String rightAswHasMedia) {
		this.rightAswHasMedia = rightAswHasMedia;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean playing) {
		isPlaying = playing;
	}
}
