/*
 * Deferred call into a ShelfLoader with a stored integer: kinds 0 and 1 both call loadUpTo(index),
 * and any other kind calls loadRow(index).
 */
package app.ui;

    public final class IndexedRunnable implements Runnable {
        public final int kind;
        public final ShelfLoader loader;
        public final int index;

        public IndexedRunnable(ShelfLoader loader, int index, int kind) {
            this.kind = kind;
            this.loader = loader;
            this.index = index;
        }

        @Override
        public final void run() {
            // The index is fixed at construction, so a posted runnable loads the index captured
            // then, not any later one.
            int i = this.index;
            switch (kind) {
                case 0:
                    loader.loadUpTo(i);
                    return;
                case 1:
                    loader.loadUpTo(i);
                    return;
                default:
                    loader.loadRow(i);
            }
        }
    }
