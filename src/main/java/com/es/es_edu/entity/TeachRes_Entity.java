/*
 * Holds one teaching resource's text fields, a selection flag and optional lists of matching
 * education, grade and learner entries, read and written through plain getters and setters. Each
 * of the three constructors fills a different subset of fields and leaves the rest null (or
 * false), so which getters return data depends on the constructor used unless setters fill the
 * gaps later. There is no no-argument constructor, so every instance starts from one of these
 * three shapes.
 */
package com.es.es_edu.entity;

import java.util.List;

/***
 * 资源基类
 */
public class TeachRes_Entity {

	private String id;

	private String title;

	private String keywords;

	private String descripe;

	private String resUrl;

	private String fileSize;

	private String languages;
	
	/**
	 * Views and fileSize are kept as the text passed in; nothing in this class parses, checks or
	 * converts them to numbers.
	 */
	private String views;

	// 适合人群
	private String learners;

	// 适用年级
	private String grades;

	// 适用教材
	private String educations;

	// 发布时间
	private String publishDate;

	// 资源类型
	private String resType;

	// 是否被选中
	private boolean isSelected;

	// 适用教材
	private List<Res_Edu_Entity> list_Edu;

	// 适用年级
	private List<Res_Grade_Entity> list_Grade;

	// 适合人群
	private List<Res_Learner_Entity> list_Learner;

	/**
	 * Sets keywords, languages, fileSize and the learner, grade and education strings, but leaves
	 * descripe, views and all three lists null.
	 */
	public TeachRes_Entity(String id, String title, String keywords,
			String resUrl, String fileSize, String languages, String learners,
			String grades, String educations, String publishDate,
			String resType, boolean isSelected) {
		super();
		this.id = id;
		this.title = title;
		this.keywords = keywords;
		this.resUrl = resUrl;
		this.fileSize = fileSize;
		this.languages = languages;
		this.learners = learners;
		this.grades = grades;
		this.educations = educations;
		this.publishDate = publishDate;
		this.resType = resType;
		this.isSelected = isSelected;
	}
	
	
	/**
	 * Sets descripe, fileSize and views; keywords, languages, the learner, grade and education
	 * strings and all three lists stay null.
	 */
	public TeachRes_Entity(String id, String title, String descripe,
			String resUrl, String fileSize, String views, String publishDate,
			String resType, boolean isSelected) {
		super();
		this.id = id;
		this.title = title;
		this.descripe = descripe;
		this.resUrl = resUrl;
		this.fileSize = fileSize;
		this.views = views;		
		this.publishDate = publishDate;
		this.resType = resType;
		this.isSelected = isSelected;
	}

	
	/**
	 * Fills the three lists instead of their string counterparts, so learners, grades and
	 * educations stay null, as do keywords, fileSize, languages and views. No constructor sets
	 * both the string and the list form of the same category.
	 */
	public TeachRes_Entity(String id, String title, String descripe,
			String resUrl, String publishDate, String resType,
			boolean isSelected, List<Res_Edu_Entity> list_Edu,
			List<Res_Grade_Entity> list_Grade,
			List<Res_Learner_Entity> list_Learner) {
		super();
		this.id = id;
		this.title = title;
		this.descripe = descripe;
		this.resUrl = resUrl;
		this.publishDate = publishDate;
		this.resType = resType;
		this.isSelected = isSelected;
		// The lists are stored by plain assignment without copying, so later changes the caller
		// makes to them show up through the getters, and a null argument stays null.
		this.list_Edu = list_Edu;
		this.list_Grade = list_Grade;
		this.list_Learner = list_Learner;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getDescripe() {
		return descripe;
	}

	public void setDescripe(String descripe) {
		this.descripe = descripe;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getLanguages() {
		return languages;
	}

	public void setLanguages(String languages) {
		this.languages = languages;
	}

	public String getLearners() {
		return learners;
	}

	public void setLearners(String learners) {
		this.learners = learners;
	}

	public String getGrades() {
		return grades;
	}

	public void setGrades(String grades) {
		this.grades = grades;
	}

	public String getEducations() {
		return educations;
	}

	public void setEducations(String educations) {
		this.educations = educations;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Returns the very list held in the field, which is null unless the third constructor or
	 * setList_Edu supplied one, so callers must check for null before iterating.
	 */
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

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	

}
