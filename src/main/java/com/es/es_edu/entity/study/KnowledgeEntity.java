/*
 * Holds one knowledge point for display: its id, a parent id, a level and a has-child flag,
 * question counts split into five difficulty levels with matching float shares, and a
 * mistake-prone count. It also holds class identity, strings of question positions and ids, and
 * selection and title flags. It only stores values; no count or percentage is computed or checked
 * here, so the shares match the counts only if the caller sets them so. Two constructors cover a
 * flat entry without parentId or hasChild and a tree entry with both. Both leave the percentages,
 * showPercent, class fields, questionIndex and isTitle unset.
 */
package com.es.es_edu.entity.study;

import java.io.Serializable;

/**
 * 知识点的实体类
 *
 */
public class KnowledgeEntity implements Serializable {
	private static final long serialVersionUID = 3432554757937965378L;
	private String id; // ID
	private String parentId; //父类id
	private String knowledgeName; // 知识点的名称
	private int knowledgeLv; // 知识点的等级

	private String showPercent;//百分比显示
	/**
	 * These floats are set independently of the int counts below. Nothing here keeps
	 * easyCountPercent in step with easyCount and totalCount, and totalCount is never checked
	 * against the sum of the five counts.
	 */
	private float veryEasyCountPercent;//非常简单的题目占比
	private float easyCountPercent;//简单的题目占比
	private float middleCountPercent;//中等难度的题目占比
	private float hardCountPercent;//困难的题目占比
	private float veryHardCountPercent;//非常难的题目占比
	
	private String classId; // 班级id
	private String className; // 班级名称

	private int totalCount; // 知识点的题的总数
	private int yccwCount;//易错题的数量
	private int veryEasyCount; // 艾宾浩斯星形非常简单的的数量
	private int easyCount; // 艾宾浩斯星形简单的数量
	private int middleCount; // 艾宾浩斯星形中等的数量
	private int hardCount; // 艾宾浩斯星形困难的的数量
	private int veryHardCount; // 艾宾浩斯星形非常难的数量
	/**
	 * questionIndex and validQtIDs are single strings, not lists; any separator inside them is
	 * decided by the code that builds and reads them.
	 */
	private String questionIndex;//题所在的下标索引
	private String validQtIDs;//错的题目对应的真实试卷的id集合

