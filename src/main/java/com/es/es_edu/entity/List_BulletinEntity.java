package com.es.es_edu.entity;

import java.util.List;

/**
 * 一组公告, shown as one row of the bulletin list. The list is kept by reference.
 */
public class List_BulletinEntity {

	private String id;
	private List<Bulletin_Entity> list;
	private String date;

	public List_BulletinEntity(String id, List<Bulletin_Entity> list, String date) {
		super();
		this.id = id;
		this.list = list;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public List<Bulletin_Entity> getList() {
		return list;
	}

	public String getDate() {
		return date;
	}
}
