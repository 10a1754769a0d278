/*
 * Carries a status, a code and a message as three strings, with no setters. Nothing here
 * interprets their values.
 */
package com.es.es_edu.entity;

/**
 * 阅卷服务器返回的操作结果
 */
public class MarkMsgEntity {

	private String status;
	private String code;
	private String msg;

	public MarkMsgEntity(String status, String code, String msg) {
		super();
		this.status = status;
		this.code = code;
		this.msg = msg;
	}

	public String getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
