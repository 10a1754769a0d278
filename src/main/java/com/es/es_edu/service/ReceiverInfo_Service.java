package com.es.es_edu.service;

import com.es.es_edu.entity.ReceiverInfo_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiverInfo_Service {

	/*
	 * 获取接收人列表: "children" [{id, name}]
	 */
	public static List<ReceiverInfo_Entity> getUserListInfo(String jsonString)
			throws Exception {
		return getList(jsonString, "children");
	}

	/*
	 * 获取角色列表: "roles" [{id, name}]
	 */
	public static List<ReceiverInfo_Entity> getRoleListInfo(String jsonString)
			throws Exception {
		return getList(jsonString, "roles");
	}

	private static List<ReceiverInfo_Entity> getList(String jsonString,
			String key) throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<ReceiverInfo_Entity> list = new ArrayList<ReceiverInfo_Entity>();

		JSONArray array = jsonObj.getJSONArray(key);

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("id");
			String name = item.getString("name");

			list.add(new ReceiverInfo_Entity(id, name));
		}

		return list;
	}
}
