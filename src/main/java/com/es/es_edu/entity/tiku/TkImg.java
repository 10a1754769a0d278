package com.es.es_edu.entity.tiku;

/**
 * 题库试题图片：题目与答案
 */
public class TkImg {

	private String content;
	private String answer;

	public TkImg(String content, String answer) {
		super();
		this.content = content;
		this.answer = answer;
	}

	public String getContent() {
		return content;
	}

	public String getAnswer() {
		return answer;
	}
}
