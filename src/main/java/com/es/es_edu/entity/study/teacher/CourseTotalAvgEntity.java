/*
 * Holds one course's score summary: average, high and low scores, student count, total score,
 * ranks in grade and unit with their change counts, class, grade and unit averages, and a group of
 * result strings. Three argument-taking constructors each fill a different subset and leave the
 * other fields at Java defaults (null, 0 or false). The result strings and listClassType are
 * filled only through setters. Scores and averages are kept as String and counts and ranks as int,
 * so formatting and parsing stay with the callers. toString gives the course name alone.
 */
package com.es.es_edu.entity.study.teacher;

import com.es.es_edu.entity.Test_Entity;

import java.io.Serializable;
import java.util.List;

public class CourseTotalAvgEntity implements Serializable{
	
	/**
	 * Fixed value so that serialized instances stay readable after recompiling; changing it makes
	 * Java deserialization reject data written under the old value.
	 */
	private static final long serialVersionUID = -1949089509614667662L;

	private String courseId;
	private String courseName;
	/**
	 * Scores here are plain strings; nothing in the class parses, compares or adds them, so
	 * callers own their format.
	 */
	private String avgScore;
	private String highScore;
	private String lowScore;
	private int studentCount;
	private String totalScore;
	/**
	 * Ranks and up/down counts are set only by the second and third constructors; otherwise they
	 * read 0, which cannot be told apart from a stored 0.
	 */
	private int gradeOrder;
	private int gradeUpDownCount;
	private int unitOrder;
	private int unitUpDownCount;
	/**
	 * Read by isSelected and written by setSelected, so under JavaBeans naming the property is
	 * called selected, not isSelected.
	 */
	private boolean isSelected;
	private String classAvg;
	private String gradeAvg;
	private String unitAvg;
	/**
	 * Kept by reference: the getter hands back the same list object the setter received, so later
	 * changes through either reference show here.
	 */
	private List<Test_Entity> listClassType;
	/**
	 * No constructor sets this or any of the result strings below; each stays null until its own
	 * setter is called.
	 */
	private String knowledgeResult;//效果评估-双向细目表
	private String qtListJson;//效果评估 - 所有题目
	private String errTQtTtlKnowledgeJson;//效果评估-错误类型 - 双向细目表全部
	private String errTQtCrtKnowledgeJson;//效果评估-错误类型 - 双向细目表掌握
	private String paperQtResult;//效果评估 - 对应试卷的题目的难度和区分度
	private String qtDifficultResult;//效果评估 -  难度
	private String qtDfctRadarResult;//效果评估 -  雷达图划分的知识点对应的难度
	private String stuAbilityResult;//效果评估 - 学生能力对应知识点总分
	private String courseDscrtResult;//效果评估 - 学生能力对应知识点率
	private String courseCompeteResult;//效果评估 - 学生能力对应知识点达成率
	private String classScoreResult;//效果评估 - 学生能力对应知识点班级平均得分率
	private String cognitionResult;//效果评估 - 学生能力对应知识点认知维度
	private String testRangeResult;//效果评估 - 核心知识点/扩展知识点
	private String coreResult;//效果评估 - 核心/扩展
	
	/**
	 * Leaves every field at its default, so an object built this way is filled entirely through
	 * setters.
	 */
	public CourseTotalAvgEntity() {}
	
	/**总体情况- 每科成绩*/
	public CourseTotalAvgEntity(String courseId, String courseName, String totalScore,
			String classAvg, String gradeAvg, String unitAvg, boolean isSelected) {
		// Fills course identity, totalScore, the three averages and the flag; avgScore, the high
		// and low scores, studentCount and all ranks stay null or 0.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.totalScore = totalScore;
		this.classAvg = classAvg;
		this.gradeAvg = gradeAvg;
		this.unitAvg = unitAvg;
		this.isSelected = isSelected;
	}
	/*表现分析-被选中，每科平均分*/
	public CourseTotalAvgEntity(String courseId, String courseName, String avgScore,
			String highScore, String lowScore, int studentCount,int gradeOrder, int gradeUpDownCount, int unitOrder,
			int unitUpDownCount, boolean isSelected) {
		// Identical to the next constructor except that totalScore is not taken and stays null;
		// the two overloads are told apart only by argument count, eleven here and twelve there.
		// Its five int arguments sit side by side, so swapping studentCount, a rank or an up/down
		// count still compiles.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.avgScore = avgScore;
		this.highScore = highScore;
		this.lowScore = lowScore;
		this.studentCount = studentCount;
		this.gradeOrder = gradeOrder;
		this.gradeUpDownCount = gradeUpDownCount;
		this.unitOrder = unitOrder;
		this.unitUpDownCount = unitUpDownCount;
		this.isSelected = isSelected;
	}
	/*表现-动态，总分 */
	public CourseTotalAvgEntity(String courseId, String courseName, String avgScore,
			String highScore, String lowScore, int studentCount, String totalScore,
			int gradeOrder, int gradeUpDownCount, int unitOrder, int unitUpDownCount,
			boolean isSelected) {
		// totalScore comes between studentCount and gradeOrder; if it were added instead among the
		// five leading strings, the call would still compile but shift the scores into the wrong
		// fields.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.avgScore = avgScore;
		this.highScore = highScore;
		this.lowScore = lowScore;
		this.studentCount = studentCount;
		this.totalScore = totalScore;
		this.gradeOrder = gradeOrder;
		this.gradeUpDownCount = gradeUpDownCount;
		this.unitOrder = unitOrder;
		this.unitUpDownCount = unitUpDownCount;
		this.isSelected = isSelected;
	}
	
