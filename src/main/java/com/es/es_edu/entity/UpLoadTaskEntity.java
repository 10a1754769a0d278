/*
 * Immutable pair of a local file path and a server address, both set once by the constructor and
 * only read back.
 */
package com.es.es_edu.entity;

/**
 * 一个上传任务：本地文件与服务器地址
 */
public class UpLoadTaskEntity {

	private String localPath;
	private String serverUrl;

	public UpLoadTaskEntity(String localPath, String serverUrl) {
		super();
		this.localPath = localPath;
		this.serverUrl = serverUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getServerUrl() {
		return serverUrl;
	}
}
