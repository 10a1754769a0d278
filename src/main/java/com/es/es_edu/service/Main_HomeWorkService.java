/*
 * Turns JSON response strings into homework entity lists or single flag strings; every method is
 * static, parses its own string with org.json and shares no state with the others, so calls can
 * come in any order. Each list method walks one named top-level array ("children", "baseInfo",
 * "contents", "methods", "answers", "txtContent" or "mediaContent") and builds one entity per kept
 * element. Several methods read the same array and split it on the trimmed "Type" value: the
 * getHomeWork…Info methods, getStuAnswerDetail and getTchCorrentMedia keep entries whose Type is
 * not "1", while the getHWTxt… methods and getTxtStuAnswer keep only Type "1". A missing key or
 * array makes org.json throw JSONException, so no partial list is returned.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.entity.HwAnswerEntity;
import com.es.es_edu.entity.TchCorrentHwEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main_HomeWorkService {	
	/**
	 * 批改班级列表
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWork_Entity> getJSONHomeWorkList(String json) throws Exception{ 
    	// Builds one HomeWork_Entity per element of the top-level "children" array, in array
    	// order; each element must carry all eight string keys, and an empty array gives an empty
    	// list.
    	JSONObject jsonobj=new JSONObject(json);
    	List<HomeWork_Entity> homeWorkList = new ArrayList<HomeWork_Entity>(); 
    	JSONArray array=jsonobj.getJSONArray("children"); 
    	for(int i=0;i<array.length();i++){
    		if(i<=array.length()-1){
    			JSONObject jobj=array.getJSONObject(i); 
    			String id=jobj.getString("id");
    			String title=jobj.getString("title");
    			String userImgURL=jobj.getString("imgURL");
    			String className=jobj.getString("className");
    			String classID=jobj.getString("classID");
    			String userName=jobj.getString("userName");
    			String isStudentDid=jobj.getString("isStudentDid");
    			String addDate=jobj.getString("addDate");
    			// The constructor takes userName before className and classID, unlike the read
    			// order above, and the last two arguments are fixed as false and 0 for every
    			// entry.
    			homeWorkList.add(new HomeWork_Entity(id,title,userImgURL,userName,className,classID,isStudentDid,addDate,false,0));	
    		}
    	}
		return homeWorkList;
	}
	
	/**
	 * 解析班级数据
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWork_Entity> getJsonClassErrList(String json) throws Exception{
    	// Reads the same "children" layout as getJSONHomeWorkList but takes "studentCount" in
    	// place of "isStudentDid" and builds each entity through the nine-argument constructor.
    	JSONObject jsonobj=new JSONObject(json);
    	List<HomeWork_Entity> homeWorkList = new ArrayList<HomeWork_Entity>(); 
    	JSONArray array=jsonobj.getJSONArray("children"); 
    	for(int i=0;i<array.length();i++){
			JSONObject jobj=array.getJSONObject(i); 
			String id=jobj.getString("id");
			String title=jobj.getString("title");
			String userImgURL=jobj.getString("imgURL");
			String className=jobj.getString("className");
			String classID=jobj.getString("classID");
			String userName=jobj.getString("userName");
			String studentCount=jobj.getString("studentCount");
			String addDate=jobj.getString("addDate");
			// In this overload addDate comes before studentCount, so the argument positions must
			// match it rather than the read order.
			homeWorkList.add(new HomeWork_Entity(id,title,userImgURL,userName,className,classID,addDate,studentCount,false));	
		}
		return homeWorkList;
	}
	
	/**
	 * 解析每份作业提交的基本信息
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWork_Entity> getHomeWorkDetailInfo(String json) throws Exception{
    	JSONObject jsonobj=new JSONObject(json);
    	List<HomeWork_Entity> homeWorkList = new ArrayList<HomeWork_Entity>(); 
    	JSONArray arrayInfo=jsonobj.getJSONArray("baseInfo");
    	// These four values are never read from the JSON, so every entity built below carries an
    	// empty id, className, classID and addDate; only the fields from each "baseInfo" element
    	// vary.
    	String id="";
    	String className="";
    	String classID="";
    	String addDate="";
    	for(int i=0;i<arrayInfo.length();i++){
			JSONObject jobj=arrayInfo.getJSONObject(i); 
			
			String title=jobj.getString("txtTitle");
			
			String content=jobj.getString("txtContent");
			String method=jobj.getString("txtMethod");
			String answer=jobj.getString("txtAnswer");
			String isAutoCorrent=jobj.getString("isAutoCorrent");
			String typeTag=jobj.getString("txtTypeTag");
			// isAutoCorrent is read before txtTypeTag but passed last, after typeTag.
			homeWorkList.add(new HomeWork_Entity(id,title,className,classID,content,method,answer,addDate,typeTag,isAutoCorrent));	
		}
		return homeWorkList;
	}
	
	/**
	 * 每份作业的内容
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWorkAttach_Entity> getHomeWorkContentInfo(String json)
			throws Exception {
		// Keeps only "contents" entries whose trimmed Type is not "1"; getHWTxtContentInfo parses
		// the same array and keeps exactly the rest, so together they cover every entry once. For
		// Types "1", "3", "1" this returns one entity, built from the "3" entry.
		JSONObject jsonobj = new JSONObject(json);
		List<HomeWorkAttach_Entity> homeWorkList = new ArrayList<HomeWorkAttach_Entity>();
		JSONArray arrayInfo = jsonobj.getJSONArray("contents");
		for (int i = 0; i < arrayInfo.length(); i++) {
			JSONObject jobj = arrayInfo.getJSONObject(i);
			String id=jobj.getString("ID").trim();
			String homeWorkID=jobj.getString("HomeworkID").trim();
			String content=jobj.getString("Content").trim();
			String typeId=jobj.getString("Type").trim();
			String TimeSpan=jobj.getString("TimeSpan").trim();
			String typeTag=jobj.getString("TypeTag").trim();
			// These entries carry no date, so each kept entity gets an empty addDate.
			String addDate="";
			if(!typeId.equals("1")){
				homeWorkList.add(new HomeWorkAttach_Entity(id,homeWorkID,content,typeId,addDate,TimeSpan,typeTag,false));
			}
		}
		return homeWorkList;
	}
	/**
	 * 每份作业的方法
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWorkAttach_Entity> getHomeWorkMethodInfo(String json)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<HomeWorkAttach_Entity> homeWorkList = new ArrayList<HomeWorkAttach_Entity>();
		JSONArray arrayMethod = jsonobj.getJSONArray("methods");
		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject jobj = arrayMethod.getJSONObject(i);
			// Unlike the contents parser, ID and HomeworkID are kept untrimmed; only Type,
			// TimeSpan and TypeTag are trimmed, and the comparison with "1" uses the trimmed Type.
			String id=jobj.getString("ID");
			String homeWorkID=jobj.getString("HomeworkID");
			// The "SolvingIdeas" text fills the content slot, so one HomeWorkAttach_Entity shape
			// serves contents, methods and answers alike.
			String content=jobj.getString("SolvingIdeas");
			String typeId=jobj.getString("Type").trim();
			String TimeSpan=jobj.getString("TimeSpan").trim();
			String typeTag=jobj.getString("TypeTag").trim();
			String addDate="";
			if(!typeId.equals("1")){
				homeWorkList.add(new HomeWorkAttach_Entity(id,homeWorkID,content,typeId,addDate,TimeSpan,typeTag,false));
			}
		}
		return homeWorkList;
	}
	/**
	 * 每份作业的答案
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWorkAttach_Entity> getHomeWorkAnswerInfo(String json)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<HomeWorkAttach_Entity> homeWorkList = new ArrayList<HomeWorkAttach_Entity>();
		// Applies the same not-"1" filter to the "answers" array, with the "Answer" text as
		// content.
		JSONArray arrayAnswer = jsonobj.getJSONArray("answers");
		for (int i = 0; i < arrayAnswer.length(); i++) {
			JSONObject jobj = arrayAnswer.getJSONObject(i);
			String id=jobj.getString("ID");
			String homeWorkID=jobj.getString("HomeworkID");
			String content=jobj.getString("Answer");
			String typeId=jobj.getString("Type").trim();
			String TimeSpan=jobj.getString("TimeSpan").trim();
			String typeTag=jobj.getString("TypeTag").trim();
			String addDate="";
			if(!typeId.equals("1")){
				homeWorkList.add(new HomeWorkAttach_Entity(id,homeWorkID,content,typeId,addDate,TimeSpan,typeTag,false));
			}
		}
		return homeWorkList;
	}
	
	/**
	 * 每份作业的内容
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWorkAttach_Entity> getHWTxtContentInfo(String json)
			throws Exception {
		// Keeps only entries whose trimmed Type equals "1", the complement of
		// getHomeWorkContentInfo; because of the trim, " 1 " in the JSON still matches.
		JSONObject jsonobj = new JSONObject(json);
		List<HomeWorkAttach_Entity> homeWorkList = new ArrayList<HomeWorkAttach_Entity>();
		JSONArray arrayContent = jsonobj.getJSONArray("contents");
		for (int i = 0; i < arrayContent.length(); i++) {
			JSONObject jobj = arrayContent.getJSONObject(i);
			String id=jobj.getString("ID").trim();
			String homeWorkID=jobj.getString("HomeworkID").trim();
			String content=jobj.getString("Content").trim();
			String typeId=jobj.getString("Type").trim();
			String TimeSpan=jobj.getString("TimeSpan").trim();
			String typeTag=jobj.getString("TypeTag").trim();
			String addDate="";
			if(typeId.equals("1")){
				homeWorkList.add(new HomeWorkAttach_Entity(id,homeWorkID,content,typeId,addDate,TimeSpan,typeTag,false));
			}
			
		}
		return homeWorkList;
	}
	/**
	 * 每份作业的方法
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWorkAttach_Entity> getHWTxtMethodInfo(String json)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<HomeWorkAttach_Entity> homeWorkList = new ArrayList<HomeWorkAttach_Entity>();
		// Keeps the Type "1" entries of "methods" that getHomeWorkMethodInfo drops.
		JSONArray arrayMethod = jsonobj.getJSONArray("methods");
		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject jobj = arrayMethod.getJSONObject(i);
			String id=jobj.getString("ID");
			String homeWorkID=jobj.getString("HomeworkID");
			String content=jobj.getString("SolvingIdeas");
			String typeId=jobj.getString("Type").trim();
			String TimeSpan=jobj.getString("TimeSpan").trim();
			String typeTag=jobj.getString("TypeTag").trim();
			String addDate="";
			if(typeId.equals("1")){
				homeWorkList.add(new HomeWorkAttach_Entity(id,homeWorkID,content,typeId,addDate,TimeSpan,typeTag,false));
			}		
		}
		return homeWorkList;
	}
	/**
	 * 每份作业的答案
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWorkAttach_Entity> getHWTxtAnswerInfo(String json)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<HomeWorkAttach_Entity> homeWorkList = new ArrayList<HomeWorkAttach_Entity>();
		// Keeps the Type "1" entries of "answers" that getHomeWorkAnswerInfo drops.
		JSONArray arrayAnswer = jsonobj.getJSONArray("answers");
		for (int i = 0; i < arrayAnswer.length(); i++) {
			JSONObject jobj = arrayAnswer.getJSONObject(i);
			String id=jobj.getString("ID");
			String homeWorkID=jobj.getString("HomeworkID");
			String content=jobj.getString("Answer");
			String typeId=jobj.getString("Type").trim();
			String TimeSpan=jobj.getString("TimeSpan").trim();
			String typeTag=jobj.getString("TypeTag").trim();
			String addDate="";
			if(typeId.equals("1")){
				homeWorkList.add(new HomeWorkAttach_Entity(id,homeWorkID,content,typeId,addDate,TimeSpan,typeTag,false));
			}	
		}
		return homeWorkList;
	}
	
	/**
	 * 是否签收作业
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static String getSignState(String json)throws Exception{
		// Each state getter parses the whole string again and returns one trimmed top-level value,
		// so reading several flags from one response costs one parse per flag; a missing key
		// throws rather than yielding a default.
		JSONObject jsonobj = new JSONObject(json);
		return 	jsonobj.getString("isSigned").trim();
	}
	
	/**
	 * 是否已做作业
	 */
	public static String getAnswerState(String json)throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		return jsonobj.getString("isStuAnswered").trim();
	}
	/**
	 * 是否已批改
	 */
	public static String getCorrentState(String json)throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		return jsonobj.getString("isCorrented").trim();
	}
	/**
	 * 获取评阅类型
	 */
	public static String getJudgeType(String json)throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		return jsonobj.getString("judgeType").trim();
	}
	/**
	 * 获取作业类型
	 */
	public static String getHwType(String json)throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		return jsonobj.getString("hwType").trim();
	}
	/**
	 * 获取是否可以作答
	 */
	public static String getHwIsCanAsw(String json)throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		return jsonobj.getString("isCanAswHw").trim();
	}
	
	/**
	 * 获取结束作答时间
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static String getHwEndAswTime(String json)throws Exception{
		JSONObject jsonobj = new JSONObject(json);
		// The end time is returned as trimmed text; no date parsing happens here.
		return jsonobj.getString("endAswHwTime").trim();
	}
	
	/**
	 * 老师获取学生的答案列表
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<TchCorrentHwEntity> getStuAnswerList(String json)
			throws Exception {
		// Builds one TchCorrentHwEntity per "children" element with no filtering; AddDate,
		// CorrentStatus and SubmitStatus are trimmed while StudentId, Name and HeadImg are kept as
		// sent.
		JSONObject jsonobj = new JSONObject(json);
		List<TchCorrentHwEntity> homeWorkList = new ArrayList<TchCorrentHwEntity>();
		JSONArray arrayAnswer = jsonobj.getJSONArray("children");
		for (int i = 0; i < arrayAnswer.length(); i++) {
			JSONObject jobj = arrayAnswer.getJSONObject(i);
			String id=jobj.getString("StudentId");
			String date=jobj.getString("AddDate").trim();
			String stuName=jobj.getString("Name");
			String stuImgUrl=jobj.getString("HeadImg");
			String isCorrented=jobj.getString("CorrentStatus").trim();
			/*提交状态*/
			String submitStatus=jobj.getString("SubmitStatus").trim();
			
			// StudentId becomes the entity id, and the constructor takes the name and image before
			// the date, unlike the read order.
			homeWorkList.add(new TchCorrentHwEntity(id, stuName,stuImgUrl, date,isCorrented,submitStatus));
		}
		return homeWorkList;
	}
	
	/**
	 * 学生的做题细节
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWorkAttach_Entity> getStuAnswerDetail(String json)
		throws Exception {
	// Keeps "children" entries whose trimmed Type is not "1"; getTxtStuAnswer reads the Type "1"
	// entries of the same array.
	JSONObject jsonobj = new JSONObject(json);
	List<HomeWorkAttach_Entity> homeWorkList = new ArrayList<HomeWorkAttach_Entity>();
	JSONArray arrayMethod = jsonobj.getJSONArray("children");
	for (int i = 0; i < arrayMethod.length(); i++) {
		JSONObject jobj = arrayMethod.getJSONObject(i);
		String id=jobj.getString("ID");
		// homeWorkID, typeTag and addDate are not part of these entries and stay empty in every
		// entity.
		String homeWorkID="";
		String content=jobj.getString("Answer");
		String typeId=jobj.getString("Type").trim();
		String TimeSpan=jobj.getString("TimeSpan").trim();
		String typeTag="";
		String addDate="";
		if(!typeId.equals("1")){
			homeWorkList.add(new HomeWorkAttach_Entity(id,homeWorkID,content,typeId,addDate,TimeSpan,typeTag,false));
		}
	}
	return homeWorkList;
}
	
	/**
	 * 学生的文本答案
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static String getTxtStuAnswer(String json)
		throws Exception {
	JSONObject jsonobj = new JSONObject(json);
	JSONArray arrayMethod = jsonobj.getJSONArray("children");
	// Starts empty, so a response with no Type "1" entry returns an empty string.
	String txtContent="";
	for (int i = 0; i < arrayMethod.length(); i++) {
		JSONObject jobj = arrayMethod.getJSONObject(i);
		String content=jobj.getString("Answer");
		String typeId=jobj.getString("Type").trim();
		// Each match overwrites txtContent, so the last Type "1" entry wins: for Types "1", "2",
		// "1" the Answer of the third entry is returned.
		if(typeId.trim().equals("1")){
			txtContent=content;
		}
	}
	return txtContent;
}
	/**
	 * 获取文本批改内容
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWorkAttach_Entity> getTchCorrentTxt(String json)
			throws Exception {
		// Builds one entity per "txtContent" element without filtering, through the ten-argument
		// constructor; content, rightAsw and studentAsw keep their whitespace while the other
		// fields are trimmed.
		JSONObject jsonobj = new JSONObject(json);
		List<HomeWorkAttach_Entity> homeWorkList = new ArrayList<HomeWorkAttach_Entity>();
		JSONArray arrayMethod = jsonobj.getJSONArray("txtContent");
		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject jobj = arrayMethod.getJSONObject(i);
			String id=jobj.getString("ID").trim();
			String score=jobj.getString("score").trim();
			String isRight=jobj.getString("isRight").trim();
			String content=jobj.getString("content");
			String rightAsw=jobj.getString("rightAsw");
			String studentAsw=jobj.getString("studentAsw");
			String isHasMedia=jobj.getString("isHasMedia").trim();
			String rightAswHasMedia=jobj.getString("rightAswHasMedia").trim();
			String addDate=jobj.getString("addDate").trim();
			
			homeWorkList.add(new HomeWorkAttach_Entity(id,score,isRight,content,rightAsw,studentAsw,isHasMedia,rightAswHasMedia,addDate,false));
			
		}
		return homeWorkList;
	}
	/**
	 * 教师批改选答内容
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<HomeWorkAttach_Entity> getTchCorrentMedia(String json)
			throws Exception {
		// Reads "mediaContent" with lower-case "type" and "timeSpan" keys, unlike the other
		// parsers, and drops entries whose trimmed type is "1".
		JSONObject jsonobj = new JSONObject(json);
		List<HomeWorkAttach_Entity> homeWorkList = new ArrayList<HomeWorkAttach_Entity>();
		JSONArray arrayMethod = jsonobj.getJSONArray("mediaContent");
		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject jobj = arrayMethod.getJSONObject(i);
			String id=jobj.getString("ID").trim();
			String content=jobj.getString("content").trim();
			String typeId=jobj.getString("type").trim();
			String fileTime=jobj.getString("timeSpan").trim();
			String addDate=jobj.getString("addDate").trim();
			if(!typeId.equals("1")){
				// The six-argument constructor receives timeSpan as fileTime and a fixed 0 as its
				// last argument.
				homeWorkList.add(new HomeWorkAttach_Entity(id,content,typeId,fileTime,addDate,0));
			}
			
		}
		return homeWorkList;
	}
	
	/**
	 * 获取作业选项类型
	 */
	public static List<HwAnswerEntity> getHwOpts(String json)
			throws Exception {
		// Builds one HwAnswerEntity per "children" element with none filtered; the constructor
		// takes optsCount before jdgType although jdgType is read first.
		JSONObject jsonobj = new JSONObject(json);
		List<HwAnswerEntity> homeWorkList = new ArrayList<HwAnswerEntity>();
		JSONArray arrayMethod = jsonobj.getJSONArray("children");
		for (int i = 0; i < arrayMethod.length(); i++) {
			JSONObject jobj = arrayMethod.getJSONObject(i);
			
			String hwType=jobj.getString("type").trim();
			String isAutoCorrent=jobj.getString("isAutoCorrent").trim();
			String jdgType=jobj.getString("jdgType").trim();
			String optsCount=jobj.getString("OptsCount").trim();
			
			homeWorkList.add(new HwAnswerEntity(hwType,isAutoCorrent,optsCount,jdgType));
			
		}
		return homeWorkList;
	}
	
}
