package com.es.es_edu.service;

import com.es.es_edu.entity.mark.Image_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageList_Service {

	/*
	 * 获取相册图片列表
	 * Each child gives "id" and "imgUrl"; localPath starts empty and the caller fills it in.
	 */
	public static List<Image_Entity> getImageList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<Image_Entity> list = new ArrayList<Image_Entity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("id");
			String imgUrl = item.getString("imgUrl");

			list.add(new Image_Entity(id, imgUrl, "", false));
		}

		return list;
	}
}
