/*
 * Describes one server choice: site id, display name, IP text, an ordinal index, province, city
 * and area codes, a customer target string and a selection flag. It is plain storage with no
 * validation of the IP or the codes. It does not implement Serializable, so Java serialization of
 * it throws NotSerializableException.
 */
package com.es.es_edu.entity.study;

/**
 * 服务器实体类
 */
public class ServerIpEntity {

    private String siteId;
	private String name; //名称
    private String ip; //IP地址
    /**
     * index is an int, so it reads 0 when never set.
     */
    private int index; //序号
    private String provinceCode; //省名
    private String cityCode; //市名
    private String areaCode; //区县
    private String userTarget; //客户号
    private boolean isSelected; //是否选中
    
    
	public ServerIpEntity() {}


	public String getAreaCode() {
		return areaCode;
	}


	public String getCityCode() {
		return cityCode;
	}


	public int getIndex() {
		return index;
	}


	public String getIp() {
		return ip;
	}


	public String getName() {
		return name;
	}


	public String getProvinceCode() {
		return provinceCode;
	}


	public String getSiteId() {
		return siteId;
	}


	public String getUserTarget() {
		return userTarget;
	}


	public boolean isSelected() {
		return isSelected;
	}


	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}


	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}


	public void setIndex(int index) {
		this.index = index;
	}


	public void setIp(String ip) {
		this.ip = ip;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}


	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}


	public void setUserTarget(String userTarget) {
		this.userTarget = userTarget;
	}


	/**
	 * Sets all nine fields in one call, in field declaration order. name and ip are adjacent
	 * Strings, as are the three region codes, so swapping them compiles unnoticed.
	 */
	public ServerIpEntity(String siteId, String name, String ip, int index,
			String provinceCode, String cityCode, String areaCode,
			String userTarget, boolean isSelected) {
		super();
		this.siteId = siteId;
		this.name = name;
		this.ip = ip;
		this.index = index;
		this.provinceCode = provinceCode;
		this.cityCode = cityCode;
		this.areaCode = areaCode;
		this.userTarget = userTarget;
		this.isSelected = isSelected;
	}

}
