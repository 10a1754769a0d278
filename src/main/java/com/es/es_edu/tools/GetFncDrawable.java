/*
 * Picks a drawable resource ID for a function tag, using the same strings as the SysFctInfo tag
 * constants. GetDrb chooses between two icon sets by page. GetCollectionDrb picks an icon for a
 * saved collection item and hands unknown types to WitchFileFormat. Both start from a default icon
 * and return it when no tag matches.
 */
package com.es.es_edu.tools;

import android.text.TextUtils;

import com.es.es_edu.ui.R;

/*通用功能：
根据功能标签返回相应的drawable图片
*/
public class GetFncDrawable {

	public static int GetDrb(String tags,String page) {
		// Unmatched tags, such as "wages" or "lifeplan", keep this system-settings icon in either
		// set.
		int Drb = R.drawable.icon_system_set; 
		
		// page must not be null, since equals is called on it; only the exact string "1" selects
		// the first icon set, and any other value selects the second.
		if(page.equals("1")){
			// The first set covers eight tags; a tag known only to the second set, such as
			// "myexam", gets the default icon here.
			if(tags.equals("notice")){Drb = R.drawable.icon_school_notice_f;
			}
			else if(tags.equals("news")){Drb = R.drawable.icon_f_school_news;
			}
			else if(tags.equals("bulletin")){Drb = R.drawable.icon_f_bulliten;
			}
			else if(tags.equals("myleavemsg")){Drb = R.drawable.icon_my_leavemsg_f;
			}
			else if(tags.equals("mysuggest")){Drb = R.drawable.icon_my_suggest_f;
			}
			else if(tags.equals("myhomework")){	Drb= R.drawable.icon_f_homework;
			}   
			else if(tags.equals("myquestion")){ Drb= R.drawable.icon_my_question_f;
			}
            else if(tags.equals("classnotice")){ Drb= R.drawable.icon_my_class_notice;
            }
	   		// Returning inside this branch skips the second set entirely.
	   		return Drb;			
		}
		else{
			if(tags.equals("notice")){
			Drb = R.drawable.icon_school_notice;
			}
			else if(tags.equals("news")){
			Drb = R.drawable.icon_school_news;
			}
			else if(tags.equals("bulletin")){
			Drb = R.drawable.icon_info_push;
			}
			else if(tags.equals("myleavemsg")){
			Drb = R.drawable.icon_my_leave_message;
			}
			else if(tags.equals("mysuggest")){
			Drb = R.drawable.icon_my_sugest;
			}	 
			else if(tags.equals("analysisreport")){
			Drb = R.drawable.icon_analysis_report;
			}
			else if(tags.equals("myexam")){
			Drb = R.drawable.icon_my_exam;
			}
				else if(tags.equals("myhomework")){
			Drb = R.drawable.icon_my_home_work;
			}
				else if(tags.equals("myquestion")){
			Drb = R.drawable.icon_my_question;
			}
				else if(tags.equals("comprehensivequality")){
			Drb = R.drawable.icon_colligate_evaluation;
			}
					else if(tags.equals("eduquality")){
			Drb = R.drawable.icon_edu_evaluation;
			}               
					else if(tags.equals("questionsurvey")){
			Drb = R.drawable.icon_question_survey;
			}
					else if(tags.equals("teachresource")){
			Drb = R.drawable.icon_teach_resource;
			}
					else if(tags.equals("videoresource")){
			Drb = R.drawable.icon_video_resource;
			}
					else if(tags.equals("subjectlibrary")){
			Drb = R.drawable.icon_subject_library;
			}
				else if(tags.equals("personalinfo")){
			Drb = R.drawable.icon_person_data;
			}
				else if(tags.equals("onlinehelp")){
			Drb = R.drawable.icon_online_help;
			}
				else if(tags.equals("myzone")){
			Drb = R.drawable.icon_my_zone;
			}
				else if(tags.equals("mycollection")){
			Drb = R.drawable.icon_my_collection;
			}
				else if(tags.equals("myclass")){
			Drb = R.drawable.icon_my_class;
			}
				else if(tags.equals("addresslist")){
			Drb = R.drawable.icon_addressbook;
			}
				else if(tags.equals("setting")){
			Drb = R.drawable.icon_system_set;
			}
				else if(tags.equals("onlinepay")){
			Drb = R.drawable.icon_pay;
			}
				else if(tags.equals("access")){
			Drb = R.drawable.icon_io_info;
			}
				else if(tags.equals("classnotice")){
			// On other pages classnotice shares the school notice icon, while on page 1 it has its
			// own icon_my_class_notice.
			Drb = R.drawable.icon_school_notice;
			}
				else if(tags.equals("classalbum")){
			// Several tags reuse icons from other entries: classalbum shows the class icon and
			// classshare the suggestion icon.
			Drb = R.drawable.icon_my_class;
			}
				else if(tags.equals("classshare")){
			Drb = R.drawable.icon_my_sugest;
			}
				else if(tags.equals("statistics")){
			Drb = R.drawable.icon_online_statistics;
			}
				else if(tags.equals("changeid")){
			Drb = R.drawable.icon_change_id;
			}
				else if(tags.equals("study_diagnosis")){
			Drb = R.drawable.icon_study_diagnosis;
			}
				else if(tags.equals("exam_analysis")){
			Drb = R.drawable.icon_exam_analysis;
			}
				else if(tags.equals("modern_measure")){
			Drb = R.drawable.icon_modern_measure;
			}
		}
		return Drb;
	}
	
	public static int GetCollectionDrb(String tags,String stuff){
		int Drb = R.drawable.icon_clc_other;
		// A null or empty tag skips every test and returns icon_clc_other without looking at
		// stuff.
		if(!TextUtils.isEmpty(tags)){
			// notice and classnotice are compared ignoring case, but news must match exactly, so
			// "News" goes on to the file-format lookup.
			if(tags.equalsIgnoreCase("notice")||tags.equalsIgnoreCase("classnotice")||tags.equals("news")){
				Drb = R.drawable.icon_clc_txt;
			}else if(tags.equalsIgnoreCase("tiku")){
				Drb = R.drawable.icon_clc_exam;
			}else{
				// For any other tag, the file format named by stuff decides the icon.
				Drb = WitchFileFormat.clcWitchFile(stuff);
			}
		}

		return Drb;
	}
}
