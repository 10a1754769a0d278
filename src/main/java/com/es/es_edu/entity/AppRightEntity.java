/*
 * Holds one module or menu access record as plain fields with getters and setters. The two
 * field-filling constructors fill different subsets, time window or hit counts, and leave the
 * other fields null (index 0).
 */
package com.es.es_edu.entity;

public class AppRightEntity {
    //菜单编码
    private String code;
    //模块标签
    private String tags;
    //序号
    private int index;
    /**
     * Record identifier; it is the first argument of both field-filling constructors.
     */
    private String id;
    //标记
    private String flags;
    //是否可用
    private String status;
    //命中次数
    private String hitCount;
    //开始时间
    private String startTime;
    //结束时间
    private String endTime;
    //可用命中次数
    private String canHitCount;

    /**
     * Leaves every String null and index 0; the setters fill it later.
     */
    public AppRightEntity(){
        super();
    }


    public String getCanHitCount() {
        return canHitCount;
    }

    public String getCode() {
        return code;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFlags() {
        return flags;
    }

    public String getHitCount() {
        return hitCount;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public void setCanHitCount(String canHitCount) {
        this.canHitCount = canHitCount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public void setHitCount(String hitCount) {
        this.hitCount = hitCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Fills the time-window form: id, startTime, endTime, tags, code, flags and status. hitCount,
     * canHitCount and index stay unset.
     */
    public AppRightEntity(String id, String startTime, String endTime, String tags, String code, String flags, String status){
        super();
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tags = tags;
        this.code = code;
        this.flags = flags;
        this.status = status;
    }
    /**
     * Fills the counting form. Here the second and third arguments are hitCount and canHitCount,
     * not times, and index comes last. startTime and endTime stay null.
     */
    public AppRightEntity(String id, String hitCount, String canHitCount, String tags, String code, String flags, String status,int index){
        super();
        this.id = id;
        this.hitCount = hitCount;
        this.canHitCount = canHitCount;
        this.tags = tags;
        this.code = code;
        this.flags = flags;
        this.status = status;
        this.index = index;
    }

}
