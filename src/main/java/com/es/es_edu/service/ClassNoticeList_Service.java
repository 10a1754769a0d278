/*
 * Converts class-notice JSON responses into Class_Notice_Entity lists for a summary list and a
 * detail view, and extracts a user type string. The two list methods walk the children array and
 * use different constructors. The summary one keeps the head image and class ID, while the detail
 * one keeps the sign state, type tag and class name. getUserType, unlike the others, catches parse
 * errors and returns an empty string.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.Class_Notice_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassNoticeList_Service {

	/*
	 * 班级公告总和列表
	 */
	public static List<Class_Notice_Entity> getClassNoticeList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		List<Class_Notice_Entity> class_notice_list = new ArrayList<Class_Notice_Entity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			if (i > array.length() - 1)
				continue;
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String content = item.getString("content");
			String head_img_url = item.getString("headImgUrl");
			String user_name = item.getString("userName");
			String classid = item.getString("classId");
			// The addDate value fills the seventh constructor argument, and each summary entry
			// ends with a false flag.
			String animIsShown = item.getString("addDate");
			Class_Notice_Entity class_notice = new Class_Notice_Entity(id,
					title, content, head_img_url, user_name, classid,
					animIsShown, false);
			class_notice_list.add(class_notice);
		}
		return class_notice_list;
	}

	public static List<Class_Notice_Entity> getClassNoticeDetailList(
			String jsonString) throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		List<Class_Notice_Entity> class_notice_list = new ArrayList<Class_Notice_Entity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			if (i > array.length() - 1)
				continue;
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("id");
			String title = item.getString("title");
			String content = item.getString("content");
			String user_name = item.getString("userName");
			String animIsShown = item.getString("addDate");
			// isSigned and typeTag are kept as raw strings.
			String is_signed = item.getString("isSigned");
			String type_tag = item.getString("typeTag");
			String class_name = item.getString("className");

			Class_Notice_Entity class_notice = new Class_Notice_Entity(id,
					title, content, user_name, class_name, animIsShown,
					is_signed, type_tag);
			class_notice_list.add(class_notice);
		}
		return class_notice_list;
	}

	public static String getUserType(String jsonString) {
		String head_img = "";
		try {
			// Whitespace is trimmed, so " 2 " yields "2". If the text is not valid JSON or lacks
			// UserType, the stack trace is printed and the initial empty string is returned.
			head_img = new JSONObject(jsonString).getString("UserType")
					.toString().trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return head_img;
	}

}
