/*
 * Keeps a login session cookie and three starting page addresses in shared static fields, each
 * empty at first.
 */
package com.es.es_edu.ui.session;

public class SaveSession {
	
	public static String cookiestr = "";//记录登录会话cookie
	
	public static String friendCircleUrl = "";//朋友圈起始webView页面
	
	public static String myCollectionUr = "";//我的收藏起始webView页面
	
	public static String addressBookUr = "";//通讯录起始webView页面
}
