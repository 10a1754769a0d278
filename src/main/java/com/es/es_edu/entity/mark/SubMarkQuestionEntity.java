/*
 * Represents one sub-question's score together with the mark geometry tied to it. It holds the
 * mark range, interval and count strings, the current score, one rectangle given by ul_x, ul_y,
 * br_x and br_y with pre_posList, and a second set prefixed app_ with its own rectangle, a point
 * app_x, app_y and app_posList, plus a flag for a changed score. Objects come from the full
 * constructor, from the two-value constructor that keeps only subid and currentscore, or from a
 * Parcel.
 */
package com.es.es_edu.entity.mark;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

/**
 * 小题分实体, 同时具备了标记信息实体对象
 *
 */
public class SubMarkQuestionEntity implements Serializable {

    private static final long serialVersionUID = 5994844742005392053L;
    private String            subid;
    private String            subname;
    /**
     * minmark and maxmark are stored without any check that minmark is at most maxmark or that
     * currentscore lies between them.
     */
    private float             minmark;
    private float             maxmark;
    /**
     * Interval and counts stay strings, unlike the float range, so they need parsing before any
     * arithmetic.
     */
    private String            minterval;
    private String            mintcount;
    private String            maxtcount;

    private float             currentscore;

    /**
     * Corner coordinates are plain ints with no ordering check; nothing here keeps ul_x below br_x
     * or ul_y below br_y.
     */
    private int               ul_x;
    private int               ul_y;
    private int               br_x;
    private int               br_y;

    /**
     * Stored as passed, so a caller's later changes to the list show up here.
     */
    private List<PositionEntity> pre_posList;
    // 标记关键参数
    private int               app_ul_x;
    private int               app_ul_y;
    private int               app_br_x;
    private int               app_br_y;
    private int               app_x;
    private int               app_y;
    private List<PositionEntity> app_posList;
    /**
     * Starts false in the two-value constructor; the Parcel constructor sets it from a byte.
     */
    private boolean           isModifyScore;

    /**
     * Twenty-one arguments are assigned one to one in declaration order; a swapped pair of
     * same-typed ints, such as ul_x and ul_y, still compiles, so argument order must match this
     * list exactly.
     */
    public SubMarkQuestionEntity(String subid, String subname, float minmark,
                                 float maxmark, String minterval, String mintcount, String maxtcount,
                                 float currentscore, int ul_x, int ul_y, int br_x, int br_y,
                                 List<PositionEntity> pre_posList, int app_ul_x, int app_ul_y,
                                 int app_br_x, int app_br_y, int app_x, int app_y,
                                 List<PositionEntity> app_posList, boolean isModifyScore) {
        super();
        this.subid = subid;
        this.subname = subname;
        this.minmark = minmark;
        this.maxmark = maxmark;
        this.minterval = minterval;
        this.mintcount = mintcount;
        this.maxtcount = maxtcount;
        this.currentscore = currentscore;
        this.ul_x = ul_x;
        this.ul_y = ul_y;
        this.br_x = br_x;
        this.br_y = br_y;
        this.pre_posList = pre_posList;
        this.app_ul_x = app_ul_x;
        this.app_ul_y = app_ul_y;
        this.app_br_x = app_br_x;
        this.app_br_y = app_br_y;
        this.app_x = app_x;
        this.app_y = app_y;
        this.app_posList = app_posList;
        this.isModifyScore = isModifyScore;
    }

    // 从 Parcel 读取字段，位置列表不包含在内
    protected SubMarkQuestionEntity(Parcel in) {
        // Reads follow a fixed order: two strings, two floats, three strings, one float, ten ints
        // and a byte. The writer must use the same order and types, or every later field receives
        // shifted data.
        subid = in.readString();
        subname = in.readString();
        minmark = in.readFloat();
        maxmark = in.readFloat();
        minterval = in.readString();
        mintcount = in.readString();
        maxtcount = in.readString();
        currentscore = in.readFloat();
        ul_x = in.readInt();
        ul_y = in.readInt();
        br_x = in.readInt();
        br_y = in.readInt();
        app_ul_x = in.readInt();
        app_ul_y = in.readInt();
        app_br_x = in.readInt();
        app_br_y = in.readInt();
        app_x = in.readInt();
        app_y = in.readInt();
        // Any non-zero byte becomes true; for example, 1 gives true and 0 gives false.
        isModifyScore = in.readByte() != 0;
    }

