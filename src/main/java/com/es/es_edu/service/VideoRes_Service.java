/*
 * Turns JSON text from the server into video entities for a video-resource screen.
 * getVideoResConditionList reads one object that holds three arrays: study stages, textbook
 * versions and videos. It packs the two filter option lists and the video rows into a single
 * VideoResources_Entity. getClsVidist reads a differently keyed "children" array into plain video
 * rows. Both methods are static, share no state, and pass any JSONException from a missing key or
 * bad text on to the caller.
 */
package com.es.es_edu.service;

import com.es.es_edu.entity.VideoRes_Entity;
import com.es.es_edu.entity.videoentity.VideoResCondition;
import com.es.es_edu.entity.videoentity.VideoResources_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRes_Service {

	 public VideoRes_Service(){
	    	
	 }
    
    /** 
     * @param jsonString 视频筛选条件集合
     * @return 
     * @throws Exception 
     */
    public static List<VideoResources_Entity> getVideoResConditionList(String jsonString) throws Exception { 
        // Parsing throws for text that is not a JSON object, so a top-level array is rejected
        // here.
        JSONObject jsonObj = new JSONObject(jsonString); 
        
        List<VideoResources_Entity> listVideosCondition=new ArrayList<VideoResources_Entity>();
        List<VideoRes_Entity> listVideos= new ArrayList<VideoRes_Entity>();    
        List<VideoResCondition> listClass=new ArrayList<VideoResCondition>();
        List<VideoResCondition> listAge=new ArrayList<VideoResCondition>();
        
        //学段
        JSONArray arraystudyAge = jsonObj.getJSONArray("studyAge");  
        // The placeholder with ID "0" and parent "0" is added before the server entries so it
        // always sits at index 0; with two stages in the JSON, listAge ends with three entries.
        listAge.add(new VideoResCondition("0","选择学段","0"));//选择学段默认值
        // One counter serves all three loops; each for statement resets it to zero, so no loop
        // depends on where the previous one stopped.
        int i;
        for (i = 0; i < arraystudyAge.length(); i++) {  
            // opt returns the element as an Object; an element that is not a JSON object makes
            // this cast throw ClassCastException instead of a JSONException.
            JSONObject item = (JSONObject) arraystudyAge.opt(i); 
            //学段ID
            String studyID=item.getString("StudyID");
            //学段名
            String studyAge=item.getString("StudyAge");
            //父节点ID
            String parentId=item.getString("ParentId");
            listAge.add(new VideoResCondition(studyID,studyAge,parentId));
        }        
        //教材版本
        JSONArray arrayeduVersion = jsonObj.getJSONArray("eduVersion");  
        // Same placeholder pattern as the stages: the textbook version list starts with a "0"
        // entry, then one entry per item, taken from its ID and Name.
        listClass.add(new VideoResCondition("0","教材版本","0"));//选择教材版本默认值
        for (i = 0; i < arrayeduVersion.length(); i++) {  
            JSONObject item = (JSONObject) arrayeduVersion.opt(i); 
            //版本ID
            String studyID=item.getString("ID");
            //版本名
            String studyAge=item.getString("Name");
            //父节点ID
            String parentId=item.getString("ParentId");
            listClass.add(new VideoResCondition(studyID,studyAge,parentId));
        }        
         //视频列表
        JSONArray arrayVideos = jsonObj.getJSONArray("videosList");  
        for (i = 0; i < arrayVideos.length(); i++) {  
            JSONObject item = arrayVideos.getJSONObject(i); 
            //视频ID
            String id = item.getString("id");           
            //视频名称
            String videoName=item.getString("videoName");
            //视频分类
            String videoType=item.getString("videoType");
            //视频添加时间
            String addDate=item.getString("addDate");
            //视频封面图片
            String coverImg=item.getString("coverImg");            
            //视频播放链接地址
            String linkUrl=item.getString("linkUrl");
            //播放次数
            String playTimes=item.getString("playTimes");
            //视频添加人
            String addUserName=item.getString("addUserName");
            // Every video starts with the final flag set to false, and each item must carry all
            // eight keys or getString throws and the whole parse fails.
            listVideos.add(new VideoRes_Entity(id,videoName,videoType,addDate,coverImg,linkUrl,playTimes,addUserName,false));
        }
        //添加值
        listVideosCondition.add(new VideoResources_Entity(listVideos,listClass,listAge));
        return listVideosCondition;

    }
    
    /** 
     * @param jsonString 视频列表
     * @return 
     * @throws Exception 
     */
    public static  List<VideoRes_Entity> getClsVidist(String jsonString) throws Exception { 
    	List<VideoRes_Entity> listVideos= new ArrayList<VideoRes_Entity>();  
        JSONObject jsonObj = new JSONObject(jsonString); 
        
            // This payload uses capitalized keys and maps VideoUpdate to the add date, ConvertPath
            // to the play link and UserName to the adder.
            JSONArray arrayVideos = jsonObj.getJSONArray("children");  
            for (int i = 0; i < arrayVideos.length(); i++) {  
                JSONObject item = arrayVideos.getJSONObject(i); 
                //视频ID
                String id = item.getString("ID");           
                //视频名称
                String videoName=item.getString("VideoName");
                //视频添加时间
                String addDate= item.getString("VideoUpdate");
                //视频封面图片
                String coverImg=item.getString("VideoCoverImg");            
                //视频播放链接地址
                String linkUrl=item.getString("ConvertPath");
                //播放次数
                String playTimes=item.getString("PlayTimes");
                //视频添加人
                String addUserName=item.getString("UserName");
                // These items carry no category, so the video type is passed as an empty string.
                listVideos.add(new VideoRes_Entity(id,videoName,"",addDate,coverImg,linkUrl,playTimes,addUserName,false));
            }
        return listVideos;

    }

}
