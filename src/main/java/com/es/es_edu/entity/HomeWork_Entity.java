/*
 * Carries one homework item as strings plus a selection flag and an int tag. Three constructors
 * serve different views. Two of them take ten arguments and are told apart only by parameter
 * types.
 */
package com.es.es_edu.entity;

/**
 * 作业
 * Each constructor fills its own group of fields and leaves the others null.
 */
public class HomeWork_Entity {

	private String id;
	private String title;
	private String userImgURL;
	private String userName;
	private String className;
	private String classID;
	private String isStudentDid;
	private String addDate;
	private String studentCount;
	private String content;
	private String method;
	private String answer;
	private String typeTag;
	/**
	 * A String flag whose values are not interpreted here.
	 */
	private String isAutoCorrent;
	private boolean isSelected;
	/**
	 * An int set only by the first constructor; the other forms leave it 0.
	 */
	private int tag;

	/**
	 * studentCount, content, method, answer, typeTag and isAutoCorrent stay null. Ends with
	 * (boolean, int), which separates it from the other ten-argument form.
	 */
	public HomeWork_Entity(String id, String title, String userImgURL, String userName,
			String className, String classID, String isStudentDid, String addDate,
			boolean isSelected, int tag) {
		super();
		this.id = id;
		this.title = title;
		this.userImgURL = userImgURL;
		this.userName = userName;
		this.className = className;
		this.classID = classID;
		this.isStudentDid = isStudentDid;
		this.addDate = addDate;
		this.isSelected = isSelected;
		this.tag = tag;
	}

	/**
	 * isStudentDid, content, method, answer, typeTag and isAutoCorrent stay null, and tag stays 0.
	 * Here addDate comes before studentCount; both are Strings, so swapping them compiles.
	 */
	public HomeWork_Entity(String id, String title, String userImgURL, String userName,
			String className, String classID, String addDate, String studentCount,
			boolean isSelected) {
		super();
		this.id = id;
		this.title = title;
		this.userImgURL = userImgURL;
		this.userName = userName;
		this.className = className;
		this.classID = classID;
		this.addDate = addDate;
		this.studentCount = studentCount;
		this.isSelected = isSelected;
	}

	/**
	 * Content form: userImgURL, userName, isStudentDid and studentCount stay null, isSelected is
	 * false and tag is 0.
	 */
	public HomeWork_Entity(String id, String title, String className, String classID,
			String content, String method, String answer, String addDate, String typeTag,
			String isAutoCorrent) {
		super();
		this.id = id;
		this.title = title;
		this.className = className;
		this.classID = classID;
		this.content = content;
		this.method = method;
		this.answer = answer;
		this.addDate = addDate;
		this.typeTag = typeTag;
		this.isAutoCorrent = isAutoCorrent;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUserImgURL() {
		return userImgURL;
	}

	public String getUserName() {
		return userName;
	}

	public String getClassName() {
		return className;
	}

	public String getClassID() {
		return classID;
	}

	public String getIsStudentDid() {
		return isStudentDid;
	}

	public String getAddDate() {
		return addDate;
	}

	public String getStudentCount() {
		return studentCount;
	}

	public String getContent() {
		return content;
	}

	public String getMethod() {
		return method;
	}

	public String getAnswer() {
		return answer;
	}

	public String getTypeTag() {
		return typeTag;
	}

	public String getIsAutoCorrent() {
		return isAutoCorrent;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public int getTag() {
		return tag;
	}
}
