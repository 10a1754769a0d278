package com.es.es_edu.entity;

/**
 * 判断题的答案形式
 */
public class HwJudgeType {

	private String id;
	private String name;

	public HwJudgeType(String id, String name) {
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
