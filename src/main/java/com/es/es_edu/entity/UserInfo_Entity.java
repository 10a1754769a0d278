/*
 * Carries a user's identity, login, school, grade, class, region and contact details, plus a
 * selection flag, an integer tag and a list of class entries, read and written through plain
 * getters and setters. Each constructor fills its own subset of fields and leaves every other
 * field null, false or 0, so what an instance holds depends on which constructor built it and
 * which setters ran afterwards. The region names, the password and the exam id are reachable only
 * through setters. toString reports the grade name, so anything that shows the object through
 * toString shows that name.
 */
package com.es.es_edu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息实体
 * 
 */
public class UserInfo_Entity implements Serializable {

	/**
	 * Fixed at 1, so Java serialization treats streams written before and after field changes as
	 * the same class, and fields missing from an older stream come back null, false or 0; writing
	 * an instance also needs the class list and its elements to be serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String id; // 用户id

	private String loginName; // 登陆用户名

	private String name; // 用户姓名
	
	private String userType;//用户类型
	
	private String count;//数量

	private String memoImg; // 用户头像

	private String provinceCode; // 省

	private String cityCode; // 市

	private String countyCode; // 县

	private String areaCode; // 区

	private String schoolID; // 学校id

	private String schoolName; // 学校名

	private String gradeID; // 年级id

	private String classID; // 班级id

	private String gradeName; // 年级名

	private String className; // 班级名

	private String sex; // 用户性别

	private String qq; // 用户联系方式：QQ

	private String chart;

	private String tel; // 用户联系方式：手机

	private String email; // 用户联系方式：邮箱

	private String signInfo; // 用户签名

	private String department; // 所属机构
	
	private String idNo; // 身份证号码

	private String stuNo; // 学生学号
	
	/**
	 * Both are text rather than booleans, and only the eighteen-argument constructor or their
	 * setters fill them.
	 */
	private String isMoreStudent;
	
	private String mStudentLogin;
	
	private String isSendMsg;//是否已发短信

	private String addDate;

	private String descript;

	/**
	 * This field and the next four are set by no constructor; they stay null until their setters
	 * are called.
	 */
	private String provinceName; // 省名
	private String cityName; // 市名
	private String areaName; // 区名
	private String passWord; // 密码
	private String examId; // 考号

	private boolean isSelected;
	
	/**
	 * Defaults to 0. Only the seven-argument constructor, the (id, loginName, name, tag) one and
	 * setTag change it.
	 */
	private int tag;

	// 用户班级列表
	private List<MyClassEntity> myClasslist;

	/**
	 * Sets only id, loginName, name and tag; all school, region and contact fields stay null and
	 * isSelected is false.
	 */
	public UserInfo_Entity(String id, String loginName, String name, int tag) {
		super();
		this.id = id;
		this.loginName = loginName;
		this.name = name;
		this.tag = tag;
	}

	public UserInfo_Entity(String id, String name, boolean isSelected) {
		super();
		this.id = id;
		this.name = name;
		this.isSelected = isSelected;
	}
	
	/**
	 * With two String arguments the first becomes userType and the second count, not id and name;
	 * every other field stays null.
	 */
	public UserInfo_Entity(String userType, String count) {
		super();
		this.userType = userType;
		this.count = count;
	}

	/**
	 * Sets name, memoImg and addDate. It differs from the (String, String, boolean) and (String,
	 * String, List) forms only by the third argument's type, so a call passing a bare null as the
	 * third argument fails to compile as ambiguous between this form and the List form.
	 */
	public UserInfo_Entity(String name, String memoImg, String addDate) {
		super();
		this.name = name;
		this.memoImg = memoImg;
		this.addDate = addDate;
	}

	/**
	 * The only constructor that sets descript; its third argument is schoolID, not memoImg.
	 */
	public UserInfo_Entity(String id, String name, String schoolID,
			String count, String descript, boolean isSelected) {
		super();
		this.id = id;
		this.name = name;
		this.schoolID = schoolID;
		this.count = count;
		this.descript = descript;
		this.isSelected = isSelected;
	}



