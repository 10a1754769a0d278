/*
 * Turns the children array of a class-share JSON response into ClassShare_Entity objects, one per
 * element in order. Each object carries its link URL, its file type and a false flag. A missing
 * field throws out of the method.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.ClassShare_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassShareList_Service {

	/**
	 * 获取最新的班级分享列表
	 */
	public static List<ClassShare_Entity> getClassShareList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);

		List<ClassShare_Entity> class_notice_list = new ArrayList<ClassShare_Entity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String class_id = item.getString("classID");
			String user_id = item.getString("userID");
			String user_name = item.getString("userName");
			String add_date = item.getString("addDate");
			String link_url = item.getString("linkUrl");
			// fileType is kept as the raw string from the response.
			String fiel_type = item.getString("fileType");

			ClassShare_Entity class_notice = new ClassShare_Entity(id, title,
					class_id, user_id, user_name, add_date, link_url,
					fiel_type, false);
			class_notice_list.add(class_notice);

		}
		return class_notice_list;
	}
}
