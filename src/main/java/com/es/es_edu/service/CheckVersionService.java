/*
 * Reads APK version entries from the children array of a JSON response, turning each into a
 * version code, a download URL and an update flag.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.APK_Version_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//APK版本更新信息
public class CheckVersionService {

	/**
	 * 获取APK版本信息
	 * 
	 */
	public static List<APK_Version_Entity> getClassNoticeList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		List<APK_Version_Entity> list = new ArrayList<APK_Version_Entity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String version = item.getString("versionCode");
			String url = item.getString("apkUrl");
			String isUpdate = item.getString("flag");
			boolean flag = false;
			// Only the exact lowercase string "true" sets the flag; "True", "1" or anything else
			// leaves it false.
			if (isUpdate.equals("true")) {
				flag = true;
			}

			APK_Version_Entity class_notice = new APK_Version_Entity(version,
					url, flag);
			list.add(class_notice);
		}
		return list;
	}

}
