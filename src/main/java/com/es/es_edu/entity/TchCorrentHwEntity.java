/*
 * Holds one student's homework entry: an ID, name, image URL, date, and two status flags for
 * correction and submission, all stored as strings.
 */
package com.es.es_edu.entity;

public class TchCorrentHwEntity {
	private String id;
	private String stuName;
	private String stuImgUrl;
	private String date;
	/**
	 * Both status flags are strings rather than booleans, so their true and false encoding is
	 * decided by whoever fills them; nothing here converts or checks them.
	 */
	private String isCorrented;
	private String isSubmitHw;
	
	/**
	 * All six arguments are strings assigned to the fields in the order given.
	 */
	public TchCorrentHwEntity(String id, String stuName, String stuImgUrl,
			String date, String isCorrented,String isSubmitHw) {
		this.id = id;
		this.stuName = stuName;
		this.stuImgUrl = stuImgUrl;
		this.date = date;
		this.isCorrented = isCorrented;
		this.isSubmitHw=isSubmitHw;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getStuImgUrl() {
		return stuImgUrl;
	}

	public void setStuImgUrl(String stuImgUrl) {
		this.stuImgUrl = stuImgUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsCorrented() {
		return isCorrented;
	}

	public void setIsCorrented(String isCorrented) {
		this.isCorrented = isCorrented;
	}

	public String getIsSubmitHw() {
		return isSubmitHw;
	}

	public void setIsSubmitHw(String isSubmitHw) {
		this.isSubmitHw = isSubmitHw;
	}

}
