/*
 * Parses school news responses into a list of summaries, a detail view bundling the article with
 * its comments and status, and a detail list read from "children". Each static method parses its
 * own string and builds Main_SchoolNews_Entity objects with either the five-argument summary
 * constructor or the eight-argument detail constructor. The methods share no state and can be
 * called in any order. A missing array or key makes org.json throw, so no partial result is
 * returned.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.ArticleStatus_Entity;
import com.es.es_edu.entity.CommentEntity;
import com.es.es_edu.entity.Main_SchoolNews_Entity;
import com.es.es_edu.entity.SchoolNewsInfo_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main_SchoolNewsService {
	public static List<Main_SchoolNews_Entity> getJSONListSchoolNews(String json) throws Exception{ 
		// Builds one summary entity per "children" element, holding id, title, image URL, visit
		// count and date but no article body.
		JSONObject jsonobj=new JSONObject(json);
		List<Main_SchoolNews_Entity> schoolNews = new ArrayList<Main_SchoolNews_Entity>(); 
		JSONArray array=jsonobj.getJSONArray("children"); 
		for(int i=0;i<array.length();i++){
			JSONObject jobj=array.getJSONObject(i); 
			String newsId=jobj.getString("id");
			String newsMainTitle=jobj.getString("title");
			String newsImgUrl=jobj.getString("imageUrl");
			String newsVisitedCount=jobj.getString("visitedCount");
			String newsAddDate=jobj.getString("addDate");
			schoolNews.add(new Main_SchoolNews_Entity(newsId,newsMainTitle,newsImgUrl,newsVisitedCount ,newsAddDate));	
		}
		return schoolNews;
	}
	
	
	public static List<SchoolNewsInfo_Entity> getSchoolNewDetailInfo(String jsonString) throws Exception{
		// Reads three required top-level arrays, "news", "comments" and "status", in that order,
		// into separate lists and wraps them in one SchoolNewsInfo_Entity; the returned list
		// therefore always has exactly one element, even when all three arrays are empty.
		JSONObject jsonObj=new JSONObject(jsonString);
		List<Main_SchoolNews_Entity> schoolNews = new ArrayList<Main_SchoolNews_Entity>(); 
		List<CommentEntity> commnetList=new ArrayList<CommentEntity>();
		List<SchoolNewsInfo_Entity> newsCommnetsList = new ArrayList<SchoolNewsInfo_Entity>(); 
		List<ArticleStatus_Entity> statusList=new ArrayList<ArticleStatus_Entity>();
		/*获取新闻*/
		JSONArray array=jsonObj.getJSONArray("news"); 
		for(int i=0;i<array.length();i++){
			JSONObject jobj=array.getJSONObject(i); 
			String newsId=jobj.getString("id");
			String newsMainTitle=jobj.getString("title");
			String newsImgUrl=jobj.getString("imageUrl");
			String newsContent=jobj.getString("articleContent");
			String newsVisitedCount=jobj.getString("visitedCount");
			String newsAddDate=jobj.getString("addDate");
			String newsPublisher=jobj.getString("newsPublisher");
			String userCode=jobj.getString("userCode");
			schoolNews.add(new Main_SchoolNews_Entity(newsId,newsMainTitle,newsImgUrl,newsContent,newsVisitedCount,newsAddDate,newsPublisher,userCode));	
		}
		/*获取评论*/
		JSONArray arrayEdu=jsonObj.getJSONArray("comments"); 
		for(int i=0;i<arrayEdu.length();i++){
			JSONObject jobj=arrayEdu.getJSONObject(i); 
			String id=jobj.getString("ID");
			String document=jobj.getString("Content");
			String userName=jobj.getString("UserName");
			String addDate=jobj.getString("AddDate");
			String tags=jobj.getString("Tags");
			String name=jobj.getString("Name");
			// The constructor takes userName before the comment text, although Content is read
			// first.
			commnetList.add(new CommentEntity(id, userName,document, addDate, name, tags));
		}
		/*文章状态*/
		JSONArray arrayStatus=jsonObj.getJSONArray("status"); 
		for(int i=0;i<arrayStatus.length();i++){
			JSONObject jobj=arrayStatus.getJSONObject(i); 
			String isCollected=jobj.getString("isCollected");
			String isReported=jobj.getString("isReported");
			String isUpVote=jobj.getString("isUpVote");
			String upVoteNum=jobj.getString("upVoteNum");
			// The fifth status value does not come from the JSON and is passed as an empty string.
			statusList.add(new ArticleStatus_Entity(isCollected,isReported,isUpVote,upVoteNum,""));
		}
	
		
		 newsCommnetsList.add(new SchoolNewsInfo_Entity(schoolNews, commnetList,statusList));
	    
	    return newsCommnetsList;
		
	}
	
	
	public static List<Main_SchoolNews_Entity> getJSONListSchoolNewsDetail(String json) throws Exception{ 
		// Builds the same eight-field detail entities as the "news" loop in
		// getSchoolNewDetailInfo, but from a "children" array and without comments or status.
		JSONObject jsonobj=new JSONObject(json);
		List<Main_SchoolNews_Entity> schoolNewsDetail = new ArrayList<Main_SchoolNews_Entity>(); 
	    JSONArray array=jsonobj.getJSONArray("children"); 
		for(int i=0;i<array.length();i++){
			if(i<=array.length()-1){
				JSONObject jobj=array.getJSONObject(i); 
				String newsId=jobj.getString("id");
				String newsMainTitle=jobj.getString("title");
				String newsImgUrl=jobj.getString("imageUrl");
				String newsContent=jobj.getString("articleContent");
				String newsVisitedCount=jobj.getString("visitedCount");
				String newsAddDate=jobj.getString("addDate");
				String newsPublisher=jobj.getString("newsPublisher");
				String userCode=jobj.getString("userCode");
				schoolNewsDetail.add(new Main_SchoolNews_Entity(newsId,newsMainTitle,newsImgUrl,newsContent,newsVisitedCount,newsAddDate,newsPublisher,userCode));	
			}
		}
		return schoolNewsDetail;
	}
	
}
