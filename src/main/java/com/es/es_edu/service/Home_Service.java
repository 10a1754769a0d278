/*
 * Parses home-screen JSON into HomeMsg_Entity rows and maps function codes to icons and labels.
 * System functions, friend messages, the newer function list and per-page update status each come
 * from a differently named array and use a different constructor. Rows are tagged with the literal
 * kind "SYS_FUCTION" or "FRIEND_MSG". getChatTime returns an empty string on failure, while the
 * list parsers throw.
 */
package com.es.es_edu.service;

import android.text.TextUtils;

import com.es.es_edu.entity.HomeMsg_Entity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页功能管理解析service
 */
public class Home_Service {

	/**
	 * 首页功能管理解析
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<HomeMsg_Entity> getHomeList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		List<HomeMsg_Entity> list = new ArrayList<HomeMsg_Entity>();
		JSONArray array = jsonObj.getJSONArray("sysFunction");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String functionName = item.getString("fName");
			String title = item.getString("title");
			String addDate = item.getString("addDate");
			String unReadCount = item.getString("unReadCount");
			// The slots that the friend-message parser fills with friendId and friendPic are
			// passed as empty strings here.
			list.add(new HomeMsg_Entity(id, functionName , title, addDate, unReadCount, "SYS_FUCTION", "", "", "", false));
		}
		return list;
	}

	/**
	 * 接收消息
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<HomeMsg_Entity> getFriendMsgList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		List<HomeMsg_Entity> list = new ArrayList<HomeMsg_Entity>();
		JSONArray array = jsonObj.getJSONArray("friendMsg");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// The ids and typeId are trimmed so that surrounding spaces do not defeat the equality
			// checks below.
			String id = item.getString("id").toString().trim();
			String friendId = item.getString("friendId").toString().trim();
			String friendName = item.getString("friendName");
			String friendPic = item.getString("friendPic");
			String content = item.getString("content");
			String typeId = item.getString("typeId").toString().trim();
			
			// Media messages get a short bracketed placeholder instead of their raw content. The
			// checks run in order and the first match wins; a type that matches none keeps the
			// server text.
			if(typeId.equals("2")){
				content = "[图片]";
			}else if (typeId.equals("4")){
				content = "[语音]";
			}else if (typeId.endsWith("3")){
				content = "[视频]";
			}
			
			String addDate = item.getString("addDate");
			
			String unReadCount = item.getString("unReadCount");			
			list.add(new HomeMsg_Entity(id, friendName , content, addDate, unReadCount, "FRIEND_MSG", friendId, friendPic, "", false));
		}
		return list;
	}
	
	/**
	 * 首页新的功能管理解析
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<HomeMsg_Entity> getNewHomeList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);  
		List<HomeMsg_Entity> list = new ArrayList<HomeMsg_Entity>();
		JSONArray array = jsonObj.getJSONArray("children");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String name = item.getString("Name");
			String tags = item.getString("Tags");
			String type = item.getString("Type");
			String imgUrl = item.getString("ImgUrl");
			String position = item.getString("Position");
			String guestShow = item.getString("GuestShow");
			// Uses the longer constructor that also takes tags and position; title, date and
			// unread count are passed as empty strings.
			list.add(new HomeMsg_Entity(id, name, "" , "", "", "SYS_FUCTION", "", "", "", tags , position , false));
		}
		return list;  
	}
	
	/**
	 * 获取功能更新状态
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<HomeMsg_Entity> getFcnStatus(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);  
		List<HomeMsg_Entity> list = new ArrayList<HomeMsg_Entity>();
		JSONArray array = jsonObj.getJSONArray("sysFnctInfo");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String pageIndex = item.getString("PageIndex");
			String fncCount = item.getString("FnctCount");
			String newUpTime = item.getString("NewestDate");
			// Only the page index, function count and newest date are passed, all as raw strings.
			list.add(new HomeMsg_Entity(pageIndex, fncCount, newUpTime));
		}
		return list;  
	}
	
	/**
	 * 获取服务器时间
	 * @param jsonString
	 * @return
	 */
	public static String getChatTime(String jsonString){
		String chatTime = "";
		
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// A parse failure or a missing serverChartTime key is caught, so the method returns ""
			// instead of throwing.
			chatTime = jsonObj.getString("serverChartTime").toString().trim();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chatTime;
	}
	
	/**
	 * 获取当前对应的icon图标
	 * @param url
	 * @return
	 */
	public static int getImgIcon(String url){
		// A null url throws NullPointerException here; otherwise the code is lowercased and
		// trimmed before matching, so " 2 " still maps to the news icon.
		String s = url.toLowerCase().toString().trim();
		int imgURL = R.drawable.empty_photo;
		
		// The checks are separate ifs, but a string can equal at most one literal, so at most one
		// assignment runs and unmatched codes keep empty_photo. Both "8" and the literal 班级通知 give
		// the class-notice icon.
		if(s.equals("2")){
			imgURL = R.drawable.icon_f_school_news;//新闻动态
		}
		
		if(s.equals("1")){
			imgURL = R.drawable.icon_school_notice_f;//通知公告
		}
		if(s.equals("3")){
			imgURL = R.drawable.icon_f_bulliten;//资讯推送
		}
		if(s.equals("6")){
			imgURL = R.drawable.icon_f_homework;//我的作业
		}
		if(s.equals("班级通知")){
			imgURL = R.drawable.icon_my_class_notice;//班级通知
		}
		if(s.equals("4")){
			imgURL = R.drawable.icon_my_leavemsg_f;//我的留言
		}
		if(s.equals("5")){
			imgURL = R.drawable.icon_my_suggest_f;//我的建议
		}
		if(s.equals("7")){
			imgURL = R.drawable.icon_my_question_f;//我的提问
		}
		if(s.equals("8")){
			imgURL = R.drawable.icon_my_class_notice;//班级通知
		}
		return imgURL;
	}
	
	/**
	 * 获取当前对应的名字
	 * @param url
	 * @return
	 */
	public static String getName(String url){
		// Null and empty input is returned unchanged. No replacement label equals a later English
		// key, so an input is rewritten at most once, and unknown keys pass through as they are.
		if(!TextUtils.isEmpty(url)){
			if(url.equals("school_notice")){
				url  = "通知公告";
			}
			if(url.equals("school_news")){
				url  = "新闻动态";
			}
			if(url.equals("bulletin")){
				url  = "资讯推送";
			}
			if(url.equals("leave_msg")){
				url  = "我的留言";
			}
			if(url.equals("suggest")){
				url  = "我的建议";
			}
			if(url.equals("home_work")){
				url  = "我的作业";
			}
			if(url.equals("question")){
				url  = "我的提问";
			}
			if(url.equals("class_notice")){
				url  = "班级通知";
			}
		}
		return url;
	}
}
