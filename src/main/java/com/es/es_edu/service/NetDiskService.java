/*
 * Converts the "children" array of a disk file listing into NetDiskEntity objects, one per entry
 * in order, with every field kept as a string.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.NetDiskEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetDiskService {
	public static List<NetDiskEntity> getMyNetDiskList(String jsonString) throws Exception
	{
			JSONObject jsonObj = new JSONObject(jsonString);
			List<NetDiskEntity> dataList = new ArrayList<NetDiskEntity>();
			JSONArray array = jsonObj.getJSONArray("children");
			for(int i=0;i<array.length();i++)
			{
				JSONObject item = array.getJSONObject(i);
				 String id = item.getString("id");
				 String title = item.getString("title");
				 String  url= item.getString("url");
				 String fileSize = item.getString("fileSize");
				 String downLoads = item.getString("downLoads");
				 String views = item.getString("views");
				 String date = item.getString("addDate");
				 // The size, download and view counts stay as the server's text, and the trailing
				 // flag starts false for each file.
				 dataList.add(new NetDiskEntity(id, title, url, fileSize, downLoads, views, date,false));
			}
			
			return dataList;
	}
}
