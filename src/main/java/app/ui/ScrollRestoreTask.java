/*
 * Scrolls a ScrollView to a stored vertical offset, with the horizontal offset at 0, so a saved
 * position can be applied again later from a Runnable.
 */
package app.ui;

import android.widget.ScrollView;

public final class ScrollRestoreTask implements Runnable {
    public final int mode;
    public final ScrollView scrollView;
    public final int scrollY;

    public ScrollRestoreTask(ScrollView scrollView, int scrollY, int mode) {
        this.mode = mode;
        this.scrollView = scrollView;
        this.scrollY = scrollY;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, scrollY);
    }
}
