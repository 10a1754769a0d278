/*
 * Groups the three lists behind one notice's detail view: notice entries, comments and status
 * records, with the same shape as the news detail container in this package.
 */
package com.es.es_edu.entity;

import java.util.List;

public class SchoolNoticeInfo_Entity {
	private List<SchoolNotice_Entity> noticeList;
	private List<CommentEntity> commentList;
	private List<ArticleStatus_Entity> statusList;
	
	/**
	 * References are kept exactly as passed in; a null list is stored as null and handed back as
	 * null by its getter.
	 */
	public SchoolNoticeInfo_Entity(List<SchoolNotice_Entity> noticeList,
			List<CommentEntity> commentList,
			List<ArticleStatus_Entity> statusList) {
		this.noticeList = noticeList;
		this.commentList = commentList;
		this.statusList = statusList;
	}

	public List<SchoolNotice_Entity> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<SchoolNotice_Entity> noticeList) {
		this.noticeList = noticeList;
	}

	public List<CommentEntity> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentEntity> commentList) {
		this.commentList = commentList;
	}

	public List<ArticleStatus_Entity> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<ArticleStatus_Entity> statusList) {
		this.statusList = statusList;
	}

}
