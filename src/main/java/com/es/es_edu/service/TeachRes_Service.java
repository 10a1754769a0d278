/*
 * Converts teaching-resource JSON into entities. getTeachResList maps the "children" array to
 * TeachRes_Entity objects. getTeachResConditionList reads that same array plus the "edu", "grade"
 * and "learner" arrays, then bundles all four lists into one condition entity. Each call parses
 * its own string and keeps no state.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.Res_Edu_Entity;
import com.es.es_edu.entity.Res_Grade_Entity;
import com.es.es_edu.entity.Res_Learner_Entity;
import com.es.es_edu.entity.TeachResCondition_Entity;
import com.es.es_edu.entity.TeachRes_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachRes_Service {
	/**
	 * 获取讲义列表
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<TeachRes_Entity> getTeachResList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<TeachRes_Entity> homeWorkList = new ArrayList();
		JSONArray arrayTeachTes = jsonObj.getJSONArray("children");

		for (int i = 0; i < arrayTeachTes.length(); i++) {
			JSONObject item = arrayTeachTes.getJSONObject(i);
			// Keys here are lower camel case. The publishDate value goes into publishData and type
			// goes into resType, and every entity gets a literal false as its last constructor
			// argument.
			String id = item.getString("id");
			String title = item.getString("title");
			String descripe = item.getString("descripe");
			String resUrl = item.getString("resUrl");
			String fileSize = item.getString("fileSize");
			String views = item.getString("views");
			String publishData = item.getString("publishDate");
			String resType = item.getString("type");

			homeWorkList.add(new TeachRes_Entity(id, title, descripe, resUrl,
					fileSize, views, publishData, resType, false));
		}
		return homeWorkList;
	}

	/**
	 * 讲义获取条件
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<TeachResCondition_Entity> getTeachResConditionList(
			String jsonString) throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		// After a normal return this list holds exactly one TeachResCondition_Entity; the four
		// lists below become its contents.
		List<TeachResCondition_Entity> list = new ArrayList();
		List<TeachRes_Entity> list_TeachTes = new ArrayList();
		List<Res_Edu_Entity> list_Edu = new ArrayList();
		List<Res_Grade_Entity> list_Grade = new ArrayList();
		List<Res_Learner_Entity> list_Learner = new ArrayList();

		// This loop repeats getTeachResList's key mapping, so a change to the resource keys must
		// be made in both methods to keep them in step.
		JSONArray arrayTeachTes = jsonObj.getJSONArray("children");
		for (int i = 0; i < arrayTeachTes.length(); i++) {
			JSONObject item = arrayTeachTes.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String descripe = item.getString("descripe");
			String resUrl = item.getString("resUrl");
			String fileSize = item.getString("fileSize");
			String views = item.getString("views");
			String publishData = item.getString("publishDate");
			String resType = item.getString("type");

			list_TeachTes.add(new TeachRes_Entity(id, title, descripe, resUrl,
					fileSize, views, publishData, resType, false));
		}

		// All four arrays are required. If children, edu, grade or learner is missing,
		// getJSONArray throws and the lists built so far are dropped.
		JSONArray arrayEdu = jsonObj.getJSONArray("edu");
		for (int i = 0; i < arrayEdu.length(); i++) {
			JSONObject item = arrayEdu.getJSONObject(i);
			String id = item.getString("EduId");
			String name = item.getString("ShowName");
			list_Edu.add(new Res_Edu_Entity(id, name));
		}

		// Edu and grade entries share the ShowName key for their label but use different id keys,
		// EduId and GradeId.
		JSONArray arrayGrade = jsonObj.getJSONArray("grade");
		for (int i = 0; i < arrayGrade.length(); i++) {
			JSONObject item = arrayGrade.getJSONObject(i);
			String id = item.getString("GradeId");
			String name = item.getString("ShowName");
			list_Grade.add(new Res_Grade_Entity(id, name));
		}

		// Learner entries take their label from Name, not ShowName.
		JSONArray arrayLearner = jsonObj.getJSONArray("learner");
		for (int i = 0; i < arrayLearner.length(); i++) {
			JSONObject item = arrayLearner.getJSONObject(i);
			String id = item.getString("LearnerId");
			String name = item.getString("Name");
			list_Learner.add(new Res_Learner_Entity(id, name));
		}
		// The lists go in the fixed order resources, edu, grade, learner, which the constructor's
		// parameter order relies on.
		list.add(new TeachResCondition_Entity(list_TeachTes, list_Edu,
				list_Grade, list_Learner));
		return list;
	}
}
