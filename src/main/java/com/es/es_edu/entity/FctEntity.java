/*
 * Describes one function item as strings. The short form carries only id, name and tags. The full
 * form adds icon, type, position, remark and the guest flag.
 */
package com.es.es_edu.entity;

/**
 * 功能项
 */
public class FctEntity {

	private String id;
	private String name;
	private String imgUrl;
	private String type;
	private String tags; // 跳转标识
	private String position;
	private String remark;
	private String isGuestShow; // 游客是否显示

	/**
	 * Short form: imgUrl, type, position, remark and isGuestShow stay null.
	 */
	public FctEntity(String id, String name, String tags) {
		super();
		this.id = id;
		this.name = name;
		this.tags = tags;
	}

	/**
	 * Eight adjacent String parameters, so a swapped pair compiles without error. Order must
	 * follow the declaration.
	 */
	public FctEntity(String id, String name, String imgUrl, String type, String tags,
			String position, String remark, String isGuestShow) {
		super();
		this.id = id;
		this.name = name;
		this.imgUrl = imgUrl;
		this.type = type;
		this.tags = tags;
		this.position = position;
		this.remark = remark;
		this.isGuestShow = isGuestShow;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getType() {
		return type;
	}

	public String getTags() {
		return tags;
	}

	public String getPosition() {
		return position;
	}

	public String getRemark() {
		return remark;
	}

	public String getIsGuestShow() {
		return isGuestShow;
	}

	/**
	 * Returns name alone, so a spinner or list showing this object by toString shows it.
	 */
	@Override
	public String toString() {
		// Returns null when the name was passed as null; no default text is substituted.
		return name;
	}
}
