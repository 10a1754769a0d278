/*
 * Converts JSON text about question banks into TikuInfo and TkImg entities. Both list methods
 * produce TikuInfo rows of name, ID, collect count and access count. One reads a bare JSON array
 * and the other the "rows" array of a paged object. getTikuImg builds question and answer image
 * addresses by prefixing each path with a shared host string. Integer counts are turned into
 * strings, and all JSON errors propagate.
 */
package com.es.es_edu.service.tiku;

import com.es.es_edu.entity.tiku.TikuInfo;
import com.es.es_edu.entity.tiku.TkImg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TikuService {

	public TikuService() {

	}

	/**
	 * 题库最新列表-集合
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<TikuInfo> getTikuExamList1(String jsonString)
			throws Exception {

		List<TikuInfo> exam = new ArrayList<TikuInfo>();
		TikuInfo tikuInfo;
		// The input must be a top-level JSON array here, unlike the other two methods, which
		// expect an object.
		JSONArray array = new JSONArray(jsonString);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// 题库名
			String questionsName = item.getString("QuestionsName");
			// 题ID
			String questionsID = item.getString("QuestionsID");
			// 收藏次数
			String collectCount = item.getInt("CollectCount") + "";
			// 访问次数
			String accessCount = item.getInt("AccessCount") + "";
			tikuInfo = new TikuInfo(questionsName, questionsID, collectCount,
					accessCount);
			exam.add(tikuInfo);
		}
		return exam;

	}

	/**
	 * 题库搜索列表
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<TikuInfo> getTikuExamSearchList(String jsonString)
			throws Exception {

		List<TikuInfo> exam = new ArrayList<TikuInfo>();
		TikuInfo tikuInfo;

		JSONObject jsonObj = new JSONObject(jsonString);
		// 试题级
		JSONArray array = jsonObj.getJSONArray("rows");
		// 每页的记录数
		String rp = jsonObj.getInt("rp") + "";
		// 当前页 页号
		String page = jsonObj.getInt("page") + "";
		// 总记录数
		String row_count = jsonObj.getInt("row_count") + "";

		// 题库名
		String questionsName;
		// 题ID
		String questionsID;
		// 收藏次数
		String collectCount;
		// 访问次数
		String accessCount;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// 题库ID
			questionsID = item.getString("QuestionsID");
			// 题库名
			questionsName = item.getString("QuestionsName");
			// 访问次数
			accessCount = item.getInt("AccessCount") + "";
			// 收藏次数
			collectCount = item.getInt("CollectCount") + "";

			tikuInfo = new TikuInfo(questionsName, questionsID, collectCount,
					accessCount);
			exam.add(tikuInfo);
		}
		return exam;

	}

	/**
	 * 获取题库试题的信息
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<TkImg> getTikuImg(String jsonString) throws Exception {

		List<TkImg> exam = new ArrayList<TkImg>();

		TkImg tkImg;

		String tkIP;
		String qFile;
		String aFile;
		JSONObject jsonObj = new JSONObject(jsonString);
		JSONArray array = jsonObj.getJSONArray("children");
		// tkIP is joined to each path with no separator, so "A/" and "b.png" give "A/b.png" while
		// "A" and "b.png" give "Ab.png"; the server values must already fit together.
		tkIP = jsonObj.getString("tkIP");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// 答案与试题图片地址
			aFile = tkIP + item.getString("AFile");
			qFile = tkIP + item.getString("QFile");
			// The question image goes first and the answer second, the reverse of the order they
			// are built in above.
			tkImg = new TkImg(qFile, aFile);
			exam.add(tkImg);
		}

		return exam;

	}

}
