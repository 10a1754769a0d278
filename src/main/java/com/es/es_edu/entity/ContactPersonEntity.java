/*
 * Holds one contact as strings. Each of the three constructors fills the shared core (id, name,
 * userType, tel, imgUrl) plus its own group of fields and leaves the rest null. Only the selection
 * flag can change after construction.
 */
package com.es.es_edu.entity;

/**
 * 联系人
 */
public class ContactPersonEntity {

	private String id;
	private String name;
	private String userType;
	private String tel;
	private String imgUrl;
	/**
	 * Kept as a String, not a boolean; its values are not interpreted here.
	 */
	private String isAdd; // 是否已加入通讯录
	private String className;
	private String gradeName;
	private String email;
	private String depart;
	private String qq;
	private String chart;
	private boolean isSelected;

	/**
	 * Selectable-list form: className, gradeName, email, depart, qq and chart stay null.
	 */
	public ContactPersonEntity(String id, String name, String userType, String tel, String imgUrl,
			String isAdd, boolean isSelected) {
		super();
		this.id = id;
		this.name = name;
		this.userType = userType;
		this.tel = tel;
		this.imgUrl = imgUrl;
		this.isAdd = isAdd;
		this.isSelected = isSelected;
	}

	/**
	 * Class form: email, depart, qq and chart stay null and isSelected starts false.
	 */
	public ContactPersonEntity(String id, String name, String userType, String tel, String imgUrl,
			String className, String gradeName, String isAdd) {
		super();
		this.id = id;
		this.name = name;
		this.userType = userType;
		this.tel = tel;
		this.imgUrl = imgUrl;
		this.className = className;
		this.gradeName = gradeName;
		this.isAdd = isAdd;
	}

	/**
	 * Detail form: isAdd, className and gradeName stay null and isSelected is false. All nine
	 * arguments are Strings, so order alone decides which field gets which value.
	 */
	public ContactPersonEntity(String id, String name, String userType, String tel, String imgUrl,
			String email, String depart, String qq, String chart) {
		super();
		this.id = id;
		this.name = name;
		this.userType = userType;
		this.tel = tel;
		this.imgUrl = imgUrl;
		this.email = email;
		this.depart = depart;
		this.qq = qq;
		this.chart = chart;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUserType() {
		return userType;
	}

	public String getTel() {
		return tel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getIsAdd() {
		return isAdd;
	}

	public String getClassName() {
		return className;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getEmail() {
		return email;
	}

	public String getDepart() {
		return depart;
	}

	public String getQq() {
		return qq;
	}

	public String getChart() {
		return chart;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * The only mutator, so a list can toggle a contact in place without rebuilding it.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
