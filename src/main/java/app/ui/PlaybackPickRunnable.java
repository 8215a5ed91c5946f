/*
 * Calls showMoreFromScroll with one entry of the shared Catalog array: mode 0 uses index 0 and
 * every other mode uses index 2. For modes other than 0, the array must hold at least three
 * entries.
 */
package app.ui;

import tech.aircine.tv.MainActivity;

public final class PlaybackPickRunnable implements Runnable {
	public final int mode;
	public final MainActivity activity;
	public final Catalog[] rows;
	public PlaybackPickRunnable(MainActivity activity, Catalog[] rows, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.rows = rows;
	}
	@Override public final void run() {
        Catalog[] rows = this.rows;
        final MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                activity.showMoreFromScroll(rows[0]);
                return;
            }
            default: {
                activity.showMoreFromScroll(rows[2]);
                return;
            }
        }
	}
}
