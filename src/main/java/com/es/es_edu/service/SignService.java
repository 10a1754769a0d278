/*
 * Parses sign-in data from a "children" array in two shapes, per-class counts and per-person
 * records, each into Sign_Entity through a different constructor.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.Sign_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignService {
	/**
	 * Each entry gives a class name with its current and total counts as strings. No ratio is
	 * computed here, and a count such as "18" stays text.
	 */
	public static List<Sign_Entity> getSignInfo(String jsonString) throws Exception
	{
		JSONObject jsonObj = new JSONObject(jsonString);
		List<Sign_Entity> list = new ArrayList<Sign_Entity>();
		JSONArray array = jsonObj.getJSONArray("children");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String currentCount = item.getString("currentCount");
			String totailCount = item.getString("totailCount");
			String className = item.getString("className");
			list.add(new Sign_Entity(currentCount, totailCount, className));
		}
		return list;
	}

	public static List<Sign_Entity> getSignDetail(String jsonString) throws Exception
	{
		JSONObject jsonObj = new JSONObject(jsonString);
		List<Sign_Entity> list = new ArrayList<Sign_Entity>();
		JSONArray array = jsonObj.getJSONArray("children");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String userId = item.getString("UserID");
			String userName = item.getString("Name");
			String userType = item.getString("UserType");
			String className = item.getString("ClassName");
			// The image URL is taken from the "Memo" key. It is read sixth but passed fourth, so
			// the argument order differs from the read order.
			String imgUrl = item.getString("Memo");
			String signState = item.getString("SignState");
			String addDate = item.getString("AddDate");
			list.add(new Sign_Entity(id, userId,userName, imgUrl, userType, className, signState, addDate));
		}
		return list;
	}
}
