/*
 * Turns error-question JSON responses into subject names, paper lists and per-question details,
 * and reads the status flag and message of a response. The list methods read the top-level "json"
 * array and build one entry per element in array order. getStatus and getErrorMsg each read a
 * single key from the same kind of response. A missing key or malformed text throws in every
 * method.
 */
package com.es.es_edu.service;

import android.text.TextUtils;

import com.es.es_edu.entity.ErrorExamEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试解析
 */
public class ExamErrorService {

	/**
	 * 查询出科目
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<String> getErrExamSubject(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);  
		List<String> list = new ArrayList<String>();
		JSONArray array = jsonObj.getJSONArray("json");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String name = item.getString("CourseName");
			// Names are appended in array order with duplicates kept, so a subject listed twice
			// appears twice.
			list.add(new String(name));
		}
		return list;  
	}
	
	/**
	 * 错题试卷列表
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<ErrorExamEntity> getErrExamList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);  
		List<ErrorExamEntity> list = new ArrayList<ErrorExamEntity>();
		JSONArray array = jsonObj.getJSONArray("json");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String testPaperID = item.getString("TestPaperID");
			String testPaperName = item.getString("TestPaperName");
			String examinationPurpose = item.getString("ExaminationPurpose");
			String tKClass = item.getString("TKClass");
			String wenLi = item.getString("WenLi");
			String termName = item.getString("TermName");
			String examName = item.getString("ExamName");
			String userID = item.getString("UserID");
			String realName = item.getString("RealName");
			// Nine strings are passed by position; this is a different constructor from the
			// eleven-argument one used for question details.
			list.add(new ErrorExamEntity(testPaperID, testPaperName, examinationPurpose, tKClass, wenLi, termName, examName, userID, realName));
		}
		return list;  
	}
	
	/**
	 * 错题详细
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<ErrorExamEntity> getErrExamDetail(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);  
		List<ErrorExamEntity> list = new ArrayList<ErrorExamEntity>();
		JSONArray array = jsonObj.getJSONArray("json");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String testPaperID = item.getString("TestPaperID");
			String name = item.getString("Name");
			
			List<String> imgCutName = new ArrayList<String>();
			// Android's getString returns a JSON null as the text "null", which the check below
			// treats like an empty value, so no image name is stored for it.
			String tmpName = item.getString("ImgCutName").toString().trim();
			if(!TextUtils.isEmpty(tmpName) && !tmpName.equals("null")){
				// Splitting "a.png,b.png" gives two entries, and a value without a comma is added
				// whole. String.split drops trailing empty pieces, so "a.png," gives one entry,
				// while ",a.png" yields an empty first entry.
				if(tmpName.indexOf(",") != -1){
					String temp[] = tmpName.split(",");
					for (int x = 0; x < temp.length; x++) {
						imgCutName.add(new String(temp[x]));
					}
				}else{
					imgCutName.add(new String(tmpName));
				}
			}
			
			List<String> imgCutIdea = new ArrayList<String>();
			// The same empty, "null" and comma rules as ImgCutName apply to the idea images.
			String tmpIdea = item.getString("ImgCutIdea").toString().trim();
			if(!TextUtils.isEmpty(tmpIdea) && !tmpIdea.equals("null")){
				if(tmpIdea.indexOf(",") != -1){
					String temp[] = tmpIdea.split(",");
					for (int x = 0; x < temp.length; x++){
						imgCutIdea.add(new String(temp[x]));
					}
				}else{
					imgCutIdea.add(new String(tmpIdea));
				}
			}			
			
			List<String> imgCutAnswer = new ArrayList<String>();
			// The same rules apply again to the answer images; each of the three lists is empty,
			// not null, when its field is blank.
			String tmpAnswer = item.getString("ImgCutAnswer").toString().trim();
			if(!TextUtils.isEmpty(tmpAnswer) && !tmpAnswer.equals("null")){
				if(tmpAnswer.indexOf(",") != -1){
					String temp[] = tmpAnswer.split(",");
					for (int x = 0; x < temp.length; x++){
						imgCutAnswer.add(new String(temp[x]));
					}
				}else{
					imgCutAnswer.add(new String(tmpAnswer));
				}
			}
			
			String score = item.getString("Score");
			String knowledgePointName = item.getString("KnowledgePointName");
			String difficultLevelName = item.getString("DifficultLevelName");
			String abilityName = item.getString("AbilityName");
			String examinationPurposeName = item.getString("ExaminationPurposeName");
			
			list.add(new ErrorExamEntity(id, testPaperID, name, imgCutName, imgCutIdea, imgCutAnswer, score, knowledgePointName, difficultLevelName, abilityName, examinationPurposeName));
		}
		return list;  
	}
	
	/**
	 * 查询状态
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static String getStatus(String json) throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		// The "ok" value comes back as trimmed text, so a JSON boolean true arrives as the string
		// "true".
		String result = jsonobj.getString("ok").toString().trim();
		return result;
	}
	
	/**
	 * 状态错误描述
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static String getErrorMsg(String json) throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		// Returns whatever the "json" key holds as trimmed text; this is the same key the list
		// methods read as an array.
		String result = jsonobj.getString("json").toString().trim();
		return result;
	}
}
