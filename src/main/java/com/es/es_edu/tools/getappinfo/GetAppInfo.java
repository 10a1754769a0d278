package com.es.es_edu.tools.getappinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 本程序的信息
 */
public class GetAppInfo {

	/**
	 * 当前版本名，读取失败时为空
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
