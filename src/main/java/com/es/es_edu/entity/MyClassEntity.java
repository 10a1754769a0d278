package com.es.es_edu.entity;

import java.io.Serializable;

/**
 * 班级(或其它 id/名称 选项)
 */
public class MyClassEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public MyClassEntity(String id, String name) {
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
