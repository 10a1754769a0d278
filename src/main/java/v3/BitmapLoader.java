package v3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture file for decoding, scaled down by a power of two until its longer side is at
 * most MAX_SIDE pixels.
 */
public class BitmapLoader {

	private static final int MAX_SIDE = 1024;

	public static Bitmap loadBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
