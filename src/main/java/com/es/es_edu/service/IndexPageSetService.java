/*
 * Reads the server address settings from the ipInfo array inside the indexAddress object into ip
 * and port entities. Missing keys or malformed JSON throw.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.Main_IndexPage_Param_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  IndexPageSetService:(JSON格式解析类)
 */
public class IndexPageSetService {

	/**
	 * getJSONListIndexPageParam:(JSON格式解析方法). 
	 * @param jsonString JSON格式的字符串
	 * @return List<Main_IndexPage_Param_Entity>返回的实体信息
	 */
	public static List<Main_IndexPage_Param_Entity> getJSONListIndexPageParam(String jsonString)
			throws Exception {
		JSONObject obj = new JSONObject(jsonString);
		JSONObject jsonObj = obj.getJSONObject("indexAddress");//解析indexAddress的位置
		List<Main_IndexPage_Param_Entity> indexPageParam = new ArrayList<Main_IndexPage_Param_Entity>();
		JSONArray array = jsonObj.getJSONArray("ipInfo");//获取ipInfo的JSONArray对象
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String ip = item.getString("ip");//地址
			String port = item.getString("port");//端口
			// The list is cleared before each add, so it ends with only the last ipInfo entry.
			// Three entries give a one-element list holding the third, and an empty array gives an
			// empty list.
			indexPageParam.removeAll(indexPageParam);
			indexPageParam.add(new Main_IndexPage_Param_Entity(ip, port));
		}
		return indexPageParam;
	}
	
}
