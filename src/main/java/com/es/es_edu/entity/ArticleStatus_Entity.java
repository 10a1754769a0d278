/*
 * Holds one article's collected, reported, upvoted and signed flags and its upvote count, all as
 * strings; the single constructor sets them together and setters change them one at a time.
 */
package com.es.es_edu.entity;

public class ArticleStatus_Entity {
	private String isCollected;
	private String isReported;
	private String isUpVote;
	/**
	 * Kept as a String like the flags, so no numeric range or format is enforced here.
	 */
	private String upVoteNum;
	private String isSigned;
	public ArticleStatus_Entity(String isCollected, String isReported,
			String isUpVote, String upVoteNum, String isSigned) {
		super();
		this.isCollected = isCollected;
		this.isReported = isReported;
		this.isUpVote = isUpVote;
		this.upVoteNum = upVoteNum;
		this.isSigned = isSigned;
	}
	public String getIsCollected() {
		return isCollected;
	}
	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}
	public String getIsReported() {
		return isReported;
	}
	public void setIsReported(String isReported) {
		this.isReported = isReported;
	}
	public String getIsUpVote() {
		return isUpVote;
	}
	public void setIsUpVote(String isUpVote) {
		this.isUpVote = isUpVote;
	}
	public String getUpVoteNum() {
		return upVoteNum;
	}
	public void setUpVoteNum(String upVoteNum) {
		this.upVoteNum = upVoteNum;
	}
	public String getIsSigned() {
		return isSigned;
	}
	public void setIsSigned(String isSigned) {
		this.isSigned = isSigned;
	}
}
