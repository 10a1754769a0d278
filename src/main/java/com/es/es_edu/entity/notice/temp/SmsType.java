package com.es.es_edu.entity.notice.temp;

/**
 * 短信模板
 */
public class SmsType {

	private String id;
	private String name;
	private String content;

	public SmsType(String id, String name, String content) {
		super();
		this.id = id;
		this.name = name;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
