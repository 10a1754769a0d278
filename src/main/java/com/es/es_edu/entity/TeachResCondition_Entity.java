/*
 * Carries the result of one teaching-resource query as four separate lists: the resources
 * themselves plus education, grade and learner entries, each readable and replaceable on its own.
 */
package com.es.es_edu.entity;

import java.util.List;

/**
 * 自定义对象  保存用于讲授资源查询的四个集合
 */
public class TeachResCondition_Entity {
	private List<TeachRes_Entity> list_TeachTes;
	private List<Res_Edu_Entity> list_Edu;
	private List<Res_Grade_Entity> list_Grade;
	private List<Res_Learner_Entity> list_Learner;
	/**
	 * The four lists are independent of each other; nothing ties their sizes or order together,
	 * and each reference is stored without copying or null checks.
	 */
	public TeachResCondition_Entity(List<TeachRes_Entity> list_TeachTes,
			List<Res_Edu_Entity> list_Edu, List<Res_Grade_Entity> list_Grade,
			List<Res_Learner_Entity> list_Learner) {
		this.list_TeachTes = list_TeachTes;
		this.list_Edu = list_Edu;
		this.list_Grade = list_Grade;
		this.list_Learner = list_Learner;
	}
	public List<TeachRes_Entity> getList_TeachTes() {
		return list_TeachTes;
	}
	public void setList_TeachTes(List<TeachRes_Entity> list_TeachTes) {
		this.list_TeachTes = list_TeachTes;
	}
	public List<Res_Edu_Entity> getList_Edu() {
		return list_Edu;
	}
	public void setList_Edu(List<Res_Edu_Entity> list_Edu) {
		this.list_Edu = list_Edu;
	}
	public List<Res_Grade_Entity> getList_Grade() {
		return list_Grade;
	}
	public void setList_Grade(List<Res_Grade_Entity> list_Grade) {
		this.list_Grade = list_Grade;
	}
	public List<Res_Learner_Entity> getList_Learner() {
		return list_Learner;
	}
	public void setList_Learner(List<Res_Learner_Entity> list_Learner) {
		this.list_Learner = list_Learner;
	}
	

}
