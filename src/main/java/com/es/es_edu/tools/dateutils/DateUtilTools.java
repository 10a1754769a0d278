/*
 * Converts between time representations for display. It covers the current clock fields, a
 * relative "time ago" label for a timestamp string, and millisecond or second counts to padded
 * clock text and back. It also extracts the year or the month-day part of a date string. The field
 * getters share one static Calendar, while every other method builds its own formatter or parses
 * its argument directly.
 */
package com.es.es_edu.tools.dateutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtilTools {
	/**
	 * Created once when the class is initialized and never refreshed, so every getter below
	 * reports that same instant.
	 */
	private static Calendar cal = Calendar.getInstance();
	
	/**
	 * 获取当前年份
	 */
	public static int getYear(){
		return cal.get(Calendar.YEAR);
	}
	
	/**
	 * 获取月份
	 */
	public static int getMonth(){
		return cal.get(Calendar.MONTH)+1;
	}
	
	/**
	 * 获取天
	 */
	public static int getDay(){
		return cal.get(Calendar.DATE);
	}
	
	/**
	 * 获取小时
	 */
	public static int getHours(){
		// Calendar.HOUR is the 12-hour field, so this returns 0 to 11.
		return cal.get(Calendar.HOUR);
	}
	
	/**
	 * 获取分钟
	 */
	public static int getMinites(){
		return cal.get(Calendar.MINUTE);
	}
	
	/**
	 * 获取秒数
	 */
	public static int getSeconds(){
		return cal.get(Calendar.SECOND);
	}
	
	/**
	 * 串处理
	 * @param time
	 * @return
	 */
	public static String GetFormatTime(String time) {

		String m_time = time;
		// Colons, full-width colons, spaces, slashes, backslashes and dots all become dashes, so
		// one split yields year, month, day, hour, minute and second.
		if (time.indexOf(":") != -1) {
			time = time.replace(":", "-");
		}
		if (time.indexOf(" ") != -1) {
			time = time.replace(" ", "-");
		}
		if (time.indexOf("/") != -1) {
			time = time.replace("/", "-");
		}
		if (time.indexOf("：") != -1) {
			time = time.replace("：", "-");
		}
		if (time.indexOf("\\") != -1) {
			time = time.replace("\\", "-");
		}
		if (time.indexOf(".") != -1) {
			time = time.replace(".", "-");
		}
		String[] mtime = time.split("-");

		// Fewer than six fields, or a time later than now, returns the input unchanged; fields
		// after the sixth are ignored, and a non-numeric field among the first six throws
		// NumberFormatException.
		if (mtime.length >= 6) {
			int m_year = Integer.parseInt(mtime[0]);
			int m_month = Integer.parseInt(mtime[1]);
			int m_day = Integer.parseInt(mtime[2]);
			int m_hours = Integer.parseInt(mtime[3]);
			int m_minites = Integer.parseInt(mtime[4]);
			int m_seconds = Integer.parseInt(mtime[5]);

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String time_now = df.format(new Date());// new Date()为获取当前系统时间
			int c_year = Integer.parseInt(time_now.substring(0, 4));
			int c_month = Integer.parseInt(time_now.substring(4, 6));
			int c_day = Integer.parseInt(time_now.substring(6, 8));
			int c_hours = Integer.parseInt(time_now.substring(8, 10));
			int c_minites = Integer.parseInt(time_now.substring(10, 12));
			int c_seconds = Integer.parseInt(time_now.substring(12, 14));

			int years = c_year - m_year;
			int months = c_month - m_month;
			int days = c_day - m_day;
			int hours = c_hours - m_hours;
			int minites = c_minites - m_minites;
			int seconds = c_seconds - m_seconds;
			String con_month = "" + mtime[1];
			String con_day = "" + mtime[2];

			if (mtime[1].length() < 2) {
				con_month = "0" + mtime[1];
			}
			if (mtime[2].length() < 2) {
				con_day = "0" + mtime[2];
			}
			// Month and day are padded to two digits before the concatenation is compared
			// numerically with the yyyyMMddHHmmss string of now.
			String my_time = m_year + "" + con_month + "" + con_day + ""
					+ m_hours + "" + m_minites + "" + m_seconds;
			if (Long.parseLong(time_now) - Long.parseLong(my_time) >= 0) {
				// Each unit is a plain field difference, and the first positive one decides the
				// label: with the given time at minute 58 of one hour and now at minute 2 of the
				// next, hours gives 1 and the result is "1小时之前".
				if (years > 0) {
					m_time = years + "年之前";
				} else if (months > 0) {
					m_time = months + "个月之前";
				} else if (days > 0) {
					m_time = days + "天之前";
				} else if (hours > 0) {
					m_time = hours + "小时之前";
				} else if (minites > 0) {
					m_time = minites + "分钟之前";
				} else if (seconds > 0) {
					m_time = "刚刚";
				} else {
					m_time = "";
				}
			}
		}

		return m_time;
	}
	
	/**
	 * 获取时间
	 * @param mTime  毫秒数
	 * @return
	 */
	public static String LongTimeToHMS(long mTime){
		// The cast binds before the division, so mTime is narrowed to int first; 3725000 ms gives
		// 3725 s, which is 1 hour with remainder 125, giving 2 minutes, 5 seconds and "01:02:05".
		int time = (int)mTime/1000;
		int hours = time / 3600;
		int yushu = time % 3600;
		int minites = yushu / 60;
		int seconds = yushu % 60;
		
		String sHours = "" + hours;
		// Padding only lifts a single digit to two, so 100 or more hours print in full.
		if(sHours.length() == 1){
			sHours = "0"+sHours;
		}
		String sMinites = "" + minites;
		if(sMinites.length() == 1){
			sMinites = "0"+sMinites;
		}
		String sSeconds = "" + seconds;
		if(sSeconds.length() == 1){
			sSeconds = "0" + sSeconds;
		}
		
		return sHours+":"+sMinites + ":" + sSeconds;
	}
	
	/***
	 * 
	*@param timeCount 秒数
	*@return 返回String类型的数据00:00
	*/
	 public static String TimeCountToString(int timeCount){
			String timeFormat = null;
			// 7 gives "00:07" and 125 gives "02:05"; there is no hour field, so 3600 gives
			// "60:00".
			if(timeCount<60){
				if(timeCount<10){
					timeFormat = "00:"+"0"+timeCount;
				}else{
					timeFormat = "00:"+timeCount;
				}
			}else{
				int minutes = timeCount / 60;
				int seconds = timeCount - minutes * 60;
				String tempMinutes = "";
				String tempSeconds = "";
				
				if(minutes < 10){
					tempMinutes = "0"+minutes;
				}else{
					tempMinutes = minutes+"";
				}
				if(seconds < 10){
					tempSeconds = "0"+ seconds;
				}else{
					tempSeconds =  seconds + "";
				}
				timeFormat = tempMinutes+":"+tempSeconds;
			}
			return timeFormat;
		}
		/***
		 * 
		*@param time 为String的时间
		 * 00:00或00:00:00
		*@return 返回long类型的总秒数
		 */
		public static long DateTimeToSeconds(String time) {
			long total = 0;
			// Three parts are read as h:m:s and two as m:s, so "01:02:03" totals 3723 and "02:05"
			// totals 125; any other part count, or no colon at all, returns 0.
			if(time.indexOf(":") != -1){
				long hours = 0;
				long minites = 0;
				long seconds = 0;
				String[] mTime = time.split(":");
				if(mTime.length == 3){
					hours = Long.parseLong(mTime[0]) * 3600;
					minites = Long.parseLong(mTime[1]) * 60;
					seconds = Long.parseLong(mTime[2]);
				}else if(mTime.length == 2){
					minites = Long.parseLong(mTime[0]) * 60;
					seconds = Long.parseLong(mTime[1]);
				}
				total = hours + minites + seconds;
				System.out.println("total seconds:"+ total);
			}
			return total;
		}
		
		/**
		 * 返回当前时间
		 */
		public static String getTimeNow(){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			return df.format(new Date());
		}
		
		public static String getYear(String date){
			 String year = date;
			 // Input that is null, empty, four characters or shorter, or has no separator after
			 // its first character is returned unchanged.
			 if(date != null && !"".equals(date) && date.length() > 4){
				 if(date.indexOf("/")>0 || date.indexOf("-")>0){
					 if(date.indexOf(" ")>0){
							// Cuts at the first space but keeps the space, so "year/month/day
							// hh:mm" leaves "year/month/day ", and the year is the text before the
							// first separator.
							date = date.substring(0, date.indexOf(" ")+1);
						} 
					 if (date.indexOf("/") > 0) {  
						  //年/月/日   
						  String[] d = date.split("/");   
						  year = d[0].toString().trim();   
						 }else if(date.indexOf("-") > 0){   
						 //年-月-日   
						  String[] d = date.split("-"); 
						  year = d[0].toString().trim(); 
						  
						 }  
				 }
			 }
			 return year;
		}
		
		
		public static String getDate(String date){
			 String monthDay = date;
			 if(date != null && !"".equals(date) && date.length() > 4){
				 if(date.indexOf("/")>0 || date.indexOf("-")>0){
					 if(date.indexOf(" ")>0){
							date = date.substring(0, date.indexOf(" ")+1);
						} 
					 if (date.indexOf("/") > 0) {  
						  //年/月/日   
						  String[] d = date.split("/");   
						  // Removes the year followed by its separator wherever it appears,
						  // leaving "month/day " with the trailing space kept from the earlier
						  // cut.
						  monthDay = date.replace(d[0].toString().trim()+"/", "");   
						 }else if(date.indexOf("-") > 0){   
						 //年-月-日   
						  String[] d = date.split("-"); 
						  monthDay = date.replace(d[0].toString().trim()+"-", "");
						  
						 }  
				 }
			 }
			 return monthDay;
		}
		
}
