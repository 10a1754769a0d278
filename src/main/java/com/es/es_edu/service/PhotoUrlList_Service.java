/*
 * Extracts the "imgUrl" of every "children" entry into a plain list of URL strings, in array
 * order.
 */
package com.es.es_edu.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoUrlList_Service {
	public static List<String> getJSONPhotoUrlList(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		List<String> list = new ArrayList<String>();
		JSONArray array = jsonobj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject item = array.getJSONObject(i);
			String imgUrl = item.getString("imgUrl");
			// new String makes a separate String object with the same characters, which compares
			// equal to the original by equals.
			list.add(new String(imgUrl));
		}
		return list;
	}
}
