/*
 * Describes one stored file as strings plus a selection flag that has no setter.
 */
package com.es.es_edu.entity;

/**
 * 网盘文件
 */
public class NetDiskEntity {

	private String id;
	private String title;
	private String url;
	/**
	 * Size and the download and view counts are kept as strings, so they are not checked or
	 * formatted here.
	 */
	private String fileSize;
	private String downLoads;
	private String views;
	private String date;
	/**
	 * No setter exists, so selection is fixed at construction.
	 */
	private boolean isSelected;

	public NetDiskEntity(String id, String title, String url, String fileSize, String downLoads,
			String views, String date, boolean isSelected) {
		super();
		this.id = id;
		this.title = title;
		this.url = url;
		this.fileSize = fileSize;
		this.downLoads = downLoads;
		this.views = views;
		this.date = date;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getDownLoads() {
		return downLoads;
	}

	public String getViews() {
		return views;
	}

	public String getDate() {
		return date;
	}

	public boolean isSelected() {
		return isSelected;
	}
}
