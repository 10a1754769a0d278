/*
 * Holds one video row exactly as given to the constructor; no setter exists, so every field, the
 * selection flag included, is fixed once built.
 */
package com.es.es_edu.entity;

/**
 * 视频资源
 */
public class VideoRes_Entity {

	private String id;
	private String videoName;
	private String videoType;
	private String addDate;
	private String coverImg;
	private String linkUrl;
	/**
	 * The count is kept as text, not a number, so any arithmetic or sorting on it needs parsing by
	 * the caller.
	 */
	private String playTimes;
	private String videoTeacher; // 主讲
	/**
	 * Fixed at construction; showing a different selection means building a new object.
	 */
	private boolean isSelected;

	public VideoRes_Entity(String id, String videoName, String videoType, String addDate,
			String coverImg, String linkUrl, String playTimes, String videoTeacher,
			boolean isSelected) {
		super();
		this.id = id;
		this.videoName = videoName;
		this.videoType = videoType;
		this.addDate = addDate;
		this.coverImg = coverImg;
		this.linkUrl = linkUrl;
		this.playTimes = playTimes;
		this.videoTeacher = videoTeacher;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoType() {
		return videoType;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getPlayTimes() {
		return playTimes;
	}

	public String getVideoTeacher() {
		return videoTeacher;
	}

	public boolean isSelected() {
		return isSelected;
	}
}
