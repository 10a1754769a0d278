package com.es.es_edu.tools.downloadtools;

import android.content.Context;
import android.os.Environment;

import com.es.es_edu.tools.MD5Tools;

import java.io.File;

/**
 * 下载文件的保存位置与文件名
 */
public class DownloadFileUtil {

	/**
	 * 建好下载文件夹并返回其路径（末尾不带分隔符）：有SD卡时在SD卡的 EsEdu/Download 下，否则在程序自己的文件夹下
	 */
	public static String setMkdir(Context context) {
		String filePath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "EsEdu" + File.separator + "Download";
		} else {
			filePath = context.getFilesDir().getAbsolutePath() + File.separator + "Download";
		}
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}

	/**
	 * 地址中最后一个 "/" 之后的文件名
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 以地址的MD5命名的文件名，保留原文件的后缀名，同一地址总得到同一文件名
	 */
	public static String getMd5FIleName(String url) {
		String name = getFileName(url);
		String suffix = "";
		if (name.lastIndexOf(".") != -1) {
			suffix = name.substring(name.lastIndexOf("."));
		}
		return MD5Tools.MD5(url) + suffix;
	}
}
