/*
 * Sets a window's system bars to appear only briefly when the user swipes.
 */
package app.ui;

import android.view.WindowInsetsController;

public abstract class SystemBarsHelper {
	public static void useTransientSystemBars(WindowInsetsController controller) {
		controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
	}
}
