/*
 * Flattens grade, study-stage and subject data from JSON into one flat list of TikuGradeClass
 * rows, each carrying its parent ID, own ID, name and row count. The first two methods read an
 * array of groups under "GradeInfo" or "StudyAge" and walk each group's "datas" array. The third
 * reads a single group whose fields sit at the root. Rows keep input order, group by group, and
 * parent links survive only as SuperID values, so the caller rebuilds the tree from them. All
 * methods are static and rethrow any JSON error.
 */
package com.es.es_edu.service.tiku;

import com.es.es_edu.entity.tiku.TikuGradeClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TikuGradeClassService {

	public TikuGradeClassService() {

	}

	/**
	 * 获取年级列表
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<TikuGradeClass> getTikuGradeInfoList(String jsonString)
			throws Exception {

		List<TikuGradeClass> exam = new ArrayList<TikuGradeClass>();
		TikuGradeClass tkGradeClass;

		// 构造json 根结构集
		JSONObject jsonObj = new JSONObject(jsonString);

		// 取得梯级的00 根集
		JSONArray gradeClassArray = jsonObj.getJSONArray("GradeInfo");

		// 取得每个一 00 内的session 集
		String ModelName;
		String tableName;
		String datatype;
		String SuperName;
		String last;

		//断定梯级取几次
		for (int i = 0; i < gradeClassArray.length(); i++) {
			// Each group object must carry ModelName, tableName, datatype, SuperName, last and a
			// datas array; getString and getJSONArray throw when a key is missing, which aborts
			// the whole list.
			JSONObject item = gradeClassArray.getJSONObject(i);
			ModelName = item.getString("ModelName");
			tableName = item.getString("tableName");
			datatype = item.getString("datatype");
			SuperName = item.getString("SuperName");
			last = item.getString("last");
			JSONArray array = item.getJSONArray("datas");
			String SuperID;  //父级ID
			String id;       //本级ID
			String name;     //级名称
			int rowcount;    //列号
			// Rows from all groups go into the same list in order, so two groups of three and two
			// rows give five entries, with the first group's three first.
			for (int j = 0; j < array.length(); j++) {
				// An element that is not a JSON object makes this cast throw ClassCastException.
				JSONObject jobj = (JSONObject) array.opt(j);
				SuperID = jobj.getString("SuperID");
				id = jobj.getString("id");
				name = jobj.getString("name");
				// rowcount must be numeric or getInt throws, while the two IDs and the name are
				// read as strings.
				rowcount = jobj.getInt("rowcount");
				tkGradeClass = new TikuGradeClass(SuperID, id, name, rowcount);
				exam.add(tkGradeClass);
			}
		}
		return exam;

	}
	
	/**
	 * 获取学段列表
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<TikuGradeClass> getTikuStuAgeList(String jsonString)
			throws Exception {

		List<TikuGradeClass> exam = new ArrayList<TikuGradeClass>();
		TikuGradeClass tkGradeClass;

		// 构造json 根结构集
		JSONObject jsonObj = new JSONObject(jsonString);

		// 取得梯级的00 根集
		JSONArray gradeClassArray = jsonObj.getJSONArray("StudyAge");

		// 取得每个一 00 内的session 集
		String ModelName;
		String tableName;
		String datatype;
		String SuperName;
		String last;

		//断定梯级取几次
		for (int i = 0; i < gradeClassArray.length(); i++) {
			JSONObject item = gradeClassArray.getJSONObject(i);
			ModelName = item.getString("ModelName");
			tableName = item.getString("tableName");
			datatype = item.getString("datatype");
			SuperName = item.getString("SuperName");
			last = item.getString("last");
			JSONArray array = item.getJSONArray("datas");
			String SuperID;  //父级ID
			String id;       //本级ID
			String name;     //级名称
			int rowcount;    //列号
			for (int j = 0; j < array.length(); j++) {
				JSONObject jobj = (JSONObject) array.opt(j);
				SuperID = jobj.getString("SuperID");
				id = jobj.getString("id");
				name = jobj.getString("name");
				rowcount = jobj.getInt("rowcount");
				tkGradeClass = new TikuGradeClass(SuperID, id, name, rowcount);
				exam.add(tkGradeClass);
			}
		}
		return exam;

	}
	
	/**
	 * 获取科目列表
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<TikuGradeClass> getTikuSubjectList(String jsonString)
			throws Exception {

		TikuGradeClass tkGradeClass;

		// 构造json 根结构集
		JSONObject jsonObj = new JSONObject(jsonString);

		// 取得每个一 00 内的session 集
		String ModelName  = jsonObj.getString("ModelName");
		String tableName  = jsonObj.getString("tableName");
		String datatype   = jsonObj.getString("datatype");
		String SuperName  = jsonObj.getString("SuperName");
		String last       = jsonObj.getString("last");

			List<TikuGradeClass> exam = new ArrayList<TikuGradeClass>();
			// An empty datas array gives an empty list rather than an exception.
			JSONArray array = jsonObj.getJSONArray("datas");
			String SuperID;  //父级ID
			String id;       //本级ID
			String name;     //级名称
			int rowcount;    //列号
			for (int j = 0; j < array.length(); j++) {
				JSONObject jobj = (JSONObject) array.opt(j);
				SuperID = jobj.getString("SuperID");
				id = jobj.getString("id");
				name = jobj.getString("name");
				rowcount = jobj.getInt("rowcount");
				tkGradeClass = new TikuGradeClass(SuperID, id, name, rowcount);
				exam.add(tkGradeClass);
			}
		return exam;

	}

}
