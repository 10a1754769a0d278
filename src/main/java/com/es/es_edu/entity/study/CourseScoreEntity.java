/*
 * Holds one subject's results for one exam as a plain serializable bean: score and full marks,
 * class, grade and joint-exam ranks and averages, rank trends, comments, suggestions, knowledge
 * points, error-question counts, review results, and local paper and answer files. Each
 * constructor fills only the subset that one list or screen needs. Every other field keeps Java's
 * default of null, 0, 0f or false until a setter runs. Getters and setters just read and write the
 * fields, with no checks or conversion. Lists are kept by reference, not copied, and toString
 * reduces the object to its subject name.
 */
package com.es.es_edu.entity.study;

import java.io.Serializable;
import java.util.List;

/**
 * 科目成绩实体类
 */
public class CourseScoreEntity implements Serializable{

	/**
	 * Fixed version stamp for Java serialization; changing it makes instances serialized earlier
	 * fail to deserialize with InvalidClassException, and serializing only succeeds if every
	 * object these fields reference is serializable as well.
	 */
	private static final long serialVersionUID = -9041545023162347816L;

	private String courseId;// 科目ID
	private String courseName;// 科目名称
	
	/**
	 * No constructor takes these three single trend objects, so they are filled only through their
	 * setters. orderTrendList, by contrast, is filled by the rank-list constructor.
	 */
	private OrderTrendEntity classOrderTrend;/* 班级排名 趋势 */
	private OrderTrendEntity gradeOrderTrend;/* 年级排名 趋势 */
	private OrderTrendEntity unitOrderTrend;/* 联考排名 趋势 */
	
	/**
	 * The score is kept as text while full marks is an int, so the caller must parse score before
	 * doing any arithmetic between the two.
	 */
	private String score;/* 分数 */
	private int totalScore;/* 满分 */
	private RadarEntity radarEntity;/* 年级-联考-班级 排名趋势 */
	/**
	 * The field is named isSelected, but its accessors are isSelected() and setSelected(), so
	 * bean-based tools see a property called selected.
	 */
	private boolean isSelected;/* 是否选中 */
	/**
	 * The three ranks stay 0 when the object is built by a constructor that does not take them, so
	 * a 0 here cannot be told apart from an unset rank.
	 */
	private int gradeOrder;/* 年级排名 */
	private int uniteOrder;/* 联考排名 */
	private int classOrder;/* 班级排名 */
	private float classAvg;/* 班级平均分 */
	private float gradeAvg;/* 年级平均分 */
	/**
	 * unitAvg is set only by the paper-analysis constructor or by setUnitAvg. The 12-argument
	 * score-list constructor takes class and grade averages but leaves this one at 0f.
	 */
	private float unitAvg;/* 联考平均分 */
	private float promoteScore;/* 再努力性价比 */
	private String mainScoreId;/* 考试ID */
	private String commentComp;/* 总体评价 */
	/**
	 * These lists are stored exactly as passed, so if a caller later edits a list it handed over,
	 * this object returns the edited list.
	 */
	private List<StudyComment> listCommentSys;/* 智能评价 */
	private List<SuggestCombineModel> listSuggestCombine;/* 学习建议 */
	private List<CourseDiacrisisEntity> questionEntityList;/* 复习统计 */
	private List<OrderTrendEntity> orderTrendList;/* 排名趋势 */
	/**
	 * The two file paths and the two passwords have no constructor parameter and are filled only
	 * by their setters.
	 */
	private String localPdfFile;// 试卷（本地文件）
	private String localPdfAnswerFile;// 答案（本地文件）
	private String password;/* 试卷密码 */
	private String answerPassword;/* 答案密码 */

	private String status;/* 考试是否已公布 */

	/**
	 * teacherName is likewise set only through setTeacherName.
	 */
	private String teacherName;/* 教师名字 */

	private List<KnowledgeEntity> currentKnowledgeList;/* 本次考试涉及知识点列表 */
	private List<KnowledgeEntity> totalKnowledgeList;/* 累计考试涉及知识点列表 */

