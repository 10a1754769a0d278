/*
 * Parses a group list from the "children" JSON array into UserGroup objects, marking each group as
 * personal or common from its SchoolID.
 */
package com.es.es_edu.service;

import android.text.TextUtils;

import com.es.es_edu.entity.UserGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGroupService {   
	/**
	 * 获取群组列表
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserGroup> getGroupList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<UserGroup> list = new ArrayList();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String name = item.getString("Name");
			String creatorId = item.getString("UserID");
			String schoolId = item.getString("SchoolID").toString().trim();
			// The default is common. A SchoolID that is empty after trimming, or equals "0", makes
			// the group custom: " 0 " trims to "0" and gives custom, while "15" stays common.
			String type = "common";
			if (TextUtils.isEmpty(schoolId)) {
				// 如果schoolId为空,那就是个人群组
				type = "custom";
			} else if (schoolId.equals("0")) {
				// 如果 schoolId 等于 0 也说明是个人群组
				type = "custom";
			}
			// Every group gets the literal sysGroup as its final argument, whatever its type.
			list.add(new UserGroup(id, name, creatorId, schoolId, type,
					"sysGroup"));
		}
		return list;

	}
}
