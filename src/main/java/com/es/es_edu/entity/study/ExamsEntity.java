/*
 * Carries one exam's results, or one exam list entry, as a serializable bean: totals, full marks
 * and rankings kept as strings, negative-score rankings as ints, per-course score lists and a
 * keyed course map, chart data objects and display flags. Nothing is computed here; each getter
 * returns the stored field and each setter replaces it. Three constructors fill different subsets
 * of fields: a score report, an exam list entry and a per-row error count. Every field a
 * constructor skips keeps its Java default of null, false or 0, and toString yields only the exam
 * name.
 */
package com.es.es_edu.entity.study;

import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 *
 * @Descriptions 考试实体类
 */
public class ExamsEntity implements Serializable {
	/**
	 * Fixed id for Java serialization; changing it makes streams written with the old value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -4475410826916747723L;
	private String examId;//考试id
	private String examName;//考试名称
	/**
	 * Scores and the three string rankings below are held as text; nothing in this class parses or
	 * validates them, so any numeric check is left to the code that reads them.
	 */
	private String studentScore;// 个人总分
	private String studentFuScore; // 个人负分
	private String maxScore; // 满分
	private String className; // 所在班级

	private String classOrder; // 班级排名
	private String gradeOrder; // 年级排名
	private String uniteOrder; // 联考排名

	private String examLevel; // 考试联考级别
	private String openLevel; // 考试公开级别
	private String comEvaluate; // 学期评语
	private String sysEvaluate; // 系统评语
	private String examDate;//考试日期
	private String updateDate;//录入日期
	private String gradeName;//年级
	private String examType;//考试类型
	private String isTuiTi;//是否退题
	/**
	 * The boolean fields carry an is prefix, but their accessors are isWL/setWL,
	 * isFullData/setFullData and so on. Bean-based tools therefore see properties named WL,
	 * fullData, selected, showOrder, analysis and hasFuScore rather than the field names.
	 */
	private boolean isWL;//是否文理
	private boolean isFullData; //是否完整数据

	/**
	 * The setters and constructor store both course lists and the map by reference, so the getters
	 * hand back the same collection and changes made through it show up in this object.
	 */
	private List<CourseScoreEntity> courseScoreList; // 班内科目
	private List<CourseScoreEntity> courseOrderScoreList; // 联考、年内科目

	private Map<String,CourseScoreEntity> courseTempMap;//联考、年内科目分数，键值对形式

	private RadarEntity radarEntity; // 雷达图数据
	private MaxSoreRadarEntity maxSoreRadarEntity;//折线图、雷达图数据

	private String classLvLine; // 班控制线
	private String gradeLvLine; // 年级控制线

	private List<TSClassScoreRateEntity> teachClassList;//班级信息
	private boolean isSelected; //考试是否选中
	private boolean isShowOrder; // 是否显示排名图
	private boolean isAnalysis ; //是否已分析
	private boolean isHasFuScore; //是否有负分
	/**
	 * Unlike the string rankings, these int rankings read 0 when never set, so an unset rank and a
	 * stored 0 look the same.
	 */
	private int fuClassOrder; // 负分班级排名
	private int fuGradeOrder; // 负分年级排名
	private int fuLkOrder; // 负分联考排名

	/**
	 * Only the three-argument constructor or the setters set rowNum and errorCount; the other
	 * constructors leave both at 0.
	 */
	private int rowNum; //行号
	private int errorCount;//该行错误数量


	public ExamsEntity() {}

	public String getClassLvLine() {
		return classLvLine;
	}

	public String getClassName() {
		return className;
	}

	public String getClassOrder() {
		return classOrder;
	}

	public String getComEvaluate() {
		return comEvaluate;
	}

	public List<CourseScoreEntity> getCourseOrderScoreList() {
		return courseOrderScoreList;
	}

	public List<CourseScoreEntity> getCourseScoreList() {
		return courseScoreList;
	}

