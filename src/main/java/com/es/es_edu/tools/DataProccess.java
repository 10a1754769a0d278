/*
 * Builds timestamp strings for IDs and for display, using the default locale and printing the
 * current Date to standard output on each call.
 */
package com.es.es_edu.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DataProccess {
	/**
	 * 产生随机数（0-9999）
	 */
	private static String random4num(){
		Random rm = new Random();
        // nextInt(10000) gives 0 to 9999 with no zero padding, so 7 becomes "7".
        return rm.nextInt(10000) + "";
	}

	/**
	 *生成ID
	 *yyyyMMddHHmmssSSS
	 */
	public String createID(){
		Date nowTime = new Date(); 
		System.out.println(nowTime); 
		// "SSS" appends the milliseconds after the seconds.
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmssSSS",Locale.getDefault()); 
		return time.format(nowTime).toString(); 
	}
	
	/**
	 *生成ID
	 *yyyyMMddHHmmssSSS + 随机数
	 */
	public static String createNewID(){
		Date nowTime = new Date(); 
		System.out.println(nowTime); 
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmssSSS",Locale.getDefault()); 
		// The 17-digit timestamp plus one to four random digits gives an ID of 18 to 21
		// characters.
		return time.format(nowTime).toString() + random4num(); 
	}

	/**
	 *生成当前时间
	 *yyyy-MM-dd HH:mm:ss
	 */
	public static String  CreateTimeNow(){
		Date nowTime = new Date(); 
		System.out.println(nowTime); 
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		return time.format(nowTime).toString(); 
	}

}
