package camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The QR scanner's camera. The camera is a device: this is a plain stand-in that keeps the open
 * and torch state and computes the framing rectangle; it gives no preview frames.
 */
public final class CameraManager {

	private final Context context;
	private SurfaceHolder surfaceHolder;
	private boolean torchOn;
	private Rect framingRect;

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized void open(SurfaceHolder holder) throws IOException {
		surfaceHolder = holder;
	}

	public synchronized boolean isOpen() {
		return surfaceHolder != null;
	}

	public synchronized void close() {
		surfaceHolder = null;
		torchOn = false;
		framingRect = null;
	}

	public synchronized void setTorch(boolean newSetting) {
		if (isOpen()) {
			torchOn = newSetting;
		}
	}

	/**
	 * The square in the middle of the screen where a code is aimed: 5/8 of the shorter screen
	 * side. Null while the camera is closed.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (!isOpen()) {
				return null;
			}
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
			int left = (metrics.widthPixels - size) / 2;
			int top = (metrics.heightPixels - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}
}