	/**
	 * Each constructor sets either errorCount or the currentErrorCount/totalErrorCount pair, never
	 * both. The other group stays 0.
	 */
	private int errorCount;/* 该科目的错题数量 用在"选择错题" */
	private int currentErrorCount;/* 选择总科目的本次科目 */
	private int totalErrorCount;/* 选择总科目的累计数量*/
	private int pushCount;/* 巩固训练 -推荐题数 */

	/**
	 * The two line flags are free-form strings, not booleans, and the constructors copy whatever
	 * text the caller supplies.
	 */
	private String classLvLine;/* 分数线:班级排名是否在线内 */
	private String gradeLvLine;/* 分数线:年级排名是否在线内 */

	/**
	 * The review-result fields are set only by the 15-argument score-list constructor or by their
	 * own setters.
	 */
	private String fuScore;/* 复习结果： 分数 */
	private int fuClassOrder;/* 复习结果： 班级排名 */
	private int fuGradeOrder;/* 复习结果： 年级排名 */
	private int fuLkOrder;/* 复习结果： 联考排名 */
	
	/**
	 * Leaves every field at its default, for code that fills the object through setters.
	 */
	public CourseScoreEntity() {
	}


	/**
	 * 学习总结 综合科目
	 *
	 * @param courseName
	 *            科目名称
	 * @param promoteScore
	 *            再努力提分
	 */
	public CourseScoreEntity(String courseName, float promoteScore) {
		// Sets only the name and promote score, and courseId stays null. An int argument such as 5
		// is widened to 5.0f by Java.
		super();
		this.courseName = courseName;
		this.promoteScore = promoteScore;
	}

	
	/**
	 * 查成绩-科目排名
	 * @param courseId 科目ID
	 * @param courseName 科目名称
	 * @param orderTrendList 科目排名趋势
	 * @param status 考试是否已公布
	 * @param isSelected 是否选中
	 */
	public CourseScoreEntity(String courseId, String courseName, List<OrderTrendEntity> orderTrendList, String status,
			boolean isSelected) {
		// Differs from the knowledge-point constructor only by argument count: five arguments with
		// one list select this one, and six arguments with two lists select the next.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.orderTrendList = orderTrendList;
		this.status = status;
		this.isSelected = isSelected;
	}

	/**
	 * 增强试卷 科目知识点 列表
	 * @param courseId 科目ID
	 * @param courseName 科目名称
	 * @param currentKnowledgeList 本次考试涉及知识点列表
	 * @param totalKnowledgeList 累计考试涉及知识点列表
	 * @param status 考试已公布
	 * @param isSelected 是否选中
	 */
	public CourseScoreEntity(String courseId, String courseName, List<KnowledgeEntity> currentKnowledgeList,
			List<KnowledgeEntity> totalKnowledgeList, String status, boolean isSelected) {
		// Both knowledge lists are kept by reference, and all scores, ranks and counts stay 0.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.currentKnowledgeList = currentKnowledgeList;
		this.totalKnowledgeList = totalKnowledgeList;
		this.status = status;
		this.isSelected = isSelected;
	}

	/**
	 * 巩固训练-选择总科目列表
	 *
	 * @param courseId 科目ID
	 * @param courseName 科目名称
	 * @param errorCount 科目错题数量
	 * @param pushCount 推荐题数量
	 * @param isSelected 是否选中
	 */
	public CourseScoreEntity(String courseId, String courseName, int errorCount, int pushCount, boolean isSelected) {
		// Java picks between this constructor and the one taking a float by the type of the fourth
		// argument. new CourseScoreEntity(id, name, 3, 10, true) lands here and sets pushCount to
		// 10. Passing 10f instead selects the promote-score constructor and leaves pushCount at 0.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.errorCount = errorCount;
		this.pushCount = pushCount;
		this.isSelected = isSelected;
	}

	/**
	 * 错题库 科目列表
	 * @param courseId 科目ID
	 * @param courseName 科目名称
	 * @param currentErrorCount 本次考试中 错题数量
	 * @param totalErrorCount 累计错题数量
	 * @param status 考试已公布
	 * @param isSelected 是否选中
	 */
	public CourseScoreEntity(String courseId, String courseName, int currentErrorCount, int totalErrorCount,
			String status, boolean isSelected) {
		// The status String before isSelected keeps this apart from the push-count constructor,
		// which has no status. currentErrorCount and totalErrorCount are filled here, and
		// errorCount stays 0.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.currentErrorCount = currentErrorCount;
		this.totalErrorCount = totalErrorCount;
		this.status = status;
		this.isSelected = isSelected;
	}

