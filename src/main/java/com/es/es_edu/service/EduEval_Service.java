/*
 * Parses JSON text from the education evaluation module into entity lists and single status
 * strings, with one static method per response shape and no shared state. Each list method builds
 * a JSONObject and walks its "children" array in order. It maps each element to one entity, so the
 * result has one entry per element and an empty array gives an empty list. A missing key or
 * malformed text makes those methods throw, while isJump catches the JSON error and returns an
 * empty string.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.ExamEntity;
import com.es.es_edu.entity.UserTypeEntity;
import com.es.es_edu.entity.edu_eval.EduEvalAnswer;
import com.es.es_edu.entity.edu_eval.EduEvalPercent;
import com.es.es_edu.entity.edu_eval.EduQT;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育测评模块解析service
 */
public class EduEval_Service {

	/**
	 * 解析分类解析名称
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<UserTypeEntity> getQTNameList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);  
		List<UserTypeEntity> classAlbumList = new ArrayList<UserTypeEntity>();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// Every key is read with getString, which throws if the key is absent, so one
			// incomplete child aborts the whole list instead of being skipped.
			String id = item.getString("ID");
			String title = item.getString("Title");
			String isHasJump = item.getString("IsHasJump");//是否有跳转标题
			String state = item.getString("State");//试题答题状态
			// The constructor takes state before isHasJump, the reverse of the order they are
			// read, so the arguments must follow the UserTypeEntity signature.
			classAlbumList.add(new UserTypeEntity(id, title , state , isHasJump));
		}
		return classAlbumList;  
	}
	
	/**
	 * 解析分类解析
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<EduQT> getQTDetailList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);  
		List<EduQT> classAlbumList = new ArrayList<EduQT>();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String questionSurveyID = item.getString("QuestionSurveyID");
			String question = item.getString("Question");
			String qTType = item.getString("QTType");
			// Besides the four fields, the zero-based array position i and false are passed, so
			// the first question gets 0, the second 1, and so on.
			classAlbumList.add(new EduQT(id , questionSurveyID , question ,qTType , i , false));
		}
		return classAlbumList;  
	}
	
	/**
	 * 解析答题选项
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<ExamEntity> getQTOptsList(String jsonString)
			throws Exception {
		JSONObject jsonobj = new JSONObject(jsonString);
		List<ExamEntity> exam = new ArrayList<ExamEntity>();
		
		JSONArray array = jsonobj.getJSONArray("children");		
		for (int i = 0; i < array.length(); i++) {
			// A child that is not a JSON object fails this cast with ClassCastException rather
			// than a JSONException.
			JSONObject jobj = (JSONObject) array.opt(i);			
			String id = jobj.getString("QtID");
			String question = jobj.getString("Question");
			String type = jobj.getString("QTType");
			JSONArray item_array = jobj.getJSONArray("AnswerOpts");
			List<EduEvalAnswer> answers = new ArrayList<EduEvalAnswer>();  
            // Each question's AnswerOpts array becomes its own fresh answer list in option order;
            // an empty array gives a question with no options.
            for (int j = 0; j < item_array.length(); j++) {  
            	JSONObject comment_item=item_array.getJSONObject(j); 
            	String aId = comment_item.getString("ID");
            	String aQuestionID = comment_item.getString("QuestionID"); 
            	String answer = comment_item.getString("Answer");
                answers.add(new EduEvalAnswer(aId, aQuestionID, answer));  
            }			
			exam.add(new ExamEntity(id, question, answers , type));
		}
		return exam;
	}
	
	/**
	 * 是否跳转标题状态
	 * @param jsonString
	 * @return
	 */
	public static String isJump(String jsonString){
		String jumpState = "";		
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// A missing IsJump key or unparseable input is caught below, leaving jumpState as the
			// empty string, the same value a blank IsJump would give.
			jumpState = jsonObj.getString("IsJump").toString().trim();			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jumpState;
	}
	
	/**
	 * *解析获取答题百分比
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<EduEvalPercent> getQTPercent(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);  
		List<EduEvalPercent> classAlbumList = new ArrayList<EduEvalPercent>();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String currentPersonCount = item.getString("CurrentPersonCount");
			String totalPersonCount = item.getString("TotalPersonCount");
			String state = item.getString("State");
			String progress = item.getString("Progress");
			// The keys here mix case (isLimit, startDate, endDate against CurrentPersonCount), and
			// getString matches them exactly, so each must be spelled as the server sends it.
			String isLimit = item.getString("isLimit");
			String startDate = item.getString("startDate");
			String endDate = item.getString("endDate");
			classAlbumList.add(new EduEvalPercent(currentPersonCount , totalPersonCount , state ,progress , isLimit , startDate , endDate));
		}
		return classAlbumList;  
	}
}