	private boolean hasChild;//是否有子知识点
	/**
	 * The accessors are isSelected/setSelected and isTitle/setTitle, so bean tools name these
	 * properties selected and title. hasChild gives isHasChild/setHasChild and the property
	 * hasChild.
	 */
	private boolean isSelected;//如果true是已经选择的，false是没有选择的
	private boolean isTitle;//是否是标题

	
	public KnowledgeEntity() {}

	
	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}


	public int getEasyCount() {
		return easyCount;
	}


	public float getEasyCountPercent() {
		return easyCountPercent;
	}


	public int getHardCount() {
		return hardCount;
	}


	public float getHardCountPercent() {
		return hardCountPercent;
	}


	public String getId() {
		return id;
	}
	
	public int getKnowledgeLv() {
		return knowledgeLv;
	}


	public String getKnowledgeName() {
		return knowledgeName;
	}

	public int getMiddleCount() {
		return middleCount;
	}


	public float getMiddleCountPercent() {
		return middleCountPercent;
	}


	public String getParentId() {
		return parentId;
	}


	public String getQuestionIndex() {
		return questionIndex;
	}


	public String getShowPercent() {
		return showPercent;
	}


	public int getTotalCount() {
		return totalCount;
	}


	public String getValidQtIDs() {
		return validQtIDs;
	}


	public int getVeryEasyCount() {
		return veryEasyCount;
	}


	public float getVeryEasyCountPercent() {
		return veryEasyCountPercent;
	}


	public int getVeryHardCount() {
		return veryHardCount;
	}


	public float getVeryHardCountPercent() {
		return veryHardCountPercent;
	}


	public int getYccwCount() {
		return yccwCount;
	}


	public boolean isHasChild() {
		return hasChild;
	}


	public boolean isSelected() {
		return isSelected;
	}


	public boolean isTitle() {
		return isTitle;
	}


	public void setClassId(String classId) {
		this.classId = classId;
	}


	public void setClassName(String className) {
		this.className = className;
	}


	public void setEasyCount(int easyCount) {
		this.easyCount = easyCount;
	}


	public void setEasyCountPercent(float easyCountPercent) {
		this.easyCountPercent = easyCountPercent;
	}


	public void setHardCount(int hardCount) {
		this.hardCount = hardCount;
	}


	public void setHardCountPercent(float hardCountPercent) {
		this.hardCountPercent = hardCountPercent;
	}


	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setKnowledgeLv(int knowledgeLv) {
		this.knowledgeLv = knowledgeLv;
	}


	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}


	public void setMiddleCount(int middleCount) {
		this.middleCount = middleCount;
	}


	public void setMiddleCountPercent(float middleCountPercent) {
		this.middleCountPercent = middleCountPercent;
	}


	public void setParentId(String parentId) {
		this.parentId = parentId;
	}


	public void setQuestionIndex(String questionIndex) {
		this.questionIndex = questionIndex;
	}


	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


	public void setShowPercent(String showPercent) {
		this.showPercent = showPercent;
	}


	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}


	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}


	public void setValidQtIDs(String validQtIDs) {
		this.validQtIDs = validQtIDs;
	}


	public void setVeryEasyCount(int veryEasyCount) {
		this.veryEasyCount = veryEasyCount;
	}


	public void setVeryEasyCountPercent(float veryEasyCountPercent) {
		this.veryEasyCountPercent = veryEasyCountPercent;
	}


	public void setVeryHardCount(int veryHardCount) {
		this.veryHardCount = veryHardCount;
	}


	public void setVeryHardCountPercent(float veryHardCountPercent) {
		this.veryHardCountPercent = veryHardCountPercent;
	}


	public void setYccwCount(int yccwCount) {
		this.yccwCount = yccwCount;
	}


	/**
	 * Flat form: takes counts in the order total, mistake-prone, then very easy to very hard, and
	 * leaves parentId null and hasChild false.
	 */
	public KnowledgeEntity(String id, String knowledgeName,
			int knowledgeLv,int totalCount, int yccwCount,int veryEasyCount, int easyCount,
			int middleCount, int hardCount, int veryHardCount, String validQtIDs, boolean isSelected) {
		super();
		this.id = id;
		this.knowledgeName = knowledgeName;
		this.knowledgeLv = knowledgeLv;
		this.totalCount = totalCount;
		this.yccwCount = yccwCount;
		this.veryEasyCount = veryEasyCount;
		this.easyCount = easyCount;
		this.middleCount = middleCount;
		this.hardCount = hardCount;
		this.veryHardCount = veryHardCount;
		this.validQtIDs = validQtIDs;
		this.isSelected = isSelected;
	}


	/**
	 * Tree form, with an argument order that differs from the other constructor: level comes
	 * before name, and the five difficulty counts come before totalCount and yccwCount. Ints
	 * passed in the other constructor's order would compile but land in the wrong fields.
	 */
	public KnowledgeEntity(String id, String parentId, int knowledgeLv,
			String knowledgeName, int veryEasyCount, int easyCount, int middleCount, int hardCount,
			int veryHardCount, int totalCount, int yccwCount, String validQtIDs, boolean hasChild,
			boolean isSelected) {
		super();
		this.id = id;
		this.parentId = parentId;
		this.knowledgeLv = knowledgeLv;
		this.knowledgeName = knowledgeName;
		this.veryEasyCount = veryEasyCount;
		this.easyCount = easyCount;
		this.middleCount = middleCount;
		this.hardCount = hardCount;
		this.veryHardCount = veryHardCount;
		this.totalCount = totalCount;
		this.yccwCount = yccwCount;
		this.validQtIDs = validQtIDs;
		this.hasChild = hasChild;
		this.isSelected = isSelected;
	}


}
