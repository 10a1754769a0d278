package com.es.es_edu.entity;

/**
 * 用户类型 or 评测题目名称
 */
public class UserTypeEntity {

	private String id;
	private String name;
	private String state;
	private String isJump;

	public UserTypeEntity(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public UserTypeEntity(String id, String name, String state, String isJump) {
		super();
		this.id = id;
		this.name = name;
		this.state = state;
		this.isJump = isJump;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public String getIsJump() {
		return isJump;
	}

	/**
	 * Returns name alone, so a spinner or list showing this object by toString shows it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
