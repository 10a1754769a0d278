/*
 * Parses diary JSON into MyDiary_Entity lists. Both methods read the "children" array and map
 * every entry with the same eight keys, so the list and detail responses must share one shape. The
 * output keeps array order, an empty array gives an empty list, and a missing key throws
 * JSONException.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.MyDiary_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDiary_Service {
	/**
	 * Values are read in one order but passed as id, userName, content, addDate, title,
	 * headImgUrl, commentNum, unreadCount; keep that argument order if a key is added.
	 */
	public static  List<MyDiary_Entity> getMyDiaryList(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		List<MyDiary_Entity> dataList = new ArrayList<MyDiary_Entity>(); 
		JSONArray array = jsonobj.getJSONArray("children");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String content = item.getString("content");
			String userName = item.getString("userName");
			String addDate = item.getString("addDate");
			String headImgUrl = item.getString("headImgUrl");
			String commentNum = item.getString("commentNum");
			String unreadCount = item.getString("unreadCount");
			dataList.add(new MyDiary_Entity(id, userName, content, addDate, title, headImgUrl, commentNum, unreadCount));
		}
		return dataList;
	}
	
	
	/**
	 * Identical to getMyDiaryList line for line, so a change to one mapping is not reflected in
	 * the other.
	 */
	public static List<MyDiary_Entity> getMyDiaryDetailInfo(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		List<MyDiary_Entity> dataList = new ArrayList<MyDiary_Entity>(); 
		JSONArray array = jsonobj.getJSONArray("children");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String content = item.getString("content");
			String userName = item.getString("userName");
			String addDate = item.getString("addDate");
			String headImgUrl = item.getString("headImgUrl");
			String commentNum = item.getString("commentNum");
			String unreadCount = item.getString("unreadCount");
			dataList.add(new MyDiary_Entity(id, userName, content, addDate, title, headImgUrl, commentNum, unreadCount));
		}
		return dataList;
	}
}
