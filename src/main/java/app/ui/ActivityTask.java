/*
 * Deferred screen switch to a scroll position: kind 0 shows the catalog there, and any other kind
 * shows the explore screen for it.
 */
package app.ui;

import tech.aircine.tv.MainActivity;

    public final class ActivityTask implements Runnable {
        public final int kind;
        public final MainActivity activity;
        public final int scrollY;

        public ActivityTask(MainActivity activity, int scrollY, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.scrollY = scrollY;
        }

        @Override
        public final void run() {
            MainActivity mainActivity = this.activity;
            switch (kind) {
                case 0:
                    // currentCategory is read when the task runs, not when it was created.
                    mainActivity.showCatalog(scrollY, mainActivity.currentCategory);
                    return;
                default:
                    mainActivity.showExplore(scrollY);
                    return;
            }
        }
    }
