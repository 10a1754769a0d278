/*
 * Reuses BitmapCache unchanged; the nested callback only renames ImageCallback for this module.
 */
package com.es.es_edu.utils.hwtools.albumanswer;

import com.es.es_edu.utils.BitmapCache;

/**
 * 本模块自己的本地图片缓存
 */
public class HW_A_BitmapCache extends BitmapCache {

	public interface Image_A_Callback extends ImageCallback {
	}
}
