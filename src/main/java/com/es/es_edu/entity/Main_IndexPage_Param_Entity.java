/*
 * Pairs an address and a port, both kept as strings, so nothing is parsed or range-checked here.
 */
package com.es.es_edu.entity;

/**
 * 首页地址参数
 */
public class Main_IndexPage_Param_Entity {

	private String ip;
	private String port;

	public Main_IndexPage_Param_Entity(String ip, String port) {
		super();
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}
}
