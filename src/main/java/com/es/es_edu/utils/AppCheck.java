/*
 * Reads this app's package name and version from PackageManager. It also checks whether either of
 * two fixed package names is installed, by scanning the full installed-packages list.
 */
package com.es.es_edu.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 本程序的包信息，以及手机上是否装有微信、QQ
 */
public class AppCheck {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 当前版本名，读取失败时为空
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// When the lookup throws NameNotFoundException, the stack trace is printed and control
			// falls through to the empty-string return, so callers must handle "" rather than
			// null.
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 是否安装了微信
	 */
	public static boolean isWeixinAvilible(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	/**
	 * 是否安装了QQ
	 */
	public static boolean isQQClientAvailable(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}

	/**
	 * Compares each installed package name exactly and case-sensitively, stopping at the first
	 * match. A null list counts as not installed, and flag 0 requests no extra package details.
	 */
	private static boolean isInstalled(Context context, String packageName) {
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				if (pinfo.get(i).packageName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
}
