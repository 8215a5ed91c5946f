/*
 * Repeats a seek step every 180 ms while a seek key is held, the video view exists and the player
 * is ready. When any of these stops holding, it is not posted again and the loop ends.
 */
package app.ui;

import tech.aircine.tv.MainActivity;

public final class PeriodicTickRunnable implements Runnable {
    public final MainActivity activity;

    public PeriodicTickRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.pendingKeyCode == 0 || activity.videoView == null || !activity.playerReady) {
            return;
        }
        // The step is applied before rescheduling, so the first tick seeks at once and then every
        // 180 ms.
        activity.seekStep();
        activity.mainHandler.postDelayed(this, 180);
    }
}
