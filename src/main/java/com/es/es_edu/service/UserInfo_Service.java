/*
 * Parses server JSON strings into user, group, school and class entities. Each list method builds
 * a fresh JSONObject and reads one named array, usually "children" but also "userinfo",
 * "studentInfo", "GradeInfo", "class" or "student". Every element becomes one entity in array
 * order, and the constructor overload is chosen by argument count and trailing literals. The three
 * String getters instead read a single top-level key, catch JSONException and fall back to an
 * empty string. There are no fields, so calls are independent and may come in any order.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.MyClassEntity;
import com.es.es_edu.entity.SchoolEntity;
import com.es.es_edu.entity.UserInfo_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo_Service {
	/**
	 * 获取登录用户信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getUserInfo(String jsonString)
			throws Exception {

		// Malformed text or a missing key throws out of this method. getUserType, by contrast,
		// catches the exception.
		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		// Login data comes as an array under "userinfo"; an array with one element gives a
		// one-element list.
		JSONArray array = jsonObj.getJSONArray("userinfo");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			// All seventeen keys are required, and one absent key aborts the whole parse with a
			// JSONException.
			String id = item.getString("id");
			String loginName = item.getString("loginName");
			String name = item.getString("name");
			String userType = item.getString("userType");
			String memoImg = item.getString("memo");
			String provinceCode = item.getString("provinceCode");
			String cityCode = item.getString("cityCode");
			String countyCode = item.getString("countyCode");
			String areaCode = item.getString("areaCode");
			String schoolID = item.getString("schoolID");
			String gradeID = item.getString("gradeID");
			String classID = item.getString("classID");
			String telphone = item.getString("telphone");
			String IDNumber = item.getString("IDNumber");
			String studentNo = item.getString("studentNo");
			String isMoreStudent = item.getString("isMoreStudent");
			String mStudentLogin = item.getString("mStudentLogin");

			// Eighteen arguments ending in a literal false select this constructor overload; the
			// values follow the read order exactly.
			list.add(new UserInfo_Entity(id, loginName, name, userType,
					memoImg, provinceCode, cityCode, countyCode, areaCode,
					schoolID, gradeID, classID, telphone, IDNumber, studentNo,
					isMoreStudent, mStudentLogin,false));
		}
		return list;

	}

	/**
	 * 获取个人信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getPersonInfo(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("userinfo");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			// Reads the same "userinfo" array as getUserInfo but a different key set: sex, tel and
			// personSign replace the phone, ID-number and student fields, and memo is read last.
			String id = item.getString("id");
			String loginName = item.getString("loginName");
			String name = item.getString("name");
			String userType = item.getString("userType");
			String provinceCode = item.getString("provinceCode");
			String cityCode = item.getString("cityCode");
			String countyCode = item.getString("countyCode");
			String areaCode = item.getString("areaCode");
			String schoolID = item.getString("schoolID");
			String gradeID = item.getString("gradeID");
			String classID = item.getString("classID");
			String sex = item.getString("sex");
			String tel = item.getString("tel");
			String signInfo = item.getString("personSign");
			String memoImg = item.getString("memo");

			// Fifteen arguments with no trailing boolean choose a different overload. memoImg
			// moves to fifth place, so here the argument order differs from the read order.
			list.add(new UserInfo_Entity(id, loginName, name, userType,
					memoImg, provinceCode, cityCode, countyCode, areaCode,
					schoolID, gradeID, classID, sex, tel, signInfo));
		}
		return list;

	}

	/**
	 * 获取个人详细信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getMyDetailInfo(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("userinfo");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			// Twelve keys are read, including email, qq and chart, and each must be present.
			String id = item.getString("id");
			String loginName = item.getString("loginName");
			String classID = item.getString("classID");
			String name = item.getString("name");
			String email = item.getString("email");
			String sex = item.getString("sex");
			String tel = item.getString("tel");
			String userType = item.getString("userType");
			String memoImg = item.getString("memo");
			String qq = item.getString("qq");
			String chart = item.getString("chart");
			String signInfo = item.getString("personSign");

			// The constructor takes classID sixth and email eleventh, not in read order; keep this
			// positional mapping when editing.
			list.add(new UserInfo_Entity(id, loginName, name, userType,
					memoImg, classID, sex, tel, qq, chart, email, signInfo,false));
		}
		return list;

	}

	/**
	 * 获取群组列表
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getGroupList(String json)
			throws Exception {

		JSONObject jsonobj = new JSONObject(json);
		List<UserInfo_Entity> list = new ArrayList();

		JSONArray arrayMethod = jsonobj.getJSONArray("children");

		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject item = arrayMethod.getJSONObject(i);
			// Every value is trimmed, so an id sent as " 7 " is stored as "7".
			String id = item.getString("ID").trim();
			String name = item.getString("Name").trim();
			String schoolID = item.getString("SchoolID").trim();
			String count = item.getString("Num").trim();
			
			// Num goes in the fourth slot and the fifth is empty. getGroupInfo uses the same
			// overload with these two slots swapped: Description fifth, fourth empty.
			list.add(new UserInfo_Entity(id, name,schoolID,count,"",false));
		}
		return list;
	}

	/**
	 * 获取群组信息
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getGroupInfo(String json)
			throws Exception {

		JSONObject jsonobj = new JSONObject(json);
		List<UserInfo_Entity> list = new ArrayList();

		JSONArray arrayMethod = jsonobj.getJSONArray("children");

		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject item = arrayMethod.getJSONObject(i);
			String id = item.getString("ID").trim();
			String name = item.getString("Name").trim();
			String schoolID = item.getString("SchoolID").trim();
			String descript = item.getString("Description").trim();
			list.add(new UserInfo_Entity(id, name,schoolID,"",descript,false));
		}
		return list;
	}

	/**
	 * 群组里面的用户
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getGroupUser(String json)
			throws Exception {

		JSONObject jsonobj = new JSONObject(json);
		List<UserInfo_Entity> list = new ArrayList();

		JSONArray arrayMethod = jsonobj.getJSONArray("children");

		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject item = arrayMethod.getJSONObject(i);

			// Values are trimmed, and the six-argument overload receives userType before memoImg,
			// the reverse of their read order.
			String id = item.getString("ID").trim();
			String name = item.getString("Name").trim();
			String memoImg = item.getString("Memo").trim();
			String userType = item.getString("UserType").trim();
			String className = item.getString("ClassName").trim();
			String gradeName = item.getString("GradeName").trim();

			list.add(new UserInfo_Entity(id, name, userType, memoImg,
					className, gradeName));

		}
		return list;
	}

	/**
	 * 获取家长信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getParentList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			
			// Nine keys are read from each element; department comes from the short key depart.
			String id = item.getString("id");
			String loginName = item.getString("loginName");
			String name = item.getString("name");
			String email = item.getString("email");
			String memoImg = item.getString("memo");
			String tel = item.getString("tel");
			String department = item.getString("depart");
			String qq = item.getString("qq");
			String chart = item.getString("chart");


			// Fourteen arguments. The fourth, sixth, seventh and twelfth are empty strings,
			// department is thirteenth and false closes the list.
			list.add(new UserInfo_Entity(id, loginName, name,"", memoImg,
					"","",tel,qq, chart, email,"",department,false));
		}
		return list;

	}

	/**
	 * 获取老师发作业发出去后学生回复信息
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getUserStatus(String json)
			throws Exception {

		JSONObject jsonobj = new JSONObject(json);
		List<UserInfo_Entity> homeWorkList = new ArrayList();

		JSONArray arrayMethod = jsonobj.getJSONArray("children");

		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject item = arrayMethod.getJSONObject(i);
			// This response uses userName, telphone and imgUrl instead of the Name and Memo keys
			// used elsewhere, and all values are trimmed.
			String id = item.getString("id").trim();
			String name = item.getString("userName").trim();
			String tel = item.getString("telphone").trim();
			String isSendMsg = item.getString("isSendMsg").trim();
			String memoImg = item.getString("imgUrl").trim();

			// The literal 0 and false pick a seven-argument overload. isSendMsg is passed on as
			// the raw trimmed string, not turned into a boolean.
			homeWorkList.add(new UserInfo_Entity(id, name, memoImg, tel,
					isSendMsg, 0,false));
		}
		return homeWorkList;
	}
	/**
	 * 获取老师发作业具体学生提交作业情况
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getStuBaseInfo(String json)
			throws Exception {

		JSONObject jsonobj = new JSONObject(json);
		List<UserInfo_Entity> homeWorkList = new ArrayList();

		// Submissions come from the studentInfo array rather than children.
		JSONArray arrayMethod = jsonobj.getJSONArray("studentInfo");

		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject item = arrayMethod.getJSONObject(i);
			// Only sbmtDate is trimmed; studentName and HeadImgUrl are kept exactly as received.
			String studentName = item.getString("studentName");
			String HeadImgUrl = item.getString("HeadImgUrl");
			String sbmtDate = item.getString("sbmtDate").trim();

			homeWorkList.add(new UserInfo_Entity(studentName, HeadImgUrl,sbmtDate));
		}
		return homeWorkList;
	}
	
	/**
	 * 获得用户订购信息
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getOrderUserInfo(String json)
			throws Exception {

		JSONObject jsonobj = new JSONObject(json);
		List<UserInfo_Entity> list = new ArrayList();

		// UserInfo is read as a single object, not an array, so a successful call always returns a
		// one-element list.
		JSONObject obj = jsonobj.optJSONObject("UserInfo");

		String userId = obj.getString("userId").trim();
		String loginName = obj.getString("loginName").trim();
		String name = obj.getString("name").trim();
		// The literal 0 selects a four-argument overload, distinct from the three-string one used
		// by getStuBaseInfo.
		list.add(new UserInfo_Entity(userId, loginName, name,0));
		return list;
	}

	/**
	 * 获取用户类型
	 * 
	 * @param jsonString
	 * @return
	 */
	public static String getUserType(String jsonString) {
		// The result starts empty, so a parse failure or a missing UserType key returns an empty
		// string instead of throwing.
		String head_img = "";
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonString);
			head_img = jsonObj.getString("UserType").trim();
		} catch (JSONException e) {
			// The exception is only printed, so an empty return covers both a failure and a value
			// that was empty.
			e.printStackTrace();
		}

		return head_img;
	}

	/**
	 * 获取学校信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<SchoolEntity> getSchoolList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<SchoolEntity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// Each element needs both ID and Name, which SchoolEntity receives in that order.
			String schoolId = item.getString("ID");
			String schoolName = item.getString("Name");

			list.add(new SchoolEntity(schoolId, schoolName));
		}
		return list;

	}

	/**
	 * 获取学生信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getStudentList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("UserID");
			String name = item.getString("UserName");
			String memoImg = item.getString("Memo");
			// This response carries no class or grade data, so blank strings fill those four
			// constructor slots.
			String classID = "";
			String className = "";
			String gradeID = "";
			String gradeName = "";
			list.add(new UserInfo_Entity(id, name, memoImg, classID, className,
					gradeID, gradeName));
		}
		return list;

	}

	/**
	 * 获取家长关联的孩子信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getParentStudentList(String jsonString,
			String currentId) throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			// The flag is reset for each element, so only entries whose ID equals currentId are
			// marked, and duplicates are each marked. For example, currentId "5" with IDs "3" and
			// "5" gives false, then true.
			boolean isSelected = false;
			
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String name = item.getString("Name");
			String schoolName = item.getString("SchoolName");
			String gradeName = item.getString("GradeName");
			String className = item.getString("ClassName");
			String memoImg = item.getString("Memo");
			// The comparison is exact and the ID is not trimmed, so " 5" would not match "5".
			if ((currentId.equals(id))) {
				isSelected = true;
			}

			 // Empty strings take the fourth, sixth and eighth slots; schoolName is fifth,
			 // className seventh and gradeName ninth.
			 list.add(new UserInfo_Entity(id, name, memoImg,
			 "", schoolName, "", className, "", gradeName,isSelected));
		}
		return list;
	}

	/**
	 * 获取我关注的人信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getMyUserList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String name = item.getString("Name");
			// No SchoolName key is read here, so the school slot is always empty and every entry
			// is passed as unselected.
			String schoolName = "";
			String gradeName = item.getString("GradeName");
			String className = item.getString("ClassName");
			String memoImg = item.getString("Memo");

			list.add(new UserInfo_Entity(id, name, memoImg, "", schoolName, "",
					className, "", gradeName,false));
		}
		return list;

	}

	/**
	 * 获取年级及其班级信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getClassInfoList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		// The top-level key is GradeInfo, and each grade element must carry its own ClassInfo
		// array or the parse throws.
		JSONArray array = jsonObj.getJSONArray("GradeInfo");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String gradeID = item.getString("GradeID");
			String gradeName = item.getString("GradeName");
			// 嵌套循环
			JSONArray arrayClass = item.getJSONArray("ClassInfo");
			// A new list for each grade keeps one grade's classes out of the next. For example,
			// grades with 2 and 3 classes give two entities holding 2 and 3 MyClassEntity items.
			List<MyClassEntity> myClasslist = new ArrayList<MyClassEntity>();
			for (int j = 0; j < arrayClass.length(); j++) {
				JSONObject subItem = arrayClass.getJSONObject(j);
				String classID = subItem.getString("ClassID");
				String className = subItem.getString("ClassName");
				myClasslist.add(new MyClassEntity(classID, className));
			}
			// 把集合当成参数添加到实体类中
			list.add(new UserInfo_Entity(gradeID, gradeName, myClasslist));
		}
		return list;
	}

	/** 获取班级列表 */
	public static List<MyClassEntity> getMyClassList(String jsonString)
			throws Exception {

		// Maps children elements straight to ID and Name pairs in MyClassEntity, without the
		// UserInfo_Entity wrapper that getClassInfoList uses.
		JSONObject jsonObj = new JSONObject(jsonString);
		List<MyClassEntity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String ID = item.getString("ID");
			String Name = item.getString("Name");
			list.add(new MyClassEntity(ID, Name));
		}
		return list;

	}

	/**
	 * 获取家长关联所有学生的班级
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getMClassList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		// Classes come from the "class" array. getMStudentList reads the "student" array of the
		// same shape, and both use the three-argument overload with false.
		JSONArray array = jsonObj.getJSONArray("class");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String ID = item.getString("ID");
			String Name = item.getString("Name");

			list.add(new UserInfo_Entity(ID, Name,false));
		}
		return list;

	}

	/**
	 * 获取家长关联所有学生
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getMStudentList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("student");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String ID = item.getString("ID");
			String Name = item.getString("Name");

			list.add(new UserInfo_Entity(ID, Name,false));
		}
		return list;

	}

	/**
	 * 获取服务器网关信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static String getTargetIP(String jsonString) {
		// Follows the same pattern as getUserType: an empty string means the serverIP key was
		// missing or the text was not valid JSON, and spaces around the address are trimmed.
		String head_img = "";
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonString);
			head_img = jsonObj.getString("serverIP").trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return head_img;
	}

	/**
	 * 获取服务器网关口信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static String getTargetPort(String jsonString) {
		// The port comes back as trimmed text and is not parsed into a number here, so callers
		// must also handle the empty string returned on failure.
		String head_img = "";
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonString);
			head_img = jsonObj.getString("serverPort").trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return head_img;
	}
}