	/**
	 * Sets just gradeID, gradeName and the class list, the list kept by reference; toString
	 * returns the given grade name for instances built this way.
	 */
	public UserInfo_Entity(String gradeID, String gradeName,
			List<MyClassEntity> myClasslist) {
		super();
		this.gradeID = gradeID;
		this.gradeName = gradeName;
		this.myClasslist = myClasslist;
	}

	/**
	 * The only constructor that sets schoolName.
	 */
	public UserInfo_Entity(String id, String name, String memoImg,
			String schoolID, String schoolName, String classID,
			String className, String gradeID, String gradeName,
			boolean isSelected) {
		super();
		this.id = id;
		this.name = name;
		this.memoImg = memoImg;
		this.schoolID = schoolID;
		this.schoolName = schoolName;
		this.classID = classID;
		this.className = className;
		this.gradeID = gradeID;
		this.gradeName = gradeName;
		this.isSelected = isSelected;
	}

	/**
	 * Takes seven Strings and leaves tag at 0 and isSelected false, unlike the seven-argument form
	 * that ends with an int and a boolean.
	 */
	public UserInfo_Entity(String id, String name, String memoImg,
			String classID, String className, String gradeID, String gradeName) {
		super();
		this.id = id;
		this.name = name;
		this.memoImg = memoImg;
		this.classID = classID;
		this.className = className;
		this.gradeID = gradeID;
		this.gradeName = gradeName;

	}

	/**
	 * Sets sex and signInfo along with the region and school ids; idNo, stuNo, names and
	 * isSelected keep their defaults.
	 */
	public UserInfo_Entity(String id, String loginName, String name,
			String userType, String memoImg, String provinceCode,
			String cityCode, String countyCode, String areaCode,
			String schoolID, String gradeID, String classID, String sex,
			String tel, String signInfo) {
		super();
		this.id = id;
		this.loginName = loginName;
		this.name = name;
		this.userType = userType;
		this.memoImg = memoImg;
		this.provinceCode = provinceCode;
		this.cityCode = cityCode;
		this.countyCode = countyCode;
		this.areaCode = areaCode;
		this.schoolID = schoolID;
		this.gradeID = gradeID;
		this.classID = classID;
		this.sex = sex;
		this.tel = tel;
		this.signInfo = signInfo;
	}

	/**
	 * The only constructor that sets idNo, stuNo, isMoreStudent and mStudentLogin; unlike the
	 * fifteen-String form it takes no sex or signInfo.
	 */
	public UserInfo_Entity(String id, String loginName, String name,
			String userType, String memoImg, String provinceCode,
			String cityCode, String countyCode, String areaCode,
			String schoolID, String gradeID, String classID, String tel,
			String idNo, String stuNo, String isMoreStudent,
			String mStudentLogin, boolean isSelected) {
		super();
		this.id = id;
		this.loginName = loginName;
		this.name = name;
		this.userType = userType;
		this.memoImg = memoImg;
		this.provinceCode = provinceCode;
		this.cityCode = cityCode;
		this.countyCode = countyCode;
		this.areaCode = areaCode;
		this.schoolID = schoolID;
		this.gradeID = gradeID;
		this.classID = classID;
		this.tel = tel;
		this.idNo = idNo;
		this.stuNo = stuNo;
		this.isMoreStudent = isMoreStudent;
		this.mStudentLogin = mStudentLogin;
		this.isSelected = isSelected;
	}

	public UserInfo_Entity(String id, String loginName, String name,
			String userType, String memoImg) {
		super();
		this.id = id;
		this.loginName = loginName;
		this.name = name;
		this.userType = userType;
		this.memoImg = memoImg;
	}

