package com.es.es_edu.entity.notice.temp;

/**
 * 通知接收人类别
 */
public class NtcUser {

	private String userType;
	private String name;
	private String count;
	private String tags;

	public NtcUser(String userType, String name, String count, String tags) {
		super();
		this.userType = userType;
		this.name = name;
		this.count = count;
		this.tags = tags;
	}

	public String getUserType() {
		return userType;
	}

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	public String getTags() {
		return tags;
	}
}
