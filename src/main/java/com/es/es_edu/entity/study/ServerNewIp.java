/*
 * Pairs an ipUrl string with a userTarget string, using only the implicit default constructor and
 * plain accessors.
 */
package com.es.es_edu.entity.study;

public class ServerNewIp {

	private String ipUrl;
	private String userTarget;

	public String getIpUrl() {
		return ipUrl;
	}

	public String getUserTarget() {
		return userTarget;
	}

	public void setIpUrl(String ipUrl) {
		this.ipUrl = ipUrl;
	}

	public void setUserTarget(String userTarget) {
		this.userTarget = userTarget;
	}

}
