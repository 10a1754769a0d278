/*
 * Tests for the fully mounted state only; read-only or removed storage returns false.
 */
package com.es.es_edu.utils.hwtools;

import android.os.Environment;

/**
 * SD卡工具
 */
public class SDCardTools {

	/**
	 * SD卡是否已挂载可用
	 */
	public static boolean ExistSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
