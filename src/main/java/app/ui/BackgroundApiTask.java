/*
 * Runs one of two background API calls chosen by the kind. Kind 0 reports a "play" event with the
 * item's id. Any other kind loads a shelf from the path stored as its key. The shelf load is
 * skipped, returning null, when the loader's version no longer matches the activity's current
 * request id, so a stale screen does not fetch data.
 */
package app.ui;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class BackgroundApiTask implements JsonTask {
    public final int kind;
    public final Object owner;
    public final Object item;

    public BackgroundApiTask(Object owner, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        switch (kind) {
            case 0: {
                PlaybackTicker ticker = (PlaybackTicker) owner;
                JSONObject playItem = (JSONObject) item;
                // The title id is sent as a string, and as an empty string when the item has no
                // id.
                return ticker.activity.apiClient.request("/api/telemetry", MainActivity.params("event", "play", "titleId", playItem.optString("id")), null);
            }
            default: {
                ShelfLoader loader = (ShelfLoader) owner;
                ShelfRow shelf = (ShelfRow) item;
                // This check runs on the worker thread just before the request, so a screen change
                // after scheduling still cancels the fetch.
                if (loader.version != loader.activity.requestId) return null;
                return loader.activity.apiClient.request(shelf.key, null, null);
            }
        }
    }
}
