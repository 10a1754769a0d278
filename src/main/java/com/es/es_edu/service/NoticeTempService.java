/*
 * Parses the option lists used to address a notice: schools, SMS templates, user types and
 * recipient groups. Each method reads one top-level array ("School", "SmsTemp", "User",
 * "CommonGroup", "CustomGroup" or "group") and builds one entity per element in array order. The
 * methods share no state. A missing key throws JSONException, and an empty array yields an empty
 * list.
 */
package com.es.es_edu.service;

import android.text.TextUtils;

import com.es.es_edu.entity.notice.temp.CommonGroup;
import com.es.es_edu.entity.notice.temp.CustomGroup;
import com.es.es_edu.entity.notice.temp.NtcSchool;
import com.es.es_edu.entity.notice.temp.NtcUser;
import com.es.es_edu.entity.notice.temp.SmsType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeTempService {
	public static List<NtcSchool> getSchoolList(String jsonString) throws Exception
	{
		JSONObject jsonObj = new JSONObject(jsonString);
		List<NtcSchool> classList = new ArrayList<NtcSchool>();
		JSONArray array = jsonObj.getJSONArray("School");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String schoolId = item.getString("ID");
			String schoolName = item.getString("Name");
			// The JSON key is "isHasRight", and its value passes through as text.
			String isHashRight = item.getString("isHasRight");
			classList.add(new NtcSchool(schoolId, schoolName, isHashRight));
		}
		return classList;
	}

	public static List<SmsType> getSmsTempList(String jsonString) throws Exception
	{
		JSONObject jsonObj = new JSONObject(jsonString);
		List<SmsType> classList = new ArrayList<SmsType>();
		JSONArray array = jsonObj.getJSONArray("SmsTemp");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("ID");
			String name = item.getString("Name");
			// Only the id and name come from the JSON; the third argument is always the empty
			// string.
			classList.add(new SmsType(id, name, ""));
		}
		return classList;
	}

	public static List<NtcUser> getUserList(String jsonString) throws Exception
	{
		JSONObject jsonObj = new JSONObject(jsonString);
		List<NtcUser> classList = new ArrayList<NtcUser>();
		JSONArray array = jsonObj.getJSONArray("User");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String userType = item.getString("UserType");
			String name = item.getString("Name");
			// "Count" stays a string and is not parsed as a number.
			String count = item.getString("Count");
			String tags = item.getString("Tags");
			classList.add(new NtcUser(userType, name, count, tags));
		}
		return classList;
	}

	public static List<CommonGroup> getCommonGroup(String jsonString) throws Exception
	{
		JSONObject jsonObj = new JSONObject(jsonString);
		List<CommonGroup> classList = new ArrayList<CommonGroup>();
		JSONArray array = jsonObj.getJSONArray("CommonGroup");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String comId = item.getString("ID");
			String comName = item.getString("Name");
			String comUserCount = item.getString("UserCount");
			String comTag = item.getString("Tags");
			// Here the tag comes from the server's "Tags" field, while getGroupList computes it;
			// the flag starts false.
			classList.add(new CommonGroup(comId, comName, comUserCount, comTag,false));
		}
		return classList;
	}
	
	public static List<CustomGroup> getCustomGroup(String jsonString) throws Exception
	{
		JSONObject jsonObj = new JSONObject(jsonString);
		List<CustomGroup> classList = new ArrayList<CustomGroup>();
		JSONArray array = jsonObj.getJSONArray("CustomGroup");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String custmId = item.getString("ID");
			String custmName = item.getString("Name");
			String custmUserCount = item.getString("UserCount");
			String custmTag = item.getString("Tags");
			classList.add(new CustomGroup(custmId, custmName, custmUserCount, custmTag,false));
		}
		return classList;
	}

	/**
	 * Reads a single mixed "group" array and sorts each entry into common or custom by its
	 * SchoolID. All entries come back as CommonGroup objects, so callers tell them apart by tag
	 * alone. "Num" fills the user-count slot that the other group methods fill from "UserCount".
	 */
	public static List<CommonGroup> getGroupList(String jsonString) throws Exception
	{
		JSONObject jsonObj = new JSONObject(jsonString);
		List<CommonGroup> classList = new ArrayList<CommonGroup>();
		JSONArray array = jsonObj.getJSONArray("group");
		for(int i=0;i<array.length();i++)
		{
			JSONObject item = array.getJSONObject(i);
			String comId = item.getString("ID");
			String comName = item.getString("Name");
			String comUserCount = item.getString("Num");
			String schoolID = item.getString("SchoolID");
			String comTag="";
			// TextUtils.isEmpty is true for null or zero length, so a SchoolID of "" or "0" gives
			// "common" and any other value, such as "12", gives "custom". The value is not
			// trimmed, so " 0" with a space counts as custom.
			if(TextUtils.isEmpty(schoolID) || schoolID.equals("0")){
				comTag="common";
			}else{
				comTag="custom";
			}
			classList.add(new CommonGroup(comId, comName, comUserCount, comTag,false));
		}
		return classList;
	}
	
}
