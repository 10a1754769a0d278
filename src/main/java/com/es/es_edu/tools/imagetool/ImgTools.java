/*
 * Prefixes each space-separated src= value in an HTML-like string with a base path.
 */
package com.es.es_edu.tools.imagetool;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片工具类
 *
 */
public class ImgTools {
	/**
	 * 返回完整图片路径
	 */
	public static String returnFullImgURL(String str,String FullPath) {
		String newStr = str;		
		List<String> list = new ArrayList<String>();
		// 判断内容是否含有空格
		if (str.indexOf(" ") != -1) {
			// 按空格拆分
			String arry[] = str.split(" ");
			// Text with no space is returned unchanged. For example, src="a.png"> becomes
			// src="<FullPath>a.png">, while unquoted src= values stay as they are.
			for (int i = 0; i < arry.length; i++) {
				// 判断网址是否包含src=
				if (arry[i].indexOf("src=") != -1) {
					list.add(arry[i]);
				}
			}
			for (int i = 0; i < list.size(); i++) {
				// replace rewrites every occurrence, so a repeated token no longer matches here
				// and is not prefixed twice.
				if (newStr.indexOf(list.get(i).toString()) != -1) {
					String replaceStr = list.get(i);
					if (list.get(i).startsWith("src=\"")) {
						replaceStr = list.get(i).replace("src=\"",
								"src=\"" + FullPath);
					} else if (list.get(i).startsWith("src='")) {
						replaceStr = list.get(i).replace("src='",
								"src='" + FullPath);
					}
					newStr = newStr.replace(list.get(i).toString(), replaceStr);
				}
			}
		}
		return newStr;

	}
	
}
