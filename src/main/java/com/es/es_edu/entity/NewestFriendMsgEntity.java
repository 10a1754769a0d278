/*
 * Pairs an id with a date string; both are fixed at construction.
 */
package com.es.es_edu.entity;

/**
 * 好友的最新消息
 */
public class NewestFriendMsgEntity {

	private String id;
	private String addDate;

	public NewestFriendMsgEntity(String id, String addDate) {
		super();
		this.id = id;
		this.addDate = addDate;
	}

	public String getId() {
		return id;
	}

	public String getAddDate() {
		return addDate;
	}
}
