/*
 * Parses suggestion responses into Main_MySuggest_Entity lists, one method for a list page and one
 * for a detail view; both read the top-level "children" array and share no state.
 */
package com.es.es_edu.service;

import android.util.Log;

import com.es.es_edu.entity.Main_MySuggest_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main_MySuggest_Service {
    /** 
     * 获取所有的我的建议 
     * @param json
     * @throws Exception 
     */
    public static List<Main_MySuggest_Entity> getJSONListMySuggest(String json,int totalPage, int pageCount, int startIndex) throws Exception{ 
          // Iteration begins at startIndex rather than 0, so earlier entries are skipped: with 25
          // children and startIndex 10 the list holds entries 10 through 24, 15 items, and a
          // startIndex at or past the array length yields an empty list.
          JSONObject jsonobj=new JSONObject(json);
          List<Main_MySuggest_Entity> mySuggest = new ArrayList<Main_MySuggest_Entity>();
          
          JSONArray array=jsonobj.getJSONArray("children");
          for(int i = startIndex; i < array.length(); i++){
  		    // opt returns the element without checking its type, and the cast requires each
  		    // element to be a JSON object.
  		    JSONObject jobj=(JSONObject)array.opt(i); 
  		    String id=jobj.getString("id");
  		    String title=jobj.getString("title").toString();
  		    // Writes each title to the Android log under the tag "AAAA" before the remaining
  		    // fields are read.
  		    Log.i("AAAA", title);
  		    String content=jobj.getString("content").toString();
  		    String userId=jobj.getString("userID");
  		    String userName=jobj.getString("userName");
  		    String addDate=jobj.getString("addDate");
  		    String addUserId=jobj.getString("addUser");
  		    String ip=jobj.getString("ip");
  		    String replayId=jobj.getString("replyID");
  		    String parentId=jobj.getString("parentID");
  		    String commentNum=jobj.getString("commentNum");
  		    String unreadCount=jobj.getString("unreadCount");
  		    // This overload takes commentNum, unreadCount and a trailing false; the detail method
  		    // below uses a different overload with addUserName instead.
  		    mySuggest.add(new Main_MySuggest_Entity(id, title,content, userId,userName, addDate,addUserId, ip, replayId, parentId,commentNum,unreadCount, false));
		  }
          return mySuggest;
      }
    
    public static List<Main_MySuggest_Entity> getJSONDetailMySuggest(String json) throws Exception{ 
        // Reads every child from index 0 and also requires "addUserName", but not "commentNum" or
        // "unreadCount".
        JSONObject jsonobj=new JSONObject(json);
        List<Main_MySuggest_Entity> mySuggest = new ArrayList<Main_MySuggest_Entity>();
        
        JSONArray array=jsonobj.getJSONArray("children");
        for(int i = 0; i < array.length(); i++){
		    JSONObject jobj=(JSONObject)array.opt(i); 
		    String id=jobj.getString("id");
		    String title=jobj.getString("title").toString();
		    String content=jobj.getString("content").toString();
		    String userId=jobj.getString("userID");
		    String userName=jobj.getString("userName");
		    String addDate=jobj.getString("addDate");
		    String addUserId=jobj.getString("addUser");
		    String addUserName=jobj.getString("addUserName");
		    String ip=jobj.getString("ip");
		    String replayId=jobj.getString("replyID");
		    String parentId=jobj.getString("parentID");
		    mySuggest.add(new Main_MySuggest_Entity(id, title, content, userId, userName, addDate, addUserId, addUserName, ip, replayId, parentId));
		}
        return mySuggest;
    }
    
}
