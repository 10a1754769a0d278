/*
 * Maps a file extension, or a resource category code, to what the UI shows for it. The two icon
 * methods trim and lower-case the extension, then walk an if/else chain in which the first
 * matching group sets a drawable resource id. When nothing matches, they fall back to a generic
 * icon. The category method does an exact, case-sensitive lookup to a Chinese label, and all three
 * methods are static and keep no state.
 */
package com.es.es_edu.tools;

import android.text.TextUtils;

import com.es.es_edu.ui.R;

/**
 * 过滤文件的类型，返回相对应更具后缀名的图标
 */
public class WitchFileFormat {
	/**
	 * Expects the bare extension without its dot: " PNG " becomes "png" and yields the image icon,
	 * while ".png" matches nothing and keeps the unknown icon. A null argument throws at the
	 * lower-casing step before any comparison.
	 */
	public static int JudgeWitchFile(String Format) {
		int fileType = R.drawable.icon_file_unknown;// 默认图片icon_file_unknown
		Format = Format.toLowerCase().trim();
		if (Format.equals("jpg") || Format.equals("png")
			|| Format.equals("gif") || Format.equals("bmp")
			|| Format.equals("jpeg") || Format.equals("ico")) {
			fileType = R.drawable.icon_file_img;
		} else if (Format.equals("swf") || Format.equals("flv")) {
			fileType = R.drawable.icon_file_flash;
		} else if (Format.equals("html") || Format.equals("htm")) {
			fileType = R.drawable.icon_file_html;
		} else if (Format.equals("txt")) {
			fileType = R.drawable.icon_file_txt;
		} else if (Format.equals("mp3") || Format.equals("wma")) {
			fileType = R.drawable.icon_file_mp3;
		} else if (Format.equals("ppt") || Format.equals("pptx")) {
			fileType = R.drawable.icon_file_ppt;
		} else if (Format.equals("doc") || Format.equals("docx")) {
			fileType = R.drawable.icon_file_word;
		} else if (Format.equals("xlsx") || Format.equals("xls")) {
			fileType = R.drawable.icon_file_excel;
		} else if (Format.equals("psd")) {
			fileType = R.drawable.icon_file_ps;
		} else if (Format.equals("zip") || Format.equals("rar")) {
			fileType = R.drawable.icon_file_zip;
		} else if (Format.equals("mp4") || Format.equals("mpeg")
				|| Format.equals("wmv") || Format.equals("avi")
				|| Format.equals("rmvb") || Format.equals("rm")
				|| Format.equals("vob") || Format.equals("tp")
				|| Format.equals("ts") || Format.equals("3gp")
				|| Format.equals("asf") || Format.equals("mpg")
				|| Format.equals("mkv")) {
			fileType = R.drawable.icon_file_movie;
		} else if (Format.equals("apk")) {
			fileType = R.drawable.icon_file_apk;
		} else if (Format.equals("pdf") || Format.equals("pdg")) {
			fileType = R.drawable.icon_file_pdf;
		} else if (Format.equals("xml")) {
			fileType = R.drawable.icon_file_xml;
		}

		return fileType;
	}
	
	/**
	 * 过滤图片和视频的文件图标
	 */
	public static int clcWitchFile(String Format) {
		// Uses the same image and video extension lists as the method above but has only two
		// specific icons, so every other extension, documents included, gets the generic icon.
		int fileType = R.drawable.icon_clc_other;
		Format = Format.toLowerCase().trim();
		if (Format.equals("jpg") || Format.equals("png")
				|| Format.equals("gif") || Format.equals("bmp")
				|| Format.equals("jpeg") || Format.equals("ico")) {
			fileType = R.drawable.icon_clc_img;
		} else if (Format.equals("mp4") || Format.equals("mpeg")
				|| Format.equals("wmv") || Format.equals("avi")
				|| Format.equals("rmvb") || Format.equals("rm")
				|| Format.equals("vob") || Format.equals("tp")
				|| Format.equals("ts") || Format.equals("3gp")
				|| Format.equals("asf") || Format.equals("mpg")
				|| Format.equals("mkv")) {
				fileType = R.drawable.icon_clc_video;
		}
		return fileType;
	}
	
	/**
	 * The comparison is exact, so "Video" or " video" falls through to the default label, just as
	 * null and empty input do.
	 */
	public static String getWithRecCName(String Format){
		String cname = "其他资源";
		if(!TextUtils.isEmpty(Format)){
			if(Format.equals("fileresource")){
				cname = "教育资源";
			}else if(Format.equals("video")){
				cname = "视频资源";
			}else if(Format.equals("news")){
				cname = "新闻动态";
			}else if(Format.equals("notice")){
				cname = "通知公告";
			}else if(Format.equals("classnotice")){
				cname = "班级通知";
			}else if(Format.equals("tiku")){
				cname = "数字题库";
			}
		}
		return cname;
	}
}
