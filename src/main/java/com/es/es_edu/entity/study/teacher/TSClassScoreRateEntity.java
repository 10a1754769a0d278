/*
 * Carries one class's figures for several score and question views: high and low scores, average
 * and total scores, rate strings, standard deviation, grade and unit ranks with their change,
 * abnormal-error figures, question option lists and nested trend data. Seven argument-taking
 * constructors each fill a different subset and leave the rest null, 0 or false. courseId,
 * trendCourseResult and trendTchCourseList are reachable only through setters. It may hold a
 * CourseTotalAvgEntity and lists of that type and of itself, so one object can carry a tree of
 * course and class entries. Scores and rates are strings, formatted by callers.
 */
package com.es.es_edu.entity.study.teacher;

import com.es.es_edu.entity.study.OrderTrendEntity;
import com.es.es_edu.entity.study.RadarEntity;

import java.io.Serializable;
import java.util.List;

/**老师端——获取班级分数段
 */
public class TSClassScoreRateEntity implements Serializable{
	
	/**
	 * Fixed so that serialized instances stay readable after recompiling; changing it makes
	 * deserialization reject older data.
	 */
	private static final long serialVersionUID = -1577984968394671217L;
	private String classId;
	private String className;
	private String classMaster;
	private String classHighScore;
	private String classLowScore;
	/**
	 * Set by four constructors: the first, the average-score, the abnormal-error and the last one.
	 * The overview, option and trend constructors leave it null.
	 */
	private String classScoreRate;
	private String classUpScoreRate;
	private String classUpScoreCountRate;
	private String classPassRate;
	/**
	 * This and the other three rank fields are set only by the overview and average-score
	 * constructors; elsewhere they read 0, which cannot be told apart from a stored 0.
	 */
	private int gradeOrder;
	private int unitOrder;
	private int gradeOrderUpDown;
	private int unitOrderUpDown;
	/**
	 * Only the average-score constructor or its setter fills it.
	 */
	private String standardDeviation;//标准差
	private String classAvgScore;
	/**
	 * All seven argument-taking constructors take this as their last argument. Because the
	 * accessors are isSelected/setSelected, the bean property name is selected.
	 */
	private boolean isSelected;
	private String totalScore;
	/**
	 * Only the overview constructor sets this count.
	 */
	private int classPersonCount;
	private String abnormalErrRate;//异常错误率
	/**
	 * An int, while abnormalErrUpCount below is a String; only the abnormal-error constructor sets
	 * it.
	 */
	private int abnormalErrCount;//异常错误人数
	private String qtType;
	/**
	 * Held by reference as passed; only the option constructor and the setter fill it.
	 */
	private List<TSPaperQtOptEntity> qtOptList;//最看重和最关注 题目选项
	/**
	 * This and the next three strings are set together only by the last constructor; each also has
	 * its own setter.
	 */
	private String abnormalCntUpScore;
	private String abnormalCntUpScoreName;
	private String abnormalErrUpCount;
	private String abnormalErrUpCountName;
	

	/**
	 * No constructor sets this; it stays null until setCourseId is called.
	 */
	private String courseId;
	private String classType;
	private String courseName;
	/**
	 * Set only by the trend constructor. Because the accessors are isMaster/setMaster, the bean
	 * property name is master.
	 */
	private boolean isMaster;
	/**
	 * Held by reference, not copied; only the trend constructor or the setter fills it.
	 */
	private CourseTotalAvgEntity courseTotalAvgEntity;
	private String trendCourseResult;//动态 -- 科目
	/**
	 * Elements are this same class, so entries can nest further; no constructor sets it.
	 */
	private List<TSClassScoreRateEntity> trendTchCourseList;//班级  -- 班级名称列表
	private List<CourseTotalAvgEntity> teachCourseList;//动态 -- 科目名称列表
	private List<OrderTrendEntity> orderTrendList;//动态 --排名趋势
	private List<RadarEntity> courseAdvantageList;//动态 -- 优势课程 雷达图
	private List<TStuScoreOrderEntity> stuScoreOrderTList;//动态 - 学生趋势
	/**
	 * Set by the trend constructor. Its accessors are isLoadAllStudent and setLoadAllStudent, so
	 * the bean property is loadAllStudent.
	 */
	private boolean isLoadAllStudent;
	
	public List<TSPaperQtOptEntity> getQtOptList() {
		return qtOptList;
	}

	public void setQtOptList(List<TSPaperQtOptEntity> qtOptList) {
		this.qtOptList = qtOptList;
	}

