/*
 * Parses suggestion JSON into Suggest_Entity objects. Each one carries its own list of
 * CommentEntity replies, taken from a nested array, and input order is kept at both levels.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.entity.Suggest_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySuggest_Service {
	/**
	 * Every "children" entry must have a "cCommentData" array, though it may be empty. A fresh
	 * comment list is built for each suggestion, so comments never mix between entries.
	 */
	public static  List<Suggest_Entity> MySuggestService(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		List<Suggest_Entity> mySuggest = new ArrayList<Suggest_Entity>();
		JSONArray array = jsonobj.getJSONArray("children");
		for(int i=0;i<array.length();i++)
		{
			// opt returns the element, or null when the index is out of range, which the loop
			// bound never allows. A non-object element fails the cast with ClassCastException
			// rather than JSONException.
			JSONObject jobj = (JSONObject) array.opt(i);
			String id = jobj.getString("id");
			String title = jobj.getString("title");
			String content = jobj.getString("content");
			String userId = jobj.getString("userID");
			String userName = jobj.getString("userName");
			String addDate = jobj.getString("addDate");
			String addConDate = jobj.getString("addConDate");
			String addUserId = jobj.getString("addUser");
			String addUserName = jobj.getString("addUserName");
			String headImgUrl = jobj.getString("headImgUrl");
			JSONArray item_array = jobj.getJSONArray("cCommentData");
			List<CommentEntity> listCommnet = new ArrayList<CommentEntity>();
			for(int j = 0;j< item_array.length();j++)
			{
				JSONObject comment_item = item_array.getJSONObject(j);
				String cId = comment_item.getString("cId");
				String cContent = comment_item.getString("cContent");
				String cAddUserId = comment_item.getString("cAddUserId");
				String cAddUser = comment_item.getString("cAddUser");
				String cReceiverName = comment_item.getString("cReceiverName");
				String c_ConvertDate = comment_item.getString("c_ConvertDate");
				// The final false is fixed for every parsed comment.
				listCommnet.add(new CommentEntity(cId, cAddUserId, cAddUser, cReceiverName, cContent, c_ConvertDate,false));
			}
			mySuggest.add(new Suggest_Entity(id, title, headImgUrl, content, userId, userName, addDate, addConDate, addUserId, addUserName, listCommnet));
		}
		return mySuggest;
	}
}
