/*
 * Holds one question's answer statistics for a paper as a serializable bean: the question's
 * identity and metadata, class and grade score figures, option breakdowns and display flags. The
 * class has no logic. Every getter returns its field as stored, and every setter overwrites it, so
 * no value is checked, computed or kept in step with another. Instances are filled either through
 * one of two positional constructors or through the no-arg constructor plus setters. Most score
 * figures are carried as strings, so any parsing or formatting is left to the callers.
 */
package com.es.es_edu.entity.study.teacher;

import java.io.Serializable;
import java.util.List;

/***
 * 试卷 题 答题情况统计分析
 * @ClassName: TSPaperAswFxEntity 
 */
public class TSPaperAswFxEntity implements Serializable{

	
	/**
	 * Pinned serial version: serialized instances only deserialize into a class with the same
	 * value, so change it only when old serialized data should be rejected.
	 */
	private static final long serialVersionUID = 2738807550374140179L;
	/*************班级统计 头部 ********/
	/**题id*/
	private String qtId;
	/** 题类型*/
	private String qtType;
	/** 题索引 如：题号+(小题)1(2)*/
	private String qtIndex;
	/** 题型名称*/
	private String qtClassTypeName;
	/** 题知识点*/
	private String qtKnowledge;
	/** 题测试范围*/
	private String qtTestRange;
	/** 题满分值 如：10*/
	private String qtTotalScore;
	/** 题难度*/
	private String qtDifficult;
	/** 题难度名称*/
	private String qtDifficultName;
	/** 异常上下分*/
	private String abnormalUpScoreRage;
	/** 异常率*/
	private String abnormalRate;
	/** 是否显示边框颜色为蓝色*/
	private boolean showAbnormalBlue;
	/** 上分率*/
	private String upScoreRate;
	/** 是否显示边框颜色为蓝色*/
	private boolean showUpScoreBlue;
	/**题班级平均分 如: 51.53*/
	private String qtGradeAgvScore;
	/**题班级得分率*/
	private String qtGradeScoreRate;
	/** 班级得分率 ***/
	private String qtClassScoreJson;
	/** 是否选中*/
	private boolean isSelected;
	
	/** 班级得分率列表*/
	 private List<TSClassScoreRateEntity> listClassScore;
	 
	/***************单个班级头部 ********/

