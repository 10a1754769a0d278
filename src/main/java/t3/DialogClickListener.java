/*
 * Ends the held activity when its dialog is confirmed with any button or cancelled, since both
 * callbacks go through one shared finish step.
 */
package t3;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the scanner when its error dialog is confirmed or cancelled.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public DialogClickListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button index is ignored.
		run();
	}

	private void run() {
		activityToFinish.finish();
	}
}
