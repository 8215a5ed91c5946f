/*
 * Opens the login screen, passing the inverse of enabled to showLogin, unless a sign-in is already
 * in progress.
 */
package app.ui;

import tech.aircine.tv.MainActivity;

public final class ScreenToggleTask implements Runnable {
    public final MainActivity activity;
    public final boolean enabled;

    public ScreenToggleTask(MainActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        if (!activity.userLoading) {
            activity.showLogin(!enabled);
        }
    }
}
