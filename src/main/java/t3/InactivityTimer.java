/*
 * A delayed task on the main thread closes the camera and finishes the activity. start arms or
 * re-arms it and stores the camera that the task will close, and stop disarms it.
 */
package t3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import camera.CameraManager;

/**
 * Closes the camera and the scanner after five minutes on screen without a result.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CameraManager cameraManager;

	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			cameraManager.close();
			activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
	}

	public void start(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		// Clearing the pending task first makes each start restart the full count instead of
		// adding a second task.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void stop() {
		handler.removeCallbacks(finishTask);
	}
}
