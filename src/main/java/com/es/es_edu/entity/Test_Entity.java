package com.es.es_edu.entity;

import android.widget.ImageView;

/**
 * Image item keyed by id. Only the four-argument constructor sets title and imgView, and only the
 * three-argument one sets localPath. Every other field starts null.
 */
public class Test_Entity {

	private String id; // id
	private String title; // 名称
	private String localPath; // 本地路径
	private String imgURL; // 网络URL	
	/**
	 * Holding this ImageView keeps the view, and the Context it references, reachable for as long
	 * as this entity is.
	 */
	private ImageView imgView;

	public Test_Entity(String id, String imgURL) {
		super();
		this.id = id;
		this.imgURL = imgURL;
	}

	public Test_Entity(String id, String imgURL, String localPath) {
		super();
		this.id = id;
		this.imgURL = imgURL;
		this.localPath = localPath;
	}
	
	public Test_Entity(String id, String title, String imgURL,
			ImageView imgView) {
		super();
		this.id = id;
		this.title = title;
		this.imgURL = imgURL;
		this.imgView = imgView;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	
	public ImageView getImgView() {
		return imgView;
	}

	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}
	
	
	
}
