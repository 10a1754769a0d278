/*
 * Describes one sign-up event as strings fixed at construction, with no setters.
 */
package com.es.es_edu.entity;

/**
 * 在线报名
 */
public class SignUpEntity {

	private String id;
	private String title;
	private String content;
	private String accepter;
	/**
	 * count and isLimit are strings whose values are not interpreted here.
	 */
	private String count;
	private String isLimit;
	/**
	 * Start and end dates are kept as raw strings; no ordering between them is checked.
	 */
	private String startDate;
	private String endDate;
	private String status;

	public SignUpEntity(String id, String title, String content, String accepter, String count,
			String isLimit, String startDate, String endDate, String status) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.accepter = accepter;
		this.count = count;
		this.isLimit = isLimit;
		this.startDate = startDate;
		this.endDate = endDate;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAccepter() {
		return accepter;
	}

	public String getCount() {
		return count;
	}

	public String getIsLimit() {
		return isLimit;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getStatus() {
		return status;
	}
}
