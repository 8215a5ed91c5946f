/*
 * Switches the login screen to the other form (create account ↔ sign in), unless a sign-in is
 * already in progress.
 */
package app.ui;

import tech.aircine.tv.MainActivity;

public final class ScreenToggleTask implements Runnable {
    public final MainActivity activity;
    public final boolean register;

    public ScreenToggleTask(MainActivity activity, boolean register) {
        this.activity = activity;
        this.register = register;
    }

    @Override
    public final void run() {
        if (!activity.userLoading) {
            activity.showLogin(!register);
        }
    }
}
