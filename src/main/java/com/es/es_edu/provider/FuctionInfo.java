/*
 * Defines constants describing each home-screen function: string ids, int tags, preference-style
 * tags, display names and time keys. GetFncId translates a server function identifier into one of
 * these ids. FUNCTIONS pairs each id with its tag by column.
 */
package com.es.es_edu.provider;

public class FuctionInfo {
	
	public static final String SYS_FUCTION = "SYS_FUCTION";
	
	/**
	 * Ids are the strings "1" to "9", plus "999" for SEND_NEED_PAY_ID.
	 */
	public static final String SCHOOL_NOTICE_ID = "1";
	public static final String SCHOOL_NEWS_ID = "2";	
	public static final String BULLETIN_ID = "3";	//资讯
	public static final String LEAVE_MSG_ID = "4";//我的留言
	public static final String SUGGEST_ID = "5";//我的建议
	public static final String HOME_WORD_ID = "6";//我的作业
	public static final String QUESTION_ID = "7";//我的提问
	public static final String CLASS_NOTICE_ID = "8";//班级通知
	public static final String IO_INFO_ID = "9";//考勤信息
	public static final String SEND_NEED_PAY_ID = "999";//进发需要支付
	
	/**
	 * Each int tag repeats its id digit twice, so "1" becomes 11 and "9" becomes 99.
	 * SEND_NEED_PAY_TAG simply equals 999.
	 */
	public static final int SCHOOL_NOTICE_ID_TAG = 11;
	public static final int SCHOOL_NEWS_ID_TAG = 22;	
	public static final int BULLETIN_ID_TAG = 33;	//资讯
	public static final int LEAVE_MSG_ID_TAG = 44;
	public static final int SUGGEST_ID_TAG = 55;
	public static final int HOME_WORD_ID_TAG = 66;
	public static final int QUESTION_ID_TAG = 77;
	public static final int CLASS_NOTICE_ID_TAG = 88;
	public static final int IO_INFO_ID_TAG = 99;
	public static final int SEND_NEED_PAY_TAG = 999;
	
	/**
	 * These tags are the prefixes of the ConfigFile keys: "school_notice" plus "_count" gives
	 * school_notice_count, and IO_INFO_TAG "access" matches access_count.
	 */
	public static final String SCHOOL_NOTICE_TAG = "school_notice";
	public static final String SCHOOL_NEWS_TAG = "school_news";
	public static final String BULLETIN_TAG = "bulletin";
	public static final String LEAVE_MSG_TAG = "leave_msg";
	public static final String SUGGEST_TAG = "suggest";
	public static final String HOME_WORD_TAG = "home_work";
	public static final String QUESTION_TAG = "question";
	public static final String CLASS_NOTICE_TAG = "class_notice";
	public static final String IO_INFO_TAG = "access";
	
	public static final String SCHOOL_NOTICE_NAME = "通知公告";
	public static final String SCHOOL_NEWS_NAME = "新闻动态";	
	public static final String BULLETIN_NAME = "资讯推送";	//资讯
	public static final String LEAVE_MSG_NAME = "我的留言";
	public static final String SUGGEST_NAME = "我的建议";
	public static final String HOME_WORD_NAME = "我的作业";
	public static final String QUESTION_NAME = "我的提问";
	public static final String CLASS_NOTICE_NAME = "班级通知";
    public static final String IO_INFO_NAME = "考勤信息";
	
	
	//好友消息常量
	public static final String FRIEND_MSG = "FRIEND_MSG";

	
	
	
	public static final String SCHOOL_NOTICE_TIME = "school_notice_time";
	public static final String SCHOOL_NEWS_TIME = "school_news_time";	
	public static final String BULLETIN_TIME = "bulletin_time";	//资讯
	public static final String LEAVE_MSG_TIME = "leave_msg_time";
	public static final String SUGGEST_TIME = "suggest_time";
	public static final String HOME_WORD_TIME = "home_work_time";
	public static final String QUESTION_TIME = "question_time";
	public static final String CLASS_NOTICE_TIME = "class_notice_time";
    public static final String IO_INFO_TIME = "access_time";
	
	/**
	 * 将服务器的功能标识转换为客户端对应的功能id
	 * @param idFromsys 服务器的功能标识
	 * @return idFromApp 客户端页面对应的功能id，无对应时为空串
	 */
	public static final String GetFncId(String idFromsys) {
		// An unrecognized identifier returns the empty string. IO_INFO_ID and SEND_NEED_PAY_ID are
		// never produced, and idFromsys must be non-null because equals is called on it.
		String idFromApp = "";
		if(idFromsys.equals("notice")){
			idFromApp = SCHOOL_NOTICE_ID;
		}else if(idFromsys.equals("news")){
			idFromApp = SCHOOL_NEWS_ID;
		}else if(idFromsys.equals("bulletin")){
			idFromApp = BULLETIN_ID;
		}else if(idFromsys.equals("myleavemsg")){
			idFromApp = LEAVE_MSG_ID;
		}else if(idFromsys.equals("mysuggest")){
			idFromApp = SUGGEST_ID;
		}else if(idFromsys.equals("myhomework")){
			// Example: "myhomework" maps to HOME_WORD_ID, "6".
			idFromApp = HOME_WORD_ID;
		}else if(idFromsys.equals("myquestion")){
			idFromApp = QUESTION_ID;
		}else if(idFromsys.equals("classnotice")){
			idFromApp = CLASS_NOTICE_ID;
		}
		return idFromApp;
	}
	
	//主界面的各个按钮代码与名称对应关系
	public static final String [][] FUNCTIONS ={{ SCHOOL_NOTICE_ID, SCHOOL_NEWS_ID,
		      BULLETIN_ID,  LEAVE_MSG_ID, SUGGEST_ID,  HOME_WORD_ID,
			  QUESTION_ID,  CLASS_NOTICE_ID},
			 {SCHOOL_NOTICE_TAG, SCHOOL_NEWS_TAG,  BULLETIN_TAG,
				LEAVE_MSG_TAG, SUGGEST_TAG,  HOME_WORD_TAG,
				QUESTION_TAG,   CLASS_NOTICE_TAG} };
}
