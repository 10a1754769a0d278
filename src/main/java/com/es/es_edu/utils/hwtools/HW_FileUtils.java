/*
 * Delegates straight to FileUtils.delFile, so folders are deleted recursively too.
 */
package com.es.es_edu.utils.hwtools;

import com.es.es_edu.utils.FileUtils;

/**
 * 作业相册的文件工具
 */
public class HW_FileUtils {

	/**
	 * 删除文件或文件夹
	 */
	public static void delFile(String path) {
		FileUtils.delFile(path);
	}
}
