/*
 * Holds one school news item as string fields. It is filled by a five-argument constructor without
 * content, publisher or user code, by an eight-argument one that sets every field, or by the
 * no-argument constructor plus setters.
 */
package com.es.es_edu.entity;

public class Main_SchoolNews_Entity {

	private String newsId;
	private String newsMainTitle;
	private String newsImgUrl;
	private String newsContent;
	/**
	 * Visit count kept as text; nothing here increments it.
	 */
	private String newsVisitedCount;
	private String newsAddDate;
	private String newsPublisher;
	private String userCode;

	/**
	 * Leaves newsContent, newsPublisher and userCode null.
	 */
	public Main_SchoolNews_Entity(String newsId, String newsMainTitle,
			String newsImgUrl, String newsVisitedCount, String newsAddDate) {
		this.newsId = newsId;
		this.newsMainTitle = newsMainTitle;
		this.newsImgUrl = newsImgUrl;
		this.newsVisitedCount = newsVisitedCount;
		this.newsAddDate = newsAddDate;
	}

	/**
	 * Sets all eight fields; newsContent sits between the image URL and the visit count, so the
	 * argument order differs from the short form.
	 */
	public Main_SchoolNews_Entity(String newsId, String newsMainTitle,
			String newsImgUrl, String newsContent, String newsVisitedCount,
			String newsAddDate, String newsPublisher, String userCode) {
		this.newsId = newsId;
		this.newsMainTitle = newsMainTitle;
		this.newsImgUrl = newsImgUrl;
		this.newsContent = newsContent;
		this.newsVisitedCount = newsVisitedCount;
		this.newsAddDate = newsAddDate;
		this.newsPublisher = newsPublisher;
		this.userCode = userCode;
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

	/**
	 * Leaves every field null for callers that fill it through setters.
	 */
	public Main_SchoolNews_Entity() {

	}
}