	private String imgPaper;
	/**
	 * Like imgPaper and imgAnswer, this is a plain string with no format check; only the second
	 * constructor or the setters fill these three, and the first constructor leaves them null.
	 */
	private String imgMethod;
	private String imgAnswer;
	/**选择题选项得分率*/
	private String qtClassOptJson;
	/**选择题选项得分率*/
	private List<TSClassScoreRateEntity> qtClassOptList;
	/**
	 * Stays 0 unless the second constructor or setStudentCount sets it; the first constructor does
	 * not touch it.
	 */
	private int studentCount;
	/**是否为标题*/
	private boolean showTitle;
	public int getStudentCount() {
		return studentCount;
	}
	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}
	public String getAbnormalRate() {
		return abnormalRate;
	}
	public String getAbnormalUpScoreRage() {
		return abnormalUpScoreRage;
	}
	public String getImgAnswer() {
		return imgAnswer;
	}
	public String getImgMethod() {
		return imgMethod;
	}
	public String getImgPaper() {
		return imgPaper;
	}
	public List<TSClassScoreRateEntity> getListClassScore() {
		return listClassScore;
	}
	/**
	 * qtClassOptJson and qtClassOptList are separate fields: setting one never updates the other,
	 * so a caller that fills only one leaves the other null.
	 */
	public String getQtClassOptJson() {
		return qtClassOptJson;
	}
	public List<TSClassScoreRateEntity> getQtClassOptList() {
		return qtClassOptList;
	}
	/**
	 * The same holds for qtClassScoreJson and listClassScore: neither is derived from the other
	 * here, so both must be set if both are read.
	 */
	public String getQtClassScoreJson() {
		return qtClassScoreJson;
	}
	
	public String getQtClassTypeName() {
		return qtClassTypeName;
	}
	public String getQtDifficult() {
		return qtDifficult;
	}
	public String getQtDifficultName() {
		return qtDifficultName;
	}
	public String getQtGradeAgvScore() {
		return qtGradeAgvScore;
	}
	
	public String getQtGradeScoreRate() {
		return qtGradeScoreRate;
	}
	public String getQtId() {
		return qtId;
	}
	public String getQtIndex() {
		return qtIndex;
	}
	public String getQtKnowledge() {
		return qtKnowledge;
	}
	public String getQtTestRange() {
		return qtTestRange;
	}
	public String getQtTotalScore() {
		return qtTotalScore;
	}
	public String getQtType() {
		return qtType;
	}
	public String getUpScoreRate() {
		return upScoreRate;
	}
	/**
	 * The boolean field is named isSelected but its accessors are isSelected and setSelected, so
	 * JavaBeans introspection sees the property as "selected".
	 */
	public boolean isSelected() {
		return isSelected;
	}
	/**
	 * showAbnormalBlue and showUpScoreBlue are only stored flags; nothing in this class sets them
	 * from abnormalRate or upScoreRate.
	 */
	public boolean isShowAbnormalBlue() {
		return showAbnormalBlue;
	}
	public boolean isShowTitle() {
		return showTitle;
	}
	public boolean isShowUpScoreBlue() {
		return showUpScoreBlue;
	}
	/**
	 * abnormalRate and upScoreRate can only be set here, because neither constructor assigns them.
	 */
	public void setAbnormalRate(String abnormalRate) {
		this.abnormalRate = abnormalRate;
	}
	public void setAbnormalUpScoreRage(String abnormalUpScoreRage) {
		this.abnormalUpScoreRage = abnormalUpScoreRage;
	}
	public void setImgAnswer(String imgAnswer) {
		this.imgAnswer = imgAnswer;
	}
	public void setImgMethod(String imgMethod) {
		this.imgMethod = imgMethod;
	}
	public void setImgPaper(String imgPaper) {
		this.imgPaper = imgPaper;
	}
	public void setListClassScore(List<TSClassScoreRateEntity> listClassScore) {
		this.listClassScore = listClassScore;
	}
	public void setQtClassOptJson(String qtClassOptJson) {
		this.qtClassOptJson = qtClassOptJson;
	}
	public void setQtClassOptList(List<TSClassScoreRateEntity> qtClassOptList) {
		this.qtClassOptList = qtClassOptList;
	}
	public void setQtClassScoreJson(String qtClassScoreJson) {
		this.qtClassScoreJson = qtClassScoreJson;
	}
	public void setQtClassTypeName(String qtClassTypeName) {
		this.qtClassTypeName = qtClassTypeName;
	}
	public void setQtDifficult(String qtDifficult) {
		this.qtDifficult = qtDifficult;
	}
	public void setQtDifficultName(String qtDifficultName) {
		this.qtDifficultName = qtDifficultName;
	}
	public void setQtGradeAgvScore(String qtGradeAgvScore) {
		this.qtGradeAgvScore = qtGradeAgvScore;
	}
	public void setQtGradeScoreRate(String qtGradeScoreRate) {
		this.qtGradeScoreRate = qtGradeScoreRate;
	}
	public void setQtId(String qtId) {
		this.qtId = qtId;
	}
	public void setQtIndex(String qtIndex) {
		this.qtIndex = qtIndex;
	}
	public void setQtKnowledge(String qtKnowledge) {
		this.qtKnowledge = qtKnowledge;
	}
	public void setQtTestRange(String qtTestRange) {
		this.qtTestRange = qtTestRange;
	}
	public void setQtTotalScore(String qtTotalScore) {
		this.qtTotalScore = qtTotalScore;
	}
	public void setQtType(String qtType) {
		this.qtType = qtType;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public void setShowAbnormalBlue(boolean showAbnormalBlue) {
		this.showAbnormalBlue = showAbnormalBlue;
	}
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}
	public void setShowUpScoreBlue(boolean showUpScoreBlue) {
		this.showUpScoreBlue = showUpScoreBlue;
	}
	public void setUpScoreRate(String upScoreRate) {
		this.upScoreRate = upScoreRate;
	}
	
	/**
	 * Leaves every reference field null, every flag false and studentCount 0, so each value must
	 * come from a setter.
	 */
	public TSPaperAswFxEntity() {
		super();
	}
	
	/**
	 * Fills the question header fields, the class score list and isSelected. The parameter order
	 * differs from the field order: qtTestRange comes before qtTotalScore, and qtKnowledge comes
	 * after abnormalUpScoreRage. Because twelve of the parameters are Strings, a swapped argument
	 * still compiles. The images, studentCount, rates, colour flags, showTitle, both JSON strings
	 * and the option list stay at their defaults.
	 */
	public TSPaperAswFxEntity(String qtId, String qtType, String qtIndex,
			String qtClassTypeName, String qtTestRange, String qtTotalScore,
			String qtDifficult, String qtDifficultName,
			String abnormalUpScoreRage, String qtKnowledge, String qtGradeAgvScore,
			String qtGradeScoreRate, List<TSClassScoreRateEntity> listClassScore,boolean isSelected) {
		super();
		this.qtId = qtId;
		this.qtType = qtType;
		this.qtIndex = qtIndex;
		this.qtClassTypeName = qtClassTypeName;
		this.qtTestRange = qtTestRange;
		this.qtTotalScore = qtTotalScore;
		this.qtDifficult = qtDifficult;
		this.qtDifficultName = qtDifficultName;
		this.abnormalUpScoreRage = abnormalUpScoreRage;
		this.qtKnowledge = qtKnowledge;
		this.qtGradeAgvScore = qtGradeAgvScore;
		this.qtGradeScoreRate = qtGradeScoreRate;
		// Stores the caller's list object itself, not a copy, so later changes to that list show
		// through getListClassScore.
		this.listClassScore = listClassScore;
		this.isSelected = isSelected;
		
	}
	
	/**
	 * Takes the same arguments as the shorter constructor, in the same order, plus the three image
	 * strings and studentCount before isSelected. It still leaves abnormalRate, upScoreRate, both
	 * colour flags, showTitle, both JSON strings and qtClassOptList for setters.
	 */
	public TSPaperAswFxEntity(String qtId, String qtType, String qtIndex,
			String qtClassTypeName, String qtTestRange, String qtTotalScore,
			String qtDifficult, String qtDifficultName,
			String abnormalUpScoreRage, String qtKnowledge, String qtGradeAgvScore,
			String qtGradeScoreRate, List<TSClassScoreRateEntity> listClassScore,
			String imgPaper, String imgMethod, String imgAnswer,
			int studentCount, boolean isSelected) {
		super();
		this.qtId = qtId;
		this.qtType = qtType;
		this.qtIndex = qtIndex;
		this.qtClassTypeName = qtClassTypeName;
		this.qtTestRange = qtTestRange;
		this.qtTotalScore = qtTotalScore;
		this.qtDifficult = qtDifficult;
		this.qtDifficultName = qtDifficultName;
		this.abnormalUpScoreRage = abnormalUpScoreRage;
		this.qtKnowledge = qtKnowledge;
		this.qtGradeAgvScore = qtGradeAgvScore;
		this.qtGradeScoreRate = qtGradeScoreRate;
		this.listClassScore = listClassScore;
		this.imgPaper = imgPaper;
		this.imgMethod = imgMethod;
		this.imgAnswer = imgAnswer;
		this.studentCount = studentCount;
		this.isSelected = isSelected;
	}
	
	
}
