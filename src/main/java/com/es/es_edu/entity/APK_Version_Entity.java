/*
 * Holds one version check result: all three values are set once by the constructor and only read
 * through the getters.
 */
package com.es.es_edu.entity;

/**
 * APK版本更新信息
 */
public class APK_Version_Entity {

	private String version; // 版本号
	private String url; // APK下载地址
	private boolean flag; // 是否需要更新

	public APK_Version_Entity(String version, String url, boolean flag) {
		super();
		this.version = version;
		this.url = url;
		this.flag = flag;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public boolean isFlag() {
		return flag;
	}
}
