/*
 * Bundles one video listing response: the list of videos plus the two sets of filter choices a
 * screen can offer beside it, one by category and one by suitable age. The constructor fills all
 * three lists at once and each setter replaces a list whole. Lists are kept as passed, with no
 * copy or null check, so a null argument comes back as null from its getter.
 */
package com.es.es_edu.entity.videoentity;

import com.es.es_edu.entity.VideoRes_Entity;

import java.util.List;

public class VideoResources_Entity {

    private List<VideoRes_Entity> listVideos;   //视频列表
    private List<VideoResCondition> listClass;  //精彩分类的筛选条件
    private List<VideoResCondition> listAge;    //适读年龄的筛选条件

    public VideoResources_Entity(List<VideoRes_Entity> listVideos, List<VideoResCondition> listClass, List<VideoResCondition> listAge) {
        this.listVideos = listVideos;
        this.listClass = listClass;
        this.listAge = listAge;
    }

    public List<VideoRes_Entity> getListVideos() {
        return listVideos;
    }

    public void setListVideos(List<VideoRes_Entity> listVideos) {
        this.listVideos = listVideos;
    }

    public List<VideoResCondition> getListClass() {
        return listClass;
    }

    public void setListClass(List<VideoResCondition> listClass) {
        this.listClass = listClass;
    }

    public List<VideoResCondition> getListAge() {
        return listAge;
    }

    public void setListAge(List<VideoResCondition> listAge) {
        this.listAge = listAge;
    }
}
