/*
 * Holds one service contact: phone, QQ details, a name and the areas it covers. It also carries an
 * isSelected flag and index used for selection and ordering. All fields are plain values set
 * through setters.
 */
package com.es.es_edu.entity;

import java.util.List;

/**
 * @describe 教务电话、QQ
 */
public class ServiceCenterEntity {

    /**选择状态**/
    private boolean isSelected;
    /**排序标识(选中状态)**/
    private int index;

    /**负责区域**/
    private List<String> mngArea;
    /**
     * Held apart from mngArea; nothing here keeps the two lists the same length or order.
     */
    private List<String> mngAreaCode;

    /**电话**/
    private String tel;
    /**QQ 号码**/
    private String qq;
    /**QQ 名称**/
    private String qtName;
    /**QQ 描述**/
    private String qtAnswer;
    /**名称**/
    private String serverName;

    public int getIndex() {
        return index;
    }

    public List<String> getMngArea() {
        return mngArea;
    }

    public List<String> getMngAreaCode() {
        return mngAreaCode;
    }

    public String getQq() {
        return qq;
    }

    public String getQtAnswer() {
        return qtAnswer;
    }

    public String getQtName() {
        return qtName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getTel() {
        return tel;
    }

    /**
     * Boolean accessor pair isSelected/setSelected for the isSelected field; it defaults to false.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMngArea(List<String> mngArea) {
        this.mngArea = mngArea;
    }

    public void setMngAreaCode(List<String> mngAreaCode) {
        this.mngAreaCode = mngAreaCode;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setQtAnswer(String qtAnswer) {
        this.qtAnswer = qtAnswer;
    }

    public void setQtName(String qtName) {
        this.qtName = qtName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
