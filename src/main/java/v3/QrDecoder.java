package v3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture with the zxing core library.
 */
public class QrDecoder {

	private static final String TAG = QrDecoder.class.getSimpleName();

	/**
	 * Built by the scanner screen; decoding needs nothing from it.
	 */
	public QrDecoder(Activity activity) {
	}

	/**
	 * The code found in the picture, or null when there is no picture or no readable QR code.
	 */
	public Result decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(binaryBitmap, hints);
		} catch (ReaderException e) {
			Log.w(TAG, "no QR code in the picture", e);
			return null;
		}
	}
}
