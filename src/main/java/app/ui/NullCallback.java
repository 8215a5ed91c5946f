/*
 * Callback that ignores both results and errors; every kind behaves the same, so it fits a request
 * whose outcome does not matter.
 */
package app.ui;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

    public final class NullCallback implements ErrorCallback2, JsonCallback {
        public final int kind;

        public NullCallback(int kind) {
            this.kind = kind;
        }

        private final void ignoreError(Exception exception) {
        }

        @Override
        public void onResult(JSONObject obj) {

        }

        @Override
        public void onError(Exception exception) {
            switch (kind) {
                case 0:
                    String[] table = MainActivity.STRING_TABLE;
                    return;
                case 1:
                default:
                    return;
            }
        }
    }
