/*
 * Reports, each time it is asked, whether the captured index still equals activity.requestId, so
 * long work can check if a newer request has replaced it.
 */
package app.ui;

import java.util.function.BooleanSupplier;

import tech.aircine.tv.MainActivity;

    public final class IsCurrentRequest implements BooleanSupplier {
        public final MainActivity activity;
        public final int index;

        public IsCurrentRequest(MainActivity activity, int i) {
            this.activity = activity;
            this.index = i;
        }

        @Override
        public final boolean getAsBoolean() {
            MainActivity activity = this.activity;
            return index == activity.requestId;
        }
    }
