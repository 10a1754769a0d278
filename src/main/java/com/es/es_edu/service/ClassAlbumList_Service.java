/*
 * Parses class-album JSON responses into entities for album lists, album classifications, album
 * editing and photo grids. Each method reads one array from the response (children, albumInfo or
 * classifyInfo) and maps every element into a new entity in array order. Key casing differs by
 * response, for example id/title versus AlbumID/Title. Classification entries use only the
 * two-argument constructor. A missing array or field throws out of the method, so no partial list
 * is returned.
 */
package com.es.es_edu.service;

import android.util.Log;

import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.entity.SelectedImgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassAlbumList_Service {

	/*
	 * 获取班级相册的列表信息
	 */
	public static List<ClassAlbum_Entity> getClassAlbumList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<ClassAlbum_Entity> classAlbumList = new ArrayList<ClassAlbum_Entity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("id");
			String title = item.getString("title");
			String coverImgUrl = item.getString("imgUrl");
			// Logs each cover URL under the UpLoadTAG tag as it is parsed.
			Log.i("UpLoadTAG", coverImgUrl);
			String addDate = item.getString("addDate");
			String photoCount = item.getString("photoCount");

			ClassAlbum_Entity class_album = new ClassAlbum_Entity(id, title,
					addDate, coverImgUrl, photoCount);
			classAlbumList.add(class_album);

		}

		return classAlbumList;
	}

	public static List<ClassAlbum_Entity> getClassAlbumClassifyList(
			String jsonString) throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<ClassAlbum_Entity> classAlbumList = new ArrayList<ClassAlbum_Entity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("id");
			// The classification name fills the title slot, so classification and album entries
			// share one entity type.
			String title = item.getString("classifyName");


			ClassAlbum_Entity class_album = new ClassAlbum_Entity(id, title);
			classAlbumList.add(class_album);

		}

		return classAlbumList;
	}

	public static List<ClassAlbum_Entity> getEditAlbum(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<ClassAlbum_Entity> classAlbumList = new ArrayList<ClassAlbum_Entity>();

		// The edit response lists album details under albumInfo rather than children, with
		// capitalised keys.
		JSONArray array = jsonObj.getJSONArray("albumInfo");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("AlbumID");
			String title = item.getString("Title");
			String classifyID = item.getString("ClassifyID");
			String description = item.getString("Description");

			ClassAlbum_Entity class_album = new ClassAlbum_Entity(id, title,
					classifyID, description);
			classAlbumList.add(class_album);

		}

		return classAlbumList;
	}

	public static List<ClassAlbum_Entity> getAlbumClassifyList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<ClassAlbum_Entity> classAlbumList = new ArrayList<ClassAlbum_Entity>();

		// Same shape as getClassAlbumClassifyList, but read from a classifyInfo array with the
		// keys ID and ClassifyName.
		JSONArray array = jsonObj.getJSONArray("classifyInfo");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("ID");
			String title = item.getString("ClassifyName");

			ClassAlbum_Entity class_album = new ClassAlbum_Entity(id, title);
			classAlbumList.add(class_album);

		}

		return classAlbumList;
	}

	public static List<SelectedImgEntity> getPhotoUrlList(String jsonString)
			throws Exception {

		JSONObject jsonObj = new JSONObject(jsonString);
		List<SelectedImgEntity> dataList = new ArrayList<SelectedImgEntity>();

		JSONArray array = jsonObj.getJSONArray("children");

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);

			String id = item.getString("id");
			String url = item.getString("imgUrl");

			// Each photo entity starts with its flag set to false.
			SelectedImgEntity img = new SelectedImgEntity(id, url, false);
			dataList.add(img);

		}

		return dataList;
	}
}
