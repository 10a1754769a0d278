/*
 * Pairs one question's id, title and type with its list of answer options.
 */
package com.es.es_edu.entity;

import com.es.es_edu.entity.edu_eval.EduEvalAnswer;
import java.util.List;

/**
 * 评测试题及其答案选项
 */
public class ExamEntity {

	private String id;
	private String title;
	private List<EduEvalAnswer> answerList;
	private String examType;

	public ExamEntity(String id, String title, List<EduEvalAnswer> answerList, String examType) {
		super();
		this.id = id;
		this.title = title;
		// The list is stored by reference, so later changes by the caller show through
		// getAnswerList.
		this.answerList = answerList;
		this.examType = examType;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<EduEvalAnswer> getAnswerList() {
		return answerList;
	}

	public String getExamType() {
		return examType;
	}
}
