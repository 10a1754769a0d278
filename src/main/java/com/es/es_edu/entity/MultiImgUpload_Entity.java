/*
 * Pairs an album name with one image URL, both fixed at construction.
 */
package com.es.es_edu.entity;

/**
 * 多图上传的一项
 */
public class MultiImgUpload_Entity {

	private String albumName;
	private String imgUrl;

	public MultiImgUpload_Entity(String albumName, String imgUrl) {
		super();
		this.albumName = albumName;
		this.imgUrl = imgUrl;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
