/*
 * Holds an image id and URL with a selection flag that can be toggled after construction.
 */
package com.es.es_edu.entity;

/**
 * 可选择的图片
 */
public class SelectedImgEntity {

	private String id;
	private String imgUrl;
	private boolean selected;

	public SelectedImgEntity(String id, String imgUrl, boolean selected) {
		super();
		this.id = id;
		this.imgUrl = imgUrl;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * Named getSelected rather than isSelected, unlike the other entities, so code reading it must
	 * use this name.
	 */
	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
