/*
 * Gives this module one lazily created instance of the AlbumHelper base.
 */
package com.es.es_edu.utils.hwtools.albummethod;

import com.es.es_edu.utils.AlbumHelper;

/**
 * 本模块自己的图库读取器（与其它模块的选图互不影响）
 */
public class HW_M_AlbumHelper extends AlbumHelper {

	private static HW_M_AlbumHelper instance;

	private HW_M_AlbumHelper() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HW_M_AlbumHelper getHelper() {
		if (instance == null) {
			instance = new HW_M_AlbumHelper();
		}
		return instance;
	}
}
