package com.es.es_edu.entity.tiku;

/**
 * 题库的学段/年级/学科选项
 */
public class TikuGradeClass {

	private String supserID; // 上级ID
	private String id;
	private String name;
	private int rowcount;

	public TikuGradeClass(String supserID, String id, String name, int rowcount) {
		super();
		this.supserID = supserID;
		this.id = id;
		this.name = name;
		this.rowcount = rowcount;
	}

	public String getSupserID() {
		return supserID;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRowcount() {
		return rowcount;
	}

	/**
	 * Returns name alone, so a spinner or list showing this object by toString shows it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
