/*
 * Parses the home-page function configuration into FctEntity items and reads whether the education
 * network login is a guest session. Both methods throw on malformed JSON or a missing key.
 */
package com.es.es_edu.service;

import android.text.TextUtils;

import com.es.es_edu.entity.FctEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能管理解析service
 */
public class Fct_Service {

	/**
	 * 首页功能管理解析 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<FctEntity> getHomeList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);  
		List<FctEntity> list = new ArrayList<FctEntity>();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String name = item.getString("Name");
			String tags = item.getString("Tags");
			String type = item.getString("Type");
			String imgUrl = item.getString("ImgUrl");
			String position = item.getString("Position");
			String guestShow = item.getString("GuestShow");
			// Arguments follow constructor order, not read order: imgUrl moves ahead of type and
			// tags, and an empty string fills the slot before guestShow.
			list.add(new FctEntity(id, name, imgUrl, type, tags, position, "", guestShow));
		}
		return list;  
	}
	
	/**
	 * 教育专网是否是游客身份登陆
	 * @param json
	 * @return
	 */
	public static boolean isGuest(String json) throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		boolean is_guest = false;
		String isgst = jsonobj.getString("isGuest").toString().trim();
		// Only the exact lowercase text "true" after trimming counts as a guest; "True", "1" or a
		// blank value give false.
		if(!TextUtils.isEmpty(isgst) && isgst.equals("true")){
			is_guest = true;
		}
		return is_guest;
	}
}
