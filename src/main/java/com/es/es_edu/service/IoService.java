/*
 * Parses school gate entry and exit records from the "children" array into IoEntity lists in two
 * forms. getIoList keeps server order and passes nine fields. getIoInfoList also reads the student
 * number and returns the records in reverse order. Missing keys or malformed JSON throw.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.IoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  IoService:(进出校通知JSON格式解析类)
 */
public class IoService {


	/**
	 * getIoList:(进出校记录列表). 
	 * @param json JSON格式的字符串
	 * @return IoEntity返回的实体信息
	 */
	public static List<IoEntity> getIoList(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<IoEntity> list = new ArrayList<IoEntity>();
		JSONArray array = jsonobj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");//ID值，获取详细信息用
			String userId = item.getString("UserID");//用户ID
			String userName = item.getString("Name");//用户名称			
			String userType = item.getString("UserType");//用户类别
			String imgUrl = item.getString("Memo");//照片名称
			String date = item.getString("cdate");//通行时间
			String type = item.getString("acesstype");//通行类别
			String className = item.getString("ClassName");//班级名称
			String gradeName = item.getString("GradeName");//年级名称
			
			// Arguments differ from read order: type goes last, after className and gradeName.
			list.add(new IoEntity(id, userId, userName, userType,imgUrl, date, className, gradeName, type));
		}
		return list;
	}
	
	
	/**
	 * getIoInfoList:(进出校记录列表，倒序). 
	 * @param json JSON格式的字符串
	 * @return IoEntity返回的实体信息
	 */
	public static List<IoEntity> getIoInfoList(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<IoEntity> list = new ArrayList<IoEntity>();
		JSONArray array = jsonobj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");//ID值，获取详细信息用
			String userId = item.getString("UserID");//用户ID
			String userName = item.getString("Name");//用户名称			
			String userType = item.getString("UserType");//用户类别
			String imgUrl = item.getString("Memo");//照片名称
			String date = item.getString("cdate");//通行时间
			String type = item.getString("acesstype");//通行类别
			String turnstile = item.getString("terminalno");//通道号
			String className = item.getString("ClassName");//班级名称
			String gradeName = item.getString("GradeName");//年级名称
			String studentNo = item.getString("StudentNo");//学生学号
			
			// 插入到表头，结果与返回顺序相反
			list.add(0,new IoEntity(id, userId, userName, userType,imgUrl, date, className, gradeName, type,studentNo));
		}
		return list;
	}
	
}
