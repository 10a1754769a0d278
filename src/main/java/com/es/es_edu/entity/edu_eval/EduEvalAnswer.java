package com.es.es_edu.entity.edu_eval;

/**
 * 评测题的答案选项
 */
public class EduEvalAnswer {

	private String id;
	private String questionId;
	private String answer;

	public EduEvalAnswer(String id, String questionId, String answer) {
		super();
		this.id = id;
		this.questionId = questionId;
		this.answer = answer;
	}

	public String getId() {
		return id;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getAnswer() {
		return answer;
	}

	/** The option text: the single-choice buttons show an answer by toString. */
	@Override
	public String toString() {
		return answer;
	}
}
