/*
 * Holds either one answer item with its media (id, local and network paths, type, length, playback
 * flag) or the settings of a paper cover (question type, auto-correct flag, option count, judge
 * type). The two constructors fill disjoint field sets, so the fields of the other use stay null
 * or false. rightAnswer is set by neither constructor, only by its setter.
 */
package com.es.es_edu.entity;

/**
 * 保存多选 填空的实体类
 * 
 * 
 */
public class HwAnswerEntity {

	/** 题目ID 或者多媒体红点的按钮ID */
	private String id;

	/** 文件本地路径 */
	private String localPath;

	/** 网络路径 */
	private String netPath;

	/** 文件(具体详细分类,arr_fileFmt) */
	private String typeId;

	/** 文件是否为网络 */
	private boolean isNet;

	/** 时长 */
	private String timeCount;

	/**
	 * False unless passed to the media constructor or set later.
	 */
	private boolean isPlaying;

	private String hwType;

	/**
	 * String flag; nothing here parses it.
	 */
	private String isAutoCorrent;

	/**
	 * No constructor sets it; it stays null until setRightAnswer is called.
	 */
	private String rightAnswer;

	/**
	 * Option count kept as text.
	 */
	private String optsCount;

	private String judgeType;

	// 多选和填空
	public HwAnswerEntity(String id, String localPath, String netPath,
			String typeId, boolean isNet, String timeCount, boolean isPlaying) {
		// The explicit super() only runs Object's constructor, the same as leaving it out.
		super();
		this.id = id;
		this.localPath = localPath;
		this.netPath = netPath;
		this.typeId = typeId;
		this.isNet = isNet;
		this.timeCount = timeCount;
		this.isPlaying = isPlaying;
	}

	// 试卷封面
	public HwAnswerEntity(String hwType, String isAutoCorrent,
			String optsCount, String judgeType) {
		super();
		this.hwType = hwType;
		this.isAutoCorrent = isAutoCorrent;
		this.optsCount = optsCount;
		this.judgeType = judgeType;

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getNetPath() {
		return netPath;
	}

	public void setNetPath(String netPath) {
		this.netPath = netPath;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isNet() {
		return isNet;
	}

	public void setNet(boolean isNet) {
		this.isNet = isNet;
	}

	public String getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(String timeCount) {
		this.timeCount = timeCount;
	}

	public String getHwType() {
		return hwType;
	}

	public void setHwType(String hwType) {
		this.hwType = hwType;
	}

	public String getIsAutoCorrent() {
		return isAutoCorrent;
	}

	public void setIsAutoCorrent(String isAutoCorrent) {
		this.isAutoCorrent = isAutoCorrent;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public String getOptsCount() {
		return optsCount;
	}

	public void setOptsCount(String optsCount) {
		this.optsCount = optsCount;
	}

	public String getJudgeType() {
		return judgeType;
	}

	public void setJudgeType(String judgeType) {
		this.judgeType = judgeType;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean playing) {
		isPlaying = playing;
	}

}