	public String getQtType() {
		return qtType;
	}

	public void setQtType(String qtType) {
		this.qtType = qtType;
	}

	public int getAbnormalErrCount() {
		return abnormalErrCount;
	}

	public void setAbnormalErrCount(int abnormalErrCount) {
		this.abnormalErrCount = abnormalErrCount;
	}

	public String getAbnormalErrRate() {
		return abnormalErrRate;
	}

	public void setAbnormalErrRate(String abnormalErrRate) {
		this.abnormalErrRate = abnormalErrRate;
	}

	public int getClassPersonCount() {
		return classPersonCount;
	}

	public void setClassPersonCount(int classPersonCount) {
		this.classPersonCount = classPersonCount;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getStandardDeviation() {
		return standardDeviation;
	}

	public void setStandardDeviation(String standardDeviation) {
		this.standardDeviation = standardDeviation;
	}

	public String getClassAvgScore() {
		return classAvgScore;
	}

	public void setClassAvgScore(String classAvgScore) {
		this.classAvgScore = classAvgScore;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Starts every field at its default, so an object built this way gets all its values from
	 * setters.
	 */
	public TSClassScoreRateEntity() {}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassMaster() {
		return classMaster;
	}

	public void setClassMaster(String classMaster) {
		this.classMaster = classMaster;
	}

	public String getClassHighScore() {
		return classHighScore;
	}

	public void setClassHighScore(String classHighScore) {
		this.classHighScore = classHighScore;
	}

	public String getClassLowScore() {
		return classLowScore;
	}

	public void setClassLowScore(String classLowScore) {
		this.classLowScore = classLowScore;
	}

	public String getClassScoreRate() {
		return classScoreRate;
	}

	public void setClassScoreRate(String classScoreRate) {
		this.classScoreRate = classScoreRate;
	}

	public String getClassUpScoreRate() {
		return classUpScoreRate;
	}

	public void setClassUpScoreRate(String classUpScoreRate) {
		this.classUpScoreRate = classUpScoreRate;
	}
	
	public String getClassUpScoreCountRate() {
		return classUpScoreCountRate;
	}

	public void setClassUpScoreCountRate(String classUpScoreCountRate) {
		this.classUpScoreCountRate = classUpScoreCountRate;
	}

	public String getClassPassRate() {
		return classPassRate;
	}

	public void setClassPassRate(String classPassRate) {
		this.classPassRate = classPassRate;
	}

	public int getGradeOrder() {
		return gradeOrder;
	}

	public void setGradeOrder(int gradeOrder) {
		this.gradeOrder = gradeOrder;
	}

	public int getUnitOrder() {
		return unitOrder;
	}

	public void setUnitOrder(int unitOrder) {
		this.unitOrder = unitOrder;
	}

	public int getGradeOrderUpDown() {
		return gradeOrderUpDown;
	}

	public void setGradeOrderUpDown(int gradeOrderUpDown) {
		this.gradeOrderUpDown = gradeOrderUpDown;
	}

	public int getUnitOrderUpDown() {
		return unitOrderUpDown;
	}

	public void setUnitOrderUpDown(int unitOrderUpDown) {
		this.unitOrderUpDown = unitOrderUpDown;
	}
 
	public TSClassScoreRateEntity(String classId, String className,
			String classMaster, String classHighScore, String classLowScore,
			String classScoreRate, String classUpScoreRate, String classUpScoreCountRate,
			boolean isSelected) {
		// Fills identity, the high and low scores and three rate strings. This overload and the
		// abnormal-error one both take nine arguments and differ only in the eighth, a String here
		// and an int there, so passing an int for it selects the other constructor.
		super();
		this.classId = classId;
		this.className = className;
		this.classMaster = classMaster;
		this.classHighScore = classHighScore;
		this.classLowScore = classLowScore;
		this.classScoreRate = classScoreRate;
		this.classUpScoreRate = classUpScoreRate;
		this.classUpScoreCountRate = classUpScoreCountRate;
		this.isSelected = isSelected;
	}
	/*成绩表现 -- 班级总体情况 */
	public TSClassScoreRateEntity(String className,
			String classAvgScore, String totalScore, String classHighScore,
			String classLowScore, String classMaster, int classPersonCount, int gradeOrder, int gradeOrderUpDown,
			int unitOrder, int unitOrderUpDown, boolean isSelected) {
		// Unlike every other argument-taking constructor, this one leaves classId null, and it
		// alone sets classPersonCount. Its five int arguments sit side by side, so swapping the
		// count, a rank or an up/down value still compiles.
		super();
		this.className = className;
		this.classAvgScore = classAvgScore;
		this.totalScore = totalScore;
		this.classHighScore = classHighScore;
		this.classLowScore = classLowScore;
		this.classMaster = classMaster;
		this.classPersonCount = classPersonCount;
		this.gradeOrder = gradeOrder;
		this.gradeOrderUpDown = gradeOrderUpDown;
		this.unitOrder = unitOrder;
		this.unitOrderUpDown = unitOrderUpDown;
		this.isSelected = isSelected;
	}
	
	/*成绩表现 -- 班级平均分 */
	public TSClassScoreRateEntity(String classId, String className,
			String classMaster, String classHighScore, String classLowScore,
			String classScoreRate, String classPassRate,
			String standardDeviation, String classAvgScore, int gradeOrder,
			int gradeOrderUpDown, int unitOrder, int unitOrderUpDown,
			boolean isSelected) {
		// The only constructor that sets classPassRate and standardDeviation. Its first nine
		// arguments are all strings, so a misplaced one still compiles and lands in the wrong
		// field.
		super();
		this.classId = classId;
		this.className = className;
		this.classMaster = classMaster;
		this.classHighScore = classHighScore;
		this.classLowScore = classLowScore;
		this.classScoreRate = classScoreRate;
		this.classPassRate = classPassRate;
		this.standardDeviation = standardDeviation;
		this.classAvgScore = classAvgScore;
		this.gradeOrder = gradeOrder;
		this.gradeOrderUpDown = gradeOrderUpDown;
		this.unitOrder = unitOrder;
		this.unitOrderUpDown = unitOrderUpDown;
		this.isSelected = isSelected;
	}
	/*成绩表现 -- 异常错误 */
	public TSClassScoreRateEntity(String classId, String className,
			String classMaster, String classHighScore, String classLowScore,
			String classScoreRate, 
			String abnormalErrRate, int abnormalErrCount,boolean isSelected) {
		// Besides identity, the high and low scores and classScoreRate, only the abnormal-error
		// rate and count are set; averages, ranks and classPersonCount stay at their defaults.
		super();
		this.classId = classId;
		this.className = className;
		this.classMaster = classMaster;
		this.classHighScore = classHighScore;
		this.classLowScore = classLowScore;
		this.classScoreRate = classScoreRate;
		this.abnormalErrRate = abnormalErrRate;
		this.abnormalErrCount = abnormalErrCount;
		this.isSelected = isSelected;
	}

	/*题目分析 -- 关注选项 */
	public TSClassScoreRateEntity(String classId, String className, String classMaster,
			List<TSPaperQtOptEntity> qtOptList, boolean isSelected) {
		// Sets only identity, classMaster, the option list and the flag; the list is kept as
		// passed, not copied.
		super();
		this.classId = classId;
		this.className = className;
		this.classMaster = classMaster;
		this.qtOptList = qtOptList;
		this.isSelected = isSelected;
	}
	
	/*表现分析--动态 */
	public TSClassScoreRateEntity(String classId, String className,
			String courseName,
			String classType,boolean isMaster,CourseTotalAvgEntity courseTotalAvgEntity,
			List<CourseTotalAvgEntity> teachCourseList,
			List<OrderTrendEntity> orderTrendList,//动态 - 总体情况
			List<RadarEntity> courseAdvantageList,//动态 -- 优势课程 雷达图
			List<TStuScoreOrderEntity> stuScoreOrderTList,boolean isLoadAllStudent,
			boolean isSelected) {
		// classMaster is not a parameter here and stays null, and trendCourseResult and
		// trendTchCourseList still need their setters. The entity and the four lists are kept by
		// reference, so later changes by the caller show through this object.
		super();
		this.classId = classId;
		this.className = className;
		this.courseName = courseName;
		this.classType = classType;
		this.isMaster = isMaster;
		this.courseTotalAvgEntity = courseTotalAvgEntity;
		this.teachCourseList = teachCourseList;
		this.orderTrendList = orderTrendList;
		this.courseAdvantageList = courseAdvantageList;
		this.stuScoreOrderTList = stuScoreOrderTList;
		this.isLoadAllStudent = isLoadAllStudent;
		this.isSelected = isSelected;
	}

	/*成绩表现 -- 班级三率 */
	
	public TSClassScoreRateEntity(String classId, String className,
			String classMaster, 
			String totalScore,String classAvgScore,
			String classScoreRate,String abnormalCntUpScore,String abnormalCntUpScoreName,
			String abnormalErrUpCount,String abnormalErrUpCountName,
			String qtType,
			boolean isSelected) {
		// The only constructor that sets qtType and the four abnormal up-score and up-count
		// strings. Its eleven string arguments are told apart by position alone, so their order
		// must match exactly.
		super();
		this.classId = classId;
		this.className = className;
		this.classMaster = classMaster;
		this.totalScore = totalScore;
		this.classAvgScore = classAvgScore;
		this.classScoreRate = classScoreRate;
		this.abnormalCntUpScore = abnormalCntUpScore;
		this.abnormalCntUpScoreName = abnormalCntUpScoreName;
		this.abnormalErrUpCount = abnormalErrUpCount;
		this.abnormalErrUpCountName = abnormalErrUpCountName;
		this.qtType = qtType;
		this.isSelected = isSelected;
	}

	public String getAbnormalCntUpScore() {
		return abnormalCntUpScore;
	}

	public void setAbnormalCntUpScore(String abnormalCntUpScore) {
		this.abnormalCntUpScore = abnormalCntUpScore;
	}

	public String getAbnormalCntUpScoreName() {
		return abnormalCntUpScoreName;
	}

	public void setAbnormalCntUpScoreName(String abnormalCntUpScoreName) {
		this.abnormalCntUpScoreName = abnormalCntUpScoreName;
	}

	public String getAbnormalErrUpCount() {
		return abnormalErrUpCount;
	}

	public void setAbnormalErrUpCount(String abnormalErrUpCount) {
		this.abnormalErrUpCount = abnormalErrUpCount;
	}

	public String getAbnormalErrUpCountName() {
		return abnormalErrUpCountName;
	}

	public void setAbnormalErrUpCountName(String abnormalErrUpCountName) {
		this.abnormalErrUpCountName = abnormalErrUpCountName;
	}

	public boolean isLoadAllStudent() {
		return isLoadAllStudent;
	}

	public void setLoadAllStudent(boolean isLoadAllStudent) {
		this.isLoadAllStudent = isLoadAllStudent;
	}

	/**
	 * Returns the held list as is; it is null unless the trend constructor or the setter supplied
	 * it.
	 */
	public List<TStuScoreOrderEntity> getStuScoreOrderTList() {
		return stuScoreOrderTList;
	}

	public void setStuScoreOrderTList(
			List<TStuScoreOrderEntity> stuScoreOrderTList) {
		this.stuScoreOrderTList = stuScoreOrderTList;
	}

	public List<RadarEntity> getCourseAdvantageList() {
		return courseAdvantageList;
	}

	public void setCourseAdvantageList(List<RadarEntity> courseAdvantageList) {
		this.courseAdvantageList = courseAdvantageList;
	}

	public List<OrderTrendEntity> getOrderTrendList() {
		return orderTrendList;
	}

	public void setOrderTrendList(List<OrderTrendEntity> orderTrendList) {
		this.orderTrendList = orderTrendList;
	}

	public List<CourseTotalAvgEntity> getTeachCourseList() {
		return teachCourseList;
	}

	public void setTeachCourseList(List<CourseTotalAvgEntity> teachCourseList) {
		this.teachCourseList = teachCourseList;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public boolean isMaster() {
		return isMaster;
	}

	public void setMaster(boolean isMaster) {
		this.isMaster = isMaster;
	}

	public CourseTotalAvgEntity getCourseTotalAvgEntity() {
		return courseTotalAvgEntity;
	}

	public void setCourseTotalAvgEntity(
			CourseTotalAvgEntity courseTotalAvgEntity) {
		this.courseTotalAvgEntity = courseTotalAvgEntity;
	}

	/**
	 * Null until setTrendCourseResult is called, since no constructor takes this value.
	 */
	public String getTrendCourseResult() {
		return trendCourseResult;
	}

	public void setTrendCourseResult(String trendCourseResult) {
		this.trendCourseResult = trendCourseResult;
	}
	
	/**
	 * Returns the held list itself, or null when setTrendTchCourseList was never called.
	 */
	public List<TSClassScoreRateEntity> getTrendTchCourseList() {
		return trendTchCourseList;
	}

	public void setTrendTchCourseList(List<TSClassScoreRateEntity> trendTchCourseList) {
		this.trendTchCourseList = trendTchCourseList;
	}
	
}