    /**
     * Keeps only subid and currentscore; the range becomes 0 to 0, all coordinates 0, strings and
     * lists null, and isModifyScore false.
     */
    public SubMarkQuestionEntity(String subid, float currentscore) {
        this.subid = subid;
        this.currentscore = currentscore;
    }

    public int getApp_br_x() {
        return app_br_x;
    }

    public int getApp_br_y() {
        return app_br_y;
    }

    public List<PositionEntity> getApp_posList() {
        return app_posList;
    }

    public int getApp_ul_x() {
        return app_ul_x;
    }

    public int getApp_ul_y() {
        return app_ul_y;
    }

    public int getApp_x() {
        return app_x;
    }

    public int getApp_y() {
        return app_y;
    }

    public int getBr_x() {
        return br_x;
    }

    public int getBr_y() {
        return br_y;
    }

    /**
     * Returns the float score as stored; for example, a score built as 2.5f comes back as 2.5f,
     * with no rounding to the interval here.
     */
    public float getCurrentscore() {
        return currentscore;
    }

    public float getMaxmark() {
        return maxmark;
    }

    public String getMaxtcount() {
        return maxtcount;
    }

    public float getMinmark() {
        return minmark;
    }

    public String getMintcount() {
        return mintcount;
    }

    public String getMinterval() {
        return minterval;
    }

    public List<PositionEntity> getPre_posList() {
        return pre_posList;
    }

    public String getSubid() {
        return subid;
    }

    public String getSubname() {
        return subname;
    }

    public int getUl_x() {
        return ul_x;
    }

    public int getUl_y() {
        return ul_y;
    }

    public boolean isModifyScore() {
        return isModifyScore;
    }

    public void setApp_br_x(int app_br_x) {
        this.app_br_x = app_br_x;
    }

    public void setApp_br_y(int app_br_y) {
        this.app_br_y = app_br_y;
    }

    public void setApp_posList(List<PositionEntity> app_posList) {
        this.app_posList = app_posList;
    }

    public void setApp_ul_x(int app_ul_x) {
        this.app_ul_x = app_ul_x;
    }

    public void setApp_ul_y(int app_ul_y) {
        this.app_ul_y = app_ul_y;
    }

    public void setApp_x(int app_x) {
        this.app_x = app_x;
    }

    public void setApp_y(int app_y) {
        this.app_y = app_y;
    }

    public void setBr_x(int br_x) {
        this.br_x = br_x;
    }

    public void setBr_y(int br_y) {
        this.br_y = br_y;
    }

    public void setCurrentscore(float currentscore) {
        this.currentscore = currentscore;
    }

    public void setMaxmark(float maxmark) {
        this.maxmark = maxmark;
    }

    public void setMaxtcount(String maxtcount) {
        this.maxtcount = maxtcount;
    }

    public void setMinmark(float minmark) {
        this.minmark = minmark;
    }

    public void setMintcount(String mintcount) {
        this.mintcount = mintcount;
    }

    public void setMinterval(String minterval) {
        this.minterval = minterval;
    }

    public void setModifyScore(boolean isModifyScore) {
        this.isModifyScore = isModifyScore;
    }

    public void setPre_posList(List<PositionEntity> pre_posList) {
        this.pre_posList = pre_posList;
    }

    public void setSubid(String subid) {
        this.subid = subid;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public void setUl_x(int ul_x) {
        this.ul_x = ul_x;
    }

    public void setUl_y(int ul_y) {
        this.ul_y = ul_y;
    }

}