	/**
	 * 巩固训练-选择错题科目列表
	 * @param courseId 科目ID
	 * @param courseName 科目名称
	 * @param errorCount 错题数量
	 * @param promoteScore 再努力性价比
	 * @param isSelected 是否选中
	 */
	public CourseScoreEntity(String courseId, String courseName, int errorCount, float promoteScore,
			boolean isSelected) {
		// Reached only when the fourth argument has type float, such as 2.5f. A plain int literal
		// goes to the push-count constructor instead, and a double such as 2.5 matches neither, so
		// the call does not compile.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.errorCount = errorCount;
		this.promoteScore = promoteScore;
		this.isSelected = isSelected;
	}

	/**
	 * 巩固训练-选择科目列表
	 * @param courseId 科目ID
	 * @param courseName 科目名称
	 * @param isSelected 是否选中
	 */
	public CourseScoreEntity(String courseId, String courseName, boolean isSelected) {
		// Sets only the id, name and selection flag, and all counts and scores stay 0.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.isSelected = isSelected;
	}

	/**
	 * 查成绩 科目列表
	 *
	 * @param courseId
	 * @param courseName
	 * @param score
	 * @param totalScore
	 * @param classOrder
	 * @param gradeOrder
	 * @param uniteOrder
	 * @param status
	 * @param classLvLine
	 * @param gradeLvLine
	 * @param fuScore
	 * @param fuClassOrder
	 * @param fuGradeOrder
	 * @param fuLkOrder
	 * @param isSelected
	 */
	public CourseScoreEntity(String courseId, String courseName, String score, int totalScore, int classOrder,
			int gradeOrder, int uniteOrder, String status, String classLvLine, String gradeLvLine, String fuScore,
			int fuClassOrder, int fuGradeOrder, int fuLkOrder, boolean isSelected) {
		// The 15 versus 12 arguments keep this constructor apart from the next one. This one
		// leaves the averages and promoteScore at 0f, while the next one leaves the line flags and
		// review results unset.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.score = score;
		this.totalScore = totalScore;
		this.classOrder = classOrder;
		this.gradeOrder = gradeOrder;
		this.uniteOrder = uniteOrder;
		this.status = status;
		this.classLvLine = classLvLine;
		this.gradeLvLine = gradeLvLine;
		this.fuScore = fuScore;
		this.fuClassOrder = fuClassOrder;
		this.fuGradeOrder = fuGradeOrder;
		this.fuLkOrder = fuLkOrder;
		this.isSelected = isSelected;
	}


	/**
	 * （查成绩科目列表）
	 *
	 * @param courseId
	 * @param courseName
	 * @param score
	 * @param totalScore
	 * @param classOrder
	 * @param gradeOrder
	 * @param uniteOrder
	 * @param classAvg
	 * @param gradeAvg
	 * @param promoteScore
	 * @param status
	 * @param isSelected
	 */
	public CourseScoreEntity(String courseId, String courseName, String score, int totalScore, int classOrder,
			int gradeOrder, int uniteOrder, float classAvg, float gradeAvg, float promoteScore, String status,
			boolean isSelected) {
		// Fills the class and grade averages and promoteScore, but not unitAvg, the line flags or
		// the review results.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.score = score;
		this.totalScore = totalScore;
		this.classOrder = classOrder;
		this.gradeOrder = gradeOrder;
		this.uniteOrder = uniteOrder;
		this.classAvg = classAvg;
		this.gradeAvg = gradeAvg;
		this.promoteScore = promoteScore;
		this.status = status;
		this.isSelected = isSelected;
	}


