/*
 * Bundles sid, tinfo and rtype identifiers, the total score as a string, per-sub-question scores
 * as SubMarkQuestionEntity items, a tag JSON array string, the list of MarkEntity marks, a Base64
 * image string and a modified flag. It is either built in one step by the nine-argument
 * constructor, or created empty and filled by setters.
 */
package com.es.es_edu.entity.mark;

import java.io.Serializable;
import java.util.List;

/**
 * 调用复核面板接口需要传入的数据参数
 *
 */
public class ReMarkPaperEntity implements Serializable {

	private static final long serialVersionUID = -3861513471359611940L;
	private String sid;
	private String tinfo;
	private String rtype;
	private String totalScore;
	/**
	 * Reuses SubMarkQuestionEntity for scores; entities made with its (subid, currentscore)
	 * constructor carry only those two values.
	 */
	private List<SubMarkQuestionEntity> qtScoreList;
	/**
	 * Kept as raw JSON array text and not parsed here.
	 */
	private String tagsJsonArr;
	private List<MarkEntity> markedList;// 标记对象列表
	private String base64Img;// 转化base64Utf8String的字符串
	private boolean isModify;// 是否修改过分

	public ReMarkPaperEntity() {
		super();
	}

	/**
	 * The parameter is spelled rType but fills the rtype field, as does setRtype; both lists are
	 * kept by reference, not copied.
	 */
	public ReMarkPaperEntity(String sid, String tinfo, String rType, String totalScore,
			List<SubMarkQuestionEntity> qtScoreList, String tagsJsonArr,
			List<MarkEntity> markedList, String base64Img, boolean isModify) {
		super();
		this.sid = sid;
		this.tinfo = tinfo;
		this.rtype = rType;
		this.totalScore = totalScore;
		this.qtScoreList = qtScoreList;
		this.tagsJsonArr = tagsJsonArr;
		this.markedList = markedList;
		this.base64Img = base64Img;
		this.isModify = isModify;
	}

	public String getBase64Img() {
		return base64Img;
	}

	public List<MarkEntity> getMarkedList() {
		return markedList;
	}

	public List<SubMarkQuestionEntity> getQtScoreList() {
		return qtScoreList;
	}

	public String getRtype() {
		return rtype;
	}

	public String getSid() {
		return sid;
	}

	public String getTagsJsonArr() {
		return tagsJsonArr;
	}

	public String getTinfo() {
		return tinfo;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public boolean isModify() {
		return isModify;
	}

	public void setBase64Img(String base64Img) {
		this.base64Img = base64Img;
	}

	public void setMarkedList(List<MarkEntity> markedList) {
		this.markedList = markedList;
	}

	public void setModify(boolean isModify) {
		this.isModify = isModify;
	}

	public void setQtScoreList(List<SubMarkQuestionEntity> qtScoreList) {
		this.qtScoreList = qtScoreList;
	}

	public void setRtype(String rType) {
		this.rtype = rType;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTagsJsonArr(String tagsJsonArr) {
		this.tagsJsonArr = tagsJsonArr;
	}

	public void setTinfo(String tinfo) {
		this.tinfo = tinfo;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

}
