/*
 * Gives this module one lazily created instance of the AlbumHelper base.
 */
package com.es.es_edu.utils.mydiary.album;

import com.es.es_edu.utils.AlbumHelper;

/**
 * 本模块自己的图库读取器（与其它模块的选图互不影响）
 */
public class Diary_AlbumHelper extends AlbumHelper {

	private static Diary_AlbumHelper instance;

	private Diary_AlbumHelper() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Diary_AlbumHelper getHelper() {
		if (instance == null) {
			instance = new Diary_AlbumHelper();
		}
		return instance;
	}
}
