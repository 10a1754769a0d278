/*
 * Carries the question sheet returned when a paper is opened: turn and view settings, the mark
 * range as minmark and maxmark, interval and count strings, timing, shortcut and keyboard-mark
 * strings, integer paper width and height, and a list of sub-question entities. It is filled
 * either by the sixteen-argument constructor or by the no-argument constructor followed by
 * setters. isNormal can only be set through its setter.
 */
package com.es.es_edu.entity.mark;

import java.io.Serializable;
import java.util.List;

/**
 * 打开试卷返回的题单响应实体
 * 
 */
public class PaperQuestionEntity implements Serializable
{

	private static final long serialVersionUID = 9202629181678001729L;
	private String turn;
	private String pernname;
	private String allowpicmarking;
	/**
	 * The paper-level mark range is double here, while each SubMarkQuestionEntity keeps its own
	 * range as float, so copying a value from here into one narrows its precision.
	 */
	private double minmark;
	private double maxmark;
	private String minterval;
	private String maxtcount;
	private String view;
	private String turnid;
	private String timeinterval;
	private String shortcuts;
	private String keyboardmarks;
	/**
	 * Width and height stay 0 until set when the no-argument constructor is used.
	 */
	private int paperwidth;
	private int paperHeight;
	/**
	 * The list reference is stored as passed, so later changes to the caller's list show up here
	 * too.
	 */
	private List<SubMarkQuestionEntity> subQuestionList;
	private String treedes;
	private String isNormal;
	/**
	 * Leaves every string and list null and every number 0, for callers that fill the fields one
	 * by one.
	 */
	public PaperQuestionEntity()
	{
		super();
	}

	/**
	 * Assigns all sixteen arguments in order but not isNormal, which stays null until setIsNormal
	 * is called; note the lowercase paperwidth next to camel-case paperHeight in the argument
	 * list.
	 */
	public PaperQuestionEntity(String turn, String pernname, String allowpicmarking, double minmark, double maxmark, String minterval, String maxtcount, String view, String turnid, String timeinterval, String shortcuts,
			String keyboardmarks, int paperwidth, int paperHeight, List<SubMarkQuestionEntity> subQuestionList, String treedes)
	{
		super();
		this.turn = turn;
		this.pernname = pernname;
		this.allowpicmarking = allowpicmarking;
		this.minmark = minmark;
		this.maxmark = maxmark;
		this.minterval = minterval;
		this.maxtcount = maxtcount;
		this.view = view;
		this.turnid = turnid;
		this.timeinterval = timeinterval;
		this.shortcuts = shortcuts;
		this.keyboardmarks = keyboardmarks;
		this.paperwidth = paperwidth;
		this.paperHeight = paperHeight;
		this.subQuestionList = subQuestionList;
		this.treedes = treedes;
	}

	public String getAllowpicmarking()
	{
		return allowpicmarking;
	}

	public String getKeyboardmarks()
	{
		return keyboardmarks;
	}

	public double getMaxmark()
	{
		return maxmark;
	}

	public String getMaxtcount()
	{
		return maxtcount;
	}

	public double getMinmark()
	{
		return minmark;
	}

	public String getMinterval()
	{
		return minterval;
	}

	public int getPaperHeight()
	{
		return paperHeight;
	}

	public int getPaperwidth()
	{
		return paperwidth;
	}

	public String getPernname()
	{
		return pernname;
	}

	public String getShortcuts()
	{
		return shortcuts;
	}

	public List<SubMarkQuestionEntity> getSubQuestionList()
	{
		return subQuestionList;
	}

	public String getTimeinterval()
	{
		return timeinterval;
	}

	public String getTreedes()
	{
		return treedes;
	}

	public String getTurn()
	{
		return turn;
	}

	public String getTurnid()
	{
		return turnid;
	}

	public String getView()
	{
		return view;
	}

	public void setAllowpicmarking(String allowpicmarking)
	{
		this.allowpicmarking = allowpicmarking;
	}

	public void setKeyboardmarks(String keyboardmarks)
	{
		this.keyboardmarks = keyboardmarks;
	}

	public void setMaxmark(double maxmark)
	{
		this.maxmark = maxmark;
	}

	public void setMaxtcount(String maxtcount)
	{
		this.maxtcount = maxtcount;
	}

	public void setMinmark(double minmark)
	{
		this.minmark = minmark;
	}

	public void setMinterval(String minterval)
	{
		this.minterval = minterval;
	}

	public void setPaperHeight(int paperHeight)
	{
		this.paperHeight = paperHeight;
	}

	public void setPaperwidth(int paperwidth)
	{
		this.paperwidth = paperwidth;
	}

	public void setPernname(String pernname)
	{
		this.pernname = pernname;
	}

	public void setShortcuts(String shortcuts)
	{
		this.shortcuts = shortcuts;
	}

	public void setSubQuestionList(List<SubMarkQuestionEntity> subQuestionList)
	{
		this.subQuestionList = subQuestionList;
	}

	public void setTimeinterval(String timeinterval)
	{
		this.timeinterval = timeinterval;
	}

	public void setTreedes(String treedes)
	{
		this.treedes = treedes;
	}

	public void setTurn(String turn)
	{
		this.turn = turn;
	}

	public void setTurnid(String turnid)
	{
		this.turnid = turnid;
	}

	public void setView(String view)
	{
		this.view = view;
	}

	/**
	 * Stored as a String, not a boolean, so callers compare its text value.
	 */
	public String getIsNormal() {
		return isNormal;
	}

	public void setIsNormal(String isNormal) {
		this.isNormal = isNormal;
	}
	
	

}
