/*
 * Turns JSON strings from the server into lists of statistics and user entities: per-user totals,
 * login records, users currently online and counts per user type. Each static method parses the
 * string, requires a top-level "children" array and maps every element, in order, to one entity,
 * so the list matches the array in length and order. Nothing is shared between calls. A missing
 * key or a non-object element ends the method with a JSONException, and no list is returned.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.StatisticsEntity;
import com.es.es_edu.entity.UserInfo_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsSerivce {
   
	/**
	 * 获取用户统计列表
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<StatisticsEntity> getUserList(String jsonString)
			throws Exception {

		// Text that is not a JSON object throws JSONException here, and it reaches the caller
		// through the throws clause.
		JSONObject jsonObj = new JSONObject(jsonString);
		List<StatisticsEntity> list = new ArrayList();
		// The "children" key must exist and hold an array; an empty array gives an empty list
		// rather than an error.
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			// The local names differ from the keys they read (classID holds TotalOnLineSeconds,
			// for example). What counts is position: the nine values go to the constructor in the
			// order read, UserID first and NewestLoginDate last.
			String id = item.getString("UserID");
			String loginName = item.getString("UserName");
			String name = item.getString("UserType");
			String memoImg = item.getString("Memo");
			String classID = item.getString("TotalOnLineSeconds");
			String className = item.getString("TotalTime");
			String gradeID = item.getString("LoginCount");
			String gradeName = item.getString("FirstLoginDate");
			String email = item.getString("NewestLoginDate");

			list.add(new StatisticsEntity(id, loginName, name, memoImg,
					classID, className,gradeID, gradeName,email));
		}
		return list;

	}	
	/**
	 * 获取所有用户登录日志
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<StatisticsEntity> getLoginRecList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<StatisticsEntity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String loginName = item.getString("UserID");
			String name = item.getString("Name");
			String memoImg = item.getString("Memo");
			String classID = item.getString("LoginDate");
			String className = item.getString("CNTime");
			String gradeID = item.getString("OperateSystem");
			String gradeName = item.getString("UpDate");
			String email = item.getString("IPAddress");

			// The trailing false makes this call pick the ten-argument StatisticsEntity
			// constructor instead of the nine-argument one used by getUserList.
			list.add(new StatisticsEntity(id, loginName, name, memoImg,
					classID, className,gradeID, gradeName,email,false));
		}
		return list;

	}
	/**
	 * 获取当前在线用户
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getOnLineUserList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// The variables named schoolId and classId hold ClassName and GradeName, which fill
			// the fifth and sixth slots of the six-argument UserInfo_Entity constructor.
			String id = item.getString("ID");
			String name = item.getString("Name");
			String userType = item.getString("UserType");
			String memoImg = item.getString("Memo");
			String schoolId = item.getString("ClassName");
			String classId = item.getString("GradeName");

			list.add(new UserInfo_Entity(id, name,userType, memoImg,
					schoolId, classId));
		}
		return list;

	}
	/**
	 * 获取各类用户数量
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserInfo_Entity> getSymUserCount(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserInfo_Entity> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// Each element becomes a two-field entity with the type name and its count, both kept
			// as the strings getString returns. The count is not parsed into a number here.
			String id = item.getString("TypeName");
			String count = item.getString("Count");
			list.add(new UserInfo_Entity(id, count));
		}
		return list;

	}
	

}
