/*
 * Bundles three lists for one chart view: radar entries, the student's course scores and the
 * full-mark course scores, all held by reference with plain getters and setters. Nothing here
 * keeps the course-score list and the full-mark list the same length or in matching order, so
 * callers that pair them by index must ensure that.
 */
package com.es.es_edu.entity.study;

import java.io.Serializable;
import java.util.List;

/** 
 * @Descriptions  学生成绩的满分成绩和雷达图数据
 */
public class MaxSoreRadarEntity implements Serializable {
	private static final long serialVersionUID = -2277010334380624947L;
	private List<RadarEntity> listRadarEntity; //学生雷达图数据
	private List<CourseScoreEntity> listCourseScore; //学生科目成绩
	private List<CourseScoreEntity> listMaxScore; //满分成绩


	public MaxSoreRadarEntity() {}

	public List<CourseScoreEntity> getListCourseScore() {
		return listCourseScore;
	}
	
	public List<CourseScoreEntity> getListMaxScore() {
		return listMaxScore;
	}

	public List<RadarEntity> getListRadarEntity() {
		return listRadarEntity;
	}

	public void setListCourseScore(List<CourseScoreEntity> listCourseScore) {
		this.listCourseScore = listCourseScore;
	}

	public void setListMaxScore(List<CourseScoreEntity> listMaxScore) {
		this.listMaxScore = listMaxScore;
	}

	public void setListRadarEntity(List<RadarEntity> listRadarEntity) {
		this.listRadarEntity = listRadarEntity;
	}

	/**
	 * Stores the three lists as given, in radar, student score, full mark order; the no-argument
	 * constructor leaves all three null.
	 */
	public MaxSoreRadarEntity(List<RadarEntity> listRadarEntity,
			List<CourseScoreEntity> listCourseScore,List<CourseScoreEntity> listMaxScore) {
		super();
		this.listRadarEntity = listRadarEntity;
		this.listCourseScore = listCourseScore;
		this.listMaxScore = listMaxScore;
	}
	
}
