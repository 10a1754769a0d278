/*
 * One paper record reused for several purposes: each non-default constructor fills a different
 * group of fields and leaves the rest null. One group carries sid, rtype, tinfo and paper; one
 * carries a score result (score, maxScore, markTime, paperIndexName); one carries pid, name,
 * banner and a list of PaperTaskEntity. Readers must know which constructor built an object, since
 * getters for the other groups return null.
 */
package com.es.es_edu.entity.mark;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷实体类
 *
 */
public class PaperEntity implements Serializable{

	private static final long serialVersionUID = 1899399456046848263L;
	private String sid;
	private String tinfo;
	//调用批阅面板需要参数
	private String rtype;
	private String paper;
	
	private String pid; // 试卷id
	private String name; // 试卷名
	private String banner;
	/**
	 * Elements are PaperTaskEntity, which is Serializable; the List is stored by reference, so its
	 * runtime class decides whether this object can be serialized.
	 */
	private List<PaperTaskEntity> list;

	/**
	 * Score values are kept as strings, so any numeric comparison needs parsing by the caller.
	 */
	private String score;
	private String maxScore;
	private String markTime;
	private String paperIndexName;

	public PaperEntity() {
		super();
	}

	public PaperEntity(String sid, String rtype, String tinfo, String paper) {
		super();
		this.sid = sid;
		this.rtype = rtype;
		this.tinfo = tinfo;
		this.paper = paper;
	}

	public PaperEntity(String sid, String score, String maxScore,
			String markTime, String paperIndexName) {
		super();
		this.sid = sid;
		this.score = score;
		this.maxScore = maxScore;
		this.markTime = markTime;
		this.paperIndexName = paperIndexName;
	}

	public PaperEntity(String pid, String name, String banner,
			List<PaperTaskEntity> list) {
		super();
		this.pid = pid;
		this.name = name;
		this.banner = banner;
		this.list = list;
	}

	public String getBanner() {
		return banner;
	}

	public List<PaperTaskEntity> getList() {
		return list;
	}

	public String getMarkTime() {
		return markTime;
	}

	public String getMaxScore() {
		return maxScore;
	}

	public String getName() {
		return name;
	}

	public String getPaper() {
		return paper;
	}

	public String getPaperIndexName() {
		return paperIndexName;
	}

	public String getPid() {
		return pid;
	}

	public String getRtype() {
		return rtype;
	}

	public String getScore() {
		return score;
	}

	public String getSid() {
		return sid;
	}

	public String getTinfo() {
		return tinfo;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setList(List<PaperTaskEntity> list) {
		this.list = list;
	}

	public void setMarkTime(String markTime) {
		this.markTime = markTime;
	}

	public void setMaxScore(String maxScore) {
		this.maxScore = maxScore;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	public void setPaperIndexName(String paperIndexName) {
		this.paperIndexName = paperIndexName;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setRtype(String rtype) {
		this.rtype = rtype;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTinfo(String tinfo) {
		this.tinfo = tinfo;
	}

	/**
	 * Returns paperIndexName alone, which is null for objects built by constructors other than the
	 * score-result one unless setPaperIndexName is called.
	 */
	@Override
	public String toString() {
		return paperIndexName;
	}

}
