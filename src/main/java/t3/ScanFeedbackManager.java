package t3;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

/**
 * Beeps and vibrates when a code has been read. No beep while the phone is silent or on vibrate.
 */
public final class ScanFeedbackManager {

	private static final String TAG = ScanFeedbackManager.class.getSimpleName();
	private static final int BEEP_DURATION_MS = 150;
	private static final long VIBRATE_DURATION_MS = 200L;

	private final Activity activity;
	private ToneGenerator toneGenerator;

	public ScanFeedbackManager(Activity activity) {
		this.activity = activity;
	}

	public synchronized void prepare() {
		close();
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
		} catch (RuntimeException e) {
			// No tone on this device: the scan still goes on without a beep.
			Log.w(TAG, e);
		}
	}

	public synchronized void playFeedback() {
		if (toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION_MS);
		}
	}

	public synchronized void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
