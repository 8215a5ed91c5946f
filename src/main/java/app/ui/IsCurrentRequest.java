/*
 * Reports, each time it is asked, whether the captured request id equals activity.requestId, so
 * long work can check if a newer request has replaced it.
 */
package app.ui;

import java.util.function.BooleanSupplier;

import tech.aircine.tv.MainActivity;

    public final class IsCurrentRequest implements BooleanSupplier {
        public final MainActivity activity;
        public final int requestId;

        public IsCurrentRequest(MainActivity activity, int requestId) {
            this.activity = activity;
            this.requestId = requestId;
        }

        @Override
        public final boolean getAsBoolean() {
            MainActivity activity = this.activity;
            return requestId == activity.requestId;
        }
    }
