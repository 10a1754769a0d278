package com.es.es_edu.entity.videoentity;

/**
 * 视频筛选条件：学段或教材版本
 */
public class VideoResCondition {

	private String id;
	private String name;
	private String parentId;

	public VideoResCondition(String id, String name, String parentId) {
		super();
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * Returns name alone, so a spinner or list showing this object by toString shows it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
