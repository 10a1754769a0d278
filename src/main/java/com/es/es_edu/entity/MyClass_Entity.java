/*
 * Describes one menu item by icon resource id, name, tags and flag, all fixed at construction.
 */
package com.es.es_edu.entity;

/**
 * 我的班级 功能项
 */
public class MyClass_Entity {

	private int imgId; // 图标
	private String name;
	private String flag;
	private String tags;

	/**
	 * Parameters take tags before flag, the reverse of the field order. Both are Strings, so
	 * swapping them compiles.
	 */
	public MyClass_Entity(int imgId, String name, String tags, String flag) {
		super();
		this.imgId = imgId;
		this.name = name;
		this.flag = flag;
		this.tags = tags;
	}

	public int getImgId() {
		return imgId;
	}

	public String getName() {
		return name;
	}

	public String getFlag() {
		return flag;
	}

	public String getTags() {
		return tags;
	}
}