	public String getAvgScore() {
		return avgScore;
	}
	public String getClassAvg() {
		return classAvg;
	}
	public String getClassScoreResult() {
		return classScoreResult;
	}
	public String getCognitionResult() {
		return cognitionResult;
	}
	public String getCoreResult() {
		return coreResult;
	}
	public String getCourseCompeteResult() {
		return courseCompeteResult;
	}
	public String getCourseDscrtResult() {
		return courseDscrtResult;
	}
	public String getCourseId() {
		return courseId;
	}
	public String getCourseName() {
		return courseName;
	}
	public String getErrTQtCrtKnowledgeJson() {
		return errTQtCrtKnowledgeJson;
	}
	public String getErrTQtTtlKnowledgeJson() {
		return errTQtTtlKnowledgeJson;
	}
	public String getGradeAvg() {
		return gradeAvg;
	}
	public int getGradeOrder() {
		return gradeOrder;
	}
	public int getGradeUpDownCount() {
		return gradeUpDownCount;
	}
	public String getHighScore() {
		return highScore;
	}
	public String getKnowledgeResult() {
		return knowledgeResult;
	}
	public List<Test_Entity> getListClassType() {
		return listClassType;
	}
	public String getLowScore() {
		return lowScore;
	}
	public String getPaperQtResult() {
		return paperQtResult;
	}
	public String getQtDfctRadarResult() {
		return qtDfctRadarResult;
	}
	public String getQtDifficultResult() {
		return qtDifficultResult;
	}
	public String getQtListJson() {
		return qtListJson;
	}
	public String getStuAbilityResult() {
		return stuAbilityResult;
	}
	public int getStudentCount() {
		return studentCount;
	}
	public String getTestRangeResult() {
		return testRangeResult;
	}
	public String getTotalScore() {
		return totalScore;
	}
	public String getUnitAvg() {
		return unitAvg;
	}
	public int getUnitOrder() {
		return unitOrder;
	}
	public int getUnitUpDownCount() {
		return unitUpDownCount;
	}
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}
	
	public void setClassAvg(String classAvg) {
		this.classAvg = classAvg;
	}
	public void setClassScoreResult(String classScoreResult) {
		this.classScoreResult = classScoreResult;
	}
	public void setCognitionResult(String cognitionResult) {
		this.cognitionResult = cognitionResult;
	}
	public void setCoreResult(String coreResult) {
		this.coreResult = coreResult;
	}
	public void setCourseCompeteResult(String courseCompeteResult) {
		this.courseCompeteResult = courseCompeteResult;
	}
	public void setCourseDscrtResult(String courseDscrtResult) {
		this.courseDscrtResult = courseDscrtResult;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public void setErrTQtCrtKnowledgeJson(String errTQtCrtKnowledgeJson) {
		this.errTQtCrtKnowledgeJson = errTQtCrtKnowledgeJson;
	}
	public void setErrTQtTtlKnowledgeJson(String errTQtTtlKnowledgeJson) {
		this.errTQtTtlKnowledgeJson = errTQtTtlKnowledgeJson;
	}
	public void setGradeAvg(String gradeAvg) {
		this.gradeAvg = gradeAvg;
	}
	public void setGradeOrder(int gradeOrder) {
		this.gradeOrder = gradeOrder;
	}
	public void setGradeUpDownCount(int gradeUpDownCount) {
		this.gradeUpDownCount = gradeUpDownCount;
	}
	public void setHighScore(String highScore) {
		this.highScore = highScore;
	}
	public void setKnowledgeResult(String knowledgeResult) {
		this.knowledgeResult = knowledgeResult;
	}
	public void setListClassType(List<Test_Entity> listClassType) {
		this.listClassType = listClassType;
	}
	public void setLowScore(String lowScore) {
		this.lowScore = lowScore;
	}
	public void setPaperQtResult(String paperQtResult) {
		this.paperQtResult = paperQtResult;
	}
	public void setQtDfctRadarResult(String qtDfctRadarResult) {
		this.qtDfctRadarResult = qtDfctRadarResult;
	}
	public void setQtDifficultResult(String qtDifficultResult) {
		this.qtDifficultResult = qtDifficultResult;
	}
	public void setQtListJson(String qtListJson) {
		this.qtListJson = qtListJson;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public void setStuAbilityResult(String stuAbilityResult) {
		this.stuAbilityResult = stuAbilityResult;
	}
	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}
	public void setTestRangeResult(String testRangeResult) {
		this.testRangeResult = testRangeResult;
	}
	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}
	public void setUnitAvg(String unitAvg) {
		this.unitAvg = unitAvg;
	}
	public void setUnitOrder(int unitOrder) {
		this.unitOrder = unitOrder;
	}
	public void setUnitUpDownCount(int unitUpDownCount) {
		this.unitUpDownCount = unitUpDownCount;
	}

	@Override
	public String toString() {
		// Returns only courseName, so it is null when no name was given, and two entries with the
		// same name print alike.
		return courseName;
	}
	
}
