package com.es.es_edu.tools.checktelnumber;

import java.util.regex.Pattern;

/**
 * 号码、邮箱等输入格式的检查
 */
public class CheckTelNumber {

	/**
	 * 是否全为数字（至少一位）
	 */
	public static boolean isNumeric(String str) {
		return Pattern.matches("[0-9]+", str);
	}

	/**
	 * 是否为手机号码：1 开头的 11 位数字
	 */
	public static boolean isMobileNum(String mobiles) {
		return Pattern.matches("^1[3-9][0-9]{9}$", mobiles);
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String email) {
		return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
	}

	/**
	 * 是否只含字母、数字和下划线
	 */
	public static boolean isRightChar(String str) {
		return Pattern.matches("^[A-Za-z0-9_]+$", str);
	}
}
