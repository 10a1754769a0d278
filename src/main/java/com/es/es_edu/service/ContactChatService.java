/*
 * Parses chat JSON responses between two address-book contacts into message and newest-message
 * entities, and extracts head-image URLs. getChatList needs the current user's ID to mark each
 * message as sent or received. The image helpers catch parse errors and return an empty string,
 * while the list methods let exceptions propagate.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.NewestFriendMsgEntity;
import com.es.es_edu.entity.msg.MessageEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactChatService {

	/*
	 * 获取通讯录2人之间信息
	 */
	public static List<MessageEntity> getChatList(String mId, String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);

		List<MessageEntity> list = new ArrayList<MessageEntity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {

			JSONObject item = array.getJSONObject(i);

			String id = item.getString("ID");
			String friendsID = item.getString("FriendsID");
			String friendsName = item.getString("FriendsName");
			String userID = item.getString("UserID");
			String userName = item.getString("UserName");
			String userHeadImg = item.getString("UserHeadImg");
			String contentPerson = item.getString("Content");
			String addDatePerson = item.getString("AddDate");
			String durationPerson = item.getString("Duration");
			String tags = item.getString("Tags");
			// No server path is known when parsing, so it starts empty; the two false flags passed
			// after it are initial states.
			String serverPath = "";

			// 1: 对方发来的消息, 0: 自己发出的消息
			int type = 1;
			// With mId "15", a message whose UserID is "15" gets type 0, and one with UserID "22"
			// gets type 1. A null mId throws NullPointerException.
			if (mId.equals(userID)) {
				type = 0;
			}

			list.add(new MessageEntity(id, friendsID, friendsName, userID,
					userName, userHeadImg, contentPerson, addDatePerson,
					durationPerson, tags, serverPath, false, false, type));
		}

		return list;
	}

	public static String getSelfHeadImg(String jsonString) {

		String head_img = "";

		try {
			// Returns "" when the text is not JSON or lacks selfHeadImgUrl.
			head_img = new JSONObject(jsonString).getString("selfHeadImgUrl");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return head_img;

	}

	public static String gefriendImgUrl(String jsonString) {

		String head_img = "";

		try {
			head_img = new JSONObject(jsonString).getString("friendImgUrl");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return head_img;
	}

	public static List<NewestFriendMsgEntity> getNewestFrientMsg(
			String jsonString) throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);

		List<NewestFriendMsgEntity> list = new ArrayList<NewestFriendMsgEntity>();

		JSONArray array = jsonObj.getJSONArray("newestFriendChat");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("ID");
			// AddDate is passed as the second constructor argument, alongside the message ID.
			String timeLong = item.getString("AddDate");
			NewestFriendMsgEntity NewestFriendMsgEntity = new NewestFriendMsgEntity(
					id, timeLong);
			list.add(NewestFriendMsgEntity);
		}
		return list;
	}
}