	/**
	 * 分析试卷里科目实体类
	 *
	 * @param courseId
	 * @param courseName
	 * @param score
	 * @param totalScore
	 * @param classOrder
	 * @param gradeOrder
	 * @param uniteOrder
	 * @param classAvg
	 * @param gradeAvg
	 * @param unitAvg
	 * @param promoteScore
	 * @param status
	 * @param mainScoreId
	 * @param commentComp
	 * @param listCommentSys
	 * @param listSuggestCombine
	 * @param errorCount
	 * @param questionEntityList
	 * @param classLvLine
	 * @param gradeLvLine
	 * @param isSelected
	 */
	public CourseScoreEntity(String courseId, String courseName, String score, int totalScore, int classOrder,
							 int gradeOrder, int uniteOrder, float classAvg, float gradeAvg, float unitAvg, float promoteScore,
							 String status, String mainScoreId, String commentComp, List<StudyComment> listCommentSys,
							 List<SuggestCombineModel> listSuggestCombine, int errorCount,
							 List<CourseDiacrisisEntity> questionEntityList, String classLvLine, String gradeLvLine,
							 boolean isSelected) {
		// Besides scores, ranks and averages, this constructor takes the exam id, comments,
		// suggestions, error count and review-statistics list. It still sets no trend objects,
		// knowledge lists, files or passwords.
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.score = score;
		this.totalScore = totalScore;
		this.classOrder = classOrder;
		this.gradeOrder = gradeOrder;
		this.uniteOrder = uniteOrder;
		this.classAvg = classAvg;
		this.gradeAvg = gradeAvg;
		this.unitAvg = unitAvg;
		this.promoteScore = promoteScore;
		this.status = status;
		this.mainScoreId = mainScoreId;
		this.commentComp = commentComp;
		this.listCommentSys = listCommentSys;
		this.listSuggestCombine = listSuggestCombine;
		this.errorCount = errorCount;
		this.questionEntityList = questionEntityList;
		this.classLvLine = classLvLine;
		this.gradeLvLine = gradeLvLine;
		this.isSelected = isSelected;
	}


	public String getAnswerPassword() {
		return answerPassword;
	}


	public float getClassAvg() {
		return classAvg;
	}


	public String getClassLvLine() {
		return classLvLine;
	}


	public int getClassOrder() {
		return classOrder;
	}


	public OrderTrendEntity getClassOrderTrend() {
		return classOrderTrend;
	}


	public String getCommentComp() {
		return commentComp;
	}


	public String getCourseId() {
		return courseId;
	}


	public String getCourseName() {
		return courseName;
	}


	public int getCurrentErrorCount() {
		return currentErrorCount;
	}


	public List<KnowledgeEntity> getCurrentKnowledgeList() {
		return currentKnowledgeList;
	}


