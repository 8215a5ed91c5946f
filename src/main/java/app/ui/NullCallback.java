/*
 * Callback that ignores both results and errors; every kind behaves the same, so it fits a request
 * whose outcome does not matter.
 */
package app.ui;

import org.json.JSONObject;

    public final class NullCallback implements ErrorCallback, JsonCallback {
        public final int kind;

        public NullCallback(int kind) {
            this.kind = kind;
        }

        private final void ignoreError(Exception exception) {
        }

        @Override
        public void onResult(JSONObject result) {

        }

        @Override
        public void onError(Exception exception) {
            switch (kind) {
                case 0:
                    return;
                case 1:
                default:
                    return;
            }
        }
    }
