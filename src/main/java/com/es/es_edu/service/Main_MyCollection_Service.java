/*
 * Converts a JSON response into a list of MyCollection_Entity objects, one per element of the
 * top-level "children" array, in array order.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.MyCollection_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main_MyCollection_Service {
	public static List<MyCollection_Entity> getMyCollectionList(String jsonString) throws Exception{
		// Every element must carry all eleven keys, or getString throws and no list is returned;
		// the JSON key "description" fills the descrip argument, and the last argument is always
		// false.
		JSONObject jsonObj=new JSONObject(jsonString);
		List<MyCollection_Entity> dataList = new ArrayList<MyCollection_Entity>();
		JSONArray array=jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = array.getJSONObject(i);
			String id=jobj.getString("id");
			String classId=jobj.getString("classId");
			String articleId =jobj.getString("articleId");
			String title =jobj.getString("title");
			String articleUrl =jobj.getString("articleUrl");
			String userId =jobj.getString("userId");
			String userName =jobj.getString("userName");
			String addDate =jobj.getString("addDate");
			String descrip =jobj.getString("description");
			String type =jobj.getString("type");
			String tags =jobj.getString("tags");
			dataList.add(new MyCollection_Entity(id,classId,articleId,title,articleUrl,userId,
					userName,addDate,descrip,type,tags,false));
		}
		return dataList;
	}
}
