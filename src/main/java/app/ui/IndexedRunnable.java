/*
 * Deferred call into a ShelfLoader with a stored integer: kinds 0 and 1 both call loadUpTo(value),
 * and any other kind calls loadRow(value).
 */
package app.ui;

    public final class IndexedRunnable implements Runnable {
        public final int kind;
        public final ShelfLoader callback;
        public final int value;

        public IndexedRunnable(ShelfLoader caller, int value, int kind) {
            this.kind = kind;
            this.callback = caller;
            this.value = value;
        }

        @Override
        public final void run() {
            // The value is fixed at construction, so a posted runnable loads the index captured
            // then, not any later one.
            int i = this.value;
            ShelfLoader bridge = this.callback;
            switch (kind) {
                case 0:
                    bridge.loadUpTo(i);
                    return;
                case 1:
                    bridge.loadUpTo(i);
                    return;
                default:
                    bridge.loadRow(i);
            }
        }
    }
