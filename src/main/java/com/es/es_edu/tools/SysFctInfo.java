/*
 * Defines the string tags that name each app function and maps a few of them to the screen that
 * opens it. The tag values match those GetFncDrawable tests when choosing icons, so a tag added or
 * renamed here needs the same change there to keep its icon. getClassA resolves a tag to an
 * Activity class for launching.
 */
package com.es.es_edu.tools;

import com.es.es_edu.ui.bulletin.BulletinListActivity;
import com.es.es_edu.ui.myleavemsg.Main_MyLeaveMsgActivity;
import com.es.es_edu.ui.mysuggest.MainMySuggest_Activity;
import com.es.es_edu.ui.schoolnews.Main_SchoolNews_Activity;
import com.es.es_edu.ui.schoolnotice.Main_SchoolNotice_Activity;

/*功能标签定义*/
public class SysFctInfo {

	public static final String BULLETIN_TAG = "bulletin";
	public static final String NOTICE_TAG = "notice";
	public static final String NEWS_TAG = "news";
	
	public static final String MYLEAVE_MSG_TAG = "myleavemsg";
	public static final String MYSUGGEST_TAG = "mysuggest";
	
	public static final String ANALYSISREPORT_TAG = "analysisreport";
	public static final String MYEXAM_TAG = "myexam";
	
	/**
	 * These two error-review tags, and the wages and lifeplan tags, have no icon case in
	 * GetFncDrawable, so they get its default icon.
	 */
	public static final String CLASS_ERR_EXAM = "errorexam";
	public static final String CLASS_ERR_HW = "errorhomework";
	
	public static final String MYHOMEWORK_TAG = "myhomework";
	public static final String MYQUESTION_TAG = "myquestion";
	
	public static final String COMP_QLT_TAG = "comprehensivequality";
	
	public static final String EDU_QLT_TAG = "eduquality";
	
	public static final String QST_SURVERY_TAG = "questionsurvey";
	public static final String TEACH_RES_TAG = "teachresource";
	public static final String VIDEO_RES_TAG = "videoresource";
	public static final String SBJ_LIB_RES_TAG = "subjectlibrary";
	
	public static final String PERSON_INFO_TAG = "personalinfo";
	public static final String ONLINE_HELP_TAG = "onlinehelp";
	public static final String MY_ZONE_TAG = "myzone";
	public static final String MY_COLLECTION_TAG = "mycollection";
	public static final String MY_CLASS_TAG ="myclass";
	public static final String ADDRESS_LIST_TAG = "addresslist";
	public static final String SETTING_TAG = "setting";
	public static final String ONLINE_PAY_TAG = "onlinepay";
	public static final String IO_INFO_TAG = "access";
	public static final String CLASSNOTICE_TAG = "classnotice";
	public static final String CLASSALBUM_TAG = "classalbum";
	public static final String CLASSSHARE_TAG = "classshare";
	
	public static final String ONLINE_STATISTICS = "statistics";
	public static final String CHANGE_ID_TAG = "changeid";

	public static final String WAGES_TAG = "wages";
	public static final String LIFE_PLAN = "lifeplan";
	public static final String STUDY_DIAGNOSIS = "study_diagnosis";
	public static final String EXAM_ANALYSIS = "exam_analysis";
	public static final String MODERN_MEASURE = "modern_measure";

	/**
	 * Only five tags have a screen here: notice, news, bulletin, myleavemsg and mysuggest; any
	 * other tag returns null, so callers must check before starting an activity.
	 */
	public static Class<?> getClassA(String tags) {
		Class<?> c = null;

		// tags must not be null, because equals is called on it.
		if(tags.equals(NOTICE_TAG)){
			c = Main_SchoolNotice_Activity.class;	
		}
		// Separate if statements work here because the tag values all differ, so at most one test
		// matches.
		if(tags.equals(NEWS_TAG)){
			c = Main_SchoolNews_Activity.class;	
		}
		if(tags.equals(BULLETIN_TAG)){
			c = BulletinListActivity.class;	
		}
		if(tags.equals(MYLEAVE_MSG_TAG)){
			c = Main_MyLeaveMsgActivity.class;	
		}
		if(tags.equals(MYSUGGEST_TAG)){
			c = MainMySuggest_Activity.class;	
		}	
		
		
		return c;
	}	
	
	
}
