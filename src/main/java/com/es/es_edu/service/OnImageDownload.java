/*
 * Callback receiving a downloaded Bitmap together with its image path.
 */
package com.es.es_edu.service;

import android.graphics.Bitmap;

public interface OnImageDownload {
	public void onDownloadSucc(Bitmap b, String imagePath);
}
