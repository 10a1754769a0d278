/*
 * Holds one contact for the address book list. Every value is fixed by the constructor except the
 * selection flag, which the list can toggle.
 */
package com.es.es_edu.entity;

/**
 * 通讯录中的一条联系人
 */
public class AddressBookEntity {

	private String id;
	private String contactID; // 联系人用户ID
	private String name;
	private String imgUrl; // 头像
	private String telNumber;
	private String userType;
	/**
	 * The only mutable field; setSelected lets a list remember which contacts are picked without
	 * rebuilding the entity.
	 */
	private boolean isSelected;

	public AddressBookEntity(String id, String contactID, String name, String imgUrl,
			String telNumber, String userType, boolean isSelected) {
		super();
		this.id = id;
		this.contactID = contactID;
		this.name = name;
		this.imgUrl = imgUrl;
		this.telNumber = telNumber;
		this.userType = userType;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public String getContactID() {
		return contactID;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public String getUserType() {
		return userType;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
