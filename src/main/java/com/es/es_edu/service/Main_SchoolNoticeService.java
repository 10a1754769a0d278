/*
 * Turns JSON text from the server into lists of school-notice entities and attachment entities.
 * Each static method parses its whole input with org.json, reads one named array, and maps every
 * element to a new entity in array order. The methods share no state, so they can be called in any
 * order. A missing key, or an array entry that is not an object, makes the org.json getters throw
 * JSONException, which propagates through the throws clause and discards the partly built list. An
 * empty array gives an empty list.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.ArticleStatus_Entity;
import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.entity.SchoolNoticeInfo_Entity;
import com.es.es_edu.entity.SchoolNotice_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main_SchoolNoticeService {
	/**
	 * Reads the "children" array. For each entry the fourth constructor argument is always the
	 * empty string and the last is always false, so callers get those fixed values rather than
	 * anything from the JSON.
	 */
	public static List<SchoolNotice_Entity> getJSONListSchoolNotice(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		
		List<SchoolNotice_Entity> schoolNews = new ArrayList<SchoolNotice_Entity>();
		JSONArray array = jsonobj.getJSONArray("children");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String imgUrl = item.getString("imageUrl"); 
			String hits = item.getString("hits"); 
			// trim removes surrounding whitespace, so a value of " 1 " is stored as "1"; no other
			// field here is trimmed.
			String sign_status = item.getString("signStatus").trim();
			String addDate = item.getString("createDate");
			String ctreateUser = item.getString("createUser");
			schoolNews.add(new SchoolNotice_Entity(id, title, imgUrl, "", hits,sign_status, addDate, ctreateUser,false));
		}
		return schoolNews;
	}

	/**
	 * Reads the same "children" array as the list method but takes "articleContent", "addDate" and
	 * "newsPublisher" and uses the five-argument constructor.
	 */
	public static List<SchoolNotice_Entity> getJSONListSchoolNoticeDetail(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		List<SchoolNotice_Entity> schoolNewsDetail = new ArrayList<SchoolNotice_Entity>();
		JSONArray array = jsonobj.getJSONArray("children");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String newsId = item.getString("id");
			String newsMainTitle = item.getString("title");
			String newsContent = item.getString("articleContent"); 
			String newsAddDate = item.getString("addDate");
			String newsPublisher = item.getString("newsPublisher");
			schoolNewsDetail.add(new SchoolNotice_Entity(newsId, newsMainTitle, newsContent, newsAddDate, newsPublisher));
		}
		return schoolNewsDetail;
	}

	/**
	 * Expects three arrays, "notice", "comments" and "status", all of which must be present even
	 * if empty. Their entries fill three separate lists that are wrapped into one
	 * SchoolNoticeInfo_Entity, so the returned list always holds exactly one element. For example,
	 * a response with 1 notice, 0 comments and 1 status yields one info object holding lists of
	 * sizes 1, 0 and 1.
	 */
	public static List<SchoolNoticeInfo_Entity> getSchoolNoticeDetailInfo(String jsonString) throws Exception
	{
		JSONObject jsonObj = new JSONObject(jsonString);
		List<SchoolNoticeInfo_Entity> noticeCommnetsList = new ArrayList<SchoolNoticeInfo_Entity>();
		List<SchoolNotice_Entity> schoolNotice = new ArrayList<SchoolNotice_Entity>();
		List<CommentEntity> commnetList = new ArrayList<CommentEntity>();
		List<ArticleStatus_Entity> statusList = new ArrayList<ArticleStatus_Entity>();
		
		JSONArray arrayNitice = jsonObj.getJSONArray("notice");
		for(int i = 0 ; i<arrayNitice.length();i++)
		{
			JSONObject item = arrayNitice.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String imgUrl = item.getString("imageUrl");
			String content = item.getString("articleContent");
			// The "visitedCount" key fills the same slot that the list method fills from "hits".
			String hits = item.getString("visitedCount");
			String addDate = item.getString("addDate");
			String ctreateUser = item.getString("addUserName");
			String userCode = item.getString("userCode");
			schoolNotice.add(new SchoolNotice_Entity(id, title,imgUrl, content,hits, addDate, ctreateUser,userCode));
		}
		
		JSONArray arrayComments = jsonObj.getJSONArray("comments");
		for(int i = 0 ; i<arrayComments.length();i++)
		{
			JSONObject item = arrayComments.getJSONObject(i);
			// Comment keys are capitalized ("ID", "Content" and so on), unlike the camel-case
			// notice keys above. The constructor takes userName before content, the reverse of the
			// order they are read in.
			String id = item.getString("ID");
			String content = item.getString("Content");
			String userName = item.getString("UserName");
			String addDate = item.getString("AddDate");
			String tags = item.getString("Tags");
			String name = item.getString("Name");
			commnetList.add(new CommentEntity(id, userName, content, addDate,name, tags));
		}
		
		JSONArray arrayStatus =  jsonObj.getJSONArray("status");
		for(int i = 0 ; i < arrayStatus.length();i++)
		{
			JSONObject item = arrayStatus.getJSONObject(i);
			String isCollected = item.getString("isCollected");
			String isReported = item.getString("isReported");
			String isUpVote = item.getString("isUpVote");
			String upVoteNum = item.getString("upVoteNum");
			String isSigned = item.getString("isSigned");
			statusList.add(new ArticleStatus_Entity(isCollected, isReported, isUpVote, upVoteNum, isSigned));
		}
		
		// The wrapper is added once after all three loops, not once per notice.
		noticeCommnetsList.add(new SchoolNoticeInfo_Entity(schoolNotice, commnetList, statusList));
		
		return noticeCommnetsList;
		
	}

	/**
	 * Reads "mediaContent". For every entry the third constructor argument is the empty string and
	 * both flags are false.
	 */
	public static List<HomeWorkAttach_Entity> getNoticeMedia(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		
		List<HomeWorkAttach_Entity> schoolNewsDetail = new ArrayList<HomeWorkAttach_Entity>();
		JSONArray array = jsonobj.getJSONArray("mediaContent");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("MediaID");
			String content = item.getString("Content");
			String typeId = item.getString("Type");
			String fileTime = item.getString("TimeCount");
			schoolNewsDetail.add(new HomeWorkAttach_Entity(id, typeId, "", content, fileTime, false, false));
		}
		return schoolNewsDetail;
	}

	/**
	 * Reads "content" and keeps only the text and the user name, with an empty string as the first
	 * argument.
	 */
	public static List<HomeWorkAttach_Entity> getContent(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		
		List<HomeWorkAttach_Entity> schoolNewsDetail = new ArrayList<HomeWorkAttach_Entity>();
		JSONArray array = jsonobj.getJSONArray("content");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String content = item.getString("Content");
			String name = item.getString("UserName");
			schoolNewsDetail.add(new HomeWorkAttach_Entity("",content, name));
		}
		return schoolNewsDetail;
	}

	/**
	 * Uses the same mapping as getNoticeMedia but reads "attach" and takes the id from "ID"
	 * instead of "MediaID".
	 */
	public static List<HomeWorkAttach_Entity> getMedia(String json) throws Exception
	{
		JSONObject jsonobj = new JSONObject(json);
		
		List<HomeWorkAttach_Entity> schoolNewsDetail = new ArrayList<HomeWorkAttach_Entity>();
		JSONArray array = jsonobj.getJSONArray("attach");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String content = item.getString("Content");
			String typeId = item.getString("Type");
			String fileTime = item.getString("TimeCount");
			schoolNewsDetail.add(new HomeWorkAttach_Entity(id, typeId, "", content, fileTime, false, false));
		}
		return schoolNewsDetail;
	}
}
