package t3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.es.es_edu.tools.qrcode.zxing.android.CaptureActivity;
import com.es.es_edu.ui.R;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.Map;

import camera.CameraManager;

/**
 * The scanner's message loop: a decoded result goes to the screen, a restart clears the
 * viewfinder for the next code.
 */
public final class CaptureHandler extends Handler {

	private enum State {
		PREVIEW,
		SUCCESS,
		DONE
	}

	private final CaptureActivity activity;
	private State state;

	/**
	 * The formats, hints, character set and camera are what a decoder of preview frames needs;
	 * the camera stand-in gives no frames, so results come in as decode_succeeded messages.
	 */
	public CaptureHandler(CaptureActivity activity, Collection decodeFormats, Map decodeHints,
						  String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		state = State.SUCCESS;
		restartPreview();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreview();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleScanResult((Result) message.obj);
		}
	}

	public void quit() {
		state = State.DONE;
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.restart_preview);
	}

	public void restartPreview() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			activity.refreshViewfinder();
		}
	}
}
