/*
 * Shows local images through an in-memory cache of soft references keyed by file path. A cached
 * bitmap is shown at once; otherwise a background thread decodes it, stores it and posts the
 * callback to the main thread.
 */
package com.es.es_edu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 本地图片的加载与缓存：先用缩略图，没有缩略图时把原图压缩后显示
 */
public class BitmapCache {

	/**
	 * Handler on the main looper; background decodes post the callback through it so the view is
	 * touched on the UI thread.
	 */
	private Handler h = new Handler(Looper.getMainLooper());
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure, so a cache
	 * hit can still yield null.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private void put(String path, Bitmap bmp) {
		if (!TextUtils.isEmpty(path) && bmp != null) {
			// Guarded because worker threads write here while the UI thread reads.
			synchronized (imageCache) {
				imageCache.put(path, new SoftReference<Bitmap>(bmp));
			}
		}
	}

	public void displayBmp(final ImageView iv, final String thumbPath,
			final String sourcePath, final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		final String path;
		final boolean isThumbPath;
		// The key is the thumbnail path when one is given and the source path otherwise, so one
		// image can be cached under either path.
		if (!TextUtils.isEmpty(thumbPath)) {
			path = thumbPath;
			isThumbPath = true;
		} else {
			path = sourcePath;
			isThumbPath = false;
		}
		SoftReference<Bitmap> ref;
		synchronized (imageCache) {
			ref = imageCache.get(path);
		}
		// A cleared soft reference falls through to a reload, just like a miss.
		if (ref != null) {
			Bitmap bmp = ref.get();
			if (bmp != null) {
				if (callback != null) {
					callback.imageLoad(iv, bmp, sourcePath);
				}
				iv.setImageBitmap(bmp);
				return;
			}
		}
		// Blanks the view while loading; on a miss the decoded bitmap reaches the view only
		// through the callback, so with a null callback it is not shown.
		iv.setImageBitmap(null);

		new Thread() {
			Bitmap thumb;

			public void run() {
				try {
					if (isThumbPath) {
						thumb = BitmapFactory.decodeFile(thumbPath);
						// A thumbnail that cannot be decoded falls back to the downscaled source.
						if (thumb == null) {
							thumb = revitionImageSize(sourcePath);
						}
					} else {
						thumb = revitionImageSize(sourcePath);
					}
				} catch (Exception e) {
				}
				// Exceptions and failed decodes are dropped without a callback, and nothing is
				// cached.
				if (thumb == null) {
					return;
				}
				put(path, thumb);
				if (callback != null) {
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoad(iv, thumb, sourcePath);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 把原图按 2 的倍数缩小到边长不超过 256 像素
	 */
	private Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 0;
		// Finds the smallest shift that brings both sides to 256 or less. For example, 1000x600
		// needs i=2 (250x150), which gives inSampleSize 4.
		while (true) {
			if ((options.outWidth >> i <= 256) && (options.outHeight >> i <= 256)) {
				break;
			}
			i += 1;
		}
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
