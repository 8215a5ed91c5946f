/*
 * Deferred screen switch for an index: kind 0 shows the catalog for that index, and any other kind
 * shows the explore screen for it.
 */
package app.ui;

import tech.aircine.tv.MainActivity;

    public final class ActivityTask implements Runnable {
        public final int kind;
        public final MainActivity activity;
        public final int index;

        public ActivityTask(MainActivity activity, int i, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.index = i;
        }

        @Override
        public final void run() {
            int i = this.index;
            MainActivity mainActivity = this.activity;
            switch (kind) {
                case 0:
                    // currentCategory is read when the task runs, not when it was created.
                    mainActivity.showCatalog(i, mainActivity.currentCategory);
                    return;
                default:
                    mainActivity.showExplore(i);
                    return;
            }
        }
    }
