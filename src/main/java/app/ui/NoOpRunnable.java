/*
 * Runnable whose run only reads a static table and has no other effect.
 */
package app.ui;

import tech.aircine.tv.MainActivity;

    public final class NoOpRunnable implements Runnable {


        @Override
        public final void run() {
            String[] table = MainActivity.STRING_TABLE;
        }
    }
