/*
 * Represents one school notice with title, content, image, visit count, date, publisher, signing
 * state, a user code and a selection flag. Three constructors fill different subsets of these
 * fields, and any field a constructor skips stays null, or false for the selection flag. Every
 * value except the selection flag is a string.
 */
package com.es.es_edu.entity;

public class SchoolNotice_Entity {
	private String newsId;
	private String newsMainTitle;
	private String newsContent;
	private String newsAddDate;
	private String newsPublisher;
	private String newsImgUrl;
	private String newsVisitedCount;
	private String userCode;
	private String isSigned;
	/**
	 * Being a primitive, this defaults to false whenever the second or third constructor is used.
	 */
	private boolean isSelected;
	
	/**
	 * Fills everything except userCode, which stays null; the parameter order puts the image URL
	 * before the content, unlike the field order, and the noticeID argument is stored in newsId.
	 */
	public SchoolNotice_Entity(String noticeID, String newsMainTitle,
			String newsImgUrl, String newsContent, String newsVisitedCount,
			String isSigned, String newsAddDate, String newsPublisher,
			boolean isSelected) {
		super();
		this.newsId = noticeID;
		this.newsMainTitle = newsMainTitle;
		this.newsImgUrl = newsImgUrl;
		this.newsContent = newsContent;
		this.newsVisitedCount = newsVisitedCount;
		this.isSigned = isSigned;
		this.newsAddDate = newsAddDate;
		this.newsPublisher = newsPublisher;
		this.isSelected = isSelected;
	}
	
	/**
	 * Sets userCode in place of isSigned, leaving isSigned null and isSelected false; the image
	 * URL again comes before the content in the parameter list.
	 */
	public SchoolNotice_Entity(String noticeID, String newsMainTitle,
			String newsImgUrl, String newsContent, String newsVisitedCount,
			String newsAddDate, String newsPublisher, String userCode) {
		this.newsId = noticeID;
		this.newsMainTitle = newsMainTitle;
		this.newsImgUrl = newsImgUrl;
		this.newsContent = newsContent;
		this.newsVisitedCount = newsVisitedCount;
		this.newsAddDate = newsAddDate;
		this.newsPublisher = newsPublisher;
		this.userCode=userCode;
	}
	
	/**
	 * Minimal form covering title, content, date and publisher; image URL, visit count, user code
	 * and signing state all remain null.
	 */
	public SchoolNotice_Entity(String noticeID, String newsMainTitle,
			String newsContent, String newsAddDate, String newsPublisher) {
		this.newsId = noticeID;
		this.newsMainTitle = newsMainTitle;
		this.newsContent = newsContent;
		this.newsAddDate = newsAddDate;
		this.newsPublisher = newsPublisher;
	}
	
	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getNewsMainTitle() {
		return newsMainTitle;
	}
	public void setNewsMainTitle(String newsMainTitle) {
		this.newsMainTitle = newsMainTitle;
	}
	public String getNewsImgUrl() {
		return newsImgUrl;
	}
	public void setNewsImgUrl(String newsImgUrl) {
		this.newsImgUrl = newsImgUrl;
	}
	public String getNewsContent() {
		return newsContent;
	}
	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}
	public String getNewsVisitedCount() {
		return newsVisitedCount;
	}
	public void setNewsVisitedCount(String newsVisitedCount) {
		this.newsVisitedCount = newsVisitedCount;
	}
	public String getNewsAddDate() {
		return newsAddDate;
	}
	public void setNewsAddDate(String newsAddDate) {
		this.newsAddDate = newsAddDate;
	}
	public String getNewsPublisher() {
		return newsPublisher;
	}
	public void setNewsPublisher(String newsPublisher) {
		this.newsPublisher = newsPublisher;
	}
	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getIsSigned() {
		return isSigned;
	}
	public void setIsSigned(String isSigned) {
		this.isSigned = isSigned;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	
}