	public Map<String, CourseScoreEntity> getCourseTempMap() {
		return courseTempMap;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public String getExamDate() {
		return examDate;
	}

	public String getExamId() {
		return examId;
	}

	
	public String getExamLevel() {
		return examLevel;
	}

	public String getExamName() {
		return examName;
	}

	public String getExamType() {
		return examType;
	}

	public int getFuClassOrder() {
		return fuClassOrder;
	}

	public int getFuGradeOrder() {
		return fuGradeOrder;
	}

	public int getFuLkOrder() {
		return fuLkOrder;
	}

	public String getGradeLvLine() {
		return gradeLvLine;
	}

	public String getGradeName() {
		return gradeName;
	}

	
	public String getGradeOrder() {
		return gradeOrder;
	}

	/**
	 * isTuiTi is a String, not a boolean, so its accessor pair keeps the is prefix and bean tools
	 * see a property called isTuiTi.
	 */
	public String getIsTuiTi() {
		return isTuiTi;
	}

	public String getMaxScore() {
		return maxScore;
	}

	public MaxSoreRadarEntity getMaxSoreRadarEntity() {
		return maxSoreRadarEntity;
	}

	public String getOpenLevel() {
		return openLevel;
	}

	public RadarEntity getRadarEntity() {
		return radarEntity;
	}

	public int getRowNum() {
		return rowNum;
	}

	public String getStudentFuScore() {
		return studentFuScore;
	}

	public String getStudentScore() {
		return studentScore;
	}

	public String getSysEvaluate() {
		return sysEvaluate;
	}

	public List<TSClassScoreRateEntity> getTeachClassList() {
		return teachClassList;
	}

	public String getUniteOrder() {
		return uniteOrder;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public boolean isAnalysis() {
		return isAnalysis;
	}

	public boolean isFullData() {
		return isFullData;
	}

	public boolean isHasFuScore() {
		return isHasFuScore;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean isShowOrder() {
		return isShowOrder;
	}

	public boolean isWL() {
		return isWL;
	}

	public void setAnalysis(boolean isAnalysis) {
		this.isAnalysis = isAnalysis;
	}

	public void setClassLvLine(String classLvLine) {
		this.classLvLine = classLvLine;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setClassOrder(String classOrder) {
		this.classOrder = classOrder;
	}

	public void setComEvaluate(String comEvaluate) {
		this.comEvaluate = comEvaluate;
	}

	public void setCourseOrderScoreList(
			List<CourseScoreEntity> courseOrderScoreList) {
		this.courseOrderScoreList = courseOrderScoreList;
	}

	public void setCourseScoreList(List<CourseScoreEntity> courseScoreList) {
		this.courseScoreList = courseScoreList;
	}

	public void setCourseTempMap(Map<String, CourseScoreEntity> courseTempMap) {
		this.courseTempMap = courseTempMap;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void setExamDate(String examDate) {
		this.examDate = examDate;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public void setExamLevel(String examLevel) {
		this.examLevel = examLevel;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public void setFuClassOrder(int fuClassOrder) {
		this.fuClassOrder = fuClassOrder;
	}

	public void setFuGradeOrder(int fuGradeOrder) {
		this.fuGradeOrder = fuGradeOrder;
	}

	public void setFuLkOrder(int fuLkOrder) {
		this.fuLkOrder = fuLkOrder;
	}

	public void setFullData(boolean isFullData) {
		this.isFullData = isFullData;
	}

	public void setGradeLvLine(String gradeLvLine) {
		this.gradeLvLine = gradeLvLine;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	
	public void setGradeOrder(String gradeOrder) {
		this.gradeOrder = gradeOrder;
	}

	public void setHasFuScore(boolean isHasFuScore) {
		this.isHasFuScore = isHasFuScore;
	}

	public void setIsTuiTi(String isTuiTi) {
		this.isTuiTi = isTuiTi;
	}

	public void setMaxScore(String maxScore) {
		this.maxScore = maxScore;
	}

	public void setMaxSoreRadarEntity(MaxSoreRadarEntity maxSoreRadarEntity) {
		this.maxSoreRadarEntity = maxSoreRadarEntity;
	}

	public void setOpenLevel(String openLevel) {
		this.openLevel = openLevel;
	}

	public void setRadarEntity(RadarEntity radarEntity) {
		this.radarEntity = radarEntity;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setShowOrder(boolean isShowOrder) {
		this.isShowOrder = isShowOrder;
	}

	public void setStudentFuScore(String studentFuScore) {
		this.studentFuScore = studentFuScore;
	}

	public void setStudentScore(String studentScore) {
		this.studentScore = studentScore;
	}

	public void setSysEvaluate(String sysEvaluate) {
		this.sysEvaluate = sysEvaluate;
	}

	public void setTeachClassList(List<TSClassScoreRateEntity> teachClassList) {
		this.teachClassList = teachClassList;
	}

	public void setUniteOrder(String uniteOrder) {
		this.uniteOrder = uniteOrder;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setWL(boolean isWL) {
		this.isWL = isWL;
	}

	/**
	 * Returns the exam name alone, so wherever an ExamsEntity is shown as text it appears as that
	 * name; when examName is unset this returns null.
	 */
	@Override
	public String toString() {
		return examName;
	}
	
	
	/**
	 * Fills the score-report fields in parameter order and leaves gradeName, examType, isWL,
	 * teachClassList, isSelected, maxSoreRadarEntity, rowNum and errorCount at their defaults.
	 * Many neighbouring arguments share a type (String, int, boolean), so swapping two of them,
	 * for example fuClassOrder and fuGradeOrder, compiles silently. Callers must match this exact
	 * order.
	 */
	public ExamsEntity(String examId, String examName,
			String studentScore, String studentFuScore, String maxScore,
			String className, String classOrder, String gradeOrder,
			String uniteOrder, String examLevel, String openLevel,
			String comEvaluate, String sysEvaluate, String examDate,
			String updateDate, List<CourseScoreEntity> courseScoreList,
			List<CourseScoreEntity> courseOrderScoreList,
			RadarEntity radarEntity, String classLvLine, String gradeLvLine,
			boolean isShowOrder, int fuClassOrder, int fuGradeOrder,
			int fuLkOrder, boolean isHasFuScore,
			Map<String,CourseScoreEntity> courseTempMap,String isTuiTi,
			boolean isAnalysis, boolean isFullData) {
		super();
		this.examId = examId;
		this.examName = examName;
		this.studentScore = studentScore;
		this.studentFuScore = studentFuScore;
		this.maxScore = maxScore;
		this.className = className;
		this.classOrder = classOrder;
		this.gradeOrder = gradeOrder;
		this.uniteOrder = uniteOrder;
		this.examLevel = examLevel;
		this.openLevel = openLevel;
		this.comEvaluate = comEvaluate;
		this.sysEvaluate = sysEvaluate;
		this.examDate = examDate;
		this.updateDate = updateDate;
		this.courseScoreList = courseScoreList;
		this.courseOrderScoreList = courseOrderScoreList;
		this.radarEntity = radarEntity;
		this.classLvLine = classLvLine;
		this.gradeLvLine = gradeLvLine;
		this.isShowOrder = isShowOrder;
		this.fuClassOrder = fuClassOrder;
		this.fuGradeOrder = fuGradeOrder;
		this.fuLkOrder = fuLkOrder;
		this.isHasFuScore = isHasFuScore;
		this.courseTempMap = courseTempMap;
		this.isTuiTi = isTuiTi;
		this.isAnalysis = isAnalysis;
		this.isFullData = isFullData;
	}


	/**
	 * Fills the ten fields that describe an exam as a list entry: id, name, grade, type, isWL
	 * flag, both dates, teaching classes, completeness and selection. Every score, ranking and
	 * chart field is left unset.
	 */
	public ExamsEntity(String examId, String examName, String gradeName,
			String examType, boolean isWL, String examDate,String updateDate, 
			List<TSClassScoreRateEntity> teachClassList, boolean isFullData,boolean isSelected) {
		super();
		this.examId = examId;
		this.examName = examName;
		this.gradeName = gradeName;
		this.examType = examType;
		this.isWL = isWL;
		this.examDate = examDate;
		this.updateDate = updateDate;
		this.teachClassList = teachClassList;
		this.isFullData = isFullData;
		this.isSelected = isSelected;
		
	}
	
	/**
	 * Sets only examId, rowNum and errorCount, for counting errors in one row; all other fields
	 * keep null, false or 0.
	 */
	public ExamsEntity(String examId, int rowNum, int errorCount) {
		super();
		this.examId = examId;
		this.rowNum = rowNum;
		this.errorCount = errorCount;
	}

}
