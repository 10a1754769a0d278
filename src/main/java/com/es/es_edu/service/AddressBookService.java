/*
 * Turns JSON response strings into address-book and contact entity lists. Each static method
 * parses the text, takes the array under the lowercase key children, and maps every element field
 * by field into a new entity, appended in array order. The methods share no state and can be
 * called in any order. A missing children array, or a missing field in any element, makes
 * getJSONArray or getString throw, so the whole call fails and no partial list is returned. An
 * empty array yields an empty list.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.AddressBookEntity;
import com.es.es_edu.entity.ContactPersonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressBookService {

	/**
	 * 用户通讯录列表
	 * 
	 */
	public static List<AddressBookEntity> getCommonList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);

		List<AddressBookEntity> list = new ArrayList<AddressBookEntity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String contactID = item.getString("ContactID");
			item.getString("MUserID");
			String name = item.getString("Name");
			String telNumber = item.getString("Telphone");
			String userType = item.getString("UserType");
			// The Memo value is passed in the image-URL position of the constructor.
			String img_url = item.getString("Memo");
			// Here the contact ID comes from the response, unlike getStuTch. Every freshly parsed
			// entry ends with a false flag.
			list.add(new AddressBookEntity(id, contactID, name, img_url,
					telNumber, userType, false));
		}

		return list;
	}

	/*
	 * 加入通讯录的用户列表
	 */
	public static List<ContactPersonEntity> getContactList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);

		List<ContactPersonEntity> list = new ArrayList<ContactPersonEntity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {

			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String name = item.getString("Name");
			String telNumber = item.getString("Telphone");
			// This response is read with the lowercase key userType, while the other methods here
			// read UserType. A response that uses the other casing makes this call throw.
			String userType = item.getString("userType");
			String img_url = item.getString("Memo");
			String is_add = item.getString("States");
			// States is kept as the raw string and passed as is_add; no conversion to boolean
			// happens here.
			list.add(new ContactPersonEntity(id, name, userType, telNumber,
					img_url, is_add, false));
		}

		return list;

	}

	/*
	 * 共同联系人列表
	 */
	public static List<ContactPersonEntity> getComTchContactList(
			String jsonString) throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);

		List<ContactPersonEntity> list = new ArrayList<ContactPersonEntity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {

			JSONObject item = array.getJSONObject(i);

			String id = item.getString("ID");
			String name = item.getString("Name");
			String telNumber = item.getString("Telphone");
			String user_type = item.getString("UserType");
			String img_url = item.getString("Memo");
			String class_name = item.getString("ClassName");
			String grade_name = item.getString("GradeName");
			String is_add = item.getString("States");
			// Uses the constructor that also takes class and grade names, with States last instead
			// of a boolean flag.
			list.add(new ContactPersonEntity(id, name, user_type, telNumber,
					img_url, class_name, grade_name, is_add));
		}

		return list;

	}

	/*
	 * 用户联系人详情
	 */
	public static List<ContactPersonEntity> getContactDetail(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);

		List<ContactPersonEntity> list = new ArrayList<ContactPersonEntity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("ID");
			String name = item.getString("Name");
			String email = item.getString("Email");
			String tel = item.getString("Telphone");
			String depart = item.getString("Depart");
			String userType = item.getString("UserType");
			String img_url = item.getString("Memo");
			String qq = item.getString("QQ");
			String chart = item.getString("Chart");

			// Each element carries the fuller profile (email, department, QQ, Chart) and goes
			// through the nine-argument constructor.
			list.add(new ContactPersonEntity(id, name, userType, tel, img_url,
					email, depart, qq, chart));
		}

		return list;

	}

	/*
	 * 获取学生老师信息
	 */
	public static List<AddressBookEntity> getStuTch(String jsonString)
			throws Exception {
		JSONObject jsonObj = new JSONObject(jsonString);

		List<AddressBookEntity> list = new ArrayList<AddressBookEntity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String name = item.getString("Name");
			String telNumber = item.getString("Telphone");
			String userType = item.getString("UserType");
			String img_url = item.getString("Memo");
			// This response has no contact ID, so an empty string fills that slot. That empty ID
			// is what separates these entries from getCommonList ones.
			list.add(new AddressBookEntity(id, "", name, img_url, telNumber,
					userType, false));
		}

		return list;
	}
}