	public int getErrorCount() {
		return errorCount;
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


	public String getFuScore() {
		return fuScore;
	}


	public float getGradeAvg() {
		return gradeAvg;
	}


	public String getGradeLvLine() {
		return gradeLvLine;
	}


	public int getGradeOrder() {
		return gradeOrder;
	}


	public OrderTrendEntity getGradeOrderTrend() {
		return gradeOrderTrend;
	}


	public List<StudyComment> getListCommentSys() {
		return listCommentSys;
	}


	public List<SuggestCombineModel> getListSuggestCombine() {
		return listSuggestCombine;
	}


	public String getLocalPdfAnswerFile() {
		return localPdfAnswerFile;
	}


	public String getLocalPdfFile() {
		return localPdfFile;
	}


	public String getMainScoreId() {
		return mainScoreId;
	}


	public List<OrderTrendEntity> getOrderTrendList() {
		return orderTrendList;
	}


	public String getPassword() {
		return password;
	}


	public float getPromoteScore() {
		return promoteScore;
	}


	public int getPushCount() {
		return pushCount;
	}


	public List<CourseDiacrisisEntity> getQuestionEntityList() {
		return questionEntityList;
	}


	public RadarEntity getRadarEntity() {
		return radarEntity;
	}


	public String getScore() {
		return score;
	}


	public String getStatus() {
		return status;
	}


	public String getTeacherName() {
		return teacherName;
	}


	public int getTotalErrorCount() {
		return totalErrorCount;
	}


	public List<KnowledgeEntity> getTotalKnowledgeList() {
		return totalKnowledgeList;
	}


	public int getTotalScore() {
		return totalScore;
	}


	public float getUnitAvg() {
		return unitAvg;
	}


	public OrderTrendEntity getUnitOrderTrend() {
		return unitOrderTrend;
	}


	public int getUniteOrder() {
		return uniteOrder;
	}



	public boolean isSelected() {
		return isSelected;
	}

	public void setAnswerPassword(String answerPassword) {
		this.answerPassword = answerPassword;
	}



	public void setClassAvg(float classAvg) {
		this.classAvg = classAvg;
	}




	public void setClassLvLine(String classLvLine) {
		this.classLvLine = classLvLine;
	}


	public void setClassOrder(int classOrder) {
		this.classOrder = classOrder;
	}


	public void setClassOrderTrend(OrderTrendEntity classOrderTrend) {
		this.classOrderTrend = classOrderTrend;
	}



	public void setCommentComp(String commentComp) {
		this.commentComp = commentComp;
	}


	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}


	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}


	public void setCurrentErrorCount(int currentErrorCount) {
		this.currentErrorCount = currentErrorCount;
	}


	public void setCurrentKnowledgeList(List<KnowledgeEntity> currentKnowledgeList) {
		this.currentKnowledgeList = currentKnowledgeList;
	}


	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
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


	public void setFuScore(String fuScore) {
		this.fuScore = fuScore;
	}


	public void setGradeAvg(float gradeAvg) {
		this.gradeAvg = gradeAvg;
	}


	public void setGradeLvLine(String gradeLvLine) {
		this.gradeLvLine = gradeLvLine;
	}


	public void setGradeOrder(int gradeOrder) {
		this.gradeOrder = gradeOrder;
	}




	public void setGradeOrderTrend(OrderTrendEntity gradeOrderTrend) {
		this.gradeOrderTrend = gradeOrderTrend;
	}



	public void setListCommentSys(List<StudyComment> listCommentSys) {
		this.listCommentSys = listCommentSys;
	}


	public void setListSuggestCombine(List<SuggestCombineModel> listSuggestCombine) {
		this.listSuggestCombine = listSuggestCombine;
	}



	public void setLocalPdfAnswerFile(String localPdfAnswerFile) {
		this.localPdfAnswerFile = localPdfAnswerFile;
	}



	public void setLocalPdfFile(String localPdfFile) {
		this.localPdfFile = localPdfFile;
	}


	public void setMainScoreId(String mainScoreId) {
		this.mainScoreId = mainScoreId;
	}

	public void setOrderTrendList(List<OrderTrendEntity> orderTrendList) {
		this.orderTrendList = orderTrendList;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public void setPromoteScore(float promoteScore) {
		this.promoteScore = promoteScore;
	}


	public void setPushCount(int pushCount) {
		this.pushCount = pushCount;
	}


	public void setQuestionEntityList(List<CourseDiacrisisEntity> questionEntityList) {
		this.questionEntityList = questionEntityList;
	}


	public void setRadarEntity(RadarEntity radarEntity) {
		this.radarEntity = radarEntity;
	}


	public void setScore(String score) {
		this.score = score;
	}


	/**
	 * This is the only way to change the selection flag after construction, because the field has
	 * no other writer.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}


	public void setTotalErrorCount(int totalErrorCount) {
		this.totalErrorCount = totalErrorCount;
	}


	public void setTotalKnowledgeList(List<KnowledgeEntity> totalKnowledgeList) {
		this.totalKnowledgeList = totalKnowledgeList;
	}


	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}


	public void setUnitAvg(float unitAvg) {
		this.unitAvg = unitAvg;
	}



	public void setUnitOrderTrend(OrderTrendEntity unitOrderTrend) {
		this.unitOrderTrend = unitOrderTrend;
	}


	public void setUniteOrder(int uniteOrder) {
		this.uniteOrder = uniteOrder;
	}


	@Override
	public String toString() {
		// Returns only the subject name, so concatenating or calling String.valueOf on an object
		// built without a name yields "null". Two subjects with the same name also print
		// identically.
		return this.courseName;
	}

}
