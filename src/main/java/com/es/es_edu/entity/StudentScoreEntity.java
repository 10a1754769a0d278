/*
 * Pairs a course name with its score. The score is kept as a string, so it is not parsed here.
 */
package com.es.es_edu.entity;

/**
 * 一门课程的成绩
 */
public class StudentScoreEntity {

	private String courseName;
	private String score;

	public StudentScoreEntity(String courseName, String score) {
		super();
		this.courseName = courseName;
		this.score = score;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getScore() {
		return score;
	}
}
