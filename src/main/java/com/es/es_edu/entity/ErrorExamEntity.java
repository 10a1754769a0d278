/*
 * Exam-error record built in one of two shapes. The per-question shape holds an id, a name, a
 * score, classification names and three string lists. The per-paper shape holds the paper name,
 * purpose, class, term, exam and the user's id and real name. Each of the two constructors fills
 * only its own shape plus testPaperID, so the other shape's getters return null until a setter is
 * called. Lists are kept by reference.
 */
package com.es.es_edu.entity;

import java.util.List;

public class ErrorExamEntity {

	/**
	 * Fields from id to examinationPurposeName are set only by the eleven-argument constructor.
	 */
	private String id;
	private String testPaperID;
	private String name;
	/**
	 * The three image lists are stored as given; their sizes are not checked against one another.
	 */
	private List<String> imgCutName;
	private List<String> imgCutIdea;
	private List<String> imgCutAnswer;
	/**
	 * A String, so no numeric range or format is enforced.
	 */
	private String score;
	private String knowledgePointName;
	private String difficultLevelName;
	private String abilityName;
	private String examinationPurposeName;

	/**
	 * Fields from testPaperName to realName are set only by the nine-argument constructor.
	 */
	private String testPaperName;
	/**
	 * A separate field from examinationPurposeName; neither is derived from the other, and each
	 * belongs to a different shape.
	 */
	private String   examinationPurpose;
	private String   tKClass;
	private String   wenLi;
	private String   termName;
	private String   examName;
	private String userID;
	private String realName;
	
	
	/**
	 * Per-paper form: id, name, score, the three lists and every classification name stay null.
	 */
	public ErrorExamEntity(String testPaperID, String testPaperName,
			String examinationPurpose, String tKClass, String wenLi,
			String termName, String examName,String userID,String realName) {
		super();
		this.testPaperID = testPaperID;
		this.testPaperName = testPaperName;
		this.examinationPurpose = examinationPurpose;
		this.tKClass = tKClass;
		this.wenLi = wenLi;
		this.termName = termName;
		this.examName = examName;
		this.userID = userID;
		this.realName = realName;
	}



	/**
	 * Per-question form: testPaperName, examinationPurpose, tKClass, wenLi, termName, examName,
	 * userID and realName stay null.
	 */
	public ErrorExamEntity(String id, String testPaperID, String name,
			List<String> imgCutName, List<String> imgCutIdea,
			List<String> imgCutAnswer, String score,
			String knowledgePointName, String difficultLevelName,
			String abilityName, String examinationPurposeName) {
		super();
		this.id = id;
		this.testPaperID = testPaperID;
		this.name = name;
		this.imgCutName = imgCutName;
		this.imgCutIdea = imgCutIdea;
		this.imgCutAnswer = imgCutAnswer;
		this.score = score;
		this.knowledgePointName = knowledgePointName;
		this.difficultLevelName = difficultLevelName;
		this.abilityName = abilityName;
		this.examinationPurposeName = examinationPurposeName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTestPaperID() {
		return testPaperID;
	}

	public void setTestPaperID(String testPaperID) {
		this.testPaperID = testPaperID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored list itself, so a caller's edits change this entity too.
	 */
	public List<String> getImgCutName() {
		return imgCutName;
	}

	public void setImgCutName(List<String> imgCutName) {
		this.imgCutName = imgCutName;
	}

	public List<String> getImgCutIdea() {
		return imgCutIdea;
	}

	public void setImgCutIdea(List<String> imgCutIdea) {
		this.imgCutIdea = imgCutIdea;
	}

	public List<String> getImgCutAnswer() {
		return imgCutAnswer;
	}

	public void setImgCutAnswer(List<String> imgCutAnswer) {
		this.imgCutAnswer = imgCutAnswer;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getKnowledgePointName() {
		return knowledgePointName;
	}

	public void setKnowledgePointName(String knowledgePointName) {
		this.knowledgePointName = knowledgePointName;
	}

	public String getDifficultLevelName() {
		return difficultLevelName;
	}

	public void setDifficultLevelName(String difficultLevelName) {
		this.difficultLevelName = difficultLevelName;
	}

	public String getAbilityName() {
		return abilityName;
	}

	public void setAbilityName(String abilityName) {
		this.abilityName = abilityName;
	}

	public String getExaminationPurposeName() {
		return examinationPurposeName;
	}

	public void setExaminationPurposeName(String examinationPurposeName) {
		this.examinationPurposeName = examinationPurposeName;
	}

	public String getTestPaperName() {
		return testPaperName;
	}

	public void setTestPaperName(String testPaperName) {
		this.testPaperName = testPaperName;
	}

	public String getExaminationPurpose() {
		return examinationPurpose;
	}

	public void setExaminationPurpose(String examinationPurpose) {
		this.examinationPurpose = examinationPurpose;
	}

	/**
	 * The getter keeps the field's lower-case t, so code looking for getTKClass will not find it.
	 */
	public String gettKClass() {
		return tKClass;
	}

	public void settKClass(String tKClass) {
		this.tKClass = tKClass;
	}

	public String getWenLi() {
		return wenLi;
	}

	public void setWenLi(String wenLi) {
		this.wenLi = wenLi;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}



	/**
	 * Null for entities built with the per-question constructor, unless a setter has filled it.
	 */
	public String getUserID() {
		return userID;
	}



	public void setUserID(String userID) {
		this.userID = userID;
	}



	/**
	 * Like userID, this is null for per-question entities unless set afterwards.
	 */
	public String getRealName() {
		return realName;
	}



	public void setRealName(String realName) {
		this.realName = realName;
	}

}
