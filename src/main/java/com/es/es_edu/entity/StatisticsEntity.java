/*
 * Holds login statistics as strings plus a selection flag. Each constructor fills a different
 * subset. Fields outside that subset stay null, and isSelected stays false.
 */
package com.es.es_edu.entity;

/**
 * 登录统计
 * The nine-argument form is one user's totals; the ten-argument form one login record. Each
 * fills its own slots, so the same getter reads a different reply key in each.
 */
public class StatisticsEntity {

	private String id;
	private String userId;
	private String userName;
	private String userType;
	private String memoImg;
	/**
	 * onLineSeconds and onLineTime are separate strings and are not derived from each other here.
	 */
	private String onLineSeconds;
	private String onLineTime;
	private String loginCount;
	private String firstLoginDate;
	private String newestLoginDate;
	private String os;
	private String ip;
	private boolean isSelected;

	/**
	 * id, os and ip stay null and isSelected is false.
	 */
	public StatisticsEntity(String userId, String userName, String userType, String memoImg,
			String onLineSeconds, String onLineTime, String loginCount, String firstLoginDate,
			String newestLoginDate) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.userType = userType;
		this.memoImg = memoImg;
		this.onLineSeconds = onLineSeconds;
		this.onLineTime = onLineTime;
		this.loginCount = loginCount;
		this.firstLoginDate = firstLoginDate;
		this.newestLoginDate = newestLoginDate;
	}

	/**
	 * userType, onLineSeconds and loginCount stay null. Parameter order differs from the other
	 * form: firstLoginDate is fifth, onLineTime sixth. Because all are Strings, a mix-up compiles.
	 */
	public StatisticsEntity(String id, String userId, String userName, String memoImg,
			String firstLoginDate, String onLineTime, String os, String newestLoginDate, String ip,
			boolean isSelected) {
		super();
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.memoImg = memoImg;
		this.firstLoginDate = firstLoginDate;
		this.onLineTime = onLineTime;
		this.os = os;
		this.newestLoginDate = newestLoginDate;
		this.ip = ip;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserType() {
		return userType;
	}

	public String getMemoImg() {
		return memoImg;
	}

	public String getOnLineSeconds() {
		return onLineSeconds;
	}

	public String getOnLineTime() {
		return onLineTime;
	}

	public String getLoginCount() {
		return loginCount;
	}

	public String getFirstLoginDate() {
		return firstLoginDate;
	}

	public String getNewestLoginDate() {
		return newestLoginDate;
	}

	public String getOs() {
		return os;
	}

	public String getIp() {
		return ip;
	}

	public boolean isSelected() {
		return isSelected;
	}
}
