/*
 * Runnable whose run does nothing.
 */
package app.ui;

    public final class NoOpRunnable implements Runnable {


        @Override
        public final void run() {
        }
    }
