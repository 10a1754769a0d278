package com.es.es_edu.tools;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Tools {

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
