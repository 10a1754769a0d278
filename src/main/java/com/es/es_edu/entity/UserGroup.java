/*
 * Six strings passed to the constructor and returned unchanged by their getters; nothing is
 * checked, so any of them may be null or empty.
 */
package com.es.es_edu.entity;

/**
 * 用户群组
 */
public class UserGroup {

	private String id;
	private String name;
	private String creatorId;
	private String schoolId;
	/**
	 * Kept as text; nothing here limits which values it may hold.
	 */
	private String type;
	private String tag;

	public UserGroup(String id, String name, String creatorId, String schoolId, String type,
			String tag) {
		super();
		this.id = id;
		this.name = name;
		this.creatorId = creatorId;
		this.schoolId = schoolId;
		this.type = type;
		this.tag = tag;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getType() {
		return type;
	}

	public String getTag() {
		return tag;
	}
}
