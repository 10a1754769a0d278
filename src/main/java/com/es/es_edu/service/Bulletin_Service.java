/*
 * Parses column-content JSON responses into entity lists for list views and detail screens.
 * getBulletinList and getBulletinLDetail both read the children array but fill different
 * constructor variants. The list version shortens titles and carries an image URL, while the
 * detail version keeps full content and the author ID. getBulletinDetailInfo combines the
 * bulletins and status arrays of one response into a single wrapper. A missing key throws out of
 * the method.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.ArticleStatus_Entity;
import com.es.es_edu.entity.BulletinInfo_Entity;
import com.es.es_edu.entity.Bulletin_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 栏目内容Service
 * 
 */
public class Bulletin_Service {

	/**
	 * 获取栏目内容的列表
	 * 
	 */
	public static List<Bulletin_Entity> getBulletinList(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		List<Bulletin_Entity> list = new ArrayList<Bulletin_Entity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {

			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			// Titles longer than 12 characters are cut to their first 12 and suffixed with "...".
			// A 20-character title becomes 15 characters; one of exactly 12 is left as is.
			if (title.length() > 12) {
				title = title.substring(0, 12) + "...";
			}
			String userName = item.getString("userName");
			String imgUrl = item.getString("imgUrl");
			// The addDate value is passed as the fifth constructor argument, followed by a false
			// flag.
			String content = item.getString("addDate");

			Bulletin_Entity bulletin = new Bulletin_Entity(id, title, userName,
					imgUrl, content, false);
			list.add(bulletin);
		}
		return list;
	}

	/**
	 * 获取栏目内容的详情
	 * 
	 */
	public static List<Bulletin_Entity> getBulletinLDetail(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);
		List<Bulletin_Entity> list = new ArrayList<Bulletin_Entity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {

			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String content = item.getString("content");
			String userId = item.getString("userId");
			String userName = item.getString("userName");
			String addDate = item.getString("addDate");
			Bulletin_Entity bulletin = new Bulletin_Entity(id, title, content,
					userId, userName, addDate);
			list.add(bulletin);
		}

		return list;

	}

	public static List<BulletinInfo_Entity> getBulletinDetailInfo(
			String jsonString) throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);

		List<BulletinInfo_Entity> bulletinInfoList = new ArrayList<BulletinInfo_Entity>();
		List<Bulletin_Entity> bulletin = new ArrayList<Bulletin_Entity>();
		List<ArticleStatus_Entity> statusList = new ArrayList<ArticleStatus_Entity>();

		// The bulletins array and the status array must both be present. They are parsed
		// independently, so their lengths need not match, and no pairing between them is made
		// here.
		JSONArray array = jsonObj.getJSONArray("bulletins");
		for (int i = 0; i < array.length(); i++) {

			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String title = item.getString("title");
			String content = item.getString("content");
			String userId = item.getString("userId");
			String userName = item.getString("userName");
			String addDate = item.getString("addDate");
			Bulletin_Entity arry = new Bulletin_Entity(id, title, content,
					userId, userName, addDate);
			bulletin.add(arry);
		}

		JSONArray arrayStatus = jsonObj.getJSONArray("status");
		for (int i = 0; i < arrayStatus.length(); i++) {
			JSONObject item = arrayStatus.getJSONObject(i);
			String isCollected = item.getString("isCollected");
			String isReported = item.getString("isReported");
			String isUpVote = item.getString("isUpVote");
			String upVoteNum = item.getString("upVoteNum");

			ArticleStatus_Entity arrystatus = new ArticleStatus_Entity(
					isCollected, isReported, isUpVote, upVoteNum, "");
			statusList.add(arrystatus);
		}
		BulletinInfo_Entity info = new BulletinInfo_Entity(bulletin, statusList);
		// The result holds exactly one wrapper, even when both arrays are empty.
		bulletinInfoList.add(info);

		return bulletinInfoList;

	}
}
