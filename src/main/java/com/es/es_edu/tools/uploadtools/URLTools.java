package com.es.es_edu.tools.uploadtools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLTools {
	public static String enCodeURL(String url) {
		String enCodString = "";
		try {
			enCodString = URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enCodString;

	}

	public static String deCodeURL(String url) {
		String decodeString = "";
		try {
			decodeString = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decodeString;

	}

	public static String CreateNewName(String fileName) {
		if (fileName.lastIndexOf(".") != -1) {
			fileName = fileName.substring(fileName.lastIndexOf("."));
		} else if (fileName.lastIndexOf("/") != -1) {
			fileName = fileName.substring(fileName.lastIndexOf("/"));
		}

		Date nowTime = new Date();
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Random rm = new Random();
		String tempNo = "" + rm.nextInt(1000000);
		return time.format(nowTime).toString() + tempNo + fileName;
	}

	public static String encodeURL(String url, String charset)
			throws UnsupportedEncodingException {

		// only characters outside Latin-1 are encoded
		String unZhPattern = "[^\u0000-\u00FF]";
		Pattern p = Pattern.compile(unZhPattern);

		Matcher m = p.matcher(url);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(b, URLEncoder.encode(m.group(0), charset));
		}
		m.appendTail(b);
		return b.toString();
	}

}
