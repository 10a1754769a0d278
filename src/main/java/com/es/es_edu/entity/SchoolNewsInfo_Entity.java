/*
 * Groups the three lists that make up one news item's detail view: the news entries, their
 * comments and their status records.
 */
package com.es.es_edu.entity;

import java.util.List;

/**
 * 消息详情对象类
 */
public class SchoolNewsInfo_Entity {
	private List<Main_SchoolNews_Entity> newsList;
	private List<CommentEntity> commentList;
	private List<ArticleStatus_Entity> statusList;

	/**
	 * Each list reference is stored as given, without copying or null checks, so later changes the
	 * caller makes to a list show through the getters.
	 */
	public SchoolNewsInfo_Entity(List<Main_SchoolNews_Entity> newsList,
			List<CommentEntity> commentList,
			List<ArticleStatus_Entity> statusList) {
		this.newsList = newsList;
		this.commentList = commentList;
		this.statusList = statusList;
	}

	public List<Main_SchoolNews_Entity> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<Main_SchoolNews_Entity> newsList) {
		this.newsList = newsList;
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