	/**
	 * The only constructor that sets isSendMsg, which is a String rather than a boolean.
	 */
	public UserInfo_Entity(String id, String name, String memoImg, String tel,
			String isSendMsg,int tag, boolean isSelected) {
		super();
		this.id = id;
		this.name = name;
		this.memoImg = memoImg;
		this.tel = tel;
		this.isSendMsg = isSendMsg;
		this.tag = tag;
		this.isSelected = isSelected;
	}

	/**
	 * Sets class and grade names without their ids, so toString returns the grade name while
	 * getGradeID and getClassID return null.
	 */
	public UserInfo_Entity(String id, String name, String userType,
			String memoImg, String className, String gradeName) {
		super();
		this.id = id;
		this.name = name;
		this.userType = userType;
		this.memoImg = memoImg;
		this.className = className;
		this.gradeName = gradeName;
	}

	/**
	 * Sets the same fields as the thirteen-argument form plus department. The department parameter
	 * comes right after signInfo, and both are Strings, so swapping those two arguments at a call
	 * site still compiles.
	 */
	public UserInfo_Entity(String id, String loginName, String name,
			String userType, String memoImg, String classID, String sex,
			String tel, String qq, String chart, String email, String signInfo,String department,
			boolean isSelected) {
		super();
		this.id = id;
		this.loginName = loginName;
		this.name = name;
		this.userType = userType;
		this.memoImg = memoImg;
		this.classID = classID;
		this.sex = sex;
		this.tel = tel;
		this.qq = qq;
		this.chart = chart;
		this.email = email;
		this.department = department;
		this.signInfo = signInfo;
		this.isSelected = isSelected;
	}
	
	/**
	 * Leaves department null; otherwise sets the same fields as the fourteen-argument form.
	 */
	public UserInfo_Entity(String id, String loginName, String name,
			String userType, String memoImg, String classID, String sex,
			String tel, String qq, String chart, String email, String signInfo,
			boolean isSelected) {
		super();
		this.id = id;
		this.loginName = loginName;
		this.name = name;
		this.userType = userType;
		this.memoImg = memoImg;
		this.classID = classID;
		this.sex = sex;
		this.tel = tel;
		this.qq = qq;
		this.chart = chart;
		this.email = email;
		this.signInfo = signInfo;
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getMemoImg() {
		return memoImg;
	}

	public void setMemoImg(String memoImg) {
		this.memoImg = memoImg;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCountyCode() {
		return countyCode;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getSchoolID() {
		return schoolID;
	}

	public void setSchoolID(String schoolID) {
		this.schoolID = schoolID;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getGradeID() {
		return gradeID;
	}

	public void setGradeID(String gradeID) {
		this.gradeID = gradeID;
	}

	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getChart() {
		return chart;
	}

	public void setChart(String chart) {
		this.chart = chart;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getStuNo() {
		return stuNo;
	}

	public void setStuNo(String stuNo) {
		this.stuNo = stuNo;
	}

	public String getSignInfo() {
		return signInfo;
	}

	public void setSignInfo(String signInfo) {
		this.signInfo = signInfo;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getIsSendMsg() {
		return isSendMsg;
	}

	public void setIsSendMsg(String isSendMsg) {
		this.isSendMsg = isSendMsg;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIsMoreStudent() {
		return isMoreStudent;
	}

	public void setIsMoreStudent(String isMoreStudent) {
		this.isMoreStudent = isMoreStudent;
	}

	public List<MyClassEntity> getMyClasslist() {
		return myClasslist;
	}

	public void setMyClasslist(List<MyClassEntity> myClasslist) {
		this.myClasslist = myClasslist;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getMStudentLogin() {
		return mStudentLogin;
	}

	public void setMStudentLogin(String mStudentLogin) {
		this.mStudentLogin = mStudentLogin;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	/**
	 * Returns null unless a constructor taking gradeName or setGradeName supplied one; string
	 * concatenation of such an instance then yields the text null.
	 */
	@Override
	public String toString() {
		return getGradeName();
	}

}
