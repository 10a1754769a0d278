package com.es.es_edu.entity;

/**
 * 教学资源筛选条件：年级
 */
public class Res_Grade_Entity {

	private String id;
	private String name;

	public Res_Grade_Entity(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns name alone, so a spinner or list showing this object by toString shows it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
