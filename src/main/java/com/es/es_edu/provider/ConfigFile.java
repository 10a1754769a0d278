/*
 * Keeps per-page function counts and times in the FNC_DATA SharedPreferences file, which both
 * static methods share. ListenFnc takes the server's list of entries and writes the count and time
 * for pages "1" to "5" into the one_ to five_ keys. isNeedUpdate reads one page's stored pair
 * back, compares it with values the caller supplies, and reports the stored pair plus a
 * "true"/"false" flag. Times are normalized by turning "/" into "-" both when stored and when
 * compared, so both spellings match. The remaining keys are declared here for other callers.
 */
package com.es.es_edu.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.es.es_edu.entity.HomeMsg_Entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigFile {
	/**
	 * FNC_DATA names the preferences file that ListenFnc writes and isNeedUpdate reads.
	 */
	public static final String HOME_DATA = "home_data";
	public static final String FNC_DATA = "fnc_info";
	
	public static final String Current_Friend_Msg_Time="Current_Friend_Msg_Time";
	
	public static final String IS_OPEN_PAY = "is_open_pay";
	public static final String LAST_NOTIFY_DAY = "last_notify_day";
	public static final int  NOTIFY_DAY_OF_HOUR = 14;
	
	public static final String EXPIRING_DATE = "expiring_date";
	public static final String PAY_STATUS = "pay_status";
	public static final String USE_STATUS = "use_status";		
	
	
	/**
	 * The one_ to five_ keys map page index "1" to "5" onto a stored count and time.
	 */
	public static final String one_count = "one_count";
	public static final String two_count = "two_count";
	public static final String three_count = "three_count";
	public static final String four_count = "four_count";
	public static final String five_count = "five_count";
	
	public static final String one_time = "one_time";
	public static final String two_time = "two_time";
	public static final String three_time = "three_time";
	public static final String four_time = "four_time";
	public static final String five_time = "five_time";
	
	/**
	 * The *_time key strings are identical to the FuctionInfo *_TIME constants, for example
	 * "school_notice_time", so either constant addresses the same preference.
	 */
	public static final String class_notice_count = "class_notice_count";
	public static final String class_notice_time = "class_notice_time";
	public static final String class_notice_title = "class_notice_title";
	
	public static final String school_news_count = "school_news_count";
	public static final String school_news_time = "school_news_time";
	public static final String school_news_title = "school_news_title";
	
	public static final String school_notice_count = "school_notice_count";
	public static final String school_notice_time = "school_notice_time";
	public static final String school_notice_title = "school_notice_title";
	
	public static final String bulletin_count = "bulletin_count";
	public static final String bulletin_time = "bulletin_time";
	public static final String bulletin_title = "bulletin_title";
	
	public static final String question_count = "question_count";
	public static final String question_time = "question_time";
	public static final String question_title = "question_title";


	public static final String leave_msg_count = "leave_msg_count";
	public static final String leave_msg_time = "leave_msg_time";
	public static final String leave_msg_title = "leave_msg_title";

    public static final String suggest_count = "suggest_count";
	public static final String suggest_time = "suggest_time";
	public static final String suggest_title = "suggest_title";

	public static final String access_count = "access_count";
	public static final String access_time = "access_time";
	public static final String access_title = "access_title";
	
	public static final String home_work_count = "home_work_count";
	public static final String home_work_time = "home_work_time";
	public static final String home_work_title = "home_work_title";	
	
	/**
	 * 检查服务器推送的功能推送参数是否发生改变，用来更新本地保存的功能数据
	 */
    public static void ListenFnc(Context mContext, List<HomeMsg_Entity> msg) {
    	
    	// A null context or list, or an empty list, returns without touching stored data.
    	if(mContext == null || msg == null || msg.size() <= 0 ){
			return;
		}
		
    	// All five stored pairs are read once before the loop, so every entry is compared against
    	// the values held before this call. If two entries share page "1", both are compared with
    	// the old value and the later put wins.
    	SharedPreferences sp = mContext.getSharedPreferences(FNC_DATA, Context.MODE_PRIVATE);
    	String page1count = sp.getString(one_count, "").trim();
    	String page2count = sp.getString(two_count, "").trim();
    	String page3count = sp.getString(three_count, "").trim();
    	String page4count = sp.getString(four_count, "").trim();
    	String page5count = sp.getString(five_count, "").trim();
    	
    	String page1Time = sp.getString(one_time, "").trim();
    	String page2Time = sp.getString(two_time, "").trim();
    	String page3Time = sp.getString(three_time, "").trim();
    	String page4Time = sp.getString(four_time, "").trim();
    	String page5Time = sp.getString(five_time, "").trim();
    	
    	 //格式化一下去除不用的字符，以便保证所有数据格式一致
    	page1Time = page1Time.replace("/", "-");
    	page2Time = page2Time.replace("/", "-");
    	page3Time = page3Time.replace("/", "-");
    	page4Time = page4Time.replace("/", "-");
    	page5Time = page5Time.replace("/", "-");
    	
    	// One editor collects every change, and the single apply at the end writes them together.
    	SharedPreferences.Editor editor = sp.edit();
    	
		for (int i = 0; i < msg.size(); i++) {

			// Each entry must return non-null page index, count and time, because trim is called
			// on them directly.
			String pageIndex = msg.get(i).getPageIndex().trim();

			String count = msg.get(i).getFncCount().trim();
			String time = msg.get(i).getNewUpTime().trim();
			
			// With the slashes replaced, a time sent with "/" compares equal to the same time
			// stored with "-", which avoids needless rewrites.
			time = time.replace("/", "-");

			// Page indexes other than "1" to "5" are skipped. Within a page, a value is only put
			// when it differs from the stored one.
			if (pageIndex.equals("1")) {
				if(!page1count.equals(count)){
					editor.putString(one_count, count);
				}
				if(!page1Time.equals(time)){
					editor.putString(one_time, time);
				}
			} else if (pageIndex.equals("2")) {
				if(!page2count.equals(count)){
					editor.putString(two_count, count);
				}
				if(!page2Time.equals(time)){
					editor.putString(two_time, time);
				}
			} else if (pageIndex.equals("3")) {
				if(!page3count.equals(count)){
					editor.putString(three_count, count);
				}
				if(!page3Time.equals(time)){
					editor.putString(three_time, time);
				}
			} else if (pageIndex.equals("4")) {
				if(!page4count.equals(count)){
					editor.putString(four_count, count);
				}
				if(!page4Time.equals(time)){
					editor.putString(four_time, time);
				}
			} else if (pageIndex.equals("5")) {
				if(!page5count.equals(count)){
					editor.putString(five_count, count);
				}
				if(!page5Time.equals(time)){
					editor.putString(five_time, time);
				}
			}
		}
		// apply saves the batch asynchronously. Reads made right after this call in the same
		// process already see the new values.
		editor.apply();
	}
	
	/**
	 * 
	 * @param mContext
	 * @param pageIndex 服务器传过来的功能id
	 * @return flag 是否需要从服务器重新检索对应功能的更多消息数据
	 * @return count 本地更多页保存的未读信息条数
	 * @return time 本地最新的更多页信息时间
	 * 
	 */
	
    public static Map<String, String> isNeedUpdate(Context mContext, String pageIndex,String count,String time){
    	
    	// flag becomes true when either the caller's count or time differs from the stored one for
    	// this page.
    	boolean flag = false;
    	
    	// time must be non-null. It is normalized the same way ListenFnc normalizes stored times,
    	// so "/" and "-" spellings compare equal.
    	time = time.replace("/", "-");

    	String page1count = "";
    	String page2count = "";
    	String page3count = "";
    	String page4count = "";
    	String page5count = "";
    	
    	String page1Time = "";
    	String page2Time = "";
    	String page3Time = "";
    	String page4Time = "";
    	String page5Time = "";
    	
    	Map<String,String> map = new HashMap<String,String>();
    	
    	// Only the branch matching pageIndex reads preferences. For any other index the map holds
    	// just "flag", and pageIndex must be non-null.
    	SharedPreferences sp = mContext.getSharedPreferences(FNC_DATA, Context.MODE_PRIVATE);
    	
    	// Example: stored count "3" and time "a-b", caller passes "3" and "a/c". The caller's time
    	// becomes "a-c", which differs from "a-b", so the map is count "3", time "a-b", flag
    	// "true".
    	if (pageIndex.equals("1")) {
    		page1count = sp.getString(one_count, "").trim();
		    page1Time = sp.getString(one_time, "").trim();
		    
		   // 格式化一下去除不用的字符，以便保证所有数据格式一致
		    page1Time = page1Time.replace("/", "-");
		    
		    // count must be non-null whenever pageIndex is "1" to "5", since equals is called on
		    // it.
		    if(!count.equals(page1count))
		    	flag = true;
		    
		    if(!time.equals(page1Time))
		    	flag = true;

		    // The map returns the stored values, not the caller's, so the caller sees what was
		    // saved locally before any refresh.
		    map.put("count", page1count);
		    map.put("time", page1Time);
		} else if (pageIndex.equals("2")) {
			page2count = sp.getString(two_count, "").trim();
			page2Time = sp.getString(two_time, "").trim();
			
			// 格式化一下去除不用的字符，以便保证所有数据格式一致
		    page2Time = page2Time.replace("/", "-");
		    
		    if(!count.equals(page2count))
		    	flag = true;
		    
		    if(!time.equals(page2Time))
		    	flag = true;

		    map.put("count", page2count);
		    map.put("time", page2Time);
		} else if (pageIndex.equals("3")) {
			page3count = sp.getString(three_count, "").trim();
			page3Time = sp.getString(three_time, "").trim();	
			
			// 格式化一下去除不用的字符，以便保证所有数据格式一致
		    page3Time = page3Time.replace("/", "-");

		    if(!count.equals(page3count))
		    	flag = true;
		    
		    if(!time.equals(page3Time))
		    	flag = true;

		    map.put("count", page3count);
		    map.put("time", page3Time);
		} else if (pageIndex.equals("4")) {
			page4count = sp.getString(four_count, "").trim();
			page4Time = sp.getString(four_time, "").trim();	
			
			// 格式化一下去除不用的字符，以便保证所有数据格式一致
		    page4Time = page4Time.replace("/", "-");

		    if(!count.equals(page4count))
		    	flag = true;
		    
		    if(!time.equals(page4Time))
		    	flag = true;

		    map.put("count", page4count);
		    map.put("time", page4Time);
		} else if (pageIndex.equals("5")) {
			page5count = sp.getString(five_count, "").trim();
			page5Time = sp.getString(five_time, "").trim();
			
			// 格式化一下去除不用的字符，以便保证所有数据格式一致
		    page5Time = page5Time.replace("/", "-");
		    
		    if(!count.equals(page5count))
		    	flag = true;
		    
		    if(!time.equals(page5Time))
		    	flag = true;

		    map.put("count", page5count);
		    map.put("time", page5Time);
		}
    	// An empty caller time forces "false" even when counts differ. For example, count "5"
    	// against stored "2" with time "" still yields flag "false".
    	if(TextUtils.isEmpty(time)){
    		map.put("flag", "false");
    	}else{
    		// flag+"" already yields "true" or "false", so toLowerCase leaves it unchanged.
    		map.put("flag", (flag+"").toLowerCase());
    	}
    	
    	return map;
    }
	
}
