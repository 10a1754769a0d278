/*
 * Parses class, grade and school JSON responses into entity lists and reads single string
 * settings. The list methods each take a differently named array (Children, School, Class, class,
 * grade) with capitalised field keys. They choose among several Class_Entity constructors
 * depending on which counts the response carries. getRight and getSchoolName read one top-level
 * string and trim it. A missing key makes any of these methods throw, and there is no shared
 * state.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.entity.SchoolEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassService {

	/**
	 * 获取班级信息的列表
	 * 
	 */
	public static List<Class_Entity> getClassListInfo(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);

		List<Class_Entity> class_list = new ArrayList<Class_Entity>();

		JSONArray array = jsonObj.getJSONArray("Children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String class_id = item.getString("ID");
			String class_name = item.getString("Name");

			String grade_id = item.getString("GradeID");

			String grade_name = item.getString("GradeName");

			Class_Entity class_item = new Class_Entity(class_id, class_name,
					grade_id, grade_name, "", false);
			class_list.add(class_item);
		}

		return class_list;

	}

	public static List<SchoolEntity> getSchoolList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);

		List<SchoolEntity> class_list = new ArrayList<SchoolEntity>();

		JSONArray array = jsonObj.getJSONArray("School");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String schoolId = item.getString("ID");
			String schoolName = item.getString("Name");

			SchoolEntity entity = new SchoolEntity(schoolId, schoolName);

			class_list.add(entity);
		}

		return class_list;
	}

	public static List<Class_Entity> getClassList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);

		List<Class_Entity> class_list = new ArrayList<Class_Entity>();

		JSONArray array = jsonObj.getJSONArray("Class");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String class_id = item.getString("ID");
			String class_name = item.getString("Name");

			String grade_id = item.getString("GradeID");

			String grade_name = item.getString("GradeName");
			// Count is kept as a string and fills the slot that getClassListInfo leaves empty.
			String count = item.getString("Count");

			Class_Entity class_item = new Class_Entity(class_id, class_name,
					grade_id, grade_name, count, false);
			class_list.add(class_item);
		}

		return class_list;
	}

	public static String getRight(String jsonString) throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		// The value is trimmed, so " 1 " becomes "1". A missing SendSmsRight throws instead of
		// returning a default.
		String getRight = jsonObj.getString("SendSmsRight").trim();

		return getRight;
	}

	public static List<Class_Entity> getSchoolClassList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		List<Class_Entity> class_list = new ArrayList<Class_Entity>();

		JSONArray array = jsonObj.getJSONArray("class");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("ID");
			String name = item.getString("Name");
			String grade_ID = item.getString("GradeID");
			String teacher_num = item.getString("TeacherNum");
			String parent_num = item.getString("ParentNum");
			String student_num = item.getString("StudentNum");

			// The counts are passed in teacher, student, parent order, which differs from the
			// order they are read. Four false flags follow.
			Class_Entity entity = new Class_Entity(id, name, grade_ID,
					teacher_num, student_num, parent_num, false, false, false,
					false);
			class_list.add(entity);

		}

		return class_list;
	}

	public static List<Class_Entity> getSchoolGradeList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		List<Class_Entity> class_list = new ArrayList<Class_Entity>();

		JSONArray array = jsonObj.getJSONArray("grade");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("ID");
			String name = item.getString("Name");
			String teacher_num = item.getString("TeacherNum");
			String parent_num = item.getString("ParentNum");
			String student_num = item.getString("StudentNum");

			// Grades have no grade ID of their own, so an empty string is passed there. This
			// constructor takes two false flags instead of four.
			Class_Entity entity = new Class_Entity(id, name, "", teacher_num,
					student_num, parent_num, false, false);
			class_list.add(entity);

		}

		return class_list;

	}

	public static String getSchoolName(String jsonString) throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		// A missing SchoolName throws rather than yielding an empty string, and the value is
		// trimmed.
		String schoolName = jsonObj.getString("SchoolName").trim();
		return schoolName;
	}

}
